// Replacement for FloatWindow's IFloatWindow (com.yhao.floatwindow), which cannot be had here.
// Written from this SDK's use of it: what FloatWindow.get(tag) hands back.
package com.yhao.floatwindow;

/**
 * A floating window that was built, as returned by {@link FloatWindow#get(String)}.
 */
public abstract class IFloatWindow {
    public abstract void show();

    public abstract void hide();

    abstract void dismiss();
}
