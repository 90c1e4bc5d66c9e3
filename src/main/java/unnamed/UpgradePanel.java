/*
 * Runs a modal menu panel with four modes chosen by open: equipment upgrades (0), skill upgrades
 * (1), trading gold for crystals (2) and an item shop (3). onKey moves the cursor, scroll offset,
 * sub-state and confirm flag, and render draws from those same fields each frame, so both must
 * agree on row counts and table indices. Purchases take two steps: a fire key checks the price and
 * raises the confirm dialog, then commit applies the gold, stat or inventory change. open must run
 * before render because it loads the images, and each exit path in onKey and commit calls reset,
 * which clears them again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpgradePanel {
    public Vector entries = new Vector();
    /**
     * Index of the row drawn at the top of a list; the picked row is cursor + scrollOffset, used
     * as an equipment slot, a skill row or a shop offset from item 80, depending on the mode.
     */
    public int scrollOffset = 0;
    /**
     * Visible row of the highlight, 0 to 5, or 0 to 4 for heroes other than hero 0 in skill mode.
     */
    public int cursor = 0;
    /**
     * 0 shows the list and 1 the detail page for the picked row; only modes 0 and 1 read it.
     */
    public int subState = 0;
    public int mode = 0;
    /**
     * Filled by loadPreview in old/new pairs: each even index holds the current value and the next
     * odd index the upgraded one.
     */
    public int[] lineColors = new int[8];
    /**
     * Per-stat gains for the previewed upgrade, in the order commit adds them: attackPower,
     * defense, moveSpeed, magicPower, magicDefense, attackSpeed, maxHp, maxMp.
     */
    public int[] statDeltas = new int[8];
    /**
     * In crystal mode, the most crystals the gold held at open can pay for.
     */
    public int maxLevel = 0;
    /**
     * Crystals counted so far in this crystal session; gold and crystals are already moved by this
     * amount while the count changes.
     */
    public int purchaseCount = 0;
    public int unitPrice = 1000;
    /**
     * Non-empty text shows a notice box and makes the next key only dismiss it.
     */
    public String message = "";
    /**
     * Text for the old/new pairs drawn on the equipment detail page; indices 6 and 7 may be null.
     */
    public String[] lines = new String[8];
    /**
     * Loaded by open and cleared by reset; render dereferences these, so it needs open to have run
     * first.
     */
    public Image[] images = null;
    /**
     * Index into GameScreen.heroes; in skill mode it also picks the active-skill count and the
     * table base row.
     */
    public int selected = 0;
    public boolean confirming = false;
    /**
     * Price fixed when the confirm dialog opens in modes 1 and 3, handed to commit so the charge
     * equals the amount that was checked.
     */
    public int pendingCost = 0;

    /**
     * Upgrade text per skill row and level, indexed [row + skillBase][level][line]: rows 0-7
     * belong to hero 0, 8-12 to hero 1 and 13-17 to hero 2, matching the bases 0, 8 and 13. render
     * reads the entry at the skill's current counter, so that counter has to stay below the number
     * of levels listed for its row, one or two here.
     */
    public String[][][] descriptions = {
            {
                    {"扣血 20%-40%", "消耗 35-65"}
            },
            {
                    {"破甲 40%-60%", "消耗 30-35"},
                    {"破甲 60%-80%", "消耗 35-45"}
            },
            {
                    {"伤害 220%-280%", "消耗 45-55"},
                    {"伤害 280%-320%", "消耗 55-65"}
            },
            {
                    {"伤害 150%-180%", "消耗 50-70"},
                    {"伤害 180%-220%", "消耗 70-90"}
            },
            {
                    {"伤害 200%-260%", "扣血 5%-10%"}
            },
            {
                    {"破甲 80%-100%", "消耗 200-100"}
            },
            {
                    {"加倍 2倍-3倍", "消耗 300-200"}
            },
            {
                    {"消耗 400-200"}
            },
            {
                    {"伤害 100%-150%", "引爆 6倍-10倍", "消耗 20-45"}
            },
            {
                    {"伤害 80%-120%", "消耗 30-35"},
                    {"伤害 120%-160%", "消耗 35-45"}
            },
            {
                    {"伤害 125%-155%", "消耗 50-70"},
                    {"伤害 155%-185%", "消耗 70-90"}
            },
            {
                    {"伤害 300-500"}
            },
            {
                    {"伤害 150%-220%", "消耗 300-200"}
            },
            {
                    {"治疗 50%-100%"}
            },
            {
                    {"伤害 50%-100%", "消耗 25-30"},
                    {"伤害 100%-150%", "消耗 30-40"}
            },
            {
                    {"伤害 160%-190%", "消耗 40-60"},
                    {"伤害 190%-230%", "消耗 60-80"}
            },
            {
                    {"伤害 160%-240%"}
            },
            {
                    {"消耗 400-200"}
            }
    };

    /**
     * Loads the panel art into fixed slots that render and its helpers index by number (slot 6
     * stays empty), then opens on the list page. maxLevel uses integer division, so 3500 gold at a
     * price of 1000 allows 3 crystals.
     */
    public final void open(int mode) {
        this.images = new Image[11];
        this.images[0] = GameUtil.loadImage("/gamemenu/23.png");
        this.images[1] = GameUtil.loadImage("/gamemenu/38.png");
        this.images[2] = GameUtil.loadImage("/gamemenu/65.png");
        this.images[3] = GameUtil.loadImage("/gamemenu/34.png");
        this.images[4] = GameUtil.loadImage("/gamemenu/24.png");
        this.images[5] = GameUtil.loadImage("/gamemenu/66.png");
        this.images[6] = null;
        this.images[7] = GameUtil.loadImage("/game/box3.png");
        this.images[8] = GameUtil.loadImage("/game/boxshuzi.png");
        this.images[9] = GameUtil.loadImage("/gamemenu/19.png");
        this.images[10] = GameUtil.loadImage("/add/0.png");
        // open leaves cursor, scrollOffset and selected as they were; reset is what returns cursor
        // and offset to the top.
        this.subState = 0;
        this.mode = mode;
        this.maxLevel = GameMenu.gold / unitPrice;
        this.purchaseCount = 0;
    }

    /**
     * Clears the session state and releases every image reference. mode, subState and selected
     * keep their values until the next open.
     */
    public final void reset() {
        this.pendingCost = 0;
        this.confirming = false;
        this.purchaseCount = 0;
        this.cursor = 0;
        this.scrollOffset = 0;
        this.message = "";
        this.entries.removeAllElements();
        if (this.images != null) {
            for (int i = 0; i < this.images.length; ++i) {
                this.images[i] = null;
            }
            this.images = null;
        }
    }

    /**
     * Dispatches a key by mode and sub-state. -7 backs out or cancels, -5 and -6 act as fire, -3
     * and -4 step the hero or the crystal count back and forward, and -1 and -2 move the cursor up
     * and down. While the confirm dialog is up, keys go to commit instead.
     */
    public final void onKey(int key) {
        // A shown notice swallows exactly one key, so nothing else changes until the player has
        // dismissed it.
        if (!this.message.equals("")) {
            this.message = "";
            return;
        }
        // Each mode handles its own keys; a key a branch does not list does nothing.
        switch (this.mode) {
            case 0:
                switch (this.subState) {
                    case 0:
                        switch (key) {
                            // Leaving the panel clears its state before handing control back
                            // through screenState 0.
                            case -7:
                                this.reset();
                                GameScreen.screenState = 0;
                                break;
                            case -5:
                            case -6: {
                                int tier;
                                // tierOf returns only 0 or 2, so an id ending in 9 reports max
                                // level and any other id opens the preview for the next id up.
                                if ((tier = tierOf(GameScreen.heroes[this.selected].equipment[this.cursor
                                        + this.scrollOffset])) == 1) {
                                    this.message = "无法升级";
                                } else if (tier == 0) {
                                    // The preview is built once here, so render only draws the
                                    // lines and commit only applies statDeltas; it treats the
                                    // current id + 1 as the next tier.
                                    this.subState = 1;
                                    this.loadPreview(this.cursor + this.scrollOffset,
                                            GameScreen.heroes[this.selected].equipment[this.cursor + this.scrollOffset]
                                                    + 1);
                                } else {
                                    this.message = "已满级";
                                }
                            }
                            break;
                            // Hero switching wraps at both ends; the cursor is kept because the
                            // equipment list has six rows for every hero.
                            case -4:
                                if (this.selected == GameScreen.heroes.length - 1) {
                                    this.selected = 0;
                                } else {
                                    this.selected++;
                                }
                                break;
                            case -3:
                                if (this.selected == 0) {
                                    this.selected = GameScreen.heroes.length - 1;
                                } else {
                                    this.selected--;
                                }
                                break;
                            case -2:
                                // The equipment list has exactly six rows and does not scroll, so
                                // the cursor stops at 5.
                                ++this.cursor;
                                if (this.cursor > 5) {
                                    this.cursor = 5;
                                }
                                break;
                            case -1:
                                --this.cursor;
                                if (this.cursor < 0) {
                                    this.cursor = 0;
                                    if (this.scrollOffset > 0) {
                                        --this.scrollOffset;
                                    }
                                }
                                break;
                        }
                        break;
                    case 1:
                        // Equipment upgrades pass 0 because commit reads the price again from
                        // itemStats.
                        if (this.confirming) {
                            this.commit(key, 0);
                        } else {
                            switch (key) {
                                case -7:
                                    this.subState = 0;
                                    break;
                                case -6:
                                case -5:
                                    // Column 1 of itemStats is the price; the check uses the next
                                    // item's price, the same amount commit subtracts.
                                    if (GameUtil.canAfford(
                                            GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[this.scrollOffset
                                                    + this.cursor] + 1][1])) {
                                        this.confirming = true;
                                    } else {
                                        this.message = "金钱不足";
                                    }
                                    break;
                            }
                        }
                    default:
                        break;
                }
                break;
            case 1:
                switch (this.subState) {
                    case 0:
                        // Cases that break out of the switch with newOffset set reach the
                        // assignment below; those that break to this label leave scrollOffset as
                        // it is.
                        updateOffset:
                        {
                            int newOffset;
                            switch (key) {
                                case -7:
                                    this.reset();
                                    GameScreen.screenState = 0;
                                    return;
                                case -5:
                                case -6: {
                                    // active skills come first, passive ones after them
                                    int activeCount = this.selected == 0 ? 4 : 3;

                                    Hero hero;
                                    int[] skillIds;
                                    int index;
                                    // Example for hero 1, which has 3 active skills: row 4 maps to
                                    // passiveIds[1].
                                    if (this.cursor + this.scrollOffset < activeCount) {
                                        hero = GameScreen.heroes[this.selected];
                                        skillIds = GameScreen.heroes[this.selected].skillIds;
                                        index = this.cursor + this.scrollOffset;
                                    } else {
                                        hero = GameScreen.heroes[this.selected];
                                        skillIds = GameScreen.heroes[this.selected].passiveIds;
                                        index = this.cursor + this.scrollOffset - activeCount;
                                    }

                                    int tier;
                                    // Tier 1 shows that the skill can only be raised in 紫府, tier 0
                                    // opens the detail page, and any other tier reports max level.
                                    if ((tier = hero.getSkillTier(skillIds[index])) == 1) {
                                        this.message = "只能在紫府中升级";
                                    } else if (tier == 0) {
                                        this.subState = 1;
                                    } else {
                                        this.message = "已满级";
                                    }
                                    return;
                                }
                                case -4:
                                    if (this.selected == GameScreen.heroes.length - 1) {
                                        this.selected = 0;
                                    } else {
                                        ++this.selected;
                                    }

                                    // Switching heroes returns to the top because the heroes'
                                    // lists differ in length, 8 rows for hero 0 and 5 for the
                                    // others.
                                    this.cursor = 0;
                                    newOffset = 0;
                                    break;
                                case -3:
                                    if (this.selected == 0) {
                                        this.selected = GameScreen.heroes.length - 1;
                                    } else {
                                        --this.selected;
                                    }

                                    this.cursor = 0;
                                    newOffset = 0;
                                    break;
                                // Only hero 0 has more rows than fit, so only it scrolls. Example:
                                // cursor 5 and offset 2; down raises the offset to 3, 5 + 3 = 8
                                // passes the last row 7, so newOffset puts it back to 2.
                                case -2:
                                    ++this.cursor;
                                    if (this.cursor > (this.selected == 0 ? 5 : 4)) {
                                        this.cursor = this.selected == 0 ? 5 : 4;
                                        if (this.selected == 0) {
                                            ++this.scrollOffset;
                                            if (this.cursor + this.scrollOffset > 7) {
                                                newOffset = this.scrollOffset - 1;
                                                break;
                                            }
                                        }
                                    }
                                    break updateOffset;
                                // Moving above the top row scrolls back by one when the offset
                                // allows, through the newOffset assignment.
                                case -1:
                                    --this.cursor;
                                    if (this.cursor < 0) {
                                        this.cursor = 0;
                                        if (this.scrollOffset > 0) {
                                            newOffset = this.scrollOffset - 1;
                                            break;
                                        }
                                    }
                                    break updateOffset;
                                default:
                                    break updateOffset;
                            }

                            this.scrollOffset = newOffset;
                        }
                        break;
                    case 1:
                        // pendingCost was fixed when the dialog opened, so commit charges the
                        // price that was checked.
                        if (this.confirming) {
                            this.commit(key, this.pendingCost);
                        } else {
                            switch (key) {
                                case -7:
                                    this.subState = 0;
                                    break;
                                case -6:
                                case -5: {
                                    // first row of the selected hero's skills in the cost table
                                    int skillBase = 0;
                                    switch (this.selected) {
                                        case 0:
                                            skillBase = 0;
                                            break;
                                        case 1:
                                            skillBase = 8;
                                            break;
                                        case 2:
                                            skillBase = 13;
                                    }

                                    // skillCounters is indexed by list row, not by skill id, and
                                    // its value picks the level column. Example: hero 1, cursor 2,
                                    // offset 0 reads row 10 of levelRewards at that level.
                                    int level = GameScreen.heroes[this.selected].skillCounters[this.scrollOffset
                                            + this.cursor];
                                    int cost;
                                    if (GameUtil.canAfford(cost = Hero.levelRewards[this.scrollOffset + this.cursor + skillBase][level])) {
                                        this.confirming = true;
                                        this.pendingCost = cost;
                                    } else {
                                        this.message = "金钱不足";
                                    }
                                }
                            }
                        }
                    default:
                        break;
                }
                break;
            // Crystal purchases are applied live as the count changes; confirming only closes the
            // panel, while backing out refunds the whole session.
            case 2:
                if (this.confirming) {
                    this.commit(key, 0);
                } else {
                    switch (key) {
                        // Undoes every step taken with -4 in this session: purchaseCount crystals
                        // go back and their gold returns.
                        case -7:
                            GameMenu.gold += this.purchaseCount * this.unitPrice;
                            GameMenu.crystals -= this.purchaseCount;
                            this.reset();
                            GameScreen.screenState = 0;
                            break;
                        case -6:
                        case -5:
                            // Once at least one crystal is counted its gold is already taken, so
                            // only an empty purchase is checked, against a fixed 1000.
                            if (this.purchaseCount != 0 || GameUtil.canAfford(1000)) {
                                this.confirming = true;
                            } else {
                                this.message = "金钱不足";
                            }
                            break;
                        case -4:
                            // The cap fixed at open keeps the total spent within the gold held
                            // then; with 3500 gold and price 1000 the count stops at 3.
                            if (this.purchaseCount < this.maxLevel) {
                                ++this.purchaseCount;
                                ++GameMenu.crystals;
                                GameMenu.gold -= this.unitPrice;
                            }
                            break;
                        case -3:
                            if (this.purchaseCount > 0) {
                                --this.purchaseCount;
                                if (this.purchaseCount < 0) {
                                    this.purchaseCount = 0;
                                } else {
                                    --GameMenu.crystals;
                                    GameMenu.gold += this.unitPrice;
                                }
                            }
                    }
                }

                return;
            case 3:
                if (this.confirming) {
                    this.commit(key, this.pendingCost);
                } else {
                    switch (key) {
                        case -7:
                            this.reset();
                            GameScreen.screenState = 0;
                            break;
                        case -6:
                        case -5: {
                            // shop items start at id 80 and sell at 80% of their price
                            int price;
                            // Shop row r is item 80 + r; the listed price is cut to 80% with
                            // integer division, so a price of 125 costs 100.
                            if (GameUtil.canAfford(price = (GameScreen.itemStats[80 + this.scrollOffset + this.cursor][1]
                                    * 80) / 100)) {
                                this.confirming = true;
                                this.pendingCost = price;
                            } else {
                                this.message = "金钱不足";
                            }
                        }
                        break;
                        // The shop has 13 rows, 0 to 12: past cursor 5 the list scrolls, and an
                        // offset that would put the pick beyond row 12 is undone, so the largest
                        // offset is 7.
                        case -2:
                            ++this.cursor;
                            if (this.cursor > 5) {
                                this.cursor = 5;
                                ++this.scrollOffset;
                                if (this.cursor + this.scrollOffset > 12) {
                                    --this.scrollOffset;
                                }
                            }
                            break;
                        case -1:
                            --this.cursor;
                            if (this.cursor < 0) {
                                this.cursor = 0;
                                if (this.scrollOffset > 0) {
                                    --this.scrollOffset;
                                }
                            }
                    }
                }
            default:
                break;
        }

    }

    /**
     * Handles keys while the confirm dialog is up: -7 only closes it, and fire applies the pending
     * action for the current mode. cost is used by modes 1 and 3 only; mode 0 reads its price from
     * itemStats and mode 2 has already moved the balances.
     */
    private void commit(int key, int cost) {
        switch (key) {
            case -7:
                this.confirming = false;
                break;
            case -6:
            case -5:
                switch (this.mode) {
                    case 0:
                        // Adds the deltas prepared by loadPreview; a negative delta lowers the
                        // stat.
                        GameScreen.heroes[this.selected].attackPower += this.statDeltas[0];
                        GameScreen.heroes[this.selected].defense += this.statDeltas[1];
                        GameScreen.heroes[this.selected].moveSpeed += this.statDeltas[2];
                        GameScreen.heroes[this.selected].magicPower += this.statDeltas[3];
                        GameScreen.heroes[this.selected].magicDefense += this.statDeltas[4];
                        GameScreen.heroes[this.selected].attackSpeed += this.statDeltas[5];
                        GameScreen.heroes[this.selected].maxHp += this.statDeltas[6];
                        GameScreen.heroes[this.selected].maxMp += this.statDeltas[7];
                        // If a maximum drops below the current value, hp or mp is cut down to the
                        // new maximum.
                        if (GameScreen.heroes[this.selected].maxHp < GameScreen.heroes[this.selected].hp) {
                            GameScreen.heroes[this.selected].hp = GameScreen.heroes[this.selected].maxHp;
                        }

                        if (GameScreen.heroes[this.selected].maxMp < GameScreen.heroes[this.selected].mp) {
                            GameScreen.heroes[this.selected].mp = GameScreen.heroes[this.selected].maxMp;
                        }

                        this.subState = 0;
                        // The charge is read from the next item id before the increment below;
                        // swapping the two lines would charge the price of the tier after that.
                        GameMenu.gold -= GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[this.scrollOffset + this.cursor] + 1][1];
                        System.out.println("减" + GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[this.scrollOffset + this.cursor] + 1][1]);
                        // Moves the slot to the next item id, the one loadPreview previewed.
                        GameScreen.heroes[this.selected].equipment[this.scrollOffset + this.cursor]++;
                        this.message = "升级成功";
                        this.confirming = false;
                        return;
                    case 1:
                        GameMenu.gold -= cost;
                        System.out.println("减" + cost);
                        // Raising the row's counter moves its next cost and description to the
                        // following level column.
                        GameScreen.heroes[this.selected].skillCounters[this.scrollOffset + this.cursor]++;
                        this.subState = 0;
                        this.message = "升级成功";
                        this.confirming = false;
                        return;
                    // Gold and crystals were already moved by the count, so buying only closes the
                    // panel; the notice goes to Battle.screen because reset clears this panel's
                    // own message.
                    case 2:
                        this.confirming = false;
                        this.reset();
                        GameScreen.screenState = 0;
                        Battle.screen.message = "购买成功";
                        return;
                    // The shop stays open after a purchase so several items can be bought in a
                    // row; addSlot adds one of item 80 + row.
                    case 3:
                        GameMenu.gold -= cost;
                        GameMenu.addSlot(80 + this.scrollOffset + this.cursor, 1);
                        System.out.println("减" + cost);
                        this.message = "购买成功";
                        this.confirming = false;
                }
            default:
        }
    }

    /**
     * Draws two pieces of the image in slot 10 into the top-right 84x14 corner by clipping: the
     * first clip shows image columns 30 to 83 at the right edge, the second shows columns 84 to
     * 113 just left of it.
     */
    private void drawCoins(Graphics g) {
        if (this.mode != 2) {
            g.setClip(GameConfig.screenWidth - 54, 0, 54, 14);
            g.drawImage(this.images[10], GameConfig.screenWidth - 54 - 30, 0, 0);
            g.setClip(GameConfig.screenWidth - 84, 0, 30, 14);
            g.drawImage(this.images[10], GameConfig.screenWidth - 84 - 84, 0, 0);
        }

    }

    /**
     * Draws the screen-corner parts first in untranslated coordinates, then the page for the
     * current mode inside the frame, then the notice and the confirm dialog last so they sit above
     * the page.
     */
    public final void render(Graphics g) {
        this.drawCoins(g);
        this.drawHeader(g);
        // the panel is laid out for 176x204 and centred on the screen
        g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 204) / 2);
        GameUtil.drawBox(g, 7, 10, 162, 197, 16254);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(this.images[2], 5, 5, 0);
        switch (this.mode) {
            case 0:
                g.setColor(13940827);
                g.drawString(GameScreen.heroNames[this.selected], 88, 12, 17);
                switch (this.subState) {
                    case 0:
                        // Six rows sit 25 pixels apart starting at y 68, each showing the item at
                        // offset + row.
                        for (int row = 0; row < 6; ++row) {
                            g.drawImage(this.images[0], 88, 68 + row * 25, 17);
                            // Column 5 of itemStats picks the name colour from the palette.
                            g.setColor(GameMenu.colorPalette[GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[this.scrollOffset
                                    + row]][5]]);
                            g.drawString(GameScreen.itemInfo[GameScreen.heroes[this.selected].equipment[this.scrollOffset + row]][0],
                                    70, 68 + row * 25 - 2, 36);
                            // images[4] is a strip of frames 21 pixels apart; the 100x20 clip and
                            // the tier * 21 shift show one frame, so tier 2 moves the strip up 42
                            // pixels.
                            g.setClip(25, 48 + row * 25, 100, 20);
                            g.drawImage(this.images[4],
                                    25,
                                    48 + row * 25 - tierOf(GameScreen.heroes[this.selected].equipment[this.scrollOffset + row]) * 21,
                                    0);
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        }

                        // The cursor art is placed 15 pixels above the row's y so it frames the
                        // highlighted row.
                        g.drawImage(this.images[3], 10, 68 + this.cursor * 25 - 15, 0);
                        break;
                    case 1:
                        g.setColor(this.lineColors[0]);
                        // Anchor 24 right-aligns the current value and 0 left-aligns the upgraded
                        // one, half a character either side of the centred arrow.
                        g.drawString(this.lines[0], 88 - GameUtil.charWidth / 2, 48, 24);
                        g.setColor(65280);
                        g.drawString("→", 88, 48, 17);
                        g.setColor(this.lineColors[1]);
                        g.drawString(this.lines[1], 88 + GameUtil.charWidth / 2, 48, 0);

                        // Stat pairs 2-3, 4-5 and 6-7 go at y 68, 88 and 108; a null line skips
                        // its pair, which happens for equipment slot 4, whose preview has two
                        // stats.
                        for (int line = 2; line < 8; line += 2) {
                            if (this.lines[line] != null) {
                                g.setColor(this.lineColors[line]);
                                g.drawString(this.lines[line], 88 - GameUtil.charWidth / 2, 48 + line / 2 * 20, 24);
                                g.setColor(65280);
                                g.drawString("→", 88, 48 + line / 2 * 20, 17);
                                g.setColor(this.lineColors[line + 1]);
                                g.drawString(this.lines[line + 1], 88 + GameUtil.charWidth / 2, 48 + line / 2 * 20, 0);
                            }
                        }

                        // Shows the next item's price, the same value checked on fire and charged
                        // by commit.
                        g.setColor(-1);
                        g.drawString("升级需要" + GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[this.scrollOffset
                                + this.cursor] + 1][1], 88, 138, 17);
                        g.setColor(-1);
                        g.drawString("确定", 20, 198, 36);
                        g.drawString("返回", 156, 198, 40);
                }
                break;
            case 1:
                g.setColor(13940827);
                g.drawString(GameScreen.heroNames[this.selected], 88, 12, 17);
                switch (this.subState) {
                    case 0: {
                        g.setColor(14544622);
                        // Hero 0 lists 4 active skills and the others 3, with passives after them,
                        // for 8 and 5 rows in total.
                        int activeCount = this.selected == 0 ? 4 : 3;

                        for (int row = 0; row < 6; ++row) {
                            g.drawImage(this.images[0], 80, 68 + row * 25, 17);
                            // Heroes other than 0 have five rows, so the sixth row's background is
                            // drawn but its text is skipped.
                            if (this.selected != 0 && row == 5) {
                                break;
                            }

                            int[] ids;
                            int index;
                            // Same active/passive split as onKey, so the row drawn here is the row
                            // a fire key acts on.
                            if (this.scrollOffset + row < activeCount) {
                                ids = GameScreen.heroes[this.selected].skillIds;
                                index = this.scrollOffset + row;
                            } else {
                                ids = GameScreen.heroes[this.selected].passiveIds;
                                index = this.scrollOffset + row - activeCount;
                            }

                            g.drawString(Hero.skillTexts[ids[index]][0], 65, 68 + row * 25 - 2, 36);
                            g.setClip(20, 48 + row * 25, 100, 20);
                            g.drawImage(this.images[4], 20,
                                    48 + row * 25 - GameScreen.heroes[this.selected].getSkillTier(ids[index]) * 21, 0);
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        }

                        g.drawImage(this.images[3], 5, 68 + this.cursor * 25 - 15, 0);
                        // The bar is given 8 or 5 rows in total, the same counts onKey uses to
                        // limit scrolling.
                        GameUtil.drawScrollBar(g, 146, 59, this.selected == 0 ? 8 : 5, 120, this.scrollOffset, 5, this.images[1]);
                        break;
                    }
                    case 1: {
                        g.setColor(-1);
                        int skillBase = 0;
                        switch (this.selected) {
                            case 0:
                                skillBase = 0;
                                break;
                            case 1:
                                skillBase = 8;
                                break;
                            case 2:
                                skillBase = 13;
                        }

                        // This level picks the description and cost columns, the same lookup onKey
                        // uses to check the price.
                        int level = GameScreen.heroes[this.selected].skillCounters[this.scrollOffset + this.cursor];

                        // Draws each text line for this level 21 pixels apart; a row has one to
                        // three lines.
                        for (int line = 0; line < descriptions[this.scrollOffset + this.cursor + skillBase][level].length; ++line) {
                            g.drawString(descriptions[this.scrollOffset + this.cursor + skillBase][level][line],
                                    88,
                                    48 + line * 21,
                                    17);
                        }

                        g.drawString("升级需要" + Hero.levelRewards[this.scrollOffset + this.cursor + skillBase][level], 88, 138, 17);
                        g.drawString("确定", 20, 198, 36);
                        g.drawString("返回", 156, 198, 40);
                    }
                }
                break;
            case 2:
                GameUtil.drawBorder(g, 9, 12, 158, 193, this.images[9]);
                GameUtil.resetClip(g);
                g.setColor(13940827);
                g.drawString("购买晶魂", 88, 12, 17);
                GameUtil.drawIcon(g, this.images[7], 0, 29, 80, 29, 13);
                GameUtil.drawIcon(g, this.images[7], 1, 110, 120, 29, 13);
                GameUtil.drawSlider(g, 35, 100, this.maxLevel + 1, 100, this.purchaseCount, 0, this.images[5]);
                // The gold and crystal totals drawn here already include the counted purchase,
                // since onKey moves both balances as the count changes.
                GameUtil.drawNumber(g,
                        this.images[8],
                        60,
                        82,
                        7,
                        10,
                        GameUtil.numberWidth(GameMenu.gold),
                        GameMenu.gold);
                GameUtil.drawNumberRight(g,
                        this.images[8],
                        110,
                        122,
                        7,
                        10,
                        GameUtil.numberWidth(GameMenu.crystals),
                        GameMenu.crystals);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(-1);
                g.drawString("确定", 20, 198, 36);
                g.drawString("返回", 156, 198, 40);
                break;
            case 3:
                g.setColor(13940827);
                g.drawString("药品商店", 88, 12, 17);
                g.setColor(14544622);

                for (int row = 0; row < 6; ++row) {
                    g.drawImage(this.images[0], 88, 68 + row * 25, 17);
                    g.drawString(GameScreen.itemInfo[80 + this.scrollOffset + row][0], 28, 70 + row * 25, 36);
                    // The price is shown at 80% with the same integer formula onKey charges.
                    g.drawString(GameScreen.itemStats[80 + this.scrollOffset + row][1] * 80 / 100 + "", 144, 70 + row * 25, 40);
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                }

                g.drawImage(this.images[3], 10, 68 + this.cursor * 25 - 15, 0);
                GameUtil.drawScrollBar(g, 146, 59, 13, 120, this.scrollOffset, 5, this.images[1]);
        }

        // Takes back the page translation so the notice and the dialog are centred on the real
        // screen.
        g.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 204) / 2);
        // The notice box is three nested fills, each one pixel inside the last, with the text
        // centred at its top.
        if (!this.message.equals("")) {
            int boxX = (GameConfig.screenWidth - 176) / 2;
            int boxY = GameConfig.centerY - 15;
            g.setClip(boxX, boxY, 176, 26);
            g.setColor(42);
            g.fillRect(boxX, boxY, 176, 26);
            g.setColor(42495);
            g.fillRect(boxX + 1, boxY + 1, 174, 24);
            g.setColor(7517);
            g.fillRect(boxX + 2, boxY + 2, 172, 22);
            g.setColor(13940827);
            g.drawString(this.message, GameConfig.centerX, boxY + 2, 17);
        }

        // Drawn last so the confirm dialog covers the notice and the page.
        this.drawConfirmDialog(g);
    }

    /**
     * Shows current gold at the top-left in every mode except crystal trading, which draws its own
     * gold and crystal totals.
     */
    private void drawHeader(Graphics g) {
        if (this.mode != 2) {
            GameUtil.drawIcon(g, this.images[7], 0, 2, 0, 29, 13);
            GameUtil.drawNumber(g,
                    this.images[8],
                    32,
                    2,
                    7,
                    10,
                    GameUtil.numberWidth(GameMenu.gold),
                    GameMenu.gold);
        }

    }

    /**
     * The yes and no labels sit in the dialog's bottom corners, matching commit, where -7 cancels
     * and -5 or -6 confirm.
     */
    private void drawConfirmDialog(Graphics g) {
        if (this.confirming) {
            int boxX = (GameConfig.screenWidth - 176) / 2;
            int boxY = GameConfig.centerY - 17;
            g.setClip(boxX, boxY, 176, 50);
            g.setColor(42);
            g.fillRect(boxX, boxY, 176, 50);
            g.setColor(42495);
            g.fillRect(boxX + 1, boxY + 1, 174, 48);
            g.setColor(7517);
            g.fillRect(boxX + 2, boxY + 2, 172, 46);
            g.setColor(13940827);
            g.drawString("是否购买", GameConfig.centerX, boxY + 2, 17);
            g.drawString("是", boxX + 3, boxY + 50 - 3, 36);
            g.drawString("否", boxX + 176 - 3, boxY + 50 - 3, 40);
        }

    }

    // items whose id ends in 9 are at the top tier
    private static int tierOf(int itemId) {
        // Example: id 19 gives 2 and id 18 gives 0; onKey and the row badge both depend on only
        // these two values.
        if (itemId % 10 == 9) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Prepares the preview for an equipment slot moving to item nextId: the name pair in rarity
     * colours, three stat pairs and the matching statDeltas. Each slot maps itemStats columns 2, 3
     * and 4 to different hero stats, so each case fills different statDeltas entries. Callers pass
     * slot = cursor + offset and nextId = current id + 1, and the name lines read cursor + offset
     * directly.
     */
    private void loadPreview(int slot, int nextId) {
        this.lineColors[0] = GameMenu.colorPalette[GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[this.cursor
                + this.scrollOffset]][5]];
        this.lineColors[1] = GameMenu.colorPalette[GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[this.cursor
                + this.scrollOffset] + 1][5]];
        this.lines[0] = GameScreen.itemInfo[GameScreen.heroes[this.selected].equipment[this.cursor + this.scrollOffset]][0];
        this.lines[1] = GameScreen.itemInfo[GameScreen.heroes[this.selected].equipment[this.cursor + this.scrollOffset] + 1][0];
        // Zeroing first means stats the slot does not touch add nothing in commit.
        this.statDeltas[0] = 0;
        this.statDeltas[1] = 0;
        this.statDeltas[2] = 0;
        this.statDeltas[3] = 0;
        this.statDeltas[4] = 0;
        this.statDeltas[5] = 0;
        this.statDeltas[6] = 0;
        this.statDeltas[7] = 0;
        // A slot outside 0 to 5 keeps the zeroed deltas and the stat lines of the previous
        // preview.
        switch (slot) {
            case 0:
                // Each delta is next minus current; column 2 going from 30 to 45 gives attackPower
                // +15.
                this.statDeltas[0] = GameScreen.itemStats[nextId][2] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][2];
                this.statDeltas[7] = GameScreen.itemStats[nextId][3] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][3];
                this.statDeltas[5] = GameScreen.itemStats[nextId][4] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][4];
                // nextId - 1 is the current item, so each pair reads the old value, then the new
                // one.
                this.lines[2] = "攻:" + GameScreen.itemStats[nextId - 1][2];
                this.lines[3] = "" + GameScreen.itemStats[nextId][2];
                this.lines[4] = "术:" + GameScreen.itemStats[nextId - 1][3];
                this.lines[5] = "" + GameScreen.itemStats[nextId][3];
                // Column 4 is shown divided by 100, so 250 displays as 2, while the delta keeps
                // full units.
                this.lines[6] = "运:" + GameScreen.itemStats[nextId - 1][4] / 100;
                this.lines[7] = "" + GameScreen.itemStats[nextId][4] / 100;
                this.lineColors[2] = GameMenu.colorPalette[0];
                this.lineColors[3] = GameMenu.colorPalette[0];
                this.lineColors[4] = GameMenu.colorPalette[3];
                this.lineColors[5] = GameMenu.colorPalette[3];
                this.lineColors[6] = GameMenu.colorPalette[5];
                this.lineColors[7] = GameMenu.colorPalette[5];
                break;
            case 1:
                this.statDeltas[1] = GameScreen.itemStats[nextId][2] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][2];
                this.statDeltas[4] = GameScreen.itemStats[nextId][3] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][3];
                this.statDeltas[6] = GameScreen.itemStats[nextId][4] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][4];
                this.lines[2] = "御:" + GameScreen.itemStats[nextId - 1][2];
                this.lines[3] = "" + GameScreen.itemStats[nextId][2];
                this.lines[4] = "界:" + GameScreen.itemStats[nextId - 1][3];
                this.lines[5] = "" + GameScreen.itemStats[nextId][3];
                this.lines[6] = "血:" + GameScreen.itemStats[nextId - 1][4];
                this.lines[7] = "" + GameScreen.itemStats[nextId][4];
                this.lineColors[2] = GameMenu.colorPalette[1];
                this.lineColors[3] = GameMenu.colorPalette[1];
                this.lineColors[4] = GameMenu.colorPalette[6];
                this.lineColors[5] = GameMenu.colorPalette[6];
                this.lineColors[6] = GameMenu.colorPalette[4];
                this.lineColors[7] = GameMenu.colorPalette[4];
                break;
            case 2:
                this.statDeltas[0] = GameScreen.itemStats[nextId][2] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][2];
                this.statDeltas[1] = GameScreen.itemStats[nextId][3] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][3];
                this.statDeltas[3] = GameScreen.itemStats[nextId][4] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][4];
                this.lines[2] = "攻:" + GameScreen.itemStats[nextId - 1][2];
                this.lines[3] = "" + GameScreen.itemStats[nextId][2];
                this.lines[4] = "御:" + GameScreen.itemStats[nextId - 1][3];
                this.lines[5] = "" + GameScreen.itemStats[nextId][3];
                this.lines[6] = "精:" + GameScreen.itemStats[nextId - 1][4];
                this.lines[7] = "" + GameScreen.itemStats[nextId][4];
                this.lineColors[2] = GameMenu.colorPalette[6];
                this.lineColors[3] = GameMenu.colorPalette[6];
                this.lineColors[4] = GameMenu.colorPalette[7];
                this.lineColors[5] = GameMenu.colorPalette[7];
                this.lineColors[6] = GameMenu.colorPalette[4];
                this.lineColors[7] = GameMenu.colorPalette[4];
                break;
            case 3:
                this.statDeltas[7] = GameScreen.itemStats[nextId][2] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][2];
                this.statDeltas[4] = GameScreen.itemStats[nextId][3] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][3];
                this.statDeltas[2] = GameScreen.itemStats[nextId][4] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][4];
                this.lines[2] = "术:" + GameScreen.itemStats[nextId - 1][2];
                this.lines[3] = "" + GameScreen.itemStats[nextId][2];
                this.lines[4] = "界:" + GameScreen.itemStats[nextId - 1][3];
                this.lines[5] = "" + GameScreen.itemStats[nextId][3];
                this.lines[6] = "闪:" + GameScreen.itemStats[nextId - 1][4] / 100;
                this.lines[7] = "" + GameScreen.itemStats[nextId][4] / 100;
                this.lineColors[2] = GameMenu.colorPalette[6];
                this.lineColors[3] = GameMenu.colorPalette[6];
                this.lineColors[4] = GameMenu.colorPalette[7];
                this.lineColors[5] = GameMenu.colorPalette[7];
                this.lineColors[6] = GameMenu.colorPalette[4];
                this.lineColors[7] = GameMenu.colorPalette[4];
                break;
            case 4:
                this.statDeltas[7] = GameScreen.itemStats[nextId][2] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][2];
                this.statDeltas[5] = GameScreen.itemStats[nextId][3] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][3];
                this.lines[2] = "术:" + GameScreen.itemStats[nextId - 1][2];
                this.lines[3] = "" + GameScreen.itemStats[nextId][2];
                this.lines[4] = "运:" + GameScreen.itemStats[nextId - 1][3] / 100;
                this.lines[5] = "" + GameScreen.itemStats[nextId][3] / 100;
                // Slot 4 changes two stats only, so the third pair is nulled and render skips it.
                this.lines[6] = null;
                this.lines[7] = null;
                this.lineColors[2] = GameMenu.colorPalette[6];
                this.lineColors[3] = GameMenu.colorPalette[6];
                this.lineColors[4] = GameMenu.colorPalette[7];
                this.lineColors[5] = GameMenu.colorPalette[7];
                this.lineColors[6] = GameMenu.colorPalette[4];
                this.lineColors[7] = GameMenu.colorPalette[4];
                break;
            case 5:
                this.statDeltas[6] = GameScreen.itemStats[nextId][2] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][2];
                this.statDeltas[3] = GameScreen.itemStats[nextId][3] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][3];
                this.statDeltas[2] = GameScreen.itemStats[nextId][4] - GameScreen.itemStats[GameScreen.heroes[this.selected].equipment[slot]][4];
                this.lines[2] = "血:" + GameScreen.itemStats[nextId - 1][2];
                this.lines[3] = "" + GameScreen.itemStats[nextId][2];
                this.lines[4] = "精:" + GameScreen.itemStats[nextId - 1][3];
                this.lines[5] = "" + GameScreen.itemStats[nextId][3];
                this.lines[6] = "闪:" + GameScreen.itemStats[nextId - 1][4] / 100;
                this.lines[7] = "" + GameScreen.itemStats[nextId][4] / 100;
                this.lineColors[2] = GameMenu.colorPalette[0];
                this.lineColors[3] = GameMenu.colorPalette[0];
                this.lineColors[4] = GameMenu.colorPalette[5];
                this.lineColors[5] = GameMenu.colorPalette[5];
                this.lineColors[6] = GameMenu.colorPalette[3];
                this.lineColors[7] = GameMenu.colorPalette[3];
        }

    }
}
