/*
 * Drives a player mover frame by frame: processInput reads keys and, by the inherited move state
 * from getState, sets accelerations, jumps or climbs; applyPhysics integrates speed with drag plus
 * the dash lock and cooldown timers; applyMovement sweeps the collision box through the TileScene
 * and turns wall and landing hits into numbered onEvent calls. Animation changes from onEvent and
 * updateDirection all pass through requestState, which holds states 12 and 13. updateMotion and
 * updateFrame advance frames scaled by speed or hurt time and spawn score popups and combo balls.
 * initialize must run before anything touching animator or balls; dispose clears them.
 */
import javax.microedition.lcdui.Graphics;

public final class Player extends Mover {
  /**
   * Speed scale shared by the movement constants: dash speed, the run threshold and the horizontal
   * jump speed all equal it (102400).
   */
  public static int unit = 0x19000;
  /**
   * Jump impulse, applied negated as speedY; applyMovement also treats speedY at or above it as a
   * fast fall.
   */
  private static int storedSpeedY = 235520;
  /**
   * Integer math gives 102400 / 3 = 34133; below it updateDirection picks animation 0, and
   * updateMotion scales frame rates from it.
   */
  private static final int walkThreshold = 1 * unit / 3;
  private static final int runThreshold  = unit;
  private static int kickSpeed    = 51200;
  private static int kickPower    = 235520;
  private static int kickJumpX    = 102400;
  private static int cruiseSpeed  = 71680;
  private static int skidSpeed    = 204800;
  private static int airAccel     = 409600;
  private static int dragFactor   = 102400;
  private static int peakGravity  = 512000;
  private static int climbSpeed   = 46080;
  private static int dashSpeed    = unit;
  /**
   * Dash lock (500) and dash cooldown (1000), both counted down by delta in applyPhysics.
   */
  private static int twirlDuration   = 0x1F4;
  private static int dashCooldown = 0x3E8;

  protected final int getUnit ()          { return unit; }
  protected final int getJumpVelocity ()  { return storedSpeedY; }
  protected final int getMaxFallSpeed ()  { return peakGravity; }

  public final void pause () {
    paused = true;
  }

  public final void triggerCombo () {
    // Six queued balls: the next updateFrame in move state 0 shows them and awards 50 + 100 + ...
    // + 300 = 1050.
    comboCount = 6;
  }

  /**
   * While positive, ground acceleration, drag and updateDirection are skipped; it counts down only
   * while hasTarget is set.
   */
  private int lockTimer;
  private int cooldownTimer;
  private boolean hasTarget;
  /**
   * Set by a wall kick-off; applyMovement does nothing while it is true, until event 1 or
   * updateMotion in state 2 with dirY negative and speedY not negative clears it.
   */
  private boolean hitWall;
  private int hurtTimer;
  /**
   * Level index of the last counted landing; -1 after resetState so a first landing counts.
   */
  private int lastLandingLevel;
  private int landingLevel;
  /**
   * Twenty ball animators; ballCount indexes them, so comboCount must stay at most 20.
   */
  private Animator[] balls;
  private int comboCount;
  private int flashTimer;
  private int ballCount;
  private int startX, startY;
  private boolean paused;

  private boolean finished;
  public final boolean isFinished () { return finished; }

  public final void release () {
    released = true;
  }

  public Player () {
    super (false);
    // Collision box relative to the player's position
    boxX = -10240;
    // Box spans posX - 10240 to posX + 10240 and posY - 66560 to posY, so posY is the bottom edge.
    boxY = -66560;
    boxW = 20480;
    boxH = 66560;
  }

  /**
   * Writes goal as two digits into slots 3 and 4; goal 12 gives "00-12" once getDisplayDigits
   * fills slots 0 and 1. Goals of 0 or less switch back to the short form; only 1 to 99 give two
   * decimal digits.
   */
  public final void setGoal (int goal) {
    if (goal > 0) {
      digitsLong[3] = (char)('0' + goal / 10);
      digitsLong[4] = (char)('0' + goal % 10);
      showTwoDigits = true;
      return;
    }
    showTwoDigits = false;
  }

