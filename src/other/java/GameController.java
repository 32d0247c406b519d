/*
 * Static controller for one run of a level: changeState sets up each numbered state, update runs
 * once per frame and returns the next state number, and render paints the loading screens or the
 * level. A level is created in state 100, loaded on a LoaderThread in 101, waits for a key or tap
 * in 102 and plays in 103. Results lead to 104 (not cleared) or 105 (finished), and both compose a
 * message dialog. While the dialog is up, update returns early; dismissing it returns the stored
 * stateAfterMessage as the next state. update returns 0 when no branch picks a state.
 */
import javax.microedition.lcdui.Graphics;

// ---------------------------------------------------------------------------
// Top-level game controller
//
// Manages the game state, scoring, levels, and screen transitions.
// ---------------------------------------------------------------------------
public final class GameController
{
	//-- Scoring --

	// Score by entity type
	private static final int[] pointsByType = new int[4];

	// Running total
	private static int totalScore;

	//-- Display --

	public static BitmapFont font;

	public static int screenWidth;
	public static int screenHeight;

	//-- Level State --

	// State to switch to once the message is dismissed
	private static int stateAfterMessage;

	public static boolean pendingTransition;
	public static boolean abortRequested;

	/**
	 * Index 0 is set while a dialog waits for a key; index 1 is set for one frame after dismissal
	 * so the following update clears Dialog.ready.
	 */
	private static boolean[] messageShown;

	private static String message;
	private static String[] messages; // result messages
	private static Level level;

	// Level loader thread
	private static LoaderThread loader;

	private static int currentLevel;
	private static int lastLevel = 0;

	// -- Scoring methods --

	// Reset all score counters
	public static final void resetScores()
	{
		for (int i = 0; i < 4; i++)
		{
			pointsByType[i] = 0;
		}

		totalScore = 0;
	}

	public static final int getTotalScore()
	{
		return totalScore;
	}

	public static final void addScore(int type, int delta)
	{
		// type must be 0 to 3; any other index throws before totalScore changes, so the four sums
		// always add up to the total.
		pointsByType[type] += delta;
		totalScore += delta;
	}

	public static final boolean hasLevel()
	{
		if (level != null)
		{
			return true;
		}

		return false;
	}

	// -- Level access --

	public static final int getCurrentLevel()
	{
		return currentLevel;
	}

	public static final void setCurrentLevel(int level)
	{
		currentLevel = level;
	}

	public static final int getLastLevel()
	{
		return lastLevel;
	}

	// -- Lifecycle --

	private static long pausedSince = 0;

	public static void reset()
	{
		// The time spent disposing the level and resetting the engine is added to
		// Engine.pausedTotal.
		trackPause(true);

		message = null;
		messages = null;

		if (level != null)
		{
			level.dispose();
		}

		level = null;
		pendingTransition = false;

		Engine.reset();

		trackPause(false);
	}

	// Accumulate paused duration for the timer
	private static void trackPause(boolean paused)
	{
		// Nothing is timed while Engine.phase is 0 or less; a repeated pause call keeps the first
		// start time, and a resume with no open pause does nothing.
		if (Engine.phase > 0)
		{
			if (paused)
			{
				if (pausedSince == 0)
				{
					pausedSince = System.currentTimeMillis();
				}
			}
			else if (pausedSince > 0)
			{
				// Pausing at 10000 ms and resuming at 12500 ms adds 2500.
				Engine.pausedTotal += System.currentTimeMillis() - pausedSince;
				pausedSince = 0;
			}
		}
	}

	// -- State transitions --

