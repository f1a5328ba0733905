/*
 * Holds the current user settings as JavaFX properties. Each setting has a private writable
 * wrapper, a public read-only view for binding, a getter and a validating setter. Setters check
 * nulls and numeric ranges before writing, so bound views only receive accepted values. snapshot()
 * copies all ten values into a SettingsSnapshot, and resetToDefaults() writes the defaults back
 * through the same setters. The CPU thread ceiling is fixed per instance at construction and
 * serves as both the default and the upper bound of cpuThreads.
 */
package com.cytenor.ui.settings;

import com.cytenor.ui.theme.ThemeMode;

import java.util.Objects;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

/**
 * Observable backing store for all user-configurable settings.
 *
 * <p>Every property is a JavaFX property so the UI binds to it directly.
 *
 * <p>Invalid values are rejected at this boundary via {@link IllegalArgumentException}
 * rather than silently clamped, so callers cannot enter an inconsistent state.
 */
public final class SettingsStore {

    /** Smallest accepted significant-digit count. */
    public static final int MIN_SIGNIFICANT_DIGITS = 2;
    /** Largest accepted significant-digit count. */
    public static final int MAX_SIGNIFICANT_DIGITS = 15;
    /** Largest accepted autosave interval, in minutes. */
    public static final int MAX_AUTOSAVE_MINUTES = 120;
    /** Largest accepted recent-project count. */
    public static final int MAX_RECENT_PROJECTS = 50;
    /** Smallest accepted chart point budget. */
    public static final int MIN_CHART_POINT_BUDGET = 10_000;
    /** Largest accepted chart point budget. */
    public static final int MAX_CHART_POINT_BUDGET = 2_000_000;

    /**
     * At least 1, enforced by the constructor. It is the inclusive upper bound for setCpuThreads
     * and the default and reset value of cpuThreads.
     */
    private final int maxCpuThreads;

    /**
     * The wrappers stay private and callers only get getReadOnlyProperty() views, so every change
     * must pass through the setters below.
     */
    private final ReadOnlyObjectWrapper<ThemeMode> themeMode;
    private final ReadOnlyObjectWrapper<AccentPreset> accentPreset;
    private final ReadOnlyObjectWrapper<NumberFormatMode> numberFormatMode;
    private final ReadOnlyIntegerWrapper significantDigits;
    private final ReadOnlyIntegerWrapper cpuThreads;
    private final ReadOnlyIntegerWrapper autosaveMinutes;
    private final ReadOnlyIntegerWrapper recentProjectCount;
    private final ReadOnlyBooleanWrapper rememberDirectories;
    private final ReadOnlyIntegerWrapper chartPointBudget;
    private final ReadOnlyBooleanWrapper automaticErrorReports;

    /**
     * Filled at class load. Indices 0 to 9 name the ten properties, 10 to 17 are exception
     * messages, and 18 and 19 are the pieces joined into range errors in checkRange.
     */
    private static final String[] STRINGS;

    // Decodes the packed string table, which is stored in two segments with different keys.
    static {
        String[] decoded = new String[20];
        int index = 0;
        String packed = "";
        int length = ""
                .length();
        char chunkLength = '\t';
        int offset = -1;
        int key = 105;
        boolean secondSegment = false;
        while (true) {
            offset++;
            decoded[index++] = decode(key, toChars(packed.substring(offset, offset + chunkLength)));
            // If text remains, the char at the new offset is the length of the next chunk.
            if ((offset += chunkLength) < length) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // secondSegment ensures the switch happens only once. Reaching the end a second time
            // ends the loop, with both segments' chunks stored in order.
            if (secondSegment) {
                break;
            }
            packed = "";
            length = "".length();
            chunkLength = '\u0011';
            offset = -1;
            key = 31;
            secondSegment = true;
        }
        STRINGS = decoded;
    }

    /** Standard defaults, with the CPU thread count sized to the current machine. */
    public SettingsStore() {
        // Math.max keeps the ceiling at 1 or more, which the three-argument constructor requires.
        this(ThemeMode.SYSTEM, Math.max(1, Runtime.getRuntime().availableProcessors()));
    }

    /** Starts from {@code initialTheme}, with the CPU thread count sized to the current machine. */
    public SettingsStore(ThemeMode initialTheme) {
        this(initialTheme, Math.max(1, Runtime.getRuntime().availableProcessors()));
    }