  /**
   * Returns one of two shared arrays overwritten on each call: value 5 gives "05-12" with goal 12
   * shown, otherwise "x05". Values outside 0 to 99 produce non-digit characters.
   */
  public final char[] getDisplayDigits () {
    int val = getDisplayValue ();
    if (showTwoDigits) {
      digitsLong[0] = (char)('0' + val / 10);
      digitsLong[1] = (char)('0' + val % 10);
      return digitsLong;
    }
    digitsShort[1] = (char)('0' + val / 10);
    digitsShort[2] = (char)('0' + val % 10);
    return digitsShort;
  }
  private boolean released;

  private int bounceCount;
  private int scoreTimer;
  private boolean showTwoDigits;
  private final char[] digitsLong  = {'0', '0', '-', '0', '0'};
  private final char[] digitsShort = {'x', '0', '0'};

  /**
   * Retry is allowed only with no lock time, in move states 0 or 3, and not while animation 12 is
   * still playing.
   */
  public final boolean canRetry () {
    if (getLockTime () > 0) return false;
    switch (getState ()) {
      case 0:
      case 3:
        if (animator.state == 12 && !animator.isDone ())
          return false;
        return true;
      default:
        return false;
      }
  }

  /**
   * Maps numbered events to direction, speed and animation changes after the base class handles
   * them; every animation request still passes requestState's gate.
   */
  protected final void onEvent (int event) {
    super.onEvent (event);
    switch (event) {
      case 0:
        bounceCount = 0;
        updateDirection (true);
        break;
      case 1:
        hitWall = false;
        requestState (14, true);
        break;
      case 2:
        dir[0] = dir[1] = 0;
        requestState (speedY < 0 ? 5 : 6, true);
        break;
      case 3:
        // A landing counts only on a different level index than the last one; the third counted
        // landing sets scoreTimer to 30, which updateFrame splits into popups of 10 and 20.
        if (lastLandingLevel != landingLevel) {
          ++bounceCount;
          lastLandingLevel = landingLevel;
          scoreTimer = 10 * bounceCount;
        }
        setMoving (true);
        updateDirection (true);
        break;
      case 4:
        dir[0] = dir[1] = 0;
        setMoving (false);
        requestState (4, true);
        break;
      case 5:
        speedY = speedX = 0;
        requestState (8, false);
        break;
      }
  }
  private Animator animator;

  /**
   * Gates animation changes: in 13 nothing changes until it finishes; in 12 every request is
   * dropped, except that a finished 12 with lock time left moves to 13. Any other current state
   * accepts the request.
   */
  private final void requestState (int state, boolean force) {
    switch (animator.state) {
      case 13:
        if (!animator.isDone ()) return;
        break;
      case 12:
        if (animator.isDone ())
          if (getLockTime () > 0) {
            animator.setState (13, false);
            return;
          }
        return;
      }
    animator.setState (state, force);
  }

  public final boolean isAttacking () {
    switch (animator.state) {
      case 13: case 12:
        return true;
      default:
        return false;
    }
  }

  public final boolean isDying () {
    if (animator.state == 12)
      return true;
    return false;
  }

  /**
   * Clears in reverse of initialize; afterwards animator and balls are null, so initialize must
   * run again before use.
   */
  public final void dispose () {
    super.dispose ();
    animator = null;
    for (int i = 0; i < 20; ++i)
      balls[i] = null;
    balls = null;
    Game.unloadSprite (1, 0);
    Game.unloadSprite (23, 0);
  }

  public final void initialize () {
    // Each sprite set is loaded before the animators built from it.
    Game.loadSprite (1, 0);
    animator = new Animator (1, 0);
    // Starts in 7, the state updateDirection uses for standing still outside move state 3.
    requestState (7, true);
    Game.loadSprite (23, 0);
    balls = new Animator[20];
    for (int i = 0; i < 20; ++i)
      balls[i] = new Animator (23, 0);
  }

  /**
   * Clears timers, flags and combo state after the base reset; lastLandingLevel goes to -1 so a
   * fresh landing counts.
   */
  public final void resetState (Layer layer) {
    super.resetState (layer);
    lockTimer = cooldownTimer = 0;
    hasTarget = hitWall = false;
    comboCount = 0;
    paused = false;
    finished = false;
    released = false;
    flashTimer = 0;
    lastLandingLevel = -1;
    bounceCount = 0;
    scoreTimer = 0;
  }

