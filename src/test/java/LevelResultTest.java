import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 5, jobs 4 and 5: a level ends by its own rules (fall into the pit: 104; reach the right edge: 105), the
 * result message, the score and unlock records, and the screen that follows. Tests run by name, each going on
 * from the level select the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelResultTest {

    @BeforeClass
    public static void levelSelect() throws Exception {
        Issue5.startAtMainMenu();
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(31, 5000));
    }

    @Test
    public void r1_finishShowsTheScoreSavesItAndUnlocksTheNextLevel() throws Exception {
        Issue5.playLevel(0);
        Issue5.closeTexts();
        Object player = Issue5.field(Issue5.mission(), "player");
        synchronized (Host.midlet) {
            Host.call("GameFlow", "addKills", new Object[] {Integer.valueOf(3), Integer.valueOf(120)}); // an enemy's points
            Issue5.setField(player, "x", Integer.valueOf(960 << 10)); // at the right edge of the 60-column map
        }
        Issue5.pressUntil(Host.FIRE, 105, 15000); // the level's own end text, then GameFlow's result
        assertEquals("Level complete!\nEnemies: 120\nItems: 0\n\nScore: 120", Issue5.items()[0]);
        assertEquals(120, Host.element("Engine", "levelScores", 0));
        assertTrue(flag(1));
        int[] saved = savedProgress();
        assertEquals("flags 0 and 1 saved", 3, saved[0]);
        assertEquals(120, saved[1]);

        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(31, 5000));
        assertEquals("Level 2", Issue5.items()[1]);
        assertEquals("~ Level 3", Issue5.items()[2]);
        assertEquals("cursor on the next level", 1, Issue5.selected());

        Host.call("Engine", "updateProgress", new Object[] {Integer.valueOf(0), Integer.valueOf(50)});
        assertEquals("a lower score keeps the best", 120, Host.element("Engine", "levelScores", 0));
    }

    @Test
    public void r2_failShowsTheMessageAndReturnsToTheSameLevel() throws Exception {
        Issue5.playLevel(0);
        Issue5.closeTexts();
        long end = System.currentTimeMillis() + 20000;
        while (Host.mode() == 103) { // walk left into the pit; close the fail text (and any other) with FIRE
            assertTrue(System.currentTimeMillis() < end);
            if (Host.getInt("Engine", "textIdx") >= 0) {
                Thread.sleep(1100);
                Host.key(Host.FIRE);
            } else {
                Host.hold(Host.LEFT, 800);
            }
        }
        assertTrue(Host.waitMode(104, 1000));
        assertEquals("Level failed.", Issue5.items()[0]);
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(31, 5000));
        assertEquals("cursor on the failed level", 0, Issue5.selected());
        assertEquals("no score", 120, Host.element("Engine", "levelScores", 0));
        assertFalse("no unlock", flag(2));
        assertEquals("~ Level 3", Issue5.items()[2]);
    }

    /** Uses the game's About-screen codes: unlock all levels, then arm '#' (finish the level). */
    @Test
    public void r3_finishingTheLastLevelLeadsToTheMainMenu() throws Exception {
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitMode(18, 5000));
        Issue5.moveTo(5);
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(26, 5000));
        for (char c : "262446646151335535".toCharArray()) Host.key(c);
        Thread.sleep(300);
        assertTrue(flag(5));
        assertTrue(((Boolean) Host.get("Engine", "cheatArmed")).booleanValue());
        Issue5.pressUntil(Host.SOFT_RIGHT, 18, 5000);
        Issue5.moveTo(0);
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(31, 5000));

        Issue5.playLevel(5);
        Host.key('#');
        assertTrue(Host.waitMode(105, 5000));
        assertTrue(((String) Issue5.items()[0]).startsWith("Level complete!"));
        Host.key(Host.FIRE);
        assertTrue("main menu after the last level, not " + Host.mode(), Host.waitMode(18, 5000));
    }

    private static boolean flag(int level) throws Exception {
        return ((Boolean) Host.call("MenuItem", "isFlagSet", new Object[] {Integer.valueOf(level)})).booleanValue();
    }

    /** The saved record as loadProgress reads it: sound, flag bits, base, six scores; returns {bits, score 0}. */
    private static int[] savedProgress() throws Exception {
        byte[] data = (byte[]) Host.call("Engine", "readRecord", new Object[] {Integer.valueOf(0), Integer.valueOf(1)});
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        in.readBoolean();
        int bits = in.readInt();
        in.readInt();
        return new int[] {bits, in.readInt()};
    }
}
