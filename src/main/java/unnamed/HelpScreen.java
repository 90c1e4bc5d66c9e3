package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 梦境世界 (界面 12)
 */
public final class HelpScreen extends Screen {
	public HelpScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public boolean onEnter() {
		return true;
	}

	public void release() {
	}

	public void render(Graphics g) {
	}

	public void update() {
	}

	public void onKey(int key) {
	}

	public void onKeyReleased(int key) {
	}
}
