// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.language.Update (library not
// available here), written from this SDK's callers: an UPDATE of one table, before its SET list.
package com.raizlabs.android.dbflow.sql.language;

public class Update<T> {

    private final Class<T> table;

    Update(Class<T> table) {
        this.table = table;
    }

    /**
     * The columns to change and their new values (made by Property.eq).
     */
    public Set<T> set(SQLOperator... assignments) {
        return new Set<>(table, assignments);
    }
}
