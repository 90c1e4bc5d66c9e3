/*
 * Plays every kind of scene 14 event in one game. The tests run in name order, so each event meets
 * the state the earlier ones left: the elder's gifts, 悠雨 in the party and the opened chest.
 * Progress is read from statics. screenState is 1 while an event runs and 0 on the map, and
 * missionFlags record what each event did, along with the gold, bag and task counters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In scene 14: each kind of event as a player meets it, in one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SceneEventsTest extends GameHarness {
	/**
	 * Set once in startGame and used by e_ to find the upgrade panel.
	 */
	static GameScreen screen;

	@BeforeClass
	public static void startGame() throws Exception {
		screen = newGame();
	}

	@Test
	public void a_dialogueGivesFlagItemsMoneyAndTask() throws Exception {
		int gold = GameMenu.gold;
		talkTo(6, 5);
		frames(2);
		assertEquals("the first line waits for a key", 1, GameScreen.screenState);
		Object line = get(Battle.class, "speaker");
		press(SOFT_RIGHT);
		// speaker is a private static of Battle, read by reflection. The same object after
		// SOFT_RIGHT means the line did not advance.
		assertSame("the right soft key leaves the line up", line, get(Battle.class, "speaker"));
		readToEnd();
		assertEquals(0, GameScreen.screenState);
		assertEquals(1, GameScreen.missionFlags[1]);
		assertEquals(gold + 2000, GameMenu.gold);
		assertEquals(2, GameMenu.slotCount);
		assertEquals(1, GameMenu.taskCount);
		assertTrue(GameScreen.showTaskOne);
		// The second talk must not pay the 2000 gold again.
		talkTo(6, 5);	// the elder now has another line
		readToEnd();
		assertEquals(gold + 2000, GameMenu.gold);
	}

	@Test
	public void b_partyJoinAndTheNpcVanishes() throws Exception {
		talkTo(16, 12);
		readToEnd();
		frames(2);
		assertEquals(2, GameScreen.heroes.length);
		assertSame(MainMenuScreen.heroAnimations[1], GameScreen.heroes[1]);
		assertFalse("悠雨 leaves the map", GameScreen.people[1].active);
		hold(LEFT, 12);
		Hero follower = GameScreen.heroes[1];
		// After 12 frames walking left, the follower stands to the right of the leader, on the
		// same row.
		assertTrue("the follower trails behind", follower.posX > GameScreen.heroes[0].posX);
		assertEquals(GameScreen.heroes[0].posY, follower.posY);
	}

	@Test
	public void c_chestOpensOnce() throws Exception {
		int bag = GameMenu.slotCount;
		talkTo(17, 14);
		readToEnd();
		assertEquals(10, GameScreen.missionFlags[3]);
		assertEquals(bag + 1, GameMenu.slotCount);
		frames(8);
		assertEquals("open", 2, GameScreen.chests[0].state);
		placeHero(16 * 24 + 12, 14 * 24 + 16);	// then walk into it from the left
		hold(RIGHT, 6);
		// Walking into the opened chest neither starts the event again nor adds a second item.
		assertEquals(0, GameScreen.screenState);
		assertEquals(bag + 1, GameMenu.slotCount);
	}

	@Test
	public void d_triggerRectShakesPausesColoursAndChangesMusic() throws Exception {
		placeHero(9 * 24 + 12, 15 * 24 + 16);
		// The key is pressed directly instead of through hold, so it stays down while the test
		// waits for the trigger and is released only afterwards.
		GameMIDlet_hold(UP);
		waitFor("the trigger", new Condition() {
			public boolean holds() {
				return GameScreen.screenState == 1;
			}
		});
		release(UP);
		waitFor("the pause", new Condition() {
			public boolean holds() {
				return GameScreen.paused;
			}
		});
		// shaking is checked while the event is paused, right after the trigger started it.
		assertTrue(Battle.shaking);
		waitFor("the line", new Condition() {
			public boolean holds() {
				// backgroundColor is 0 while the line shows and is expected to be -1 once the
				// event has ended.
				return GameScreen.backgroundColor == 0 && !GameScreen.paused;
			}
		});
		readToEnd();
		assertEquals(-1, GameScreen.backgroundColor);
		assertEquals("3.mid", GameConfig.music.musicFile);
		assertEquals(1, GameScreen.missionFlags[4]);
	}

	@Test
	public void e_upgradePanelOpensAndReturns() throws Exception {
		talkTo(15, 2);
		readToEnd();
		assertEquals(7, GameScreen.screenState);
		assertNotNull(screen.upgradePanel);
		press(SOFT_RIGHT);
		frames(2);
		assertEquals(0, GameScreen.screenState);
	}

	/**
	 * Unlike press, this does not wait on keyPending and does not release the key.
	 */
	private static void GameMIDlet_hold(int key) {
		controller.GameMIDlet.canvas.keyPressed(key);
	}

	private static void release(int key) {
		controller.GameMIDlet.canvas.keyReleased(key);
	}
}
