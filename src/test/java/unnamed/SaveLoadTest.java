package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Save in slot 2 from the game menu, quit to the main menu, 读取记录 shows it and loads it back. */
public class SaveLoadTest extends GameHarness {
	@Test
	public void saveQuitAndLoad() throws Exception {
		newGame();
		talkTo(6, 5);
		readToEnd();
		talkTo(16, 12);	// 悠雨 joins
		readToEnd();
		// Tile (11, 4) is clear of the roaming monsters, so no battle starts before saving.
		placeHero(11 * 24 + 12, 4 * 24 + 16);	// away from the roaming monsters
		Hero hero = GameScreen.heroes[0];
		int x = hero.posX, y = hero.posY, gold = GameMenu.gold, bag = GameMenu.slotCount, level = MainMenuScreen.heroAnimations[1].level;
		// An unusual value, so reading it back proves flags are saved.
		GameScreen.missionFlags[50] = 7;

		pressAll(new int[] { SOFT_LEFT, LEFT, FIRE, DOWN, FIRE, DOWN, FIRE, FIRE });	// 系统, 存档, slot 2, 是
		// Slot 2 is index 1. Its label holds the scene name, then a value containing "/".
		assertEquals("凌霄山下", GameConfig.saveLabels[1][0]);
		assertTrue(GameConfig.saveLabels[1][1].indexOf("/") > 0);
		pressAll(new int[] { SOFT_RIGHT, DOWN, DOWN, DOWN, DOWN, FIRE, SOFT_LEFT });	// back, 退出游戏, 是
		MainMenuScreen menu = (MainMenuScreen) waitForScreen(MainMenuScreen.class);
		// Quitting clears the gold, so equal gold after loading comes from the save.
		assertEquals(0, GameMenu.gold);

		waitFor("the menu to settle", new Condition() {
			public boolean holds() throws Exception {
				return !((MainMenuScreen) GameCanvas.currentScreen).menuScrolling;
			}
		});
		// Moves to 読取记录. The frames let the scroll finish before FIRE.
		pressAll(new int[] { DOWN });
		frames(4);
		pressAll(new int[] { FIRE, DOWN, FIRE, FIRE });	// 读取记录, slot 2, 是
		waitForScreen(GameScreen.class);
		assertEquals(14, GameConfig.sceneId);
		assertEquals(2, GameScreen.heroes.length);
		assertEquals(x, GameScreen.heroes[0].posX);
		assertEquals(y, GameScreen.heroes[0].posY);
		assertEquals(gold, GameMenu.gold);
		assertEquals(bag, GameMenu.slotCount);
		assertEquals(level, MainMenuScreen.heroAnimations[1].level);
		assertEquals(7, GameScreen.missionFlags[50]);
		// Flag 1 is set by the elder before the save.
		assertEquals(1, GameScreen.missionFlags[1]);
		// 悠雨 joined before saving, so she must stay off the map after loading.
		assertTrue("悠雨 stays off the map", !GameScreen.people[1].active);
	}
}
