/*
 * Walks from stage 4 x 13 to the chest, which sets state 10, stops the loop and raises w_rng to 2
 * and w_dem to 10; fire resumes play.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PickupTest {
	@Test
	public void stageFourChestUpgradesTheWeaponAndACoinGivesFiveGold() throws Exception {
		Phone.start();
		Phone.resume(4, 13, 0, 130, 0, 20, 1, 1, 1);
		Phone.walkRight("the chest", () -> Phone.get("state") == 10);
		Phone.waitFor("the loop to wait", () -> !Phone.field("game_on").getBoolean(Phone.gs));
		assertEquals(2, Phone.get("w_rng"));
		assertEquals(10, Phone.get("w_dem"));
		int x = Phone.get("h_x");
		Thread.sleep(200);
		assertEquals(x, Phone.get("h_x"));
		Phone.tap(Phone.FIRE);
		assertEquals(1, Phone.get("state"));

		// Starting gold 20 plus the coin's 5 gives 25.
		Phone.walkRight("the coin in room 5", () -> Phone.get("gold") == 25);
		assertEquals(5, Phone.get("stage"));
	}
}
