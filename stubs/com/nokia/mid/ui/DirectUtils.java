package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia phone API (com.nokia.mid.ui): hands out a DirectGraphics for a MIDP Graphics.
 */
public class DirectUtils {

    /**
     * The graphics argument is ignored, unlike Nokia's, which draws onto it.
     */
    public static DirectGraphics getDirectGraphics(Graphics graphics) {
        return new DirectGraphics() {
        };
    }
}
