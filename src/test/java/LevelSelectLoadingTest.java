import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level select (31), the loading screen (101/102) and the HUD font, in the order a player meets them
 * (the tests run by name and each goes on from the screen the one before left).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelSelectLoadingTest {

    @BeforeClass
    public static void startNarrow() throws Exception {
        Menus.startAtMainMenu(null);
        // A narrow screen (the host's size event), so that level 1's intro text wraps to more lines than its
        // name and the loading screen's two text blocks differ in height.
        Host.call(Host.get("Engine", "canvas"), "GameCanvas", "sizeChanged", new Object[] {120, 220});
    }

    @Test
    public void t1_levelSelectListsTheLevelsAndStartsOnlyAnOpenOne() throws Exception {
        Menus.choose("Play");
        assertTrue(Host.waitMode(31, 5000));
        assertEquals("[Level 1, ~ Level 2, ~ Level 3, ~ Level 4, ~ Level 5, ~ Level 6 - Boss]", Menus.items());
        assertEquals("cursor on the last level played", "Level 1", Menus.selected());

        Menus.choose("~ Level 2");
        Thread.sleep(500);
        assertEquals("a locked level does not start", 31, Host.mode());
        assertFalse(((Boolean) Host.call("GameFlow", "isSessionActive", new Object[0])).booleanValue());

        Menus.choose("Level 1");
        long end = System.currentTimeMillis() + 5000;
        while (Host.mode() < 100 && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue("27 -> 100 and on", Host.mode() >= 100);
        assertEquals(0, Host.getInt("GameFlow", "level"));
    }

    @Test
    public void t2_loadingScreenShowsTheLevelAndWaitsForFire() throws Exception {
        assertTrue(Host.waitMode(102, 20000));
        assertEquals("Level 1", text("topLines"));
        assertEquals("Level 1. Walk right to the goal.", text("bottomLines"));
        assertEquals("Tip: walk with 4 and 6, jump with 2, attack with 5.", new String((char[]) Host.get("LoadingScreen", "tickerText")));
        assertEquals("Press 5 to start", new String((char[]) Host.get("LoadingScreen", "promptText")));
        int steps = ((Integer) Host.call(Play.mission(), "MenuItem", "getLastStep", new Object[0])).intValue();
        assertEquals("loader index (steps 0..n done) over n", (steps + 1) * 100 / steps, Host.getInt("LoadingScreen", "progress"));

        // The three pictures stacked, and each text block centred in its picture by its own height.
        List<Play.Draw> draws = Play.paintFlow();
        Object top = Host.get("LoadingScreen", "topImage"), middle = Host.get("LoadingScreen", "middleImage"),
                bottom = Host.get("LoadingScreen", "bottomImage");
        int h1 = Play.image(top).getHeight(), h2 = Play.image(middle).getHeight(), h3 = Play.image(bottom).getHeight();
        assertEquals(0, find(draws, Play.image(top)).y);
        assertEquals(h1, find(draws, Play.image(middle)).y);
        assertEquals(h1 + h2, find(draws, Play.image(bottom)).y);
        int topHeight = Host.getInt("LoadingScreen", "topTextHeight"), bottomHeight = Host.getInt("LoadingScreen", "bottomTextHeight");
        assertTrue("blocks of different heights", topHeight < bottomHeight);
        assertGlyphsWithin(draws, 0, h1, (h1 - topHeight) / 2, topHeight);
        assertGlyphsWithin(draws, h1 + h2, h3, h1 + h2 + (h3 - bottomHeight) / 2, bottomHeight);

        int x = Host.getInt("LoadingScreen", "scrollX");
        Thread.sleep(300);
        assertTrue("the ticker scrolls", Host.getInt("LoadingScreen", "scrollX") < x);
        assertEquals("waits for select", 102, Host.mode());
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(103, 5000));
    }

    @Test
    public void t3_hudDrawsWithTheGameFont() throws Exception {
        Object font = Host.get("Engine", "fontMain");
        assertSame(font, Host.get("GameFlow", "font"));
        // Score (top right) and charge digit (top left) are the HUD's first text row.
        Object sheet = Play.image(Play.field(font, "sheet"));
        int height = ((Integer) Host.call(font, "BitmapFont", "getHeight", new Object[0])).intValue();
        int hud = 0;
        for (Play.Draw d : Play.paintFlow()) {
            if (d.image == sheet && d.clipY < height) hud++;
        }
        assertTrue("HUD glyphs drawn: " + hud, hud >= 2);
    }

    /**
     * Progress rule: the loading screen leaves 101 only when the loader has ended AND its index gives
     * 100 %. The loop is stopped and frames are run by hand with a LoaderThread in a given state.
     */
    @Test
    public void t4_loadingEndsOnlyAtFullProgressOfAnEndedLoader() throws Exception {
        Play.stopLoop();
        Object mission = Play.mission();
        int steps = ((Integer) Host.call(mission, "MenuItem", "getLastStep", new Object[0])).intValue();
        Host.set("Engine", "gameMode", Integer.valueOf(101));
        Host.call("LoadingScreen", "setup", new Object[] {Integer.valueOf(0)});
        java.lang.reflect.Constructor c = Host.type("LoaderThread").getDeclaredConstructors()[0];
        c.setAccessible(true);
        Object loader = c.newInstance(mission); // never started: not alive
        Host.set("GameFlow", "loader", loader);

        Host.member(loader, "index").setInt(loader, steps - 1); // ended, but read one step short
        assertEquals(0, Play.frame(0, 0));
        assertEquals((steps - 1) * 100 / steps, Host.getInt("LoadingScreen", "progress"));
        assertEquals("Loading...", new String((char[]) Host.get("LoadingScreen", "promptText")));

        Host.member(loader, "index").setInt(loader, steps + 1); // all steps 0..steps done
        assertEquals(102, Play.frame(0, 0));
        assertTrue(Host.getInt("LoadingScreen", "progress") >= 100);
        assertEquals("Press 5 to start", new String((char[]) Host.get("LoadingScreen", "promptText")));
    }

    private static String text(String lines) throws Exception {
        return new String(((char[][]) Host.get("LoadingScreen", lines))[0]);
    }

    private static Play.Draw find(List<Play.Draw> draws, Object image) {
        for (Play.Draw d : draws) {
            if (d.image == image) return d;
        }
        throw new AssertionError("picture not drawn");
    }

    /** Every glyph drawn inside the picture band [band, band + bandHeight) lies in [top, top + height]. */
    private static void assertGlyphsWithin(List<Play.Draw> draws, int band, int bandHeight, int top, int height) throws Exception {
        Object sheet = Play.image(Play.field(Host.get("Engine", "fontMain"), "sheet"));
        int n = 0;
        for (Play.Draw d : draws) {
            if (d.image != sheet || d.clipY < band || d.clipY >= band + bandHeight) continue;
            n++;
            assertTrue("glyph at y " + d.clipY + ".." + (d.clipY + d.clipH) + " outside " + top + ".." + (top + height),
                    d.clipY >= top && d.clipY + d.clipH <= top + height);
        }
        assertTrue("glyphs in the band", n > 0);
    }
}
