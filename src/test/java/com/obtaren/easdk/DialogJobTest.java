/*
 * Walks one dialog campaign through every dialog style, each filled from its own event's context.
 * A $pageview of the configured main page opens the image dialog. The events cart, pay, offer and
 * share open the hybrid, text, web and h5 dialogs. After each show, close or click, reported waits
 * until the server has the matching report with the dialog's activityId. The $pullDialog report is
 * checked right after init.
 */
package com.obtaren.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.easdk.dialog.CustomTextDialog;
import com.obtaren.easdk.dialog.H5Dialog;
import com.obtaren.easdk.dialog.HybridDialog;
import com.obtaren.easdk.dialog.ImageDialog;
import com.obtaren.easdk.dialog.WebDialog;
import com.obtaren.easdk.event.UploadEventManager;
import com.obtaren.easdk.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import sdkserver.SdkServer;

/**
 * J2: a main-page $pageview and events matching a rule's pre-events open that rule's dialog in the
 * current activity, one style after the other; shows, closes and pulled rules are reported.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogJobTest extends SdkTestBase {

    /**
     * With the main page set to main, only the second $pageview below opens the image dialog.
     */
    @Override
    protected ObtarenEaConfig config(String appKey) {
        ObtarenEaConfig config = super.config(appKey);
        config.setMainPage("main");
        return config;
    }

    @Test
    public void eventsOpenTheirDialogs() throws Exception {
        startServer("src/test/resources/campaigns/dialogs.json");
        PreferencesUtils.putString(app, "xwho", "u1"); // a user id kept from an earlier run
        initSdk();
        reported("$pullDialog", "image");
        // Dialogs open in the current activity, so one must exist before any event is sent.
        Robolectric.buildActivity(Activity.class).setup();

        send("$pageview", "$url", "other");
        assertNull(ShadowDialog.getLatestDialog());
        send("$pageview", "$url", "main");
        ImageDialog image = (ImageDialog) showing();
        reported("$impDialog", "image");
        image.findViewById(R.id.ad_back).performClick();
        reported("$closeDialog", "image");

        send("cart", "item", "Shoes");
        HybridDialog hybrid = (HybridDialog) showing();
        // The title is filled from the event's item value, here Shoes.
        assertEquals("Shoes added", ((TextView) hybrid.findViewById(R.id.ad_title)).getText().toString());
        reported("$impDialog", "hybrid");
        hybrid.findViewById(R.id.ad_close).performClick();
        reported("$closeDialog", "hybrid");

        send("pay", "amount", "9");
        CustomTextDialog text = (CustomTextDialog) showing();
        assertEquals("Pay 9", ((TextView) text.findViewById(R.id.ad_content)).getText().toString());
        reported("$impDialog", "text");
        // Sent while the first text dialog is still open, before its button is clicked.
        send("view", "amount", "7");
        text.findViewById(R.id.left_button).performClick();
        reported("$clickDialog", "text");
        // the next rule matching the pay event is filled from that event, not from the later one
        CustomTextDialog text2 = (CustomTextDialog) showing();
        assertEquals("Paid 9", ((TextView) text2.findViewById(R.id.ad_content)).getText().toString());
        text2.findViewById(R.id.left_button).performClick();
        reported("$clickDialog", "text2");

        send("offer", "k", "v");
        WebDialog web = (WebDialog) showing();
        // The web dialog loads the page URL resolved against the test server's address.
        assertEquals(server.url() + "/pictures/a.png",
                shadowOf((WebView) web.findViewById(R.id.webview_h5)).getLastLoadedUrl());
        web.findViewById(R.id.ad_back).performClick();
        reported("$closeDialog", "web");

        send("share", "friend", "Ann");
        H5Dialog h5 = (H5Dialog) showing();
        WebView page = (WebView) ((ViewGroup) h5.findViewById(android.R.id.content)).getChildAt(0);
        // The h5 page is loaded as Base64 data, so it is decoded to check the style and the text
        // filled from the friend value.
        String html = new String(Base64.decode(shadowOf(page).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(html.contains("'color:#333'") && html.contains("To Ann"));
        reported("$impDialog", "h5");
        // Takes the JSON message a page would pass; position close closes the dialog and is
        // reported as $closeDialog.
        h5.click("{\"position\":\"close\"}");
        reported("$closeDialog", "h5");
        assertFalse(h5.isShowing());
    }

    /**
     * Builds {"xwhat":..., "xcontext":{key:value}} and hands it to the SDK's observer listener,
     * then drains the worker so any dialog it opens is shown before returning.
     */
    private void send(String xwhat, String key, String value) throws Exception {
        JSONObject event = new JSONObject();
        event.put("xwhat", xwhat);
        event.put("xcontext", new JSONObject().fluentPut(key, value));
        ObtarenEaManager.getObserverListener().onEventMessage(event.toJSONString());
        drainWorker();
    }

    /**
     * Fails unless the latest dialog is showing. The caller's cast then checks the style, and a
     * wrong style ends the test with a ClassCastException.
     */
    private static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Waits until the server got the report and the SDK's upload is done: reports made while an
     * upload is under way wait in the SDK for the next report.
     */
    private void reported(String xwhat, String id) throws Exception {
        // The private flag uploadState is read by reflection; it stays true while an upload is
        // running.
        Field uploading = UploadEventManager.class.getDeclaredField("uploadState");
        uploading.setAccessible(true);
        waitUntil(() -> !uploading.getBoolean(UploadEventManager.getInstance())
                && server.received(SdkServer.IN_APP_CALLBACK).stream()
                .flatMap(body -> body.getJSONArray("events").toJavaList(JSONObject.class).stream())
                .anyMatch(e -> xwhat.equals(e.getString("xwhat"))
                        && id.equals(e.getJSONObject("xcontext").getString("activityId"))));
        // Draining after the report lets the worker finish what followed it before the next step.
        drainWorker();
    }
}
