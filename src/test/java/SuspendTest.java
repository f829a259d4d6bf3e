/*
 * Calls the MIDlet's pauseApp through the emulator while the hero walks and checks that the sound
 * stops and the hero halts, then that startApp lets the held walk go on.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class SuspendTest {
	@Test
	public void pauseStopsLoopAndSoundAndResumeGoesOn() throws Exception {
		Phone.start();
		Phone.resume(2, 3, 0, 130, 0, 20, 1, 1, 1);
		Phone.press(Phone.RIGHT);
		Phone.waitFor("the walk", () -> Phone.get("h_x") > 3);
		MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
		int mark = Phone.out.size();
		access.pauseApp();
		assertTrue(Phone.printed(mark).contains("AudioClip: stop"));
		// The wait lets any frame already running finish before x is sampled.
		Thread.sleep(100);
		int x = Phone.get("h_x");
		Thread.sleep(300);
		assertEquals(x, Phone.get("h_x"));
		access.startApp();
		Phone.waitFor("the walk to go on", () -> Phone.get("h_x") > x);
		Phone.release(Phone.RIGHT);
		assertEquals(10, Phone.get("screen"));
	}
}
