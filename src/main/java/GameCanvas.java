import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
	extends Canvas
	implements Runnable, CommandListener
{
	public GameCanvas()
	{
		setFullScreenMode(true);
	}
	
	/**
	 * The 200 ms sleep gives the engine time to act on the pause before shutdown is called.
	 */
	public final void hideNotify()
	{
		if (!Engine.suspended)
			Engine.pause();
		
		try
		{
			Thread.sleep( 200 );
		}
		catch ( Exception e )
		{
		}
		
		Engine.shutdown();
	}
	
	public final void showNotify()
	{
		// Resumes only when the engine is not already in its suspended state.
		if (!Engine.suspended)
			Engine.resume();
	}
	
	public final void keyPressed(int keyCode)
	{
		Engine.setKey(keyCode, true);
	}
	
	public final void keyReleased(int keyCode)
	{
		Engine.setKey(keyCode, false);
	}
	
	public final void run()
	{
		Engine.loop();
	}
	
	public final void paint(Graphics g)
	{
		Engine.render(g);
	}
	
	public final void commandAction(Command c, Displayable d)
	{
		Engine.handleCommand(c);
	}
	
	public final void sizeChanged(int width, int height)
	{
		Engine.resize(width, height);
	}
	
	/**
	 * Pointer input is ignored; all control comes from keys.
	 */
	public final void pointerDragged(int x, int y) {}
	public final void pointerPressed(int x, int y) {}
	public final void pointerReleased(int x, int y) {}
}
