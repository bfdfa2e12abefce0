// Replacement for the FloatWindow library's entry class (com.yhao.floatwindow.FloatWindow), which
// cannot be had here. Written from this SDK's calls (PageTagManager): only the members it uses.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Floating views over the app, kept by tag. {@code with(context)...build()} puts one up at once;
 * {@link #get(String)} hides and shows it again, {@link #destroy(String)} removes it for good.
 */
public class FloatWindow {

    private static final Map<String, FloatWindowImpl> mFloatWindowMap = new HashMap<>();

    private FloatWindow() {
    }

    public static B with(Context context) {
        return new B(context);
    }

    /** The window built under this tag, or null. */
    public static FloatWindowImpl get(String tag) {
        return mFloatWindowMap.get(tag);
    }

    /** Removes the window built under this tag; nothing happens for an unknown tag. */
    public static void destroy(String tag) {
        FloatWindowImpl window = mFloatWindowMap.remove(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    /**
     * Builder of a floating window. Sizes and positions are shares of a screen dimension, chosen by
     * {@link Screen#width} or {@link Screen#height}.
     */
    public static class B {
        Context mApplicationContext;
        View mView;
        int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        int xOffset;
        int yOffset;
        ViewStateListener mViewStateListener;
        PermissionListener mPermissionListener;
        String mTag;

        private B(Context context) {
            mApplicationContext = context.getApplicationContext();
        }

        public B setView(View view) {
            mView = view;
            return this;
        }

        public B setWidth(int screenType, float ratio) {
            mWidth = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setHeight(int screenType, float ratio) {
            mHeight = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setX(int screenType, float ratio) {
            xOffset = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setY(int screenType, float ratio) {
            yOffset = (int) (screenSize(screenType) * ratio);
            return this;
        }

        /**
         * Accepted for the library's API; this replacement does not move the window, it stays
         * where setX/setY put it.
         */
        public B setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            return this;
        }

        /** Accepted for the library's API; there is no move animation in this replacement. */
        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            return this;
        }

        public B setViewStateListener(ViewStateListener listener) {
            mViewStateListener = listener;
            return this;
        }

        public B setPermissionListener(PermissionListener listener) {
            mPermissionListener = listener;
            return this;
        }

        /**
         * Accepted for the library's API; this replacement does not follow the app to the
         * background, so the window stays up until it is hidden or destroyed.
         */
        public B setDesktopShow(boolean show) {
            return this;
        }

        public B setTag(String tag) {
            mTag = tag;
            return this;
        }

        /**
         * Makes the window and shows it. A window built before under the same tag is removed
         * first, so one tag names one window.
         */
        public void build() {
            destroy(mTag);
            FloatWindowImpl window = new FloatWindowImpl(this);
            mFloatWindowMap.put(mTag, window);
            window.show();
        }

        private int screenSize(int screenType) {
            if (screenType == Screen.width) {
                return mApplicationContext.getResources().getDisplayMetrics().widthPixels;
            }
            return mApplicationContext.getResources().getDisplayMetrics().heightPixels;
        }
    }
}
