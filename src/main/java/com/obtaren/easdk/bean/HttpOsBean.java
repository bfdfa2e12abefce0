package com.obtaren.easdk.bean;

import android.os.Build;

/**
 * Device facts sent with every request under "os". HttpBaseBean creates one per request, and the
 * constructor fills it from android.os.Build.
 */
public class HttpOsBean {
    private String osVersion;

    private String model;

    private String manufacturer;

    public HttpOsBean() {
        setOsVersion(Build.VERSION.RELEASE);
        setModel(Build.MODEL);
        setManufacturer(Build.MANUFACTURER);
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
}
