package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game menu's tabs: the party, equipment, the bag (use a potion), skills, tasks and the system tab. */
public class GameMenuTest extends GameHarness {
	@Test
	public void tabsBagSkillsTasksAndSystem() throws Exception {
		final GameScreen screen = newGame();
		talkTo(6, 5);	// the elder's potions, money and a task
		readToEnd();
		Hero hero = GameScreen.heroes[0];
		// Half health, so a potion's healing shows.
		hero.hp = hero.maxHp / 2;
		press(SOFT_LEFT);
		assertEquals(3, GameScreen.screenState);
		GameMenu menu = screen.gameMenu;
		frames(3);

		// Painting with an empty slot must not throw.
		hero.equipment[4] = -1;	// nothing worn in the fifth slot
		pressAll(new int[] { RIGHT, FIRE });	// 装备
		assertEquals(1, menu.tab);
		assertFalse(menu.menuActive);
		// A 240x320 off-screen image lets the tab be drawn without a display.
		menu.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		pressAll(new int[] { DOWN, SOFT_RIGHT });

		// slots[i][0] is the item id and slots[i][1] its count.
		int potions = GameMenu.slots[0][1];
		pressAll(new int[] { RIGHT, FIRE, FIRE, FIRE, FIRE });	// 背包: the potions, the first one, use it
		assertEquals(2, menu.tab);
		assertTrue("the potion heals", hero.hp > hero.maxHp / 2);
		assertEquals(potions - 1, GameMenu.slots[0][1]);
		pressAll(new int[] { SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT });
		assertTrue(menu.menuActive);
		GameMenu.addSlot(71, 1);	// 缚妖索2阶, for the sixth slot
		pressAll(new int[] { FIRE, DOWN, FIRE, FIRE, FIRE });	// the other items, the first one, 装备
		assertEquals(71, hero.equipment[5]);
		// The first slot stays as it was. Only slot 5 changes.
		assertEquals(35, hero.equipment[1]);
		// The item taken off is appended as the last bag slot.
		assertEquals("the one taken off goes to the bag", 75, GameMenu.slots[GameMenu.slotCount - 1][0]);
		pressAll(new int[] { SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT });
		assertTrue(menu.menuActive);

		pressAll(new int[] { RIGHT, FIRE });	// 技能
		assertEquals(3, menu.tab);
		pressAll(new int[] { SOFT_RIGHT, RIGHT, FIRE });	// 任务
		assertEquals(4, menu.tab);
		assertFalse(GameScreen.showTaskOne);
		pressAll(new int[] { SOFT_RIGHT, RIGHT, FIRE, DOWN, DOWN, DOWN });	// 系统: 音乐
		assertEquals(5, menu.tab);
		boolean music = GameConfig.musicOn;
		press(FIRE);
		// Toggles the setting both ways, whatever it was before.
		assertEquals(!music, GameConfig.musicOn);
		assertFalse("the music switch leaves the dream world alone", GameConfig.inDream);
		pressAll(new int[] { DOWN, FIRE });	// 游戏帮助
		assertTrue(getInt(menu, "pageCount") > 1);
		// Four times UP reaches 退出菜单 from 音乐's row.
		pressAll(new int[] { SOFT_RIGHT, UP, UP, UP, UP, FIRE });	// 退出菜单
		frames(3);
		assertEquals(0, GameScreen.screenState);
		assertFalse(GameScreen.menuOpen);
	}
}
