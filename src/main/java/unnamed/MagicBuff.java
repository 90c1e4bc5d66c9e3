/*
 * Passes its six values unchanged to Buff; step returns 0 and isFinished false, so all of its
 * state is in the shared Buff fields.
 */
package unnamed;

/**
 * 术法状态 (现有数据没有用到)
 */
public final class MagicBuff extends Buff {
	public MagicBuff(int type, int amount, int duration, int variant, int skillId, int level) {
		super(type, amount, duration, variant, skillId, level);
	}

	public int step() {
		return 0;
	}

	public boolean isFinished() {
		return false;
	}
}