    /**
     * Creates a store starting from {@code initialTheme} and a known CPU ceiling
     * ({@code maxCpuThreads}). Other settings begin at their defaults.
     */
    public SettingsStore(ThemeMode initialTheme, int maxCpuThreads) {
        // A ceiling below 1 would leave no valid cpuThreads value, so it is rejected before any
        // property is created.
        if (maxCpuThreads < 1) {
            throw new IllegalArgumentException(STRINGS[10]);
        }
        this.maxCpuThreads = maxCpuThreads;
        // Each wrapper is created with this store as its bean and a name from the table, so change
        // events identify their source. Theme starts at SYSTEM here and is then replaced by
        // initialTheme at the end.
        this.themeMode = new ReadOnlyObjectWrapper<>(this, STRINGS[0], ThemeMode.SYSTEM);
        this.accentPreset = new ReadOnlyObjectWrapper<>(this, STRINGS[1], AccentPreset.INDIGO);
        this.numberFormatMode = new ReadOnlyObjectWrapper<>(this, STRINGS[2], NumberFormatMode.AUTOMATIC);
        this.significantDigits = new ReadOnlyIntegerWrapper(this, STRINGS[3], 7);
        // The thread count defaults to the full ceiling, for example 8 when maxCpuThreads is 8.
        this.cpuThreads = new ReadOnlyIntegerWrapper(this, STRINGS[4], maxCpuThreads);
        this.autosaveMinutes = new ReadOnlyIntegerWrapper(this, STRINGS[5], 5);
        this.recentProjectCount = new ReadOnlyIntegerWrapper(this, STRINGS[6], 10);
        this.rememberDirectories = new ReadOnlyBooleanWrapper(this, STRINGS[7], true);
        this.chartPointBudget = new ReadOnlyIntegerWrapper(this, STRINGS[8], 250_000);
        this.automaticErrorReports = new ReadOnlyBooleanWrapper(this, STRINGS[9], true);
        // A null initialTheme falls back to SYSTEM instead of failing, whereas setThemeMode itself
        // rejects null.
        setThemeMode(initialTheme == null ? ThemeMode.SYSTEM : initialTheme);
    }

    public int getMaxCpuThreads() {
        return maxCpuThreads;
    }

    // --- Theme --------------------------------------------------------------

    public ReadOnlyObjectProperty<ThemeMode> themeModeProperty() {
        return themeMode.getReadOnlyProperty();
    }

    public ThemeMode getThemeMode() {
        return themeMode.get();
    }

    public void setThemeMode(ThemeMode mode) {
        // requireNonNull throws before set is reached, so a null argument leaves the previous
        // theme in place.
        themeMode.set(Objects.requireNonNull(mode, STRINGS[11]));
    }

    // --- Accent -------------------------------------------------------------

    public ReadOnlyObjectProperty<AccentPreset> accentPresetProperty() {
        return accentPreset.getReadOnlyProperty();
    }

    public AccentPreset getAccentPreset() {
        return accentPreset.get();
    }

    public void setAccentPreset(AccentPreset preset) {
        accentPreset.set(Objects.requireNonNull(preset, STRINGS[12]));
    }

    // --- Number formatting --------------------------------------------------

    public ReadOnlyObjectProperty<NumberFormatMode> numberFormatModeProperty() {
        return numberFormatMode.getReadOnlyProperty();
    }

    public NumberFormatMode getNumberFormatMode() {
        return numberFormatMode.get();
    }

    public void setNumberFormatMode(NumberFormatMode mode) {
        numberFormatMode.set(Objects.requireNonNull(mode, STRINGS[12]));
    }

    public ReadOnlyIntegerProperty significantDigitsProperty() {
        return significantDigits.getReadOnlyProperty();
    }

    public int getSignificantDigits() {
        return significantDigits.get();
    }

    public void setSignificantDigits(int digits) {
        // Both bounds are inclusive: 2 and 15 are accepted, while 1 or 16 throws
        // IllegalArgumentException and leaves the old value.
        significantDigits.set(checkRange(digits, MIN_SIGNIFICANT_DIGITS, MAX_SIGNIFICANT_DIGITS,
                STRINGS[13]));
    }

    // --- Performance --------------------------------------------------------

    public ReadOnlyIntegerProperty cpuThreadsProperty() {
        return cpuThreads.getReadOnlyProperty();
    }

    public int getCpuThreads() {
        return cpuThreads.get();
    }

    public void setCpuThreads(int threads) {
        // Accepts values from 1 up to this instance's ceiling. With maxCpuThreads 4, a value of 5
        // is rejected.
        cpuThreads.set(checkRange(threads, 1, maxCpuThreads, STRINGS[14]));
    }

    // --- Projects -----------------------------------------------------------

    public ReadOnlyIntegerProperty autosaveMinutesProperty() {
        return autosaveMinutes.getReadOnlyProperty();
    }

