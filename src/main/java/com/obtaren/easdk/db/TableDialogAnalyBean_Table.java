/*
 * Maps TableDialogAnalyBean objects to rows of a SQLite table keyed by id, as a DBFlow
 * ModelAdapter: two text time columns and two integer counters sit beside the key. Each query
 * string and each bind method lists the five columns in one fixed order, since values are bound by
 * placeholder position. Writes read the model through its getters, and loadFromCursor copies a row
 * back through the setters into a model from newInstance. Update, delete and exists locate the row
 * by id alone.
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
 * table TableDialogAnalyBean 的表字段结构、方法等
 */
@SuppressWarnings("ALL")
public final class TableDialogAnalyBean_Table extends ModelAdapter<TableDialogAnalyBean> {
  /**
   * Primary-key column, used by getPrimaryConditionClause and by the WHERE clauses of the update
   * and delete queries.
   */
  public static final Property<String> id = new Property<String>(TableDialogAnalyBean.class, "id");

  public static final Property<String> impTime = new Property<String>(TableDialogAnalyBean.class, "impTime");

  public static final Property<Integer> count = new Property<Integer>(TableDialogAnalyBean.class, "count");

  public static final Property<String> closeImpTime = new Property<String>(TableDialogAnalyBean.class, "closeImpTime");

  public static final Property<Integer> closeCount = new Property<Integer>(TableDialogAnalyBean.class, "closeCount");

  /**
   * Same column order as the INSERT and CREATE queries; getAllColumnProperties returns this shared
   * array.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,impTime,count,closeImpTime,closeCount};

  public TableDialogAnalyBean_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<TableDialogAnalyBean> getModelClass() {
    return TableDialogAnalyBean.class;
  }

  @Override
  public final String getTableName() {
    return "`TableDialogAnalyBean`";
  }

  @Override
  public final TableDialogAnalyBean newInstance() {
    return new TableDialogAnalyBean();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Adds backticks when absent, so "count" and "`count`" both return the count property; a name
    // from another table throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`impTime`": {
        return impTime;
      }
      case "`count`": {
        return count;
      }
      case "`closeImpTime`": {
        return closeImpTime;
      }
      case "`closeCount`": {
        return closeCount;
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
  public final void bindToInsertValues(ContentValues values,
      TableDialogAnalyBean model) {
    // Keys are the backticked column names, matching getCreationQuery.
    values.put("`id`", model.getId());
    values.put("`impTime`", model.getImpTime());
    values.put("`count`", model.getCount());
    values.put("`closeImpTime`", model.getCloseImpTime());
    values.put("`closeCount`", model.getCloseCount());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      TableDialogAnalyBean model, int start) {
    // Slots are offset by start: with start 0, id takes slot 1 and closeCount slot 5, following
    // the column list of getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getImpTime());
    // The two counters are bound as integers, matching their INTEGER columns; the other three
    // columns are bound as text.
    statement.bindLong(3 + start, model.getCount());
    statement.bindStringOrNull(4 + start, model.getCloseImpTime());
    statement.bindLong(5 + start, model.getCloseCount());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement,
      TableDialogAnalyBean model) {
    // Slots 1 to 5 fill the SET list; slot 6 fills the WHERE clause.
    statement.bindStringOrNull(1, model.getId());
    statement.bindStringOrNull(2, model.getImpTime());
    statement.bindLong(3, model.getCount());
    statement.bindStringOrNull(4, model.getCloseImpTime());
    statement.bindLong(5, model.getCloseCount());
    // Read from the same getter as slot 1, so an update writes the key back unchanged and only
    // rewrites the row already stored under this id.
    statement.bindStringOrNull(6, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement,
      TableDialogAnalyBean model) {
    // Binds the key as the sole placeholder of getDeleteStatementQuery.
    statement.bindStringOrNull(1, model.getId());
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `TableDialogAnalyBean`(`id`,`impTime`,`count`,`closeImpTime`,`closeCount`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `TableDialogAnalyBean` SET `id`=?,`impTime`=?,`count`=?,`closeImpTime`=?,`closeCount`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `TableDialogAnalyBean` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS skips creation when the table is present, so a column added here is not added
    // to an existing table through this query.
    return "CREATE TABLE IF NOT EXISTS `TableDialogAnalyBean`(`id` TEXT, `impTime` TEXT, `count` INTEGER, `closeImpTime` TEXT, `closeCount` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, TableDialogAnalyBean model) {
    model.setId(cursor.getStringOrDefault("id"));
    model.setImpTime(cursor.getStringOrDefault("impTime"));
    // An explicit default of 0 is passed, so a missing or NULL count loads as 0.
    model.setCount(cursor.getIntOrDefault("count", 0));
    model.setCloseImpTime(cursor.getStringOrDefault("closeImpTime"));
    // Same explicit 0 default as count, applied to the closing counter.
    model.setCloseCount(cursor.getIntOrDefault("closeCount", 0));
  }

  @Override
  public final boolean exists(TableDialogAnalyBean model, DatabaseWrapper wrapper) {
    // Counts rows whose id equals the model's id and reports whether any exist; the key test comes
    // from getPrimaryConditionClause.
    return SQLite.selectCountOf()
    .from(TableDialogAnalyBean.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(TableDialogAnalyBean model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
