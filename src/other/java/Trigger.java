/*
 * An enemy driven by a timed state machine. init drops it in from above (6); it then slides
 * between 0 and range (0), sinks while aiming (1), triggers the scene and hides (2), rises again
 * (3) and slides on. Hits taken through onHit use up shots and then lives, and lead to an exposed
 * phase (4). That phase is followed by a burst of five aims at the player through the scene (5)
 * and a new drop (6), or by state 7 once no lives remain. Positions are fixed point with 10
 * fractional bits, and timers count down in the dt units passed to update.
 */
import javax.microedition.lcdui.Graphics;

public final class Trigger
{
	//-- Physics Constants --

	// Random wait range while hidden
	private static int minWait = 1000;
	private static int maxWait = 2000;
	private static int maxBounces = 4;

	// Animation durations
	private static int phaseOneTicks;
	private static int phaseTwoTicks;
	private static int phaseThreeTicks;

	//-- Per-Instance State --

	private int flipsLeft;
	private int shots;
	private int lives;

	private Animator animation;
	private boolean facingRight;

	private int state;
	private int timer;
	private boolean dead;
	private int initialTimer;

	private int hits;
	private int range;

	private int baseY;
	private int x;
	private int y;
	private int velocity;

	private boolean retreating;
	private boolean warned;

	// -- Querying --

	// Hits left: shots in this life plus two per further life
	public final int getAmmo()
	{
		// With 3 lives and 2 shots this gives 2 + 4 = 6.
		return shots + (lives - 1 << 1);
	}

	// From now on hits are ignored
	public final void cancelRetreat()
	{
		// Setting retreating also spaces burst aims 3000 apart, makes hidden phases count toward
		// maxBounces, and shows a hint once.
		retreating = true;
	}

	// -- Lifecycle --

	// Free all resources
	public final void release()
	{
		Game.unloadBlock(13, 0);
		animation = null;
	}

	// -- Initialization --

	// Initialize the block at the wall position
	public final void init(int range, int groundY)
	{
		warned = false;
		this.range = range;
		// 150 pixels above groundY in fixed point; every state places y relative to this base.
		baseY = groundY - 150 * 1024;
		x = 0;
		y = baseY;

		velocity = 100 * 1024;
		lives = 3;
		shots = 2;

		facingRight = true;
		retreating = false;

		Game.loadBlock(13, 0);
		animation = new Animator(13, 0);
		setState(6);
	}

	// -- State Machine --

	private final void setState(int nextState)
	{
		state = nextState;

		switch (state)
		{
			case 0: // sliding along the wall
				y = baseY;

				timer = RandomUtil.randomBetween(1500, 4000);
				animation.setAnimation( 0, true);
				break;

			case 1: // aiming before firing
				timer = 500;
				animation.setAnimation( 1, false);
				phaseOneTicks = animation.getDuration();

				// Entering the aim phase is the only place that turns hit testing back on after
				// disable.
				dead = false;
				break;

			case 2: // retreated behind cover
				timer = RandomUtil.randomBetween(minWait, maxWait);
				initialTimer = timer;

				y = baseY + (150 * 1024);
				animation.setAnimation( 2, false);
				phaseTwoTicks = animation.getDuration();
				break;

			case 3: // re-emerging from cover
				timer = 500;
				y = baseY + (150 * 1024);

				animation.setAnimation( 3, false);
				phaseThreeTicks = animation.getDuration();
				break;

			case 4: // staying exposed before next shot
				y = baseY + (150 * 1024);
				timer = 2000;
				animation.setAnimation( 0, true);
				break;

			case 5: // rapid-fire burst
				timer = -1;
				flipsLeft = 5;
				break;

			case 6: // dropping from above
				timer = 1000;

				y = baseY - (100 * 1024);
				animation.setAnimation(0, true);
				// The direction uses the old facing value, which is then flipped, so successive
				// drops alternate.
				animation.setDirection(facingRight ? 0 : 2);

				hits = 0;
				facingRight ^= true;
				break;
		}
	}

	// -- Update --

