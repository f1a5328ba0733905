/*
 * A problem with the value of the option its id names.
 */
package com.cytenor.engine.api.option;

public record ValidationIssue(String optionId, String message) {
}
