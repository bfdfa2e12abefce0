// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.language.property.Property (library
// not available here), written from this SDK's callers: a table column that makes "column = value"
// operators.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {

    private final String columnName;

    /**
     * @param table      the model class whose table has this column
     * @param columnName the column's name as in the table
     */
    public Property(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    /**
     * @return "`column`=?" with value to bind, for a where or set list.
     */
    public Operator<T> eq(T value) {
        return new Operator<>(QueryBuilder.quoteIfNeeded(columnName), value);
    }

    /**
     * Same as {@link #eq(Object)}.
     */
    public Operator<T> is(T value) {
        return eq(value);
    }
}
