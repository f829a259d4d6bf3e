/*
 * Walks the in-game menu that right soft opens on screen 100: key 49 resumes, 50 opens help, the
 * third row sets the volume, 52 goes to the main menu and 53 ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class InGameMenuTest {
	@Test
	public void resumeHelpSoundMainMenuAndExit() throws Exception {
		Phone.start();
		Phone.resume(2, 9, 0, 130, 0, 20, 1, 1, 1);
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals(100, Phone.get("screen"));
		Phone.tap(49);
		Phone.waitPlay();

		Phone.tap(Phone.RIGHT_SOFT);
		Phone.tap(50);
		assertEquals(-2, Phone.get("screen"));
		Phone.tap(Phone.RIGHT);
		Phone.tap(Phone.FIRE);
		Phone.waitPlay();

		Phone.tap(Phone.RIGHT_SOFT);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.DOWN);
		// Right turns the volume off; left turns it back on and prints a play of /6.mid.
		Phone.tap(Phone.RIGHT);
		assertEquals(0, Phone.get("vol"));
		int mark = Phone.out.size();
		Phone.tap(Phone.LEFT);
		assertEquals(1, Phone.get("vol"));
		assertTrue(Phone.printed(mark).contains("AudioClip: play /6.mid"));
		Phone.tap(Phone.CLEAR);
		Phone.waitPlay();

		Phone.tap(Phone.RIGHT_SOFT);
		Phone.tap(52);
		Phone.waitScreen(2);
		assertEquals(0, Phone.get("m_mode"));
		// A resume after leaving to the main menu still loads the new save.
		Phone.resume(3, 9, 0, 130, 0, 20, 1, 1, 1);
		assertEquals(3, Phone.get("stage"));
		Phone.tap(Phone.RIGHT_SOFT);
		Phone.tap(53);
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
	}
}
