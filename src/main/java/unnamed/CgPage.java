/*
 * Plays an illustrated poem scene: a CG picture in a 240-px band with black bars above and below,
 * drifting particles, and five vertical poem lines revealed character by character. update fades a
 * black overlay out over the first 10 frames and moves particles after that, while particles stay
 * hidden during the fade. Each render call draws the scene and advances the reveal one tick, until
 * the return label appears. release drops all state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CgPage {

	public CgPage(final int cgIndex) {
		index = cgIndex;
		image = GameUtil.loadImage("/CG/cg" + index + ".png");
		// Only indices 0 and 1 fill poems and positions; each position is where a line's first
		// character goes, and later characters step 20 px down.
		switch (index) {
		case 0:
			poems = new String[] { "情难阙", "意相迎", "佳人御剑伴君行", "四目相期亦如梦", "暮暮朝朝感君情", };
			charPositions = new int[][] {
					{ 215, 57 },
					{ 215, 130 },
					{ 192, 80 },
					{ 170, 105 },
					{ 147, 128 } };// 图片上要写的汉字

			break;
		case 1:
			poems = new String[] { "纤影冰中藏", "碧波幽荡映玉颜", "清风起", "点点思愁", "映在眉宇间", };
			charPositions = new int[][] {
					{ 74, 85 },
					{ 52, 97 },
					{ 28, 120 },
					{ 28, 190 },
					{ 5, 144 } };// 图片上要写的汉字
			break;
		}
		for (int i = 0; i < poemChars.length; i++) {
			poemChars[i] = poems[i].toCharArray();
		}
		totalChars = CgPage.countChars(poemChars);
		particleImage = GameUtil.loadImage("/CG/lizi2.png");
		for (int i = 0; i < particles.length; i++) {
			particles[i] = new Obstacle(GameUtil.randomRange(50, 250),
					GameUtil.randomRange(280, 320),
					GameUtil.randomRange(-3, 3), GameUtil.randomRange(-2, -5), GameUtil.randomRange(2, 50),
					GameUtil.randomBelow(3));
		}
		offsetX = 240;
		offsetY = 240;
		// Holds one 16-row strip of opaque black pixels from index 2 on; element 0 carries the
		// current alpha, starting fully opaque at 255.
		fadeBuffer = new int[GameConfig.screenWidth * 16 + 2];
		fadeBuffer[0] = 255;
		fadeBuffer[1] = 0x0;
		for (int i = 2; i < fadeBuffer.length; i++) {
			fadeBuffer[i] = 0xFF << 24 | 0x0;
		}
	}

	public final void render(final Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// Shift binds looser than minus, so y is (screenHeight - 240) / 2; the black bars drawn
		// below use the same height.
		g.drawImage(image, GameConfig.screenWidth - offsetX, GameConfig.screenHeight - offsetY >> 1, 0);
		if (frameCount >= 10) {
			for (int i = 0; i < particles.length; i++) {
				particles[i].draw(g, particleImage);
			}
		}
		drawPoem(g);
		GameUtil.resetClip(g);
		g.setColor(0x0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight - offsetY >> 1);
		g.fillRect(0, GameConfig.screenHeight - (GameConfig.screenHeight - offsetY >> 1), GameConfig.screenWidth,
				GameConfig.screenHeight - offsetY >> 1);
		if (charsShown == totalChars) {
			g.setColor(0xFFFFFF);
			g.drawString("返回", GameConfig.screenWidth - 2, GameConfig.screenHeight - 2, 40);
		}
		if (frameCount < 10) {
			// The 16-row strip is stamped in 16-px steps, (screenHeight >> 4) + 1 times, so a
			// 320-px screen takes 21 strips.
			for (int i = 0; i < (GameConfig.screenHeight >> 4) + 1; i++) {
				g.drawRGB(fadeBuffer, 2, GameConfig.screenWidth, 0, i << 4, GameConfig.screenWidth, 16, true);
			}
		}
	}

	public int offsetX = 0;

	public int offsetY = 0;

	public int frameCount = 0;

	public Obstacle[] particles = new Obstacle[10];

	public Image particleImage = null;

	public int index = 0;

	public Image image = null;

	public String[] poems = null;
	
	public int[] fadeBuffer = null;

	public char[][] poemChars = new char[5][];

	public int[][] charPositions = null;

	public int totalChars = 0;

	public int visibleLines = 1;

	public int charsShown = 0;

	public int lineStart = 0;

	/**
	 * Each line costs three ticks per character plus six ticks of pause, so lines of 3, 3, 7, 7
	 * and 7 characters give 15 + 15 + 27 + 27 + 27 = 111.
	 */
	private static int countChars(final char[][] lines) {
		int counter = 0;
		for (int i = 0; i < lines.length; i++) {
			counter += lines[i].length * 3 + 6;
		}
		return counter;
	}

	private void drawPoem(final Graphics g) {
		int colorBlend = 0;
		GameUtil.resetClip(g);
		g.setColor(0xFFFFFF);
		if (lineStart == totalChars) {
			for (int i = 0; i < poemChars.length; i++) {
				for (int j = 0; j < poemChars[i].length; j++) {
					g.setColor(0xFFECBA);
					this.drawOutlinedChar(g, poemChars[i][j], charPositions[i][0], charPositions[i][1] + j * 20, 0, 10);
				}
			}
		} else {
			for (int i = 0; i < visibleLines; i++) {
				if (i == visibleLines - 1 || visibleLines == 1) {
					for (int j = 0; j < poemChars[i].length; j++) {
						// Character j starts three ticks after the previous one, and its
						// brightness is the ticks since it started, capped at 10. With charsShown
						// 5 past lineStart, char 0 has blend 5 and is outlined, while char 1 has 2
						// and stays hidden.
						if (j * 3 < charsShown - lineStart) {
							colorBlend = charsShown - lineStart - j * 3 >= 10 ? 10 : charsShown - lineStart - j * 3;
							g.setColor(25 * colorBlend, 23 * colorBlend, 18 * colorBlend);
							// At blend 4 the character is drawn plain in the dim colour; above 4
							// it also gets the outline.
							if (colorBlend >= 4)
								if (colorBlend == 4) {
									g.drawChar(poemChars[i][j], charPositions[i][0], charPositions[i][1] + j * 20, 0);
								} else {
									this.drawOutlinedChar(g, poemChars[i][j], charPositions[i][0],
											charPositions[i][1] + j * 20, 0, colorBlend);
								}
						}
					}
					continue;
				}
				for (int j = 0; j < poemChars[i].length; j++) {
					g.setColor(0xFFECBA);
					this.drawOutlinedChar(g, poemChars[i][j], charPositions[i][0], charPositions[i][1] + j * 20, 0, 10);
				}
			}
		}
		if (charsShown < totalChars) {
			charsShown++;
			// When the current line's tick budget is used up, the next line starts revealing and
			// lineStart marks its first tick. After the last line, lineStart equals totalChars and
			// every line is drawn in full.
			if (charsShown == poemChars[visibleLines - 1].length * 3 + 6 + lineStart) {
				visibleLines = visibleLines > poemChars.length ? poemChars.length : visibleLines + 1;
				lineStart = charsShown;
			}
		}
	}

	private void drawOutlinedChar(final Graphics g, final char ch, final int x, final int y, final int anchor,
			final int ratio) {
		int outlineColor = 0, textColor = 0;
		if (index == 0) {
			outlineColor = 6027;
			textColor = 0xA2FFFE;
		} else {
			outlineColor = 9034;
			textColor = 0xE7FBFB;
		}
		// ratio runs 0 to 10 and scales each channel in tenths. The eight neighbouring offsets
		// draw a one-pixel outline, then the character goes on top with green and blue fixed at 25
		// per step.
		g.setColor(0 * ratio, (outlineColor >> 8 & 0xFF) / 10 * ratio, (outlineColor & 0xFF) / 10 * ratio);
		g.drawChar(ch, x - 1, y - 1, anchor);
		g.drawChar(ch, x, y - 1, anchor);
		g.drawChar(ch, x + 1, y - 1, anchor);
		g.drawChar(ch, x - 1, y, anchor);
		g.drawChar(ch, x + 1, y, anchor);
		g.drawChar(ch, x - 1, y + 1, anchor);
		g.drawChar(ch, x, y + 1, anchor);
		g.drawChar(ch, x + 1, y + 1, anchor);
		g.setColor((textColor >> 16 & 0xFF) / 10 * ratio, 25 * ratio, 25 * ratio);
		g.drawChar(ch, x, y, anchor);
	}

	public final void update() {
		if (frameCount < 10) {
			// Alpha falls 25 per frame, from 255 to 5 over ten frames; only each pixel's alpha
			// byte changes and its RGB is kept.
			fadeBuffer[0] -= 25;
			for (int i = 2; i < fadeBuffer.length; i++) {
				fadeBuffer[i] = fadeBuffer[0] << 24 | (fadeBuffer[i] & 0x00FFFFFF);
			}
		} else {
			for (int i = 0; i < particles.length; i++) {
				particles[i].update();
			}
		}
		if (++frameCount > 100000) {
			frameCount = 0;
		}
	}

	public final void release() {
		frameCount = 0;
		image = null;
		particleImage = null;
		particles = null;
		fadeBuffer = null;
		poems = null;
		poemChars = null;
		charPositions = null;
		System.gc();
	}

}
