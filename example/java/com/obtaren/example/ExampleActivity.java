/*
 * Makes one full-width FrameLayout the whole content view and asks ObtarenEaManager.loadBanner to
 * fill it for location "home"; ExampleRun reads the container through getBannerContainer to see
 * what the SDK built.
 */
package com.obtaren.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obtaren.easdk.ObtarenBannerConfig;
import com.obtaren.easdk.ObtarenEaManager;

/** The example's home page: one FrameLayout the SDK fills with the "home" banner. */
public class ExampleActivity extends Activity {

    public static final String BANNER_LOCATION = "home";

    private FrameLayout bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerContainer = new FrameLayout(this);
        setContentView(bannerContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ObtarenBannerConfig bannerConfig = new ObtarenBannerConfig();
        bannerConfig.setLocationID(BANNER_LOCATION);
        // The banner may be added later, so ExampleRun polls the child count rather than expecting
        // views as soon as onCreate returns.
        ObtarenEaManager.loadBanner(bannerConfig, bannerContainer);
    }

    public FrameLayout getBannerContainer() {
        return bannerContainer;
    }
}
