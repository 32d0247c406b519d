/*
 * Drives the player-controlled actor on top of the Actor base. getInput turns key bits into
 * velocity, a state change or an anchor transfer, and updateTrack runs the transfer phases before
 * calling the base update. updateAnimation picks sprite animations from the state and velocity.
 * Animations 6, 7 and 8 form a knock-back chain started by launch, and while one of them plays,
 * input, interaction, collision and trigger checks are skipped. The collision hooks can call
 * launch, which does nothing while cooldown is positive.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerActor
	extends Actor
{
	/**
	 * Transfer phases run by updateTrack in the order DOCK, FALL, WIND and then back to PHASE_FLY,
	 * which is normal play and the value loadLevel resets to.
	 */
	private static final int PHASE_DOCK = 0;
	private static final int PHASE_FALL = 1;
	private static final int PHASE_WIND = 2;
	private static final int PHASE_FLY = -1;
	
	private static final int MAX_RUN_SPEED = 61440;
	private static final int JUMP_SPEED = 163840;
	private static final int FALL_SPEED = 307200;
	private static final int AIR_STEER_ACC = 204800;
	
	private static final int TURN_TIME_LIMIT = 1000 / 2;
	private static final int RUN_TIME_LIMIT = 1000 / 2;
	
	/**
	 * Created in prepare and dropped in releaseBuffers, so every method that reads sprite needs
	 * prepare to have run first.
	 */
	private Animator sprite;
	
	/**
	 * Set while the one-shot animation 5 plays; it widens the hit box and blocks a second air
	 * start until updateAnimation clears it.
	 */
	private boolean jumping;
	
	private int targetIndex;
	/**
	 * Milliseconds during which launch does nothing; set to 2500 after the charged hop and counted
	 * down in updateTrack.
	 */
	private int cooldown;
	
	private int phase;
	
	/**
	 * Milliseconds spent in animation 1 and in animation 13; updateTrack adds delta to them and
	 * updateDirection compares them with the 500 ms limits.
	 */
	private int runTime;
	private int fallTime;
	
	public PlayerActor()
	{
		super(true);
		// Offsets are relative to (x, y): the box is 20480 wide centred on x and reaches 23040 up
		// from y, so y is its bottom edge.
		boxLeft = -10240;
		boxTop = -23040;
		boxWidth = 20480;
		boxHeight = 23040;
	}
	
	protected final int getXSpeed()
	{
		return MAX_RUN_SPEED;
	}
	
	protected final int getYSpeed()
	{
		return JUMP_SPEED;
	}
	
	protected final int getVertSlope()
	{
		return FALL_SPEED;
	}

	public final boolean isReady()
	{
		// Ready only with no charge left, in state 0 or 1, and with no unfinished knock-back
		// animation; every other state returns false.
		if (getCharge() > 0)
			return false;
		
		switch (getState())
		{
		case 0:
		case 1:
			switch (sprite.animIndex)
			{
			case 6:
			case 7:
			case 8:
				if (!sprite.isFinished())
					return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	private boolean isAnimLocked()
	{
		switch (sprite.animIndex)
		{
		case 7:
		case 6:
		case 8:
			return true;
		}
		
		return false;
	}

	// Actor
	protected final void setState(int state)
	{
		// The base change runs first, so getState already reports the new state in the branches
		// below.
		super.setState(state);
		
		switch (state)
		{
		case 0:
		case 1:
			if (!isAnimLocked())
				updateDirection(true);
			break;
		case 2:
			if (!isAnimLocked())
			{
				// Animation 2 while rising (negative velY), 3 otherwise.
				sprite.start(velY < 0 ? 2 : 3, true);
			}
			break;
		case 3:
			{
				Engine.playSound(0);
				sprite.start(4, false);
				// updateAnimation returns state 3 to state 0 once its animation ends with input
				// bit 16 released.
				velX = 0;
				break;
			}
		}
	}
	
	// Actor
	public final void releaseBuffers()
	{
		super.releaseBuffers();
		
		sprite = null;
		Engine.unloadGroup(0, 0);
	}
	
	// Actor
	public final void prepare()
	{
		Engine.loadGroup(0, 0);
		sprite = new Animator(0, 0);
		sprite.start(0, false);
	}
	
	// Actor
	public final void loadLevel(Level level)
	{
		super.loadLevel(level);
		
		fallTime = 0;
		runTime = 0;
		
		cooldown = 0;
		jumping = false;
		
		phase = PHASE_FLY;
	}
	
	/**
	 * Picks the ground animation from velX; the sprite restarts only when the choice changes or
	 * force is set, so calling this every frame leaves a running animation alone.
	 */
	private final void updateDirection(boolean force)
	{
		int nextSprite = 0;
		boolean loop = true;
		if (Math.abs(velX) == 0)
		{
			loop = false;
			nextSprite = sprite.animIndex;
			switch (sprite.animIndex)
			{
			case 0:
				if (sprite.isFinished())
					nextSprite = 9;
				break;
			case 9:
				if (sprite.isFinished())
					nextSprite = 10;
				break;
			case 10:
				if (sprite.isFinished())
				{
					force = true;
					nextSprite = 10;
				}
				break;
			default:
				nextSprite = 0;
				break;
			}
		}
		else
		{
			loop = true;
			// Moving: 1 turns into 13 once runTime passes 500 ms, 13 turns into 12 once fallTime
			// passes 500 ms, and 12 stays. At 50 ms frames, animation 1 switches on the eleventh
			// frame (550 > 500).
			switch (sprite.animIndex)
			{
			case 1:
				if (runTime > TURN_TIME_LIMIT)
					nextSprite = 13;
				else
					nextSprite = 1;
				break;
			case 12:
				nextSprite = 12;
				break;
			case 13:
				if (fallTime > RUN_TIME_LIMIT)
					nextSprite = 12;
				else
					nextSprite = 13;
				break;
			default:
				nextSprite = 1;
				break;
			}
		}
		
		if (force || sprite.animIndex != nextSprite)
		{
			// Each timer is zeroed unless the new animation is the one it measures, so it counts
			// only an unbroken stay.
			if (nextSprite != 1)
				runTime = 0;
			if (nextSprite != 13)
				fallTime = 0;
			
			sprite.start(nextSprite, loop);
		}
	}
	
	// Actor
	public final void getInput(MenuItem parent, Level level)
	{
		if (isAnimLocked())
			return;
		
		// The order of the checks sets priority: in state 0, bit 16 and then bit 128; then a jump
		// press; then bits 64 and 32. With no key held, horizontal motion stops.
		switch (getState())
		{
		case 0:
		case 1:
			if (getState() == 0 && Engine.hasInput(16))
			{
				setState(3);
				return;
			}
			if (getState() == 0 && Engine.hasInput(128))
			{
				// find the anchor the player stands on, then the anchor paired with it
				int i;
				// An anchor is an item of type 200 or more whose 32768-wide square, centred on the
				// item, holds the player position.
				int itemType = 0;
				for (i = 0; i < level.getItemCount(); i++)
				{
					itemType = level.getItemType(i);
					
					if (itemType >= 200)
					{
						int x1 = level.getItemX(i) - 16384;
						if (x >= x1 && x <= x1 + 32768)
						{
							int y1 = level.getItemY(i) - 16384;
							if (y >= y1 && y <= y1 + 32768)
							{
								break;
							}
						}
					}
				}
				if (i >= level.getItemCount())
					i = -1;
				else
				{
					// Anchors pair by flipping the low bit, so type 200 looks for 201 and 201
					// looks for 200. The first item with that type becomes the target, and -1
					// means there is no pair and no transfer.
					if ((itemType & 1) == 0)
						itemType++;
					else
						itemType--;

					for (i = 0; i < level.getItemCount(); i++)
						if (level.getItemType(i) == itemType)
						break;
					
					if (i >= level.getItemCount())
						i = -1;
				}
				targetIndex = i;
				
				if (targetIndex >= 0)
				{
					// Clears all motion and starts animation 11; updateTrack performs the move
					// once that animation finishes.
					adjustX = adjustY = velX = velY = 0;
					phase = PHASE_DOCK;
					sprite.start(11, false);
				}
				return;
			}
			if (Engine.hasPressed(256))
			{
				prevY = y -= 4096;
				push(facingRight ? MAX_RUN_SPEED : -MAX_RUN_SPEED, -JUMP_SPEED);
				return;
			}
			if (Engine.hasInput(64))
			{
				velX = -MAX_RUN_SPEED;
				return;
			}
			if (Engine.hasInput(32))
			{
				velX = MAX_RUN_SPEED;
				return;
			}
			velX = 0;
			return;
		case 2:
			// Steering only sets adjustX, which updateImages turns into velocity. updateForces
			// clears it only in states 0, 1 and 3, so the last steer value persists while
			// airborne.
			if (Engine.hasInput(64))
				adjustX = -AIR_STEER_ACC;
			if (Engine.hasInput(32))
				adjustX = AIR_STEER_ACC;
			if (!jumping && Engine.hasInput(16))
			{
				sprite.start(5, false);
				jumping = true;
				Engine.playSound(0);
			}
			break;
		}
	}
	
	// Actor
	protected final void updateForces()
	{
		switch (getState())
		{
		case 2:
			break;
		case 0:
		case 1:
		case 3:
			adjustX = 0;
			break;
		}
	}
	
	// Actor
	protected final void updateImages(boolean canInput, int delta)
	{
		// Integrates acceleration per millisecond: adjustX 204800 with delta 50 adds 10240 to
		// velX.
		velX += adjustX * delta / 1000;
	}
	
	// Actor
	protected final void updateState(int delta)
	{
		velY += adjustY * delta / 1000;
	}
	
	// Actor
	protected final void updateAnimation(int prevVelY, int delta)
	{
		// Outside PHASE_FLY the animation only advances, so transfer animations play without any
		// state logic.
		switch (phase)
		{
		case PHASE_FLY: 
			switch (sprite.animIndex)
			{
			// Knock-back chain: 6 leads to 7, a finished 7 stops horizontal motion and leads to 8,
			// and a finished 8 with charge left gives a half-strength hop, 2500 ms of launch
			// immunity and air animation 5.
			case 6:
				{
					sprite.advance(delta);
					if (sprite.isFinished())
						sprite.start(7, false);
				}
				return;
			case 7:
				{
					sprite.advance(delta);
					if (sprite.isFinished())
					{
						velX = 0;
						sprite.start(8, false);
					}
				}
				return;
			case 8:
				{
					sprite.advance(delta);
					if (sprite.isFinished())
					{
						if (getCharge() > 0)
						{
							prevY = y -= 4096;
							push(0, -(JUMP_SPEED >> 1));
							cooldown = 2500;
							
							sprite.start(5, false);
							jumping = true;
							
							Engine.playSound(0);
						}
					}
				}
				return;
			default:
				{
					switch (getState())
					{
					case 0:
					case 1:
						updateDirection(false);
						break;
					case 2:
						if (prevVelY < 0 && velY > 0 && !jumping)
							sprite.start(3, true);
						break;
					case 3:
						if (sprite.isFinished())
						{
							// Holding bit 16 alternates animations 4 and 5, with a sound on each
							// restart of 4; releasing it returns to state 0 once the current
							// animation ends.
							if (Engine.hasInput(16))
							{
								if (sprite.animIndex == 4)
									sprite.start(5, false);
								else
								{
									Engine.playSound(0);
									sprite.start(4, false);
								}
							}
							else
								setState(0);
						}
						break;
					}
					
					// jumping ends when another animation has replaced 5 or when 5 finishes; in
					// the air, the rise or fall animation then resumes.
					if (jumping)
					{
						if (sprite.animIndex != 5)
							jumping = false;
						else if (sprite.isFinished())
						{
							jumping = false;
							if (getState() == 2)
								sprite.start(velY < 0 ? 2 : 3, true);
						}
					}
					
					sprite.setTransform(facingRight ? 0 : 2);
					sprite.advance(delta);
					return;
				}
			}
		default:
			sprite.advance(delta);
			return;
		}
	}
	
	// Actor
	public final void updateTrack(MenuItem parent, World level, boolean canInput, int delta)
	{
		int oldX;
		int oldY;
		
		switch (phase)
		{
		default:
		case PHASE_FLY:
			break;
		case PHASE_DOCK:
			// Moves x and prevX to the target item's X, prevY to its Y, and y to that Y plus the
			// level height. It then runs the landing check and shakes the level by the jump
			// distance; since >> binds looser than -, the whole difference is shifted right by 10.
			if (sprite.isFinished())
			{
				oldX = x;
				oldY = y;
				
				x = prevX = level.getItemX(targetIndex);
				prevY = level.getItemY(targetIndex);
				y = prevY + level.getHeight();
				setState(2);
				checkGround(level);
				
				level.startShake(x - oldX >> 10, y - oldY >> 10);
				
				phase = PHASE_FALL;
			}
			// Input is suppressed in every non-flying phase so no new move can start
			// mid-transfer.
			canInput = false;
			break;
		case PHASE_FALL:
			// FALL waits for the level effect to end, then replays animation 11 as WIND; FLY
			// resumes when that animation finishes.
			if (!level.isEffectActive())
			{
				phase = PHASE_WIND;
				sprite.start(11, false);
			}
			canInput = false;
			break;
		case PHASE_WIND:
			if (sprite.isFinished())
			{
				phase = PHASE_FLY;
			}
			canInput = false;
			break;
		}
		
		super.update(parent, level, canInput, delta);
		
		if (cooldown > 0)
			cooldown -= delta;
		
		// Only the timer matching the current animation advances; updateDirection reads both
		// timers.
		if (sprite.animIndex == 1)
			runTime += delta;
		if (sprite.animIndex == 13)
			fallTime += delta;
	}
	
	// Actor
	public final void checkGround(World level)
	{
		// States 0 and 3 check for falling off, state 2 checks for landing, and state 1 checks
		// nothing here.
		switch (getState())
		{
		case 0:
		case 3:
			super.checkFall(level);
			return;
		case 2:
			super.checkLanding(level);
			break;
		}
	}

	// Actor
	public final void paint(Graphics g, int x, int y)
	{
		// Nothing is drawn during PHASE_FALL, so the actor stays hidden while the level effect
		// plays.
		switch (phase)
		{
		default:
		case PHASE_FLY:
			sprite.draw(g, x, y);
			break;
		case PHASE_FALL:
			break;
		}
	}
	
	// Actor
	public final void interact(IntroScreen parent, Stage stage)
	{
		if (isAnimLocked())
			return;
		
		int dx1 = 0;
		int dy1 = 0;
		int dx2 = 0;
		int dy2 = 0;
		
		// widen the hit box while landing or kicking
		if (getState() == 3)
		{
			dx2 = 10240;
			if (!facingRight)
				dx1 = -10240;
		}
		if (jumping)
		{
			dx2 = 23040;
			if (!facingRight)
				dx1 = -23040;
			dy1 = -12800;
			dy2 = 12800;
		}
		
		int x1 = x + boxLeft + dx1;
		int y1 = y + boxTop + dy1;
		
		// hitTest takes two corners, unlike findTriggerAt, which takes a width and height.
		if (stage.hitTest(x1, y1, x1 + boxWidth + dx2, y1 + boxHeight + dy2))
		{
			// Outside the in-game state, only a jump against an idle stage counts. In the game
			// state an attack hits, while plain contact knocks the actor away from the scene X and
			// turns the boss toward it.
			if (!stage.isInGame())
			{
				if (stage.isIdle() && jumping)
					stage.handleCollision(parent, this);
			}
			else if (stage.isIdle())
			{
				if (getState() == 3 || jumping)
					stage.handleCollision(parent, this);
				else
				{
					launch(stage.getSceneX() > x, false);
					stage.alignScene(this);
				}
			}
		}
	}
	
	public final void checkExit(Level level)
	{
		// Result 1 plays a sound and scores at the level cursor, result 0 adds to the count, and
		// other results do nothing.
		switch (Level.hitTestObjects(x + boxLeft, y + boxTop, boxWidth, boxHeight))
		{
		case 1:
			Engine.playSound(0);
			addScore(1, 10, level.getCursorX(), level.getCursorY());
			break;
		case 0:
			addCount();
			break;
		}
	}
	
	public final void checkCollision(MenuItem parent, Level level)
	{
		if (isAnimLocked())
			return;
		
		Event e;
		
		switch (phase)
		{
		case PHASE_DOCK:
			return;
		case PHASE_FLY:
			int dx1 = 0;
			int dy1 = 0;
			int dx2 = 0;
			int dy2 = 0;
			
			if (getState() == 3)
			{
				dx2 = 10240;
				if (!facingRight)
					dx1 = -10240;
			}
			if (jumping)
			{
				dx2 = 23040;
				if (!facingRight)
					dx1 = -23040;
				dy1 = -12800;
				dy2 = 12800;
			}
			
			e = level.findTriggerAt(x + boxLeft + dx1, y + boxTop + dy1, boxWidth + dx2, boxHeight + dy2);
			
			// If the widened box hits an invincible trigger, the search is repeated with the plain
			// box.
			if (e != null && e.isInvincible())
				e = level.findTriggerAt(x + boxLeft, y + boxTop, boxWidth, boxHeight);
			
			if (e != null)
			{
				boolean side = x < e.getPosX();
				boolean canTrigger = e.canBeTargeted();
				
				// An attack facing the trigger hits it. An attack facing away, or plain contact,
				// knocks the actor away if the trigger can be targeted, and the trigger turns
				// toward the actor's side.
				if ((getState() == 3 || jumping) && !e.isInvincible())
				{
					if ((facingRight && side) || (!facingRight && !side))
						e.triggerAttack(parent, x < e.getPosX());
					else if (canTrigger)
					{
						launch(side, e.isGroundType());
						e.turnTo(side);
					}
				}
				else if (canTrigger)
				{
					launch(side, e.isGroundType());
					e.turnTo(side);
				}
			}
			break;
		}
	}
	
	// Actor
	public final void checkTrigger()
	{
		if (isAnimLocked())
			return;
		
		switch (phase)
		{
		case PHASE_FLY:
			// A touched sprite knocks the actor away from the sprite's X and uses its done flag to
			// pick the animation; it is then cleared, so it hits only once.
			int i = Engine.findSprite(x + boxLeft, y + boxTop, boxWidth, boxHeight);
			if (i >= 0)
			{
				launch(Engine.getSpriteX(i) > x, Engine.isSpriteDone(i));
				Engine.clearSprite(i);
			}
			break;
		}
	}
	
	// Actor
	protected final boolean canTurn()
	{
		switch (sprite.animIndex)
		{
		case 8:
		case 7:
		case 6:
			return false;
		default:
			return true;
		}
	}
	
	private void launch(boolean right, boolean override)
	{
		// A true right means the source is to the right, so velX points left, and velY is half the
		// jump speed. A false override starts at 7 and skips the first link of the chain. drain
		// runs last.
		if (cooldown > 0)
			return;
		
		facingRight = right;
		velX = right ? -MAX_RUN_SPEED : MAX_RUN_SPEED;
		velY = -(JUMP_SPEED >> 1);
		
		prevY = y -= 4096;
		setState(2);
		
		if (override)
		{
			sprite.start(6, false);
			Engine.playSound(0);
		}
		else
		{
			sprite.start(7, false);
			Engine.playSound(0);
		}
		
		drain();
	}
}
