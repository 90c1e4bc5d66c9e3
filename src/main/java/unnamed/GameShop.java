/*
 * Shop overlay owned by a GameScreen through its shop field. loadImages must be called before
 * render, which uses the first three images. onKey moves a five-row cursor over itemNames, starts
 * a purchase through GameCanvas.gameData, shows a short message, or closes the shop. Closing drops
 * the images, clears parent.shop and sets GameScreen.screenState to 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameShop {
    public GameScreen parent = null;
    public Image[] images = null;
    public String[] itemNames = {"购买晶魂", "双倍经验", "怒印上限", "连升3级", "御印飞行"};
    /**
     * Cursor row within the visible window, kept between 0 and 4.
     */
    public int selectedIndex = 0;
    /**
     * Index of the first visible item; the item under the cursor is selectedIndex plus
     * scrollOffset.
     */
    public int scrollOffset = 0;
    /**
     * Non-empty text is drawn as a popup and swallows the next key, which only dismisses it.
     */
    public String message = "";

    public GameShop(GameScreen parent) {
        new Vector();
        this.parent = parent;
    }

    public final void loadImages() {
        // Only slots 0 to 2 are filled: the frame image, the cursor image and the scroll-bar
        // image.
        this.images = new Image[10];
        this.images[0] = GameUtil.loadImage("/gamemenu/19.png");
        this.images[1] = GameUtil.loadImage("/fightmenu/0.png");
        this.images[2] = GameUtil.loadImage("/gamemenu/38.png");
    }

    private void releaseImages() {
        for (int i = 0; i < this.images.length; i++) {
            this.images[i] = null;
        }
        this.images = null;
        // After this the images are gone, so render must not be called again on this object.
        this.parent.shop = null;
    }

    public final void onKey(int key) {
        // Any key first dismisses a visible message
        if (!this.message.equals("")) {
            this.message = "";
            return;
        }
        if (key == -7) {
            releaseImages();
            GameScreen.screenState = 0;
            return;
        }
        if (key == -6) {
            // Item ids skip 3
            int idx = this.selectedIndex + this.scrollOffset;
            // List rows 0, 1, 2, 3 and 4 map to ids 0, 1, 2, 4 and 5, so the fourth row buys id 4.
            if (idx >= 3) {
                idx++;
            }
            switch (idx) {
                case 0:
                case 1:
                case 2:
                case 5:
                case 6:
                case 7:
                    // A count at or above the limit in Config.offsets shows the already-bought
                    // message. A limit of -1 lets the purchase start whatever the count.
                    if (Config.purchaseCounts[idx] >= Config.offsets[idx] && Config.offsets[idx] != -1) {
                        this.message = "已购买";
                        return;
                    } else {
                        GameCanvas.gameData.startPurchase(idx);
                        return;
                    }
                case 3:
                default:
                    return;
                case 4:
                    boolean z = false;
                    // Id 4 is refused with a limit-reached message when any hero in
                    // MainMenuScreen.heroAnimations is already at level 97 or higher.
                    for (int k = 0; k < MainMenuScreen.heroAnimations.length; k++) {
                        if (MainMenuScreen.heroAnimations[k].level >= 97) {
                            z = true;
                        }
                    }
                    if (z) {
                        this.message = "已达上限无法购买";
                        return;
                    } else {
                        GameCanvas.gameData.startPurchase(idx);
                        return;
                    }
            }
        }
        if (key == -1) {
            // Moving above the top row keeps the cursor at row 0 and scrolls up one item if the
            // list is scrolled.
            this.selectedIndex--;
            if (this.selectedIndex >= 0) {
                return;
            }
            this.selectedIndex = 0;
            if (this.scrollOffset > 0) {
                this.scrollOffset--;
                return;
            }
            return;
        }
        if (key == -2) {
            this.selectedIndex++;
            // Moving past row 4 scrolls down only while items remain below the window. With the
            // five current names the offset stays 0, since 0 + 5 is not less than 5.
            if (this.selectedIndex > 4) {
                this.selectedIndex = 4;
                if (this.scrollOffset + 5 < this.itemNames.length) {
                    this.scrollOffset++;
                }
            }
        }
    }

    public final void render(Graphics g) {
        // Centres the 176 by 208 panel; on a 240 by 320 screen everything drawn below is shifted
        // by (32, 56).
        g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2);
        GameUtil.drawFrame(g, 0, 0, 176, 208, null);
        g.setColor(4331272);
        g.drawLine(3, 26, 173, 26);
        g.setColor(15520860);
        g.drawLine(3, 27, 173, 27);
        g.setColor(13940827);
        // Anchor 17 is TOP|HCENTER, so the title is centred on x 88, the middle of the panel.
        g.drawString("游戏商城", 88, 4, 17);
        GameUtil.fillGradient(g, 4, 30, 168, 173, 16518, 13175);
        GameUtil.drawBorder(g, 0, 0, 176, 208, this.images[0]);
        GameUtil.drawBox(g, 8, 40, 160, 160, 42);
        g.setColor(42495);
        g.drawLine(17, 57, 147, 57);
        // Draws exactly five rows, so itemNames needs at least scrollOffset plus 5 entries.
        for (int i = 0; i < 5; i++) {
            g.setColor(42495);
            g.drawLine(17, 82 + (i * 25), 147, 82 + (i * 25));
            g.setColor(14544622);
            // Anchor 33 is BOTTOM|HCENTER, which places each name just above its divider line.
            g.drawString(this.itemNames[this.scrollOffset + i], 83, (82 + (i * 25)) - 2, 33);
        }
        // The cursor image sits beside the selected row, moving 25 pixels per row.
        g.drawImage(this.images[1], 10, 80 + (this.selectedIndex * 25) - 15, 0);
        GameUtil.drawScrollBar(g, 152, 60, this.itemNames.length, 120, this.scrollOffset, 5, this.images[2]);
        // The translation is undone so the message popup and soft-key labels use screen
        // coordinates.
        g.translate(-((GameConfig.screenWidth - 176) / 2), -((GameConfig.screenHeight - 208) / 2));
        if (!this.message.equals("")) {
            GameUtil.drawFrame(g, GameConfig.centerX - 78, GameConfig.centerY - 20, 156, 30, this.images[0]);
            g.setClip(GameConfig.centerX - 78, GameConfig.centerY - 20, 156, 30);
            g.setColor(16182410);
            g.drawString(this.message, GameConfig.centerX, GameConfig.centerY - 15, 17);
        }
        GameUtil.resetClip(g);
        // Labels for the two soft keys, back on the right and select on the left, matching keys -7
        // and -6.
        GameUtil.drawOutlinedText(g, "返回", GameConfig.screenWidth, GameConfig.screenHeight, 7920365, 2487, 40);
        GameUtil.drawOutlinedText(g, "选择", 0, GameConfig.screenHeight, 7920365, 2487, 36);
    }
}
