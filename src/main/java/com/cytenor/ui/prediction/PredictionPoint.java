package com.cytenor.ui.prediction;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public record PredictionPoint(String id, List<PredictionInput> inputs) {

    private static final String[] messages;

    // Decodes the message table from two packed strings; each chunk is preceded by its length.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunk = '\u0002';
        int position = 0;
        while (true) {
            decoded[count++] = decode(50, unscramble(data.substring(position, position + chunk)));
            position += chunk;
            if (position >= length) {
                break;
            }
            chunk = data.charAt(position);
            position++;
        }
        data = "";
        length = data.length();
        chunk = '\u0005';
        position = 0;
        while (true) {
            decoded[count++] = decode(61, unscramble(data.substring(position, position + chunk)));
            position += chunk;
            if (position >= length) {
                break;
            }
            chunk = data.charAt(position);
            position++;
        }
        messages = decoded;
    }

    public PredictionPoint {
        id = Objects.requireNonNull(id, messages[0]).trim();
        if (id.isEmpty()) {
            throw new IllegalArgumentException(messages[1]);
        }
        inputs = List.copyOf(Objects.requireNonNull(inputs, messages[2]));
        if (inputs.isEmpty()) {
            throw new IllegalArgumentException(messages[3]);
        }
        HashSet<String> variables = new HashSet<>();
        for (PredictionInput input : inputs) {
            if (!variables.add(Objects.requireNonNull(input, messages[4]).variableId())) {
                throw new IllegalArgumentException(messages[5] + input.variableId());
            }
        }
    }

    private static char[] unscramble(String s) {
        char[] data = s.toCharArray();
        if (data.length < 2) {
            data[0] ^= 0x3c;
        }
        return data;
    }

    private static String decode(int seed, char[] data) {
        for (int i = 0; i < data.length; i++) {
            int k = i % 7 == 0 ? 26 : i % 7 == 1 ? 88 : i % 7 == 2 ? 84 : i % 7 == 3 ? 100 : i % 7 == 4 ? 112 : i % 7 == 5 ? 102 : 60;
            data[i] = (char) (data[i] ^ (seed ^ k));
        }
        return new String(data).intern();
    }
}
