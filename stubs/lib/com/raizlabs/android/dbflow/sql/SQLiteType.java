// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.SQLiteType (library not available
// here), written from this SDK's callers: the column type its migration adds.
package com.raizlabs.android.dbflow.sql;

/**
 * SQLite column types; the constant's name is the type written into SQL.
 */
public enum SQLiteType {
    TEXT
}
