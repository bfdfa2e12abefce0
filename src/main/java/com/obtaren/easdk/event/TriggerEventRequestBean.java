package com.obtaren.easdk.event;

import com.obtaren.easdk.bean.HttpBaseBean;

import java.util.List;

/**
 * Request body for the trigger subscription, the trigger upload and the banner lists. events is
 * set only when an event is uploaded.
 */
public class TriggerEventRequestBean extends HttpBaseBean {
    private int newUser;

    private String token;

    private String userId;

    private List<EventBean> events;

    public int getNewUser() {
        return newUser;
    }

    public void setNewUser(int newUser) {
        this.newUser = newUser;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<EventBean> getEvents() {
        return events;
    }

    public void setEvents(List<EventBean> events) {
        this.events = events;
    }
}
