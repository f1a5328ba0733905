/*
 * Shows a detected import dialect as editable settings, turns the current settings into an
 * ImportConfiguration and redraws a preview table, a row and column summary and a short
 * diagnostics list whenever a setting changes. Every control listener calls refreshPreview, which
 * calls buildConfiguration; that returns empty on bad input, which disables the import button and
 * shows a validation message instead of redrawing. A valid configuration goes to
 * ImportPreviewModel.create together with the dialect, and the result feeds populateTable and
 * showDiagnostics. The dialog's result comes from buildConfiguration again when the import button
 * closes it. Message keys and style class names come from the TEXT table filled once at class
 * initialization.
 */
package com.cytenor.ui.input;

import com.cytenor.data.io.DetectedDialect;
import com.cytenor.data.io.DiagnosticSeverity;
import com.cytenor.data.io.ImportDiagnostic;
import com.cytenor.data.io.ImportDiagnostics;
import com.cytenor.data.io.ImportPreviewAnalysis;
import com.cytenor.data.io.ImportPreviewColumn;
import com.cytenor.domain.dataset.DecimalStyle;
import com.cytenor.domain.dataset.Delimiter;
import com.cytenor.domain.dataset.HeaderMode;
import com.cytenor.domain.dataset.ImportConfiguration;
import com.cytenor.ui.util.Tooltips;

import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Window;
import javafx.util.StringConverter;

/** Dialog for reviewing and adjusting a detected import configuration with a live preview. */
public final class ImportConfigurationDialog extends Dialog<ImportConfiguration> {
    /**
     * Caps the diagnostic labels built per refresh; any remainder is summarised in a single extra
     * label.
     */
    private static final int MAX_DIAGNOSTICS_SHOWN = 5;

    /**
     * Source of the starting settings and of the preview rows; its configuration also supplies the
     * values the form does not edit.
     */
    private final DetectedDialect dialect;
    private final ComboBox<Delimiter> delimiterBox =
            new ComboBox<>();
    private final ComboBox<HeaderMode> headerModeBox =
            new ComboBox<>();
    private final ComboBox<DecimalStyle> decimalStyleBox =
            new ComboBox<>();
    /**
     * Holds plain charset names rather than Charset objects, so a name typed into the editable box
     * can be checked before use.
     */
    private final ComboBox<String> charsetBox =
            new ComboBox<>();
    private final TextField quoteField = new TextField();
    private final TableView<List<String>> previewTable = new TableView<>();
    private final Label rowSummaryLabel = new Label();
    private final Label columnSummaryLabel = new Label();
    /**
     * Instance initializers run after the static block, so TEXT is already filled when this label
     * is built.
     */
    private final Label reparseNotice =
            new Label(InputMessages.message(TEXT[0]));
    private final Label validationLabel = new Label();
    private final VBox diagnosticsBox = new VBox(4);
    /**
     * Kept so refreshPreview can enable or disable import; it is looked up after the button types
     * are added to the pane.
     */
    private final Node okButton;
    /**
     * Indexed 0 to 66 throughout the class; the static block fills it with 67 entries.
     */
    private static final String[] TEXT;

    // Decodes the string table at class initialization.
    static {
        // The size matches the highest index read from TEXT, which is 66.
        String[] table = new String[67];
        int count = 0;
        String blob = "";
        int length = blob.length();
        // The first chunk length is fixed here; every later length is read from the char just
        // after the previous chunk.
        int chunkLength = '\u001d';
        int key = 72;
        boolean secondBlob = false;
        int index = -1;
        while (true) {
            index++;
            // Each chunk goes through prepare and then decode with the current blob's key, and
            // fills the next table slot in order.
            table[count++] = decode(key, prepare(blob.substring(index, index + chunkLength)));
            index += chunkLength;
            // If chars remain, the char at index is the next chunk's length, and the pre-increment
            // at the top of the loop steps past it.
            if (index < length) {
                chunkLength = blob.charAt(index);
            } else if (!secondBlob) {
                blob = "";
                length = blob.length();
                chunkLength = '\u001f';
                index = -1;
                key = 118;
                secondBlob = true;
            } else {
                break;
            }
        }
        TEXT = table;
    }

