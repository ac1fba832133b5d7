import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test helper: starts BloodAndSweat in MicroEmulator's headless runner, as the host does, and
 * drives its screens with keys. Each start ends the MIDlet started before it and gives a new,
 * empty memory record store.
 */
final class Emulator {

    static BloodAndSweat start() throws Exception {
	Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "BloodAndSweat"});
	return (BloodAndSweat) MIDletBridge.getCurrentMIDlet();
    }

    static GameScreen screen(BloodAndSweat midlet) throws Exception {
	waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof GameScreen);
	return (GameScreen) Display.getDisplay(midlet).getCurrent();
    }

    static GameScreen atMenu(BloodAndSweat midlet) throws Exception {
	GameScreen screen = screen(midlet);
	waitForState(screen, 2);
	return screen;
    }

    static void waitForState(GameScreen screen, int state) throws Exception {
	waitFor(() -> screen.state == state);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
	long end = System.currentTimeMillis() + 20000;
	while (!condition.call()) {
	    if (System.currentTimeMillis() > end) {
		fail("timed out");
	    }
	    Thread.sleep(2);
	}
    }

    static void press(Canvas canvas, int gameAction) throws Exception {
	key(canvas, canvas.getKeyCode(gameAction));
    }

    /** KEY_NUM0 has no game action in MicroEmulator's default device: "another key". */
    static void pressOther(Canvas canvas) throws Exception {
	key(canvas, Canvas.KEY_NUM0);
    }

    // Both screens override Canvas's protected keyPressed as public.
    static void key(Canvas canvas, int keyCode) throws Exception {
	canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
    }

    /**
     * Presses FIRE one frame before the swing phase reaches `at`, so the stab lands there, and
     * returns once that frame has been played.
     */
    static void stab(Canvas canvas, String phase, String forward, int at) throws Exception {
	waitFor(() -> (Boolean) get(canvas, forward) ? getInt(canvas, phase) == at - 1
		: getInt(canvas, phase) == at + 1);
	Thread.sleep(20);
	press(canvas, Canvas.FIRE);
	waitFor(() -> getInt(canvas, phase) == at);
	Thread.sleep(20);
    }

    static Object get(Object target, String name) throws Exception {
	Field field = target.getClass().getDeclaredField(name);
	field.setAccessible(true);
	return field.get(target);
    }

    static int getInt(Object target, String name) throws Exception {
	return ((Integer) get(target, name)).intValue();
    }
}
