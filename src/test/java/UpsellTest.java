/*
 * Starts the game at its main menu with upsell enabled, a URL and WAP type 2, and records
 * lifecycle requests. It then chooses More Games, answers the prompt with a key press, and checks
 * that the URL is requested before the app destroys itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** More Games with the upsell enabled, a URL and WAP type 2: ask, then quit and open the URL. */
public class UpsellTest {
    static final String URL = "http://example.com/games";

    @BeforeClass
    public static void start() throws Exception {
        // The attributes are joined by newlines, one per line, as in a JAD.
        Menus.startAtMainMenu("Glu-Upsell-Enabled: true\nGlu-Upsell-URL: " + URL + "\nGlu-Wap-Type: 2");
        Menus.watchLifecycle();
    }

    @Test
    public void moreGamesAsksThenQuitsAndOpensTheUrl() throws Exception {
        assertEquals("[Play, More Games, High Scores, Options, Help, About, Exit]", Menus.items());
        Menus.choose("More Games");
        assertTrue(Host.waitMode(33, 5000));
        assertEquals("Open the web page?", Menus.title());
        Host.key(Host.DOWN);
        Menus.lastKey(Host.FIRE);
        assertTrue(Menus.waitRequest("notifyDestroyed", 5000));
        // The order matters: the platform request must come before notifyDestroyed.
        assertEquals("[platformRequest " + URL + ", notifyDestroyed]", Menus.requests.toString());
        assertEquals(43, Host.mode());
    }
}