    public ImportConfigurationDialog(
            Window owner,
            DetectedDialect dialect,
            String resourceName) {
        super();
        // Fails fast on a null dialect, because the constructor and every refresh read it.
        this.dialect = Objects.requireNonNull(dialect, TEXT[1]);
        initOwner(owner);
        setTitle(InputMessages.message(TEXT[2]));
        setHeaderText(InputMessages.format(TEXT[3], resourceName));
        ButtonType importButton =
                new ButtonType(InputMessages.message(TEXT[4]), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButton =
                new ButtonType(InputMessages.message(TEXT[5]), ButtonBar.ButtonData.CANCEL_CLOSE);
        getDialogPane().getButtonTypes().addAll(importButton, cancelButton);
        // lookupButton only finds buttons whose types are already in the pane, which is why this
        // follows addAll.
        okButton = getDialogPane().lookupButton(importButton);
        Tooltips.installTooltipText(okButton, InputMessages.message(TEXT[6]));
        Tooltips.installTooltipText(
                getDialogPane().lookupButton(cancelButton),
                InputMessages.message(TEXT[7]));

        getDialogPane().getStyleClass().add(TEXT[8]);
        URL baseStylesheet = ImportConfigurationDialog.class.getResource(TEXT[9]);
        URL inputStylesheet = ImportConfigurationDialog.class.getResource(TEXT[10]);
        // Each stylesheet is added only when its resource was found, so a missing file leaves the
        // pane without it instead of failing.
        if (baseStylesheet != null) {
            getDialogPane().getStylesheets().add(baseStylesheet.toExternalForm());
        }
        if (inputStylesheet != null) {
            getDialogPane().getStylesheets().add(inputStylesheet.toExternalForm());
        }
        // Copies the owner's look: if the owner scene's root has a given style class, one class is
        // added to the pane, otherwise another one.
        if (owner != null
                && owner.getScene() != null
                && owner.getScene().getRoot().getStyleClass().contains(TEXT[11])) {
            getDialogPane().getStyleClass().add(TEXT[12]);
        } else {
            getDialogPane().getStyleClass().add(TEXT[13]);
        }

        ImportConfiguration detected = dialect.configuration();
        // Only four delimiters are offered; the detected value is still set even if it is not one
        // of them.
        delimiterBox.setItems(FXCollections.observableArrayList(
                Delimiter.COMMA,
                Delimiter.SEMICOLON,
                Delimiter.TAB,
                Delimiter.WHITESPACE));
        delimiterBox.setConverter(toStringConverter(ImportConfigurationDialog::delimiterLabel));
        delimiterBox.setValue(detected.delimiter());

        headerModeBox.setItems(FXCollections.observableArrayList(HeaderMode.PRESENT, HeaderMode.ABSENT));
        headerModeBox.setConverter(toStringConverter(ImportConfigurationDialog::headerModeLabel));
        headerModeBox.setValue(detected.headerMode());

        decimalStyleBox.setItems(FXCollections.observableArrayList(DecimalStyle.DOT, DecimalStyle.COMMA));
        decimalStyleBox.setConverter(toStringConverter(ImportConfigurationDialog::decimalStyleLabel));
        decimalStyleBox.setValue(detected.decimalStyle());

        charsetBox.setItems(FXCollections.observableArrayList(
                StandardCharsets.UTF_8.name(),
                StandardCharsets.ISO_8859_1.name(),
                StandardCharsets.US_ASCII.name()));
        // Editable so any charset name can be typed; buildConfiguration reads the editor text, not
        // the box value.
        charsetBox.setEditable(true);
        charsetBox.setValue(detected.charsetName());
        charsetBox.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);

        // Shows the detected quote as one char; buildConfiguration accepts only text of exactly
        // length one.
        quoteField.setText(Character.toString(detected.quoteCharacter()));
        quoteField.setMaxWidth(64);
        quoteField.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        Tooltips.installTooltipText(
                delimiterBox,
                InputMessages.message(TEXT[14]));
        Tooltips.installTooltipText(
                headerModeBox,
                InputMessages.message(TEXT[15]));
        Tooltips.installTooltipText(
                decimalStyleBox,
                InputMessages.message(TEXT[16]));
        Tooltips.installTooltipText(
                charsetBox,
                InputMessages.message(TEXT[17]));
        Tooltips.installTooltipText(
                quoteField,
                InputMessages.message(TEXT[18]));

        previewTable.getStyleClass().add(TEXT[19]);
        previewTable.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        previewTable.setEditable(false);
        previewTable.setFixedCellSize(28);
        // Header allowance plus one 28-pixel fixed row per preview row, kept between 170 and 280:
        // 3 rows give 130, raised to 170; 5 rows give 186; 10 rows give 326, cut to 280.
        previewTable.setPrefHeight(Math.clamp(46 + dialect.previewRows().size() * 28, 170, 280));
        previewTable.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
        previewTable.setPlaceholder(new Label(InputMessages.message(TEXT[20])));
        previewTable.setAccessibleText(InputMessages.message(TEXT[21]));
        VBox.setVgrow(previewTable, Priority.ALWAYS);

        // Confidence is scaled to a whole percent, so 0.874 becomes 87.
        Label sourceSummary = new Label(InputMessages.format(
                TEXT[22],
                delimiterLabel(detected.delimiter()),
                dialect.detectedColumnCount(),
                Math.round(dialect.confidence() * 100.0)));
        sourceSummary.getStyleClass().add(TEXT[23]);

        GridPane form = new GridPane();
        form.setHgap(10);
        form.setVgap(8);
        addFormRow(form, 0, InputMessages.message(TEXT[24]), delimiterBox);
        addFormRow(form, 1, InputMessages.message(TEXT[25]), headerModeBox);
        addFormRow(form, 2, InputMessages.message(TEXT[26]), decimalStyleBox);
        addFormRow(form, 3, InputMessages.message(TEXT[27]), charsetBox);
        addFormRow(form, 4, InputMessages.message(TEXT[28]), quoteField);

        Label importCheckHeader = new Label(InputMessages.message(TEXT[29]));
        importCheckHeader.getStyleClass().add(TEXT[30]);
        rowSummaryLabel.getStyleClass().add(TEXT[31]);
        columnSummaryLabel.getStyleClass().add(TEXT[32]);
        HBox previewSummary = new HBox(10, rowSummaryLabel, columnSummaryLabel);
        previewSummary.setAlignment(Pos.CENTER_LEFT);

        reparseNotice.getStyleClass().addAll(TEXT[33], TEXT[34]);
        reparseNotice.setWrapText(true);
        // Hidden and unmanaged, so it takes no layout space until refreshPreview shows it.
        setVisibleAndManaged(reparseNotice, false);

        validationLabel.getStyleClass().addAll(TEXT[35], TEXT[36]);
        validationLabel.setWrapText(true);
        setVisibleAndManaged(validationLabel, false);

        Label diagnosticsHeader = new Label(InputMessages.message(TEXT[37]));
        diagnosticsHeader.getStyleClass().add(TEXT[38]);
        diagnosticsBox.getStyleClass().add(TEXT[39]);

        VBox content = new VBox(
                10,
                sourceSummary,
                form,
                validationLabel,
                importCheckHeader,
                previewSummary,
                previewTable,
                reparseNotice,
                diagnosticsHeader,
                diagnosticsBox);
        content.setPadding(new Insets(4));
        content.setPrefSize(900, 650);
        getDialogPane().setContent(content);
        Tooltips.installTooltipText(
                previewTable,
                InputMessages.message(TEXT[40]));
        // Runs after setContent, so the content nodes are already inside the pane when it is
        // called.
        Tooltips.installInTree(getDialogPane());

        // Each setting change re-runs the whole refresh; the listeners are added after the
        // starting values are set, so those values trigger nothing.
        delimiterBox.valueProperty().addListener((obs, old, value) -> refreshPreview());
        headerModeBox.valueProperty().addListener((obs, old, value) -> refreshPreview());
        decimalStyleBox.valueProperty().addListener((obs, old, value) -> refreshPreview());
        charsetBox.valueProperty().addListener((obs, old, value) -> refreshPreview());
        // Typing in the charset editor does not update the box value until it is committed, so the
        // editor text is watched too and the preview follows each keystroke.
        charsetBox.getEditor().textProperty().addListener((obs, old, value) -> refreshPreview());
        quoteField.textProperty().addListener((obs, old, value) -> refreshPreview());

        // Called once by hand because the starting values were set before any listener existed;
        // this fills the table and sets the import button state.
        refreshPreview();
        // Import rebuilds the configuration from the controls; if that fails, or any other button
        // closes the dialog, the result is null.
        setResultConverter(button -> button == importButton
                ? buildConfiguration().orElse(null)
                : null);
    }

