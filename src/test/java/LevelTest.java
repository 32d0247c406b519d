import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The level rules of PlayScreen, the boss level (IntroScreen with Stage), the HUD
 * and the text boxes, in the shipped levels driven frame by frame through GameFlow.tick (see Play).
 * GameFlow.tick returns 105 when a level is finished and 104 when it is failed.
 */
public class LevelTest {
    static final String FAILED = "You failed. Try again!";

    static void assertTexts(String... expected) {
        assertEquals(Arrays.asList(expected), Play.texts);
    }

    @Test
    public void theGoalEnemyFinishesRowsOneAndZeroWithTheirMilestoneTexts() throws Exception {
        Play.load(1);
        assertEquals(0, Play.attack(Play.enemy(7)));
        assertEquals(105, Play.until(0, 300, null));
        assertTexts("Level 2. Walk right to the goal.", "Press 8 on a marked spot to travel.", "A quarter of the way.", "Halfway there.",
                "The goal is ahead.", "Almost there.", "Goal reached!", "Level 2 complete!");

        Play.load(0);
        assertEquals(0, Play.attack(Play.enemy(0)));
        assertEquals(0, Play.attack(Play.enemy(7)));
        assertEquals(105, Play.until(0, 300, null));
        assertTexts("Level 1. Walk right to the goal.", "Use 4 and 6 to walk, 2 to jump.", "Enemy defeated!", "The goal is ahead.",
                "Goal reached!", "Level 1 complete!");
    }

    @Test
    public void downingAllTargetsFinishesRowTwo() throws Exception {
        Play.load(2);
        int targets = (Integer) Play.field(Play.level, "targetCount"), down = 0;
        List<String> expected = new ArrayList<String>(Arrays.asList("Level 3. Defeat all the targets."));
        for (Object e : Play.events()) {
            if (Play.num(e, "type") != 6) continue;
            assertEquals(0, Play.attack(e));
            assertEquals(String.format("%02d-%02d", ++down, targets), Play.chars(Play.level, "counterText"));
            if (down < targets && Arrays.asList(3, 5, 7, 9).contains(down)) expected.add(down + " targets down.");
        }
        assertEquals(105, Play.until(0, 300, null));
        assertEquals(3, Play.num(Play.enemy(5), "hitsLeft")); // the type 5 on the way was not needed
        expected.add("Level 3 complete!");
        assertEquals(expected, Play.texts); // hints at 3, 5, 7 and 9 targets, while any remain
    }

    @Test
    public void reachingTheRightEdgeFinishesRowThree() throws Exception {
        Play.load(3);
        assertEquals(105, Play.until(Play.RIGHT, 3000, null));
        assertTrue(Play.num(Play.player(), "x") >= Play.num(Play.world(), "mapPixelWidth") << 10);
        assertTexts("Level 4. Walk right to the goal.", "Here we go!", "Keep moving right.", "Well done, keep going.", "Level 4 complete!");
    }

    @Test
    public void fallingIntoThePitOrRunningOutOfChargeFails() throws Exception {
        Play.load(0);
        assertEquals(104, Play.until(Play.LEFT, 500, null));
        assertTrue(Play.y() >= 352); // below the map
        assertEquals(FAILED, Play.texts.get(Play.texts.size() - 1));

        Play.load(3); // type 10 at x 752 knocks the player back each time it is walked into
        Object e10 = Play.enemy(10);
        int next = 0;
        for (int i = 0; i < 5000 && next == 0; i++) {
            next = Play.step((Play.num(e10, "posX") >> 10) > Play.x() ? Play.RIGHT : Play.LEFT);
        }
        assertEquals(104, next);
        assertEquals(0, Play.charge());
        assertEquals(FAILED, Play.texts.get(Play.texts.size() - 1));
    }

    @Test
    public void rowTwoFailsWhenItsTenMinutesRunOut() throws Exception {
        Play.load(2);
        assertEquals(104, Play.until(0, 25000, null));
        assertEquals("00:00", Play.chars(Play.level, "clockChars"));
        assertTexts("Level 3. Defeat all the targets.", "Two minutes left!", "One minute left!", FAILED);
    }

