package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia phone API (com.nokia.mid.ui), which no registry serves: a Canvas that
 * covers the whole screen, built on MIDP 2.0's full-screen mode.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
