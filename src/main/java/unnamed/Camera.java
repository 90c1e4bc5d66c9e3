package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 地图视图: 24 像素的图块, 屏幕坐标 = 地图坐标 + cameraOffset - cameraTile * 24
 */
public final class Camera {
	public static int cameraTileX = 0;
	public static int cameraTileY = 0;
	public static int cameraOffsetX = 0;
	public static int cameraOffsetY = 0;
	public static int viewWidth = 10;
	public static int viewHeight = 14;
	public static int step = 6;
	public static int maxX = 0;
	public static int maxY = 0;

	public static void init() {
	}

	public static int getX() {
		return 0;
	}

	public static int getY() {
		return 0;
	}

	public static void apply(Graphics g) {
	}

	public static void drawAt(Graphics g, int x, int y) {
	}

	public static int checkMove(int mapX, int mapY) {
		return 0;
	}

	public static void snapTo(int dir) {
	}

	public static void reset() {
	}

	public static void release() {
	}
}
