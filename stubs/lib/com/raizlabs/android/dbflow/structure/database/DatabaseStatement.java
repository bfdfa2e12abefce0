// Replacement for DBFlow 4's com.raizlabs.android.dbflow.structure.database.DatabaseStatement
// (library not available here), written from this SDK's callers: a compiled SQLite statement that
// the _Table adapters bind model values into.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

public class DatabaseStatement {

    private final SQLiteStatement statement;

    DatabaseStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    /**
     * Binds the string at the 1-based index, or SQL NULL when it is null.
     */
    public void bindStringOrNull(int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    /**
     * Binds any value by its Java type (used for the values of where/set operators).
     */
    public void bindObject(int index, Object value) {
        DatabaseWrapper.bind(statement, index, value);
    }

    /**
     * @return the row id of the inserted row, or -1 when nothing was inserted.
     */
    public long executeInsert() {
        return statement.executeInsert();
    }

    /**
     * @return the number of rows an UPDATE or DELETE changed.
     */
    public long executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    /**
     * @return the first column of the first row a SELECT gives (a count, for instance).
     */
    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    public void close() {
        statement.close();
    }
}
