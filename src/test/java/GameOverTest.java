/*
 * Resumes with low hp and lets enemies bring it to 0, then checks the game-over state, its sound
 * and vibration, and the return to the five-entry menu with the cursor on entry two.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest {
	@Test
	public void noHpLeftRunsGameOverAndTheMenuOpensOnContinue() throws Exception {
		Phone.start();
		Phone.resume(2, 12, 0, 10, 0, 20, 1, 1, 1);
		assertEquals(30, Phone.get("h_hp"));
		// printed(mark) only sees output written after this point.
		int mark = Phone.out.size();
		Phone.waitFor("the hero's end", () -> Phone.get("h_hp") == 0);
		Phone.waitFor("game over", () -> Phone.get("state") == -100);
		Phone.waitFor("the sound and the vibration", () -> Phone.printed(mark).contains("AudioClip: play /1.mid")
				&& Phone.printed(mark).contains("Vibration: 1000 ms"));
		Phone.waitScreen(2);
		assertEquals(1, Phone.get("m_mode"));
		assertEquals(0, Phone.get("menu_mode"));
	}
}
