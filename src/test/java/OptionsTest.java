/*
 * Changes volume, vibration and hero speed on the options screen (-3) and saves them with fire
 * into store d, then checks that a second GameScreen built afterwards reads the same settings
 * back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class OptionsTest {
	@Test
	public void settingsAreSavedInStoreDAndReadByTheNextStart() throws Exception {
		Phone.start();
		Phone.toMenu();
		assertEquals(55, Phone.get("game_speed"));
		Phone.tap(52);
		assertEquals(-3, Phone.get("screen"));
		int[] keys = {Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.LEFT, Phone.LEFT, Phone.LEFT};
		for (int key : keys) Phone.tap(key);
		assertEquals(0, Phone.get("vol"));
		assertEquals(0, Phone.get("vib"));
		assertEquals(1, Phone.get("h_speed"));
		// game_speed is not set by the keys but derived by the options page while it runs, so the
		// test polls until it reaches 85.
		Phone.waitFor("the page to derive the delay", () -> Phone.get("game_speed") == 85);
		Phone.tap(Phone.FIRE);
		assertEquals(2, Phone.get("screen"));
		assertEquals(85100, Phone.read("d"));

		// The fields are read right after construction, so the constructor itself must load store
		// d.
		GameScreen next = new GameScreen(Phone.midlet, Display.getDisplay(Phone.midlet));
		assertEquals(1, Phone.get(next, "h_speed"));
		assertEquals(85, Phone.get(next, "game_speed"));
		assertEquals(0, Phone.get(next, "vol"));
		assertEquals(0, Phone.get(next, "vib"));
	}
}
