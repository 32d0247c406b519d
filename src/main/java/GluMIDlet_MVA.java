/*
 * Connects the MIDlet lifecycle to the game. The constructor registers the MIDlet with Screen and
 * makes the new canvas the current screen. startApp shows that screen again and resumes only for
 * the game canvas, while run drives GameLoop.loop.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GluMIDlet_MVA extends MIDlet implements Runnable {
    private static GameCanvas gameView;
    private static Displayable currentScreen;

    public GluMIDlet_MVA() {
        Screen.midlet = this;
        currentScreen = gameView = Screen.createDisplay();
    }

    public void destroyApp(boolean unconditional) {}

    public void pauseApp() {
        if (GameLoop.state >= 6) GameCanvas.showSplash = true;
        Screen.setPaused(true);
    }

    public void startApp() {
        Displayable screen;
        if ((screen = GluMIDlet_MVA.currentScreen) != null) {
            GluMIDlet_MVA.currentScreen = screen;
            if (Screen.display.getCurrent() != screen) Screen.display.setCurrent(screen);
        }
        if (GluMIDlet_MVA.currentScreen == gameView) Screen.resume();
    }

    public void run() {
        Screen.runDepth++;
        try {
            GameLoop.loop();
        } catch (Exception e) {}
        // A thrown Exception is caught, so runDepth is still decremented and slot 0 cleared.
        Screen.runDepth--;
        Screen.slots[0] = null;
    }
}
