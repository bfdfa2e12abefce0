/*
 * Checks pushToken. A null token is refused. A token is uploaded with the login token, keyed by
 * its channel. Once the server has accepted it, the token is kept in the upload_push_record
 * preference, so the same token again that day is not sent while a new one is.
 */
package com.obtaren.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.easdk.ObtarenEaConfig.pushTokenType;
import com.obtaren.easdk.login.LoginManager;
import com.obtaren.easdk.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

/** J5: a push token is uploaded under its channel's key; the same one again that day is skipped; null is refused. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenJobTest extends SdkTestBase {

    @Test
    public void pushTokenUploadedOncePerDay() throws Exception {
        startServer("src/test/resources/campaigns/push.json");
        initSdk();
        // The null token sends nothing, so the first request the server receives carries tok-1.
        ObtarenEaManager.pushToken(pushTokenType.TOKEN_TYPE_HUAWEI, null);
        ObtarenEaManager.pushToken(pushTokenType.TOKEN_TYPE_XIAOMI, "tok-1");
        assertTrue(server.awaitReceived(SdkServer.TOKEN, 1, 10000));
        JSONObject first = server.received(SdkServer.TOKEN).get(0);
        assertEquals(LoginManager.getToken(), first.getString("token"));
        // The push object holds exactly one entry, under the channel's key.
        assertEquals("{\"xiaomi\":\"tok-1\"}", first.getJSONObject("push").toJSONString());
        // The upload is recorded once the server has accepted it.
        waitUntil(() -> PreferencesUtils.getString(app, "upload_push_record", "").contains("tok-1"));

        ObtarenEaManager.pushToken(pushTokenType.TOKEN_TYPE_XIAOMI, "tok-1");
        ObtarenEaManager.pushToken(pushTokenType.TOKEN_TYPE_XIAOMI, "tok-2");
        // Requests arrive in order, so the list tok-1, tok-2 shows that the repeated tok-1 was
        // skipped.
        waitUntil(() -> values().contains("tok-2"));
        assertEquals("[tok-1, tok-2]", values().toString());
    }

    /**
     * Collects each request's token under the channel key, in the order the server received them.
     */
    private List<String> values() {
        List<String> values = new ArrayList<>();
        for (JSONObject body : server.received(SdkServer.TOKEN)) {
            values.add(body.getJSONObject("push").getString("xiaomi"));
        }
        return values;
    }
}
