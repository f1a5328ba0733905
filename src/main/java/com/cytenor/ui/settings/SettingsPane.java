/*
 * Builds a scrollable JavaFX settings form and keeps its controls and a SettingsStore in two-way
 * sync. User edits flow from control listeners through runGuarded into store setters. The listener
 * then receives a snapshot and the controls are resynchronised. Store changes made anywhere flow
 * back through bindModel to refresh and syncControls. The shared applyingChange flag marks
 * programmatic updates so control listeners ignore them and the two directions do not feed each
 * other. Theme and accent choices are also pushed to the ThemeManager, and the accent CSS class is
 * kept on the scene root.
 */
package com.cytenor.ui.settings;

import com.cytenor.ui.theme.ThemeManager;
import com.cytenor.ui.theme.ThemeMode;
import com.cytenor.ui.util.Strings;
import com.cytenor.ui.util.Tooltips;

import java.net.URL;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.css.PseudoClass;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * Controller-bound settings view.
 *
 * <p>Every application preference is stored in a {@link SettingsStore}; maintenance actions and
 * change notifications are forwarded to a {@link SettingsListener}.</p>
 *
 */
public final class SettingsPane extends BorderPane {
  /**
   * Receives theme mode and accent class changes; bindControls also mirrors its theme mode
   * property back into the store.
   */
  private final ThemeManager themeController;

  private final SettingsStore settings;

  /**
   * Not final, because setListener may swap it; callbacks read the field when they fire, so
   * buttons created earlier use the newest listener.
   */
  private SettingsListener listener;

  /**
   * Each toggle carries its ThemeMode or AccentPreset as user data, which the selection listeners
   * and syncControls compare against the store.
   */
  private final ToggleGroup themeGroup = new ToggleGroup();
  private final ToggleGroup accentGroup = new ToggleGroup();
  private final ChoiceBox<NumberFormatMode> numberFormatBox = new ChoiceBox<>();
private final Spinner<Integer> precisionSpinner;
private final Spinner<Integer> cpuThreadsSpinner;
private final Spinner<Integer> autosaveMinutesSpinner;
private final Spinner<Integer> recentProjectCountSpinner;
private final CheckBox rememberDirectoriesCheckBox = new CheckBox(Strings.getString(decodedStrings[1]));
private final CheckBox automaticErrorReportsCheckBox = new CheckBox(Strings.getString(decodedStrings[2]));
private final Spinner<Integer> chartPointBudgetSpinner;
  /**
   * True while the pane itself writes to controls or the store; control listeners return early
   * while it is set, which breaks the control-to-store-to-control loop.
   */
  private boolean applyingChange;

  /**
   * Creates a settings pane with a settings store built from the theme manager's preferences
   * and a no-op listener.
   */
  public SettingsPane(ThemeManager themeManager) {
    // The null check runs before preferences() is called, so a null manager fails through
    // requireNonNull with the table's message.
    this(themeManager, new SettingsStore(Objects.requireNonNull(themeManager, decodedStrings[0]).preferences()), SettingsListener.NO_OP);
  }

