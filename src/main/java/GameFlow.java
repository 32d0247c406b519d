/*
 * Runs one play session as a set of numbered states, all as static state shared with the engine.
 * enterState(100) builds the session: view size, kill counters, message labels and the mission for
 * the current level. State 101 loads that mission on a LoaderThread while the loading screen shows
 * progress, 102 waits for a key, and 103 advances and renders the mission every tick. When the
 * mission reports an outcome, state 104 or 105 shows a message and stores the state to leave to.
 * tick returns the next state number, or 0 to stay, and paint draws whichever screen the engine's
 * gameMode selects.
 */
import javax.microedition.lcdui.Graphics;

public final class GameFlow {

	/**
	 * Per-category counters shown in the end-of-level statistics; addKills updates one of these
	 * and totalScore together, so totalScore stays their running sum.
	 */
	private static final int[] counts = new int[4];
	private static int totalScore;

	public static BitmapFont font;

	/**
	 * Screen size in 1/1024 units (shifted left by 10), the same scale as the ticker's scroll
	 * positions compared against viewW in paint.
	 */
	public static int viewW;
	public static int viewH;

	/**
	 * State that tick returns once the shown message is dismissed; set by states 104 and 105.
	 */
	private static int nextState;
	/**
	 * Created only in state 100, so that state must be entered before tick or a message runs;
	 * index 0 means a message is waiting, index 1 means hide the panel on the next tick.
	 */
	private static boolean[] flags;
	private static String message;
	private static String[] labels;
	private static MenuItem mission;
	private static LoaderThread loader;

	public static boolean finished;

	private static int level;
	/**
	 * Stage reported by getStage: the level just failed, the next level after a win, or 0 after
	 * the last levels.
	 */
	private static int lastLevel = 0;

	public static boolean pauseRequested;

	public static final void resetKills() {
		for (int i = 0; i < counts.length; i++) {
			counts[i] = 0;
		}

		totalScore = 0;
	}

	public static final int getTotalKills() {
		return totalScore;
	}

	/**
	 * index must be 0 to 3, otherwise the array access throws before totalScore changes.
	 */
	public static final void addKills(int index, int amount) {
		counts[index] += amount;
		totalScore += amount;
	}

	public static final boolean isSessionActive() {
		return mission != null;
	}

	public static final int getLevel() {
		return level;
	}

	public static final void setLevel(int value) {
		level = value;
	}

	public static final int getStage() {
		return lastLevel;
	}

	/**
	 * The mission is reset before the reference is dropped so it can release what it holds, then a
	 * collection is requested.
	 */
	public static void clear() {
		message = null;
		labels = null;
		if (mission != null) {
			mission.reset();
		}
		mission = null;
		finished = false;
		Engine.gcCollect();
	}

	public static void enterState(int state) {
		pauseRequested = false;
		// whether the per-type statistics are appended to the message
		boolean showStats = false;
		switch (state) {
		case 100:

			font = Engine.fontMain;

			viewW = Engine.screenW << 10;
			viewH = Engine.screenH << 10;
			flags = new boolean[2];
			resetKills();
			// labels[0] is the success message used by state 105, labels[1] the failure message
			// used by state 104.
			labels = new String[] { Engine.getString(570360258), Engine.getString(570360419),
					Engine.getString(570360100), Engine.getString(570360181) };
			// The same mission object is handed to the loader in state 101 and driven by tick and
			// paint in state 103.
			mission = MenuItem.create(level);
			Engine.resetMenuMusic();
			break;
		case 101:

			Engine.panelActive = false;
			LoadingScreen.setup(level);
			loader = new LoaderThread(mission);
			loader.start();
			Engine.setSoftkeyLabels(0);
			break;
		case 102:

			Engine.clearInput(-1);
			break;
		case 103:

			Engine.panelActive = false;
			Engine.setSoftkeyLabels(8);
			break;
		case 104: {

			showStats = false;
			message = labels[1];

			// Both branches push state 18; only the branch without feature 2 records the failed
			// level as the stage to return to.
			if (Engine.features[2]) {
				switchTo(18);
				nextState = 45;
			} else {
				switchTo(18);
				nextState = 31;
				lastLevel = level;
			}
			Engine.setSoftkeyLabels(1);
			Engine.dirty = true;
		}
			break;

		case 105: {

			switch (level) {
			case 12:
				message = Engine.getString(570360200) + "\n";
				message += Engine.getString(570360267);
				break;
			default:
				message = labels[0];
				break;
			}

			Engine.updateProgress(level, totalScore);

			showStats = true;
			switch (level) {
			case 11:
			case 12:
				showStats = false;
				break;
			}

			// "6 - 1" makes levels 5 and above the last ones: with feature 2 they go on to 45,
			// otherwise the stage resets to 0 and 18 is returned without pushing. Level 3 instead
			// sets flag 4, records stage 4 and leads to 31.
			if (Engine.features[2] && level >= 6 - 1) {
				switchTo(18);
				nextState = 45;
			} else if (level >= 6 - 1) {
				lastLevel = 0;
				nextState = 18;
			} else {
				MenuItem.setFlag(lastLevel = level + 1);
				switchTo(18);
				nextState = 31;
			}
			Engine.setSoftkeyLabels(0);
			Engine.dirty = true;
		}
			break;
		}
		if (message != null) {
			// Kind 1 lists counters 0, 1 and 2, kind 2 lists counters 3 and 2; any other kind
			// shows only the total, which closes the text in all cases.
			if (showStats) {
				message += "\n";

				switch (MenuItem.getItemKind(level)) {
				case 1:

					message += Engine.getString(570360240) + counts[0] + "\n";
					message += Engine.getString(570360317) + counts[1] + "\n";
					message += Engine.getString(570360241) + counts[2] + "\n";
					break;
				case 2:

					message += Engine.getString(570360242) + counts[3] + "\n";
					message += Engine.getString(570360127) + counts[2] + "\n";
					break;
				}
				message += "\n";
				message += Engine.getString(570360239) + totalScore;
			}

			Engine.panelActive = true;
			Engine.setScreenRect(Engine.halfW, Engine.halfH, 0, 0, 816);
			Engine.showMessageText(message, null, null);
			Engine.setSoftkeyLabels(1);
			// Makes tick wait for the message to be dismissed before leaving.
			flags[0] = true;
		}
	}

