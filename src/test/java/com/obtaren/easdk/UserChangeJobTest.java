/*
 * Starts the SDK for the user campaign and waits until the dialog "promo" and one trigger rule are
 * stored. It then sets a calibration offset, opens an activity and switches the user id to alice.
 * A read queued on the worker right after the switch finds both tables empty, and the events sent
 * meanwhile open no dialog and post no trigger. Once alice's in-app, subscribe and banner requests
 * and her $pullDialog upload have arrived, the test checks newUser, the calibrated event time and
 * the absence of an alias. Switching on to bob then sends an alias from alice to bob and a request
 * with newUser 1.
 */
package com.obtaren.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.ObserverListener;
import com.obtaren.easdk.db.DaoManager;
import com.obtaren.easdk.util.ThreadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

/** J4: a new user id clears and fetches the lists again, a changed one pushes an alias; calibration shifts event times. */
@RunWith(RobolectricTestRunner.class)
public class UserChangeJobTest extends SdkTestBase {

    @Test
    public void userChangeRefetchesListsPushesAliasAndCalibratesTimes() throws Exception {
        startServer("src/test/resources/campaigns/user.json");
        initSdk();
        DaoManager dao = DaoManager.getInstance();
        waitUntil(() -> dao.queryDialogItem("promo").size() == 1 && dao.queryTriggerEventLists().size() == 1);

        // The calibration is 100000000 ms, about 27.8 hours; the $pullDialog xwhen checked below
        // must fall between the test's start and now, both shifted back by this value.
        long calibration = 100000000L;
        long before = System.currentTimeMillis();
        ObserverListener listener = ObtarenEaManager.getObserverListener();
        listener.onUserProfile("calibration_time", String.valueOf(calibration));
        Robolectric.buildActivity(Activity.class).setup();
        listener.onUserProfile("xwho", "alice");
        // The earlier user's dialog and trigger rules are gone for events right after the change.
        listener.onEventMessage("{\"xwhat\":\"promo\",\"xcontext\":{}}");
        listener.onEventMessage("{\"xwhat\":\"purchase\",\"xcontext\":{}}");
        // Runs right after the user change, before the lists it asks for come back.
        int[] left = new int[2];
        CountDownLatch latch = new CountDownLatch(1);
        // The read runs on the worker, so it is ordered after the tasks queued there earlier; the
        // array and latch hand the two sizes back to the test thread.
        ThreadUtils.getInstance().post(() -> {
            left[0] = dao.queryDialogItem("promo").size();
            left[1] = dao.queryTriggerEventLists().size();
            latch.countDown();
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals(0, left[0]);
        assertEquals(0, left[1]);

        // Requests are matched by userId among everything the server received, so requests made
        // for the earlier user cannot satisfy this wait.
        waitUntil(() -> sentBy(SdkServer.IN_APP, "alice") != null && sentBy(SdkServer.EVENT_SUBSCRIBE, "alice") != null
                && sentBy(SdkServer.BANNER, "alice") != null && pulled("alice") != null);
        // newUser is 0 for alice here and 1 for bob after the second switch.
        assertEquals(0, (int) sentBy(SdkServer.IN_APP, "alice").getInteger("newUser"));
        drainWorker();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.received(SdkServer.EVENT_TRIGGER).isEmpty());
        // Worked bounds: xwhen must be at least before − 100000000 and at most now − 100000000, so
        // an uncalibrated time, about 27.8 hours later, would fail the upper bound.
        long when = pulled("alice").getLongValue("xwhen");
        assertTrue(when >= before - calibration && when <= System.currentTimeMillis() - calibration);
        // Setting alice after init sends no alias; only the later change from alice to bob does.
        assertTrue(server.received(SdkServer.ALIAS).isEmpty());

        listener.onUserProfile("xwho", "bob");
        assertTrue(server.awaitReceived(SdkServer.ALIAS, 1, 10000));
        JSONObject alias = server.received(SdkServer.ALIAS).get(0);
        assertEquals("alice", alias.getString("userId"));
        assertEquals("bob", alias.getString("newUserId"));
        waitUntil(() -> sentBy(SdkServer.IN_APP, "bob") != null);
        assertEquals(1, (int) sentBy(SdkServer.IN_APP, "bob").getInteger("newUser"));
    }

    /**
     * Returns the first body on the path whose userId equals the given id, or null; the id must be
     * non-null because equals is called on it.
     */
    private JSONObject sentBy(String path, String userId) {
        for (JSONObject body : server.received(path)) {
            if (userId.equals(body.getString("userId"))) {
                return body;
            }
        }
        return null;
    }

    /** The $pullDialog event uploaded for the user, if any. */
    private JSONObject pulled(String userId) {
        // Scans the events array of every callback body and returns the first event whose xwhat is
        // $pullDialog and whose xwho is the user, or null.
        for (JSONObject body : server.received(SdkServer.IN_APP_CALLBACK)) {
            for (Object event : body.getJSONArray("events")) {
                JSONObject e = (JSONObject) event;
                if ("$pullDialog".equals(e.getString("xwhat")) && userId.equals(e.getString("xwho"))) {
                    return e;
                }
            }
        }
        return null;
    }
}