	public final void update(TileMap map, TileScene scene, Hero player, int dt)
	{
		// Count down the timer in every state but the destroyed one
		switch (state)
		{
			case 0: // sliding along the wall
			case 1: // aiming before firing
			case 2: // retreated behind cover
			case 3: // re-emerging from cover
			case 4: // staying exposed before next shot
			case 5: // rapid-fire burst
			case 6: // dropping from above
				timer -= dt;
				break;
		}

		switch (state)
		{
			case 0: // sliding along the wall

				if (timer <= 0)
				{
					setState(1);
					return;
				}

				// Moves 100 pixels per 1000 dt, so dt 50 moves 5120 units; velocity reverses only
				// after x has passed 0 or range, so x can overshoot by one step.
				x += velocity * dt / 1000;

				if (x > range)
				{
					velocity = -(100 * 1024);
				}

				if (x < 0)
				{
					velocity = 100 * 1024;
				}

				animation.advance(dt);
				break;

			case 1: // aiming before firing

				if (timer < 0)
				{
					setState(2);

					Effects.spawn(x, y);
					Sfx.play(0, false);
					scene.onTrigger();
					break;
				}

				// Sinks linearly from baseY to 150 pixels below it over 500; at timer 250 it is 75
				// pixels down.
				y = baseY + (150 * 1024) * (500 - timer) / 500;
				// Scales dt so the whole animation plays in 500; with a duration of 800 and dt 50
				// it advances 80.
				animation.advance(dt * phaseOneTicks / 500);
				break;

			case 2: // retreated behind cover
				if (timer < 0)
				{
					// ++hits runs only when retreating, so hits counts hidden phases after
					// cancelRetreat; the fourth leads to the exposed phase instead of rising.
					if (retreating && ++hits >= maxBounces)
					{
						setState(4);

						break;
					}

					setState(3);
				}
				else
				{
					animation.advance(dt * phaseTwoTicks / initialTimer);
				}

				break;

			case 3: // re-emerging from cover

				if (timer <= 0)
				{
					setState(0);
				}
				else
				{
					// Rises from 150 pixels below baseY back to baseY as the timer falls from 500
					// to 0.
					y = baseY + timer * (150 * 1024) / 500;
					animation.advance(dt * phaseThreeTicks / 500);
				}

				break;

			case 4: // staying exposed before next shot

				if (timer > 0)
				{
					// 256000 is 250 pixels, so y runs from 150 pixels below baseY at timer 2000 to
					// 100 pixels above it at timer 0.
					y = baseY - (100 * 1024) + timer * 256000 / 2000;
					animation.advance(dt);
				}
				else if (lives <= 0)
				{
					setState(7);
				}
				else
				{
					setState(5);
				}

				break;

			case 5: // rapid-fire burst

				if (scene.canFire() && timer < 0)
				{
					// flipsLeft starts at 5, so five aims are made (4 down to 0) and the next
					// ready tick moves to state 6; timer starts at -1, so the first aim waits only
					// for canFire.
					if (--flipsLeft < 0)
					{
						setState(6);
					}
					else
					{
						timer = retreating ? 3000 : 1500;
						// The target is the player's y minus a random amount from 0 to
						// Mover.maxBound, or exactly the player's y when its state is 2.
						int targetY = player.getY() - RandomUtil.randomBetween(0, Mover.maxBound);

						if (player.getState() == 2)
						{
							targetY = player.getY();
						}

						scene.aimAt(targetY);

						if (retreating && !warned)
						{
							Level.showHint(570360179);
							warned = true;
						}
					}
				}

				break;

			case 6: // dropping from above

				if (timer <= 0)
				{
					setState(0);
				}
				else
				{
					y = baseY - (100 * 1024) * timer / 1000;
					animation.advance(dt);
				}

				break;
		}
	}

	// -- Hit testing --

	public final boolean hitTest(int bx, int by, int bw, int bh)
	{
		if (dead)
		{
			return false;
		}

		// bx and by are the left and top edges and bw and bh the right and bottom edges of the
		// other box; this box spans 30 pixels on each side of x and 100 pixels up from y.
		boolean hit = bx <= x + (30 * 1024) && bw >= x - (30 * 1024)
			&& by <= y && bh >= y - (100 * 1024);

		return hit;
	}

	// -- State checks --

	public final boolean isAiming()
	{
		switch (state)
		{
			case 1: return true;
			default: return false;
		}
	}

	public final boolean isHiding()
	{
		switch (state)
		{
			case 2: return true;
			default: return false;
		}
	}

	public final boolean isDone()
	{
		if (state == 7)
		{
			return true;
		}

		return false;
	}

	// -- Combat --

	public final void onHit()
	{
		if (retreating)
		{
			return;
		}

		Sfx.play(0, false);

		// Each life holds two shots; when they run out a life is lost, the shots refill if lives
		// is still non-negative, and the exposed phase follows; otherwise it rises again at once.
		if (--shots <= 0)
		{
			if (--lives >= 0)
			{
				shots = 2;
			}

			setState(4);
		}
		else
		{
			setState(3);
		}

		// Replaces the animation chosen by setState with the hit animation.
		animation.setAnimation(4, true);
	}

	public final void disable()
	{
		dead = true;
	}

	// -- Rendering --

	public final void draw(Graphics g, int camX, int camY)
	{
		switch (state)
		{
			case 5: // rapid-fire burst
			case 7: // destroyed
				return;
		}

		int drawX = x - camX >> 10;
		int drawY = y - camY >> 10;
		animation.paint(g, drawX, drawY);
	}
}
