import javax.microedition.lcdui.Graphics;

public final class BackgroundLayer extends Layer
{
	public BackgroundLayer(int mode)
	{
		super(32, 32);
		this.mode = mode;
	}
	
	public final void reset()
	{
		super.reset();
		tileSprite = null;
		centerSprite = null;
		scrollSprite = null;
		sideSprite = null;
		animator = null;
		// Releases what enter() loads.
		AnimationBank.unload(21, 0);
	}
	
	public final void loadImages()
	{
		switch(mode)
		{
		case 1:
			tileSprite = new Sprite(Resources.get(570622495));
			centerSprite = new Sprite(Resources.get(570622467));
			break;
		case 2:
			scrollSprite = new Sprite(Resources.get(570622420));
			sideSprite = new Sprite(Resources.get(570622453));
			break;
		default:
			break;
		}
	}
	
    public final void enter() {
        configure(true, null);
        AnimationBank.load(21, 0);
        animator = new Animation(21, 0);
        animator.play(0, true);
    }
	
	public final void update(MainCanvas canvas, Viewport viewport, int frame_index)
	{
		super.update(canvas, viewport, frame_index);
		// The animator exists only after enter(), so enter() must run first.
		animator.tick(frame_index);
	}
	
	public final void paint(Graphics g)
	{
		switch(mode)
		{
		case 0:
			g.setColor(0x68B9BC);
			g.fillRect(0, 0, Screen.width, Screen.height);
			break;
		case 1:
			g.setColor(0x011C3A);
			g.fillRect(0, 0, Screen.width, Screen.height);
			int x = getCenterX() - (centerSprite.getWidth() >> 1);
			int y = getCenterY() - (centerSprite.getHeight() >> 1) - 23;
			centerSprite.draw(g, x, y);
			// Tile the background, aligned to the scroll position (10-bit fixed point)
			int tx = (getScrollX() >> 10) / tileSprite.getWidth() * tileSprite.getWidth() - (getScrollX() >> 10);
			int ty = (getScrollY() >> 10) / tileSprite.getHeight() * tileSprite.getHeight() - (getScrollY() >> 10);
			// Truncating division leaves a positive offset when the scroll is negative, so shift
			// one tile up to cover the top edge; a scroll of 100 with 32-pixel tiles gives 96 -
			// 100 = -4.
			if(ty > 0) ty -= tileSprite.getHeight();
			while(ty < Screen.height)
			{
				for(int i = tx; i < Screen.width; i += tileSprite.getWidth())
					tileSprite.draw(g, i, ty);
				ty += tileSprite.getHeight();
			}
			break;
		case 2:
			// Parallax: map the scroll range onto the image's horizontal overhang
			int width = (getWorldWidth() >> 10) - Screen.width;
			// The world must be wider than the screen, or width is zero. With a 400-wide image,
			// 240 screen and 480 world, scroll 120 gives x = -160 * 120 / 240 = -80.
			x = -(scrollSprite.getWidth() - Screen.width) * (getScrollX() >> 10) / width;
			scrollSprite.draw(g, x, 0);
			break;
		default:
			break;
		}
	}
	
	public final void paintOverlay(Graphics g)
	{
		super.paintAnimation(g, 22, animator);
	}


	public final void onSizeChanged(int w, int h) { }

	private Sprite tileSprite;
	private Sprite centerSprite;
	private Sprite scrollSprite;
	Sprite sideSprite;
	int mode;
	private Animation animator;
}
