/*
 * Checks that getBanner answers with the stored banners of only the asked locations. The test
 * serves banners.json and waits until all six banner rows are stored. It then drains the SDK's
 * worker and blocks on a latch until onBanner fires. Finally it checks the answer's code, the ids,
 * a text and a video URL that carries the test server's address.
 */
package com.obtaren.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtaren.easdk.db.DaoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** J9: getBanner hands the stored banners of the asked locations as JSON to onBanner. */
@RunWith(RobolectricTestRunner.class)
public class BannerDataJobTest extends SdkTestBase {

    @Test
    public void storedBannersOfTheLocationsAreReturned() throws Exception {
        startServer("src/test/resources/campaigns/banners.json");
        initSdk();
        // Waiting for all six rows before asking keeps the answer from depending on how far the
        // banner fetch has got.
        waitUntil(() -> DaoManager.getInstance().queryBannerList().size() == 6);
        drainWorker();

        // A one-element array lets the anonymous listener hand the JSON back to the test thread,
        // and the latch makes the test read it only after onBanner has written it.
        String[] json = new String[1];
        CountDownLatch answered = new CountDownLatch(1);
        ObtarenEaManager.getBanner(Arrays.asList("s1", "s4"), new ObtarenEaBannerListener() {
            @Override
            public void onBanner(String banners) {
                json[0] = banners;
                answered.countDown();
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        JSONObject answer = JSON.parseObject(json[0]);
        assertEquals("0", answer.getString("code"));
        JSONArray data = answer.getJSONArray("data");
        // Of the six stored banners, only two belong to s1 and s4, so any banner of another
        // location would raise this count.
        assertEquals(2, data.size());
        // Collectors.toMap throws on a repeated key, so a banner returned twice also fails the
        // test here.
        Map<String, JSONObject> byId = data.stream().map(JSONObject.class::cast)
                .collect(Collectors.toMap(banner -> banner.getString("id"), banner -> banner));
        assertEquals(new HashSet<>(Arrays.asList("b1", "b4")), byId.keySet());
        assertEquals("one", byId.get("b1").getJSONObject("content").getString("text"));
        // The expected URL is built from server.url(), because the test server's address is not
        // fixed between runs.
        assertEquals(server.url() + "/pictures/v.mp4",
                byId.get("b4").getJSONObject("resource").getJSONArray("video").getJSONObject(0).getString("url"));
    }
}
