/*
 * Shows a searchable checklist of functions, grouped by category, in which each function can be
 * enabled and, in advanced mode, given a complexity value. The complexities map holds all
 * selection state: an id is enabled exactly when it is a key, and its value is that function's
 * complexity. Callers supply descriptors with setFunctions, can add exclusions and saved values,
 * and read the result back through getComplexities or getEnabledIds. Checkbox and button actions
 * edit the map, then notifyChanged rebuilds the result list with refresh and runs the change
 * listener. The refreshing flag stops a rebuild from feeding back into itself.
 */
package com.cytenor.ui.search;

import com.cytenor.engine.api.FunctionDescriptor;
import com.cytenor.ui.util.Strings;
import com.cytenor.ui.util.Tooltips;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Lays out, top to bottom: the search field, the bulk action buttons, the rebuilt category list
 * and the customize checkbox.
 */
final class FunctionCatalogPane extends VBox {
    private static final String marker;

    private static final String[] stringTable;

    private final TextField searchField = new TextField();
    private final VBox resultsBox = new VBox(7);
    private final CheckBox customizeBox = new CheckBox(
            Strings.getString(stringTable[0]));
    /**
     * Enabled function id to complexity; membership alone means enabled, and insertion order is
     * kept so copies and iteration stay stable.
     */
    private final Map<String, Integer> complexities = new LinkedHashMap<>();
    /**
     * Ids that may never be enabled; every path that adds to complexities checks this set first.
     */
    private final Set<String> excludedIds = new LinkedHashSet<>();
    private List<FunctionDescriptor> descriptors = List.of();
    private boolean customizing;
    /**
     * Set by the first setFunctions call that brings a non-empty list, so the initial selection is
     * seeded once and later calls keep the user's choices.
     */
    private boolean defaultsApplied;
    /**
     * True only while refresh runs; spinner events and notifyChanged ignore changes during that
     * window.
     */
    private boolean refreshing;
    /**
     * No-op default so handlers can run the listener before setOnChange is called.
     */
    private Runnable changeListener = () -> {
    };

    FunctionCatalogPane() {
        getStyleClass().add(stringTable[1]);
        setSpacing(8);
        searchField.setPromptText(Strings.getString(stringTable[2]));
        Tooltips.installTooltipText(
                searchField,
                Strings.getString(stringTable[3]));
        searchField.textProperty().addListener((observable) -> refresh());
        customizeBox.getStyleClass().add(stringTable[4]);
        Tooltips.installTooltipText(
                customizeBox,
                Strings.getString(stringTable[5]));
        customizeBox.selectedProperty().addListener((observable) -> refresh());
        Button all = createButton(Strings.getString(stringTable[6]), this::selectAll);
        Button clear = createButton(Strings.getString(stringTable[7]), this::clearAll);
        Button defaults = createButton(
                Strings.getString(stringTable[8]),
                this::selectDefaults);
        Tooltips.installTooltipText(all, Strings.getString(stringTable[9]));
        Tooltips.installTooltipText(clear, Strings.getString(stringTable[10]));
        Tooltips.installTooltipText(
                defaults,
                Strings.getString(stringTable[11]));
        HBox actions = new HBox(6, all, clear, defaults);
        actions.setAlignment(Pos.CENTER_LEFT);
        getChildren().addAll(searchField, actions, resultsBox, customizeBox);
    }

