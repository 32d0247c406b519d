import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The player (PlayerActor on Actor) in levels built as MenuItem.create and the
 * loader build them, driven frame by frame through GameFlow.tick (see Play). Pixels: cells are 16
 * px, the ground's top edge lies at y 307 (row 19 + 3 px), so a standing player has y 306.
 */
public class PlayerTest {
    static final int GROUND = 306;

    @Test
    public void walksJumpsAttacksAndTheCameraFollows() throws Exception {
        Play.load(0);
        Play.dismiss();
        Object player = Play.player(), world = Play.world();
        assertEquals(72, Play.x());
        assertEquals(GROUND, Play.y());
        assertEquals(0, Play.num(world, "camX"));

        Play.until(Play.RIGHT, 50, null); // 60 px/s for 50 x 20 ms
        assertEquals(132, Play.x(), 1);
        assertEquals(Play.num(player, "x") - (88 << 10), Play.num(world, "camX"));

        Play.frame(Play.UP, 0);
        assertEquals(2, Play.state(player));
        int top = GROUND;
        for (int i = 0; i < 100 && Play.state(player) == 2; i++) {
            Play.step(0);
            top = Math.min(top, Play.y());
        }
        assertEquals(0, Play.state(player));
        assertEquals(GROUND, Play.y());
        assertTrue("apex " + top, top < GROUND - 38 && top > GROUND - 50);
        assertEquals(Play.num(player, "x") - (88 << 10), Play.num(world, "camX"));

        Play.frame(0, Play.FIRE);
        assertEquals(3, Play.state(player)); // attack stance, standing
        int x = Play.x();
        Play.until(Play.FIRE, 10, null);
        assertEquals(3, Play.state(player));
        assertEquals(x, Play.x());
        Play.until(0, 10, null);
        assertEquals(0, Play.state(player));

        Play.until(Play.LEFT, 25, null);
        assertEquals(x - 30, Play.x(), 1);
        assertFalse((Boolean) Play.field(player, "facingRight"));
    }

    @Test
    public void downOnAnAnchorTravelsToItsPartnerAndBack() throws Exception {
        Play.load(1);
        Play.dismiss();
        Play.until(Play.RIGHT, 200, () -> Play.x() >= 164); // anchor 200 at cell (10,18): x 168
        Object player = Play.player();
        Play.frame(0, Play.DOWN);
        assertEquals(0, Play.num(player, "phase")); // docking
        Play.until(0, 300, () -> Play.num(player, "phase") == -1);
        assertEquals(488, Play.x()); // anchor 201 at cell (30,18)
        assertEquals(GROUND, Play.y());
        assertEquals(0, Play.state(player));
        assertEquals(6, Play.charge());

        Play.frame(0, Play.DOWN);
        Play.until(0, 300, () -> Play.num(player, "phase") == -1);
        assertEquals(168, Play.x());
        assertEquals(GROUND, Play.y());
    }

    @Test
    public void landsOnTheRampAndWalksOverIt() throws Exception {
        Play.load(4); // ramp '/' rises over columns 30-31 (x 480-512) to a top at y 275
        Play.dismiss();
        Play.until(Play.RIGHT, 1000, () -> Play.x() >= 440);
        Object player = Play.player();
        Play.frame(Play.UP, Play.RIGHT);
        Play.until(Play.RIGHT, 100, () -> Play.state(player) != 2);
        assertEquals(0, Play.state(player));
        assertTrue("x " + Play.x(), Play.x() >= 480 && Play.x() < 512);
        assertEquals(307 - (Play.x() - 480) - 1, Play.y(), 2); // on the slope, not the ground

        Play.until(Play.RIGHT, 200, () -> Play.x() >= 532);
        assertEquals(274, Play.y());
        Play.until(Play.RIGHT, 200, () -> Play.x() >= 590);
        assertEquals(GROUND, Play.y());
        assertEquals(0, Play.state(player));
    }

    @Test
    public void walkingOverTheLevelObjectsAddsChargeAndScore() throws Exception {
        Play.load(0); // a score object (kind 5) at cell (53,18), a charge object (kind 4) at (56,18)
        Play.dismiss();
        Object player = Play.player();
        Host.member(player, "count").setInt(player, 5);
        Host.member(player, "x").setInt(player, 820 << 10); // past the goal enemy
        int kills = Play.kills();
        Play.until(Play.RIGHT, 600, () -> Play.x() >= 920);
        Play.live(120); // the score popup flies to the HUD for 2 s
        assertEquals(6, Play.charge());
        assertEquals(10, Play.kills() - kills);
    }

    @Test
    public void ridesTheMovingPlatformAndFallsOffItsEnd() throws Exception {
        Play.load(3); // platform on path (30,17)->(40,17): x 488..648, walkable top y 275
        Play.dismiss();
        Play.until(Play.RIGHT, 1000, () -> Play.x() >= 500);
        Object player = Play.player();
        Object platform = ((Object[]) Play.field(Play.world(), "entities"))[0];
        Play.until(0, 1000, () -> Math.abs((Play.num(platform, "x") >> 10) - Play.x() - 12) < 3);
        Play.frame(Play.UP, 0);
        Play.until(0, 100, () -> Play.state(player) != 2);
        assertEquals(1, Play.state(player));
        assertEquals(274, Play.y());
        assertNotNull(Play.field(player, "platform"));

        int offset = Play.num(player, "x") - Play.num(platform, "x");
        int from = Play.num(platform, "x");
        Play.until(0, 150, null);
        assertTrue(Math.abs(Play.num(platform, "x") - from) > 40 << 10);
        assertEquals(offset, Play.num(player, "x") - Play.num(platform, "x"), 1024);
        assertEquals(274, Play.y());

        Play.until(Play.RIGHT, 200, () -> Play.state(player) == 2);
        Play.until(Play.RIGHT, 100, () -> Play.state(player) != 2);
        assertEquals(0, Play.state(player));
        assertEquals(GROUND, Play.y());
        assertNull(Play.field(player, "platform"));
    }
}
