/*
 * Describes the dataset a search runs on: an optional id, a display name, total and eligible row
 * counts, and the available variables. The constructor fills in localized fallback names, rejects
 * eligible counts outside zero to total, and rejects repeated variable ids, so variable lookups
 * find at most one match. empty() builds a placeholder without an id, rows or variables, and
 * isPresent reports whether real data is loaded. Error texts come from a message table built in
 * the static initializer through toXorChars and decodeString.
 */
package com.cytenor.ui.search;

import com.cytenor.ui.util.Strings;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * Immutable source description used to validate and drive search configuration.
 *
 * @param datasetId
 *            source dataset identifier
 * @param displayName
 *            user-facing dataset name
 * @param totalRows
 *            total row count
 * @param eligibleRows
 *            rows eligible for search
 * @param variables
 *            available column descriptions
 */
public record SearchDatasetDescription(
        Optional<UUID> datasetId,
        String displayName,
        long totalRows,
        long eligibleRows,
        List<SearchVariable> variables) {
public SearchDatasetDescription(Optional<UUID> datasetId, String displayName, long totalRows, long eligibleRows, List<SearchVariable> variables) {
        this.datasetId = Objects.requireNonNull(datasetId, messages[0]);
        // A null name is replaced by the localized text for messages[6] before stripping, so both
        // the fallback and supplied names lose surrounding whitespace.
        displayName = Objects.requireNonNullElseGet(displayName, () -> Strings.getString(messages[6])).strip();
        // A name that is empty after stripping gets the localized text for messages[1], which is
        // not stripped.
        this.displayName = displayName.isEmpty() ? Strings.getString(messages[1]) : displayName;
        this.variables = List.copyOf(Objects.requireNonNull(variables, messages[2]));
        // For example, total 100 with eligible 120 is rejected, while total 0 with eligible 0 is
        // accepted; this check runs after the variables null check.
        if (totalRows < 0L || eligibleRows < 0L || eligibleRows > totalRows) {
            throw new IllegalArgumentException(messages[3]);
        }
        this.totalRows = totalRows;
        this.eligibleRows = eligibleRows;
        // Repeated ids shrink the set, so variables with ids a, b, a give a set of size 2 against
        // a list of 3 and are rejected.
        var ids = new HashSet<UUID>(this.variables.stream().map(SearchVariable::id).toList());
        if (ids.size() != this.variables.size()) {
            throw new IllegalArgumentException(messages[4]);
        }
    }

    private static final String[] messages;

    // Decodes the message table.
    static {
        String[] strings = new String[7];
        int count = 0;
        String raw = "";
        int len = 0;
        int delta = 9;
        int start = -1;
        // Same segment walk as the other message tables: the first source is read with key 57, and
        // the switch to the second source uses length 19 and key 70.
        outer_loop:
        while (true) {
            int key = 57;
            start +=1;
            String segment = raw.substring(start, start + delta);
            int idx = -1;
            while (true) {
                int next = idx;
                String decoded = decodeString(key, toXorChars(segment));
                switch (idx) {
                    case 0: {
                        strings[count++] = decoded;
                        start += delta;
                        if (start < len) {
                            delta = raw.charAt(start);
                            break;
                        }
                        messages = strings;
                        break outer_loop;
                    }
                    default:
                        strings[count++] = decoded;
                        start += delta;
                        if (start < len) {
                            delta = raw.charAt(start);
                            continue outer_loop;
                        }
                        raw = "";
                        len = 0;
                        delta = 19;
                        start = -1;
                        break;
                }
                    key = 70;
                    start +=1;
                    segment = raw.substring(start, start + delta);
                    idx = 0;
            }
        }
    }
    /**
     * Has no id, zero rows and no variables, so isPresent returns false for it.
     */
    public static SearchDatasetDescription empty() {
        return new SearchDatasetDescription(
                Optional.empty(),
                Strings.getString(messages[5]),
                0L,
                0L,
                List.of());
    }

    /**
     * eligibleRows is not considered; an id with 10 total rows but no variables still counts as
     * absent.
     */
    public boolean isPresent() {
        return datasetId.isPresent() && totalRows > 0 && !variables.isEmpty();
    }

    /**
     * Scans the list in order; since the constructor forbids repeated ids, at most one variable
     * can match.
     */
    public Optional<SearchVariable> variable(UUID id) {
        return variables.stream()
                .filter(variable -> variable.id().equals(id))
                .findFirst();
    }


    /**
     * Only a one-character segment is flipped with 0x6d; longer segments pass through unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6d;
            return chars;
        }
        return chars;
    }

    /**
     * Each character is XORed with mask ^ key, with mask cycling through seven values by index %
     * 7; the passed array is overwritten and the result interned.
     */
    private static String decodeString(int key, char[] charArray) {
        int length = charArray.length;
        char[] chars = charArray;
        int seed0 = key;
        int index = 0;
        while (length > index) {
            int mask = 109;
            switch (index % 7) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 76;
                    break;
                case 3:
                    mask = 78;
                    break;
                case 4:
                    mask = 101;
                    break;
                case 5:
                    mask = 106;
                    break;
                case 6:
                    mask = 109;
                    break;
            }
            chars[index] = (char) ((mask ^ seed0) ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }
}
