package com.cytenor.ui.welcome;

import com.cytenor.ui.theme.ThemeManager;
import com.cytenor.ui.theme.ThemeMode;
import com.cytenor.ui.util.Strings;
import com.cytenor.ui.util.Tooltips;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Start page offering a new project, opening a project, the bundled
 * {@link SampleProject examples}, recently used project files and a theme chooser.
 *
 * <p>All actions arrive as callbacks: the view owns no document logic, dialogs or
 * tabs.
 */
public final class WelcomeView extends StackPane {

	// String table, decoded once when the class is loaded.
	private static final String[] STRINGS;

	static {
		String[] strings = new String[43];
		int count = 0;
		String data = "";
		int length = "".length();
		char chunk = '\f';
		int offset = -1;
		outer: while (true) {
			int key = 116;
			offset++;
			String part = data.substring(offset, offset + chunk);
			int stage = -1;
			while (true) {
				String decoded = decode(key, toChars(part));
				switch (stage) {
				case 0:
					strings[count++] = decoded;
					if ((offset += chunk) < length) {
						chunk = data.charAt(offset);
						break;
					}
					STRINGS = strings;
					break outer;
				default:
					strings[count++] = decoded;
					if ((offset += chunk) < length) {
						chunk = data.charAt(offset);
						continue outer;
					}
					data = "";
					length = "".length();
					chunk = '\u0011';
					offset = -1;
					break;
				}
				key = 80;
				offset++;
				part = data.substring(offset, offset + chunk);
				stage = 0;
			}
		}
	}

	/**
	 * @param themeManager the session theme; the chooser at the bottom switches it
	 * @param onNewProject called by the new-project button
	 * @param onOpenProject called by the open-project button
	 * @param onOpenSample loads one of the bundled {@link SampleProject examples}
	 */
	public WelcomeView(final ThemeManager themeManager, final Runnable onNewProject, final Runnable onOpenProject,
			final Consumer<SampleProject> onOpenSample) {
		this(themeManager, onNewProject, onOpenProject, onOpenSample, List.of(), path -> {
		});
	}

	/**
	 * @param themeManager the session theme; the chooser at the bottom switches it
	 * @param onNewProject called by the new-project button
	 * @param onOpenProject called by the open-project button
	 * @param onOpenSample loads one of the bundled {@link SampleProject examples}
	 * @param recentProjects recently used project files; an empty list shows the empty state of the
	 *                       recent section instead of buttons
	 * @param onOpenRecentProject loads one of the recent project files
	 */
	public WelcomeView(final ThemeManager themeManager, final Runnable onNewProject, final Runnable onOpenProject,
			final Consumer<SampleProject> onOpenSample, final List<Path> recentProjects,
			final Consumer<Path> onOpenRecentProject) {
		Objects.requireNonNull(themeManager, STRINGS[0]);
		Objects.requireNonNull(onNewProject, STRINGS[1]);
		Objects.requireNonNull(onOpenProject, STRINGS[2]);
		Objects.requireNonNull(onOpenSample, STRINGS[3]);
		final var recents = List.copyOf(Objects.requireNonNull(recentProjects, STRINGS[4]));
		Objects.requireNonNull(onOpenRecentProject, STRINGS[5]);
		getStyleClass().add(STRINGS[6]);

		final var column = new VBox(24);
		column.getStyleClass().add(STRINGS[7]);
		column.setMaxWidth(1120);

		column.getChildren().addAll(createHeader(onNewProject, onOpenProject),
			createLabel(STRINGS[22]), createSamplesPane(onOpenSample),
			createRecentSection(recents, onOpenRecentProject), createFooter(themeManager));

		final var scroller = new ScrollPane(column);
		scroller.getStyleClass().add(STRINGS[36]);
		scroller.setFitToWidth(true);
		scroller.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		StackPane.setMargin(column, Insets.EMPTY);
		getChildren().add(scroller);
	}

	// Section heading in the shared heading style.
	private static Label createLabel(final String key) {
		final var label = new Label(Strings.getString(key));
		label.getStyleClass().add(STRINGS[37]);
		return label;
	}

	/**
	 * The sample cards as a wrapping flow, one card per {@link SampleProject}.
	 */
	private static Node createSamplesPane(final Consumer<SampleProject> onOpenSample) {
		final var pane = new FlowPane(12, 12);
		pane.getStyleClass().add(STRINGS[23]);
		for (final var sample : SampleProject.values()) {
			pane.getChildren().add(createSampleCard(sample, onOpenSample));
		}

		return pane;
	}

	private static Node createSampleCard(final SampleProject sample,
			final Consumer<SampleProject> onOpenSample) {
		final var title = new Label(Strings.getString(sample.titleKey()));
		title.getStyleClass().add(STRINGS[38]);

		// The description grows with the tile and wraps.
		final var description = new Label(Strings.getString(sample.descriptionKey()));
		description.getStyleClass().add(STRINGS[39]);
		description.setWrapText(true);

		final var text = new VBox(3, title, description);
		VBox.setVgrow(text, Priority.ALWAYS);

		// The sample's shape is drawn above its text.
		final var content = new VBox(12, new ShapeGraphic(sample.shape()), text);
		content.setAlignment(Pos.TOP_LEFT);

		final var card = new Button();
		card.getStyleClass().add(STRINGS[40]);
		card.setGraphic(content);
		card.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		card.setMaxWidth(Double.MAX_VALUE);

		// Every tile gets the same preferred width and minimum height.
		card.setPrefWidth(198);
		card.setMinHeight(154);
		card.setOnAction(event -> onOpenSample.accept(sample));
		// A graphic-only button has no text of its own: without these two properties
		// assistive technologies cannot tell a sample from an anonymous button.
		card.setAccessibleText(Strings.format(STRINGS[41],
			Strings.getString(sample.titleKey())));
		card.setAccessibleHelp(Strings.getString(sample.descriptionKey()));
		return card;
	}

