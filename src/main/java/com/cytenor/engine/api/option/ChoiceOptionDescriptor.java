package com.cytenor.engine.api.option;

import java.util.List;

/** An option whose value is one of a list of choices. */
public record ChoiceOptionDescriptor(String optionId, List<ChoiceItem> choices) {
    public ChoiceOptionDescriptor {
        // Copied in the given order; null items throw.
        choices = List.copyOf(choices);
    }
}
