/*
 * Checks Continue (key 50) with no save, which plays the intro on screen 200, and with a save
 * written by Phone.resume, whose stage, position, mp, gold, weapon and potion counts reappear in
 * the fields.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {
	@Test
	public void emptySavePlaysTheIntroAndASaveResumes() throws Exception {
		Phone.start();
		Phone.toMenu();
		Phone.tap(50);
		Phone.waitScreen(200);
		Phone.tap(Phone.RIGHT_SOFT);
		Phone.waitPlay();
		assertEquals(1, Phone.get("stage"));

		Phone.tap(Phone.RIGHT_SOFT);
		Phone.tap(52);
		Phone.resume(7, 12, 1, 120, 50, 123, 3, 2, 2);
		int[] expected = {7, 1, 12, 5, 95, 50, 123, 2};
		String[] names = {"stage", "chap", "h_x", "h_y", "h_hp", "mp", "gold", "w_rng"};
		for (int i = 0; i < names.length; i++) assertEquals(names[i], expected[i], Phone.get(names[i]));
		// pt holds the heal and mana potion counts.
		assertEquals(3, Phone.get("pt", 0));
		assertEquals(2, Phone.get("pt", 1));
	}
}
