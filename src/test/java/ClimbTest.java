/*
 * Resumes on stage 2 at x 9 and checks a straight jump, a jump to the left, the ladders at x 7 and
 * x 16, and the climb out at x 19, which moves to stage 5 and rewrites all three save stores.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ClimbTest {
	@Test
	public void jumpsLaddersAndTheClimbToTheNextFloorSaves() throws Exception {
		Phone.start();
		Phone.resume(2, 9, 0, 130, 40, 20, 1, 1, 1);
		Phone.tap(Phone.UP);
		Phone.waitFor("the jump", () -> Phone.get("y_gap") < 0);
		Phone.waitFor("the landing", () -> Phone.get("h_dir") == 0);
		assertEquals(9, Phone.get("h_x"));
		// Key 49 jumps too, but this jump lands left of x 9.
		Phone.tap(49);
		Phone.waitFor("the landing", () -> Phone.get("h_dir") == 0);
		assertTrue(Phone.get("h_x") < 9);

		Phone.walkTo(7);
		Phone.climb();
		assertEquals(3, Phone.get("h_y"));
		Phone.press(Phone.DOWN);
		Phone.waitFor("the climb down", () -> Phone.get("h_y") == 5 && Phone.get("h_dir") == 0);
		Phone.release(Phone.DOWN);
		Phone.climb();
		Phone.walkTo(16);
		Phone.climb();
		assertEquals(1, Phone.get("h_y"));
		Phone.walkTo(19);
		Phone.press(Phone.UP);
		Phone.waitFor("the next floor", () -> Phone.get("stage") == 5 && Phone.get("h_y") == 5 && Phone.get("h_dir") == 0);
		Phone.release(Phone.UP);
		// 5190 decodes as stage 5, x 19, chapter 0, and 20111 as gold 20, one heal potion, one
		// mana potion and weapon 1.
		assertEquals(5190, Phone.read("c"));
		assertEquals(Phone.get("h_hp") * 1000 + 40, Phone.read("a"));
		assertEquals(20111, Phone.read("b"));
		assertEquals(5, Phone.get("e_stage", 0));
	}
}
