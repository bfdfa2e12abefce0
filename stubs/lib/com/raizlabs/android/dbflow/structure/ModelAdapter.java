// Replacement for DBFlow 4's com.raizlabs.android.dbflow.structure.ModelAdapter (library not
// available here), written from this SDK's callers: the base of its _Table adapters (every method
// they override) and the save/insert/update/delete/load that run through those methods.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<T> {

    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract Class<T> getModelClass();

    /**
     * @return the table's name, backtick-quoted.
     */
    public abstract String getTableName();

    public abstract T newInstance();

    public abstract Property getProperty(String columnName);

    public abstract IProperty[] getAllColumnProperties();

    public abstract void bindToInsertValues(ContentValues values, T model);

    /**
     * Binds the model's columns to the ? of getCompiledStatementQuery, indexes shifted by start.
     */
    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    /**
     * Binds the model's columns and its key to the ? of getUpdateStatementQuery.
     */
    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    /**
     * Binds the model's key to the ? of getDeleteStatementQuery.
     */
    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    /**
     * @return the INSERT statement with one ? per column.
     */
    public abstract String getCompiledStatementQuery();

    /**
     * @return the UPDATE statement of all columns, matched by key.
     */
    public abstract String getUpdateStatementQuery();

    /**
     * @return the DELETE statement matched by key.
     */
    public abstract String getDeleteStatementQuery();

    /**
     * @return the CREATE TABLE statement.
     */
    public abstract String getCreationQuery();

    /**
     * Fills the model from the cursor's current row.
     */
    public abstract void loadFromCursor(FlowCursor cursor, T model);

    /**
     * @return true when the model's row (by key) is in the table.
     */
    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    /**
     * @return a new model filled from the cursor's current row.
     */
    public T load(FlowCursor cursor) {
        T model = newInstance();
        loadFromCursor(cursor, model);
        return model;
    }

    /**
     * Updates the model's row when it exists (by key), else inserts it.
     *
     * @return true when a row was written.
     */
    public boolean save(T model) {
        DatabaseWrapper wrapper = databaseDefinition.getWritableDatabase();
        if (exists(model, wrapper)) {
            return update(model);
        }
        return insert(model) != -1;
    }

    /**
     * @return the new row's id, or -1 when nothing was inserted.
     */
    public long insert(T model) {
        DatabaseStatement statement = databaseDefinition.getWritableDatabase().compileStatement(getCompiledStatementQuery());
        try {
            bindToInsertStatement(statement, model, 0);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /**
     * @return true when the model's row (by key) was changed.
     */
    public boolean update(T model) {
        DatabaseStatement statement = databaseDefinition.getWritableDatabase().compileStatement(getUpdateStatementQuery());
        try {
            bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }

    /**
     * @return true when the model's row (by key) was deleted.
     */
    public boolean delete(T model) {
        DatabaseStatement statement = databaseDefinition.getWritableDatabase().compileStatement(getDeleteStatementQuery());
        try {
            bindToDeleteStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }
}