	public static void changeState(int state)
	{
		abortRequested = false;

		int phase = 0;

		switch (state)
		{
			case 100: // start a level
				// Reset state and build the level
				font = GameLoop.defaultFont;

				// Fixed point with 10 fractional bits, so a width of 240 pixels becomes 245760.
				screenWidth = Engine.width << 10;
				screenHeight = Engine.height << 10;

				messageShown = new boolean[2];
				resetScores();

				// Index 0 is the text for a finished level and index 1 the text for a level not
				// cleared.
				messages = new String[4];
				messages[0] = Settings.getText(570360089);
				messages[1] = Settings.getText(570360163);
				messages[2] = Settings.getText(570360156);
				messages[3] = Settings.getText(570360375);

				// Created here so that state 101 can start the loader on it.
				level = Level.createLevel(currentLevel);
				GameLoop.reset();
				break;

			case 101: // start level loading
				// Begin asynchronous level load
				Dialog.ready = false;
				LoadingScreen.init(currentLevel);

				loader = new LoaderThread(level);
				loader.start();

				Input.setMask(0);
				break;

			case 102: // loading complete
				Input.setLast(-1);
				break;

			case 103: // gameplay active
				Dialog.ready = false;
				Input.setMask(8);
				MusicPlayer.setPlaying(true);
				break;

			case 104: // level not cleared
			{
				// Show the retry message
				message = messages[1];

				phase = 0;

				// Runs one frame of state 18 in place while the controller stays in state 104.
				runPhase(18);

				stateAfterMessage = 31;
				lastLevel = currentLevel;

				Input.setMask(1);
				Engine.needsRedraw = true;
				break;
			}

			case 105: // level finished
				// Record the score, unlock the next level and show the stats
				switch (currentLevel)
				{
					case 12:
						// Level 12 gets its own two-line text instead of messages[0].
						message = Settings.getText(570360184) + "\n";
						message += Settings.getText(570360175);
						break;

					default:
						message = messages[0];
						break;
				}

				ScoreRecords.recordScore(currentLevel, totalScore);
				phase = 1;

				// Levels 11 and 12 get no statistics appended.
				switch (currentLevel)
				{
					case 11:
					case 12:
						phase = 0;
						break;
				}

				// From level 11 on there is no next level to unlock: lastLevel goes back to 0 and
				// dismissing leads to state 18. Below that, the next level is unlocked and
				// dismissing leads to state 31.
				if (currentLevel >= 11)
				{
					lastLevel = 0;
					stateAfterMessage = 18;
				}
				else
				{
					lastLevel = currentLevel + 1;
					Level.unlockLevel(lastLevel);
					runPhase(18);
					stateAfterMessage = 31;
				}

				Input.setMask(0);
				Engine.needsRedraw = true;
				break;
		}

		// Display a message dialog if needed
		if (message != null)
		{
			if (phase != 0)
			{
				message += "\n";

				// Level type 1 lists types 0, 1 and 2, and level type 2 lists types 3 and 2; any
				// other level type gets only the total.
				switch (Level.getLevelType(currentLevel))
				{
					case 1:
						message += Settings.getText(570360337) + pointsByType[0] + "\n";
						message += Settings.getText(570360289) + pointsByType[1] + "\n";
						message += Settings.getText(570360285) + pointsByType[2] + "\n";
						break;

					case 2:
						message += Settings.getText(570360258) + pointsByType[3] + "\n";
						message += Settings.getText(570360076) + pointsByType[2] + "\n";
						break;
				}

				message += "\n";
				message += Settings.getText(570360342) + totalScore;
			}

			Dialog.ready = true;
			Dialog.setBounds(Engine.centerX, Engine.centerY, 0, 0, 816);
			Dialog.showMessage(message, null);

			Input.setMask(1);
			messageShown[0] = true;
		}
	}

	// -- Main loop --

	public static int update(int dt)
	{
		int state = 0;

		switch (GameLoop.state)
		{
			case 100: // start a level
				state = 101;
				break;

			case 101: // loading level data
			{
				// Poll loader progress
				LoadingScreen.update(dt);

				int loaded = loader.getIndex();
				int total = level.getLength();

				// Share of loader steps done; 30 of 120 gives 25.
				LoadingScreen.loadPercent = loaded * 100 / total;

				if (LoadingScreen.loadPercent >= 100)
				{
					LoadingScreen.readyIcon = LoadingScreen.busyIcon;
				}

				// Gives the loader thread time between frames.
				Thread.yield();

				// The state advances only once the loader thread has ended, whatever percentage
				// was shown.
				if (!loader.isAlive())
				{
					state = 102;
					loader = null;
				}

				break;
			}

			case 102: // finalize loading
				LoadingScreen.update(dt);

				if (Input.wasPressed(16) || PointerInput.tapped)
				{
					LoadingScreen.topBar = null;
					LoadingScreen.bottomBar = null;
					LoadingScreen.panel = null;
					LoadingScreen.readyIcon = null;
					LoadingScreen.busyIcon = null;
					LoadingScreen.sweepImage = null;

					state = 103;
				}

				break;
		}

		// Dismiss message dialog if shown
		if (messageShown[1])
		{
			Dialog.ready = false;
			messageShown[1] = false;
		}

		if (messageShown[0])
		{
			// Close the message on key press
			if (Input.isPressed(16777216))
			{
				// The assignment makes the stored state the return value; 18, 28 and 31 also mark
				// a pending transition.
				switch (state = stateAfterMessage)
				{
					case 28:
					case 18:
					case 31:
						pendingTransition = true;
						break;
				}

				message = null;

				messageShown[0] = false;
				messageShown[1] = true;
			}

			// The level is not updated while a dialog is up.
			return state;
		}

		switch (GameLoop.state)
		{
			case 103: // gameplay active

				// On the quit key or abortRequested, runs one frame with GameLoop.state set to
				// 103, stops the music and returns 32.
				if (Input.isPressed(2097152) || abortRequested)
				{
					runPhase(103);
					state = 32;
					MusicPlayer.setPlaying(false);
					break;
				}

				int nextState, result;
				nextState = 0;

				level.update(dt);
				result = level.getState();

				switch (result)
				{
					case 1: // not cleared
						nextState = 104;
						break;

					case 2: // cleared
						switch (currentLevel)
						{
							// Clearing level 11 skips the result dialog: the score is recorded and
							// state 100 starts level 12 at once.
							case 11: // continue straight with the next level
								ScoreRecords.recordScore(currentLevel, totalScore);

								lastLevel = ++currentLevel;

								nextState = 100;
								pendingTransition = true;
								Input.setMask(0);
								break;

							default:

								// With key 2 held and a selection made, goes to state 36 with
								// Engine.pendingScene as its argument instead of to the result
								// screen.
								if (Engine.keyHeld[2] && Engine.selected != 0)
								{
									Engine.selected = 2;

									GameLoop.pendingArg = Engine.pendingScene;
									nextState = 36;
								}
								else
								{
									nextState = 105;
								}

								break;
						}

						break;
				}

				state = nextState;
				break;
		}

		return state;
	}

