import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * More Games and Exit with a JAD that enables the upsell without WAP type 2 and reverses the
 * softkeys: More games shows the information text; Exit asks, says goodbye and ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {
    @BeforeClass
    public static void start() throws Exception {
        Menus.startAtMainMenu("Glu-Upsell-Enabled: true\nGlu-Upsell-URL: http://example.com/games\nGlu-Softkey-Reverse: true");
        Menus.watchLifecycle();
    }

    /** Softkey mapping with Glu-Softkey-Reverse: the right softkey selects, the left one goes back. */
    @Test
    public void t1_reversedSoftkeysSwapSelectAndBack() throws Exception {
        Menus.choose("High Scores", Host.SOFT_RIGHT);
        assertTrue(Host.waitMode(20, 5000));
        Host.key(Host.SOFT_LEFT);
        assertTrue(Host.waitMode(18, 5000));
    }

    @Test
    public void t2_moreGamesWithoutWapTypeShowsTheInformationText() throws Exception {
        Menus.choose("More Games");
        assertTrue(Host.waitMode(38, 5000));
        assertEquals("More games at:\nhttp://example.com/games", Menus.text());
        Host.key(-8);
        assertTrue(Host.waitMode(18, 5000));
        assertEquals("More Games", Menus.selected());
    }

    /** Exit asks (No returns to the menu), then the goodbye text, then the MIDlet ends. */
    @Test
    public void t3_exitAsksSaysGoodbyeAndEnds() throws Exception {
        Menus.choose("Exit");
        assertTrue(Host.waitMode(33, 5000));
        assertEquals("Exit the game?", Menus.title());
        Menus.choose("No");
        assertTrue(Host.waitMode(18, 5000));
        assertEquals("Exit", Menus.selected());
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(33, 5000));
        Menus.choose("Yes");
        assertTrue(Host.waitMode(41, 5000));
        assertEquals("Thanks for playing!", Menus.text());
        Menus.lastKey(Host.FIRE);
        assertTrue(Menus.waitRequest("notifyDestroyed", 5000));
        assertEquals("[notifyDestroyed]", Menus.requests.toString());
    }
}
