/*
 * Opens the shop with up at stage 2 x 14, then fire, and walks its entries with left, right and
 * down, checking after each key the message set and the gold left from 500.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest {
	/**
	 * Written on the event thread by say and read after serially returns.
	 */
	static String msg;

	/** Presses key in the shop and returns the message it set, before the paint that shows it. */
	static String say(int key) throws Exception {
		// The key is only pressed, not released, and msg is read in the same event-thread task, so
		// no repaint can replace it first.
		Phone.serially(() -> {
			try {
				Phone.gs.keyPressed(key);
				msg = (String) Phone.field("msg").get(Phone.gs);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		return msg;
	}

	@Test
	public void buysDescribesRefusesAndLeaves() throws Exception {
		Phone.start();
		Phone.resume(2, 14, 0, 130, 0, 500, 8, 9, 1);
		Phone.tap(Phone.UP);
		assertEquals("shop", Phone.field("msg").get(Phone.gs));
		Phone.tap(Phone.FIRE);
		Phone.waitScreen(51);
		// Gold falls by 120, then 200, then 35; keys that change no gold only set a message.
		Object[][] steps = {
			{Phone.FIRE, "ppp", 380}, {Phone.FIRE, "aaaa", 380}, {Phone.RIGHT, null, 380}, {Phone.FIRE, "ppp", 180},
			{Phone.LEFT, null, 180}, {Phone.FIRE, "bbbb", 180}, {Phone.LEFT, null, 180}, {Phone.FIRE, "mfull", 180},
			{Phone.LEFT, null, 180}, {Phone.FIRE, "ppp", 145}, {Phone.FIRE, "hfull", 145},
			{Phone.LEFT, null, 145}, {Phone.FIRE, "not", 145}, {Phone.DOWN, null, 145}, {Phone.FIRE, "p7r4", 145}};
		for (Object[] step : steps) {
			assertEquals(step[1], say((Integer) step[0]));
			assertEquals(step[2], Phone.get("gold"));
		}
		assertEquals(3, Phone.get("w_rng"));
		assertEquals(9, Phone.get("pt", 0));
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertEquals(10, Phone.get("screen"));
		assertTrue(Phone.field("game_on").getBoolean(Phone.gs));
	}
}
