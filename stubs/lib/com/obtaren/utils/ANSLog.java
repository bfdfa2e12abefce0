// Replacement for the analytics agent's ANSLog (com.obtaren.utils), the maker's other library,
// which cannot be had here. Written from this SDK's use of it.
package com.obtaren.utils;

/**
 * The analytics agent's log switch; off unless a host turns it on.
 */
public class ANSLog {
    public static boolean isShowLog = false;
}
