/*
 * Loads an animation descriptor and a sprite sheet, then steps through frames and draws each one
 * with its bottom-centre at a point. The descriptor gives an action count, a frame count per
 * action, and the frame width and height. The constructor reads the descriptor stream and the
 * image. setState picks a row of the sheet and restarts at frame 0, advance steps within that row
 * and flags each completed loop, and draw picks the grid cell from state and frame. screenX and
 * screenY feed draw, hitTest and shift.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画精灵: 读取 /animationFile/NAME (动作数, 每个动作的帧数, 帧宽, 帧高),
 * 图片 NAME.png 每行一个动作, 每列一帧; 以 (x, y) 为底边中点绘制
 */
public class AnimationSprite {
	public String name = null;
	public int index = 0;
	public int screenX = 0;
	public int screenY = 0;
	public boolean active = true;
	public boolean visible = true;
	public boolean ready = false;
	public int layer = 0;
	public int depth = 0;
	public int state = 0;	// 当前动作
	public int frame = 0;	// 当前帧
	public int stage = 0;
	public int width = 0;	// 帧宽
	public int height = 0;	// 帧高
	/**
	 * Defaults to one action of one frame, so frameCount and draw still work when the descriptor
	 * cannot be read.
	 */
	private int[] frameCounts = { 1 };
	private boolean finished = false;
	private Image image = null;

	public AnimationSprite(String name, int index) {
		this.name = name;
		this.index = index;
		try {
			// On any read failure the defaults stay, a message is printed, and the image is still
			// loaded below.
			InputStream in = getClass().getResourceAsStream(name);
			DataInputStream dis = new DataInputStream(in);
			frameCounts = new int[dis.readUnsignedByte()];
			for (int i = 0; i < frameCounts.length; i++) {
				frameCounts[i] = dis.readUnsignedByte();
			}
			width = dis.readShort();
			height = dis.readShort();
			dis.close();
		} catch (Exception e) {
			System.out.println("no animation " + name);
		}
		image = GameUtil.loadImage(name + ".png");
	}

	public void setState(int state) {
		this.state = state;
		frame = 0;
		finished = false;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	private int frameCount() {
		// The state wraps modulo the action count, so state 5 with 3 actions uses row 2.
		return frameCounts[state % frameCounts.length];
	}

	/** 前进一帧; 当前动作播完的那一帧返回 true, 然后从头循环 */
	public boolean advance() {
		if (++frame < frameCount()) {
			return false;
		}
		frame = 0;
		finished = true;
		return true;
	}

	/** 从上次 setState 起, 当前动作是否已播完一遍 */
	public boolean isFinished() {
		return finished;
	}

	public void draw(Graphics g) {
		draw(g, screenX, screenY);
	}

	public void draw(Graphics g, int x, int y) {
		if (image != null) {
			GameUtil.drawGridCell(g, image, state % frameCounts.length, frame % frameCount(), x - width / 2, y - height, width, height);
		}
	}

	public boolean updateVisibility() {
		visible = active;
		return visible;
	}

	/** 屏幕上的点是否落在当前帧的范围内 */
	public boolean hitTest(int px, int py) {
		// The horizontal range is half-open and the vertical range is inclusive; for width 5 at x
		// 100, x runs 98 through 102.
		return px >= screenX - width / 2 && px < screenX + (width + 1) / 2 && py >= screenY - height && py <= screenY;
	}

	public void shift(int dir, int dist) {
		// Direction 0 moves up, 1 down, 2 left and 3 right in screen coordinates; any other value
		// leaves the position unchanged.
		switch (dir) {
		case 0:
			screenY -= dist;
			break;
		case 1:
			screenY += dist;
			break;
		case 2:
			screenX -= dist;
			break;
		case 3:
			screenX += dist;
		}
	}

	public void dispose() {
		image = null;
	}
}
