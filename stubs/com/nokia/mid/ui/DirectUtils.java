/*
 * A small stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves. The
 * DirectGraphics it hands out draws through MIDP 2.0 Graphics.drawRegion with the matching
 * javax.microedition.lcdui.game.Sprite transform.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    // Sprite transforms by clockwise quarter turns, without and with a mirror applied first
    private static final int[] PLAIN = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
    private static final int[] MIRRORED = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Direct(g);
    }

    // the Sprite transform of a Nokia manipulation
    private static int toTransform(int manipulation) {
        int turns = (manipulation & 0x1fff) / 90; // counter-clockwise
        boolean h = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
        boolean v = (manipulation & DirectGraphics.FLIP_VERTICAL) != 0;
        if (v) {
            turns += 2; // a vertical flip is a horizontal one turned half round
        }
        // turning counter-clockwise then mirroring = mirroring then turning as far clockwise
        return h != v ? MIRRORED[turns & 3] : PLAIN[-turns & 3];
    }

    private static final class Direct implements DirectGraphics {
        private final Graphics g;

        Direct(Graphics g) {
            this.g = g;
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), toTransform(manipulation), x, y, anchor);
        }
    }
}
