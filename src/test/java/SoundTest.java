/*
 * Turns sound off on the options screen, checks that a strike then prints no AudioClip line, and
 * turns sound back on in the in-game menu so the next strike plays /3.mid.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundTest {
	@Test
	public void eventsSoundOnlyWhileSoundIsOn() throws Exception {
		Phone.start();
		Phone.toMenu();
		Phone.tap(52);
		int mark = Phone.out.size();
		Phone.tap(Phone.DOWN);
		// Switching vibration on prints a 1000 ms vibration.
		Phone.tap(Phone.LEFT);
		assertTrue(Phone.printed(mark).contains("Vibration: 1000 ms"));
		Phone.tap(Phone.UP);
		Phone.tap(Phone.RIGHT);
		Phone.tap(Phone.FIRE);
		// Key 49 starts a new game after fire has left options.
		Phone.tap(49);
		Phone.waitScreen(200);
		Phone.tap(Phone.RIGHT_SOFT);
		Phone.waitPlay();

		mark = Phone.out.size();
		Phone.tap(Phone.FIRE);
		Phone.waitFor("the strike", () -> Phone.get("w_dir") == 0 && Phone.get("att_d") == 0);
		assertFalse(Phone.printed(mark).contains("AudioClip"));

		Phone.tap(Phone.RIGHT_SOFT);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.LEFT);
		assertEquals(1, Phone.get("vol"));
		Phone.tap(Phone.CLEAR);
		Phone.waitPlay();
		mark = Phone.out.size();
		Phone.tap(Phone.FIRE);
		assertTrue(Phone.printed(mark).contains("AudioClip: play /3.mid"));
	}
}