    /**
     * Gives empty when the quote text is not exactly one char or the stripped charset text is
     * blank. Otherwise it checks the charset name and builds a new configuration: delimiter,
     * quote, header mode, charset and decimal style come from the form, and the other four
     * settings are taken unchanged from the detected configuration.
     */
    private Optional<ImportConfiguration> buildConfiguration() {
        String quoteText = quoteField.getText();
        String charsetText = charsetBox.getEditor().getText().strip();
        if (quoteText.length() != 1 || charsetText.isEmpty()) {
            return Optional.empty();
        }
        try {
            // Unknown or malformed names throw subclasses of IllegalArgumentException, which end
            // up in the empty result below.
            Charset.forName(charsetText);
            ImportConfiguration current = dialect.configuration();
            // requireNonNull turns an empty combo box into an NPE, which the catch also maps to
            // empty; exceptions of those types from the constructor are handled the same way.
            return Optional.of(new ImportConfiguration(
                    Objects.requireNonNull(delimiterBox.getValue()),
                    quoteText.charAt(0),
                    Objects.requireNonNull(headerModeBox.getValue()),
                    charsetText,
                    Objects.requireNonNull(decimalStyleBox.getValue()),
                    current.missingValueTokens(),
                    current.trimWhitespace(),
                    current.skipBlankRows(),
                    current.maximumDiagnostics()));
        } catch (IllegalArgumentException | NullPointerException invalid) {
            return Optional.empty();
        }
    }

