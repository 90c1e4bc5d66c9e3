/*
 * Runs the crystal-spending node grid. The constructor builds the static AchievementData.nodes
 * grid once, with one node already open in each row, and open resets the cursor and message before
 * each visit. handleKey moves the cursor with wrap-around, checks and pays for a node, and sets
 * the hero's first skill counter to 1 when a row is fully open. paint draws the grid, the cursor
 * frame and any message. A shown message swallows the next key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 紫府修炼 (地图上按 3 键): 每位英雄一行修炼节点, 从已开启的节点向两边逐个开启, 每个耗 1 晶魂;
 * 一行全部开启后, 这位英雄的第一个技能 (只能在紫府中升级) 升到第二层
 */
public final class ShopMenu {
	private static final int[] ROW_LENGTHS = { 17, 17, 17 };
	private int row = 0;
	private int column = 0;
	private String message = "";

	public ShopMenu() {
		// The null guard keeps unlock progress across new ShopMenu instances, because the grid
		// lives in a static field.
		if (AchievementData.nodes == null) {
			AchievementData.nodes = new AchievementData[ROW_LENGTHS.length][];
			for (int i = 0; i < ROW_LENGTHS.length; i++) {
				AchievementData.nodes[i] = new AchievementData[ROW_LENGTHS[i]];
				for (int j = 0; j < ROW_LENGTHS[i]; j++) {
					AchievementData.nodes[i][j] = new AchievementData();
				}
			}
			// These seeds are where the adjacency rule grows from; a row with no open node could
			// never be unlocked.
			AchievementData.nodes[0][16].unlocked = true;
			AchievementData.nodes[1][0].unlocked = true;
			AchievementData.nodes[2][15].unlocked = true;
		}
	}

	public void open() {
		row = 0;
		column = 0;
		message = "";
	}

	public void handleKey(int key) {
		if (!message.equals("")) {
			message = "";
			return;
		}
		AchievementData[] nodes = AchievementData.nodes[row];
		switch (key) {
		case -1:
			// Adding 2 modulo 3 moves up with wrap, so row 0 goes to 2. The column is kept across
			// rows, which works because every row has 17 nodes.
			row = (row + 2) % 3;
			break;
		case -2:
			row = (row + 1) % 3;
			break;
		case -3:
			column = (column + nodes.length - 1) % nodes.length;
			break;
		case -4:
			column = (column + 1) % nodes.length;
			break;
		case -5:
		case -6:
			// The checks run in order, and the first one that fails sets the message. Nothing is
			// spent unless every check passes.
			if (row >= GameScreen.heroes.length) {
				message = "尚未入队";
			} else if (nodes[column].unlocked) {
				message = "已经开启";
			} else if (!(column > 0 && nodes[column - 1].unlocked) && !(column + 1 < nodes.length && nodes[column + 1].unlocked)) {
				message = "需先开启相邻的节点";
			} else if (GameMenu.crystals <= 0) {
				message = "晶魂不足";
			} else {
				GameMenu.crystals--;
				nodes[column].unlocked = true;
				// Recounts the whole row after each purchase; only when all 17 nodes are open does
				// the skill counter change.
				int open = 0;
				for (int i = 0; i < nodes.length; i++) {
					open += nodes[i].unlocked ? 1 : 0;
				}
				if (open == nodes.length) {
					GameScreen.heroes[row].skillCounters[0] = 1;
					message = Hero.skillTexts[GameScreen.heroes[row].skillIds[0]][0] + "修炼完成";
				}
			}
			break;
		case -7:
			// Closes the menu by resetting GameScreen.screenState to 0.
			GameScreen.screenState = 0;
		}
	}

	public void update() {
	}

	public void paint(Graphics g) {
		GameUtil.resetClip(g);
		GameUtil.drawBox(g, 7517, 42, 42495, 5132453, 4, 40, GameConfig.screenWidth - 8, 200);
		g.setFont(GameUtil.font);
		g.setColor(14544622);
		g.drawString("紫府修炼  晶魂:" + GameMenu.crystals, GameConfig.centerX, 46, 17);
		for (int i = 0; i < AchievementData.nodes.length; i++) {
			g.setColor(14544622);
			g.drawString(GameScreen.heroNames[i], 12, 80 + i * 50, 20);
			for (int j = 0; j < AchievementData.nodes[i].length; j++) {
				g.setColor(AchievementData.nodes[i][j].unlocked ? 0xECD45C : 0x3A4A6A);
				// Each node is a 9-pixel square on a 12-pixel pitch; the cursor frame sits two
				// pixels outside it.
				g.fillRect(12 + j * 12, 100 + i * 50, 9, 9);
				if (i == row && j == column) {
					g.setColor(0xFFFFFF);
					g.drawRect(10 + j * 12, 98 + i * 50, 12, 12);
				}
			}
		}
		GameUtil.drawOutlinedText(g, "返回", GameConfig.screenWidth, GameConfig.screenHeight, 7920365, 2487, 40);
		if (!message.equals("")) {
			GameUtil.drawMessage(g, message);
		}
	}
}
