/*
 * Keeps a weak reference to the most recently started or resumed activity and counts page views,
 * once init has registered the singleton for the application's activity lifecycle callbacks. Start
 * and resume both pass the activity to the listener's activityStart, and stop passes it to
 * activityStop; each call is posted through ThreadUtils rather than made inline. The other
 * lifecycle events are ignored. init must run before any callback fires, because every posted
 * runnable calls the listener that init stored.
 */
package com.obtaren.easdk.view.collect;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obtaren.easdk.ContextManager;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.ThreadUtils;

import java.lang.ref.WeakReference;

/**
 * 记录页面的onStart页面
 */
public class ActivityLifeManager implements Application.ActivityLifecycleCallbacks {
    private final static String TAG = "ActivityLifeManager";

    private static ActivityLifeManager sInstance;
    /**
     * Page views counted since the singleton was created; it only grows (see onActivityStarted).
     */
    private int pvCount = 0;

    private ActivityStateListener mListener;

    public static ActivityLifeManager getInstance() {
        if (sInstance == null) {
            synchronized (ActivityLifeManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityLifeManager();
                }
            }
        }
        return sInstance;
    }

    private ActivityLifeManager() {
    }

    public void init(ActivityStateListener listener) {
        mListener = listener;
        // Activity lifecycle callbacks exist from API 14 on; below that nothing is registered, so
        // getActivity stays null and the count stays 0. The cast requires ContextManager's context
        // to be the Application itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((Application) ContextManager.getContext()).registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Weak, so the manager keeps no finished activity alive; getActivity returns null before the
     * first start or resume and after the activity has been collected.
     */
    private WeakReference<Activity> weakReferenceActivity = null;

    public Activity getActivity() {
        return weakReferenceActivity == null ? null : weakReferenceActivity.get();
    }

    public int getPageViewCount(){
        return pvCount;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onActivityCreated : ["
                + activity.getLocalClassName() + "]" + ":["
                + activity.getTitle() + "]" + ":["
                + activity.getPackageName() + "];"
        );
    }

    @Override
    public void onActivityStarted(@NonNull final Activity activity) {
        LogUtils.d(TAG, "onActivityStarted : ["
                + activity.getLocalClassName() + "]" + ":["
                + activity.getTitle() + "]" + ":["
                + activity.getPackageName() + "];"
        );
        // 首个页面或切换到不同页面时计一次页面浏览
        if (pvCount == 0) {
            pvCount++;
            LogUtils.d(TAG, "onActivityStarted : pvCount = " + pvCount);
        } else if (getActivity() != null && !activity.getClass().getCanonicalName().equals(getActivity().getClass().getCanonicalName())) {
            pvCount++;
            LogUtils.d(TAG, "onActivityStarted : pvCount = " + pvCount);
        }
        // Stored only after the comparison, so the check above sees the previous activity.
        weakReferenceActivity = new WeakReference<>(activity);
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mListener.activityStart(activity);
            }
        });
    }

    @Override
    public void onActivityResumed(@NonNull final Activity activity) {
        LogUtils.d(TAG, "onActivityResumed : ["
                + activity.getLocalClassName() + "]" + ":["
                + activity.getTitle() + "]" + ":["
                + activity.getPackageName() + "];"
        );
        // Resume also replaces the stored activity and calls activityStart, so a launch that is
        // started and then resumed reaches the listener twice.
        weakReferenceActivity = new WeakReference<>(activity);
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mListener.activityStart(activity);
            }
        });
    }

    @Override
    public void onActivityPaused(@NonNull final Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull final Activity activity) {

        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mListener.activityStop(activity);
            }
        });
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    public interface ActivityStateListener {
        void activityStart(Activity startActivity);

        void activityStop(Activity stopActivity);
    }
}
