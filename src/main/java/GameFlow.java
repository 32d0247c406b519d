import javax.microedition.lcdui.Graphics;

public final class GameFlow {

	private static final int[] counts = new int[4];
	private static int totalScore;

	public static Font font;

	public static int maxScroll;
	public static int scrollBound;

	private static int nextState;
	private static boolean[] flags;
	private static String message;
	private static String[] labels;
	private static MissionStage mission;
	private static Loader loader;

	public static boolean completed;

	private static int level;
	private static int lastLevel = 0;

	public static boolean busy;

	public static final void resetCounts() {
		for (int i = 0; i < counts.length; i++) {
			counts[i] = 0;
		}

		totalScore = 0;
	}

	public static final int getTotalScore() {
		return totalScore;
	}

	public static final void addCount(int index, int amount) {
		// index must be 0 to 3; totalScore is always the sum of all four counts.
		counts[index] += amount;
		totalScore += amount;
	}

	public static final boolean hasMission() {
		return mission != null;
	}

	public static final int getLevel() {
		return level;
	}

	public static final void setLevel(int value) {
		level = value;
	}

	public static final int getLastLevel() {
		return lastLevel;
	}

	public static void release() {
		message = null;
		labels = null;
		if (mission != null) {
			mission.dispose();
		}
		mission = null;
		completed = false;
		Settings.gc();
	}

	public static void enterState(int state) {
		busy = false;
		// whether the per-type statistics are appended to the message
		boolean align = false;
		switch (state) {
		case 100:

			font = GameEngine.font;

			// Positions are fixed point with 10 fraction bits, so a 240-pixel width becomes
			// 245760; paint shifts back with >> 10.
			maxScroll = Settings.screenWidth << 10;
			scrollBound = Settings.screenHeight << 10;
			flags = new boolean[2];
			resetCounts();
			labels = new String[] { Strings.getString(570360258), Strings.getString(570360419),
					Strings.getString(570360100), Strings.getString(570360181) };
			mission = MissionStage.create(level);
			GameEngine.startGame();
			break;
		case 101:

			Screen.visible = false;
			Scroller.setup(level);
			loader = new Loader(mission);
			loader.start();
			Input.setMode(0);
			break;
		case 102:

			Input.clearMode(-1);
			break;
		case 103:

			Screen.visible = false;
			Input.setMode(8);
			break;
		case 104: {

			align = false;
			message = labels[1];

			if (Settings.unlocked[2]) {
				switchTo(18);
				nextState = 45;
			} else {
				switchTo(18);
				nextState = 31;
				lastLevel = level;
			}
			Input.setMode(1);
			Settings.dirty = true;
		}
			break;

		case 105: {

			switch (level) {
			case 12:
				message = Strings.getString(570360200) + "\n";
				message += Strings.getString(570360267);
				break;
			default:
				message = labels[0];
				break;
			}

			Records.record(level, totalScore);

			align = true;
			switch (level) {
			case 11:
			case 12:
				align = false;
				break;
			}

			if (Settings.unlocked[2] && level >= Settings.maxLevel - 1) {
				switchTo(18);
				nextState = 45;
			} else if (level >= 11) {
				lastLevel = 0;
				nextState = 18;
			} else {
				// unlock ignores levels past its table, but lastLevel is still advanced.
				MissionStage.unlock(lastLevel = level + 1);
				switchTo(18);
				nextState = 31;
			}
			Input.setMode(0);
			Settings.dirty = true;
		}
			break;
		}
		if (message != null) {
			if (align) {
				message += "\n";

				switch (MissionStage.getType(level)) {
				case MissionStage.T_SHOOTER:

					message += Strings.getString(570360077) + counts[0] + "\n";
					message += Strings.getString(570360317) + counts[1] + "\n";
					message += Strings.getString(570360156) + counts[2] + "\n";
					break;
				case MissionStage.T_PUZZLE:

					message += Strings.getString(570360117) + counts[3] + "\n";
					message += Strings.getString(570360127) + counts[2] + "\n";
					break;
				}
				message += "\n";
				message += Strings.getString(570360085) + totalScore;
			}

			Screen.visible = true;
			Screen.drawFrame(Settings.timerX, Settings.timerY, 0, 0, 816);
			Screen.showText(message, null, null);
			Input.setMode(1);
			// Makes updateState wait for the message to be dismissed before leaving.
			flags[0] = true;
		}
	}

