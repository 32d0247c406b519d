/*
 * Moves one game character through a level using integer positions and velocities. Each frame,
 * update() applies the slope adjustment, reads input, and runs the subclass hooks for forces,
 * collision, images and state. It then clamps velocity, moves the position by the elapsed
 * milliseconds, updates the facing and ticks the bonus timer and the floating score popups. The
 * collision helpers (tryMove, checkFall, checkLanding, constrain) read Level hit results from
 * the shared scratch array and switch between state 0 (grounded), 1 (on a platform) and 2
 * (airborne). The count is capped at 6 and is refilled each time progress reaches a milestone,
 * every 5 points.
 */
import javax.microedition.lcdui.Graphics;

abstract class Actor {
    public static boolean debugMode;
    public static int   boxTop; 
    public static int   boxHeight;
    public static int   boxLeft;
    public static int   boxWidth;
    static {  
        boxLeft = -10 * 1024;
        boxTop = -65 * 1024;
        boxWidth = 20 * 1024;
        boxHeight = 65 * 1024;
    }    
    
    /**
     * Shared by every Actor. Level.raycastWalls and raycastEntities write the hit point to indices
     * 0 and 1 and the contact vector to indices 2 and 3. The next call overwrites them, so they
     * must be read straight away.
     */
    protected static final int[] scratch = new int[4];
    /**
     * Contact vector of the last hit. applyBounce treats a zero component as an axis-aligned
     * surface, and checkFall probes against this vector.
     */
    protected int[]                 contactVel = new int[2];
    protected int                   prevX;
    protected int                   x;
    protected int                   prevY;
    protected int                   y;
    protected int                   velX;
    protected int                   velY;
    protected int                   adjustX;
    protected int                   adjustY;
    protected boolean		    facingRight;
    
    private   int                   prevVelX;
    private   Platform              platform;
    private   int                   state;
    private   int                   prevState;
    private   boolean               grounded;
    private   int                   count;
    private   int                   progress;
    private   int                   nextMilestone;
    /**
     * -1 while inactive. Otherwise it holds the milliseconds since the last milestone, and once it
     * passes 2000 it expires and grants one count.
     */
    private   int                   timer;
    /**
     * Parallel arrays for ten popup slots. A slot is free while its parTimes entry is negative,
     * and parText holds four characters per slot starting at slot*4.
     */
    private   short[]               parX;
    private   short[]               parY;
    private   short[]               parVal;
    private   short[]       parTimes;
    private   char[]                parText;
    private   int[]                 parType;
    /**
     * Fixed at construction. It selects which of the two landing and leaving rules constrain
     * uses.
     */
    private final boolean           trackPlatform;
    
    abstract void prepare();
    abstract void getInput(MenuItem canvas, Level layer);
    abstract void updateForces();
    void updateCollision() {}
    abstract void updateImages(boolean flag, int time);
    abstract void updateState(int time);
    abstract void updateAnimation(int prevVelY, int delta);
    abstract int getXSpeed();
    abstract int getYSpeed();
    abstract int getVertSlope();
    
    protected final void clearPlatform() {
        platform = null;
    }

    protected final void setGrounded(boolean state) {
        grounded = state;
    }

    protected final boolean isGrounded() {
        return grounded;
    }

    public final int getCharge() {
        return count;
    }

    protected final void addCount() {
        // The count never goes above 6, and the sound plays only when a count is actually added.
        if (count < 6) {
            Engine.playSound(0);
            count++;
        }
    }

    protected final void drain() {
        count--;
    }

    public final int getProgress() {
        return progress;
    }

    protected final void addScore(int amount, int value, int x, int y) {
        // loadLevel leaves nextMilestone at -1, so the first score sets it to 5. Example:
        // progress 3 plus 4 gives 7, which is at least 5, so the timer restarts at 0 and the
        // milestone becomes 10.
        if (nextMilestone < 0) {
            nextMilestone = 5;
        }
        progress += amount;
        scheduleEvent(value, 2, x, y);
        if (progress >= nextMilestone) {
            // If a milestone is reached while the timer is still running, the timer expires early
            // and grants its count before restarting.
            if (timer >= 0) {
                expireTimer();
            }
            timer = 0;
            nextMilestone += 5;
        }
    }

