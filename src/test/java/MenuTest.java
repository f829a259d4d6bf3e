/*
 * Plays the startup from title screen 1 through welcome screen 123, then checks cursor wrapping in
 * the two-entry menu that left soft opens and in the five-entry one, and that key 51 and fire pick
 * entries.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
	@Test
	public void titleWelcomeThenBothMenusWrapAndPick() throws Exception {
		Phone.start();
		Phone.waitScreen(1);
		Phone.waitFor("the title music", () -> Phone.printed(0).contains("AudioClip: play /0.mid"));
		Phone.waitFor("the title prompt", () -> Phone.get("ani_step") > 7);
		Phone.tap(Phone.FIRE);
		Phone.waitScreen(123);
		Phone.waitFor("the welcome screen", () -> Phone.get("ani_step") > 1);
		// Left soft picks the two-entry menu, while Phone.toMenu taps right soft to reach the
		// five-entry one directly.
		Phone.tap(Phone.LEFT_SOFT);
		Phone.waitScreen(2);
		assertEquals(1, Phone.get("menu_mode"));
		Phone.waitFor("the menu keys", () -> Phone.get("ani_step") > 1);
		int[][] twoEntries = {{Phone.UP, 1}, {Phone.UP, 0}, {Phone.DOWN, 1}, {Phone.DOWN, 0}};
		for (int[] step : twoEntries) {
			Phone.tap(step[0]);
			assertEquals(step[1], Phone.get("m_mode"));
		}
		Phone.tap(Phone.LEFT_SOFT);
		assertEquals(0, Phone.get("menu_mode"));
		assertEquals(2, Phone.get("screen"));
		// Up from entry 0 wraps to entry 4.
		int[][] fiveEntries = {{Phone.UP, 4}, {Phone.DOWN, 0}, {Phone.DOWN, 1}, {Phone.UP, 0}};
		for (int[] step : fiveEntries) {
			Phone.tap(step[0]);
			assertEquals(step[1], Phone.get("m_mode"));
		}
		Phone.tap(51);
		assertEquals(-2, Phone.get("screen"));
		Phone.tap(Phone.FIRE);
		assertEquals(2, Phone.get("screen"));
		// Help returns with the cursor on entry 2, so down then fire opens options on screen -3.
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertEquals(-3, Phone.get("screen"));
	}
}
