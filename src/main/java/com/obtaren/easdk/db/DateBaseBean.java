/*
 * Holds the database name and schema version constants, plus a DBFlow migration that adds a TEXT
 * column named h5view to the TableDialogBean table.
 */
package com.obtaren.easdk.db;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

/**
 * @Description: 数据库表结构管理类
 */
public class DateBaseBean {
    /**
     * 本地数据的dataBase的名字
     */
    public static final String DB_NAME = "ObtarenEAData";
    /**
     * 修改数据库表的时候需要修改数值
     */
    public static final int DB_VERSION = 8;

    public static class Migration2TableDialogBean extends AlterTableMigration<TableDialogBean> {

        public Migration2TableDialogBean(Class<TableDialogBean> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // Runs before the migration executes; addColumn queues an ALTER TABLE that adds this
            // column.
            addColumn(SQLiteType.TEXT, "h5view");
        }
    }
}
