/*
 * Holds one event as an app id, the xwho, xwhat and xwhen strings, and an xcontext map of extra
 * properties. Fastjson fills and reads it through these getters and setters, both when it parses
 * incoming event JSON and when it serializes events for upload or storage.
 */
package com.obtaren.easdk.event;

import java.util.Map;

public class EventBean {
    private String appid;
    private String xwho;
    private String xwhat;
    /**
     * UploadEventManager stores the calibrated time in milliseconds here, as a string.
     */
    private String xwhen;
    /**
     * UploadEventManager builds this map from the caller's properties merged with its shared
     * defaults.
     */
    private Map<String, Object> xcontext;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getXwho() {
        return xwho;
    }

    public void setXwho(String xwho) {
        this.xwho = xwho;
    }

    public String getXwhat() {
        return xwhat;
    }

    public void setXwhat(String xwhat) {
        this.xwhat = xwhat;
    }

    public String getXwhen() {
        return xwhen;
    }

    public void setXwhen(String xwhen) {
        this.xwhen = xwhen;
    }

    public Map<String, Object> getXcontext() {
        return xcontext;
    }

    public void setXcontext(Map<String, Object> xcontext) {
        this.xcontext = xcontext;
    }
}
