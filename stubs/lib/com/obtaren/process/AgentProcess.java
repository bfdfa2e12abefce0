// Replacement for the analytics agent's AgentProcess (com.obtaren.process), the maker's other
// library, which cannot be had here. Written from this SDK's calls: holds the agent's state.
package com.obtaren.process;

import com.obtaren.ObserverListener;
import com.obtaren.ObtarenConfig;

/**
 * The analytics agent's state: its config, whether it was set up, its debug mode, upload URL and
 * observer.
 */
public class AgentProcess {

    private static final AgentProcess sInstance = new AgentProcess();

    private ObtarenConfig config = new ObtarenConfig();
    private boolean inited;
    private int debugMode;
    private String uploadURL;
    private ObserverListener observerListener;

    private AgentProcess() {
    }

    public static AgentProcess getInstance() {
        return sInstance;
    }

    /** The config in use; before init, an empty one the caller may fill in. */
    public synchronized ObtarenConfig getConfig() {
        return config;
    }

    public synchronized boolean isInited() {
        return inited;
    }

    public synchronized void init(ObtarenConfig config) {
        this.config = config;
        this.inited = true;
    }

    public synchronized void setDebugMode(int debugMode) {
        this.debugMode = debugMode;
    }

    public synchronized void setUploadURL(String uploadURL) {
        this.uploadURL = uploadURL;
    }

    public synchronized void setObserverListener(ObserverListener observerListener) {
        this.observerListener = observerListener;
    }
}
