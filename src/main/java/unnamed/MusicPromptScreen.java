/*
 * Shows a startup logo sequence, then asks whether to play music, storing the answer in
 * GameConfig.musicOn and switching to screen 3. update counts frames, and render picks the phase
 * from that count: an orange logo card, then an animated logo on white, then the yes/no prompt.
 * Key presses are ignored until the prompt is up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MusicPromptScreen extends Screen {
	
	public MusicPromptScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final boolean onEnter() {
		// Loads resources only while enterStep is 0, returning true; any other step is just
		// incremented and reports false.
		switch (enterStep) {
		case 0:
			frame = -1;
			logoImages = new Image[2];
			logoImages[0] = GameUtil.loadImage("/logo/logo0.png");
			logoAnimation = new AnimationSprite("/animationFile/logo", 0);
			return true;
		}
		enterStep++;
		return false;
	}

	public final void render(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// Frames below 20 show the static logo, and frames 20 to 54 show the animation, advanced
		// once per drawn frame.
		if (frame < 55) {
			if (frame < 20) {
				g.setColor(0xFF9000);
				g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.drawImage(logoImages[0], GameConfig.centerX, GameConfig.centerY - 88, Graphics.HCENTER | Graphics.TOP);
			} else {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				logoAnimation.draw(g, GameConfig.centerX, GameConfig.centerY - 20);
				logoAnimation.advance();
			}
			return;
		}
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0x71151E);
		g.setFont(GameUtil.font);
		g.drawString("是否开启音乐", GameConfig.centerX, GameConfig.centerY, Graphics.HCENTER | Graphics.TOP);
		g.drawString("是", 0, GameConfig.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("否", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
	}

	public final void update() {
		frame++;
	}

	public final void onKey(int key) {
		// Keys are accepted only from one frame after the prompt first appears.
		if (frame <= 55) {
			return;
		  } 
		// Mapped code -6 turns music on and -7 turns it off, pairing with the left and right
		// corner labels; any other key leaves the screen unchanged.
		switch(KeyMapper.mapKey(key)) {
		case -6: 
			GameConfig.musicOn=true;
			break;
		case -7: 
			GameConfig.musicOn=false;
			break;
		default:
			return;
		}
		canvas.switchScreen(3);
		frame = 1;
	}

	public final void onKeyReleased(int key) {

	}

	public final void release() {
		for (int i = 0; i < logoImages.length; i++) {
			logoImages[i] = null;
		}
		logoImages = null;
		if (logoAnimation != null) {
			logoAnimation.dispose();
			logoAnimation = null;
		}
		System.gc();
	}

	private int frame = 0;

	private Image[] logoImages = null;

	private AnimationSprite logoAnimation = null;

}
