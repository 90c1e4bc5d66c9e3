/*
 * Walks the main menu by keys and reads its progress from private fields by reflection. Presses on
 * the item list go through menuKeys, while keys inside a sub-screen go straight through press.
 * screenState is 3 in 游戏设置, 4 in help, 888 in 精彩推荐 and 6 at the exit prompt, and 8 after each of
 * these is left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's items, its settings, help pages, 精彩推荐 and the exit. */
public class MainMenuTest extends GameHarness {
	/** Menu keys are taken only once the menu text has stopped scrolling. */
	private static void menuKeys(final MainMenuScreen menu, int[] keys) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			// The wait runs before every key, not once before the loop, so each key meets a
			// settled menu.
			waitFor("the menu to settle", new Condition() {
				public boolean holds() {
					return !menu.menuScrolling;
				}
			});
			press(keys[i]);
		}
	}

	@Test
	public void itemsSettingsHelpRecommendAndExit() throws Exception {
		MainMenuScreen menu = startToMainMenu(SOFT_RIGHT);
		assertFalse("right soft key: music off", GameConfig.musicOn);

		menuKeys(menu, new int[] { UP, 54 });	// up wraps to 退出游戏, 6 is right: back to 开始游戏
		assertEquals(0, getInt(menu, "menuIndex"));

		menuKeys(menu, new int[] { DOWN, DOWN, DOWN, FIRE });	// 游戏设置
		assertEquals(3, getInt(menu, "screenState"));
		press(FIRE);
		assertTrue("声音 开", GameConfig.musicOn);
		assertEquals("1.mid", GameConfig.music.musicFile);
		pressAll(new int[] { SOFT_LEFT, SOFT_RIGHT });
		assertFalse("声音 关", GameConfig.musicOn);
		assertEquals(8, getInt(menu, "screenState"));

		menuKeys(menu, new int[] { DOWN, FIRE });	// 游戏帮助
		assertEquals(4, getInt(menu, "screenState"));
		assertTrue(getInt(menu, "pageCount") > 1);
		pressAll(new int[] { RIGHT, RIGHT });
		// Page indexes count from 1 here. Two RIGHT presses from page 1 reach 3, or stop at the
		// last page, so with 2 pages the expected index is 2.
		assertEquals(Math.min(3, getInt(menu, "pageCount")), getInt(menu, "pageIndex"));
		pressAll(new int[] { LEFT, SOFT_RIGHT });
		assertEquals(8, getInt(menu, "screenState"));

		press(SOFT_RIGHT);	// 精彩推荐
		assertEquals(888, getInt(menu, "screenState"));
		DownloadScreen recommend = (DownloadScreen) get(menu, "recommendScreen");
		int tab = recommend.selected;
		press(RIGHT);
		// The recommend screen's selected value is 0 or 1, and RIGHT switches it, so 0 becomes 1
		// and 1 becomes 0.
		assertEquals(1 - tab, recommend.selected);
		press(SOFT_RIGHT);
		assertEquals(8, getInt(menu, "screenState"));

		menuKeys(menu, new int[] { DOWN, DOWN, FIRE });	// 退出游戏
		assertEquals(6, getInt(menu, "screenState"));
		press(SOFT_LEFT);	// 是
		// After 是, the canvas's private running flag, read by reflection, is expected to be false.
		assertFalse("the game loop ends and the MIDlet is destroyed", ((Boolean) get(GameCanvas.currentScreen.canvas, "running")).booleanValue());
	}
}
