/*
 * Result of checking option values; valid exactly when it lists no issues.
 */
package com.cytenor.engine.api.option;

import java.util.List;

public record OptionValidation(List<ValidationIssue> issues) {
    public OptionValidation {
        issues = List.copyOf(issues);
    }

    public boolean isValid() {
        return issues.isEmpty();
    }
}
