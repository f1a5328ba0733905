/*
 * Read-only view of one editable column: its UUID key and shown name.
 */
package com.cytenor.data.edit;

import java.util.UUID;

public record EditableColumnInfo(UUID id, String displayName) {
}
