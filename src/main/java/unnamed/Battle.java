package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 场景与剧情引擎: 载入场景 (prepare), 运行事件脚本 (GameScreen 状态 1)
 */
public final class Battle {
	public static GameScreen screen = null;
	public static int heroX = 0;
	public static int heroY = 0;
	public static int heroDir = 0;
	public static int tick = 0;
	public static int[] shakeData = new int[4];
	public static boolean shaking = false;
	public static String encounterName = "";
	public static boolean inBattle = false;
	public static byte[] battleData = { 0, 1 };
	public static int encounterId = 0;

	public Battle(GameScreen screen) {
		Battle.screen = screen;
	}

	public static void prepare() {
	}

	public static void finish() {
	}

	public static void update() {
	}

	public static void paint(Graphics g) {
	}

	public static void handleKey(int key) {
	}

	public static void keyReleased(int key) {
	}

	public static void startBattle(int source) {
	}

	public static void release() {
	}
}
