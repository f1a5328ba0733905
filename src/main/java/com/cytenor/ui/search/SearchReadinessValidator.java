/*
 * Checks a snapshot of the search setup and reports each problem found as a section-tagged issue
 * in a SearchReadiness result. Callers build an immutable Input record, whose constructor rejects
 * null components, and pass it to validate. validate runs the dataset, variable, objective,
 * function, definition and advanced-option checks in a fixed order and keeps issues in that order.
 * Issue texts come from a static message table read through Strings.getString, or from the first
 * issue of the nested option and definition validations.
 */
package com.cytenor.ui.search;

import com.cytenor.engine.api.CapabilityCatalog;
import com.cytenor.engine.api.LearningTask;
import com.cytenor.engine.api.MetricDescriptor;
import com.cytenor.engine.api.option.OptionValidation;
import com.cytenor.engine.api.option.ValidationIssue;
import com.cytenor.ui.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/** Readiness rules for the search workspace. */
public final class SearchReadinessValidator {

    /**
     * Filled once by the static initializer; index 0 is the null-input message and indexes 1 to 9
     * are keys for Strings.getString.
     */
    private static final String[] messages;

    // Decodes the message table in two passes.
    static {
        String[] decoded = new String[10];
        int filled = 0;
        String payload = "";
        int length = payload.length();
        char keyEnd = 5;
        int offset = -1;

        // Each pass decodes a run of characters with its own seed and stores it in the next slot.
        // The first run has a fixed length, and each later length is read from the character just
        // before its run. The first pass ends by resetting offset and switching to mode 0 and a
        // second seed. The second pass publishes the array once its input is used up.
        state: while (true) {
            int seed = 106;
            offset++;
            String block = payload.substring(offset, offset + keyEnd);
            int mode = -1;
            while (true) {
                int previousMode = mode;
                String plain = decodeString(seed, toCharBuffer(block));
                switch (mode) {
                default -> {
                    decoded[filled++] = plain;
                    offset = offset + keyEnd;
                    if (offset < length) {
                        keyEnd = payload.charAt(offset);
                        continue state;
                    }
                    payload = "";
                    length = payload.length();
                    keyEnd = 46;
                    offset = -1;
                }
                case 0 -> {
                    decoded[filled++] = plain;
                    offset = offset + keyEnd;
                    if (offset >= length) {
                        messages = decoded;
                        break state;
                    }
                    keyEnd = payload.charAt(offset);
                }
                }

                seed = 72;
                offset++;
                block = payload.substring(offset, offset + keyEnd);
                mode = 0;
            }
        }
    };

