/*
 * Loads a scene file into shared GameScreen state and runs the scene's event scripts as byte
 * streams. prepare reads the file in a fixed order; scene 0 yields only the world-map place flags.
 * startScript opens the stored bytes for scriptId. update, called each frame, runs commands
 * through run until one must wait for dialogue, a timer, a fight, a CG page, a mini-game or a
 * scene change. end clears the script and returns screen state 1 to 0, while paint and handleKey
 * show and dismiss the dialogue box or CG page.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 场景与剧情引擎.
 * prepare() 读取 /scene/场景号.map: 场景名, 音乐, 天气, 等级, 图块层, 入口, 人物, 宝箱, 游荡的怪物, 触发区域, 吸怪掉落和事件脚本.
 * 事件脚本在 GameScreen 状态 1 中一次执行一条命令, 结束时回到状态 0
 */
public final class Battle {
	// 脚本命令
	private static final int END = 0, SAY = 1, FLAG = 2, ITEM = 3, GOLD = 4, TASK = 5, JOIN = 6, MUSIC = 7, SHAKE = 8,
			WAIT = 9, COLOR = 10, SCENE = 11, PANEL = 12, SLOT = 13, LEVEL = 14, CG = 15, FIGHT = 16, ENDING = 17, BUY = 18, SKILL = 19;

	/**
	 * Static so that the static script commands can reach instance fields such as upgradePanel;
	 * the constructor sets it.
	 */
	public static GameScreen screen = null;
	public static int viewX = 0;	// 视图左上角的地图坐标
	public static int viewY = 0;
	public static int musicId = 0;	// 场景音乐
	public static int tick = 0;
	/**
	 * Shake parameters: two offsets set to 2 and -2, one byte read from the script, and a counter
	 * reset to 0.
	 */
	public static int[] shakeData = new int[4];
	public static boolean shaking = false;
	public static String sceneName = "";
	public static boolean inBattle = false;
	/**
	 * Stored as pairs of bytes; prepare reads a pair count, then twice that many bytes.
	 */
	public static byte[] absorbDrops = { 0, 1 };
	public static int scriptId = 0;

	private static int[] scriptIds = new int[0];
	private static byte[][] scripts = new byte[0][];
	/**
	 * Non-null while a script runs; run reads its commands one after another.
	 */
	private static DataInputStream script = null;	// 正在执行的脚本
	private static int runningId = -1;
	/**
	 * Non-null while a dialogue box shows; update waits until a key clears it.
	 */
	private static String speaker = null;
	private static Vector lines = new Vector();
	/**
	 * Decremented once per update call; commands resume when it reaches 0 or below.
	 */
	private static int waitFrames = 0;
	/**
	 * Set by FIGHT; while it is set, update only watches screenMode and loading until the fight
	 * has loaded and finished.
	 */
	private static boolean fighting = false;
	private static CgPage cgPage = null;
	private static int weather = 0;	// 场景的天气

	public Battle(GameScreen screen) {
		Battle.screen = screen;
	}

