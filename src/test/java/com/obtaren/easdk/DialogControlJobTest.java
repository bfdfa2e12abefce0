/*
 * Checks, on one image dialog opened by the event promo, three behaviours. setDialogVisible(false)
 * keeps it from showing. showPopWindow reports whether a dialog is open. The listener set by
 * setActiveLisenter hears each show and the click. The test waits until the dialog's picture was
 * fetched, then sends promo through the observer listener and drains the worker each time.
 */
package com.obtaren.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

/**
 * J11 setDialogVisible, J12 setActiveLisenter, J13 showPopWindow, on one image dialog that opens on
 * the event "promo".
 */
@RunWith(RobolectricTestRunner.class)
public class DialogControlJobTest extends SdkTestBase {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void dialogSwitchListenerAndState() throws Exception {
        startServer("src/test/resources/campaigns/user.json");
        initSdk();
        // The dialog can be shown only after its picture was fetched, so the wait is on the server
        // having received that request.
        waitUntil(() -> !server.received(SdkServer.PICTURES + "dialog-image.png").isEmpty());
        drainWorker();
        // A started activity gives the dialog a window to open in.
        Robolectric.buildActivity(Activity.class).setup();
        ObtarenEaManager.setActiveLisenter(new EaManagerImpl.DialogActiveListener() {
            @Override
            public void onDialogWillShow() {
                // Records whether a dialog was already showing when the callback came, so the
                // expected list proves the call comes before the dialog opens.
                calls.add(showing() ? "willShow after open" : "willShow");
            }

            @Override
            public void onDialogClicked(String clickEvent, boolean isH5) {
                calls.add(clickEvent + " " + isH5);
            }
        });

        ObtarenEaManager.setDialogVisible(false);
        promo();
        // While hidden, no dialog is created at all, not just left unshown.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(ObtarenEaManager.showPopWindow());

        ObtarenEaManager.setDialogVisible(true);
        promo();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(showing());
        assertTrue(ObtarenEaManager.showPopWindow());
        // The back button closes the dialog, after which showPopWindow turns false.
        dialog.findViewById(R.id.ad_back).performClick();
        assertFalse(showing());
        assertFalse(ObtarenEaManager.showPopWindow());
        drainWorker();

        promo();
        assertTrue(showing());
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ad).performClick();
        // Two shows are expected, for the second and third promo only since the first came while
        // hidden, then the image click with its target and true for isH5.
        assertEquals("[willShow, willShow, https://example.com/promo true]", calls.toString());
    }

    private static boolean showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private static void promo() throws InterruptedException {
        ObtarenEaManager.getObserverListener().onEventMessage("{\"xwhat\":\"promo\",\"xcontext\":{}}");
        drainWorker();
    }
}
