/*
 * Builds a banner that shows text above a video, with an optional cover picture over the video. It
 * inflates a layout into a caller's FrameLayout. addVideoView fills the fields, hooks up a
 * MediaController, loads the first video URL from the resource bean, and installs the playback
 * listeners. Taps on the video or its container go to onClickEvent, which toggles play and pause.
 * setVideoViewLayoutParams reads the videoView field, so it only works after addVideoView has set
 * it.
 */
package com.obtaren.easdk.banner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.obtaren.easdk.R;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.view.collect.ActivityLifeManager;

public class BannerVideoViewEx {
    private static final String TAG = "BannerVideoViewEx";
    private VideoView videoView;
    private MediaController mediaController;
    /**
     * Cover picture shown over the video. It is shown only when a bitmap was passed in.
     */
    private ImageView imageView;
    private RelativeLayout viewLayout;

    public void addVideoView(final FrameLayout layout, final Bitmap bitmap,
                             final BannerResourceBean bannerResourceBean, final String content) {
        LayoutInflater inflater = LayoutInflater.from(ActivityLifeManager.getInstance().getActivity());
        View view = inflater.inflate(R.layout.ea_banner_up_text_down_video_ex, layout, false);
        imageView = view.findViewById(R.id.ea_video_picture);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // INVISIBLE rather than GONE, so the cover's slot in the layout stays reserved.
            imageView.setVisibility(View.INVISIBLE);
        }

        videoView = view.findViewById(R.id.video_view);
        mediaController = new MediaController(ActivityLifeManager.getInstance().getActivity());
        videoView.setMediaController(mediaController);
        // show(0) displays the controller with no timeout. It is then hidden at once and only made
        // visible on the first tap that starts playback.
        mediaController.show(0);
        mediaController.setVisibility(View.INVISIBLE);

        // Only the first video entry is used. An empty video list throws here, before the view is
        // added to the layout.
        Uri uri = Uri.parse(bannerResourceBean.getVideo().get(0).getUrl());

        videoView.setVideoURI(uri);
        // Type 1 stretches the video to fill its RelativeLayout parent.
        setVideoViewLayoutParams(1);

        TextView textView = view.findViewById(R.id.ea_text);
        videoView.seekTo(1);

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.i(TAG, "onError: " + what + "; extra:" + extra);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                videoView.stopPlayback();
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.i(TAG, "view is onCompletion");
                // Brings the cover back when playback ends, but only if a cover bitmap exists.
                if (bitmap != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // Clears the view's background once the first video frame is drawn.
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    }
                });
            }
        });

        BannerManager.setTextStyle(content, textView);
        layout.addView(view);
        // Looked up in the inflated view after it has been attached to the caller's layout.
        viewLayout = view.findViewById(R.id.video_layout);

        viewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "viewLayout is onclick");
                onClickEvent(bitmap);
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "videoView is onclick");
                onClickEvent(bitmap);
            }
        });
    }

    /**
     * Every tap hides the cover, then flips the playing state. A tap while playing pauses, and the
     * cover stays hidden. Any other tap starts or resumes playback and reveals the controller.
     */
    private void onClickEvent(Bitmap bitmap) {
        LogUtils.i(TAG, "viewLayout is onclick");
        if (bitmap != null) {
            imageView.setVisibility(View.INVISIBLE);
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
            videoView.setFocusable(true);
            mediaController.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any value other than 1 takes the second branch, which sizes the video from the display
     * metrics.
     */
    public void setVideoViewLayoutParams(int paramsType) {
        if (1 == paramsType) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setLayoutParams(layoutParams);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ActivityLifeManager.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The video is sized 50 px smaller than the display in each direction and centred. For
            // example, a 1080 x 1920 display gives a video of 1030 x 1870.
            int videoHeight = displayMetrics.heightPixels - 50;
            int videoWidth = displayMetrics.widthPixels - 50;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(layoutParams);
        }
    }
}
