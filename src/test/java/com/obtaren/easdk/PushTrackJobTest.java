/*
 * Checks pushTrack. A click tracked before init is stored, then uploaded with the stored user id
 * after login. A delivery tracked after init is uploaded too. Each message id reaches the server
 * exactly once. Then an upload to a closed port fails, and after the URL is restored the next
 * event's upload sends the waiting row, so the later retry must not send m-3 again. nothingPending
 * ties each step to both the upload flag and an empty upload table.
 */
package com.obtaren.easdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.easdk.ObtarenEaConfig.PushEventType;
import com.obtaren.easdk.db.TableUploadEventBean;
import com.obtaren.easdk.event.UploadEventManager;
import com.obtaren.easdk.util.PreferencesUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;

import sdkserver.SdkServer;

/** J6: push click/delivery events are stored and uploaded, each once; one tracked before init is sent after login. */
@RunWith(RobolectricTestRunner.class)
public class PushTrackJobTest extends SdkTestBase {

    @Test
    public void pushEventsUploadedCachedBeforeInit() throws Exception {
        startServer("src/test/resources/campaigns/push.json");
        // A user known from an earlier run of the app.
        PreferencesUtils.putString(app, "xwho", "alice");
        // Tracked before init, the click is stored and waits for the login to be uploaded.
        ObtarenEaManager.pushTrack(PushEventType.PUSH_CLICK, message("m-1"));
        drainWorker();
        initSdk();
        waitUntil(() -> sent("$ea_push_click", "m-1") == 1 && nothingPending());
        drainWorker();

        ObtarenEaManager.pushTrack(PushEventType.PUSH_RECEIVE, message("m-2"));
        waitUntil(() -> sent("$ea_push_delivery", "m-2") == 1 && nothingPending());

        // An upload that failed is retried later, but not when the next event has sent its rows already.
        ObtarenEaConfig config = ConfigManager.getInstance().getObtarenEaConfig();
        String url = config.getUrl();
        // Port 0 gets a free port, and closing the socket leaves nothing listening there, so the
        // upload fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            config.setUrl("http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        ObtarenEaManager.pushTrack(PushEventType.PUSH_CLICK, message("m-3"));
        Field tries = UploadEventManager.class.getDeclaredField("tryCount");
        tries.setAccessible(true);
        // The private tryCount rises once the failed upload has been counted for a retry.
        waitUntil(() -> tries.getInt(UploadEventManager.getInstance()) > 0);
        // The real URL is restored so the next event and the retry both reach the server.
        config.setUrl(url);
        ObtarenEaManager.pushTrack(PushEventType.PUSH_CLICK, message("m-4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the retry's delay
        waitUntil(() -> sent("$ea_push_click", "m-4") == 1 && nothingPending());
        // The short pause gives a duplicate upload of m-3 time to arrive before it is counted.
        Thread.sleep(200);
        assertEquals(1, sent("$ea_push_click", "m-3"));
    }

    /**
     * True only when no upload is running and every stored event row has left the upload table.
     */
    private static boolean nothingPending() throws Exception {
        Field uploading = UploadEventManager.class.getDeclaredField("uploadState");
        uploading.setAccessible(true);
        return !uploading.getBoolean(UploadEventManager.getInstance())
                && SQLite.select().from(TableUploadEventBean.class).queryList().isEmpty();
    }

    /**
     * The payload holds only msgId, the field sent() matches on.
     */
    private static HashMap<String, Object> message(String id) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msgId", id);
        return map;
    }

    /** How many times an event of that name and message id was uploaded. */
    private int sent(String name, String msgId) {
        int count = 0;
        for (JSONObject body : server.received(SdkServer.IN_APP_CALLBACK)) {
            for (Object event : body.getJSONArray("events")) {
                JSONObject e = (JSONObject) event;
                if (name.equals(e.getString("xwhat")) && msgId.equals(e.getJSONObject("xcontext").getString("msgId"))) {
                    count++;
                    // Every matching event must carry the user id stored before init, including
                    // the one tracked before init.
                    assertEquals("alice", e.getString("xwho"));
                }
            }
        }
        return count;
    }
}
