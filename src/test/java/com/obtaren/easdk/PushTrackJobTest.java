package com.obtaren.easdk;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.easdk.ObtarenEaConfig.PushEventType;
import com.obtaren.easdk.db.TableUploadEventBean;
import com.obtaren.easdk.util.PreferencesUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import sdkserver.SdkServer;

/** J6: push click/delivery events are stored and uploaded; one tracked before init is sent after login. */
@RunWith(RobolectricTestRunner.class)
public class PushTrackJobTest extends SdkTestBase {

    @Test
    public void pushEventsUploadedCachedBeforeInit() throws Exception {
        startServer("src/test/resources/campaigns/push.json");
        // A user known from an earlier run of the app.
        PreferencesUtils.putString(app, "xwho", "alice");
        ObtarenEaManager.pushTrack(PushEventType.PUSH_CLICK, message("m-1"));
        drainWorker();
        initSdk();
        waitUntil(() -> sent("$ea_push_click") != null
                && SQLite.select().from(TableUploadEventBean.class).queryList().isEmpty());
        assertEquals("m-1", sent("$ea_push_click").getJSONObject("xcontext").getString("msgId"));
        drainWorker();

        ObtarenEaManager.pushTrack(PushEventType.PUSH_RECEIVE, message("m-2"));
        waitUntil(() -> sent("$ea_push_delivery") != null);
        JSONObject delivery = sent("$ea_push_delivery");
        assertEquals("m-2", delivery.getJSONObject("xcontext").getString("msgId"));
        assertEquals("alice", delivery.getString("xwho"));
    }

    private static HashMap<String, Object> message(String id) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msgId", id);
        return map;
    }

    /** The last uploaded event of that name, if any. */
    private JSONObject sent(String name) {
        JSONObject found = null;
        for (JSONObject body : server.received(SdkServer.IN_APP_CALLBACK)) {
            for (Object event : body.getJSONArray("events")) {
                if (name.equals(((JSONObject) event).getString("xwhat"))) {
                    found = (JSONObject) event;
                }
            }
        }
        return found;
    }
}
