/*
 * Defines the callbacks the search view raises when the user starts or stops a search, edits the
 * configuration, previews data, selects, acts on, copies or exports solutions, imports or exports
 * settings, or moves split panes. Every method has an empty default, so an implementation
 * overrides only the events it handles, and NOOP ignores all of them.
 */
package com.cytenor.ui.search;

import com.cytenor.engine.api.search.SearchSolution;
import com.cytenor.project.export.SolutionExportFormat;

import java.util.Optional;
import java.util.UUID;

public interface SearchListener {
    default void startRequested(SearchConfigurationSnapshot snapshot) {}
    default void stopRequested() {}
    default void liveTestObjectivesChanged(boolean enabled) {}
    /**
     * Readiness is always passed, while the snapshot is an Optional that may be empty.
     */
    default void configurationChanged(
            SearchReadiness readiness,
            Optional<SearchConfigurationSnapshot> snapshot) {}
    default void datasetPreviewRequested(UUID datasetId, PlotOptions options) {}
    default void solutionSelected(SearchSolution solution, PlotOptions options) {}
    default void solutionActionRequested(SearchSolution solution, SolutionAction action) {}
    default void solutionCopyAsRequested(
            SearchSolution solution,
            SolutionExportFormat format) {}
    default void searchSettingsImportRequested() {}
    default void searchSettingsExportRequested() {}
    default void splitPositionsChanged(double configuration, double checker) {}

    SearchListener NOOP = new SearchListener() {};

}