    private final void expireTimer() {
        timer = -1;
    	addCount();
    }

    public final int getTimerRatio() {
        // Gives thousandths of the 2000 ms window: a timer of 500 gives 250. The inactive value -1
        // gives -1000/2000, which Java integer division truncates to 0.
        return timer * 1000 / 2000;
    }

    public Actor(boolean trackPlatform) {
        this.trackPlatform = trackPlatform;
        x = 0;
        prevX = 0;
        prevY = 0;
        y = 0;
        velY = 0;
        prevVelX = 0;
        velX = 0;
        facingRight = true;
        parX = new short[10];
        parVal = new short[10];
        parTimes = new short[10];
        parY = new short[10];
        parText = new char[40];
        parType = new int[10];
    }

    public void releaseBuffers() {
        parX = null;
        parVal = null;
        parTimes = null;
        parY = null;
        parText = null;
        parType = null;
    }

    public void loadLevel(Level layer) {
        x = layer.getStartX();
        y = layer.getStartY();
        prevX = x;
        prevY = y;
        // Shifts y by four times the spawn offset and lets checkLanding sweep from the start
        // point. If that finds no ground, the character stays airborne and y goes back to the
        // start.
        y += (layer.getCellHeightFixed() << 2);
        setState(2);
        checkLanding(layer);
        if (state == 2) {
            y = prevY;
        }
        count = 6;
        progress = 0;
        nextMilestone = -1;
        timer = -1;
        platform = null;
        // Marks every popup slot as free.
        for (int i = 0; i < 10; i++) {
            parTimes[i] = -1;
        }
    }

    public final int getPosX() {
        return x;
    }

    public final int getPosY() {
        return y;
    }

    /**
     * States 0 and 1 set grounded and state 2 clears it; other values leave grounded as it was.
     * prevState is recorded even when the state does not change.
     */
    protected void setState(int newState) {
        switch (newState) {
            case 0:
            case 1:
                grounded = true;
                break;

            case 2:
                grounded = false;
                break;
        }
        prevState = state;
        state = newState;
    }

    public final int getState() {
        return state;
    }

    public final int getPrevState() {
        return prevState;
    }

    /**
     * Removes from delta its part along contactVel. A zero x component clears only delta[1], and a
     * zero y component clears only delta[0]. Otherwise the factor works out to roughly the negated
     * dot product, using Engine's scaling, and contactVel times that factor over 1024 is
     * subtracted. A zero-length delta gives a factor of 0 and stays unchanged.
     */
    private final void applyBounce(int[] delta) {
        if (contactVel[0] == 0) {
            delta[1] = 0;
            return;
        }
        if (contactVel[1] == 0) {
            delta[0] = 0;
            return;
        }
        int magnitude = Engine.magnitude(delta);
        int factor;
        if (magnitude == 0) {
            factor = 0;
        } else {
            int dot = Engine.dot(delta, contactVel);
            factor = -((dot << 10) / (magnitude << 10 >> 10));
            factor = magnitude * factor >> 10;
        }
        int[] push = {
            -contactVel[0] * factor >> 10, -contactVel[1] * factor >> 10
        };
        delta[0] -= push[0];
        delta[1] -= push[1];
    }

    protected final void push(int vx, int vy) {
        velX = vx;
        velY = vy;
        // Lifting y by one unit starts the jump just off the surface. Adding the platform's last
        // motion makes the jump carry it; the platform reference itself is kept.
        y--;
        if (platform != null) {
            x += platform.getDeltaX();
            y += platform.getDeltaY();
        }
        setState(2);
    }

