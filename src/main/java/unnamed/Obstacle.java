/*
 * A small moving obstacle: it drifts by its velocity each tick, takes a new random velocity
 * whenever its timer reaches life, and respawns near the bottom of the screen after leaving the
 * left, right or top edge. Its type sets both its square size and which cell of a shared sprite
 * strip draw shows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Obstacle {

    // Fields
    public int x;
    public int y;
    public int dx;
    public int dy;
    /**
     * Ticks since the velocity was last chosen; update compares it with life.
     */
    public int timer;
    public int life;
    public int type;
    /**
     * Follows type: 9, 7 or 4 pixels square.
     */
    public int width;
    public int height;

    // Constructor
    public Obstacle(int x, int y, int dx, int dy, int life, int type) {
        // With everything zeroed first, a type other than 0, 1 or 2 leaves a 0×0 size.
        this.x = 0;
        this.y = 0;
        this.dx = 0;
        this.dy = 0;
        this.timer = 0;
        this.life = 0;
        this.type = 0;
        this.width = 0;
        this.height = 0;
        
        this.x      = x;
        this.y      = y;
        this.dx     = dx;
        this.dy     = dy;
        this.life   = life;
        this.timer  = 0;
        this.type   = type;
        switch (type) {
            case 0:
                width  = 9;
                height = 9;
                break;

            case 1:
                width  = 7;
                height = 7;
				break;

            case 2:
                width  = 4;
                height = 4;
				break;
        }
    }

    // Updates Obstacle's state
    public final void update() {
        x += dx;
        y += dy;
        timer++;
        // Respawn runs before the life check and resets timer, so the check below sees the fresh
        // timer and life.
        if (isOutOfBounds()) {
            respawn();
        }
        // Uses ==, so timer must land exactly on life; a new velocity and life are drawn and the
        // timer restarts.
        if (timer == life) {
            dx     = GameUtil.randomRange(-3, 3);
            dy     = GameUtil.randomRange(-2, -5);
            life   = GameUtil.randomRange(2, 50);
            timer  = 0;
        }
    }

    // Pushes the obstacle upward and sideways, away from the center
    public final void reset() {
        // Side is chosen against GameConfig.centerX; the push is applied at once as a jump and
        // remains the velocity until update next changes it.
        if (x < GameConfig.centerX) {
            dx  = -30;
        } else {
            dx  = 30;
        }
        dy  = -15;
        x  += dx;
        y  += dy;
    }

    // Restarts the obstacle at a random position near the bottom with a random type
    private void respawn() {
        x      = GameUtil.randomRange(50, 250);
        y      = GameUtil.randomRange(280, 320);
        dx     = GameUtil.randomRange(-3, 3);
        dy     = GameUtil.randomRange(-2, -5);
        life   = GameUtil.randomRange(2, 50);
        timer  = 0;
        // The type is drawn again, so size and sprite cell can change on each respawn.
        type   = GameUtil.randomBelow(3);
        switch (type) {
            case 0:
                width  = 9;
                height = 9;
                break;

            case 1:
                width  = 7;
                height = 7;
                break;

            case 2:
                width  = 4;
                height = 4;
                break;
        }
    }

    // Checks if Obstacle is outside the boundaries of the screen
    private boolean isOutOfBounds() {
        // There is no bottom test, so an obstacle below the screen is kept. Example: width 9 at x
        // = -9 gives 0 <= 0, so it counts as out.
        if (x + width <= 0)
            return true;
        if (x >= GameConfig.screenWidth)
            return true;
        return y + height <= 0;
    }

    // Draws the part of the sprite strip that matches the obstacle's type
    public final void draw(Graphics g, Image image) {
        // The clip limits drawing to the obstacle's box; shifting the image left by 0, 9 or 16
        // exposes the cell for type 0, 1 or 2, cells 9, 7 and 4 wide laid side by side. The clip
        // is still set when draw returns.
        g.setClip(x, y, width, height);
        switch (type) {
            case 0:
                g.drawImage(image, x, y, 0);
				break;

            case 1:
                g.drawImage(image, x - 9, y, 0);
				break;

            case 2:
                g.drawImage(image, x - 16, y, 0);
				break;
        }
    }	
}
