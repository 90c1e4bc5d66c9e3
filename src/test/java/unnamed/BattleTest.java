/*
 * Runs one roaming battle from contact to the return to the map. The hero is put on a monster's
 * tile, so the battle starts without a walk. Commands go in as key presses, and the test waits
 * between them on the battle scene's private phase field, read by reflection. Phase 1 means a
 * command is still playing out, 0 means the scene takes input again, and 2 is checked as victory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Touching a roaming monster starts a battle; attack, a skill and an item over the rounds; victory rewards; back on the map. */
public class BattleTest extends GameHarness {
	@Test
	public void roamingBattleToVictory() throws Exception {
		final GameScreen screen = newGame();
		Enemy monster = GameScreen.enemies[0];
		// Tile coordinates times 24 pixels, plus 12 and 16, fall inside the monster's tile: for
		// tile (3, 5) that is (84, 136).
		placeHero(monster.tileX * 24 + 12, monster.tileY * 24 + 16);
		waitFor("the battle", new Condition() {
			public boolean holds() {
				return GameScreen.screenState == 4 && !GameScreen.loading;
			}
		});
		final BattleScene battle = screen.battleScene;
		assertTrue(BattleScene.randomEncounter);
		Hero hero = GameScreen.heroes[0];
		int gold = GameMenu.gold, exp = hero.exp, mp = hero.mp;
		GameMenu.addSlot(80, 1);	// a potion from the bag
		int hpBefore = BattleScene.monsters[0].stats[0];

		press(FIRE);	// 攻击
		press(FIRE);	// on the first monster
		waitForInput(battle);
		assertTrue("the attack hurts", BattleScene.monsters[0].stats[0] < hpBefore || !BattleScene.monsters[0].alive);

		// The skill and item steps run only while phase is still 0, because the first attack may
		// already have won.
		if (getInt(battle, "phase") == 0) {
			pressAll(new int[] { DOWN, FIRE, FIRE, FIRE });	// 技能: 凌天剑诀 on the first monster standing
			waitForInput(battle);
			assertTrue("the skill costs mp", hero.mp < mp);
		}
		if (getInt(battle, "phase") == 0) {
			int bag = GameMenu.slotCount;
			pressAll(new int[] { DOWN, DOWN, FIRE, FIRE });	// 物品
			waitForInput(battle);
			assertEquals(bag - 1, GameMenu.slotCount);
		}
		// The loop is capped at 30 plain attack rounds, so a battle that never ends fails on the
		// victory assertion below instead of looping forever.
		for (int round = 0; round < 30 && getInt(battle, "phase") == 0; round++) {
			pressAll(new int[] { FIRE, FIRE });
			waitForInput(battle);
		}
		assertEquals("victory", 2, getInt(battle, "phase"));
		assertTrue(GameMenu.gold > gold);
		// The hero starts at level 70, so a level above it also passes when exp ends at its old
		// value.
		assertTrue(hero.exp != exp || hero.level > 70);
		press(FIRE);
		waitFor("the map", new Condition() {
			public boolean holds() {
				return GameScreen.screenState == 0 && GameScreen.screenMode == 0 && !GameScreen.loading;
			}
		});
		assertEquals("14.mid", GameConfig.music.musicFile);
	}

	/**
	 * Waits until phase leaves 1, that is until the current command has played out;
	 * ScriptedBattleTest uses it too.
	 */
	static void waitForInput(final BattleScene battle) throws Exception {
		waitFor("the next command", new Condition() {
			public boolean holds() throws Exception {
				return getInt(battle, "phase") != 1;
			}
		});
	}
}
