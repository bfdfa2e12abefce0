package com.obtaren.easdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.obtaren.easdk.ContextManager;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.StartActivityUtils;
import com.squareup.picasso.Picasso;

import java.util.Map;

/**
 * Banner style 5: the pictures fill the container one at a time and take turns every
 * PLAY_INTERVAL ms on the main looper. Turning stops once the pictures are taken out of the
 * container. A tap opens the click event of the picture shown.
 */
public class BannerAutoPlayPicturesView {
    private static final String TAG = "BannerAutoPlayPicturesView";

    private static final long PLAY_INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ViewFlipper flipper;

    /**
     * Must run on the main thread, as Picasso's into() requires. Pictures are shown in the map's
     * order.
     */
    public void addView(final FrameLayout layout, Map<String, String> pictures) {
        Context context = layout.getContext();
        flipper = new ViewFlipper(context);
        for (Map.Entry<String, String> picture : pictures.entrySet()) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(context).load(picture.getKey()).into(imageView);
            final String clickEvent = picture.getValue();
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.i(TAG, "picture clicked, clickEvent = " + clickEvent);
                    StartActivityUtils.startActivity(ContextManager.getContext(), clickEvent);
                }
            });
            flipper.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        layout.addView(flipper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LogUtils.i(TAG, "pictures count = " + flipper.getChildCount());
        if (flipper.getChildCount() > 1) {
            handler.postDelayed(playNext, PLAY_INTERVAL);
        }
    }

    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            if (flipper.getParent() == null) {
                LogUtils.i(TAG, "pictures removed, stop playing");
                return;
            }
            flipper.showNext();
            handler.postDelayed(this, PLAY_INTERVAL);
        }
    };
}
