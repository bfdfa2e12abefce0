/*
 * Holds the banner location ID that ExampleActivity sets before passing the config to loadBanner.
 */
package com.obtaren.easdk;

/**
 * 加载banner时的配置对象，locationID 为广告位id
 */
public class ObtarenBannerConfig {

    private String locationID;

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }
}