  /**
   * Creates a bound settings pane.
   *
   * @param themeManager nonnull platform theme controller
   * @param store nonnull settings store mutated by all pane controls
   * @param initialListener side-effect listener; null becomes {@link SettingsListener#NO_OP}
   */
  public SettingsPane(
      ThemeManager themeManager,
      SettingsStore store,
      SettingsListener initialListener) {
    super();
    this.themeController = Objects.requireNonNull(themeManager, decodedStrings[3]);
    this.settings = Objects.requireNonNull(store, decodedStrings[4]);
    this.listener = Objects.requireNonNullElse(initialListener, SettingsListener.NO_OP);
    // Spinners start from the store's current values and are built before bindControls attaches
    // listeners, so building them writes nothing to the store.
    this.precisionSpinner = spinner(SettingsStore.MIN_SIGNIFICANT_DIGITS, SettingsStore.MAX_SIGNIFICANT_DIGITS, store.getSignificantDigits(), 1);
    // The upper bound is read from the store once, at construction, so a later change to that
    // maximum does not reach this spinner.
    this.cpuThreadsSpinner = spinner(1, store.getMaxCpuThreads(), store.getCpuThreads(), 1);
    this.autosaveMinutesSpinner = spinner(0, SettingsStore.MAX_AUTOSAVE_MINUTES, store.getAutosaveMinutes(), 1);
    this.recentProjectCountSpinner = spinner(0, SettingsStore.MAX_RECENT_PROJECTS, store.getRecentProjectCount(), 1);
    // The arrows move the chart budget by 10,000 per step, e.g. from 50,000 to 60,000.
    this.chartPointBudgetSpinner = spinner(SettingsStore.MIN_CHART_POINT_BUDGET,SettingsStore.MAX_CHART_POINT_BUDGET, store.getChartPointBudget(), 10_000);

    getStyleClass().addAll(decodedStrings[5], decodedStrings[6]);
    // The stylesheet is optional: a missing resource yields null and the pane keeps only its style
    // classes.
    URL styles = SettingsPane.class.getResource(decodedStrings[7]);

if (styles != null) {
  getStylesheets().add(styles.toExternalForm());
}

    ScrollPane scroll = new ScrollPane(createContent());
    scroll.setFitToWidth(true);
    scroll.getStyleClass().add(decodedStrings[8]);
    setCenter(scroll);

    // Listeners are attached first, and syncControls runs last under applyingChange, so filling
    // the controls with stored values is not written back to the store. bindControls also sets
    // numberFormatBox's items, which must exist before syncControls selects one.
    bindControls();
    bindModel();
    syncControls();
    // At construction getScene() is null, so applyAccent only reaches the theme manager; this
    // listener reapplies the stored accent whenever the pane enters a scene, putting the class on
    // the new root.
    sceneProperty().addListener((obs, oldScene, newScene) -> applyAccent(store.getAccentPreset()));
  }

  public SettingsStore getSettings() {
    return settings;
  }

  /**
   * A null argument becomes NO_OP, so the callbacks never need a null check.
   */
  public void setListener(SettingsListener newListener) {
    this.listener = Objects.requireNonNullElse(newListener, SettingsListener.NO_OP);
  }

  /**
   * Section and row titles are passed as text keys and resolved by Strings.getString inside the
   * helpers; the six sections stack in a form capped at 900 px wide.
   */
  private VBox createContent() {
    Label title = new Label(Strings.getString(decodedStrings[9]));
    title.getStyleClass().add(decodedStrings[10]);
    Label description = new Label(Strings.getString(decodedStrings[11]));
    description.getStyleClass().add(decodedStrings[12]);
    Label changeNotice = new Label(Strings.getString(decodedStrings[13]));
    changeNotice.getStyleClass().add(decodedStrings[14]);
    changeNotice.setWrapText(true);
    VBox appearance = labeledSection(decodedStrings[15], decodedStrings[16],
        createThemeRow(),
        createAccentRow());
    VBox formatting = labeledSection(decodedStrings[17], decodedStrings[18],
        section(
            labeledRow(decodedStrings[19], decodedStrings[20], numberFormatBox),
            labeledRow(decodedStrings[21], decodedStrings[22], precisionSpinner)));
    VBox workspace = labeledSection(decodedStrings[23], decodedStrings[24],
        section(
            labeledRow(decodedStrings[25], decodedStrings[26], cpuThreadsSpinner),
            labeledRow(decodedStrings[27], decodedStrings[28], chartPointBudgetSpinner)));
    VBox fileHandling = labeledSection(decodedStrings[29], decodedStrings[30],
        section(
            labeledRow(decodedStrings[31], decodedStrings[32], autosaveMinutesSpinner),
            labeledRow(decodedStrings[33], decodedStrings[34], recentProjectCountSpinner)),
        rememberDirectoriesCheckBox);
    VBox application = labeledSection(decodedStrings[35], decodedStrings[36],
        createMaintenanceRow());
    // Wrapping keeps the long check box text inside the form width.
    automaticErrorReportsCheckBox.setWrapText(true);
    VBox feedback = labeledSection(decodedStrings[37], decodedStrings[38], automaticErrorReportsCheckBox);

    VBox form = new VBox(13, appearance, formatting, workspace, fileHandling,
                 application, feedback);
    form.setMaxWidth(900);
    VBox content = new VBox(4, title, description, changeNotice, spacer(8), form);
    content.getStyleClass().add(decodedStrings[39]);
    return content;
  }

