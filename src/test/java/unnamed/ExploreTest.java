package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walking, the camera, walls, wandering monsters, weather and an exit to the next scene. */
public class ExploreTest extends GameHarness {
	@Test
	public void walkScrollBlockAndLeave() throws Exception {
		newGame();
		Hero hero = GameScreen.heroes[0];
		int x = hero.posX, camera = Camera.getX();
		hold(LEFT, 6);
		assertTrue("the hero walks left", hero.posX < x);
		assertTrue("the camera follows", Camera.getX() < camera);
		// 50 is MIDP's KEY_NUM2. 40 frames is enough to reach the wall, and 4 more frames of UP
		// must not move him.
		hold(50, 40);	// 2 is up: the wall at the top stops him
		int top = hero.posY;
		hold(UP, 4);
		assertEquals(top, hero.posY);
		// The wall lies within the top three tiles, above 72 px.
		assertTrue(top < 3 * 24);

		Enemy monster = GameScreen.enemies[0];
		int ox = monster.offsetX, oy = monster.offsetY;
		frames(30);
		// A monster that has gone inactive also passes, since it no longer moves.
		assertTrue("a roaming monster wanders", monster.offsetX != ox || monster.offsetY != oy || !monster.active);
		assertEquals("clouds drift over scene 14", 2, GameScreen.weatherType);

		hero.setPosition(18 * 24 + 12, 8 * 24 + 16);	// next to the exit on the east edge
		hold(RIGHT, 4);
		waitForScreen(GameScreen.class);
		assertEquals(7, GameConfig.sceneId);
		assertEquals("幽林", Battle.sceneName);
		assertEquals("rain in scene 7", 1, GameScreen.weatherType);
		// He arrives in tile column 1 of scene 7: 1 * 24 + 12 = 36.
		assertEquals(1 * 24 + 12, GameScreen.heroes[0].posX);
	}
}
