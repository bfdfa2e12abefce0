package com.obtaren.easdk.dialog;

import com.obtaren.easdk.bean.HttpBaseBean;

/**
 * Request body for the dialog list. newUser is DaoManager's user state (0 for a new user).
 */
public class DialogRequestBean extends HttpBaseBean {
    private int newUser;

    private String token;

    private String userId;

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
}