	public static int updateState(int dt) {
		int result = 0;
		int state = GameEngine.state;

		switch (state) {
		case 100:

			result = 101;
			break;
		case 101:

			Scroller.scroll(dt);
			// Percent of loading done: 15 steps out of a panel height of 30 gives 50. Panel height
			// is at least 25, so this never divides by zero.
			Scroller.progress = loader.getProgress() * 100 / mission.getPanelHeight();
			if (Scroller.progress >= 100) {
				Scroller.pendingImage = Scroller.finalImage;
			}
			// Gives the loader thread time to run between frames.
			Thread.yield();
			if (!loader.isAlive()) {
				result = 102;
				loader = null;
			}
			break;
		case 102:

			Scroller.scroll(dt);
			// These images are dropped before state 103; paint reads them only in states 101 and
			// 102.
			if (Input.wasPressed(16)) {
				Scroller.topImage = null;
				Scroller.bottomImage = null;
				Scroller.middleImage = null;
				Scroller.pendingImage = null;
				Scroller.finalImage = null;
				Scroller.tickerText = null;
				result = 103;
			}
			break;
		}

		if (flags[1]) {
			Screen.visible = false;
			flags[1] = false;
		}

		// While a message is shown, the mission is not updated. The result stays 0 until the key
		// is held, and then nextState is returned.
		if (flags[0]) {
			if (Input.isHeld(16777216)) {
				result = nextState;
				switch (result) {
				case 18:
				case 28:
				case 31: {
					completed = true;
					break;
				}
				}

				message = null;
				flags[0] = false;
				// Hides the screen on the next update, once the message is gone.
				flags[1] = true;
			}

			return result;
		}

		switch (state) {
		case 103:

			// While paused, state 103 is run once through switchTo and 32 is returned instead of
			// advancing the mission.
			if (Input.isHeld(2097152) || busy) {
				switchTo(103);
				result = 32;
			} else {

				result = 0;
				mission.update(dt);
				switch (mission.getResult()) {
				case 1:

					result = 104;
					break;
				case 2:
					// Success on level 11 skips the result screen. It records the score and
					// restarts state 100 on the next level.
					switch (level) {
					case 11:

						Records.record(level, totalScore);
						lastLevel = ++level;
						result = 100;
						completed = true;
						Input.setMode(0);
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
		int temp = GameEngine.state;
		GameEngine.state = state;
		GameEngine.runState();
		GameEngine.state = temp;
	}

	public static void paint(Graphics g) {
		Painter.paintBackground(g, 0);

		switch (GameEngine.state) {
		case 101:
		case 102: {
			int offset = Scroller.topImage.getHeight();
			int offset2 = offset + Scroller.middleImage.getHeight();

			Scroller.topImage.draw(g, 0, 0);

			Scroller.middleImage.draw(g, 0, offset);

			Scroller.bottomImage.draw(g, 0, offset2);

			int i;

			// Subtraction binds tighter than the shift, so this is (offset - bottomOffset) / 2.
			int y = offset - Scroller.bottomOffset >> 1;

			for (i = 0; i < Scroller.topLines[1].length; i++) {
				font.draw(g, Scroller.topLines[0], Scroller.topLines[1][i], Scroller.topLines[2][i], 10, y, 0, 0, Settings.screenWidth, offset, Graphics.TOP | Graphics.LEFT);
				y += font.getHeight();
			}

			y = offset2 + (Scroller.bottomImage.getHeight() - Scroller.topOffset >> 1);

			for (i = 0; i < Scroller.bottomLines[1].length; i++) {
				font.draw(g, Scroller.bottomLines[0], Scroller.bottomLines[1][i], Scroller.bottomLines[2][i], 10, y, 0, offset2, Settings.screenWidth, Scroller.bottomImage.getHeight(),
						Graphics.TOP | Graphics.LEFT);
				y += font.getHeight();
			}

			int bottom = offset2 + Scroller.bottomImage.getHeight();
			font.draw(g, Scroller.tickerText, Scroller.scrollX >> 10, Settings.screenHeight + bottom >> 1, bottom, Settings.screenWidth, Settings.screenHeight - bottom);
			// A second copy of the ticker is drawn while it is still within maxScroll.
			if (Scroller.scrollX2 < maxScroll) {
				font.draw(g, Scroller.tickerText, Scroller.scrollX2 >> 10, Settings.screenHeight + bottom >> 1, bottom, Settings.screenWidth, Settings.screenHeight - bottom);
			}

			g.setColor(0x0000ff00);
			// Width is scaled by percent: 50 on a 240-pixel screen gives 120 pixels.
			g.fillRect(0, offset2 + 1, Scroller.progress * Settings.screenWidth / 100, 2);

			// Blinks 250 ms on and 250 ms off.
			if (System.currentTimeMillis() % 500 < 250) {
				font.draw(g, Scroller.pendingImage, Settings.screenWidth, offset2, Graphics.BOTTOM | Graphics.RIGHT);
			}

		}
			break;
		case 103:

			mission.paintAll(g);
			break;
		}
	}

	public static Object[] resolveStrings(int id, int sizeRule, Object[] array) {
		int[] a;

		// The third int of array[1] picks whether locked levels get a "~ " prefix (0) or not (1).
		// Any other value leaves every entry null.
		int delimiter = ((int[]) array[1])[2];

		switch (sizeRule) {
		case 0:

			a = (int[]) array[0];
			String[] array2 = new String[a.length];
			switch (delimiter) {
			case 0:
				for (int i = 0; i < array2.length; i++) {
					String s = Strings.getString(a[i]);
					// The position in the list is used as the level, so lists longer than the
					// unlock table throw.
					if (MissionStage.isUnlocked(i)) {
						array2[i] = s;
					} else {
						array2[i] = "~ " + s;
					}
				}
				break;
			case 1:
				for (int i = 0; i < array2.length; i++) {
					array2[i] = Strings.getString(a[i]);
				}
				break;
			}
			return array2;
		case 1: {
			a = (int[]) array[5];
			// A missing pair yields null rather than an empty array.
			if (a == null) {
				return null;
			}
			int id1 = a[0];

			int id2 = a[1];

			String s1 = Strings.getString(id1);

			String s2 = Strings.getString(id2);

			return new String[] { s1, s2 };
		}
		default:
			return null;
		}
	}
}
