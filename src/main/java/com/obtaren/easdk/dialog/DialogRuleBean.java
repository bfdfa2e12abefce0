package com.obtaren.easdk.dialog;

/**
 * One entry of TableDialogBean's dialogRule JSON array, read by DialogManager.checkActivityRule.
 * eventType is "click" or "close"; type is 1 (only once), 2 (at most count times) or 3 (every
 * time); intervalType "day" or "hour" with intervalValue units must pass after the last show.
 * intervalValue is a long so that the millisecond product of a long interval does not overflow.
 */
public class DialogRuleBean {
    private String eventType;

    private int type;

    private int count;

    private String intervalType;

    private long intervalValue;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getIntervalType() {
        return intervalType;
    }

    public void setIntervalType(String intervalType) {
        this.intervalType = intervalType;
    }

    public long getIntervalValue() {
        return intervalValue;
    }

    public void setIntervalValue(long intervalValue) {
        this.intervalValue = intervalValue;
    }
}
