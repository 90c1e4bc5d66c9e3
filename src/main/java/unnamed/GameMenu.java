/*
 * Runs the in-game menu: six tabs, numbered 0 to 5, each with its own nested modes. handleKey
 * moves a state machine made of tab, mode, cursor and page fields. update auto-scrolls description
 * text and closes the menu. paint reads the same fields and hands drawing to one painter per tab.
 * The bag table, the three task id lists, gold and crystals are static, so other game code changes
 * them through the static add and remove helpers while the menu reads them. reset must run before
 * paint, because it fills the image table that every painter indexes by literal number; release
 * drops that table again. saveGame writes a snapshot of shared game state into a numbered record
 * through SaveStore.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏菜单系统
 */
public final class GameMenu {

    /**
     * True while left/right keys move along the tab bar. Set to false once a tab is entered; from
     * then on handleKey routes each key by tab and mode until a back key sets it true again.
     */
    public boolean menuActive = true;           // 是否在标签栏选择
    /**
     * Selected tab, 0 to 5 while browsing. The value 10 means "close the menu": handleKey sets it,
     * and the next update releases the images and hands control back to GameScreen.
     */
    public int tab = 0;                         // 当前标签页
    /**
     * Depth inside the current tab. 0 means the tab is shown but not entered. The bag uses 1 to 4
     * (category, list, action popup, sell confirm) and the system tab uses 1 to 7.
     */
    public int mode = 0;                        // 当前模式

    /**
     * Index into GameScreen.heroes for the party member the current tab acts on. Every key path
     * that changes it wraps at both ends.
     */
    private int heroIndex = 0;
    /**
     * Meaning depends on the tab: equipment slot 0 to 5, bag category (0 consumables, 1 others),
     * task category 0 to 2, system entry 0 to 5, or save slot 0 to 2 in the save/load pickers.
     */
    private int cursor = 0;                     // 光标
    /**
     * List paging: the selected entry is pageStart + rowInPage. rowInPage stays within 0 to 7
     * because eight rows are visible, and moving past row 7 advances pageStart instead.
     */
    private int pageStart = 0;                  // 页起始索引
    private int rowInPage = 0;                  // 页内行号
    /**
     * Highlighted line of the bag action popup: 0 is use/equip, 1 is sell.
     */
    private int choice = 0;                     // 选择
    /**
     * Captions for the two lines of the bag action popup, chosen by category when mode 3 is
     * entered.
     */
    private String leftLabel;                   // 左按钮文字
    private String rightLabel;                  // 右按钮文字

    // 背包
    public static int unlockCount = 0;
    /**
     * Count of used rows at the front of slots. Rows from slotCount onward are spare capacity and
     * are not read as items.
     */
    public static int slotCount = 0;            // 已使用背包栏数
    /**
     * Bag table, one row per stack: [item id, count]. Both values are bytes, so ids and counts are
     * limited to the byte range. addSlot keeps consumables ahead of other items.
     */
    public static byte[][] slots = null;        // 背包 [物品ID][数量]
    /**
     * Length of taskIds. addTask and removeTask resize the array to match, and saveGame writes
     * this many ids.
     */
    public static byte taskCount = 0;
    public static byte[] taskIds = new byte[0];
    public static byte[] otherTaskIds = new byte[0];
    public static byte[] doneTaskIds = new byte[0];
    public static byte otherTaskCount = 0;
    public static byte doneTaskCount = 0;

    /**
     * Eight stat offsets that equipItem adds to the hero (attack, defence, move speed, magic,
     * magic defence, attack speed, max HP, max MP). paintHeroDetail shows the first six as up/down
     * arrows with magnitudes.
     */
    private int[] statDeltas = new int[8];      // 装备变化值

    /**
     * Skill ids of the selected hero, active skills first and passives after. Rebuilt by
     * buildSkillList whenever the hero or tab changes.
     */
    private int[] skillIds;                     // 技能列表
    /**
     * Row numbers into slots for the non-consumable items, in bag order. Rebuilt after every
     * change to the bag.
     */
    private int[] otherIndices;                 // 其他物品
    private int[] consumableIndices;            // 消耗品

    /**
     * Frame counter bumped once per update and wrapped to 0 above 10,000,000 so it never
     * overflows. useOrEquip also clears it.
     */
    public int tick = 0;
    /**
     * Non-empty while a popup message is shown. paint draws it over everything, and the next key
     * only dismisses it.
     */
    private String message = "";                // 提示消息
    /**
     * Prompt drawn over the save/load slot picker in modes 6 and 7. It is cleared on leaving those
     * modes.
     */
    private String confirmText = "";            // 确认文本

    /**
     * Image table of 65 entries filled by loadImages and indexed by literal numbers throughout the
     * painters. It is null after release.
     */
    private Image[] images = null;
    /**
     * Reusable builder for the date and time labels in saveGame. It is emptied after each use.
     */
    private StringBuffer textBuffer = new StringBuffer();

    // 滚动状态
    private boolean scrolling = false;
    /**
     * Vertical pixel offset subtracted from every description line. It is reset to 0 whenever new
     * text is shown.
     */
    private int scrollY = 0;
    /**
     * Step added to scrollY and scrollTimer each tick. This class only ever sets it to 1.
     */
    private int scrollDirection = 1;
    /**
     * Visible height of the current description window: 120 for the equipment box, 200 for the
     * bag, skill and task panels. update only scrolls text that is taller than this.
     */
    private int scrollLimit = 0;
    /**
     * Pause counter for auto-scroll. Scrolling moves only while it equals 20, and reaching 35
     * jumps the text back to the top.
     */
    private int scrollTimer = 0;

    /**
     * Wrapped lines of the text on show: an item, skill or task description, or all help text in
     * system mode 4.
     */
    private Vector listItems = new Vector();

    /**
     * Display names indexed by hero position. useOrEquip also indexes it by a weapon's type byte
     * to name its owner.
     */
    private String[] heroNames = {"楚凌天", "悠雨", "白泽"};

    /**
     * 16-pixel tile repeated across the whole screen behind the system tab.
     */
    private Image blockTile = null;
    /**
     * Current help page, 1-based, and the total page count at eight wrapped lines per page.
     */
    private int pageNumber = 0;
    private int pageCount = 0;

    // 物品名颜色
    public static int[] colorPalette = {
            14544622, 14013841, 12248662, 15896320, 52479,
            3735511, 16756224, 16711904, 16711475, 16711680
    };

    /**
     * Party money, shown on every tab. Selling adds half an item's price, and confirming quit from
     * the system tab sets it to 0.
     */
    public static int gold = 0;                 // 金钱
    public static int crystals = 0;

    /**
     * 显示物品描述
     */
    private void showDescription(int itemId, int maxWidth) {
        // Item descriptions come from column 1 of GameScreen.itemInfo; the painters use column 0
        // as the item's name.
        showText(GameScreen.itemInfo[itemId][1], maxWidth);
    }

    /**
     * 显示文本
     */
    private void showText(String text, int maxWidth) {
        // Restarts the scroll cycle so the new text starts at the top, with the pause counter at
        // zero.
        scrollTimer = 0;
        scrollDirection = 1;
        scrollY = 0;
        // Old lines are removed first because GameUtil.wrapText appends to the vector it is given.
        listItems.removeAllElements();
        GameUtil.wrapText(listItems, text, maxWidth);
    }

    /**
     * 清空背包
     */
    public static void clearBag() {
        // Empties the bag by replacing the table with 10 fresh rows. Of the task fields, only
        // taskCount is reset here.
        slotCount = 0;
        slots = new byte[10][2];
        unlockCount = 0;
        taskCount = 0;
    }

    /**
     * 重置
     */
    public final void reset() {
        // Brings the menu back to the tab bar on tab 0. It must run before paint, since it is what
        // loads the image table.
        tick = 0;
        cursor = 0;
        mode = 0;
        // Images are loaded on every reset because release nulls them when the menu closes.
        loadImages();
        menuActive = true;
        tab = 0;
        listItems.removeAllElements();
        textBuffer.delete(0, textBuffer.length());
    }

    /**
     * 加载图片
     */
    private boolean loadImages() {
        // Fills the 65-entry image table. Most entries come from "/gamemenu/<index>.png", indices
        // 2 and 4 use named files, and the listed indices stay null; none of the null indices is
        // read by the painters in this class.
        blockTile = GameUtil.loadImage("/gamemenu/block.png");
        images = new Image[65];
        
        int i = 0;
        while (i < images.length) {
            switch (i) {
                case 0:
                case 1:
                case 12:
                case 22:
                case 25:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 35:
                case 37:
                case 40:
                case 42:
                case 43:
                case 47:
                case 48:
                case 49:
                case 50:
                case 51:
                case 53:
                    images[i] = null;
                    break;
                case 2:
                    images[i] = GameUtil.loadImage("/gamemenu/mainwords.png");
                    break;
                case 4:
                    images[i] = GameUtil.loadImage("/gamemenu/uibg.png");
                    break;
                default:
                    // For example, index 7 is loaded from "/gamemenu/7.png".
                    images[i] = GameUtil.loadImage("/gamemenu/" + i + ".png");
                    break;
            }
            i++;
        }
        // The result is always false, and reset ignores it.
        return false;
    }

    /**
     * 更新
     */
    public final void update() {
        // Auto-scroll runs only when the wrapped text is taller than the window. With
        // scrollDirection 1, the timer counts up while scrollY is 0, and at 20 the text moves one
        // pixel per tick.
        if (scrolling && (listItems.size() * GameUtil.lineHeight > scrollLimit)) {
            if (scrollTimer == 20) {
                scrollY += 1 * scrollDirection;
            }
            // At either end the timer advances again. For example, if lines × lineHeight is 240
            // and scrollLimit is 200, motion stops at scrollY 50 (240 − 200 + 10), and the timer
            // then runs to 35.
            if (scrollY >= listItems.size() * GameUtil.lineHeight - scrollLimit + 10 || scrollY <= 0) {
                scrollTimer += scrollDirection;
            }
            // After the pause at the bottom the cycle restarts from the top.
            if (scrollTimer >= 35) {
                scrollY = 0;
                scrollTimer = 0;
            }
        }
        // Tab 10 is the close request from handleKey. Releasing here, after the key is handled,
        // makes the next frame leave the menu.
        if (tab == 10) {
            release();
            GameScreen.menuOpen = false;
            GameScreen.screenState = 0;
        }
        // Keeps the counter well below int overflow.
        if (++tick > 10000000) {
            tick = 0;
        }
    }

