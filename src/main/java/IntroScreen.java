/*
 * Runs a level that is prepared across numbered setup steps and then played frame by frame.
 * setLevel builds its parts in a fixed order: world and player at step 0, the player's level data
 * at 26, the Stage at 29 and its initialisation at 30, and the two Engine grids at 33 and 34, so
 * each step relies on the earlier ones. While the next state is 0, tick moves the player, world
 * and stage and then checks whether the level is failed or complete, and paint draws the result.
 */
import javax.microedition.lcdui.Graphics;

public final class IntroScreen extends MenuItem {
    private World world;
    private PlayerActor player;
    private Stage spawner;
    private Engine hud;
    private Engine overlay;

    protected final int getFailTextId() {
        return 570360139;
    }

    public IntroScreen(int index) {
        super(index);
    }

    /**
     * Each object is released before its reference is dropped; world, player and spawner are
     * dereferenced without null checks, so setLevel must have reached at least step 29 first.
     */
    public final void reset() {
        super.reset();
        this.world.unload();
        this.world = null;
        this.player.releaseBuffers();
        this.player = null;
        this.spawner.release();
        this.spawner = null;
        this.hud = null;
        this.overlay = null;
    }

    public final int getRowCount() {
        return 14;
    }

    /**
     * Steps not listed in the switch only run prepareStep, which receives world and player as they
     * stand before this step changes them.
     */
    public final void setLevel(int pos) {
        super.prepareStep(this.world, this.player, pos);
        switch (pos) {
            case 0:
                this.world = new World(1);
                this.player = new PlayerActor();
                break;
            case 26:
                this.player.loadLevel((Level) this.world);
                break;
            case 28:
                this.world.bumpCameraShake();
                break;
            case 29:
                this.spawner = new Stage();
                break;
            case 30:
                // The stage is started from the player's current vertical position, so step 26
                // must already have loaded the level into the player.
                this.spawner.init(this.world, this.player.getPosY());
                break;
            case 31:
                dispatch(-1);
                break;
            case 32:
                // A track update with the advance flag off and a zero delta, followed by centring
                // the camera on the player, fixes the first view before any frame is played.
                this.player.updateTrack(this, this.world, false, 0);
                this.world.updateCamera(this.player.getPosX(), this.player.getPosY());
                break;
            case 33:
                this.hud = new Engine(Engine.loadBytes(33554710));
                break;
            case 34:
                this.overlay = new Engine(Engine.loadBytes(33554712));
                break;
            case 39:
                // One zero-delta tick runs the frame logic once so the first paint has updated
                // state to draw.
                tick(0);
                break;
        }
    }

    /**
     * The next state is read a second time after the updates, so the end checks see any state
     * change the updates made.
     */
    public final void tick(int delta) {
        switch (getNextState()) {
            case 0:
                this.player.updateTrack(this, this.world, true, delta);
                this.world.update(this, this.player, delta);
                this.spawner.update(this, this.world, this.player, delta);
                // The player's checks run after the world and stage have moved, so they test
                // against this frame's positions.
                this.player.clampToView(this.world);
                this.player.checkGround(this.world);
                this.player.interact(this, this.spawner);
                this.player.checkTrigger();
                this.player.checkCollision(this, this.world);
                this.world.updateCamera(this.player.getPosX(), this.player.getPosY());
                break;
        }
        switch (getNextState()) {
            case 0:
                // The player reporting ready fails the level.
                if (this.player.isReady()) {
                    fail();
                }
                // Fail and complete are both checked, so if both conditions hold in one tick both
                // calls are made.
                if (this.spawner.isFinished()) {
                    complete(this.player);
                    break;
                }
                break;
        }
    }

    /**
     * Layers are drawn back to front: background, terrain, triggers, player, stage, world overlay,
     * then the two grids on top.
     */
    public final void paint(Graphics g) {
        switch (getNextState()) {
            case 0:
                this.world.paintBackground(g);
                this.world.paintTerrain(g);
                this.world.paintTriggers(g);
                this.player.paint(g, this.world.getCursorX(), this.world.getCursorY());
                this.spawner.paint(g, this.world.getCamX(), this.world.getCamY());
                this.world.paintOverlay(g);
                // The player's charge is drawn with the hud grid, and the stage's progress at its
                // own bar offset with the overlay grid.
                drawGrid(g, this.player.getCharge(), 6, true, this.hud);
                drawGrid(g, this.spawner.getProgress(), this.spawner.getBarOffset(), false, this.overlay);
                break;
        }
    }
}
