/*
 * Models one enemy: its type picks a sprite, a hit count and a state machine that updateWithForce
 * steps through idle, move, attack, dying and dead. Positions, speeds and box offsets are fixed
 * point with 10 fraction bits, so x >> 10 gives pixels. The order of calls is: build the actors,
 * call place() to drop each onto ground and set its walk range, then call update() and paint()
 * every frame. triggerAttack() and pickAt() serve hit testing, and release() frees the sprite
 * block as the last call. The bat boss owns five pooled type 1 actors, revives them in turn and
 * passes every call on to them.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor {
   /**
    * States advance in update(): idle and move are the live states, and STATE_ATTACK, entered from
    * triggerAttack, costs one hit when its animation ends.
    */
   public static final int STATE_IDLE = 0;

   public static final int STATE_MOVE = 1;

   public static final int STATE_ATTACK = 2;

   public static final int STATE_DYING = 3;

   public static final int STATE_DEAD = 4;

   /**
    * Only this value sets facingLeft in the constructor; any other facing value leaves the actor
    * facing right.
    */
   public static final int DIR_LEFT = 2;

   /**
    * Type codes index every per-type table below, so each table needs at least 14 entries.
    */
   public static final int TYPE_BAT = 0;

   public static final int TYPE_ZOMBIE_1 = 1;

   public static final int TYPE_OWL_1 = 2;

   public static final int TYPE_BIRD = 3;

   public static final int TYPE_WEREWOLF = 4;

   public static final int TYPE_CYCLOPS = 5;

   public static final int TYPE_SPIDER = 6;

   public static final int TYPE_SKELETON = 7;

   public static final int TYPE_GHOST = 8;

   public static final int TYPE_BAT_BOSS = 9;

   public static final int TYPE_EYE = 10;

   public static final int TYPE_OWL_2 = 11;

   public static final int TYPE_DINO = 12;

   public static final int TYPE_BEE = 13;

   // Per-type bounding box offsets in 1/1024 pixel units, filled when an actor of the type is created
   private static final int[] OFF_LEFT = new int[14];

   private static final int[] OFF_RIGHT = new int[14];

   private static final int[] OFF_TOP = new int[14];

   private static final int[] OFF_BOTTOM = new int[14];

   /**
    * Block and sub-block ids for each type, passed to Game.loadBlock and to the Animator
    * constructor.
    */
   private static final int[] SPRITE_IDS = { 5, 3, 19, 4, 24, 3, 6, 10, 8,
         9, 11, 22, 3, 3 };

   private static final int[] SUBSPRITE_IDS = { 0, 4, 0, 0, 0, 1, 0, 0, 0,
         0, 0, 0, 2, 3 };

   /**
    * Index of the looping animation a type shows while idle or walking; every return to STATE_IDLE
    * replays it.
    */
   private static final int[] TYPE_FLY = { 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0,
         0, 2, 0 };

   /**
    * Animation played by kill(); spider, skeleton and bat boss loop it again once dead. The -1
    * entries belong to ghost and eye, which triggerAttack never kills.
    */
   private static final int[] TYPE_DYING = { 1, 9, 1, 1, 1, 9, 2, 6, -1, 3,
         -1, 1, 9, 9 };

   /**
    * Animation that triggerAttack plays for the types that enter STATE_ATTACK.
    */
   private static final int[] TYPE_KILL = { 2, 7, -1, -1, -1, 7, 1, -1, -1, 2,
         -1, -1, 7, 7 };

   /**
    * Animation that turn() plays once, also used by bird, cyclops, dino and bat boss for their own
    * attacks; -1 makes turn() do nothing.
    */
   private static final int[] TYPE_ATTACK = { -1, 8, -1, 3, -1, 4, -1, -1, 1, 1,
         -1, -1, 4, 8 };

   /**
    * Hits a type takes: update() decrements remaining once per finished STATE_ATTACK animation and
    * calls kill() at zero.
    */
   private static final int[] TYPE_HITS = { 1, 3, 1, 1, 1, 3, 1, 3, -1, 3, -1,
         1, 3, 3, 3 };

   /**
    * Pixels added to each side of a type's box; the eye's -16 narrows its box by 16 pixels on each
    * side, as traced in the constructor.
    */
   private static final int[] TYPE_INSET = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -16,
         0, 0, 0, 0 };

   /**
    * Scratch output for the hit tests in place(). It is shared by all actors, so hitResult[1] is
    * read right after the trace that filled it.
    */
   private static final int[] hitResult = new int[5];

   /**
    * Fixed-point downward acceleration for falling deaths: 512000 >> 10 is 500 pixels per 1000
    * units of period, applied per 1000 units of period.
    */
   private static int GRAVITY = 512000;

   /**
    * Horizontal speed of a knocked-back death: 40960 >> 10 is 40 pixels per 1000 units of period.
    */
   private static int KNOCKBACK_SPEED = 40960;

   /**
    * Initial upward speed of that death, -200 pixels per 1000 units, before GRAVITY turns it
    * around.
    */
   private static int BOUNCE_SPEED = -204800;

   private final int type;

   private int x;

   private int y;

   /**
    * Walk bounds in fixed point. place() sets them from the ground piece it finds, move() clamps x
    * between them, and the visibility tests compare the scroll against them.
    */
   private int left;

   private int right;

   /**
    * Bird shot interval range in period units, taken from the intensity constructor argument.
    */
   private int INTERVAL_MAX;

   private int INTERVAL_MIN;

   /**
    * Time in period units since the current phase began; update() adds period on every call and
    * resets it on phase changes.
    */
   private int elapsed;

   /**
    * Countdown set to 3000 when an enraged actor survives a hit; while it is positive, paint()
    * blinks and isHarmful() is true for the cyclops.
    */
   private int flashTimer;

   /**
    * Hits left before kill(); it starts from TYPE_HITS, and enrage() raises it to 12.
    */
   private int remaining;

   private boolean facingLeft;

   /**
    * Set by the constructor and by paint() whenever the actor is drawn. update() and pickAt() skip
    * actors without it, except birds, which are always updated.
    */
   private boolean active;

   /**
    * Wait in period units before the next action. Its meaning depends on type: the bird's shot,
    * the cyclops's pause or the dino's attack.
    */
   private int delay;

   private int speedX;

   private int speedY;

   private Animator sprite;

   /**
    * Bat boss only: five type 1 actors kept as a pool, in which STATE_DEAD marks a free slot.
    */
   private Actor[] children;

   private int state;

   /**
    * Keeps notifyKilled from firing more than once through kill().
    */
   private boolean notified;

   private boolean enraged;
   
   /**
    * Cyclops pause before it may attack again, cut from 4000 to 3000 once enraged.
    */
   private int pauseTime() {
      if (this.enraged) {
         return 3000;
      }
      return 4000;
   }

   public final int getType() {
      return this.type;
   }

   public final boolean isDead() {
      if (this.state == STATE_DEAD) {
         return true;
      }
      return false;
   }

   public final int getX() {
      return this.x;
   }

   public final int getY() {
      return this.y;
   }

   public final void setX(int x) {
      this.x = x;
   }

   public final int getRemaining() {
      return this.remaining;
   }

   public final void stopMoving() {
      this.speedX = 0;
   }

   /**
    * 20480 is the default walk speed, 20 pixels per 1000 units of period; move() scales it by
    * period / 1000.
    */
   public final void startMoving() {
      this.speedX = 20480;
   }

   public Actor(int type, int xPos, int yPos, int facing) {
       this(type, xPos, yPos, facing, 0);
   }

   /**
    * Builds an actor in STATE_IDLE with its sprite loaded. The block is loaded before the Animator
    * is made, and Animator.bounds is read right after this sprite's load() to set the type's box
    * offsets, so the most recently created actor of a type defines the box for every actor of that
    * type.
    */
   public Actor(int type, int xPos, int yPos, int facing, int intensity) {
      this.type = type;
      this.x = xPos;
      this.y = yPos;
      this.enraged = false;
      this.flashTimer = 0;
      this.notified = false;
      // Only bat, type 1 and cyclops start walking at the default speed; the rest stand still
      // until something sets speedX.
      switch (this.type) {
      case TYPE_BAT:
      case TYPE_ZOMBIE_1:
      case TYPE_CYCLOPS:
         this.speedX = 20480;
         break;
      default:
         this.speedX = 0;
      }
      this.speedY = 0;
      this.facingLeft = false;
      if (facing == DIR_LEFT) {
         this.facingLeft = true;
      }
      Game.loadBlock(SPRITE_IDS[this.type], SUBSPRITE_IDS[this.type]);
      this.sprite = new Animator(SPRITE_IDS[this.type],
            SUBSPRITE_IDS[this.type]);
      // The werewolf's starting loop depends on difficulty: 1 plays animation 4, 2 plays 3, and
      // anything else plays its TYPE_FLY entry. On level 12 this is overridden below with
      // animation 2.
      if (this.type == TYPE_WEREWOLF) {
         if (Settings.difficulty == 1) {
            this.sprite.play(4, true);
         } else if (Settings.difficulty == 2) {
            this.sprite.play(3, true);
         } else {
            this.sprite.play(TYPE_FLY[this.type], true);
         }
      } else {
         this.sprite.play(TYPE_FLY[this.type], true);
      }
      this.sprite.setFlip(this.facingLeft ? 2 : 0);
      this.sprite.load();
      // Shift binds looser than minus, so this is (bounds - inset) << 10. With bounds[0] at -8 and
      // the eye's inset of -16 it gives 8 << 10, and bounds[2] at 20 gives (20 - 16) << 10, a box
      // 16 pixels narrower on each side.
      OFF_LEFT[this.type] = Animator.bounds[0] - TYPE_INSET[this.type] << 10;
      OFF_TOP[this.type] = Animator.bounds[1] << 10;
      OFF_RIGHT[this.type] = Animator.bounds[2] + TYPE_INSET[this.type] << 10;
      OFF_BOTTOM[this.type] = Animator.bounds[3] << 10;
      this.remaining = TYPE_HITS[this.type];
      this.state = STATE_IDLE;
      this.elapsed = 0;
      this.active = true;
      switch (this.type) {
      case TYPE_BIRD:
         // Intensity 0 picks a random shot interval between 8000 and 10000; any other value fixes
         // it, so intensity 3 gives 3000 for both bounds.
         if (intensity == 0) {
            this.INTERVAL_MIN = 8000;
            this.INTERVAL_MAX = 10000;
         } else {
            this.INTERVAL_MIN = this.INTERVAL_MAX = intensity * 1000;
         }
         this.delay = RandomUtil.range(this.INTERVAL_MIN,
               this.INTERVAL_MAX);
         break;
      case TYPE_WEREWOLF:
         if (GameController.getCurrentLevel() == 0xc) {
            this.sprite.play(2, true);
         }
         break;
      case TYPE_CYCLOPS:
         this.delay = pauseTime();
         break;
      case TYPE_BAT_BOSS:
         // Children start dead so that they count as free slots; the boss revives them one at a
         // time from update().
         this.children = new Actor[5];
         for (int n = 0; n < 5; ++n) {
            this.children[n] = new Actor(TYPE_ZOMBIE_1, this.x, this.y, facing);
            this.children[n].state = STATE_DEAD;
         }
         break;
      case TYPE_DINO:
         this.delay = RandomUtil.range(2000, 2000);
      }
   }

   public final boolean isShooter() {
      switch (this.type) {
      case TYPE_BAT:
      case TYPE_BIRD:
         return true;
      default:
         return false;
      }
   }

   /**
    * Switches to the enraged variant with 12 hits and speed 0xf000, which is 60 pixels per 1000
    * units and three times the default 20480. It also starts a fresh, shorter pause; from then on
    * smoke is twice as fast and every surviving hit starts a blinking flash.
    */
   public final void enrage() {
      this.sprite.setVariant(3, 0);
      this.enraged = true;
      this.remaining = 12;
      this.speedX = 0xf000;
      this.delay = pauseTime();
   }
   
   // Drops the actor onto the ground below it and limits its walking range to that ground piece
   public final void place(Layer layer, Barrier[] blockers) {
      // Start from the actor's own box, so ghosts keep a range spanning their box, as do actors
      // that hit nothing below and have no blockers.
      this.left = this.x + OFF_LEFT[this.type];
      this.right = this.x + OFF_RIGHT[this.type];
      switch (this.type) {
      case TYPE_GHOST:
         break;
      default:
         // Casts a ray straight down from (x, y) over rowCount << 2 units; a hit gives the ground
         // piece's ends as walk bounds and its row as the new y.
         if (layer.hitTest(this.x, this.y, this.x, this.y + (layer.getRowCount() << 2),
               hitResult)) {
            int index = layer.getHitIndex();
            this.left = layer.getHitX(index);
            this.right = layer.getHitY(index);
            this.y = layer.getHitRow(index);
         } else if (blockers != null) {
            // Each blocker is traced with the actor's box size; only a result of 4 counts as a
            // landing, and the first blocker that returns it wins.
            int hitFlags = 0x0;
            for (int n = 0; n < blockers.length; ++n) {
               hitFlags = blockers[n].trace(null, this.x, this.y,
                     this.x,
                     this.y + (layer.getRowCount() << 2),
                     OFF_RIGHT[this.type] - OFF_LEFT[this.type],
                     OFF_BOTTOM[this.type] - OFF_TOP[this.type],
                     0x0, hitResult, false, false, true);
               if (hitFlags == 4) {
                  this.left = blockers[n].getLeft();
                  this.right = blockers[n]
                        .getRight();
                  this.y = hitResult[1];
                  break;
               }
            }
            // hitFlags holds only the last blocker's result, so placement fails unless some
            // blocker returned 4. An empty blocker array also ends here with hitFlags 0 and
            // throws.
            if (hitFlags != 4) {
               throw new RuntimeException(
                     "Cannot find place for enemy, type=" + this.type);
            }
         }
         break;
      }
      // The bat boss places its pooled children too, each with its own downward search.
      switch (this.type) {
      case TYPE_BAT_BOSS:
         for (int n = 0; n < 5; ++n) {
            this.children[n].place(layer, blockers);
         }
         break;
      }
   }

   /**
    * Must be the actor's last call: sprite becomes null, and update() and paint() dereference it.
    * The boss also releases and drops its five children.
    */
   public final void release() {
      this.sprite = null;
      Game.unloadBlock(SPRITE_IDS[this.type], SUBSPRITE_IDS[this.type]);
      switch (this.type) {
      case TYPE_BAT_BOSS:
         for (int n = 0; n < 5; ++n) {
            this.children[n].release();
            this.children[n] = null;
         }
         this.children = null;
         break;
      }
   }

   /**
    * Returns a bat boss's first overlapping child, or else this actor if its box overlaps the
    * rectangle at (left, top); right and bottom act as width and height added to that corner. Only
    * IDLE and MOVE actors can be picked, and an inactive actor returns null without testing its
    * children.
    */
   public final Actor pickAt(int left, int top, int right, int bottom) {
      if (!this.active) {
         return null;
      }
      switch (this.type) {
      case TYPE_BAT_BOSS:
         for (int n = 0; n < 5; ++n) {
            Actor remnant = this.children[n].pickAt(left, top,
                  right, bottom);
            if (remnant != null) {
               return remnant;
            }
         }
         break;
      }
      switch (this.state) {
      case STATE_IDLE:
      case STATE_MOVE:
         int offsetLeft, offsetRight;
         // Facing left mirrors the box around x: with OFF_LEFT -8192 and OFF_RIGHT 16384 the edges
         // become -16384 and 8192.
         if (!this.facingLeft) {
            offsetLeft = OFF_LEFT[this.type];
            offsetRight = OFF_RIGHT[this.type];
         } else {
            offsetRight = -OFF_LEFT[this.type];
            offsetLeft = -OFF_RIGHT[this.type];
         }
         if (this.x + offsetRight < left) {
            return null;
         }
         if (this.x + offsetLeft > left + right) {
            return null;
         }
         if (this.y + OFF_BOTTOM[this.type] < top) {
            return null;
         }
         if (this.y + OFF_TOP[this.type] > top + bottom) {
            return null;
         }
         return this;
      default:
         return null;
      }
   }

   /**
    * Starts a hit on an actor in IDLE or MOVE; actors in other states and unlisted types (ghost,
    * eye) ignore it. Most types enter STATE_ATTACK and lose a hit in update() when the TYPE_KILL
    * animation ends, while owls, bird and werewolf die at once. skipDeath only selects the flip: 0
    * when true, 2 when false.
    */
   public final void triggerAttack(Canvas stage, boolean skipDeath) {
      switch (this.state) {
      case STATE_IDLE:
      case STATE_MOVE:
         switch (this.type) {
         case TYPE_BAT:
         case TYPE_ZOMBIE_1:
         case TYPE_CYCLOPS:
         case TYPE_DINO:
         case TYPE_BEE:
            this.state = STATE_ATTACK;
            this.sprite.play(TYPE_KILL[this.type], false);
            this.sprite.setFlip(skipDeath ? 0 : 2);
            break;
         case TYPE_OWL_1:
         case TYPE_BIRD:
         case TYPE_WEREWOLF:
         case TYPE_OWL_2:
            this.kill(stage);
            break;
         case TYPE_SPIDER:
         case TYPE_BAT_BOSS:
            this.state = STATE_ATTACK;
            this.sprite.play(TYPE_KILL[this.type], false);
            break;
         // The skeleton picks its hit animation from its hits left: 3 plays 1, 2 plays 3 and 1
         // plays 5; any other count leaves the sprite unchanged.
         case TYPE_SKELETON:
            this.state = STATE_ATTACK;
            switch (this.remaining) {
            case 1:
               this.sprite.play(5, false);
               return;
            case 2:
               this.sprite.play(3, false);
               return;
            case 3:
               this.sprite.play(1, false);
               return;
            default:
               return;
            }
         default:
            return;
         }
         return;
      default:
         return;
      }
   }

   private void kill(Canvas stage) {
      // Owls report when they start dying; everything else reports its kill once
      switch (this.type) {
      case TYPE_OWL_1:
      case TYPE_OWL_2:
         stage.notifyDying(this);
         break;
      default:
         if (!this.notified) {
            this.notified = true;
            stage.notifyKilled(this);
         }
         break;
      }
      // Bat and bird play a one-shot animation. The falling types are thrown off with physics and
      // the werewolf is dead at once. Spider, skeleton and bat boss play an animation that stays
      // as a corpse.
      switch (this.type) {
      case TYPE_BAT:
      case TYPE_BIRD:
         this.state = STATE_DYING;
         this.sprite.play(TYPE_DYING[this.type], false);
         Sfx.play(0, false);
         break;
      case TYPE_ZOMBIE_1:
      case TYPE_CYCLOPS:
      case TYPE_DINO:
      case TYPE_BEE:
         this.state = STATE_DYING;
         this.sprite.setFlip(0);
         this.sprite.play(TYPE_DYING[this.type], true);
         // move() walks toward larger x when facing left, so this throw always runs opposite to
         // the walking direction.
         this.speedX = this.facingLeft ? -KNOCKBACK_SPEED : KNOCKBACK_SPEED;
         this.speedY = BOUNCE_SPEED;
         break;
      case TYPE_OWL_1:
      case TYPE_OWL_2:
         this.state = STATE_DYING;
         this.sprite.play(TYPE_DYING[this.type], false);
         break;
      case TYPE_WEREWOLF:
         this.state = STATE_DEAD;
         break;
      case TYPE_SPIDER:
      case TYPE_SKELETON:
      case TYPE_BAT_BOSS:
         this.state = STATE_DYING;
         Sfx.play(0, false);
         this.sprite.play(TYPE_DYING[this.type], false);
         break;
      }
   }

   /**
    * The player counts as ahead when on the side move() walks toward (larger x when facing left)
    * and within 30720, which is 30 pixels, vertically.
    */
   private boolean isTargetAhead(Mover player) {
      if (((this.facingLeft && this.x < player.getX()) || (!this.facingLeft && this.x > player
            .getX()))
            && Math.abs(this.y - player.getY()) < 30720) {
         return true;
      }
      return false;
   }

   /**
    * Moves by speedX * dt / 1000; at 20480 and dt 50 that is 1024, one pixel. Facing left grows x
    * and facing right shrinks it; reaching a bound clamps x there and reverses the facing, so the
    * actor paces between left and right.
    */
   private void move(int dt) {
      if (this.facingLeft) {
         this.x += this.speedX * dt / 1000;
         if (this.x > this.right) {
            this.x = this.right;
            this.facingLeft = false;
         }
      } else {
         this.x -= this.speedX * dt / 1000;
         if (this.x < this.left) {
            this.x = this.left;
            this.facingLeft = true;
         }
      }
      this.sprite.setFlip(this.facingLeft ? 2 : 0);
   }
   
   /**
    * Plays the type's TYPE_ATTACK animation once and sets the facing. Bird and eye never turn,
    * types with -1 ignore the call, and a repeat call while that animation is current does
    * nothing.
    */
   public final void turn(boolean facingLeft) {
      switch (this.type) {
      case TYPE_BIRD:
      case TYPE_EYE:
         return;
      default:
         if (TYPE_ATTACK[this.type] >= 0
               && this.sprite.current != TYPE_ATTACK[this.type]) {
            this.state = STATE_MOVE;
            this.sprite.play(TYPE_ATTACK[this.type], false);
            this.sprite.setFlip(facingLeft ? 0 : 2);
            this.facingLeft = facingLeft;
            switch (this.type) {
            case TYPE_ZOMBIE_1:
            case TYPE_CYCLOPS:
            case TYPE_DINO:
            case TYPE_BEE:
               Sfx.play(0, false);
               break;
            case TYPE_GHOST:
               Sfx.play(0, false);
               break;
            }
         }
         break;
      }
   }

   /**
    * Smoke starts 40 pixels ahead on the walking side and 27 pixels up, and moves that way at
    * 0xf000, doubled when enraged.
    */
   private void spawnEffect() {
      int power = this.enraged ? 0x1e000 : 0xf000;
      Effects.spawnSmoke(this.facingLeft ? this.x - -40960
            : this.x - 40960, this.y - 27648,
            this.facingLeft ? power : -power);
   }
   
   /**
    * Birds are updated even while inactive, because forceUpdate is true only for them.
    */
   public final void update(Canvas stage, Layer terrain, Mover player, int period) {
      this.updateWithForce(stage, terrain, player, period, this.type == TYPE_BIRD);
   }

   public final void updateWithForce(Canvas stage, Layer terrain, Mover player, int period,
         boolean forceUpdate) {
      if (!forceUpdate && !this.active) {
         return;
      }
      // flashTimer runs down only for enraged actors; it may end below zero, which counts as not
      // flashing.
      if (this.enraged && this.flashTimer > 0) {
         this.flashTimer -= period;
      }
      this.elapsed += period;
      switch (this.state) {
      case STATE_IDLE:
         switch (this.type) {
         case TYPE_BAT:
         case TYPE_ZOMBIE_1:
            this.move(period);
            break;
         case TYPE_BIRD:
            // Bird cycle: wait out delay in idle, play the attack animation in MOVE, and when it
            // ends fire a bullet and draw a new delay.
            if (this.elapsed >= this.delay) {
               this.sprite.play(TYPE_ATTACK[this.type], false);
               this.state = STATE_MOVE;
               this.elapsed = 0;
            }
            break;
         case TYPE_CYCLOPS:
            // Cyclops idle: go back to the walk loop once an attack animation ends, keep walking
            // and count delay down. When the player is ahead and the pause is over, it enters MOVE
            // with a wait of 1000 to 2000, or exactly 1000 when enraged.
            if (this.sprite.current == TYPE_ATTACK[this.type]
                  && this.sprite.isFinished()) {
               this.sprite.play(TYPE_FLY[this.type], true);
            }
            this.move(period);
            // Counting stops once delay is negative, so it settles between -period and -1 instead
            // of drifting toward overflow.
            if (this.delay >= 0) {
               this.delay -= period;
            }
            if (this.isTargetAhead(player) && this.delay < 0) {
               this.sprite.play(TYPE_FLY[TYPE_DINO], true);
               this.state = STATE_MOVE;
               this.elapsed = 0;
               this.delay = RandomUtil.range(1000,
                     this.enraged ? 1000 : 2000);
            }
            break;
         case TYPE_DINO:
            if (this.elapsed >= this.delay) {
               this.sprite.play(TYPE_ATTACK[this.type], false);
               this.state = STATE_MOVE;
               this.elapsed = 0;
               this.spawnEffect();
            }
            break;
         case TYPE_BAT_BOSS:
            // Every 5000 units the boss looks for a free child slot and plays its attack only if
            // one exists; elapsed restarts either way.
            if (this.elapsed >= 5000) {
               int validIndex;
               for (validIndex = 0; validIndex < 5
                     && this.children[validIndex].state != STATE_DEAD; ++validIndex)
                  ;
               if (validIndex < 5) {
                  this.sprite.play(TYPE_ATTACK[this.type], false);
                  this.state = STATE_MOVE;
               }
               this.elapsed = 0;
            }
            break;
         }
         break;
      case STATE_MOVE:
         switch (this.type) {
         case TYPE_ZOMBIE_1:
            if (this.sprite.isFinished()) {
               this.state = STATE_IDLE;
               this.sprite.play(TYPE_FLY[this.type], true);
            }
            break;
         case TYPE_BIRD:
            if (this.sprite.isFinished()) {
               // The bullet starts where spawnEffect puts smoke and moves at 51200, which is 50
               // pixels per 1000 units, toward the walking side.
               Effects.spawnBullet(this.facingLeft ? this.x - -40960
                     : this.x - 40960, this.y - 27648,
                     this.facingLeft ? 51200 : -51200);
               this.sprite.play(TYPE_FLY[this.type], true);
               this.state = STATE_IDLE;
               this.elapsed = 0;
               this.delay = RandomUtil.range(this.INTERVAL_MIN,
                     this.INTERVAL_MAX);
            }
            break;
         case TYPE_CYCLOPS:
            // Losing sight of the player cancels the wait. Otherwise, once delay has passed, the
            // cyclops fires smoke, plays its attack once and returns to idle with a full pause.
            if (!this.isTargetAhead(player)) {
               this.sprite.play(TYPE_FLY[this.type], true);
               this.state = STATE_IDLE;
               this.elapsed = 0;
               this.delay = this.pauseTime();
            } else if (this.elapsed >= this.delay) {
               this.spawnEffect();
               this.sprite.play(TYPE_ATTACK[this.type], false);
               this.state = STATE_IDLE;
               this.elapsed = 0;
               this.delay = this.pauseTime();
            }
            break;
         case TYPE_DINO:
            if (this.sprite.isFinished()) {
               this.elapsed = 0;
               this.delay = RandomUtil.range(2000, 2000);
               this.state = STATE_IDLE;
               this.sprite.play(TYPE_FLY[this.type], true);
            }
            break;
         case TYPE_BAT_BOSS:
            if (this.sprite.isFinished()) {
               this.sprite.play(TYPE_FLY[this.type], true);
               this.state = STATE_IDLE;
               int validIndex;
               for (validIndex = 0; validIndex < 5
                     && this.children[validIndex].state != STATE_DEAD; ++validIndex)
                  ;
               // Revive a dead child at the boss's position
               if (validIndex < 5) {
                  // The slot is searched again because children may have died since the idle
                  // check. The child copies the boss's facing, takes the default speed and gets
                  // TYPE_HITS of the boss type, which for both types is 3.
                  Actor remnant = this.children[validIndex];
                  remnant.x = this.x;
                  remnant.y = this.y;
                  remnant.speedX = 20480;
                  remnant.speedY = 0;
                  remnant.facingLeft = this.facingLeft;
                  remnant.sprite.play(TYPE_FLY[remnant.type],
                        true);
                  remnant.remaining = TYPE_HITS[this.type];
                  remnant.state = STATE_IDLE;
                  remnant.elapsed = 0;
               }
            }
            break;
         case TYPE_BEE:
            if (this.sprite.isFinished()) {
               this.sprite.play(TYPE_FLY[this.type], true);
               this.state = STATE_IDLE;
            }
            break;
         // The ghost finishes as soon as its turn() animation ends.
         case TYPE_GHOST:
            if (this.sprite.isFinished()) {
               this.state = STATE_DEAD;
            }
            break;
         }
         break;
      case STATE_ATTACK:
         switch (this.type) {
         case TYPE_BAT:
         case TYPE_ZOMBIE_1:
         case TYPE_DINO:
         case TYPE_BEE:
         case TYPE_BIRD:
         case TYPE_CYCLOPS:
         case TYPE_SPIDER:
         case TYPE_BAT_BOSS:
            // When the hit animation ends the actor loses one hit; at zero kill() takes over,
            // otherwise it goes back to idling. An enraged survivor flashes for 3000, turns toward
            // the player and may act at once with delay 0.
            if (this.sprite.isFinished()) {
               --this.remaining;
               if (this.remaining <= 0) {
                  this.kill(stage);
               } else {
                  this.state = STATE_IDLE;
                  this.sprite.play(TYPE_FLY[this.type],
                        true);
                  if (this.enraged) {
                     this.flashTimer = 3000;
                     this.facingLeft = player.getX() > this.x;
                     this.delay = 0;
                  }
               }
            }
            break;
         case TYPE_SKELETON:
            if (this.sprite.isFinished()) {
               --this.remaining;
               if (this.remaining <= 0) {
                  this.kill(stage);
               } else {
                  this.state = STATE_IDLE;
                  // Skeleton hit animations 1 and 3 lead to loops 2 and 4; animation 5 plays only
                  // at one hit left, which ends in kill().
                  switch (this.sprite.current) {
                  case 1:
                     this.sprite.play(2, true);
                     break;
                  case 3:
                     this.sprite.play(4, true);
                     break;
                  }
               }
            }
            break;
         }
         break;
      case STATE_DYING:
         switch (this.type) {
         case TYPE_BAT:
         case TYPE_BIRD:
            if (this.sprite.isFinished()) {
               this.state = STATE_DEAD;
            }
            break;
         case TYPE_OWL_1:
         case TYPE_OWL_2:
            // Owls report the kill only now, after the dying animation, since kill() reported only
            // that they were dying.
            if (this.sprite.isFinished()) {
               stage.notifyKilled(this);
               this.state = STATE_DEAD;
            }
            break;
         case TYPE_SPIDER:
         case TYPE_SKELETON:
         case TYPE_BAT_BOSS:
            // These keep looping their dying animation as a corpse, which paint() still draws.
            if (this.sprite.isFinished()) {
               this.state = STATE_DEAD;
               this.sprite.play(TYPE_DYING[this.type],
                     true);
            }
            break;
         case TYPE_ZOMBIE_1:
         case TYPE_CYCLOPS:
         case TYPE_DINO:
         case TYPE_BEE:
            // Falling death updates speed first, then position, each scaled by period / 1000;
            // GRAVITY * period fits in an int only while period is below about 4194. These types
            // leave STATE_DYING in paint() once they fall out of view.
            this.speedY += GRAVITY * period / 1000;
            this.x += this.speedX * period / 1000;
            this.y += this.speedY * period / 1000;
            break;
         }
         break;
      case STATE_DEAD:
         // These types freeze once dead, because returning skips sprite.advance().
         switch (this.type) {
         case TYPE_BAT:
         case TYPE_ZOMBIE_1:
         case TYPE_OWL_1:
         case TYPE_BIRD:
         case TYPE_WEREWOLF:
         case TYPE_CYCLOPS:
         case TYPE_GHOST:
         case TYPE_OWL_2:
            return;
         }
         break;
      }
      this.sprite.advance(period);
      // Children are updated after the boss on every call that gets this far, even after the boss
      // itself is dead.
      switch (this.type) {
      case TYPE_BAT_BOSS:
         for (int n = 0; n < 5; ++n) {
            this.children[n].update(stage, terrain, player,
                  period);
         }
         break;
      }
   }

   /**
    * First rejects the actor by comparing the scroll against its walk range, then requires the box
    * centre, in pixels, to lie within 0..Screen.width and 0..Screen.height. Example: x 102400, box
    * -8192..8192 and scrollX 51200 give (102400 + 0 - 51200) >> 10 = 50.
    */
   public final boolean isOnScreen(int scrollX, int scrollY) {
      if (scrollX > this.right) {
         return false;
      }
      if (scrollX + GameController.screenWidth < this.left) {
         return false;
      }
      int dx, dy;
      if ((dx = this.x
            + ((OFF_LEFT[this.type] + OFF_RIGHT[this.type]) >> 1)
            - scrollX >> 10) < 0 || dx > Screen.width) {
         return false;
      }
      if ((dy = this.y
            + ((OFF_TOP[this.type] + OFF_BOTTOM[this.type]) >> 1)
            - scrollY >> 10) < 0 || dy > Screen.height) {
         return false;
      }
      return true;
   }
   
   /**
    * Draws at (position - scroll) >> 10 when any part of the box, mirrored for facing, is on
    * screen; dead actors are drawn only for types that keep a corpse. Drawing marks the actor
    * active, while a falling dying actor that is not drawn becomes dead. The boss's children are
    * painted after the boss.
    */
   public final void paint(Graphics g, int scrollX, int scrollY) {
      boolean isVisible = true;
      switch (this.state) {
      case STATE_DEAD:
         switch (this.type) {
         case TYPE_OWL_1:
         case TYPE_SPIDER:
         case TYPE_SKELETON:
         case TYPE_BAT_BOSS:
         case TYPE_OWL_2:
            break;
         default:
            return;
         }
         break;
      }
      if (scrollX > this.right) {
         isVisible = false;
      } else if (scrollX + GameController.screenWidth < this.left) {
         isVisible = false;
      } else if (!this.facingLeft) {
         if (this.x + OFF_LEFT[this.type] - scrollX >> 10 > Screen.width) {
            isVisible = false;
         } else if (this.x + OFF_RIGHT[this.type] - scrollX >> 10 < 0) {
            isVisible = false;
         }
      } else {
         if (this.x - OFF_LEFT[this.type] - scrollX >> 10 < 0) {
            isVisible = false;
         } else if (this.x - OFF_RIGHT[this.type] - scrollX >> 10 > Screen.width) {
            isVisible = false;
         }
      }
      if (isVisible) {
         if (this.y + OFF_TOP[this.type] - scrollY >> 10 > Screen.height) {
            isVisible = false;
         } else if (this.y + OFF_BOTTOM[this.type] - scrollY >> 10 < 0) {
            isVisible = false;
         } else {
            isVisible = true;
         }
      }
      if (isVisible) {
         int nx = this.x - scrollX >> 10;
         int ny = this.y - scrollY >> 10;
         // Blink while the enraged invulnerability timer runs
         if (this.enraged && this.flashTimer > 0) {
            // Hidden for the first 100 of every 200 units: flashTimer 2950 leaves 150 and draws,
            // 2850 leaves 50 and skips, and returning here also skips the active flag and
            // children.
            if (this.flashTimer % 200 < 100) {
               return;
            }
         }
         this.sprite.draw(g, nx, ny);
         this.active = true;
      } else {
         switch (this.state) {
         case STATE_DYING:
            switch (this.type) {
            case TYPE_ZOMBIE_1:
            case TYPE_CYCLOPS:
            case TYPE_DINO:
            case TYPE_BEE:
               this.state = STATE_DEAD;
               break;
            }
            break;
         }
      }
      switch (this.type) {
      case TYPE_BAT_BOSS:
         for (int n = 0; n < 5; ++n) {
            this.children[n].paint(g, scrollX, scrollY);
         }
         break;
      }
   }
   
   /**
    * The eye collides only on frames 0 to 4.
    */
   public final boolean isCollidable() {
      switch (this.type) {
      case TYPE_OWL_1:
      case TYPE_WEREWOLF:
      case TYPE_SPIDER:
      case TYPE_SKELETON:
      case TYPE_BAT_BOSS:
      case TYPE_OWL_2:
         return false;
      case TYPE_EYE:
         if (this.sprite.getFrame() < 5) {
            return true;
         }
         return false;
      }
      return true;
   }
   
   /**
    * True only for the eye, always, and for an enraged cyclops during its flash after a hit.
    */
   public final boolean isHarmful() {
      switch (this.type) {
      case TYPE_CYCLOPS:
         if (this.enraged && this.flashTimer > 0) {
            return true;
         }
         break;
      case TYPE_EYE:
         return true;
      }
      return false;
   }
}