	/**
	 * Order matters: the state's own work runs first, then the panel is hidden if due, and a
	 * waiting message returns early so the mission is not advanced while the message is shown.
	 */
	public static int tick(int dt) {
		int result = 0;
		int state = Engine.gameMode;

		switch (state) {
		case 100:

			result = 101;
			break;
		case 101:

			LoadingScreen.scroll(dt);
			// Percent of loading done: 15 steps out of a last step of 30 gives 50. The last step
			// is at least 25, so this never divides by zero.
			LoadingScreen.progress = loader.getIndex() * 100 / mission.getLastStep();
			if (LoadingScreen.progress >= 100) {
				LoadingScreen.promptText = LoadingScreen.readyText;
			}
			// Gives the loader thread a chance to run between frames.
			Thread.yield();
			// Both checks are needed: the thread must have ended and the progress must have
			// reached 100 before the key prompt state.
			if (!loader.isAlive() && LoadingScreen.progress >= 100) {
				result = 102;
				loader = null;
			}
			break;
		case 102:

			LoadingScreen.scroll(dt);
			if (Engine.hasInput(16)) {
				// The loading screen's images and texts are dropped before play starts so their
				// memory can be collected.
				LoadingScreen.topImage = null;
				LoadingScreen.bottomImage = null;
				LoadingScreen.middleImage = null;
				LoadingScreen.promptText = null;
				LoadingScreen.readyText = null;
				LoadingScreen.tickerText = null;
				result = 103;
			}
			break;
		}

		// flags[1] is set when a message is dismissed, so the panel is hidden on the tick after
		// that.
		if (flags[1]) {
			Engine.panelActive = false;
			flags[1] = false;
		}

		if (flags[0]) {
			if (Engine.hasPressed(16777216)) {
				result = nextState;
				// Leaving to 18, 28 or 31 ends the session by setting finished.
				switch (result) {
				case 18:
				case 28:
				case 31: {
					finished = true;
					break;
				}
				}

				message = null;
				flags[0] = false;
				flags[1] = true;
			}

			return result;
		}

		switch (state) {
		case 103:

			// A pause key or a pending pause request pushes state 103 and returns 32.
			if (Engine.hasPressed(2097152) || pauseRequested) {
				switchTo(103);
				result = 32;
			} else {

				result = 0;
				mission.advance(dt);
				// Outcome 1 leads to the failure message; outcome 2 leads to the success message,
				// except on level 11, which records progress and restarts at state 100 on the next
				// level.
				switch (mission.getNextState()) {
				case 1:

					result = 104;
					break;
				case 2:
					switch (level) {
					case 11:

						Engine.updateProgress(level, totalScore);
						lastLevel = ++level;
						result = 100;
						finished = true;
						Engine.setSoftkeyLabels(0);
						break;
					default:
						result = 105;
						break;
					}
					break;
				}
			}
			break;
		}

		return result;
	}

	// runs the given state once, then restores the current one
	private static void switchTo(int state) {
		// gameMode is swapped in only around pushState, so the given state is pushed while the
		// current mode remains in effect afterwards.
		int saved = Engine.gameMode;
		Engine.gameMode = state;
		Engine.pushState();
		Engine.gameMode = saved;
	}

