/*
 * Shows a shop popup for paid items and handles their SMS billing. startPurchase builds the popup
 * text and the SMS payload and target number, and drawMenu and handleKey read four GameConfig
 * flags to decide between confirm, sending, success and failure screens. A confirm key calls
 * sendSms, which sends over a MessageConnection. On success it applies the item's reward once
 * enough messages have gone out, then writes purchase and send counters to save record 3. In SMS
 * fee mode an item needing several messages re-enters startPurchase after each send until its
 * limit is reached.
 */
package unnamed;

import controller.GameMIDlet;

import javax.microedition.io.Connector;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 商城购买功能。
 * 
 * 负责显示购买界面和处理短信计费支付。
 * 
 * 购买流程：
 * 1. startPurchase 构造提示文本（物品描述，短信模式下另加剩余发送次数），并通过 SDK 取得短信内容和目标号码
 * 2. 用户确认后，通过 MessageConnection 发送计费短信到目标号码
 * 3. 支付成功后给予对应奖励，并把购买记录写入存档
 * 
 * 计费方式由 GameMIDlet.sms.getFeeMode() 决定：0 为短信模式，其余为 DO 模式。
 */
public final class Config {

    /** 当前选中的物品索引 */
    public static int selectedItem = 0;

    /** 加载动画点计数器 */
    public int dotTick = 0;

    /** 弹窗中显示的文本行 */
    private static Vector messageLines = new Vector();

    /** 购买界面背景图（资源路径: /gamemenu/19.png） */
    public static Image background = GameUtil.loadImage("/gamemenu/19.png");

    /** 短信模式下每个物品对应的指令码 */
    public String[] smsCodes     = {"06", "13", "03", "14", "15", "10", "02", "01", "16"};
    /** 短信关键字（各物品均相同） */
    public String[] smsKeywords  = {"01", "01", "01", "01", "01", "01", "01", "01", "01"};
    /** DO 模式计费代码 */
    public String[] doFeeCodes   = {"04", "02", "01", "05", "02", "05", "01", "03", "01"};

    /** 每个物品的已发送次数追踪（索引 = 物品 ID） */
    public static int[] sentCounts        = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /** 短信模式下每次购买需要发送的短信条数 */
    public static int[] sendLimits        = { 1, 1, 1, 1, 1, 1, 1, 2, 1 };
    /** 不小于 2 时以 requestSMS(2) 申请短信，否则以 requestSMS(1) */
    public static int[] requestCounts     = { 2, 1, 1, 1, 1, 2, 1, 4, 1 };

    /** 
     * 每个物品的文本配置。
     * [0]=标题, [1]=描述文本（含 'a' 占位符，按顺序替换为费用数值后显示在弹窗中）。
     */
    public String[][] itemTexts = {
        {"购买晶魂",
         "获得30晶魂，附赠5000金钱，用处多多，多多益善，只需信息费2元，需要发送a条短信，a元/条（不含通信费）。"},
        {"双倍经验",
         "获得双倍升级经验，附赠2000金钱，只需信息费1元，需要发送a条短信，a元/条（不含通信费）。"},
        {"怒印上限",
         "提升怒印上限100，可以使用更多“印”技能，附赠1000金钱，只需信息费1元，需要发送a条短信，a元/条（不含通信费）。"},
        {"双倍金钱",
         "获得双倍怪物掉落金钱，只需信息费1元，需要发送a条短信，a元/条（不含通信费）。"},
        {"连升3级",
         "全队等级提升3级，轻松战胜对手，附赠1000金钱，只需信息费1元，需要发送a条短信，a元/条（不含通信费）。"},
        {"御印飞行",
         "激活封天族独有的御空印，获得地图飞行能力，同时附赠3000金钱，只需信息费2元，需要发送a条短信，a元/条（不含通信费）。"},
        {"复活印",
         "全队满状态原地复活，并清除所有不良状态，附赠1000金钱，只需信息费1元，需要发送a条短信，a元/条（不含通信费）。"},
        {"关卡",
         "是否滴血认主并与之签订主仆契约，复活仙兽小白？开启所有剧情，探究事情真相，只需信息费4元，需要发送a条短信，a元/条（不含通信费）。"},
        {"封天印",
         "使用封天印秒杀当前屏幕所有怪物，附赠2000金钱，只需信息费1元，需要发送a条短信，a元/条（不含通信费）。"}
    };

