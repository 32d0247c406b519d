import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Array;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu's screens with the default JAD, walked from the main
 * menu with key codes as the canvas receives them. Each test starts from the main menu.
 */
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Menus.startAtMainMenu(null);
    }

    @Before
    public void home() throws Exception {
        Menus.pressUntil(-8, 18);
    }

    /** The main menu's visibility mask: More Games only with the upsell (UpsellTest has it shown). */
    @Test
    public void mainMenuHidesMoreGamesWithoutTheUpsell() throws Exception {
        assertEquals("[Play, High Scores, Options, Help, About, Exit]", Menus.items());
    }

    /** High scores: each level's best score and their total; a lower score does not replace a best. */
    @Test
    public void highScoresShowEachLevelsBestAndTheTotal() throws Exception {
        Menus.call("Engine", "updateProgress", 0, 1200);
        Menus.call("Engine", "updateProgress", 0, 900);
        Menus.call("Engine", "updateProgress", 3, 450);
        Menus.choose("High Scores");
        assertTrue(Host.waitMode(20, 5000));
        assertEquals("High Scores", Menus.title());
        String text = Menus.text().replaceAll(" +", " ");
        assertTrue(text, text.contains("1. Level 1 1200\n"));
        assertTrue(text, text.contains("4. Level 4 450\n"));
        Matcher line = Pattern.compile("\\d\\. Level \\d (\\d+)\n").matcher(text);
        int sum = 0, lines = 0;
        for (; line.find(); lines++) sum += Integer.parseInt(line.group(1));
        assertEquals(6, lines);
        assertTrue(text, text.endsWith("Total " + sum + "\n"));
    }

    /** Options: Music on/off switches the music flag at once and the item says so; Sound FX stays hidden. */
    @Test
    public void optionsMusicTogglesAtOnce() throws Exception {
        Menus.choose("Options");
        assertTrue(Host.waitMode(23, 5000));
        assertEquals("[Music Off, Reset Progress]", Menus.items());
        Menus.choose("Music Off");
        waitItems("[Music On, Reset Progress]");
        assertEquals(Boolean.TRUE, Host.get("Engine", "musicOn"));
        Menus.choose("Music On");
        waitItems("[Music Off, Reset Progress]");
        assertEquals(Boolean.FALSE, Host.get("Engine", "musicOn"));
        assertEquals(23, Host.mode());
    }

    /** Options: Reset progress asks; No keeps everything, Yes wipes scores, unlocks and the record. */
    @Test
    public void optionsResetProgressWipesScoresUnlocksAndRecord() throws Exception {
        Menus.call("Engine", "updateProgress", 5, 999);
        Menus.call("MenuItem", "setFlag", 5);
        Menus.choose("Options");
        assertTrue(Host.waitMode(23, 5000));
        Menus.choose("Reset Progress");
        assertTrue(Host.waitMode(33, 5000));
        assertEquals("Reset all progress and scores?", Menus.title());
        Menus.choose("No");
        assertTrue(Host.waitMode(23, 5000));
        assertEquals(999, Host.element("Engine", "levelScores", 5));
        Menus.choose("Reset Progress");
        assertTrue(Host.waitMode(33, 5000));
        Menus.choose("Yes");
        assertTrue(Host.waitMode(23, 5000));
        assertEquals("Reset Progress", Menus.selected());
        for (int i = 0; i < 6; i++) {
            assertEquals(0, Host.element("Engine", "levelScores", i));
            assertEquals("level " + i + " open", i == 0, Menus.flag(i));
        }
        DataInputStream record = Menus.record();
        record.readBoolean();
        assertEquals("unlock bits", 1, record.readInt());
        record.readInt();
        for (int i = 0; i < 6; i++) assertEquals(0, record.readInt());
    }

    /** Help offers How to play and Controls; Controls fills in the keys in order. */
    @Test
    public void helpShowsHowToPlayAndControls() throws Exception {
        Menus.choose("Help");
        assertTrue(Host.waitMode(25, 5000));
        assertEquals("[How to Play, Controls]", Menus.items());
        Menus.choose("How to Play", Host.SOFT_LEFT);
        assertTrue(Host.waitMode(29, 5000));
        assertTrue(Menus.text(), Menus.text().startsWith("Reach the right edge of each level."));
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitMode(25, 5000));
        Menus.choose("Controls");
        assertTrue(Host.waitMode(30, 5000));
        assertEquals("Left: 4\nRight: 6\nJump: 2\nAttack: 5\nTravel: 8\nPause: Right soft key", Menus.text());
    }

    /** About shows the version the JAD gives (MIDlet-Version). */
    @Test
    public void aboutShowsTheVersionFromTheJad() throws Exception {
        Menus.choose("About");
        assertTrue(Host.waitMode(26, 5000));
        assertEquals("About", Menus.title());
        assertTrue(Menus.text(), Menus.text().contains("\nVersion " + Host.midlet.getAppProperty("MIDlet-Version") + "\n"));
    }

    /**
     * The scene stack: back returns screen by screen to the one that opened it, the
     * main menu with the item that opened Help highlighted; on the main menu the right softkey
     * has no label and does nothing.
     */
    @Test
    public void backReturnsToTheOpeningScreenAndItsItem() throws Exception {
        Host.key(Host.SOFT_RIGHT);
        Thread.sleep(200);
        assertEquals(18, Host.mode());
        Menus.choose("Help");
        assertTrue(Host.waitMode(25, 5000));
        Menus.choose("Controls");
        assertTrue(Host.waitMode(30, 5000));
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitMode(25, 5000));
        Host.key(-8);
        assertTrue(Host.waitMode(18, 5000));
        assertEquals("Help", Menus.selected());
        assertEquals(0, Host.getInt("Engine", "sceneStackPtr"));
    }

    /**
     * Saved progress and the record layout: sound flag (boolean), unlock bits (int), base (int), six scores
     * (int), padded to 512 bytes; written on change, and the load path reads it back.
     */
    @Test
    public void progressIsSavedOnChangeAndReadBack() throws Exception {
        Menus.call("Engine", "updateProgress", 4, 4321);
        Menus.call("MenuItem", "setFlag", 2);
        DataInputStream record = Menus.record();
        assertEquals(Host.get("Engine", "soundOn"), record.readBoolean());
        int bits = record.readInt(); // level i open: bit i
        assertEquals(1 | 1 << 2, bits & (1 | 1 << 2));
        assertEquals(0, bits & 1 << 3);
        record.readInt();
        for (int i = 0; i < 4; i++) record.readInt();
        assertEquals(4321, record.readInt());

        synchronized (Host.midlet) { // as on a fresh start: nothing in memory
            Array.setInt(Host.get("Engine", "levelScores"), 4, 0);
            Array.setBoolean(Host.get("MenuItem", "flags"), 2, false);
            Host.call("Engine", "loadProgress", new Object[0]);
        }
        assertEquals(4321, Host.element("Engine", "levelScores", 4));
        assertTrue(Menus.flag(2));
    }

    /** A record too short to read is dropped: defaults (only level 1 open, no scores) and a fresh record. */
    @Test
    public void unreadableRecordFallsBackToDefaults() throws Exception {
        Menus.call("Engine", "updateProgress", 1, 50);
        RecordStore store = RecordStore.openRecordStore("template.1p_0", false);
        store.setRecord(1, new byte[] {1, 0, 0}, 0, 3);
        store.closeRecordStore();
        Menus.call("Engine", "loadProgress");
        assertEquals(0, Host.element("Engine", "levelScores", 1));
        assertTrue(Menus.flag(0));
        assertFalse(Menus.flag(1));
        DataInputStream record = Menus.record();
        assertFalse(record.readBoolean());
        assertEquals(1, record.readInt());
    }

    /**
     * The pause overlay: the host pausing the MIDlet stops the loop and raises the pause overlay; after the
     * host resumes it, a tap clears the overlay and the menu answers keys again.
     */
    @Test
    public void pauseShowsTheOverlayUntilATap() throws Exception {
        Host.access().pauseApp();
        assertEquals(Boolean.TRUE, Host.get("Engine", "paused"));
        assertEquals(Boolean.TRUE, Host.get("GameCanvas", "showSplash"));
        Thread.sleep(100); // the frame under way ends
        long time = ((Number) Host.get("Engine", "totalTime")).longValue();
        Thread.sleep(300);
        assertEquals(time, ((Number) Host.get("Engine", "totalTime")).longValue());
        Host.access().startApp();
        Thread.sleep(200);
        assertEquals(Boolean.TRUE, Host.get("GameCanvas", "showSplash"));
        Host.display().pointerPressed(10, 10);
        Host.display().pointerReleased(10, 10);
        for (int i = 0; i < 100 && Host.get("GameCanvas", "showSplash") == Boolean.TRUE; i++) Thread.sleep(20);
        assertEquals(Boolean.FALSE, Host.get("GameCanvas", "showSplash"));
        String before = Menus.selected();
        Host.key(Host.DOWN);
        Thread.sleep(200);
        assertFalse(before.equals(Menus.selected()));
    }

    private static void waitItems(String items) throws Exception {
        for (int i = 0; i < 250 && !items.equals(Menus.items()); i++) Thread.sleep(20);
        assertEquals(items, Menus.items());
    }
}
