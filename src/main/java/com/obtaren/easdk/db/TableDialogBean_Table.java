/*
 * Maps TableDialogBean objects to rows of an eighteen-column SQLite table keyed by id, as a DBFlow
 * ModelAdapter. Four columns hold integers (style, type, count and closeDialogType) and the rest
 * hold text. The INSERT, UPDATE and CREATE strings, the ALL_COLUMN_PROPERTIES array and the bind
 * and load methods all list the columns in one order, and the bind methods depend on it because
 * each value goes to a numbered placeholder. Writes read the model through its getters;
 * loadFromCursor fills a model from newInstance through its setters. Update, delete and exists
 * find a row by id alone.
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
 * table TableDialogBean 的表字段结构、方法等
 */
@SuppressWarnings("ALL")
public final class TableDialogBean_Table extends ModelAdapter<TableDialogBean> {
  /**
   * Primary-key column: getPrimaryConditionClause, the update WHERE clause and the delete
   * statement all match on it.
   */
  public static final Property<String> id = new Property<String>(TableDialogBean.class, "id");

  public static final Property<Integer> style = new Property<Integer>(TableDialogBean.class, "style");

  public static final Property<Integer> type = new Property<Integer>(TableDialogBean.class, "type");

  public static final Property<Integer> count = new Property<Integer>(TableDialogBean.class, "count");

  public static final Property<String> preEvents = new Property<String>(TableDialogBean.class, "preEvents");

  public static final Property<String> picture = new Property<String>(TableDialogBean.class, "picture");

  public static final Property<String> h5Url = new Property<String>(TableDialogBean.class, "h5Url");

  public static final Property<String> startTime = new Property<String>(TableDialogBean.class, "startTime");

  public static final Property<String> endTime = new Property<String>(TableDialogBean.class, "endTime");

  public static final Property<String> clickEvent = new Property<String>(TableDialogBean.class, "clickEvent");

  public static final Property<String> title = new Property<String>(TableDialogBean.class, "title");

  public static final Property<String> content = new Property<String>(TableDialogBean.class, "content");

  public static final Property<String> buttonLeft = new Property<String>(TableDialogBean.class, "buttonLeft");

  public static final Property<String> buttonMiddle = new Property<String>(TableDialogBean.class, "buttonMiddle");

  public static final Property<String> buttonRight = new Property<String>(TableDialogBean.class, "buttonRight");

  public static final Property<Integer> closeDialogType = new Property<Integer>(TableDialogBean.class, "closeDialogType");

  public static final Property<String> dialogRule = new Property<String>(TableDialogBean.class, "dialogRule");

  public static final Property<String> h5view = new Property<String>(TableDialogBean.class, "h5view");

