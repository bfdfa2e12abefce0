/*
 * Coordinates an Android engagement SDK as a lazily created singleton. init rejects an empty app
 * key, stores the application context, sets up the database, and starts the analytics agent
 * through tryInitUba. It then posts the rest of the setup to the ThreadUtils worker: it stores the
 * config, initializes the dialog, trigger-event and banner managers, and logs in. A successful
 * login flushes cached tracking and downloads banner and event lists. The agent reports profile
 * changes and events back through EventAgent, and most public calls gate on the mIsInit flag via
 * checkStatus before posting their work to the same worker.
 */
package com.obtaren.easdk;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.obtaren.ObtarenAgent;
import com.obtaren.ObtarenConfig;
import com.obtaren.EncryptEnum;
import com.obtaren.ObserverListener;
import com.obtaren.easdk.banner.BannerManager;
import com.obtaren.easdk.db.DaoManager;
import com.obtaren.easdk.dialog.DialogManager;
import com.obtaren.easdk.event.TriggerEventManager;
import com.obtaren.easdk.event.UploadEventManager;
import com.obtaren.easdk.event.UploadPushManager;
import com.obtaren.easdk.login.LoginManager;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.PreferencesUtils;
import com.obtaren.easdk.util.ThreadUtils;
import com.obtaren.easdk.view.collect.ActivityLifeManager;
import com.obtaren.easdk.view.tag.PageTagManager;
import com.obtaren.process.AgentProcess;
import com.obtaren.utils.ANSLog;

import java.util.HashMap;
import java.util.List;

public class EaManagerImpl {
    private static final String TAG = "EaManagerImpl";
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile EaManagerImpl sInstance;
    /**
     * Set to true at the start of init, cleared if agent setup fails or on release, and read
     * through the synchronized checkStatus.
     */
    private boolean mIsInit;
    private TriggerEventManager mTriggerEventManager;
    private DialogManager mDialogManager;

    private BannerManager bannerManager;

    /**
     * Incremented by activityStart and decremented by activityStop without going below zero, so it
     * counts started activities not yet stopped.
     */
    private int pageViewCount = 0;

    public boolean isPopWindowShow = false;

    private DialogActiveListener mActiveListener;

    /**
     * The three managers are created here but only initialized later inside the task that init
     * posts.
     */
    private EaManagerImpl() {
        mIsInit = false;
        mTriggerEventManager = new TriggerEventManager();
        mDialogManager = new DialogManager();
        bannerManager = new BannerManager();
    }

    /**
     * The first null check skips locking once the instance exists, and the second check inside the
     * lock stops two racing threads from both constructing one.
     */
    public static EaManagerImpl getInstance() {
        if (sInstance == null) {
            synchronized (EaManagerImpl.class) {
                if (sInstance == null) {
                    sInstance = new EaManagerImpl();
                }
            }
        }
        return sInstance;
    }

