/*
 * Sends one key/value push entry for the stored user to the configured server as a JSON POST. It
 * combines the login token, the user ID saved in preferences and the pair nested as {"push": {key:
 * value}}, then leaves the response unhandled.
 */
package com.obtaren.easdk.event;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.obtaren.easdk.ConfigManager;
import com.obtaren.easdk.ContextManager;
import com.obtaren.easdk.login.LoginManager;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.NetworkCommUtils;
import com.obtaren.easdk.util.PreferencesUtils;
import com.raizlabs.android.dbflow.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class UploadPushMessage {
    private static final String TAG = "UploadPushMessage";

    private static final String PUSH_URL = "/push/sdk/push?";

    public void uploadPush(String key, String value) {
        Context context = ContextManager.getContext();
        // Preferences cannot be read without a context, so the call silently does nothing.
        if (context == null) {
            return;
        }


        PushMessageRequestBean bean = new PushMessageRequestBean();
        bean.setToken(LoginManager.getInstance().getToken());

        String userID = PreferencesUtils.getString(context, "xwho", "");
        LogUtils.d(TAG, "userID = " + userID);
        // A missing "xwho" entry yields the empty default, so the upload is skipped and only an
        // error is logged.
        if (StringUtils.isNullOrEmpty(userID)) {
            LogUtils.e(TAG, "userID is empty");
            return;
        }
        bean.setUserId(userID);

        HashMap<String, String> pushItem = new HashMap<>();
        Map<String, Map<String, String>> pushInfo = new HashMap<>();

        pushItem.put(key, value);
        // A new map is built per call, so each request carries exactly one entry.
        pushInfo.put("push", pushItem);

        bean.setPush(pushInfo);

        String json = JSON.toJSONString(bean);
        // The path ends in "?" but no query parameters are appended.
        NetworkCommUtils.httpPostRequest(ConfigManager.getInstance().getHttpUrl() + PUSH_URL, json, new NetworkCommUtils.httpRequestListener() {
            // Both callbacks are empty, so the caller learns nothing about success or failure.
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(int retCode, String msg) {
            }
        });
    }
}
