/*
 * Connects the MIDlet lifecycle to the game. The constructor registers the MIDlet with Engine and
 * makes the new canvas the current screen. startApp shows that screen again and resumes only for
 * the game canvas, while run drives Engine.loadAll.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GluMIDlet_MVA extends MIDlet implements Runnable {
    private static GameCanvas gameView;
    private static Displayable currentScreen;

    public GluMIDlet_MVA() {
        Engine.midlet = this;
        currentScreen = gameView = Engine.createCanvas();
    }

    public void destroyApp(boolean unconditional) {}

    public void pauseApp() {
        if (Engine.gameMode >= 6) GameCanvas.showSplash = true;
        Engine.hideNotify();
    }

    public void startApp() {
        Displayable screen;
        if ((screen = GluMIDlet_MVA.currentScreen) != null) {
            GluMIDlet_MVA.currentScreen = screen;
            if (Engine.display.getCurrent() != screen) Engine.display.setCurrent(screen);
        }
        if (GluMIDlet_MVA.currentScreen == gameView) Engine.showNotify();
    }

    public void run() {
        try {
            Engine.loadAll();
        } catch (Exception e) {}
        // A thrown Exception is caught, so slot 0 is still cleared.
        Engine.workers[0] = null;
    }
}
