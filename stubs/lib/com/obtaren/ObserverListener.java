// Replacement for the analytics agent's ObserverListener (com.obtaren), the maker's other library,
// which cannot be had here. Written from this SDK's use of it.
package com.obtaren;

/**
 * What the analytics agent passes on to an observer: user profile changes and tracked events.
 */
public interface ObserverListener {
    /** A user property was set, for example "xwho" (the user id) or "calibration_time". */
    void onUserProfile(String key, String value);

    /** A tracked event, as JSON. */
    void onEventMessage(String json);
}
