// Replacement for DBFlow 4's com.raizlabs.android.dbflow.structure.BaseModel (library not
// available here), written from this SDK's callers: a table model that saves and deletes itself
// through its registered _Table adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Has no getters on purpose: fastjson reads and writes the subclasses as plain beans.
 */
public class BaseModel {

    /**
     * Updates this model's row when one with its key exists, else inserts it.
     *
     * @return true when a row was written.
     */
    @SuppressWarnings("unchecked")
    public boolean save() {
        return ((ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass())).save(this);
    }

    /**
     * Deletes the row with this model's key.
     *
     * @return true when a row was deleted.
     */
    @SuppressWarnings("unchecked")
    public boolean delete() {
        return ((ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass())).delete(this);
    }
}
