/*
 * Wraps one engine search solution as an immutable frontier row and rejects null; the message for
 * that check is built once at class load by toXorChars and then decodeString.
 */
package com.cytenor.ui.search;

import com.cytenor.engine.api.search.SearchSolution;

import java.util.Objects;

/**
 * Immutable Pareto frontier candidate.
 *
 * @param solution the engine-reported Pareto-optimal candidate (non-null)
 */
public record ParetoEntry(SearchSolution solution) {

private static final String nullMessage = decodeString(100, toXorChars(""));

/** Creates a frontier row from a search result candidate. */
public ParetoEntry {
    Objects.requireNonNull(solution, nullMessage);
}

private static char[] toXorChars(String key) {
	var value = key.toCharArray();
	// A one-char key is XORed with 49 before the per-position masks are applied.
	if (value.length < 2) {
		value[0] ^= 49;
	}
	return value;
}

private static String decodeString(int seed, char[] value) {
	for (int index = 0; index < value.length; index++) {
		int mask;
		switch (index % 7) {
		case 0:
			mask = 127;
			break;
		case 1:
			mask = 23;
			break;
		case 2:
			mask = 97;
			break;
		case 3:
			mask = 117;
			break;
		case 4:
			mask = 117;
			break;
		case 5:
			mask = 109;
			break;
		default:
			mask = 49;
			break;
		}
		// Each char is XORed with seed XOR the mask chosen by index modulo 7.
		value[index] = (char) (value[index] ^ (seed ^ mask));
	}
	return new String(value).intern();
}
}
