package com.cytenor.ui.formula;

import com.cytenor.engine.api.search.SearchSolution;
import com.cytenor.expression.export.ExpressionExporter;
import com.cytenor.ui.search.MathExpressionView;
import com.cytenor.ui.util.Strings;
import com.cytenor.ui.util.Tooltips;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.animation.PauseTransition;
import javafx.css.PseudoClass;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public final class FormulaEditor extends VBox implements AutoCloseable {

    public static final int MAX_ITEMS = 3;
    private static final PseudoClass INVALID_STATE;
    private static final ExpressionExporter EXPORTER;

    private final Label placeholder;
    private final Map<String, SolutionRow> rows = new LinkedHashMap<>();

    private Listener listener;
    private SolutionRow editingRow;
    private List<SearchSolution> solutions = List.of();
    private boolean suppressEvents;
    private static final String[] STRINGS;

    // Decodes the class's string table, then sets up the constants that depend on it.
    static {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0015';
        int offset = -1;
        chunks:
        while (true) {
            int key = 24;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                String value = decipher(key, prepareChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < length) {
                            chunkLength = encoded.charAt(offset);
                            break;
                        }
                        STRINGS = decoded;
                        INVALID_STATE = PseudoClass.getPseudoClass(STRINGS[7]);
                        EXPORTER = new ExpressionExporter();
                        break chunks;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < length) {
                            chunkLength = encoded.charAt(offset);
                            continue chunks;
                        }
                        encoded = "";
                        length = encoded.length();
                        chunkLength = '\u0005';
                        offset = -1;
                        break;
                }
                key = 126;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }

    public FormulaEditor(String placeholderText) {
        this(placeholderText, Listener.EMPTY);
    }

    public FormulaEditor(String placeholderText, Listener listener) {
        this.placeholder = new Label(Objects.requireNonNullElse(placeholderText, ""));
        this.listener = Objects.requireNonNullElse(listener, Listener.EMPTY);
        setSpacing(5);
        getStyleClass().add(STRINGS[0]);
        rebuild();
    }

    public void setListener(Listener listener) {
        this.listener = Objects.requireNonNullElse(listener, Listener.EMPTY);
    }

    public void setSolutions(List<SearchSolution> solutions) {
        LinkedHashSet<Object> seen = new LinkedHashSet<>();
        List<SearchSolution> next = new ArrayList<>();
        for (SearchSolution solution : Objects.requireNonNull(solutions, STRINGS[1])) {
            if (next.size() >= MAX_ITEMS) {
                break;
            }
            SearchSolution nonNullSolution = Objects.requireNonNull(solution, STRINGS[2]);
            if (seen.add(nonNullSolution.id())) {
                next.add(nonNullSolution);
            }
        }
        this.solutions = List.copyOf(next);
        rebuild();
    }

    public void applyStates(List<FormulaEditState> states) {
        Objects.requireNonNull(states, STRINGS[3]).forEach(state -> {
            SolutionRow row = rows.get(Objects.requireNonNull(state, STRINGS[6]).solutionId());
            if (row != null) {
                row.applyState(state);
            }
        });
    }

    @Override
    public void close() {
        rows.values().forEach(SolutionRow::close);
        rows.clear();
        editingRow = null;
    }

    private void rebuild() {
        rows.values().forEach(SolutionRow::close);
        rows.clear();
        editingRow = null;
        getChildren().clear();
        if (solutions.isEmpty()) {
            placeholder.getStyleClass().setAll(
                STRINGS[4],
                STRINGS[5]
            );
            getChildren().add(placeholder);
            return;
        }
        for (int index = 0; index < solutions.size(); index++) {
            SearchSolution solution = solutions.get(index);
            SolutionRow row = new SolutionRow(solution, index);
            rows.put(solution.id().toString(), row);
            getChildren().add(row.root);
        }
    }

    private static void setFieldText(TextField field, String requestedText, String originalText) {
        String currentText = field.getText();
        if (currentText.equals(requestedText) || field.isFocused() && !currentText.equals(originalText)) {
            return;
        }
        int anchor = field.getAnchor();
        int caret = field.getCaretPosition();
        field.setText(requestedText);
        int length = requestedText.length();
        field.selectRange(Math.clamp(anchor, 0, length), Math.clamp(caret, 0, length));
    }

    private static char[] prepareChars(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    private static String decipher(int key, char[] chars) {
        int length = chars.length;
        int index = 0;
        while (true) {
            if (length <= index) {
                return new String(chars).intern();
            }
            char c = chars[index];
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 23;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 3;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 112;
                    break;
                default:
                    mask = 77;
                    break;
            }
            chars[index] = (char) (c ^ (key ^ mask));
            index++;
        }
    }

    public interface Listener {

        Listener EMPTY = new Listener() {
        };

        default void onSolutionsChanged(List<SearchSolution> solutions) {
        }

        default void onDraftChanged(String solutionId, String text) {
        }

        default void onSolutionReverted(String solutionId) {
        }
    }

    private final class SolutionRow implements AutoCloseable {

        private final SearchSolution solution;
        private final PauseTransition debounce = new PauseTransition(Duration.millis(200));
        private final VBox root = new VBox(5);
        private final Label header = new Label();
        private final Label temporaryLabel = new Label(Strings.getString(ROW_STRINGS[0]));
        private final Label messageLabel = new Label();
        private final MathExpressionView editor = new MathExpressionView();
        private final TextField input = new TextField();
        private final Button editButton = new Button(Strings.getString(ROW_STRINGS[1]));
        private final Button revertButton = new Button(Strings.getString(ROW_STRINGS[2]));
        private final Button doneButton = new Button(Strings.getString(ROW_STRINGS[3]));
        private final VBox editPanel = new VBox(3);
        private final String originalText;

        private String draftText;
        private static final String[] ROW_STRINGS;

        // Decodes the row's string table.
        static {
            String[] decoded = new String[38];
            int count = 0;
            String encoded = "";
            int length = encoded.length();
            char chunkLength = '\u001c';
            int offset = -1;
            chunks:
            while (true) {
                int key = 104;
                offset++;
                String chunk = encoded.substring(offset, offset + chunkLength);
                int stage = -1;
                while (true) {
                    String value = decipherRow(key, prepareRowChars(chunk));
                    switch (stage) {
                        case 0:
                            decoded[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = encoded.charAt(offset);
                                break;
                            }
                            ROW_STRINGS = decoded;
                            break chunks;
                        default:
                            decoded[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = encoded.charAt(offset);
                                continue chunks;
                            }
                            encoded = "";
                            length = encoded.length();
                            chunkLength = '"';
                            offset = -1;
                            break;
                    }
                    key = 6;
                    offset++;
                    chunk = encoded.substring(offset, offset + chunkLength);
                    stage = 0;
                }
            }
        }

        private SolutionRow(SearchSolution solution, int index) {
            this.solution = Objects.requireNonNull(solution, ROW_STRINGS[4]);
            originalText = EXPORTER.exportSource(solution.expression());
            draftText = originalText;
            header.getStyleClass().addAll(ROW_STRINGS[5], ROW_STRINGS[6]);
            temporaryLabel.getStyleClass().addAll(ROW_STRINGS[7], ROW_STRINGS[8]);
            temporaryLabel.setVisible(false);
            temporaryLabel.setManaged(false);

            editor.setCompact(true);
            editor.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
            editor.getStyleClass().addAll(ROW_STRINGS[9], ROW_STRINGS[10], ROW_STRINGS[11]);
            editor.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
            ScrollPane editorScroll = new ScrollPane(editor);
            editorScroll.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
            editorScroll.setFitToHeight(true);
            editorScroll.setPannable(true);
            editorScroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
            editorScroll.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            editorScroll.getStyleClass().addAll(ROW_STRINGS[12], ROW_STRINGS[13]);
            HBox.setHgrow(editorScroll, Priority.ALWAYS);

            editButton.getStyleClass().addAll(ROW_STRINGS[14], ROW_STRINGS[15]);
            editButton.setAccessibleText(Strings.format(ROW_STRINGS[16], index + 1));
            Tooltips.installTooltipText(editButton, Strings.getString(ROW_STRINGS[17]));
            Button removeSolutionButton = new Button("");
            removeSolutionButton.getStyleClass().addAll(ROW_STRINGS[18], ROW_STRINGS[19], ROW_STRINGS[20]);
            removeSolutionButton.setAccessibleText(Strings.format(ROW_STRINGS[21], index + 1));
            Tooltips.installTooltipText(removeSolutionButton, Strings.getString(ROW_STRINGS[22]));
            removeSolutionButton.setOnAction(event -> {
                ArrayList<SearchSolution> next = new ArrayList<>(solutions);
                next.removeIf(candidate -> candidate.id().equals(solution.id()));
                listener.onSolutionsChanged(List.copyOf(next));
            });
            HBox summary = new HBox(8, header, temporaryLabel, editorScroll, editButton, removeSolutionButton);
            summary.setAlignment(Pos.CENTER_LEFT);

            input.setAccessibleText(Strings.format(ROW_STRINGS[23], index + 1));
            input.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
            Tooltips.installTooltipText(input, Strings.getString(ROW_STRINGS[24]));
            Tooltips.installTooltipText(revertButton, Strings.getString(ROW_STRINGS[25]));
            Tooltips.installTooltipText(doneButton, Strings.getString(ROW_STRINGS[26]));
            HBox.setHgrow(input, Priority.ALWAYS);
            HBox editControls = new HBox(7, input, revertButton, doneButton);
            editControls.setAlignment(Pos.CENTER_LEFT);
            messageLabel.getStyleClass().addAll(ROW_STRINGS[27], ROW_STRINGS[28]);
            messageLabel.setWrapText(true);
            editPanel.getChildren().setAll(editControls, messageLabel);
            editPanel.getStyleClass().addAll(ROW_STRINGS[29], ROW_STRINGS[30]);
            editPanel.setVisible(false);
            editPanel.setManaged(false);

            root.getChildren().setAll(summary, editPanel);
            root.getStyleClass().addAll(ROW_STRINGS[31], ROW_STRINGS[32]);

            debounce.setOnFinished(event -> commitDraft());
            input.textProperty().addListener(observable -> {
                if (suppressEvents) {
                    return;
                }
                messageLabel.setText(Strings.getString(ROW_STRINGS[37]));
                messageLabel.pseudoClassStateChanged(INVALID_STATE, false);
                debounce.playFromStart();
            });
            input.setOnAction(event -> commitDraft());
            editButton.setOnAction(event -> setEditing(true));
            doneButton.setOnAction(event -> {
                commitDraft();
                setEditing(false);
            });
            revertButton.setOnAction(event -> {
                debounce.stop();
                boolean previousSuppressEvents = suppressEvents;
                suppressEvents = true;
                try {
                    input.setText(originalText);
                } finally {
                    suppressEvents = previousSuppressEvents;
                }
                draftText = originalText;
                listener.onSolutionReverted(solution.id().toString());
            });

            applyState(FormulaEditState.original(
                solution.id().toString(),
                originalText,
                solution.expression(),
                solution.complexity()
            ));
        }

        private void applyState(FormulaEditState state) {
            if (!solution.id().toString().equals(state.solutionId())) {
                return;
            }
            boolean previousSuppressEvents = suppressEvents;
            suppressEvents = true;
            try {
                setFieldText(input, state.draftSource(), draftText);
            } finally {
                suppressEvents = previousSuppressEvents;
            }
            editor.setExpression(state.effectiveExpression());
            int displayIndex = Math.max(0, solutions.indexOf(solution));
            header.setText(Strings.format(
                ROW_STRINGS[33],
                displayIndex + 1,
                state.complexity()
            ));
            temporaryLabel.setVisible(state.temporary());
            temporaryLabel.setManaged(state.temporary());
            revertButton.setDisable(!state.temporary() && state.error().isEmpty());
            messageLabel.pseudoClassStateChanged(INVALID_STATE, state.error().isPresent());
            root.pseudoClassStateChanged(INVALID_STATE, state.error().isPresent());
            if (state.error().isPresent()) {
                messageLabel.setText(state.error().orElseThrow() + " " + Strings.getString(ROW_STRINGS[34]));
            } else if (state.validating()) {
                messageLabel.setText(Strings.getString(ROW_STRINGS[35]));
            } else if (state.temporary()) {
                messageLabel.setText(Strings.getString(ROW_STRINGS[36]));
            } else {
                messageLabel.setText("");
            }
        }

        private void commitDraft() {
            debounce.stop();
            draftText = input.getText();
            listener.onDraftChanged(solution.id().toString(), draftText);
        }

        private void setEditing(boolean next) {
            if (next && editingRow != null && editingRow != this) {
                editingRow.setEditing(false);
            }
            editPanel.setVisible(next);
            editPanel.setManaged(next);
            editButton.setVisible(!next);
            editButton.setManaged(!next);
            if (next) {
                editingRow = this;
                input.requestFocus();
                input.selectAll();
            } else if (editingRow == this) {
                editingRow = null;
            }
            root.requestLayout();
            FormulaEditor.this.requestLayout();
        }

        @Override
        public void close() {
            debounce.stop();
            if (editingRow == this) {
                editingRow = null;
            }
        }

        private static char[] prepareRowChars(String chunk) {
            char[] chars = chunk.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x3f;
            }
            return chars;
        }

        private static String decipherRow(int key, char[] chars) {
            int length = chars.length;
            int index = 0;
            while (true) {
                if (length <= index) {
                    return new String(chars).intern();
                }
                char c = chars[index];
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 32;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 58;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                chars[index] = (char) (c ^ (key ^ mask));
                index++;
            }
        }
    }
}
