import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
	extends Canvas
	implements Runnable, CommandListener
{
	static boolean showSplash = false;
	public GameCanvas()
	{
		setFullScreenMode(true);
	}
	
	/**
	 * The 200 ms sleep gives the engine time to act on the pause before the sound is stopped.
	 */
	public final void hideNotify()
	{
		if (Engine.gameMode == 4)
			return;
		if (!Engine.ignoreNotify)
		{
			if (Engine.gameMode >= 6)
				showSplash = true;
			Engine.hideNotify();
		}
		
		try
		{
			Thread.sleep( 200 );
		}
		catch ( Exception e )
		{
		}
		
		Engine.stopSound();
	}
	
	public final void showNotify()
	{
		// Resumes only when the JAD does not ask to ignore notifications.
		if (!Engine.ignoreNotify)
			Engine.showNotify();
	}
	
	public final void keyPressed(int keyCode)
	{
		Engine.onKey(keyCode, true);
	}
	
	public final void keyReleased(int keyCode)
	{
		Engine.onKey(keyCode, false);
	}
	
	public final void run()
	{
		Engine.runLoop();
	}
	
	public final void paint(Graphics g)
	{
		if (!showSplash)
		{
			Engine.paint(g);
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		Engine.fontMain.drawChars(g, Engine.getString(570360408).toCharArray(),
				getWidth() / 2, getHeight() / 2 - 10, Graphics.VCENTER | Graphics.HCENTER);
		Engine.fontMain.drawChars(g, Engine.getString(570360293).toCharArray(),
				getWidth() / 2, getHeight() / 2 + 10, Graphics.VCENTER | Graphics.HCENTER);
	}
	
	public final void commandAction(Command c, Displayable d)
	{
		Engine.onCommand(c);
	}
	
	public final void sizeChanged(int width, int height)
	{
		Engine.setViewport(width, height);
	}
	
	/**
	 * Pointer input is ignored, except that a tap clears the pause overlay; all control comes
	 * from keys.
	 */
	public final void pointerDragged(int x, int y) {}
	public final void pointerPressed(int x, int y)
	{
		if (showSplash)
		{
			showSplash = false;
			if (!Engine.ignoreNotify)
				Engine.showNotify();
		}
	}
	public final void pointerReleased(int x, int y) {}
}
