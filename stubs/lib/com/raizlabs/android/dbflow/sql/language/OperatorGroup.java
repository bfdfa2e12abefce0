// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.language.OperatorGroup (library not
// available here), written from this SDK's callers: conditions joined by AND, as the _Table
// adapters build their primary key clause.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class OperatorGroup implements SQLOperator {

    private final List<SQLOperator> conditions = new ArrayList<>();

    /**
     * @return a new, empty group.
     */
    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    /**
     * Adds a condition that must hold as well as the earlier ones.
     */
    public OperatorGroup and(SQLOperator sqlOperator) {
        conditions.add(sqlOperator);
        return this;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> values) {
        query.append("(");
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                query.append(" AND ");
            }
            conditions.get(i).appendConditionToQuery(query, values);
        }
        query.append(")");
    }
}
