/*
 * Generates the game's resource files offline with AWT drawing and DataOutputStream, which writes
 * numbers big-endian and strings as modified UTF-8 with a two-byte length. main works through the
 * screens in groups, and each helper call renders one image or sheet and saves it through file().
 * After that, items(), missions() and scenes() emit the binary tables. Scene data is built with
 * two builders: Script collects command bytes, and SceneFile gathers section records in separate
 * buffers and assembles them when write() is called.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder resources under src/main/resources: plain images of the sizes and
 * cell grids the drawing code relies on, animation files, short MIDI tunes and /scnb.png.
 * The game's own art and music are not in the repository. Run: java tools/MakeResources.java
 */
public class MakeResources {
    /**
     * Every resource path is resolved against this directory after its leading '/' is dropped, and
     * the directory is relative to the working directory, so the tool has to run from the project
     * root for /map/tiles.png to land in src/main/resources/map/tiles.png.
     */
    static final File ROOT = new File("src/main/resources");
    /**
     * Used for every label except the digit strips; AWT substitutes its default Dialog font when
     * the named family is not installed, and that font may lack the Chinese glyphs.
     */
    static final Font FONT = new Font("WenQuanYi Zen Hei", Font.PLAIN, 12);

    /**
     * Each helper call writes its file at once and replaces any earlier copy, so the calls are
     * independent of one another and can be reordered or rerun freely.
     */
    public static void main(String[] args) throws Exception {
        // start, loading and main menu
        image("/logo/logo0.png", 176, 60, 0xC05000, "示例工作室");
        // One action of 12 frames: the header is 1, 12, then 120 and 60 as shorts (6 bytes), and
        // the sheet is 12 columns of 120, so 1440x60.
        anim("/animationFile/logo", new int[] {12}, 120, 60, 0xFF9000, "释天封魔录");
        // Four files with the same layout, two actions of four 32x32 frames each, giving 128x64
        // sheets with no label.
        for (String n : new String[] {"maogazi", "maogazi1", "maogazi2", "maogazi3"}) {
            anim("/animationFile/" + n, new int[] {4, 4}, 32, 32, 0x71151E, null);
        }
        image("/mainmenu/bgUp.png", 240, 320, 0x10284A, "释天封魔录-凌霄决");
        image("/mainmenu/arrow.png", 10, 10, 0xECD45C, null);
        // Nine 55x13 rows make a 55x117 sheet; the empty eighth label leaves its row blank, so QQ
        // keeps row 8 counting from 0.
        rows("/mainmenu/text.png", 55, 13, new String[] {"开始游戏", "读取记录", "游戏中心", "游戏设置", "游戏帮助", "关于游戏", "退出游戏", "", "QQ"}, 0xECD45C);
        image("/CG/lizi2.png", 20, 9, 0xFFE9A0, null);
        image("/more/0.png", 170, 110, 0x335577, "精彩推荐 1");
        image("/more/1.png", 170, 110, 0x557733, "精彩推荐 2");
        // Eleven 5x7 cells give a 55x7 strip.
        digits("/gamemenu/6.png", 5, 7, 0xFFFFFF);
        anim("/animationFile/hikari", new int[] {6, 6}, 24, 24, 0xFFFF80, null);
        image("/gamemenu/19.png", 40, 20, 0xECD45C, null);
        // Six notes, so the track chunk holds 3 + 6 * 8 + 4 = 55 bytes.
        midi("/1.mid", new int[] {60, 64, 67, 72, 67, 64});
        scnb();

        // scenes and the world map
        image("/worldmap.png", 400, 360, 0x3A6B35, "大地图");
        image("/yingzi.png", 20, 8, 0x202020, null);
        image("/sceneNameBack.png", 160, 30, 0x2A3A5A, null);
        // Eight colours give a 192x24 strip; the colour at index 0 is never drawn because tiles()
        // starts at 1.
        tiles("/map/tiles.png", new int[] {0, 0x4C8C3A, 0xB89B62, 0x8A7A6A, 0x2A5CA8, 0x555560, 0x1F5A1F, 0x7A2A20});
        image("/power/0.png", 52, 26, 0x2A3A5A, null);
        image("/power/1.png", 16, 11, 0x6A7A9A, null);
        image("/power/2.png", 16, 11, 0x3A4A6A, null);
        image("/power/3.png", 77, 11, 0x8AA0C0, null);
        image("/power/4.png", 10, 10, 0xECD45C, null);
        image("/game/box3.png", 87, 13, 0x2A3A5A, null);
        digits("/game/boxshuzi.png", 7, 10, 0xFFFFFF);
        // repeat(12, 4) means twelve actions of four 24x40 frames each, so the sheet is 96x480.
        anim("/animationFile/hero01", repeat(12, 4), 24, 40, 0xC03030, "凌");
        anim("/animationFile/hero02", repeat(12, 4), 24, 40, 0x3060C0, "雨");
        anim("/animationFile/hero03", repeat(12, 4), 24, 40, 0xE0E0E0, "泽");
        // Four actions of 31 frames at 36x12 give a 1116x48 sheet.
        anim("/animationFile/yujian", repeat(4, 31), 36, 12, 0x80C0FF, null);
        anim("/animationFile/bugbear-baize", repeat(4, 11), 32, 32, 0xE0E0E0, "白泽");
        anim("/animationFile/xiguai", new int[] {12, 4}, 48, 48, 0x8040C0, null);
        anim("/animationFile/newmission", new int[] {6, 4}, 40, 16, 0xC08020, "新任务");
        anim("/animationFile/newstep", new int[] {6, 4}, 40, 16, 0x20A080, "进展");
        anim("/animationFile/pika", new int[] {4}, 16, 16, 0xFFFFA0, null);
        anim("/animationFile/zhuangji", new int[] {6, 6}, 24, 12, 0xFF4040, null);
        anim("/animationFile/yun", new int[] {1}, 64, 32, 0xF0F0F0, null);
        anim("/animationFile/exitArrow", new int[] {4, 4}, 16, 16, 0xFFD040, null);
        // Actions of 1, 4 and 1 frames: the widest sets four columns, so the sheet is 96x72 and
        // rows 0 and 2 stay transparent after their first cell.
        anim("/animationFile/chest", new int[] {1, 4, 1}, 24, 24, 0xA06020, "箱");
        anim("/animationFile/npc", repeat(8, 4), 24, 40, 0x808040, "人");
        anim("/animationFile/monster", repeat(4, 4), 28, 28, 0x6A2A8A, "妖");
        // Scene music files are named by number, matching the music bytes the scenes below pass
        // (14, 7, 3 and 30).
        midi("/14.mid", new int[] {62, 66, 69, 74});
        midi("/7.mid", new int[] {57, 60, 64, 60});
        midi("/3.mid", new int[] {64, 67, 71, 76});
        midi("/30.mid", new int[] {55, 59, 62, 67});

        // events: the mini-games, the upgrade panel, the CG pages and the ending
        rows("/game/tiger.png", 38, 18, new String[] {"虎", "龙", "凤", "龟", "麟", "鹤", "鹿", "蛇"}, 0xFFE080);
        image("/game/tigersh.png", 124, 40, 0x101010, null);
        digits("/fightmenu/13.png", 14, 18, 0xFFE080);
        digits("/fightmenu/11.png", 14, 18, 0xFF8080);
        digits("/fightmenu/9.png", 14, 18, 0x80FF80);
        image("/gamemenu/66.png", 8, 12, 0xECD45C, null);
        image("/gamemenu/38.png", 6, 20, 0xECD45C, null);
        image("/gamemenu/65.png", 166, 30, 0x2A3A5A, null);
        image("/gamemenu/34.png", 12, 12, 0xECD45C, null);
        image("/gamemenu/24.png", 41, 252, 0x3A5A8A, null);
        image("/add/0.png", 54, 20, 0x2A3A5A, null);
        image("/fightmenu/0.png", 12, 12, 0xECD45C, null);
        image("/CG/cg0.png", 240, 240, 0x402050, "情难阙");
        image("/CG/cg1.png", 240, 240, 0x204060, "纤影冰中藏");
        image("/animation/animation1.png", 780, 760, 0x203050, "凌霄仙阙");
        image("/animation/animation2.png", 240, 200, 0x304060, null);
        image("/animation/animation3.png", 480, 320, 0x405070, null);
        image("/animation/animation4.png", 240, 320, 0x506080, null);
        image("/animation/animation5.png", 240, 320, 0x607090, "完");
        image("/animation/font0.png", 240, 60, 0x000000, "尘缘已了");
        image("/animation/font1.png", 240, 60, 0x000000, "仙路漫漫");
        image("/animation/font2.png", 240, 60, 0x000000, "后会有期");
        image("/animationFile/ap1.png", 80, 160, 0x3060C0, "悠雨");
        image("/animationFile/ap2.png", 80, 160, 0xC03030, "凌天");
        image("/animationFile/ap6.png", 80, 160, 0xE0E0E0, "白泽");
        image("/animationFile/ap8.png", 80, 160, 0x808040, "仙人");
        anim("/animationFile/guai", new int[] {4}, 24, 24, 0x6A2A8A, "果");
        anim("/animationFile/fire3", new int[] {4}, 24, 24, 0xFF6020, "火");
        anim("/animationFile/box0", new int[] {2, 4}, 24, 24, 0xA06020, "箱");
        anim("/animationFile/bao", new int[] {6}, 40, 40, 0xFFD040, null);
        midi("/100.mid", new int[] {72, 71, 69, 67, 65, 64});
        midi("/5.mid", new int[] {48, 55, 60, 55});

        // battle
        anim("/animationFile/fight/hero0", repeat(14, 8), 32, 48, 0xC03030, "凌");
        anim("/animationFile/fight/hero1", repeat(14, 8), 32, 48, 0x3060C0, "雨");
        anim("/animationFile/fight/hero2", repeat(14, 8), 32, 48, 0xE0E0E0, "泽");
        anim("/animationFile/fight/monster", repeat(4, 6), 40, 48, 0x6A2A8A, "妖");
        anim("/animationFile/fight/yuyu", repeat(3, 8), 16, 16, 0x80C0FF, null);
        // Twenty-five actions of three 48x48 frames, a 144x1200 sheet.
        anim("/animationFile/fight/skill", repeat(3, 25), 48, 48, 0xFFE080, null);
        // Five bar images, each coloured by its index from the inline array.
        for (int i = 0; i < 5; i++) {
            image("/animationFile/fight/buffer" + i + ".png", 105, 15, new int[] {0xFF6020, 0x80C0FF, 0xC080FF, 0x60E060, 0xA0A0A0}[i], null);
        }

        // the game menu: /gamemenu/N.png at the cell sizes GameMenu draws
        image("/gamemenu/block.png", 24, 24, 0x2A3A5A, null);
        image("/gamemenu/uibg.png", 240, 320, 0x14243A, null);
        // Two rows with the same six words, one colour per row: a 138x22 sheet drawn at 11 points,
        // the cell height.
        grid("/gamemenu/mainwords.png", 23, 11, new String[][] {{"队伍", "装备", "背包", "技能", "任务", "系统"},
            {"队伍", "装备", "背包", "技能", "任务", "系统"}}, new int[] {0xECD45C, 0x8090A0});
        // Each entry is {file number, width, height}.
        int[][] menuSizes = {{3, 6, 240}, {5, 60, 14}, {7, 66, 14}, {8, 10, 10}, {9, 52, 12}, {10, 50, 70}, {11, 66, 14},
            {13, 240, 56}, {14, 74, 50}, {15, 36, 15}, {16, 120, 20}, {17, 200, 2}, {18, 110, 12}, {20, 16, 16},
            {21, 16, 16}, {23, 120, 22}, {26, 36, 28}, {36, 60, 60}, {39, 60, 2}, {41, 26, 39}, {44, 6, 6},
            {45, 10, 4}, {46, 14, 7}, {52, 54, 58}, {54, 10, 10}, {55, 52, 10}, {56, 96, 16}, {57, 30, 28},
            {58, 32, 30}, {59, 28, 28}, {60, 62, 22}, {61, 33, 44}, {63, 68, 80}, {64, 26, 26}};
        for (int[] m : menuSizes) {
            // The colour steps by 0x030201 per file number, so 64.png gets 0x2A4A7A + 0xC08040 =
            // 0xEACABA; no channel carries over for numbers up to 64.
            image("/gamemenu/" + m[0] + ".png", m[1], m[2], 0x2A4A7A + m[0] * 0x030201, null);
        }
        // One row of three 25x25 cells, a 75x25 sheet at 12 points.
        grid("/gamemenu/62.png", 25, 25, new String[][] {{"凌", "雨", "泽"}}, new int[] {0xFFFFFF});

        items();
        missions();
        scenes();
    }