    public final void update(MenuItem canvas, Level layer, boolean canInput, int dt) {
        adjustX = 0;
        adjustY = 0;
        // Only the grounded state 0 and the airborne state 2 take the subclass slope. State 1
        // rides a platform instead.
        switch (state) {
            case 0:
            case 2:
                adjustY = getVertSlope();
                break;
        }
        // The vertical velocity from before input and forces, handed to updateAnimation() after the move.
        int prevVelY = velY;
        if (canInput) {
            getInput(canvas, layer);
        }
        // When grounded, the slope adjustment is slid along the contact surface so it does not
        // push into the ground.
        switch (state) {
            case 0:
                int[] delta = {adjustX, adjustY};
                applyBounce(delta);
                adjustX = delta[0];
                adjustY = delta[1];
                break;
        }
        updateForces();
        updateCollision();
        updateImages(canInput, dt);
        updateState(dt);
        // The clamp runs after every subclass hook, so neither input nor forces can exceed
        // getXSpeed or getYSpeed.
        if (velX > getXSpeed()) {
            velX = getXSpeed();
        } else if (velX < -getXSpeed()) {
            velX = -getXSpeed();
        }
        if (velY > getYSpeed()) {
            velY = getYSpeed();
        } else if (velY < -getYSpeed()) {
            velY = -getYSpeed();
        }
        // The old position is saved before moving, because tryMove sweeps from prevX/prevY to x/y.
        prevX = x;
        prevY = y;
        // dt is in milliseconds and velocity is per second. Example: velX 2048 and dt 50 give
        // 2048*50/1000 = 102.
        x += velX * dt / 1000;
        y += velY * dt / 1000;
        if (canTurn()) {
            // Facing flips only when velX crosses to the other sign. A zero velocity keeps the
            // current facing.
            if (prevVelX <= 0 && velX > 0) {
                facingRight = true;
            }
            if (prevVelX >= 0 && velX < 0) {
                facingRight = false;
            }
        }
        prevVelX = velX;
        updateAnimation(prevVelY, dt);
        if (timer >= 0) {
            timer += dt;
            if (timer > 2000) {
            	expireTimer();
            }
        }
        {
	        // Each active popup loses dt. When it drops below zero it becomes free, and its value
	        // is passed to GameFlow exactly once.
	        for (int j = 0; j < 10; j++) {
	            if (parTimes[j] >= 0) {
	                parTimes[j] -= dt;
	                if (parTimes[j] < 0) {
	                    GameFlow.addKills(parType[j], parVal[j]);
	                }
	            }
	        }
        }
    }

    public final void followCarrier() {
        if (platform != null) {
            x += platform.getDeltaX();
            y += platform.getDeltaY();
        }
    }

    /**
     * On a hit, the start point is moved to the hit point plus one unit along the contact vector.
     * The rest of the motion, and the velocity if asked, is slid along the surface, and the sweep
     * repeats until no hit remains. Returns true if any hit happened.
     */
    protected final boolean tryMove(Level layer, boolean updateVel) {
        if (layer.raycastWalls(prevX, prevY, x, y, scratch)) {
            contactVel[0] = scratch[2];
            contactVel[1] = scratch[3];
            prevX = scratch[0] + 1 * contactVel[0];
            prevY = scratch[1] + 1 * contactVel[1];
            if (updateVel) {
                int[] delta = {velX, velY};
                applyBounce(delta);
                velX = delta[0];
                velY = delta[1];
            }
            int[] delta = {x - prevX, y - prevY};
            applyBounce(delta);
            x = prevX + delta[0];
            y = prevY + delta[1];
            tryMove(layer, updateVel);
            return true;
        }
        return false;
    }

    public final void checkFall(Level layer) {
        boolean moved = tryMove(layer, true);
        // Becomes airborne only when this move hit nothing and a probe from the position against
        // the last contact vector also finds nothing.
        if (!layer.raycastWalls(x, y, x - contactVel[0], y - contactVel[1], scratch) && !moved) {
            setState(2);
        }
    }

    public final void checkLanding(Level layer) {
        if (tryMove(layer, true)) {
            // Lands only from the air, when the slide zeroed the vertical velocity or the surface faces up (a slope).
            if (!grounded && (velY == 0 || contactVel[1] < 0)) {
                setState(0);
            }
        }
    }

