/*
 * Validates import settings at construction, so every instance has non-null enums and charset
 * name, a supported charset, a quote that is not its delimiter and a non-negative diagnostics cap.
 */
package com.cytenor.domain.dataset;

import java.nio.charset.Charset;
import java.util.Objects;
import java.util.Set;

/** How a text file is read into a dataset. Refuses what cannot be imported. */
public record ImportConfiguration(
        Delimiter delimiter,
        char quoteCharacter,
        HeaderMode headerMode,
        String charsetName,
        DecimalStyle decimalStyle,
        Set<String> missingValueTokens,
        boolean trimWhitespace,
        boolean skipBlankRows,
        int maximumDiagnostics) {

    public ImportConfiguration {
        Objects.requireNonNull(delimiter, "delimiter");
        Objects.requireNonNull(headerMode, "headerMode");
        Objects.requireNonNull(charsetName, "charsetName");
        Objects.requireNonNull(decimalStyle, "decimalStyle");
        // Stored as an unmodifiable copy; a null set or element throws here.
        missingValueTokens = Set.copyOf(missingValueTokens);
        // Called only for its exception: an unsupported or malformed name fails construction.
        Charset.forName(charsetName);
        boolean quoteIsDelimiter = switch (delimiter) {
            case COMMA -> quoteCharacter == ',';
            case SEMICOLON -> quoteCharacter == ';';
            case TAB -> quoteCharacter == '\t';
            // Any whitespace quote, such as a space or tab, clashes with whitespace splitting;
            // AUTO fixes no delimiter to compare.
            case WHITESPACE -> Character.isWhitespace(quoteCharacter);
            case AUTO -> false;
        };
        if (quoteIsDelimiter) {
            throw new IllegalArgumentException("quote character equals the delimiter");
        }
        if (maximumDiagnostics < 0) {
            throw new IllegalArgumentException("maximumDiagnostics < 0");
        }
    }

    public Charset charset() {
        return Charset.forName(charsetName);
    }
}
