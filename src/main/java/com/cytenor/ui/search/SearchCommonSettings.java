/*
 * Holds the search settings shared by every algorithm and turns them into engine
 * CommonConstraints. The constructor, defaults and toConstraints all read the messages table, so
 * the static initializer must fill it before any instance exists. The constructor rejects null
 * optionals and normalizes boundSearchMode. toConstraints forwards only the fields whose
 * constraint is in the caller's enabled set.
 */
package com.cytenor.ui.search;

import com.cytenor.engine.api.CommonConstraint;
import com.cytenor.engine.api.CommonConstraints;

import java.time.Duration;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.Set;
import java.util.function.IntConsumer;

/**
 * Search fields common to all algorithms.
 */
public record SearchCommonSettings(
    OptionalInt maximumFormulaComplexity,
    OptionalInt maximumExpressionDepth,
    OptionalInt maximumHistorySize,
    OptionalInt maximumOccurrencesPerVariable,
    OptionalInt minimumDistinctVariables,
    OptionalInt maximumDistinctVariables,
    OptionalInt minimumConstants,
    OptionalInt maximumConstants,
    OptionalInt cpuThreads,
    boolean normalizeDataset,
    String boundSearchMode,
    boolean targetInHistoryFunctions,
    boolean forceAllInputVariables,
    boolean integerConstantsOnly,
    OptionalLong randomSeed,
    OptionalLong candidateBudget,
    Optional<Duration> timeLimit
) {
/**
 * Fifteen entries: 0 to 11 name the null-checked optionals in constructor order, 12 replaces a
 * null boundSearchMode, 13 is the mode used by defaults, and 14 names the enabled set.
 */
private static final String[] messages;

static {
    // Decodes the string table from two encoded, length-prefixed segments.
    String[] strings = new String[15];
    // Next free slot; chunks from both segments are stored in the order they are read.
    int i = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    // Only the first chunk's length is fixed here; each later length is the char just after the
    // previous chunk.
    char chunkLength = '\u0018';
    int offset = -1;

    outer:
    while (true) {
        // Each pass of the outer loop reads one first-segment chunk with seed 110, and offset++
        // steps over the length char, or from -1 to 0 at the start.
        int seed = 110;
        offset++;
        String chunk = encoded.substring(offset, offset + chunkLength);
        int pass = -1;
        while (true) {
            String decoded = decodeString(seed, toXorChars(chunk));
            switch (pass) {
                // Breaking out of the switch here stays in the inner loop, so every second-segment
                // chunk keeps seed 127.
                case 0:
                    strings[i++] = decoded;
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        break;
                    }
                    // The table is published only after the last second-segment chunk is stored.
                    messages = strings;
                    break outer;
                // pass -1 marks a first-segment chunk; once that segment runs out, encoded becomes
                // the second segment, the chunk length becomes 9 and offset resets, and the lines
                // below read it with seed 127.
                default:
                    strings[i++] = decoded;
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = encoded.length();
                    chunkLength = '\t';
                    offset = -1;
                    break;
            }
            seed = 127;
            offset++;
            chunk = encoded.substring(offset, offset + chunkLength);
            pass = 0;
        }
    }
}

public SearchCommonSettings(
    OptionalInt maximumFormulaComplexity,
    OptionalInt maximumExpressionDepth,
    OptionalInt maximumHistorySize,
    OptionalInt maximumOccurrencesPerVariable,
    OptionalInt minimumDistinctVariables,
    OptionalInt maximumDistinctVariables,
    OptionalInt minimumConstants,
    OptionalInt maximumConstants,
    OptionalInt cpuThreads,
    boolean normalizeDataset,
    String boundSearchMode,
    boolean targetInHistoryFunctions,
    boolean forceAllInputVariables,
    boolean integerConstantsOnly,
    OptionalLong randomSeed,
    OptionalLong candidateBudget,
    Optional<Duration> timeLimit
) {
	// Each null check names its field through the table in field order, so moving a field means
	// moving its index too.
	Objects.requireNonNull(maximumFormulaComplexity, messages[0]);
	Objects.requireNonNull(maximumExpressionDepth, messages[1]);
	Objects.requireNonNull(maximumHistorySize, messages[2]);
	Objects.requireNonNull(maximumOccurrencesPerVariable, messages[3]);
	Objects.requireNonNull(minimumDistinctVariables, messages[4]);
	Objects.requireNonNull(maximumDistinctVariables, messages[5]);
	Objects.requireNonNull(minimumConstants, messages[6]);
	Objects.requireNonNull(maximumConstants, messages[7]);
	Objects.requireNonNull(cpuThreads, messages[8]);
	Objects.requireNonNull(randomSeed, messages[9]);
	Objects.requireNonNull(candidateBudget, messages[10]);
	Objects.requireNonNull(timeLimit, messages[11]);
	// Only null takes messages[12]; a blank value survives and strips down to empty, and any value
	// loses surrounding whitespace.
	boundSearchMode = Objects.requireNonNullElse(boundSearchMode, messages[12]).strip();
	this.maximumFormulaComplexity = maximumFormulaComplexity;
	this.maximumExpressionDepth = maximumExpressionDepth;
	this.maximumHistorySize = maximumHistorySize;
	this.maximumOccurrencesPerVariable = maximumOccurrencesPerVariable;
	this.minimumDistinctVariables = minimumDistinctVariables;
	this.maximumDistinctVariables = maximumDistinctVariables;
	this.minimumConstants = minimumConstants;
	this.maximumConstants = maximumConstants;
	this.cpuThreads = cpuThreads;
	this.normalizeDataset = normalizeDataset;
	this.boundSearchMode = boundSearchMode;
	this.targetInHistoryFunctions = targetInHistoryFunctions;
	this.forceAllInputVariables = forceAllInputVariables;
	this.integerConstantsOnly = integerConstantsOnly;
	this.randomSeed = randomSeed;
	this.candidateBudget = candidateBudget;
	this.timeLimit = timeLimit;
}