  public final void activate () {
    hasTarget = true;
  }

  /**
   * Snaps to the ground and raises event 2 before a forced sweep; in state 2 the vertical move is
   * undone by restoring lastY.
   */
  public final void onUpdate (TileScene scene) {
    posY = scene.getGroundY ();
    onEvent (2);
    applyMovement (scene, true);
    if (getState () == 2)
      posY = lastY;
  }

  /**
   * Only acts from animation 14, which event 1 requests; mode 2 is the mirrored mode updateMotion
   * uses when facing left.
   */
  public final void confirm () {
    if (animator.state == 14) {
      animator.setMode (2);
      requestState (16, true);
    }
  }
  /**
   * Mirroring is skipped during 12, but state 16 is still requested and requestState may drop it.
   */
  public final void cancel () {
    if (!isDying ())
      animator.setMode (2);
    requestState (16, true);
  }

  /**
   * Picks the animation from speed, keys and dir: key 128 held stops and picks 1; standing still
   * picks 17 in state 3, else 7; nonzero dir[0] picks 2, or 15 when negative while facing left or
   * positive while facing right; holding the key against motion faster than walkThreshold picks
   * 11; then 0 below walkThreshold, 9 below runThreshold, 10 above. Example: speedX 50000, no
   * keys, dir[0] zero gives 9, since 34133 <= 50000 < 102400.
   */
  private final void updateDirection (boolean force) {
    if (Input.isHeld (128))
      speedX = 0;
    int absSpeed = Math.abs (speedX);
    int anim = 10;
    if (absSpeed == 0) {
      if (Input.isHeld (128))
        anim = 1;
      else if (getState () == 3)
        anim = 17;
      else
        anim = 7;
    }
    else if (dir[0] != 0) {
      anim = 2;
      if (dir[0] < 0) {
        if (!facingRight)
          anim = 15;
      }
      else if (dir[0] > 0)
        if (facingRight)
          anim = 15;
    }
    else if (Input.isHeld (64) && !Input.isHeld (32) && speedX > walkThreshold)
      anim = 11;
    else if (Input.isHeld (32) && !Input.isHeld (64) && speedX < -walkThreshold)
      anim = 11;
    else if (absSpeed < walkThreshold)
      anim = 0;
    else if (absSpeed < runThreshold)
      anim = 9;
    // Without force, an unchanged animation is not re-requested each frame.
    if (force || animator.state != anim)
      requestState (anim, true);
  }

  /**
   * Ignored during animations 12 and 13; an overlapping actor that is not interactable is left
   * alone, and setFacing gets true when the player stands left of it.
   */
  public final void checkInteract (Layer layer) {
    switch (animator.state) {
      case 13: case 12: return;
    }
    Actor interactable;
    if ((interactable = layer.findActorAt (posX + boxX, posY + boxY, boxW, boxH)) != null) {
      if (!interactable.isInteractable ())
        return;
      resetAll ();
      interactable.setFacing (posX < interactable.getX ());
    }
  }

  /**
   * Kind 4 sets finished and stops the player through event 5; kind 2 only reacts after that and
   * clears finished again, so the two must be met in that order. Kind 11 reacts only after
   * release().
   */
  private final void handleCollision (Canvas canvas, TileScene scene) {
    Actor collision;
    if ((collision = scene.findActorAt (posX + boxX, posY + boxY, boxW, boxH)) != null) {
        switch (collision.kind ()) {
          case 2:
            if (finished) {
              collision.onHit (canvas, false);
              finished = false;
            }
            break;
          case 4:
            collision.onHit (canvas, false);
            Sfx.play (0, false);
            finished = true;
            onEvent (5);
            break;
          case 11:
            if (released)
              collision.onHit (canvas, false);
            break;
          }
    }
  }

