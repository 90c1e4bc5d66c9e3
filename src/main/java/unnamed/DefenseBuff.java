/*
 * Passes its six values unchanged to Buff and adds no state; step returns 0 and isFinished false.
 */
package unnamed;

/**
 * 冰封: 单位跳过回合
 */
public final class DefenseBuff extends Buff {
	public DefenseBuff(int type, int amount, int duration, int variant, int skillId, int level) {
		super(type, amount, duration, variant, skillId, level);
	}

	public int step() {
		return 0;
	}

	public boolean isFinished() {
		return false;
	}
}
