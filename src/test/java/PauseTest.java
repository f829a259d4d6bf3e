/*
 * Pauses play with left soft (state 20) and checks that neither the hero nor enemy 0 moves, even
 * with right held, until right soft sets state 1 and game_on again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
	@Test
	public void leftSoftStopsTheLoopAndRightSoftResumes() throws Exception {
		Phone.start();
		Phone.resume(2, 9, 0, 130, 0, 20, 1, 1, 1);
		Phone.tap(Phone.LEFT_SOFT);
		assertEquals(20, Phone.get("state"));
		Phone.press(Phone.RIGHT);
		int x = Phone.get("h_x"), enemy = Phone.get("e_x", 0);
		// Right stays held while paused, so any step would show in h_x.
		Thread.sleep(300);
		assertEquals(x, Phone.get("h_x"));
		assertEquals(enemy, Phone.get("e_x", 0));
		Phone.release(Phone.RIGHT);
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals(1, Phone.get("state"));
		assertTrue(Phone.field("game_on").getBoolean(Phone.gs));
	}
}
