/*
 * Picks main menu entry five (key 53) and waits until the emulator no longer runs this MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void entryFiveEndsTheMidlet() throws Exception {
		Phone.start();
		Phone.toMenu();
		Phone.tap(53);
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
	}
}
