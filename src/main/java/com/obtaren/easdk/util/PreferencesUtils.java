/*
 * Reads and writes the SDK's string and int values by key in one private SharedPreferences file
 * named by PREFERENCE_NAME. Every call looks the file up again through getPreferences. Each write
 * goes through apply(), which returns before the value reaches disk, while later reads in the same
 * process already see the new value.
 */
package com.obtaren.easdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All SDK values live in one private preferences file.
 */
public class PreferencesUtils {
    private static final String PREFERENCE_NAME = "obtaren_easdk";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * After removal, getString and getInt for this key return the default the caller passes.
     */
    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
