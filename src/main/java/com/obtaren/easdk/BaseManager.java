/*
 * Shared helpers for the SDK's managers: a retry counter, a check of whether now falls inside an
 * activity's time window, warming the image cache for a picture URL, and building the JSON request
 * body from the login token, the stored user ID and the user state. The time helpers parse
 * "yyyy-MM-dd HH:mm:ss" in the device's default time zone, and the helpers that need a context
 * return early when ContextManager has none.
 */
package com.obtaren.easdk;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.obtaren.easdk.db.DaoManager;
import com.obtaren.easdk.dialog.DialogRequestBean;
import com.obtaren.easdk.login.LoginManager;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.PreferencesUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BaseManager {
    private static final String TAG = "BaseManager";

    /**
     * 重试次数
     */
    private int tryCount = 0;

    /**
     * The retry count is only stored and read here; no method shown changes it.
     */
    public int getTryCount() {
        return tryCount;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    public void init() {
    }

    /**
     * 检查活动时间
     *
     * @return true 在活动时间范围内，应该点亮;false 不点亮
     */
    protected boolean checkActivityTime(String startTime, String endTime) {
        LogUtils.i(TAG, "checkActivityTime start");
        Calendar calendar = Calendar.getInstance();
        // If either bound is missing, the activity is treated as not active.
        if (startTime == null || startTime.isEmpty() || endTime == null || endTime.isEmpty()) {
            return false;
        } else {
            long lStartTime, lEndTime;
            try {
                // The end is parsed before the start on the same Calendar; a malformed string in
                // either throws ParseException and yields false.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime));
                lEndTime = calendar.getTimeInMillis();
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime));
                lStartTime = calendar.getTimeInMillis();
                // Both bounds are inclusive: the checks are strict, so a current time equal to the
                // start or the end still reaches the true return.
                if (System.currentTimeMillis() < lStartTime) {
                    return false;
                } else if (System.currentTimeMillis() > lEndTime) {
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
        }
        LogUtils.i(TAG, "checkActivityTime end, state = true");
        return true;
    }

    /**
     * 预加载图片
     *
     * @param urlString 图片地址
     */
    protected void downloadPicture(String urlString) {
        try {
            Context context = ContextManager.getContext();
            if (context == null) {
                return;
            }
            // fetch() only downloads into Picasso's cache, with no target view; a failed download
            // is ignored, and any exception is logged and swallowed.
            Picasso.with(context)
                    .load(urlString).fetch(new Callback() {
                @Override
                public void onSuccess() {
                    LogUtils.d(TAG, "pre download bitmap end");
                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "Picasso.download", e);
        }
    }

    protected String getPostData() {
        String result = null;
        try {
            // 拼装所有数据bean
            DialogRequestBean dialogRequestBean = new DialogRequestBean();
            String token = LoginManager.getToken();
            Context context = ContextManager.getContext();
            // Without a context the body is an empty string, while any throwable below leaves
            // result null, so callers see two different empty results.
            if (context == null) {
                return "";
            }
            String userID = PreferencesUtils.getString(context, "xwho", "");
            LogUtils.d(TAG, "userID = " + userID + "; token empty = " + (token == null || token.isEmpty()));
            // A missing user ID or token is only logged; the body is still built with the empty
            // values.
            if (userID == null || userID.isEmpty() || token == null || token.isEmpty()) {
                LogUtils.e(TAG, "userID or token is empty");
            }

            dialogRequestBean.setNewUser(DaoManager.getInstance().getUserState());
            dialogRequestBean.setToken(token);
            dialogRequestBean.setUserId(userID);
            result = JSON.toJSONString(dialogRequestBean);
        } catch (Throwable e) {
            LogUtils.e(TAG, "Base getPostData:", e);
        }
        return result;
    }

    /**
     * 将时间转换为毫秒
     *
     * @param time 日期字符串
     * @return 毫秒时间，为空或解析失败时返回0
     */
    protected long getLongCurrentTime(String time) {
        Calendar calendar = Calendar.getInstance();
        // Returns 0 for empty or unparsable input, so 0 doubles as the failure value; otherwise
        // returns the instant's epoch milliseconds in the default time zone.
        if (time == null || time.isEmpty()) {
            return 0;
        } else {
            long lendtime;
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
                lendtime = calendar.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
            return lendtime;
        }
    }
}
