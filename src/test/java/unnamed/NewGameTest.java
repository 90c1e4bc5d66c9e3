/*
 * Starts a new game and checks the state it sets up before any other input: the party, the hero's
 * level, the other heroes' levels, the mission flag array, scene 14 with its name and music, and
 * the hero's start position.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 开始游戏 makes the party and loads scene 14 at entrance 0 with its name and music. */
public class NewGameTest extends GameHarness {
	@Test
	public void partyAndFirstScene() throws Exception {
		newGame();
		assertEquals(1, GameScreen.heroes.length);
		assertSame(MainMenuScreen.heroAnimations[0], GameScreen.heroes[0]);
		assertEquals(70, GameScreen.heroes[0].level);
		assertTrue(MainMenuScreen.heroAnimations[1].level > 1 && MainMenuScreen.heroAnimations[2].level > 1);
		assertTrue(GameScreen.missionFlags.length >= 188);
		assertEquals(14, GameConfig.sceneId);
		assertEquals("凌霄山下", Battle.sceneName);
		assertEquals("14.mid", GameConfig.music.musicFile);
		// Tile 12 times 24 plus 12 gives x 300, and tile 11 times 24 plus 16 gives y 280.
		assertEquals(12 * 24 + 12, GameScreen.heroes[0].posX);
		assertEquals(11 * 24 + 16, GameScreen.heroes[0].posY);
		assertEquals(0, GameScreen.screenState);
	}
}
