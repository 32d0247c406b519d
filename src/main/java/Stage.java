/*
 * Runs a scripted encounter in fixed-point world units, which paint shifts right by 10 to get
 * screen offsets. In STATE_INIT an object patrols a horizontal band and fires sprites at the
 * player every 2000 ms; after three edge bounces it makes a 4000 ms V-shaped sweep.
 * handleCollision marks one of four tiles, and each finished tile costs a life. With no lives left
 * the object descends for 6000 ms, and then the Event in boss takes over update, hit tests and
 * paint until it reports finished. init must run before the other methods, and release unloads
 * what init loaded.
 */
import javax.microedition.lcdui.Graphics;

public final class Stage
{
	public static final int STATE_INIT = 0;
	public static final int STATE_SWEEP = 1;
	public static final int STATE_LAUNCH = 2;
	public static final int STATE_END = 3;
	public static final int STATE_FINISHED = 4;
	
	private static final int MAX_SHOT_BURSTS = 4;
	
	/**
	 * Indexed by lives - 1: four lives fire 1 shot, three fire 1, two fire 3 and one fires 4.
	 */
	private static final int[] SHOT_COUNTS = { 4, 3, 1, 1 };
	
	private static final int SWEEP_DURATION = 4000;
	
	private int state;
	private int timer;
	
	private int x;
	private int y;
	private int minX;
	private int maxX;
	private int baseY;
	private int direction;
	/**
	 * Sweep path: indices 0 and 1 hold the start, 2 and 3 the midpoint, 4 and 5 the end.
	 * STATE_LAUNCH reuses 0 and 1 as its start and 2 and 3 as its end.
	 */
	private final int[] waypoints;
	private int exitY;
	private Event boss;
	private Animator sprite;
	private Animator[] tiles;
	/**
	 * Index of the tile playing after a hit, or -1 when none; while set, the stage is not idle and
	 * further hits are ignored.
	 */
	private int selectedTile;
	private int bounceCount;
	
	private int lives;
	
	private boolean introShown;
	private boolean hintShown;
	private boolean endShown;
	private boolean secondHintShown;
	private boolean reachedEndSent;
	
	public Stage()
	{
		waypoints = new int[6];
	}
	
	public final int getSceneX()
	{
		return boss.getPosX();
	}
	
	public final void alignScene(Actor actor)
	{
		boss.turnTo(actor.getPosX() < boss.getPosX());
	}
	
	public final int getProgress()
	{
		switch (state)
		{
		case STATE_END:
			return boss.getHitsLeft();
		case STATE_FINISHED:
			return 0;
		default:
			return lives;
		}
	}
	
	public final int getBarOffset()
	{
		switch (state)
		{
		case STATE_END:
		case STATE_FINISHED:
			return 12;
		default:
			return 4;
		}
	}

	public final void init(Level level, int eventY)
	{
		// The band is 153600 wide and centred on the level; baseY sits 51200 above the level's
		// middle.
		minX = (level.getWidth() >> 1) - 76800;
		maxX = minX + 153600;
		baseY = (level.getHeight() >> 1) - 51200;
		direction = -51200;
		selectedTile = -1;
		
		// The sweep dips to the band's centre 61440 below baseY and climbs back to baseY at the
		// far edge.
		waypoints[2] = minX + maxX >> 1;
		waypoints[3] = baseY + 61440;
		waypoints[1] = waypoints[5] = baseY;
		
		x = maxX;
		y = baseY;
		
		exitY = eventY;
		
		introShown = false;
		hintShown = false;
		endShown = false;
		secondHintShown = false;
		reachedEndSent = false;
		
		Engine.loadGroup(1, 0);
		sprite = new Animator(1, 0);
		
		Engine.loadGroup(5, 0);
		tiles = new Animator[4];
		for (int i = 0; i < 4; i++)
		{
			tiles[i] = new Animator(5, 0);
			tiles[i].start(0, true);
		}
		
		// Created up front, but updated and drawn only from STATE_END.
		boss = new Event(5, x, eventY - 1024, 2);
		boss.updateBounds(level, null);
		boss.enrage();
		
		lives = MAX_SHOT_BURSTS;
		
		setState(STATE_INIT);
	}
	
