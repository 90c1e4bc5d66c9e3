/*
 * Passes its six values unchanged to Buff and adds no state; step returns 0 and isFinished false.
 */
package unnamed;

/**
 * 英雄增益: 惊神加攻, 垂露加防
 */
public final class HealBuff extends Buff {
	public HealBuff(int type, int amount, int duration, int variant, int skillId, int level) {
		super(type, amount, duration, variant, skillId, level);
	}

	public int step() {
		return 0;
	}

	public boolean isFinished() {
		return false;
	}
}
