/*
 * Holds one timed effect and writes or reads its type, amount, tick count and repeat flag as a
 * fixed-order record. load resets the running counters and derives seconds from ticks.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Timed entry with a tick count and a repeat flag, saved and loaded as a record.
 */
public final class TimedBuff {
	public int typeId = 0;
	public int amount = 0;
	public int elapsed = 0;
	public int ticks = 0;
	public int seconds = 0;
	public int progress = 0;
	public boolean repeating = false;
	public boolean active = false;
	public int interval = 0;

	public TimedBuff() {
	}

	public TimedBuff(int typeId, int amount, int elapsed, int ticks, boolean repeating) {
		this.typeId = typeId;
		this.amount = amount;
		this.elapsed = elapsed;
		this.ticks = ticks;
		// Assumes 60 ticks per second: 300 ticks gives 5 seconds.
		this.seconds = ticks / 60;
		this.repeating = repeating;
	}

	public final void setInterval(int steps) {
		// Integer division; steps of 0 throws ArithmeticException.
		interval = ticks / steps;
	}

	public final void save(DataOutputStream stream) throws Exception {
		stream.writeInt(typeId);
		stream.writeInt(amount);
		stream.writeInt(ticks);
		stream.writeBoolean(repeating);
	}

	/**
	 * Fields are read in the same order save writes them.
	 */
	public final void load(DataInputStream stream) throws Exception {
		typeId = stream.readInt();
		amount = stream.readInt();
		elapsed = 0;
		ticks = stream.readInt();
		seconds = ticks / 60;
		progress = 0;
		repeating = stream.readBoolean();
		// Type 0 is always inactive after loading; type 1 becomes active only when repeating;
		// other types keep their previous active value.
		switch (typeId) {
			case 0:
				active = false;
				break;
			case 1:
				if (repeating) {
					active = true;
				}
		}

		interval = 0;
	}
}
