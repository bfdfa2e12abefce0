// Replacement for DBFlow 4's com.raizlabs.android.dbflow.StringUtils (library not available here),
// written from this SDK's callers: only the two checks they use.
package com.raizlabs.android.dbflow;

public class StringUtils {

    /**
     * @return true when the string is null or has no characters.
     */
    public static boolean isNullOrEmpty(String inString) {
        return inString == null || inString.length() == 0;
    }

    /**
     * @return true when the string has at least one character.
     */
    public static boolean isNotNullOrEmpty(String inString) {
        return !isNullOrEmpty(inString);
    }
}
