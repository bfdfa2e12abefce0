// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.migration.Migration (library not
// available here), written from this SDK's callers: a schema change that DatabaseDefinition runs
// when the database is upgraded past the version it is registered for.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public interface Migration {

    /**
     * Called right before migrate.
     */
    void onPreMigrate();

    void migrate(DatabaseWrapper database);
}
