/*
 * Holds an SDK version string and an HttpOsBean; the constructor presets the version to a fixed
 * literal and attaches a new HttpOsBean, so a fresh instance has both fields filled.
 */
package com.obtaren.easdk.bean;

public class HttpBaseBean {
    private String sdkVersion;

    private HttpOsBean os;

    public HttpBaseBean() {
        setSdkVersion("2.2.7");
        HttpOsBean osBean = new HttpOsBean();
        setOs(osBean);
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public HttpOsBean getOs() {
        return os;
    }

    public void setOs(HttpOsBean os) {
        this.os = os;
    }
}
