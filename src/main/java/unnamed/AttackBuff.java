/*
 * A buff whose step yields its full amount on every call and which never reports itself finished.
 */
package unnamed;

/**
 * 媚火: 每回合造成 amount 点伤害, 可叠加
 */
public final class AttackBuff extends Buff {
	public AttackBuff(int type, int amount, int duration, int variant, int skillId, int level) {
		super(type, amount, duration, variant, skillId, level);
	}

	public int step() {
		return amount;
	}

	public boolean isFinished() {
		return false;
	}
}
