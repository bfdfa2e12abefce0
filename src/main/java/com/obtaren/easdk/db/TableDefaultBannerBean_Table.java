/*
 * Maps TableDefaultBannerBean objects to rows of a SQLite table keyed by locationId, as a DBFlow
 * ModelAdapter. The static Property fields name the five columns. The query strings and the bind
 * methods must list those columns in the same order, because each bind call fills a numbered
 * placeholder of the matching query. Writes go from the model's getters into ContentValues or a
 * statement, and reads go from a cursor through the setters into a model made by newInstance.
 * Update, delete and the existence check all find the row through locationId alone.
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
 * table TableDefaultBannerBean 的表字段结构、方法等
 */
@SuppressWarnings("ALL")
public final class TableDefaultBannerBean_Table extends ModelAdapter<TableDefaultBannerBean> {
  /**
   * Primary-key column: getPrimaryConditionClause, the update WHERE clause and the delete
   * statement all match on it.
   */
  public static final Property<String> locationId = new Property<String>(TableDefaultBannerBean.class, "locationId");

  public static final Property<Integer> style = new Property<Integer>(TableDefaultBannerBean.class, "style");

  public static final Property<String> clickEvent = new Property<String>(TableDefaultBannerBean.class, "clickEvent");

  public static final Property<String> content = new Property<String>(TableDefaultBannerBean.class, "content");

  public static final Property<String> resource = new Property<String>(TableDefaultBannerBean.class, "resource");

  /**
   * Same column order as getCompiledStatementQuery and getCreationQuery; getAllColumnProperties
   * returns this shared array itself.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{locationId,style,clickEvent,content,resource};

  public TableDefaultBannerBean_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<TableDefaultBannerBean> getModelClass() {
    return TableDefaultBannerBean.class;
  }

  @Override
  public final String getTableName() {
    return "`TableDefaultBannerBean`";
  }

  @Override
  public final TableDefaultBannerBean newInstance() {
    return new TableDefaultBannerBean();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Wraps a bare name in backticks so callers may pass either form, e.g. "style" becomes
    // "`style`" and selects the style property; any other name reaches the exception.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`locationId`": {
        return locationId;
      }
      case "`style`": {
        return style;
      }
      case "`clickEvent`": {
        return clickEvent;
      }
      case "`content`": {
        return content;
      }
      case "`resource`": {
        return resource;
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
      TableDefaultBannerBean model) {
    // Keys carry the same backticks as the table's column names.
    values.put("`locationId`", model.getLocationId());
    values.put("`style`", model.getStyle());
    values.put("`clickEvent`", model.getClickEvent());
    values.put("`content`", model.getContent());
    values.put("`resource`", model.getResource());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      TableDefaultBannerBean model, int start) {
    // Placeholder n of the INSERT query is filled at n + start, so with start 0 the five values go
    // to slots 1 to 5 in the column order of getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.getLocationId());
    statement.bindLong(2 + start, model.getStyle());
    statement.bindStringOrNull(3 + start, model.getClickEvent());
    statement.bindStringOrNull(4 + start, model.getContent());
    statement.bindStringOrNull(5 + start, model.getResource());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement,
      TableDefaultBannerBean model) {
    // Slots 1 to 5 fill the SET list of getUpdateStatementQuery; slot 6 fills its WHERE clause.
    statement.bindStringOrNull(1, model.getLocationId());
    statement.bindLong(2, model.getStyle());
    statement.bindStringOrNull(3, model.getClickEvent());
    statement.bindStringOrNull(4, model.getContent());
    statement.bindStringOrNull(5, model.getResource());
    // The SET value and the WHERE value both come from getLocationId, so an update writes the key
    // back unchanged and cannot move a row to a new key.
    statement.bindStringOrNull(6, model.getLocationId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement,
      TableDefaultBannerBean model) {
    // The only placeholder is the key in the WHERE clause of getDeleteStatementQuery.
    statement.bindStringOrNull(1, model.getLocationId());
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `TableDefaultBannerBean`(`locationId`,`style`,`clickEvent`,`content`,`resource`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `TableDefaultBannerBean` SET `locationId`=?,`style`=?,`clickEvent`=?,`content`=?,`resource`=? WHERE `locationId`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `TableDefaultBannerBean` WHERE `locationId`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this a no-op when the table is already present, so a column added here
    // does not reach an existing table through this query.
    return "CREATE TABLE IF NOT EXISTS `TableDefaultBannerBean`(`locationId` TEXT, `style` INTEGER, `clickEvent` TEXT, `content` TEXT, `resource` TEXT, PRIMARY KEY(`locationId`))";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, TableDefaultBannerBean model) {
    // Lookups use the unquoted column names; a missing or NULL column yields the cursor's default
    // instead of an exception.
    model.setLocationId(cursor.getStringOrDefault("locationId"));
    model.setStyle(cursor.getIntOrDefault("style"));
    model.setClickEvent(cursor.getStringOrDefault("clickEvent"));
    model.setContent(cursor.getStringOrDefault("content"));
    model.setResource(cursor.getStringOrDefault("resource"));
  }

  @Override
  public final boolean exists(TableDefaultBannerBean model, DatabaseWrapper wrapper) {
    // Counts rows that match the model's key and reports whether any were found, so it relies on
    // getPrimaryConditionClause naming the same key as the update and delete queries.
    return SQLite.selectCountOf()
    .from(TableDefaultBannerBean.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(TableDefaultBannerBean model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(locationId.eq(model.getLocationId()));
    return clause;
  }
}
