/*
 * Answers the music prompt by touch rather than by key. It then checks that hideNotify clears the
 * canvas's private active flag, and that the current screen's tick stays frozen until UP, not
 * FIRE, sets active again.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import controller.GameMIDlet;

import org.junit.Test;

/** Hiding the MIDlet pauses it until "up"; the lower corners act as the soft keys. */
public class PauseTest extends GameHarness {
	@Test
	public void hideStopsAndUpResumes() throws Exception {
		start();
		waitFor("the music prompt", new Condition() {
			public boolean holds() throws Exception {
				return getInt(GameCanvas.currentScreen, "frame") > 55;
			}
		});
		GameCanvas canvas = GameMIDlet.canvas;
		// Ten pixels in from the left and bottom edges falls in the corner that counts as the left
		// soft key.
		canvas.pointerPressed(10, GameConfig.screenHeight - 10);	// lower left corner: left soft key, music on
		canvas.pointerReleased(10, GameConfig.screenHeight - 10);
		waitFor("the main menu", new Condition() {
			public boolean holds() {
				return GameCanvas.currentScreen instanceof MainMenuScreen;
			}
		});
		assertTrue(GameConfig.musicOn);

		canvas.hideNotify();
		assertFalse(((Boolean) get(canvas, "active")).booleanValue());
		canvas.showNotify();
		// tick is read after showNotify, which does not resume the game, so a tick unchanged after
		// 3 frames shows the pause holds.
		int tick = getInt(GameCanvas.currentScreen, "tick");
		frames(3);
		assertTrue("paused: the menu does not advance", getInt(GameCanvas.currentScreen, "tick") == tick);
		canvas.keyPressed(FIRE);
		assertFalse("only up resumes", ((Boolean) get(canvas, "active")).booleanValue());
		canvas.keyPressed(UP);
		assertTrue(((Boolean) get(canvas, "active")).booleanValue());
		frames(3);
		assertTrue(getInt(GameCanvas.currentScreen, "tick") != tick);
	}
}
