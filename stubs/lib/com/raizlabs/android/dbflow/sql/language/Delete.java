// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.language.Delete (library not
// available here), written from this SDK's callers: clearing a whole table.
package com.raizlabs.android.dbflow.sql.language;

public class Delete {

    /**
     * Deletes every row of the table of the given model class.
     */
    public static <T> void table(Class<T> table) {
        SQLite.delete(table).where().execute();
    }
}
