// Replacement for DBFlow 4's com.raizlabs.android.dbflow.config.FlowManager (library not
// available here), written from this SDK's callers: sets up the configured database holders, opens
// their databases, and finds the database and adapter of a model class.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FlowManager {

    private static volatile Context context;
    /**
     * Replaced whole, never changed in place, so lookups read it without a lock.
     */
    private static volatile Map<Class<? extends DatabaseHolder>, DatabaseHolder> holders = Collections.emptyMap();

    /**
     * Creates the config's holders not set up yet and opens their databases (creating or upgrading
     * them). A config with another context than the last one closes the databases set up so far
     * and starts over with that context.
     */
    public static synchronized void init(FlowConfig flowConfig) {
        Map<Class<? extends DatabaseHolder>, DatabaseHolder> newHolders = new LinkedHashMap<>(holders);
        if (context != flowConfig.getContext()) {
            for (DatabaseHolder holder : newHolders.values()) {
                for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
                    definition.close();
                }
            }
            newHolders.clear();
        }
        for (Class<? extends DatabaseHolder> holderClass : flowConfig.getDatabaseHolders()) {
            if (!newHolders.containsKey(holderClass)) {
                try {
                    newHolders.put(holderClass, holderClass.getDeclaredConstructor().newInstance());
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot create database holder " + holderClass.getName(), e);
                }
            }
        }
        context = flowConfig.getContext();
        holders = Collections.unmodifiableMap(newHolders);
        for (DatabaseHolder holder : new ArrayList<>(newHolders.values())) {
            for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
                definition.getWritableDatabase();
            }
        }
    }

    /**
     * @return the context of the last init, or null before it.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * @throws IllegalStateException when no registered database has the model class's table.
     */
    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        for (DatabaseHolder holder : holders.values()) {
            DatabaseDefinition definition = holder.getDatabaseForTable(table);
            if (definition != null) {
                return definition;
            }
        }
        throw new IllegalStateException("No database has a table for " + table.getName() + "; was FlowManager.init called?");
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }
}
