/*
 * Drives single battles by hand against the shared game state that newGame sets up once. It checks
 * damage bounds, buff stacking and expiry, victory rewards, sweep hits, the item menu and both
 * defeat branches. Each test builds a BattleScene for one encounter group and pushes codes onto
 * actionQueue. It then forces the private phase to 1 through reflection and calls update directly.
 * State is static and shared, so the method names fix the run order, and several tests put back
 * the static values they changed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules a battle rests on: damage, buffs stacking and wearing off, victory rewards and the defeat branches. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleRulesTest extends GameHarness {
	@BeforeClass
	public static void startGame() throws Exception {
		// Runs once for the class, so heroes, gold and flags carry over from test to test.
		newGame();
	}

	/** A battle of the scene's party against one row of the monster table, driven by hand. */
	private static BattleScene battle(int group) {
		BattleScene.encounterGroup = group;
		BattleScene battle = new BattleScene();
		battle.init();
		return battle;
	}

	@Test
	public void a_damageFollowsAttackAndDefence() throws Exception {
		BattleScene battle = battle(0);
		Monster monster = BattleScene.monsters[0];
		monster.stats[2] = 100000;
		assertEquals("at least 1 through any armour", 1, battle.calcPhysicalDamage(1, 0));
		// With magic defence at zero, the 100% and 300% casts differ only by their factor; the
		// assertion needs the stronger cast to exceed twice the weaker.
		monster.stats[6] = 0;
		int weak = battle.calcMagicDamage(100, 0);
		assertTrue("a 300% spell beats a 100% one", battle.calcMagicDamage(300, 0) > weak * 2);
		int hp = GameScreen.heroes[0].hp;
		battle.performHeroMagic(1, 0);
		assertTrue(GameScreen.heroes[0].hp < hp);
		assertTrue("hits raise rage", GameScreen.heroes[0].rage > 0);
		battle.release();
	}

	/** Code 33 as BattleController queues it after a debuff skill, played until its sequence ends. */
	private static void debuff(BattleScene battle, int skill) throws Exception {
		// Sets what code 33 reads: the skill id, its first effect, its animation and
		// skill-sequence state 1. The loop then ticks until 33 leaves the head of the queue,
		// capped at 100 ticks so a stuck sequence cannot hang the test.
		BattleController.skillId = skill;
		battle.effectId = Hero.skillEffects[skill][0];
		battle.loadSkillAnim(skill);
		BattleController.skillSequence.setState(1);
		BattleScene.appendAction(33, battle.actionQueue);
		setPhase(battle, 1);
		for (int tick = 0; tick < 100 && !battle.actionQueue.isEmpty() && ((Integer) battle.actionQueue.elementAt(0)).intValue() == 33; tick++) {
			battle.update();
		}
		// Drops anything the sequence queued after 33, so the next call starts from an empty
		// queue.
		battle.actionQueue.removeAllElements();
	}

	@Test
	public void b_burnsStackArmourBreakRefreshesAndBothWearOff() throws Exception {
		BattleScene battle = battle(0);
		Monster monster = BattleScene.monsters[0];
		battle.targetIndex = 0;
		debuff(battle, 5);	// 星殒月落: 媚火
		debuff(battle, 5);
		// Two casts of skill 5 must leave two separate entries on the monster.
		assertEquals("burns stack", 2, monster.buffs.length);
		// Clearing the burns keeps them out of the armour-break counts below.
		monster.buffs = null;
		// Armour is sampled before the break, so both the reduction and the exact restore on
		// expiry can be checked.
		int armour = monster.stats[2];
		debuff(battle, 1);	// 剑冲阴阳: 破甲
		debuff(battle, 1);
		assertEquals("armour break refreshes", 1, monster.buffs.length);
		assertTrue(monster.stats[2] < armour);
		// Three ticks must leave the break active; the fourth must clear buffs to null and restore
		// armour exactly.
		for (int round = 0; round < 3; round++) {
			battle.buffManager.tickBuffs(BattleScene.monsters, battle.heroes);
		}
		assertEquals("lasts the round it was cast in and 3 more", 1, monster.buffs.length);
		battle.buffManager.tickBuffs(BattleScene.monsters, battle.heroes);
		assertNull(monster.buffs);
		assertEquals(armour, monster.stats[2]);
		battle.release();
	}

	@Test
	public void c_victoryGivesExpAndDoubledMoney() throws Exception {
		BattleScene battle = battle(1);
		// Each monster's stats[11] is summed as its reward. With the doubling purchase set, gold
		// must rise by twice that sum, and hero 0's exp must change unless the hero is above level
		// 70.
		Config.purchaseCounts[3] = 1;	// 双倍金钱 bought
		int gold = GameMenu.gold, exp = GameScreen.heroes[0].exp, reward = 0;
		for (int i = 0; i < BattleScene.monsters.length; i++) {
			BattleScene.monsters[i].stats[0] = 0;
			reward += BattleScene.monsters[i].stats[11];
		}
		// With every monster at 0 hp, code 23 must move the battle to phase 2.
		BattleScene.appendAction(23, battle.actionQueue);
		setPhase(battle, 1);
		battle.update();
		assertEquals(2, getInt(battle, "phase"));
		assertEquals(gold + reward * 2, GameMenu.gold);
		assertTrue(GameScreen.heroes[0].exp != exp || GameScreen.heroes[0].level > 70);
		Config.purchaseCounts[3] = 0;
		battle.release();
	}

	/** A monster's sweep (action 16) strikes each hero it picked once a blow, three blows in all. */
	@Test
	public void c1_aSweepHitsEachPickedHeroOncePerBlow() throws Exception {
		Hero[] party = GameScreen.heroes;
		// Swaps in the main menu's hero animations as the party for this battle; the real party is
		// put back at the end.
		GameScreen.heroes = MainMenuScreen.heroAnimations;
		BattleScene battle = battle(0);
		battle.targetIndex = 0;
		BattleScene.monsters[0].actionType = 16;
		BattleScene.monsters[0].setState(1);
		battle.loadSkillAnim(0);
		// Only hero 1 is selected, so its damage log index must reach 3, one entry per blow, while
		// hero 0's stays 0.
		battle.heroes[1].selected = true;
		BattleScene.appendAction(25, battle.actionQueue);
		setPhase(battle, 1);
		// Capped at 30 ticks; the loop ends as soon as the queue drains.
		for (int tick = 0; tick < 30 && !battle.actionQueue.isEmpty(); tick++) {
			battle.update();
		}
		assertEquals(3, battle.heroes[1].logIndex);
		assertEquals(0, battle.heroes[0].logIndex);
		battle.release();
		GameScreen.heroes = party;
	}

	/** The item menu with no potions in the bag, and a potion that heals a flat amount. */
	@Test
	public void c2_itemMenuWithoutPotionsAndAFlatHeal() throws Exception {
		BattleScene battle = battle(0);
		// slotCount 0 empties the bag. Down twice and fire reach the item entry with nothing to
		// pick, and down plus the right soft key back out.
		GameMenu.slotCount = 0;
		battle.handleKey(DOWN);
		battle.handleKey(DOWN);
		battle.handleKey(FIRE);	// 物品: nothing to choose
		battle.handleKey(DOWN);
		battle.handleKey(SOFT_RIGHT);
		GameMenu.addSlot(80, 1);	// 回春丹, here healing a flat 500
		// Item 80 becomes a flat 500 heal (index 2 zeroed, index 3 set), so hp 1 must become 501.
		// Both values are restored to 30 and 0 afterwards.
		GameScreen.itemStats[80][2] = 0;
		GameScreen.itemStats[80][3] = 500;
		Hero hero = GameScreen.heroes[0];
		hero.hp = 1;
		battle.handleKey(DOWN);
		battle.handleKey(DOWN);
		battle.handleKey(FIRE);
		battle.handleKey(FIRE);
		assertEquals(501, hero.hp);
		GameScreen.itemStats[80][2] = 30;
		GameScreen.itemStats[80][3] = 0;
		battle.actionQueue.removeAllElements();
		battle.release();
	}

	/**
	 * phase is private, so reflection sets it; in these tests phase 1 is what makes update process
	 * the queued codes.
	 */
	private static void setPhase(BattleScene battle, int phase) throws Exception {
		java.lang.reflect.Field f = BattleScene.class.getDeclaredField("phase");
		f.setAccessible(true);
		f.setInt(battle, phase);
	}

	/** The party falls to a monster's blow (code 26). */
	private static void fall(BattleScene battle) throws Exception {
		// Every hero is marked dead before code 26, so the blow ends the battle in defeat.
		for (int i = 0; i < battle.heroes.length; i++) {
			battle.heroes[i].alive = false;
		}
		battle.targetIndex = 0;
		BattleScene.appendAction(26, battle.actionQueue);
		setPhase(battle, 1);
		battle.update();
	}

	@Test
	public void d_scriptedDefeatReturnsToTheScene() throws Exception {
		BattleScene battle = battle(8);
		fall(battle);
		// A scripted defeat in group 8 must start scene loading at step 6 and set randomEncounter,
		// so later defeats take the roaming branch. The test then clears loading by hand.
		assertEquals(6, GameScreen.loadStep);
		assertTrue(GameScreen.loading);
		assertTrue("the next defeat counts as a roaming one", BattleScene.randomEncounter);
		GameScreen.loading = false;
		GameScreen.loadStep = 0;
		battle.release();
	}

	@Test
	public void e_roamingDefeatOffersTheRevivalSealOnceUnlocked() throws Exception {
		BattleScene battle = battle(0);
		// With both flags and purchase slot 7 set, defeat must show the revival offer, which the
		// test reads from GameConfig.debugLog.
		BattleScene.randomEncounter = BattleScene.canRevive = true;
		Config.purchaseCounts[7] = 1;
		fall(battle);
		assertTrue(battle.battleOver);
		assertTrue("the 复活印 purchase is shown", GameConfig.debugLog);
		// Cancelling must clear the offer and canRevive; one more update then leads to the main
		// menu.
		press(SOFT_RIGHT);	// 取消
		assertFalse(GameConfig.debugLog);
		assertFalse(BattleScene.canRevive);
		Config.purchaseCounts[7] = 0;
		battle.update();
		waitForScreen(MainMenuScreen.class);
	}
}
