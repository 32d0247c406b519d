/*
 * A scene built step by step through numbered messages to onEvent, then advanced by step and
 * painted by draw while its state is 0. Messages 0 to 69 create and wire the world layer, the
 * viewport, the turret, two captions and four lane actors, so each message relies on objects made
 * by an earlier one. step moves the lanes through a cycle paced by laneTimer and picks the
 * sideTimer animation from the turret mode. It then updates the viewport, world and turret,
 * constrains the viewport and scrolls the world to it.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene extends Level
{
	// -- State --

	private BackgroundLayer world;
	private Viewport player;
	private Turret cannon;
	private Caption titleText;
	private Caption hintText;

	/**
	 * When true, a lane moved back to the left edge is placed there but not restarted; message 66
	 * clears it.
	 */
	boolean idleMode;

	/**
	 * Width and height filled by message 65; they size each lane, and screenSize[0] - 25600 is the
	 * right-edge limit the lanes are checked against.
	 */
	private final int[] screenSize = new int[2];

	// -- Walls --

	private Animator laneTimer;
	private Animator sideTimer;
	private Actor[] lanes;

	// -- Construction --

	protected final int getKind()
	{
		return 570360131;
	}

	public GameScene(int id)
	{
		super(id);
	}

	// -- Lifecycle --

	public final void dispose()
	{
		super.dispose();

		world.reset();
		world = null;

		player.releaseBuffers();
		player = null;

		cannon.release();
		cannon = null;

		for (int i = 0; i < 4; i++)
		{
			lanes[i].release();
			lanes[i] = null;
		}

		lanes = null;
		laneTimer = null;
		titleText = null;
		hintText = null;
	}

	public final int getScreenType()
	{
		return 14;
	}

	// -- Message handler --

	public final void onEvent(int message)
	{
		// The base class sees every message first, including message 0, when world and player are
		// still null.
		super.update(world, player, message);

		switch (message)
		{
			case 0:
				world = new BackgroundLayer(1);
				player = new Viewport();
				break;

			case 56:
				player.attach(world);
				break;

			case 57:
				world.loadImages();
				break;

			case 58:
				world.offsetScroll(-25);
				break;

			case 59:
				cannon = new Turret();
				break;

			case 60:
				// Needs the turret made by message 59 and the viewport made by message 0.
				cannon.init(world, player.getY());
				break;

			case 61:
				moveLanes(-1);
				break;

			case 62:
				player.update(this, world, false, 0);
				world.scroll(player.getX(), player.getY());
				break;

			case 63:
				titleText = new Caption(Strings.get(570950084));
				break;

			case 64:
				hintText = new Caption(Strings.get(570949971));
				break;

			case 65:
				world.readSize(29, screenSize);
				break;

			case 66:
				lanes = new Actor[4];

				for (int i = 0; i < 4; i++)
				{
					lanes[i] = new Actor(1, screenSize[0], screenSize[1], 2);
					lanes[i].place(world, null);
					// Spreads the four lanes evenly from -65536 toward the right-edge limit; with
					// screenSize[0] = 300000 the span is 339936, so lane 0 starts at -65536, lane
					// 1 at 19448 and lane 3 at 189416.
					int lx = -65536 + (screenSize[0] - 25600 + 65536) * i / 4;
					lanes[i].setX(lx);
				}

				idleMode = false;
				break;

			case 67:
				laneTimer = world.getAnimation(29);
				break;

			case 68:
				sideTimer = world.getAnimation(28);
				break;

			case 69:
				// Runs one step with zero elapsed time, so the world is scrolled to the viewport
				// before the first real frame.
				step(0);
				break;
		}
	}

	// -- Main loop --

	public final void step(int dt)
	{
		switch (getState())
		{
			case 0: // main gameplay loop
			{
				// Advance all active walls
				for (int i = 0; i < 4; i++)
				{
					lanes[i].update(this, world, player, dt);
				}

				// In the default state the first lane past the right limit is stopped and
				// laneTimer starts animation 1. In state 1, once the frame passes 3, one such lane
				// per frame jumps back to -65536 and restarts. When the animation ends, laneTimer
				// returns to animation 0.
				switch (laneTimer.state)
				{
					case 1: // frame counter checks

						if (laneTimer.getFrame() > 3)
						{
							// Reset wall that passed the right edge
							for (int i = 0; i < 4; i++)
							{
								if (lanes[i].getX() > screenSize[0] - 25600)
								{
									lanes[i].setX(-65536);

									if (!idleMode)
									{
										lanes[i].startMoving();
									}

									break;
								}
							}
						}

						if (laneTimer.isDone())
						{
							laneTimer.setAnimation(0, true);
						}

						break;

					default:
						// Find first wall past the right edge
						for (int i = 0; i < 4; i++)
						{
							Actor candidate = lanes[i];

							if (candidate.getX() > screenSize[0] - 25600)
							{
								candidate.stopMoving();
								laneTimer.setAnimation(1, false);
								break;
							}
						}

						break;
				}

				// Turret mode 1 selects animation 1, modes 2 and 3 select 0, and any other mode
				// selects 2; the state checks keep the animation from restarting every frame.
				switch (cannon.getMode())
				{
					case 1:

						if (sideTimer.state != 1)
						{
							sideTimer.setAnimation(1, true);
						}

						break;

					case 2:
					case 3:

						if (sideTimer.state != 0)
						{
							sideTimer.setAnimation(0, true);
						}

						break;

					default:

						if (sideTimer.state != 2)
						{
							sideTimer.setAnimation(2, true);
						}

						break;
				}

				player.update(this, world, true, dt);
				world.update(this, player, dt);
				cannon.update(this, world, player, dt);

				// The viewport is constrained after all three objects have moved, and the world
				// then scrolls to the constrained position.
				player.clamp(world);
				player.follow(world);
				player.track(this, cannon);
				player.clampToBounds();
				player.adjust(this, world);

				world.scroll(player.getX(), player.getY());
				break;
			}
		}

		// Trigger state-specific actions each frame
		switch (getState())
		{
			case 0: // main gameplay loop

				// Placed after the movement switch so these checks see this frame's results.
				if (player.isFinished())
				{
					onViewportDone();
				}

				if (cannon.isReady())
				{
					checkTurret(player);
				}

				break;
		}
	}

	// -- Rendering --

	public final void draw(Graphics g)
	{
		switch (getState())
		{
			case 0: // main gameplay loop

				// Painted back to front: world layers, lanes, viewport, turret, then the world's
				// front layer; the two captions come last so they sit on top.
				world.paint(g);
				world.paintOverlay(g);
				world.paintEffects(g);

				for (int i = 0; i < 4; i++)
				{
					lanes[i].paint(g, world.getScrollX(), world.getScrollY());
				}

				player.draw(g, world.getCameraX(), world.getCameraY());
				cannon.paint(g, world.getScrollX(), world.getScrollY());
				world.paintFront(g);

				drawText(g, player.getLimit(), 6, true, titleText);
				drawText(g, cannon.getValue(), cannon.getMax(), false, hintText);
				break;
		}
	}
}
