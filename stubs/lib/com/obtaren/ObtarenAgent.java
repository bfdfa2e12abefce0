// Replacement for the analytics agent's ObtarenAgent (com.obtaren), the maker's other library, which
// cannot be had here. Written from this SDK's calls: it only keeps what it is handed in AgentProcess.
package com.obtaren;

import android.content.Context;

import com.obtaren.process.AgentProcess;

/**
 * Static entry of the analytics agent.
 */
public class ObtarenAgent {

    private ObtarenAgent() {
    }

    /** 0 off, 1 debug, 2 debug with upload. */
    public static void setDebugMode(Context context, int debugMode) {
        AgentProcess.getInstance().setDebugMode(debugMode);
    }

    /** Takes the config and marks the agent set up. */
    public static void init(Context context, ObtarenConfig config) {
        AgentProcess.getInstance().init(config);
    }

    public static void setUploadURL(Context context, String url) {
        AgentProcess.getInstance().setUploadURL(url);
    }

    /** The observer that hears the agent's user profile changes and events. */
    public static void setObserverListener(Context context, ObserverListener listener) {
        AgentProcess.getInstance().setObserverListener(listener);
    }
}
