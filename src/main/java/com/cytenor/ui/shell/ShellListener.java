/*
 * Callback contract through which the shell hands over commands and chosen sample projects.
 */
package com.cytenor.ui.shell;

import com.cytenor.ui.welcome.SampleProject;

import java.nio.file.Path;
import java.util.List;

public interface ShellListener {
    void execute(ShellCommand command);
    void openSample(SampleProject sample);

    /**
     * This default returns an immutable empty list, so implementers without project history need
     * not override it.
     */
    default List<Path> recentProjects() {
        return List.of();
    }

    default void openRecentProject(Path path) {
        // Does nothing by default.
    }
}
