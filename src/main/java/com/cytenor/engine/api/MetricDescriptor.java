package com.cytenor.engine.api;

import java.util.Set;

/** An error metric the engine offers, and the learning tasks it applies to. */
public record MetricDescriptor(String id, String displayName, String description, Set<LearningTask> tasks) {
    public MetricDescriptor {
        // Copied; a null task throws and duplicates collapse into one.
        tasks = Set.copyOf(tasks);
    }

    public boolean supports(LearningTask task) {
        return tasks.contains(task);
    }
}
