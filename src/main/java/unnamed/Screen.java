package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 界面基类: GameCanvas 通过 LoadingScene 逐步加载 (onEnter), 每帧 update/render, 按键 onKey/onKeyReleased, 离开时 release
 */
public abstract class Screen {
	public GameCanvas canvas = null;
	public int enterStep = 0;	// 分步加载的步数

	public final void init() {
		// Loops on the calling thread until onEnter returns true, running every load step at once.
		while (!onEnter()) {
		}
	}

	public abstract boolean onEnter();

	public abstract void release();

	public abstract void render(Graphics g);

	public abstract void update();

	public abstract void onKey(int key);

	public abstract void onKeyReleased(int key);
}
