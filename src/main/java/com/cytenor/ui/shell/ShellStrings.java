/*
 * A static initializer fills fifteen string constants by walking two character blocks chunk by
 * chunk. Each chunk is XORed with that block's key and a position mask, then interned. The second
 * block is decoded only after the first runs out.
 */
package com.cytenor.ui.shell;

final class ShellStrings {
    static final String text0;
    static final String text1;
    static final String text2;
    static final String text3;
    static final String text4;
    static final String text5;
    static final String text6;
    static final String text7;
    static final String text8;
    static final String text9;
    static final String text10;
    static final String text11;
    static final String text12;
    static final String text13;
    static final String text14;

    static {
        // count rises once per chunk, so the two blocks must give exactly fifteen chunks. More
        // would overrun the array, and fewer would leave some fields null.
        String[] parts = new String[15];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // Only the first chunk's length comes from this constant. Each later length is read from
        // the character just before that chunk.
        char chunkLength = 'N';
        int index = -1;
        // The first block is decoded with key 123, the second with key 97.
        int key = 123;
        boolean secondBlock = false;
        while (true) {
            // This steps past the length character, or from -1 to 0 on the first chunk, to the
            // chunk's first data character.
            index++;
            parts[count++] = decryptString(key, toScrambledChars(data.substring(index, index + chunkLength)));
            if ((index += chunkLength) < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            // When the first block runs out, the loop reloads data, length and key for the second
            // block. The flag stops the loop once that block also runs out.
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '/';
            index = -1;
            key = 97;
            secondBlock = true;
        }
        text0 = parts[0];
        text1 = parts[1];
        text2 = parts[2];
        text3 = parts[3];
        text4 = parts[4];
        text5 = parts[5];
        text6 = parts[6];
        text7 = parts[7];
        text8 = parts[8];
        text9 = parts[9];
        text10 = parts[10];
        text11 = parts[11];
        text12 = parts[12];
        text13 = parts[13];
        text14 = parts[14];
    }

    private ShellStrings() {
    }

    private static char[] toScrambledChars(String data) {
        char[] chars = data.toCharArray();
        // Chunks of two or more characters return unchanged here, so only the mask in
        // decryptString applies to them.
        if (chars.length < 2) {
            // Single characters get an extra XOR with 't'.
            chars[0] ^= (char) 't';
        }
        return chars;
    }

    private static String decryptString(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // The mask repeats every seven positions, so position 7 reuses position 0's mask.
            chars[i] = (char) (chars[i] ^ (key ^ switch (i % 7) {
                case 0 -> '=';
                case 1 -> 'h';
                case 2 -> '!';
                case 3 -> '\031';
                case 4 -> '"';
                case 5 -> ']';
                default -> 't';
            }));
        }
        // Interning returns the pooled instance, so equal strings elsewhere compare identical with
        // ==.
        return new String(chars).intern();
    }
}
