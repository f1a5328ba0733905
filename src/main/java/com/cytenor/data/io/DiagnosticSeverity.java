/*
 * Severity levels for import diagnostics; ImportPreviewAnalyzer only issues WARNING.
 */
package com.cytenor.data.io;

public enum DiagnosticSeverity {
    WARNING,
    ERROR
}
