/*
 * Matches reported events against a local list of trigger rules and uploads the events that match.
 * Rules come from the database at init, and a POST to the subscribe endpoint refreshes them. A
 * successful response is written to the database and then re-read into mEventLists. verifyEvent
 * reads that same list, and clearEventList or an empty server response empties it. Each matching
 * event is posted once to the trigger endpoint with no retry. Failed subscribe requests are
 * retried after a randomized delay until the counter inherited from BaseManager passes 3.
 */
package com.obtaren.easdk.event;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.obtaren.easdk.BaseManager;
import com.obtaren.easdk.ConfigManager;
import com.obtaren.easdk.ContextManager;
import com.obtaren.easdk.db.DaoManager;
import com.obtaren.easdk.db.TableTriggerEventBean;
import com.obtaren.easdk.login.LoginManager;
import com.obtaren.easdk.rules.RulesManager;
import com.obtaren.easdk.util.CommonUtils;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.NetworkCommUtils;
import com.obtaren.easdk.util.PreferencesUtils;
import com.obtaren.easdk.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class TriggerEventManager extends BaseManager {

    private static final String TAG = "TriggerEventManager";

    /**
     * Each request URL is the configured base URL plus this path plus either SUB_EVENT_PATH or
     * UPLOAD_EVENT_PATH.
     */
    private static final String EVENT_URL = "/push/sdk/event/";
    private static final String SUB_EVENT_PATH = "subscribe";
    private static final String UPLOAD_EVENT_PATH = "trigger";

    /**
     * Replaced when a database query returns at least one row, emptied when the rules are cleared.
     */
    private ArrayList<TableTriggerEventBean> mEventLists = new ArrayList<>();

    @Override
    public void init() {
        // Loads only the stored rules. Nothing is fetched from the network here.
        List<TableTriggerEventBean> data = DaoManager.getInstance().queryTriggerEventLists();
        queryEventList(data);
    }

    public void notifyEvent(String realEvent) {
        EventBean realBean = JSON.parseObject(realEvent, EventBean.class);
        // verifyEvent returns at the first matching rule, so an event is uploaded at most once,
        // even when several rules match.
        if (verifyEvent(realBean)) {
            LogUtils.i(TAG, "trigger event match，start upload event = " + realEvent);
            uploadTriggerEvent(realBean);
        }
    }

    public void downloadEventList() {
        // A null event builds a subscription request without events. postData is null only when
        // there is no context or serialization failed.
        String postData = getPostData(null);
        if (postData != null && !postData.isEmpty()) {
            LogUtils.i(TAG, "downloadEventList POST DATA = " + postData);
            NetworkCommUtils.httpPostRequest(ConfigManager.getInstance().getHttpUrl() + EVENT_URL + SUB_EVENT_PATH, postData, new NetworkCommUtils.httpRequestListener() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    LogUtils.e(TAG, EVENT_URL + SUB_EVENT_PATH + " errorCode = " + errorCode + "; errorMessage = " + errorMessage);
                    // The counter lives in BaseManager. After the count is raised past 3, no
                    // further retry is scheduled.
                    setTryCount(getTryCount() + 1);
                    if (getTryCount() > 3) {
                        return;
                    } else {
                        // The retry calls downloadEventList again, which rebuilds the post data
                        // with the current token and user id.
                        ThreadUtils.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadEventList();
                            }
                        }, CommonUtils.getRandom(NetworkCommUtils.getRetryDelay(getTryCount())));
                    }
                }

                @Override
                public void onSuccess(String message) {
                    LogUtils.i(TAG, EVENT_URL + SUB_EVENT_PATH + " message = " + message);
                    try {
                        TriggerEventResponseBean response = JSON.parseObject(message, TriggerEventResponseBean.class);
                        // Only code "0" replaces the rules. A missing code or unparsable body
                        // throws inside the try and is only logged.
                        if (response.getCode().equals("0")) {
                            List<TableTriggerEventBean> triggerEvents = response.getData();
                            // The response list is posted through ThreadUtils, where
                            // insertEventList does the database work, instead of being handled
                            // inside the network callback.
                            ThreadUtils.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    insertEventList(triggerEvents);
                                }
                            });
                        } else {
                            LogUtils.e(TAG, "errorCode = " + response.getCode() + "; errorMessage = " + response.getMessage());
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "register:", e);
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "userID or token is empty");
        }
    }


    public void clearEventList() {
        // Clears memory and database together, so a later init also finds no rules.
        mEventLists.clear();
        DaoManager.getInstance().deleteTriggerEventLists();
    }

    /**
     * 上报事件是否匹配命中本地的触发规则
     *
     * @param realBean
     * @return true 命中 false 没有命中
     */
    private boolean verifyEvent(EventBean realBean) {
        // The rules are scanned in list order. Null entries and rules outside their start/end
        // window, as judged by the time check inherited from BaseManager, are skipped.
        for (TableTriggerEventBean item : mEventLists) {
            if (item == null) {
                continue;
            }
            LogUtils.i(TAG, "start trigger event match");
            if (!checkActivityTime(item.getStartTime(), item.getEndTime())) {
                continue;
            }
            EventRuleBean eventBean = item.getEventBean();
            // eventBean stays null for rules whose stored JSON had no xwhat. Such rules stay in
            // the list but never match.
            if (eventBean != null && RulesManager.matchEvent(realBean, eventBean)) {
                return true;
            }
        }
        return false;
    }

    private void queryEventList(List<TableTriggerEventBean> data) {
        LogUtils.i(TAG, "start query event from db");
        if (data != null && data.size() != 0) {
            for (TableTriggerEventBean bean : data) {
                LogUtils.i(TAG, "TriggerEvent = " + bean.getId());
                // Each row stores its rule as JSON text. The parsed form is attached to the row so
                // that verifyEvent does not parse it again.
                EventRuleBean rule = JSON.parseObject(bean.getEvent(), EventRuleBean.class);
                if (rule != null && rule.getXwhat() != null) {
                    bean.setEventBean(rule);
                }
            }
            // The list object stays the same and only its contents are swapped, so verifyEvent
            // always reads the current rules.
            mEventLists.clear();
            mEventLists.addAll(data);
            LogUtils.i(TAG, "queryRules end, list size:" + mEventLists.size());
        }
    }

    /**
     * With a null event this builds a subscription request. With an event it wraps that single
     * event in a list. An empty userID or token is only logged, and the request is still built.
     * Returns null when there is no context or serialization throws.
     */
    private String getPostData(EventBean event) {
        TriggerEventRequestBean requestBean = new TriggerEventRequestBean();
        String token = LoginManager.getToken();
        Context context = ContextManager.getContext();
        if (context == null) {
            return null;
        }
        String userID = PreferencesUtils.getString(context, "xwho", "");
        LogUtils.d(TAG, "userID = " + userID);
        if (userID == null || userID.isEmpty() || token == null || token.isEmpty()) {
            LogUtils.e(TAG, "userID or token is empty");
        }
        // The new-user state comes from DaoManager and is sent with both subscription and trigger
        // requests.
        requestBean.setNewUser(DaoManager.getInstance().getUserState());
        requestBean.setToken(token);
        requestBean.setUserId(userID);
        if (event != null) {
            List<EventBean> eventBeans = new ArrayList<>();
            eventBeans.add(event);
            requestBean.setEvents(eventBeans);
        }
        requestBean.setUserId(userID);
        try {
            return JSON.toJSONString(requestBean);
        } catch (Throwable e) {
            LogUtils.e(TAG, "Trigger getPostData:", e);
        }
        return null;
    }


    private void insertEventList(List<TableTriggerEventBean> list) {
        Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }
        // Only the main process rewrites the rule table. Other processes return here and keep
        // their current list.
        if (!CommonUtils.isMainProcess(context)) {
            LogUtils.d(TAG, "process is not Main, not download trigger event list");
            return;
        }
        // An empty or missing list from the server means no rules remain, so the database and
        // memory are both cleared.
        if (list == null || list.size() == 0) {
            LogUtils.d(TAG, "clean all rules");
            DaoManager.getInstance().deleteTriggerEventLists();
            mEventLists.clear();
            return;
        }
        // The table is re-read instead of using list directly, so that memory mirrors the stored
        // rows and each rule is parsed the same way as in init.
        DaoManager.getInstance().insertTriggerEventLists(list);
        List<TableTriggerEventBean> data = DaoManager.getInstance().queryTriggerEventLists();
        queryEventList(data);
    }

    private void uploadTriggerEvent(EventBean realBean) {
        LogUtils.i(TAG, "uploadTriggerEvent start");
        String postEvents = getPostData(realBean);
        if (postEvents != null && !postEvents.isEmpty()) {
            LogUtils.i(TAG, "postEvents = " + postEvents);
            // Failure and success are only logged. The matched event is not stored or retried.
            NetworkCommUtils.httpPostRequest(ConfigManager.getInstance().getHttpUrl() + EVENT_URL + UPLOAD_EVENT_PATH, postEvents, new NetworkCommUtils.httpRequestListener() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    LogUtils.e(TAG, EVENT_URL + UPLOAD_EVENT_PATH + " errorCode = " + errorCode + "; errorMessage = " + errorMessage);
                }

                @Override
                public void onSuccess(String message) {
                    LogUtils.i(TAG, EVENT_URL + UPLOAD_EVENT_PATH + " message = " + message);
                }
            });
        } else {
            LogUtils.e(TAG, "upload event is null");
        }
    }
}
