/*
 * Plays a keyed animation: it takes per-frame durations from Engine's pack tables, steps a frame
 * cursor forward through them by elapsed ticks, and draws or measures the current frame's parts.
 * setAnimation (through playFrom or start) must run before advance, draw or computeBounds, since
 * it loads frameDurations and places the cursor. draw and computeBounds share drawFrame; draw
 * passes the Graphics through a static field for the duration of the call. computeBounds leaves
 * its result in the shared static bounds array.
 */
import javax.microedition.lcdui.Graphics;

public final class Animator {

    private int groupIndex;
    int animIndex;

    private int transform;
    private int offsetX;
    private int offsetY;

    private int[] frameDurations;
    private boolean looping;
    private int direction;
    /**
     * elapsed runs in duration units from 0 up to totalDuration; prevLimit and limit hold the
     * start and end of the current frame, taken in the direction of play.
     */
    private int elapsed;
    private int prevLimit;
    private int limit;
    private int frameCount;
    private int framePos;
    private int totalDuration;

    private static Graphics currentGraphics;
    /**
     * After computeBounds, entries 0..3 are min x, min y, max x and max y of the frame, and
     * entries 4 and 5 are its width and height.
     */
    public static int[] bounds;

    /**
     * One reusable row of part id, x offset and y offset, overwritten for each part in drawFrame.
     */
    private static short[][] scratch;

    static {
        scratch = new short[1][3];
        Animator.bounds = new int[6];
    }

    public Animator() {
        this(0, 0);
    }

    public Animator(int groupIndex, int animIndex) {
        this.groupIndex = groupIndex;
    }