    /** 
     * 短信模式下每个物品描述中 'a' 占位符的替换值。
     * 格式: {第一个占位符, 第二个占位符}
     */
    public String[][] smsFillers = {
        {"1","2"}, {"1","1"}, {"1","1"}, {"1","1"},
        {"1","1"}, {"1","2"}, {"1","1"}, {"2","2"}, {"1","1"}
    };
    /** DO 模式下每个物品描述中 'a' 占位符的替换值 */
    public String[][] doFeeFillers = {
        {"1","2"}, {"1","1"}, {"1","1"}, {"1","1"},
        {"1","1"}, {"1","2"}, {"1","1"}, {"1","4"}, {"1","1"}
    };

    /** 要发送的短信内容 */
    public String smsPayload;
    /** 短信目标号码 */
    public String smsPort;

    /** 每个物品的购买次数记录（已成功完成支付的次数） */
    public static int[] purchaseCounts    = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static int[] offsets           = { -1, 1, 2, 1, -1, 1, -1, 1, -1 };

    /* ===== 绘制 ===== */

    /**
     * 绘制购买界面背景（分隔线、填充区域、边框图和内框）。
     */
    private static void drawBackground(Graphics g) {
        // Layers are painted back to front: the frame, two one-pixel divider lines at y 26 and 27,
        // a gradient fill from (4,30), then the border image over the whole screen and finally the
        // inner box.
        GameUtil.drawFrame(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, null);
        
        // 顶部标题区域（分隔线 + 填充）
        g.setColor(0x421708);  g.drawLine(3, 26, GameConfig.screenWidth - 3, 26);
        g.setColor(0xECD45C); g.drawLine(3, 27, GameConfig.screenWidth - 3, 27);
        GameUtil.fillGradient(g, 4, 30, GameConfig.screenWidth - 8, GameConfig.screenHeight - 35, 0x4086, 0x3377);
        
        // 装饰背景
        GameUtil.drawBorder(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, background);
        
        // 内容框
        GameUtil.drawBox(g, 8, 40, GameConfig.screenWidth - 16, GameConfig.screenHeight - 48, 42);
    }

