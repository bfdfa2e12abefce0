/*
 * Plain settings holder passed at initialization, with enums for log level, push event type,
 * environment and push token source. Unset fields keep their defaults: online environment, VERBOSE
 * logging, an empty url, upload url and main page, automatic click handling on, and a null app
 * key.
 */
package com.obtaren.easdk;

/**
 * 初始化时所有参数配置对象
 */
public class ObtarenEaConfig {

    private static final String TAG = "ObtarenEaConfig";

    private String appKey;

    /**
     * ConfigManager uses this to pick a built-in base address when url is blank.
     */
    private EnvType envType = EnvType.ENV_ONLINE;

    private LogLevel logLevelType = LogLevel.VERBOSE;

    private String mainPage = "";

    /**
     * A non-blank value here overrides envType for the base address; ConfigManager trims it and
     * drops one trailing slash.
     */
    private String url = "";

    private String uploadUrl = "";

    private Boolean autoHandleClick = true;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public EnvType getEnvType() {
        return envType;
    }

    public void setEnvType(EnvType envType) {
        this.envType = envType;
    }

    public LogLevel getLogLevelType() {
        return logLevelType;
    }

    public void setLogLevelType(LogLevel logLevelType) {
        this.logLevelType = logLevelType;
    }

    public String getMainPage() {
        return mainPage;
    }

    public void setMainPage(String mainPage) {
        this.mainPage = mainPage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUploadURL(String url) {
        uploadUrl = url;
    }

    public String getUploadURL() {
        return uploadUrl;
    }

    public Boolean getAutoHandleClick() {
        return autoHandleClick;
    }

    public void setAutoHandleClick(Boolean autoHandleClick) {
        this.autoHandleClick = autoHandleClick;
    }

    /**
     * 日志等级
     */
    public enum LogLevel {
        /**
         * Numeric codes rise with severity, from NONE at 1 to ERROR at 6; the value is stored, but
         * the enum exposes no accessor for it.
         */
        NONE(1),
        VERBOSE(2),
        DEBUG(3),
        INFO(4),
        WARN(5),
        ERROR(6);
        private final int value;

        LogLevel(int value) {
            this.value = value;
        }

    }

    /**
     * Push事件类型
     */
    public enum PushEventType {
        PUSH_RECEIVE, PUSH_CLICK
    }

    /**
     * 环境类型
     */
    public enum EnvType {
        ENV_DEV,
        ENV_TEST,
        ENV_ONLINE
    }

    public enum pushTokenType {
        TOKEN_TYPE_HUAWEI,
        TOKEN_TYPE_XIAOMI,
        TOKEN_TYPE_OPPO,
        TOKEN_TYPE_VIVO,
        TOKEN_TYPE_MEIZU,
        TOKEN_TYPE_JPUSH,
        TOKEN_TYPE_GETUI,
        TOKEN_TYPE_BAIDU,
        TOKEN_TYPE_ALIYUN,
        TOKEN_TYPE_XINGE
    }
}
