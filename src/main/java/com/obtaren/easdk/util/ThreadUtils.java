/*
 * Provides one background HandlerThread, which is created and started when the class first loads.
 * Posted runnables are queued on it and run one at a time.
 */
package com.obtaren.easdk.util;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadUtils {
	private static final String TAG = "ThreadUtils";

	private HandlerThread mHandleThread = new HandlerThread("EA_WORK");
	private Handler mHandler;
	private static ThreadUtils sThreadUtils = new ThreadUtils();
	private ThreadUtils(){
		init();
	}

	public static ThreadUtils getInstance(){
		return sThreadUtils;
	}

	/**
	 * The constructor calls this once. The thread must start before getLooper, and a second call
	 * fails because a thread cannot be started twice.
	 */
	public void init() {
		mHandleThread.start();
		mHandler = new Handler(mHandleThread.getLooper());
	}

	public void post(Runnable runnable) {
		mHandler.post(runnable);
	}

	public void postDelayed(Runnable runnable, int delayTime){
		mHandler.postDelayed(runnable, delayTime);
	}

	public void release() {
		mHandleThread.quitSafely();
	}
}
