/*
 * Runs a promotional screen that alternates between two entries, each with a panel image, a
 * numbered tab, and a wrapped description that scrolls vertically. A separate counter drives the
 * scrolling footer ticker and the banner colour cycle. The caller drives it per frame with
 * update() and render(g), forwards key codes to handleKey, and polls getResult until it reports
 * closing, then calls release(). The entry switches automatically after 96 frames or when a toggle
 * key is pressed. Both paths go through loadText, so the scroll state always restarts with the new
 * text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DownloadScreen {

	public GameCanvas parent = null;
	public Image[] images = null;
	public AnimationSprite animation = null;
	/**
	 * Holds the wrapped lines of the current description; it is refilled by loadText whenever the
	 * entry changes.
	 */
	private Vector lines = new Vector();
	public boolean closing = false;
	public int scrollStep = 2;
	public int scrollTick = 0;
	public int selected = 0;
	public int panelY = 40;
	public int textWidth = 218;
	public int scrollOffset = 0;
	public int viewHeight = 100;
	public int scrollWait = 0;
	public int textTop = 164;
	/**
	 * Counts 0 to 95 frames for the current entry; it is used both as the reveal position in
	 * drawCharacter and as the timer for the automatic switch.
	 */
	public int animOffset = 0;
	public String[] introTexts = new String[] { " 仙无心，妖已痴，人更乱，乱世烽烟。楚汉争雄，仙魔制霸，纵横三界，探寻黑幕，40小时华美剧情，怒绝、飞仙、术道、亲情、侠义、痴恋等你尽情体验！", "身负龙魂的少年将与四位谜之少女共同挣脱宿命的羁绊，挑战雀龙之神，横屏四人激战模式，雀魂传承/四神混战/头衔战/王座战等一切未知等待你的挑战！" };
	public String footerText = "免费下载(不含通信费)，游戏过程中会收取部分功能费，具体资费游戏中会提示确认";

	public DownloadScreen(GameCanvas parent) {
		this.parent = parent;
		this.init();
	}

	private void init() {
		// Slots 0 and 1 are the per-entry panel images indexed by selected, so selected must stay
		// 0 or 1.
		this.images = new Image[5];
		for (int i = 0; i < 2; i++) {
			this.images[i] = GameUtil.loadImage("/more/" + i + ".png");
		}
		this.images[2] = GameUtil.loadImage("/power/1.png");
		this.images[3] = GameUtil.loadImage("/gamemenu/6.png");
		this.animation = new AnimationSprite("/animationFile/hikari", 0);
		this.animation.setState(0);
		this.loadText(this.introTexts[this.selected], this.textWidth);
		this.scrollTick = 0;
	}

	private void loadText(String text, int width) {
		// Resetting both scroll values makes every new text start at the top with a full pause
		// before scrolling.
		this.scrollWait = 0;
		this.scrollOffset = 0;
		this.lines.removeAllElements();
		GameUtil.wrapText(this.lines, text, width);
	}

	public static void drawBanner(Graphics g, int tick, String text, int x, int y, int anchor) {
		int outlineColor;
		int textColor;
		// Each colour pair is held for two ticks, giving a four-step cycle every 8 ticks. A
		// negative tick gives a negative remainder, which hits default and draws nothing.
		switch (tick % 8) {
			case 0:
			case 1:
				outlineColor = 6062902;
				textColor = 16710730;
				break;
			case 2:
			case 3:
				outlineColor = 11419930;
				textColor = 16776010;
				break;
			case 4:
			case 5:
				outlineColor = 9634254;
				textColor = 16754250;
				break;
			case 6:
			case 7:
				outlineColor = 7848578;
				textColor = 16732490;
				break;
			default:
				return;
		}
		GameUtil.drawOutlinedText(g, text, x, y, outlineColor, textColor, anchor);
	}

	private void drawBackground(Graphics g) {
		GameUtil.resetClip(g);
		g.setColor(0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		drawTopBar(g, 0, 0);
		drawTopBar(g, 0, GameConfig.screenHeight - 23);
	}

	private static void drawTopBar(Graphics g, int x, int y) {
		g.setColor(6710886);
		g.fillRect(x, y, GameConfig.screenWidth, 22);
		g.setColor(3355443);
		g.fillRect(x + 1, y + 1, GameConfig.screenWidth - 2, 20);
	}

	private void drawPanel(Graphics g) {
		GameUtil.resetClip(g);
		g.setColor(16777215);
		g.fillRect(GameConfig.centerX - 86, this.panelY, 172, 112);
		g.drawImage(this.images[this.selected], GameConfig.centerX - 86 + 1, this.panelY + 1, 0);
	}

	private void drawTabs(Graphics g) {
		g.setColor(16777215);
		g.fillRect(GameConfig.centerX - 86 + 1, this.panelY + 111 - 10, 37, 10);
		g.setColor(this.selected == 0 ? 16711680 : 3355443);
		g.fillRect(GameConfig.centerX - 86 + 2, this.panelY + 111 - 10 + 1, 17, 8);
		g.setColor(this.selected == 1 ? 16711680 : 3355443);
		g.fillRect(GameConfig.centerX - 86 + 2 + 18, this.panelY + 111 - 10 + 1, 17, 8);
		g.setColor(16777215);
		// white outline of the marker triangle above the selected tab
		for (int i = 0; i < 3; i++) {
			g.fillRect(GameConfig.centerX - 86 + 2 + (this.selected == 0 ? 0 : 18) + 6 + i,
					this.panelY + 111 - 11 - i, 5 - i * 2, 1);
		}
		g.setColor(16711680);
		// Each filled row sits one pixel below the matching outline row, so the overlap leaves a
		// one-pixel border only along the triangle's upper edges.
		for (int i = 0; i < 3; i++) {
			g.fillRect(GameConfig.centerX - 86 + 2 + (this.selected == 0 ? 0 : 18) + 6 + i,
					this.panelY + 111 - 10 - i, 5 - i * 2, 1);
		}
		// Labels the two tabs with the numbers 1 and 2 at the same 18-pixel spacing as the tab
		// squares.
		for (int i = 0; i < 2; ++i) {
			GameUtil.drawNumber(g, this.images[3], GameConfig.centerX - 86 + 2 + i * 18 + 6, this.panelY + 111 - 10 + 1, 5, 7, 1, i + 1);
		}
	}

	private void drawCharacter(Graphics g) {
		this.animation.draw(g, GameConfig.centerX - 54 + 6, GameConfig.screenHeight - 30 - 3);
		// The clip starts animOffset pixels in, so the black cover hides only the strip right of
		// that point. The strip is uncovered left to right as animOffset grows toward 96, showing
		// how soon the entry will switch.
		g.setClip(GameConfig.centerX - 54 + 6 + this.animOffset, GameConfig.screenHeight - 47 + 3, 96 - this.animOffset, 11);
		g.setColor(0);
		g.fillRect(GameConfig.centerX - 54 + 6, GameConfig.screenHeight - 47 + 3, 96, 11);
		GameUtil.resetClip(g);
		g.drawImage(this.images[2], GameConfig.centerX - 54, GameConfig.screenHeight - 30, 4 | 32);
	}

	private void drawText(Graphics g) {
		g.setClip(GameConfig.screenWidth - this.textWidth >> 1, this.textTop, this.textWidth, this.viewHeight);
		g.setColor(14544622);
		for (int i = 0; i < this.lines.size(); i++) {
			// Lines are shifted up by scrollOffset, and the clip set above hides everything
			// outside the viewHeight window.
			g.drawString((String) this.lines.elementAt(i), 12, this.textTop
					+ i * GameUtil.lineHeight - this.scrollOffset, 20);
		}
	}

	public final void render(Graphics g) {
		// The background goes first because it resets the clip and clears the whole screen; each
		// later helper sets its own clip.
		drawBackground(g);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		drawBanner(g, this.scrollTick, "免费下载", 1, GameConfig.screenHeight - 1, 4 | 32);
		g.setColor(14544622);
		g.drawString("返回", GameConfig.screenWidth - 2, GameConfig.screenHeight - 2, 8 | 32);
		g.setClip(0, 2, GameConfig.screenWidth, 23);
		// The ticker starts at the right edge and moves left by scrollStep pixels per tick,
		// clipped to the top bar.
		g.drawString(this.footerText, GameConfig.screenWidth - this.scrollTick * this.scrollStep, 2, 0);
		drawPanel(g);
		drawTabs(g);
		drawCharacter(g);
		drawText(g);
	}

	public final void handleKey(int keyCode) {
		switch (keyCode) {
			case -7: {
				this.closing = true;
				break;
			}
			case -4:
			case -3: {
				// Resetting animOffset gives the manually chosen entry a full 96 frames before the
				// automatic switch.
				this.selected = this.selected == 0 ? 1 : 0;
				this.loadText(this.introTexts[this.selected], this.textWidth);
				this.animOffset = 0;
				break;
			}
			case -6: {
				this.parent.openAdUrl(this.selected + 1);
				this.parent.stop();
				break;
			}
		}
	}

	public final int getResult() {
		if (!this.closing) {
			// Returns 888 while the screen stays open and 8 once the close key has set closing.
			return 888;
		}
		return 8;
	}

	public final void update() {
		// Scrolling only happens when the text is taller than the view. For example, with 150
		// pixels of text and viewHeight 100, the limit is 60. The text waits 20 frames at the top
		// (scrollWait counts to 20), then scrolls 1 pixel per frame while scrollWait stays at 20.
		// At 60, scrollWait climbs again to 35, and then both values reset.
		if (this.lines.size() * GameUtil.lineHeight > this.viewHeight) {
			if (this.scrollWait == 20) {
				++this.scrollOffset;
			}
			if (this.scrollOffset >= this.lines.size() * GameUtil.lineHeight - this.viewHeight + 10 || this.scrollOffset <= 0) {
				++this.scrollWait;
			}
			if (this.scrollWait >= 35) {
				this.scrollOffset = 0;
				this.scrollWait = 0;
			}
		}
		this.animation.advance();
		// Restarts the ticker once it has moved its full text width plus the screen width plus 5
		// pixels, which is when the text has left the screen.
		if (this.scrollTick * this.scrollStep >= this.footerText.length() * GameUtil.charWidth + GameConfig.screenWidth + 5) {
			this.scrollTick = 0;
		}
		if (++this.animOffset == 96) {
			this.animOffset = 0;
			this.selected = this.selected == 0 ? 1 : 0;
			this.loadText(this.introTexts[this.selected], this.textWidth);
		}
		// The cap keeps scrollTick from overflowing over long sessions.
		if (++this.scrollTick > 100000) {
			this.scrollTick = 0;
		}
	}

	public final void release() {
		// After release the images and sprite are gone, so render and update must not be called
		// again.
		for (int i = 0; i < this.images.length; i++) {
			this.images[i] = null;
		}
		this.images = null;
		GameUtil.releaseSprite(this.animation);
	}

}
