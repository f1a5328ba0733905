package com.cytenor.project.export;

/** A text format a solution can be copied as. */
public enum SolutionExportFormat {
}
