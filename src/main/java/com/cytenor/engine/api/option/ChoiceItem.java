/*
 * One selectable choice: stored value, shown label and a description.
 */
package com.cytenor.engine.api.option;

public record ChoiceItem(String value, String label, String description) {
}
