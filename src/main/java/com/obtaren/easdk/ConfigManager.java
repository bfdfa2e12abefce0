/*
 * Process-wide holder of the SDK configuration and the push tokens, created lazily with
 * double-checked locking. It starts with a default ObtarenEaConfig until setObtarenEaConfig
 * replaces it. The base address comes from the config's explicit url when one is set, and
 * otherwise from its environment type.
 */
package com.obtaren.easdk;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK配置及推送token管理
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    private static final String ONLINE_URL = "https://ea-online.sdk.example";
    private static final String TEST_URL = "https://ea-test.sdk.example";
    private static final String DEV_URL = "https://ea-dev.sdk.example";

    private static ConfigManager sInstance = null;

    private ObtarenEaConfig obtarenEaConfig;

    private Map<String, String> pushToken = new HashMap<>();

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static ConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (ConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ConfigManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 构造函数，创建默认配置
     */
    private ConfigManager() {
        obtarenEaConfig = new ObtarenEaConfig();
    }

    public ObtarenEaConfig getObtarenEaConfig() {
        return obtarenEaConfig;
    }

    public void setObtarenEaConfig(ObtarenEaConfig obtarenEaConfig) {
        this.obtarenEaConfig = obtarenEaConfig;
    }

    public String getAppID() {
        return obtarenEaConfig.getAppKey();
    }

    public String getHttpUrl() {
        // A non-blank custom url wins; it is trimmed and one trailing slash is dropped, so " abc/
        // " gives "abc" but "abc//" gives "abc/".
        if (obtarenEaConfig.getUrl() != null && obtarenEaConfig.getUrl().trim().length() > 0) {
            String url = obtarenEaConfig.getUrl().trim();
            if (url.substring(url.length() - 1).equals("/")) {
                return url.substring(0, url.length() - 1);
            } else {
                return url;
            }
        } else if (obtarenEaConfig.getEnvType() == ObtarenEaConfig.EnvType.ENV_DEV) {
            return DEV_URL;
        } else if (obtarenEaConfig.getEnvType() == ObtarenEaConfig.EnvType.ENV_TEST) {
            return TEST_URL;
        } else {
            return ONLINE_URL;
        }
    }

    public Map<String, String> getPushToken() {
        return pushToken;
    }

    /**
     * Replaces the whole map, so items added earlier through setPushTokenItem are gone.
     */
    public void setPushToken(Map<String, String> pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * Keys are unique: putting the same key again overwrites the previous token.
     */
    public void setPushTokenItem(String key, String token) {
        pushToken.put(key, token);
    }
}
