import javax.microedition.lcdui.Graphics;

/**
 * A moving platform, placed by Level.loadObjects. A type-t platform rides path t-1 back and forth
 * at a constant speed. It is 3 cells wide and one cell high. Positions are 22.10 fixed point: x, y
 * is the centre of the platform, as the path points are cell centres.
 */
final class Platform
{
	// 32 pixels per second
	private static final int SPEED = 32768;
	private static final int COLOR = 0x996633;
	private static final int[] vector = new int[2];
	private Polyline path;
	private int x;
	private int y;
	private int target;
	private int direction;
	private int offsetX;
	private int offsetY;
	private final int halfWidth;
	private final int cellHeight;

	/**
	 * Types 1 to 15 are platforms. Type 16 is the slot decoration, so it must stay false.
	 */
	public static boolean isPlatformType(final int type)
	{
		return type >= 1 && type <= 15;
	}

	public Platform(final int type, final int x, final int y, final Polyline[] paths, final int cellW, final int cellH)
	{
		this.path = paths[type - 1];
		this.x = x;
		this.y = y;
		// It heads for the first point, then runs along the path.
		this.target = 0;
		this.direction = 1;
		this.halfWidth = 3 * cellW >> 1;
		this.cellHeight = cellH;
	}

	/**
	 * Moves toward the target point. On reaching it, the next point is taken, turning round at
	 * either end of the path. The displacement is kept for getOffsetX/Y and getDeltaX/Y.
	 */
	public final void tick(final int dt)
	{
		final int oldX = this.x;
		final int oldY = this.y;
		Platform.vector[0] = this.path.xs[this.target] - this.x;
		Platform.vector[1] = this.path.ys[this.target] - this.y;
		final int dist = Engine.magnitude(Platform.vector);
		final int step = Platform.SPEED * dt / 1000;
		if (step >= dist)
		{
			this.x = this.path.xs[this.target];
			this.y = this.path.ys[this.target];
			if (this.target + this.direction < 0 || this.target + this.direction >= this.path.xs.length)
			{
				this.direction = -this.direction;
			}
			this.target += this.direction;
		}
		else
		{
			this.x += (int) ((long) Platform.vector[0] * step / dist);
			this.y += (int) ((long) Platform.vector[1] * step / dist);
		}
		this.offsetX = this.x - oldX;
		this.offsetY = this.y - oldY;
	}

	public final void paint(final Graphics g, final int camX, final int camY)
	{
		g.setColor(Platform.COLOR);
		g.fillRect(this.x - this.halfWidth - camX >> 10, this.y - (this.cellHeight >> 1) - camY >> 10, this.halfWidth >> 9,
				this.cellHeight >> 10);
	}

	public final void release()
	{
		this.path = null;
	}

	/**
	 * The walkable top edge, left end first. Like Level's walls it lies 3 pixels (3072) below the
	 * drawn top, so a rider stands as deep in it as on a floor tile.
	 */
	public final void getBounds(final int[] from, final int[] to)
	{
		from[0] = this.x - this.halfWidth;
		to[0] = this.x + this.halfWidth;
		from[1] = to[1] = this.y - (this.cellHeight >> 1) + 3072;
	}

	public final int getOffsetX()
	{
		return this.offsetX;
	}

	public final int getOffsetY()
	{
		return this.offsetY;
	}

	public final int getDeltaX()
	{
		return this.offsetX;
	}

	public final int getDeltaY()
	{
		return this.offsetY;
	}

	public final int getLeft()
	{
		return this.x - this.halfWidth;
	}

	public final int getRight()
	{
		return this.x + this.halfWidth;
	}
}
