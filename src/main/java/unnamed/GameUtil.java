/*
 * Shared helpers for the screens: a small font with derived line height and character width,
 * non-negative random numbers, image loading, and drawing of sheet cells, digit strips, framed
 * boxes, gradients and sliders. Each cell draw goes through drawCell. It narrows the clip to one
 * cell, draws the whole sheet shifted so that cell lands on the target, then restores the previous
 * clip. resetClip sets the full-screen clip these helpers start from.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 公用工具: 字体, 文字折行, 随机数, 图片加载, 菜单绘制
 */
public final class GameUtil {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int lineHeight = font.getHeight() + 2;	// 折行文字的行距
	public static int charWidth = font.charWidth('\u4e2d');	// 一个汉字的宽度
	private static Random random = new Random();

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("no image " + path);
			// Returns null instead of throwing; drawIcon, drawGridCell and drawRegion draw nothing
			// for a null image.
			return null;
		}
	}

	/** [0, n) */
	public static int randomBelow(int n) {
		if (n <= 0) {
			return 0;
		}
		// The unsigned shift clears the sign bit, so the remainder is never negative. An n of zero
		// or below yields 0.
		return (random.nextInt() >>> 1) % n;
	}

	/** 两个边界之间 (含两端), 边界顺序不限 */
	public static int randomRange(int a, int b) {
		int low = Math.min(a, b);
		// Example: randomRange(5, 2) gives 2 plus randomBelow(4), so a value in 2..5.
		return low + randomBelow(Math.abs(b - a) + 1);
	}

	public static int numberWidth(int value) {
		int digits = 1;
		// Counts decimal digits ignoring sign: 0 gives 1 and -120 gives 3.
		for (value = Math.abs(value); value >= 10; value /= 10) {
			digits++;
		}
		return digits;
	}

	public static int barLength(int full, int value, int max) {
		if (max <= 0) {
			return 0;
		}
		// Scales value to full pixels and clamps the result. Example: full 50, value 30, max 120
		// gives 12, and any value above max gives 50.
		return Math.max(0, Math.min(full, full * value / max));
	}

	public static boolean canAfford(int cost) {
		return GameMenu.gold >= cost;
	}

	public static void wrapText(Vector out, String text, int maxWidth) {
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Breaks before a character that would overflow the width but never emits an empty
			// line, so a single character wider than maxWidth still gets a line of its own.
			if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > maxWidth) {
				out.addElement(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		if (line.length() > 0) {
			out.addElement(line.toString());
		}
	}

	public static void wrapText(Vector out, String text, int maxWidth, int unused) {
		wrapText(out, text, maxWidth);
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/** 画图片网格中第 f 格 (w*h) */
	public static void drawIcon(Graphics g, Image img, int f, int x, int y, int w, int h) {
		if (img == null) {
			return;
		}
		// Cells are numbered row by row. Example: a 96-wide sheet with w 24 has 4 columns, so cell
		// 6 is column 2 of row 1.
		int cols = Math.max(1, img.getWidth() / w);
		drawCell(g, img, f % cols * w, f / cols * h, x, y, w, h);
	}

	/** 画第 row 行第 col 列的格子 */
	public static void drawGridCell(Graphics g, Image img, int row, int col, int x, int y, int w, int h) {
		if (img != null) {
			drawCell(g, img, col * w, row * h, x, y, w, h);
		}
	}

	private static void drawCell(Graphics g, Image img, int sx, int sy, int x, int y, int w, int h) {
		// The current clip is saved first, because clipRect only intersects it; restoring it
		// afterwards leaves the caller's clip as it was.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	/** 数字图 (0-9 各一格) 从 x 开始向右画 digits 位 */
	public static void drawNumber(Graphics g, Image img, int x, int y, int w, int h, int digits, int value) {
		drawNumber(g, img, x, y, w, h, digits, value, w);
	}

	public static void drawNumber(Graphics g, Image img, int x, int y, int w, int h, int digits, int value, int advance) {
		value = Math.abs(value);
		// Draws from the rightmost digit leftwards. A short value is zero-padded: digits 3 and
		// value 7 draw 0, 0, 7. A longer value loses its leading digits.
		for (int i = digits - 1; i >= 0; i--) {
			drawIcon(g, img, value % 10, x + i * advance, y, w, h);
			value /= 10;
		}
	}

	/** 数字右端对齐到 x */
	public static void drawNumberRight(Graphics g, Image img, int x, int y, int w, int h, int digits, int value) {
		drawNumberRight(g, img, x, y, w, h, digits, value, w);
	}

	public static void drawNumberRight(Graphics g, Image img, int x, int y, int w, int h, int digits, int value, int advance) {
		// The number ends at x. Example: 3 digits with advance 8 start at x - 24.
		drawNumber(g, img, x - digits * advance, y, w, h, digits, value, advance);
	}

	/** 描边文字: colA 描边, colB 文字 */
	public static void drawOutlinedText(Graphics g, String s, int x, int y, int colA, int colB, int anchor) {
		// The text is drawn four times, one pixel off in each direction, in the outline colour
		// before the main colour goes on top.
		g.setColor(colA);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(colB);
		g.drawString(s, x, y, anchor);
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy, int transform) {
		if (img != null) {
			g.drawRegion(img, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** 窗口框: 底色和边框, deco 不为空时加角花 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, Image deco) {
		g.setColor(7517);
		g.fillRect(x, y, w, h);
		int[] rings = { 16518, 32688, 42, 26017 };
		for (int i = 0; i < rings.length; i++) {
			g.setColor(rings[i]);
			// Each ring is inset one more pixel and shrinks by two, giving four nested one-pixel
			// borders over the fill.
			g.drawRect(x + i, y + i, w - 1 - i * 2, h - 1 - i * 2);
		}
		if (deco != null) {
			drawBorder(g, x, y, w, h, deco);
		}
	}

	public static void fillGradient(Graphics g, int x, int y, int w, int h, int topColor, int bottomColor) {
		for (int i = 0; i < h; i++) {
			// Each channel is blended separately; mix masks each shifted colour down to its low
			// byte.
			int r = mix(topColor >> 16, bottomColor >> 16, i, h);
			int gr = mix(topColor >> 8, bottomColor >> 8, i, h);
			int b = mix(topColor, bottomColor, i, h);
			g.setColor(r, gr, b);
			g.drawLine(x, y + i, x + w - 1, y + i);
		}
	}

	private static int mix(int a, int b, int i, int n) {
		a &= 255;
		b &= 255;
		// Linear blend in which row 0 is the top colour and row n-1 is exactly the bottom colour.
		// The max(1, ...) avoids a zero divisor when n is 1.
		return a + (b - a) * i / Math.max(1, n - 1);
	}

	/** 角花: 左上第 1 格, 右下第 0 格 (20*20) */
	public static void drawBorder(Graphics g, int x, int y, int w, int h, Image orn) {
		drawIcon(g, orn, 1, x, y, 20, 20);
		// Places the 20-pixel corner ornaments flush into the top-left and bottom-right corners of
		// the frame.
		drawIcon(g, orn, 0, x + w - 20, y + h - 20, 20, 20);
	}

	public static void drawBox(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** 由外向内三层边框 c1/c2/c3, 内部 fill */
	public static void drawBox(Graphics g, int fill, int c1, int c2, int c3, int x, int y, int w, int h) {
		int[] rings = { c1, c2, c3 };
		for (int i = 0; i < 3; i++) {
			g.setColor(rings[i]);
			g.drawRect(x + i, y + i, w - 1 - i * 2, h - 1 - i * 2);
		}
		g.setColor(fill);
		// The fill starts inside the three rings, so it never paints over them.
		g.fillRect(x + 3, y + 3, w - 6, h - 6);
	}

	/** 屏幕中央的提示框 */
	public static void drawMessage(Graphics g, String text) {
		drawBox(g, 7517, 42, 42495, 5132453, GameConfig.centerX - 80, GameConfig.centerY - 15, 160, 30);
		g.setColor(13940827);
		// Anchor 17 is TOP | HCENTER, so the text is centred on the box.
		g.drawString(text, GameConfig.centerX, GameConfig.centerY - 8, 17);
	}

	public static void drawScrollBar(Graphics g, int x, int y, int total, int length, int first, int visible, Image thumb) {
		g.setColor(42);
		g.drawLine(x, y, x, y + length);
		if (total > visible && thumb != null) {
			// The thumb travels over length minus its own height: first 0 puts it at the top, and
			// first equal to total - visible puts it at the bottom.
			int thumbY = y + (length - thumb.getHeight()) * first / Math.max(1, total - visible);
			g.drawImage(thumb, x, thumbY, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public static void drawSlider(Graphics g, int x, int y, int steps, int length, int value, int unused, Image thumb) {
		g.setColor(42);
		g.drawLine(x, y, x + length, y);
		if (thumb != null) {
			// value runs 0..steps-1 across length. Example: steps 5, value 2 and length 100 centre
			// the thumb 50 pixels in.
			g.drawImage(thumb, x + length * value / Math.max(1, steps - 1), y, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public static void releaseSprite(AnimationSprite sprite) {
		if (sprite != null) {
			sprite.dispose();
		}
	}

	/** 一道雨丝, 沿雨的来路 (1,-2) 方向 */
	public static void drawStreak(Graphics g, int len, int x, int y) {
		g.drawLine(x, y, x + len / 2, y - len);
	}
}
