// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.language.SQLite (library not
// available here), written from this SDK's callers: the starting points of its queries.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

public class SQLite {

    /**
     * SELECT * (all columns), read back into models.
     */
    public static Select select() {
        return new Select("*");
    }

    /**
     * SELECT COUNT(*), for hasData.
     */
    public static Select selectCountOf() {
        return new Select("COUNT(*)");
    }

    /**
     * UPDATE of the table of the given model class; set(...) names the new values.
     */
    public static <T> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }

    /**
     * DELETE FROM the table of the given model class; where(...) picks the rows.
     */
    public static <T> From<T> delete(Class<T> table) {
        return new From<>(table, "DELETE FROM " + FlowManager.getModelAdapter(table).getTableName());
    }
}
