/*
 * Holds an immutable snapshot of one search setup: learning task, target and input columns, metric
 * and its parameters, optional custom metric, train/test split, function complexities, definition
 * diagnostics, common and search-specific options, a test-error flag and plot options. The
 * constructor null-checks every reference component against a message table, copies the column
 * list and complexity map, and strips the metric id. The static initializer fills that table once,
 * when the class is initialised and before any instance can be built, by passing text segments
 * through toXorChars and decodeString. inputColumnSet and customSearchTemplate derive read-only
 * views from the stored components.
 */
package com.cytenor.ui.search;

import com.cytenor.domain.dataset.TrainTestConfiguration;
import com.cytenor.engine.api.CustomMetricDefinition;
import com.cytenor.engine.api.LearningTask;
import com.cytenor.engine.api.option.OptionValues;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public record SearchConfigurationSnapshot(
        LearningTask learningTask,
        UUID targetColumnId,
        List<UUID> inputColumnIds,
        String metricId,
        OptionValues metricParameters,
        Optional<CustomMetricDefinition> customMetric,
        TrainTestConfiguration trainTest,
        Map<String, Integer> functionComplexities,
        DefinitionDiagnostics definitions,
        SearchCommonSettings commonSettings,
        OptionValues searchOptions,
        boolean showTestError,
        PlotOptions plotOptions) {
    /**
     * Thirteen entries: indices 0 to 11 label the null checks in component order, and index 12 is
     * the suffix appended to a field name when text is blank.
     */
    private static final String[] messages;

    // Decodes the message table.
    static {
        String[] strings = new String[13];
        int count = 0;
        String raw = "";
        int len = 0;
        int delta = 12;
        int start = -1;
        // Each outer pass skips one character, takes a segment of length delta, and transforms it
        // with key 87; the character just after a segment supplies the next segment's length.
        outer_loop:
        while (true) {
            int key = 87;
            start +=1;
            String segment = raw.substring(start, start + delta);
            int idx = -1;
            while (true) {
                int next = idx;
                String decoded = decodeString(key, toXorChars(segment));
                // idx is -1 for the first source, so those entries take the default branch; once
                // that source runs out, idx becomes 0 and case 0 handles the second source.
                switch (idx) {
                    case 0: {
                        strings[count++] = decoded;
                        start += delta;
                        if (start < len) {
                            delta = raw.charAt(start);
                            break;
                        }
                        // The table is published only here, after the second source has been
                        // consumed, so messages is never seen half-filled.
                        messages = strings;
                        break outer_loop;
                    }
                    default:
                        strings[count++] = decoded;
                        start += delta;
                        if (start < len) {
                            delta = raw.charAt(start);
                            continue outer_loop;
                        }
                        // Switches to the second source with a starting length of 11; the inner
                        // loop then continues with key 28.
                        raw = "";
                        len = 0;
                        delta = 11;
                        start = -1;
                        break;
                }
                    key = 28;
                    start +=1;
                    segment = raw.substring(start, start + delta);
                    idx = 0;
            }
        }
    }

    /**
     * Components are checked in declaration order, so when several are null, the earliest one's
     * message is the one reported.
     */
    public SearchConfigurationSnapshot(
                LearningTask learningTask,
                UUID targetColumnId,
                List<UUID> inputColumnIds,
                String metricId,
                OptionValues metricParameters,
                Optional<CustomMetricDefinition> customMetric,
                TrainTestConfiguration trainTest,
                Map<String, Integer> functionComplexities,
                DefinitionDiagnostics definitions,
                SearchCommonSettings commonSettings,
                OptionValues searchOptions,
                boolean showTestError,
                PlotOptions plotOptions) {
            this.learningTask = Objects.requireNonNull(learningTask, messages[0]);
            this.targetColumnId = Objects.requireNonNull(targetColumnId, messages[1]);
            // List.copyOf also rejects null elements and keeps duplicates, so [a, b, a] is stored
            // as three ids.
            this.inputColumnIds = List.copyOf(Objects.requireNonNull(inputColumnIds, messages[2]));
            this.metricId = requireText(metricId, messages[3]);
            this.metricParameters = Objects.requireNonNull(metricParameters, messages[4]);
            this.customMetric = Objects.requireNonNull(customMetric, messages[5]);
            this.trainTest = Objects.requireNonNull(trainTest, messages[6]);
            // Map.copyOf rejects null keys and values, and the stored map cannot be modified.
            this.functionComplexities = Map.copyOf(Objects.requireNonNull(functionComplexities,
                    messages[7]));
            this.definitions = Objects.requireNonNull(definitions, messages[8]);
            this.commonSettings = Objects.requireNonNull(commonSettings,
                    messages[9]);
            this.searchOptions = Objects.requireNonNull(searchOptions, messages[10]);
            this.showTestError = showTestError;
            this.plotOptions = Objects.requireNonNull(plotOptions, messages[11]);
        }

    /**
     * Duplicate ids collapse, so [a, b, a] yields a two-element set; the set has no guaranteed
     * iteration order.
     */
    public Set<UUID> inputColumnSet() {
        return Set.copyOf(inputColumnIds);
    }

        public Optional<String> customSearchTemplate() {
        return definitions.template();
    }

    /**
     * Null throws NullPointerException with name as its message; empty or all-whitespace text
     * throws IllegalArgumentException; otherwise surrounding whitespace is removed, so " rmse "
     * becomes "rmse".
     */
    private static String requireText(String value, String name) {
        Objects.requireNonNull(value, name);
        if (value.isBlank()) {
            throw new IllegalArgumentException(name + messages[12]);
        }
        return value.strip();
    }

    /**
     * Only a one-character segment has its bits flipped with 0x19; longer segments come back as an
     * unchanged copy.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x19;
            return chars;
        }
        return chars;
    }

    /**
     * XORs each character in place with mask ^ key, where mask repeats through seven values by
     * index % 7; with key 87, index 8 uses mask 82, so each bit pattern is flipped by 5. The
     * result is interned.
     */
    private static String decodeString(int key, char[] charArray) {
        int length = charArray.length;
        char[] chars = charArray;
        int seed0 = key;
        int index = 0;
        while (length > index) {
            int mask = 25;
            switch (index % 7) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 82;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 117;
                    break;
                case 4:
                    mask = 68;
                    break;
                case 5:
                    mask = 43;
                    break;
                case 6:
                    mask = 25;
                    break;
            }
            chars[index] = (char) ((mask ^ seed0) ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }
}
