/*
 * Exercises BaseManager.checkActivityTime with start and end strings built relative to the current
 * time. It also exercises ConfigManager.getHttpUrl with each form of config URL and each
 * environment type. Times use the yyyy-MM-dd HH:mm:ss pattern, which is the form these cases treat
 * as valid.
 */
package com.obtaren.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The activity time window every dialog, banner and trigger rule passes, and the server URL every request uses. */
@RunWith(RobolectricTestRunner.class)
public class TimeWindowAndUrlTest {

    /**
     * Formats now plus an offset in milliseconds; a negative offset gives a past time, so
     * in(-3600000) is one hour ago.
     */
    private static String in(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + millis));
    }

    @Test
    public void activityTimeWindow() {
        BaseManager m = new BaseManager();
        String later = in(3600000);
        // All of the following are rejected in turn: a null start, an empty end, a start in
        // another format, an unparsable end, a window that opens in a minute, and a window that
        // closed a minute ago; only the window from an hour ago to an hour ahead passes.
        assertFalse(m.checkActivityTime(null, later));
        assertFalse(m.checkActivityTime(in(-3600000), ""));
        assertFalse(m.checkActivityTime("2024/01/01", later));
        assertFalse(m.checkActivityTime(in(-3600000), "soon"));
        assertFalse(m.checkActivityTime(in(60000), later));
        assertFalse(m.checkActivityTime(in(-7200000), in(-60000)));
        assertTrue(m.checkActivityTime(in(-3600000), later));
    }

    @Test
    public void httpUrl() {
        ConfigManager cm = ConfigManager.getInstance();
        ObtarenEaConfig config = new ObtarenEaConfig();
        cm.setObtarenEaConfig(config);
        // With no URL set, the default environment's host is used. A set URL is trimmed and loses
        // its trailing slash. A blank or null URL falls back to the host of the chosen EnvType.
        assertEquals("https://ea-online.sdk.example", cm.getHttpUrl());
        config.setUrl(" http://127.0.0.1:8080/ ");
        assertEquals("http://127.0.0.1:8080", cm.getHttpUrl());
        config.setUrl("http://127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080", cm.getHttpUrl());
        config.setUrl("  ");
        config.setEnvType(ObtarenEaConfig.EnvType.ENV_DEV);
        assertEquals("https://ea-dev.sdk.example", cm.getHttpUrl());
        config.setUrl(null);
        config.setEnvType(ObtarenEaConfig.EnvType.ENV_TEST);
        assertEquals("https://ea-test.sdk.example", cm.getHttpUrl());
    }
}