  /**
   * The first switch sets acceleration or small steps from keys per move state, the second handles
   * jump and climb input, the third checks whether the climbed wall has ended. Keys 64 and 32 act
   * as left and right, as state 3 shows.
   */
  public final void processInput (Canvas canvas, Layer layer) {
    TileScene scene = (TileScene)layer;
    switch (getState ()) {
      case 0:
        if (Input.isHeld (64) && !Input.isHeld (32)) {
          // The larger skidSpeed applies when speedX points against the held key. Acceleration
          // follows dir scaled by 1024: dir[1] 1024 and dir[0] 0 with speedX positive gives accelX
          // 204800, accelY 0.
          int speed = speedX > 0 ? skidSpeed : cruiseSpeed;
          accelX = dir[1] * speed >> 10;
          accelY = -(dir[0] * speed >> 10);
        }
        else if (Input.isHeld (32) && !Input.isHeld (64)) {
          int speed = speedX < 0 ? skidSpeed : cruiseSpeed;
          accelX = -(dir[1] * speed >> 10);
          accelY = dir[0] * speed >> 10;
        }
        else if (Input.isPressed (16) || Input.isPressed (128))
          handleCollision (canvas, scene);
        break;
      case 1:
        if (Input.isPressed (128) || Input.isPressed (16)) {
          // Setting lastY with posY keeps the 0x1000 step from being swept as motion; dropping
          // lets go via event 2, and key 256 jumps in the facing direction with kickJumpX.
          posY = lastY = posY + 0x1000;
          onEvent (2);
        }
        else if (Input.isPressed (256)) {
          posY = lastY = posY - 0x1000;
          jump (facingRight ? kickJumpX : -kickJumpX, -storedSpeedY);
        }
        else if (Input.isPressed (32))
          facingRight = true;
        else if (Input.isPressed (64))
          facingRight = false;
        break;
      case 2:
        if (Input.isHeld (64))
          accelX = -airAccel;
        if (Input.isHeld (32))
          accelX = airAccel;
        break;
      case 3:
        if (Input.isHeld (16) || Input.isHeld (128)) {
          // Consumes the barrier under posX when there is one, otherwise falls back to
          // handleCollision.
          Barrier barriers = scene.getBarriers ();
          int idx;
          if ((idx = barriers.indexAt (posX)) >= 0) {
            barriers.consume (idx);
            Sfx.play (0, false);
            onEvent (5);
          } else
            handleCollision (canvas, scene);
        }
        else if (Input.isHeld (64) && !Input.isHeld (32))
          accelX = -(speedX > 0 ? skidSpeed : cruiseSpeed);
        else if (Input.isHeld (32) && !Input.isHeld (64))
          accelX = speedX < 0 ? skidSpeed : cruiseSpeed;
        break;
      default:
        if (Input.isHeld (64))
          accelX = -cruiseSpeed;
        if (Input.isHeld (32))
          accelX = cruiseSpeed;
        break;
      }

    switch (getState ()) {
      case 0: case 3:
        // tryTurnAround finding a wall on the facing side turns the jump into a grab (event 4);
        // otherwise the jump keeps speedX's sign at unit speed and lifts 0x1000 off the ground.
        if (Input.isHeld (256) && !isAttacking ()) {
          if (tryTurnAround (scene) != 0)
            onEvent (4);
          else {
            jump (speedX < 0 ? -unit : (speedX > 0 ? unit : 0),
                  -storedSpeedY);
            posY = lastY = posY - 0x1000;
          }
        }
        break;
      case 4:
        // Climb speed is reset each frame, so the player stays put unless 256 or 128 is held;
        // pressing away from the facing side lets go through event 2.
        speedY = 0;
        if (Input.isHeld (256))
          speedY = -climbSpeed;
        else if (Input.isHeld (128))
          speedY = climbSpeed;
        else if (Input.isHeld (64)) {
          if (facingRight) {
            onEvent (2);
            facingRight = false;
          }
        }
        else if (Input.isHeld (32)) {
          if (!facingRight) {
            onEvent (2);
            facingRight = true;
          }
        }
        break;
        }
        switch (getState ()) {
          case 4:
            // Probes one step toward the facing side at the box top; a zero result, which
            // tryTurnAround also treats as no wall, means the wall has ended, so the player kicks
            // off and hitWall pauses applyMovement.
            if (scene.sweep (posX + boxX, posY - 66560, posX + boxX + (facingRight ? 1 : -1), posY - 66560, boxW, 0x5000, 0, 0, false, hitInfo, false, false, false) == 0) {
              hitWall = true;
              jump (facingRight ? kickSpeed : -kickSpeed, -kickPower);
            }
        }
  }

