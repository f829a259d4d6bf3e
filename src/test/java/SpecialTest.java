/*
 * Fires the special with key 48 at 70 mp for the level-two cost 66 and at 40 mp for the level-one
 * cost 33, then checks that below 33 mp nothing fires.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SpecialTest {
	@Test
	public void levelTwoHitsBothWaysLevelOneOnlyTheFacedWayAndBelowThirtyThreeNothingFires() throws Exception {
		Phone.start();
		Phone.resume(2, 12, 0, 130, 70, 20, 1, 1, 1);
		assertEquals(-66, Phone.change(48, "mp"));
		assertEquals(2, Phone.get("special"));
		Phone.waitScreen(20);
		Phone.waitScreen(10);
		// Enemy 0 starts at 30 hp and must lose at least 51.
		assertTrue(Phone.get("e_hp", 0) <= 30 - 51);
		Phone.waitFor("the enemy's end", () -> Phone.get("e_stage", 0) == -1);
		// 70 - 66 + 7 for the kill leaves 11.
		assertEquals(11, Phone.get("mp"));

		assertEquals(0, Phone.change(48, "mp"));
		assertEquals(0, Phone.get("special"));
		assertEquals(0, Phone.get("god"));

		Phone.tap(Phone.RIGHT_SOFT);
		Phone.tap(52);
		Phone.resume(2, 12, 0, 130, 40, 20, 1, 1, 1);
		Phone.tap(Phone.LEFT);
		assertEquals(-33, Phone.change(48, "mp"));
		assertEquals(1, Phone.get("special"));
		Phone.waitScreen(20);
		Phone.waitScreen(10);
		assertEquals(30, Phone.get("e_hp", 0));
	}
}
