/*
 * Climbs to row 3 on stage 2 and walks right off a gap into stage 3 row 5, then into a pit on row
 * 7, which ends the game and returns to the menu with entry two marked.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WalkTest {
	@Test
	public void gapDropsARowRoomEdgeOpensTheNextAndAPitEndsTheGame() throws Exception {
		Phone.start();
		Phone.resume(2, 7, 0, 130, 0, 20, 1, 1, 1);
		Phone.climb();
		assertEquals(3, Phone.get("h_y"));
		Phone.walkRight("the gap", () -> Phone.get("h_dir") < 0);
		// The fall starts while still on stage 2.
		assertEquals(2, Phone.get("stage"));
		Phone.walkRight("room 3 below the gap", () -> Phone.get("h_y") == 5 && Phone.get("stage") == 3);
		Phone.walkRight("the pit", () -> Phone.get("h_y") == 7);
		Phone.waitFor("game over", () -> Phone.get("state") == -100);
		Phone.waitScreen(2);
		assertEquals(1, Phone.get("m_mode"));
	}
}
