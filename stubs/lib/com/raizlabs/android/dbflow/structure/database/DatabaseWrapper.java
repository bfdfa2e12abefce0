// Replacement for DBFlow 4's com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
// (library not available here), written from this SDK's callers: an open android.database.sqlite
// database that the queries, adapters and migrations run against.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;

public class DatabaseWrapper {

    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Runs SQL that takes no values and returns no rows (table creation, ALTER TABLE).
     */
    public void execSQL(String query) {
        database.execSQL(query);
    }

    /**
     * Compiles an INSERT, UPDATE, DELETE or single-value SELECT; the caller binds its values and
     * closes it.
     */
    public DatabaseStatement compileStatement(String rawQuery) {
        return new DatabaseStatement(database.compileStatement(rawQuery));
    }

    /**
     * Runs a SELECT whose ? placeholders take args in order, each bound with its own type.
     */
    public FlowCursor rawQuery(String query, final Object[] args) {
        Cursor cursor = database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
                                    String editTable, SQLiteQuery query) {
                for (int i = 0; i < args.length; i++) {
                    bind(query, i + 1, args[i]);
                }
                return new SQLiteCursor(masterQuery, editTable, query);
            }
        }, query, null, null);
        return new FlowCursor(cursor);
    }

    /**
     * Binds one value at a 1-based index by its Java type; null binds SQL NULL.
     */
    static void bind(SQLiteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Integer || value instanceof Long
                || value instanceof Short || value instanceof Byte) {
            program.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            program.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            program.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof byte[]) {
            program.bindBlob(index, (byte[]) value);
        } else {
            program.bindString(index, value.toString());
        }
    }
}