  protected final void stopHorizontal () {
    switch (getState ()) {
      case 1: case 4: case 5:
        accelX = 0;
        break;
    }
    if (animator.state == 1)
      accelX = 0;
  }
  protected final void stopVertical ()    {
    switch (getState ()) {
      case 1: case 3: case 4: case 5:
        accelY = 0;
        break;
    }
  }

  /**
   * Ground states skip speed changes during a dash lock; otherwise acceleration is scaled by delta
   * / 1000, and with no acceleration drag pulls speed toward zero without crossing it. Example:
   * speedX 50000, delta 100 loses 102400 * 100 / 1000 = 10240, leaving 39760. With accelerations
   * up to 409600 the product fits an int only while delta stays below about 5243.
   */
  protected final void applyPhysics (boolean canJump, int delta) {
    switch (getState ()) {
      case 0: case 3:
        if (lockTimer > 0) break;
        if (accelX != 0)
          speedX += accelX * delta / 1000;
        else if (speedX > 0) {
          speedX -= dragFactor * delta / 1000;
          if (speedX < 0)
            speedX = 0;
        }
        else if (speedX < 0) {
          speedX += dragFactor * delta / 1000;
          if (speedX > 0)
            speedX = 0;
        }
        break;
      default:
        speedX += accelX * delta / 1000;
        break;
    }
    // Timers and dashing run only after activate(). A dash sets the cooldown to 1000 and the lock
    // to 500 and moves at 102400; when the lock runs out speedX drops to zero.
    if (hasTarget) {
      if (cooldownTimer > 0)
        cooldownTimer -= delta;
      if (lockTimer > 0
       && (lockTimer -= delta) <= 0)
        speedX = 0;
      switch (getState ()) {
        case 0: case 3:
          if (canJump && Input.isPressed (16) && cooldownTimer <= 0) {
            cooldownTimer = dashCooldown;
            lockTimer = twirlDuration;
            requestState (3, true);
            speedX = facingRight ? dashSpeed : -dashSpeed;
          }
        }
    }
  }
  protected final void moveVertical (int delta) {
      speedY += accelY * delta / 1000;
  }

  public final void setFrame (int frame) {
    animator.setFrame (frame);
  }

  protected final void updateMotion (int dirY, int delta) {
    switch (getState ()) {
      case 0: case 3:
        if (lockTimer <= 0)
          updateDirection (false);
        break;
      case 2:
        requestState (speedY < 0 ? 5 : 6, true);
        // Clearing hitWall here lets applyMovement sweep again.
        if (dirY < 0 && speedY >= 0) {
          requestState (6, true);
          hitWall = false;
        }
        break;
      case 5:
        // After animation 5 finishes the player resumes through event 0 or 3; resuming in move
        // state 3 also adds a combo ball.
        if (animator.isDone ())
          switch (getMoveState ()) {
            case 0:
              onEvent (0);
              break;
            case 3:
              onEvent (3);
              ++comboCount;
            }
    }
    switch (getState ()) {
      case 0: case 3:
        int speed = Math.abs (speedX);
        switch (animator.state) {
          case 0:
            // Integer steps: the factor stays 1 below 68266, twice walkThreshold. In animation 9
            // it becomes 2 only at speed 102400.
            delta *= 1 + (speed / walkThreshold) / 2;
            break;
          case 9:
            delta *= 1 + (speed - walkThreshold) / (runThreshold - walkThreshold);
            break;
          }
          break;
      case 4:
        // Flips the animation when the climbing direction differs from dirY, and scales frames by
        // |speedY| / climbSpeed, so holding still freezes the frame.
        if (dirY <= 0) {
          if (speedY > 0)
            animator.flip ();
        }
        else if (speedY <= 0)
          animator.flip ();
        delta = delta * Math.abs (speedY) / climbSpeed;
    }
    animator.setMode (facingRight ? 0 : 2);
    setFrame (delta);
  }