    public final void setGroup(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    /**
     * Keeps the current looping flag and transform and only switches the animation index.
     */
    public final void playFrom(int i) {
        setAnimation(i, looping, transform);
    }

    public final void start(int i, boolean z) {
        setAnimation(i, z, transform);
    }

    /**
     * Always restarts from the first frame going forward, so a new animation never resumes
     * mid-sequence.
     */
    private void setAnimation(int index, boolean loop, int xform) {
        animIndex = index;
        frameDurations = Engine.packKeyCells[groupIndex][animIndex];
        frameCount = frameDurations.length;
        totalDuration = 0;
        for (int i = 0; i < frameCount; i++) {
            totalDuration += frameDurations[i];
        }
        looping = loop;
        resetDirection(1);
        transform = xform;
    }

    public final void setTransform(int transform) {
        this.transform = transform;
    }

    /**
     * Returns true only on the call where a non-looping animation reaches its end. With durations
     * {100, 200}, going forward: advance(150) moves to frame 1 with limit 300, then advance(200)
     * gives 350, wraps to 50 and seeks frame 0 with limit 100.
     */
    public final boolean advance(int ticks) {
        if (!isFinished() && ticks != 0) {
            elapsed += direction * ticks;
            // A loop rather than an if, because one large tick count can cross several frame ends.
            while (direction > 0 && elapsed >= limit || direction < 0 && elapsed <= limit) {
                if (framePos == (direction > 0 ? frameCount - 1 : 0)) {
                    if (looping) {
                        // The overshoot is kept across the wrap, so timing does not drift from one
                        // loop to the next.
                        elapsed -= direction * totalDuration;
                        seekBoundary(direction);
                    } else {
                        // Clamping to the end makes elapsed equal limit on the last frame, which
                        // is the condition isFinished checks.
                        elapsed = direction > 0 ? totalDuration : 0;
                        return true;
                    }
                } else {
                    framePos += direction;
                    prevLimit = limit;
                    limit += direction * frameDurations[framePos];
                }
            }
        }
        return false;
    }

    /**
     * The offset is added only for this call and taken off again, so offsetX and offsetY keep
     * their values between draws.
     */
    public final void draw(Graphics graphics, int x, int y) {
        offsetX += x;
        offsetY += y;
        Animator.currentGraphics = graphics;
        drawFrame(0);
        Animator.currentGraphics = null;
        offsetX -= x;
        offsetY -= y;
    }

    /**
     * The extremes are seeded with MAX and MIN so that the first part drawn replaces them.
     */
    public final void computeBounds() {
        Animator.bounds[0] = Integer.MAX_VALUE;
        Animator.bounds[1] = Integer.MAX_VALUE;
        Animator.bounds[2] = Integer.MIN_VALUE;
        Animator.bounds[3] = Integer.MIN_VALUE;
        drawFrame(2);
        Animator.bounds[4] = Animator.bounds[2] - Animator.bounds[0];
        Animator.bounds[5] = Animator.bounds[3] - Animator.bounds[1];
    }

    public final void reset() {
        resetDirection(direction);
    }

    public final boolean isFinished() {
        return !looping &&
                framePos == (direction > 0 ? frameCount - 1 : 0) &&
                elapsed == limit;
    }

    public final int getFramePos() {
        return framePos;
    }

    public final int getTotalDuration() {
        return totalDuration;
    }

    // Mode 0 draws the current frame; any mode other than 1 grows the bounds instead.
    private void drawFrame(int mode) {
        // The sprite shown for the current frame position, whose parts are then visited from the
        // last index down to 0.
        final short spriteId = Engine.packKeyRows[groupIndex][animIndex][framePos];
        // Runs exactly once, with pass equal to 0.
        for (int pass = 0; pass >= 0; --pass) {
            for (int partIndex = Engine.packFrames[groupIndex][spriteId] - 1; partIndex >= 0; --partIndex) {
                final short partId = Engine.packFrameRows[groupIndex][spriteId][partIndex];
                final short[] row;
                (row = Animator.scratch[0])[0] = partId;
                row[1] = 0;
                row[2] = 0;
                final short[][] scratchRows = Animator.scratch;
                for (int rowIndex = 0; rowIndex < scratchRows.length; ++rowIndex) {
                    final short pid;
                    final int pos = Engine.packFrameCells[groupIndex][spriteId][partIndex];
                    // packFrameCells packs x in the high 16 bits and a signed y in the low 16 bits.
                    int x = 0 + (pos >> 16) + scratchRows[rowIndex][1];
                    int y = 0 + (short)pos + scratchRows[rowIndex][2];
                    final int packed = Engine.getSpriteSize(pid = scratchRows[rowIndex][0]);
                    int w = packed >>> 16;
                    int h = (packed & 0xFFFF);
                    // Bit 0x2 mirrors across x = 0, so a part at x 3 with width 10 moves to x -13
                    // and covers -13..-3.
                    if ((transform & 0x2) != 0x0) {
                        x = -(x + w);
                    }
                    if ((transform & 0x1) != 0x0) {
                        y = -(y + h);
                    }
                    // The swap comes after both flips, so any flips act on the unswapped axes.
                    if ((transform & 0x4) != 0x0) {
                        final int tmpX = x;
                        x = y;
                        y = tmpX;
                        final int tmpW = w;
                        w = h;
                        h = tmpW;
                    }
                    final int dx = x + offsetX;
                    final int dy = y + offsetY;
                    if (mode == 0) {
                        Engine.getImage(pid, false).draw(Animator.currentGraphics, dx, dy, Engine.mixBits(transform, Engine.getFlags(pid)));
                    } else if (mode != 1) {
                        Animator.bounds[0] = ((dx < Animator.bounds[0]) ? dx : Animator.bounds[0]);
                        Animator.bounds[2] = ((dx + w < Animator.bounds[2]) ? Animator.bounds[2] : (dx + w));
                        Animator.bounds[1] = ((dy < Animator.bounds[1]) ? dy : Animator.bounds[1]);
                        Animator.bounds[3] = ((dy + h < Animator.bounds[3]) ? Animator.bounds[3] : (dy + h));
                    }
                }
            }
        }
    }

    /**
     * Sets elapsed to the start boundary of the chosen end frame: 0 when going forward,
     * totalDuration otherwise.
     */
    private void resetDirection(int direction) {
        seekBoundary(direction);
        elapsed = prevLimit;
        this.direction = direction;
    }

    private void seekBoundary(int i) {
        if (i == 1) {
            framePos = 0;
            prevLimit = 0;
            limit = frameDurations[0];
        } else {
            framePos = frameCount - 1;
            prevLimit = totalDuration;
            limit = totalDuration - frameDurations[frameCount - 1];
        }
    }

}