  /**
   * Builds one equally stretched toggle per ThemeMode. It also adds a dot whose CSS pseudo class
   * shows the theme manager's indicator state: set once here, then updated by a listener on
   * indicatorProperty.
   */
  private Node createThemeRow() {
    HBox themes = new HBox();
    themes.getStyleClass().add(decodedStrings[40]);
    for (ThemeMode mode : ThemeMode.values()) {
      ToggleButton button = new ToggleButton(Strings.getString(mode.textKey()));
      button.setToggleGroup(themeGroup);
      button.setUserData(mode);
      button.setMaxWidth(Double.MAX_VALUE);
      HBox.setHgrow(button, Priority.ALWAYS);
      Tooltips.installTooltipText(button,
          Strings.format(decodedStrings[41],
              Strings.getString(mode.textKey())));
      themes.getChildren().add(button);
    }
    Label hint = new Label(Strings.getString(decodedStrings[42]));
    hint.getStyleClass().add(decodedStrings[43]);
    hint.setWrapText(true);
    final Region indicatorDot = new Region();
    indicatorDot.getStyleClass().add(decodedStrings[44]);
    indicatorDot.pseudoClassStateChanged(
  PseudoClass.getPseudoClass(decodedStrings[45]),
  themeController.isIndicatorOn());
    themeController.indicatorProperty()
  .addListener((obs, oldValue, newValue) ->
indicatorDot.pseudoClassStateChanged(
    PseudoClass.getPseudoClass(decodedStrings[71]),
    newValue));
    HBox systemStatus = new HBox(8, indicatorDot, hint);
    systemStatus.setAlignment(Pos.CENTER_LEFT);
    return new VBox(8, label(decodedStrings[46]), themes, systemStatus);
  }

  /**
   * Each accent button shows a swatch region styled with the preset's own CSS class, so the swatch
   * colour comes from the stylesheet.
   */
  private Node createAccentRow() {
    HBox accents = new HBox(7);
    accents.getStyleClass().add(decodedStrings[47]);
    for (AccentPreset preset : AccentPreset.values()) {
      Region swatch = new Region();
      swatch.getStyleClass().addAll(decodedStrings[48], preset.cssClass());
      ToggleButton button = new ToggleButton(Strings.getString(preset.textKey()), swatch);
      button.setToggleGroup(accentGroup);
      button.setUserData(preset);
      Tooltips.installTooltipText(button, Strings.format(decodedStrings[49], Strings.getString(preset.textKey())));
      accents.getChildren().add(button);
    }
    return new VBox(7, label(decodedStrings[50]), accents);
  }

  private Node createMaintenanceRow() {
    Button applicationData = new Button(Strings.getString(decodedStrings[51]));
    Tooltips.installTooltipText(applicationData, Strings.getString(decodedStrings[52]));
    // The lambda reads listener when clicked, so a listener set later through setListener gets the
    // call.
    applicationData.setOnAction(event -> listener.onOpenApplicationDataDirectory());
    Button applicationLog = new Button(Strings.getString(decodedStrings[53]));
    applicationLog.getStyleClass().add(decodedStrings[54]);
    Tooltips.installTooltipText(applicationLog, Strings.getString(decodedStrings[55]));
    applicationLog.setOnAction(event -> listener.onOpenApplicationLog());

    Button logs = new Button(Strings.getString(decodedStrings[56]));
    Tooltips.installTooltipText(logs, Strings.getString(decodedStrings[57]));
    logs.setOnAction(event -> listener.onOpenLogDirectory());
    Button updates = new Button(Strings.getString(decodedStrings[58]));
    Tooltips.installTooltipText(updates, Strings.getString(decodedStrings[59]));
    updates.setOnAction(event -> listener.onCheckForUpdates());
    Button reset = new Button(Strings.getString(decodedStrings[60]));
    Tooltips.installTooltipText(reset, Strings.getString(decodedStrings[61]));
    reset.getStyleClass().add(decodedStrings[62]);
    // The flag stays set for the whole reset, so control updates caused by the store's property
    // events are not taken as user edits. The theme and accent are pushed explicitly because the
    // listeners that normally forward them are suppressed.
    reset.setOnAction(event -> {
      applyingChange = true;
      try {
        settings.resetToDefaults();
        themeController.setThemeMode(settings.getThemeMode());
        applyAccent(settings.getAccentPreset());
        syncControls();
      } finally {
        applyingChange = false;
      }
      // Notifications come after the flag is cleared: first the reset request, then one snapshot
      // of the defaulted settings.
      listener.onResetRequested();
      listener.onSettingsChanged(settings.snapshot());
    });
    FlowPane row = new FlowPane(8, 8, applicationData, applicationLog, logs, updates, reset);
    row.setAlignment(Pos.CENTER_LEFT);
    return row;
  }