    /**
     * Immutable snapshot that validate reads; the Optional components are empty when no catalog,
     * target, metric or template is set.
     */
    public record Input(
            SearchDatasetDescription dataset,
            Optional<CapabilityCatalog> capabilities,
            LearningTask learningTask,
            Optional<UUID> target,
            Set<UUID> inputs,
            Optional<String> metricId,
            boolean customMetric,
            OptionValidation metricOptions,
            Set<String> enabledFunctions,
            DefinitionDiagnostics definitions,
            Optional<String> template,
            SplitSummary splitSummary,
            OptionValidation searchOptions) {

        /**
         * Null-check messages for the compact constructor, one for each reference component in
         * declaration order.
         */
        private static final String[] messages;

        // Decodes the message table in two passes.
        static {
            String[] decoded = new String[12];
            int filled = 0;
            String payload = "";
            int length = payload.length();
            char keyEnd = 7;
            int offset = -1;

            state: while (true) {
                int seed = 61;
                offset++;
                String block = payload.substring(offset, offset + keyEnd);
                int mode = -1;
                while (true) {
                    int previousMode = mode;
                    String plain = decodeString(seed, toCharBuffer(block));
                    switch (mode) {
                    default -> {
                        decoded[filled++] = plain;
                        offset = offset + keyEnd;
                        if (offset < length) {
                            keyEnd = payload.charAt(offset);
                            continue state;
                        }
                        payload = "";
                        length = payload.length();
                        keyEnd = 12;
                        offset = -1;
                    }
                    case 0 -> {
                        decoded[filled++] = plain;
                        offset = offset + keyEnd;
                        if (offset >= length) {
                            messages = decoded;
                            break state;
                        }
                        keyEnd = payload.charAt(offset);
                    }
                    }

                    seed = 12;
                    offset++;
                    block = payload.substring(offset, offset + keyEnd);
                    mode = 0;
                }
            }
        }

        /**
         * Rejects each null reference component with its matching message. inputs and
         * enabledFunctions become immutable copies, so later changes to the caller's sets do not
         * reach the record; Set.copyOf also throws on null elements.
         */
        public Input {
            String[] keys = messages;
            dataset = Objects.requireNonNull(dataset, keys[0]);
            capabilities = Objects.requireNonNull(capabilities, keys[1]);
            learningTask = Objects.requireNonNull(learningTask, keys[2]);
            target = Objects.requireNonNull(target, keys[3]);
            inputs = Set.copyOf(Objects.requireNonNull(inputs, keys[4]));
            metricId = Objects.requireNonNull(metricId, keys[5]);
            metricOptions = Objects.requireNonNull(metricOptions, keys[6]);
            enabledFunctions = Set.copyOf(Objects.requireNonNull(enabledFunctions, keys[7]));
            definitions = Objects.requireNonNull(definitions, keys[8]);
            template = Objects.requireNonNull(template, keys[9]);
            splitSummary = Objects.requireNonNull(splitSummary, keys[10]);
            searchOptions = Objects.requireNonNull(searchOptions, keys[11]);
        }

        /**
         * Only a single-character input is XORed with a fixed value here; longer strings pass to
         * decodeString unchanged.
         */
        private static char[] toCharBuffer(String value) {
            char[] buffer = value.toCharArray();
            if (buffer.length < 2) {
                buffer[0] = (char) (buffer[0] ^ 16);
            }
            return buffer;
        }

        /**
         * Works in place: each character is XORed with the seed combined with a constant picked by
         * index modulo 7, so indexes 0 and 7 share a constant; the result is interned.
         */
        private static String decodeString(int seed, char[] characters) {
            int limit = characters.length;
            char[] buffer = characters;
            int key = seed;
            int index = 0;
            for (;; index++) {
                int text = limit;
                char[] symbol = buffer;
                int mask = key;
                if (text <= index) {
                    return new String(buffer).intern();
                }
                char[] characterSet = buffer;
                int fixedKey = key;
                int position = index;
                char character = characterSet[position];
                int offset = switch (index % 7) {
                default -> 16;
                case 1 -> 120;
                case 2 -> 59;
                case 3 -> 29;
                case 4 -> 25;
                case 5 -> 43;
                case 0 -> 81;
                };
                characterSet[position] = (char) (character ^ (fixedKey ^ offset));
            }
        }
    }

    private SearchReadinessValidator() {
    }

