// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.language.Where (library not
// available here), written from this SDK's callers: a whole query with its conditions, run against
// the table's database. Every value is bound as a parameter.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {

    private final Class<T> table;
    private final String query;
    private final List<Object> values = new ArrayList<>();

    Where(Class<T> table, String start, List<Object> startValues, SQLOperator[] conditions) {
        this.table = table;
        values.addAll(startValues);
        StringBuilder builder = new StringBuilder(start);
        for (int i = 0; i < conditions.length; i++) {
            builder.append(i == 0 ? " WHERE " : " AND ");
            conditions[i].appendConditionToQuery(builder, values);
        }
        this.query = builder.toString();
    }

    /**
     * @return every row the SELECT gives, as new models (never null).
     */
    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> list = new ArrayList<>();
        FlowCursor cursor = FlowManager.getWritableDatabaseForTable(table).rawQuery(query, values.toArray());
        try {
            while (cursor.moveToNext()) {
                list.add(adapter.load(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * @return the first row the SELECT gives as a model, or null when there is none.
     */
    public T querySingle() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        FlowCursor cursor = FlowManager.getWritableDatabaseForTable(table).rawQuery(query, values.toArray());
        try {
            return cursor.moveToFirst() ? adapter.load(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * For a selectCountOf() query: true when it counts at least one row in the given database.
     */
    public boolean hasData(DatabaseWrapper databaseWrapper) {
        DatabaseStatement statement = bind(databaseWrapper.compileStatement(query));
        try {
            return statement.simpleQueryForLong() > 0;
        } finally {
            statement.close();
        }
    }

    /**
     * Runs an UPDATE or DELETE.
     */
    public void execute() {
        DatabaseStatement statement = bind(FlowManager.getWritableDatabaseForTable(table).compileStatement(query));
        try {
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private DatabaseStatement bind(DatabaseStatement statement) {
        for (int i = 0; i < values.size(); i++) {
            statement.bindObject(i + 1, values.get(i));
        }
        return statement;
    }
}
