package com.obtaren.easdk.bean;

/**
 * Common part of every server response. code "0" means success; message explains a failure.
 */
public class BaseHttpResponseBean {
    private String code;

    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