    /** /scene/XExpre.sys: 93 items; [0] type (a hero's weapon 0-2, gear 4-8 for equipment slots 1-5, potions 100), [1] price, [2..6] values ([5] is the colour of its name). */
    static void items() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Weapons fill ids 0-29, ten tiers per hero, with id / 10 picking the name.
        String[] weapons = {"凌天剑", "雨丝环", "白泽角"};
        // Read with id / 10 for ids 30-79, so only entries 3-7 are used; the three blanks keep
        // those indexes in place.
        String[] gear = {"", "", "", "护心镜", "云纹甲", "踏风靴", "灵玉佩", "缚妖索"};
        // Potions take ids 80-92 in this order, each as {name, description}.
        String[][] potions = {{"回春丹", "回复30%气血"}, {"凝神丹", "回复30%法力"}, {"大还丹", "回复60%气血"},
            {"清心丹", "回复60%法力"}, {"九转丹", "回复气血和法力各50%"}, {"百草露", "全队回复30%气血"},
            {"玉露丹", "全队回复30%法力"}, {"仙灵散", "全队回复气血和法力各40%"}, {"续命丹", "回复100%气血"},
            {"灵泉水", "回复100%法力"}, {"金丹", "回复气血和法力各100%"}, {"天香露", "全队回复80%气血"},
            {"紫金丹", "全队回复气血和法力各80%"}};
        // {kind, percent} for the potion at the same position; the kind goes into the type bits
        // and the percent becomes the first value.
        int[][] potionStats = {{0, 30}, {1, 30}, {0, 60}, {1, 60}, {2, 50}, {4, 30}, {5, 30}, {6, 40}, {0, 100},
            {1, 100}, {2, 100}, {4, 80}, {6, 80}};
        // A short count, then each record as three UTF strings (name, category, description)
        // followed by seven shorts.
        out.writeShort(93);
        for (int id = 0; id < 93; id++) {
            int tier = id % 10;
            if (id < 80) {
                // Example: id 47 is gear[4] at tier 7, named 云纹甲8阶.
                String name = (id < 30 ? weapons[id / 10] : gear[id / 10]) + (tier + 1) + "阶";
                out.writeUTF(name);
                out.writeUTF(id < 30 ? "专属武器" : "装备");
                out.writeUTF("提升属性");
                // For id 47 this gives type 5, price 2200, then 94, 61, 700, 3 and 0; the fifth
                // value, tier / 2, rises by one every two tiers.
                int[] stats = {id < 30 ? id / 10 : id / 10 + 1, 100 + tier * 300, 10 + tier * 12, 5 + tier * 8, tier * 100, tier / 2, 0};
                for (int v : stats) {
                    out.writeShort(v);
                }
            } else {
                int[] p = potionStats[id - 80];
                out.writeUTF(potions[id - 80][0]);
                out.writeUTF("药品");
                out.writeUTF(potions[id - 80][1]);
                // The low byte keeps 100, bits 8-9 take kind & 3 and bit 14 takes kind & 4; for
                // 仙灵散 (kind 6) this is 100 | 0x200 | 0x4000 = 16996, which still fits the short.
                int type = 100 | (p[0] & 3) << 8 | (p[0] & 4) << 12;
                // Prices climb by 40 from 50, so 紫金丹 (id 92) costs 530; slot [5] is 1 for every
                // potion, where gear stores tier / 2.
                int[] stats = {type, 50 + (id - 80) * 40, p[1], 0, 0, 1, 0};
                for (int v : stats) {
                    out.writeShort(v);
                }
            }
        }
        write("/scene/XExpre.sys", bytes.toByteArray());
    }

    // mission flags: 0 always 0; 1-9 the story in scene 14; 10-19 scene 7; 20-29 scene 19; 30-39 other scenes;
    // 100-106 the world-map places (5 closed, 10 the portal); 178-180 the mini-games; 183-187 the dream world
    static final int FLAG_COUNT = 188;

    /** /scene/XMission.sys (the flags at a new game), XMissionList.sys (the task texts) and XBugbear.sys (the monsters). */
    static void missions() throws IOException {
        // Every flag starts at 0 except the two set just below.
        byte[] flags = new byte[FLAG_COUNT];
        flags[105] = 5;
        flags[106] = 10;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count goes out as a single byte ahead of the raw flags, so the file is 1 + 188 = 189
        // bytes.
        out.writeByte(flags.length);
        out.write(flags);
        write("/scene/XMission.sys", bytes.toByteArray());

        String[] tasks = {"主线：拜见凌霄山下的村长", "主线：与悠雨同行，穿过幽林", "主线：在古城寻找白泽的下落",
            "支线：打开凌霄山下的宝箱", "支线：在幽林通过挑战", "主线：前往仙阙"};
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        // A short count, then each task text as a UTF string, in list order.
        out.writeShort(tasks.length);
        for (String t : tasks) {
            out.writeUTF(t);
        }
        write("/scene/XMissionList.sys", bytes.toByteArray());

        // hp, attack, defence, speed rates, magic attack, magic defence, debuff skill, its chance %, height, exp, gold
        String[] names = {"山魈", "树妖", "蛇妖", "石精", "狐妖", "火灵", "冰魄", "骨魔", "妖王"};
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        out.writeShort(names.length);
        for (int n = 0; n < names.length; n++) {
            int boss = n == 8 ? 4 : 1;
            // HP is the one int in the record: n 0 gives 1500, and n 8 gives 1500 * 4 + 8 * 300 =
            // 8400.
            out.writeInt(1500 * boss + n * 300);
            // Eleven shorts in the order of the comment above; for n 3 they are 64, 19, 10, 10,
            // 48, 17, 8, 0, 40, 120, 70.
            int[] stats = {40 * boss + n * 8, 10 + n * 3, 10, 10, 30 * boss + n * 6, 8 + n * 3, n % 2 == 0 ? 5 : 8, 0, 40, 60 * boss + n * 20, 40 * boss + n * 10};
            for (int v : stats) {
                out.writeShort(v);
            }
            // Then the short 1, a short cycling through 80-84 with n, the short 30, the name, and
            // a closing short 0.
            out.writeShort(1);
            out.writeShort(80 + n % 5);
            out.writeShort(30);
            out.writeUTF(names[n]);
            out.writeShort(0);
        }
        write("/scene/XBugbear.sys", bytes.toByteArray());
    }

    /**
     * Used for animations whose actions all have the same frame count.
     */
    static int[] repeat(int n, int value) {
        int[] a = new int[n];
        java.util.Arrays.fill(a, value);
        return a;
    }

    /** One 24x24 tile a cell, tile 0 left empty. */
    static void tiles(String path, int[] colours) throws IOException {
        // Each colour gets a 24-pixel square; index 0 is skipped, so its cell stays transparent.
        BufferedImage img = new BufferedImage(24 * colours.length, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas(img);
        for (int i = 1; i < colours.length; i++) {
            g.setColor(new Color(colours[i]));
            // Index 6 is drawn as a circle and the others as full squares; 6 is also the
            // upper-layer value that trees get in SceneFile.write.
            if (i == 6) {
                g.fillOval(i * 24, 0, 24, 24);
            } else {
                g.fillRect(i * 24, 0, 24, 24);
            }
        }
        ImageIO.write(img, "png", file(path));
    }

    static File file(String path) {
        // Drops the leading '/' and creates any missing parent directories before anything writes;
        // a path without that '/' would lose its first character.
        File f = new File(ROOT, path.substring(1));
        f.getParentFile().mkdirs();
        return f;
    }

    static Graphics2D canvas(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        // With text antialiasing off, the glyphs come out as solid pixels without partly
        // transparent edges.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(FONT);
        return g;
    }

    /** A plain box in one colour with a darker rim and an optional centred label. */
    static void box(Graphics2D g, int x, int y, int w, int h, int rgb, String label) {
        g.setColor(new Color(rgb));
        g.fillRect(x, y, w, h);
        g.setColor(new Color(rgb).darker());
        // Width and height minus one keep the one-pixel rim inside the box, since drawRect covers
        // w + 1 by h + 1 pixels.
        g.drawRect(x, y, w - 1, h - 1);
        if (label != null) {
            g.setColor(Color.WHITE);
            int tw = g.getFontMetrics().stringWidth(label);
            // Centred across by the measured width; the baseline at h / 2 + 5 places 12-point text
            // near the vertical middle.
            g.drawString(label, x + (w - tw) / 2, y + h / 2 + 5);
        }
    }

    static void image(String path, int w, int h, int rgb, String label) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas(img);
        // With a null label, the image is just the colour with its rim.
        box(g, 0, 0, w, h, rgb, label);
        ImageIO.write(img, "png", file(path));
    }

    /** One text label a row, cells w x h, on a transparent sheet. */
    static void rows(String path, int w, int h, String[] labels, int rgb) throws IOException {
        // The sheet is h times the label count tall, and nothing fills the background, so only the
        // text is opaque.
        BufferedImage img = new BufferedImage(w, h * labels.length, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas(img);
        g.setColor(new Color(rgb));
        for (int i = 0; i < labels.length; i++) {
            int tw = g.getFontMetrics().stringWidth(labels[i]);
            // Centred across, with the baseline one pixel above the bottom of row i; a label wider
            // than w gets a negative x and is cut off at both sides.
            g.drawString(labels[i], (w - tw) / 2, i * h + h - 1);
        }
        ImageIO.write(img, "png", file(path));
    }

    /** Labels in a grid of w x h cells, a colour for each row. */
    static void grid(String path, int w, int h, String[][] labels, int[] colours) throws IOException {
        // The sheet width comes from the first row, so a longer later row is cut off at the right,
        // and colours needs one entry per row.
        BufferedImage img = new BufferedImage(w * labels[0].length, h * labels.length, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas(img);
        // The font size is capped at the cell height, for example 11 for the 11-pixel cells of
        // mainwords.png.
        g.setFont(FONT.deriveFont((float) Math.min(12, h)));
        for (int r = 0; r < labels.length; r++) {
            g.setColor(new Color(colours[r]));
            for (int c = 0; c < labels[r].length; c++) {
                int tw = g.getFontMetrics().stringWidth(labels[r][c]);
                g.drawString(labels[r][c], c * w + (w - tw) / 2, r * h + h - 1);
            }
        }
        ImageIO.write(img, "png", file(path));
    }

    /** Digits 0-9 and '/' in cells of w x h, left to right. */
    static void digits(String path, int w, int h, int rgb) throws IOException {
        // Eleven cells hold the ten digits and '/', so 14x18 cells give a 154x18 strip.
        BufferedImage img = new BufferedImage(w * 11, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas(img);
        // A bold monospaced font one point taller than the cell, with each glyph starting at the
        // left of its cell and its baseline on the bottom edge.
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, h + 1));
        g.setColor(new Color(rgb));
        String s = "0123456789/";
        for (int i = 0; i < s.length(); i++) {
            g.drawString(s.substring(i, i + 1), i * w, h);
        }
        ImageIO.write(img, "png", file(path));
    }

    /**
     * An animation: the file NAME holds u8 action count, a u8 frame count per action, s16 frame width,
     * s16 frame height; NAME.png has a row per action and a column per frame.
     */
    static void anim(String name, int[] frames, int w, int h, int rgb, String label) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // For the chest's {1, 4, 1}, the header is 3, 1, 4, 1 and then 24 and 24 as shorts: 8
        // bytes in all.
        out.writeByte(frames.length);
        // The longest action sets the column count and starts from 1, so an empty frames array
        // still yields a sheet one frame wide.
        int cols = 1;
        for (int f : frames) {
            out.writeByte(f);
            cols = Math.max(cols, f);
        }
        out.writeShort(w);
        out.writeShort(h);
        // The header file has no extension, and the sheet goes to the same name with .png added.
        write(name, bytes.toByteArray());
        BufferedImage img = new BufferedImage(w * cols, h * frames.length, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas(img);
        for (int a = 0; a < frames.length; a++) {
            for (int f = 0; f < frames[a]; f++) {
                // Even frames use the base colour and odd frames the brighter one with alpha
                // masked off, so neighbouring frames visibly alternate.
                int shade = (f % 2 == 0) ? rgb : new Color(rgb).brighter().getRGB() & 0xFFFFFF;
                // Every cell gets the same label, at column f and row a.
                box(g, f * w, a * h, w, h, shade, label);
            }
        }
        ImageIO.write(img, "png", file(name + ".png"));
    }

    /** A format-0 MIDI file that plays the notes once, a quarter note each. */
    static void midi(String path, int[] notes) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        // Delta 0, then a program change on channel 0 to program 0.
        track.write(new byte[] {0, (byte) 0xC0, 0});
        for (int n : notes) {
            // For each note: delta 0, note on at velocity 80, then a delta of 0x60 = 96 ticks (one
            // quarter at the header's 96 ticks per quarter) and a note off; 8 bytes each.
            track.write(new byte[] {0, (byte) 0x90, (byte) n, 80, 0x60, (byte) 0x80, (byte) n, 0});
        }
        // The end-of-track meta event, required as the last event of a track.
        track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        // Header chunk of length 6: format 0, one track, 96 ticks per quarter note.
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        // The chunk length is the byte count gathered above, for example 3 + 4 * 8 + 4 = 39 for a
        // four-note tune.
        out.writeInt(track.size());
        out.write(track.toByteArray());
        write(path, bytes.toByteArray());
    }

    /** GameConfig skips 20 bytes, then reads the screen size as a UTF string. */
    static void scnb() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Twenty zero bytes fill the span that is skipped, then the size string with its two-byte
        // length, so this .png file holds 29 bytes of data and no image.
        out.write(new byte[20]);
        out.writeUTF("240*320");
        write("/scnb.png", bytes.toByteArray());
    }

    static void write(String path, byte[] data) throws IOException {
        // Any earlier content of the file is replaced.
        FileOutputStream out = new FileOutputStream(file(path));
        out.write(data);
        out.close();
    }

    /** An event script: one command a byte, then its arguments (Battle.run reads them). */
    static class Script {
        /**
         * Commands pile up in call order and the stream is never reset, so each Script instance
         * makes one script.
         */
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        /**
         * Each argument is written as one byte, keeping only its low eight bits; flag 183 or item
         * 84 fit whole.
         */
        Script op(int... args) throws IOException {
            for (int a : args) {
                out.writeByte(a);
            }
            return this;
        }

        /**
         * Command 1, then the speaker and the text as UTF strings; the chest script passes an
         * empty speaker.
         */
        Script say(String who, String text) throws IOException {
            op(1);
            out.writeUTF(who);
            out.writeUTF(text);
            return this;
        }

        /**
         * Commands 2 to 19 have fixed layouts: one byte per argument, except gold and colour,
         * which write a four-byte int after the command byte.
         */
        Script flag(int f, int v) throws IOException { return op(2, f, v); }
        Script item(int id, int n) throws IOException { return op(3, id, n); }
        Script gold(int n) throws IOException { op(4); out.writeInt(n); return this; }
        Script task(int kind, int id) throws IOException { return op(5, kind, id); }
        Script join(int hero) throws IOException { return op(6, hero); }
        Script music(int id) throws IOException { return op(7, id); }
        Script shake(int frames) throws IOException { return op(8, frames); }
        Script pause(int frames) throws IOException { return op(9, frames); }
        /**
         * colour(-1) writes 0xFFFFFFFF; scene 14 uses it after colour(0x000000).
         */
        Script colour(int c) throws IOException { op(10); out.writeInt(c); return this; }
        Script scene(int id, int entrance) throws IOException { return op(11, id, entrance); }
        Script panel(int mode) throws IOException { return op(12, mode); }
        Script slot() throws IOException { return op(13); }
        Script challenge(int level) throws IOException { return op(14, level); }
        Script cg(int index) throws IOException { return op(15, index); }
        Script fight(int group) throws IOException { return op(16, group); }
        Script ending() throws IOException { return op(17); }
        Script buy(int item) throws IOException { return op(18, item); }
        Script skill(int index) throws IOException { return op(19, index); }

        byte[] done() throws IOException {
            // Command 0 ends the script; done() returns the bytes so far, so a second call would
            // append another 0.
            op(0);
            return bytes.toByteArray();
        }
    }

    /**
     * A scene file /scene/ID.map: name, music, weather, level, the tile layers (from a map drawn in text:
     * '#' wall, '.' grass, '=' path, '_' floor, '~' water, 'T' tree, 'H' house), entrances, people, chests,
     * roaming monsters, trigger rects, exit rects, absorb drops and the event scripts.
     */
    static class SceneFile {
        final int id;
        /**
         * One buffer per section, filled as builder calls arrive and copied into the file by
         * write() in a fixed order.
         */
        final ByteArrayOutputStream actors = new ByteArrayOutputStream(), chests = new ByteArrayOutputStream(),
            monsters = new ByteArrayOutputStream(), rects = new ByteArrayOutputStream(), exits = new ByteArrayOutputStream(),
            scripts = new ByteArrayOutputStream(), entrances = new ByteArrayOutputStream();
        /**
         * Each section's record count, written as one byte ahead of its buffer; nextIndex numbers
         * people and chests together from 1, in the order they are added.
         */
        int actorCount, chestCount, monsterCount, rectCount, exitCount, scriptCount, entranceCount, nextIndex = 1;
        String name;
        int music, weather, level;
        String[] map;

        /**
         * map holds one string per tile row, and every row is read as being as wide as the first.
         */
        SceneFile(int id, String name, int music, int weather, int level, String... map) {
            this.id = id;
            this.name = name;
            this.music = music;
            this.weather = weather;
            this.level = level;
            this.map = map;
        }

        SceneFile entrance(int tx, int ty, int dir) throws IOException {
            DataOutputStream out = new DataOutputStream(entrances);
            // Tile coordinates become the pixel point 12 across and 16 down inside the tile: tile
            // (12, 11) becomes (300, 280).
            out.writeShort(tx * 24 + 12);
            out.writeShort(ty * 24 + 16);
            out.writeByte(dir);
            entranceCount++;
            return this;
        }

        /**
         * Record: animation path, running index, pixel x at the tile centre, y 20 pixels into the
         * tile, layer, type, a zero byte, state, then the triple list.
         */
        private void actor(ByteArrayOutputStream to, String anim, int tx, int ty, int layer, int type, int state, int[] triples) throws IOException {
            DataOutputStream out = new DataOutputStream(to);
            out.writeUTF("/animationFile/" + anim);
            out.writeByte(nextIndex++);
            out.writeShort(tx * 24 + 12);
            out.writeShort(ty * 24 + 20);
            out.writeByte(layer);
            out.writeByte(type);
            out.writeByte(0);
            out.writeByte(state);
            triples(out, triples);
        }

        /** A person to talk to: each (flag, value, script) runs the script while the flag has that value. */
        SceneFile person(String anim, int tx, int ty, int... triples) throws IOException {
            // People are written with layer 3, type 1 and state 5.
            actor(actors, anim, tx, ty, 3, 1, 5, triples);
            actorCount++;
            return this;
        }

        /** A chest: closed while its flag is 0; touching it opens it and runs the script. */
        SceneFile chest(int tx, int ty, int flag, int script) throws IOException {
            // Chests draw from the same index counter as people; their single triple runs the
            // script while the flag is 0.
            actor(chests, "chest", tx, ty, 0, 10, 0, new int[] {flag, 0, script});
            chestCount++;
            return this;
        }

        SceneFile monster(int kind, int tx, int ty) throws IOException {
            // Monsters keep raw tile coordinates, one byte each after the kind, not pixel
            // positions.
            DataOutputStream out = new DataOutputStream(monsters);
            out.writeUTF("/animationFile/monster");
            out.writeByte(kind);
            out.writeByte(tx);
            out.writeByte(ty);
            monsterCount++;
            return this;
        }

        /** A rect of tiles that runs a script when the hero steps in (kind 0). */
        SceneFile trigger(int x0, int y0, int x1, int y1, int... triples) throws IOException {
            DataOutputStream out = new DataOutputStream(rects);
            // Both corners name tiles inside the rect, as exit(9, 17, 10, 17, ...) covers the two
            // path tiles, and a kind byte of 0 follows.
            out.write(new byte[] {(byte) x0, (byte) y0, (byte) x1, (byte) y1, 0});
            triples(out, triples);
            rectCount++;
            return this;
        }

        /** A rect of tiles that leads to another scene (0: the world map, entrance = its place). */
        SceneFile exit(int x0, int y0, int x1, int y1, int scene, int entrance) throws IOException {
            DataOutputStream out = new DataOutputStream(exits);
            // Six bytes (bounds, target scene, entrance), then a triple count of 0.
            out.write(new byte[] {(byte) x0, (byte) y0, (byte) x1, (byte) y1, (byte) scene, (byte) entrance});
            triples(out, new int[0]);
            exitCount++;
            return this;
        }

        SceneFile script(int number, Script script) throws IOException {
            // Closes the Script with its end command, then stores the number as a byte, the body
            // length as a short, and the body.
            byte[] body = script.done();
            DataOutputStream out = new DataOutputStream(scripts);
            out.writeByte(number);
            out.writeShort(body.length);
            out.write(body);
            scriptCount++;
            return this;
        }

        static void triples(DataOutputStream out, int[] triples) throws IOException {
            // The triple count goes out as one byte, then every value as a byte; a length that is
            // not a multiple of 3 still writes all values but counts only whole triples.
            out.writeByte(triples.length / 3);
            for (int t : triples) {
                out.writeByte(t);
            }
        }

        void write() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(name);
            out.writeByte(music);
            out.writeByte(weather);
            out.writeByte(level);
            // The width comes from the first row, so a shorter later row would make charAt throw.
            int w = map[0].length(), h = map.length;
            byte[][] ground = new byte[h][w], upper = new byte[h][w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // '.' and any unlisted character give ground 1, '=' gives 2 and '_' gives 3;
                    // the other symbols take the byte values shown.
                    switch (map[y].charAt(x)) {
                        case '#': ground[y][x] = (byte) 0x85; break;
                        case '=': ground[y][x] = 2; break;
                        case '_': ground[y][x] = 3; break;
                        case '~': ground[y][x] = (byte) 0x84; break;
                        case 'H': ground[y][x] = (byte) 0x87; break;
                        case 'T':
                            ground[y][x] = (byte) 0x81;
                            // A tree also sets upper tile 6 on its own cell and on the cell above
                            // it, so its top covers the row above; a tree in row 0 sets only its
                            // own cell.
                            upper[y][x] = 6;
                            if (y > 0) {
                                upper[y - 1][x] = 6;
                            }
                            break;
                        default: ground[y][x] = 1;
                    }
                }
            }
            // Width and height as single bytes, then the ground layer row by row, then the upper
            // layer in the same order.
            out.writeByte(w);
            out.writeByte(h);
            for (byte[] row : ground) {
                out.write(row);
            }
            for (byte[] row : upper) {
                out.write(row);
            }
            // The sections follow in this fixed order whatever order the builder calls came in,
            // each written as a count byte and then its records.
            out.writeByte(entranceCount);
            out.write(entrances.toByteArray());
            out.writeByte(actorCount);
            out.write(actors.toByteArray());
            out.writeByte(chestCount);
            out.write(chests.toByteArray());
            out.writeByte(monsterCount);
            out.write(monsters.toByteArray());
            out.writeByte(rectCount);
            out.write(rects.toByteArray());
            out.writeByte(exitCount);
            out.write(exits.toByteArray());
            // The same five bytes for every scene, between the exits and the scripts.
            out.write(new byte[] {2, 80, 1, 81, 1});
            out.writeByte(scriptCount);
            out.write(scripts.toByteArray());
            // Saved as /scene/ plus the id plus .map, for example /scene/14.map.
            MakeResources.write("/scene/" + id + ".map", bytes.toByteArray());
        }
    }

    /** A small map with a way out at the bottom, for the places that only need to be reached. */
    static final String[] FIELD = {
        "############",
        "#....T.....#",
        "#..........#",
        "#.T....T...#",
        "#..........#",
        "#....==....#",
        "#....==..T.#",
        "#....==....#",
        "#.T..==....#",
        "#....==....#",
        "#....==....#",
        "#....==....#",
        "#....==....#",
        "#....==....#",
        "#####==#####"};

    /**
     * World-map data comes first, then one SceneFile chain per scene; each chain ends in write()
     * and shares no state with the others.
     */
    static void scenes() throws IOException {
        // the world map: name, music, the mission flag of each of its 7 places
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("大地图");
        // After music byte 30 come two zero bytes and the place count 7, then flag numbers
        // 100-106, one per place in order.
        out.write(new byte[] {30, 0, 0, 7, 100, 101, 102, 103, 104, 105, 106});
        write("/scene/0.map", bytes.toByteArray());

        // 凌霄山下 is 20x18 tiles. Entrance 2 at (18, 8) sits next to the east exit at (19, 8), and
        // scene 7's west exit returns there. The first person runs script 1 while flag 1 is 0;
        // script 1 sets flag 1 to 1, so later talks run script 2. 悠雨 runs script 3 only while flag
        // 2 is 0, and script 3 sets that flag to 5. The trigger on (9..10, 13) and script 5 work
        // the same way through flag 4, so the trigger fires once.
        new SceneFile(14, "凌霄山下", 14, 2, 1,
            "####################",
            "#..T.....==.....T..#",
            "#........==........#",
            "#..HHH...==...T....#",
            "#..HHH...==........#",
            "#........==....~~~.#",
            "#.T......==....~~~.#",
            "#........==........#",
            "#===================",
            "#........==........#",
            "#...T....==.....T..#",
            "#........==........#",
            "#........==........#",
            "#.....T..==........#",
            "#........==........#",
            "#........==........#",
            "#........==........#",
            "#########==#########")
            .entrance(12, 11, 1).entrance(9, 15, 0).entrance(18, 8, 2)
            .person("npc", 6, 5, 1, 0, 1, 1, 1, 2)
            .person("hero02", 16, 12, 2, 0, 3)
            .person("npc", 15, 2, 0, 0, 6)
            .person("npc", 3, 9, 0, 0, 7)
            .person("npc", 2, 2, 0, 0, 8)
            .chest(17, 14, 3, 4)
            .monster(0, 4, 15).monster(1, 16, 10).monster(4, 3, 12)
            .trigger(9, 13, 10, 13, 4, 0, 5)
            .exit(9, 17, 10, 17, 0, 1).exit(19, 8, 19, 8, 7, 0)
            .script(1, new Script().say("村长", "楚凌天，你修为尽失，先在山下调养些时日吧。")
                .say("村长", "悠雨在镇子东边等你。这些丹药和盘缠你先拿着。")
                .item(80, 3).item(81, 2).gold(2000).task(0, 1).flag(1, 1)
                .say("村长", "这枚封天印也交给你，按0键可收服附近的妖物。").skill(0))
            .script(2, new Script().say("村长", "往东穿过幽林，便能到古城。一路小心。"))
            .script(3, new Script().say("悠雨", "凌天哥哥，我和你一起去！").join(1).flag(2, 5).flag(12, 1).task(1, 1))
            .script(4, new Script().say("", "打开宝箱，获得九转丹。").item(84, 1))
            .script(5, new Script().shake(20).pause(10).colour(0x000000).say("楚凌天", "好重的妖气……")
                .colour(-1).music(3).flag(4, 1))
            .script(6, new Script().say("修士", "我可以帮你修炼技能。").panel(1))
            .script(7, new Script().say("药商", "客官，来些丹药吧。").panel(3))
            .script(8, new Script().say("炼魂师", "一千两银子换一颗晶魂。").panel(2))
            .write();

        // 幽林 is 16x20. Its west exit at (0, 10) leads to scene 14's entrance 2, and scene 14's
        // east exit lands at entrance 0, (1, 10), here. 白泽 runs script 10 while flag 12 is 1,
        // which script 3 sets when 悠雨 joins, and runs script 15 while flag 12 is 0 or flag 10 is
        // 9. The keeper runs the challenge, script 12, while flag 178 is 0 and script 13 once it
        // is 1.
        new SceneFile(7, "幽林", 7, 1, 3,
            "################",
            "#..T......T....#",
            "#..............#",
            "#....T.........#",
            "#..........T...#",
            "#.T............#",
            "#......====....#",
            "#......=..=....#",
            "#..T...=..=..T.#",
            "#......=..=....#",
            "========..=....#",
            "#.........=....#",
            "#..T......=....#",
            "#.........=..T.#",
            "#.........=....#",
            "#.........=....#",
            "#....T....=....#",
            "#.........=....#",
            "#.........=....#",
            "##########=#####")
            .entrance(1, 10, 3).entrance(10, 17, 0)
            .person("hero03", 11, 4, 12, 1, 10, 12, 0, 15, 10, 9, 15)
            .person("npc", 4, 4, 0, 0, 11)
            .person("npc", 13, 14, 178, 0, 12, 178, 1, 13)
            .monster(1, 3, 15).monster(2, 13, 6).monster(5, 5, 17)
            .trigger(7, 7, 7, 9, 11, 0, 14)
            .exit(0, 10, 0, 10, 14, 2).exit(10, 19, 10, 19, 0, 0)
            .script(10, new Script().say("白泽", "我乃上古神兽白泽，愿助你一臂之力。").join(2).flag(10, 5).task(2, 1).task(0, 2))
            .script(15, new Script().say("白泽", "你的同伴呢？带上她再来找我。"))
            .script(11, new Script().say("赌客", "来试试手气？").slot())
            .script(12, new Script().say("守林人", "能接住落下的果子，便算你过关。").challenge(0))
            .script(13, new Script().say("守林人", "你已通过了我的挑战。"))
            .script(14, new Script().cg(0).flag(11, 1))
            .write();

        // Script 20 runs a fight with group 8, then sets flag 20 to 1 so this person afterwards
        // runs script 21, and resets flag 105 from the 5 that missions() gives it. The person at
        // (10, 7) runs script 22 while flag 6 is 0, and its buy(7) is the offer StoreTest plays
        // through.
        new SceneFile(19, "古城", 30, 0, 5,
            "##############",
            "#_____HH_____#",
            "#_____HH_____#",
            "#____________#",
            "#_HH______HH_#",
            "#_HH______HH_#",
            "#____________#",
            "#_____==_____#",
            "#_____==_____#",
            "#_____==_____#",
            "#_____==_____#",
            "######==######")
            .entrance(6, 9, 0).entrance(7, 9, 0)
            .person("npc", 6, 3, 20, 0, 20, 20, 1, 21)
            .person("npc", 10, 7, 6, 0, 22)
            .monster(3, 2, 8)
            .exit(6, 11, 7, 11, 0, 2)
            .script(20, new Script().say("妖将", "凡人也敢闯古城？受死吧！").fight(8)
                .say("妖将", "你……竟有如此修为……").flag(20, 1).flag(105, 0).flag(183, 1).task(2, 2))
            .script(21, new Script().say("楚凌天", "妖将已除，仙阙之路已开。"))
            .script(22, new Script().say("说书人", "天书下卷需在商城中开启，开启后方知后事。").buy(7))
            .write();

        // Scenes on FIELD share its 12x15 layout, with entrances in row 12 and an exit on the two
        // path tiles of row 14; here that exit returns to world-map place 5.
        new SceneFile(6, "仙阙", 30, 2, 8, FIELD).entrance(5, 12, 0).entrance(6, 12, 0)
            .person("npc", 5, 2, 30, 0, 30)
            .exit(5, 14, 6, 14, 0, 5)
            .script(30, new Script().say("仙人", "尘缘已了，随我去吧。").ending())
            .write();
        // The trigger on (5..6, 6) runs script 31 only while flag 31 is 0, and script 31 sets that
        // flag to 1, so the CG page shows once.
        new SceneFile(15, "镜湖", 7, 0, 4, FIELD).entrance(5, 12, 0).entrance(6, 12, 0)
            .trigger(5, 6, 6, 6, 31, 0, 31)
            .monster(6, 3, 9)
            .exit(5, 14, 6, 14, 0, 3)
            .script(31, new Script().cg(1).flag(31, 1))
            .write();
        new SceneFile(24, "妖洞", 3, 0, 6, FIELD).entrance(5, 12, 0)
            .monster(5, 3, 4).monster(7, 8, 9)
            .exit(5, 14, 6, 14, 0, 4).write();
        // 荒原 and 传送阵 both return to world-map place 6.
        new SceneFile(33, "荒原", 3, 1, 7, FIELD).entrance(5, 12, 0)
            .monster(4, 8, 4)
            .exit(5, 14, 6, 14, 0, 6).write();
        new SceneFile(13, "传送阵", 30, 0, 7, FIELD).entrance(5, 12, 0)
            .exit(5, 14, 6, 14, 0, 6).write();
        // the dream world (screen 12): the right soft key leads back, so they need no exit
        new SceneFile(23, "梦境·云海", 7, 2, 9, FIELD).entrance(5, 12, 0).entrance(6, 10, 0)
            .monster(2, 3, 4).write();
        // With flag 0 as its condition, the flower fairy runs script 40 every time she is spoken
        // to.
        new SceneFile(21, "梦境·花谷", 14, 0, 9, FIELD).entrance(5, 12, 0).entrance(6, 10, 0)
            .person("npc", 8, 4, 0, 0, 40)
            .script(40, new Script().say("花仙", "梦中也有挑战。").challenge(1))
            .monster(1, 3, 4).write();
        // Three entrances, the most of any dream scene; the last two dream scenes have one each.
        new SceneFile(2, "梦境·冰原", 7, 0, 9, FIELD).entrance(5, 12, 0).entrance(6, 10, 0).entrance(5, 8, 0)
            .monster(6, 3, 4).write();
        new SceneFile(38, "梦境·火山", 3, 0, 9, FIELD).entrance(5, 12, 0)
            .monster(5, 3, 4).write();
        new SceneFile(37, "梦境·星空", 30, 1, 9, FIELD).entrance(5, 12, 0)
            .monster(7, 3, 4).write();
    }
}
