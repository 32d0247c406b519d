import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Resources: the generated data in the game JAR, read back through the game's own readers. The game is
 * started to its main menu, its loop is stopped, and every id the in-build code reads is loaded
 * from the test thread; a failure names the id.
 */
public class ResourcesTest {
    /** String ids are this base (locale pack 255, type 1) plus the entry number. */
    static final int STRING_BASE = 570359808;
    /** Texts handed to Engine.showText. */
    static final int[] SHOWN = {0x114, 0x128, 0x135, 0x136, 0x13c, 0x13e, 0x146, 0x14a, 0x14b, 0x14d, 0x152, 0x153,
        0x154, 0x15c, 0x161, 0x169, 0x16c, 0x16d, 0x173, 0x179, 0x185, 0x187, 0x18c, 0x18d, 0x190, 0x191, 0x192,
        0x194, 0x197, 0x19f, 0x1a5, 0x1a6, 0x1a9, 0x1aa, 0x1ab, 0x1ac, 0x1ae};
    /** Every other string the code reads: menus, titles, HUD, GameFlow, LoadingScreen, pause overlay. */
    static final int[] PLAIN = {0x10b, 0x10d, 0x10e, 0x10f, 0x110, 0x111, 0x112, 0x115, 0x117, 0x11b, 0x11d, 0x11f,
        0x120, 0x121, 0x122, 0x124, 0x125, 0x126, 0x129, 0x12a, 0x12b, 0x12c, 0x12f, 0x132, 0x133, 0x134, 0x13d,
        0x13f, 0x141, 0x144, 0x145, 0x148, 0x149, 0x14c, 0x14f, 0x15d, 0x168, 0x16b, 0x16e, 0x16f, 0x171, 0x172,
        0x175, 0x176, 0x177, 0x178, 0x17a, 0x17f, 0x180, 0x182, 0x183, 0x184, 0x186, 0x188, 0x189, 0x18a, 0x18e,
        0x199, 0x19a, 0x1a4, 0x1a8, 0x1af, 0x1b0, 0x1b1, 0x1b2, 0x1b3, 0x1c2, 0x1cb, 0x1e5, 0x1fd, 0x258, 0x263};
    /** Sprite groups 0..21 (10 and 11 are unread): image sets loaded and animations used. */
    static final int[] GROUP_SETS = {1, 5, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    static final int[] GROUP_ANIMS = {14, 10, 4, 3, 3, 4, 7, 1, 1, 2, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3};

    @BeforeClass
    public static void reachTheMainMenuAndStopTheLoop() throws Exception {
        Play.boot(); // the menu is idle; only the test thread reads the packs
        Host.set("GameFlow", "font", Host.get("Engine", "fontMain")); // as GameFlow.enterState(100)
    }

    /** Every string exists, is not empty, and every character has a glyph in the font the game loaded. */
    @Test
    public void everyStringIsPresentAndDrawnByTheFont() throws Exception {
        Object font = Host.get("Engine", "fontMain");
        assertTrue("font height", (Integer) Host.call(font, "BitmapFont", "getHeight", new Object[0]) > 0);
        for (int pass = 0; pass < 2; pass++) {
            int[] entries = pass == 0 ? PLAIN : SHOWN;
            for (int i = 0; i < entries.length; i++) {
                String text = string(STRING_BASE + entries[i]);
                for (int c = 0; c < text.length(); c++) {
                    char ch = text.charAt(c);
                    if (ch >= ' ' && (Integer) Host.call(font, "BitmapFont", "charWidth", new Object[] {ch}) <= 0) {
                        fail("string " + (STRING_BASE + entries[i]) + " \"" + text + "\": no glyph for '" + ch + "'");
                    }
                }
            }
        }
    }

    /** Each showText text is exactly one part whose [c] tag names a speaker (else it is dropped or throws). */
    @Test
    public void everyShownTextIsOneTaggedPart() throws Exception {
        Host.call("Engine", "initText", new Object[0]);
        for (int i = 0; i < SHOWN.length; i++) {
            int id = STRING_BASE + SHOWN[i];
            String text = string(id);
            try {
                Host.call("Engine", "showText", new Object[] {id});
            } catch (InvocationTargetException e) {
                throw new AssertionError("showText " + id + " \"" + text + "\": " + e.getCause(), e.getCause());
            }
            assertEquals("parts shown of " + id + " \"" + text + "\"", 1, Host.getInt("Engine", "textCount"));
            assertEquals("'[' inside the body of " + id + " \"" + text + "\"", 0, text.lastIndexOf('['));
        }
    }

    /** Start-up images, int lists, the index, the frame table, the MIDI files and every sprite group. */
    @Test
    public void everyImageListSoundAndSpriteGroupLoads() throws Exception {
        int[] images = {33554714, 33554831, 570622495, 570622467}; // softkeys, logo; World(1) pictures
        Constructor engine = Host.type("Engine").getDeclaredConstructor(byte[].class);
        engine.setAccessible(true);
        for (int i = 0; i < images.length; i++) {
            byte[] data = (byte[]) Host.call("Engine", "loadBytes", new Object[] {images[i]});
            assertNotNull("image " + images[i], data);
            Object image = engine.newInstance(new Object[] {data});
            assertTrue("image " + images[i] + " width", (Integer) Host.call(image, "Engine", "getWidth", new Object[0]) > 0);
        }
        int[] lists = {621609216, 621609219, 621609220, 621609223, 621609224};
        for (int i = 0; i < lists.length; i++) {
            assertNotNull("int list " + lists[i], load("loadIntArray", lists[i]));
        }
        assertNotNull("index 537723146", load("openStream", 537723146));
        assertEquals("locales in the index", 1, ((String[]) Host.get("Engine", "packNames")).length);
        assertEquals("frame table 50332080 bytes", 12 + 199 * 3, ((byte[]) load("loadBytes", 50332080)).length);
        int[] sounds = {184549756, 184549696, 184549687, 184549744};
        for (int i = 0; i < sounds.length; i++) {
            byte[] midi = (byte[]) load("loadBytes", sounds[i]);
            assertTrue("MIDI " + sounds[i], midi != null && new String(midi, 0, 4, "ISO-8859-1").equals("MThd"));
        }
        for (int g = 0; g < GROUP_SETS.length; g++) {
            for (int s = 0; s < GROUP_SETS[g]; s++) {
                checkGroup(g, s, GROUP_ANIMS[g]);
            }
        }
    }

    static String string(int id) throws Exception {
        String text = (String) Host.call("Engine", "getString", new Object[] {id});
        assertTrue("string " + id + " missing or empty", text != null && text.length() > 0);
        return text;
    }

    static Object load(String reader, int id) throws Exception {
        try {
            return Host.call("Engine", reader, new Object[] {id});
        } catch (InvocationTargetException e) {
            throw new AssertionError(reader + " " + id + ": " + e.getCause(), e.getCause());
        }
    }

    /**
     * Loads set s of group g, checks that animations 0..anims-1 have keys of positive duration whose
     * poses have parts, every drawn frame in the set with its image loaded, then unloads what it loaded.
     */
    static void checkGroup(int g, int s, int anims) throws Exception {
        String at = "group " + g + " set " + s + " (/" + Integer.toHexString(0x1b1 + g) + ")";
        boolean[] before = (boolean[]) ((Object[]) Host.get("Engine", "packSetLoaded"))[g];
        boolean wasDrawn = before != null && before.length > s && before[s];
        try {
            Host.call("Engine", "loadGroup", new Object[] {g, s});
        } catch (InvocationTargetException e) {
            throw new AssertionError(at + ": " + e.getCause(), e.getCause());
        }
        assertTrue(at + " sets", ((byte[]) Host.get("Engine", "packSetCounts"))[g] > s);
        int poses = ((short[]) Host.get("Engine", "packFrameCounts"))[g];
        assertTrue(at + " animations", ((short[]) Host.get("Engine", "packAnimCounts"))[g] >= anims);
        short[][] keyPoses = ((short[][][]) Host.get("Engine", "packKeyRows"))[g];
        int[][] durations = ((int[][][]) Host.get("Engine", "packKeyCells"))[g];
        short[][] parts = ((short[][][]) Host.get("Engine", "packFrameRows"))[g];
        byte[] mask = ((byte[][][]) Host.get("Engine", "packSetMasks"))[g][s];
        Field image = Host.type("Engine").getDeclaredField("image");
        image.setAccessible(true);
        for (int a = 0; a < anims; a++) {
            assertTrue(at + " anim " + a + " has no keys", keyPoses[a].length > 0);
            for (int k = 0; k < keyPoses[a].length; k++) {
                int pose = keyPoses[a][k];
                assertTrue(at + " anim " + a + " key " + k + " duration", durations[a][k] > 0);
                assertTrue(at + " anim " + a + " pose " + pose, pose >= 0 && pose < poses && parts[pose].length > 0);
                for (int p = 0; p < parts[pose].length; p++) {
                    int frame = parts[pose][p];
                    assertTrue(at + " frame " + frame + " not in the set", frame >= 0 && frame < 199
                            && (Boolean) Host.call("Engine", "isBitSet", new Object[] {mask, frame}));
                    Object sprite = Host.call("Engine", "getImage", new Object[] {frame, false});
                    assertTrue(at + " frame " + frame + " has no image", sprite != null && image.get(sprite) != null);
                }
            }
        }
        if (!wasDrawn) Host.call("Engine", "unloadGroup", new Object[] {g, s});
    }
}
