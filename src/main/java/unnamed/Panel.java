package unnamed;

import javax.microedition.lcdui.Graphics;

public class Panel extends AnimationSprite {
    public Entity[] children;
    public boolean enabled;
    public boolean focused = false;
    public boolean visible = false;

    public Panel(String imagePath, int palette) {
        super(imagePath, palette);
    }

    public void draw(BuffManager buffManager, Graphics g) {
    }
}