	/** 载入 GameConfig.sceneId 号场景; GameConfig.entrance 为入口, -1 表示正在读取存档 */
	public static void prepare() {
		DataInputStream in = null;
		try {
			in = new DataInputStream("".getClass().getResourceAsStream("/scene/" + GameConfig.sceneId + ".map"));
			sceneName = in.readUTF();
			musicId = in.readUnsignedByte();
			weather = in.readUnsignedByte();
			GameScreen.sceneLevel = in.readUnsignedByte();
			// The world map carries only its place flags, so reading stops here and no tiles,
			// actors or scripts load.
			if (GameConfig.sceneId == 0) {
				WorldMapScene.placeFlags = new int[in.readUnsignedByte()];
				for (int i = 0; i < WorldMapScene.placeFlags.length; i++) {
					WorldMapScene.placeFlags[i] = in.readUnsignedByte();
				}
				return;
			}
			int w = in.readUnsignedByte();
			int h = in.readUnsignedByte();
			// Rows are indexed [y][x]: h rows of w bytes, with the ground layer read first and
			// then the upper layer.
			byte[][] ground = new byte[h][w];
			byte[][] upper = new byte[h][w];
			for (int y = 0; y < h; y++) {
				in.readFully(ground[y]);
			}
			for (int y = 0; y < h; y++) {
				in.readFully(upper[y]);
			}
			Camera.setMap(ground, upper);
			// Each entrance is x and y as signed shorts plus a facing byte, which is added to 4 to
			// give the hero's state.
			int[][] entrances = new int[in.readUnsignedByte()][3];
			for (int i = 0; i < entrances.length; i++) {
				entrances[i][0] = in.readShort();
				entrances[i][1] = in.readShort();
				entrances[i][2] = in.readUnsignedByte();
			}
			GameScreen.people = readActors(in);
			GameScreen.chests = readActors(in);
			GameScreen.enemies = new Enemy[in.readUnsignedByte()];
			for (int i = 0; i < GameScreen.enemies.length; i++) {
				// Java evaluates arguments left to right, so the name is read before the byte; the
				// next two bytes are the placement.
				GameScreen.enemies[i] = new Enemy(in.readUTF(), 0, in.readUnsignedByte());
				GameScreen.enemies[i].placeAt(in.readUnsignedByte(), in.readUnsignedByte());
			}
			// Each trigger rectangle is five unsigned bytes followed by its own list of triples.
			GameScreen.triggerRects = new int[in.readUnsignedByte()][5];
			GameScreen.rectTriggers = new int[GameScreen.triggerRects.length][];
			for (int i = 0; i < GameScreen.triggerRects.length; i++) {
				for (int j = 0; j < 5; j++) {
					GameScreen.triggerRects[i][j] = in.readUnsignedByte();
				}
				GameScreen.rectTriggers[i] = readTriples(in);
			}
			// Exit rectangles are six raw bytes each; their triples are narrowed to byte, so
			// values above 127 become negative.
			GameScreen.exitRects = new byte[in.readUnsignedByte()][6];
			GameScreen.exitTriggers = new byte[GameScreen.exitRects.length][];
			for (int i = 0; i < GameScreen.exitRects.length; i++) {
				in.readFully(GameScreen.exitRects[i]);
				int[] triples = readTriples(in);
				GameScreen.exitTriggers[i] = new byte[triples.length];
				for (int j = 0; j < triples.length; j++) {
					GameScreen.exitTriggers[i][j] = (byte) triples[j];
				}
			}
			// The count is in pairs, so a count of 3 reads 6 bytes.
			absorbDrops = new byte[in.readUnsignedByte() * 2];
			in.readFully(absorbDrops);
			scriptIds = new int[in.readUnsignedByte()];
			scripts = new byte[scriptIds.length][];
			for (int i = 0; i < scripts.length; i++) {
				scriptIds[i] = in.readUnsignedByte();
				// Each script is an id byte, an unsigned-short length and that many bytes, kept
				// raw until startScript wraps them in a stream.
				scripts[i] = new byte[in.readUnsignedShort()];
				in.readFully(scripts[i]);
			}
			// An entrance of -1 (reading a save, or returning through finish) leaves hero
			// placement, view and initStage to the caller.
			if (GameConfig.entrance >= 0) {
				int[] entrance = entrances[GameConfig.entrance];
				GameScreen.heroes[0].setPosition(entrance[0], entrance[1]);
				GameScreen.heroes[0].setState(4 + entrance[2]);
				// The view is offset so the hero sits at the screen centre; entrance x 300 with
				// centerX 120 gives viewX 180.
				viewX = entrance[0] - GameConfig.centerX;
				viewY = entrance[1] - GameConfig.centerY;
				GameScreen.initStage(weather);
			}
		} catch (Exception e) {
			System.out.println("scene " + GameConfig.sceneId + ": " + e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/** 人物或宝箱: 动画名, 编号, 位置, 层, 类型, 深度, 动作, 触发三元组 (任务标志, 值, 脚本号) */
	private static TriggerAnimation[] readActors(DataInputStream in) throws Exception {
		TriggerAnimation[] actors = new TriggerAnimation[in.readUnsignedByte()];
		for (int i = 0; i < actors.length; i++) {
			// The animation name is read before the number byte, since arguments are evaluated
			// left to right.
			actors[i] = new TriggerAnimation(in.readUTF(), in.readUnsignedByte());
			actors[i].setPosition(in.readShort(), in.readShort());
			actors[i].layer = in.readUnsignedByte();
			actors[i].type = in.readUnsignedByte();
			actors[i].depth = in.readUnsignedByte();
			actors[i].setState(in.readUnsignedByte());
			actors[i].triggerData = readTriples(in);
		}
		return actors;
	}

	private static int[] readTriples(DataInputStream in) throws Exception {
		// A count byte gives the number of triples, so a count of 2 reads six unsigned bytes.
		int[] triples = new int[in.readUnsignedByte() * 3];
		for (int i = 0; i < triples.length; i++) {
			triples[i] = in.readUnsignedByte();
		}
		return triples;
	}

	/** 从梦境回来: 重新载入场景, 再放回离开时的视图, 英雄, 人物和怪物 */
	public static void finish() {
		// Setting the entrance to -1 makes prepare skip placement, so the saved positions below
		// take effect instead.
		GameConfig.entrance = -1;
		prepare();
		viewX = GameScreen.savedCameraX;
		viewY = GameScreen.savedCameraY;
		GameScreen.heroes[0].setPosition(GameScreen.savedHeroX, GameScreen.savedHeroY);
		GameScreen.heroes[0].setState(GameScreen.savedHeroDir);
		// The loop stops at the shorter array, so any people beyond the saved count keep their
		// loaded positions.
		for (int i = 0; i < GameScreen.people.length && i < GameScreen.savedPeople.length; i++) {
			GameScreen.people[i].setPosition(GameScreen.savedPeople[i].x, GameScreen.savedPeople[i].y);
			GameScreen.people[i].setState(GameScreen.savedPeople[i].state);
		}
		for (int i = 0; i < GameScreen.enemies.length && i < GameScreen.savedEnemies.length; i++) {
			GameScreen.enemies[i].active = GameScreen.savedEnemies[i].active;
		}
		GameScreen.initStage(weather);
		// The saved snapshots are dropped after they have been applied.
		GameScreen.savedPeople = null;
		GameScreen.savedEnemies = null;
	}

	/** 开始 scriptId 号脚本; 同一脚本已在执行时不重新开始 */
	public static void startScript(int source) {
		// Repeated calls while the same id is running are ignored, so retriggering does not
		// restart it; a different id replaces the running script.
		if (script != null && runningId == scriptId) {
			return;
		}
		runningId = scriptId;
		script = null;
		// If several entries share the id, the last one wins; if none match, script stays null and
		// the next run ends at once.
		for (int i = 0; i < scripts.length; i++) {
			if (scriptIds[i] == scriptId) {
				script = new DataInputStream(new ByteArrayInputStream(scripts[i]));
			}
		}
		speaker = null;
		waitFrames = 0;
	}

	public static void update() {
		// A CG page takes over updates until handleKey releases it.
		if (cgPage != null) {
			cgPage.update();
			return;
		}
		if (fighting) {
			// Once loading finishes in mode 4, the screen state becomes 4; once the mode is back
			// at 0, the fight flag clears and later calls resume the script.
			if (GameScreen.screenMode == 4 && !GameScreen.loading) {
				GameScreen.screenState = 4;
			} else if (GameScreen.screenMode == 0 && !GameScreen.loading) {
				fighting = false;
			}
			return;
		}
		// waitFrames is decremented before the test, so after WAIT 3 the next two calls return and
		// the third runs; with no wait it simply goes negative and runs at once.
		if (speaker != null || GameScreen.loading || --waitFrames > 0) {
			return;
		}
		GameScreen.paused = false;
		// A read past the end or any other exception ends the script instead of leaving it
		// half-run.
		try {
			run();
		} catch (Exception e) {
			e.printStackTrace();
			end();
		}
	}

	/** 执行命令, 直到需要等待玩家或画面 */
	private static void run() throws Exception {
		// Commands that need no waiting loop on within the same call; waiting commands return with
		// script still set, so the next update continues from there.
		while (script != null) {
			int op = script.readUnsignedByte();
			switch (op) {
			case SAY:
				speaker = script.readUTF();
				lines.removeAllElements();
				// The text is wrapped to the screen width minus 24, leaving margins inside the box
				// that paint draws.
				GameUtil.wrapText(lines, script.readUTF(), GameConfig.screenWidth - 24);
				return;
			case FLAG:
				// Reads a flag index and then a signed value; refreshEnemyStates runs after every
				// flag change.
				GameScreen.missionFlags[script.readUnsignedByte()] = script.readByte();
				GameScreen.refreshEnemyStates();
				break;
			case ITEM:
				GameMenu.addSlot(script.readUnsignedByte(), script.readUnsignedByte());
				break;
			case GOLD:
				GameMenu.gold += script.readInt();
				break;
			case TASK:
				int kind = script.readUnsignedByte();
				int mission = script.readUnsignedByte();
				// Kind 0 adds a task and kind 1 an other-task; any other kind removes the mission
				// from the task list if present and records it as done.
				if (kind == 0) {
					GameMenu.addTask(mission);
				} else if (kind == 1) {
					GameMenu.addOtherTask(mission);
				} else {
					for (int i = 0; i < GameMenu.taskCount; i++) {
						if (GameMenu.taskIds[i] == mission) {
							GameMenu.removeTask(mission);
							break;
						}
					}
					GameMenu.addDoneTask(mission);
				}
				break;
			case JOIN:
				join(script.readUnsignedByte());
				break;
			case MUSIC:
				musicId = script.readUnsignedByte();
				// The music file name is the id plus .mid; playback restarts, looping, only when
				// music is on.
				GameConfig.music.musicFile = musicId + ".mid";
				tick = 0;
				if (GameConfig.musicOn) {
					GameConfig.music.stop();
					GameConfig.music.setLoopCount(-1);
					GameConfig.music.play();
				}
				break;
			case SHAKE:
				shakeData[0] = 2;
				shakeData[1] = -2;
				shakeData[2] = script.readUnsignedByte();
				shakeData[3] = 0;
				shaking = true;
				break;
			case WAIT:
				waitFrames = script.readUnsignedByte();
				GameScreen.paused = true;
				return;
			case COLOR:
				GameScreen.backgroundColor = script.readInt();
				break;
			case SCENE:
				GameConfig.sceneId = script.readUnsignedByte();
				GameConfig.entrance = script.readUnsignedByte();
				// end runs before the switch, so no script state carries into the new scene.
				end();
				if (GameConfig.sceneId == 0) {
					GameMIDlet.canvas.switchScreen(11);
					GameConfig.onWorldMap = true;
				} else {
					GameMIDlet.canvas.switchScreen(4);
				}
				return;
			case PANEL:
				screen.upgradePanel = new UpgradePanel();
				screen.upgradePanel.open(script.readUnsignedByte());
				// script is nulled directly rather than through end, so screenState is set to 7
				// instead of being reset to 0.
				script = null;
				GameScreen.screenState = 7;
				return;
			case SLOT:
			case LEVEL:
				// Only LEVEL reads an argument byte; SLOT takes none.
				GameScreen.miniGame = op == SLOT ? new SlotMachineScene() : new LevelScene(script.readUnsignedByte());
				GameScreen.miniGame.loadResources();
				GameScreen.screenMode = 8;
				GameScreen.screenState = 8;
				return;
			case CG:
				// The script pauses while the page shows and resumes on the first update after
				// handleKey releases the page.
				cgPage = new CgPage(script.readUnsignedByte());
				return;
			case FIGHT:
				// Loading starts at step 0; from here update watches the fighting flag until the
				// battle ends.
				BattleScene.encounterGroup = script.readUnsignedByte();
				fighting = true;
				GameScreen.loading = true;
				GameScreen.loadStep = 0;
				return;
			case ENDING:
				end();
				GameMIDlet.canvas.switchScreen(10);
				return;
			case BUY:
				// Returns with the script still open; the next update call continues with the
				// following command.
				GameCanvas.gameData.startPurchase(script.readUnsignedByte());
				return;
			case SKILL:
				GameScreen.fillSkill(script.readUnsignedByte());
				break;
			// Unknown op codes, and END (0), which has no case of its own, stop the script.
			default:
				end();
				return;
			}
		}
		// Reached when run is entered with no script, for example after startScript found no bytes
		// stored for the id.
		end();
	}

	private static void end() {
		script = null;
		runningId = -1;
		speaker = null;
		GameScreen.paused = false;
		// Only screen state 1 is reset; any other state set by a command is left alone.
		if (GameScreen.screenState == 1) {
			GameScreen.screenState = 0;
		}
	}

	/** 第 index 个英雄入队, 站在队尾 */
	private static void join(int index) {
		Hero hero = MainMenuScreen.heroAnimations[index];
		// A hero already in the party is not added a second time.
		for (int i = 0; i < GameScreen.heroes.length; i++) {
			if (GameScreen.heroes[i] == hero) {
				return;
			}
		}
		Hero[] party = new Hero[GameScreen.heroes.length + 1];
		System.arraycopy(GameScreen.heroes, 0, party, 0, GameScreen.heroes.length);
		party[GameScreen.heroes.length] = hero;
		// The newcomer starts on the leader's position and state, with historyFull and moveIndex
		// reset.
		hero.setPosition(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY);
		hero.setState(GameScreen.heroes[0].state);
		hero.historyFull = false;
		hero.moveIndex = 0;
		hero.ready = true;
		hero.active = true;
		hero.updateVisibility();
		GameScreen.heroes = party;
	}

	public static void paint(Graphics g) {
		if (cgPage != null) {
			cgPage.render(g);
			return;
		}
		if (speaker == null) {
			return;
		}
		GameUtil.resetClip(g);
		// The box grows upward with the line count: 3 lines of height 16 on a 320-high screen give
		// top = 320 - 30 - 48 = 242.
		int top = GameConfig.screenHeight - 30 - lines.size() * GameUtil.lineHeight;
		GameUtil.drawBox(g, 7517, 42, 42495, 5132453, 4, top, GameConfig.screenWidth - 8, GameConfig.screenHeight - top - 4);
		g.setFont(GameUtil.font);
		g.setColor(16638384);
		g.drawString(speaker, 12, top + 5, 20);
		g.setColor(14544622);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), 12, top + 5 + (i + 1) * GameUtil.lineHeight, 20);
		}
	}

	public static void handleKey(int key) {
		// Only keys -5 and -6 act, plus -7 while a CG page is open.
		if (key != -5 && key != -6 && (key != -7 || cgPage == null)) {
			return;
		}
		if (cgPage != null) {
			// The page closes only when charsShown equals totalChars; any earlier press does
			// nothing here.
			if (cgPage.charsShown == cgPage.totalChars) {
				cgPage.release();
				cgPage = null;
			}
			return;
		}
		// Clearing speaker lets the next update resume the script.
		speaker = null;
	}

	public static void keyReleased(int key) {
	}

	/**
	 * Drops all script and event state and leaves an empty script table until the next prepare.
	 */
	public static void release() {
		script = null;
		runningId = -1;
		speaker = null;
		cgPage = null;
		fighting = false;
		shaking = false;
		inBattle = false;
		scripts = new byte[0][];
		scriptIds = new int[0];
	}
}
