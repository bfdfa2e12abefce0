/*
 * Maps TableUploadEventBean objects to rows of a two-column SQLite table, `id` and `event`, both
 * TEXT, with `id` as the primary key, through DBFlow's ModelAdapter. The static Property constants
 * name the columns, and getProperty turns a raw or backtick-quoted name into one of them. Insert,
 * update and delete binding fill the placeholders of the matching SQL strings in column order, and
 * loadFromCursor reads rows back into a model. Existence checks, updates and deletes all key on
 * `id`.
 */
package com.obtaren.easdk.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * This table handles the creation of the TableUploadEventBean.
 */
public final class TableUploadEventBean_Table extends ModelAdapter<TableUploadEventBean> {

    /**
     * Primary Key ID
     */

    public static final Property<String> id = new Property<String>(TableUploadEventBean.class, "id");

    public static final Property<String> event = new Property<String>(TableUploadEventBean.class, "event");

    /**
     * Same order as the columns in the creation and insert SQL: id, then event.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{
            id, event
    };

    public TableUploadEventBean_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<TableUploadEventBean> getModelClass() {
        return TableUploadEventBean.class;
    }

    @Override
    public final String getTableName() {
        return "`TableUploadEventBean`";
    }

    @Override
    public final TableUploadEventBean newInstance() {
        return new TableUploadEventBean();
    }

    @Override
    public final Property getProperty(String columnName) {
        // After quoting, "event" and "`event`" both resolve to the event property, and any other
        // name throws IllegalArgumentException.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`": {
                return id;
            }
            case "`event`": {
                return event;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, TableUploadEventBean model) {

        // Keys use the backtick-quoted names from the SQL strings, and a null value is stored as
        // SQL NULL.
        values.put("`id`", model.getId());
        values.put("`event`", model.getEvent());
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, TableUploadEventBean model, int start) {
        // With start 0 the id and event fill placeholders 1 and 2 of the insert SQL; a larger
        // start shifts both past earlier placeholders.
        statement.bindStringOrNull(1 + start, model.getId());
        statement.bindStringOrNull(2 + start, model.getEvent());
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, TableUploadEventBean model) {
        // Placeholders 1 and 2 fill the SET list and 3 fills WHERE `id`=?; both ids come from
        // getId, so the update targets the row already holding that id.
        statement.bindStringOrNull(1, model.getId());
        statement.bindStringOrNull(2, model.getEvent());
        statement.bindStringOrNull(3, model.getId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, TableUploadEventBean model) {
        // Binds the one key placeholder of getDeleteStatementQuery.
        statement.bindStringOrNull(1, model.getId());
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `TableUploadEventBean`(`id`,`event`) VALUES (?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `TableUploadEventBean` SET `id`=?,`event`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `TableUploadEventBean` WHERE `id`=?";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS lets this run again on an existing table without error.
        return "CREATE TABLE IF NOT EXISTS `TableUploadEventBean`(`id` TEXT, `event` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, TableUploadEventBean model) {
        // Reads by column name, so the cursor's column order does not matter.
        model.setId(cursor.getStringOrDefault("id"));
        model.setEvent(cursor.getStringOrDefault("event"));
    }

    @Override
    public final boolean exists(TableUploadEventBean model, DatabaseWrapper wrapper) {
        // True when a count query filtered by the model's id has data.
        return SQLite.selectCountOf().from(TableUploadEventBean.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(TableUploadEventBean model) {
        // The clause compares only id, so rows are identified by the key column alone.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.getId()));
        return clause;
    }
}
