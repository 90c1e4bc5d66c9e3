package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 地图上打开的小游戏 (GameScreen 状态 8): 载入资源后接收按键, 每帧更新和绘制, 结束时自己回到剧情状态
 */
public abstract class Scene {
	/**
	 * Called before any handleKey, update or paint.
	 */
	public abstract void loadResources();

	public abstract void handleKey(int key);

	public abstract void update();

	public abstract void paint(Graphics g);
}
