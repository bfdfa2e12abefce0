package com.obtaren.easdk.db;

import com.alibaba.fastjson.annotation.JSONField;
import com.obtaren.easdk.event.EventRuleBean;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Subscribed trigger rule: a row of table TableTriggerEventBean (columns as
 * TableTriggerEventBean_Table reads and binds them) and the shape fastjson reads the server's
 * trigger list into. eventBean is worked out after loading and is neither stored nor part of the
 * JSON.
 */
public class TableTriggerEventBean extends BaseModel {
    /**
     * Primary Key
     */
    private String id;
    /**
     * The rule, JSON of EventRuleBean
     */
    private String event;
    private String startTime;
    private String endTime;

    /**
     * event parsed
     */
    @JSONField(serialize = false, deserialize = false)
    private EventRuleBean eventBean;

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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public EventRuleBean getEventBean() {
        return eventBean;
    }

    public void setEventBean(EventRuleBean eventBean) {
        this.eventBean = eventBean;
    }
}
