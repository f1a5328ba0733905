/*
 * Converts between the choice items of one choice option and the text shown for them, using
 * DescriptorText.choiceLabel for display.
 */
package com.cytenor.ui.search;

import com.cytenor.engine.api.option.ChoiceItem;
import com.cytenor.engine.api.option.ChoiceOptionDescriptor;

import javafx.util.StringConverter;

final class ChoiceItemStringConverter extends StringConverter<ChoiceItem> {
    private final ChoiceOptionDescriptor option;

    ChoiceItemStringConverter(ChoiceOptionDescriptor o) {
        this.option = o;
    }

    @Override
    public String toString(ChoiceItem item) {
        // A null item renders as empty text instead of failing.
        return item == null ? "" : DescriptorText.choiceLabel(option.optionId(), item);
    }

    @Override
    public ChoiceItem fromString(String string) {
        // Accepts either the formatted label or the item's raw label. The first match in choices()
        // order wins, and null comes back when nothing matches.
        return option.choices().stream()
                .filter(item -> DescriptorText.choiceLabel(option.optionId(), item).equals(string) || item.label().equals(string))
                .findFirst()
                .orElse(null);
    }
}
