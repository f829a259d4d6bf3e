import static org.junit.Assert.*;

import org.junit.Test;

public class SpecialTest {
	@Test
	public void levelTwoHitsTheRowAndCostsSixtySixAndBelowThirtyThreeNothingFires() throws Exception {
		Phone.start();
		Phone.resume(2, 12, 0, 130, 70, 20, 1, 1, 1);
		assertEquals(-66, Phone.change(48, "mp"));
		assertEquals(2, Phone.get("special"));
		Phone.waitScreen(20);
		Phone.waitScreen(10);
		assertTrue(Phone.get("e_hp", 0) <= 30 - 51);
		Phone.waitFor("the enemy's end", () -> Phone.get("e_stage", 0) == -1);
		assertEquals(11, Phone.get("mp"));

		assertEquals(0, Phone.change(48, "mp"));
		assertEquals(0, Phone.get("special"));
		assertEquals(0, Phone.get("god"));
	}
}
