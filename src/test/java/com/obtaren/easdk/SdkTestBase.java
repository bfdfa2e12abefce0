package com.obtaren.easdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obtaren.easdk.util.ThreadUtils;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

/**
 * Starts the server stand-in on loopback and the SDK against it, as a host app's start would.
 */
public abstract class SdkTestBase {
    public static final String APP_KEY = "example-app-key";
    protected SdkServer server;
    protected Application app;

    protected void startServer(String campaign) throws Exception {
        server = SdkServer.start(new File(campaign), 0);
        app = RuntimeEnvironment.getApplication();
    }

    protected ObtarenEaConfig config(String appKey) {
        ObtarenEaConfig config = new ObtarenEaConfig();
        config.setAppKey(appKey);
        config.setUrl(server.url() + "/");
        config.setUploadURL(server.url() + "/uba");
        return config;
    }

    /** Starts the SDK and waits until login and the lists it fetches have come back. */
    protected void initSdk() throws Exception {
        ObtarenEaManager.init(app, config(APP_KEY));
        assertTrue(server.awaitReceived(SdkServer.LOGIN, 1, 10000));
        waitUntil(() -> !server.received(SdkServer.IN_APP).isEmpty());
        drainWorker();
    }

    /** Waits until every task queued on the SDK's worker thread so far has run. */
    protected static void drainWorker() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        ThreadUtils.getInstance().post(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the worker until the condition holds, failing after 10 s. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }
}
