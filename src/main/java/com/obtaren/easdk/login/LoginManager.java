/*
 * Logs the SDK in with the app key and the stored user ID, then stores the server's token and
 * daily dialog limit in preferences for the static getters that other managers such as
 * UploadPushManager read. init must run first, since it sets the app key and listener that
 * register reads and calls back. A successful reply reports through the listener whether activity
 * data needs refreshing, which checkUpdateTime decides from the server's update time and the day
 * of the last pull. Transport failures notify the listener and schedule a randomized delayed retry
 * while the shared try counter stays at most 3.
 */
package com.obtaren.easdk.login;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.obtaren.easdk.BaseManager;
import com.obtaren.easdk.ConfigManager;
import com.obtaren.easdk.ContextManager;
import com.obtaren.easdk.util.CommonUtils;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.NetworkCommUtils;
import com.obtaren.easdk.util.PreferencesUtils;
import com.obtaren.easdk.util.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginManager extends BaseManager {
    private static final String TAG = "LoginManager";

    /**
     * 登陆接口 URL
     */
    public static final String LOGIN_URL = "/push/sdk/login";
    /**
     * 服务器返回 token
     */
    private static final String EA_LOGIN_TOKEN = "ea_login_token";
    /**
     * 服务器返回 最大弹框次数
     */
    private static final String EA_DAY_MAX_COUNT_DIALOG = "ea_max_count";

    /**
     * Keys of the last seen activity update time and of the day (yyyy:MM:dd) of the last pull,
     * read and written only by checkUpdateTime.
     */
    private static final String EA_PROJECT_UPDATE_TIME = "ea_update_time";
    private static final String EA_LAST_QUERY_TIME = "ea_last_query_time";

    /**
     * 项目 APP KEY
     */
    private String mAppKey;

    /**
     * 登陆接口回调 listener
     */
    private LoginListener mListener;

    public interface LoginListener {
        void success(boolean update);

        void failed();
    }

    /**
     * SDK 登录初始化 获取展示次数规则
     */
    public void init(String appKey, LoginListener listener) {
        mAppKey = appKey;
        mListener = listener;
        // Key and listener are set before register, since the request body and both callbacks read
        // them.
        register();
    }

    /**
     * 获取 服务端返回的登录 token
     *
     * @return 返回值
     */
    public static String getToken() {
        // Returns an empty string when no context is set or no login has stored a token; the empty
        // case is logged but still returned, so callers send it as is.
        Context context = ContextManager.getContext();
        if (null == context) {
            return "";
        }
        String value = PreferencesUtils.getString(context, EA_LOGIN_TOKEN, "");

        if (null == value || value.isEmpty()) {
            LogUtils.e(TAG, "token is null");
        }

        return value;
    }

    /**
     * 获取 服务器返回 一天最多触发 弹框次数
     *
     * @return 返回值
     */
    public static int getImpDialogMaxCount() {
        // Zero both before a login has succeeded and when no context is set.
        Context context = ContextManager.getContext();
        if (null == context) {
            return 0;
        }
        return PreferencesUtils.getInt(context, EA_DAY_MAX_COUNT_DIALOG, 0);
    }

    /**
     * Builds the body from mAppKey and the stored user ID, which is empty when none is stored;
     * returns null if serialization throws.
     */
    private String getLoginPostData() {
        String postDataToEncode = null;
        try {
            LoginRequestBean bean = new LoginRequestBean();
            bean.setAppKey(mAppKey);

            // 获取 XWho
            String id = "";
            Context context = ContextManager.getContext();
            if (context != null) {
                id = PreferencesUtils.getString(context, "xwho", "");
            }
            LogUtils.d(TAG, "userID = " + id);
            bean.setUserId(id);
            postDataToEncode = JSON.toJSONString(bean);
            LogUtils.i(TAG, "register POST DATA = " + postDataToEncode);
        } catch (Throwable e) {
            LogUtils.e(TAG, "getLoginPostData:", e);
        }
        return postDataToEncode;
    }

    /**
     * 登录服务端，获取 token 及展示规则
     */
    private void register() {
        final Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }

        // Only the main process logs in; in other processes neither listener callback is called.
        if (!CommonUtils.isMainProcess(context)) {
            LogUtils.d(TAG, "process is not Main, not register list");
            return;
        }
        //服务器地址
        LogUtils.i(TAG, "URL = " + ConfigManager.getInstance().getHttpUrl() + LOGIN_URL);

        NetworkCommUtils.httpPostRequest(ConfigManager.getInstance().getHttpUrl() + LOGIN_URL, getLoginPostData(), new NetworkCommUtils.httpRequestListener() {
            @Override
            public void onFailure(int errorCode, String response) {
                LogUtils.e(TAG, LOGIN_URL + " onFailue:" + response);
                // The listener hears of every failed attempt, so with the counter starting at 0 it
                // gets failed() up to four times for one init. A reply with a non-"0" code or an
                // unparsable body also calls failed() but schedules no retry.
                mListener.failed();
                setTryCount(getTryCount() + 1);
                if (getTryCount() > 3) {
                    return;
                }
                ThreadUtils.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        register();
                    }
                }, CommonUtils.getRandom(NetworkCommUtils.getRetryDelay(getTryCount())));
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.i(TAG, LOGIN_URL + " response = " + response);
                try {
                    LoginResponseBean bean = JSON.parseObject(response, LoginResponseBean.class);
                    // If parsing throws, for example on a missing rule, the listener is told the
                    // login failed.
                    if (bean.getCode().equals("0")) {
                        //登录成功
                        String token = bean.getToken();
                        // The token is saved before the rule is read, so it stays stored even when
                        // a missing rule then makes this branch fail.
                        PreferencesUtils.putString(context, EA_LOGIN_TOKEN, token);
                        int maxCount = bean.getRule().getDayDialogMaxCount();
                        LogUtils.i(TAG, "maxCount:" + maxCount);
                        PreferencesUtils.putInt(context, EA_DAY_MAX_COUNT_DIALOG, maxCount);
                        String updateTime = bean.getRule().getActivityUpdateTime();
                        LogUtils.i(TAG, "updateTime:" + updateTime);
                        mListener.success(checkUpdateTime(updateTime));
                    } else {
                        LogUtils.e(TAG, "errorCode = " + bean.getCode() + "; " + "errorMessage = " + bean.getMessage());
                        mListener.failed();
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "register:", e);
                    mListener.failed();
                }
            }
        });
    }

    /**
     * 检查活动是否有修改，或今天是否第一次拉取
     */
    private boolean checkUpdateTime(String updateTime) {
        boolean state = false;
        Context context = ContextManager.getContext();
        if (context == null) {
            return state;
        }
        // Uses the device's default time zone, unlike the GMT+08:00 days in UploadPushManager.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd");
        Date date = new Date(System.currentTimeMillis());
        String currentTime = simpleDateFormat.format(date);
        String lastTime = PreferencesUtils.getString(context, EA_PROJECT_UPDATE_TIME, "");
        String lastPullTime = PreferencesUtils.getString(ContextManager.getContext(), EA_LAST_QUERY_TIME, "");
        // True on the first check of a day or when the server's update time differs from the
        // stored one, and both are then saved; a second login on the same day with an unchanged
        // update time gives false. A null updateTime throws here, which the caller reports as a
        // failed login.
        if (!lastPullTime.equals(currentTime) || !updateTime.equals(lastTime)) {
            PreferencesUtils.putString(context, EA_PROJECT_UPDATE_TIME, updateTime);
            PreferencesUtils.putString(context, EA_LAST_QUERY_TIME, currentTime);
            state = true;
        }
        return state;
    }
}
