// Replacement for DBFlow 4's com.raizlabs.android.dbflow.config.DatabaseDefinition (library not
// available here), written from this SDK's callers: one SQLite database, opened by name and
// version through android.database.sqlite, whose tables are created from its adapters' creation
// queries and which runs its migrations on upgrade.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class DatabaseDefinition {

    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new LinkedHashMap<>();
    private final TreeMap<Integer, List<Migration>> migrations = new TreeMap<>();
    private SQLiteOpenHelper openHelper;
    private DatabaseWrapper databaseWrapper;

    /**
     * @return the database's name; its file is this name plus ".db".
     */
    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    /**
     * Adds a table of this database and registers it with the holder.
     */
    protected void addModelAdapter(ModelAdapter<?> modelAdapter, DatabaseHolder holder) {
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
        holder.putDatabaseForTable(modelAdapter.getModelClass(), this);
    }

    /**
     * Adds a migration that runs when the database is upgraded from below version to version or
     * higher.
     */
    protected void addMigration(int version, Migration migration) {
        List<Migration> list = migrations.get(version);
        if (list == null) {
            list = new ArrayList<>();
            migrations.put(version, list);
        }
        list.add(migration);
    }

    /**
     * @return the adapter of the model class's table, or null when it is not in this database.
     */
    @SuppressWarnings("unchecked")
    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return (ModelAdapter<T>) modelAdapters.get(table);
    }

    /**
     * Opens the database on the first call (creating or upgrading it) and returns it.
     */
    public synchronized DatabaseWrapper getWritableDatabase() {
        if (databaseWrapper == null) {
            openHelper = new SQLiteOpenHelper(FlowManager.getContext(), getDatabaseName() + ".db",
                    null, getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(new DatabaseWrapper(db));
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    DatabaseWrapper wrapper = new DatabaseWrapper(db);
                    // Tables new in this version are created first; the migrations then change
                    // the tables that already existed.
                    createTables(wrapper);
                    for (List<Migration> list : migrations.subMap(oldVersion, false, newVersion, true).values()) {
                        for (Migration migration : list) {
                            migration.onPreMigrate();
                            migration.migrate(wrapper);
                        }
                    }
                }
            };
            databaseWrapper = new DatabaseWrapper(openHelper.getWritableDatabase());
        }
        return databaseWrapper;
    }

    /**
     * Closes the database if it is open; the next getWritableDatabase opens it again.
     */
    public synchronized void close() {
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
        databaseWrapper = null;
    }

    private void createTables(DatabaseWrapper wrapper) {
        for (ModelAdapter<?> modelAdapter : modelAdapters.values()) {
            wrapper.execSQL(modelAdapter.getCreationQuery());
        }
    }
}
