package unnamed;

import controller.GameMIDlet;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts controller.GameMIDlet in MicroEmulator's Headless host with the test's own class loader,
 * so the game's statics can be read, and presses keys as a player would.
 */
public abstract class GameHarness {
	/**
	 * These negative codes go straight to keyPressed. Number keys use their character codes, '0'
	 * to '9' being 48 to 57.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/**
	 * Polled by waitFor until it returns true. An exception ends the wait.
	 */
	public interface Condition {
		boolean holds() throws Exception;
	}

	public static GameCanvas start() throws Exception {
		Thread host = new Thread() {
			public void run() {
				Headless.main(new String[] { "--usesystemclassloader", "--device",
						"org/microemu/device/large/device.xml", "controller.GameMIDlet" });
			}
		};
		// A daemon thread, so the emulator host never keeps the JVM alive after the tests.
		host.setDaemon(true);
		host.start();
		// Headless.main does not return while the MIDlet runs, so readiness is seen through the
		// canvas it publishes.
		waitFor("the MIDlet starts", new Condition() {
			public boolean holds() {
				return GameMIDlet.canvas != null;
			}
		});
		return GameMIDlet.canvas;
	}

	/** The music prompt answered (left soft key: music on), then the main menu. */
	public static MainMenuScreen startToMainMenu(int answer) throws Exception {
		start();
		waitFor("the music prompt", new Condition() {
			public boolean holds() throws Exception {
				return GameCanvas.currentScreen instanceof MusicPromptScreen
						&& ((Integer) get(GameCanvas.currentScreen, "frame")).intValue() > 55;
			}
		});
		press(answer);
		waitFor("the main menu", new Condition() {
			public boolean holds() {
				return GameCanvas.currentScreen instanceof MainMenuScreen && GameCanvas.nextScreen == null;
			}
		});
		return (MainMenuScreen) GameCanvas.currentScreen;
	}

	/** Presses and releases a key once the game has taken the previous one. */
	public static void press(int key) throws Exception {
		// Waiting on keyPending before and after means no key overwrites one the game has not read
		// yet.
		waitFor("the previous key to be taken", new Condition() {
			public boolean holds() {
				return !GameCanvas.keyPending;
			}
		});
		GameMIDlet.canvas.keyPressed(key);
		waitFor("the key to be taken", new Condition() {
			public boolean holds() {
				return !GameCanvas.keyPending;
			}
		});
		GameMIDlet.canvas.keyReleased(key);
	}

	/** Holds a direction key down for some frames. */
	public static void hold(int key, int frames) throws Exception {
		// The press is taken first, then the key is pressed again and left down. The game then
		// sees it held for the given frames.
		press(key);
		GameMIDlet.canvas.keyPressed(key);
		frames(frames);
		GameMIDlet.canvas.keyReleased(key);
		// One frame lets the release take effect before the caller checks positions.
		frames(1);
	}

	/** 开始游戏 from the main menu, until the first scene has loaded. */
	public static GameScreen newGame() throws Exception {
		startToMainMenu(SOFT_RIGHT);
		press(FIRE);
		return (GameScreen) waitForScreen(GameScreen.class);
	}

	/** Puts the hero at a map point, with the view around him (a shortcut for a long walk). */
	public static void placeHero(int x, int y) throws Exception {
		GameScreen.heroes[0].setPosition(x, y);
		// The view is set so the hero sits at the screen centre, then the camera is reset to it.
		Battle.viewX = x - GameConfig.centerX;
		Battle.viewY = y - GameConfig.centerY;
		Camera.init();
		frames(2);
	}

	/** Leaves scene 14 by its south edge for the world map and enters one of its places. */
	public static GameScreen enterPlace(int place) throws Exception {
		// Tile (9, 16) is next to scene 14's south exit. Six frames of DOWN cross it.
		placeHero(9 * 24 + 12, 16 * 24 + 16);
		hold(DOWN, 6);
		WorldMapScene map = (WorldMapScene) waitForScreen(WorldMapScene.class);
		map.heroX = map.hotspotCenters[place][0];
		map.heroY = map.hotspotCenters[place][1];
		press(FIRE);
		return (GameScreen) waitForScreen(GameScreen.class);
	}

	/** Walks up into the person standing on tile (tx, ty) until the event starts. */
	public static void talkTo(int tx, int ty) throws Exception {
		// 10 px into the tile below the person: ty * 24 + 34 = (ty + 1) * 24 + 10.
		placeHero(tx * 24 + 12, ty * 24 + 20 + 14);
		// UP is held rather than pressed, so he keeps walking until contact starts the event.
		GameMIDlet.canvas.keyPressed(UP);
		waitFor("the event to start", new Condition() {
			public boolean holds() {
				return GameScreen.screenState == 1;
			}
		});
		GameMIDlet.canvas.keyReleased(UP);
	}

	/** Reads the dialogue on with the fire key until the event has ended. */
	public static void readToEnd() throws Exception {
		// At most 20 keys. The state is checked again before each press, so no FIRE reaches the
		// map once the event has ended.
		for (int i = 0; i < 20 && GameScreen.screenState == 1; i++) {
			frames(2);
			if (GameScreen.screenState == 1) {
				press(FIRE);
			}
		}
		frames(2);
	}

	public static Screen waitForScreen(final Class type) throws Exception {
		waitFor(type.getName(), new Condition() {
			public boolean holds() {
				// A null nextScreen means the switch has finished, not only started.
				return type.isInstance(GameCanvas.currentScreen) && GameCanvas.nextScreen == null;
			}
		});
		return GameCanvas.currentScreen;
	}

	public static void pressAll(int[] keys) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
		}
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Polls every 20 ms and fails after 20 seconds with the awaited thing named.
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	public static void frames(int n) throws Exception {
		// 80 ms per frame plus 40 ms to spare: frames(3) sleeps 280 ms.
		Thread.sleep(80L * n + 40);
	}

	public static Object get(Object target, String name) throws Exception {
		// A Class target reads a static field, and f.get is then given null.
		Class c = target instanceof Class ? (Class) target : target.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target instanceof Class ? null : target);
			} catch (NoSuchFieldException e) {
				// Declared fields are searched up the superclass chain, so private fields are
				// found too. NoSuchFieldException is thrown only past Object.
				c = c.getSuperclass();
				if (c == null) {
					throw e;
				}
			}
		}
	}

	public static int getInt(Object target, String name) throws Exception {
		// Only for int fields: any other type fails the Integer cast.
		return ((Integer) get(target, name)).intValue();
	}
}
