/*
 * One enemy or hazard, driven by a per-type state machine: 0 idle or patrolling, 1 attacking, 2
 * hurt, 3 dying, 4 finished. Positions, bounds and speeds are fixed-point, with 1024 units per
 * pixel. Speeds are scaled per 1000 frameTime units. Each frame, paint sets onScreen, which then
 * gates findHitTarget and the next updateState. triggerAttack moves the event into hurt or defeat,
 * and updateState advances timers, physics and the sprite. The listener is told once of a defeat.
 * Type 9 owns five type-1 children that it spawns, updates, paints and hit-tests through the same
 * methods.
 */
import javax.microedition.lcdui.Graphics;

public final class Event
{
    public final int getType()        { return type; }
    public final boolean isFinished() { return (state == 4); }
    public final int getPosX()        { return posX; }
    public final int getPosY()        { return posY; }
    public final void setPosX(int v)  { posX = v; }
    public final int getHitsLeft() { return hitsLeft; }


    /**
     * Countdown or threshold for the next timed action; its meaning depends on type: attack delay
     * for 3 and 12, shot cooldown for 5.
     */
    private int timeLimit;
    private int minDelay, maxDelay;
    private final int type;

    /**
     * Static and shared by type, so every constructor of a type overwrites the same box; values
     * are sprite bounds shifted into fixed-point.
     */
    private static final int[] boundLeft   = new int[14];
    private static final int[] boundTop    = new int[14];
    private static final int[] boundRight  = new int[14];
    private static final int[] boundBottom = new int[14];

    /**
     * Sprite group, set and animation tables indexed by type; -1 means the type has no such
     * entry, which turnTo checks for the attack table.
     */
    private static final int[] groupIds   = { 3, 1, -1, 2, -1, 1, 4, 6, -1, -1,  7, -1, 1, 1 };
    private static final int[] groupSets  = { 0, 4, -1, 0, -1, 1, 0, 0, -1, -1,  0, -1, 2, 3 };
    private static final int[] idleAnim   = { 0, 1, -1, 0, -1, 1, 0, 0, -1, -1,  0, -1, 2, 0 };
    private static final int[] deathAnim  = { 1, 9, -1, 1, -1, 9, 2, 6, -1, -1, -1, -1, 9, 9 };
    private static final int[] hurtAnim   = { 2, 7, -1, -1, -1, 7, 1, -1, -1, -1, -1, -1, 7, 7 };
    private static final int[] attackAnim = { -1, 8, -1, 3, -1, 4, -1, -1, -1, -1, -1, -1, 4, 8 };

