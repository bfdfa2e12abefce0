package com.obtaren.easdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a click target: an http/https URL in a viewer, anything else as the class name of an
 * activity of the app. Callers may pass the application context, so the intent always gets
 * FLAG_ACTIVITY_NEW_TASK. Failures are logged, never thrown.
 */
public class StartActivityUtils {
    private static final String TAG = "StartActivityUtils";

    public static void startActivity(Context context, String clickEvent) {
        LogUtils.i(TAG, "startActivity clickEvent = " + clickEvent);
        try {
            Intent intent;
            String target = clickEvent.trim();
            if (target.startsWith("http://") || target.startsWith("https://")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            } else {
                intent = new Intent(context, Class.forName(target, false, context.getClassLoader()));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            LogUtils.e(TAG, "startActivity:", e);
        }
    }
}