    public final void constrain(Level layer, int fromY) {
        switch (state) {
            case 2:
                // Platforms are caught only while the count is above zero.
                if (count > 0) {
                    if (trackPlatform) {
                        // Snaps one unit off the hit point along the contact vector and keeps
                        // velX, so the character keeps its run onto the platform.
                        platform = layer.raycastEntities(prevX, prevY, x, y, scratch);
                        if (platform != null) {
                            contactVel[0] = scratch[2];
                            contactVel[1] = scratch[3];
                            x = scratch[0] + 1 * contactVel[0];
                            y = scratch[1] + 1 * contactVel[1];
                            prevX = x;
                            prevY = y;
                            velY = 0;
                            setState(1);
                        }
                    } else {
                        // Sweeps a segment offset vertically by fromY, places the character at the
                        // hit minus fromY and stops all motion.
                        platform = layer.raycastEntities(prevX, prevY + fromY, x, y + fromY, scratch);
                        if (platform != null) {
                            x = scratch[0];
                            y = scratch[1] - fromY;
                            prevX = x;
                            prevY = y;
                            velY = 0;
                            velX = 0;
                            setState(1);
                        }
                    }
                }
                break;

            case 1:
                // Running out of count drops the character off the platform. Only the trackPlatform
                // rule also drops it when x leaves the platform's left-right extent.
                if (count <= 0) {
                    setState(2);
                    break;
                }
                if (trackPlatform) {
                    boolean xBetweenPlatforms = false;
                    if (count > 0) {
                        xBetweenPlatforms = x >= platform.getLeft() && x <= platform.getRight();
                    }
                    if (!xBetweenPlatforms) {
                        setState(2);
                    }
                }
                break;
        }
    }

    public final void clampToView(Level layer) {
        // x is kept between -boxLeft (10240) and the layer width minus 10240, since boxLeft
        // plus boxWidth is 10*1024.
        if (x < -boxLeft) {
            x = -boxLeft;
        }
        if (x > layer.getWidth() - (boxLeft + boxWidth)) {
            x = layer.getWidth() - (boxLeft + boxWidth);
        }
    }

    public final void scheduleEvent(int value, int type, int x, int y) {
        // Takes the first free slot. When all ten are busy, the score goes straight to
        // GameFlow.
        int i = 0;
        while (i < 10 && parTimes[i] >= 0) {
            i++;
        }
        if (i < 10) {
            parTimes[i] = 2000;
            parVal[i] = (short) value;
            parX[i] = (short) x;
            parY[i] = (short) y;
            parType[i] = type;
            // Right-aligns the value in four characters, padded with spaces.
            int k = 3;
            while (k >= 0 && value > 0) {
                parText[(i << 2) + k] = (char) ('0' + value % 10);
                value /= 10;
                k--;
            }
            while (k >= 0) {
                parText[(i << 2) + k] = ' ';
                k--;
            }
        } else {
            // Same argument order as the expiry path in update and cancelEvents.
            GameFlow.addKills(type, value);
        }
    }

    /**
     * Hands every pending popup's value to GameFlow at once and frees all slots.
     */
    public final void cancelEvents() {
        for (int i = 0; i < 10; i++) {
            if (parTimes[i] >= 0) {
                parTimes[i] = -1;
                GameFlow.addKills(parType[i], parVal[i]);
            }
        }
    }

    public final void paintEvents(Graphics graphics) {
        for (int j = 0; j < 10; j++) {
            if (parTimes[j] >= 0) {
                // The remaining life in 1024ths: 1000 ms left gives 512. It falls from 1024 to 0
                // and drives the interpolation between the popup's start and the screen-based
                // endpoints.
                int pct = (parTimes[j] << 10) / 2000;
                int ox = MenuItem.interpolate(Engine.screenW, Engine.halfW, parX[j], pct);
                int oy = MenuItem.interpolate(0, Engine.screenH >> 2, parY[j], pct);
                GameFlow.font.drawClipped(graphics, parText, j << 2, 4,
                        ox, oy, 0, 0, Engine.screenW, Engine.screenH, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Subclasses override this to freeze the facing in update().
     */
    protected boolean canTurn() {
        return true;
    }
}