  /**
   * Eighteen properties in the order of getCompiledStatementQuery and getCreationQuery; a column
   * added to the table needs a matching entry here, in getProperty, in each bind method and in
   * loadFromCursor.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,style,type,count,preEvents,picture,h5Url,startTime,endTime,clickEvent,title,content,buttonLeft,buttonMiddle,buttonRight,closeDialogType,dialogRule,h5view};

  public TableDialogBean_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<TableDialogBean> getModelClass() {
    return TableDialogBean.class;
  }

  @Override
  public final String getTableName() {
    return "`TableDialogBean`";
  }

  @Override
  public final TableDialogBean newInstance() {
    return new TableDialogBean();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Adds backticks when absent, so "h5Url" becomes "`h5Url`" and returns the h5Url property; a
    // name that is not one of the eighteen columns reaches the exception.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`style`": {
        return style;
      }
      case "`type`": {
        return type;
      }
      case "`count`": {
        return count;
      }
      case "`preEvents`": {
        return preEvents;
      }
      case "`picture`": {
        return picture;
      }
      case "`h5Url`": {
        return h5Url;
      }
      case "`startTime`": {
        return startTime;
      }
      case "`endTime`": {
        return endTime;
      }
      case "`clickEvent`": {
        return clickEvent;
      }
      case "`title`": {
        return title;
      }
      case "`content`": {
        return content;
      }
      case "`buttonLeft`": {
        return buttonLeft;
      }
      case "`buttonMiddle`": {
        return buttonMiddle;
      }
      case "`buttonRight`": {
        return buttonRight;
      }
      case "`closeDialogType`": {
        return closeDialogType;
      }
      case "`dialogRule`": {
        return dialogRule;
      }
      case "`h5view`": {
        return h5view;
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
      TableDialogBean model) {
    // Keys use the backticked column names from getCreationQuery; one put per column, eighteen in
    // all.
    values.put("`id`", model.getId());
    values.put("`style`", model.getStyle());
    values.put("`type`", model.getType());
    values.put("`count`", model.getCount());
    values.put("`preEvents`", model.getPreEvents());
    values.put("`picture`", model.getPicture());
    values.put("`h5Url`", model.getH5Url());
    values.put("`startTime`", model.getStartTime());
    values.put("`endTime`", model.getEndTime());
    values.put("`clickEvent`", model.getClickEvent());
    values.put("`title`", model.getTitle());
    values.put("`content`", model.getContent());
    values.put("`buttonLeft`", model.getButtonLeft());
    values.put("`buttonMiddle`", model.getButtonMiddle());
    values.put("`buttonRight`", model.getButtonRight());
    values.put("`closeDialogType`", model.getCloseDialogType());
    values.put("`dialogRule`", model.getDialogRule());
    values.put("`h5view`", model.getH5view());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      TableDialogBean model, int start) {
    // Slot n + start holds the n-th column of getCompiledStatementQuery: with start 0, id lands in
    // slot 1 and h5view in slot 18, and a shifted slot would write a value into the wrong column.
    statement.bindStringOrNull(1 + start, model.getId());
    // Slots 2 to 4 hold the integer columns style, type and count, bound as longs to match their
    // INTEGER type.
    statement.bindLong(2 + start, model.getStyle());
    statement.bindLong(3 + start, model.getType());
    statement.bindLong(4 + start, model.getCount());
    statement.bindStringOrNull(5 + start, model.getPreEvents());
    statement.bindStringOrNull(6 + start, model.getPicture());
    statement.bindStringOrNull(7 + start, model.getH5Url());
    statement.bindStringOrNull(8 + start, model.getStartTime());
    statement.bindStringOrNull(9 + start, model.getEndTime());
    statement.bindStringOrNull(10 + start, model.getClickEvent());
    statement.bindStringOrNull(11 + start, model.getTitle());
    statement.bindStringOrNull(12 + start, model.getContent());
    statement.bindStringOrNull(13 + start, model.getButtonLeft());
    statement.bindStringOrNull(14 + start, model.getButtonMiddle());
    statement.bindStringOrNull(15 + start, model.getButtonRight());
    // closeDialogType, at slot 16, is the only integer column after the text run that starts at
    // slot 5.
    statement.bindLong(16 + start, model.getCloseDialogType());
    statement.bindStringOrNull(17 + start, model.getDialogRule());
    statement.bindStringOrNull(18 + start, model.getH5view());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement,
      TableDialogBean model) {
    // Slots 1 to 18 fill the SET list of getUpdateStatementQuery in column order; slot 19 fills
    // its WHERE clause.
    statement.bindStringOrNull(1, model.getId());
    statement.bindLong(2, model.getStyle());
    statement.bindLong(3, model.getType());
    statement.bindLong(4, model.getCount());
    statement.bindStringOrNull(5, model.getPreEvents());
    statement.bindStringOrNull(6, model.getPicture());
    statement.bindStringOrNull(7, model.getH5Url());
    statement.bindStringOrNull(8, model.getStartTime());
    statement.bindStringOrNull(9, model.getEndTime());
    statement.bindStringOrNull(10, model.getClickEvent());
    statement.bindStringOrNull(11, model.getTitle());
    statement.bindStringOrNull(12, model.getContent());
    statement.bindStringOrNull(13, model.getButtonLeft());
    statement.bindStringOrNull(14, model.getButtonMiddle());
    statement.bindStringOrNull(15, model.getButtonRight());
    statement.bindLong(16, model.getCloseDialogType());
    statement.bindStringOrNull(17, model.getDialogRule());
    statement.bindStringOrNull(18, model.getH5view());
    // Read from the same getter as slot 1, so an update writes the key back unchanged and only
    // touches the row already stored under this id.
    statement.bindStringOrNull(19, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement,
      TableDialogBean model) {
    // Binds the key as the sole placeholder of getDeleteStatementQuery.
    statement.bindStringOrNull(1, model.getId());
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Eighteen placeholders, one per listed column, in the order the bind methods fill them.
    return "INSERT INTO `TableDialogBean`(`id`,`style`,`type`,`count`,`preEvents`,`picture`,`h5Url`,`startTime`,`endTime`,`clickEvent`,`title`,`content`,`buttonLeft`,`buttonMiddle`,`buttonRight`,`closeDialogType`,`dialogRule`,`h5view`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The SET list names id as well, and the WHERE clause adds a nineteenth placeholder for the
    // key, matched by bindToUpdateStatement.
    return "UPDATE `TableDialogBean` SET `id`=?,`style`=?,`type`=?,`count`=?,`preEvents`=?,`picture`=?,`h5Url`=?,`startTime`=?,`endTime`=?,`clickEvent`=?,`title`=?,`content`=?,`buttonLeft`=?,`buttonMiddle`=?,`buttonRight`=?,`closeDialogType`=?,`dialogRule`=?,`h5view`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `TableDialogBean` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS skips creation when the table is present, so a column added here does not
    // reach an existing table through this query; the key is the text column id.
    return "CREATE TABLE IF NOT EXISTS `TableDialogBean`(`id` TEXT, `style` INTEGER, `type` INTEGER, `count` INTEGER, `preEvents` TEXT, `picture` TEXT, `h5Url` TEXT, `startTime` TEXT, `endTime` TEXT, `clickEvent` TEXT, `title` TEXT, `content` TEXT, `buttonLeft` TEXT, `buttonMiddle` TEXT, `buttonRight` TEXT, `closeDialogType` INTEGER, `dialogRule` TEXT, `h5view` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, TableDialogBean model) {
    // Lookups use the unquoted column names; a missing or NULL text column yields the cursor's
    // default instead of an exception.
    model.setId(cursor.getStringOrDefault("id"));
    // The integer columns use getIntOrDefault without a default argument, whereas
    // TableDialogAnalyBean_Table passes 0 explicitly.
    model.setStyle(cursor.getIntOrDefault("style"));
    model.setType(cursor.getIntOrDefault("type"));
    model.setCount(cursor.getIntOrDefault("count"));
    model.setPreEvents(cursor.getStringOrDefault("preEvents"));
    model.setPicture(cursor.getStringOrDefault("picture"));
    model.setH5Url(cursor.getStringOrDefault("h5Url"));
    model.setStartTime(cursor.getStringOrDefault("startTime"));
    model.setEndTime(cursor.getStringOrDefault("endTime"));
    model.setClickEvent(cursor.getStringOrDefault("clickEvent"));
    model.setTitle(cursor.getStringOrDefault("title"));
    model.setContent(cursor.getStringOrDefault("content"));
    model.setButtonLeft(cursor.getStringOrDefault("buttonLeft"));
    model.setButtonMiddle(cursor.getStringOrDefault("buttonMiddle"));
    model.setButtonRight(cursor.getStringOrDefault("buttonRight"));
    // closeDialogType is the last integer column, read the same way as style, type and count.
    model.setCloseDialogType(cursor.getIntOrDefault("closeDialogType"));
    model.setDialogRule(cursor.getStringOrDefault("dialogRule"));
    model.setH5view(cursor.getStringOrDefault("h5view"));
  }

  @Override
  public final boolean exists(TableDialogBean model, DatabaseWrapper wrapper) {
    // Counts rows whose id equals the model's id and reports whether any were found; the condition
    // comes from getPrimaryConditionClause.
    return SQLite.selectCountOf()
    .from(TableDialogBean.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(TableDialogBean model) {
    OperatorGroup clause = OperatorGroup.clause();
    // A single equality test on the key, which is the clause exists uses.
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
