package com.cytenor.ui.prediction;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * One chart request for one to three solutions, all evaluated at the same
 * input points.
 */
public record PredictionRequest(List<String> solutionIds,
                                List<PredictionPoint> points,
                                Optional<String> plotVariableId) {

    private static final String[] STRINGS = new String[9];

    static {
        int count = unpack("", '\u000b', 54, STRINGS, 0);
        unpack("", '\u000e', 123, STRINGS, count);
    }

    public PredictionRequest {
        solutionIds = List.copyOf(Objects.requireNonNull(solutionIds, STRINGS[0]));
        if (solutionIds.isEmpty() || solutionIds.size() > 3) {
            throw new IllegalArgumentException(STRINGS[1]);
        }
        HashSet<String> seen = new HashSet<>();
        for (String solutionId : solutionIds) {
            if (solutionId == null || solutionId.isBlank() || !seen.add(solutionId)) {
                throw new IllegalArgumentException(STRINGS[2]);
            }
        }
        points = List.copyOf(Objects.requireNonNull(points, STRINGS[3]));
        if (points.isEmpty()) {
            throw new IllegalArgumentException(STRINGS[4]);
        }

        HashSet<String> pointIds = new HashSet<>();
        List<String> variableIds = points.getFirst().inputs().stream()
                .map(PredictionInput::variableId)
                .toList();
        for (PredictionPoint point : points) {
            if (!pointIds.add(point.id())) {
                throw new IllegalArgumentException(STRINGS[5] + point.id());
            }
            List<String> pointVariableIds = point.inputs().stream()
                    .map(PredictionInput::variableId)
                    .toList();
            if (!pointVariableIds.equals(variableIds)) {
                throw new IllegalArgumentException(STRINGS[6]);
            }
        }

        Optional<String> plotted = Objects.requireNonNull(plotVariableId, STRINGS[7]);
        if (plotted.isPresent() && !variableIds.contains(plotted.orElseThrow())) {
            throw new IllegalArgumentException(STRINGS[8]);
        }
        plotVariableId = plotted;
    }

    public PredictionGridPlanner.Plan plan(long cellBudget) {
        return PredictionGridPlanner.plan(points, cellBudget);
    }

    // Splits a blob of length-prefixed encoded messages into the target table.
    private static int unpack(String blob, int firstLength, int key, String[] target, int start) {
        int index = start;
        int length = firstLength;
        int position = 0;
        while (true) {
            target[index++] = decode(key, prepare(blob.substring(position, position + length)));
            position += length;
            if (position >= blob.length()) {
                return index;
            }
            length = blob.charAt(position);
            position++;
        }
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask = switch (index % 7) {
                case 0 -> 10;
                case 1 -> 88;
                case 2 -> 50;
                case 3 -> 17;
                case 4 -> 51;
                case 5 -> 46;
                default -> 67;
            };
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
