/*
 * Checks that loadBanner puts exactly one view into a fresh container for each location, built in
 * the style of that location's banner. Once six campaign banners and two default banners are
 * stored, load builds each location into its own FrameLayout. The assertions then read the
 * orientation, text, pictures, video URI and flipper children. Locations d and dv fall back to
 * their default banners.
 */
package com.obtaren.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.obtaren.easdk.db.DaoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J8: loadBanner builds the location's campaign banner in its style into the container, or the
 * location's default banner when no campaign banner fits.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerJobTest extends SdkTestBase {

    private Activity activity;

    @Test
    public void bannersAreBuiltInTheirStyles() throws Exception {
        startServer("src/test/resources/campaigns/banners.json");
        initSdk();
        // Both lists must be stored, because locations d and dv are served from the default
        // banners rather than the campaign ones.
        waitUntil(() -> DaoManager.getInstance().queryBannerList().size() == 6
                && DaoManager.getInstance().queryDefaultBannerList().size() == 2);
        drainWorker();
        // The banners' views are built in this activity's context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        LinearLayout leftText = (LinearLayout) load("s1");
        assertEquals(LinearLayout.HORIZONTAL, leftText.getOrientation());
        assertEquals("one", text(leftText));
        // A non-null drawable shows that the picture was downloaded and set into the view.
        assertNotNull(((ImageView) leftText.findViewById(R.id.ea_picture)).getDrawable());

        LinearLayout upText = (LinearLayout) load("s2");
        assertEquals(LinearLayout.VERTICAL, upText.getOrientation());
        assertEquals("two", text(upText));
        assertNotNull(((ImageView) upText.findViewById(R.id.ea_picture)).getDrawable());

        View pictures = load("s3");
        assertEquals("three", text(pictures));
        for (int id : new int[]{R.id.ea_picture_left, R.id.ea_picture_middle, R.id.ea_picture_right}) {
            assertNotNull(((ImageView) pictures.findViewById(id)).getDrawable());
        }

        View video = load("s4");
        assertEquals("four", text(video));
        assertEquals(server.url() + "/pictures/v.mp4",
                shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());

        // Location s5 becomes a ViewFlipper with one child per banner, and two are expected.
        assertEquals(2, ((ViewFlipper) load("s5")).getChildCount());

        assertEquals("default", text(load("d")));
        // a default video banner whose poster did not download still plays
        assertEquals("no poster", text(load("dv")));
    }

    private View load(String location) throws Exception {
        // A new container on each call makes the single-child assertion hold for that location
        // alone.
        FrameLayout container = new FrameLayout(activity);
        ObtarenBannerConfig config = new ObtarenBannerConfig();
        config.setLocationID(location);
        ObtarenEaManager.loadBanner(config, container);
        // Pending worker tasks run before the container is inspected, so the banner view is
        // already added when the children are counted.
        drainWorker();
        assertEquals(1, container.getChildCount());
        return container.getChildAt(0);
    }

    private static String text(View banner) {
        // Every banner style shows its text in a TextView with id ea_text.
        return ((TextView) banner.findViewById(R.id.ea_text)).getText().toString();
    }
}
