/*
 * Translates keypad digits 2, 8, 4, 6 and 5 into the negative codes the screens switch on, and
 * keeps a bitmask of held directions. Codes already equal to -1..-4 pass through unchanged and set
 * the same bits. Press sets and release clears a bit, so a diagonal shows as two bits; other keys
 * leave the mask unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * 按键映射: 数字键2/8/4/6/5 当作方向键和确定键, pressedKey 记录按住的方向 (1上 2下 4左 8右)
 */
public final class KeyMapper {
	public static int pressedKey = 0;

	public static int mapKey(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_NUM2:
			return -1;
		case Canvas.KEY_NUM8:
			return -2;
		case Canvas.KEY_NUM4:
			return -3;
		case Canvas.KEY_NUM6:
			return -4;
		case Canvas.KEY_NUM5:
			return -5;
		default:
			return keyCode;
		}
	}

	private static int directionBit(int keyCode) {
		switch (mapKey(keyCode)) {
		case -1:
			return 1;
		case -2:
			return 2;
		case -3:
			return 4;
		case -4:
			return 8;
		default:
			return 0;
		}
	}

	public static void onKeyPressed(int keyCode) {
		pressedKey |= directionBit(keyCode);
	}

	public static void onKeyReleased(int keyCode) {
		pressedKey &= ~directionBit(keyCode);
	}
}
