package com.cytenor.ui.search;

import com.cytenor.engine.api.search.SearchState;
import com.cytenor.ui.util.Strings;

import java.time.Duration;
import java.util.Objects;
import java.util.OptionalDouble;

/** Immutable run-state snapshot. */
public record RunStatus(
SearchState state,
Duration elapsed,
long generation,
long candidatesEvaluated,
double evaluationsPerSecond,
long activeSampleRows,
long totalRows,
OptionalDouble bestObjective,
int paretoSize,
int cpuThreads,
String message,
boolean finiteProgress,
double progress
) {
private static final String[] messages;

static {
    // Decodes the string table from two encoded, length-prefixed segments.
    String[] strings = new String[5];
    int i = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char chunkLength = '\u0005';
    int offset = -1;

    outer:
    while (true) {
        int seed = 23;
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
                    break outer;
                default:
                    strings[i++] = decoded;
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = encoded.length();
                    chunkLength = '\u0012';
                    offset = -1;
                    break;
            }
            seed = 76;
            offset++;
            chunk = encoded.substring(offset, offset + chunkLength);
            pass = 0;
        }
    }
}

public RunStatus(
SearchState state,
Duration elapsed,
long generation,
long candidatesEvaluated,
double evaluationsPerSecond,
long activeSampleRows,
long totalRows,
OptionalDouble bestObjective,
int paretoSize,
int cpuThreads,
String message,
boolean finiteProgress,
double progress
) {
	state = Objects.requireNonNull(state, messages[0]);
	elapsed = Objects.requireNonNull(elapsed, messages[1]);
	bestObjective = Objects.requireNonNull(bestObjective, messages[2]);
	message = Objects.requireNonNullElse(message, "").strip();
	if (elapsed.isNegative() || generation < 0 || candidatesEvaluated < 0
			|| !Double.isFinite(evaluationsPerSecond) || evaluationsPerSecond < 0
			|| activeSampleRows < 0 || totalRows < activeSampleRows || paretoSize < 0
			|| cpuThreads < 0 || !Double.isFinite(progress) || progress < 0
			|| progress > 1) {
		throw new IllegalArgumentException(messages[3]);
	}
	this.state = state;
	this.elapsed = elapsed;
	this.generation = generation;
	this.candidatesEvaluated = candidatesEvaluated;
	this.evaluationsPerSecond = evaluationsPerSecond;
	this.activeSampleRows = activeSampleRows;
	this.totalRows = totalRows;
	this.bestObjective = bestObjective;
	this.paretoSize = paretoSize;
	this.cpuThreads = cpuThreads;
	this.message = message;
	this.finiteProgress = finiteProgress;
	this.progress = progress;
}

/** Returns an empty idle status. */
public static RunStatus idle() {
    return new RunStatus(SearchState.IDLE, Duration.ZERO, 0, 0, 0, 0, 0,
            OptionalDouble.empty(), 0, 0, Strings.getString(messages[4]), false, 0.0);
}

public boolean active() {
    return switch (state) {
        case VALIDATING, STARTING, RUNNING, STOPPING -> true;
        default -> false;
    };
}

private static char[] toXorChars(String key) {
    char[] value = key.toCharArray();
    if (value.length < 2) {
        value[0] ^= 77;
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
                mask = 79;
                break;
            case 2:
                mask = 75;
                break;
            case 3:
                mask = 111;
                break;
            case 4:
                mask = 75;
                break;
            case 5:
                mask = 70;
                break;
            default:
                mask = 77;
                break;
        }
        value[index] = (char) (value[index] ^ (seed ^ mask));
    }
    return new String(value).intern();
}
}
