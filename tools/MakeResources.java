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
    static final File ROOT = new File("src/main/resources");
    static final Font FONT = new Font("WenQuanYi Zen Hei", Font.PLAIN, 12);

    public static void main(String[] args) throws Exception {
        // start, loading and main menu
        image("/logo/logo0.png", 176, 60, 0xC05000, "示例工作室");
        anim("/animationFile/logo", new int[] {12}, 120, 60, 0xFF9000, "释天封魔录");
        for (String n : new String[] {"maogazi", "maogazi1", "maogazi2", "maogazi3"}) {
            anim("/animationFile/" + n, new int[] {4, 4}, 32, 32, 0x71151E, null);
        }
        image("/mainmenu/bgUp.png", 240, 320, 0x10284A, "释天封魔录-凌霄决");
        image("/mainmenu/arrow.png", 10, 10, 0xECD45C, null);
        rows("/mainmenu/text.png", 55, 13, new String[] {"开始游戏", "读取记录", "游戏中心", "游戏设置", "游戏帮助", "关于游戏", "退出游戏", "", "QQ"}, 0xECD45C);
        image("/CG/lizi2.png", 20, 9, 0xFFE9A0, null);
        image("/more/0.png", 170, 110, 0x335577, "精彩推荐 1");
        image("/more/1.png", 170, 110, 0x557733, "精彩推荐 2");
        image("/power/1.png", 50, 20, 0x444444, "QQ");
        digits("/gamemenu/6.png", 5, 7, 0xFFFFFF);
        anim("/animationFile/hikari", new int[] {6, 6}, 24, 24, 0xFFFF80, null);
        image("/gamemenu/19.png", 40, 20, 0xECD45C, null);
        midi("/1.mid", new int[] {60, 64, 67, 72, 67, 64});
        scnb();
    }

    static File file(String path) {
        File f = new File(ROOT, path.substring(1));
        f.getParentFile().mkdirs();
        return f;
    }

    static Graphics2D canvas(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(FONT);
        return g;
    }

    /** A plain box in one colour with a darker rim and an optional centred label. */
    static void box(Graphics2D g, int x, int y, int w, int h, int rgb, String label) {
        g.setColor(new Color(rgb));
        g.fillRect(x, y, w, h);
        g.setColor(new Color(rgb).darker());
        g.drawRect(x, y, w - 1, h - 1);
        if (label != null) {
            g.setColor(Color.WHITE);
            int tw = g.getFontMetrics().stringWidth(label);
            g.drawString(label, x + (w - tw) / 2, y + h / 2 + 5);
        }
    }

    static void image(String path, int w, int h, int rgb, String label) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas(img);
        box(g, 0, 0, w, h, rgb, label);
        ImageIO.write(img, "png", file(path));
    }

    /** One text label a row, cells w x h, on a transparent sheet. */
    static void rows(String path, int w, int h, String[] labels, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h * labels.length, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas(img);
        g.setColor(new Color(rgb));
        for (int i = 0; i < labels.length; i++) {
            int tw = g.getFontMetrics().stringWidth(labels[i]);
            g.drawString(labels[i], (w - tw) / 2, i * h + h - 1);
        }
        ImageIO.write(img, "png", file(path));
    }

    /** Digits 0-9 and '/' in cells of w x h, left to right. */
    static void digits(String path, int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w * 11, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas(img);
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
        out.writeByte(frames.length);
        int cols = 1;
        for (int f : frames) {
            out.writeByte(f);
            cols = Math.max(cols, f);
        }
        out.writeShort(w);
        out.writeShort(h);
        write(name, bytes.toByteArray());
        BufferedImage img = new BufferedImage(w * cols, h * frames.length, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas(img);
        for (int a = 0; a < frames.length; a++) {
            for (int f = 0; f < frames[a]; f++) {
                int shade = (f % 2 == 0) ? rgb : new Color(rgb).brighter().getRGB() & 0xFFFFFF;
                box(g, f * w, a * h, w, h, shade, label);
            }
        }
        ImageIO.write(img, "png", file(name + ".png"));
    }

    /** A format-0 MIDI file that plays the notes once, a quarter note each. */
    static void midi(String path, int[] notes) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        track.write(new byte[] {0, (byte) 0xC0, 0});
        for (int n : notes) {
            track.write(new byte[] {0, (byte) 0x90, (byte) n, 80, 0x60, (byte) 0x80, (byte) n, 0});
        }
        track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        out.writeInt(track.size());
        out.write(track.toByteArray());
        write(path, bytes.toByteArray());
    }

    /** GameConfig skips 20 bytes, then reads the screen size as a UTF string. */
    static void scnb() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[20]);
        out.writeUTF("240*320");
        write("/scnb.png", bytes.toByteArray());
    }

    static void write(String path, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file(path));
        out.write(data);
        out.close();
    }
}
