package com.cytenor.engine.api.option;

/** An option of a metric or of the search, with values of type {@code T}. */
public record OptionDescriptor<T>(String optionId, OptionMetadata metadata) {
}
