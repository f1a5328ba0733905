package com.cytenor.ui.search;

import com.cytenor.engine.api.search.ParetoFilter;
import com.cytenor.engine.api.search.SearchSolution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public final class SolutionRegistry {
    private final Map<UUID, SearchSolution> solutions = new LinkedHashMap<>();
    private Optional<UUID> selectedId = Optional.empty();
    private static final String[] STRINGS;

    // Decodes the packed string table made of length-prefixed chunks.
    static {
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int length = packed.length();
        char chunkLength = '\u0006';
        int offset = -1;
        while (true) {
            offset++;
            strings[count++] = decode(25, unmask(packed.substring(offset, offset + chunkLength)));
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        STRINGS = strings;
    }

    public void replaceAll(Collection<SearchSolution> replacement, boolean running) {
        Objects.requireNonNull(replacement, STRINGS[0]);
        if (running) solutions.clear();
        replacement.forEach(solution ->
                solutions.put(Objects.requireNonNull(solution, STRINGS[1]).id(), solution));
        var filtered = ParetoFilter.filter(solutions.values());
        solutions.clear();
        filtered.forEach(solution -> solutions.put(solution.id(), solution));
        selectedId = selectedId.filter(solutions::containsKey);
    }

    public List<ParetoEntry> findEntries(String query, ParetoSort sort) {
        String filter = Objects.requireNonNullElse(query, "").strip().toLowerCase(Locale.ROOT);
        ParetoSort mode = Objects.requireNonNullElse(sort, ParetoSort.COMPLEXITY);
        var matches = new ArrayList<SearchSolution>();
        solutions.values().stream()
                .filter(solution -> filter.isEmpty()
                        || solution.displayFormula().toLowerCase(Locale.ROOT).contains(filter)
                        || solution.canonicalFormula().toLowerCase(Locale.ROOT).contains(filter))
                .forEach(matches::add);
        matches.sort(mode.comparator());
        return matches.stream().map(ParetoEntry::new).toList();
    }

    public void select(UUID id) {
        selectedId = Optional.ofNullable(id).filter(solutions::containsKey);
    }

    public Optional<UUID> getSelectedId() { return selectedId; }
    public Optional<SearchSolution> getSelectedSolution() {
        return selectedId.map(solutions::get);
    }
    public int size() { return solutions.size(); }
    public void clear() { solutions.clear(); selectedId = Optional.empty(); }

    private static char[] unmask(String packed) {
        char[] chars = packed.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask = switch (index % 7) {
                case 0 -> 15;
                case 1 -> 78;
                case 2 -> 81;
                case 3 -> 91;
                case 4 -> 50;
                case 5 -> 38;
                default -> 74;
            };
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
