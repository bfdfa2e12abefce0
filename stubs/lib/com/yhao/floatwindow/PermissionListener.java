// Replacement for FloatWindow's PermissionListener (com.yhao.floatwindow), which cannot be had here.
// Written from this SDK's use of it.
package com.yhao.floatwindow;

/**
 * Told whether the floating window could be put over other windows (the overlay permission).
 */
public interface PermissionListener {
    void onSuccess();

    void onFail();
}
