/*
 * Moves an animated map object in world pixels, tests whether it falls near the screen, and checks
 * mission flags to choose a script.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TriggerAnimation extends AnimationSprite {

	public TriggerAnimation(final String name, final int index) {
		super(name, index);
	}

	public final int checkTrigger() {
		// triggerData holds triples of flag index, required value and script id. The first triple
		// whose flag matches sets Battle.scriptId and returns this sprite's index; otherwise the
		// result is -1.
		for (int i = 0; i < triggerData.length; i += 3) {
			if (GameScreen.missionFlags[triggerData[i]] == triggerData[i + 1]) {
				Battle.scriptId = triggerData[i + 2];
				System.out.println(Battle.scriptId);
				return index;
			}
		}
		return -1;
	}

	public final void setPosition(final int newX, final int newY) {
		x = newX;
		y = newY;
	}

	public final boolean updateVisibility() {
		if (active) {
			// map position to screen position, 24 px per tile
			screenX = x + Camera.cameraOffsetX - Camera.cameraTileX * 24;
			screenY = y + Camera.cameraOffsetY - Camera.cameraTileY * 24;
			// A 32-px margin keeps sprites that are partly off screen counted as visible.
			if (screenX > -32 && screenX < GameConfig.screenWidth + 32
					&& screenY > -32 && screenY < GameConfig.screenHeight + 32) {
				visible = true;
				return true;
			}
		}
		visible = false;
		return false;
	}

	public final void shift(final int direction, final int distance) {
		// Directions 0 and 1 move up and down, 2 and 3 move left and right; other values do
		// nothing.
		switch (direction) {
			case 0:
				y = y - distance;
				return;
			case 1:
				y = y + distance;
				return;
			case 2:
				x = x - distance;
				return;
			case 3:
				x = x + distance;
				return;
			default:
				return;
		}
	}

	public final void draw(final Graphics g) {
		// For type 10 the first trigger flag picks the state: state 0 while the flag is 0,
		// otherwise state 2 unless the state is already 1.
		if (type == 10) {
			if (GameScreen.missionFlags[triggerData[0]] == 0) {
				if (state != 0) {
					setState(0);
				}
			} else if (state != 1) {
				setState(2);
			}
		}
		super.draw(g);
	}

	public byte danger = 0;

	public int x, y, range, speed, type;

	public boolean targetable = true;

	public int[] triggerData = null;

}
