/*
 * Sets up one game in walkToTheForest and then runs the tests in name order in scene 7. Gold is
 * raised, 悠雨 joins in scene 14, and the hero walks out through the east exit. b_ and c_ each start
 * a mini-game by talking, which sets screenState 8 and GameScreen.miniGame. Each drives the game
 * through its state numbers and expects screenState 0 afterwards. d_ reaches a CG page by walking
 * rather than talking.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In scene 7: a hero joins, the two mini-games are played to their end and back, a CG page shows its poem. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MiniGameEventsTest extends GameHarness {
	@BeforeClass
	public static void walkToTheForest() throws Exception {
		newGame();
		GameMenu.gold = 2000;	// the elder's money, for the bets
		talkTo(16, 12);	// 悠雨 comes along first
		readToEnd();
		// This is the spot beside the east exit that ExploreTest also uses; holding RIGHT walks
		// through the exit into scene 7.
		placeHero(18 * 24 + 12, 8 * 24 + 16);
		hold(RIGHT, 4);
		waitForScreen(GameScreen.class);
		assertEquals(7, GameConfig.sceneId);
	}

	@Test
	public void a_baizeJoins() throws Exception {
		talkTo(11, 4);
		readToEnd();
		// The party is now three: the starting hero, 悠雨 from walkToTheForest and the hero who
		// joins here at index 2.
		assertEquals(3, GameScreen.heroes.length);
		assertSame(MainMenuScreen.heroAnimations[2], GameScreen.heroes[2]);
	}

	@Test
	public void b_slotMachinePlaysAndReturns() throws Exception {
		talkTo(4, 4);
		readToEnd();
		assertEquals(8, GameScreen.screenState);
		final SlotMachineScene slot = (SlotMachineScene) GameScreen.miniGame;
		frames(12);
		press(FIRE);
		// In state 1, RIGHT takes gold at once as a bet.
		assertEquals(1, slot.state);
		int gold = GameMenu.gold;
		press(RIGHT);
		assertTrue("a bet costs money", GameMenu.gold < gold);
		press(FIRE);
		press(FIRE);
		frames(60);
		press(FIRE);
		waitFor("the reels to stop", new Condition() {
			public boolean holds() {
				return slot.state == 2;
			}
		});
		// The private evaluateSpin is called by reflection right after the offsets are set, so the
		// payout comes from these values and not from the real spin.
		int[] reels = (int[]) get(slot, "reelOffset");
		reels[0] = reels[1] = reels[2] = 36;	// as if three of a kind had come up
		gold = GameMenu.gold;
		java.lang.reflect.Method evaluate = SlotMachineScene.class.getDeclaredMethod("evaluateSpin");
		evaluate.setAccessible(true);
		evaluate.invoke(slot);
		assertTrue(slot.won && slot.winnings > 0);
		assertEquals("the prize is paid out", gold + slot.winnings, GameMenu.gold);
		press(SOFT_RIGHT);
		frames(3);
		assertEquals("back on the map", 0, GameScreen.screenState);
		assertEquals(0, GameScreen.screenMode);
	}

	@Test
	public void c_challengePlaysAndReturns() throws Exception {
		talkTo(13, 14);
		readToEnd();
		assertEquals(8, GameScreen.screenState);
		LevelScene challenge = (LevelScene) GameScreen.miniGame;
		frames(12);
		press(FIRE);
		assertEquals(1, challenge.state);
		hold(LEFT, 5);
		// With countdown at 0 the round ends, and the 30 frames give the scene time to reach state
		// 2.
		challenge.countdown = 0;	// the 45 seconds pass
		frames(30);
		assertEquals(2, challenge.state);
		frames(12);
		press(FIRE);
		// A FIRE after the result may lead to state 3, which takes one more FIRE before the map
		// returns.
		if (challenge.state == 3) {
			press(FIRE);
		}
		frames(3);
		assertEquals(0, GameScreen.screenState);
	}

	@Test
	public void d_cgPageShowsItsPoem() throws Exception {
		placeHero(6 * 24 + 12, 8 * 24 + 16);
		hold(RIGHT, 3);
		assertEquals(1, GameScreen.screenState);
		// cgPage is a private static of Battle, so it is read from the class. It must still be the
		// same object after FIRE, until charsShown reaches totalChars.
		final CgPage page = (CgPage) get(Battle.class, "cgPage");
		press(FIRE);
		assertSame("the poem is not done yet", page, get(Battle.class, "cgPage"));
		waitFor("the poem", new Condition() {
			public boolean holds() {
				return page.charsShown == page.totalChars;
			}
		});
		press(SOFT_RIGHT);
		frames(3);
		assertNull("返回 closes the page", get(Battle.class, "cgPage"));
		assertEquals(0, GameScreen.screenState);
		// Closing the page also sets mission flag 11 to 1.
		assertEquals(1, GameScreen.missionFlags[11]);
	}
}
