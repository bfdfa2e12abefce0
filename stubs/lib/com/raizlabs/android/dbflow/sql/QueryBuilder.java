// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.QueryBuilder (library not available
// here), written from this SDK's callers: only the name quoting the _Table adapters use.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    /**
     * Wraps a name in backticks unless it already is, so "id" and "`id`" both give "`id`".
     */
    public static String quoteIfNeeded(String name) {
        if (name != null && !(name.length() >= 2 && name.startsWith("`") && name.endsWith("`"))) {
            return "`" + name + "`";
        }
        return name;
    }
}
