import static org.junit.Assert.assertArrayEquals;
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
 * Issue 5, job 3: the pause menu (32) during play (103), and where each of its entries leads. Each test starts
 * in play; the last one ends the session.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {
    static final int RESUME = 0, RESTART = 1, OPTIONS = 2, HELP = 3, MAIN_MENU = 4, NO = 0, YES = 1;

    @BeforeClass
    public static void play() throws Exception {
        Issue5.startAtMainMenu();
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(31, 5000));
        Issue5.playLevel(0);
    }

    @Test
    public void p1_rightSoftKeyPausesAndResumeGoesBackToThePlay() throws Exception {
        Object mission = Issue5.mission();
        Object player = Issue5.field(mission, "player");
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitMode(32, 5000));
        assertArrayEquals(new Object[] {"Resume", "Restart Level", "Options", "Help", "Main Menu"}, Issue5.items());
        assertEquals(RESUME, Issue5.selected());
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(103, 5000));
        assertSame("the same level, not reloaded", mission, Issue5.mission());
        assertSame(player, Issue5.field(mission, "player"));
    }

    /** Pausing pushes play (103), so back in the pause menu returns to it. */
    @Test
    public void p2_hiddenCanvasPausesAndBackReturnsToThePlay() throws Exception {
        Object mission = Issue5.mission();
        Displayable canvas = (Displayable) Host.get("Engine", "canvas");
        Host.display().getDisplay().setCurrent(new Form("other"));
        Thread.sleep(500);
        Host.display().getDisplay().setCurrent(canvas);
        assertTrue(Host.waitMode(32, 5000));
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitMode(103, 5000));
        assertSame(mission, Issue5.mission());
    }

    @Test
    public void p3_optionsAndHelpReturnToThePauseMenu() throws Exception {
        pause();
        choose(OPTIONS, 23);
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitMode(32, 5000));
        assertEquals(OPTIONS, Issue5.selected());
        choose(HELP, 25);
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitMode(32, 5000));
        assertEquals(HELP, Issue5.selected());
        choose(RESUME, 103);
    }

    @Test
    public void p4_restartAsksAndLoadsTheLevelAgain() throws Exception {
        Object mission = Issue5.mission();
        pause();
        choose(RESTART, 33);
        assertArrayEquals(new Object[] {"No", "Yes"}, Issue5.items());
        choose(NO, 32);
        assertSame(mission, Issue5.mission());
        choose(RESTART, 33);
        Issue5.moveTo(YES);
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(102, 20000));
        assertNull("the old level is released", Issue5.field(mission, "world"));
        assertNotSame(mission, Issue5.mission());
        assertEquals(0, Host.getInt("GameFlow", "level"));
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(103, 5000));
    }

    @Test
    public void p5_mainMenuAsksAndEndsTheSession() throws Exception {
        Object mission = Issue5.mission();
        pause();
        choose(MAIN_MENU, 33);
        Issue5.moveTo(YES);
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(18, 5000));
        assertFalse(((Boolean) Host.call("GameFlow", "isSessionActive", new Object[0])).booleanValue());
        assertNull("the level is released", Issue5.field(mission, "world"));
    }

    private static void pause() throws Exception {
        assertEquals(103, Host.mode());
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitMode(32, 5000));
    }

    private static void choose(int entry, int mode) throws Exception {
        Issue5.moveTo(entry);
        Host.key(Host.FIRE);
        assertTrue("entry " + entry + " -> " + mode, Host.waitMode(mode, 5000));
    }
}
