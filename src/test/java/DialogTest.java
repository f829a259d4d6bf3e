/*
 * Walks a new game into the first dialog on screen 77 and steps its lines with fire back to play,
 * then checks that a second dialog at the stage 2 ladder opens and closes with right soft.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DialogTest {
	@Test
	public void dialogOneOpensAdvancesAndChainsDialogTwo() throws Exception {
		Phone.start();
		Phone.newGame();
		Phone.walkRight("the trigger", () -> Phone.get("screen") == 77);
		assertEquals(3, Phone.get("ani_step"));
		// Each fire tap moves m_mode on to the next line.
		for (int line = 0; line < 2; line++) {
			assertEquals(line, Phone.get("m_mode"));
			Phone.tap(Phone.FIRE);
		}
		assertEquals(2, Phone.get("m_mode"));
		Phone.tap(Phone.FIRE);
		assertEquals(10, Phone.get("screen"));
		int[] chained = {2, 7, 3, 2};
		for (int i = 0; i < 4; i++) assertEquals(chained[i], Phone.get("sn_m", i));

		Phone.walkRight("room 2", () -> Phone.get("stage") == 2);
		Phone.walkTo(7);
		Phone.climb();
		Phone.waitScreen(77);
		assertEquals(2, Phone.get("ani_step"));
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals(10, Phone.get("screen"));
		assertEquals(0, Phone.get("sn_m", 3));
	}
}
