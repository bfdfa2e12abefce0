package com.obtaren.easdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper, for work that touches views.
 */
public class MainHandler extends Handler {
    private static MainHandler sInstance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        if (sInstance == null) {
            synchronized (MainHandler.class) {
                if (sInstance == null) {
                    sInstance = new MainHandler();
                }
            }
        }
        return sInstance;
    }
}
