// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.language.Set (library not available
// here), written from this SDK's callers: an UPDATE with its SET list, before its conditions.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

public class Set<T> {

    private final Class<T> table;
    private final String query;
    private final List<Object> values = new ArrayList<>();

    Set(Class<T> table, SQLOperator[] assignments) {
        this.table = table;
        StringBuilder builder = new StringBuilder("UPDATE ")
                .append(FlowManager.getModelAdapter(table).getTableName())
                .append(" SET ");
        for (int i = 0; i < assignments.length; i++) {
            if (i > 0) {
                builder.append(",");
            }
            assignments[i].appendConditionToQuery(builder, values);
        }
        this.query = builder.toString();
    }

    /**
     * Picks the rows to change, conditions joined by AND; with none, all rows.
     */
    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(table, query, values, conditions);
    }
}
