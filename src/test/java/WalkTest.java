import static org.junit.Assert.*;

import org.junit.Test;

public class WalkTest {
	@Test
	public void gapDropsARowRoomEdgeOpensTheNextAndAPitEndsTheGame() throws Exception {
		Phone.start();
		Phone.resume(2, 7, 0, 130, 0, 20, 1, 1, 1);
		Phone.climb();
		assertEquals(3, Phone.get("h_y"));
		Phone.press(Phone.RIGHT);
		Phone.waitFor("the fall through the gap", () -> Phone.get("h_dir") < 0);
		Phone.waitFor("the landing", () -> Phone.get("h_dir") == 0);
		Phone.release(Phone.RIGHT);
		assertEquals(5, Phone.get("h_y"));
		assertEquals(3, Phone.get("stage"));
		Phone.press(Phone.RIGHT);
		Phone.waitFor("the fall into the pit", () -> Phone.get("h_y") == 7);
		Phone.release(Phone.RIGHT);
		Phone.waitFor("game over", () -> Phone.get("state") == -100);
		Phone.waitScreen(2);
		assertEquals(1, Phone.get("m_mode"));
	}
}
