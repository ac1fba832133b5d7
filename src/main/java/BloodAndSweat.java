/*
 * Hosts the game as a MIDlet: the constructor builds one GameScreen bound to this MIDlet, startApp
 * shows it, pauseApp clears the display, and destroyApp ends the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class BloodAndSweat extends MIDlet {

    public static boolean isGameOver, gamePaused;
    private Display display;
    private GameScreen gameScreen;

    public BloodAndSweat() {
	display = Display.getDisplay(this);
	gameScreen = new GameScreen(this);
    }

    public void startApp() {
	display.setCurrent(gameScreen);
    }

    public void pauseApp() {
	display.setCurrent(null);
    }

    public void destroyApp(boolean unconditional) {
	notifyDestroyed();
    }

    public void setDisplayable(Displayable displayable) {
	display.setCurrent(displayable);
    }
    
}
