/*
 * Base class for one level: a static table with ten ints per level gives its title, type and
 * string and bonus ids, and create picks the subclass from the type value. A static set of unlock
 * flags is saved as a bit mask and reloaded by save and load. During setup, handleAction receives
 * numbered actions that load sprites, set titles, menus and audio; afterwards update drives the
 * shared timer and clock text and then the subclass's advance. The paint helpers draw a slot grid,
 * a slot bar and a score header from the sprites loaded during setup.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

abstract class MissionStage {

	// ten values per level: title, type, title id, icon id, name, hint, four bonus ids
	private static final int[] levelData = {
		570360309, 1, 50332209, 50332210, 570360183, 570360219, 570360298, 570360390, 570360344, 570753369,
		570360280, 4, 50332155, 50332156, 570360325, 570360251, 570360302, 570360204, 570360307, 570753498,
		570360105, 2, 50332001, 50332000, 570360329, 570360238, 570360226, 570360141, 570360365, 570753498,
		570360334, 1, 50331976, 50331974, 570360198, 570360391, 570360091, 570360275, 570360185, 570753498,
		570360331, 2, 50332067, 50332065, 570360385, 570360402, 570360121, 570360361, 570360109, 570753498,
		570360126, 1, 50332219, 50332221, 570360320, 570360392, 570360148, 570360300, 570360228, 570753369,
		570360129, 2, 50332194, 50332197, 570360159, 570360414, 570360191, 570360138, 570360107, 570753498,
		570360177, 4, 50332155, 50332156, 570360292, 570360321, 570360288, 570360122, 570360135, 570753369,
		570360236, 1, 50332062, 50332063, 570360175, 570360384, 570360413, 570360194, 570360264, 570753328,
		570360216, 2, 50332118, 50332117, 570360131, 570360201, 570360244, 570360352, 570360286, 570753328,
		570360338, 2, 50332130, 50332131, 570360155, 570360232, 570360418, 570360276, 570360190, 570753328,
		570360152, 8, 50332060, 50332058, 570360313, 570360389, 570360284, 570360162, 570360374, 570753328,
		570360086, 1, 50332213, 50332212, 570360378, 570360214, 570360119, 570360202, 570360407, 570753449,
		0, 2, 0, 0, 0, 0, 570360284, 570360162, 570360374, 570753328,
		0, 1, 0, 0, 0, 0, 570360284, 570360162, 570360374, 570753328,
	};

	/**
	 * Each getter reads row index*10 plus a fixed column; index must be 0 to 14, the table's 15
	 * rows, or the access throws.
	 */
	public static final int getTitleId(int index) {
		return levelData[index * 10];
	}

	public static final int getType(int index) {
		return levelData[index * 10 + 1];
	}

	public static final int getBonusA(int index) {
		return levelData[index * 10 + 6];
	}

	public static final int getBonusB(int index) {
		return levelData[index * 10 + 7];
	}

	public static final int getBonusC(int index) {
		return levelData[index * 10 + 8];
	}

	public static final int getBonusD(int index) {
		return levelData[index * 10 + 9];
	}

	/**
	 * The type values are single distinct bits; create matches one exactly and returns null for
	 * any other value.
	 */
	public static final int T_SHOOTER = 1;
	public static final int T_PUZZLE = 2;
	public static final int T_RACER = 4;
	public static final int T_PROTECTOR = 8;

	public final int getPanelHeight() {
		return 25 + getSlotCount();
	}

	/**
	 * Twelve flags, so they fit in the int mask written by save.
	 */
	private static final boolean[] unlocked = new boolean[12];

	private static final int R_FAIL = 1;
	private static final int R_SUCCESS = 2;

	private int result;
	/**
	 * -1 means nothing pending; otherwise update copies it into result through setResult.
	 */
	private int pendingState;

	private int elapsed;

	/**
	 * 255 marks the caption offset as not yet computed; paintHeader fills it in once.
	 */
	private int captionOffset;

	private Sprite sprite1;
	private Sprite sprite2;
	private Sprite sprite3;
	private Sprite sprite4;

	/**
	 * Score last written into scoreChars; -1 forces a rebuild on the next header paint.
	 */
	private int cachedValue;
	private char[] scoreChars = new char[6];

	private int timer;
	private int timeLimit;
	private final char[] timeText = new char[] { '0', '0', ':', '0', '0' };
	private int labelOffsetY;
	private int labelOffsetX;
	private int stepX;
	private int stepY;

	private final int index;

	public final int getScore() {
		return elapsed;
	}

	public void onEnter(Listener listener) {
	}

	public void onExit(Listener listener) {
	}

	private int getNameId() {
		return levelData[index * 10 + 4];
	}

	private int getHintId() {
		return levelData[index * 10 + 5];
	}

	/**
	 * Leaves only level 0 unlocked; like the other unlock methods it saves settings after each
	 * change.
	 */
	public static final void resetUnlocks() {
		for (int i = 0; i < unlocked.length; i++) {
			unlocked[i] = i == 0;
		}

		Settings.saveSettings();
	}

	/**
	 * Levels of 12 and above are ignored but still cause a save; a negative level throws.
	 */
	public static final void unlock(int level) {
		if (level < unlocked.length) {
			unlocked[level] = true;
		}

		Settings.saveSettings();
	}

	public static final void unlockAll() {
		for (int i = 0; i < unlocked.length; i++) {
			unlocked[i] = true;
		}

		Settings.saveSettings();
	}

	public static final boolean isUnlocked(int level) {
		return unlocked[level];
	}

	protected abstract int getSlotCount();

	public final void setTimeLimit(int duration) {
		timeLimit = duration;
	}

	protected final int getTimer() {
		return timer;
	}

	/**
	 * Levels 1, 7 and 11 start with counter 3 preset to 1000, 2000 and 5000.
	 */
	protected final void enter(Panel panel) {
		panel.reset();
		switch (index) {
		case 1:
			GameFlow.resetCounts();
			GameFlow.addCount(3, 1000);
			break;
		case 7:
			GameFlow.resetCounts();
			GameFlow.addCount(3, 2000);
			break;
		case 11:
			GameFlow.resetCounts();
			GameFlow.addCount(3, 5000);
			break;
		}

		Dialog.show(184549857, false);

		pendingState = R_SUCCESS;
		showDialog(M_HINT);
	}

	protected final void fail() {
		Dialog.show(184549900, false);

		pendingState = R_FAIL;
		showDialog(M_FAIL);
	}

	protected final void showMessage(String message) {
		pendingState = R_FAIL;
		Audio.setText(message);
		Audio.start();
	}

	public void onEvent(int value) {
	}

	private static final int M_MESSAGE = -1;
	private static final int M_HINT = -2;
	private static final int M_FAIL = -3;

	/**
	 * Only the three negative mode constants act; any other mode does nothing.
	 */
	public final void showDialog(int mode) {
		if (mode == M_MESSAGE) {
			// Only the table row with this title id speaks its name followed by a format whose
			// last '%' becomes 10, so "x % y" reads "x 10 y"; the format must contain '%', since
			// lastIndexOf returning -1 makes substring throw.
			if (getTitleId(index) == 570360309) {
				String name = Strings.getString(getNameId());
				String message = Strings.getString(570360272);
				// the last '%' in the format is replaced by 10
				message = message.substring(0, message.lastIndexOf('%')) + 10 + message.substring(message.lastIndexOf('%') + 1);
				name += message;

				Audio.setText(name);
			} else {
				Audio.playSound(getNameId());
			}
			Audio.start();
		} else if (mode == M_HINT) {
			if (getHintId() > 0) {
				Audio.playSound(getHintId());
				Audio.start();
			}
		} else if (mode == M_FAIL) {
			Audio.playSound(getMenuId());
			Audio.start();
		}
	}

	public static void showMessageId(int message) {
		Dialog.show(0, false);
		Audio.playSound(message);
		Audio.start();
	}

	/**
	 * Draws slots three per row: 7 slots give rows of 3, 3 and 1, each row stepY lower.
	 */
	protected final void paintGrid(Graphics g, int slots, int offsety) {
		sprite2.draw(g, 0, 10 + offsety);
		int x;

		int y = 10 + offsety + labelOffsetY;

		while (slots > 0) {
			x = 0 + labelOffsetX;

			for (int i = 0; i < 3 && slots > 0; i++, slots--) {
				sprite1.draw(g, x, y);
				x += stepX;
			}

			y += stepY;
		}
	}

	/**
	 * totalSlots below zero draws only the icon. Slots run in rows of six away from the icon, the
	 * first filledSlots using sprite3, and mirror to the right edge when left is false.
	 */
	protected final void paintBar(Graphics g, int filledSlots, int totalSlots, boolean left, Sprite icon) {
		int x = 5;
		int anchor = Graphics.LEFT | Graphics.VCENTER;
		int direction = 1;

		if (!left) {
			x = Settings.screenWidth - 5;
			anchor = Graphics.RIGHT | Graphics.VCENTER;

			direction = -1;
		}

		icon.drawAnchored(g, x, 20, anchor, 0);

		if (totalSlots < 0) {
			return;
		}

		int offsetx = x + direction * (icon.getWidth() + 5);

		int y = 20;
		int itemsPerRow = 6;
		Sprite slot;

		int i = 0;
		while (i < totalSlots) {
			int x2 = offsetx;
			for (int j = 0; j < itemsPerRow && i < totalSlots; j++, i++) {
				slot = i < filledSlots ? sprite3 : sprite4;
				slot.drawAnchored(g, x2, y, anchor, 0);

				x2 += direction * (sprite4.getWidth() + 2);
			}

			y += sprite4.getHeight() + 2;
		}

	}

	protected final void paintHeader(Graphics g, Panel panel, int offsety, Sprite caption) {
		int top = offsety;
		int value = GameFlow.getTotalScore();
		if (value != cachedValue) {
			cachedValue = value;
			for (int i = scoreChars.length - 1; i >= 0; i--) {
				// Right-aligned six digit score with leading zeros blanked, keeping the last
				// digit: 1234 gives "  1234", 0 gives "     0".
				scoreChars[i] = (char) (value == 0 && i != (scoreChars.length - 1) ? ' ' : ('0' + value % 10));
				value /= 10;
			}
		}

		GameFlow.font.draw(g, scoreChars, Settings.screenWidth, offsety, Graphics.TOP | Graphics.RIGHT);

		offsety += GameFlow.font.getHeight();

		sprite2.drawAnchored(g, Settings.screenWidth, offsety, Graphics.TOP | Graphics.RIGHT, 0);

		// caption offset is computed once, on the first paint with a caption
		if (captionOffset == 255 && caption != null) {
			int w = caption.getWidth() + GameFlow.font.stringWidth(panel.getText());
			// Centres caption plus text inside sprite2: (sprite2 width - combined width) / 2.
			captionOffset = sprite2.getWidth() - w >> 1;
		}

		offsety += sprite2.getHeight() >> 1;
		offsety -= 2;

		if (caption != null) {
			value = Settings.screenWidth - sprite2.getWidth() + captionOffset;
			caption.drawAnchored(g, value, offsety, Graphics.LEFT | Graphics.VCENTER, 0);
			value += caption.getWidth();

			GameFlow.font.draw(g, panel.getText(), value, offsety, Graphics.LEFT | Graphics.VCENTER);
		} else {
			GameFlow.font.draw(g, panel.getText(), Settings.screenWidth - 37, offsety, Graphics.TOP | Graphics.LEFT);
		}

		// Progress runs 0 to 1000 and moves sprite1 from the text position toward the header's top
		// left; at 500 it sits halfway.
		value = panel.getProgress();
		if (value > 0) {
			int fromx = Settings.screenWidth - (sprite2.getWidth() >> 1);
			int fromy = offsety + (GameFlow.font.getHeight() >> 1);

			int tox = (sprite2.getWidth() >> 1);
			int toy = top + (sprite2.getHeight() >> 1);

			int offsetx = fromx + (value * (tox - fromx) / 1000);
			int offsety2 = fromy + value * (toy - fromy) / 1000;

			sprite1.draw(g, offsetx, offsety2);
		}

		panel.overlay(g);
	}

	protected final int getIndex() {
		return index;
	}

	public MissionStage(int level) {
		captionOffset = 255;

		index = level;
	}

	public static final MissionStage create(int level) {
		MissionStage instance = null;
		switch (getType(level)) {
		case T_SHOOTER:
			instance = new ShooterStage(level);
			break;
		case T_RACER:
			instance = new RaceStage(level);
			break;
		case T_PUZZLE:
			instance = new PuzzleStage(level);
			break;
		case T_PROTECTOR:
			instance = new BattleStage(level);
			break;
		}

		return instance;
	}

	/**
	 * Quadratic through three points with a in 1/1024 units: a = 0 returns d, a = 512 returns c, a
	 * = 1024 returns b. The whole sum is shifted, as + binds tighter than >>.
	 */
	public static final int interpolate(int d, int c, int b, int a) {
		int a2 = a - 1024;
		int b2 = a - 512 << 1;
		int c2 = -(a * a2) >> 8;
		int d2 = a * b2 >> 10;
		return d * ((a2 * b2) >> 10) + c * c2 + b * d2 >> 10;
	}

	public static final void swap(int[] array, int a, int b) {
		int i = array[b];
		array[b] = array[a];
		array[a] = i;
	}

	/**
	 * After the decrements, action 1 opens a level, actions 2 to 10 play effects 0 to 8, and
	 * action 11 upward reaches the switch as action minus 11, so 21 reaches case 10.
	 */
	protected final void handleAction(Actions actionHandler, Panel panel, int menuId) {
		if (menuId == 0) {
			return;
		}

		--menuId;

		if (menuId < 1) {
			actionHandler.openLevel(menuId, getType(index));
		} else if ((--menuId) < 9) {
			Audio.playEffect(menuId);
		} else {
			menuId -= 9;

			switch (menuId) {
			case 6:
				Effects.init();
				break;
			case 13:
				// Case 13 clears the clock, drops the time limit, forces a score redraw and clears
				// the pending result.
				timer = 0;

				timeLimit = -1;

				cachedValue = -1;

				pendingState = -1;
				break;
			case 9:
				actionHandler.close();
				break;
			case 1:
				panel.showHud();
				break;
			case 4:
			case 12:
				break;
			case 5:
				actionHandler.setTitle(levelData[index * 10 + 2]);
				break;
			case 7:
				actionHandler.setIcon(levelData[index * 10 + 3]);
				break;
			case 11:
				Audio.init();
				break;
			case 2:
				sprite3 = new Sprite(Resources.loadSprite(570556748));
				break;
			case 3:
				sprite4 = new Sprite(Resources.loadSprite(570556918));
				break;
			case 8:
				sprite1 = new Sprite(Resources.loadSprite(570556740));
				break;
			case 10:
				sprite2 = new Sprite(Resources.loadSprite(570556931));
				{
					// sprite1 must already be loaded by case 8, since its size sets the grid:
					// columns a quarter of sprite2 wide, slots centred on them.
					stepX = sprite2.getWidth() / 4;
					labelOffsetX = stepX - (sprite1.getWidth() >> 1);

					labelOffsetY = -(sprite1.getHeight() >> 1);

					stepY = sprite2.getHeight() - sprite1.getHeight() - labelOffsetY - 2;
				}
				break;
			case 0:
				int id = -1;

				switch (getType(index)) {
				case T_SHOOTER:
				case T_RACER:
					id = 570622472;
					break;
				case T_PUZZLE:
				case T_PROTECTOR:
					id = 570687764;
					break;
				}

				actionHandler.setMenu(id);
			}
		}
	}

	public void dispose() {
		sprite1 = null;
		sprite2 = null;
		sprite3 = null;
		sprite4 = null;

		Audio.release();
		Effects.release();
	}

	/**
	 * Storing a result also restarts the elapsed count that getScore reports.
	 */
	protected final void setResult(int value) {
		result = value;
		elapsed = 0;
	}

	protected final int getResult() {
		return result;
	}

	public final void update(int dt) {
		Audio.update(dt);

		// The pending result is applied on each update while the audio has not finished.
		if (pendingState != -1 && !Audio.isFinished()) {
			setResult(pendingState);
		}

		// Time, the clock text and advance all stand still while audio is paused.
		if (!Audio.isPaused()) {
			elapsed += dt;

			timer += dt;
			// counts down when a time limit is set, else up
			int remaining;
			if (timeLimit > 0) {
				remaining = timeLimit - timer;
			} else {
				remaining = timer;

			}

			if (remaining < 0) {
				remaining = 0;
			}

			// 125000 ms remaining gives 2 minutes and 5 seconds, shown as "02:05"; two digits are
			// valid up to 99 minutes.
			int seconds = (remaining / 1000) % 60;
			timeText[4] = (char) ('0' + seconds % 10);
			timeText[3] = (char) ('0' + seconds / 10);
			int minutes = remaining / 60000;
			timeText[1] = (char) ('0' + minutes % 10);
			timeText[0] = (char) ('0' + minutes / 10);

			advance(dt);
		}
	}

	public final void paintTimer(Graphics g, int offsety) {
		GameFlow.font.draw(g, timeText, Settings.timerX, offsety, Graphics.TOP | Graphics.HCENTER);

	}

	/**
	 * Audio is painted after the stage so it sits on top.
	 */
	public final void paintAll(Graphics g) {
		paint(g);
		Audio.paint(g);
	}

	abstract void advance(int dt);

	abstract void paint(Graphics g);

	abstract int getMenuId();

	public abstract void select(int index);

	/**
	 * Bit i holds unlocked[i]: levels 0 and 2 unlocked give 5.
	 */
	public static void save(DataOutputStream ds) throws IOException {
		int temp = 0;
		for (int i = 0; i < unlocked.length; i++) {
			temp |= (unlocked[i] ? 1 : 0) << i;
		}
		ds.writeInt(temp);
	}

	/**
	 * Reverses save, reading each of the twelve flags back from its bit.
	 */
	public static void load(DataInputStream ds) throws IOException {
		int temp = ds.readInt();
		for (int i = 0; i < unlocked.length; i++) {
			unlocked[i] = (temp & (1 << i)) != 0;
		}
	}
}