    private void refreshPreview() {
        Optional<ImportConfiguration> configuration = buildConfiguration();
        // The button state always matches the current input, so a disabled button means the result
        // converter would give null.
        okButton.setDisable(configuration.isEmpty());
        // On invalid input the method returns early, so the table, summaries and diagnostics keep
        // what the last valid settings produced.
        if (configuration.isEmpty()) {
            validationLabel.setText(InputMessages.message(TEXT[41]));
            setVisibleAndManaged(validationLabel, true);
            return;
        }
        setVisibleAndManaged(validationLabel, false);

        ImportConfiguration current = configuration.orElseThrow();
        ImportPreviewModel preview = ImportPreviewModel.create(dialect, current);
        populateTable(preview);
        showDiagnostics(preview);

        ImportPreviewAnalysis analysis = preview.analysis();
        rowSummaryLabel.setText(InputMessages.format(
                TEXT[42],
                analysis.numericValueCount(),
                analysis.missingValueCount(),
                analysis.invalidValueCount(),
                analysis.dataRowCount()));
        // Blank when no columns are hidden; otherwise, for example, a count of 4 is formatted into
        // the message.
        columnSummaryLabel.setText(preview.hiddenColumnCount() == 0
                ? ""
                : InputMessages.format(TEXT[43], preview.hiddenColumnCount()));

        // Only delimiter, quote and charset count as changes needing the notice; header mode and
        // decimal style changes never show it.
        boolean changed = current.delimiter() != dialect.configuration().delimiter()
                || current.quoteCharacter() != dialect.configuration().quoteCharacter()
                || !current.charset().equals(dialect.configuration().charset());
        setVisibleAndManaged(reparseNotice, changed);
    }

