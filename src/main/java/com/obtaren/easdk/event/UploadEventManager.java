/*
 * Records events locally and uploads them to the in-app callback endpoint in batches. track builds
 * an EventBean from the caller's map merged with the shared preMap, the stored user id and the
 * calibrated time, then saves it as a JSON row. If no batch is in flight, track starts one. A
 * batch snapshots every stored row into uploadEventList and sends them in one request. Success
 * deletes exactly those rows, and failure schedules another batch after a delay. uploadState keeps
 * batches from overlapping.
 */
package com.obtaren.easdk.event;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.obtaren.easdk.ConfigManager;
import com.obtaren.easdk.ContextManager;
import com.obtaren.easdk.db.DaoManager;
import com.obtaren.easdk.db.TableUploadEventBean;
import com.obtaren.easdk.login.LoginManager;
import com.obtaren.easdk.util.CommonUtils;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.NetworkCommUtils;
import com.obtaren.easdk.util.PreferencesUtils;
import com.obtaren.easdk.util.ThreadUtils;
import com.raizlabs.android.dbflow.StringUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UploadEventManager {

    private static final String TAG = "UploadEventManager";

    private static final String REPORT_EVENT_URL = "/push/sdk/in_app/callback";

    /**
     * Default properties merged into every event. setContext replaces all of them, and each batch
     * overwrites "$app_version".
     */
    private UploadEventManager() {
        preMap.put("$platform", "android");
        preMap.put("$app_version", "1.0");
        preMap.put("$manufacturer", Build.BRAND);
        preMap.put("$brand", Build.BRAND);
        preMap.put("$model", Build.MODEL);
        preMap.put("$os", "Android");
        preMap.put("$os_version", "Android");
        preMap.put("$lib_version", "2.2.7");
        preMap.put("$lib", "Android");
        preMap.put("$is_login", false);
    }

    private static UploadEventManager sInstance;

    public static UploadEventManager getInstance() {
        if (sInstance == null) {
            synchronized (UploadEventManager.class) {
                if (sInstance == null) {
                    sInstance = new UploadEventManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Merged into each event's context after the caller's values, so on a key collision these
     * entries win.
     */
    private Map<String, Object> preMap = new HashMap<>();
    private String appID;
    private List<TableUploadEventBean> uploadEventList = new ArrayList<>();
    /**
     * Counts failed uploads. A retry is scheduled only while the count is 3 or less.
     */
    private int tryCount = 0;
    /**
     * True from the start of a batch until it ends with no rows, no context, a failed request, or
     * its rows deleted after success.
     */
    private boolean uploadState = false;
    /**
     * Subtracted from the wall clock for xwhen. With a clock of 10000 ms and an offset of 2000,
     * the event's xwhen is "8000".
     */
    private long calibrationTime = 0L;

    /**
     * Keyed by event name, so a second trackCache call with the same name replaces the earlier
     * params.
     */
    private Map<String, Map<String, Object>> eventCache = new HashMap<>();

    public void setContext(String appID, Map<String, Object> xcontext) {
        // xcontext must be non-null. The previous defaults, including "$app_version", are dropped.
        preMap.clear();
        preMap.putAll(xcontext);
        LogUtils.d(TAG, "appID = " + appID);
        this.appID = appID;
    }

    public void setCalibrationTime(long calibrationTime) {
        this.calibrationTime = calibrationTime;
    }

    public void flushTrackCache() {
        // flushTrackCache does not empty the cache, and track merges preMap into each cached map
        // as it sends it.
        for (String eventName : eventCache.keySet()) {
            track(eventName, eventCache.get(eventName));
        }
    }

    public void trackCache(String eventName, Map<String, Object> params) {
        eventCache.put(eventName, params);
    }

    public void track(String eventName, Map<String, Object> xcontext) {
        Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }
        // With no stored user id the event is dropped, not saved for later.
        String userID = PreferencesUtils.getString(context, "xwho", "");
        LogUtils.d(TAG, "userID = " + userID);
        if (StringUtils.isNullOrEmpty(userID)) {
            LogUtils.e(TAG, "userID is empty");
            return;
        }
        // xcontext has to be a non-null, mutable map, because the caller's map is modified in
        // place.
        xcontext.putAll(preMap);
        xcontext.put("$lib_version", "2.2.7");
        EventBean eventBean = new EventBean();
        eventBean.setXwhat(eventName);
        eventBean.setAppid(appID);
        eventBean.setXwho(userID);
        eventBean.setXcontext(xcontext);
        eventBean.setXwhen(String.valueOf((System.currentTimeMillis() - calibrationTime)));
        try {
            TableUploadEventBean bean = new TableUploadEventBean();
            bean.setId(UUID.randomUUID().toString());
            bean.setEvent(JSON.toJSONString(eventBean));
            // A failed save is only logged. An upload is still attempted for whatever rows the
            // table holds.
            bean.save();
        } catch (Throwable e) {
            LogUtils.e(TAG, "insertUploadEventLists", e);
        }
        // While a batch is in flight the new row just waits in the table, and a later batch picks
        // it up.
        if (!uploadState) {
            startUploadEvent();
        }
    }

    private void startUploadEvent() {
        uploadState = true;
        uploadEventList.clear();
        // Each batch sends every stored row, not only the event that triggered it.
        uploadEventList.addAll(SQLite.select().from(TableUploadEventBean.class).queryList());
        if (uploadEventList.size() <= 0) {
            uploadState = false;
            return;
        }
        Context context = ContextManager.getContext();
        if (context == null) {
            uploadState = false;
            return;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // The new version only affects events tracked afterwards, because rows in this batch
            // were serialized with the preMap they had at track time.
            preMap.put("$app_version", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TriggerEventRequestBean eventRequestBean = new TriggerEventRequestBean();
        eventRequestBean.setToken(LoginManager.getToken());
        String userID = PreferencesUtils.getString(context, "xwho", "");
        LogUtils.d(TAG, "userID = " + userID);
        // An empty user id is only logged here, and the batch is still sent.
        if(StringUtils.isNullOrEmpty(userID)){
            LogUtils.e(TAG, "userID is empty");
        }
        eventRequestBean.setUserId(userID);
        List<EventBean> eventBeans = new ArrayList<>();
        for (TableUploadEventBean item : uploadEventList) {
            // Each stored row is parsed back into an EventBean, so every event keeps the appid and
            // xwho it was saved with.
            eventBeans.add(JSON.parseObject(item.getEvent(), EventBean.class));
        }
        eventRequestBean.setEvents(eventBeans);
        try {
            String requestStr = JSON.toJSONString(eventRequestBean);
            uploadEvent(requestStr);
        } catch (Throwable e) {
            LogUtils.e(TAG, "startUploadEvent:", e);
        }
    }

    private void uploadEvent(String postData) {
        LogUtils.i(TAG, "event = " + postData);
        NetworkCommUtils.httpPostRequest(ConfigManager.getInstance().getHttpUrl() + REPORT_EVENT_URL, postData, new NetworkCommUtils.httpRequestListener() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LogUtils.i(TAG, REPORT_EVENT_URL + " message = " + errorMessage);
                // Clearing the flag before the delay lets a track call start a new batch in the
                // meantime.
                uploadState = false;
                tryCount += 1;
                if (tryCount > 3) {
                    return;
                } else {
                    ThreadUtils.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A batch started by track meanwhile already carries these rows.
                            if (!uploadState) {
                                startUploadEvent();
                            }
                        }
                    }, CommonUtils.getRandom(NetworkCommUtils.getRetryDelay(tryCount)));
                }
            }

            @Override
            public void onSuccess(String message) {
                LogUtils.i(TAG, REPORT_EVENT_URL + " message = " + message);
                // Deletes only the rows that this batch read, and leaves any saved after the
                // snapshot.
                deleteCacheEvent();
            }
        });
    }

    private void deleteCacheEvent() {
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The rows come from the batch snapshot. uploadState is cleared only after they
                // are deleted, so no new batch can send them again.
                for (TableUploadEventBean item : uploadEventList) {
                    LogUtils.i(TAG, "item id = " + item.getId());
                    DaoManager.getInstance().deleteUploadEventItem(item);
                }
                uploadState = false;
            }
        });
    }
}
