/*
 * Indexes screen-space points in a hash of 20-pixel square cells so that a nearest-point query
 * scans only nearby cells. add appends each point to the list of its cell, and points build up
 * until clear empties the map. nearest visits the square of cells around the query whose radius
 * covers the maximum distance and keeps the closest candidate within it.
 */
package com.cytenor.ui.chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Spatial index for nearest-point lookup. Points are bucketed into 20x20 screen cells.
 */
public final class HitTestIndex {

    // A point registered for hit testing, with its data and screen coordinates.
    public record Point(String seriesId, int sourceIndex, double dataX, double dataY,
                        double screenX, double screenY) {
    }

    private static final int CELL_SIZE = 20;

    /**
     * Lists are created on first use; duplicate points are kept.
     */
    private final Map<Long, List<Point>> cells = new HashMap<>();

    public void clear() {
        cells.clear();
    }

    /** Adds a point to the cell of its screen position. */
    public void add(String seriesId, int sourceIndex, double dataX, double dataY,
                    double screenX, double screenY) {
        var point = new Point(seriesId, sourceIndex, dataX, dataY, screenX, screenY);
        cells.computeIfAbsent(cellKey(cellCoordinate(screenX), cellCoordinate(screenY)),
                ignored -> new ArrayList<>()).add(point);
    }

    /**
     * Returns the nearest point within {@code maximumDistance} of the given screen position, if any.
     */
    public Optional<Point> nearest(double screenX, double screenY, double maximumDistance) {
        var originX = cellCoordinate(screenX);
        var originY = cellCoordinate(screenY);
        // At least one cell each way, e.g. maximum distance 45 gives ceil(2.25) = 3, so a 7×7
        // block of cells.
        var neighborhoodRadius = Math.max(1, (int) Math.ceil(maximumDistance / CELL_SIZE));
        Point nearest = null;
        // The threshold starts at the limit, so only points within it qualify; because the test
        // uses <=, a point at exactly that distance qualifies and a tie goes to the later
        // candidate.
        var nearestDistanceSquared = maximumDistance * maximumDistance;
        for (var cellXOffset = -neighborhoodRadius; cellXOffset <= neighborhoodRadius; cellXOffset++) {
            for (var cellYOffset = -neighborhoodRadius; cellYOffset <= neighborhoodRadius; cellYOffset++) {
                var candidates = cells.getOrDefault(
                        cellKey(originX + cellXOffset, originY + cellYOffset), List.of());
                for (var candidate : candidates) {
                    double distanceSquared = Math.pow(candidate.screenX() - screenX, 2)
                            + Math.pow(candidate.screenY() - screenY, 2);
                    if (distanceSquared <= nearestDistanceSquared) {
                        nearest = candidate;
                        nearestDistanceSquared = distanceSquared;
                    }
                }
            }
        }
        return Optional.ofNullable(nearest);
    }

    private static int cellCoordinate(double screenCoordinate) {
        // floor maps negative coordinates to negative cells, e.g. -5 gives -1, not 0.
        return (int) Math.floor(screenCoordinate / CELL_SIZE);
    }

    private static long cellKey(int x, int y) {
        // x fills the high 32 bits and y, taken unsigned, the low 32, so each pair gives a
        // distinct key; (-1, -1) gives all ones.
        return ((long) x << 32) ^ Integer.toUnsignedLong(y);
    }
}
