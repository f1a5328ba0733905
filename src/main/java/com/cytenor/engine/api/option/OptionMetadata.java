/*
 * Label and description text shown for one option.
 */
package com.cytenor.engine.api.option;

public record OptionMetadata(String label, String description) {
}
