/*
 * Fights enemy 0 on stage 2 twice, first with weapon 1 after taking a shot, then with weapon 2,
 * whose w_dem is 10; each kill adds 7 mp.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest {
	@Test
	public void strikesAndThrowsKillForSevenMpAndEnemiesCostHp() throws Exception {
		Phone.start();
		Phone.resume(2, 12, 0, 130, 0, 20, 1, 1, 1);
		Phone.waitFor("an enemy's shot", () -> Phone.get("h_hp") < 130);
		Phone.fight(0);
		Phone.waitFor("the enemy's end", () -> Phone.get("e_stage", 0) == -1);
		assertEquals(7, Phone.get("mp"));

		Phone.tap(Phone.RIGHT_SOFT);
		Phone.tap(52);
		Phone.resume(2, 12, 0, 130, 50, 20, 1, 1, 2);
		assertEquals(10, Phone.get("w_dem"));
		Phone.fight(0);
		Phone.waitFor("the enemy's end", () -> Phone.get("e_stage", 0) == -1);
		// The saved 50 mp plus 7 gives 57.
		assertEquals(57, Phone.get("mp"));
	}
}
