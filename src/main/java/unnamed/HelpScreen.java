/*
 * Lists the five places, highlights the cursor and greys the ones whose flag is clear. The confirm
 * keys enter screen 4 with the chosen index. While a message is shown, the next key only dismisses
 * it. The cursor wraps in both directions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 梦境世界 (界面 12): 五处梦境, GameScreen.missionFlags[GameConfig.dreamFlags[i]] 不为 0 时开启;
 * 进入后 GameConfig.inDream 表示身在梦境, 右软键回到这里, 再按右软键回到离开时的场景
 */
public final class HelpScreen extends Screen {
	private static final String[] PLACES = { "云海", "花谷", "冰原", "火山", "星空" };
	private int cursor = 0;
	private String message = "";

	public HelpScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public boolean onEnter() {
		// Entering completes in a single step; loadRecord is cleared on every entry.
		GameConfig.loadRecord = 0;
		return true;
	}

	public void release() {
	}

	public void render(Graphics g) {
		GameUtil.resetClip(g);
		g.setColor(0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int left = GameConfig.centerX - 88;
		int top = GameConfig.centerY - 104;
		GameUtil.drawFrame(g, left, top, 176, 208, null);
		GameUtil.fillGradient(g, left + 4, top + 30, 168, 173, 0x4086, 0x3377);
		g.setFont(GameUtil.font);
		g.setColor(14544622);
		g.drawString("梦境世界", GameConfig.centerX, top + 8, 17);
		for (int i = 0; i < PLACES.length; i++) {
			boolean open = GameScreen.missionFlags[GameConfig.dreamFlags[i]] != 0;
			// The cursor colour takes priority, so a locked place under the cursor differs from an
			// open one only by its label.
			g.setColor(i == cursor ? 0xECD45C : open ? 14544622 : 0x607080);
			g.drawString(PLACES[i] + (open ? "" : " (未开启)"), GameConfig.centerX, top + 45 + i * 30, 17);
		}
		GameUtil.drawOutlinedText(g, "进入", 0, GameConfig.screenHeight, 7920365, 2487, 36);
		GameUtil.drawOutlinedText(g, "返回", GameConfig.screenWidth, GameConfig.screenHeight, 7920365, 2487, 40);
		if (!message.equals("")) {
			GameUtil.drawMessage(g, message);
		}
	}

	public void update() {
	}

	public void onKey(int key) {
		if (!message.equals("")) {
			message = "";
			return;
		}
		switch (key) {
		case -1:
			// Adding length - 1 before the modulo keeps the result non-negative, so moving up from
			// 0 lands on 4.
			cursor = (cursor + PLACES.length - 1) % PLACES.length;
			break;
		case -2:
			cursor = (cursor + 1) % PLACES.length;
			break;
		case -5:
		case -6:
			if (GameScreen.missionFlags[GameConfig.dreamFlags[cursor]] == 0) {
				message = "暂未开启";
				return;
			}
			GameConfig.dreamIndex = cursor;
			GameConfig.inDream = true;
			canvas.switchScreen(4);
			break;
		case -7:
			// Entering and leaving both go to screen 4; only inDream differs between them.
			GameConfig.inDream = false;
			canvas.switchScreen(4);
		}
	}

	public void onKeyReleased(int key) {
	}
}
