/*
 * Checks the page-tag flow. With overlays allowed, setPageTagState(true) adds one floating tag
 * icon and false removes it. Clicking the icon starts TagSettingActivity, where an empty name is
 * refused with a toast. The name Home is uploaded as a $pageview carrying the stored user id and
 * the current activity's class name as $url. The test then checks the success picture, the failure
 * picture when no user id is stored, and that closing the screen before the answer shows nothing
 * new.
 */
package com.obtaren.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.easdk.util.PreferencesUtils;
import com.obtaren.easdk.view.tag.TagSettingActivity;
import com.obtaren.easdk.view.tag.TagUploadDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

import sdkserver.SdkServer;

/**
 * J10: the floating tag icon opens TagSettingActivity for the current page, whose upload sends
 * the named page and shows the success picture; setPageTagState(false) takes the icon away.
 */
@RunWith(RobolectricTestRunner.class)
public class PageTagJobTest extends SdkTestBase {

    @Test
    public void pageIsTaggedAndUploaded() throws Exception {
        startServer("src/test/resources/campaigns/triggers.json");
        PreferencesUtils.putString(app, "xwho", "u1"); // a user id kept from an earlier run
        initSdk();
        Robolectric.buildActivity(Activity.class).setup();
        // The icon is added as an overlay window, which needs the draw-overlays permission granted
        // first.
        ShadowSettings.setCanDrawOverlays(true);

        // Turning the state on, off and on again shows the icon can be added again after removal.
        ObtarenEaManager.setPageTagState(true);
        assertEquals(1, icons().size());
        ObtarenEaManager.setPageTagState(false);
        assertTrue(icons().isEmpty());
        ObtarenEaManager.setPageTagState(true);
        icons().get(0).performClick();

        // The icon starts the activity from the application context, and the recorded intent is
        // used to build that activity here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TagSettingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TagSettingActivity> controller = Robolectric.buildActivity(TagSettingActivity.class, intent).setup();
        TagSettingActivity tag = controller.get();
        tag.onFragmentClickPage(); // the page choice brings the setting part back
        // Running the main looper's pending work lets the setting part finish drawing its views
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The page shown is the canonical class name of the activity that was current when the
        // icon was clicked.
        assertEquals(Activity.class.getCanonicalName(), ((TextView) tag.findViewById(R.id.url_text)).getText().toString());
        tag.findViewById(R.id.radio_origin).performClick();
        tag.findViewById(R.id.button_upload).performClick(); // no name yet: refused, nothing sent
        assertEquals("数据不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) tag.findViewById(R.id.edit_tag)).setText("Home");
        tag.findViewById(R.id.button_upload).performClick();

        // The upload runs off the main thread, so the test waits up to ten seconds for the server
        // to get it.
        assertTrue(server.awaitReceived(SdkServer.PAGEVIEW_UPLOAD, 1, 10000));
        JSONObject upload = server.received(SdkServer.PAGEVIEW_UPLOAD).get(0);
        assertEquals("u1", upload.getString("userId"));
        JSONObject event = upload.getJSONArray("events").getJSONObject(0);
        assertEquals("$pageview", event.getString("xwhat"));
        assertEquals("Home", event.getString("alias"));
        assertEquals(Activity.class.getCanonicalName(), event.getJSONObject("xcontext").getString("$url"));

        // The result dialog appears only after the server's answer, hence the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TagUploadDialog);
        ImageView picture = ShadowDialog.getLatestDialog().findViewById(R.id.iv_tag);
        assertEquals(R.drawable.tag_upload_cuccess, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // no user id: nothing is sent and the failure picture shows
        PreferencesUtils.remove(app, "xwho");
        // Without a stored user id, nothing is sent, as the unchanged count of one upload confirms
        // below.
        tag.findViewById(R.id.button_upload).performClick();
        waitUntil(() -> shadowOf(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_tag)).getDrawable())
                .getCreatedFromResId() == R.drawable.tag_upload_failed);
        assertEquals(1, server.received(SdkServer.PAGEVIEW_UPLOAD).size());

        // the screen is closed before the answer comes: no picture, and no crash
        Dialog failed = ShadowDialog.getLatestDialog();
        PreferencesUtils.putString(app, "xwho", "u1");
        tag.findViewById(R.id.button_upload).performClick();
        // The activity is destroyed while the upload is still in flight.
        controller.pause().stop().destroy();
        assertTrue(server.awaitReceived(SdkServer.PAGEVIEW_UPLOAD, 2, 10000));
        // The pause gives the answer time to arrive, and idling the looper then runs whatever the
        // answer posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog is still the latest, so no result picture was shown for the destroyed
        // screen.
        assertEquals(failed, ShadowDialog.getLatestDialog());
    }

    private List<View> icons() {
        // The window manager's shadow lists every view added to it; only image views drawn from
        // ea_tag_icon count as icons.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().stream().filter(v -> v instanceof ImageView && shadowOf(((ImageView) v).getDrawable())
                .getCreatedFromResId() == R.drawable.ea_tag_icon).collect(Collectors.toList());
    }
}