    @Test
    public void textBoxesPauseTheLevelAndTheHudFollowsChargeTargetsScoreAndClock() throws Exception {
        Play.load(2);
        assertTrue(Play.text());
        Play.frame(Play.FIRE, Play.RIGHT); // too early: a box takes FIRE only after 1 s
        for (int i = 0; i < 60; i++) Play.frame(0, Play.RIGHT);
        assertTrue(Play.text());
        assertEquals(72, Play.x());
        assertEquals(0, Play.call(Play.level, null, "getElapsed"));
        Play.frame(Play.FIRE, 0);
        assertTrue(!Play.text());
        Play.until(0, 50, null);
        assertEquals("09:58", Play.chars(Play.level, "clockChars")); // 1.5 s of a 10:00 countdown
        assertEquals("x6", Play.chars(Play.level, "digits"));
        String targets = String.format("%02d", (Integer) Play.field(Play.level, "targetCount"));
        assertEquals("00-" + targets, Play.chars(Play.level, "counterText"));
        assertEquals("     0", Play.chars(Play.level, "scoreChars"));

        Object player = Play.player();
        Host.member(player, "count").setInt(player, 5); // as a knock-back leaves it
        Play.run("GameFlow", "addKills", 3, 75); // as a type 5's popup brings
        Play.step(0);
        assertEquals("x5", Play.chars(Play.level, "digits"));
        assertEquals("    75", Play.chars(Play.level, "scoreChars"));
    }

    /** Boss level bot: keeps moving under the swoops, air-attacks them, then hits the landed boss from behind. */
    static int fightBoss(Object stage, int[] lives) throws Exception {
        int dir = Play.RIGHT;
        for (int f = 0; f < 8000; f++) {
            int phase = Play.num(stage, "state"), timer = Play.num(stage, "timer");
            int grounded = Play.state(Play.player()) == 2 ? 0 : 1, held = 0, pressed = 0;
            if (phase == 0 || phase == 2) { // sliding and shooting, or dropping: keep moving
                if (Play.x() < 100) dir = Play.RIGHT;
                if (Play.x() > 220) dir = Play.LEFT;
                held = dir;
            } else if (phase == 1 && grounded == 1) { // swooping: wait under its low point, jump
                held = Play.x() < 155 ? Play.RIGHT : Play.x() > 165 ? Play.LEFT : 0;
                pressed = timer > 1300 && timer < 1500 ? Play.UP : 0;
            } else if (phase == 1) {
                held = Play.FIRE | ((Play.num(stage, "x") >> 10) < Play.x() ? Play.LEFT : Play.RIGHT);
            } else if (phase == 3) { // landed: the exposed boss is an enraged type 5 Event
                Object boss = Play.field(stage, "boss");
                int d = (Play.num(boss, "posX") >> 10) - Play.x();
                int toward = d > 0 ? Play.RIGHT : Play.LEFT;
                boolean facing = (Boolean) Play.field(boss, "facingLeft") ? d < 0 : d > 0;
                if (grounded == 0) held = Play.FIRE;
                else if (facing) { // jump over it, attacking
                    held = toward;
                    pressed = Math.abs(d) < 36 ? Play.UP : 0;
                } else if (Play.num(boss, "invincibleTimer") > 0) held = Math.abs(d) > 34 ? toward : 0;
                else held = Math.abs(d) > 24 ? toward : Play.FIRE;
            }
            int next = Play.text() ? Play.frame(Play.FIRE, 0) : Play.frame(pressed, held);
            if (next != 0) return next;
            lives[Math.min(Play.num(stage, "lives"), 4)]++;
        }
        return 0;
    }

    @Test
    public void theBossSwoopsIsHitFourTimesLandsAndFallsToTwelveHits() throws Exception {
        Play.load(5);
        Object stage = Play.field(Play.level, "spawner");
        assertEquals(4, Play.call(stage, null, "getProgress")); // lives gauge of 4
        Play.dismiss();
        Play.until(0, 150, () -> Play.num(stage, "timer") == 0); // its first aimed shot, after 2 s
        int s = Play.shot(1);
        int[] vx = (int[]) Host.get("Engine", "spriteVX"), vy = (int[]) Host.get("Engine", "spriteVY");
        assertTrue(s >= 0 && vx[s] < 0 && vy[s] > 0); // from above right, down at the player
        assertEquals(235 - 100, Play.num(stage, "x") >> 10, 1); // slid from its right end at 50 px/s

        int[] lives = new int[5];
        assertEquals(105, fightBoss(stage, lives));
        assertTrue(Arrays.toString(lives), lives[4] > 0 && lives[1] + lives[2] + lives[3] > 0 && lives[0] > 0);
        assertEquals(0, Play.num(Play.field(stage, "boss"), "hitsLeft"));
        assertEquals(4, Play.num(stage, "state"));
        assertTrue(Play.charge() > 0);
        assertEquals(5000, Play.kills());
        assertTexts("Level 6. Defeat the boss!", "Hit the boss when it swoops low!", "Again!", "Direct hit!", "One more hit!",
                "The boss has landed. Attack!", "You beat the boss!");
    }

    @Test
    public void theBossShotsCanMakeThePlayerFail() throws Exception {
        Play.load(5);
        assertEquals(104, Play.until(0, 8000, null));
    }
}
