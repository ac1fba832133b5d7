import javax.microedition.lcdui.Display;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * KnifeCanvas, the other version's knife screen, joined to this version's GameScreen, Pendulum,
 * SaveData and BloodAndSweat. Nothing in the program shows it, so the test builds it.
 */
public class KnifeCanvasTest {

    @Test
    public void aGapScoresTheThirdHitOnASlotEndsTheGameAndAKeyStoresTheScore() throws Exception {
	BloodAndSweat midlet = Emulator.start();
	GameScreen menu = Emulator.atMenu(midlet);
	KnifeCanvas canvas = new KnifeCanvas(midlet, menu);
	midlet.setDisplayable(canvas);
	stab(canvas, 28); // the thumb's slot, twice on the way out
	stab(canvas, 29);
	stab(canvas, 32); // the gap right of the last slot
	assertEquals(10, Emulator.getInt(canvas, "score"));
	assertFalse(BloodAndSweat.isGameOver);
	stab(canvas, 29); // the thumb's slot on the way back
	assertEquals(3, ((int[]) Emulator.get(canvas, "slotHits"))[4]);
	assertTrue(BloodAndSweat.isGameOver);
	Emulator.pressOther(canvas);
	Emulator.waitFor(() -> Display.getDisplay(midlet).getCurrent() == menu);
	assertEquals(2, menu.state);
	assertEquals("10", menu.scoreText);
	assertEquals("10", SaveData.readSavedValue());
    }

    private static void stab(KnifeCanvas canvas, int bobPhase) throws Exception {
	Emulator.stab(canvas, "bobPhase", "movingForward", bobPhase);
    }
}
