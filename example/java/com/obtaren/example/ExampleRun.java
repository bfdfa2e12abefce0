/*
 * Runs the example host app end to end under Robolectric: a local SdkServer serves
 * example/campaign.json, ExampleApplication starts the SDK against it, and the single test waits
 * for login and list fetches, builds ExampleActivity, forwards a user id and six events through
 * the SDK's ObserverListener, then prints every body the server received. drainWorker and
 * waitUntil carry every wait: the first posts a latch to the SDK's worker thread and idles the
 * main looper, and the second polls a condition while idling that looper.
 */
package com.obtaren.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtaren.ObserverListener;
import com.obtaren.easdk.ObtarenEaManager;
import com.obtaren.easdk.R;
import com.obtaren.easdk.dialog.H5Dialog;
import com.obtaren.easdk.login.LoginManager;
import com.obtaren.easdk.util.ThreadUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

/**
 * Runs the example host app under Robolectric against the server stand-in (example/campaign.json)
 * and prints what the SDK did. Not a test suite: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    /**
     * Sent as xwho in onUserProfile and in every event, so the server sees one user throughout.
     */
    private static final String USER_ID = "user-1001";
    private static final long WAIT_MS = 10000;

    private static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start(new File("example/campaign.json"), 0);
        // Read by ExampleApplication.onCreate, which runs after this.
        System.setProperty(ExampleApplication.SERVER_URL_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        // The null check lets cleanup run even when SdkServer.start threw in startServer, since
        // JUnit still calls @AfterClass then.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void run() throws Exception {
        assertNotNull("server stand-in not started", server);
        say("server stand-in at " + server.url());

        // 1. The app has started: ExampleApplication.onCreate called ObtarenEaManager.init.
        assertTrue("no login reached the server", server.awaitReceived(SdkServer.LOGIN, 1, WAIT_MS));
        // awaitLists(1) waits for the first fetch of each list, which login starts, and gives the
        // worker time to store them before the token is read.
        awaitLists(1);
        say("token stored: " + LoginManager.getToken() + " (server issued " + server.issuedTokens() + ")");

        // 2. The home page: its FrameLayout goes to loadBanner("home").
        final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        final FrameLayout container = activity.getBannerContainer();
        // The result is printed, not asserted, so a timeout still shows the empty container.
        boolean built = waitUntil(() -> container.getChildCount() > 0);
        say("banner container of " + activity.getClass().getSimpleName() + " (location \""
                + ExampleActivity.BANNER_LOCATION + "\")" + (built ? ":" : ": nothing built within " + WAIT_MS + " ms"));
        printViews(container, "  ");

        // 3. What the host's analytics would forward: the user id, then events.
        ObserverListener analytics = ObtarenEaManager.getObserverListener();
        say("user id -> onUserProfile(\"xwho\", \"" + USER_ID + "\")");
        // A user id makes the SDK fetch the lists a second time, so awaitLists(2) then waits for
        // request number two to each list path.
        analytics.onUserProfile("xwho", USER_ID);
        awaitLists(2);

        // The $pageview url is ExampleActivity's class name, the main page ExampleApplication
        // configured, so a type 0 dialog can open here.
        event(analytics, "$pageview", ctx("$url", ExampleActivity.class.getName(), "$title", "Home"));
        event(analytics, "add_to_cart", ctx("product", "Blue mug"));
        event(analytics, "checkout", ctx("amount", "42.00 CNY"));
        event(analytics, "open_offer", ctx("offer", "spring"));
        event(analytics, "share", ctx("friend", "Ana"));
        event(analytics, "purchase", ctx("currency", "CNY", "amount", 42));
        // After the last event, wait for at least one event-trigger request, then drain the worker
        // twice around a pause so work queued by that work also finishes before printing.
        waitUntil(() -> !server.received(SdkServer.EVENT_TRIGGER).isEmpty());
        drainWorker();
        Thread.sleep(500);
        drainWorker();

        // 4. What the server received.
        printReceived();
    }

    /** Forwards one event; prints and closes the dialog it opens, if any. */
    private void event(ObserverListener analytics, String xwhat, Map<String, Object> xcontext) throws Exception {
        // new JSONObject(true) keeps insertion order, so the printed JSON lists fields as they are
        // put.
        JSONObject event = new JSONObject(true);
        event.put("appid", ExampleApplication.APP_KEY);
        event.put("xwho", USER_ID);
        event.put("xwhat", xwhat);
        event.put("xwhen", String.valueOf(System.currentTimeMillis()));
        event.put("xcontext", xcontext);
        say("event -> onEventMessage " + event.toJSONString());

        // Remembering the latest dialog first lets the wait tell a dialog opened by this event
        // from one left from an earlier event.
        final Dialog before = ShadowDialog.getLatestDialog();
        analytics.onEventMessage(event.toJSONString());
        drainWorker();
        // Worker tasks may post to the main looper, so the wait keeps idling it until a new dialog
        // is showing or WAIT_MS passes.
        boolean opened = waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing();
        });
        if (!opened) {
            say("  no dialog opened; showPopWindow() = " + ObtarenEaManager.showPopWindow());
            return;
        }
        final Dialog dialog = ShadowDialog.getLatestDialog();
        say("  dialog opened: " + dialog.getClass().getSimpleName() + "; showPopWindow() = " + ObtarenEaManager.showPopWindow());
        printViews(dialog.getWindow().getDecorView(), "    ");
        // The user looks at it a moment; the SDK's impression report goes out meanwhile.
        Thread.sleep(300);
        drainWorker();
        // After closing, waitUntil and drainWorker let the dismissal and any report it queues run
        // before showPopWindow is printed.
        close(dialog);
        waitUntil(() -> !dialog.isShowing());
        drainWorker();
        say("  dialog closed: showing = " + dialog.isShowing() + "; showPopWindow() = " + ObtarenEaManager.showPopWindow());
    }

    /** Closes the dialog as its user would: the close/back view, else the button without a target. */
    private void close(Dialog dialog) {
        // An H5Dialog is closed through the same click entry its page's script calls, so the SDK
        // handles it as a tap on the page's Close button.
        if (dialog instanceof H5Dialog) {
            // What the page's Close button sends through window.EA_HybridObj.click(...).
            say("  user taps the page's Close button: EA_HybridObj.click({\"position\":\"close\"})");
            ((H5Dialog) dialog).click("{\"position\":\"close\"}");
            return;
        }
        // Ids are tried in this order and the first that is visible and has a click listener is
        // tapped, so a back view wins over close, and close over the left button.
        for (int id : new int[]{R.id.ad_back, R.id.ad_close, R.id.left_button}) {
            View view = dialog.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE && view.hasOnClickListeners()) {
                say("  user taps " + idName(view) + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
                view.performClick();
                return;
            }
        }
        say("  no close view found; dismissing");
        dialog.dismiss();
    }

    /** Waits until the lists that login (n = 1) or the user change (n = 2) fetches are stored. */
    private static void awaitLists(int n) throws Exception {
        // Waits for the n-th request to each list path; the default banner list is awaited only
        // once, so n = 2 needs no second fetch of it.
        for (String path : Arrays.asList(SdkServer.IN_APP, SdkServer.EVENT_SUBSCRIBE, SdkServer.BANNER)) {
            assertTrue("no request " + n + " to " + path, server.awaitReceived(path, n, WAIT_MS));
        }
        assertTrue("no request to " + SdkServer.DEFAULT_BANNER, server.awaitReceived(SdkServer.DEFAULT_BANNER, 1, WAIT_MS));
        // The answers are stored (and their pictures fetched) on the SDK's worker thread.
        Thread.sleep(500);
        drainWorker();
        Thread.sleep(300);
        drainWorker();
    }

    /**
     * Prints one line per view, two more spaces per depth: class name, #id, visibility when not
     * visible, text, bitmap size or drawable type, and for a WebView its last URL or the first 400
     * characters of its loaded HTML.
     */
    private static void printViews(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        String id = idName(view);
        if (id != null) {
            line.append(" #").append(id);
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append("\"");
        }
        if (view instanceof ImageView) {
            Drawable d = ((ImageView) view).getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
                line.append(" [bitmap ").append(((BitmapDrawable) d).getBitmap().getWidth()).append("x")
                        .append(((BitmapDrawable) d).getBitmap().getHeight()).append("]");
            } else if (d != null) {
                line.append(" [").append(d.getClass().getSimpleName()).append("]");
            }
        }
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            if (web.getLastLoadedUrl() != null) {
                line.append(" url=").append(web.getLastLoadedUrl());
            }
            if (web.getLastLoadData() != null) {
                line.append(" html=").append(shorten(new String(Base64.decode(web.getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8), 400));
            }
        }
        System.out.println(line);
        // A WebView's children are not walked; its content is already printed as url or html.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void printReceived() {
        say("server received:");
        // Paths print in this fixed order, each with its count even when zero, so the output shows
        // which endpoints were never called.
        for (String path : Arrays.asList(SdkServer.LOGIN, SdkServer.IN_APP, SdkServer.EVENT_SUBSCRIBE, SdkServer.BANNER,
                SdkServer.DEFAULT_BANNER, SdkServer.IN_APP_CALLBACK, SdkServer.EVENT_TRIGGER, SdkServer.TOKEN,
                SdkServer.ALIAS, SdkServer.WECHAT, SdkServer.PAGEVIEW_UPLOAD)) {
            List<JSONObject> bodies = server.received(path);
            System.out.println("  " + path + ": " + bodies.size());
            for (JSONObject body : bodies) {
                // Callback bodies with an events array print one summary per event as
                // xwhat(activityId,$dialog_action,"$button_text"), dropping missing parts; events
                // [{xwhat:"show", xcontext:{activityId:"7"}}] prints "batch of 1: show(7)".
                if (SdkServer.IN_APP_CALLBACK.equals(path) && body.getJSONArray("events") != null) {
                    JSONArray events = body.getJSONArray("events");
                    StringBuilder line = new StringBuilder("    batch of " + events.size() + ":");
                    for (int i = 0; i < events.size(); i++) {
                        JSONObject e = events.getJSONObject(i);
                        JSONObject c = e.getJSONObject("xcontext");
                        line.append(" ").append(e.getString("xwhat")).append("(")
                                .append(c == null ? "" : c.get("activityId"))
                                .append(c == null || c.get("$dialog_action") == null ? "" : "," + c.get("$dialog_action"))
                                .append(c == null || c.get("$button_text") == null ? "" : ",\"" + c.get("$button_text") + "\"")
                                .append(")");
                    }
                    System.out.println(line);
                } else {
                    System.out.println("    " + shorten(body.toJSONString(), 240));
                }
            }
        }
    }

    /**
     * Arguments alternate key, value; keys must be Strings and an odd count throws
     * ArrayIndexOutOfBoundsException. ctx("currency", "CNY", "amount", 42) gives {currency=CNY,
     * amount=42} in that order.
     */
    private static Map<String, Object> ctx(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Returns the resource entry name, such as ad_close, or null for a view without an id or with
     * an id the resources cannot resolve.
     */
    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Newlines become spaces first so each print stays on one line; with max 3, "ab\ncd" becomes
     * "ab cd", then "ab ...".
     */
    private static String shorten(String s, int max) {
        s = s.replace('\n', ' ');
        return s.length() <= max ? s : s.substring(0, max) + "...";
    }

    private static void say(String s) {
        System.out.println("[example] " + s);
    }

    /** Waits until every task queued on the SDK's worker thread so far has run, then runs the main looper. */
    private static void drainWorker() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch opens only when this task runs, which on the worker's queue comes after the
        // tasks posted before it.
        ThreadUtils.getInstance().post(latch::countDown);
        assertTrue("SDK worker thread stuck", latch.await(WAIT_MS, TimeUnit.MILLISECONDS));
        // Idling the main looper afterwards runs what those tasks posted to the UI thread, such as
        // showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; false after WAIT_MS. */
    private static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }
}
