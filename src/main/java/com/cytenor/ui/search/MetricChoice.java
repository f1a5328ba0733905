package com.cytenor.ui.search;

import com.cytenor.engine.api.MetricDescriptor;
import com.cytenor.ui.util.Strings;

import java.util.Objects;
import java.util.Optional;

/**
 * Named metric option.
 *
 * <p>An empty descriptor marks the explicit "custom" option.
 */
record MetricChoice(String id, String label, String description, Optional<MetricDescriptor> descriptor) {
static final String CUSTOM_ID;
private static final String[] messages;

static {
    // Decodes the string table from two encoded, length-prefixed segments.
    String[] strings = new String[10];
    int i = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char chunkLength = '\u0002';
    int offset = -1;

    outer:
    while (true) {
        int seed = 72;
        offset++;
        String chunk = encoded.substring(offset, offset + chunkLength);
        int pass = -1;
        while (true) {
            String decoded = decodeString(seed, toXorChars(chunk));
            switch (pass) {
                case 0:
                    strings[i++] = decoded;
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        break;
                    }
                    messages = strings;
                    CUSTOM_ID = messages[9];
                    break outer;
                default:
                    strings[i++] = decoded;
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = encoded.length();
                    chunkLength = '\u0010';
                    offset = -1;
                    break;
            }
            seed = 84;
            offset++;
            chunk = encoded.substring(offset, offset + chunkLength);
            pass = 0;
        }
    }
}

MetricChoice(String id, String label, String description, Optional<MetricDescriptor> descriptor) {
    id = require(id, messages[0]);
    label = require(label, messages[1]);
    description = require(description, messages[2]);
    descriptor = Objects.requireNonNull(descriptor, messages[3]);
    this.id = id;
    this.label = label;
    this.description = description;
    this.descriptor = descriptor;
}

static MetricChoice standard(MetricDescriptor descriptor) {
    Objects.requireNonNull(descriptor, messages[4]);
    return new MetricChoice(
            descriptor.id(),
            DescriptorText.metricLabel(descriptor),
            DescriptorText.metricDescription(descriptor),
            Optional.of(descriptor));
}

static MetricChoice custom() {
    return new MetricChoice(
            messages[5],
            Strings.getString(messages[6]),
            Strings.getString(messages[7]),
            Optional.empty());
}

/** Returns whether this is the explicit custom-metric option. */
boolean customMetric() {
    return descriptor.isEmpty();
}

@Override
public String toString() {
    return label;
}

private static String require(String value, String name) {
    Objects.requireNonNull(value, name);
    if (value.isBlank()) {
        throw new IllegalArgumentException(name + messages[8]);
    }
    return value.strip();
}

private static char[] toXorChars(String key) {
    char[] value = key.toCharArray();
    if (value.length < 2) {
        value[0] ^= 76;
    }
    return value;
}

private static String decodeString(int seed, char[] value) {
    for (int index = 0; index < value.length; index++) {
        int mask;
        switch (index % 7) {
            case 0:
                mask = 87;
                break;
            case 1:
                mask = 73;
                break;
            case 2:
                mask = 65;
                break;
            case 3:
                mask = 86;
                break;
            case 4:
                mask = 71;
                break;
            case 5:
                mask = 113;
                break;
            default:
                mask = 76;
                break;
        }
        value[index] = (char) (value[index] ^ (seed ^ mask));
    }
    return new String(value).intern();
}
}