	// Execute a single phase frame
	private static void runPhase(int newState)
	{
		// GameLoop.state is changed only for one runCurrent call and then restored, so the
		// caller's state is the same afterwards.
		int savedState = GameLoop.state;

		GameLoop.state = newState;

		GameLoop.runCurrent();
		GameLoop.state = savedState;
	}

	// -- Rendering --

	public static void render(Graphics g)
	{
		Backdrop.paint(g, 0);

		switch (GameLoop.state)
		{
			case 101: // level load screen

			case 102: // ready-to-start screen
			{
				int headerY = LoadingScreen.topBar.getHeight();
				int footerY = headerY + LoadingScreen.panel.getHeight();

				LoadingScreen.topBar.paint(g, 0, 0);
				LoadingScreen.panel.paint(g, 0, headerY);
				LoadingScreen.bottomBar.paint(g, 0, footerY);

				// (headerY - gap) >> 1 centres the header lines: a 40-pixel header with gap 20
				// starts them at 10.
				int yy = headerY - LoadingScreen.gap >> 1;

				for (int i = 0; i < LoadingScreen.lineData[1].length; i++)
				{
					font.draw(g, LoadingScreen.lineData[0],
						LoadingScreen.lineData[1][i], LoadingScreen.lineData[2][i],
						10, yy, 0, 0, Engine.width, headerY, 20);

					yy += font.getSpacing();
				}

				// The footer lines are centred the same way inside the bottom bar.
				yy = footerY + (LoadingScreen.bottomBar.getHeight() - LoadingScreen.gapB >> 1);

				for (int i = 0; i < LoadingScreen.lineDataB[1].length; i++)
				{
					font.draw(g, LoadingScreen.lineDataB[0],
						LoadingScreen.lineDataB[1][i], LoadingScreen.lineDataB[2][i],
						10, yy, 0, footerY, Engine.width, LoadingScreen.bottomBar.getHeight(), 20);

					yy += font.getSpacing();
				}

				yy = footerY + LoadingScreen.bottomBar.getHeight();
				// The sweep image is drawn at sweepStart and again at sweepPos while that is still
				// on screen, both converted from fixed point. Its vertical position is the middle
				// of the area below the footer.
				font.draw(g, LoadingScreen.sweepImage, LoadingScreen.sweepStart >> 10,
					Engine.height + yy >> 1, yy, Engine.width, Engine.height - yy);

				if (LoadingScreen.sweepPos < screenWidth)
				{
					font.draw(g, LoadingScreen.sweepImage, LoadingScreen.sweepPos >> 10,
						Engine.height + yy >> 1, yy, Engine.width, Engine.height - yy);
				}

				// A 2-pixel green bar under the panel grows with the percentage; 50 percent on a
				// 240-pixel screen is 120 pixels wide.
				g.setColor(65280);
				g.fillRect(0, footerY + 1,
					LoadingScreen.loadPercent * Engine.width / 100, 2);

				// The ready icon blinks, showing for the first 250 ms of every 500 ms.
				if (System.currentTimeMillis() % 500L < 250)
				{
					font.draw(g, LoadingScreen.readyIcon, Engine.width, footerY, 40);
				}

				break;
			}

			case 103: // gameplay active

				level.paint(g);
				break;
		}
	}

	// -- Menu interface --

	public static Object[] resolveStrings(int param, int source, Object[] data)
	{
		// data[1] is an int array whose element 2 selects the menu type.
		int type = ((int[])data[1])[2];

		switch (source)
		{
			case 0:
			{
				// Resolve selected option labels
				int[] items = (int[])data[0];
				String[] strings = new String[items.length];

				switch (type)
				{
					case 0: // full menu with lock indicators

						for (int i = 0; i < strings.length; i++)
						{
							String entry = Settings.getText(items[i]);

							// The item's index is used as the level number; entries for levels
							// that are not enabled get a "~ " prefix.
							if (Level.isEnabled(i))
							{
								strings[i] = entry;
							}
							else
							{
								strings[i] = "~ " + entry;
							}
						}

						break;

					case 1: // simple menu

						for (int i = 0; i < strings.length; i++)
						{
							strings[i] = Settings.getText(items[i]);
						}

						break;
				}

				// Any other menu type returns an array of nulls of the same length.
				return strings;
			}

			case 1:
			{
				// Resolve button labels
				Object labels = data[5];

				// Reads two text ids from data[5]; returns null when there are none, and other
				// sources also return null.
				if (labels == null)
				{
					return null;
				}

				int[] items = (int[])labels;
				int firstId = items[0];
				int secondId = items[1];

				String first = Settings.getText(firstId);
				String second = Settings.getText(secondId);

				return new String[] { first, second };
			}
		}

		return null;
	}
}
