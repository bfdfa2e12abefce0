// Replacement for the analytics agent's ObtarenConfig (com.obtaren), the maker's other library,
// which cannot be had here. Written from this SDK's use of it.
package com.obtaren;

/**
 * The analytics agent's settings.
 */
public class ObtarenConfig {
    private String appKey;
    private String channel;
    private EncryptEnum encryptType;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEncryptType(EncryptEnum encryptType) {
        this.encryptType = encryptType;
    }
}
