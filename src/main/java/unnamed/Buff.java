/*
 * Base for timed battle effects. The constructor records the effect's kind, strength, variant,
 * source skill and level, and starts turnsLeft at duration. Subclasses supply step and isFinished.
 * statDeltas has six slots for stat changes.
 */
package unnamed;

public abstract class Buff {

    // Constructor
    public Buff(int type, int amount, int frames, int variant, int skillId, int level) {
		triggered = false;
		statDeltas = new int[6];
		duration = 0;
		this.type = type;
		this.amount = amount;
		// Duration is one more than the requested frames, so frames 3 gives duration and turnsLeft
		// 4.
		duration = frames + 1;
		turnsLeft = duration;
		this.variant = variant;
		this.skillId = skillId;
		this.level = level;
    }

    // Buff's logic
    public abstract int step();

    // Checks whether the Buff is finished
    public abstract boolean isFinished();

    //**********Fields**********//
    public int type;
    public int amount;
    public int turnsLeft;
    public boolean triggered;
    public int statDeltas[];
    public int variant;
    public int skillId;
    public int level;
    public int duration;
}
