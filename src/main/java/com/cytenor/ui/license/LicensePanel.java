package com.cytenor.ui.license;

import com.cytenor.ui.util.Strings;
import com.cytenor.ui.util.Tooltips;

import java.util.Objects;

import javafx.geometry.Pos;
import javafx.scene.AccessibleRole;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * JavaFX banner for license and service-status messaging.
 *
 * <p>This component owns no licensing policy. Applications update the text from
 * their shell through {@link #configure(long, int)} and react to user actions
 * through {@link LicenseListener}.</p>
 *
 * <p>Examples: showing service polling state or prompting for license entry.</p>
 *
 * <p>How: a JavaFX {@link VBox} renders an accessible message line and delegates clicks to the
 * configured listener.</p>
 *
 * <p>Exceptions: listener notifications propagate JavaFX/application exceptions.</p>
 */
public final class LicensePanel extends VBox {

    private final Label messageLabel = new Label();
    private final Button buyProButton = new Button(Messages.text(STRINGS[0]));
    private final Button enterKeyButton = new Button(Messages.text(STRINGS[1]));
    private final Button actionButton = new Button("");
    private LicenseListener listener = LicenseListener.NONE;
    private Runnable action;
    private long intervalMillis;
    private int retryCount;
    private static final String[] STRINGS;

    // Decodes the encoded string table in chunks whose lengths are stored inline.
    static {
        final String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunk = '\r';
        int index = -1;
        outer:
        while (true) {
            int key = 65;
            index++;
            String part = data.substring(index, index + chunk);
            int phase = -1;
            while (true) {
                final String text = decode(key, prepare(part));
                switch (phase) {
                    case 0:
                        decoded[count++] = text;
                        if ((index += chunk) < length) {
                            chunk = data.charAt(index);
                            break;
                        }
                        STRINGS = decoded;
                        break outer;
                    default:
                        decoded[count++] = text;
                        if ((index += chunk) < length) {
                            chunk = data.charAt(index);
                            continue outer;
                        }
                        data = "";
                        length = "".length();
                        chunk = '\r';
                        index = -1;
                        break;
                }
                key = 120;
                index++;
                part = data.substring(index, index + chunk);
                phase = 0;
            }
        }
    }

    /**
     * Creates a panel with default polling values and no listener.
     *
     * <p>How: delegates to {@link #LicensePanel(long, int, LicenseListener)} with an interval of
     * {@code 200}, a retry count of {@code 4} and the no-op listener.</p>
     *
     * <p>Exceptions: none checked by this constructor.</p>
     */
    public LicensePanel() {
        this(200L, 4, LicenseListener.NONE);
    }

    /**
     * Creates the status panel and installs a listener.
     *
     * <p>Example: surfacing service polling state while a license action can be requested.</p>
     *
     * <p>How: builds a stable accessible message row, wires action buttons, and applies the
     * configured status text.</p>
     *
     * <p>Exceptions: a {@code null} listener is treated as no listener; invalid configure calls
     * still throw from {@link #configure(long, int)}.</p>
     *
     * @param intervalMillis service poll interval in milliseconds
     * @param retryCount configured retry count
     * @param listener callback receiver for user actions
     */
    public LicensePanel(final long intervalMillis,
                        final int retryCount,
                        final LicenseListener listener) {
        getStyleClass().add(STRINGS[2]);
        setAccessibleRole(AccessibleRole.PARENT);
        setAlignment(Pos.CENTER);
        Messages.getStrings();
        setSpacing(10);
        setMaxWidth(680);
        this.messageLabel.getStyleClass().add(STRINGS[3]);
        this.messageLabel.setWrapText(true);
        this.messageLabel.setMaxWidth(620);
        this.messageLabel.setAlignment(Pos.CENTER);
        this.actionButton.getStyleClass().add(STRINGS[4]);
        this.actionButton.setAccessibleText(Messages.text(STRINGS[5]));
        Tooltips.installTooltipText(this.actionButton, Messages.text(STRINGS[6]));
        this.actionButton.setOnAction(event -> {
            if (this.action != null) {
                this.action.run();
            }
        });
        this.actionButton.setVisible(false);
        this.actionButton.setManaged(false);
        final HBox messageRow = new HBox(8, this.messageLabel, this.actionButton);
        messageRow.getStyleClass().add(STRINGS[7]);
        messageRow.setAlignment(Pos.TOP_CENTER);
        HBox.setHgrow(this.messageLabel, Priority.ALWAYS);
        this.buyProButton.getStyleClass().addAll(STRINGS[8], STRINGS[9]);
        this.enterKeyButton.getStyleClass().add(STRINGS[10]);
        Tooltips.installTooltipText(this.buyProButton, Messages.text(STRINGS[11]));
        Tooltips.installTooltipText(this.enterKeyButton, Messages.text(STRINGS[12]));
        this.buyProButton.setOnAction(event -> this.listener.buyProRequested());
        this.enterKeyButton.setOnAction(event -> this.listener.enterLicenseKeyRequested());
        final FlowPane actions = new FlowPane(8, 8, this.buyProButton, this.enterKeyButton);
        actions.getStyleClass().add(STRINGS[13]);
        actions.setAlignment(Pos.CENTER);
        getChildren().addAll(messageRow, actions);
        setListener(listener);
        configure(intervalMillis, retryCount);
        if (Strings.current() != null) {
            Messages.setStrings(new Strings[2]);
        }
    }

    /**
     * Configures service polling details and refreshes visible text.
     *
     * <p>Example: {@code configure(200, 4)} formats the status message with an interval of 200 and
     * four retries.</p>
     *
     * <p>How: validates values, stores them, formats the message text, and updates the accessible
     * summary.</p>
     *
     * <p>Exceptions: {@link IllegalArgumentException} for non-positive interval or retry values;
     * message formatting exceptions propagate.</p>
     *
     * @param intervalMillis service poll interval in milliseconds
     * @param retryCount configured retry count
     */
    public void configure(final long intervalMillis, final int retryCount) {
        if (intervalMillis <= 0) {
            throw new IllegalArgumentException(STRINGS[14]);
        }
        if (retryCount <= 0) {
            throw new IllegalArgumentException(STRINGS[15]);
        }
        this.intervalMillis = intervalMillis;
        this.retryCount = retryCount;
        final String statusListMessage = Messages.format(
                STRINGS[16],
                intervalMillis,
                retryCount);
        this.messageLabel.setText(statusListMessage);
        setAccessibleText(statusListMessage);
        setAccessibleHelp(Messages.text(STRINGS[17]));
    }

    /**
     * @return configured service poll interval in milliseconds
     */
    public long getIntervalMillis() {
        return this.intervalMillis;
    }

    /**
     * @return configured service retry count
     */
    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * Replaces the listener for license and service-status actions.
     *
     * <p>How: stores the supplied value or {@link LicenseListener#NONE}.</p>
     *
     * <p>Exceptions: none checked.</p>
     *
     * @param listener new listener, or {@code null}
     */
    public void setListener(final LicenseListener listener) {
        this.listener = Objects.requireNonNullElse(listener, LicenseListener.NONE);
    }

    /**
     * @return active listener, never {@code null}
     */
    public LicenseListener getListener() {
        return this.listener;
    }

    /**
     * Sets or clears the action surfaced next to the status message.
     *
     * <p>How: stores the runnable, shows the button only for non-null input, and updates its
     * visibility and managed state.</p>
     *
     * <p>Exceptions: none checked.</p>
     *
     * @param runnable nullable action handler
     */
    public void setAction(final Runnable runnable) {
        this.action = runnable;
        final boolean visible = runnable != null;
        this.actionButton.setVisible(visible);
        this.actionButton.setManaged(visible);
    }

    /**
     * @return action, or {@code null} when hidden
     */
    public Runnable getAction() {
        return this.action;
    }

    private static char[] prepare(final String encoded) {
        final char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    private static String decode(final int key, final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 17;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 68;
                    break;
                case 4:
                    mask = 102;
                    break;
                case 5:
                    mask = 73;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
