package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 紫府修炼 (地图上按 3 键)
 */
public final class ShopMenu {
	public ShopMenu() {
	}

	public void open() {
	}

	public void handleKey(int key) {
	}

	public void update() {
	}

	public void paint(Graphics g) {
	}
}
