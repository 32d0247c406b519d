import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The enemies (Event) and their projectiles in the shipped levels, driven frame by
 * frame through GameFlow.tick (see Play). Event.facingLeft set (p1 = 2 in the level data) means
 * the enemy walks and shoots towards +x.
 */
public class EnemyTest {
    static int anim(Object actorOrEvent) throws Exception {
        return Play.num(Play.field(actorOrEvent, "sprite"), "animIndex");
    }

    @Test
    public void attackDefeatsEveryEnemyTypeAndScores() throws Exception {
        // type, hits it takes, score its popup brings; type 3 falls to the first hit outright
        int[][] table = {{0, 1, 10}, {1, 3, 25}, {3, 0, 100}, {5, 3, 75}, {6, 1, 0}, {7, 3, 0}, {12, 3, 50}, {13, 3, 20}};
        java.util.Set<Integer> seen = new java.util.TreeSet<Integer>();
        for (int row : new int[] {0, 1, 2, 4}) {
            Play.load(row);
            Play.dismiss();
            for (Object e : Play.events()) {
                int[] expect = null;
                for (int[] t : table) {
                    if (t[0] == Play.num(e, "type")) expect = t;
                }
                int hits = Play.num(e, "hitsLeft"), kills = Play.kills();
                Play.attack(e);
                String what = "type " + expect[0];
                assertTrue(what, Play.state(e) >= 3);
                assertEquals(what, expect[1], hits - Play.num(e, "hitsLeft"));
                boolean won = Play.live(105) != 0; // the popup flies to the HUD for 2 s, then scores
                assertEquals(what, expect[2], Play.kills() - kills);
                assertEquals(what, won ? 3 : 4, Play.state(e)); // dead (gone, or remains); dying as its level ends
                seen.add(expect[0]);
            }
        }
        assertEquals("[0, 1, 3, 5, 6, 7, 12, 13]", seen.toString());
    }

    @Test
    public void touchingAnEnemyHurtsThePlayer() throws Exception {
        Object player;
        for (int type : new int[] {0, 12}) { // the first enemy of rows 0 and 4
            Play.load(type == 0 ? 0 : 4);
            Play.dismiss();
            Object e = Play.enemy(type);
            int start = Play.num(e, "posX");
            player = Play.player();
            Play.until(Play.RIGHT, 1000, () -> Play.charge() < 6);
            if (type == 12) assertEquals(start, Play.num(e, "posX")); // stands
            else assertTrue(Play.num(e, "posX") > start); // patrols, towards +x
            assertEquals(5, Play.charge());
            assertEquals(2, Play.state(player));
            assertTrue(Play.num(player, "velX") < 0); // knocked back, away from it
            assertEquals(type == 0 ? 6 : 7, anim(player)); // a ground enemy throws further
            if (type != 0) {
                assertEquals(1, Play.state(e)); // it strikes back
                assertEquals(4, anim(e));
                Play.until(0, 10, () -> Play.state(e) == 0);
                assertEquals(0, Play.state(e));
            }
        }

        Play.load(3); // type 10 cannot be hurt: an attack in reach does nothing, walking in bounces
        Play.dismiss();
        Object e10 = Play.enemy(10);
        Play.until(Play.RIGHT, 1000, () -> (Play.num(e10, "posX") >> 10) - Play.x() <= 20);
        Play.until(Play.FIRE, 20, null);
        assertEquals(6, Play.charge());
        Play.until(Play.RIGHT, 100, () -> Play.charge() < 6);
        assertEquals(5, Play.charge());
        assertEquals(0, Play.state(e10));
        assertEquals(-1, Play.num(e10, "hitsLeft"));
    }

    @Test
    public void shootersFireProjectilesThatHitThePlayer() throws Exception {
        Play.load(1); // type 3 at x 640 waits 3 s (p2 = 3) even off screen, then shoots towards +x
        Play.dismiss();
        Object e3 = Play.enemy(3), player = Play.player();
        int frames = 0;
        for (; Play.shot(0) < 0 && frames < 400; frames++) Play.step(0);
        assertEquals(155, frames, 2); // 3000 ms wait and a 100 ms attack, at 20 ms a frame
        int s = Play.shot(0), x = spriteX(s);
        assertEquals(Play.num(e3, "posX") + (20 << 10), x, 1024);
        Play.until(0, 50, null);
        assertEquals(x + (25 << 10), spriteX(s), 1024); // 25 px/s

        Play.until(Play.RIGHT, 1000, () -> Play.x() >= 700 && Play.state(player) == 0);
        int charge = Play.charge();
        Play.until(0, 400, () -> Play.charge() < charge);
        assertEquals(charge - 1, Play.charge());
        assertEquals(6, anim(player)); // its shot throws the player like a ground enemy
        assertEquals(-1, Play.shot(0));

        Play.load(4); // type 12 at x 320 shoots every 2 s (+ its 100 ms attack) while on screen
        Play.dismiss();
        Object e12 = Play.enemy(12);
        Play.until(Play.RIGHT, 1000, () -> Play.x() >= 240);
        int[] at = new int[3];
        for (int n = 0, f = 0, was = 0; n < 3 && f < 400; f++) {
            Play.step(0);
            if (Play.state(e12) == 1 && was == 0) at[n++] = f;
            was = Play.state(e12);
        }
        assertEquals(105, at[1] - at[0]);
        assertEquals(105, at[2] - at[1]);
        assertTrue(Play.shot(1) >= 0); // each attack fires one

        Play.load(2); // type 5 at x 528 aims once the player stands on its facing side
        Play.dismiss();
        Object e5 = Play.enemy(5), rowTwoPlayer = Play.player();
        Play.until(Play.RIGHT, 1000, () -> Play.x() > (Play.num(e5, "posX") >> 10) + 40 && Play.state(rowTwoPlayer) == 0);
        Play.until(0, 300, () -> Play.state(e5) == 1);
        assertEquals(1, Play.state(e5));
        assertEquals(-1, Play.shot(1));
    }

    static int spriteX(int slot) throws Exception {
        return ((int[]) Host.get("Engine", "spriteX"))[slot];
    }
}