  private void bindControls() {
    // A null new toggle means the user clicked the selected button off; re-selecting the old one
    // keeps a theme chosen.
    themeGroup.selectedToggleProperty().addListener((obs, oldToggle, newToggle) -> {
      if (applyingChange) {
        return;
      }
      if (newToggle == null) {
        if (oldToggle != null) {
          oldToggle.setSelected(true);
        }
        return;
      }
      ThemeMode mode = (ThemeMode) newToggle.getUserData();
      // The store is written before the theme manager, so the themeModeProperty listener below
      // finds them equal and skips a second write; the listener gets one snapshot for both.
      runGuarded(() -> {
        settings.setThemeMode(mode);
        themeController.setThemeMode(mode);
      });
    });

    accentGroup.selectedToggleProperty().addListener((obs, oldToggle, newToggle) -> {
      if (applyingChange) {
        return;
      }
      if (newToggle == null) {
        if (oldToggle != null) {
          oldToggle.setSelected(true);
        }
        return;
      }
      AccentPreset preset = (AccentPreset) newToggle.getUserData();
      // Unlike the theme, the accent is applied outside runGuarded, after the snapshot has been
      // sent.
      runGuarded(() -> settings.setAccentPreset(preset));
      applyAccent(preset);
    });

    // Items are set here, before syncControls first sets the value.
    numberFormatBox.setItems(FXCollections.observableArrayList(NumberFormatMode.values()));
    // Only toString matters here: the box shows each mode's localized text.
    numberFormatBox.setConverter(converter(mode -> Strings.getString(mode.textKey())));
    numberFormatBox.valueProperty().addListener(obs -> {
      // Null values are ignored, so the store is never given a null format mode.
      if (!applyingChange && numberFormatBox.getValue() != null) {
        runGuarded(() -> settings.setNumberFormatMode(numberFormatBox.getValue()));
      }
    });
    // Each spinner and check box listener forwards its new value the same way and ignores
    // programmatic updates.
    precisionSpinner.valueProperty().addListener(obs -> {
      if (!applyingChange) {
        runGuarded(() -> settings.setSignificantDigits(precisionSpinner.getValue()));
      }
    });
    cpuThreadsSpinner.valueProperty().addListener(obs -> {
      if (!applyingChange) {
        runGuarded(() -> settings.setCpuThreads(cpuThreadsSpinner.getValue()));
      }
    });
    autosaveMinutesSpinner.valueProperty().addListener(obs -> {
      if (!applyingChange) {
        runGuarded(() -> settings.setAutosaveMinutes(autosaveMinutesSpinner.getValue()));
      }
    });
    recentProjectCountSpinner.valueProperty().addListener(obs -> {
      if (!applyingChange) {
        runGuarded(() -> settings.setRecentProjectCount(recentProjectCountSpinner.getValue()));
      }
    });
    chartPointBudgetSpinner.valueProperty().addListener(obs -> {
      if (!applyingChange) {
        runGuarded(() -> settings.setChartPointBudget(chartPointBudgetSpinner.getValue()));
      }
    });
    rememberDirectoriesCheckBox.selectedProperty().addListener(obs -> {
      if (!applyingChange) {
        runGuarded(() -> settings.setRememberDirectories(rememberDirectoriesCheckBox.isSelected()));
      }
    });
    Tooltips.installTooltipText(automaticErrorReportsCheckBox,
  Strings.getString(decodedStrings[63]));
    automaticErrorReportsCheckBox.selectedProperty().addListener(obs -> {
  if (!applyingChange) {
    runGuarded(() ->
settings.setAutomaticErrorReports(
    automaticErrorReportsCheckBox.isSelected()));
  }
});

    // Mirrors theme changes made through the theme manager elsewhere into the store. The equality
    // check skips the write when the pane itself caused the change. This path does not check
    // applyingChange and does not call the listener.
    themeController.themeModeProperty().addListener((obs, oldMode, newMode) -> {
      if (settings.getThemeMode() != newMode) {
        settings.setThemeMode(newMode);
      }
    });
  }

  /**
   * Any store property change, from this pane or elsewhere, leads to a full resynchronisation of
   * all controls.
   */
  private void bindModel() {
    settings.themeModeProperty().addListener(obs -> refresh());
    settings.accentPresetProperty().addListener(obs -> refresh());
    settings.numberFormatModeProperty().addListener(obs -> refresh());
    settings.significantDigitsProperty().addListener(obs -> refresh());
    settings.cpuThreadsProperty().addListener(obs -> refresh());
    settings.autosaveMinutesProperty().addListener(obs -> refresh());
    settings.recentProjectCountProperty().addListener(obs -> refresh());
    settings.rememberDirectoriesProperty().addListener(obs -> refresh());
    settings.chartPointBudgetProperty().addListener(obs -> refresh());
    settings.automaticErrorReportsProperty().addListener(obs -> refresh());
  }

