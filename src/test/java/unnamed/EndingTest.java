package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ending plays (CutsceneScreen) and returns to the main menu. */
public class EndingTest extends GameHarness {
	@Test
	public void endingReturnsToTheMainMenu() throws Exception {
		newGame();
		GameScreen.missionFlags[105] = 0;	// 仙阙 opens once the general in the old town is beaten
		enterPlace(5);
		// Place 5 on the world map leads to scene 6.
		assertEquals(6, GameConfig.sceneId);
		talkTo(5, 2);
		readToEnd();
		waitForScreen(CutsceneScreen.class);
		assertEquals("100.mid", GameConfig.music.musicFile);
		// The ending can run past waitFor's 20 seconds, so the main menu is first awaited here for
		// up to 3 minutes.
		long end = System.currentTimeMillis() + 180000;
		while (!(GameCanvas.currentScreen instanceof MainMenuScreen) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		// This also checks that the screen change has finished.
		waitForScreen(MainMenuScreen.class);
	}
}
