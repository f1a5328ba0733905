package com.cytenor.ui.grid;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;

/**
 * Bounded undo/redo stack for mutating commands. Executing a new action clears the redo stack.
 */
public final class UndoHistory {

    public interface UndoableAction {

        void execute();

        void undo();
    }

    private static final String[] TEXTS;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[4];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        outer: while (true) {
            int key = 109;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, unmask(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        TEXTS = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0016';
                        offset = -1;
                        break;
                }
                key = 84;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }

    private final int capacity;
    private final Deque<UndoableAction> undoStack = new ArrayDeque<>();
    private final Deque<UndoableAction> redoStack = new ArrayDeque<>();
    private final ReadOnlyBooleanWrapper undoAvailable = new ReadOnlyBooleanWrapper(this, TEXTS[0]);
    private final ReadOnlyBooleanWrapper redoAvailable = new ReadOnlyBooleanWrapper(this, TEXTS[1]);

    public UndoHistory(int capacity) {
        if (capacity < 1) {
            throw new IllegalArgumentException(TEXTS[2]);
        }
        this.capacity = capacity;
    }

    /** Executes and records a new mutating action. */
    public void push(UndoableAction action) {
        Objects.requireNonNull(action, TEXTS[3]).execute();
        undoStack.addLast(action);
        while (undoStack.size() > capacity) {
            undoStack.removeFirst();
        }
        redoStack.clear();
        refreshAvailability();
    }

    public boolean undo() {
        UndoableAction action = undoStack.pollLast();
        if (action == null) {
            return false;
        }
        action.undo();
        redoStack.addLast(action);
        refreshAvailability();
        return true;
    }

    public boolean redo() {
        UndoableAction action = redoStack.pollLast();
        if (action == null) {
            return false;
        }
        action.execute();
        undoStack.addLast(action);
        refreshAvailability();
        return true;
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
        refreshAvailability();
    }

    public ReadOnlyBooleanProperty undoAvailableProperty() {
        return undoAvailable.getReadOnlyProperty();
    }
    public boolean canUndo() {
        return undoAvailable.get();
    }

    public ReadOnlyBooleanProperty redoAvailableProperty() {
        return redoAvailable.getReadOnlyProperty();
    }

    public boolean canRedo() {
        return redoAvailable.get();
    }

    private void refreshAvailability() {
        undoAvailable.set(!undoStack.isEmpty());
        redoAvailable.set(!redoStack.isEmpty());
    }

    private static char[] unmask(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int position = 0; position < chars.length; position++) {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 86;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 72;
                    break;
                case 4:
                    mask = 126;
                    break;
                case 5:
                    mask = 22;
                    break;
                default:
                    mask = 64;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
