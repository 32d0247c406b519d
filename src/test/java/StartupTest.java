import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start-up with the JAD's locale set to multi, from the language menu to the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {
    static List<Integer> modes;

    @BeforeClass
    public static void start() throws Exception {
        Host.start("Glu-Locale: multi");
        modes = Menus.recordModes();
        assertTrue(Host.waitMode(4, 10000));
    }

    /** The pause overlay's limit: before state 6 a host pause stops the loop but shows no overlay. */
    @Test
    public void t1_pauseOnTheLanguageMenuShowsNoOverlay() throws Exception {
        Host.access().pauseApp();
        assertEquals(Boolean.TRUE, Host.get("Engine", "paused"));
        assertEquals(Boolean.FALSE, Host.get("GameCanvas", "showSplash"));
        Host.access().startApp();
        assertEquals(Boolean.FALSE, Host.get("Engine", "paused"));
        assertEquals(4, Host.mode());
    }

    /**
     * Language menu (multi locale) -> sound prompt, Yes turns music on -> logo, a key skips it
     * (no 10, 11) -> loading while the worker preloads -> splash -> main menu.
     */
    @Test
    public void t2_startUpWalksLanguageSoundLogoLoadingSplashToMainMenu() throws Exception {
        assertEquals("[English]", Menus.items());
        Menus.choose("English");
        assertTrue(Host.waitMode(33, 10000));
        assertEquals("Enable sound?", Menus.title());
        assertEquals(0, Host.getInt("Engine", "packCurrent"));
        Menus.choose("Yes");
        assertTrue(Host.waitMode(9, 10000));
        Host.key('1');
        assertTrue(Host.waitMode(18, 20000));
        assertEquals(Boolean.TRUE, Host.get("Engine", "musicOn"));
        assertNull("the loader has finished", ((Object[]) Host.get("Engine", "workers"))[0]);
        assertNotNull("the loader has run", Host.get("Engine", "packLoaded"));
        int at = -1;
        for (int mode : new int[] {4, 33, 9, 12, 13, 14, 18}) {
            int next = modes.subList(at + 1, modes.size()).indexOf(mode);
            assertTrue(mode + " in turn in " + modes, next >= 0);
            at += 1 + next;
        }
        assertFalse(modes.toString(), modes.contains(10) || modes.contains(11));
    }
}
