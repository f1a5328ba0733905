package com.cytenor.ui.prediction;

import java.util.Objects;
import java.util.Optional;
import java.util.OptionalDouble;

/// Result of evaluating one output for one row. A successful cell carries a
/// finite prediction; a domain violation carries no numeric value.
public record PredictionValue(OptionalDouble prediction, Optional<String> domainError) {
	/// Message table, decoded once at class initialisation.
	private static final String[] STRINGS;

	static {
		String[] table = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int offset = -1;
		outer: while (true) {
			int key = 127;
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
						chunkLength = '\u000b';
						offset = -1;
						break;
				}
				key = 60;
				offset++;
				chunk = packed.substring(offset, offset + chunkLength);
				phase = 0;
			}
		}
	}

	public PredictionValue {
		prediction = Objects.requireNonNull(prediction, STRINGS[0]);
		if (prediction.isPresent() && !Double.isFinite(prediction.getAsDouble()))
			throw new IllegalArgumentException(STRINGS[1]);

		domainError = Objects.requireNonNull(domainError, STRINGS[2])
				.map(String::trim)
				.filter(message -> !message.isEmpty());
		if (prediction.isPresent() == domainError.isPresent())
			throw new IllegalArgumentException(STRINGS[3]);
	}

	/// Creates a well-formed successful prediction value.
	public static PredictionValue success(final double prediction) {
		return new PredictionValue(OptionalDouble.of(prediction), Optional.empty());
	}

	/// Creates a well-formed prediction failure value.
	public static PredictionValue failure(final String domainError) {
		return new PredictionValue(OptionalDouble.empty(), Optional.of(domainError));
	}

	/// Whether evaluation produced a finite numeric value.
	public boolean successful() {
		return prediction.isPresent();
	}

	private static char[] unmask(String chunk) {
		char[] chars = chunk.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x42;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int position = 0; position < chars.length; position++) {
			int mix;
			switch (position % 7) {
				case 0:
					mix = 2;
					break;
				case 1:
					mix = 25;
					break;
				case 2:
					mix = 48;
					break;
				case 3:
					mix = 81;
					break;
				case 4:
					mix = 123;
					break;
				case 5:
					mix = 30;
					break;
				default:
					mix = 66;
					break;
			}
			chars[position] = (char) (chars[position] ^ (key ^ mix));
		}
		return new String(chars).intern();
	}
}
