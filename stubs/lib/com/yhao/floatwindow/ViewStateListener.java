// Replacement for FloatWindow's ViewStateListener (com.yhao.floatwindow), which cannot be had here.
// Written from this SDK's use of it: the callbacks it implements.
package com.yhao.floatwindow;

/**
 * State changes of a floating window. This replacement keeps the window where it was placed, so
 * only onShow, onHide and onDismiss are reported; the moving and desktop callbacks are never called.
 */
public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();
}
