/*
 * Draws a looping animated strip that drifts sideways on its own: update() adds speed * dt / 1000
 * to a fixed-point offset, and paint() draws the strip at that offset minus the camera, in pixels.
 */
import javax.microedition.lcdui.Graphics;

public final class Background extends Layer2 {
	private static int START_OFFSET = -80 << 10;

	private static int DEFAULT_SPEED = 41 << 10;

	private int offset;

	private int speed;

	private Animator layer;

	protected final int getLayerId() {
		return 570950017;
	}

	public final void init() {
		super.init();
		// Starts 80 pixels left of the origin.
		this.offset = START_OFFSET;
		this.speed = DEFAULT_SPEED;
		Game.loadBlock(68, 0);
		this.layer = new Animator(68, 0);
		this.layer.play(1, true);
	}

	public final void release() {
		super.release();
		this.layer = null;
		Game.unloadBlock(68, 0);
	}

	public final void reset() {
		this.speed = DEFAULT_SPEED;
	}
	
	public final void accelerate() {
		// Each call adds another 41 pixels per 1000 units of dt, so two calls after reset() give
		// 123.
		this.speed += DEFAULT_SPEED;
	}

	public final void setOffset(int dx) {
		this.offset = dx;
	}

	public final int getOffset() {
		return this.offset;
	}

	public final void update(int dt) {
		if (!super.visible) {
			return;
		}
		this.offset += this.speed * dt / 1000;
		this.layer.advance(dt);
	}

	public final void paint(Graphics g, int dx, int dy) {
		if (!super.visible) {
			return;
		}
		dx = this.offset - dx >> 10;
		this.layer.draw(g, dx, 0);
	}

	public final void getPosition(int[] coords, int dx, int dy) {
		// Reports the same x that paint() uses, with y fixed at 77 while paint() draws at y 0.
		coords[0] = this.offset - dx >> 10;
		coords[1] = 77;
	}
}
