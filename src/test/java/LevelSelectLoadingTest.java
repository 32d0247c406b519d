import static org.junit.Assert.assertArrayEquals;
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
 * Issue 5, jobs 1, 2 and 6: level select (31), the loading screen (101/102) and the HUD font, in the order a
 * player meets them (the tests run by name and each goes on from the screen the one before left).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelSelectLoadingTest {

    @BeforeClass
    public static void startNarrow() throws Exception {
        Issue5.startAtMainMenu();
        // A narrow screen (the host's size event), so that level 1's intro text wraps to more lines than its
        // name and the loading screen's two text blocks differ in height.
        Host.call(Host.get("Engine", "canvas"), "GameCanvas", "sizeChanged", new Object[] {120, 220});
    }

    @Test
    public void t1_levelSelectListsTheLevelsAndStartsOnlyAnOpenOne() throws Exception {
        Issue5.moveTo(0);
        Host.key(Host.FIRE);
        assertTrue(Host.waitMode(31, 5000));
        assertArrayEquals(new Object[] {"Level 1", "~ Level 2", "~ Level 3", "~ Level 4", "~ Level 5", "~ Level 6 - Boss"},
                Issue5.items());
        assertEquals("cursor on the last level played", 0, Issue5.selected());

        Issue5.moveTo(1);
        Host.key(Host.FIRE);
        Thread.sleep(500);
        assertEquals("a locked level does not start", 31, Host.mode());
        assertFalse(((Boolean) Host.call("GameFlow", "isSessionActive", new Object[0])).booleanValue());

        Issue5.moveTo(0);
        Host.key(Host.FIRE);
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
        assertEquals("Press 5 to start", new String((char[]) Host.get("LoadingScreen", "pendingImage")));
        int steps = ((Integer) Host.call(Issue5.mission(), "MenuItem", "getBarHeight", new Object[0])).intValue();
        assertEquals("loader index (steps 0..n done) over n", (steps + 1) * 100 / steps, Host.getInt("LoadingScreen", "progress"));

        // The three pictures stacked, and each text block centred in its picture by its own height.
        List<Issue5.Draw> draws = Issue5.paintFlow();
        Object top = Host.get("LoadingScreen", "topImage"), middle = Host.get("LoadingScreen", "middleImage"),
                bottom = Host.get("LoadingScreen", "bottomImage");
        int h1 = Issue5.image(top).getHeight(), h2 = Issue5.image(middle).getHeight(), h3 = Issue5.image(bottom).getHeight();
        assertEquals(0, find(draws, Issue5.image(top)).y);
        assertEquals(h1, find(draws, Issue5.image(middle)).y);
        assertEquals(h1 + h2, find(draws, Issue5.image(bottom)).y);
        int topHeight = Host.getInt("LoadingScreen", "topOffset"), bottomHeight = Host.getInt("LoadingScreen", "bottomOffset");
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
        assertSame(font, Host.get("GameFlow", "panel"));
        // Score (top right) and charge digit (top left) are the HUD's first text row.
        Object sheet = Issue5.image(Issue5.field(font, "sheet"));
        int height = ((Integer) Host.call(font, "BitmapFont", "getHeight", new Object[0])).intValue();
        int hud = 0;
        for (Issue5.Draw d : Issue5.paintFlow()) {
            if (d.image == sheet && d.clipY < height) hud++;
        }
        assertTrue("HUD glyphs drawn: " + hud, hud >= 2);
    }

    /**
     * Progress rule and the mended race: the loading screen leaves 101 only when the loader has ended AND its
     * index gives 100 %. The loop is stopped and frames are run by hand with a LoaderThread in a given state.
     */
    @Test
    public void t4_loadingEndsOnlyAtFullProgressOfAnEndedLoader() throws Exception {
        Host.call("Engine", "hideNotify", new Object[0]);
        Thread.sleep(300);
        Object mission = Issue5.mission();
        int steps = ((Integer) Host.call(mission, "MenuItem", "getBarHeight", new Object[0])).intValue();
        Host.set("Engine", "gameMode", Integer.valueOf(101));
        Host.call("LoadingScreen", "setup", new Object[] {Integer.valueOf(0)});
        java.lang.reflect.Constructor c = Host.type("LoaderThread").getDeclaredConstructors()[0];
        c.setAccessible(true);
        Object loader = c.newInstance(mission); // never started: not alive
        Host.set("GameFlow", "loader", loader);

        Issue5.setField(loader, "index", Integer.valueOf(steps - 1)); // ended, but read one step short
        assertEquals(0, tick());
        assertEquals((steps - 1) * 100 / steps, Host.getInt("LoadingScreen", "progress"));
        assertEquals("Loading...", new String((char[]) Host.get("LoadingScreen", "pendingImage")));

        Issue5.setField(loader, "index", Integer.valueOf(steps + 1)); // all steps 0..steps done
        assertEquals(102, tick());
        assertTrue(Host.getInt("LoadingScreen", "progress") >= 100);
        assertEquals("Press 5 to start", new String((char[]) Host.get("LoadingScreen", "pendingImage")));
    }

    private static int tick() throws Exception {
        return ((Integer) Host.call("GameFlow", "tick", new Object[] {Integer.valueOf(30)})).intValue();
    }

    private static String text(String lines) throws Exception {
        return new String(((char[][]) Host.get("LoadingScreen", lines))[0]);
    }

    private static Issue5.Draw find(List<Issue5.Draw> draws, Object image) {
        for (Issue5.Draw d : draws) {
            if (d.image == image) return d;
        }
        throw new AssertionError("picture not drawn");
    }

    /** Every glyph drawn inside the picture band [band, band + bandHeight) lies in [top, top + height]. */
    private static void assertGlyphsWithin(List<Issue5.Draw> draws, int band, int bandHeight, int top, int height) throws Exception {
        Object sheet = Issue5.image(Issue5.field(Host.get("Engine", "fontMain"), "sheet"));
        int n = 0;
        for (Issue5.Draw d : draws) {
            if (d.image != sheet || d.clipY < band || d.clipY >= band + bandHeight) continue;
            n++;
            assertTrue("glyph at y " + d.clipY + ".." + (d.clipY + d.clipH) + " outside " + top + ".." + (top + height),
                    d.clipY >= top && d.clipY + d.clipH <= top + height);
        }
        assertTrue("glyphs in the band", n > 0);
    }
}
