/*
 * Connects the platform canvas to the game. Key, pointer and command callbacks go to Input and
 * PointerInput, run hands its thread to Engine.loop, and paint delegates to Engine.paint. Hiding
 * the canvas pauses the engine and may raise a pause overlay. The overlay stays up after
 * showNotify resumes the engine and is cleared here by a pointer press.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// The game's canvas - responsible for drawing on the screen, receiving
// input, and managing the game loop.
public final class MainCanvas extends Canvas implements Runnable, CommandListener
{
	// Flag indicating whether the pause screen is shown.
	static boolean showSplash = false;

	// Creates a new MainCanvas and tells it to go full screen.
	public MainCanvas()
	{
		setFullScreenMode(true);
	}

	// This method is called when the canvas is hidden (e.g. when another application
	// is displaying on top of it).
	public final void hideNotify()
	{
		// Never pause in state 4
		if (GameLoop.state == 4)
		{
			return;
		}

		// Unless already suspended
		if (!Engine.suspended)
		{
			// Show the pause screen from state 6 on.
			if (GameLoop.state >= 6)
			{
				showSplash = true;
			}

			// Pause the game.
			Engine.setPaused(true);
		}
	}

	// This method is called when the canvas is displayed.
	public final void showNotify()
	{
		// Resume the game unless suspended.
		if (!Engine.suspended)
		{
			Engine.resume();
		}
	}

	// This method is called when a keyboard key is pressed.
	public final void keyPressed(int key)
	{
		Input.setKey(key, true);
	}

	// This method is called when a keyboard key is released.
	public final void keyReleased(int key)
	{
		Input.setKey(key, false);
	}

	// Attempts to open a URL in the device's web browser.
	public static void openUrl(MIDlet midlet, String url)
	{
		try
		{
			// On success the midlet asks to be destroyed right after the request; any exception is
			// ignored and the midlet keeps running.
			midlet.platformRequest(url);
			midlet.notifyDestroyed();
		}
		catch (Exception e)
		{
		}
	}

	// This method is called when the thread is started.
	public final void run()
	{
		// Starts the game loop.
		Engine.loop();
	}

	// This method is responsible for drawing to the screen.
	public final void paint(Graphics g)
	{
		// If the game is paused, display the pause screen.
		if (showSplash)
		{
			// Fill the screen with a solid black colour.
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());

			// Draw two strings.
			BitmapFont fnt = new BitmapFont(144116979127550474L);
			// The two lines are placed 10 pixels above and below the vertical middle of the
			// canvas.
			fnt.draw(g, Settings.getText(570360408), getWidth() / 2, getHeight() / 2 - 10, 3);
			fnt.draw(g, Settings.getText(570360293), getWidth() / 2, getHeight() / 2 + 10, 3);
		}
		else
		{
			// Actually draw the game.
			Engine.paint(g);
		}
	}

	// This method is called when a command is activated.
	public final void commandAction(Command command, Displayable displayable)
	{
		Input.onCommand(command);
	}

	// This method is called when the size of the canvas has changed.
	public final void sizeChanged(int width, int height)
	{
	}

	// This method is called while the pointer is being dragged.
	public final void pointerDragged(int x, int y)
	{
		PointerInput.drag(x, y);
	}

	// This method is called while the pointer is being clicked.
	public final void pointerPressed(int x, int y)
	{
		// If the game is paused, unpause it.
		if (showSplash)
		{
			// The tap that clears the overlay is still passed on to PointerInput below.
			showSplash = false;

			if (!Engine.suspended)
			{
				Engine.resume();
			}
		}

		PointerInput.press(x, y);
	}

	// This method is called when the pointer is released after being clicked.
	public final void pointerReleased(int x, int y)
	{
		PointerInput.release(x, y);
	}
}
