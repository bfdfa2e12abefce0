package com.obtaren.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtaren.easdk.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/** J1: init logs in, stores the token and the daily cap, and fetches the lists; an empty appKey is refused. */
@RunWith(RobolectricTestRunner.class)
public class InitJobTest extends SdkTestBase {

    @Test
    public void initLogsInAndFetchesLists() throws Exception {
        startServer("example/campaign.json");
        // Refused: no login, and the SDK stays uninitialised, so the next init runs.
        ObtarenEaManager.init(app, config(""));
        // Refused too while the analytics agent is not set up: no upload URL.
        ObtarenEaConfig noUploadUrl = config(APP_KEY);
        noUploadUrl.setUploadURL("");
        ObtarenEaManager.init(app, noUploadUrl);
        initSdk();
        waitUntil(() -> !server.received(SdkServer.EVENT_SUBSCRIBE).isEmpty()
                && server.received(SdkServer.BANNER).size() + server.received(SdkServer.DEFAULT_BANNER).size() >= 2);
        assertEquals(server.issuedTokens().get(0), LoginManager.getToken());
        assertEquals(10, LoginManager.getImpDialogMaxCount());
        assertEquals(1, server.received(SdkServer.LOGIN).size());
        assertEquals(APP_KEY, server.received(SdkServer.LOGIN).get(0).getString("appKey"));
    }
}
