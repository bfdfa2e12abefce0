/*
 * Logs in, sets user alice, then calls setWeChatId three times: once with an empty appId, once
 * with an empty openId, and once with a null unionId. Only the last call reaches the server. Its
 * body carries the two ids, an empty unionId in place of null, alice as xwho, and the login token.
 */
package com.obtaren.easdk;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.easdk.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import sdkserver.SdkServer;

/** J7: WeChat ids are uploaded for the current user; an empty appId or openId is refused. */
@RunWith(RobolectricTestRunner.class)
public class WeChatIdJobTest extends SdkTestBase {

    @Test
    public void weChatIdsUploadedEmptyIdsRefused() throws Exception {
        startServer("src/test/resources/campaigns/push.json");
        initSdk();
        ObtarenEaManager.getObserverListener().onUserProfile("xwho", "alice");
        drainWorker();
        ObtarenEaManager.setWeChatId("union-1", "", "open-1");
        ObtarenEaManager.setWeChatId("union-1", "wx-app", "");
        ObtarenEaManager.setWeChatId(null, "wx-app", "open-1");
        // waitUntil returns at the first upload; draining the worker afterwards lets any other
        // queued upload arrive before the count of one is checked.
        waitUntil(() -> !server.received(SdkServer.WECHAT).isEmpty());
        drainWorker();
        List<JSONObject> sent = server.received(SdkServer.WECHAT);
        assertEquals(1, sent.size());
        JSONObject body = sent.get(0);
        assertEquals("wx-app", body.getString("appId"));
        assertEquals("open-1", body.getString("openId"));
        assertEquals("", body.getString("unionId"));
        assertEquals("alice", body.getString("xwho"));
        // The token must be the one LoginManager holds now, so the upload uses the current login.
        assertEquals(LoginManager.getToken(), body.getString("token"));
    }
}