    public int getAutosaveMinutes() {
        return autosaveMinutes.get();
    }

    /** Autosave interval, in minutes. */
    public void setAutosaveMinutes(int minutes) {
        // Accepts 0 to 120 inclusive, so zero passes here, unlike cpuThreads whose lower bound is
        // 1.
        autosaveMinutes.set(checkRange(minutes, 0, MAX_AUTOSAVE_MINUTES, STRINGS[15]));
    }

    public ReadOnlyIntegerProperty recentProjectCountProperty() {
        return recentProjectCount.getReadOnlyProperty();
    }

    public int getRecentProjectCount() {
        return recentProjectCount.get();
    }

    /** How many recent projects to remember. */
    public void setRecentProjectCount(int count) {
        // Accepts 0 to 50 inclusive. The default of 10 lies inside that range.
        recentProjectCount.set(checkRange(count, 0, MAX_RECENT_PROJECTS, STRINGS[16]));
    }

    public ReadOnlyBooleanProperty rememberDirectoriesProperty() {
        return rememberDirectories.getReadOnlyProperty();
    }

    public boolean isRememberDirectories() {
        return rememberDirectories.get();
    }

    public void setRememberDirectories(boolean remember) {
        // Booleans have no invalid values, so no check is needed.
        rememberDirectories.set(remember);
    }

    // --- Charts -------------------------------------------------------------

    public ReadOnlyIntegerProperty chartPointBudgetProperty() {
        return chartPointBudget.getReadOnlyProperty();
    }

    public int getChartPointBudget() {
        return chartPointBudget.get();
    }

    public void setChartPointBudget(int budget) {
        // Accepts 10,000 to 2,000,000 inclusive. For example, 9,999 throws, while the 250,000
        // default is accepted.
        chartPointBudget.set(checkRange(budget, MIN_CHART_POINT_BUDGET, MAX_CHART_POINT_BUDGET,
                STRINGS[17]));
    }

    // --- Error reports ------------------------------------------------------

    public ReadOnlyBooleanProperty automaticErrorReportsProperty() {
        return automaticErrorReports.getReadOnlyProperty();
    }

    public boolean isAutomaticErrorReports() {
        return automaticErrorReports.get();
    }

    public void setAutomaticErrorReports(boolean enabled) {
        automaticErrorReports.set(enabled);
    }

    /** Captures every current value as an immutable snapshot. */
    public SettingsSnapshot snapshot() {
        // Values are read one by one from the live properties at call time, and the record keeps
        // only those values, so later setter calls do not change an existing snapshot.
        return new SettingsSnapshot(getThemeMode(), getAccentPreset(), getNumberFormatMode(),
                getSignificantDigits(), getCpuThreads(), getAutosaveMinutes(), getRecentProjectCount(),
                isRememberDirectories(), getChartPointBudget(), isAutomaticErrorReports());
    }

    /** Restores the standard defaults. */
    public void resetToDefaults() {
        // Each default goes through its setter, so a property notifies its listeners only if its
        // value actually changes, one property at a time in this order. Every default is within
        // its range, and maxCpuThreads is at least 1, so none of these calls can throw.
        setThemeMode(ThemeMode.SYSTEM);
        setAccentPreset(AccentPreset.INDIGO);
        setNumberFormatMode(NumberFormatMode.AUTOMATIC);
        setSignificantDigits(7);
        setCpuThreads(maxCpuThreads);
        setAutosaveMinutes(5);
        setRecentProjectCount(10);
        setRememberDirectories(true);
        setChartPointBudget(250_000);
        setAutomaticErrorReports(true);
    }

    /**
     * Returns the value unchanged when min <= value <= max, so callers can pass it straight to
     * set. Otherwise the message joins the name, both bounds and table entries 18 and 19; for
     * example, 200 with bounds 0 and 120 throws.
     */
    private static int checkRange(int value, int min, int max, String name) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(
                    name + STRINGS[18] + min + STRINGS[19] + max + "");
        }
        return value;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // One-character chunks get an extra XOR with 5 before the positional decode.
            chars[0] ^= 5;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask repeats every 7 positions, so chars i and i+7 share a mask. XOR with key ^
            // mask is its own inverse.
            switch (i % 7) {
                case 0:
                    mask = 99;
                    break;
                case 1:
                    mask = 78;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 127;
                    break;
                case 4:
                    mask = 42;
                    break;
                case 5:
                    mask = 105;
                    break;
                default:
                    mask = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning returns the pooled instance for equal text.
        return new String(chars).intern();
    }
}
