import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Test helper: walks the game's menus (Engine states 2..43) with keys and reads what they show. */
final class Menus {
    /** The host's lifecycle requests the game made: "platformRequest <url>", "notifyDestroyed". */
    static final List<String> requests = new CopyOnWriteArrayList<String>();

    /** Starts with those JAD lines, answers the sound prompt No and skips the logo and splash to the main menu. */
    static void startAtMainMenu(String jad) throws Exception {
        Host.start(jad);
        assertTrue(Host.waitMode(33, 10000));
        Host.key(Host.FIRE);
        long end = System.currentTimeMillis() + 20000;
        while (Host.mode() != 18 && System.currentTimeMillis() < end) {
            int mode = Host.mode();
            if (mode >= 9 && mode <= 14 && mode != 12) Host.key('1');
            Thread.sleep(50);
        }
        assertTrue(Host.waitMode(18, 100));
    }

    /** Records platformRequest and notifyDestroyed instead of letting the host act on them (it would exit the JVM). */
    static void watchLifecycle() {
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("platformRequest")) {
                        requests.add(name + " " + args[0]);
                        return Boolean.FALSE;
                    }
                    if (name.equals("notifyDestroyed")) requests.add(name);
                    if (name.equals("notifyDestroyed") || name.equals("destroyMIDletContext")) return null;
                    return method.invoke(real, args);
                }));
    }

    static boolean waitRequest(String request, long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (!requests.contains(request)) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }

    /** Presses key every few hundred ms until the game is in mode (-8, the JAD's default back key, leads home). */
    static void pressUntil(int key, int mode) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (Host.mode() != mode) {
            assertTrue("mode " + mode + " not reached, in " + Host.mode(), System.currentTimeMillis() < end);
            Host.key(key);
            Thread.sleep(150);
        }
        Thread.sleep(200);
    }

    /** The labels of the current menu, visible items only, in order. */
    static String items() throws Exception {
        Object[] items = (Object[]) Host.get("Engine", "panelItems");
        return items == null ? null : java.util.Arrays.toString(items);
    }

    static String selected() throws Exception {
        return String.valueOf(((Object[]) Host.get("Engine", "panelItems"))[Host.getInt("Engine", "selection")]);
    }

    /** Moves the highlight down to that label and presses select; key is FIRE or a softkey. */
    static void choose(String label, int key) throws Exception {
        for (int i = 0; i < 10 && !selected().equals(label); i++) Host.key(Host.DOWN);
        assertEquals(label, selected());
        Host.key(key);
    }

    /** The key that ends the MIDlet: the host drops its display before the release. */
    static void lastKey(int code) throws Exception {
        org.microemu.DisplayAccess display = Host.display();
        display.keyPressed(code);
        Thread.sleep(120);
        display.keyReleased(code);
    }

    static void choose(String label) throws Exception {
        choose(label, Host.FIRE);
    }

    /** The current screen's text as laid out, padding steps shown as spaces. */
    static String text() throws Exception {
        return new String(((char[][]) Host.get("Engine", "wrappedText"))[0]).replace('\u0002', ' ');
    }

    /** The current screen's title (a prompt's question). */
    static String title() throws Exception {
        return new String(((char[][]) Host.get("Engine", "titleLines"))[0]);
    }

    /** From level select, starts that level and plays: 31 -> 27 -> 100 -> 101 -> 102 -> 103. */
    static void playLevel(String label) throws Exception {
        choose(label);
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

    /** Calls a game method on the game loop's lock, as the loop's own callers hold it. */
    static Object call(String cls, String name, Object... args) throws Exception {
        synchronized (Host.midlet) {
            return Host.call(cls, name, args);
        }
    }

    static boolean flag(int level) throws Exception {
        return (Boolean) Host.call("MenuItem", "isFlagSet", new Object[] {level});
    }

    /** The saved progress record, as the game's RecordStore holds it. */
    static DataInputStream record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("template.1p_0", false);
        try {
            byte[] data = store.getRecord(1);
            assertEquals("record size", 512, data.length);
            return new DataInputStream(new ByteArrayInputStream(data));
        } finally {
            store.closeRecordStore();
        }
    }

    /** Starts a thread that records each distinct Engine.gameMode in turn. */
    static List<Integer> recordModes() {
        final List<Integer> modes = new CopyOnWriteArrayList<Integer>();
        Thread thread = new Thread() {
            public void run() {
                try {
                    for (int last = -1;; Thread.sleep(1)) {
                        int mode = Host.mode();
                        if (mode != last) modes.add(last = mode);
                    }
                } catch (Exception e) {
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return Collections.unmodifiableList(modes);
    }

    private Menus() {}
}
