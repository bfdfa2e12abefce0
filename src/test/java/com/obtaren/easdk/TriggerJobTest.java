/*
 * Runs the SDK against the triggers campaign and waits for its trigger rules to be stored. It then
 * sends three events, each drained through the worker, and checks that exactly one request reaches
 * the trigger path. That single body carries the matching event in its events array and the first
 * token the server issued at login.
 */
package com.obtaren.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.easdk.db.DaoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import sdkserver.SdkServer;

/** J3: an event matching a subscribed trigger rule is posted to the trigger path, others are not. */
@RunWith(RobolectricTestRunner.class)
public class TriggerJobTest extends SdkTestBase {

    @Test
    public void onlyMatchingEventsArePosted() throws Exception {
        startServer("src/test/resources/campaigns/triggers.json");
        initSdk();
        waitUntil(() -> !DaoManager.getInstance().queryTriggerEventLists().isEmpty());
        drainWorker();

        // The one posted event is buy in CNY, so neither buy in USD nor view in CNY matches the
        // campaign's rule: both xwhat and the xcontext currency count.
        send("{\"xwhat\":\"buy\",\"xcontext\":{\"currency\":\"USD\"}}");
        send("{\"xwhat\":\"view\",\"xcontext\":{\"currency\":\"CNY\"}}");
        send("{\"xwhat\":\"buy\",\"xcontext\":{\"currency\":\"CNY\"}}");
        assertTrue(server.awaitReceived(SdkServer.EVENT_TRIGGER, 1, 10000));
        // After the first post arrives, a short wait lets any further post land before the count
        // of one is checked.
        Thread.sleep(200);
        List<JSONObject> posted = server.received(SdkServer.EVENT_TRIGGER);
        assertEquals(1, posted.size());
        JSONObject event = posted.get(0).getJSONArray("events").getJSONObject(0);
        assertEquals("buy", event.getString("xwhat"));
        assertEquals("CNY", event.getJSONObject("xcontext").getString("currency"));
        assertEquals(server.issuedTokens().get(0), posted.get(0).getString("token"));
    }

    /**
     * Draining after each event keeps them in order and lets each one's matching finish before the
     * next is sent.
     */
    private static void send(String event) throws InterruptedException {
        ObtarenEaManager.getObserverListener().onEventMessage(event);
        drainWorker();
    }
}