    public void init(final Context context, final ObtarenEaConfig config) {
        LogUtils.i(TAG, "init:Pid = " + android.os.Process.myPid() + "; Tid = " + android.os.Process.myTid());
        // Returning here leaves mIsInit untouched, so a later init call with a valid key can still
        // run the full setup.
        if (TextUtils.isEmpty(config.getAppKey())) {
            LogUtils.e(TAG, "appkey is empty");
            return;
        }
        // The log level is the ordinal of the configured level and is applied on every call, even
        // when the SDK is already initialized.
        LogUtils.logLevel = config.getLogLevelType().ordinal();
        if (!mIsInit) {
            // Setting the flag before setup makes a repeated call take the already-initialized
            // branch, and the flag is reset below when agent setup fails so init can be retried.
            mIsInit = true;
            // The application context is stored instead of the passed one, so an Activity given to
            // init is not the context the SDK keeps.
            ContextManager.setContext(context.getApplicationContext());
            MultiDex.install(context.getApplicationContext());
            DaoManager.getInstance().init(context.getApplicationContext());
            //init uba
            if (!tryInitUba(context, config)) {
                mIsInit = false;
                return;
            }
            // Manager initialization and login run as a posted task on the ThreadUtils worker
            // rather than on the caller's thread.
            ThreadUtils.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ConfigManager.getInstance().setObtarenEaConfig(config);
                    ActivityLifeManager.getInstance().init(new ActivityLifeAgent());
                    mDialogManager.init();
                    mTriggerEventManager.init();
                    bannerManager.init();
                    // On success, the track cache is flushed, pairing with the trackCache calls
                    // that track makes while uninitialized. Banners are fetched with true, and
                    // when isDialogGet is set, event lists and the banners fetched with false
                    // follow.
                    new LoginManager().init(config.getAppKey(), new LoginManager.LoginListener() {
                        @Override
                        public void success(boolean isDialogGet) {
                            LogUtils.d(TAG, "Login success");
                            UploadEventManager.getInstance().flushTrackCache();
                            //下载banner
                            bannerManager.downloadBannerList(true);
                            if (isDialogGet) {
                                //下载事件监听
                                downloadEvent(true);
                                //登录成功，获取默认用户的banner
                                bannerManager.downloadBannerList(false);
                            }
                        }

                        @Override
                        public void failed() {
                            LogUtils.d(TAG, "Login failed");
                        }
                    });
                }
            });
        } else {
            LogUtils.e(TAG, "service is inited already!");
        }
    }

    /**
     * Configures the external analytics agent: its debug mode, its first-time init with this SDK's
     * key, its upload URL, and the observer that feeds its callbacks back here.
     */
    private boolean tryInitUba(Context context, ObtarenEaConfig config) {
        try {
            // A missing agent class throws ClassNotFoundException, which the outer catch logs
            // before init continues with a true result.
            Class clzUba = Class.forName("com.obtaren.ObtarenAgent");
            if (clzUba != null) {
                int debugMode = 0;
                // Maps log levels to agent debug modes: NONE becomes 0, DEBUG becomes 1, and
                // VERBOSE, INFO, WARN and ERROR all become 2.
                switch (config.getLogLevelType()) {
                    case NONE:
                        debugMode = 0;
                        break;
                    case VERBOSE:
                        debugMode = 2;
                        break;
                    case DEBUG:
                        debugMode = 1;
                        break;
                    case INFO:
                        debugMode = 2;
                        break;
                    case WARN:
                        debugMode = 2;
                        break;
                    case ERROR:
                        debugMode = 2;
                        break;
                    default:
                        debugMode = 0;
                }
                try {
                    // Debug mode is set only when agent logging is not already shown, and if
                    // reading that flag throws, the catch sets debug mode anyway.
                    if (!ANSLog.isShowLog) {
                        ObtarenAgent.setDebugMode(context, debugMode);
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, "init uba setDebugMode", e);
                    ObtarenAgent.setDebugMode(context, debugMode);
                }
                ObtarenConfig agentConfig = AgentProcess.getInstance().getConfig();
                boolean hasInitedUba;
                try {
                    // If the agent cannot report its init state, a non-empty app key in its config
                    // is taken to mean it was already initialized.
                    hasInitedUba = AgentProcess.getInstance().isInited();
                } catch (Throwable e) {
                    LogUtils.e(TAG, "init uba check init", e);
                    hasInitedUba = !TextUtils.isEmpty(agentConfig.getAppKey());
                }
                String ubaUploadUrl = config.getUploadURL();
                // Only when the agent is not yet initialized does this SDK initialize it, and then
                // an upload URL is mandatory. An agent initialized elsewhere keeps its own config.
                if (!hasInitedUba) {
                    if (TextUtils.isEmpty(ubaUploadUrl)) {
                        LogUtils.e(TAG, "uploadUrl can not be empty!");
                        return false;
                    }
                    // The agent gets the lowercased app key, the fixed channel "obtaren" and AES
                    // encryption.
                    agentConfig.setAppKey(config.getAppKey().toLowerCase());
                    agentConfig.setChannel("obtaren");
                    agentConfig.setEncryptType(EncryptEnum.AES);
                    ObtarenAgent.init(context, agentConfig);
                }
                // A non-empty URL is applied even when the agent was already initialized,
                // overriding its upload target.
                if (!TextUtils.isEmpty(ubaUploadUrl)) {
                    ObtarenAgent.setUploadURL(context, ubaUploadUrl);
                }
                // Registers the observer so that agent profile and event callbacks reach this SDK.
                ObtarenAgent.setObserverListener(context, ObtarenEaManager.getObserverListener());
            } else {
                LogUtils.e(TAG, "uba sdk is not exists");
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, "init uba", e);
        }
        // Reached on every path except the empty-URL rejection, including after caught exceptions.
        return true;
    }

    /**
     * 事件监听入口
     *
     * @return
     */
    public ObserverListener getObserverListener() {
        LogUtils.i(TAG, "getObserverListener");
        // Returns a new inner instance on each call, and each one works on this singleton's
        // managers.
        return new EventAgent();
    }

    /**
     * push推送
     *
     * @param type
     * @param token
     */
    public void pushToken(final ObtarenEaConfig.pushTokenType type, final String token) {
        // Only null is rejected here, and an empty token is still uploaded.
        if (token == null) {
            LogUtils.e(TAG, "pushToken: token = null");
            return;
        }
        if (!checkStatus()) {
            return;
        }
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A type not matched below, including null, keeps this initial value and is still
                // uploaded with the token.
                String pushKey = "";
                if (type == ObtarenEaConfig.pushTokenType.TOKEN_TYPE_HUAWEI) {
                    pushKey = "huawei";
                } else if (type == ObtarenEaConfig.pushTokenType.TOKEN_TYPE_XIAOMI) {
                    pushKey = "xiaomi";
                } else if (type == ObtarenEaConfig.pushTokenType.TOKEN_TYPE_OPPO) {
                    pushKey = "oppo";
                } else if (type == ObtarenEaConfig.pushTokenType.TOKEN_TYPE_VIVO) {
                    pushKey = "vivo";
                } else if (type == ObtarenEaConfig.pushTokenType.TOKEN_TYPE_MEIZU) {
                    pushKey = "meizu";
                } else if (type == ObtarenEaConfig.pushTokenType.TOKEN_TYPE_JPUSH) {
                    pushKey = "jpush";
                } else if (type == ObtarenEaConfig.pushTokenType.TOKEN_TYPE_GETUI) {
                    pushKey = "getui";
                } else if (type == ObtarenEaConfig.pushTokenType.TOKEN_TYPE_BAIDU) {
                    pushKey = "baidu";
                } else if (type == ObtarenEaConfig.pushTokenType.TOKEN_TYPE_ALIYUN) {
                    pushKey = "aliyun";
                } else if (type == ObtarenEaConfig.pushTokenType.TOKEN_TYPE_XINGE) {
                    pushKey = "xinge";
                }

                LogUtils.i(TAG, "pushkey = " + pushKey + "; pushToken: token = " + token);
                UploadPushManager pushManager = new UploadPushManager();
                pushManager.uploadPush(pushKey, token);
            }
        });
    }

    /**
     * 推送点击(埋点模式)
     *
     * @param type
     * @param msg
     */
    public void track(final ObtarenEaConfig.PushEventType type, final HashMap<String, Object> msg) {
        // No init check happens before posting, because the posted task itself decides between
        // caching the event and sending it.
        if (msg == null) {
            LogUtils.e(TAG, "pushTrack: msg = null");
            return;
        }
        LogUtils.i(TAG, "pushTrack: msg = " + msg.toString());
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Defaults to the click event, so any type other than PUSH_RECEIVE, including
                // null, is recorded as a click.
                String eventName = "$ea_push_click";
                if (type == ObtarenEaConfig.PushEventType.PUSH_CLICK) {
                    eventName = "$ea_push_click";
                } else if (type == ObtarenEaConfig.PushEventType.PUSH_RECEIVE) {
                    eventName = "$ea_push_delivery";
                }
                if (!checkStatus()) {
                    UploadEventManager.getInstance().trackCache(eventName, msg);
                } else {
                    UploadEventManager.getInstance().track(eventName, msg);
                }
            }
        });
    }

    /**
     * 设置 dialog可见状态
     *
     * @param isVisible
     */
    public void setDialogVisible(boolean isVisible) {
        // The only gate is a stored context, which exists once init has started, so mIsInit is not
        // checked here.
        Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }
        DialogManager.setDialogVisible(isVisible);

    }

    /**
     * 设置页面标签状态
     *
     * @param status 是否采集，true:采集，false:不采集
     */
    public void uploadPageTagState(boolean status) {
        // Enabling needs the stored context, while disabling releases collection without one.
        if (status) {
            Context context = ContextManager.getContext();
            if (context == null) {
                return;
            }
            PageTagManager.getInstance().init(context);
        } else {
            PageTagManager.getInstance().release();
        }
    }


    /**
     * 实例banner
     *
     * @param config
     * @param frameLayout
     */
    public void loadBanner(final ObtarenBannerConfig config, final FrameLayout frameLayout) {
        // Exceptions thrown by the banner manager inside the posted task are caught and logged,
        // not propagated to the caller.
        if (config == null || frameLayout == null) {
            LogUtils.e(TAG, "config == null || layout == null");
            return;
        }
        if (!checkStatus()) {
            return;
        }
        LogUtils.i(TAG, "loadBanner locationID = " + config.getLocationID());
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerManager.loadBanner(config, frameLayout);
                } catch (Exception e) {
                    LogUtils.e(TAG, "downloadBannerList:", e);
                }
            }
        });
    }


    /**
     * 获取banner列表
     *
     * @param locationIds
     * @param listener
     */
    public void getBanner(final List<String> locationIds, final ObtarenEaBannerListener listener) {
        // An empty list is rejected as well as a null one.
        if (locationIds == null || locationIds.size() == 0 || listener == null) {
            LogUtils.e(TAG, "locationIds == null || listener == null");
            return;
        }
        if (!checkStatus()) {
            return;
        }
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerManager.getBanner(locationIds, listener);
                } catch (Exception e) {
                    LogUtils.e(TAG, "downloadBannerList:", e);
                }
            }
        });
    }

    /**
     * 微信用户id设置
     *
     * @param unionId
     * @param appId
     * @param openId
     */
    public void setWeChatId(final String unionId, final String appId, final String openId) {
        // unionId is passed through unchecked, while appId and openId must be non-empty.
        if (TextUtils.isEmpty(appId)) {
            LogUtils.e(TAG, "setWeChatId: appId is empty");
            return;
        }
        if (TextUtils.isEmpty(openId)) {
            LogUtils.e(TAG, "setWeChatId: openId is empty");
            return;
        }
        if (!checkStatus()) {
            return;
        }
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                UploadPushManager pushManager = new UploadPushManager();
                pushManager.uploadWeChatId(unionId, appId, openId);
            }
        });
    }

    /**
     * Runs only when initialized. It clears the flag, releases the dialog manager and the worker,
     * and leaves the trigger and banner managers as they are, so a later init reuses the same
     * manager objects.
     */
    public void release() {
        LogUtils.i(TAG, "release");
        if (!checkStatus()) {
            return;
        }
        mIsInit = false;
        mDialogManager.release();
        ThreadUtils.getInstance().release();
    }

    /**
     * Stored for callers to read back through getActiveListener.
     */
    public void setActiveListener(DialogActiveListener listener) {
        mActiveListener = listener;
    }

    public DialogActiveListener getActiveListener() {
        return mActiveListener;
    }

    /**
     * check init status
     *
     * @return
     */
    private synchronized boolean checkStatus() {
        if (!mIsInit) {
            LogUtils.e(TAG, "service is not init,please call interface init");
            return false;
        }
        return true;
    }


    /**
     * 事件监听
     */
    public class EventAgent implements ObserverListener {

        /**
         * The value is compared against the user id stored under preference key xwho. For example,
         * with nothing stored and value u1, the user is marked NEW_USER, the lists are cleared and
         * reloaded, and no alias is sent. A later u2 marks OLD_USER and pushes an alias from u1 to
         * u2.
         */
        @Override
        public void onUserProfile(final String key, final String value) {
            LogUtils.i(TAG, "key = " + key + "; value = " + value);
            ThreadUtils.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (key.equals("xwho")) {
                        Context context = ContextManager.getContext();
                        if (context == null) {
                            return;
                        }
                        String oldUserId = PreferencesUtils.getString(context, "xwho", "");
                        // The new-or-old user state is written on every xwho callback, even when
                        // the id is unchanged.
                        if (oldUserId.isEmpty()) {
                            DaoManager.getInstance().setUserState(DaoManager.NEW_USER);
                        } else {
                            DaoManager.getInstance().setUserState(DaoManager.OLD_USER);
                        }
                        // Lists are cleared before the new id is stored and the downloads start,
                        // so that entries for the previous user are gone.
                        if (!value.equals(oldUserId)) {
                            mTriggerEventManager.clearEventList();
                            mDialogManager.clearDialogList();
                            PreferencesUtils.putString(context, "xwho", value);
                            downloadEvent(false);
                            //下载banner
                            bannerManager.downloadBannerList(false);
                            if (!TextUtils.isEmpty(oldUserId)) {
                                UploadPushManager pushManager = new UploadPushManager();
                                pushManager.pushAlias(oldUserId, value);
                            }
                        }
                    } else if (key.equals("calibration_time")) {
                        // A non-numeric value makes Long.valueOf throw NumberFormatException
                        // inside the posted task.
                        UploadEventManager.getInstance().setCalibrationTime(Long.valueOf(value));
                    }
                }
            });
        }

        @Override
        public void onEventMessage(final String event) {
            LogUtils.i(TAG, "event = " + event);
            ThreadUtils.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Each event goes to the dialog manager, then the trigger manager, then the
                    // banner manager, all on the worker.
                    mDialogManager.notifyEvent(event);
                    mTriggerEventManager.notifyEvent(event);
                    bannerManager.notifyEvent(event);
                }
            });
        }
    }

    /**
     * 事件列表下载
     */
    private void downloadEvent(boolean isDefaultList) {
        // Posts a task that downloads the dialog list and then the trigger event list.
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "start upload event message");
                mDialogManager.downloadDialogList();
                mTriggerEventManager.downloadEventList();
            }
        });
    }

    /**
     * Registered with ActivityLifeManager during init to track how many activities are currently
     * started.
     */
    public class ActivityLifeAgent implements ActivityLifeManager.ActivityStateListener {

        @Override
        public void activityStart(Activity activity) {
            pageViewCount++;
        }

        @Override
        public void activityStop(Activity activity) {
            if (pageViewCount > 0) {
                pageViewCount--;
            }
        }
    }

    /**
     * Callback for dialog display and click notifications, held through setActiveListener.
     */
    public interface DialogActiveListener {
        void onDialogWillShow();

        void onDialogClicked(String clickEvent, boolean isH5);
    }
}
