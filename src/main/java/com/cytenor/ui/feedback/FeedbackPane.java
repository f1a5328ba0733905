package com.cytenor.ui.feedback;

import com.cytenor.ui.util.Strings;
import com.cytenor.ui.util.Tooltips;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletionStage;

import javafx.application.Platform;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public final class FeedbackPane extends BorderPane implements AutoCloseable {

  private static final PseudoClass successState;

  private static final PseudoClass errorState;

  private static final String[] texts;

  private final TextArea messageArea = new TextArea();

  private final Label countLabel = new Label();

  private final Label statusLabel = new Label();

  private final Label summaryLabel = new Label(Strings.getString(texts[0]));

  private final Button submitButton = new Button(Strings.getString(texts[1]));

  private final List<Button> suggestionButtons = new ArrayList<>();

  private FeedbackSubmitter submitter;

  private boolean submitting;

  private long submitCounter;

  private volatile boolean closed;

  static {
    // The string table is stored in two encoded blocks; every chunk after the first one is prefixed by its length.
    String[] table = new String[57];
    int count = 0;
    String block = "";
    int blockLength = block.length();
    char chunkLength = '\u001d';
    int offset = -1;
    int key = 49;
    boolean lastBlock = false;
    while (true) {
      offset++;
      table[count++] = decode(key, toChars(block.substring(offset, offset + chunkLength)));
      if ((offset += chunkLength) < blockLength) {
        chunkLength = block.charAt(offset);
        continue;
      }
      if (lastBlock) {
        break;
      }
      block = "";
      blockLength = block.length();
      chunkLength = '\u0007';
      offset = -1;
      key = 63;
      lastBlock = true;
    }
    texts = table;
    successState = PseudoClass.getPseudoClass(texts[55]);
    errorState = PseudoClass.getPseudoClass(texts[56]);
  }

  public FeedbackPane() {
    this(FeedbackSubmitter.NO_OP);
  }

  public FeedbackPane(FeedbackSubmitter initialSubmitter) {
    submitter = Objects.requireNonNullElse(initialSubmitter, FeedbackSubmitter.NO_OP);
    getStyleClass().addAll(texts[2], texts[3]);
    URL stylesheet = FeedbackPane.class.getResource(texts[4]);
    if (stylesheet != null) {
      getStylesheets().add(stylesheet.toExternalForm());
    }

    ScrollPane content = new ScrollPane(buildContent());
    content.setFitToWidth(true);
    content.getStyleClass().add(texts[5]);
    setCenter(content);

    configureInput();
    configureSubmit();
    updateCount();
    updateSubmitState();
  }

  public void setSubmitter(FeedbackSubmitter newSubmitter) {
    submitter = closed ? FeedbackSubmitter.NO_OP : Objects.requireNonNullElse(newSubmitter, FeedbackSubmitter.NO_OP);
  }

  public void setSummary(String name, String version) {
    summaryLabel.setText(Strings.format(texts[6], Objects.requireNonNullElse(name, Strings.getString(texts[7])), Objects.requireNonNullElse(version, Strings.getString(texts[8])))
    );
  }

  @Override
  public void close() {
    closed = true;
    submitCounter++;
    submitter = FeedbackSubmitter.NO_OP;
  }

  private VBox buildContent() {
    Label eyebrow = new Label(Strings.getString(texts[9]));
    eyebrow.getStyleClass().add(texts[10]);

    Label title = new Label(Strings.getString(texts[11]));
    title.getStyleClass().add(texts[12]);

    Label intro = new Label(Strings.getString(texts[13]));
    intro.getStyleClass().add(texts[14]);
    intro.setWrapText(true);

    Label promptTitle = new Label(Strings.getString(texts[15]));
    promptTitle.getStyleClass().add(texts[16]);

    Label promptBody = new Label(Strings.getString(texts[17]));
    promptBody.getStyleClass().add(texts[18]);
    promptBody.setWrapText(true);

    VBox source = new VBox(3, promptTitle, promptBody);
    source.getStyleClass().add(texts[19]);

    Label suggestionsTitle = new Label(Strings.getString(texts[20]));
    suggestionsTitle.getStyleClass().add(texts[21]);

    Label suggestionsHint = new Label(Strings.getString(texts[22]));
    suggestionsHint.getStyleClass().add(texts[23]);
    suggestionsHint.setWrapText(true);

    FlowPane suggestions = new FlowPane(9, 9);
    suggestions.getStyleClass().add(texts[24]);
    suggestions.setPrefWrapLength(860);
    for (int index = 1; index <= 4; index++) {
      suggestions.getChildren().add(createSuggestionButton(texts[25] + index));
    }

    VBox suggestionsPanel = new VBox(7, suggestionsTitle, suggestionsHint, suggestions);
    suggestionsPanel.getStyleClass().addAll(texts[26], texts[27]);

    Label messageTitle = new Label(Strings.getString(texts[28]));
    messageTitle.getStyleClass().add(texts[29]);
    messageTitle.setLabelFor(messageArea);

    Label messageHint = new Label(Strings.getString(texts[30]));
    messageHint.getStyleClass().add(texts[23]);
    messageHint.setWrapText(true);

    messageArea.setAccessibleText(Strings.getString(texts[31]));
    messageArea.setAccessibleHelp(Strings.getString(texts[32]));
    countLabel.getStyleClass().add(texts[33]);

    statusLabel.getStyleClass().add(texts[34]);
    statusLabel.setWrapText(true);
    statusLabel.setVisible(false);
    statusLabel.setManaged(false);

    Region spacer = new Region();
    HBox.setHgrow(spacer, Priority.ALWAYS);
    HBox messageFooter = new HBox(10, statusLabel, spacer, countLabel);
    messageFooter.setAlignment(Pos.CENTER_LEFT);

    submitButton.getStyleClass().add(texts[35]);
    submitButton.setDefaultButton(true);
    submitButton.setAccessibleHelp(Strings.getString(texts[36]));
    Tooltips.installTooltipText(submitButton, Strings.getString(texts[37]));

    Label summaryTitle = new Label(Strings.getString(texts[38]));
    summaryTitle.getStyleClass().add(texts[39]);
    summaryTitle.setWrapText(true);
    summaryLabel.getStyleClass().add(texts[40]);
    summaryLabel.setWrapText(true);

    VBox summaryText = new VBox(3, summaryTitle, summaryLabel);
    HBox.setHgrow(summaryText, Priority.ALWAYS);
    HBox actions = new HBox(18, summaryText, submitButton);
    actions.setAlignment(Pos.CENTER_LEFT);

    VBox message = new VBox(7, messageTitle, messageHint, messageArea, messageFooter, actions);
    message.getStyleClass().addAll(texts[41], texts[42]);
    VBox.setVgrow(messageArea, Priority.ALWAYS);

    VBox content = new VBox(10, eyebrow, title, intro, source, message, suggestionsPanel);
    content.getStyleClass().add(texts[43]);
    content.setMaxWidth(980);
    VBox.setMargin(source, new Insets(7, 0, 3, 0));
    return content;
  }

  private Button createSuggestionButton(String key) {
    String text = Strings.getString(key);
    Button button = new Button(text);
    button.getStyleClass().add(texts[44]);
    button.setWrapText(true);
    button.setAccessibleText(Strings.format(texts[45], text));
    button.setOnAction(event -> applySuggestion(text));
    Tooltips.installTooltipText(button, Strings.getString(texts[46]));
    suggestionButtons.add(button);
    return button;
  }

  private void configureInput() {
    messageArea.setPromptText(Strings.getString(texts[47]));
    messageArea.setWrapText(true);
    messageArea.setPrefRowCount(9);
    messageArea.setTextFormatter(new TextFormatter<>(change -> change.getControlNewText().length() <= 10000 ? change : null));

    messageArea.textProperty().addListener((observable, oldText, newText) -> {
      updateCount();
      updateSubmitState();
      if (statusLabel.getPseudoClassStates().contains(errorState)) {
        clearStatus();
      }
    });
  }

  private void configureSubmit() {
    submitButton.setOnAction(event -> submit());
  }

  private void applySuggestion(String suggestion) {
    String current = Objects.requireNonNullElse(messageArea.getText(), "");
    if (current.isBlank()) {
      messageArea.setText(suggestion);
    } else if (!current.contains(suggestion)) {
      messageArea.setText(current.stripTrailing() + System.lineSeparator() + System.lineSeparator() + suggestion);
    }

    messageArea.requestFocus();
    messageArea.positionCaret(messageArea.getLength());
  }

  private void submit() {
    String feedback = Objects.requireNonNullElse(messageArea.getText(), "").strip();
    if (feedback.isEmpty()) {
      showStatus(Strings.getString(texts[48]), errorState);
      return;
    }

    setSubmitting(true);
    clearStatus();

    final long token = ++submitCounter;
    final CompletionStage<Void> future;
    try {
      future = Objects.requireNonNull(submitter.onSubmitFeedback(feedback), texts[49]);
    } catch (RuntimeException ex) {
      finishSubmit(token, ex);
      return;
    }

    future.whenComplete((ignored, error) -> {
      if (!closed) {
        runOnFxThread(() -> finishSubmit(token, error));
      }
    });
  }

  private void finishSubmit(long token, Throwable error) {
    if (closed || token != submitCounter) {
      return;
    }

    setSubmitting(false);
    if (error == null) {
      messageArea.clear();
      showStatus(Strings.getString(texts[50]), successState);
    } else {
      showStatus(Strings.getString(texts[51]), errorState);
    }
  }

  private void setSubmitting(boolean busy) {
    submitting = busy;
    messageArea.setDisable(busy);
    suggestionButtons.forEach(button -> button.setDisable(busy));
    submitButton.setText(
        busy ? Strings.getString(texts[52]) : Strings.getString(texts[53])
    );
    updateSubmitState();
  }

  private void updateCount() {
    countLabel.setText(
        Strings.format(
            texts[54],
            messageArea.getLength(),
            10000
        )
    );
  }

  private void updateSubmitState() {
    submitButton.setDisable(submitting || Objects.requireNonNullElse(messageArea.getText(), "").isBlank());
  }

  private void showStatus(String text, PseudoClass state) {
    statusLabel.setText(text);
    statusLabel.pseudoClassStateChanged(successState, state == successState);
    statusLabel.pseudoClassStateChanged(errorState, state == errorState);
    statusLabel.setVisible(true);
    statusLabel.setManaged(true);
  }

  private void clearStatus() {
    statusLabel.setText("");
    statusLabel.pseudoClassStateChanged(successState, false);
    statusLabel.pseudoClassStateChanged(errorState, false);
    statusLabel.setVisible(false);
    statusLabel.setManaged(false);
  }

  private static void runOnFxThread(Runnable action) {
    if (Platform.isFxApplicationThread()) {
      action.run();
    } else {
      Platform.runLater(action);
    }
  }

  private static char[] toChars(String chunk) {
    char[] chars = chunk.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 6;
    }
    return chars;
  }

  private static String decode(int key, char[] chars) {
    for (int index = 0; index < chars.length; index++) {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 84;
          break;
        case 1:
          mask = 103;
          break;
        case 2:
          mask = 90;
          break;
        case 3:
          mask = 88;
          break;
        case 4:
          mask = 80;
          break;
        case 5:
          mask = 14;
          break;
        default:
          mask = 6;
          break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }
}
