package com.cytenor.ui.search;

import com.cytenor.engine.api.FunctionDescriptor;
import com.cytenor.engine.api.MetricDescriptor;
import com.cytenor.engine.api.option.ChoiceItem;
import com.cytenor.engine.api.option.OptionDescriptor;
import com.cytenor.ui.util.Strings;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/** Looks up localized descriptor texts, falling back to the descriptors' own texts. */
final class DescriptorText {

    private static final String[] STRINGS;

    private static final Set<String> allowedCategoryIds;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[30];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int offset = -1;
        decoding:
        while (true) {
            int key = 35;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, toChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        break decoding;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue decoding;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0007';
                        offset = -1;
                        break;
                }
                key = 59;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
        STRINGS = decoded;
        allowedCategoryIds = Set.of(
            STRINGS[21],
            STRINGS[22],
            STRINGS[23],
            STRINGS[24],
            STRINGS[25],
            STRINGS[26],
            STRINGS[27],
            STRINGS[28],
            STRINGS[29]
        );
    }

    private DescriptorText() {
        /* This type cannot be instantiated because it is a utility class */
    }

    static String metricLabel(MetricDescriptor m) {
        Objects.requireNonNull(m, STRINGS[0]);
        return lookupOrDefault(STRINGS[1] + m.id() + STRINGS[2], m.displayName());
    }

    static String metricDescription(MetricDescriptor m) {
        Objects.requireNonNull(m, STRINGS[3]);
        return lookupOrDefault(STRINGS[4] + m.id() + STRINGS[5], m.description());
    }

    static String optionLabel(OptionDescriptor<?> option) {
        Objects.requireNonNull(option, STRINGS[3]);
        return lookupOrDefault(STRINGS[6] + option.optionId() + STRINGS[7], option.metadata().label());
    }

    static String optionDescription(OptionDescriptor<?> option) {
        Objects.requireNonNull(option, STRINGS[3]);
        return lookupOrDefault(STRINGS[8] + option.optionId() + STRINGS[9], option.metadata().description());
    }

    static String choiceLabel(String optionId, ChoiceItem choice) {
        Objects.requireNonNull(choice, STRINGS[10]);
        return lookupOrDefault(STRINGS[8] + optionId + STRINGS[11] + choice.value() + STRINGS[7], choice.label());
    }

    static String choiceDescription(String optionId, ChoiceItem choice) {
        Objects.requireNonNull(choice, STRINGS[12]);
        return lookupOrDefault(STRINGS[8] + optionId + STRINGS[13] + choice.value() + STRINGS[9], choice.description());
    }

    static String prefixedText(String value, String fallback) {
        return lookupOrDefault(STRINGS[8] + value + STRINGS[14], fallback);
    }

    static String functionLabel(FunctionDescriptor f) {
        try {
            Objects.requireNonNull(f, STRINGS[3]);
            if (!isExportable(f)) {
                return f.displayName();
            }
            return lookupOrDefault(STRINGS[15] + f.id() + STRINGS[7], f.displayName());
        }
        catch (IllegalArgumentException error) {
            throw error;
        }
    }

    static String functionDescription(FunctionDescriptor f) {
        try {
            Objects.requireNonNull(f, STRINGS[3]);
            if (!isExportable(f)) {
                return f.description();
            }
            return lookupOrDefault(STRINGS[16] + f.id() + STRINGS[9], f.description());
        }
        catch (IllegalArgumentException error) {
            throw error;
        }
    }

    static String functionDomain(FunctionDescriptor f) {
        try {
            Objects.requireNonNull(f, STRINGS[3]);
            if (f.domainRestrictions().isBlank()) {
                return "";
            }
            if (!isExportable(f)) {
                return f.domainRestrictions();
            }
            return lookupOrDefault(STRINGS[16] + f.id() + STRINGS[17], f.domainRestrictions());
        }
        catch (IllegalArgumentException error) {
            throw error;
        }
    }

    static String keyedText(String key, String fallback) {
        return lookupOrDefault(STRINGS[18] + key + STRINGS[7], fallback);
    }

    static String enumLabel(Enum<?> value, String fallback) {
        Objects.requireNonNull(value, STRINGS[19]);
        return lookupOrDefault(STRINGS[20] + value.name().toLowerCase(Locale.ROOT), fallback);
    }

    private static String lookupOrDefault(String key, String fallback) {
        try {
            return Strings.getString(key);
        } catch (IllegalArgumentException ignored) {
            return Objects.requireNonNullElse(fallback, "");
        }
    }

    private static boolean isExportable(FunctionDescriptor f) {
        try {
            return allowedCategoryIds.contains(f.categoryId())
                    && !f.exporterNames().isEmpty();
        }
        catch (IllegalArgumentException error) {
            throw error;
        }
    }

    // Single-character chunks get an extra XOR before decoding.
    private static char[] toChars(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x49;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 97;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 53;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 13;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
