package com.yhao.floatwindow;

/**
 * Identifiers for the screen dimensions
 */
public class Screen {
    /**
     * Kept distinct so width and height can be told apart.
     */
    public static final int width = 0;

    public static final int height = 1;
}
