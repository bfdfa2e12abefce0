/*
 * Maps TableBannerBean objects to rows of the TableBannerBean SQLite table for DBFlow: it exposes
 * each of the ten columns as a typed Property for query building, supplies the CREATE, INSERT,
 * UPDATE and DELETE SQL, binds model fields to statement parameters, and fills models back from
 * cursor rows. The id column is the primary key; exists and getPrimaryConditionClause use it to
 * find a model's row, and the update and delete statements end with WHERE id = ?. The column order
 * is repeated in ALL_COLUMN_PROPERTIES, the INSERT and UPDATE SQL and the bind methods, so adding
 * or reordering a column means changing all of them together.
 */
package com.obtaren.easdk.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class TableBannerBean_Table extends ModelAdapter<TableBannerBean> {
    /**
     * Primary Key
     */
    public static final Property<String> id;

    /**
     * Banner样式
     */
    public static final Property<Integer> style;

    /**
     * 广告位置
     */
    public static final Property<String> locationId;

    /**
     * 活动开始时间
     */
    public static final Property<String> startTime;

    /**
     * 活动结束时间
     */
    public static final Property<String> endTime;

    /**
     * 事件触发条件列表
     */
    public static final Property<String> events;

    /**
     * 事件数据的MD5
     */
    public static final Property<String> eventsMD5;

    /**
     * 点击事件
     */
    public static final Property<String> clickEvent;

    /**
     * 文本内容
     */
    public static final Property<String> content;

    /**
     * 多媒体资源
     */
    public static final Property<String> resource;

    static {
        // Each Property is built once when the class loads; query code such as the where clauses
        // in DaoManager uses these as column references.
        id = new Property<>(TableBannerBean.class, "id");

        style = new Property<>(TableBannerBean.class, "style");

        locationId = new Property<>(TableBannerBean.class, "locationId");

        startTime = new Property<>(TableBannerBean.class, "startTime");

        endTime = new Property<>(TableBannerBean.class, "endTime");

        events = new Property<>(TableBannerBean.class, "events");

        eventsMD5 = new Property<>(TableBannerBean.class, "eventsMD5");

        clickEvent = new Property<>(TableBannerBean.class, "clickEvent");

        content = new Property<>(TableBannerBean.class, "content");

        resource = new Property<>(TableBannerBean.class, "resource");
    }

    /**
     * Ordered like the INSERT column list; getAllColumnProperties returns this same array, so
     * writing into it changes it for every caller.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, style, locationId, startTime, endTime, events, eventsMD5, clickEvent, content, resource};

    public TableBannerBean_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<TableBannerBean> getModelClass() {
        return TableBannerBean.class;
    }

    @Override
    public final String getTableName() {
        return "`TableBannerBean`";
    }

    @Override
    public final TableBannerBean newInstance() {
        return new TableBannerBean();
    }

    @Override
    public final Property getProperty(String name) {
        // The name is wrapped in backticks when not already quoted, so both style and `style`
        // resolve to the same Property; any name outside the ten columns throws
        // IllegalArgumentException.
        final String columnName = QueryBuilder.quoteIfNeeded(name);
        switch (columnName) {
            case "`id`":
                return id;
            case "`style`":
                return style;
            case "`locationId`":
                return locationId;
            case "`startTime`":
                return startTime;
            case "`endTime`":
                return endTime;
            case "`events`":
                return events;
            case "`eventsMD5`":
                return eventsMD5;
            case "`clickEvent`":
                return clickEvent;
            case "`content`":
                return content;
            case "`resource`":
                return resource;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, TableBannerBean model) {
        // Keys carry backticks to match the quoted column names; style is put as a number and the
        // other nine columns as String values.
        values.put("`id`", model.getId());
        values.put("`style`", model.getStyle());
        values.put("`locationId`", model.getLocationId());
        values.put("`startTime`", model.getStartTime());
        values.put("`endTime`", model.getEndTime());
        values.put("`events`", model.getEvents());
        values.put("`eventsMD5`", model.getEventsMD5());
        values.put("`clickEvent`", model.getClickEvent());
        values.put("`content`", model.getContent());
        values.put("`resource`", model.getResource());
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, TableBannerBean model, int start) {
        // start shifts every index so these ten values can follow other parameters; with start 0
        // they fill placeholders 1 to 10 of the INSERT. bindStringOrNull turns a null field into
        // SQL NULL, while style is bound as a long.
        statement.bindStringOrNull(1 + start, model.getId());
        statement.bindLong(2 + start, model.getStyle());
        statement.bindStringOrNull(3 + start, model.getLocationId());
        statement.bindStringOrNull(4 + start, model.getStartTime());
        statement.bindStringOrNull(5 + start, model.getEndTime());
        statement.bindStringOrNull(6 + start, model.getEvents());
        statement.bindStringOrNull(7 + start, model.getEventsMD5());
        statement.bindStringOrNull(8 + start, model.getClickEvent());
        statement.bindStringOrNull(9 + start, model.getContent());
        statement.bindStringOrNull(10 + start, model.getResource());
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, TableBannerBean model) {
        // Placeholders 1 to 10 are the SET values in column order and placeholder 11 is the WHERE
        // id, so id is bound twice and an update writes the id back with its own value.
        statement.bindStringOrNull(1, model.getId());
        statement.bindLong(2, model.getStyle());
        statement.bindStringOrNull(3, model.getLocationId());
        statement.bindStringOrNull(4, model.getStartTime());
        statement.bindStringOrNull(5, model.getEndTime());
        statement.bindStringOrNull(6, model.getEvents());
        statement.bindStringOrNull(7, model.getEventsMD5());
        statement.bindStringOrNull(8, model.getClickEvent());
        statement.bindStringOrNull(9, model.getContent());
        statement.bindStringOrNull(10, model.getResource());
        statement.bindStringOrNull(11, model.getId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, TableBannerBean model) {
        // Only the key is bound, filling the single placeholder of the DELETE.
        statement.bindStringOrNull(1, model.getId());
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `TableBannerBean`(`id`,`style`,`locationId`,`startTime`,`endTime`,`events`,`eventsMD5`,`clickEvent`,`content`,`resource`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `TableBannerBean` SET `id`=?,`style`=?,`locationId`=?,`startTime`=?,`endTime`=?,`events`=?,`eventsMD5`=?,`clickEvent`=?,`content`=?,`resource`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `TableBannerBean` WHERE `id`=?";
    }

    @Override
    public final String getCreationQuery() {
        // PRIMARY KEY on id allows at most one row per id; with IF NOT EXISTS, running this
        // against an existing table leaves that table and its columns unchanged.
        return "CREATE TABLE IF NOT EXISTS `TableBannerBean`(`id` TEXT, `style` INTEGER, `locationId` TEXT, `startTime` TEXT, `endTime` TEXT, `events` TEXT, `eventsMD5` TEXT, `clickEvent` TEXT, `content` TEXT, `resource` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, TableBannerBean model) {
        // Columns are read by name, not position; a missing or NULL column yields null for the
        // string fields and 0 for style instead of an exception.
        model.setId(cursor.getStringOrDefault("id"));
        model.setStyle(cursor.getIntOrDefault("style"));
        model.setLocationId(cursor.getStringOrDefault("locationId"));
        model.setStartTime(cursor.getStringOrDefault("startTime"));
        model.setEndTime(cursor.getStringOrDefault("endTime"));
        model.setEvents(cursor.getStringOrDefault("events"));
        model.setEventsMD5(cursor.getStringOrDefault("eventsMD5"));
        model.setClickEvent(cursor.getStringOrDefault("clickEvent"));
        model.setContent(cursor.getStringOrDefault("content"));
        model.setResource(cursor.getStringOrDefault("resource"));
    }

    @Override
    public final boolean exists(TableBannerBean model, DatabaseWrapper wrapper) {
        // Counts rows matching the primary-key clause on the given wrapper; hasData is true when
        // that count is above zero, so a model whose id is already stored gives true.
        return SQLite.selectCountOf().from(TableBannerBean.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(TableBannerBean model) {
        // A single-condition group matching the model's id; exists uses it to pick out one row.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.getId()));
        return clause;
    }
}