	public final void release()
	{
		Engine.unloadGroup(1, 0);
		Engine.unloadGroup(5, 0);
		
		sprite = null;
		for (int i = 0; i < 4; i++)
			tiles[i] = null;
		tiles = null;
		
		boss = null;
	}
	
	private final void setState(int newState)
	{
		state = newState;
		switch (state)
		{
		case STATE_INIT:
			y = baseY;
			bounceCount = 3;
			sprite.start(5, true);
			resetSprites();
			timer = 0;
			break;
		case STATE_SWEEP:
			// The sweep starts at the edge just touched: crossing maxX makes direction negative,
			// so the path runs from maxX to minX.
			if (direction > 0)
			{
				waypoints[0] = minX;
				waypoints[4] = maxX;
			}
			else
			{
				waypoints[0] = maxX;
				waypoints[4] = minX;
			}
			
			timer = 0;
			break;
		case STATE_LAUNCH:
			waypoints[0] = x;
			waypoints[1] = y;
			waypoints[2] = x;
			waypoints[3] = exitY;
			timer = 0;
			break;
		case STATE_END:
			boss.setPosX(x);
			break;
		}
	}
	
	private final void resetSprites()
	{
		sprite.reset();
		for (int i = 0; i < 4; i++)
			tiles[i].reset();
	}
	
	public final void update(MenuItem parent, Level level, Actor player, int delta)
	{
		int shootCount;
		
		switch (state)
		{
		case STATE_INIT:
			timer += delta;
			if (timer >= 2000)
			{
				// Several shots are spread over five cell widths on each side of the player. With
				// 4 shots and cell width c, the offsets are -5c, -5c+10c/3, -5c+20c/3 and 5c,
				// using integer division.
				if ((shootCount = SHOT_COUNTS[lives - 1]) <= 1)
					Engine.spawnSpriteAt(x, y, player.getPosX(), player.getPosY(), 51200);
				else
				{
					// spread the shots evenly around the actor
					for (int i = 0; i < shootCount; i++)
					{
						int dx = -5 * level.getCellWidthFixed() + (10 * level.getCellWidthFixed() * i / (shootCount - 1));
						Engine.spawnSpriteAt(x, y, player.getPosX() + dx, player.getPosY(), 51200);
					}
				}
				
				timer = 0;
			}
			
			// At 51200 per second, a 40 ms frame moves 2048.
			x += direction * delta / 1000;
			if (x > maxX)
			{
				direction = -51200;
				bounceCount--;
			}
			if (x < minX)
			{
				direction = 51200;
				bounceCount--;
			}
			
			if (bounceCount <= 0)
			{
				// The first patrol end shows one message, the second another, and later ones show
				// none.
				if (!introShown)
				{
					introShown = true;
					MenuItem.transition(570360185);
				}
				else if (!endShown)
				{
					endShown = true;
					MenuItem.transition(570360117);
				}
				
				setState(STATE_SWEEP);
			}
			break;
		case STATE_SWEEP:
			timer += delta;
			if (timer >= SWEEP_DURATION)
			{
				// Reversing direction sends the next patrol away from the edge where the sweep
				// ended.
				direction = -direction;
				setState(STATE_INIT);
			}
			else if (timer < SWEEP_DURATION / 2)
			{
				// Linear interpolation over each 2000 ms half: at timer 1000 the object is halfway
				// from the start to the midpoint.
				x = waypoints[0] + (waypoints[2] - waypoints[0]) * timer / (SWEEP_DURATION / 2);
				y = waypoints[1] + (waypoints[3] - waypoints[1]) * timer / (SWEEP_DURATION / 2);
			}
			else
			{
				int t = timer - SWEEP_DURATION / 2;
				x = waypoints[2] + (waypoints[4] - waypoints[2]) * t / (SWEEP_DURATION / 2);
				y = waypoints[3] + (waypoints[5] - waypoints[3]) * t / (SWEEP_DURATION / 2);
			}
			break;
		case STATE_LAUNCH:
			timer += delta;
			if (timer >= 6000)
			{
				setState(STATE_END);
				
				if (!reachedEndSent)
				{
					reachedEndSent = true;
					MenuItem.transition(570360210);
				}
			}
			else
			{
				x = waypoints[0] + (waypoints[2] - waypoints[0]) * timer / 6000;
				y = waypoints[1] + (waypoints[3] - waypoints[1]) * timer / 6000;
			}
			break;
		case STATE_END:
			// In STATE_END the object's own animation and tiles stop updating, and boss drives
			// everything.
			boss.updateState(parent, level, player, delta, true);
			if (boss.isFinished())
				setState(STATE_FINISHED);
			return;
		case STATE_FINISHED:
			return;
		}
		
		if (this.sprite.animIndex == 6 && this.sprite.isFinished())
		{
			this.sprite.start(5, true);
			resetSprites();
		}
		// A finished tile loops animation 2 and costs a life; at zero lives the descent starts, so
		// STATE_INIT never indexes SHOT_COUNTS with 0.
		if (selectedTile >= 0 && tiles[selectedTile].isFinished())
		{
			tiles[selectedTile].start(2, true);
			resetSprites();
			
			lives--;
			if (lives <= 0)
				setState(STATE_LAUNCH);
			
			selectedTile = -1;
		}
		
		// Transform 2 while moving right, applied to the object and to every tile.
		int trans = direction > 0 ? 2 : 0;
		this.sprite.advance(delta);
		this.sprite.setTransform(trans);
		for (int i = 0; i < 4; i++)
		{
			tiles[i].advance(delta);
			tiles[i].setTransform(trans);
		}
	}
	
