/*
 * Tests the number keys on the map. One game, started once in @BeforeClass, is shared by every
 * test. The tests run in name order, so each one builds on the state the one before left. a_ meets
 * every key refused on a fresh game, b_ buys a 晶魂 and spends it on the seal, c_ sets purchase
 * counts by hand to reach flight, d_ spends a crystal on a training node, and e_ enters and leaves
 * a dream. Messages are checked through screen.message, which FIRE clears back to the empty
 * string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The number keys on the map, once refused and once working. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapKeysTest extends GameHarness {
	/**
	 * Set once by startGame; the later tests read the message and game menu through it.
	 */
	static GameScreen screen;

	@BeforeClass
	public static void startGame() throws Exception {
		screen = newGame();
	}

	private static void expectMessage(String text) throws Exception {
		assertEquals(text, screen.message);
		press(FIRE);
		assertEquals("", screen.message);
	}

	@Test
	public void a_refusedBeforeTheStory() throws Exception {
		press(48);
		expectMessage("晶魂不足");
		press(49);
		expectMessage("暂未开启");
		press(55);
		expectMessage("暂时无任务");
		press(SOFT_RIGHT);	// the game menu stays open behind the message
		frames(2);
		press(SOFT_RIGHT);
		expectMessage("商城暂未开启");
		press(57);
		expectMessage("暂未开启");
	}

	@Test
	public void b_sealAbsorbsTheMonstersNearby() throws Exception {
		talkTo(6, 5);	// the elder: money, a task and the 封天印
		readToEnd();
		talkTo(2, 2);	// 炼魂师: 晶魂 for money
		readToEnd();
		assertEquals(7, GameScreen.screenState);
		int gold = GameMenu.gold;
		// Leaving the crystal shop with 返回 after a pick must neither take gold nor add a crystal.
		// The second visit then buys one for 1000 gold.
		pressAll(new int[] { RIGHT, SOFT_RIGHT });	// one picked, then 返回
		assertEquals(0, GameScreen.screenState);
		assertEquals(gold, GameMenu.gold);
		assertEquals(0, GameMenu.crystals);
		talkTo(2, 2);
		readToEnd();
		pressAll(new int[] { RIGHT, FIRE, FIRE });	// one picked, 确定, 是
		expectMessage("购买成功");
		assertEquals(gold - 1000, GameMenu.gold);
		assertEquals(1, GameMenu.crystals);
		assertTrue(GameScreen.skills[0].active);
		// The same key that was refused in a_ works now that one crystal is held, and using it
		// spends that crystal.
		press(48);
		assertTrue(GameScreen.absorbing);
		assertEquals("晶魂 spent", 0, GameMenu.crystals);
		waitFor("the monsters to be absorbed", new Condition() {
			public boolean holds() {
				return !GameScreen.absorbing;
			}
		});
		// Every enemy on the map must be inactive once absorbing is false again.
		for (int i = 0; i < GameScreen.enemies.length; i++) {
			assertFalse(GameScreen.enemies[i].active);
		}
		assertFalse("the seal recharges", GameScreen.skills[0].active);
	}

	@Test
	public void c_flightNeedsTheStoreAndTasksOpen() throws Exception {
		// With entry 7 alone, 49 is still refused. With entries 7 and 5 both set, 49 turns flying
		// on and then off. Both are put back to 0 afterwards so the later tests see them unbought.
		Config.purchaseCounts[7] = 1;	// as if the story unlock had been bought
		press(49);
		expectMessage("请在商城中开启");
		Config.purchaseCounts[5] = 1;	// and 御印飞行
		press(49);
		assertTrue(GameScreen.flying);
		press(49);
		assertFalse(GameScreen.flying);
		Config.purchaseCounts[5] = Config.purchaseCounts[7] = 0;
		// With the counts back at 0, 55 now opens the game menu on tab 4 in mode 1. In a_, before
		// any task existed, it only gave a message.
		press(55);
		assertEquals(3, GameScreen.screenState);
		assertEquals(4, screen.gameMenu.tab);
		assertEquals(1, screen.gameMenu.mode);
		pressAll(new int[] { SOFT_RIGHT, SOFT_RIGHT });
		frames(2);
		assertEquals(0, GameScreen.screenState);
	}

	@Test
	public void d_purpleMansionTrains() throws Exception {
		press(51);
		assertEquals(10, GameScreen.screenState);
		// One crystal is set so the node can be paid for, and the unlock spends it back to 0.
		GameMenu.crystals = 1;
		pressAll(new int[] { LEFT, LEFT, FIRE });	// the node left of 楚凌天's first one
		assertTrue(AchievementData.nodes[0][15].unlocked);
		assertEquals(0, GameMenu.crystals);
		press(SOFT_RIGHT);
		assertEquals(0, GameScreen.screenState);
	}

	@Test
	public void e_dreamWorldAndBack() throws Exception {
		GameScreen.missionFlags[GameConfig.dreamFlags[0]] = 1;	// opened by the general's defeat in the old town
		Hero hero = GameScreen.heroes[0];
		int x = hero.posX, y = hero.posY;
		press(57);
		HelpScreen dreams = (HelpScreen) waitForScreen(HelpScreen.class);
		press(DOWN);
		press(FIRE);
		assertEquals("花谷 is still closed", "暂未开启", get(dreams, "message"));
		pressAll(new int[] { FIRE, UP, FIRE });
		waitForScreen(GameScreen.class);
		assertTrue(GameConfig.inDream);
		assertEquals("梦境·云海", Battle.sceneName);
		assertEquals(14, GameConfig.sceneId);
		press(SOFT_RIGHT);
		waitForScreen(HelpScreen.class);
		press(SOFT_RIGHT);
		waitForScreen(GameScreen.class);
		assertFalse(GameConfig.inDream);
		assertEquals("凌霄山下", Battle.sceneName);
		// Leaving the dream puts the hero back at the position he had before 57 was pressed.
		assertEquals(x, GameScreen.heroes[0].posX);
		assertEquals(y, GameScreen.heroes[0].posY);
	}
}
