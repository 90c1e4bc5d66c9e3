package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** An exit to scene 0 opens the world map; 进入 on an open place loads its scene at its entrance. */
public class WorldMapTest extends GameHarness {
	@Test
	public void walkTheMapAndEnterAPlace() throws Exception {
		newGame();
		// Tile (9,16) in pixels, as SceneFile.entrance places heroes: 228, 400. Row 17 below is
		// scene 14's exit to place 1.
		GameScreen.heroes[0].setPosition(9 * 24 + 12, 16 * 24 + 16);	// above the way out at the bottom
		hold(DOWN, 6);
		WorldMapScene map = (WorldMapScene) waitForScreen(WorldMapScene.class);
		assertEquals(7, WorldMapScene.placeFlags.length);
		assertEquals(map.hotspotCenters[1][0], map.heroX);	// scene 14's place

		int y = map.heroY;
		hold(UP, 3);
		assertTrue(map.heroY < y);

		map.heroX = map.hotspotCenters[5][0];	// 仙阙 is closed at first
		map.heroY = map.hotspotCenters[5][1];
		press(FIRE);
		frames(4);
		assertTrue(GameCanvas.currentScreen == map);

		map.heroX = map.hotspotCenters[0][0];
		map.heroY = map.hotspotCenters[0][1];
		press(SOFT_LEFT);
		waitForScreen(GameScreen.class);
		assertEquals(7, GameConfig.sceneId);
		assertEquals(0, GameConfig.entrance);
		// Scene 7's entrance 0 is tile (1,10): 1*24+12 = 36.
		assertEquals("entrance 0 of scene 7", 1 * 24 + 12, GameScreen.heroes[0].posX);
	}
}
