// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.language.Operator (library not
// available here), written from this SDK's callers: "`column`=?" with its value, as made by
// Property.eq/is and used in where and set lists.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {

    private final String columnName;
    private final T value;

    /**
     * @param columnName the quoted column name
     */
    public Operator(String columnName, T value) {
        this.columnName = columnName;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> values) {
        // A null value is bound as SQL NULL, so as a condition it matches no row.
        query.append(columnName).append("=?");
        values.add(value);
    }
}