    /**
     * Collects every issue instead of stopping at the first. Table texts go through
     * Strings.getString, while option and definition messages are passed on as given. A null input
     * throws NullPointerException.
     */
    public static SearchReadiness validate(Input input) {
        // A null result makes a missing dataset or metric skip the later check in its block.
        Strings[] stringTables = SearchView.stringTables();
        Objects.requireNonNull(input, messages[0]);
        List<SearchReadiness.Issue> issues = new ArrayList<>();

        datasetChecks: {
            if (!input.dataset().isPresent()) {
                addIssue(issues, SearchReadiness.Section.DATASET, Strings.getString(messages[1]));
                // Without string tables a missing dataset ends the dataset checks.
                if (stringTables == null) {
                    break datasetChecks;
                }
            }
            // With string tables present this runs even after a missing-dataset issue, so it may
            // add a second dataset issue.
            if (input.dataset().eligibleRows() == 0) {
                addIssue(issues, SearchReadiness.Section.DATASET, Strings.getString(messages[2]));
            }
        }
        if (input.target().isEmpty()) {
            addIssue(issues, SearchReadiness.Section.VARIABLES, Strings.getString(messages[3]));
        }
        // A template stands in for chosen inputs, so having no inputs is an issue only when no
        // template is set; the functions check below follows the same rule.
        if (input.inputs().isEmpty() && input.template().isEmpty()) {
            addIssue(issues, SearchReadiness.Section.VARIABLES, Strings.getString(messages[4]));
        }
        // Flags a target that is also listed as an input; with no target the filter leaves the
        // Optional empty and nothing is added.
        input.target().filter(input.inputs()::contains).ifPresent(targetId ->
                addIssue(issues, SearchReadiness.Section.VARIABLES, Strings.getString(messages[9])));

        objectiveChecks: {
            if (input.metricId().isEmpty()) {
                addIssue(issues, SearchReadiness.Section.OBJECTIVE, Strings.getString(messages[5]));
                // Without string tables a missing metric ends the metric checks.
                if (stringTables == null) {
                    break objectiveChecks;
                }
            }
            // Only catalog metrics are checked. The issue is added when a catalog is present and
            // it has no metric with this id, or that metric does not support the learning task.
            // With no catalog the check is skipped.
            if (!input.customMetric() && input.metricId().isPresent()) {
                input.capabilities()
                        .filter(catalog -> catalog.findMetric(input.metricId().orElseThrow())
                                .filter((MetricDescriptor descriptor) -> descriptor.supports(input.learningTask()))
                                .isEmpty())
                        .ifPresent(catalog -> addIssue(issues, SearchReadiness.Section.OBJECTIVE,
                                Strings.getString(messages[8])));
            }
        }
        // Only the first option issue is reported, prefixed with its option id; search options
        // below use the same pattern under ADVANCED.
        if (!input.metricOptions().isValid()) {
            ValidationIssue issue = input.metricOptions().issues().getFirst();
            addIssue(issues, SearchReadiness.Section.OBJECTIVE,
                    DescriptorText.prefixedText(issue.optionId(), issue.message()));
        }
        if (!input.splitSummary().valid()) {
            addIssue(issues, SearchReadiness.Section.OBJECTIVE, Strings.getString(messages[6]));
        }
        if (input.enabledFunctions().isEmpty() && input.template().isEmpty()) {
            addIssue(issues, SearchReadiness.Section.FUNCTIONS, Strings.getString(messages[7]));
        }
        // Only the first diagnostic's message is shown, with no string-table lookup.
        if (!input.definitions().isValid()) {
            addIssue(issues, SearchReadiness.Section.DEFINITIONS,
                    input.definitions().diagnostics().getFirst().message());
        }
        if (!input.searchOptions().isValid()) {
            ValidationIssue issue = input.searchOptions().issues().getFirst();
            addIssue(issues, SearchReadiness.Section.ADVANCED,
                    DescriptorText.prefixedText(issue.optionId(), issue.message()));
        }

        return new SearchReadiness(issues);
    }

    private static char[] toCharBuffer(String value) {
        char[] buffer = value.toCharArray();
        if (buffer.length < 2) {
            buffer[0] = (char) (buffer[0] ^ 69);
        }
        return buffer;
    }

    /**
     * Same in-place XOR scheme as Input.decodeString but with this class's constants; changing a
     * constant changes every message in this table.
     */
    private static String decodeString(int seed, char[] characters) {
        int limit = characters.length;
        char[] buffer = characters;
        int key = seed;
        int index = 0;
        for (;; index++) {
            int text = limit;
            char[] symbol = buffer;
            int mask = key;
            if (text <= index) {
                return new String(buffer).intern();
            }
            char[] characterSet = buffer;
            int fixedKey = key;
            int position = index;
            char character = characterSet[position];
            int offset = switch (index % 7) {
            default -> 69;
            case 1 -> 33;
            case 2 -> 28;
            case 3 -> 69;
            case 4 -> 75;
            case 5 -> 114;
            case 0 -> 123;
            };
            characterSet[position] = (char) (character ^ (fixedKey ^ offset));
        }
    }

    /**
     * Appends in call order, so the result lists issues in the order validate checks them.
     */
    private static void addIssue(
            Collection<SearchReadiness.Issue> issues,
            SearchReadiness.Section section,
            String message) {
        issues.add(new SearchReadiness.Issue(section, message));
    }

}
