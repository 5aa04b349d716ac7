package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia phone API (com.nokia.mid.ui): the type that DirectUtils hands out. The
 * game only keeps the reference, so it has no members.
 */
public interface DirectGraphics {
}