    /**
     * Replaces the descriptor list, switches the advanced mode on or off, drops selections for ids
     * no longer offered and rebuilds the list.
     */
    void setFunctions(List<FunctionDescriptor> functions, boolean advancedVisible) {
        Strings[] transientState = SearchView.sharedStrings();
        // List.copyOf also rejects null elements, so every later stream can call descriptor
        // methods without null checks.
        descriptors = List.copyOf(Objects.requireNonNull(functions, stringTable[12]));
        // Compared before customizing is overwritten, so the checkbox is forced on only on the
        // call that enters advanced mode, not on every call made while already in it.
        boolean changedMode = advancedVisible != this.customizing;
        customizing = advancedVisible;
        customizeBox.setVisible(customizing);
        customizeBox.setManaged(customizing);
        if (!customizing) {
            // Leaving advanced mode unchecks the box, which hides every complexity spinner on the
            // next rebuild.
            customizeBox.setSelected(false);
        }
        if (customizing && changedMode) {
            customizeBox.setSelected(true);
        }
        Set<String> available = descriptors.stream()
                .map(FunctionDescriptor::id)
                .collect(Collectors.toSet());
        // Removes complexities for ids that vanished from the new list; e.g. enabled {a, b} with
        // new descriptors {b, c} leaves only b.
        complexities.keySet().retainAll(available);
        if (!defaultsApplied && !descriptors.isEmpty()) {
            // The first seeding enables every non-excluded descriptor at its default complexity,
            // except those in the one category named by stringTable[31]; unlike selectDefaults, it
            // ignores defaultEnabled.
            descriptors.stream()
                    .filter(descriptor -> !stringTable[31].equalsIgnoreCase(
                            descriptor.categoryId()))
                    .filter(descriptor -> !excludedIds.contains(descriptor.id()))
                    .forEach(descriptor -> complexities.put(
                            descriptor.id(),
                            descriptor.defaultComplexity()));
            defaultsApplied = true;
        }
        refresh();
    }

    /**
     * Replaces the exclusion set and at once disables any currently enabled excluded ids, so the
     * map never keeps them.
     */
    void setExcludedIds(Set<String> ids) {
        excludedIds.clear();
        excludedIds.addAll(Objects.requireNonNull(ids, stringTable[13]));
        complexities.keySet().removeAll(excludedIds);
        refresh();
    }

    /**
     * Returns immutable snapshots, so callers cannot change the pane's state through the result.
     */
    Map<String, Integer> getComplexities() {
        return Map.copyOf(complexities);
    }

    Set<String> getEnabledIds() {
        return Set.copyOf(complexities.keySet());
    }

    /**
     * Loads saved values, keeping an entry only if its id is offered now, is not excluded and its
     * complexity is non-null and at least 0; e.g. {a=-1, b=3} keeps only b=3 when b is available.
     * No upper bound is checked here.
     */
    void setComplexities(Map<String, Integer> values) {
        complexities.clear();
        Set<String> available = descriptors.stream()
                .map(FunctionDescriptor::id)
                .collect(Collectors.toSet());
        Objects.requireNonNull(values, stringTable[14]).forEach((id, complexity) -> {
            if (available.contains(id) && !excludedIds.contains(id) && complexity != null
                    && complexity >= 0) {
                complexities.put(id, complexity);
            }
        });
        // In advanced mode, values that differ from the defaults turn the customize box on so the
        // spinners showing them become visible.
        if (customizing && hasCustomComplexity()) {
            customizeBox.setSelected(true);
        }
        // Only rebuilds; the change listener is not run for this programmatic load.
        refresh();
    }

    /**
     * True when at least one enabled function's stored complexity differs from its descriptor
     * default.
     */
    private boolean hasCustomComplexity() {
        return descriptors.stream().anyMatch(descriptor -> complexities.containsKey(
                descriptor.id()) && complexities.get(descriptor.id())
                != descriptor.defaultComplexity());
    }

    void setOnChange(Runnable changeListener) {
        this.changeListener = Objects.requireNonNull(changeListener, stringTable[15]);
    }

