/*
 * Serves as the base of a playable item chosen by index from a six-int table. It loads in stages
 * through prepareStep, runs a clock and on-screen text each tick, and records a pending result for
 * subclasses. Loading calls prepareStep with rising step numbers up to getLastStep; advance then
 * ticks the text and clock and passes a scaled time to the subclass tick. complete and fail record
 * a pending state and show text, and advance copies that state to nextState once no text is shown.
 * Static completion flags are shared by all items and persisted through save and load.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

abstract class MenuItem {
    private int nextState;
    /**
     * Pending result: -1 for none, 1 after fail and 2 after complete.
     */
    private int state;
    private int elapsed;
    // Six ints per item; see getItemId, getItemKind and getCompleteTextId.
    private static final int[] itemTable = {570360101, 2, 50332003, 50332002, 570360173, 570360235, 570360175, 2, 50332065, 50332064, 570360205, 570360223, 570360125, 2, 50332027, 50332029, 570360161, 570360233, 570360218, 2, 50331950, 50331949, 570360126, 570360204, 570360178, 2, 50331960, 50331961, 570360147, 570360229, 570360143, 8, 50332061, 50332060, 570360156, 570360209};

    /**
     * One flag per table item, the six items listed in itemTable.
     */
    private static final boolean[] flags = new boolean[6];

    private Engine leftSprite;
    private Engine rightSprite;
    private int lastDigit;
    private char[] digits;
    private int lastValue;
    /**
     * Right-aligned score text, rebuilt only when the kill total changes.
     */
    private char[] scoreChars = new char[6];
    private int elapsedTime;
    private int timeLimit;
    /**
     * mm:ss text refreshed on each advance while the text is not done.
     */
    private final char[] clockChars = {'0', '0', ':', '0', '0'};
    private final int kind;

    protected abstract int getRowCount();

    /**
     * The fixed load steps reach up to step 24, and the subclass adds its own row count on top.
     */
    public final int getLastStep() {
        return 25 + getRowCount();
    }

    public abstract void setLevel(int level);

    abstract void tick(int dt);

    abstract void paint(Graphics graphics);

    abstract int getFailTextId();

    public void onEvent(Event event) {}

    public static final int getItemId(int i) {
        return itemTable[i * 6];
    }

    public static final int getItemKind(int i) {
        return itemTable[i * 6 + 1];
    }

    public static final int getItemText(int i) {
        return itemTable[i * 6 + 4];
    }

    /**
     * Uses kind as the item index, since create passes the table index to the constructor.
     */
    private int getCompleteTextId() {
        return itemTable[kind * 6 + 5];
    }

    /**
     * Leaves only flag 0 set before saving.
     */
    public static final void resetFlags() {
        for (int i = 0; i < 6; i++) {
            flags[i] = i == 0;
        }
        Engine.saveProgress();
    }

    /**
     * Indices of 6 or more set nothing, but progress is saved anyway.
     */
    public static final void setFlag(int i) {
        if (i < 6) {
            flags[i] = true;
        }
        Engine.saveProgress();
    }

    public static final void setAllFlags() {
        for (int i = 0; i < 6; i++) {
            flags[i] = true;
        }
        Engine.saveProgress();
    }

    public static final boolean isFlagSet(int i) {
        return flags[i];
    }

    public final void setTimeLimit(int limit) {
        timeLimit = limit;
    }

    protected final int getElapsed() {
        return elapsedTime;
    }

    /**
     * Item 5 also resets the kill count before adding kills.
     */
    protected final void complete(Actor actor) {
        actor.cancelEvents();
        switch (kind) {
            case 5: {
                GameFlow.resetKills();
                GameFlow.addKills(3, 5000);
            } break;
        }
        Engine.playSound(184549687);
        state = 2;
        dispatch(-2);
    }

    protected final void fail() {
        Engine.playSound(184549744);
        state = 1;
        dispatch(-3);
    }

    /**
     * -1 shows the item's intro text and ignores a failure from showText, -2 shows completion text
     * only when its id is positive, and -3 shows the subclass's fail text.
     */
    public final void dispatch(int i) {
        if (i == -1) {
            try {
                Engine.showText(itemTable[kind * 6 + 4]);
            } catch (Exception e) {}
            Engine.beginText();
        } else if (i == -2) {
            if (getCompleteTextId() > 0) {
                Engine.showText(getCompleteTextId());
                Engine.beginText();
            }
        } else if (i == -3) {
            Engine.showText(getFailTextId());
            Engine.beginText();
        }
    }

    public static void transition(int i) {
        Engine.playSound(0);
        Engine.showText(i);
        Engine.beginText();
    }

    protected final void drawDigit(Graphics graphics, int i) {
        if (i != lastDigit) {
            // Only 0..9 map to a digit character here. lastDigit starts at -1, so the first call
            // always writes. digits is null until prepareStep has run its setup step.
            digits[digits.length - 1] = (char) (48 + i);
            lastDigit = i;
        }
        GameFlow.font.drawChars(graphics, digits, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the given sprite at the edge, then count cells in rows of three, the first filled of
     * them using leftSprite and the rest rightSprite. When leftSide is false, everything mirrors
     * from the right edge.
     */
    protected final void drawGrid(Graphics graphics, int filled, int count, boolean leftSide, Engine sprite) {
        int startX = 5;
        int anchor = Graphics.VCENTER | Graphics.LEFT;
        int dir = 1;
        if (!leftSide) {
            startX = Engine.screenW - 5;
            anchor = Graphics.VCENTER | Graphics.RIGHT;
            dir = -1;
        }
        sprite.drawTransformed(graphics, startX, 20, anchor, 0);
        if (count < 0) return;
        int x = startX + dir * (5 + sprite.getWidth()) - dir * 0;
        int drawn = 0;
        int y = 20;
        while (drawn < count) {
            int cellX = x;
            int col = 0;
            while (col < 3 && drawn < count) {
                (drawn >= filled ? rightSprite : leftSprite).drawTransformed(graphics, cellX, y, anchor, 0);
                col++;
                drawn++;
                // Cell spacing always uses rightSprite's size, so both sprites must be loaded
                // (load steps 13 and 14) before a grid is drawn.
                cellX += dir * (2 + rightSprite.getWidth());
            }
            y += 2 + rightSprite.getHeight();
        }
    }

    protected final void drawScore(Graphics graphics, Actor actor, int unused) {
        int score;
        if ((score = GameFlow.getTotalKills()) != lastValue) {
            lastValue = score;
            for (int digit = scoreChars.length - 1; digit >= 0; digit--) {
                // Leading zeros become spaces, except the last digit, so 42 gives four spaces then
                // "42" and 0 gives "     0". Digits above six places are dropped.
                scoreChars[digit] = score == 0 && digit != scoreChars.length - 1 ? ' ' : (char)(48 + score % 10);
                score /= 10;
            }
        }
        GameFlow.font.drawChars(graphics, scoreChars, Engine.screenW, 0, Graphics.TOP | Graphics.RIGHT);
        actor.paintEvents(graphics);
    }

    protected final int getKind() {
        return kind;
    }

    public MenuItem(int kind) {
        this.kind = kind;
    }

    /**
     * Returns null for any kind other than 8 or 2.
     */
    public static final MenuItem create(int i) {
        MenuItem item = null;
        switch (getItemKind(i)) {
            case 8: {
                item = new IntroScreen(i);
            } break;
            case 2: {
                item = new PlayScreen(i);
            } break;
        }
        return item;
    }

    /**
     * Each call runs a single stage. Step 1 loads slot 0, steps 2..10 set up speakers 0..8, and
     * later steps subtract 11 before the switch. For example, step 16 gives 15, then 14, then 5,
     * and loads the map.
     */
    protected final void prepareStep(Level level, Actor actor, int step) {
        if (step == 0) return;
        if (--step < 1) {
            level.loadSlot(step, getItemKind(kind));
            return;
        }
        if (--step < 9) {
            Engine.initSpeaker(step);
            return;
        }
        step -= 9;
        switch (step) {
            case 0: {
                level.loadTileImages();
            } break;
            case 1: {
                actor.prepare();
            } break;
            case 2: {
                leftSprite = new Engine(Engine.loadBytes(33554755));
            } break;
            case 3: {
                rightSprite = new Engine(Engine.loadBytes(33554769));
            } break;
            case 5: {
                // Table column 2 is the map id and column 3 is the objects id.
                level.loadMap(itemTable[kind * 6 + 2]);
            } break;
            case 6: {
                Engine.initObjectTables();
            } break;
            case 7: {
                level.loadObjects(itemTable[kind * 6 + 3]);
            } break;
            case 9: {
                level.prepare();
            } break;
            case 11: {
                Engine.initText();
            } break;
            case 13: {
                // state -1 means no pending state, so advance leaves nextState alone until complete
                // or fail sets one.
                state = -1;
                lastValue = -1;
                elapsedTime = 0;
                timeLimit = -1;
                lastDigit = -1;
                digits = Engine.getString(570360105).toCharArray();
            } break;
        }
    }

    /**
     * Drops the grid sprites, so load steps 13 and 14 must run again before drawGrid is used.
     */
    public void reset() {
        leftSprite = null;
        rightSprite = null;
        Engine.releaseText();
        Engine.releaseObjects();
    }

    protected final int getNextState() {
        return nextState;
    }

    public final void advance(int ticks) {
        Engine.tickText(ticks);
        // The pending result is handed over only after any text has gone, and the item's own
        // elapsed count starts again from zero.
        if (state != -1 && !Engine.hasText()) {
            nextState = state;
            elapsed = 0;
            state = -1;
        }
        if (!Engine.isTextDone()) {
            elapsed += ticks;
            elapsedTime += ticks;
            int shown;
            // Counts down from timeLimit when one is set above 0, counts up otherwise, and never
            // shows below zero.
            if ((shown = timeLimit > 0 ? timeLimit - elapsedTime : elapsedTime) < 0) {
                shown = 0;
            }
            // With 1000 ticks a second, 83500 gives 83 s, so 23 seconds and 1 minute, shown as
            // "01:23".
            int secs = shown / 1000 % 60;
            clockChars[4] = (char)(48 + secs % 10);
            clockChars[3] = (char)(48 + secs / 10);
            int mins = shown / 60000;
            clockChars[1] = (char)(48 + mins % 10);
            clockChars[0] = (char)(48 + mins / 10);
            // The subclass gets two thirds of the ticks, rounded down: 30 becomes 20, and 1
            // becomes 0.
            tick((ticks << 1) / 3);
        }
    }

    public final void drawTime(Graphics graphics, int i) {
        GameFlow.font.drawChars(graphics, clockChars, Engine.halfW, i, Graphics.TOP | Graphics.HCENTER);
    }

    public final void render(Graphics graphics) {
        paint(graphics);
        Engine.drawText(graphics);
    }

    // Quadratic curve through a at t=0, b at t=512 and c at t=1024.
    public static final int interpolate(int a, int b, int c, int t) {
        // At t = 256 the weights are 384, 768 and -128. They add up to 1024, which the final shift
        // divides out.
        int w0 = t - 1024;
        int w1 = t - 512 << 1;
        return a * (w0 * w1 >> 10) + b * (-(t * w0) >> 8) + c * (t * w1 >> 10) >> 10;
    }

    public static final void swap(int[] values, int i, int j) {
        int tmp = values[j];
        values[j] = values[i];
        values[i] = tmp;
    }

    /**
     * Flag i is stored in bit i, so flags 0 and 2 give 5.
     */
    public static void save(DataOutputStream stream) throws IOException {
        int bits = 0;
        for (int i = 0; i < 6; i++) {
            bits |= (flags[i] ? 1 : 0) << i;
        }
        stream.writeInt(bits);
    }

    public static void load(DataInputStream stream) throws IOException {
        int bits = stream.readInt();
        for (int i = 0; i < 6; i++) {
            flags[i] = (bits & 1 << i) != 0;
        }
    }

}
