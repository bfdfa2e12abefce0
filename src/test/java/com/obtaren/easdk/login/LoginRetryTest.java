package com.obtaren.easdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obtaren.easdk.ConfigManager;
import com.obtaren.easdk.ContextManager;
import com.obtaren.easdk.ObtarenEaConfig;
import com.obtaren.easdk.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import sdkserver.SdkServer;

/**
 * Login retries after a network failure, with delays on the SDK worker thread that follow
 * Robolectric's clock (advanced here), and stops after three retries; a non-"0" answer is final.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRetryTest extends SdkTestBase {
    private final AtomicInteger failed = new AtomicInteger();
    private final AtomicInteger succeeded = new AtomicInteger();

    private void login(String appKey) {
        new LoginManager().init(appKey, new LoginManager.LoginListener() {
            @Override
            public void success(boolean update) {
                succeeded.incrementAndGet();
            }

            @Override
            public void failed() {
                failed.incrementAndGet();
            }
        });
    }

    /** Advances the clock a second at a time (running due retries) until the condition holds; 10 s real time at most. */
    private static void advanceUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
    }

    private static void advance(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
    }

    @Test
    public void retriesAfterNetworkFailureOnly() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ContextManager.setContext(RuntimeEnvironment.getApplication());
        ObtarenEaConfig config = new ObtarenEaConfig();
        config.setUrl("http://127.0.0.1:" + port + "/");
        ConfigManager.getInstance().setObtarenEaConfig(config);

        // nothing listens: three retries, then it gives up
        login(APP_KEY);
        advanceUntil(() -> failed.get() == 4);
        advance(20); // longer than a fourth retry's delay would be
        assertEquals(4, failed.get());

        // the server comes up after the first failure: the retry logs in
        failed.set(0);
        login(APP_KEY);
        advanceUntil(() -> failed.get() == 1);
        server = SdkServer.start(new File("example/campaign.json"), port);
        advanceUntil(() -> succeeded.get() == 1);
        assertEquals(server.issuedTokens().get(0), LoginManager.getToken());
        assertEquals(10, LoginManager.getImpDialogMaxCount());

        // a refused app key: failed() once, no retry
        int failures = failed.get();
        login("wrong-key");
        advanceUntil(() -> failed.get() == failures + 1);
        advance(20);
        assertEquals(2, server.received(SdkServer.LOGIN).size());
        assertEquals(failures + 1, failed.get());
        assertEquals(1, succeeded.get());
    }
}
