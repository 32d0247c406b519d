/*
 * Moves an animated view along x. enter loads group 9 and either places the view relative to a
 * target and freezes it, or starts it at a default position with a constant speed. update
 * integrates speed and clamps against a limit, render draws relative to an offset, and release
 * unloads the group after enter.
 */
import javax.microedition.lcdui.Graphics;

public final class Scroller {
    private static int defaultPosition = 512000;
    private static int minPosition = 512000;
    private static int sceneOffset = -102400;
    private static int initialSpeed = 20480;
    private int position;
    private int speed;
    private boolean followScene;
    private Animator view;

    public final void enter(Event target) {
        Engine.loadGroup(9, 0);
        view = new Animator(9, 0);
        if (target != null) {
            position = target.getPosX() + sceneOffset;
            followScene = true;
            view.start(1, true);
        } else {
            position = defaultPosition;
            speed = initialSpeed;
            followScene = false;
            view.start(0, true);
        }
        view.setTransform(0);
    }

    public final void retreat() {
        followScene = false;
        view.start(0, true);
        view.setTransform(2);
        speed = -initialSpeed;
    }

    public final void halt() {
        speed = 0;
    }

    public final void release() {
        view = null;
        Engine.unloadGroup(9, 0);
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }

    public final void update(int limit, int delta) {
        if (!followScene) {
            // For example, a speed of 20480 with delta 50 gives 20480*50/1000 = 1024, one whole
            // unit in the 10-bit fixed point.
            position += speed * delta / 1000;
            // This keeps position at least minPosition past a positive limit: a limit of 100000
            // and a position of 500000 give 400000 < 512000, so position becomes 612000.
            if (limit > 0 && position - limit < minPosition) position = limit + minPosition;
        }
        view.advance(delta);
    }

    public final void render(Graphics graphics, int offset, int y) {
        // position is fixed-point with 10 fractional bits
        int viewX = position - offset >> 10;
        view.draw(graphics, viewX, y - 80);
    }
}
