/*
 * Resumes saves at stage 19 and climbs out twice: chapter 0 leads through screen 110 to map 201
 * with a fresh save, and chapter 2 leads through screen 115 to map 301 and back to the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChapterTest {
	@Test
	public void pastFloorSevenTheNextChapterStartsSavedAndAfterChapterTwoTheEnding() throws Exception {
		Phone.start();
		Phone.resume(19, 7, 0, 130, 20, 20, 1, 1, 1);
		Phone.climbOut();
		Phone.waitScreen(110);
		Phone.waitFor("the chapter intro map", () -> Phone.get("stage") == 201);
		Phone.waitPlay();
		int[] expected = {1, 1, 90, 90, 2, 5};
		String[] names = {"chap", "stage", "h_max_hp", "h_hp", "h_x", "h_y"};
		for (int i = 0; i < names.length; i++) assertEquals(names[i], expected[i], Phone.get(names[i]));
		// 90020 is hp 90 times 1000 plus the carried-over mp 20, and 1021 is stage 1, x 2, chapter
		// 1.
		assertEquals(90020, Phone.read("a"));
		assertEquals(1021, Phone.read("c"));

		Phone.tap(Phone.RIGHT_SOFT);
		Phone.tap(52);
		Phone.resume(19, 7, 2, 80, 0, 20, 1, 1, 1);
		Phone.climbOut();
		Phone.waitScreen(115);
		Phone.waitFor("the ending map", () -> Phone.get("stage") == 301);
		Phone.waitScreen(2);
		assertEquals(0, Phone.get("m_mode"));
	}
}
