// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.language.From (library not available
// here), written from this SDK's callers: a SELECT or DELETE on one table, before its conditions.
package com.raizlabs.android.dbflow.sql.language;

import java.util.Collections;
import java.util.List;

public class From<T> {

    private final Class<T> table;
    private final String query;

    From(Class<T> table, String query) {
        this.table = table;
        this.query = query;
    }

    /**
     * Adds the conditions, joined by AND; with none, all rows.
     */
    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(table, query, Collections.emptyList(), conditions);
    }

    /**
     * @return all rows of the table as models.
     */
    public List<T> queryList() {
        return where().queryList();
    }
}
