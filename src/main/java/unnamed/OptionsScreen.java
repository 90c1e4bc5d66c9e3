/*
 * Draws and updates nothing and finishes entering at once. Its only handled key sends the canvas
 * to screen 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 设置界面 (界面 7): 现有代码没有切换到这里, 右软键回主菜单
 */
public final class OptionsScreen extends Screen {
	public OptionsScreen(GameCanvas canvas) {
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
		if (key == -7) {
			canvas.switchScreen(3);
		}
	}

	public void onKeyReleased(int key) {
	}
}