  /**
   * Store changes may arrive on another thread; control updates then run later on the FX thread,
   * otherwise immediately.
   */
  private void refresh() {
  if (Platform.isFxApplicationThread()) {
    syncControls();
  } else {
    Platform.runLater(this::syncControls);
  }
}

  private void syncControls() {
    // Restores the previous flag instead of clearing it, so a call nested inside runGuarded or the
    // reset leaves the flag set for the caller's finally block.
    boolean previous = applyingChange;
    applyingChange = true;
    try {
      // Matching compares enum user data by identity; if no button matches, the current selection
      // stays.
      themeGroup.getToggles().stream()
          .filter(t -> t.getUserData() == settings.getThemeMode()).findFirst()
          .ifPresent(t -> t.setSelected(true));
      accentGroup.getToggles().stream()
          .filter(t -> t.getUserData() == settings.getAccentPreset()).findFirst()
          .ifPresent(t -> t.setSelected(true));

      numberFormatBox.setValue(settings.getNumberFormatMode());
      precisionSpinner.getValueFactory().setValue(settings.getSignificantDigits());
      cpuThreadsSpinner.getValueFactory().setValue(settings.getCpuThreads());
      autosaveMinutesSpinner.getValueFactory().setValue(settings.getAutosaveMinutes());
      recentProjectCountSpinner.getValueFactory().setValue(settings.getRecentProjectCount());
      rememberDirectoriesCheckBox.setSelected(settings.isRememberDirectories());
      chartPointBudgetSpinner.getValueFactory().setValue(settings.getChartPointBudget());
      automaticErrorReportsCheckBox.setSelected(settings.isAutomaticErrorReports());
      // Reapplied on each sync so the scene root's accent class follows the store even when the
      // store changed elsewhere.
      applyAccent(settings.getAccentPreset());
    } finally {
      applyingChange = previous;
    }
  }

  /**
   * Example: the user moves precision from 4 to 5. The store setter fires bindModel's refresh,
   * whose syncControls sees the flag set and writes the same values back silently. Then the flag
   * clears, the listener gets a snapshot, and a final syncControls shows the store's value.
   */
  private void runGuarded(Runnable action) {
    // A nested call is dropped, not queued.
    if (applyingChange) {
      return;
    }
    applyingChange = true;
    try {
      action.run();
    } finally {
      applyingChange = false;
    }
    listener.onSettingsChanged(settings.snapshot());
    syncControls();
  }

  /**
   * The theme manager gets the class even before the pane is in a scene. Removing every preset's
   * class before adding the chosen one leaves one preset class on the root.
   */
  private void applyAccent(AccentPreset preset) {
    themeController.setAccentClass(preset.cssClass());
    if (getScene() == null || getScene().getRoot() == null) {
      return;
    }
    Parent root = getScene().getRoot();
    root.getStyleClass().removeAll(Arrays.stream(AccentPreset.values())
        .map(AccentPreset::cssClass).toArray(String[]::new));
    root.getStyleClass().add(preset.cssClass());
  }

  /**
   * title and description are text keys; content nodes follow the two labels in order.
   */
  private static VBox labeledSection(String title, String description, Node... content) {
    Label titleLabel = new Label(Strings.getString(title));
titleLabel.getStyleClass().add(decodedStrings[64]);
Label descriptionLabel = new Label(Strings.getString(description));
descriptionLabel.getStyleClass().add(decodedStrings[65]);
    descriptionLabel.setWrapText(true);
    VBox box = new VBox(10, titleLabel, descriptionLabel);
    box.getStyleClass().add(decodedStrings[66]);
    box.getChildren().addAll(content);
    return box;
  }

  private static VBox section(Node... children) {
    VBox box = new VBox(13);
    box.getStyleClass().add(decodedStrings[67]);
    box.getChildren().addAll(children);
    return box;
  }

