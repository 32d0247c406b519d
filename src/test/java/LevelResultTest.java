import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Level results: a level ends by its own rules (fall into the pit: 104; reach the right edge: 105), the
 * result message, the score and unlock records, and the screen that follows. Each test starts on level
 * select with fresh progress.
 */
public class LevelResultTest {

    @BeforeClass
    public static void start() throws Exception {
        Menus.startAtMainMenu(null);
    }

    @Before
    public void levelSelectWithFreshProgress() throws Exception {
        Menus.pressUntil(-8, 18);
        Menus.call("Engine", "resetProgress"); // as Options > Reset Progress
        Menus.call("MenuItem", "resetFlags");
        Menus.choose("Play");
        assertTrue(Host.waitMode(31, 5000));
    }

    @Test
    public void finishShowsTheScoreSavesItAndUnlocksTheNextLevel() throws Exception {
        Menus.playLevel("Level 1");
        Menus.closeTexts();
        Object player = Play.field(Play.mission(), "player");
        synchronized (Host.midlet) {
            Host.call("GameFlow", "addKills", new Object[] {Integer.valueOf(3), Integer.valueOf(120)}); // an enemy's points
            Host.member(player, "x").set(player, Integer.valueOf(960 << 10)); // at the right edge of the 60-column map
        }
        Menus.pressUntil(Host.FIRE, 105); // the level's own end text, then GameFlow's result
        assertEquals("[Level complete!\nEnemies: 120\nItems: 0\n\nScore: 120]", Menus.items());
        assertEquals(120, Host.element("Engine", "levelScores", 0));
        assertTrue(Menus.flag(1));
        DataInputStream saved = Menus.record();
        saved.readBoolean();
        assertEquals("flags 0 and 1 saved", 3, saved.readInt());
        saved.readInt();
        assertEquals(120, saved.readInt());

        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(31, 5000));
        assertEquals("[Level 1, Level 2, ~ Level 3, ~ Level 4, ~ Level 5, ~ Level 6 - Boss]", Menus.items());
        assertEquals("cursor on the next level", "Level 2", Menus.selected());
    }

    @Test
    public void failShowsTheMessageAndReturnsToTheSameLevel() throws Exception {
        Menus.playLevel("Level 1");
        Menus.closeTexts();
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
        assertEquals("[Level failed.]", Menus.items());
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(31, 5000));
        assertEquals("cursor on the failed level", "Level 1", Menus.selected());
        assertEquals("no score", 0, Host.element("Engine", "levelScores", 0));
        assertFalse("no unlock", Menus.flag(1));
    }

    /** Uses the game's About-screen codes: unlock all levels, then arm '#' (finish the level). */
    @Test
    public void finishingTheLastLevelLeadsToTheMainMenu() throws Exception {
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitMode(18, 5000));
        Menus.choose("About");
        assertTrue(Host.waitMode(26, 5000));
        for (char c : "262446646151335535".toCharArray()) Host.key(c);
        Thread.sleep(300);
        assertTrue(Menus.flag(5));
        assertTrue(((Boolean) Host.get("Engine", "cheatArmed")).booleanValue());
        Menus.pressUntil(Host.SOFT_RIGHT, 18);
        Menus.choose("Play");
        assertTrue(Host.waitMode(31, 5000));

        Menus.playLevel("Level 6 - Boss");
        Host.key('#');
        assertTrue(Host.waitMode(105, 5000));
        assertTrue(Menus.items().startsWith("[Level complete!"));
        Host.key(Host.FIRE);
        assertTrue("main menu after the last level, not " + Host.mode(), Host.waitMode(18, 5000));
    }
}
