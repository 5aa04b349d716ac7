package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia phone API (com.nokia.mid.ui): wraps a MIDP Graphics in a DirectGraphics.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics graphics) {
        return new DirectGraphics() {
        };
    }
}
