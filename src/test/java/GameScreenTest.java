/*
 * Drives BloodAndSweat's GameScreen through the Emulator helper: each test starts a new headless
 * MIDlet, waits for a state number, presses keys and reads private fields by reflection. Most
 * tests reach the menu (state 2) with Emulator.atMenu, and play() then starts a game (state 5).
 * stab() times FIRE so the stab lands at a chosen knifeSwing. The last test skips the game loop
 * and calls updateKnife, scoreHitZones, hitsCutZone and speedUp itself, finding the knife's tip
 * with PendulumTest.under.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The jobs of BloodAndSweat's GameScreen, played with keys in MicroEmulator, then the knife rules
 * they rest on.
 */
public class GameScreenTest {

    @Test
    public void loaderFillsItsBarThenTheIntroOpensOnTheMenu() throws Exception {
	GameScreen screen = Emulator.screen(Emulator.start());
	// The first screen shows in state 0, and waiting for 1 and then 2 covers the loading bar and
	// the intro.
	assertEquals(0, screen.state);
	Emulator.waitForState(screen, 1);
	assertTrue(Emulator.getInt(screen, "progress") > 95);
	Emulator.waitForState(screen, 2);
	// The intro's counters must have run their course: transition at least half the screen height
	// and blockY at or above the top.
	assertTrue(Emulator.getInt(screen, "transition") >= screen.getHeight() / 2);
	assertTrue(Emulator.getInt(screen, "blockY") <= 0);
	// A new memory record store gives a best score of "0".
	assertEquals("0", screen.scoreText);
    }

    @Test
    public void upAndDownMoveTheCursorAndWrapAtBothEnds() throws Exception {
	GameScreen screen = Emulator.atMenu(Emulator.start());
	// From row 0, UP wraps to row 2, so the menu has three rows, and DOWN from row 2 wraps back to
	// 0.
	Emulator.press(screen, Canvas.UP);
	assertEquals(2, Emulator.getInt(screen, "menuIndex"));
	Emulator.press(screen, Canvas.DOWN);
	assertEquals(0, Emulator.getInt(screen, "menuIndex"));
	Emulator.press(screen, Canvas.DOWN);
	assertEquals(1, Emulator.getInt(screen, "menuIndex"));
    }

    @Test
    public void instructionsShowUntilAnyKey() throws Exception {
	GameScreen screen = Emulator.atMenu(Emulator.start());
	// Row 1 opens state 3, and any other key returns to the menu.
	Emulator.press(screen, Canvas.DOWN);
	Emulator.press(screen, Canvas.FIRE);
	assertEquals(3, screen.state);
	Emulator.pressOther(screen);
	assertEquals(2, screen.state);
    }

    @Test
    public void newGameClearsTheLastGameAndOpensOnTheHand() throws Exception {
	// A game is played and lost first, so the asserts below show that a new game resets what the
	// last one changed.
	GameScreen screen = play(Emulator.start());
	gameOverThenMenu(screen);
	Emulator.press(screen, Canvas.FIRE);
	assertEquals(4, screen.state);
	Emulator.waitForState(screen, 5);
	assertEquals(0, Emulator.getInt(screen, "handReach"));
	assertEquals(0, Emulator.getInt(screen, "score"));
	assertEquals(100, Emulator.getInt(screen, "frameDelay"));
	assertArrayEquals(new int[]{0, 0, 0, 0, 0}, (int[]) Emulator.get(screen, "cutCounts"));
	assertFalse((Boolean) Emulator.get(screen, "bloody"));
    }

    @Test
    public void fireStabsAGapForPointsAndAFingerForACut() throws Exception {
	GameScreen screen = play(Emulator.start());
	// A stab at knifeSwing 5 is worth 10 points and takes frameDelay from 100 to 99.
	stab(screen, 5); // left of the first finger, an outer zone
	assertEquals(10, Emulator.getInt(screen, "score"));
	assertEquals(99, Emulator.getInt(screen, "frameDelay"));
	stab(screen, 43); // the thumb
	assertEquals(10, Emulator.getInt(screen, "score"));
	// Index 4 of cutCounts is the thumb; a cut adds no points and sets combo to 0.
	assertEquals(1, ((int[]) Emulator.get(screen, "cutCounts"))[4]);
	assertEquals(0, Emulator.getInt(screen, "combo"));
	stab(screen, 50); // the far end, where the tip lands below the screen and in no zone
	assertEquals(10, Emulator.getInt(screen, "score"));
    }

    @Test
    public void anotherKeyPausesAndResumeKeepsTheGame() throws Exception {
	GameScreen screen = play(Emulator.start());
	stab(screen, 5);
	Emulator.pressOther(screen);
	// State 6 comes first, then the menu, where paused makes Resume the first row.
	assertEquals(6, screen.state);
	Emulator.waitForState(screen, 2);
	assertTrue((Boolean) Emulator.get(screen, "paused")); // the first row reads Resume
	Emulator.press(screen, Canvas.FIRE);
	Emulator.waitForState(screen, 5);
	// The score and frameDelay from before the pause are kept after Resume.
	assertEquals(10, Emulator.getInt(screen, "score"));
	assertEquals(99, Emulator.getInt(screen, "frameDelay"));
    }

