/*
 * Checks that ObtarenEaManager.release() stops later push token and WeChat id calls from reaching
 * the server. It logs in, sets a user, releases the SDK, then makes both calls and confirms the
 * local SdkServer recorded no request on either path.
 */
package com.obtaren.easdk;

import static org.junit.Assert.assertTrue;

import com.obtaren.easdk.ObtarenEaConfig.pushTokenType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/** J14: after release() the SDK refuses later calls; nothing reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseJobTest extends SdkTestBase {

    @Test
    public void callsAfterReleaseAreRefused() throws Exception {
        startServer("src/test/resources/campaigns/push.json");
        initSdk();
        // The user is set and the worker drained before release, so the refused calls below have a
        // current user and a finished profile change behind them.
        ObtarenEaManager.getObserverListener().onUserProfile("xwho", "alice");
        drainWorker();
        ObtarenEaManager.release();
        ObtarenEaManager.pushToken(pushTokenType.TOKEN_TYPE_XIAOMI, "tok-1");
        ObtarenEaManager.setWeChatId("", "wx-app", "open-1");
        // No await can wait for a request that must not come, so a fixed one-second wait gives any
        // queued upload time to arrive before the empty checks.
        Thread.sleep(1000);
        assertTrue(server.received(SdkServer.TOKEN).isEmpty());
        assertTrue(server.received(SdkServer.WECHAT).isEmpty());
    }
}
