package com.cytenor.ui.prediction;

import java.util.List;
import java.util.Objects;
import java.util.OptionalDouble;

/// Immutable one-pass summary of one successful output column. Minimum,
/// mean, and maximum are present exactly when at least one row succeeds.
/// Failed rows are counted, never represented as zero or NaN.
public record PredictionSummary(long successfulRows, long failedRows, OptionalDouble minimum, OptionalDouble mean,
		OptionalDouble maximum) {
	/// Message table, decoded once at class initialisation.
	private static final String[] STRINGS;

	static {
		String[] table = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		int offset = -1;
		outer: while (true) {
			int key = 99;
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
						chunkLength = '\u0003';
						offset = -1;
						break;
				}
				key = 89;
				offset++;
				chunk = packed.substring(offset, offset + chunkLength);
				phase = 0;
			}
		}
	}

	public static PredictionSummary from(final List<PredictionResultRow> rows, final String outputName) {
		Objects.requireNonNull(rows, STRINGS[0]);
		Objects.requireNonNull(outputName, STRINGS[1]);

		long successes = 0;
		long failures = 0;
		double minimum = Double.POSITIVE_INFINITY;
		double maximum = Double.NEGATIVE_INFINITY;
		double mean = 0.0;

		for (final var row : rows) {
			Objects.requireNonNull(row, STRINGS[2]);
			final var value = Objects.requireNonNull(row.predictions().get(outputName), STRINGS[3]);
			if (value.prediction().isEmpty()) {
				failures += 1L;
				continue;
			}

			final var prediction = value.prediction().getAsDouble();
			successes += 1L;
			minimum = Math.min(minimum, prediction);
			maximum = Math.max(maximum, prediction);
			// Welford's recurrence for the mean
			// M_n = M_{n-1} + (x_n - M_{n-1}) / n.
			mean += (prediction - mean) / successes;
		}

		return new PredictionSummary(successes, failures,
				successes == 0 ? OptionalDouble.empty() : OptionalDouble.of(minimum),
				successes == 0 ? OptionalDouble.empty() : OptionalDouble.of(mean),
				successes == 0 ? OptionalDouble.empty() : OptionalDouble.of(maximum));
	}

	private static char[] unmask(String chunk) {
		char[] chars = chunk.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x71;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int position = 0; position < chars.length; position++) {
			int mix;
			switch (position % 7) {
				case 0:
					mix = 28;
					break;
				case 1:
					mix = 114;
					break;
				case 2:
					mix = 16;
					break;
				case 3:
					mix = 95;
					break;
				case 4:
					mix = 103;
					break;
				case 5:
					mix = 79;
					break;
				default:
					mix = 113;
					break;
			}
			chars[position] = (char) (chars[position] ^ (key ^ mix));
		}
		return new String(chars).intern();
	}
}
