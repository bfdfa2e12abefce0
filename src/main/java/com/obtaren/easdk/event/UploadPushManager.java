/*
 * Sends the device's push token, WeChat identifiers and user-alias changes to the SDK server by
 * HTTP POST, each as a JSON body that also carries the login token from LoginManager. Push-token
 * uploads are deduplicated through a JSON array kept in preferences: a successful upload appends a
 * record, and a later call with the same user, key and value on the same GMT+08:00 calendar day is
 * skipped. A failed request, or a reply whose code is not "0", schedules the same call again after
 * a randomized delay. All three upload kinds share the one try counter inherited from the base
 * class, and a retry is scheduled only while that counter is at most 3.
 */
package com.obtaren.easdk.event;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtaren.easdk.BaseManager;
import com.obtaren.easdk.ConfigManager;
import com.obtaren.easdk.ContextManager;
import com.obtaren.easdk.bean.BaseHttpResponseBean;
import com.obtaren.easdk.login.LoginManager;
import com.obtaren.easdk.util.CommonUtils;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.NetworkCommUtils;
import com.obtaren.easdk.util.PreferencesUtils;
import com.obtaren.easdk.util.ThreadUtils;
import com.raizlabs.android.dbflow.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class UploadPushManager extends BaseManager {

    private static final String TAG = "UploadPushManager";

    private static final String PUSH_URL = "/push/sdk/token";
    private static final String ALIAS_URL = "/push/sdk/alias";
    private static final String WECHAT_URL = "/push/wechat/user/profile";

    /**
     * Preferences key of the JSON array of upload records; each element holds user, key, value and
     * time, the last in epoch milliseconds.
     */
    private static final String KEY_UPLOAD_PUSH_RECORD = "upload_push_record";

    /**
     * Turns epoch milliseconds into a yyyy-MM-dd day in the fixed GMT+08:00 zone, so record expiry
     * and matching do not depend on the device time zone; for example an upload at 17:00 UTC
     * already counts toward the next day.
     */
    private String getDay(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return simpleDateFormat.format(new Date(timestamp));
    }

    /**
     * Drops records from earlier days, then appends one for this upload, so the stored array only
     * holds the current day's entries. An entry equal to an existing one is appended again, not
     * replaced. On any parse or preference error the error is logged and nothing is written.
     */
    private void updatePushRecord(Context context, String userID, String pushKey, String pushValue) {
        try {
            String value = PreferencesUtils.getString(context, KEY_UPLOAD_PUSH_RECORD, "");
            JSONArray ja;
            if (TextUtils.isEmpty(value)) {
                ja = new JSONArray();
            } else {
                ja = JSONArray.parseArray(value);
            }

            // 移除已过期记录
            for (int i = ja.size() - 1; i >= 0; i--) {
                JSONObject jo = ja.getJSONObject(i);
                long time = jo.getLong("time");
                if (!TextUtils.equals(getDay(time), getDay(System.currentTimeMillis()))) {
                    ja.remove(i);
                }
            }

            JSONObject jo = new JSONObject();
            jo.put("user", userID);
            jo.put("key", pushKey);
            jo.put("value", pushValue);
            jo.put("time", System.currentTimeMillis());
            ja.add(jo);

            PreferencesUtils.putString(context, KEY_UPLOAD_PUSH_RECORD, ja.toJSONString());
        } catch (Exception e) {
            LogUtils.e(TAG, "updatePushRecord:", e);
        }
    }

    /**
     * True only when a stored record matches user, key and value exactly and its time falls on
     * today's GMT+08:00 day; an empty preference, no match or any parse error gives false, so the
     * upload goes ahead.
     */
    private boolean isIgnore(Context context, String userID, String pushKey, String pushValue) {
        try {
            String value = PreferencesUtils.getString(context, KEY_UPLOAD_PUSH_RECORD, "");
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            JSONArray ja = JSONArray.parseArray(value);
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String user = jo.getString("user");
                if (TextUtils.equals(userID, user)) {
                    String key = jo.getString("key");
                    if (TextUtils.equals(key, pushKey)) {
                        String val = jo.getString("value");
                        if (TextUtils.equals(val, pushValue)) {
                            long time = jo.getLong("time");
                            if (TextUtils.equals(getDay(time), getDay(System.currentTimeMillis()))) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isIgnore:", e);
        }

        return false;
    }

    public void uploadPush(final String pushKey, final String pushValue) {
        final Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }

        // The item is handed to ConfigManager before the same-day check, so it is kept there even
        // when the upload is skipped.
        ConfigManager.getInstance().setPushTokenItem(pushKey, pushValue);
        final String userID = PreferencesUtils.getString(context, "xwho", "");
        // An empty user ID is only logged, not rejected, so the request and its record carry the
        // empty ID.
        if (StringUtils.isNullOrEmpty(userID)) {
            LogUtils.e(TAG, "userID is empty");
        }
        if (isIgnore(context, userID, pushKey, pushValue)) {
            LogUtils.i(TAG, "upload push ignored");
            return;
        }

        PushMessageRequestBean bean = new PushMessageRequestBean();
        bean.setToken(LoginManager.getToken());
        bean.setUserId(userID);
        HashMap<String, String> pushItem = new HashMap<>();
        pushItem.put(pushKey, pushValue);
        bean.setPush(pushItem);
        final String url = ConfigManager.getInstance().getHttpUrl() + PUSH_URL;
        // If serialization throws, json stays null and the request is still sent with it.
        String json = null;
        try {
            json = JSON.toJSONString(bean);
            LogUtils.i(TAG, "uploadPush json = " + json + "；" + " url = " + url);
        } catch (Throwable e1) {
            LogUtils.e(TAG, "uploadPush:", e1);
        }
        NetworkCommUtils.httpPostRequest(url, json, new NetworkCommUtils.httpRequestListener() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LogUtils.e(TAG, PUSH_URL + " code = " + errorCode + "; " + "message = " + errorMessage);
                retryUploadToken(pushKey, pushValue);
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.i(TAG, PUSH_URL + " message = " + response);
                try {
                    BaseHttpResponseBean bean = JSON.parseObject(response, BaseHttpResponseBean.class);
                    // Only code "0" writes the dedup record; any other code retries, and a reply
                    // without a code throws and is only logged, with neither a retry nor a record.
                    if (!bean.getCode().equals("0")) {
                        retryUploadToken(pushKey, pushValue);
                    } else {
                        updatePushRecord(context, userID, pushKey, pushValue);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "uploadPush:", e);
                }
            }
        });
    }

    /**
     * Unlike uploadPush, this returns without sending when no user ID is stored, and keeps no
     * record of what was sent, so each call posts again. A null or empty unionId is sent as an
     * empty string, while appId and openId are sent as given.
     */
    public void uploadWeChatId(final String unionId, final String appId, final String openId) {
        final Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }

        final String userID = PreferencesUtils.getString(context, "xwho", "");
        if (TextUtils.isEmpty(userID)) {
            LogUtils.e(TAG, "uploadWeChatId userID is empty");
            return;
        }
        WeChatBean bean = new WeChatBean();
        bean.setToken(LoginManager.getToken());
        if (!TextUtils.isEmpty(unionId)) {
            bean.setUnionId(unionId);
        } else {
            bean.setUnionId("");
        }
        bean.setAppId(appId);
        bean.setOpenId(openId);
        bean.setXwho(userID);
        final String url = ConfigManager.getInstance().getHttpUrl() + WECHAT_URL;
        String json = null;
        try {
            json = JSON.toJSONString(bean);
            LogUtils.i(TAG, "uploadWeChatId json = " + json + "；" + " url = " + url);
        } catch (Throwable e1) {
            LogUtils.e(TAG, "uploadWeChatId:", e1);
        }
        NetworkCommUtils.httpPostRequest(url, json, new NetworkCommUtils.httpRequestListener() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LogUtils.e(TAG, WECHAT_URL + " code = " + errorCode + "; " + "message = " + errorMessage);
                retryUploadWeChat(unionId, appId, openId);
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.i(TAG, WECHAT_URL + " message = " + response);
                try {
                    BaseHttpResponseBean bean = JSON.parseObject(response, BaseHttpResponseBean.class);
                    // A success writes nothing locally; only a non-"0" code triggers a retry.
                    if (!bean.getCode().equals("0")) {
                        retryUploadWeChat(unionId, appId, openId);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "uploadWeChatId:", e);
                }
            }
        });
    }

    /**
     * Moves push registration from oldUserId to newUserId, sending the push token data held by
     * ConfigManager rather than a single item. It does not check a stored user ID and records
     * nothing locally.
     */
    public void pushAlias(final String oldUserId, final String newUserId) {
        Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }
        UserAliasRequestBean bean = new UserAliasRequestBean();
        bean.setToken(LoginManager.getToken());
        bean.setUserId(oldUserId);
        bean.setNewUserId(newUserId);
        bean.setPush(ConfigManager.getInstance().getPushToken());
        String url = ConfigManager.getInstance().getHttpUrl() + ALIAS_URL;
        String json = null;
        try {
            json = JSON.toJSONString(bean);
            LogUtils.i(TAG, "pushAlias json = " + json + "；" + " url = " + url);
        } catch (Throwable e1) {
            LogUtils.e(TAG, "pushAlias:", e1);
        }
        NetworkCommUtils.httpPostRequest(url, json, new NetworkCommUtils.httpRequestListener() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LogUtils.e(TAG, ALIAS_URL + " code = " + errorCode + "; " + "message = " + errorMessage);

                retryUploadAlias(oldUserId, newUserId);
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.i(TAG, ALIAS_URL + " message = " + response);
                try {
                    BaseHttpResponseBean bean = JSON.parseObject(response, BaseHttpResponseBean.class);
                    if (!bean.getCode().equals("0")) {
                        retryUploadAlias(oldUserId, newUserId);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "pushAlias:", e);
                }
            }
        });
    }

    /**
     * Raises the shared counter first and returns once it passes 3; if the counter starts at 0,
     * counts 1, 2 and 3 each schedule uploadPush again and the fourth failure stops. The delay is
     * a random value built from the retry delay for the current count.
     */
    private void retryUploadToken(final String pushKey, final String pushValue) {
        setTryCount(getTryCount() + 1);
        LogUtils.i(TAG, "retry count = " + getTryCount());
        if (getTryCount() > 3) {
            return;
        }
        ThreadUtils.getInstance().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The rerun repeats the whole call, so it re-reads the user ID and login
                        // token and goes through the same-day check again.
                        uploadPush(pushKey, pushValue);
                    }
                },
                CommonUtils.getRandom(NetworkCommUtils.getRetryDelay(getTryCount())));
    }

    /**
     * Same scheme as retryUploadToken without logging the count; since the counter is shared,
     * failures of the other upload kinds use up retries left here.
     */
    private void retryUploadAlias(final String oldUserId, final String newUserId) {
        setTryCount(getTryCount() + 1);
        if (getTryCount() > 3) {
            return;
        }
        ThreadUtils.getInstance().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        pushAlias(oldUserId, newUserId);
                    }
                },
                CommonUtils.getRandom(NetworkCommUtils.getRetryDelay(getTryCount())));
    }

    private void retryUploadWeChat(final String unionId, final String appId, final String openId) {
        setTryCount(getTryCount() + 1);
        LogUtils.i(TAG, "retry count = " + getTryCount());
        if (getTryCount() > 3) {
            return;
        }
        ThreadUtils.getInstance().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The rerun again requires a stored user ID and returns early without one.
                        uploadWeChatId(unionId, appId, openId);
                    }
                },
                CommonUtils.getRandom(NetworkCommUtils.getRetryDelay(getTryCount())));
    }
}