  /**
   * The text column prefers 430 px and shrinks no lower than 230; a Region control stretches to
   * fill the rest of the row. The description also serves as the tooltip on both the control and
   * the title label.
   */
  private static HBox labeledRow(String title, String description, Node control) {
    Label label = new Label(Strings.getString(title));
label.getStyleClass().add(decodedStrings[68]);
Label help = new Label(Strings.getString(description));
help.getStyleClass().add(decodedStrings[69]);
    help.setWrapText(true);

    VBox text = new VBox(2, label, help);
    text.setPrefWidth(430);
    text.setMinWidth(230);
    if (control instanceof Region resizable) {
      resizable.setMaxWidth(Double.MAX_VALUE);
      HBox.setHgrow(resizable, Priority.ALWAYS);
    }
    HBox row = new HBox(18, text, control);
    row.setAlignment(Pos.CENTER_LEFT);
    Tooltips.installTooltipText(control, Strings.getString(description));
    Tooltips.installTooltipText(label, Strings.getString(description));
    return row;
  }

  private static Label label(String keyText) {
    Label label = new Label(Strings.getString(keyText));
    label.getStyleClass().add(decodedStrings[70]);
    return label;
  }

  /**
   * Grows horizontally when placed in an HBox and keeps at least the given width.
   */
  private static Region spacer(double width) {
    Region spacer = new Region();
    spacer.setMinWidth(width);
    HBox.setHgrow(spacer, Priority.ALWAYS);
    return spacer;
  }

  /**
   * min and max are inclusive bounds and value is the start; editing lets users type a number as
   * well as use the arrows.
   */
  private static Spinner<Integer> spinner(int min, int max, int value, int step) {
    Spinner<Integer> spinner = new Spinner<>();
    spinner.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(
        min, max, value, step));
    spinner.setEditable(true);
    spinner.setMaxWidth(Double.MAX_VALUE);
    spinner.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
    return spinner;
  }

  /**
   * fromString returns null because the converter only formats for display; a null value renders
   * as an empty string.
   */
  private static <T> StringConverter<T> converter(Function<T, String> format) {
    return new StringConverter<>() {
      @Override
      public String toString(T value) {
        return value == null ? "" : format.apply(value);
      }

      @Override
      public T fromString(String text) {
        return null;
      }
    };
  }

  /**
   * For a one-character input, flips its single character with 37; longer input comes back
   * unchanged as a new array.
   */
  private static char[] xorChars(final String encoded) {
  final char[] chars = encoded.toCharArray();

  if (chars.length < 2) {
    chars[0] ^= 37;
  }

  return chars;
}

/**
 * XORs each char in place with key ^ mask, where the mask depends on position modulo 7. For
 * example, with key 114, position 0 uses 114 ^ 37 = 87, and position 7 reuses that mask. Interning
 * returns one shared instance for equal results.
 */
private static String decodeString(
    final int key,
    final char[] chars) {
  for (int i = 0; i < chars.length; i++) {
    char mask;

    switch (i % 7) {
      case 0 -> mask = 37;
      case 1 -> mask = 53;
      case 2 -> mask = 96;
      case 3 -> mask = 5;
      case 4 -> mask = 56;
      case 5 -> mask = 83;
      default -> mask = 37;
    }

    chars[i] ^= (char) (key ^ mask);
  }

  return new String(chars).intern();
}
/**
 * Entries are read by fixed index throughout the class, so the table's order must match those
 * uses.
 */
private static final String[] decodedStrings;

// Decodes the string table in two passes, each with its own key and chunk layout.
static {
    // 72 slots, enough for the highest index used, 71.
    final String[] decoded = new String[72];
    int index = 0;
    String encoded = "";
    int encodedLength = "".length();
    // The first chunk is 12 chars; each later chunk's length is read from the character right
    // after the previous chunk, which the next offset++ then skips.
    char chunkLength = '\f';
    int offset = -1;

    outer:
    while (true) {
        // The first pass uses key 114 for every chunk.
        int key = 114;
        offset++;
        String chunk = encoded.substring(offset, offset + chunkLength);
        int pass = -1;
        while (true) {
            String value = decodeString(key, xorChars(chunk));
            switch (pass) {
                case 0:
                    decoded[index++] = value;
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        break;
                    }
                    // The field is assigned only after the second pass ends.
                    decodedStrings = decoded;
                    break outer;
                default:
                    decoded[index++] = value;
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        continue outer;
                    }
                    // When the first pass runs out, offset and length reset for the second pass,
                    // which starts with a 20-char chunk.
                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '\u0014';
                    offset = -1;
                    break;
            }
            // The second pass uses key 69.
            key = 69;
            offset++;
            chunk = encoded.substring(offset, offset + chunkLength);
            pass = 0;
        }
    }
}
}
