/*
 * Scrolls a viewport over a 24-pixel tile map and draws it. setMap stores the ground and upper
 * layers and the map size. init loads the tile sheet and places the view, and snapTo moves it by
 * step pixels. viewX and viewY are set only in scrollTo, which also derives the tile index and the
 * negative sub-tile offset from them. apply draws both layers, and drawAt redraws the upper tiles
 * over a figure. checkMove tests the hero's footprint against the ground layer's blocking bit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图视图: 24 像素的图块, 屏幕坐标 = 地图坐标 + cameraOffset - cameraTile * 24.
 * 地面层的图块值最高位为 1 表示不能通行, 上层图块 (0 为空) 画在人物之上
 */
public final class Camera {
	public static int cameraTileX = 0;
	public static int cameraTileY = 0;
	public static int cameraOffsetX = 0;
	public static int cameraOffsetY = 0;
	public static int viewWidth = 10;
	public static int viewHeight = 14;
	public static int step = 6;	// 英雄每次移动的像素
	public static int maxX = 0;
	public static int maxY = 0;
	public static int mapWidth = 0;	// 图块数
	public static int mapHeight = 0;
	public static byte[][] ground = null;	// [y][x]
	public static byte[][] upper = null;
	private static Image tiles = null;
	private static int viewX = 0;	// 屏幕左上角的地图坐标
	private static int viewY = 0;

	/** 由 Battle.prepare 载入场景后调用 */
	public static void setMap(byte[][] groundTiles, byte[][] upperTiles) {
		ground = groundTiles;
		upper = upperTiles;
		mapHeight = ground.length;
		// An empty ground array gives width 0, and checkMove then reports every position as
		// blocked.
		mapWidth = mapHeight == 0 ? 0 : ground[0].length;
		maxX = mapWidth * 24 - 12;
		maxY = mapHeight * 24 - 5;
	}

	/** 以 Battle.viewX/viewY 为视图左上角 */
	public static void init() {
		reset();
		scrollTo(Battle.viewX, Battle.viewY);
	}

	public static int getX() {
		return viewX;
	}

	public static int getY() {
		return viewY;
	}

	private static void scrollTo(int x, int y) {
		// The clamp keeps the view from passing the right or bottom edge. On a map narrower than
		// the screen the min goes negative and max pins it to 0. Example: a 20-tile (480-pixel)
		// map on a 240-pixel screen allows viewX 0..240.
		viewX = Math.max(0, Math.min(x, mapWidth * 24 - GameConfig.screenWidth));
		viewY = Math.max(0, Math.min(y, mapHeight * 24 - GameConfig.screenHeight));
		cameraTileX = viewX / 24;
		cameraTileY = viewY / 24;
		// The offset is minus the remainder: viewX 50 gives tile 2 and offset -2.
		cameraOffsetX = -(viewX % 24);
		cameraOffsetY = -(viewY % 24);
	}

	public static void apply(Graphics g) {
		GameUtil.resetClip(g);
		g.setColor(0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// Draws viewWidth+1 columns and viewHeight+1 rows, so the partial tile exposed by a
		// nonzero offset is covered, and stops at the map edge.
		for (int ty = cameraTileY; ty <= cameraTileY + viewHeight && ty < mapHeight; ty++) {
			for (int tx = cameraTileX; tx <= cameraTileX + viewWidth && tx < mapWidth; tx++) {
				// Masking with 0x7F strips the blocking bit, so blocked tiles still draw their
				// image.
				drawTile(g, ground[ty][tx] & 0x7F, tx, ty);
				drawTile(g, upper[ty][tx], tx, ty);
			}
		}
		GameUtil.resetClip(g);
	}

	/** 把盖住 (x, y) 处人物的上层图块再画一遍 */
	public static void drawAt(Graphics g, int x, int y) {
		// Converts the figure's screen position back to map tiles, then redraws the three columns
		// around it in its own row and the row above.
		int tx = (x + viewX) / 24;
		for (int ty = (y + viewY) / 24 - 1; ty <= (y + viewY) / 24; ty++) {
			for (int dx = -1; dx <= 1; dx++) {
				if (ty >= 0 && ty < mapHeight && tx + dx >= 0 && tx + dx < mapWidth) {
					drawTile(g, upper[ty][tx + dx], tx + dx, ty);
				}
			}
		}
		GameUtil.resetClip(g);
	}

	private static void drawTile(Graphics g, int tile, int tx, int ty) {
		// Tile 0 is skipped on both layers, so a ground value of 0 or 0x80 draws nothing.
		if (tile != 0) {
			GameUtil.drawIcon(g, tiles, tile, tx * 24 - viewX, ty * 24 - viewY, 24, 24);
		}
	}

	/** 英雄脚下 (x-11..x+11, y-10..y+4) 出界或碰到不能通行的图块返回 1 */
	public static int checkMove(int mapX, int mapY) {
		// Any part of the footprint off the map counts as blocked. Once these checks pass, every
		// array index in the scan below is in range.
		if (mapX - 11 < 0 || mapY - 10 < 0 || mapX + 11 >= mapWidth * 24 || mapY + 4 >= mapHeight * 24) {
			return 1;
		}
		// Example: mapX 30, mapY 40 scans tile columns 0..1 of row 1.
		for (int y = (mapY - 10) / 24; y <= (mapY + 4) / 24; y++) {
			for (int x = (mapX - 11) / 24; x <= (mapX + 11) / 24; x++) {
				if ((ground[y][x] & 0x80) != 0) {
					return 1;
				}
			}
		}
		return 0;
	}

	/** 英雄越过屏幕中线时向 dir 方向卷动 */
	public static void snapTo(int dir) {
		// Directions 0..3 scroll up, down, left and right; any other value leaves the view where
		// it is.
		switch (dir) {
		case 0:
			scrollTo(viewX, viewY - step);
			break;
		case 1:
			scrollTo(viewX, viewY + step);
			break;
		case 2:
			scrollTo(viewX - step, viewY);
			break;
		case 3:
			scrollTo(viewX + step, viewY);
		}
	}

	public static void reset() {
		// The sheet is loaded only once; release clears it, so the next reset reloads it.
		if (tiles == null) {
			tiles = GameUtil.loadImage("/map/tiles.png");
		}
	}

	public static void release() {
		tiles = null;
		ground = null;
		upper = null;
	}
}
