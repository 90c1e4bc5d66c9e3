/*
 * Forwards its six values to Buff and adds no state; step returns 0 and isFinished false, so the
 * shared fields carry all of its data.
 */
package unnamed;

/**
 * 破甲: 降低怪物物防和魔防, 重复施放只刷新回合
 */
public final class ShieldBuff extends Buff {
	public ShieldBuff(int type, int amount, int duration, int variant, int skillId, int level) {
		super(type, amount, duration, variant, skillId, level);
	}

	public int step() {
		return 0;
	}

	public boolean isFinished() {
		return false;
	}
}
