/*
 * Goes to place 2 on the world map and talks to the general on tile (6, 3), pressing FIRE until a
 * battle starts. That battle must not be marked as a random encounter. After up to 60 attack
 * rounds and victory, the same event is expected to resume in screenState 1. It then ends with
 * flags 20, 105 and 183 set as checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** An event starts a scripted battle; after the victory the event goes on where it left off. */
public class ScriptedBattleTest extends GameHarness {
	@Test
	public void theGeneralsFightAndTheStoryGoesOn() throws Exception {
		newGame();
		GameScreen town = enterPlace(2);
		assertEquals("古城", Battle.sceneName);
		talkTo(6, 3);
		// The loop also stops once loading starts, because the battle then takes over from the
		// dialogue.
		for (int i = 0; i < 10 && GameScreen.screenState == 1 && !GameScreen.loading; i++) {
			frames(2);
			press(FIRE);	// "受死吧"
		}
		waitFor("the battle", new Condition() {
			public boolean holds() {
				return GameScreen.screenState == 4 && !GameScreen.loading;
			}
		});
		assertFalse("a scripted battle", BattleScene.randomEncounter);
		BattleScene battle = town.battleScene;
		// The cap of 60 rounds is twice the one in BattleTest, which gives this longer fight room
		// before the victory check.
		for (int round = 0; round < 60 && getInt(battle, "phase") == 0; round++) {
			pressAll(new int[] { FIRE, FIRE });
			BattleTest.waitForInput(battle);
		}
		assertEquals("victory", 2, getInt(battle, "phase"));
		press(FIRE);
		waitFor("the event again", new Condition() {
			public boolean holds() {
				return GameScreen.screenState == 1 && GameScreen.screenMode == 0 && !GameScreen.loading;
			}
		});
		readToEnd();
		assertEquals(0, GameScreen.screenState);
		assertEquals(1, GameScreen.missionFlags[20]);
		assertEquals("仙阙 opens on the world map", 0, GameScreen.missionFlags[105]);
		assertEquals("and the dream world", 1, GameScreen.missionFlags[183]);
	}
}
