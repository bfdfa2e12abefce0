package com.obtaren.easdk.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.obtaren.easdk.event.UploadEventManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    private static final Random sRandom = new Random();

    /**
     * True when this process is the app's main process, whose name is the package name.
     */
    public static boolean isMainProcess(Context context) {
        String processName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        }
        if (processName == null || processName.isEmpty()) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        }
        LogUtils.d(TAG, "processName = " + processName);
        return context.getPackageName().equals(processName);
    }

    /**
     * A random value from 0 up to, not including, bound; 0 when bound is not positive.
     */
    public static int getRandom(int bound) {
        if (bound <= 0) {
            return 0;
        }
        return sRandom.nextInt(bound);
    }

    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes; null input gives "".
     */
    public static String getMD5(String str) {
        if (str == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "getMD5:", e);
            return "";
        }
    }

    /**
     * Reports a dialog event on the worker thread. code is 1 for a show, 2 for an image click, 3
     * for a close and 4, 5, 6 for the left, right and middle button; buttonText is sent only when
     * given.
     */
    public static void uploadEvent(final String event, final int code, final String activityId, final String buttonText) {
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> xcontext = new HashMap<String, Object>();
                    xcontext.put("activityId", activityId);
                    xcontext.put("$dialog_action", code);
                    if (buttonText != null) {
                        xcontext.put("$button_text", buttonText);
                    }
                    UploadEventManager.getInstance().track(event, xcontext);
                } catch (Throwable e) {
                    LogUtils.e(TAG, "uploadEvent:", e);
                }
            }
        });
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone; blank or unparsable text gives 0.
     */
    public static long dateStringToLong(String date) {
        if (date == null || date.isEmpty()) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (ParseException e) {
            LogUtils.e(TAG, "dateStringToLong:", e);
            return 0;
        }
    }

    /**
     * True when the string can be used as a click target: not null and not blank.
     */
    public static boolean checkStrValid(String str) {
        return str != null && !str.trim().isEmpty();
    }

    /**
     * A target with a scheme ("http://", "https://" or any "://") counts as H5.
     */
    public static boolean checkIsH5(String str) {
        if (str == null) {
            return false;
        }
        return str.startsWith("http://") || str.startsWith("https://") || str.indexOf("://") != -1;
    }
}
