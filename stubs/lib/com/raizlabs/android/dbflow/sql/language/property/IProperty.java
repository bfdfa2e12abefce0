// Replacement for DBFlow 4's com.raizlabs.android.dbflow.sql.language.property.IProperty (library
// not available here), written from this SDK's callers: the type of the _Table adapters' column
// lists.
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column of a model's table.
 */
public interface IProperty {
}
