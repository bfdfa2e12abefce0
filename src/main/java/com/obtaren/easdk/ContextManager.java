package com.obtaren.easdk;

import android.content.Context;

/**
 * Holds the application context that init stores. getContext returns null until then.
 */
public class ContextManager {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