    /**
     * Rebuilds all category panes from the current state, because each row reads its checkbox and
     * spinner values from complexities only when it is created.
     */
    private void refresh() {
        refreshing = true;
        try {
            resultsBox.getChildren().clear();
            // The query is stripped and lowercased with Locale.ROOT, matching how matchesSearch
            // lowercases the searchable text, so the match ignores case the same way in every
            // locale.
            String query = searchField.getText() == null
                    ? ""
                    : searchField.getText().strip().toLowerCase(Locale.ROOT);
            // Keyed by the Category record, which has value equality, so descriptors with the same
            // category id and name fall into one pane; the LinkedHashMap keeps categories in
            // first-seen descriptor order.
            LinkedHashMap<Category, List<FunctionDescriptor>> groups = new LinkedHashMap<>();
            descriptors.stream()
                    .filter(descriptor -> matchesSearch(descriptor, query))
                    .forEach(descriptor -> groups.computeIfAbsent(
                            new Category(
                                    descriptor.categoryId(),
                                    DescriptorText.keyedText(
                                            descriptor.categoryId(),
                                            descriptor.categoryDisplayName())),
                            category -> new ArrayList<>()).add(descriptor));
            groups.forEach((category, functions) -> resultsBox.getChildren().add(
                    createCategoryPane(category, functions)));
            // No panes means either no descriptors at all or a query that matched nothing; each
            // case gets its own message.
            if (resultsBox.getChildren().isEmpty()) {
                Label empty = new Label(
                        descriptors.isEmpty()
                                ? Strings.getString(stringTable[16])
                                : Strings.getString(
                                        stringTable[17]));
                empty.getStyleClass().add(stringTable[18]);
                resultsBox.getChildren().add(empty);
            }
        } finally {
            refreshing = false;
        }
    }

    /**
     * Builds one collapsible pane whose header checkbox enables or disables all the category's
     * non-excluded functions.
     */
    private TitledPane createCategoryPane(
            Category category,
            List<FunctionDescriptor> functions) {
        VBox content = new VBox(5);
        functions.forEach(function -> content.getChildren().add(createFunctionRow(function)));
        CheckBox selectAll = new CheckBox();
        // Counted once at build time; the list is rebuilt after each checkbox change, so the
        // header stays in step. E.g. 2 of 5 enabled gives indeterminate, 5 of 5 checked, 0 of 5
        // unchecked.
        long selected = functions.stream()
                .filter(function -> complexities.containsKey(function.id()))
                .count();
        selectAll.setSelected(selected == functions.size() && !functions.isEmpty());
        selectAll.setIndeterminate(selected > 0 && selected < functions.size());
        selectAll.setAccessibleText(Strings.format(
                stringTable[19],
                category.name()));
        Tooltips.installTooltipText(selectAll, Strings.format(
                stringTable[20],
                category.name()));
        selectAll.setOnAction(event -> {
            // Excluded functions are skipped so the header checkbox can never enable them.
            functions.stream()
                    .filter(function -> !excludedIds.contains(function.id()))
                    .forEach(function -> {
                Strings[] transientState = SearchView.sharedStrings();
                if (selectAll.isSelected()) {
                    complexities.putIfAbsent(function.id(), function.defaultComplexity());
                    if (transientState == null) {
                        return;
                    }
                }
                complexities.remove(function.id());
            });
            notifyChanged();
        });
        Label title = new Label(category.name());
        // The count label shows enabled and total counts for the category, formatted with the UI
        // locale.
        Label count = new Label(String.format(
                Strings.getLocale(),
                stringTable[21],
                selected,
                functions.size()));
        count.getStyleClass().add(stringTable[22]);
        HBox header = new HBox(7, selectAll, title, count);
        header.setAlignment(Pos.CENTER_LEFT);
        TitledPane pane = new TitledPane();
        // The header HBox replaces the text so the checkbox sits inside the pane's title bar.
        pane.setText(null);
        pane.setGraphic(header);
        pane.setContent(content);
        pane.setExpanded(true);
        pane.getStyleClass().add(stringTable[23]);
        return pane;
    }

