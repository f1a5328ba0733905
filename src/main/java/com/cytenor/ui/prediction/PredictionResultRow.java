/*
 * Validates and normalises one evaluated input point in the record's compact constructor. Both
 * maps are copied into insertion-ordered unmodifiable maps, so later changes to the caller's maps
 * do not reach the row. Error messages come from a static table that is filled once during class
 * initialisation through unmask and decode; the constructor only indexes into it.
 */
package com.cytenor.ui.prediction;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/// One evaluated input point. A present value is a finite prediction; an
/// absent value explains a domain violation. Input names must be non-blank
/// and input values finite.
public record PredictionResultRow(long index, String pointId, Map<String, Double> inputs,
		Map<String, PredictionValue> predictions) {
	/// Message table, decoded once at class initialisation.
	private static final String[] STRINGS;

	static {
		String[] table = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001a';
		int offset = -1;
		outer: while (true) {
			int key = 27;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int phase = -1;
			while (true) {
				String decoded = decode(key, unmask(chunk));
				switch (phase) {
					case 0:
						table[count++] = decoded;
						if ((offset += chunkLength) < packedLength) {
							chunkLength = packed.charAt(offset);
							break;
						}
						STRINGS = table;
						break outer;
					default:
						table[count++] = decoded;
						if ((offset += chunkLength) < packedLength) {
							chunkLength = packed.charAt(offset);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\'';
						offset = -1;
						break;
				}
				key = 58;
				offset++;
				chunk = packed.substring(offset, offset + chunkLength);
				phase = 0;
			}
		}
	}

	public PredictionResultRow {
		if (index < 0)
			throw new IllegalArgumentException(STRINGS[0]);

		// Trimming stores " p1 " as "p1", and an id made only of whitespace trims to empty and is
		// rejected below.
		pointId = Objects.requireNonNull(pointId, STRINGS[1]).trim();
		if (pointId.isEmpty())
			throw new IllegalArgumentException(STRINGS[2]);

		// The copy is taken before the entry checks, so the checks cover exactly the stored
		// snapshot. LinkedHashMap accepts null keys and values, which is why the loop below tests
		// for them explicitly.
		inputs = Collections.unmodifiableMap(new LinkedHashMap<>(Objects.requireNonNull(inputs, STRINGS[3])));
		inputs.forEach((variable, value) -> {
			if (variable == null || variable.isBlank() || value == null || !Double.isFinite(value))
				throw new IllegalArgumentException(STRINGS[7]);
		});

		predictions = Collections.unmodifiableMap(new LinkedHashMap<>(
				Objects.requireNonNull(predictions, STRINGS[4])));
		// Unlike inputs, which may be empty, a row must carry at least one prediction.
		if (predictions.isEmpty())
			throw new IllegalArgumentException(STRINGS[5]);
		predictions.forEach((output, value) -> {
			// Values need no finiteness test here, because the PredictionValue constructor already
			// rejects a present non-finite prediction.
			if (output == null || output.isBlank() || value == null)
				throw new IllegalArgumentException(STRINGS[6]);
		});
	}

	private static char[] unmask(String chunk) {
		char[] chars = chunk.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x4a;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int position = 0; position < chars.length; position++) {
			int mix;
			switch (position % 7) {
				case 0:
					mix = 93;
					break;
				case 1:
					mix = 12;
					break;
				case 2:
					mix = 101;
					break;
				case 3:
					mix = 6;
					break;
				case 4:
					mix = 63;
					break;
				case 5:
					mix = 123;
					break;
				default:
					mix = 74;
					break;
			}
			// The mix value repeats every seven positions; for example, position 9 gives 9 % 7 =
			// 2, so mix is 101, and with key 27 each char is XORed with 27 ^ 101 = 126.
			chars[position] = (char) (chars[position] ^ (key ^ mix));
		}
		return new String(chars).intern();
	}
}
