package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 回合制战斗界面 (GameScreen 状态 4)
 */
public final class BattleScene {
	public static Monster[] monsters = null;
	public static boolean drawOnTop = false;
	public static int flashColor = -1;
	public static boolean showSkillName = false;
	public static int victoryFlag = 0;
	public static boolean randomEncounter = false;
	public static boolean canRevive = false;
	public static boolean canRetry = false;
	public static boolean pendingRevive = false;
	public static int[] cheatKeys = { 0 };
	public static String battleMessage = null;
	public static int encounterGroup = 0;

	public Defender[] heroes = null;
	public int activeHero = 0;
	public int targetIndex = 0;
	public int targetHero = 0;
	public int selectedSlot = 0;
	public int skillLevel = 0;
	public int idleTimer = 0;
	public int stateTimer = 0;
	public int savedX = 0;
	public int savedY = 0;
	public int shakeX = 0;
	public int shakeY = 0;
	public AnimationSprite ambientAnim = null;
	public Vector actionQueue = new Vector();
	public BuffManager targeting = null;
	public BattleController controller = null;
	public boolean bossMode = false;
	public boolean battleOver = false;
	public Image[] images = null;
	public Object flashPixels = null;

	public static void prependAction(int code, Vector queue) {
		queue.insertElementAt(new Integer(code), 0);
	}

	public static void appendAction(int code, Vector queue) {
		queue.addElement(new Integer(code));
	}

	public void completeAction(int code) {
		for (int i = 0; i < actionQueue.size(); i++) {
			if (((Integer) actionQueue.elementAt(i)).intValue() == code) {
				actionQueue.removeElementAt(i);
				return;
			}
		}
	}

	public void init() {
	}

	public void release() {
	}

	public void handleKey(int key) {
	}

	public void update() {
	}

	public void paint(Graphics g) {
	}

	public int calcPhysicalDamage(int kind, int m) {
		return 0;
	}

	public int calcMagicDamage(int percent, int m) {
		return 0;
	}

	public void performHeroMagic(int kind, int h) {
	}

	public void performHeroAttack(int kind, int h) {
	}

	public void loadSkillAnim(int skillId) {
	}

	public boolean isSideDefeated(int side) {
		return false;
	}

	public void clearStatusEffects() {
	}

	public void gameOver() {
	}
}