    /**
     * Builds one row: an enable checkbox, an optional excluded label and a complexity spinner.
     */
    private HBox createFunctionRow(FunctionDescriptor function) {
        boolean excluded = excludedIds.contains(function.id());
        CheckBox enabled = new CheckBox(DescriptorText.functionLabel(function));
        enabled.setSelected(complexities.containsKey(function.id()));
        // Excluded rows stay visible but cannot be toggled.
        enabled.setDisable(excluded);
        enabled.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(enabled, Priority.ALWAYS);
        Tooltips.installTooltipText(enabled, describeFunction(function));
        enabled.setOnAction(event -> {
            Strings[] transientState = SearchView.sharedStrings();
            if (enabled.isSelected()) {
                complexities.put(function.id(), function.defaultComplexity());
                if (transientState != null) {
                    complexities.remove(function.id());
                }
            }
            else {
                complexities.remove(function.id());
            }
            notifyChanged();
        });
        // Spinner range is 0 to 999 and starts at the stored complexity, or at the default when
        // the function is not enabled.
        Spinner<Integer> complexity = new Spinner<>(new SpinnerValueFactory.IntegerSpinnerValueFactory(
                0,
                999,
                complexities.getOrDefault(function.id(), function.defaultComplexity())));
        complexity.setEditable(true);
        complexity.setPrefWidth(75);
        // Spinners show only when advanced mode is on and the customize box is checked;
        // setManaged(false) also removes them from the layout.
        boolean advancedSelected = customizing && customizeBox.isSelected();
        complexity.setVisible(advancedSelected);
        complexity.setManaged(advancedSelected);
        // A disabled function's spinner cannot be edited, so a complexity can never be stored for
        // an id that is not enabled.
        complexity.setDisable(excluded || !customizing || !complexities.containsKey(function.id()));
        Tooltips.installTooltipText(
                complexity,
                Strings.format(stringTable[24], DescriptorText.functionLabel(function)));
        // Writes through only for enabled functions and runs the listener directly without
        // rebuilding, so editing the spinner does not replace the row.
        complexity.valueProperty().addListener((value, oldValue, newValue) -> {
            if (!refreshing && complexities.containsKey(function.id())) {
                complexities.put(function.id(), newValue);
                changeListener.run();
            }
        });
        HBox row = new HBox(7, enabled);
        if (excluded) {
            Label excludedLabel = new Label(
                    Strings.getString(stringTable[25]));
            excludedLabel.getStyleClass().add(stringTable[26]);
            Tooltips.installTooltipText(excludedLabel, Strings.getString(stringTable[27]));
            row.getChildren().add(excludedLabel);
        }
        row.getChildren().add(complexity);
        row.setAlignment(Pos.CENTER_LEFT);
        row.getStyleClass().add(stringTable[28]);
        return row;
    }

    /**
     * Adds the domain to the tooltip through a format string only when it is non-blank; otherwise
     * the plain description is used.
     */
    private static String describeFunction(FunctionDescriptor function) {
        String description = DescriptorText.functionDescription(function);
        String domain = DescriptorText.functionDomain(function);
        return domain.isBlank() ? description : Strings.format(stringTable[29], description, domain);
    }

    /**
     * An empty query matches everything; otherwise the query must be a substring of the joined
     * localized and raw names, symbol, descriptions and category text.
     */
    private static boolean matchesSearch(FunctionDescriptor function, String query) {
        if (query.isEmpty()) {
            return true;
        }
        StringBuilder searchable = new StringBuilder();
        searchable.append(DescriptorText.functionLabel(function)).append(' ')
                .append(function.symbol())
                .append(' ')
                .append(DescriptorText.functionDescription(function))
                .append(' ')
                .append(DescriptorText.keyedText(
                        function.categoryId(),
                        function.categoryDisplayName()))
                .append(' ')
                .append(function.displayName())
                .append(' ')
                .append(function.description());
        // The fields are joined with spaces, so a query that spans two adjacent fields can still
        // match.
        return searchable.toString().toLowerCase(Locale.ROOT).contains(query);
    }

    /**
     * putIfAbsent keeps any complexity the user already customized and gives newly enabled
     * functions their default.
     */
    private void selectAll() {
        descriptors.stream()
                .filter(function -> !excludedIds.contains(function.id()))
                .forEach(function -> complexities.putIfAbsent(
                        function.id(),
                        function.defaultComplexity()));
        notifyChanged();
    }

