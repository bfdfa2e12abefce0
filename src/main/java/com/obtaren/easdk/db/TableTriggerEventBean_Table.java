/*
 * Maps TableTriggerEventBean objects to rows of a SQLite table with four TEXT columns through
 * DBFlow's ModelAdapter, with `id` as the primary key. The static Property constants name the
 * columns for typed queries, and getProperty resolves a raw or backtick-quoted column name to one
 * of them. Writes fill the placeholders of the insert, update and delete SQL strings in the same
 * column order, and reads copy cursor columns back into a model. The exists check, deletes and
 * updates all match rows by `id` alone.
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
 * This table handles the creation of the TableTriggerEventBean.
 */
public final class TableTriggerEventBean_Table extends ModelAdapter<TableTriggerEventBean> {

    /**
     * Primary Key ID
     */

    public static final Property<String> id = new Property<String>(TableTriggerEventBean.class, "id");

    public static final Property<String> event = new Property<String>(TableTriggerEventBean.class, "event");

    public static final Property<String> startTime = new Property<String>(TableTriggerEventBean.class, "startTime");

    public static final Property<String> endTime = new Property<String>(TableTriggerEventBean.class, "endTime");

    /**
     * Listed in the same order as the columns in the creation and insert SQL, id first.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{
            id, event, startTime, endTime
    };

    public TableTriggerEventBean_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<TableTriggerEventBean> getModelClass() {
        return TableTriggerEventBean.class;
    }

    @Override
    public final String getTableName() {
        return "`TableTriggerEventBean`";
    }

    @Override
    public final TableTriggerEventBean newInstance() {
        return new TableTriggerEventBean();
    }

    @Override
    public final Property getProperty(String columnName) {
        // Quoting first lets both forms match, so "startTime" becomes "`startTime`" and returns
        // the startTime property, while any name outside the four columns throws.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`": {
                return id;
            }
            case "`event`": {
                return event;
            }
            case "`startTime`": {
                return startTime;
            }
            case "`endTime`": {
                return endTime;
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
    public final void bindToInsertValues(ContentValues values, TableTriggerEventBean model) {

        // Keys carry the same backtick quoting as the SQL strings, and a null getter value is
        // stored as SQL NULL.
        values.put("`id`", model.getId());
        values.put("`event`", model.getEvent());
        values.put("`startTime`", model.getStartTime());
        values.put("`endTime`", model.getEndTime());
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, TableTriggerEventBean model, int start) {
        // The offset lets these four values follow earlier placeholders; with start 0 they fill
        // placeholders 1 to 4 of getCompiledStatementQuery in column order.
        statement.bindStringOrNull(1 + start, model.getId());
        statement.bindStringOrNull(2 + start, model.getEvent());
        statement.bindStringOrNull(3 + start, model.getStartTime());
        statement.bindStringOrNull(4 + start, model.getEndTime());
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, TableTriggerEventBean model) {
        // Positions 1 to 4 fill the SET list and position 5 fills WHERE `id`=?; both take getId,
        // so an update only reaches the row whose key equals the model's current id.
        statement.bindStringOrNull(1, model.getId());
        statement.bindStringOrNull(2, model.getEvent());
        statement.bindStringOrNull(3, model.getStartTime());
        statement.bindStringOrNull(4, model.getEndTime());
        statement.bindStringOrNull(5, model.getId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, TableTriggerEventBean model) {
        // Only the key is bound, matching the single placeholder in getDeleteStatementQuery.
        statement.bindStringOrNull(1, model.getId());
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `TableTriggerEventBean`(`id`,`event`,`startTime`,`endTime`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `TableTriggerEventBean` SET `id`=?,`event`=?,`startTime`=?,`endTime`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `TableTriggerEventBean` WHERE `id`=?";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes a repeated creation call a no-op when the table is already there.
        return "CREATE TABLE IF NOT EXISTS `TableTriggerEventBean`(`id` TEXT, `event` TEXT, `startTime` TEXT, `endTime` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, TableTriggerEventBean model) {
        // Columns are read by name, so their position in the cursor does not matter.
        model.setId(cursor.getStringOrDefault("id"));
        model.setEvent(cursor.getStringOrDefault("event"));
        model.setStartTime(cursor.getStringOrDefault("startTime"));
        model.setEndTime(cursor.getStringOrDefault("endTime"));
    }

    @Override
    public final boolean exists(TableTriggerEventBean model, DatabaseWrapper wrapper) {
        // Counts rows whose id equals the model's id and reports whether that count query returns
        // data.
        return SQLite.selectCountOf().from(TableTriggerEventBean.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(TableTriggerEventBean model) {
        // Holds only the id equality, so two models with the same id are treated as the same row.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.getId()));
        return clause;
    }
}
