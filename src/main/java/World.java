/*
 * Sets up and paints one level's background and terrain, in a style picked by the mode given at
 * construction. prepare() builds the geometry, loads the mode's sprites and resource group 8, then
 * starts the animator. update() advances that animator each frame, and paintTerrain() passes it to
 * the base painter. unload() drops the sprites and animator and releases the same group.
 */
import javax.microedition.lcdui.Graphics;

public final class World extends Level
{
	public World(int mode)
	{
		super();
		this.mode = mode;
	}
	
	public final void unload()
	{
		super.unload();
		tileSprite = null;
		centerSprite = null;
		scrollSprite = null;
		sideSprite = null;
		animator = null;
		// Releases what prepare() loads.
		Engine.unloadGroup(8, 0);
	}
	
	public final void loadImages()
	{
		switch(mode)
		{
		case 1:
			// Mode 1 uses a repeating tile plus an image centred on the cursor; mode 2 uses a wide
			// scrolling image plus a side image.
			tileSprite = new Engine(Engine.loadBytes(570622495));
			centerSprite = new Engine(Engine.loadBytes(570622467));
			break;
		case 2:
			scrollSprite = new Engine(Engine.loadBytes(570622420));
			sideSprite = new Engine(Engine.loadBytes(570622453));
			break;
		default:
			break;
		}
	}
	
    public final void prepare() {
        buildGeometry(true, null);
        loadImages();
        Engine.loadGroup(8, 0);
        animator = new Animator(8, 0);
        animator.start(0, true);
    }
	
	public final void update(MenuItem ui, Actor actor, int delta)
	{
		super.update(ui, actor, delta);
		// The animator exists only after prepare(), so prepare() must run first.
		animator.advance(delta);
	}
	
	public final void paintBackground(Graphics g)
	{
		switch(mode)
		{
		case 0:
			g.setColor(0x68B9BC);
			g.fillRect(0, 0, Engine.screenW, Engine.screenH);
			break;
		case 1:
			g.setColor(0x011C3A);
			g.fillRect(0, 0, Engine.screenW, Engine.screenH);
			int x = getCursorX() - (centerSprite.getWidth() >> 1);
			int y = getCursorY() - (centerSprite.getHeight() >> 1) - 23;
			centerSprite.draw(g, x, y);
			// Tile the background, aligned to the scroll position (10-bit fixed point)
			int tx = (getCamX() >> 10) / tileSprite.getWidth() * tileSprite.getWidth() - (getCamX() >> 10);
			// Snaps to the tile grid: with a camera x of 130 pixels and a 64-pixel tile, 130/64*64
			// - 130 gives -2, so tiles start just off the left edge.
			int ty = (getCamY() >> 10) / tileSprite.getHeight() * tileSprite.getHeight() - (getCamY() >> 10);
			// Division truncates toward zero, so a negative camera can give a positive start: -10
			// with a 32-pixel tile gives 10, which is moved up to -22 to cover the top edge.
			if(ty > 0) ty -= tileSprite.getHeight();
			while(ty < Engine.screenH)
			{
				for(int i = tx; i < Engine.screenW; i += tileSprite.getWidth())
					tileSprite.draw(g, i, ty);
				ty += tileSprite.getHeight();
			}
			break;
		case 2:
			// Parallax: map the scroll range onto the image's horizontal overhang
			int width = (getWidth() >> 10) - Engine.screenW;
			// At camera 0 the image sits at x 0; at full scroll, x is minus the overhang, so its
			// right edge meets the screen's.
			x = -(scrollSprite.getWidth() - Engine.screenW) * (getCamX() >> 10) / width;
			scrollSprite.draw(g, x, 0);
			break;
		default:
			break;
		}
	}
	
	public final void paintTerrain(Graphics g)
	{
		super.paintLevel(g, 22, animator);
	}


	public final void onSizeChanged(int w, int h) { }

	private Engine tileSprite;
	private Engine centerSprite;
	private Engine scrollSprite;
	Engine sideSprite;
	/**
	 * Modes 0, 1 and 2 each draw a background; any other mode loads no images and draws no
	 * background.
	 */
	int mode;
	private Animator animator;
}
