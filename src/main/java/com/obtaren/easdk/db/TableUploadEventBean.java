package com.obtaren.easdk.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Tracked event waiting to be uploaded: a row of table TableUploadEventBean (columns as
 * TableUploadEventBean_Table reads and binds them).
 */
public class TableUploadEventBean extends BaseModel {
    /**
     * Primary Key, the time it was saved in milliseconds
     */
    private String id;
    /**
     * The event, JSON of EventBean
     */
    private String event;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