	public final void handleCollision(IntroScreen screen, Actor actor)
	{
		if (isInGame())
		{
			boss.triggerAttack(screen, actor.getPosX() < boss.getPosX());
			return;
		}
		
		if (selectedTile >= 0)
			return;
		
		// Picks the first tile still in animation 0.
		for (selectedTile = 0; selectedTile < MAX_SHOT_BURSTS; selectedTile++)
			if (tiles[selectedTile].animIndex == 0)
				break;
		
		tiles[selectedTile].start(3, false);
		sprite.start(6, false);
		resetSprites();
		
		if (!hintShown)
		{
			hintShown = true;
			MenuItem.transition(570360172);
		}
		else if (!secondHintShown && selectedTile == 3)
		{
			secondHintShown = true;
			MenuItem.transition(570360179);
		}
	}
	
	public final boolean hitTest(int x1, int y1, int x2, int y2)
	{
		switch (state)
		{
		case STATE_END:
			// Corners are converted to a width and height for boss.
			if (boss.findHitTarget(x1, y1, x2 - x1, y2 - y1) != null)
				return true;
			return false;
		case STATE_FINISHED:
			return false;
		default:
			// The box spans 20480 on each side of x, 20480 below y and 56320 above it; touching
			// edges count as hits.
			if (x1 > x + 20480)
				return false;
			if (x2 < x - 20480)
				return false;
			if (y1 > y + 20480)
				return false;
			if (y2 < y - 56320)
				return false;
			return true;
		}
	}
	
	public final boolean isIdle()
	{
		switch (state)
		{
		case STATE_INIT:
		case STATE_LAUNCH:
			return false;
		case STATE_END:
			if (!boss.isInvincible())
				return true;
			return false;
		case STATE_FINISHED:
			return false;
		default:
			if (selectedTile < 0)
				return true;
			return false;
		}
	}
	
	public final boolean isFinished()
	{
		if (state == STATE_FINISHED)
			return true;
		return false;
	}
	
	public final boolean isInGame()
	{
		switch (state)
		{
		case STATE_END:
			return true;
		default:
			return false;
		}
	}
	
	public final void paint(Graphics g, int x, int y)
	{
		int sx, sy;
		
		switch (state)
		{
		default:
		case STATE_INIT:
		case STATE_SWEEP:
			// >> binds looser than -, so the whole world offset is shifted. Tiles are drawn 5
			// apart and trail behind the direction of travel.
			sx = this.x - x >> 10;
			sy = this.y - y >> 10;
			
			sprite.draw(g, sx, sy);
			for (int i = 0; i < MAX_SHOT_BURSTS; i++)
			{
				tiles[i].draw(g, sx, sy);
				if (direction > 0)
					sx -= 5;
				else
					sx += 5;
			}
			break;
		case STATE_END:
			boss.paint(g, x, y);
			break;
		case STATE_FINISHED:
			break;
		}
	}
}
