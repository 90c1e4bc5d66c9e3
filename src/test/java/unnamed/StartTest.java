/*
 * Runs the game from launch through the test harness: the music prompt must be the first screen,
 * the test waits on that screen's frame counter until the logo has played and the prompt is shown,
 * answers with the left soft key, and follows the loading scene to the main menu, where it expects
 * the first tune and menu state 8.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The logo plays, the music prompt asks, left soft key turns music on, loading leads to the main menu. */
public class StartTest extends GameHarness {
	@Test
	public void logoPromptLoadingThenMainMenuWithMusic() throws Exception {
		start();
		assertTrue(GameCanvas.currentScreen instanceof MusicPromptScreen);
		AnimationSprite logo = (AnimationSprite) get(GameCanvas.currentScreen, "logoAnimation");
		waitFor("the logo animation", new Condition() {
			public boolean holds() throws Exception {
				return getInt(GameCanvas.currentScreen, "frame") > 30;
			}
		});
		// Passes whether the logo has already finished or has only moved past its first frame.
		assertTrue("the logo animation advances", logo.isFinished() || logo.frame > 0);
		waitFor("the prompt", new Condition() {
			public boolean holds() throws Exception {
				return getInt(GameCanvas.currentScreen, "frame") > 55;
			}
		});
		press(SOFT_LEFT);
		assertTrue(GameConfig.musicOn);
		assertTrue("the loading screen shows first", GameCanvas.currentScreen instanceof LoadingScene);
		waitFor("the main menu", new Condition() {
			public boolean holds() {
				return GameCanvas.currentScreen instanceof MainMenuScreen;
			}
		});
		assertEquals("1.mid", GameConfig.music.musicFile);
		assertEquals(8, getInt(GameCanvas.currentScreen, "screenState"));
	}
}