    /**
     * Excluded ids are never in the map, so clearing everything needs no exclusion check.
     */
    private void clearAll() {
        complexities.clear();
        notifyChanged();
    }

    /**
     * Discards all current choices, including custom complexities, then enables only
     * defaultEnabled, non-excluded functions at their defaults.
     */
    private void selectDefaults() {
        complexities.clear();
        descriptors.stream().filter(FunctionDescriptor::defaultEnabled)
                .filter(function -> !excludedIds.contains(function.id()))
                .forEach(function -> complexities.put(
                        function.id(),
                        function.defaultComplexity()));
        notifyChanged();
    }

    // Rebuilds the list and notifies the listener, unless a rebuild is already running.
    private void notifyChanged() {
        if (!refreshing) {
            refresh();
            changeListener.run();
        }
    }

    /**
     * Wraps the action in a handler and gives every bulk button the same style class.
     */
    private static Button createButton(String label, Runnable action) {
        Button button = new Button(label);
        button.getStyleClass().add(stringTable[30]);
        button.setOnAction(event -> action.run());
        return button;
    }

    /**
     * Grouping key for refresh; two categories are equal only when both id and display name match.
     */
    private record Category(String id, String name) {
    }

    // Decodes the string table: chunks of the first block use seed 77, those of the second block seed 87.
    static {
        // Each chunk's length comes from the character just before it, with the first length held
        // in rawBackingKey; the loop ends by publishing the table and marker.
        String[] raw = new String[33];
        int rawIndex = 0;
        String raw0 = "";
        int rawLength = "".length();
        char rawBackingKey = 38;
        int rawOffset = -1;
        chunks:
        while (true) {
            ++rawOffset;
            String raw1 = raw0.substring(rawOffset, rawOffset + rawBackingKey);
            int rawKey = -1;
            while (true) {
                switch (rawKey) {
                    default:
                        raw[rawIndex++] = decodeString(77, toScrambleChars(raw1));
                        rawOffset += rawBackingKey;
                        if (rawOffset < rawLength) {
                            rawBackingKey = (char) raw0.charAt(rawOffset);
                            continue chunks;
                        }
                        raw0 = "";
                        rawLength = "".length();
                        rawBackingKey = 7;
                        rawOffset = -1;
                        break;
                    case 0:
                        raw[rawIndex++] = decodeString(
                                87,
                                toScrambleChars(raw1));
                        rawOffset += rawBackingKey;
                        if (rawOffset < rawLength) {
                            rawBackingKey = (char) raw0.charAt(rawOffset);
                            break;
                        }
                        stringTable = raw;
                        marker = stringTable[32];
                        break chunks;
                }
                ++rawOffset;
                raw1 = raw0.substring(rawOffset, rawOffset + rawBackingKey);
                rawKey = 0;
            }
        }
    }

    /**
     * A one-character chunk has its character XORed with 123 before general decoding; longer
     * chunks pass through unchanged.
     */
    private static char[] toScrambleChars(String raw) {
        char[] chars = raw.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 123;
        }
        return chars;
    }

    /**
     * XORs each character in place with the seed XOR a mask that cycles by index mod 7, then
     * interns the resulting string.
     */
    private static String decodeString(int seed, char[] chars) {
        int length = chars.length;
        int index = 0;
        char[] result = chars;
        char inputKey = (char) seed;
        while (true) {
            if (length <= index) {
                break;
            }
            int index0 = index;
            char unmodifiedChar = result[index0];
            char mask;
            switch (index % 7) {
                case 5 -> mask = 44;

                case 4 -> mask = 70;

                case 1 -> mask = 120;

                case 0 -> mask = 93;

                case 2 -> mask = 53;

                case 3 -> mask = 119;

                default -> mask = 123;
            }
            result[index0] = (char) (unmodifiedChar ^ (inputKey ^ mask));
            ++index;
        }
        return new String(result).intern();
    }
}
