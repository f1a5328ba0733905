/*
 * Displays a table cell's Long value as text, with a marker in front when the supplied predicate
 * accepts the cell's table-row item. Each update reads the row item at that moment, so the marker
 * follows whichever row the reused cell is currently showing.
 */
package com.cytenor.ui.analysis;

import java.util.function.Predicate;

import javafx.scene.control.TableCell;

class ApproximateValueCell extends TableCell<DatasetStatisticRow, Long> {

    private static final String approximateMarker = decodeString(117, toXorChars(""));

    /**
     * Tested against the row's DatasetStatisticRow; a true result adds the marker before the
     * number.
     */
    final Predicate approximate;

    ApproximateValueCell(Predicate approximate) {
        this.approximate = approximate;
    }

    @Override
    protected void updateItem(Long item, boolean empty) {
        // The superclass call keeps the cell's item and empty state in sync before the text is
        // derived from them.
        super.updateItem(item, empty);

        DatasetStatisticRow row;
        // This is null while the cell has no row item; the marker is then left off.
        row = getTableRow().getItem();

        // Empty cells and null items clear the text. Otherwise, for item 42 the text is "42" when
        // the predicate rejects the row, or the marker followed by "42" when it accepts it.
        setText(
            empty || item == null ? null :
                    ((row == null || !approximate.test(row)) ? "" : approximateMarker)
                    + item
        );
    }

    private static char[] toXorChars(String value) {
        final char[] encoded;
        encoded = value.toCharArray();
        if (encoded.length < 2) encoded[0] ^= 0x24;

        return encoded;
    }

    // Decodes an encoded string constant.
    private static String decodeString(final int variantKey, final char[] data) {
        for (int index = 0; index < data.length; ++index) {
            final int characterKey;
            // The per-character key cycles through seven constants by index modulo 7 and is XORed
            // with variantKey; the array is changed in place.
            switch (index % 7) {
                case 0: characterKey = 86;
                    break;
                case 1: characterKey = 34;
                    break;
                case 2: characterKey = 103;
                    break;
                case 3: characterKey = 119;
                    break;
                case 4: characterKey = 56;
                    break;
                case 5: characterKey = 77;
                    break;
                default: characterKey = 36;
                    break;
            }
            final int key;
            key = characterKey ^ variantKey;

            data[index] ^= key;
        }

        return new String(data).intern();
    }

}
