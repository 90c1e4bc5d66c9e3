/*
 * Sprite with buff, alive, selected and visible state; draw does nothing unless a subclass
 * overrides it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Panel extends AnimationSprite {
    public Buff[] buffs;
    public boolean alive;
    public boolean selected = false;
    public boolean visible = false;

    public Panel(String imagePath, int palette) {
        super(imagePath, palette);
    }

    public void draw(BuffManager buffManager, Graphics g) {
    }
}
