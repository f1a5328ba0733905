package com.cytenor.ui.prediction;

import java.util.Objects;
import java.util.OptionalDouble;

/// One non-blank prediction variable name. Variables created by name alone
/// carry no numeric range; any range given must be finite.
public record PredictionVariable(String id, String displayName, OptionalDouble minimum, OptionalDouble mean,
		OptionalDouble maximum) {
	/// Message table, decoded once at class initialisation.
	private static final String[] STRINGS;

	static {
		String[] table = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0002';
		int offset = -1;
		outer: while (true) {
			int key = 113;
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
						chunkLength = '\u001c';
						offset = -1;
						break;
				}
				key = 126;
				offset++;
				chunk = packed.substring(offset, offset + chunkLength);
				phase = 0;
			}
		}
	}

	public PredictionVariable {
		id = requireText(id, STRINGS[0]);
		displayName = requireText(displayName, STRINGS[1]);
		minimum = finite(minimum, STRINGS[2]);
		mean = finite(mean, STRINGS[3]);
		maximum = finite(maximum, STRINGS[4]);
	}

	public PredictionVariable(final String id, final String displayName) {
		this(id, displayName, OptionalDouble.empty(), OptionalDouble.empty(), OptionalDouble.empty());
	}

	private static OptionalDouble finite(final OptionalDouble value, final String field) {
		Objects.requireNonNull(value, field);
		if (value.isPresent() && !Double.isFinite(value.getAsDouble()))
			throw new IllegalArgumentException(field + STRINGS[5]);
		return value;
	}

	private static String requireText(final String value, final String field) {
		Objects.requireNonNull(value, field);
		if (value.isBlank())
			throw new IllegalArgumentException(field + STRINGS[6]);
		return value;
	}

	private static char[] unmask(String chunk) {
		char[] chars = chunk.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x56;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int position = 0; position < chars.length; position++) {
			int mix;
			switch (position % 7) {
				case 0:
					mix = 126;
					break;
				case 1:
					mix = 110;
					break;
				case 2:
					mix = 127;
					break;
				case 3:
					mix = 17;
					break;
				case 4:
					mix = 35;
					break;
				case 5:
					mix = 33;
					break;
				default:
					mix = 86;
					break;
			}
			chars[position] = (char) (chars[position] ^ (key ^ mix));
		}
		return new String(chars).intern();
	}
}
