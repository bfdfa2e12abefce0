// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.language.SQLOperator (library not
// available here), written from this SDK's callers: a condition or assignment in a where/set list.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {

    /**
     * Appends this operator's SQL with a ? for each value, and adds those values, in order, to
     * values. Values are bound later, never written into the SQL.
     */
    void appendConditionToQuery(StringBuilder query, List<Object> values);
}