    /**
     * 按键处理
     */
    public final void handleKey(int key) {
        // A visible message swallows exactly one key, whatever it is, so the user must dismiss it
        // before anything else reacts.
        if (!message.equals("")) {
            message = "";
            return;
        }
        // Inside a tab, keys go first by tab and then by mode. The tab-bar handler at the end of
        // this method only runs while menuActive is true.
        if (!menuActive) {
            switch (tab) {
                // Tab 0 has no inner state: confirming it on the tab bar returns before menuActive
                // is cleared.
                case 0:  // 队伍浏览
                    return;
                case 1:  // 装备
                    switch (mode) {
                        // Equipment tab, mode 1: up/down pick one of six slots, left/right change
                        // hero, and the description box follows the selection.
                        case 1:
                            switch (key) {
                                // Back leaves the tab completely, clearing selection, scroll state
                                // and text, so re-entering starts at hero 0, slot 0.
                                case -7:  // 返回
                                    cursor = 0;
                                    pageStart = 0;
                                    heroIndex = 0;
                                    mode = 0;
                                    scrollY = 0;
                                    scrolling = false;
                                    listItems.removeAllElements();
                                    menuActive = true;
                                    return;
                                case -6:
                                case -5:
                                    return;
                                case -4:  // 下一个角色
                                    // Wraps forward. With three heroes, index 2 becomes 0.
                                    heroIndex = heroIndex == GameScreen.heroes.length - 1 ? 0 : heroIndex + 1;
                                    // -1 marks an empty equipment slot; the old description is
                                    // cleared so stale text is not shown for it.
                                    if (GameScreen.heroes[heroIndex].equipment[cursor] != -1) {
                                        showDescription(GameScreen.heroes[heroIndex].equipment[cursor], 95);
                                        return;
                                    }
                                    listItems.removeAllElements();
                                    return;
                                case -3:  // 上一个角色
                                    // Wraps backward: index 0 becomes length − 1.
                                    heroIndex = (heroIndex == 0 ? GameScreen.heroes.length : heroIndex) - 1;
                                    if (GameScreen.heroes[heroIndex].equipment[cursor] != -1) {
                                        showDescription(GameScreen.heroes[heroIndex].equipment[cursor], 95);
                                        return;
                                    }
                                    listItems.removeAllElements();
                                    return;
                                case -2:  // 下一个装备
                                    // Six equipment slots, wrapping 5 → 0 going down and 0 → 5
                                    // going up.
                                    cursor = ++cursor > 5 ? 0 : cursor;
                                    if (GameScreen.heroes[heroIndex].equipment[cursor] != -1) {
                                        showDescription(GameScreen.heroes[heroIndex].equipment[cursor], 95);
                                        return;
                                    }
                                    listItems.removeAllElements();
                                    return;
                                case -1:  // 上一个装备
                                    cursor = --cursor < 0 ? 5 : cursor;
                                    if (GameScreen.heroes[heroIndex].equipment[cursor] != -1) {
                                        showDescription(GameScreen.heroes[heroIndex].equipment[cursor], 95);
                                        return;
                                    }
                                    listItems.removeAllElements();
                                    return;
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                case 2:  // 背包
                    // Bag mode 1 picks a category. Confirming opens the list in mode 2 at its
                    // first entry.
                    if (mode == 1) {
                        switch (key) {
                            case -7:  // 返回
                                mode = 0;
                                menuActive = true;
                                return;
                            case -6:  // 确认
                            case -5:
                                // cursor 0 picks the consumable index list and 1 the other items.
                                // An empty list shows a message instead of entering.
                                if ((cursor == 0 ? consumableIndices : otherIndices).length > 0) {
                                    scrollLimit = 200;
                                    scrolling = true;
                                    pageStart = 0;
                                    rowInPage = 0;
                                    // The index list gives a row of slots, and column 0 of that
                                    // row is the item id whose description is shown.
                                    showDescription(slots[(cursor == 0 ? consumableIndices : otherIndices)[rowInPage + pageStart]][0], 75);
                                    mode = 2;
                                    return;
                                }
                                message = "无物品";
                                return;
                            case -4:  // 下一个角色
                                if (heroIndex == GameScreen.heroes.length - 1) {
                                    heroIndex = 0;
                                    return;
                                }
                                heroIndex++;
                                return;
                            case -3:  // 上一个角色
                                heroIndex = (heroIndex == 0 ? GameScreen.heroes.length : heroIndex) - 1;
                                return;
                            case -2:  // 视图切换
                                // Both up and down flip cursor between 0 and 1, as there are only
                                // two categories.
                                cursor = ++cursor % 2;
                                return;
                            case -1:  // 视图切换
                                cursor = ++cursor % 2;
                                return;
                            default:
                                return;
                        }
                    }
                    // Bag mode 2 browses the chosen category. Left/right still change the target
                    // hero for use or equip.
                    if (mode == 2) {
                        switch (key) {
                            case -7:  // 返回
                                rowInPage = 0;
                                pageStart = 0;
                                mode = 1;
                                scrolling = false;
                                listItems.removeAllElements();
                                return;
                            case -6:  // 确认
                            case -5:
                                // This bound is the total number of bag rows, not the length of
                                // the current category list.
                                if (rowInPage + pageStart >= slotCount) {
                                    return;
                                }
                                // Opens the action popup with choice 0 preselected. Its first line
                                // reads use or equip depending on the category.
                                mode = 3;
                                choice = 0;
                                if (cursor == 0) {
                                    leftLabel = "使用";
                                    rightLabel = "卖出";
                                    return;
                                }
                                leftLabel = "装备";
                                rightLabel = "卖出";
                                return;
                            case -4:  // 下一个角色
                                if (heroIndex == GameScreen.heroes.length - 1) {
                                    heroIndex = 0;
                                    return;
                                }
                                heroIndex++;
                                return;
                            case -3:  // 上一个角色
                                heroIndex = (heroIndex == 0 ? GameScreen.heroes.length : heroIndex) - 1;
                                return;
                            case -2:  // 下一个物品
                                if (slotCount == 0) {
                                    return;
                                }
                                // Moves only while a further entry exists. Reaching row 8 scrolls
                                // the page instead: with 10 items, row 7 on page 0 becomes row 7
                                // on page 1, which is item 8.
                                if (rowInPage + pageStart + 1 < (cursor == 0 ? consumableIndices : otherIndices).length) {
                                    rowInPage++;
                                    if (rowInPage == 8) {
                                        rowInPage--;
                                        pageStart++;
                                    }
                                }
                                if (cursor == 0) {
                                    showDescription(slots[consumableIndices[pageStart + rowInPage]][0], 75);
                                    return;
                                }
                                showDescription(slots[otherIndices[pageStart + rowInPage]][0], 75);
                                return;
                            case -1:  // 上一个物品
                                if (slotCount == 0) {
                                    return;
                                }
                                // At the first entry nothing moves. Otherwise, stepping above row
                                // 0 moves the page back by one.
                                if (rowInPage + pageStart - 1 >= 0) {
                                    --rowInPage;
                                    if (rowInPage < 0) {
                                        rowInPage++;
                                        pageStart--;
                                    }
                                }
                                if (cursor == 0) {
                                    showDescription(slots[consumableIndices[pageStart + rowInPage]][0], 75);
                                    return;
                                }
                                showDescription(slots[otherIndices[pageStart + rowInPage]][0], 75);
                                return;
                            default:
                                return;
                        }
                    }
                    // Bag mode 3 is the use/equip or sell popup over the selected entry.
                    if (mode == 3) {
                        switch (key) {
                            case -7:  // 返回
                                mode = 2;
                                return;
                            case -6:  // 确认
                            case -5:
                                switch (choice) {
                                    case 0:  // 使用/装备
                                        // A successful use or equip changes the bag, so both index
                                        // lists are rebuilt. The position is pulled back by one
                                        // row if it now points past the end.
                                        if (useOrEquip((cursor == 0 ? consumableIndices : otherIndices)[rowInPage + pageStart], heroIndex)) {
                                            consumableIndices = findConsumables();
                                            otherIndices = findOtherItems();
                                            if (rowInPage + pageStart >= (cursor == 0 ? consumableIndices : otherIndices).length) {
                                                --rowInPage;
                                                if (rowInPage < 0) {
                                                    rowInPage = 0;
                                                    if (pageStart != 0) {
                                                        --pageStart;
                                                    }
                                                }
                                            }
                                        }
                                        // Choice 0 falls through to here. The lists are rebuilt
                                        // again, and the menu returns to the list, or to category
                                        // picking when the category became empty.
                                        break;
                                    case 1:  // 卖出
                                        // Selling asks for confirmation in mode 4 first; paint
                                        // shows the price there.
                                        mode = 4;
                                        return;
                                }
                                consumableIndices = findConsumables();
                                otherIndices = findOtherItems();
                                if ((cursor == 0 ? consumableIndices : otherIndices).length == 0) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                showDescription(slots[(cursor == 0 ? consumableIndices : otherIndices)[rowInPage + pageStart]][0], 75);
                                return;
                            case -2:  // 选择
                            case -1:  // 选择
                                // Up and down both toggle between the two popup lines.
                                choice = ++choice % 2;
                                return;
                            default:
                                return;
                        }
                    }
                    // Bag mode 4 is the sell confirmation. Only key -6 confirms here, not -5.
                    if (mode == 4) {
                        switch (key) {
                            case -7:  // 返回
                                mode = 2;
                                return;
                            case -6:  // 确认卖出
                                byte itemId = slots[(cursor == 0 ? consumableIndices : otherIndices)[rowInPage + pageStart]][0];
                                // Price is half of column 1 of itemStats, using integer division,
                                // so a price of 75 pays 37.
                                gold += GameScreen.itemStats[itemId][1] / 2;
                                // Sells a single unit: removeSlot drops the whole row only when
                                // its count is 1.
                                removeSlot((cursor == 0 ? consumableIndices : otherIndices)[rowInPage + pageStart]);
                                consumableIndices = findConsumables();
                                otherIndices = findOtherItems();
                                // Same position clamp as after use. Then the menu returns to the
                                // list, or to category picking if nothing is left.
                                if (rowInPage + pageStart >= (cursor == 0 ? consumableIndices : otherIndices).length) {
                                    rowInPage--;
                                    if (rowInPage < 0) {
                                        rowInPage = 0;
                                        if (pageStart != 0) {
                                            --pageStart;
                                        }
                                    }
                                }
                                if ((cursor == 0 ? consumableIndices : otherIndices).length == 0) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                showDescription(slots[(cursor == 0 ? consumableIndices : otherIndices)[rowInPage + pageStart]][0], 75);
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                case 3:  // 技能列表
                    // Skills tab mode 1: up/down browse skills and left/right change hero. Every
                    // move redisplays the description with scrolling.
                    if (mode == 1) {
                        switch (key) {
                            case -7:  // 返回
                                heroIndex = 0;
                                rowInPage = 0;
                                pageStart = 0;
                                mode = 0;
                                scrolling = false;
                                listItems.removeAllElements();
                                menuActive = true;
                                return;
                            case -6:  // 无操作
                            case -5:
                                return;
                            case -4:  // 下一个角色
                                // Changing hero rebuilds skillIds and restarts at the first skill,
                                // because skill lists differ per hero.
                                heroIndex = heroIndex == GameScreen.heroes.length - 1 ? 0 : heroIndex + 1;
                                rowInPage = 0;
                                pageStart = 0;
                                buildSkillList();
                                // Description text is the skill text from Hero.buildSkillText for
                                // the hero's skill level, followed by the upgrade hint from
                                // getSkillHint.
                                showText(Hero.buildSkillText(skillIds[rowInPage + pageStart],
                                        GameScreen.heroes[heroIndex].getSkillCounter(skillIds[rowInPage + pageStart]))
                                        + getSkillHint(skillIds[rowInPage + pageStart]), 73);
                                return;
                            case -3:  // 上一个角色
                                heroIndex = (heroIndex == 0 ? GameScreen.heroes.length : heroIndex) - 1;
                                rowInPage = 0;
                                pageStart = 0;
                                buildSkillList();
                                showText(Hero.buildSkillText(skillIds[rowInPage + pageStart],
                                        GameScreen.heroes[heroIndex].getSkillCounter(skillIds[rowInPage + pageStart]))
                                        + getSkillHint(skillIds[rowInPage + pageStart]), 73);
                                return;
                            case -2:  // 下一技能
                                // Same eight-row paging as the bag, bounded by the number of
                                // skills.
                                if (rowInPage + pageStart + 1 < skillIds.length) {
                                    ++rowInPage;
                                    if (rowInPage == 8) {
                                        --rowInPage;
                                        ++pageStart;
                                    }
                                }
                                showText(Hero.buildSkillText(skillIds[rowInPage + pageStart],
                                        GameScreen.heroes[heroIndex].getSkillCounter(skillIds[rowInPage + pageStart]))
                                        + getSkillHint(skillIds[rowInPage + pageStart]), 73);
                                return;
                            case -1:  // 上一技能
                                // Moves up one row, or back one page at row 0, with pageStart
                                // clamped at 0, so the first skill stays selected.
                                --rowInPage;
                                if (rowInPage < 0) {
                                    rowInPage++;
                                    pageStart--;
                                    if (pageStart < 0) {
                                        pageStart = 0;
                                    }
                                }
                                showText(Hero.buildSkillText(skillIds[rowInPage + pageStart],
                                        GameScreen.heroes[heroIndex].getSkillCounter(skillIds[rowInPage + pageStart]))
                                        + getSkillHint(skillIds[rowInPage + pageStart]), 73);
                                return;
                        }
                    }
                    return;
                case 4:  // 任务
                    switch (mode) {
                        case 1:
                            switch (key) {
                                case -7:  // 返回
                                    mode = 0;
                                    scrolling = false;
                                    listItems.removeAllElements();
                                    menuActive = true;
                                    rowInPage = 0;
                                    pageStart = 0;
                                    cursor = 0;
                                    return;
                                case -6:  // 查看
                                case -5:
                                    switch (cursor) {
                                        case 1:
                                            // Categories 1 and 2 ignore confirm when empty.
                                            // Category 0 is non-empty whenever the tab could be
                                            // entered, because entering requires taskCount > 0.
                                            if (otherTaskCount == 0) {
                                                return;
                                            }
                                            break;
                                        case 2:
                                            if (doneTaskCount == 0) {
                                                return;
                                            }
                                            break;
                                    }
                                    scrolling = true;
                                    scrollLimit = 200;
                                    mode = 2;
                                    rowInPage = 0;
                                    pageStart = 0;
                                    switch (cursor) {
                                        case 0:
                                            byte id = taskIds[rowInPage + pageStart];
                                            // Mission strings hold a title and a body separated by
                                            // a full-width colon. The body after it is shown here,
                                            // and the list shows the title before it.
                                            int idx = GameScreen.missionNames[id].indexOf("：");
                                            showText(GameScreen.missionNames[id].substring(idx + 1), 73);
                                            return;
                                        case 1:
                                            byte matId = otherTaskIds[rowInPage + pageStart];
                                            int matIdx = GameScreen.missionNames[matId].indexOf("：");
                                            showText(GameScreen.missionNames[matId].substring(matIdx + 1), 73);
                                            return;
                                        case 2:
                                            byte eqId = doneTaskIds[rowInPage + pageStart];
                                            int eqIdx = GameScreen.missionNames[eqId].indexOf("：");
                                            showText(GameScreen.missionNames[eqId].substring(eqIdx + 1), 73);
                                            return;
                                    }
                                    return;
                                case -4:  // 无操作
                                case -3:
                                    return;
                                case -2:  // 下一分类
                                    // Three categories, cycling 0 → 1 → 2 → 0.
                                    cursor = ++cursor % 3;
                                    return;
                                case -1:  // 上一分类
                                    // Cycles the other way: 0 → 2 → 1 → 0.
                                    cursor = cursor == 0 ? 2 : --cursor;
                                    return;
                                default:
                                    return;
                            }
                        case 2:
                            switch (key) {
                                case -7:  // 返回
                                    mode = 1;
                                    scrolling = false;
                                    listItems.removeAllElements();
                                    rowInPage = 0;
                                    pageStart = 0;
                                    return;
                                case -6:  // 无操作
                                case -5:
                                    return;
                                case -4:  // 无操作
                                case -3:
                                    return;
                                case -2:  // 下一任务
                                    // Length of whichever task list the category selects, so
                                    // paging stops at its last entry.
                                    int maxCount = 0;
                                    switch (cursor) {
                                        case 0:
                                            maxCount = taskCount;
                                            break;
                                        case 1:
                                            maxCount = otherTaskCount;
                                            break;
                                        case 2:
                                            maxCount = doneTaskCount;
                                            break;
                                    }
                                    // Only redraws when the selection actually moved. rowInPage
                                    // above 7 becomes a page scroll.
                                    if (rowInPage + pageStart + 1 < maxCount) {
                                        ++rowInPage;
                                        if (rowInPage > 7) {
                                            --rowInPage;
                                            ++pageStart;
                                        }
                                        switch (cursor) {
                                            case 0:
                                                int idx = GameScreen.missionNames[taskIds[rowInPage + pageStart]].indexOf("：");
                                                showText(GameScreen.missionNames[taskIds[rowInPage + pageStart]]
                                                        .substring(idx + 1), 73);
                                                return;
                                            case 1:
                                                int idx2 = GameScreen.missionNames[otherTaskIds[rowInPage + pageStart]].indexOf("：");
                                                showText(GameScreen.missionNames[otherTaskIds[rowInPage + pageStart]]
                                                        .substring(idx2 + 1), 73);
                                                return;
                                            case 2:
                                                int idx3 = GameScreen.missionNames[doneTaskIds[rowInPage + pageStart]].indexOf("：");
                                                showText(GameScreen.missionNames[doneTaskIds[rowInPage + pageStart]]
                                                        .substring(idx3 + 1), 73);
                                                return;
                                            default:
                                                return;
                                        }
                                    }
                                    return;
                                case -1:  // 上一任务
                                    // Moves up one row or back one page, clamping at the first
                                    // task, then shows that task's body text.
                                    --rowInPage;
                                    if (rowInPage < 0) {
                                        rowInPage++;
                                        pageStart--;
                                        if (pageStart < 0) {
                                            pageStart = 0;
                                        }
                                    }
                                    int idx = 0;
                                    switch (cursor) {
                                        case 0:
                                            idx = GameScreen.missionNames[taskIds[rowInPage + pageStart]].indexOf("：");
                                            showText(GameScreen.missionNames[taskIds[rowInPage + pageStart]]
                                                    .substring(idx + 1), 73);
                                            return;
                                        case 1:
                                            idx = GameScreen.missionNames[otherTaskIds[rowInPage + pageStart]].indexOf("：");
                                            showText(GameScreen.missionNames[otherTaskIds[rowInPage + pageStart]]
                                                    .substring(idx + 1), 73);
                                            return;
                                        case 2:
                                            idx = GameScreen.missionNames[doneTaskIds[rowInPage + pageStart]].indexOf("：");
                                            showText(GameScreen.missionNames[doneTaskIds[rowInPage + pageStart]]
                                                    .substring(idx + 1), 73);
                                            return;
                                        default:
                                            return;
                                    }
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                case 5:  // 系统
                    switch (mode) {
                        // System mode 1 is a six-entry list: close menu, save, load, music, help,
                        // quit.
                        case 1:
                            switch (key) {
                                case -7:  // 返回
                                    mode = 0;
                                    menuActive = true;
                                    return;
                                case -6:  // 确认
                                case -5:
                                    switch (cursor) {
                                        case 0:  // 退出菜单
                                            // Uses the same close request as back on the tab bar;
                                            // update does the closing.
                                            tab = 10;
                                            return;
                                        case 1:  // 存档
                                            cursor = 0;
                                            // Save and load open the slot picker (modes 2 and 3)
                                            // with slot 0 selected.
                                            mode = 2;
                                            return;
                                        case 2:  // 读档
                                            cursor = 0;
                                            mode = 3;
                                            return;
                                        case 3:  // 音乐切换
                                            // Flips the music flag, then starts looping playback
                                            // or stops it to match.
                                            GameConfig.musicOn = !GameConfig.musicOn;
                                            if (GameConfig.musicOn) {
                                                GameConfig.music.setLoopCount(-1);
                                                GameConfig.music.play();
                                                return;
                                            }
                                            GameConfig.music.stop();
                                            return;
                                        case 4:  // 游戏帮助
                                            // Wraps every help paragraph at width 160 into one
                                            // line list. Mode 4 then pages through it eight lines
                                            // at a time.
                                            cursor = 0;
                                            mode = 4;
                                            listItems.removeAllElements();
                                            int i = 0;
                                            while (i < MainMenuScreen.helpTexts.length) {
                                                GameUtil.wrapText(listItems, MainMenuScreen.helpTexts[i], 160, 0);
                                                i++;
                                            }
                                            pageNumber = 1;
                                            // Ceiling of lines ÷ 8. For example, 17 lines gives 2
                                            // full pages plus one partial, so 3 pages.
                                            pageCount = listItems.size() % 8 == 0 ? listItems.size() >> 3 : (listItems.size() >> 3) + 1;
                                            return;
                                        case 5:  // 退出游戏确认
                                            // Mode 5 asks for confirmation before leaving the
                                            // game.
                                            mode = 5;
                                            return;
                                        default:
                                            return;
                                    }
                                case -4:  // 无操作
                                case -3:
                                    return;
                                case -2:  // 下一项
                                    cursor = ++cursor > 5 ? 0 : cursor;
                                    return;
                                case -1:  // 上一项
                                    cursor = --cursor < 0 ? 5 : cursor;
                                    return;
                                default:
                                    return;
                            }
                        case 2:
                        case 3:
                            switch (key) {
                                case -7:  // 返回
                                    // Returns to the entry that opened the picker: mode 2 puts
                                    // cursor back on 1 (save), mode 3 on 2 (load).
                                    cursor = mode - 1;
                                    mode = 1;
                                    return;
                                case -6:  // 确认
                                case -5:
                                    // Saving always asks, with a replace prompt when the slot
                                    // already holds a record. Loading asks only for a used slot;
                                    // an empty one ignores confirm.
                                    if (mode == 2) {
                                        mode = 6;
                                        if (!GameConfig.saveLabels[cursor][0].equals("无记录")) {
                                            confirmText = "是否替换记录";
                                            return;
                                        }
                                        confirmText = "是否存储记录";
                                        return;
                                    }
                                    if (!GameConfig.saveLabels[cursor][0].equals("无记录")) {
                                        mode = 7;
                                        confirmText = "是否读取记录";
                                        return;
                                    }
                                    return;
                                case -4:  // 无操作
                                case -3:
                                    return;
                                case -2:  // 下一项
                                    // Three save slots, wrapping 2 → 0 going down and 0 → 2 going
                                    // up.
                                    cursor = ++cursor > 2 ? 0 : cursor;
                                    return;
                                case -1:  // 上一项
                                    cursor = --cursor < 0 ? 2 : cursor;
                                    return;
                                default:
                                    return;
                            }
                        case 4:
                            switch (key) {
                                case -7:  // 返回
                                    scrolling = false;
                                    // Leaving help puts cursor back on the help entry, 4.
                                    cursor = 4;
                                    mode = 1;
                                    listItems.removeAllElements();
                                    return;
                                case -6:
                                    return;
                                case -5:
                                    return;
                                case -4:  // 翻页
                                case -3:
                                    if (key == -3) {
                                        // Pages stay within 1 to pageCount: left goes back one,
                                        // right goes forward one.
                                        pageNumber = --pageNumber < 1 ? 1 : pageNumber;
                                        return;
                                    }
                                    if (key == -4) {
                                        pageNumber = ++pageNumber > pageCount ? pageCount : pageNumber;
                                        return;
                                    }
                                    return;
                                case -2:
                                    return;
                                case -1:
                                    return;
                                default:
                                    return;
                            }
                        case 5:
                            switch (key) {
                                case -7:  // 返回
                                    mode = 1;
                                    return;
                                case -6:  // 确认退出
                                    mode = 0;
                                    // Quitting clears gold and switches the canvas to screen 3,
                                    // leaving this menu.
                                    gold = 0;
                                    GameMIDlet.canvas.switchScreen(3);
                                    return;
                                case -5:
                                    return;
                                default:
                                    return;
                            }
                        case 6:
                            switch (key) {
                                case -7:  // 取消
                                    // Subtracting 4 maps confirm mode 6 back to save picker 2 and
                                    // mode 7 back to load picker 3.
                                    mode -= 4;
                                    if (!confirmText.equals("")) {
                                        confirmText = "";
                                        return;
                                    }
                                    return;
                                case -6:  // 确认存档
                                case -5:
                                    // Writes the slot first and then returns to the picker, so the
                                    // updated labels show at once.
                                    saveGame(cursor);
                                    mode -= 4;
                                    if (!confirmText.equals("")) {
                                        confirmText = "";
                                        return;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        case 7:
                            switch (key) {
                                case -7:  // 取消
                                    mode -= 4;
                                    if (!confirmText.equals("")) {
                                        confirmText = "";
                                        return;
                                    }
                                    return;
                                case -6:  // 确认读档
                                case -5:
                                    // Loading goes through switchScreen, which picks record slot +
                                    // 2. The menu state is reset so the menu reopens at the first
                                    // tab.
                                    GameScreen.flying = false;
                                    switchScreen(cursor);
                                    tab = 0;
                                    mode = 0;
                                    heroIndex = 0;
                                    cursor = 0;
                                    rowInPage = 0;
                                    pageStart = 0;
                                    unlockCount = 0;
                                    if (!confirmText.equals("")) {
                                        confirmText = "";
                                        return;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
            }
            return;
        }

        // 标签选择
        switch (key) {
            // Back on the tab bar closes the menu through the tab 10 request.
            case -7:  // 退出菜单
                tab = 10;
                return;
            case -6:  // 进入当前标签
            case -5:
            // Down also enters the tab. Each case sets up that tab's first mode before menuActive
            // is cleared below.
            case -2:
                switch (tab) {
                    case 0:  // 队伍浏览
                        return;
                    case 1:  // 装备
                        heroIndex = 0;
                        cursor = 0;
                        // Opens on hero 0, slot 0, with its description shown when the slot is
                        // filled. The 120-pixel limit matches the equipment description box.
                        if (GameScreen.heroes[heroIndex].equipment[0] != -1) {
                            showDescription(GameScreen.heroes[heroIndex].equipment[0], 95);
                        }
                        scrolling = true;
                        scrollLimit = 120;
                        mode = 1;
                        break;
                    case 2:  // 背包
                        // An empty bag cannot be entered; a message is shown instead.
                        if (slotCount == 0) {
                            message = "没有任何物品";
                            return;
                        }
                        pageStart = 0;
                        rowInPage = 0;
                        cursor = 0;
                        consumableIndices = findConsumables();
                        otherIndices = findOtherItems();
                        mode = 1;
                        break;
                    case 3:  // 技能列表
                        rowInPage = 0;
                        scrolling = true;
                        scrollLimit = 200;
                        mode = 1;
                        // Uses the skillIds built when the tab bar reached tab 3, showing the
                        // entry at rowInPage 0 of the current page.
                        showText(Hero.buildSkillText(skillIds[rowInPage + pageStart],
                                GameScreen.heroes[heroIndex].getSkillCounter(skillIds[rowInPage + pageStart]))
                                + getSkillHint(skillIds[rowInPage + pageStart]), 73);
                        break;
                    case 4:  // 任务
                        // The task tab needs at least one task in the first category to open.
                        if (taskCount == 0) {
                            message = "暂时无任务";
                            return;
                        }
                        cursor = 0;
                        mode = 1;
                        // Entering the task tab clears both new-task notifier flags.
                        GameScreen.showTaskOne = false;
                        GameScreen.showTaskTwo = false;
                        break;
                    case 5:  // 系统
                        cursor = 0;
                        mode = 1;
                        break;
                }
                menuActive = false;
                return;
            case -4:  // 下一标签
                mode = 0;
                cursor = 0;
                // Switching tabs resets the inner mode and cursor and wraps 5 → 0 (0 → 5 going
                // left). Reaching tab 3 prebuilds the skill list for the current hero.
                tab = ++tab > 5 ? 0 : tab;
                listItems.removeAllElements();
                if (tab == 3) {
                    buildSkillList();
                    return;
                }
                return;
            case -3:  // 上一标签
                mode = 0;
                cursor = 0;
                tab = --tab < 0 ? 5 : tab;
                listItems.removeAllElements();
                if (tab == 3) {
                    buildSkillList();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * 绘制
     */
    public final void paint(Graphics g) {
        // 背景
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Full-screen background. The system tab tiles blockTile over it.
        g.drawImage(images[4], 0, 0, 0);

        // 绘制砖块背景
        if (tab == 5) {
            tileFill(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }

        // 顶部装饰
        g.setColor(0xffffff);
        // Frame lines along the top and both sides, then the corner image, drawn at the left and
        // again at the right edge through GameUtil.drawRegion with transform 2.
        g.fillRect(0, 0, GameConfig.screenWidth, 2);
        g.setColor(13357527);
        g.fillRect(0, 0, 2, GameConfig.screenHeight);
        g.fillRect(GameConfig.screenWidth - 2, 0, 2, GameConfig.screenHeight);
        g.drawImage(images[44], 0, 0, 0);
        GameUtil.drawRegion(g, images[44], 0, 0, 6, 6, GameConfig.screenWidth - 6, 0, 2);

        // 绘制横条
        g.setClip(9, 0, GameConfig.screenWidth - 18, GameConfig.screenHeight);
        // 24 strips 10 px apart cover 240 px, clipped to keep 9 px clear at each side.
        int i = 0;
        while (i < 24) {
            g.drawImage(images[45], 0 + i * 10, 26, 0);
            i++;
        }

        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Bar end cap at the left and, via drawRegion with transform 2, at the right edge.
        g.drawImage(images[3], 0, 24, 0);
        GameUtil.drawRegion(g, images[3], 0, 0, images[3].getWidth(), images[3].getHeight(),
                GameConfig.screenWidth - images[3].getWidth(), 24, 2);

        // 绘制标签
        int idx = 0;
        // Six tab buttons, 32 px apart from centerX − 90. The selected one gets an extra highlight
        // image one pixel up and left.
        while (idx < 6) {
            GameUtil.resetClip(g);
            g.drawImage(images[57], GameConfig.centerX - 90 + idx * 32, 3, 0);
            if (idx == tab) {
                g.drawImage(images[58], GameConfig.centerX - 91 + idx * 32, 2, 0);
            }
            g.setClip(GameConfig.centerX - 87 + idx * 32, 6, 16, 16);
            // The icon strip is shifted by idx × 16 inside a 16×16 clip, so tab i shows the i-th
            // 16-px cell.
            g.drawImage(images[56], GameConfig.centerX - 87 + idx * 32 - idx * 16, 6, 0);
            g.setClip(GameConfig.centerX - 90 + idx * 32 - 1, 30, 23, 11);
            // Label cells are 23 px wide and 11 high. The selected tab shows the strip's top row,
            // while drawing the strip 11 px higher (y 19) shows the second row for the others.
            if (idx == tab) {
                g.drawImage(images[2], GameConfig.centerX - 90 + idx * 32 - idx * 23 - 1, 30, 0);
            } else {
                g.drawImage(images[2], GameConfig.centerX - 90 + idx * 32 - idx * 23 - 1, 19, 0);
            }
            idx++;
        }

        // 绘制角色状态
        int heroIdx = 0;
        // One status column per hero, 78 px apart, along the bottom of the screen; on the system
        // tab only the base image is drawn.
        while (heroIdx < GameScreen.heroes.length) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(images[13], 0, GameConfig.screenHeight, 36);

            if (tab != 5) {
                g.drawImage(images[14], 4 + heroIdx * 78, GameConfig.screenHeight - 52, 0);

                // 状态条背景
                int bar = 0;
                // Three empty bar backgrounds, 10 px apart, each taken from a different row of the
                // same bar strip.
                while (bar < 3) {
                    g.setClip(41 + heroIdx * 78, GameConfig.screenHeight - 49 + bar * 10, 36, 5);
                    g.drawImage(images[15], 41 + heroIdx * 78, GameConfig.screenHeight - 49 + bar * 10 - 15, 0);
                    bar++;
                }

                // 血量
                int hpWidth = GameUtil.barLength(36, GameScreen.heroes[heroIdx].hp, GameScreen.heroes[heroIdx].maxHp);
                // The filled part is the same strip clipped to the width from GameUtil.barLength,
                // scaled to a 36-pixel full bar.
                g.setClip(41 + heroIdx * 78, GameConfig.screenHeight - 49 + 0, hpWidth, 5);
                g.drawImage(images[15], 41 + heroIdx * 78, GameConfig.screenHeight - 49 + 0, 0);

                // HP数字
                g.setClip(56 + heroIdx * 78, GameConfig.screenHeight - 54 + 0, 5, 7);
                // A fixed 5×7 cell, 50 px into the digit strip, sits between the current value
                // (right-aligned before it) and the maximum (drawn after it).
                g.drawImage(images[6], 56 + heroIdx * 78 - 50, GameConfig.screenHeight - 54 + 0, 0);
                GameUtil.drawNumber(g, images[6], 56 + heroIdx * 78 + 5, GameConfig.screenHeight - 54 + 0, 5, 7,
                        GameUtil.numberWidth(GameScreen.heroes[heroIdx].maxHp), GameScreen.heroes[heroIdx].maxHp, 4);
                GameUtil.drawNumberRight(g, images[6], 56 + heroIdx * 78, GameConfig.screenHeight - 54 + 0, 5, 7,
                        GameUtil.numberWidth(GameScreen.heroes[heroIdx].hp), GameScreen.heroes[heroIdx].hp, 4);

                // MP条
                int mpWidth = GameUtil.barLength(36, GameScreen.heroes[heroIdx].mp, GameScreen.heroes[heroIdx].maxMp);
                // MP and RP repeat the HP layout 10 and 20 px lower, each using a different row
                // offset into the bar strip.
                g.setClip(41 + heroIdx * 78, GameConfig.screenHeight - 49 + 10, mpWidth, 5);
                g.drawImage(images[15], 41 + heroIdx * 78, GameConfig.screenHeight - 49 + 10 - 5, 0);

                // MP数字
                g.setClip(56 + heroIdx * 78, GameConfig.screenHeight - 54 + 10, 5, 7);
                g.drawImage(images[6], 56 + heroIdx * 78 - 50, GameConfig.screenHeight - 54 + 10, 0);
                GameUtil.drawNumber(g, images[6], 56 + heroIdx * 78 + 5, GameConfig.screenHeight - 54 + 10, 5, 7,
                        GameUtil.numberWidth(GameScreen.heroes[heroIdx].maxMp), GameScreen.heroes[heroIdx].maxMp, 4);
                GameUtil.drawNumberRight(g, images[6], 56 + heroIdx * 78, GameConfig.screenHeight - 54 + 10, 5, 7,
                        GameUtil.numberWidth(GameScreen.heroes[heroIdx].mp), GameScreen.heroes[heroIdx].mp, 4);

                // RP条
                int rpWidth = GameUtil.barLength(36, GameScreen.heroes[heroIdx].rage, GameScreen.heroes[heroIdx].maxRage);
                g.setClip(41 + heroIdx * 78, GameConfig.screenHeight - 49 + 20, rpWidth, 5);
                g.drawImage(images[15], 41 + heroIdx * 78, GameConfig.screenHeight - 49 + 20 - 10, 0);

                // RP数字
                g.setClip(56 + heroIdx * 78, GameConfig.screenHeight - 54 + 20, 5, 7);
                g.drawImage(images[6], 56 + heroIdx * 78 - 50, GameConfig.screenHeight - 54 + 20, 0);
                GameUtil.drawNumber(g, images[6], 56 + heroIdx * 78 + 5, GameConfig.screenHeight - 54 + 20, 5, 7,
                        GameUtil.numberWidth(GameScreen.heroes[heroIdx].maxRage), GameScreen.heroes[heroIdx].maxRage, 4);
                GameUtil.drawNumberRight(g, images[6], 56 + heroIdx * 78, GameConfig.screenHeight - 54 + 20, 5, 7,
                        GameUtil.numberWidth(GameScreen.heroes[heroIdx].rage), GameScreen.heroes[heroIdx].rage, 4);

                // Portrait cell chosen by hero index.
                GameUtil.drawIcon(g, images[62], heroIdx, 7 + heroIdx * 78, 271, 25, 25);
            }
            heroIdx++;
        }

        // 绘制金钱
        GameUtil.drawNumber(g, images[6], 117, GameConfig.screenHeight - 15, 5, 7,
                GameUtil.numberWidth(gold), gold, 4);

        // 绘制内容
        switch (tab) {
            // Content area drawn by one painter per tab.
            case 0:  // 队伍浏览
                drawHeroCards(g);
                break;
            case 1:  // 装备
                paintHeroDetail(g);
                break;
            case 2:  // 背包
                paintPartyList(g);
                break;
            case 3:  // 技能列表
                paintSkills(g);
                break;
            case 4:  // 任务
                paintItems(g);
                break;
            case 5:  // 系统
                paintSystem(g);
                break;
        }

        // 绘制提示消息
        if (!message.equals("")) {
            // Message box centred vertically around centerY. It is drawn last, so it covers the
            // tab content.
            int msgY = GameConfig.centerY - 15;
            g.setClip(10, msgY, 220, 26);
            g.setColor(42);
            g.fillRect(10, msgY, 220, 26);
            g.setColor(42495);
            g.fillRect(11, msgY + 1, 218, 24);
            g.setColor(7517);
            g.fillRect(12, msgY + 2, 216, 22);
            g.drawImage(images[17], 120, msgY + 1, 0x11);
            g.drawImage(images[17], 120, msgY + 26 - 2, 0x11);
            g.setColor(13940827);
            g.drawString(message, GameConfig.centerX, msgY + 2, 0x11);
        }
    }

    /**
     * 绘制角色卡片
     */
    private void drawHeroCards(Graphics g) {
        // One 76-pixel-wide card per hero, 78 px apart, with level, sprite, six stats and
        // experience.
        int idx = 0;
        while (idx < GameScreen.heroes.length) {
            GameUtil.resetClip(g);

            // 卡片背景
            g.setColor(16250);
            // The card fill is followed by four nested one-pixel outlines, each inset by one more
            // pixel.
            g.fillRect(4 + idx * 78, 46, 76, 220);

            // 卡片边框
            g.setColor(4331272);
            g.drawRect(4 + idx * 78, 46, 75, 219);
            g.setColor(15455066);
            g.drawRect(5 + idx * 78, 47, 73, 217);
            g.setColor(8735260);
            g.drawRect(6 + idx * 78, 48, 71, 215);
            g.setColor(42);
            g.drawRect(7 + idx * 78, 49, 69, 213);

            // 角落装饰
            GameUtil.drawGridCell(g, images[59], 1, 1, 4 + idx * 78, 46, 14, 14);
            // Corner decorations are cells of a 14-px grid; the column and row picks choose the
            // orientation for each corner.
            GameUtil.drawGridCell(g, images[59], 0, 1, 4 + idx * 78, 252, 14, 14);
            GameUtil.drawGridCell(g, images[59], 1, 0, 66 + idx * 78, 46, 14, 14);
            GameUtil.drawGridCell(g, images[59], 0, 0, 66 + idx * 78, 252, 14, 14);

            // 标题背景
            drawPanel(g, 10 + idx * 78, 52, 64, 25);

            // 标题装饰
            GameUtil.drawIcon(g, images[60], 0, 9 + idx * 78, 51, 31, 22);
            GameUtil.drawIcon(g, images[60], 1, 44 + idx * 78, 56, 31, 22);

            // 角色名
            GameUtil.resetClip(g);
            g.setColor(73042);
            g.drawString(heroNames[idx], 42 + idx * 78, 55, 0x11);

            // 等级
            GameUtil.resetClip(g);
            // Level label image, with the number drawn after it.
            g.drawImage(images[5], 15 + idx * 78, 79, 0);
            GameUtil.drawNumber(g, images[6], 17 + idx * 78 + 30, 83, 5, 7,
                    GameUtil.numberWidth(GameScreen.heroes[idx].level), GameScreen.heroes[idx].level, 4);

            // 属性面板
            GameUtil.resetClip(g);
            g.drawImage(images[10], 15 + idx * 78, 94, 0);

            // 英雄形象
            GameScreen.heroes[idx].draw(g, 16 + idx * 78 + 26, 160);

            // 属性值
            GameScreen.heroes[idx].advance();
            // Stats are gathered after advance so the numbers read alongside the sprite's current
            // frame. Move and attack speed come through getters rather than fields.
            int[] stats = new int[6];
            stats[0] = GameScreen.heroes[idx].attackPower;
            stats[1] = GameScreen.heroes[idx].defense;
            stats[2] = GameScreen.heroes[idx].getMoveSpeed();
            stats[3] = GameScreen.heroes[idx].magicPower;
            stats[4] = GameScreen.heroes[idx].magicDefense;
            stats[5] = GameScreen.heroes[idx].getAttackSpeed();

            // 属性框
            for (int i = 0; i < 3; i++) {
                // Three label rows, each with an icon from column 0 (left stat) and column 1
                // (right stat) of the grid strip.
                GameUtil.resetClip(g);
                g.drawImage(images[7], 8 + idx * 78, 170 + i * 15, 0);
                GameUtil.drawGridCell(g, images[61], 0, i, 12 + idx * 78, 172 + i * 15, 11, 11);
                GameUtil.drawGridCell(g, images[61], 1, i, 45 + idx * 78, 172 + i * 15, 11, 11);
            }

            // Stat i goes to column i / 3 and row i % 3. For example, i = 4 lands in column 1 (x +
            // 33), row 1 (y 189).
            for (int i = 0; i < 6; i++) {
                GameUtil.drawNumber(g, images[6], i / 3 * 33 + idx * 78 + 25, 174 + i % 3 * 15, 5, 7,
                        GameUtil.numberWidth(stats[i]), stats[i], 4);
            }

            // 经验条
            GameUtil.resetClip(g);
            g.drawImage(images[9], 13 + idx * 78, 216, 0);
            // Two rows for the experience values, current and next, drawn right-aligned at x 71 of
            // each card.
            for (int i = 0; i < 2; i++) {
                GameUtil.resetClip(g);
                g.drawImage(images[11], 8 + idx * 78, 230 + i * 15, 0);
                GameUtil.drawIcon(g, images[61], 2 + i, 12 + idx * 78, 231 + i * 15, 33, 11);
            }
            GameUtil.drawNumberRight(g, images[6], 71 + idx * 78, 235, 5, 7,
                    GameUtil.numberWidth(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
            GameUtil.drawNumberRight(g, images[6], 71 + idx * 78, 250, 5, 7,
                    GameUtil.numberWidth(GameScreen.heroes[idx].expNext), GameScreen.heroes[idx].expNext, 4);

            idx++;
        }
    }

    /**
     * 绘制角色详情
     */
    private void paintHeroDetail(Graphics g) {
        GameUtil.resetClip(g);

        // 绘制面板
        g.setColor(16250);
        // Left panel for the six equipment slots. Its border and corners mirror the hero cards at
        // a wider size.
        g.fillRect(4, 46, 115, 220);

        g.setColor(4331272);
        g.drawRect(4, 46, 114, 219);
        g.setColor(15455066);
        g.drawRect(5, 47, 112, 217);
        g.setColor(8735260);
        g.drawRect(6, 48, 110, 215);
        g.setColor(42);
        g.drawRect(7, 49, 108, 213);

        GameUtil.drawGridCell(g, images[59], 1, 1, 4, 46, 14, 14);
        GameUtil.drawGridCell(g, images[59], 0, 1, 4, 252, 14, 14);
        GameUtil.drawGridCell(g, images[59], 1, 0, 105, 46, 14, 14);
        GameUtil.drawGridCell(g, images[59], 0, 0, 105, 252, 14, 14);

        // 标题
        drawPanel(g, 10, 52, 103, 25);
        GameUtil.drawIcon(g, images[60], 0, 9, 51, 31, 22);
        GameUtil.drawIcon(g, images[60], 1, 83, 56, 31, 22);

        GameUtil.resetClip(g);

        // 装备槽
        int slotIdx = 0;
        while (slotIdx < 6) {
            GameUtil.resetClip(g);
            // In mode 2 every slot shows the cursor's icon cell; otherwise slot i shows cell i.
            int bgIdx = mode == 2 ? cursor : slotIdx;
            g.drawImage(images[64], 10, 82 + slotIdx * 30, 0);
            GameUtil.drawIcon(g, images[16], bgIdx, 13, 85 + slotIdx * 30, 20, 20);
            slotIdx++;
        }

        // 属性框
        for (int i = 0; i < 6; i++) {
            // Six stat label boxes 13 px apart. The first three use grid column 0 and the last
            // three column 1, rows 0 to 2.
            GameUtil.resetClip(g);
            g.drawImage(images[18], 121, 47 + i * 13, 0);
            if (i < 3) {
                GameUtil.drawGridCell(g, images[61], 0, i, 127, 48 + i * 13, 11, 11);
            } else {
                GameUtil.drawGridCell(g, images[61], 1, i - 3, 127, 48 + i * 13, 11, 11);
            }
        }

        // 属性数值
        GameUtil.drawNumber(g, images[6], 145, 50, 5, 7,
                GameUtil.numberWidth(GameScreen.heroes[heroIndex].attackPower),
                GameScreen.heroes[heroIndex].attackPower, 4);
        // Stat values are drawn in the same order and at the same 13-px spacing as statDeltas.
        GameUtil.drawNumber(g, images[6], 145, 63, 5, 7,
                GameUtil.numberWidth(GameScreen.heroes[heroIndex].defense),
                GameScreen.heroes[heroIndex].defense, 4);
        GameUtil.drawNumber(g, images[6], 145, 76, 5, 7,
                GameUtil.numberWidth(GameScreen.heroes[heroIndex].getMoveSpeed()),
                GameScreen.heroes[heroIndex].getMoveSpeed(), 4);
        GameUtil.drawNumber(g, images[6], 145, 89, 5, 7,
                GameUtil.numberWidth(GameScreen.heroes[heroIndex].magicPower),
                GameScreen.heroes[heroIndex].magicPower, 4);
        GameUtil.drawNumber(g, images[6], 145, 102, 5, 7,
                GameUtil.numberWidth(GameScreen.heroes[heroIndex].magicDefense),
                GameScreen.heroes[heroIndex].magicDefense, 4);
        GameUtil.drawNumber(g, images[6], 145, 115, 5, 7,
                GameUtil.numberWidth(GameScreen.heroes[heroIndex].getAttackSpeed()),
                GameScreen.heroes[heroIndex].getAttackSpeed(), 4);

        // 装备加成
        for (int i = 0; i < 6; i++) {
            // Only non-zero offsets are shown: an up or down arrow (icon 0 or 1) and the
            // magnitude.
            if (statDeltas[i] != 0) {
                if (statDeltas[i] > 0) {
                    GameUtil.drawIcon(g, images[46], 0, 156, 50 + i * 13, 7, 7);
                } else {
                    GameUtil.drawIcon(g, images[46], 1, 156, 50 + i * 13, 7, 7);
                }
                // Move and attack speed offsets are shown divided by 100: −250 displays as 2.
                if (i == 2 || i == 5) {
                    GameUtil.drawNumber(g, images[6], 162, 50 + i * 13, 5, 7,
                            GameUtil.numberWidth(Math.abs(statDeltas[i] / 100)), Math.abs(statDeltas[i] / 100), 4);
                } else {
                    GameUtil.drawNumber(g, images[6], 162, 50 + i * 13, 5, 7,
                            GameUtil.numberWidth(Math.abs(statDeltas[i])), Math.abs(statDeltas[i]), 4);
                }
            }
        }

        GameUtil.resetClip(g);
        // The sprite of the selected hero is drawn on its backdrop, then stepped, so it animates
        // while shown.
        g.drawImage(images[10], 181, 51, 0);

        // 英雄形象
        GameScreen.heroes[heroIndex].draw(g, 207, 115);
        GameScreen.heroes[heroIndex].advance();

        // 物品描述框
        drawFrame(g, 121, 128, 113, 137);
        // Corner ornaments at opposite corners of the description box, as cells 1 and 0 of the
        // same strip.
        GameUtil.drawIcon(g, images[19], 1, 121, 128, 20, 20);
        GameUtil.drawIcon(g, images[19], 0, 214, 245, 20, 20);

        // The clip height is scrollLimit, so lines pushed up by scrollY vanish at the box edge.
        g.setClip(132, 137, 95, scrollLimit);
        g.setColor(14544622);
        int descIdx = 0;
        while (descIdx < listItems.size()) {
            g.drawString((String) listItems.elementAt(descIdx), 132, 137 + descIdx * GameUtil.lineHeight - scrollY, 20);
            descIdx++;
        }

        // 装备名称与光标
        switch (mode) {
            // Case 1 draws the title cell for the selected slot (11-px rows) and then falls
            // through into case 0 on purpose, so slot names are drawn in both modes.
            case 1:
                g.setClip(50, 59, 22, 11);
                g.drawImage(images[8], 50, 59 - cursor * 11, 0);
            case 0:
                // 绘制装备名称
                GameUtil.resetClip(g);
                for (int i = 0; i < 6; i++) {
                    String name = "";
                    if (GameScreen.heroes[heroIndex].equipment[i] != -1) {
                        name = GameScreen.itemInfo[GameScreen.heroes[heroIndex].equipment[i]][0];
                        // Name colour is colorPalette indexed by column 5 of the item's itemStats
                        // row. An empty slot draws an empty string.
                        g.setColor(colorPalette[GameScreen.itemStats[GameScreen.heroes[heroIndex].equipment[i]][5]]);
                    }
                    // Names of exactly four characters start 5 px further left than the rest.
                    if (name.length() == 4) {
                        g.drawString(name, 35, 85 + i * 30, 0);
                    } else {
                        g.drawString(name, 40, 85 + i * 30, 0);
                    }
                }
                // In mode 1, pointers mark the selected slot (30 px per row) and the selected
                // hero's status column.
                if (mode == 1) {
                    g.drawImage(images[54], 100, 92 + cursor * 30, 0);
                    g.drawImage(images[55], 13 + heroIndex * 78, 257, 0);
                }
                break;
        }
    }

    /**
     * 绘制背包
     */
    private void paintPartyList(Graphics g) {
        // Bag layout: category tabs on the left, an eight-row list in the middle, and a
        // description on the right in modes 2 and up.
        drawFrame(g, 4, 47, 230, 218);
        drawList(g, 39, 53, 93, 206, false);

        // Mode 0 only previews the tab: both category buttons unselected and an empty scrollbar.
        if (mode == 0) {
            GameUtil.drawIcon(g, images[52], 0, 11, 53, 27, 58);
            GameUtil.drawIcon(g, images[52], 0, 11, 112, 27, 58);
            GameUtil.drawIcon(g, images[41], 0, 19, 62, 13, 39);
            GameUtil.drawIcon(g, images[41], 1, 19, 121, 13, 39);
            GameUtil.drawScrollBar(g, 133, 66, 0, 180, 0, 7, images[38]);
        }

        if (mode >= 1) {
            GameUtil.drawIcon(g, images[52], cursor == 0 ? 1 : 0, 11, 53, 27, 58);
            // Math.abs(x − 1) turns 1 into 0 and 0 into 1, so exactly one category button shows
            // selected.
            GameUtil.drawIcon(g, images[52], Math.abs((cursor == 0 ? 1 : 0) - 1), 11, 112, 27, 58);
            GameUtil.drawIcon(g, images[41], 0, 19, 62, 13, 39);
            GameUtil.drawIcon(g, images[41], 1, 19, 121, 13, 39);

            g.setColor(14544622);
            // Consumable names use the default colour; other items take their palette colour
            // below.
            if (cursor == 0) {
                int i = this.pageStart;
                while (i < this.pageStart + 8 && i < this.consumableIndices.length) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    // Rows are 25 px apart, and text is bottom-anchored (anchor 36) at the row's
                    // lower edge.
                    g.drawString(GameScreen.itemInfo[slots[this.consumableIndices[i]][0]][0], 44,
                            78 + (i - this.pageStart) * 25 - 1, 36);
                    // Stack count is drawn right of the name, in the upper part of the row.
                    GameUtil.drawNumber(g, images[6], 112, 78 + (i - this.pageStart) * 25 - 18 + 5, 5, 7,
                            GameUtil.numberWidth(slots[this.consumableIndices[i]][1]),
                            slots[this.consumableIndices[i]][1], 4);
                    i++;
                }
                // Scrollbar sized by the category length and positioned by pageStart.
                GameUtil.drawScrollBar(g, 133, 67, this.consumableIndices.length, 180, this.pageStart, 7, images[38]);
            } else {
                int i = this.pageStart;
                while (i < this.pageStart + 8 && i < otherIndices.length) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.setColor(colorPalette[GameScreen.itemStats[slots[otherIndices[i]][0]][5]]);
                    g.drawString(GameScreen.itemInfo[slots[otherIndices[i]][0]][0], 44,
                            78 + (i - this.pageStart) * 25 - 1, 36);
                    GameUtil.drawNumber(g, images[6], 112, 78 + (i - this.pageStart) * 25 - 18 + 5, 5, 7,
                            GameUtil.numberWidth(slots[otherIndices[i]][1]),
                            slots[otherIndices[i]][1], 4);
                    i++;
                }
                GameUtil.drawScrollBar(g, 133, 67, otherIndices.length, 180, this.pageStart, 7, images[38]);
            }

            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(images[55], 13 + heroIndex * 78, 257, 0);
        }

        // From mode 2, the selected entry's wrapped description is drawn in the right pane at 20
        // px per line, shifted by scrollY.
        if (mode >= 2) {
            g.setClip(152, 57, 75, 200);
            int descIdx = 0;
            while (descIdx < listItems.size()) {
                g.setColor(14544622);
                g.drawString((String) listItems.elementAt(descIdx), 152, 57 + descIdx * 20 - scrollY, 0);
                descIdx++;
            }

            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Pointer at the selected row of the current page.
            g.drawImage(images[54], 90, 65 + rowInPage * 25, 0);
        }

        // Mode 3 draws the action popup from a mirrored pair of halves, with a pointer 20 px per
        // choice.
        if (mode == 3) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(images[36], 105, 120, 0);
            GameUtil.drawRegion(g, images[36], 0, 0, images[36].getWidth(), images[36].getHeight(),
                    105 + images[36].getWidth(), 120, 2);
            g.setColor(13755632);
            g.drawString(leftLabel, 133, 125, 0x11);
            g.drawString(rightLabel, 133, 145, 0x11);
            g.drawImage(images[54], 143, 132 + choice * 20, 0);
        } else if (mode == 4) {
            g.setColor(-1);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(7410974);
            // Mode 4 covers the screen and shows the sale price, half of column 1 of itemStats,
            // which matches what confirming pays.
            g.drawString("卖出可获得" +
                            GameScreen.itemStats[slots[(cursor == 0 ? consumableIndices : otherIndices)
                                    [rowInPage + pageStart]][0]][1] / 2 + "金钱",
                    GameConfig.centerX, GameConfig.centerY, 17);
            g.drawString("是", 0, GameConfig.screenHeight, 36);
            g.drawString("否", GameConfig.screenWidth, GameConfig.screenHeight, 40);
        }
    }

    /**
     * 构建技能列表
     */
    private void buildSkillList() {
        // skillIds = active skills then passives of the selected hero. The array is sized to hold
        // both exactly.
        skillIds = null;
        skillIds = new int[GameScreen.heroes[heroIndex].skillIds.length + GameScreen.heroes[heroIndex].passiveIds.length];

        int i = 0;
        while (i < GameScreen.heroes[heroIndex].skillIds.length) {
            skillIds[i] = GameScreen.heroes[heroIndex].skillIds[i];
            i++;
        }
        i = 0;
        // Passives are written after the active skills, at offset skillIds.length.
        while (i < GameScreen.heroes[heroIndex].passiveIds.length) {
            skillIds[i + GameScreen.heroes[heroIndex].skillIds.length] = GameScreen.heroes[heroIndex].passiveIds[i];
            i++;
        }
    }

    /**
     * 绘制技能列表
     */
    private void paintSkills(Graphics g) {
        // Skills layout: a list on the left, a divider drawn as seven vertical lines, and the
        // description on the right.
        drawFrame(g, 4, 47, 230, 218);
        g.setColor(42);
        g.drawLine(145, 50, 145, 261);
        g.drawLine(142, 52, 142, 259);
        g.drawLine(148, 52, 148, 259);
        g.setColor(32688);
        g.drawLine(144, 50, 144, 261);
        g.drawLine(146, 50, 146, 261);
        g.setColor(26017);
        g.drawLine(143, 51, 143, 260);
        g.drawLine(147, 51, 147, 260);
        g.setColor(25248);
        g.fillRect(10, 53, 131, 206);

        // Mode 0 previews eight empty rows with the same icon cell.
        if (mode == 0) {
            int i = 0;
            while (i < 8) {
                GameUtil.resetClip(g);
                g.drawImage(images[23], 11, 78 + i * 25, 0);
                GameUtil.drawIcon(g, images[24], 1, 15, 58 + i * 25, 41, 21);
                i++;
            }
        } else if (mode == 1) {
            int i = 0;
            while (i < 8) {
                // Only rows that map to a skill get a name and icon; the row background is drawn
                // for all eight.
                if (i + pageStart < skillIds.length) {
                    g.setColor(14544622);
                    g.drawString(Hero.skillTexts[skillIds[i + pageStart]][0], 60, 79 + i * 25, 36);
                    g.setClip(15, 59 + i * 25, 100, 20);
                    // The icon cell reflects the hero's level in that skill (see skillIconIndex).
                    GameUtil.drawIcon(g, images[24], skillIconIndex(skillIds[i + pageStart]), 15, 58 + i * 25, 41, 21);
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                }
                g.setColor(10975288);
                g.drawImage(images[23], 11, 78 + i * 25, 0);
                i++;
            }

            // The description pane uses the same clip and 20-px line spacing as the bag and task
            // panes.
            g.setClip(152, 57, 75, 200);
            g.setColor(-1);
            int descIdx = 0;
            while (descIdx < listItems.size()) {
                g.drawString((String) listItems.elementAt(descIdx), 152, 57 + descIdx * 20 - scrollY, 0);
                descIdx++;
            }

            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(images[54], 122, 65 + rowInPage * 25, 0);
            g.drawImage(images[55], 13 + heroIndex * 78, 255, 0);
        } else if (mode == 2) {
            // Modes 2 to 4 are full-screen notices. Mode 2 shows an upgrade cost of (current level
            // + 1) × 2000, e.g. 4000 at level 1.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(-1);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(7410974);
            g.drawString("升级需要" +
                            (GameScreen.heroes[heroIndex].getSkillCounter(skillIds[rowInPage + pageStart]) + 1) * 2000 +
                            "两",
                    GameConfig.centerX, GameConfig.centerY, 17);
            g.drawString("确定", 0, GameConfig.screenHeight, 36);
            g.drawString("返回", GameConfig.screenWidth, GameConfig.screenHeight, 40);
        } else if (mode == 3) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(-1);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(7410974);
            g.drawString("金钱不够", GameConfig.centerX, GameConfig.centerY, 0x11);
        } else if (mode == 4) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(-1);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(7410974);
            g.drawString("升级成功", GameConfig.centerX, GameConfig.centerY, 0x11);
        }
    }

    /**
     * 绘制任务列表
     */
    private void paintItems(Graphics g) {
        // Task layout reuses the list frame. With true, drawList skips the per-row marker images.
        drawFrame(g, 4, 47, 230, 218);
        drawList(g, 39, 53, 93, 206, true);

        if (mode == 0) {
            GameUtil.drawIcon(g, images[52], 0, 11, 53, 27, 58);
            GameUtil.drawIcon(g, images[52], 0, 11, 112, 27, 58);
            GameUtil.drawIcon(g, images[52], 0, 11, 171, 27, 58);
            GameUtil.drawIcon(g, images[26], 1, 19, 67, 12, 28);
            GameUtil.drawIcon(g, images[26], 0, 19, 126, 12, 28);
            GameUtil.drawIcon(g, images[26], 2, 19, 185, 12, 28);
            GameUtil.drawScrollBar(g, 133, 66, 0, 180, 0, 7, images[38]);
        }

        // Three category buttons; the one matching cursor uses cell 1.
        if (mode >= 1) {
            GameUtil.drawIcon(g, images[52], cursor == 0 ? 1 : 0, 11, 53, 27, 58);
            GameUtil.drawIcon(g, images[52], cursor == 1 ? 1 : 0, 11, 112, 27, 58);
            GameUtil.drawIcon(g, images[52], cursor == 2 ? 1 : 0, 11, 171, 27, 58);
            GameUtil.drawIcon(g, images[26], 1, 19, 67, 12, 28);
            GameUtil.drawIcon(g, images[26], 0, 19, 126, 12, 28);
            GameUtil.drawIcon(g, images[26], 2, 19, 185, 12, 28);

            GameUtil.resetClip(g);
            switch (cursor) {
                case 0:
                    int i = this.pageStart;
                    while (i < taskCount && i < this.pageStart + 8) {
                        // Ids flagged in GameScreen.missionDone use the second colour; the others
                        // use the default text colour.
                        g.setColor(GameScreen.missionDone[taskIds[i]] ? 10975288 : 14544622);
                        // Only the title before the full-width colon is listed; the body is shown
                        // in the description pane.
                        int textWidth = GameScreen.missionNames[taskIds[i]].indexOf("：");
                        g.drawString(GameScreen.missionNames[taskIds[i]].substring(0, textWidth),
                                44, 78 + (i - this.pageStart) * 25 - 1, 36);
                        i++;
                    }
                    GameUtil.drawScrollBar(g, 133, 67, taskCount, 180, this.pageStart, 7, images[38]);
                    break;
                case 1:
                    int j = this.pageStart;
                    while (j < otherTaskCount && j < this.pageStart + 8) {
                        g.setColor(GameScreen.missionDone[otherTaskIds[j]] ? 10975288 : 14544622);
                        int textWidth = GameScreen.missionNames[otherTaskIds[j]].indexOf("：");
                        g.drawString(GameScreen.missionNames[otherTaskIds[j]].substring(0, textWidth),
                                44, 78 + (j - this.pageStart) * 25 - 1, 36);
                        j++;
                    }
                    GameUtil.drawScrollBar(g, 133, 67, otherTaskCount, 180, this.pageStart, 7, images[38]);
                    break;
                case 2:
                    int k = this.pageStart;
                    while (k < doneTaskCount && k < this.pageStart + 8) {
                        g.setColor(GameScreen.missionDone[doneTaskIds[k]] ? 10975288 : 14544622);
                        int textWidth = GameScreen.missionNames[doneTaskIds[k]].indexOf("：");
                        g.drawString(GameScreen.missionNames[doneTaskIds[k]].substring(0, textWidth),
                                44, 78 + (k - this.pageStart) * 25 - 1, 36);
                        k++;
                    }
                    GameUtil.drawScrollBar(g, 133, 67, doneTaskCount, 180, this.pageStart, 7, images[38]);
                    break;
            }

            // In mode 2 the body text of the selected task is shown in the done or open colour
            // matching its list entry.
            if (mode == 2) {
                g.setClip(152, 57, 75, 200);
                switch (cursor) {
                    case 0:
                        g.setColor(GameScreen.missionDone[taskIds[rowInPage + this.pageStart]] ? 10975288 : 14544622);
                        break;
                    case 1:
                        g.setColor(GameScreen.missionDone[otherTaskIds[rowInPage + this.pageStart]] ? 10975288 : 14544622);
                        break;
                    case 2:
                        g.setColor(GameScreen.missionDone[doneTaskIds[rowInPage + this.pageStart]] ? 10975288 : 14544622);
                        break;
                }
                int descIdx = 0;
                while (descIdx < listItems.size()) {
                    g.drawString((String) listItems.elementAt(descIdx), 152, 57 + descIdx * 20 - scrollY, 0);
                    descIdx++;
                }
            }

            // Pointer at the selected row whenever a task is open.
            if (mode > 1) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.drawImage(images[54], 122, 65 + rowInPage * 25, 0);
            }
        }
    }

    /**
     * 绘制系统菜单
     */
    private void paintSystem(Graphics g) {
        // The six system entries sit 27 px apart from y 85, each built from cells of a 34×16 grid
        // strip.
        GameUtil.drawGridCell(g, images[63], 0, 0, 85, 85, 34, 16);
        GameUtil.drawGridCell(g, images[63], 0, 1, 120, 85, 34, 16);
        GameUtil.drawGridCell(g, images[63], 1, 0, 85, 112, 34, 16);
        GameUtil.drawGridCell(g, images[63], 0, 1, 120, 112, 34, 16);
        GameUtil.drawGridCell(g, images[63], 1, 1, 85, 139, 34, 16);
        GameUtil.drawGridCell(g, images[63], 0, 1, 120, 139, 34, 16);
        GameUtil.drawGridCell(g, images[63], 3, 0, 85, 166, 34, 16);
        GameUtil.drawIcon(g, images[63], 4, 120, 166, 78, 16);
        GameUtil.drawGridCell(g, images[63], 0, 1, 85, 193, 34, 16);
        GameUtil.drawGridCell(g, images[63], 2, 1, 120, 193, 34, 16);
        GameUtil.drawGridCell(g, images[63], 2, 0, 85, 220, 34, 16);
        GameUtil.drawGridCell(g, images[63], 0, 1, 120, 220, 34, 16);
        // Music state shows as one of two 17-px cells beside the music entry.
        if (GameConfig.musicOn) {
            GameUtil.drawGridCell(g, images[63], 3, 2, 130, 166, 17, 16);
        } else {
            GameUtil.drawGridCell(g, images[63], 3, 3, 130, 166, 17, 16);
        }

        // Pointer at the selected entry while browsing the list (27 px per row).
        if (mode == 1) {
            GameUtil.resetClip(g);
            g.drawImage(images[54], 150, 92 + cursor * 27, 0);
        }

        // Save and load pickers, and their confirm modes 6 and 7, share one panel with three slots
        // 63 px apart.
        switch (mode) {
            case 2:
            case 3:
            case 6:
            case 7:
                GameUtil.resetClip(g);
                g.setColor(42);
                g.fillRect(28, 63, 187, 218);
                g.setColor(42495);
                g.drawRect(29, 64, 182, 214);
                g.drawRect(30, 65, 180, 212);
                g.setColor(7517);
                g.fillRect(33, 68, 176, 208);

                for (int i = 0; i < 3; i++) {
                    // A slot's three label lines are drawn only when its first label is non-null;
                    // the slot box is drawn either way.
                    if (GameConfig.saveLabels[i][0] != null) {
                        g.setColor(14531413);
                        g.drawString(GameConfig.saveLabels[i][0], GameConfig.centerX, 80 + i * 63, 0x11);
                        g.drawString(GameConfig.saveLabels[i][1], GameConfig.centerX, 99 + i * 63, 0x11);
                        g.drawString(GameConfig.saveLabels[i][2], GameConfig.centerX, 118 + i * 63, 0x11);
                    }
                    g.setColor(5132453);
                    g.drawRect(GameConfig.centerX - 78, 80 + i * 63 - 3, 156, 60);
                }

                // The selected slot gets three nested outlines.
                g.setColor(42);
                g.drawRect(GameConfig.centerX - 80, 80 + cursor * 63 - 5, 160, 64);
                g.setColor(42495);
                g.drawRect(GameConfig.centerX - 79, 80 + cursor * 63 - 4, 158, 62);
                g.setColor(5132453);
                g.drawRect(GameConfig.centerX - 78, 80 + cursor * 63 - 3, 156, 60);

                // Confirm prompt over the picker, drawn the same way as the message box in paint.
                if (!confirmText.equals("")) {
                    int msgY = GameConfig.centerY - 15;
                    g.setClip(10, msgY, 220, 26);
                    g.setColor(42);
                    g.fillRect(10, msgY, 220, 26);
                    g.setColor(42495);
                    g.fillRect(11, msgY + 1, 218, 24);
                    g.setColor(7517);
                    g.fillRect(12, msgY + 2, 216, 22);
                    g.drawImage(images[17], 120, msgY + 1, 0x11);
                    g.drawImage(images[17], 120, msgY + 26 - 2, 0x11);
                    g.setColor(13940827);
                    g.drawString(confirmText, GameConfig.centerX, msgY + 2, 0x11);
                }
                break;

            case 4:  // 游戏帮助
                GameUtil.resetClip(g);
                g.setColor(42);
                g.fillRect(28, 63, 187, 218);
                g.setColor(42495);
                g.drawRect(29, 64, 182, 214);
                g.drawRect(30, 65, 180, 212);
                g.setColor(7517);
                g.fillRect(33, 68, 176, 208);
                g.setColor(14544622);
                g.drawString("游戏帮助", GameConfig.centerX, 71, 0x11);

                for (int i = 0; i < 8 && (pageNumber - 1 << 3) + i < listItems.size(); i++) {
                    g.drawString((String) listItems.elementAt((pageNumber - 1 << 3) + i),
                            42, 91 + i * 20, 20);
                }

                // Page indicator such as "2/3" at the bottom of the panel.
                g.drawString(pageNumber + "/" + pageCount, GameConfig.centerX, 251, 0x11);
                break;

            // Quit confirmation, with yes at the bottom left and no at the bottom right.
            case 5:  // 退出游戏确认
                GameUtil.resetClip(g);
                g.setColor(42);
                g.fillRect(28, 63, 187, 218);
                g.setColor(42495);
                g.drawRect(29, 64, 182, 214);
                g.drawRect(30, 65, 180, 212);
                g.setColor(7517);
                g.fillRect(33, 68, 176, 208);
                g.setColor(14544622);
                g.drawString("是否退出游戏", GameConfig.centerX, 150, 0x11);
                g.drawString("是", 34, 278, 36);
                g.drawString("否", 209, 278, 40);
                break;
        }
    }

    /**
     * 绘制面板
     */
    private static void drawPanel(Graphics g, int x, int y, int width, int height) {
        // Title plate: a filled box with three nested outlines in two colours.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(14346476);
        g.fillRect(x, y, width, height);
        g.setColor(9934797);
        g.drawRect(x, y, width - 1, height - 1);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
        g.setColor(2175594);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    /**
     * 绘制框架
     */
    private static void drawFrame(Graphics g, int x, int y, int width, int height) {
        // Dark box with six nested outlines, each inset one pixel further.
        GameUtil.resetClip(g);
        g.setColor(7517);
        g.fillRect(x, y, width, height);
        g.setColor(16518);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(32688);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        g.drawRect(x + 3, y + 3, width - 7, height - 7);
        g.setColor(42);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
        g.drawRect(x + 5, y + 5, width - 11, height - 11);
        g.setColor(26017);
        g.drawRect(x + 4, y + 4, width - 9, height - 9);
    }

    /**
     * 绘制列表
     */
    private void drawList(Graphics g, int x, int y, int width, int height, boolean showAmount) {
        // Shared list backdrop for bag and tasks: nine two-tone separators 25 px apart frame eight
        // rows.
        GameUtil.resetClip(g);
        g.setColor(25248);
        g.fillRect(x, y, width, height);
        for (int i = 0; i < 9; i++) {
            g.setColor(16518);
            g.fillRect(x + 1, y + i * 25, width - 2, 1);
            g.setColor(1876694);
            g.fillRect(x + 1, y + 1 + i * 25, width - 2, 1);
        }
        g.setColor(42);
        g.drawRect(x, y, width - 1, height - 1);
        // Only the bag (showAmount false) gets the marker image at x + 70 on each row.
        if (!showAmount) {
            for (int i = 0; i < 8; i++) {
                g.drawImage(images[39], x + 70, y + 7 + i * 25, 0);
            }
        }
    }

    /**
     * 瓷砖填充
     */
    private void tileFill(Graphics g, int x, int y, int width, int height) {
        // Covers the area with 16-pixel tiles. One extra row and column fill any remainder: a
        // height of 320 gives 21 rows.
        g.setClip(x, y, width, height);
        int rows = (height >> 4) + 1;
        int cols = (width >> 4) + 1;
        int i = 0;
        while (i < rows) {
            int j = 0;
            while (j < cols) {
                // Anchor 0x14 is TOP|LEFT, so tile (i, j) starts exactly at (x + 16j, y + 16i).
                g.drawImage(blockTile, x + (j << 4), y + (i << 4), 0x14);
                j++;
            }
            i++;
        }
    }

    /**
     * 添加任务(第一类)
     */
    public static void addTask(int itemId) {
        // Grows the first task list by one, appending the id at the end. taskCount is a byte, so
        // it only fits byte-range lengths.
        ++taskCount;
        byte[] newList = new byte[taskCount];
        int i = 0;
        while (i < taskIds.length) {
            newList[i] = taskIds[i];
            i++;
        }
        newList[taskIds.length] = (byte) itemId;
        taskIds = newList;
        // Resets the first notifier icon and raises its flag; entering the task tab clears the
        // flag.
        GameScreen.taskIconOne.setState(0);
        GameScreen.showTaskOne = true;
    }

    /**
     * 添加任务(第二类)
     */
    public static void addOtherTask(int itemId) {
        // Same append as addTask for the second list. It signals through the first notifier, like
        // addTask.
        ++otherTaskCount;
        byte[] newList = new byte[otherTaskCount];
        int i = 0;
        while (i < otherTaskIds.length) {
            newList[i] = otherTaskIds[i];
            i++;
        }
        newList[otherTaskIds.length] = (byte) itemId;
        otherTaskIds = newList;
        GameScreen.taskIconOne.setState(0);
        GameScreen.showTaskOne = true;
    }

    /**
     * 添加任务(第三类)
     */
    public static void addDoneTask(int itemId) {
        // Same append for the third list. It also uses the second notifier and marks the id in
        // missionDone.
        ++doneTaskCount;
        byte[] newList = new byte[doneTaskCount];
        int i = 0;
        while (i < doneTaskIds.length) {
            newList[i] = doneTaskIds[i];
            i++;
        }
        newList[doneTaskIds.length] = (byte) itemId;
        doneTaskIds = newList;
        GameScreen.taskIconTwo.setState(0);
        GameScreen.showTaskTwo = true;
        GameScreen.missionDone[itemId] = true;
    }

    /**
     * 标记任务变化
     */
    public static void markChanged(int itemId) {
        // Only flags the mission as done in GameScreen.missionDone and logs the id; no list
        // changes.
        GameScreen.missionDone[itemId] = true;
        System.out.println("改变 " + itemId);
    }

    /**
     * 移除任务(第一类)
     */
    public static void removeTask(int itemId) {
        // Rebuilds the first list without itemId. The new array is one shorter, so the id must
        // appear exactly once; the notifier flag is cleared while copying.
        --taskCount;
        byte[] newList = new byte[taskCount];
        int count = 0;
        int i = 0;
        while (i < taskIds.length) {
            if (taskIds[i] != itemId) {
                newList[count] = taskIds[i];
                ++count;
                GameScreen.showTaskOne = false;
            }
            i++;
        }
        taskIds = newList;
    }

    /**
     * 移除背包槽物品
     */
    public static void removeSlot(int slotIndex) {
        // Removes one unit from bag row slotIndex. Nothing happens when the bag is empty.
        if (slotCount > 0) {
            // The last unit takes the row out: later rows shift up one place, so bag order is kept
            // and slotCount drops.
            if (slots[slotIndex][1] == 1) {
                int i = slotIndex;
                while (i < slotCount - 1) {
                    slots[i][0] = slots[i + 1][0];
                    slots[i][1] = slots[i + 1][1];
                    i++;
                }
                --slotCount;
            } else {
                // Otherwise only the count drops, e.g. a stack of 5 becomes 4.
                --slots[slotIndex][1];
            }
        }
    }

    /**
     * 移除物品
     */
    public static void removeItem(int itemId, int count) {
        // Finds the first row holding itemId and removes a single unit, and only when that row
        // holds at least count. Later rows with the same id are never checked.
        int i = 0;
        while (i < slotCount) {
            if (slots[i][0] == itemId) {
                if (slots[i][1] >= count) {
                    removeSlot(i);
                }
                return;
            }
            i++;
        }
    }

    /**
     * 查找消耗品
     */
    private static int[] findConsumables() {
        // Type 100 in the low byte of column 0 of itemStats marks a consumable. One pass counts
        // the matches so the result is sized exactly, and a second pass fills it with row numbers.
        int count = 0;
        int i = 0;
        while (i < slotCount) {
            if ((GameScreen.itemStats[slots[i][0]][0] & 255) == 100) {
                ++count;
            }
            i++;
        }
        int[] result = new int[count];
        int idx = 0;
        i = 0;
        while (i < slotCount) {
            if ((GameScreen.itemStats[slots[i][0]][0] & 255) == 100) {
                result[idx] = i;
                ++idx;
            }
            i++;
        }
        return result;
    }

    /**
     * 查找其他物品
     */
    private static int[] findOtherItems() {
        // Complement of findConsumables: row numbers of every bag row whose type byte is not 100,
        // in bag order.
        int count = 0;
        int i = 0;
        while (i < slotCount) {
            if ((GameScreen.itemStats[slots[i][0]][0] & 255) != 100) {
                ++count;
            }
            i++;
        }
        int[] result = new int[count];
        int idx = 0;
        i = 0;
        while (i < slotCount) {
            if ((GameScreen.itemStats[slots[i][0]][0] & 255) != 100) {
                result[idx] = i;
                ++idx;
            }
            i++;
        }
        return result;
    }

    /**
     * 添加物品到背包槽
     */
    public static void addSlot(int itemId, int amount) {
        // Adds amount units of itemId, stacking when possible. New consumables are placed in
        // order; other items are appended.
        int i = 0;

        // Grows to slotCount + 10 rows while at least one spare row remains. The insert shifts
        // below write row slotCount + 1, so that row must exist.
        if (slotCount + 1 >= slots.length) {
            byte[][] newSlots = new byte[slotCount + 10][2];
            // Only the used rows are carried over. The copy moves row references, and the fresh
            // rows past them stay zeroed.
            System.arraycopy(slots, 0, newSlots, 0, slotCount);
            slots = newSlots;
        }

        // 堆叠
        while (i < slotCount) {
            // Stacks onto the first row of the same id only if the total stays under 99: 95 + 3
            // makes 98, while 97 + 2 opens a new row.
            if (slots[i][0] == itemId && slots[i][1] + amount < 99) {
                slots[i][1] = (byte) (slots[i][1] + amount);
                return;
            }
            i++;
        }

        // New consumables are inserted before the first non-consumable, or before the first
        // consumable with a larger id. This keeps consumables first and in rising id order.
        if ((GameScreen.itemStats[itemId][0] & 255) == 100) {
            i = 0;
            while (i < slotCount) {
                if ((GameScreen.itemStats[slots[i][0]][0] & 255) != 100) {
                    // Shifts rows i to slotCount down by one, from the bottom up so nothing is
                    // overwritten, then writes the new row at i.
                    int j = slotCount;
                    while (j >= i) {
                        slots[j + 1][0] = slots[j][0];
                        slots[j + 1][1] = slots[j][1];
                        j--;
                    }
                    slots[i][0] = (byte) itemId;
                    slots[i][1] = (byte) amount;
                    slotCount++;
                    return;
                }
                if (slots[i][0] > itemId) {
                    int j = slotCount;
                    while (j >= i) {
                        slots[j + 1][0] = slots[j][0];
                        slots[j + 1][1] = slots[j][1];
                        j--;
                    }
                    slots[i][0] = (byte) itemId;
                    slots[i][1] = (byte) amount;
                    slotCount++;
                    return;
                }
                i++;
            }
        }
        // Non-consumables, and consumables that sort after every existing consumable, go to the
        // end.
        slots[slotCount][0] = (byte) itemId;
        slots[slotCount][1] = (byte) amount;
        slotCount++;
    }

    /**
     * 切换屏幕
     */
    private static void switchScreen(int index) {
        // Passes the chosen record as slot + 2 (slots 0 to 2 become 2 to 4) before switching the
        // canvas to screen 4.
        GameConfig.loadRecord = index + 2;
        GameMIDlet.canvas.switchScreen(4);
    }

    /**
     * 保存游戏
     */
    private void saveGame(int slot) {
        // Serialises game state into save slot `slot`, then writes purchase counts to record 3. A
        // failed slot write restores the old labels and shows a message.
        DataOutputStream out = null;
        ByteArrayOutputStream baos = null;
        // The slot's old labels are copied first so a failed write can put them back.
        String[] previous = {GameConfig.saveLabels[slot][0], GameConfig.saveLabels[slot][1], GameConfig.saveLabels[slot][2]};

        // New labels: scene name, date, and time.
        GameConfig.saveLabels[slot][0] = Battle.sceneName;
        Calendar cal = Calendar.getInstance();
        
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero-based, hence
        // the +1.
        textBuffer.append(cal.get(1));
        textBuffer.append("/");
        textBuffer.append(cal.get(2) + 1);
        textBuffer.append("/");
        textBuffer.append(cal.get(5));
        GameConfig.saveLabels[slot][1] = textBuffer.toString();
        textBuffer.delete(0, textBuffer.length());

        // Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND. Values are not zero-padded, so
        // 9:05 reads "9:5".
        textBuffer.append(cal.get(11));
        textBuffer.append(":");
        textBuffer.append(cal.get(12));
        textBuffer.append(":");
        textBuffer.append(cal.get(13));
        GameConfig.saveLabels[slot][2] = textBuffer.toString();
        textBuffer.delete(0, textBuffer.length());

        baos = new ByteArrayOutputStream();
        out = new DataOutputStream(baos);

        // Write order is the record format: mission flags, position and scene, party, animations,
        // people, bag, money, the three task lists, done flags, skills, unlock flag, challenges
        // and achievements.
        try {
            // 保存任务标志
            out.writeShort(GameScreen.missionFlags.length);
            // The flag array is length-prefixed with a short, so a reader can size it before
            // reading.
            for (int i = 0; i < GameScreen.missionFlags.length; i++) {
                out.writeByte(GameScreen.missionFlags[i]);
            }

            // Scene id, camera position, weather and music id come right after the mission flags.
            out.writeInt(GameConfig.sceneId);
            out.writeInt(Camera.getX());
            out.writeInt(Camera.getY());
            out.writeByte(GameScreen.weatherType);
            out.writeByte(Battle.musicId);
            // The hero count is written as one byte, followed by one job byte per hero.
            out.writeByte(GameScreen.heroes.length);

            for (int i = 0; i < GameScreen.heroes.length; i++) {
                out.writeByte(GameScreen.heroes[i].job);
            }

            // Each hero animation and each skill object writes its own part through its save
            // method.
            for (int i = 0; i < MainMenuScreen.heroAnimations.length; i++) {
                MainMenuScreen.heroAnimations[i].save(out);
            }

            // Five ints per person: x, y, range, speed, state.
            for (int i = 0; i < GameScreen.people.length; i++) {
                out.writeInt(GameScreen.people[i].x);
                out.writeInt(GameScreen.people[i].y);
                out.writeInt(GameScreen.people[i].range);
                out.writeInt(GameScreen.people[i].speed);
                out.writeInt(GameScreen.people[i].state);
            }

            // Row count and unlock count come before the bag rows, each row written as its id byte
            // then its count byte.
            out.writeShort(slotCount);
            out.writeShort(unlockCount);

            for (int i = 0; i < slotCount; i++) {
                for (int j = 0; j < 2; j++) {
                    out.writeByte(slots[i][j]);
                }
            }

            // Gold and crystals as ints, then each task list as a count byte followed by that many
            // ids.
            out.writeInt(gold);
            out.writeInt(crystals);
            out.writeByte(taskCount);

            for (int i = 0; i < taskCount; i++) {
                out.writeByte(taskIds[i]);
            }

            out.writeByte(otherTaskCount);
            for (int i = 0; i < otherTaskCount; i++) {
                out.writeByte(otherTaskIds[i]);
            }

            out.writeByte(doneTaskCount);
            for (int i = 0; i < doneTaskCount; i++) {
                out.writeByte(doneTaskIds[i]);
            }

            // The done flags are prefixed with their count as a single byte.
            out.writeByte(GameScreen.missionDone.length);
            for (int i = 0; i < GameScreen.missionDone.length; i++) {
                out.writeBoolean(GameScreen.missionDone[i]);
            }

            for (int i = 0; i < GameScreen.skills.length; i++) {
                GameScreen.skills[i].save(out);
            }

            out.writeBoolean(GameScreen.hasUnlocked);

            for (int i = 0; i < GameScreen.challengeLevels.length; i++) {
                out.writeByte(GameScreen.challengeLevels[i]);
            }

            for (int i = 0; i < GameScreen.challengesCleared.length; i++) {
                out.writeBoolean(GameScreen.challengesCleared[i]);
            }

            // Each achievement node is written as 0 when unlocked and 1 otherwise.
            for (int i = 0; i < AchievementData.nodes.length; i++) {
                for (int j = 0; j < AchievementData.nodes[i].length; j++) {
                    out.writeByte(AchievementData.nodes[i][j].unlocked ? 0 : 1);
                }
            }

            // SaveStore.writeRecord returns false on failure. The previous label array is then
            // restored and a message raised.
            if (!SaveStore.writeRecord(slot, baos.toByteArray())) {
                GameConfig.saveLabels[slot] = previous;
                message = "存档失败";
            }
            // Clearing the buffer lets the same stream build the second record from scratch.
            baos.reset();

            // Record 3 holds pairs of purchase and sent counts. It is written whatever the slot
            // write returned.
            for (int i = 0; i < Config.purchaseCounts.length; i++) {
                out.writeByte(Config.purchaseCounts[i]);
                out.writeByte(Config.sentCounts[i]);
            }

            SaveStore.writeRecord(3, baos.toByteArray());
            out.close();
        } catch (Exception e) {
            // Any exception is printed and the save is abandoned; labels set earlier in this
            // method are kept.
            e.printStackTrace();
            return;
        }
    }

    /**
     * 使用/装备物品
     */
    private boolean useOrEquip(int listIndex, int heroIndex) {
        // Uses or equips bag row listIndex on hero heroIndex. The return value tells handleKey
        // whether the bag changed; message holds the outcome.
        tick = 0;
        byte itemId = slots[listIndex][0];
        // The low byte of column 0 of itemStats is the item type; higher bits of the same value
        // carry consumable options.
        switch (GameScreen.itemStats[itemId][0] & 255) {
            case 0:
            case 1:
            case 2:
                // Types 0 to 2 are bound to one hero: the type must equal the hero index, and
                // otherwise the owner's name is shown.
                if ((GameScreen.itemStats[itemId][0] & 255) == heroIndex) {
                    equipItem(heroIndex, itemId, listIndex, false);
                    message = "装备成功";
                    return true;
                }
                message = heroNames[GameScreen.itemStats[itemId][0] & 255] + "专属武器";
                return false;
            // Types 3 to 8 can be equipped by any hero; equipItem maps them to slots 1 to 5, with
            // 3 going to slot 0.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                equipItem(heroIndex, itemId, listIndex, true);
                message = "装备成功";
                return true;
            // Type 9 cannot be used and leaves the bag unchanged.
            case 9:
                message = "收藏物品";
                return false;
            case 100:
                // A consumable is usable only when bits 12 to 13 of its value are 0.
                if ((GameScreen.itemStats[itemId][0] >> 12 & 3) == 0) {
                    // Bit 14 applies the effect to every hero, and bits 8 to 9 choose HP (0), MP
                    // (1) or both (2).
                    if ((GameScreen.itemStats[itemId][0] >> 12 & 4) != 0) {
                        // 给所有成员用药品
                        switch (GameScreen.itemStats[itemId][0] >> 8 & 3) {
                            case 0:
                                for (int i = 0; i < GameScreen.heroes.length; i++) {
                                    // Gain = (max × 1024 / 100 × percent) / 1024 + flat, with
                                    // percent in column 2 and the flat amount in column 3. For
                                    // maxHp 500, 30 % and flat 20: 512000 / 100 = 5120, × 30 =
                                    // 153600, >> 10 = 150, + 20 = 170. The result is capped at the
                                    // maximum.
                                    int gain = ((GameScreen.heroes[i].maxHp << 10) / 100 * GameScreen.itemStats[itemId][2] >> 10) + GameScreen.itemStats[itemId][3];
                                    GameScreen.heroes[i].hp += gain;
                                    if (GameScreen.heroes[i].hp > GameScreen.heroes[i].maxHp) {
                                        GameScreen.heroes[i].hp = GameScreen.heroes[i].maxHp;
                                    }
                                }
                                break;
                            case 1:
                                for (int i = 0; i < GameScreen.heroes.length; i++) {
                                    int gain = ((GameScreen.heroes[i].maxMp << 10) / 100 * GameScreen.itemStats[itemId][2] >> 10) + GameScreen.itemStats[itemId][3];
                                    GameScreen.heroes[i].mp += gain;
                                    if (GameScreen.heroes[i].mp > GameScreen.heroes[i].maxMp) {
                                        GameScreen.heroes[i].mp = GameScreen.heroes[i].maxMp;
                                    }
                                }
                                break;
                            // Effect 2 restores HP and MP with the same percent and flat amount.
                            case 2:
                                for (int i = 0; i < GameScreen.heroes.length; i++) {
                                    int hpGain = ((GameScreen.heroes[i].maxHp << 10) / 100 * GameScreen.itemStats[itemId][2] >> 10) + GameScreen.itemStats[itemId][3];
                                    GameScreen.heroes[i].hp += hpGain;
                                    if (GameScreen.heroes[i].hp > GameScreen.heroes[i].maxHp) {
                                        GameScreen.heroes[i].hp = GameScreen.heroes[i].maxHp;
                                    }
                                    int mpGain = ((GameScreen.heroes[i].maxMp << 10) / 100 * GameScreen.itemStats[itemId][2] >> 10) + GameScreen.itemStats[itemId][3];
                                    GameScreen.heroes[i].mp += mpGain;
                                    if (GameScreen.heroes[i].mp > GameScreen.heroes[i].maxMp) {
                                        GameScreen.heroes[i].mp = GameScreen.heroes[i].maxMp;
                                    }
                                }
                                break;
                        }
                    } else {
                        // 只给当前成员用药品
                        switch (GameScreen.itemStats[itemId][0] >> 8 & 3) {
                            case 0:
                                // Single-hero branch with the same formulas, applied to heroIndex
                                // only.
                                int gain = ((GameScreen.heroes[heroIndex].maxHp << 10) / 100 * GameScreen.itemStats[itemId][2] >> 10) + GameScreen.itemStats[itemId][3];
                                GameScreen.heroes[heroIndex].hp += gain;
                                if (GameScreen.heroes[heroIndex].hp > GameScreen.heroes[heroIndex].maxHp) {
                                    GameScreen.heroes[heroIndex].hp = GameScreen.heroes[heroIndex].maxHp;
                                }
                                break;
                            case 1:
                                gain = ((GameScreen.heroes[heroIndex].maxMp << 10) / 100 * GameScreen.itemStats[itemId][2] >> 10) + GameScreen.itemStats[itemId][3];
                                GameScreen.heroes[heroIndex].mp += gain;
                                if (GameScreen.heroes[heroIndex].mp > GameScreen.heroes[heroIndex].maxMp) {
                                    GameScreen.heroes[heroIndex].mp = GameScreen.heroes[heroIndex].maxMp;
                                }
                                break;
                            case 2:
                                gain = ((GameScreen.heroes[heroIndex].maxHp << 10) / 100 * GameScreen.itemStats[itemId][2] >> 10) + GameScreen.itemStats[itemId][3];
                                GameScreen.heroes[heroIndex].hp += gain;
                                if (GameScreen.heroes[heroIndex].hp > GameScreen.heroes[heroIndex].maxHp) {
                                    GameScreen.heroes[heroIndex].hp = GameScreen.heroes[heroIndex].maxHp;
                                }
                                gain = ((GameScreen.heroes[heroIndex].maxMp << 10) / 100 * GameScreen.itemStats[itemId][2] >> 10) + GameScreen.itemStats[itemId][3];
                                GameScreen.heroes[heroIndex].mp += gain;
                                if (GameScreen.heroes[heroIndex].mp > GameScreen.heroes[heroIndex].maxMp) {
                                    GameScreen.heroes[heroIndex].mp = GameScreen.heroes[heroIndex].maxMp;
                                }
                                break;
                        }
                    }
                    // One unit is consumed only after the effect is applied.
                    removeSlot(listIndex);
                    message = "使用成功";
                    return true;
                }
                // Consumables with bits 12 to 13 set are refused and the bag is left unchanged.
                message = "此药品无法使用";
                return false;
            // Any other type reports success without a message or a bag change.
            default:
                return true;
        }
    }

    /**
     * 装备物品
     */
    private void equipItem(int heroIndex, int itemId, int listIndex, boolean showAll) {
        // Applies statDeltas to the hero and clamps HP and MP. It then swaps the item into its
        // slot, returning the old piece to the bag and taking one unit from row listIndex.
        int slotIndex = 0;

        // 更新属性
        GameScreen.heroes[heroIndex].attackPower += statDeltas[0];
        // The remaining offsets are added in statDeltas order: defence, move speed, magic, magic
        // defence, attack speed, max HP, max MP.
        GameScreen.heroes[heroIndex].defense += statDeltas[1];
        GameScreen.heroes[heroIndex].moveSpeed += statDeltas[2];
        GameScreen.heroes[heroIndex].magicPower += statDeltas[3];
        GameScreen.heroes[heroIndex].magicDefense += statDeltas[4];
        GameScreen.heroes[heroIndex].attackSpeed += statDeltas[5];
        GameScreen.heroes[heroIndex].maxHp += statDeltas[6];
        GameScreen.heroes[heroIndex].maxMp += statDeltas[7];

        // Current HP and MP are cut back if a maximum fell below them.
        if (GameScreen.heroes[heroIndex].maxHp < GameScreen.heroes[heroIndex].hp) {
            GameScreen.heroes[heroIndex].hp = GameScreen.heroes[heroIndex].maxHp;
        }
        if (GameScreen.heroes[heroIndex].maxMp < GameScreen.heroes[heroIndex].mp) {
            GameScreen.heroes[heroIndex].mp = GameScreen.heroes[heroIndex].maxMp;
        }

        // Types 0 to 3 share slot 0; types 4 to 8 map to slots 1 to 5.
        switch (GameScreen.itemStats[itemId][0] & 255) {
            case 0:
            case 1:
            case 2:
            case 3:
                slotIndex = 0;
                break;
            case 4:
                slotIndex = 1;
                break;
            case 5:
                slotIndex = 2;
                break;
            case 6:
                slotIndex = 3;
                break;
            case 7:
                slotIndex = 4;
                break;
            case 8:
                slotIndex = 5;
                break;
        }

        // 卸下旧装备
        if (GameScreen.heroes[this.heroIndex].equipment[slotIndex] != -1) {
            // A piece already in that slot goes back into the bag as one unit before the new one
            // replaces it.
            addSlot(GameScreen.heroes[this.heroIndex].equipment[slotIndex], 1);
        }

        // 装备新物品
        GameScreen.heroes[this.heroIndex].equipment[slotIndex] = (short) itemId;

        // Takes one unit of the equipped item out of its bag row.
        removeSlot(listIndex);
        // When showAll is set, the equipment cursor moves to the slot that changed.
        if (showAll) {
            cursor = slotIndex;
        }
    }

    /**
     * 技能图标索引
     */
    private int skillIconIndex(int skillId) {
        // Icon cell for a skill: level + 3 while below its maximum level, and 2 once maxed.
        int level = GameScreen.heroes[heroIndex].getSkillCounter(skillId);
        int maxLevel = 0;

        // The listed skills max out at level 1; all others at level 2. For example, a level-1
        // skill 5 gives cell 4, while a level-1 skill 4 gives cell 2.
        switch (skillId) {
            case 0:
            case 4:
            case 7:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                maxLevel = 1;
                break;
            default:
                maxLevel = 2;
                break;
        }

        if (level < maxLevel) {
            return level + 3;
        }
        return 2;
    }

    /**
     * 技能提示
     */
    private static String getSkillHint(int skillId) {
        // Returns the suffix appended to a skill's description. The listed ids share the three
        // texts, and every other id gets the default text.
        switch (skillId) {
            case 0:
            case 4:
            case 7:
                return "，只能在紫府中升级";
            case 10:
            case 11:
            case 12:
            case 13:
                return "，可以在升级技能修士中升级，只能升级一次";
            default:
                return "，可以在升级技能修士中升级";
        }
    }

    /**
     * Drops the tile and every image reference so they can be collected once the menu closes.
     * reset must run before the next paint.
     */
    public final void release() {
        blockTile = null;

        if (images != null) {
            int idx = 0;
            while (idx < images.length) {
                images[idx] = null;
                idx++;
            }
            images = null;
        }
        tick = 0;
    }
}
