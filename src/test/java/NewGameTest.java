/*
 * Starts a new game from entry one, skips the intro on screen 200 with right soft, and checks the
 * values play starts with.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
	@Test
	public void introSkipsToPlayOnStageOneWithNewGameValues() throws Exception {
		Phone.start();
		Phone.toMenu();
		Phone.tap(Phone.FIRE);
		Phone.waitScreen(200);
		// While the intro runs, stage holds 1000.
		assertEquals(1000, Phone.get("stage"));
		Phone.tap(Phone.RIGHT_SOFT);
		Phone.waitScreen(10);
		// p_mode 0 and then state 0 come before play; waitPlay waits for p_mode 2 and state 1.
		assertEquals(0, Phone.get("p_mode"));
		Phone.waitFor("the go intro", () -> Phone.get("state") == 0);
		Phone.waitPlay();
		int[] expected = {1, 0, 130, 130, 0, 20, 1, 3, 5};
		String[] names = {"stage", "chap", "h_hp", "h_max_hp", "mp", "gold", "w_rng", "h_x", "h_y"};
		for (int i = 0; i < names.length; i++) assertEquals(names[i], expected[i], Phone.get(names[i]));
		assertEquals(1, Phone.get("pt", 0));
		assertEquals(1, Phone.get("pt", 1));
	}
}