	private static Node createHeader(final Runnable onNewProject, final Runnable onOpenProject) {
		final var title = new Label(Strings.getString(STRINGS[9]));
		title.getStyleClass().add(STRINGS[10]);

		final var lead = new Label(Strings.getString(STRINGS[11]));
		lead.getStyleClass().add(STRINGS[12]);
		lead.setWrapText(true);

		final var copy = new Label(Strings.getString(STRINGS[13]));
		copy.getStyleClass().add(STRINGS[14]);
		copy.setWrapText(true);

		final var newProject = new Button(Strings.getString(STRINGS[15]));
		newProject.getStyleClass().addAll(STRINGS[16], STRINGS[17]);
		newProject.setDefaultButton(true);
		newProject.setOnAction(event -> onNewProject.run());
		newProject.setAccessibleHelp(Strings.getString(STRINGS[18]));

		final var openProject = new Button(Strings.getString(STRINGS[19]));
		openProject.getStyleClass().add(STRINGS[20]);
		openProject.setOnAction(event -> onOpenProject.run());
		openProject.setAccessibleHelp(Strings.getString(STRINGS[21]));

		final var buttons = new HBox(10, newProject, openProject);
		buttons.setAlignment(Pos.CENTER_LEFT);

		final var header = new VBox(8);
		header.getStyleClass().add(STRINGS[8]);
		header.getChildren().addAll(title, lead, copy, buttons);
		return header;
	}

	private static Node createFooter(final ThemeManager themeManager) {
		final var hint = new Label(Strings.getString(STRINGS[32]));
		hint.getStyleClass().add(STRINGS[33]);
		hint.setWrapText(true);
		HBox.setHgrow(hint, Priority.ALWAYS);

		final var selectorLabel = new Label(Strings.getString(STRINGS[34]));
		selectorLabel.getStyleClass().add(STRINGS[35]);

		final var row = new HBox(12, hint, selectorLabel, createThemeSelector(themeManager));

		row.setAlignment(Pos.CENTER_LEFT);
		return row;
	}

	/**
	 * Section with a heading and the recently used project files, at most eight; without
	 * any recent files the section shows an empty-state label instead of buttons.
	 */
	private static Node createRecentSection(final List<Path> recentProjects,
			final Consumer<Path> onOpenRecentProject) {
		final var title = createLabel(STRINGS[25]);

		final var relation = new Label(Strings.getString(STRINGS[26]));
		relation.getStyleClass().add(STRINGS[27]);

		final var header = new HBox(title);

		// The spacer pushes the relation label to the right edge.
		final var spacer = new Region();
		HBox.setHgrow(spacer, Priority.ALWAYS);
		header.getChildren().addAll(spacer, relation);
		header.setAlignment(Pos.CENTER_LEFT);

		final var box = new VBox(10);
		box.getStyleClass().add(STRINGS[24]);
		box.getChildren().add(header);

		if (recentProjects.isEmpty()) {
			final var empty = new Label(Strings.getString(STRINGS[28]));
			empty.getStyleClass().add(STRINGS[29]);
			box.getChildren().add(empty);
		} else {
			// Show at most eight entries.
			final var newest = recentProjects.stream().limit(8).toList();
			for (final var path : newest) {
				final var button = new Button(path.getFileName().toString());
				button.getStyleClass().add(STRINGS[30]);
				button.setMaxWidth(Double.MAX_VALUE);
				button.setAlignment(Pos.CENTER_LEFT);
				Tooltips.installTooltipText(button, Strings.format(STRINGS[31], path));
				button.setOnAction(event -> onOpenRecentProject.accept(path));
				box.getChildren().add(button);
			}
		}
		return box;
	}

	/**
	 * Theme chooser kept in sync with the theme manager in both directions.
	 */
	private static ComboBox<ThemeMode> createThemeSelector(final ThemeManager themeManager) {
		final var selector = new ComboBox<ThemeMode>();
		selector.getItems().setAll(ThemeMode.values());
		selector.setValue(themeManager.getThemeMode());
		selector.setPrefWidth(124);
		Tooltips.installTooltipText(selector, Strings.getString(STRINGS[42]));

		// Cells show the localized name of each mode instead of toString().
		selector.setButtonCell(themeModeCell());
		selector.setCellFactory(view -> themeModeCell());
		selector.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null && newValue != themeManager.getThemeMode()) {
				themeManager.setThemeMode(newValue);
			}
		});
		// Follow theme changes made elsewhere.
		themeManager.themeModeProperty().addListener((observable, oldTheme, newTheme) -> selector.setValue(newTheme));
		return selector;
	}

	private static ListCell<ThemeMode> themeModeCell() {
		return new ListCell<>() {

			@Override
			protected void updateItem(final ThemeMode item, final boolean empty) {
				super.updateItem(item, empty);
				setText(empty || item == null ? null : Strings.getString(item.textKey()));
			}
		};
	}

	private static char[] toChars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x1f;
		}
		return chars;
	}

	private static String decode(final int key, final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int mask;
			switch (i % 7) {
			case 0:
				mask = 113;
				break;
			case 1:
				mask = 107;
				break;
			case 2:
				mask = 31;
				break;
			case 3:
				mask = 123;
				break;
			case 4:
				mask = 98;
				break;
			case 5:
				mask = 73;
				break;
			default:
				mask = 31;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