  /**
   * Hurt time plays frames 5/4 as fast: delta 40 becomes 50.
   */
  public final void updateFrame (Canvas canvas, TileScene scene, boolean paused, int delta) {
    if (hurtTimer > 0) {
      hurtTimer -= delta;
      delta = delta * 5 >> 2;
    }
    // Pending landing score is paid as a fixed 10 plus the rest in a second popup 20 higher.
    if (scoreTimer > 0) {
      spawnScore (10, 0, scene.getCenterX (), scene.getCenterY ());
      if (scoreTimer - 10 > 0)
        spawnScore (scoreTimer - 10, 1, scene.getCenterX (), scene.getCenterY () - 20);
      scoreTimer = 0;
    }
    switch (getState ()) {
      case 0:
        // Combos are only shown in move state 0: the count is latched, score is 50 per position (3
        // balls give 50 + 100 + 150 = 300), and each ball starts at span * i / ballCount so they
        // run out of phase; span 12 with 3 balls gives frames 0, 4, 8.
        if (comboCount > 0) {
          ballCount = comboCount;
          comboCount = 0;
          flashTimer = 3000;
          startX = posX;
          startY = posY;
          int score = 0;
          for (int i = 0; i < ballCount; ++i) {
            score += (i + 1) * 50;
            if (Settings.difficulty == 1) balls[i].setState (4, true);
            else if (Settings.difficulty == 2) balls[i].setState (3, true);
            else balls[i].setState (2, true);
            int frame = balls[i].getSpan () * i / ballCount;
            balls[i].setFrame (frame);
          }
          spawnBalls (ballCount, score, scene.getCenterX (), scene.getCenterY ());
          Sfx.play (0, false);
        }
        break;
    }
    if (flashTimer > 0) {
      for (int i = 0; i < ballCount; ++i)
        balls[i].setFrame (delta);
      // The paused field set by pause() freezes the countdown, not the paused parameter.
      if (!this.paused)
        flashTimer -= delta;
    }
    // An unfinished animation 12 ignores the paused argument and keeps advancing.
    if (animator.state == 12 && !animator.isDone ()) {
      super.updateFrame (canvas, scene, false, delta);
    } else {
      super.updateFrame (canvas, scene, paused, delta);
    }
  }

  // Sweeps sideways at head height; on a wall hit in the facing direction, snaps to it and stops.
  private final int tryTurnAround (TileScene scene) {
    int hit = 0;
    // Width is (20480 + 40960 >> 1) - 1024 = 29696, since + binds tighter than >>.
    if (facingRight)
      hit = scene.sweep (posX - 0x5000, posY - 66560, posX + boxX, posY - 66560, (boxW + 2 * 0x5000 >> 1) - 0x400, 0x5000, 0, 0, false, hitInfo, false, false, false);
            else
      hit = scene.sweep (posX + boxX, posY - 66560, posX - 0x5000, posY - 66560, (boxW + 2 * 0x5000 >> 1) - 0x400, 0x5000, 0, 0, false, hitInfo, false, false, false);
    // Hit 1 counts only when facing right and hit 2 only when facing left, else 0 is returned; a
    // match snaps posX one unit from the contact and stops the player.
    switch (hit) {
      case 1:
                if (!facingRight) return 0;
                posX = lastX = hitInfo[0] + boxX - 1;
                speedY = speedX = 0;
                break;
            case 2:
                if (facingRight) return 0;
                posX = lastX = hitInfo[0] - boxX + 1;
                speedY = speedX = 0;
    }
    return hit;
  }

  /**
   * States 0 and 2 sweep the box from the last to the current position; state 3 stays on
   * getCeilingY while something lies one unit below.
   */
  public final void applyMovement (TileScene scene, boolean force) {
    if (hitWall) return;
    switch (getState ()) {
      case 0: case 2:
        boolean fastFall = speedY >= storedSpeedY;
        int hit = scene.sweep (lastX + boxX, lastY + boxY, posX + boxX, posY + boxY, boxW, boxH, speedX, speedY, getState () == 0, hitInfo, true, fastFall, force);
        // hitInfo[2] equal to 1 marks a grounded contact; only ungrounded, non-attacking air hits
        // try to grab the wall.
        boolean grounded = hitInfo[2] == 1;
        switch (hit) {
          case 1:
            // Side hits leave a 1024 gap from the contact and stop horizontal motion.
            posX = lastX = hitInfo[0] + boxX - 1024;
            speedX = 0;
            if (getState () == 2 && !grounded && !isAttacking ())
              if (tryTurnAround (scene) != 0) {
                speedY = speedX = 0;
                onEvent (4);
              }
            break;
          case 2:
            posX = lastX = hitInfo[0] - boxX + 1024;
            speedX = 0;
            if (getState () == 2 && !grounded && !isAttacking ())
              if (tryTurnAround (scene) != 0) {
                speedY = speedX = 0;
                onEvent (4);
              }
            break;
          case 4:
            speedY = 0;
            posY = scene.getCeilingY ();
            // landingLevel feeds the landing count in onEvent(3).
            landingLevel = scene.getLevelIndex ();
            onEvent (3);
            break;
        }
        break;
      case 3:
        posY = scene.getCeilingY ();
        // A zero result one unit below means no support, so the player starts falling via event 2.
        if (scene.sweep (posX + boxX, posY + boxY, posX + boxX, posY + boxY + 1, boxW, boxH, speedX, speedY, false, hitInfo, false, false, force) == 0) {
          onEvent (2);
          return;
        }
        posY = scene.getCeilingY ();
      break;
    }
  }

