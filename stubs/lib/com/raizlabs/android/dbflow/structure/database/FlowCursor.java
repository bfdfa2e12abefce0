// Replacement for DBFlow 4's com.raizlabs.android.dbflow.structure.database.FlowCursor (library
// not available here), written from this SDK's callers: column reads by name with defaults, as the
// _Table adapters' loadFromCursor uses them.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {

    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * @return the column's text in the current row, or null when the column is absent or NULL.
     */
    public String getStringOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        if (index != -1 && !isNull(index)) {
            return getString(index);
        }
        return null;
    }

    /**
     * @return the column's integer in the current row, or 0 when the column is absent or NULL.
     */
    public int getIntOrDefault(String columnName) {
        return getIntOrDefault(columnName, 0);
    }

    /**
     * @return the column's integer in the current row, or defValue when the column is absent or NULL.
     */
    public int getIntOrDefault(String columnName, int defValue) {
        int index = getColumnIndex(columnName);
        if (index != -1 && !isNull(index)) {
            return getInt(index);
        }
        return defValue;
    }
}
