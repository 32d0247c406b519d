/*
 * A small stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves. Only what the
 * game calls: drawImage with a manipulation, and the constants that make up a manipulation.
 * Rotations are counter-clockwise and are applied first, then FLIP_VERTICAL, then FLIP_HORIZONTAL.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
