import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The knife's sweep, as GameScreen.updateKnife places it with Pendulum.
 */
public class PendulumTest {

    @Test
    public void theSweepCrossesEveryZoneInOrderAndEveryFingerOnScreen() throws Exception {
	GameScreen screen = Emulator.atMenu(Emulator.start());
	Image knife = (Image) Emulator.get(screen, "knife");
	int[][] places = new int[51][];
	// The tip as drawn, and as a stab lowers it by 15.
	String[] zones = {"", ""};
	int[] cuts = {0, 0};
	// Out to knifeSwing 50, then back to 1, where each place must be the one it had on the way out.
	for (int frame = 0; frame < 99; frame++) {
	    screen.updateKnife();
	    int swing = Emulator.getInt(screen, "knifeSwing");
	    int[] place = {Emulator.getInt(screen, "knifeX"), Emulator.getInt(screen, "knifeY")};
	    if (frame >= 50) {
		assertArrayEquals(places[swing], place);
		continue;
	    }
	    assertTrue(place[0] >= 0 && place[0] + knife.getWidth() <= screen.getWidth());
	    assertTrue(place[1] >= 0 && place[1] + knife.getHeight() <= screen.getHeight());
	    int[] before = places[swing - 1];
	    assertTrue(before == null
		    || Math.abs(place[0] - before[0]) <= 10 && Math.abs(place[1] - before[1]) <= 10);
	    places[swing] = place;
	    for (int i = 0; i < 2; i++) {
		int zone = under(screen, "scoreRect", 15 * i);
		if (zone >= 0 && !zones[i].endsWith(String.valueOf(zone))) {
		    zones[i] += zone;
		}
		int cut = under(screen, "cutRect", 15 * i);
		if (cut >= 0) {
		    cuts[i] |= 1 << cut;
		}
	    }
	}
	for (int i = 0; i < 2; i++) {
	    assertEquals("012345", zones[i]);
	    assertEquals(31, cuts[i]);
	}
    }

    /** The row of GameScreen's rects that holds the knife's tip, dropped by drop, or -1. */
    static int under(GameScreen screen, String rects, int drop) throws Exception {
	int[][] rows = (int[][]) Emulator.get(screen, rects);
	int x = Emulator.getInt(screen, "knifeX") + 2;
	int y = Emulator.getInt(screen, "knifeY") + drop + ((Image) Emulator.get(screen, "knife")).getHeight();
	for (int i = 0; i < rows.length; i++) {
	    if (x > rows[i][0] && x < rows[i][0] + rows[i][2] && y > rows[i][1] && y < rows[i][1] + rows[i][3]) {
		return i;
	    }
	}
	return -1;
    }
}