  /**
   * Delegates per state: ground handling in 0, gravity in 2; a successful climb move that leaves
   * the ground raises event 0.
   */
  public final void handleEvent (TileScene scene) {
    switch (getState ()) {
      case 0:
        super.handleEvent (scene);
        break;
      case 2:
        super.applyGravity (scene);
        break;
      case 4:
              if (tryMove (scene, false))
                if (!isGrounded ())
                  onEvent (0);
    }
  }

  public final void paintState (Graphics graphics, int cameraX, int cameraY) {
    animator.paint (graphics, cameraX, cameraY);
  }

  public final void paintBalls (Graphics graphics, int cameraX, int cameraY) {
    if (flashTimer > 0) {
      // The row is centred on the combo start: 4 balls with startX - cameraX = 102400 start at
      // 61440 and step 20480, painting at 60, 80, 100 and 120 after >> 10. The y shift applies
      // after the subtraction.
      int startPixelX = startX - cameraX - (ballCount * 20480 >> 1);
      int startPixelY = startY - cameraY >> 10;
      for (int i = 0; i < ballCount; ++i) {
        balls[i].paint (graphics, startPixelX >> 10, startPixelY);
        startPixelX += 20480;
      }
    }
  }

  /**
   * Probe result 0 plays feedback and sets hurtTimer to 10000, which speeds frames in updateFrame
   * until it runs out; result 1 calls enter().
   */
  public final void onTap (Canvas canvas) {
    switch (Layer.probe (posX + boxX, posY + boxY, boxW, boxH)) {
      case 0:
        Canvas.pulse (570360201);
        Sfx.play (0, false);
        hurtTimer = 0x2710;
        break;
      case 1:
        enter ();
    }
  }


  /**
   * Stops the player, drops target and link, requests falling, then 12 without force; once in 12,
   * requestState drops later requests.
   */
  private final void resetAll () {
    clearTarget ();
    speedX = 0;
    clearLink ();
    onEvent (2);
    requestState (12, false);
  }

  /**
   * Ignored during 12 and 13. An off trigger that cannot be used is skipped, and one that can is
   * only used while a dash lock runs; otherwise overlap resets the player and fires the trigger.
   */
  public final void checkTrigger (Trigger trigger) {
    switch (animator.state) {
      case 13: case 12: return;
    }
    if (trigger.overlaps (posX + boxX, posY + boxY, posX + boxX + boxW, posY + boxY + boxH)) {
      if (!trigger.isOn ()) {
        if (!trigger.canUse ())
          return;
        if (lockTimer > 0) {
          trigger.use ();
          return;
        }
      }
      resetAll ();
      trigger.fire ();
    }
  }

  /**
   * Animations 1 and 8 lower the box top by 0x7800, so 66560 tall becomes 35840; resetAll runs
   * only when the box overlaps the yMin to yMax band.
   */
  public final void checkVisible (int yMin, int yMax) {
    int mtop = boxY, mheight = boxH;
    switch (animator.state) {
      case 1: case 8:
        mtop += 0x7800;
        mheight -= 0x7800;
        break;
    }
    if (posY + mtop > yMax)
      return;
    if (posY + mtop + mheight < yMin)
      return;
    resetAll ();
  }
}