    @Test
    public void aKeyAfterGameOverStoresTheBestAndTheMenuShowsIt() throws Exception {
	GameScreen screen = play(Emulator.start());
	gameOverThenMenu(screen);
	assertEquals("10", SaveData.readSavedValue());
	assertEquals("10", screen.scoreText);
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
	BloodAndSweat midlet = Emulator.start();
	GameScreen screen = Emulator.atMenu(midlet);
	// UP from row 0 selects row 2, and FIRE on it leaves the MIDlet with no context.
	Emulator.press(screen, Canvas.UP);
	Emulator.press(screen, Canvas.FIRE);
	assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void hostPauseThenStartShowsTheSameGame() throws Exception {
	BloodAndSweat midlet = Emulator.start();
	GameScreen screen = Emulator.atMenu(midlet);
	Emulator.press(screen, Canvas.DOWN);
	MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
	// The host's pause and start must leave the same screen, state and cursor row after 200 ms.
	host.pauseApp();
	host.startApp();
	Thread.sleep(200);
	assertSame(screen, Display.getDisplay(midlet).getCurrent());
	assertEquals(2, screen.state);
	assertEquals(1, Emulator.getInt(screen, "menuIndex"));
    }

    @Test
    public void zonesPayTheirPointsARunPays500AndACutBreaksTheRun() throws Exception {
	GameScreen screen = Emulator.atMenu(Emulator.start());
	// At the menu the game loop leaves the knife alone, so the test steps it and stabs by hand
	// where each zone begins. Out, zones 0 to 5 pay 500 more; back, a cut on the third finger
	// breaks the run from zone 5 to 0, and the third cut there ends the game.
	int[] paid = new int[11];
	// paid holds the points of each stab in order, eleven at most.
	int stabs = 0, last = -1;
	for (int frame = 0; frame < 100; frame++) {
	    screen.updateKnife();
	    int zone = PendulumTest.under(screen, "scoreRect", 0);
	    int cut = PendulumTest.under(screen, "cutRect", 0);
	    // One key for zone 0 to 5, cut 10 plus the finger, or -1, so each new row is stabbed once;
	    // staying over zone 2 for several frames stabs it once.
	    int now = zone >= 0 ? zone : cut >= 0 ? 10 + cut : -1;
	    if (now == last) {
		continue;
	    }
	    last = now;
	    if (zone >= 0) {
		int before = Emulator.getInt(screen, "score");
		screen.scoreHitZones();
		paid[stabs++] = Emulator.getInt(screen, "score") - before;
	    } else if (cut == 2 && frame > 50) {
		// Three cuts in a row on the third finger: bloody stays false before each one, and each is
		// reported as a hit.
		for (int cuts = 1; cuts <= 3; cuts++) {
		    assertFalse((Boolean) Emulator.get(screen, "bloody"));
		    assertTrue(screen.hitsCutZone());
		}
		assertEquals(0, Emulator.getInt(screen, "combo"));
		assertTrue((Boolean) Emulator.get(screen, "bloody"));
	    }
	}
	// Zone 5 pays 10 plus 500 for the run 0 to 5 on the way out. The knife turns inside zone 5, so
	// the way back adds only zones 4 to 0, and after the cuts broke the run, zone 0 pays just 10.
	assertArrayEquals(new int[]{10, 50, 40, 30, 10, 510, 10, 30, 40, 50, 10}, paid);
	assertEquals(97, Emulator.getInt(screen, "frameDelay"));
	// There are more calls than the 57 single steps from 97 down to 40, and the delay must still
	// read 40.
	for (int i = 0; i < 60; i++) {
	    screen.speedUp();
	}
	assertEquals(40, Emulator.getInt(screen, "frameDelay"));
    }

    private static GameScreen play(BloodAndSweat midlet) throws Exception {
	GameScreen screen = Emulator.atMenu(midlet);
	// FIRE on row 0, the cursor's starting row, starts a game.
	Emulator.press(screen, Canvas.FIRE);
	Emulator.waitForState(screen, 5);
	return screen;
    }

    private static void stab(GameScreen screen, int knifeSwing) throws Exception {
	Emulator.stab(screen, "knifeSwing", "increasing", knifeSwing);
    }

    // 10 points left of the first finger, three cuts on the thumb in a row, then a key.
    private static void gameOverThenMenu(GameScreen screen) throws Exception {
	// Swing values 42 to 44 all land on the thumb, so three cuts there set bloody, and the score
	// stays at 10.
	stab(screen, 5);
	for (int knifeSwing = 42; knifeSwing <= 44; knifeSwing++) {
	    stab(screen, knifeSwing);
	}
	assertTrue((Boolean) Emulator.get(screen, "bloody"));
	assertEquals(10, Emulator.getInt(screen, "score"));
	Emulator.pressOther(screen);
	Emulator.waitForState(screen, 2);
    }
}