/** Returns default settings using at least one CPU thread. */
public static SearchCommonSettings defaults(int cpuThreads) {
      // Only the complexity limit of 65 and the thread count are set, with the count clamped:
      // defaults(0) and defaults(-4) give 1, defaults(8) gives 8.
      return new SearchCommonSettings(
            OptionalInt.of(65),
            OptionalInt.empty(), OptionalInt.empty(), OptionalInt.empty(),
            OptionalInt.empty(), OptionalInt.empty(), OptionalInt.empty(), OptionalInt.empty(),
            OptionalInt.of(Math.max(1, cpuThreads)),
            false, messages[13], false, false, false,
            OptionalLong.empty(), OptionalLong.empty(), Optional.empty());
}

/** Converts the enabled fields into engine constraints. */
public CommonConstraints toConstraints(Set<CommonConstraint> enabled) {
    Objects.requireNonNull(enabled, messages[14]);
    var b = CommonConstraints.builder();
    // apply calls the builder setter only when the constraint is enabled and the value present, so
    // an enabled but empty field leaves the builder as a disabled one does.
    apply(enabled, CommonConstraint.MAXIMUM_FORMULA_COMPLEXITY, maximumFormulaComplexity, b::maximumFormulaComplexity);
    apply(enabled, CommonConstraint.MAXIMUM_EXPRESSION_DEPTH, maximumExpressionDepth, b::maximumExpressionDepth);
    apply(enabled, CommonConstraint.MAXIMUM_OCCURRENCES_PER_VARIABLE, maximumOccurrencesPerVariable, b::maximumOccurrencesPerVariable);
    apply(enabled, CommonConstraint.MINIMUM_DISTINCT_VARIABLES, minimumDistinctVariables, b::minimumDistinctVariables);
    apply(enabled, CommonConstraint.MAXIMUM_DISTINCT_VARIABLES, maximumDistinctVariables, b::maximumDistinctVariables);
    apply(enabled, CommonConstraint.MINIMUM_CONSTANTS, minimumConstants, b::minimumConstants);
    apply(enabled, CommonConstraint.MAXIMUM_CONSTANTS, maximumConstants, b::maximumConstants);
    apply(enabled, CommonConstraint.CPU_THREADS, cpuThreads, b::cpuThreads);
    // Flags are forwarded only as true, so a false flag and a disabled constraint both make no
    // builder call.
    if (enabled.contains(CommonConstraint.NORMALIZE_DATASET) && normalizeDataset) b.normalizeDataset(true);
    if (enabled.contains(CommonConstraint.FORCE_ALL_INPUT_VARIABLES) && forceAllInputVariables) b.forceAllInputVariables(true);
    if (enabled.contains(CommonConstraint.INTEGER_CONSTANTS_ONLY) && integerConstantsOnly) b.integerConstantsOnly(true);
    if (enabled.contains(CommonConstraint.RANDOM_SEED) && randomSeed.isPresent()) b.randomSeed(randomSeed.getAsLong());
    if (enabled.contains(CommonConstraint.CANDIDATE_BUDGET) && candidateBudget.isPresent()) b.candidateBudget(candidateBudget.getAsLong());
    // orElseThrow cannot throw here because the presence check runs first in the same condition.
    if (enabled.contains(CommonConstraint.TIME_LIMIT) && timeLimit.isPresent()) b.timeLimit(timeLimit.orElseThrow());
    return b.build();
}

private static void apply(Set<CommonConstraint> enabled, CommonConstraint target, OptionalInt value, IntConsumer consumer) {
    if (enabled.contains(target) && value.isPresent()) consumer.accept(value.getAsInt());
}

/**
 * Returns the key's chars for decodeString to change in place; a one-char key is first XORed with
 * 29.
 */
private static char[] toXorChars(String key) {
    char[] value = key.toCharArray();
    if (value.length < 2) {
        value[0] ^= 29;
    }
    return value;
}

private static String decodeString(int seed, char[] value) {
    // Each char is XORed with seed XOR a mask picked by index modulo 7, so index 8 uses the same
    // mask as index 1.
    for (int index = 0; index < value.length; index++) {
        int mask;
        switch (index % 7) {
            case 0:
                mask = 119;
                break;
            case 1:
                mask = 86;
                break;
            case 2:
                mask = 75;
                break;
            case 3:
                mask = 122;
                break;
            case 4:
                mask = 112;
                break;
            case 5:
                mask = 50;
                break;
            default:
                mask = 29;
                break;
        }
        value[index] = (char) (value[index] ^ (seed ^ mask));
    }
    return new String(value).intern();
}
}
