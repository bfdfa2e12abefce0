// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.language.Select (library not
// available here), written from this SDK's callers: the SELECT part of a query.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

public class Select {

    private final String columns;

    Select(String columns) {
        this.columns = columns;
    }

    /**
     * Reads from the table of the given model class.
     */
    public <T> From<T> from(Class<T> table) {
        return new From<>(table, "SELECT " + columns + " FROM " + FlowManager.getModelAdapter(table).getTableName());
    }
}
