package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 战斗中的怪物: stats 是 XBugbear.sys 中一行的副本 (0 血 1 攻 2 物防 3/4 速率 5 术攻 6 魔防 7 附加状态技能 8 其几率 9 身高)
 */
public final class Monster extends Panel {
	public int[] stats = new int[12];
	public int pendingDamage = 0;
	public int actionType = 0;
	public int[][] damageLog = new int[4][2];	// [0]=数值 [1]=显示计时
	public int logIndex = 0;

	public Monster(String path, int index) {
		super(path, index);
	}

	/** 只显示数字, 血量由调用者扣除 */
	public void showDamage(int damage) {
		damageLog[logIndex][0] = damage;
		damageLog[logIndex][1] = 12;
		// Four-entry ring: a fifth number overwrites the oldest.
		logIndex = (logIndex + 1) % damageLog.length;
	}

	public void draw(BuffManager buffManager, Graphics g) {
		buffManager.drawMonsterBuffs(this, g);
	}
}
