/*
 * Opens help with key 51 and turns its five pages, wrapping from 0 to 4 and back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {
	@Test
	public void pagesTurnBothWaysAndLeaveToTheMenu() throws Exception {
		Phone.start();
		Phone.toMenu();
		Phone.tap(51);
		assertEquals(-2, Phone.get("screen"));
		int[][] turns = {{Phone.RIGHT, 1}, {Phone.LEFT, 0}, {Phone.LEFT, 4}, {Phone.RIGHT, 0}};
		for (int[] turn : turns) {
			Phone.tap(turn[0]);
			assertEquals(turn[1], Phone.get("b_step"));
		}
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals(2, Phone.get("screen"));
		// The cursor is left on the help entry, so down moves it to 3.
		Phone.tap(Phone.DOWN);
		assertEquals(3, Phone.get("m_mode"));
	}
}