    /**
     * 绘制购买确认/发送提示界面。
     * 有 4 种状态:
     * 1. 正常确认状态: 显示物品信息及发送/取消按钮
     * 2. 发送中状态: 显示加载动画
     * 3. 发送成功状态: 显示成功提示和返回按钮
     * 4. 发送失败状态: 显示失败提示和确定/取消按钮
     */
    public final void drawMenu(Graphics g) {
        g.setFont(GameUtil.font);
        drawBackground(g);
        // The text below is drawn with a clip covering the whole screen.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0xDDEEEE);

        // The flags pick the screen: errorFlag false gives the confirm view; errorFlag true with
        // muted false means sending; muted true with fullscreen true means success; muted true
        // with fullscreen false means failure.
        if (GameConfig.errorFlag) {
            if (!GameConfig.muted) {
                // --- 发送中状态: 加载动画 ---
                String loading = "发送中";
                // dotTick is only read here, so it yields zero to four dots; for example a dotTick
                // of 7 gives 7 % 5 = 2 and the text "发送中..".
                for (int i = 0; i < dotTick % 5; i++) {
                    loading = loading + ".";
                }
                g.drawString(loading, GameConfig.centerX - 30, GameConfig.centerY, 0);
            } else {
                // --- 发送结果状态 ---
                if (GameConfig.fullscreen) {
                    // 购买成功
                    g.drawString("发送成功", GameConfig.centerX, GameConfig.centerY - 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("请注意及时存档", GameConfig.centerX, GameConfig.centerY + 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("返回", GameConfig.screenWidth - 10, GameConfig.screenHeight - 9, Graphics.BOTTOM | Graphics.RIGHT);
                } else {
                    // 购买失败 → 提示错误和重试选项
                    g.drawString("发送失败", GameConfig.centerX, GameConfig.centerY - 11, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("是否重新发送", GameConfig.centerX, GameConfig.centerY + 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("确定", 10, GameConfig.screenHeight - 9, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("取消", GameConfig.screenWidth - 10, GameConfig.screenHeight - 9, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
        } else {
            // --- 正常确认状态: 物品详情 ---
            for (int i = 0; i < messageLines.size(); i++) {
                if (i == 0) {
                    g.setColor(0xD4B85B);
                    g.drawString((String) messageLines.elementAt(i), GameConfig.centerX, 4, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.setColor(0xDDEEEE);
                    g.drawString((String) messageLines.elementAt(i), GameConfig.centerX, 10 + i * 21, Graphics.TOP | Graphics.HCENTER);
                }
            }
                    // 物品索引为 12 时左键显示“确定”，否则显示“发送”
                    g.drawString(selectedItem == 12 ? "确定" : "发送", 10, GameConfig.screenHeight - 9, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("取消", GameConfig.screenWidth - 10, GameConfig.screenHeight - 9, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /* ===== 输入处理 ===== */

    /**
     * 处理按键输入。
     * <ul>
     *   <li>正常确认状态: 确定(左)→发送短信，取消(右)→关闭弹窗</li>
     *   <li>发送中状态: 忽略所有按键</li>
     *   <li>发送成功状态: 返回(右)→关闭弹窗</li>
     *   <li>发送失败状态: 确定(左)→重新发送，取消(右)→关闭弹窗</li>
     * </ul>
     */
    public final void handleKey(int rawKey) {
        // Buttons are compared as mapped codes: -6 is the left soft key (send or retry) and -7 the
        // right one (cancel or back).
        int buttonCode = KeyMapper.mapKey(rawKey);

        if (!GameConfig.errorFlag) {
            // 正常确认状态
            switch (buttonCode) {
                case -7: // 取消 → 关闭弹窗
                    // Cancel only clears debugLog; errorFlag, muted and fullscreen keep their
                    // values until the next startPurchase resets them.
                    GameConfig.debugLog = false;
                    // Backing out of the revive item also clears BattleScene.canRevive.
                    if (selectedItem == 6) {
                        BattleScene.canRevive = false;
                    }
                    break;
                case -6: // 确定 → 执行发送
                    // Sends the payload and number that startPurchase prepared, so startPurchase
                    // must have run first for the selected item.
                    sendSms(smsPort, smsPayload);
                    break;
            }
        } else if (!GameConfig.muted) {
            // 发送中: 忽略按键
        } else if (GameConfig.fullscreen) {
            // 购买成功状态: 返回
            switch (buttonCode) {
                case -7: // 返回游戏
                    // Leaving the success screen clears all four flags, which returns drawMenu to
                    // its confirm view on the next open.
                    GameConfig.debugLog = false;
                    GameConfig.errorFlag = false;
                    GameConfig.muted = false;
                    GameConfig.fullscreen = false;
                    break;
            }
        } else {
            // 购买失败状态: 重试/取消
            switch (buttonCode) {
                case -7: // 取消
                    GameConfig.debugLog = false;
                    if (selectedItem == 6) {
                        BattleScene.canRevive = false;
                    }
                    break;
                case -6: // 确定 → 重新发送
                    // A retry reuses the same payload and number; sendSms does not rebuild them.
                    sendSms(smsPort, smsPayload);
                    break;
            }
        }
    }

    /* ===== 数据查询 ===== */

    /** 获取指定物品的短信指令码 */
    private String getSmsCode(int itemId) {
        // itemId must be 0 to 8; the code tables hold nine entries each and a larger index throws.
        return smsCodes[itemId];
    }

    /** 获取指定物品的短信关键字 */
    private String getSmsKeyword(int itemId) {
        return smsKeywords[itemId];
    }

    /** 获取指定物品的 DO 模式计费代码 */
    private String getDoFeeCodeAt(int itemId) {
        return doFeeCodes[itemId];
    }

    /* ===== 购买流程控制 ===== */

    /**
     * 启动购买流程（第一步: 构造提示文本并显示确认弹窗）。
     * <p>
     * 流程:
     * 1. 设置选中物品
     * 2. 替换文本中的 'a' 占位符为实际费用值
     * 3. 显示标题 + 商品描述
     * 4. 通过 SDK 取得短信内容和目标号码
     * 
     * @param itemId 购买物品索引
     */
    public final void startPurchase(int itemId) {
        System.out.println("交钱！");
        // selectedItem is static, so sendSms and drawMenu both read the item chosen here.
        selectedItem = itemId;
        // debugLog is set true here and set false again by cancel or return in handleKey and
        // between multi-message sends in sendSms.
        GameConfig.debugLog = true;
        GameConfig.errorFlag = false;
        GameConfig.muted = false;
        GameConfig.fullscreen = false;
        // Old lines are dropped first; the title and a blank spacer line are wrapped in before the
        // description.
        messageLines.removeAllElements();

        // 添加标题和空行
        GameUtil.wrapText(messageLines, itemTexts[selectedItem][0], GameConfig.screenWidth - 20, 0);
        GameUtil.wrapText(messageLines, " ", GameConfig.screenWidth - 10, 0);

        // 处理描述中的 'a' 占位符
        String desc = itemTexts[selectedItem][1];
        int fillerIndex = 0;

        String[] smsCommand;
        // The fee mode is read again in sendSms, so both methods must see the same mode for counts
        // and rewards to line up.
        if (GameMIDlet.sms.getFeeMode() == 0) {
            // --- 短信计费模式 ---
            // 替换描述中所有的 'a' 字符
            while (desc.indexOf("a") != -1) {
                // Each pass swaps the first remaining 'a' for the next filler value. For item 7
                // the two fillers are "2" and "2", so the text reads "需要发送2条短信，2元/条". Each filler
                // row has two entries, so a description must hold at most two 'a' characters.
                desc = desc.substring(0, desc.indexOf("a"))
                     + smsFillers[selectedItem][fillerIndex]
                     + desc.substring(desc.indexOf("a") + 1, desc.length());
                fillerIndex++;
            }
            // 附加"还需发送x次，已发送y次"信息
            GameUtil.wrapText(messageLines,
                desc + "您还需发送" + (sendLimits[selectedItem] - sentCounts[selectedItem])
                     + "次，已发送" + sentCounts[selectedItem] + "次",
                GameConfig.screenWidth - 10, 0);

            // 向 SDK 申请短信指令和目标号码
            smsCommand = GameMIDlet.sms.requestSMS(
                requestCounts[itemId] >= 2 ? 2 : 1
            );

            // 构造短信内容: 指令 157 004 Z600 渠道1 渠道2 中介渠道 Term QQ号 指令码 关键字 Z600
            smsPayload = smsCommand[0]
                + " " + "157"
                + " " + "004"
                + " " + "Z600"
                + " " + GameMIDlet.sms.getChannelFirst()
                + " " + GameMIDlet.sms.getChannelSecond()
                + " " + GameMIDlet.sms.getInterChannel()
                + " " + GameMIDlet.sms.getTerm()
                + " " + GameMIDlet.sms.getQQ()
                + " " + getSmsCode(itemId)
                + " " + getSmsKeyword(itemId)
                + " " + "Z600";

        } else {
            // --- DO 计费模式 ---
            while (desc.indexOf("a") != -1) {
                desc = desc.substring(0, desc.indexOf("a"))
                     + doFeeFillers[selectedItem][fillerIndex]
                     + desc.substring(desc.indexOf("a") + 1, desc.length());
                fillerIndex++;
            }
            GameUtil.wrapText(messageLines, desc, GameConfig.screenWidth - 20, 0);

            // 取得 DO 模式的短信内容和目标号码
            System.out.println("DoFeeCode: " + Integer.parseInt(getDoFeeCodeAt(itemId)));
            // The two-digit fee code is parsed to an int, so item 0's "04" is passed as 4 together
            // with 157.
            smsCommand = GameMIDlet.sms.getDoFeeCode(Integer.parseInt(getDoFeeCodeAt(itemId)), 157);
            smsPayload = smsCommand[0];
        }

        // In both modes element 1 of the SDK result is the target number and element 0 supplies or
        // begins the payload.
        smsPort = smsCommand[1]; // 目标短信号码

        System.out.println((GameMIDlet.sms.getFeeMode() == 0 ? "短信模式" : "DO模式")
                           + smsPayload);
    }

    /**
     * 发送计费短信（第二步: 用户确认后执行实际发送）。
     * <p>
     * 短信发送流程:
     * 1. 打开到目标号码的短信连接
     * 2. 通过 TextMessage API 设置收件人和内容
     * 3. 同步发送短信
     * 4. 标记发送成功
     * 5. 根据物品类型应用对应效果:
     *    - 索引 0 (购买晶魂): 金钱 +5000，GameMenu.crystals +30
     *    - 索引 1 (双倍经验): 金钱 +2000
     *    - 索引 2 (怒印上限): 按购买次数设置怒印上限(400/700/1000)，金钱 +1000
     *    - 索引 3 (双倍金钱): 此处无直接效果
     *    - 索引 4 (连升3级): 全队每人升 3 级，金钱 +1000
     *    - 索引 5 (御印飞行): GameScreen.fillSkill(1)，金钱 +3000
     *    - 索引 6 (复活印): BattleScene.canRetry = true，金钱 +1000
     *    - 索引 7 (关卡): GameScreen.missionFlags[6] = 1
     *    - 索引 8 (封天印): BattleScene.pendingRevive = true，金钱 +2000
     * 6. 将购买数据写入存档持久化
     * 
     * <p>
     * 错误处理:
     * - 发送异常: 标记发送失败，可重新发送
     * - 短信模式下: 仅当发送完所需条数后才给予奖励，否则继续下一条的购买流程
     * 
     * @param port 短信目标号码
     * @param payload 短信内容
     */
    private static void sendSms(String port, String payload) {
        // Entering the sending state before the blocking send means any repaint during it shows
        // the loading text.
        GameConfig.errorFlag = true;
        GameConfig.muted = false;
        MessageConnection connection = null;
        String portUrl = "sms://" + port;

        try {
            // 打开短信连接并构造文本短信
            connection = (MessageConnection) Connector.open(portUrl);
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setAddress(portUrl);
            message.setPayloadText(payload);
            connection.send(message); // 同步发送

            // 发送成功
            GameConfig.muted = true;
            // muted plus fullscreen marks success; these may be overwritten just below when more
            // messages are still needed.
            GameConfig.fullscreen = true;
            boolean shouldApplyReward = false;

            if (GameMIDlet.sms.getFeeMode() == 0) {
                // 短信模式: 累计发送次数，达到所需条数时才给予奖励
                sentCounts[selectedItem]++;
                // Example with item 7 (limit 2): the first send makes the count 1, so the flags
                // are cleared and startPurchase rebuilds the popup with a fresh payload; the
                // second send reaches 2, resets the count to 0 and grants the reward.
                if (sentCounts[selectedItem] != sendLimits[selectedItem]) {
                    // 未发送足够条数，继续下一条
                    GameConfig.debugLog = false;
                    GameConfig.errorFlag = false;
                    GameConfig.muted = false;
                    GameConfig.fullscreen = false;
                    GameCanvas.gameData.startPurchase(selectedItem);
                } else {
                    sentCounts[selectedItem] = 0; // 重置计数器
                    shouldApplyReward = true;
                }
            } else {
                // DO mode grants the reward after a single successful send.
                shouldApplyReward = true;
            }

            if (shouldApplyReward) {
                // The count is raised before the switch, so item 2's first purchase sees 1.
                purchaseCounts[selectedItem]++;

                // 根据物品类型应用效果
                switch (selectedItem) {
                    case 0: // 购买晶魂
                        GameMenu.gold += 5000;
                        GameMenu.crystals += 30;
                        break;
                    case 1: // 双倍经验 — 金钱
                        GameMenu.gold += 2000;
                        break;
                    case 2: // 怒印上限 — 按次数叠加怒印上限（第1/2/3次: 400/700/1000）
                        // Successive purchases of item 2 set every hero animation's maxRage to
                        // 400, 700, then 1000; a fourth or later purchase changes no cap but still
                        // adds the gold.
                        switch (purchaseCounts[selectedItem]) {
                            case 1:
                                for (int j = 0; j < MainMenuScreen.heroAnimations.length; j++) {
                                    MainMenuScreen.heroAnimations[j].maxRage = 400;
                                }
                                break;
                            case 2:
                                for (int j = 0; j < MainMenuScreen.heroAnimations.length; j++) {
                                    MainMenuScreen.heroAnimations[j].maxRage = 700;
                                }
                                break;
                            case 3:
                                for (int j = 0; j < MainMenuScreen.heroAnimations.length; j++) {
                                    MainMenuScreen.heroAnimations[j].maxRage = 1000;
                                }
                                break;
                        }
                        GameMenu.gold += 1000;
                        break;
                    case 4: // 连升3级 — 全队升3级 + 金钱
                        for (int j = 0; j < GameScreen.heroes.length; j++) {
                            for (int k = 0; k < 3; k++) {
                                // Each pass adds the hero's expNext to exp and then calls levelUp,
                                // repeated three times per hero.
                                GameScreen.heroes[j].exp += GameScreen.heroes[j].expNext;
                                GameScreen.heroes[j].levelUp();
                            }
                        }
                        GameMenu.gold += 1000;
                        break;
                    case 5: // 御印飞行 + 金钱
                        GameScreen.fillSkill(1);
                        GameMenu.gold += 3000;
                        break;
                    case 6: // 复活印 + 金钱
                        BattleScene.canRetry = true;
                        GameMenu.gold += 1000;
                        break;
                    case 7: // 关卡
                        GameScreen.missionFlags[6] = 1;
                        break;
                    case 8: // 封天印 + 金钱
                        BattleScene.pendingRevive = true;
                        GameMenu.gold += 2000;
                        break;
                }
            }

            // 将购买数据（购买次数 + 已发送次数）持久化到存档
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            // The record is nine byte pairs (purchase count, then sent count per item), 18 bytes
            // in all; writeByte keeps only the low 8 bits, so counts above 255 wrap.
            for (int i = 0; i < purchaseCounts.length; i++) {
                try {
                    dataOut.writeByte(purchaseCounts[i]);
                    dataOut.writeByte(sentCounts[i]);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // The record is written after every successful send, including partial multi-message
            // ones, so sent counts survive a restart.
            SaveStore.writeRecord(3, byteOut.toByteArray());
            try {
                dataOut.close(); // 关闭数据流
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            // 发送失败 → 显示失败提示
            GameConfig.muted = true;
            GameConfig.fullscreen = false;
        } finally {
            // The connection is closed on every path once it has been opened; a failure while
            // closing is only printed.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
