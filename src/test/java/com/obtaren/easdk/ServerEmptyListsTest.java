/*
 * Seeds the DaoManager database with one trigger rule and one default banner before init. It then
 * waits for login and the list answers to empty both tables. Finally it probes what the SDK holds
 * in memory: a "buy" event must post nothing to the trigger path, and loading location "d" must
 * add no view to the container.
 */
package com.obtaren.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.obtaren.easdk.db.DaoManager;
import com.obtaren.easdk.db.TableDefaultBannerBean;
import com.obtaren.easdk.db.TableTriggerEventBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * J3 and J8: a server that now answers no trigger rules and no default banners takes away those an
 * earlier run stored, at once and not only from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerEmptyListsTest extends SdkTestBase {

    @Test
    public void emptyListsDropStoredRulesAndDefaultBanners() throws Exception {
        startServer("src/test/resources/campaigns/push.json");
        DaoManager dao = DaoManager.getInstance();
        dao.init(app);
        // The rule's window runs from 2020 to 2099, so the activity time check cannot be what
        // stops it matching; only the server's empty list can.
        dao.insertTriggerEventLists(JSON.parseArray("[{'id':'t','event':{'xwhat':'buy'},"
                + "'startTime':'2020-01-01 00:00:00','endTime':'2099-12-31 23:59:59'}]", TableTriggerEventBean.class));
        dao.insertDefaultBannerList(JSON.parseArray("[{'locationId':'d','style':2,'content':{'text':'default'},"
                + "'resource':{'picture':[{'url':'" + server.url() + "/pictures/b.png'}]}}]", TableDefaultBannerBean.class));
        initSdk();
        // Both tables must be empty before the probes run, so the probes test the in-memory lists
        // and not rows still on disk.
        waitUntil(() -> dao.queryTriggerEventLists().isEmpty() && dao.queryDefaultBannerList().isEmpty());
        drainWorker();

        ObtarenEaManager.getObserverListener().onEventMessage("{\"xwhat\":\"buy\"}");
        FrameLayout container = new FrameLayout(app);
        ObtarenBannerConfig config = new ObtarenBannerConfig();
        config.setLocationID("d");
        ObtarenEaManager.loadBanner(config, container);
        drainWorker();
        // drainWorker runs both the worker and the main looper, so a banner view added by either
        // would already be in the container here.
        assertEquals(0, container.getChildCount());
        // The trigger post is asynchronous and must not arrive, so a short fixed wait comes before
        // the empty check.
        Thread.sleep(200);
        assertTrue(server.received(SdkServer.EVENT_TRIGGER).isEmpty());
    }
}
