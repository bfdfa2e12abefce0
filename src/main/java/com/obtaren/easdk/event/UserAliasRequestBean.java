package com.obtaren.easdk.event;

import com.obtaren.easdk.bean.HttpBaseBean;

import java.util.Map;

/**
 * Request body for the user alias: the old user id, the new one and every push token held.
 */
public class UserAliasRequestBean extends HttpBaseBean {
    private String token;

    private String userId;

    private String newUserId;

    private Map<String, String> push;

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

    public String getNewUserId() {
        return newUserId;
    }

    public void setNewUserId(String newUserId) {
        this.newUserId = newUserId;
    }

    public Map<String, String> getPush() {
        return push;
    }

    public void setPush(Map<String, String> push) {
        this.push = push;
    }
}
