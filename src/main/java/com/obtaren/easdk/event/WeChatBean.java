/*
 * Holds five string values sent as one request body, inheriting whatever HttpBaseBean adds. Each
 * setter stores its argument as given and each getter returns it, with no checks or defaults, so
 * any field left unset stays null.
 */
package com.obtaren.easdk.event;

import com.obtaren.easdk.bean.HttpBaseBean;

/**
 * Request body for the WeChat ids of the user xwho.
 */
public class WeChatBean extends HttpBaseBean {
    private String token;

    private String unionId;

    private String appId;

    private String openId;

    private String xwho;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getXwho() {
        return xwho;
    }

    public void setXwho(String xwho) {
        this.xwho = xwho;
    }
}
