package com.obtaren.easdk.event;

import com.obtaren.easdk.bean.HttpBaseBean;

import java.util.Map;

/**
 * Request body for the push token upload. push maps the push type to its token.
 */
public class PushMessageRequestBean extends HttpBaseBean {
    private String token;

    private String userId;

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

    public Map<String, String> getPush() {
        return push;
    }

    public void setPush(Map<String, String> push) {
        this.push = push;
    }
}