	public static void paint(Graphics g) {
		Engine.fillScreen(g, 0);

		switch (Engine.gameMode) {
		case 101:
		case 102: {
			// The three images stack vertically: top at 0, middle below it, bottom at bottomY.
			int offset = LoadingScreen.topImage.getHeight();
			int bottomY = offset + LoadingScreen.middleImage.getHeight();

			LoadingScreen.topImage.draw(g, 0, 0);

			LoadingScreen.middleImage.draw(g, 0, offset);

			LoadingScreen.bottomImage.draw(g, 0, bottomY);

			int i;

			// Subtraction binds tighter than the shift, so this is (offset - topTextHeight) / 2.
			int y = offset - LoadingScreen.topTextHeight >> 1;

			for (i = 0; i < LoadingScreen.topLines[1].length; i++) {
				font.drawClipped(g, LoadingScreen.topLines[0], LoadingScreen.topLines[1][i], LoadingScreen.topLines[2][i], 10, y, 0, 0, Engine.screenW, offset, Graphics.TOP | Graphics.LEFT);
				y += font.getHeight();
			}

			// Centres the bottom text block in the bottom image; subtraction binds tighter than
			// the shift, so this is (image height - text height) / 2.
			y = bottomY + (LoadingScreen.bottomImage.getHeight() - LoadingScreen.bottomTextHeight >> 1);

			for (i = 0; i < LoadingScreen.bottomLines[1].length; i++) {
				font.drawClipped(g, LoadingScreen.bottomLines[0], LoadingScreen.bottomLines[1][i], LoadingScreen.bottomLines[2][i], 10, y, 0, bottomY, Engine.screenW, LoadingScreen.bottomImage.getHeight(),
						Graphics.TOP | Graphics.LEFT);
				y += font.getHeight();
			}

			int bottom = bottomY + LoadingScreen.bottomImage.getHeight();
			// Vertical centre (screenH + bottom) / 2 lies midway between the bottom image and the
			// screen edge; scrollX is converted from 1/1024 units to pixels.
			font.drawClipped(g, LoadingScreen.tickerText, 0, LoadingScreen.tickerText.length, LoadingScreen.scrollX >> 10, Engine.screenH + bottom >> 1, 0, bottom, Engine.screenW, Engine.screenH - bottom, Graphics.VCENTER | Graphics.LEFT);
			// A second copy of the ticker is drawn while it is still within viewW.
			if (LoadingScreen.scrollX2 < viewW) {
				font.drawClipped(g, LoadingScreen.tickerText, 0, LoadingScreen.tickerText.length, LoadingScreen.scrollX2 >> 10, Engine.screenH + bottom >> 1, 0, bottom, Engine.screenW, Engine.screenH - bottom, Graphics.VCENTER | Graphics.LEFT);
			}

			g.setColor(0x0000ff00);
			// Bar width is proportional to progress: at 50 percent on a 240 pixel screen it is 120
			// pixels.
			g.fillRect(0, bottomY + 1, LoadingScreen.progress * Engine.screenW / 100, 2);

			// The prompt blinks: drawn during the first 250 ms of every 500 ms.
			if (System.currentTimeMillis() % 500 < 250) {
				font.drawChars(g, LoadingScreen.promptText, Engine.screenW, bottomY, Graphics.BOTTOM | Graphics.RIGHT);
			}

		}
			break;
		case 103:

			mission.render(g);
			break;
		}
	}

	/**
	 * array[1] must be an int array of at least three values; its third value picks the label
	 * style. Size rule 0 turns the ids in array[0] into names, prefixing "~ " where
	 * MenuItem.isFlagSet(i) is false in style 0, and any other style leaves null entries. Rule 1
	 * returns two strings from array[5], or null if that is null.
	 */
	public static Object[] buildLabels(int id, int sizeRule, Object[] array) {
		int[] a;

		int prefixMode = ((int[]) array[1])[2];

		switch (sizeRule) {
		case 0:

			a = (int[]) array[0];
			String[] names = new String[a.length];
			switch (prefixMode) {
			case 0:
				for (int i = 0; i < names.length; i++) {
					String s = Engine.getString(a[i]);
					if (MenuItem.isFlagSet(i)) {
						names[i] = s;
					} else {
						names[i] = "~ " + s;
					}
				}
				break;
			case 1:
				for (int i = 0; i < names.length; i++) {
					names[i] = Engine.getString(a[i]);
				}
				break;
			}
			return names;
		case 1: {
			a = (int[]) array[5];
			if (a == null) {
				return null;
			}
			return new String[] { Engine.getString(a[0]), Engine.getString(a[1]) };
		}
		default:
			return null;
		}
	}
}