    /**
     * Hits an event of each type takes before onDefeated; triggerAttack and updateState decrement
     * it once per finished hurt animation.
     */
    private static final int[] hitCounts = { 1, 3, 1, 1, 1, 3, 1, 3, -1, 3, -1, 1, 3, 3, 3 };
    /**
     * Only type 10 is padded: -16 raises the left edge and lowers the right edge by 16 pixels
     * each.
     */
    private static final int[] boundPadding = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -16, 0, 0, 0, 0 };

    /**
     * Cooldown for type 5 shots; enrage shortens it from 4000 to 3000.
     */
    private final int getTimeLimit() { return (boosted ? 3000 : 4000); }


    private int state;

    /**
     * Static scratch buffer handed to raycastWalls, shared by every instance.
     */
    private static final int[] collisionBuffer = new int[5];

    private int   posX, posY;

    /**
     * Horizontal patrol limits in fixed-point, set by updateBounds and used by patrol and the view
     * tests.
     */
    private int   minX, maxX;

    private int   stateTimer;

    /**
     * Counted down only while boosted; while positive, paint blinks the sprite and isInvincible
     * reports true for type 5.
     */
    private int   invincibleTimer;

    private int   hitsLeft;

    private boolean facingLeft;

    /**
     * Cleared at the start of every paint and set again only when the sprite is drawn, so it
     * reflects the last paint call.
     */
    private boolean onScreen;

    /**
     * Fixed-point physics for the death arc of types 1, 5, 12 and 13. Starting at -102400, gravity
     * brings speedY to 0 after 400 frameTime units.
     */
    private static int gravity       = 256000;
    private static int slideSpeed    = 20480;
    private static int launchVelocity = -102400;

    private int speedX;
    private int speedY;

    private Animator sprite;

    /**
     * Reused pool for type 9; a child in state 4 counts as a free slot.
     */
    private Event[] children;

    /**
     * Ensures onDefeated calls listener.onEvent at most once per event.
     */
    private boolean notified;

    private boolean boosted;


    public Event(int eventType, int x, int y, int spawnId) {
        this(eventType, x, y, spawnId, 0);
    }

    /**
     * Sprite resources are preloaded through Engine before the Animator is built from the same
     * pair, and release frees that same pair.
     */
    public Event(int eventType, int x, int y, int spawnId, int delay) {
        type   = eventType;
        posX   = x;
        posY   = y;
        boosted = false;
        invincibleTimer = 0;
        notified = false;

        switch (type) {
            case 0: case 1: case 5: speedX = 10240; break;
            default: speedX = 0;   break;
        }
        speedY = 0;

        facingLeft = false;
        // Only spawnId 2 starts the event with facingLeft set; any other value leaves it false.
        if (spawnId == 2) facingLeft = true;

        Engine.loadGroup(groupIds[type], groupSets[type]);
        sprite = new Animator(groupIds[type], groupSets[type]);
        sprite.start(idleAnim[type], true);
        sprite.setTransform(facingLeft ? 2 : 0);

        // Writes the shared per-type box from Animator.bounds right after computeBounds, so no
        // other computeBounds call may run in between.
        sprite.computeBounds();
        boundLeft[type]   = (Animator.bounds[0] - boundPadding[type]) << 10;
        boundTop[type]    = (Animator.bounds[1])              << 10;
        boundRight[type]  = (Animator.bounds[2] + boundPadding[type]) << 10;
        boundBottom[type] = (Animator.bounds[3])              << 10;

        hitsLeft = hitCounts[type];
        state = 0;
        stateTimer = 0;
        onScreen = true;

        switch (type) {
            case 3:
                // A nonzero delay is used as whole units times 1000 for both limits, so delay 3
                // gives a fixed 3000 wait; zero keeps the 8000 to 10000 range.
                if (delay == 0) {
                    minDelay = 8000;
                    maxDelay = 10000;
                } else {
                    maxDelay = delay * 1000;
                    minDelay = maxDelay;
                }
                timeLimit = Engine.randomRange(minDelay, maxDelay);
                break;
            case 5:
                timeLimit = getTimeLimit();
                break;
            case 9:
                children = new Event[5];
                for (int i = 0; i < 5; i++) {
                    children[i] = new Event(1, x, y, spawnId);
                    // Children start finished so that every slot is free until the parent spawns
                    // into it.
                    children[i].state = 4;
                }
                break;
            case 12:
                timeLimit = Engine.randomRange(2000, 2000);
                break;
        }
    }

    public final boolean isGroundType() {
        switch (type) {
            case 0: case 3: return true;
        }
        return false;
    }

    /**
     * Makes the event tougher and faster: 12 hits, triple patrol speed (30720 against 10240),
     * faster shots and blinking invincibility after each hit.
     */
    public final void enrage() {
        sprite.setGroup(1);
        boosted = true;
        hitsLeft = 12;
        speedX = 30720;
        timeLimit = getTimeLimit();
    }

    /**
     * Resets the patrol range to the sprite box, then casts a ray four cells straight down. When
     * it hits a wall, the range is taken from that wall's X extent and posY snaps onto its Y1, so
     * patrols keep to the platform below. Type 8 skips the ray.
     */
    public final void updateBounds(Level level, Obstacle[] obstacles) {
        minX = posX + boundLeft[type];
        maxX = posX + boundRight[type];

        switch (type) {
            case 8: break;
            default:
                if (level.raycastWalls(posX, posY,
                                       posX, posY + (level.getCellHeightFixed() << 2),
                                       collisionBuffer))
                {
                    int hit = level.getHitIndex();
                    minX   = level.getWallX1(hit);
                    maxX   = level.getWallX2(hit);
                    posY   = level.getWallY1(hit);
                }
                break;
        }

        switch (type) {
            case 9:
                for (int i = 0; i < 5; i++) {
                    children[i].updateBounds(level, obstacles);
                }
                break;
        }
    }

    /**
     * Releases the same sprite pair that the constructor preloaded; for type 9 it also releases
     * and drops each child, after which the event must not be updated or painted.
     */
    public final void release() {
        sprite = null;
        Engine.unloadGroup(groupIds[type], groupSets[type]);

        switch (type) {
            case 9:
                for (int i = 0; i < 5; i++) {
                    children[i].release();
                    children[i] = null;
                }
                children = null;
                break;
        }
    }

    /**
     * Axis-aligned overlap test against the rectangle px,py,pw,ph, which must be in the same
     * fixed-point units. Returns null if the event was not drawn in the last paint. Type 9 checks
     * its children first, even when the parent itself is not hittable. Only events in state 0 or 1
     * can be hit.
     */
    public final Event findHitTarget(int px, int py, int pw, int ph) {
        if (!onScreen) return null;

        switch (type) {
            case 9:
                for (int i = 0; i < 5; i++) {
                    Event hit = children[i].findHitTarget(px, py, pw, ph);
                    if (hit != null) return hit;
                }
                break;
        }

        switch (state) {
            case 0: case 1:
                break;
            default:
                return null;
        }

        // When facing left, the sprite is drawn mirrored, so the box is mirrored about posX: left
        // edge -20 and right edge 12 become -12 and 20.
        int rightEdge, leftEdge;
        if (!facingLeft) {
            leftEdge  = boundLeft[type];
            rightEdge = boundRight[type];
        } else {
            rightEdge = -boundLeft[type];
            leftEdge  = -boundRight[type];
        }

        if (posX + rightEdge < px) return null;
        if (posX + leftEdge  > px + pw) return null;
        if (posY + boundBottom[type] < py) return null;
        if (posY + boundTop[type]    > py + ph) return null;

        return this;
    }

    /**
     * Only events in state 0 or 1 react. Types 2, 3, 4 and 11 are defeated on the first hit; the
     * others enter hurt state 2, and updateState later spends one of hitsLeft when the hurt
     * animation finishes.
     */
    public final void triggerAttack(MenuItem listener, boolean left) {
        switch (state) {
            case 0: case 1:
                break;
            default:
                return;
        }

        switch (type) {
            case 2:
            case 3:
            case 4:
            case 11:
                onDefeated(listener);
                return;

            case 0: case 1:
            case 5: case 12: case 13:
                state = 2;
                sprite.start(hurtAnim[type], false);
                sprite.setTransform(left ? 0 : 2);
                break;

            case 6: case 9:
                state = 2;
                sprite.start(hurtAnim[type], false);
                break;

            // Picks the hurt animation by hits left: 3 plays 1, 2 plays 3, 1 plays 5. Any other
            // count leaves state 2 with the current animation.
            case 7:
                state = 2;
                switch (hitsLeft) {
                    default: return;
                    case 3:  sprite.start(1, false); return;
                    case 2:  sprite.start(3, false); return;
                    case 1:  sprite.start(5, false); return;
                }
        }
    }

    /**
     * Types 2 and 11 skip the immediate notification; updateState notifies for them only after
     * their death animation ends. Type 4 goes straight to state 4 with no animation.
     */
    private final void onDefeated(MenuItem listener) {
        switch (type) {
            case 2: case 11:
                break;
            default:
                if (!notified) {
                    notified = true;
                    listener.onEvent(this);
                }
                break;
        }

        switch (type) {
            case 0: case 3:
                state = 3;
                sprite.start(deathAnim[type], false);
                Engine.playSound(0);
                break;

            case 1: case 5: case 12: case 13:
                state = 3;
                sprite.setTransform(0);
                sprite.start(deathAnim[type], true);
                // Launches the body in an arc: horizontal slide by facing plus upward speed, then
                // gravity acts in updateState until paint finds it off screen.
                speedX = facingLeft ? -slideSpeed : slideSpeed;
                speedY = launchVelocity;
                break;

            case 2: case 11:
                state = 3;
                sprite.start(deathAnim[type], false);
                break;

            case 4:
                state = 4;
                break;

            case 6: case 7: case 9:
                state = 3;
                Engine.playSound(0);
                sprite.start(deathAnim[type], false);
                break;
        }
    }

    /**
     * True when the player lies on the side the event is facing and within 30 pixels (30720
     * fixed-point) vertically; horizontal distance is not limited.
     */
    private final boolean isPlayerNear(Actor player) {
        if ((facingLeft  && posX < player.getPosX()) ||
            (!facingLeft && posX > player.getPosX()))
        {
            if (Math.abs(posY - player.getPosY()) < 30720) return true;
        }
        return false;
    }

    /**
     * With speedX 10240 and frameTime 50, posX moves 512 units, half a pixel. On reaching minX or
     * maxX the position is clamped and the direction flips, and the mirror transform follows
     * facingLeft.
     */
    private final void patrol(int frameTime) {
        if (!facingLeft) {
            posX -= (speedX * frameTime / 1000);
            if (posX < minX) { posX = minX; facingLeft = true; }
        } else {
            posX += (speedX * frameTime / 1000);
            if (posX > maxX) { posX = maxX; facingLeft = false; }
        }
        sprite.setTransform(facingLeft ? 2 : 0);
    }

    /**
     * Starts the attack animation facing the given side. Types 3 and 10, types without an attack
     * animation, and events already playing it are left alone. It sets state 1 even if the event
     * is hurt or dying.
     */
    public final void turnTo(boolean left) {
        switch (type) {
            case 3: case 10: return;
        }
        if (attackAnim[type] < 0) return;
        if (sprite.animIndex == attackAnim[type]) return;

        state = 1;
        sprite.start(attackAnim[type], false);
        sprite.setTransform(left ? 0 : 2);
        facingLeft = left;

        switch (type) {
            case 1: case 5: case 12: case 13:
                Engine.playSound(0);
                break;
            case 8:
                Engine.playSound(0);
                break;
        }
    }

    /**
     * Spawns 20 pixels ahead of the side facingLeft points to and 13.5 pixels up; boosting doubles
     * the bullet speed from 30720 to 61440.
     */
    private final void fireShot() {
        int bulletSpeed = boosted ? 61440 : 30720;
        int bx = facingLeft ? (posX + 20480) : (posX - 20480);
        int by = posY - 13824;
        int vx = facingLeft ? bulletSpeed : -bulletSpeed;
        Engine.spawnSpriteB(bx, by, vx);
    }

    /**
     * Type 3 passes skipClipping, so it keeps updating while off screen; every other type freezes
     * until drawn.
     */
    public final void update(MenuItem listener, Level level,
                             Actor player, int frameTime)
    {
        boolean skip = (type == 3);
        updateState(listener, level, player, frameTime, skip);
    }

    public final void updateState(MenuItem listener, Level level,
                                  Actor player, int frameTime,
                                  boolean skipClipping)
    {
        if (!skipClipping && !onScreen) return;

        // invincibleTimer only runs down while boosted; stateTimer always accumulates and each
        // state resets it when it acts.
        if (boosted && invincibleTimer > 0) {
            invincibleTimer -= frameTime;
        }
        stateTimer += frameTime;

        switch (state) {
            case 0:
                switch (type) {
                    default: break;
                    case 9:
                        // Every 5000 units, type 9 attacks only if a child slot is free. The timer
                        // resets either way, so a full pool waits another 5000.
                        if (stateTimer >= 5000) {
                            int freeSlot = 0;
                            while (freeSlot < 5 &&
                                   children[freeSlot].state != 4)
                                freeSlot++;
                            if (freeSlot < 5) {
                                sprite.start(attackAnim[type], false);
                                state = 1;
                            }
                            stateTimer = 0;
                        }
                        break;
                    case 12:
                        if (stateTimer >= timeLimit) {
                            sprite.start(attackAnim[type], false);
                            state = 1;
                            stateTimer = 0;
                            fireShot();
                        }
                        break;
                    case 0: case 1:
                        patrol(frameTime);
                        break;
                    case 3:
                        if (stateTimer >= timeLimit) {
                            sprite.start(attackAnim[type], false);
                            state = 1;
                            stateTimer = 0;
                        }
                        break;
                    case 5:
                        // Returns to looping idle after a finished shot animation, then patrols.
                        // The countdown stops once below zero, so a shot is armed until the player
                        // is near.
                        if (sprite.animIndex == attackAnim[type] && sprite.isFinished())
                            sprite.start(idleAnim[type], true);
                        patrol(frameTime);
                        if (timeLimit >= 0) timeLimit -= frameTime;
                        // Enters state 1 with animation idleAnim[12] and a wait of 1000 to 2000,
                        // or exactly 1000 when boosted, before the first shot.
                        if (isPlayerNear(player) && timeLimit < 0) {
                            sprite.start(idleAnim[12], true);
                            state = 1;
                            stateTimer = 0;
                            timeLimit = Engine.randomRange(1000, boosted ? 1000 : 2000);
                        }
                        break;
                }
                break;

            case 1:
                switch (type) {
                    case 8:
                        if (sprite.isFinished()) state = 4;
                        break;
                    case 1:
                        if (sprite.isFinished()) {
                            state = 0;
                            sprite.start(idleAnim[type], true);
                        }
                        break;
                    case 3:
                        if (sprite.isFinished()) {
                            // Type 3 fires only when its attack animation finishes, then draws a
                            // new random delay from the same range.
                            Engine.spawnSprite(facingLeft ? (posX + 20480) : (posX - 20480),
                                                    posY - 13824,
                                                    facingLeft ? 25600 : -25600);
                            sprite.start(idleAnim[type], true);
                            state = 0;
                            stateTimer = 0;
                            timeLimit = Engine.randomRange(minDelay, maxDelay);
                        }
                        break;
                    case 9:
                        if (sprite.isFinished()) {
                            state = 0;
                            sprite.start(idleAnim[type], true);
                            // Spawns into the first finished child: the child is moved to the
                            // parent, faces the same way and gets hitCounts[9], 3 hits, matching
                            // a new type 1.
                            int freeSlot = 0;
                            while (freeSlot < 5 &&
                                   children[freeSlot].state != 4)
                                freeSlot++;
                            if (freeSlot < 5) {
                                Event child = children[freeSlot];
                                child.posX = posX;
                                child.posY = posY;
                                child.speedX = 10240;
                                child.speedY = 0;
                                child.facingLeft = facingLeft;
                                child.sprite.start(idleAnim[child.type], true);
                                child.hitsLeft = hitCounts[type];
                                child.state = 0;
                                child.stateTimer = 0;
                            }
                        }
                        break;
                    case 13:
                        if (sprite.isFinished()) {
                            state = 0;
                            sprite.start(idleAnim[type], true);
                        }
                        break;
                    case 12:
                        if (sprite.isFinished()) {
                            stateTimer = 0;
                            timeLimit = Engine.randomRange(2000, 2000);
                            state = 0;
                            sprite.start(idleAnim[type], true);
                        }
                        break;
                    // Type 5 drops back to patrol if the player leaves its line, otherwise it
                    // fires once stateTimer reaches timeLimit and returns to state 0.
                    case 5:
                        if (!isPlayerNear(player)) {
                            state = 0;
                            stateTimer = 0;
                            timeLimit = getTimeLimit();
                            sprite.start(idleAnim[type], true);
                        } else if (stateTimer >= timeLimit) {
                            fireShot();
                            sprite.start(attackAnim[type], false);
                            stateTimer = 0;
                            timeLimit = getTimeLimit();
                            state = 0;
                        }
                        break;
                }
                break;

            // When the hurt animation ends, one hit is spent. Reaching zero defeats the event;
            // otherwise it resumes. A boosted event also gets 3000 of blinking invincibility,
            // turns toward the player and clears timeLimit so that type 5 can fire at once.
            case 2:
                switch (type) {
                    case 0: case 1: case 3: case 9:
                    case 6: case 5: case 12: case 13:
                        if (sprite.isFinished()) {
                            hitsLeft--;
                            if (hitsLeft <= 0) {
                                onDefeated(listener);
                            } else {
                                state = 0;
                                sprite.start(idleAnim[type], true);
                                if (boosted) {
                                    invincibleTimer = 3000;
                                    facingLeft = (player.getPosX() > posX);
                                    timeLimit = 0;
                                }
                            }
                        }
                        break;
                    // Type 7 steps down in animations. From 3 hits: hurt 1, then idle 2 with 2
                    // left; hurt 3, then idle 4 with 1 left; hurt 5 defeats it.
                    case 7:
                        if (sprite.isFinished()) {
                            hitsLeft--;
                            if (hitsLeft <= 0) {
                                onDefeated(listener);
                            } else {
                                state = 0;
                                switch (sprite.animIndex) {
                                    case 1: sprite.start(2, true); break;
                                    case 3: sprite.start(4, true); break;
                                }
                            }
                        }
                        break;
                }
                break;

            case 3:
                switch (type) {
                    case 2: case 11:
                        if (sprite.isFinished()) {
                            // Types 2 and 11 notify the listener here, after the death animation,
                            // and every time they reach this point.
                            listener.onEvent(this);
                            state = 4;
                        }
                        break;
                    // These types restart the death animation looping in state 4; paint keeps
                    // drawing them as remains.
                    case 6: case 7: case 9:
                        if (sprite.isFinished()) {
                            state = 4;
                            sprite.start(deathAnim[type], true);
                        }
                        break;
                    case 0: case 3:
                        if (sprite.isFinished()) state = 4;
                        break;
                    case 1: case 5: case 12: case 13:
                        // Simple integration: speed and then position, each scaled by
                        // frameTime/1000. The fall continues until paint marks the event finished
                        // once it leaves the screen.
                        speedY += gravity * frameTime / 1000;
                        posX += speedX * frameTime / 1000;
                        posY += speedY * frameTime / 1000;
                        break;
                }
                break;

            // Finished events of these types return before the sprite advances, so their last
            // frame stays frozen. Other types keep animating, and type 9 keeps updating its
            // children.
            case 4:
                switch (type) {
                    case 0: case 1: case 2: case 3:
                    case 4: case 5: case 8: case 11:
                        return;
                    default: break;
                }
                break;
        }

        sprite.advance(frameTime);

        switch (type) {
            case 9:
                for (int i = 0; i < 5; i++) {
                    children[i].update(listener, level, player, frameTime);
                }
                break;
        }
    }

    /**
     * Culls by patrol range first, then requires the box centre, converted to pixels relative to
     * the scroll, to be within the screen size.
     */
    public final boolean isInView(int scrollX, int scrollY) {
        if (scrollX > maxX) return false;
        if (scrollX + GameFlow.viewW < minX) return false;

        int centerX = posX + ((boundLeft[type] + boundRight[type]) >> 1);
        int screenX = (centerX - scrollX) >> 10;
        if (screenX < 0 || screenX > Engine.screenW) return false;
        int centerY = posY + ((boundTop[type] + boundBottom[type]) >> 1);
        int screenY = (centerY - scrollY) >> 10;
        if (screenY < 0 || screenY > Engine.screenH) return false;
        return true;
    }

    public final void paint(Graphics g, int scrollX, int scrollY) {
        // Cleared first so that any early return below leaves the event marked as not drawn for
        // the next update and hit test.
        onScreen = false;

        // In state 4 only the remains types 2, 6, 7, 9 and 11 are drawn; others return before
        // their children are painted.
        switch (state) {
            default: break;
            case 4:
                switch (type) {
                    case 2: case 6: case 7: case 9: case 11:
                        break;
                    default: return;
                }
                break;
        }

        // visibility test against the full bounds, mirrored by the facing
        boolean visible;
        if (scrollX > maxX) {
            visible = false;
        } else if (scrollX + GameFlow.viewW < minX) {
            visible = false;
        } else if (!facingLeft
                   && ((posX + boundLeft[type] - scrollX) >> 10) > Engine.screenW) {
            visible = false;
        } else if (!facingLeft
                   && ((posX + boundRight[type] - scrollX) >> 10) < 0) {
            visible = false;
        } else if (facingLeft
                   && ((posX - boundLeft[type] - scrollX) >> 10) < 0) {
            visible = false;
        } else if (facingLeft
                   && ((posX - boundRight[type] - scrollX) >> 10) > Engine.screenW) {
            visible = false;
        } else if (((posY + boundTop[type] - scrollY) >> 10) > Engine.screenH) {
            visible = false;
        } else if (((posY + boundBottom[type] - scrollY) >> 10) < 0) {
            visible = false;
        } else {
            visible = true;
        }

        // A falling body that left the view is finished here; this is the only way the state 3 arc
        // ends.
        if (!visible) {
            switch (state) {
                case 3:
                    switch (type) {
                        case 1: case 5: case 12: case 13:
                            state = 4;
                            break;
                    }
                    break;
            }
        } else {
            int screenX = (posX - scrollX) >> 10;
            int screenY = (posY - scrollY) >> 10;
            // While boosted and invincible, drawing is skipped in alternating 100-unit windows of
            // the timer. This return also skips setting onScreen and painting children.
            if (boosted && invincibleTimer > 0
                && (invincibleTimer % 200) < 100)
                return;
            sprite.draw(g, screenX, screenY);
            onScreen = true;
        }

        switch (type) {
            case 9:
                for (int i = 0; i < 5; i++) {
                    children[i].paint(g, scrollX, scrollY);
                }
                break;
        }
    }

    /**
     * Type 10 is targetable only while its current frame position is below 5.
     */
    public final boolean canBeTargeted() {
        switch (type) {
            case 2: case 4: case 6: case 7: case 9: case 11:
                return false;
            case 10:
                if (sprite.getFramePos() < 5) return true;
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * Type 10 always counts as invincible; type 5 counts only while boosted and invincible after a
     * hit.
     */
    public final boolean isInvincible() {
        switch (type) {
            case 5:
                return (boosted && invincibleTimer > 0);
            case 10:
                return true;
        }
        return false;
    }
}