    /**
     * Rebuilds every column on each call, because the set of visible columns can change with the
     * settings.
     */
    private void populateTable(ImportPreviewModel preview) {
        previewTable.getColumns().clear();
        previewTable.setItems(FXCollections.observableArrayList(preview.visibleRows()));
        for (ImportPreviewColumn columnModel : preview.visibleColumns()) {
            // Cells read the row list at the model's column index rather than the table position,
            // so visible columns still pick the right values when others are hidden.
            int column = columnModel.columnIndex();
            TableColumn<List<String>, String> tableColumn = new TableColumn<>();
            tableColumn.setCellValueFactory(cell ->
                    new ReadOnlyStringWrapper(cell.getValue().get(column)));
            tableColumn.setSortable(false);
            tableColumn.setReorderable(false);
            // Width grows 3 pixels per name char from a base of 90 and stays between 112 and 190:
            // 4 chars give 102, raised to 112; 20 chars give 150; 40 chars give 210, cut to 190.
            tableColumn.setPrefWidth(Math.clamp(90 + columnModel.name().length() * 3, 112, 190));

            Label label = new Label(truncate(columnModel.name(), 48));
            label.getStyleClass().add(TEXT[44]);
            // Invalid values take precedence: a column with both invalid and missing values gets
            // only the invalid style.
            if (columnModel.invalidValueCount() > 0) {
                label.getStyleClass().add(TEXT[45]);
            } else if (columnModel.missingValueCount() > 0) {
                label.getStyleClass().add(TEXT[46]);
            }
            // The tooltip allows a longer name than the 48-char header label, followed by that
            // column's counts.
            String tooltip = truncate(columnModel.name(), 120)
                    + System.lineSeparator()
                    + InputMessages.format(
                            TEXT[47],
                            columnModel.numericValueCount(),
                            columnModel.missingValueCount(),
                            columnModel.invalidValueCount());
            Tooltips.installTooltipText(label, tooltip);
            tableColumn.setGraphic(label);
            previewTable.getColumns().add(tableColumn);
        }
    }

    /**
     * Clears and rebuilds the list each refresh: one label when there are no diagnostics,
     * otherwise at most five entry labels and possibly one label with the remaining count.
     */
    private void showDiagnostics(ImportPreviewModel preview) {
        diagnosticsBox.getChildren().clear();
        ImportDiagnostics diagnostics = preview.analysis().diagnostics();
        if (diagnostics.totalCount() == 0) {
            Label clean = new Label(InputMessages.message(TEXT[48]));
            clean.getStyleClass().add(TEXT[49]);
            diagnosticsBox.getChildren().add(clean);
            return;
        }
        diagnostics.entries().stream().limit(MAX_DIAGNOSTICS_SHOWN).forEach(diagnostic -> {
            Label label = new Label(describeDiagnostic(diagnostic));
            label.setWrapText(true);
            // Only ERROR severity gets the first style; every other severity shares the second.
            label.getStyleClass().add(diagnostic.severity() == DiagnosticSeverity.ERROR
                    ? TEXT[65]
                    : TEXT[66]);
            diagnosticsBox.getChildren().add(label);
        });
        // Counts what was not shown, including diagnostics never stored as entries: total 12 with
        // 8 entries gives 12 minus 5, which is 7; total 3 with 3 entries gives 0, so no label is
        // added.
        long hidden = diagnostics.totalCount() - Math.min(MAX_DIAGNOSTICS_SHOWN, diagnostics.entries().size());
        if (hidden > 0) {
            Label more = new Label(InputMessages.format(TEXT[50], hidden));
            more.getStyleClass().add(TEXT[51]);
            diagnosticsBox.getChildren().add(more);
        }
    }

