/*
 * Lays out wrapped text lines in a black 176x204 panel centered on screen and draws them in white,
 * 20 pixels apart.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPanel {

	public int listY = (GameConfig.screenHeight - 204) / 2;
	public int listX = (GameConfig.screenWidth - 176) / 2;
	private Vector lines = new Vector();

	public TextPanel(String[] title) {
		listY = (GameConfig.screenHeight - 204) / 2;
		lines.removeAllElements();
		// Each title string is wrapped to 166 pixels. On a 320-high screen the panel top is 58, so
		// three lines start at 58 + 102 - 10 - 30 = 120.
		for (int i = 0; i < title.length; i++) {
			addLine(title[i], 176 - 10);
		}
		// center the wrapped lines vertically in the panel
		listY = listY + 102 - 10 - lines.size() * 10;
	}

	private void addLine(String text, int width) {
		GameUtil.wrapText(lines, text, width);
	}

	public final void drawList(Graphics g) {
		g.setFont(GameUtil.font);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0);
		g.fillRect(listX, (GameConfig.screenHeight - 204) / 2, 176, 204);
		g.setColor(-1);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), listX + 5, listY + (i * 20), 0);
		}

	}
}
