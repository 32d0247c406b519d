import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Level driver: stops the game's own loop at main menu 18, builds a level as GameFlow
 * states 100, 101 (the loader's setLevel steps) and 102->103 do, and runs frames in the test thread
 * as Engine.runLoop does: input latched into inputNow/inputHeld, GameFlow.tick, then a paint (paint
 * marks enemies on screen, which their update and hit tests need).
 */
final class Play {
    static final int LEFT = 64, RIGHT = 32, UP = 256, DOWN = 128, FIRE = 16;
    static final int DT = 30;

    static Object level;
    static Object g;
    /** Every text box shown since load, in order. */
    static final List<String> texts = new ArrayList<String>();
    private static String showing;

    static void boot() throws Exception {
        if (g != null) return;
        Menus.startAtMainMenu(null);
        stopLoop();
    }

    /** Stops the game's own loop, as the canvas being hidden does, so that the test thread runs the frames. */
    static void stopLoop() throws Exception {
        run("Engine", "hideNotify");
        for (int i = 0; i < 500 && Host.get("Engine", "runner") != null; i++) Thread.sleep(10);
        Host.set("Engine", "loadPaused", false); // hideNotify also holds the resource loader
        Object image = call(null, Host.type("javax.microedition.lcdui.Image"), "createImage", 176, 220);
        g = call(image, null, "getGraphics");
    }

    /** GameFlow 100 (MenuItem.create), the loader's setLevel(0..getLastStep()), then 102->103. */
    static Object load(int row) throws Exception {
        boot();
        if (mission() != null) run("GameFlow", "clear");
        run("GameFlow", "setLevel", row);
        run("GameFlow", "enterState", 100);
        level = mission();
        int steps = (Integer) call(level, null, "getLastStep");
        for (int i = 0; i <= steps; i++) call(level, null, "setLevel", i);
        run("Engine", "clearInput", -1);
        Host.set("Engine", "panelActive", false);
        Host.set("Engine", "gameMode", 103);
        texts.clear();
        showing = null;
        note();
        return level;
    }

    /** One frame: pressed goes to inputNow, held to inputHeld; returns GameFlow.tick's result. */
    static int frame(int pressed, int held) throws Exception {
        Host.set("Engine", "inputNow", pressed);
        Host.set("Engine", "inputHeld", held);
        int next = (Integer) run("GameFlow", "tick", DT);
        run("GameFlow", "paint", g);
        note();
        return next;
    }

    /** A frame holding keys, or pressing FIRE while a text box is open (it waits 1 s, then for FIRE). */
    static int step(int held) throws Exception {
        return text() ? frame(FIRE, 0) : frame(0, held);
    }

    /** Steps holding keys until done holds, GameFlow.tick returns a state (returned) or max frames pass. */
    static int until(int held, int max, Check done) throws Exception {
        for (int i = 0; i < max; i++) {
            int next = step(held);
            if (next != 0) return next;
            if (done != null && done.ok()) return 0;
        }
        return 0;
    }

    /** Steps until n frames have run with no text box open (text boxes stop the level). */
    static int live(int n) throws Exception {
        int next = 0;
        for (int i = 0, max = 5 * n; i < max && n > 0 && next == 0; i++) {
            if (!text()) n--;
            next = step(0);
        }
        return next;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void dismiss() throws Exception {
        for (int i = 0; i < 500 && text(); i++) step(0);
    }

    static boolean text() throws Exception {
        return (Boolean) run("Engine", "hasText");
    }

    private static void note() throws Exception {
        String now = null;
        if (text()) {
            char[][][] lines = (char[][][]) Host.get("Engine", "textLines");
            now = new String(lines[Host.getInt("Engine", "textIdx")][0]);
        }
        if (now != null && !now.equals(showing)) texts.add(now);
        showing = now;
    }

    /** Walks to the event and, in reach and facing it, holds FIRE (attack) until it is dying (state 3 or 4). */
    static int attack(Object ev) throws Exception {
        int next = 0;
        for (int i = 0; i < 2000 && next == 0 && state(ev) < 3; i++) {
            int d = (num(ev, "posX") >> 10) - x();
            boolean facing = (Boolean) field(player(), "facingRight") == d > 0;
            next = step(Math.abs(d) > 24 || !facing ? (d > 0 ? RIGHT : LEFT) : FIRE);
        }
        return next;
    }

    static Object mission() throws Exception {
        return Host.get("GameFlow", "mission");
    }

    static Object field(Object target, String name) throws Exception {
        return Host.member(target, name).get(target);
    }

    static int num(Object target, String name) throws Exception {
        return ((Number) field(target, name)).intValue();
    }

    static String chars(Object target, String name) throws Exception {
        return new String((char[]) field(target, name));
    }

    /** Host.invoke, with what the method throws thrown as it is. */
    static Object call(Object target, Class type, String name, Object... args) throws Exception {
        try {
            return Host.invoke(target, type != null ? type : target.getClass(), name, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw (Exception) e.getCause();
        }
    }

    /** A static method of a game class. */
    static Object run(String cls, String name, Object... args) throws Exception {
        return call(null, Host.type(cls), name, args);
    }

    static Object player() throws Exception {
        return field(level, "player");
    }

    static Object world() throws Exception {
        return field(level, "world");
    }

    static Object[] events() throws Exception {
        return (Object[]) field(world(), "triggers");
    }

    static Object enemy(int type) throws Exception {
        for (Object e : events()) {
            if (num(e, "type") == type) return e;
        }
        throw new AssertionError("no enemy of type " + type);
    }

    /** Player position in pixels. */
    static int x() throws Exception {
        return num(player(), "x") >> 10;
    }

    static int y() throws Exception {
        return num(player(), "y") >> 10;
    }

    static int state(Object actorOrEvent) throws Exception {
        return num(actorOrEvent, "state");
    }

    static int charge() throws Exception {
        return (Integer) call(player(), null, "getCharge");
    }

    static int kills() throws Exception {
        return (Integer) run("GameFlow", "getTotalKills");
    }

    /** Slot of the first live projectile of that kind (0: type 3's, 1: types 5/12 and the boss's), or -1. */
    static int shot(int kind) throws Exception {
        int[] flags = (int[]) Host.get("Engine", "spriteFlags");
        for (int i = 0; i < flags.length; i++) {
            if (flags[i] == kind) return i;
        }
        return -1;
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
            public void drawLine(int x, int y, int x2, int y2) {}
            public void drawString(String s, int x, int y, int anchor) {}
            public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {}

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
