// Replacement for the FloatWindow library's window (com.yhao.floatwindow), which cannot be had here.
// Written from this SDK's calls: put up, hide, show again and remove one floating view; it is what
// FloatWindow.get(tag) hands back.
package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * One floating view, added to the WindowManager as an overlay window. Hiding takes the window
 * away; showing puts it up again, which needs the overlay permission each time.
 */
public class FloatWindowImpl {

    private final Context mContext;
    private final View mView;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mLayoutParams;
    private final ViewStateListener mViewStateListener;
    private final PermissionListener mPermissionListener;
    /** The view is in the WindowManager. */
    private boolean mAdded;
    private boolean mDismissed;

    FloatWindowImpl(FloatWindow.B b) {
        mContext = b.mApplicationContext;
        mView = b.mView;
        mViewStateListener = b.mViewStateListener;
        mPermissionListener = b.mPermissionListener;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.width = b.mWidth;
        mLayoutParams.height = b.mHeight;
        mLayoutParams.x = b.xOffset;
        mLayoutParams.y = b.yOffset;
    }

    /**
     * Puts the view up when it is not. Without the overlay permission nothing is added and the
     * PermissionListener hears onFail; with it, onSuccess and then onShow.
     */
    public void show() {
        if (mDismissed || mAdded) {
            return;
        }
        if (!canDrawOverlays()) {
            if (mPermissionListener != null) {
                mPermissionListener.onFail();
            }
            return;
        }
        if (mPermissionListener != null) {
            mPermissionListener.onSuccess();
        }
        mWindowManager.addView(mView, mLayoutParams);
        mAdded = true;
        if (mViewStateListener != null) {
            mViewStateListener.onShow();
        }
    }

    public void hide() {
        if (!mAdded) {
            return;
        }
        mWindowManager.removeView(mView);
        mAdded = false;
        if (mViewStateListener != null) {
            mViewStateListener.onHide();
        }
    }

    void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (mAdded) {
            mWindowManager.removeView(mView);
            mAdded = false;
        }
        if (mViewStateListener != null) {
            mViewStateListener.onDismiss();
        }
    }

    /** Before Android 6 an overlay needs no runtime grant. */
    private boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(mContext);
    }
}
