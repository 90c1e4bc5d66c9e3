/*
 * Shows a loading screen while the next screen prepares itself. onEnter resets progress and picks
 * a random animation, and update drives a percentage counter. On the third frame update releases
 * the previous screen; after that it calls nextScreen.onEnter each frame until that returns true.
 * The render that follows disposes the animation and swaps nextScreen into currentScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScene extends Screen {

	private boolean animStarted = false;
	private boolean finished = false;
	private AnimationSprite animation = null;
	private int progress = 0;
	private int frameCount = 0;

	public LoadingScene(GameCanvas owner) {
		this.canvas = owner;
	}

	public final void release() {
	}

	public final boolean onEnter() {
		progress = 3;
		frameCount = 0;
		finished = false;
		animStarted = false;
		// A value of 25 or less picks the base animation; otherwise a numbered variant from
		// randomRange(1, 3) is appended to the path.
		int randomValue = GameUtil.randomBelow(100);
		if (randomValue <= 25) {
			animation = new AnimationSprite("/animationFile/maogazi", 0);
		} else {
			animation = new AnimationSprite("/animationFile/maogazi" + GameUtil.randomRange(1, 3), 0);
		}

		animation.setState(1);
		return true;
	}

	public final void onKey(int keyCode) {
	}

	public final void onKeyReleased(int keyCode) {
	}

	public final void render(Graphics g) {
		GameUtil.resetClip(g);
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		animation.draw(g, 210, 300);
		GameUtil.resetClip(g);
		g.setColor(0x0071151E);
		g.drawString("加载中", GameConfig.centerX, GameConfig.centerY + 2, 1 | 16);
		g.drawString(progress + "%", GameConfig.centerX, GameConfig.centerY - 3, 1 | 32);
		// Set by update once nextScreen.onEnter succeeds; the screen swap happens here during
		// drawing, after one more frame at the current progress.
		if (finished) {
			System.out.println("destroy");
			if (animation != null) {
				animation.dispose();
				animation = null;
			}
			progress = 0;
			finished = false;
			animStarted = false;
			GameCanvas.currentScreen = GameCanvas.nextScreen;
			GameCanvas.nextScreen = null;
		}
	}

	public final void update() {
		animation.advance();
		frameCount++;
		// Progress adds 5 on odd frames and 6 on even ones from its start of 3, reading 8, 14, 19
		// and so on, and first clamps to 100 on frame 18 (96 + 6).
		if (frameCount % 2 == 0) {
			progress += 6;
		} else {
			progress += 5;
		}
		if (progress > 100) {
			progress = 100;
		}
		// The previous screen is released and pending keys cleared only once, on frame 3, so every
		// call to nextScreen.onEnter comes after that release.
		if (frameCount == 3 && !animStarted) {
			animStarted = true;
			KeyMapper.pressedKey = 0;
			if (GameCanvas.previousScreen != null) {
				GameCanvas.previousScreen.release();
				GameCanvas.previousScreen = null;
				System.gc();
			}
		}
		else if (animStarted && GameCanvas.nextScreen != null
					&& GameCanvas.nextScreen.onEnter()) {
				finished = true;
		}
	}
}
