/*
 * Runs a level whose goals depend on getKind(). setLevel prepares it step by step: world and
 * player, a count of the target triggers, the counter text, cleared milestone flags, a zone
 * trigger and, for kind 2, a time limit. onEvent turns world events into scheduled player events
 * and counts target pickups. Each tick first fires one-off transitions whose milestone flag is
 * still clear, then moves the player and world, then checks the fail and complete conditions.
 * paint draws the scene, and for kind 2 it also draws the counter and the time.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayScreen extends MenuItem {
    private World world;
    private PlayerActor player;
    /**
     * Filled at step 31; kind 2 completes once progress reaches it.
     */
    private int targetCount;
    private int progress;
    /**
     * Last progress value written into counterText, so refreshCounterText rewrites the digits only
     * when the value changes.
     */
    private int shownProgress;
    /**
     * Five characters: progress in slots 0 and 1, a dash, and the target count in slots 3 and 4;
     * for example, 4 of 12 reads "04-12".
     */
    private char[] counterText = {'0', '0', '-', '0', '0'};
    /**
     * Static, so every PlayScreen shares it; step 33 clears it. Each slot marks a transition that
     * has already fired, and what a slot means depends on the kind. In kinds 0 and 1, slot 4 also
     * signals completion.
     */
    private static final boolean[] milestoneFlags = new boolean[7];
    /**
     * Set at step 33 for kinds 0 to 2; kinds 0 and 1 test whether it is in view. Kind 3 neither
     * sets nor reads it.
     */
    private Event zone;

    protected final int getFailTextId() {
        return 570360139;
    }

    public PlayScreen(int index) {
        super(index);
    }

    public final void reset() {
        super.reset();
        this.world.unload();
        this.world = null;
        this.player.releaseBuffers();
        this.player = null;
        this.zone = null;
    }

    public final int getRowCount() {
        return 9;
    }

    /**
     * Order matters: step 0 creates the objects that later steps use, step 31 must run before 32
     * so that refreshCounterText sees a progress value that differs from shownProgress, and step
     * 33 relies on the loaded world to find triggers.
     */
    public final void setLevel(int pos) {
        super.prepareStep(this.world, this.player, pos);
        switch (pos) {
        case 0:
            this.world = new World(2);
            this.player = new PlayerActor();
            return;
        case 26:
            return;
        case 27:
            this.player.loadLevel((Level)this.world);
            return;
        case 28:
            return;
        case 29:
            dispatch(-1);
            return;
        case 30:
            this.player.updateTrack(this, this.world, false, 0);
            this.world.updateCamera(this.player.getPosX(), this.player.getPosY());
            return;
        case 31:
            // Type 6 triggers are the ones that onEvent counts toward progress.
            this.targetCount = this.world.countType6Triggers(6);
            this.progress = 0;
            // -1 never equals progress, so the first refreshCounterText call always redraws the
            // digits.
            this.shownProgress = -1;
            writeTwoDigits(this.counterText, 3, this.targetCount);
            return;
        case 32:
            refreshCounterText();
            return;
        case 33:
            milestoneFlags[0] = false;
            milestoneFlags[1] = false;
            milestoneFlags[2] = false;
            milestoneFlags[3] = false;
            milestoneFlags[4] = false;
            milestoneFlags[5] = false;
            milestoneFlags[6] = false;
            // Kinds 0 and 1 use the nearest type 7 trigger and kind 2 the farthest type 9 trigger;
            // any other kind keeps the zone it had.
            switch (getKind()) {
            case 0:
                this.zone = this.world.findNearestType7Trigger(7);
                break;
            case 1:
                this.zone = this.world.findNearestType7Trigger(7);
                break;
            case 2:
                this.zone = this.world.findFarthestType9Trigger(9);
                break;
            default:
                break;
            }
            switch (getKind()) {
            case 2:
                // The same 600000 is used in tick, where the remaining amount 600000 -
                // getElapsed() ending at zero or below fails kind 2.
                setTimeLimit(600000);
                break;
            default:
                break;
            }
            return;
        case 34:
            tick(0);
            return;
        default:
            return;
        }
    }

    /**
     * Writes value as two ASCII digits (48 is '0'), so it covers 0 to 99; for example, 7 gives
     * "07" and 42 gives "42".
     */
    private static void writeTwoDigits(char[] chars, int offset, int value) {
        chars[offset] = (char) (48 + (value / 10));
        chars[offset + 1] = (char) (48 + (value % 10));
    }

    private final void refreshCounterText() {
        if (this.progress != this.shownProgress) {
            writeTwoDigits(this.counterText, 0, this.progress);
            this.shownProgress = this.progress;
        }
    }

    public final void onEvent(Event event) {
        // screen position of the event, from fixed-point world coordinates
        int x = (event.getPosX() - this.world.getCamX()) >> 10;
        // Both coordinates are shifted right by 10, which divides by 1024; an event 5120 units
        // right of the camera gives x = 5.
        int y = (event.getPosY() - this.world.getCamY()) >> 10;
        switch (event.getType()) {
        // In kind 0 the first type 0 event also fires a one-off transition using slot 3. Every
        // handled scoring type then schedules a player event with a type-specific value (10, 25,
        // 100, 75, 50 or 20) at the event's screen position.
        case 0:
            switch (getKind()) {
            case 0:
                if (!milestoneFlags[3]) {
                    milestoneFlags[3] = true;
                    transition(570360197);
                    break;
                }
                break;
            }
            this.player.scheduleEvent(10, 3, x, y);
            return;
        case 1:
            this.player.scheduleEvent(25, 3, x, y);
            return;
        case 3:
            this.player.scheduleEvent(100, 3, x, y);
            return;
        case 5:
            this.player.scheduleEvent(75, 3, x, y);
            return;
        case 6:
            // A type 6 event counts toward the target, and the counter text is rewritten at once.
            this.progress++;
            refreshCounterText();
            return;
        case 7:
            // In kinds 0 and 1 the first type 7 event sets slot 4, which tick then treats as
            // completion once no text is showing; other kinds ignore type 7.
            switch (getKind()) {
            case 0:
                if (!milestoneFlags[4]) {
                    milestoneFlags[4] = true;
                    transition(570360148);
                    return;
                }
                return;
            case 1:
                if (!milestoneFlags[4]) {
                    milestoneFlags[4] = true;
                    transition(570360138);
                    return;
                }
                return;
            default:
                return;
            }
        case 12:
            this.player.scheduleEvent(50, 3, x, y);
            return;
        case 13:
            this.player.scheduleEvent(20, 3, x, y);
            return;
        default:
            return;
        }
    }

    public final void tick(int delta) {
        switch (getNextState()) {
        case 0:
            switch (getKind()) {
            case 0:
                // Kind 0: one transition when the player's state is 0 and no text is showing, and
                // another when the zone comes into the camera's view.
                if (!milestoneFlags[0] && this.player.getState() == 0 && !Engine.hasText()) {
                    transition(570360238);
                    milestoneFlags[0] = true;
                }
                if (!milestoneFlags[2] && this.zone.isInView(this.world.getCamX(), this.world.getCamY())) {
                    transition(570360169);
                    milestoneFlags[2] = true;
                    break;
                }
                break;
            case 1:
                // Thresholds use integer arithmetic on the world width; a width of 1000 gives 250,
                // 500 and 750. If the player crosses several thresholds in one tick, their
                // transitions fire in that tick in order.
                if (!milestoneFlags[0] && this.player.getPosX() > ((this.world.getWidth() * 25) / 100)) {
                    transition(570360236);
                    milestoneFlags[0] = true;
                }
                if (!milestoneFlags[1] && this.player.getPosX() > ((this.world.getWidth() * 50) / 100)) {
                    transition(570360234);
                    milestoneFlags[1] = true;
                }
                if (!milestoneFlags[2] && this.player.getPosX() > ((this.world.getWidth() * 75) / 100)) {
                    transition(570360208);
                    milestoneFlags[2] = true;
                }
                if (!milestoneFlags[3] && this.zone.isInView(this.world.getCamX(), this.world.getCamY())) {
                    transition(570360124);
                    milestoneFlags[3] = true;
                }
                if (!milestoneFlags[5] && this.world.isFirstSlotDrawn()) {
                    transition(570360230);
                    milestoneFlags[5] = true;
                    break;
                }
                break;
            case 2:
                // Kind 2 fires transitions at 3, 5, 7 and 9 targets collected, and at elapsed
                // values of 480000 and 540000, before the 600000 limit.
                if (!milestoneFlags[0] && this.progress >= 3) {
                    transition(570360199);
                    milestoneFlags[0] = true;
                }
                if (!milestoneFlags[1] && this.progress >= 5) {
                    transition(570360084);
                    milestoneFlags[1] = true;
                }
                if (!milestoneFlags[2] && this.progress >= 7) {
                    transition(570360212);
                    milestoneFlags[2] = true;
                }
                if (!milestoneFlags[3] && this.progress >= 9) {
                    transition(570360118);
                    milestoneFlags[3] = true;
                }
                if (!milestoneFlags[5] && getElapsed() >= 480000) {
                    transition(570360215);
                    milestoneFlags[5] = true;
                }
                if (!milestoneFlags[6] && getElapsed() >= 540000) {
                    transition(570360134);
                    milestoneFlags[6] = true;
                    break;
                }
                break;
            case 3:
                if (!milestoneFlags[0] && this.player.getPosX() > ((this.world.getWidth() * 20) / 100)) {
                    transition(570360141);
                    milestoneFlags[0] = true;
                }
                if (!milestoneFlags[1] && this.player.getPosX() > ((this.world.getWidth() * 40) / 100)) {
                    transition(570360146);
                    milestoneFlags[1] = true;
                }
                // Slot 2 is set on the first kind 3 tick without a transition, so slot 3's
                // transition fires as soon as no text is showing; paint shows the player only
                // after that.
                if (!milestoneFlags[2]) {
                    milestoneFlags[2] = true;
                }
                if (!milestoneFlags[3] && milestoneFlags[2] && !Engine.hasText()) {
                    transition(570360104);
                    milestoneFlags[3] = true;
                    break;
                }
                break;
            }
            // The player's track advances only while the world reports no active effect.
            this.player.updateTrack(this, this.world, !this.world.isEffectActive(), delta);
            this.world.update(this, this.player, delta);
            this.player.checkGround(this.world);
            this.player.checkExit(this.world);
            this.player.checkCollision(this, this.world);
            this.player.checkTrigger();
            this.player.followCarrier();
            this.player.constrain(this.world, 0);
            this.world.updateCamera(this.player.getPosX(), this.player.getPosY());
            break;
        default:
            break;
        }
        switch (getNextState()) {
        case 0:
            // Falling below the world height or the player reporting ready both fail the level.
            if (this.player.getPosY() >= this.world.getHeight()) {
                fail();
            }
            if (this.player.isReady()) {
                fail();
            }
            // Reaching the world's right edge completes the level for every kind, even in the same
            // tick as a fail.
            if (this.player.getPosX() >= this.world.getWidth()) {
                complete(this.player);
            }
            switch (getKind()) {
            case 0:
            case 1:
                // Kinds 0 and 1 also complete once the type 7 trigger has set slot 4 and no text
                // is showing.
                if (milestoneFlags[4] && !Engine.hasText()) {
                    complete(this.player);
                    return;
                }
                return;
            case 2:
                // Kind 2 completes when progress reaches targetCount and fails when the limit runs
                // out; both wait until no text is showing, and both can fire in the same tick.
                if (this.progress >= this.targetCount && !Engine.hasText()) {
                    complete(this.player);
                }
                if (600000 - getElapsed() <= 0 && !Engine.hasText()) {
                    fail();
                }
                return;
            default:
                return;
            }
        default:
            return;
        }
    }

    public final void paint(Graphics g) {
        switch (getNextState()) {
        case 0:
            this.world.paintBackground(g);
            this.world.paintTerrain(g);
            this.world.paintTriggers(g);
            // In kind 3 the player stays hidden until slot 3 is set.
            switch (getKind()) {
            case 3:
                if (milestoneFlags[3]) {
                    this.player.paint(g, this.world.getCursorX(), this.world.getCursorY());
                    break;
                }
                break;
            default:
                this.player.paint(g, this.world.getCursorX(), this.world.getCursorY());
                break;
            }
            this.world.paintOverlay(g);
            drawDigit(g, this.player.getCharge());
            drawScore(g, this.player, 0);
            switch (getKind()) {
            case 2:
                // The counter is centred at the top, and the time is drawn directly below it, one
                // font height down.
                GameFlow.font.drawChars(g, this.counterText, Engine.halfW, 0, Graphics.TOP | Graphics.HCENTER);
                drawTime(g, GameFlow.font.getHeight());
                return;
            default:
                return;
            }
        default:
            return;
        }
    }
}
