/*
 * Drinks heal potions with key 55 and mana potions with key 57, checking the gain and the potion
 * counts.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PotionTest {
	@Test
	public void potionsRestoreAThirdAndAreRefusedWhenNoneOrFull() throws Exception {
		Phone.start();
		Phone.resume(2, 3, 0, 60, 90, 20, 1, 2, 1);
		// 43 matches 130 / 3 in integer division.
		assertEquals(43, Phone.change(55, "h_hp"));
		assertEquals(0, Phone.get("pt", 0));
		Phone.waitFor("the aura's end", () -> Phone.get("god") == 0);
		assertEquals(0, Phone.change(55, "h_hp"));

		assertEquals(10, Phone.change(57, "mp"));
		assertEquals(1, Phone.get("pt", 1));
		// mp 90 plus 10 reached 100, and this drink is refused with pt unchanged.
		assertEquals(0, Phone.change(57, "mp"));
		assertEquals(1, Phone.get("pt", 1));
	}
}