    private static String describeDiagnostic(ImportDiagnostic diagnostic) {
        String reason = InputLimitFormatter.describeLimit(diagnostic.reason());
        // A column number of 0 gets the shorter message with only the row and reason; any other
        // value also includes the column name and raw token.
        if (diagnostic.columnNumber() == 0) {
            return InputMessages.format(
                    TEXT[52],
                    diagnostic.rowNumber(),
                    reason);
        }
        return InputMessages.format(
                TEXT[53],
                diagnostic.rowNumber(),
                diagnostic.columnName(),
                diagnostic.rawToken(),
                reason);
    }

    /**
     * Puts the label in column 0 and the field in column 1 of the given row, wrapping the field in
     * an HBox so it stays left-aligned at its own width.
     */
    private static void addFormRow(GridPane pane, int row, String labelText, Node field) {
        Label label = new Label(labelText);
        label.setMinWidth(120);
        HBox control = new HBox(field);
        control.setAlignment(Pos.CENTER_LEFT);
        pane.add(label, 0, row);
        pane.add(control, 1, row);
    }

    /**
     * Changes visibility and layout participation together, so a hidden node leaves no gap.
     */
    private static void setVisibleAndManaged(Node node, boolean visible) {
        node.setVisible(visible);
        node.setManaged(visible);
    }

    /**
     * A value longer than the limit is cut to its first maximumLength minus 1 chars before the
     * suffix is added; 48 chars or fewer stay as they are for a limit of 48.
     */
    private static String truncate(String value, int maximumLength) {
        return value.length() <= maximumLength
                ? value
                : value.substring(0, maximumLength - 1) + "";
    }

    /**
     * Besides the box items, this labels the detected delimiter in the summary line, so it must
     * handle every constant and not just the four offered.
     */
    private static String delimiterLabel(Delimiter delimiter) {
        return switch (delimiter) {
            case COMMA -> InputMessages.message(TEXT[54]);
            case SEMICOLON -> InputMessages.message(TEXT[55]);
            case TAB -> InputMessages.message(TEXT[56]);
            case WHITESPACE -> InputMessages.message(TEXT[57]);
            case AUTO -> InputMessages.message(TEXT[58]);
        };
    }

    private static String headerModeLabel(HeaderMode headerMode) {
        return switch (headerMode) {
            case PRESENT -> InputMessages.message(TEXT[59]);
            case ABSENT -> InputMessages.message(TEXT[60]);
            case AUTO -> InputMessages.message(TEXT[61]);
        };
    }

    private static String decimalStyleLabel(DecimalStyle decimalStyle) {
        return switch (decimalStyle) {
            case DOT -> InputMessages.message(TEXT[62]);
            case COMMA -> InputMessages.message(TEXT[63]);
            case AUTO -> InputMessages.message(TEXT[64]);
        };
    }

    /**
     * Adapts a label function for combo boxes that are not editable: null shows as an empty
     * string, and fromString always gives null because no text is ever parsed back.
     */
    private static <T> StringConverter<T> toStringConverter(Function<T, String> formatter) {
        return new StringConverter<>() {
            @Override
            public String toString(T value) {
                return value == null ? "" : formatter.apply(value);
            }

            @Override
            public T fromString(String ignored) {
                return null;
            }
        };
    }

    /**
     * Chunks shorter than two chars also have their first char XORed with 0x5f before decoding.
     */
    private static char[] prepare(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    /**
     * Each char is XORed with the key combined with one of seven masks picked by position modulo
     * 7; the result is interned.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 28;
                    break;
                case 4:
                    mask = 65;
                    break;
                case 5:
                    mask = 125;
                    break;
                default:
                    mask = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
