import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Issue 5 helpers: drive the game from start to a level and look into its screens. */
final class Issue5 {

    /** Starts the game (with an empty record store of its own), up to the main menu. */
    static void startAtMainMenu() throws Exception {
        Menus.startAtMainMenu(null);
    }

    /** Presses key every few hundred ms until the game is in mode. */
    static void pressUntil(int key, int mode, long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (Host.mode() != mode) {
            assertTrue("mode " + mode + " not reached, in " + Host.mode(), System.currentTimeMillis() < end);
            Host.key(key);
            Thread.sleep(150);
        }
        Thread.sleep(200);
    }

    /** Moves the menu cursor to the entry with that index and waits until it is there. */
    static void moveTo(int index) throws Exception {
        for (int i = 0; i < 10 && selected() != index; i++) {
            Host.key(selected() < index ? Host.DOWN : Host.UP);
        }
        assertTrue(selected() == index);
    }

    /** Index of the menu entry under the cursor. */
    static int selected() throws Exception {
        return Host.element("Engine", "panelItemIds", Host.getInt("Engine", "selection"));
    }

    /** The entries of the menu on screen. */
    static Object[] items() throws Exception {
        return (Object[]) Host.get("Engine", "panelItems");
    }

    /** From level select, on level, starts it and plays: 31 -> 27 -> 100 -> 101 -> 102 -> 103. */
    static void playLevel(int level) throws Exception {
        moveTo(level);
        Host.key(Host.FIRE);
        assertTrue("loading", Host.waitMode(102, 20000));
        Host.key(Host.FIRE);
        assertTrue("play", Host.waitMode(103, 5000));
    }

    /** Closes the level's text boxes (each waits 1 s for FIRE) until none is open. */
    static void closeTexts() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        do {
            Thread.sleep(1100);
            Host.key(Host.FIRE);
            assertTrue(System.currentTimeMillis() < end);
        } while (Host.getInt("Engine", "textIdx") >= 0);
    }

    static Object mission() throws Exception {
        return Host.get("GameFlow", "mission");
    }

    static Object field(Object target, String name) throws Exception {
        return Host.member(target, name).get(target);
    }

    static void setField(Object target, String name, Object value) throws Exception {
        Host.member(target, name).set(target, value);
    }

    /** One glyph or picture drawn: the image, where, and the clip it was drawn in. */
    static final class Draw {
        Image image;
        int x, y, clipX, clipY, clipW, clipH;
    }

    /** Paints GameFlow's screen, as Engine.paint does under the game's lock, and returns what it drew. */
    static List<Draw> paintFlow() throws Exception {
        final List<Draw> draws = new ArrayList<Draw>();
        Graphics g = new Graphics() {
            int cx, cy, cw = 10000, ch = 10000;

            public void setClip(int x, int y, int w, int h) {
                cx = x;
                cy = y;
                cw = w;
                ch = h;
            }

            public void clipRect(int x, int y, int w, int h) {
                int r = Math.min(cx + cw, x + w), b = Math.min(cy + ch, y + h);
                cx = Math.max(cx, x);
                cy = Math.max(cy, y);
                cw = r - cx;
                ch = b - cy;
            }

            public int getClipX() { return cx; }
            public int getClipY() { return cy; }
            public int getClipWidth() { return cw; }
            public int getClipHeight() { return ch; }
            public void setColor(int c) {}
            public void setColor(int r, int g, int b) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void drawRect(int x, int y, int w, int h) {}
            public void drawLine(int x, int y, int a, int b) {}
            public void drawString(String s, int x, int y, int a) {}
            public void drawRegion(Image i, int a, int b, int c, int d, int e, int f, int h, int k) {}

            public void drawImage(Image image, int x, int y, int anchor) {
                Draw d = new Draw();
                d.image = image;
                d.x = x;
                d.y = y;
                d.clipX = cx;
                d.clipY = cy;
                d.clipW = cw;
                d.clipH = ch;
                draws.add(d);
            }
        };
        synchronized (Host.midlet) {
            Host.call("GameFlow", "paint", new Object[] {g});
        }
        return draws;
    }

    /** The picture behind an Engine image object (font sheet, loading pictures). */
    static Image image(Object engineImage) throws Exception {
        return (Image) field(engineImage, "image");
    }
}
