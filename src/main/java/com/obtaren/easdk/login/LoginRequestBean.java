package com.obtaren.easdk.login;

import com.obtaren.easdk.bean.HttpBaseBean;

/**
 * Request body for the login: the project's app key and the stored user id.
 */
public class LoginRequestBean extends HttpBaseBean {
    private String appKey;

    private String userId;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
