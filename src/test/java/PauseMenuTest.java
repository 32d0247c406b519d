/*
 * Drives the pause menu by key presses against a single game session started once for the whole
 * class. Tests run in name order because each one after the first relies on the one before having
 * left the game in play (103), and p4, the last, leaves it at the main menu. Each test keeps the
 * current mission object so that identity checks tell whether the level was kept or rebuilt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The pause menu (32) during play (103), and where its entries lead. Each test starts in play; the last
 * one ends the session.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {

    /**
     * Runs once for the class, so game state carries from test to test, which is why the method
     * order is fixed.
     */
    @BeforeClass
    public static void play() throws Exception {
        Menus.startAtMainMenu(null);
        Menus.choose("Play");
        assertTrue(Host.waitMode(31, 5000));
        Menus.playLevel("Level 1");
    }

    @Test
    public void p1_rightSoftKeyPausesAndResumeGoesBackToThePlay() throws Exception {
        // Taken before pausing, so the assertSame checks below show that Resume kept the very same
        // level and player objects.
        Object mission = Play.mission();
        Object player = Play.field(mission, "player");
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitMode(32, 5000));
        assertEquals("[Resume, Restart Level, Options, Help, Main Menu]", Menus.items());
        assertEquals("Resume", Menus.selected());
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(103, 5000));
        assertSame("the same level, not reloaded", mission, Play.mission());
        assertSame(player, Play.field(mission, "player"));
    }

    /** Pausing pushes play (103), so back in the pause menu returns to it. */
    @Test
    public void p2_hiddenCanvasPausesAndBackReturnsToThePlay() throws Exception {
        Object mission = Play.mission();
        Displayable canvas = (Displayable) Host.get("Engine", "canvas");
        // Showing another screen hides the canvas, and the test expects the pause menu (32) once
        // the canvas is current again.
        Host.display().getDisplay().setCurrent(new Form("other"));
        Thread.sleep(500);
        Host.display().getDisplay().setCurrent(canvas);
        assertTrue(Host.waitMode(32, 5000));
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitMode(103, 5000));
        assertSame(mission, Play.mission());
    }

    @Test
    public void p3_restartAsksAndLoadsTheLevelAgain() throws Exception {
        Object mission = Play.mission();
        pause();
        choose("Restart Level", 33);
        assertEquals("[No, Yes]", Menus.items());
        // No returns to the pause menu (32), leaving the running level untouched.
        choose("No", 32);
        assertSame(mission, Play.mission());
        choose("Restart Level", 33);
        choose("Yes", 102);
        assertNull("the old level is released", Play.field(mission, "world"));
        assertNotSame(mission, Play.mission());
        // Row 0 is the level shown as "Level 1".
        assertEquals(0, Host.getInt("GameFlow", "level"));
        // FIRE leaves loading (102) for play, as Menus.playLevel does, so the next test starts in
        // play.
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(103, 5000));
    }

    @Test
    public void p4_mainMenuAsksAndEndsTheSession() throws Exception {
        Object mission = Play.mission();
        pause();
        choose("Main Menu", 33);
        choose("Yes", 18);
        assertFalse(((Boolean) Host.call("GameFlow", "isSessionActive", new Object[0])).booleanValue());
        assertNull("the level is released", Play.field(mission, "world"));
    }

    private static void pause() throws Exception {
        assertEquals(103, Host.mode());
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitMode(32, 5000));
    }

    /**
     * The 20 s wait allows for a level reload after Yes.
     */
    private static void choose(String entry, int mode) throws Exception {
        Menus.choose(entry);
        assertTrue(entry + " -> " + mode, Host.waitMode(mode, 20000));
    }
}
