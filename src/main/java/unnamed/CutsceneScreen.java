/*
 * Plays the intro cutscene as a tick-driven state machine: update advances state and edits shared
 * buffers, and render draws whatever the current state implies. onEnter must run first, since it
 * loads the frames, fonts and character images, builds the per-pixel ARGB copies that the
 * cross-fades edit in place, and starts the music. The camera pans over the first frame, then
 * character portraits cross-fade by rewriting alpha bytes, and full-screen fades reuse one 240×20
 * overlay strip. Later states release images once nothing draws them, and the final state switches
 * the game to screen 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CutsceneScreen extends Screen {
	
	// Fields
	public GameCanvas game; 
	/**
	 * Shared overlay opacity, 0 to 255; fade states step it by 20 and write it into the alpha byte
	 * of every pixels entry.
	 */
	public int   alpha;
	/**
	 * Draw position of the panned or sliding image; during the pan it is the negated top-left
	 * corner of the view inside frames[0].
	 */
	public int   offsetX;
	public int   offsetY;
	/**
	 * Current step of the cutscene; 100 is a short pause that then jumps to nextState.
	 */
	public int   state;
	/**
	 * Camera step in pixels per tick; moveCamera adds 3 after every call, so each pan accelerates.
	 */
	public int   speed;
	/**
	 * Tick counter for holds and pauses; most states zero it as they finish.
	 */
	public int   counter;
	public int   nextState;
	public Image frames[];		/* background images */
	public Image objs[];		/* character images */
	public Image fonts[];		/* font images */
	/**
	 * One 240×20 ARGB strip (4800 ints) that render draws 16 times to cover a 240×320 screen.
	 */
	public int   pixels[];
	/**
	 * Editable ARGB copies of the four objs images, same indexes, rewritten by the cross-fades.
	 */
	public int   pixelDatas[][];
	/**
	 * Camera targets in frames[0] coordinates, one per pan state 0 to 4; moveCamera centers the
	 * 240×320 view on each.
	 */
	public int   interestPoints[][] = {
		{ 280, 80  }, 
		{ 470, 165 }, 
		{ 155, 338 }, 
		{ 230, 620 }, 
		{ 542, 493 },
	};

	// Constructor
	public CutsceneScreen(GameCanvas game) {
		this.game = null;
		state = 0;
		speed = 5;
		counter = 0;
		nextState = 0;
		pixels = new int[4800];
		pixelDatas = new int[4][];
		this.game = game;
	}

	// Initializes the Screen state
	public final boolean onEnter() {
		// 0x00FFFFFF is white with zero alpha, so the overlay starts fully see-through.
		for (int i = 0; i < 4800; i++) {
			pixels[i] = 0xffffff;
		}
		frames = new Image[5];
		for (int i = 0; i < 5; i++) {
			frames[i] = GameUtil.loadImage("/animation/animation" + (i + 1) + ".png");
		}
		objs = new Image[4];
		fonts = new Image[3];
		for (int fontIndex = 0; fontIndex < 3; fontIndex++) {
			fonts[fontIndex] = GameUtil.loadImage("/animation/font" + fontIndex + ".png");
		}
		// Get the pixels datas of the Images
		objs[0] = GameUtil.loadImage("/animationFile/ap2.png");
		// getRGB fills row-major with scan length equal to the width, so the index of a pixel is y
		// * width + x.
		pixelDatas[0] = new int[objs[0].getWidth() * objs[0].getHeight()];
		objs[0].getRGB(pixelDatas[0], 0, objs[0].getWidth(), 0, 0, objs[0].getWidth(), objs[0].getHeight());
		objs[1] = GameUtil.loadImage("/animationFile/ap1.png");
		pixelDatas[1] = new int[objs[1].getWidth() * objs[1].getHeight()];
		objs[1].getRGB(pixelDatas[1], 0, objs[1].getWidth(), 0, 0, objs[1].getWidth(), objs[1].getHeight());
		objs[2] = GameUtil.loadImage("/animationFile/ap8.png");
		pixelDatas[2] = new int[objs[2].getWidth() * objs[2].getHeight()];
		objs[2].getRGB(pixelDatas[2], 0, objs[2].getWidth(), 0, 0, objs[2].getWidth(), objs[2].getHeight());
		objs[3] = GameUtil.loadImage("/animationFile/ap6.png");
		pixelDatas[3] = new int[objs[3].getWidth() * objs[3].getHeight()];
		objs[3].getRGB(pixelDatas[3], 0, objs[3].getWidth(), 0, 0, objs[3].getWidth(), objs[3].getHeight());
		// White pixels of the first image become fully transparent
		for (int dataIndex = 0; dataIndex < pixelDatas[0].length; dataIndex++) {
			// Pure-white pixels get alpha 0; the fade loops in update skip any pixel whose RGB is
			// white, so these stay invisible.
			if ((pixelDatas[0][dataIndex] & 0xffffff) == 16777215) {
				pixelDatas[0][dataIndex] = 0xffffff;
			}
		}
		// The other images start fully transparent
		for (int objIndex = 1; objIndex < 4; objIndex++) {
			for (int dataIndex = 0; dataIndex < pixelDatas[objIndex].length; dataIndex++) {
				// Clearing the alpha byte keeps each colour but hides the pixel until a fade
				// raises it.
				pixelDatas[objIndex][dataIndex] = pixelDatas[objIndex][dataIndex] & 0xffffff;
			}
		}
		GameConfig.music.musicFile = "100.mid";
		Battle.tick = 0;
		// Music plays only when enabled in GameConfig.
		if (GameConfig.musicOn) {
			GameConfig.music.setLoopCount(-1);
			GameConfig.music.play();
		}
		return true;
	}

	// Screen's logic 
	public final void update() {
		// Local, so it starts false each tick; set when a cross-fade pixel reaches its alpha
		// bound.
		boolean allBlack = false;
		switch (state) {
			// camera moves over the points of interest
			case 0: 
				// Each pan state indexes interestPoints by its own number; on arrival it parks in
				// 100 and resets speed to 8 for the next pan.
				if (moveCamera(interestPoints[state][0], interestPoints[state][1])) {
					state = 100;
					nextState = 1;
					speed = 8;
				} 
				break;

			case 1:
				if (moveCamera(interestPoints[state][0], interestPoints[state][1])) {
					state = 100;
					nextState = 2;
					speed = 8;
				}
				break;

			case 2:
				if (moveCamera(interestPoints[state][0], interestPoints[state][1])) {
					state = 100;
					nextState = 3;
					speed = 8;
				}
				break;

			case 3:
				if (moveCamera(interestPoints[state][0], interestPoints[state][1])) {
					state = 100;
					nextState = 4;
					speed = 8;
				} 
				break;

			case 4:
				if (moveCamera(interestPoints[state][0], interestPoints[state][1])) {
					// The last pan leaves speed alone, as state 5 does not move the camera.
					state = 100;
					nextState = 5;
				} 
				break;

			case 5:
				// Fades the white overlay in over 13 ticks: 20, 40, ... 260 clamps to 255. offsetX
				// is then set so objs[0] starts with its right edge at the screen's right edge for
				// the slide in state 7.
				alpha += 20;
				if (alpha >= 255) {
					alpha = 255;
					offsetX = GameConfig.screenWidth - objs[0].getWidth();
					state++;
				}
				for (int i = 0; i < pixels.length; i++) {
					pixels[i] = alpha << 24 | 0xffffff;
				}
				break;
			
			// short pause before moving on to the next state
			case 100: 
				// Not reset here, but only this state touches counter during the pans, so starting
				// at 0 each pause lasts exactly 3 ticks.
				counter++;
				if (counter % 3 == 0) {
					state = nextState;
				}
				break;

			case 6:
				// Fades the white overlay out over frames[1]: 255, 235, ... 15, -5 clamps to 0
				// after 13 ticks.
				alpha -= 20;
				if (alpha < 0) {
					alpha = 0;
					state++;
					counter = 0;
				}
				for (int i = 0; i < pixels.length; i++) {
					pixels[i] = alpha << 24 | 0xffffff;
				}
				break;

			// character slides in toward the left edge
			case 7: 
				// Moves half the remaining distance each tick; precedence makes this (offsetX - 0)
				// >> 1. From 100: 50, 25, 13, 7, 4, 2, then 2 >> 1 == 1 snaps to 0.
				if (offsetX - 0 >> 1 == 1) {
					offsetX = 0;
					state++;
				} else {
					offsetX -= offsetX - 0 >> 1;
				} 
				break;
			
			// cross-fade from the first character image to the second
			case 8: 
				counter++;
				// Waits 10 ticks, then each tick lowers the non-white pixels of image 0 and raises
				// those of image 1 by 20 alpha; from 255 and 0, both reach their bounds on the
				// 13th step.
				if (counter > 10) {
					for (int i = 0; i < pixelDatas[0].length; i++) {
						if ((pixelDatas[0][i] & 0xffffff) != 16777215) {
							int alpha = pixelDatas[0][i] >> 24 & 0xff; 			// Gets the alpha value
							int color = pixelDatas[0][i] & 0xffffff; 			// Gets the color value
							alpha -= 20; 										// Decreases the alpha value
							if (alpha <= 0) {
								alpha = 0;
								// A single pixel reaching its bound is enough to end the fade.
								allBlack = true;
							}
							pixelDatas[0][i] = alpha << 24 | color; 			// Deletes the previous alpha value; then, sets the new alpha value 
						} 
					}

					for (int i = 0; i < pixelDatas[1].length; i++) {
						if ((pixelDatas[1][i] & 0xffffff) != 16777215) {
							int alpha = pixelDatas[1][i] >> 24 & 0xff;			// Gets the alpha value
							int color = pixelDatas[1][i] & 0xffffff;			// Gets the color value
							alpha += 20; 										// Increases the alpha value
							if (alpha >= 255) {
								alpha = 255;
								allBlack = true;
							}
							pixelDatas[1][i] = alpha << 24 | color;				// Deletes the previous alpha value; then, sets the new alpha value 
						} 
					}
					if (allBlack) {
						counter = 0;
						// Adding 2 skips state 9, so the next tick holds in state 10 with counter
						// back at 0.
						state += 2;
					} 
				}
				break;

			case 10: 
				counter++;
				// Holds the second portrait for 10 ticks.
				if (counter == 10) {
					counter = 0;
					state++;
				}
				break;

			// cross-fade from the second character image to the third
			case 11: 
				counter++;
				// Same cross-fade as state 8, from image 1 to image 2, but with no initial wait;
				// the counter value is dropped when the fade ends.
				for (int i = 0; i < pixelDatas[1].length; i++) {
					if ((pixelDatas[1][i] & 0xffffff) != 16777215) {
						int alpha = pixelDatas[1][i] >> 24 & 0xff;
						int color = pixelDatas[1][i] & 0xffffff;
						alpha -= 20;
						if (alpha <= 0) {
							alpha = 0;
							allBlack = true;
						}
						pixelDatas[1][i] = alpha << 24 | color;
					} 
				}

				for (int i = 0; i < pixelDatas[2].length; i++) {
					if ((pixelDatas[2][i] & 0xffffff) != 16777215) {
						int alpha = pixelDatas[2][i] >> 24 & 0xff;
						int color = pixelDatas[2][i] & 0xffffff;
						alpha += 20;
						if (alpha >= 255) {
							alpha = 255;
							allBlack = true;
						}
						pixelDatas[2][i] = alpha << 24 | color;
					} 
				}

				if (allBlack) {
					counter = 0;
					state += 2;
				} 
				break;

			case 13: 
				counter++;
				if (counter == 10) {
					state++;
					counter = 0;
				} 
				break;

			// cross-fade from the third character image to the fourth
			case 14: 
				counter++; 
				// Same cross-fade again, from image 2 to image 3.
				for (int i = 0; i < pixelDatas[2].length; i++) {
					if ((pixelDatas[2][i] & 0xffffff) != 16777215) {
						int alpha = pixelDatas[2][i] >> 24 & 0xff;
						int color = pixelDatas[2][i] & 0xffffff;
						alpha -= 20;
						if (alpha <= 0) {
							alpha = 0;
							allBlack = true;
						}
						pixelDatas[2][i] = alpha << 24 | color;
					} 
				}

				for (int i = 0; i < pixelDatas[3].length; i++) {
					if ((pixelDatas[3][i] & 0xffffff) != 16777215) {
						int alpha = pixelDatas[3][i] >> 24 & 0xff;
						int color = pixelDatas[3][i] & 0xffffff;
						alpha += 20;
						if (alpha >= 255) {
							alpha = 255;
							allBlack = true;
						}
						pixelDatas[3][i] = alpha << 24 | color;
					} 
				}
				
				if (allBlack) {
					counter = 0;
					state += 2;
				} 
				break;

			case 16:
				counter++;
				// After 15 ticks the overlay turns transparent black (all zero) so state 17 can
				// fade to black from alpha 0.
				if (counter == 15) {
					state++;
					for (int i = 0; i < pixels.length; i++) {
						pixels[i] = 0;
						alpha = 0;
					}
				} 
				break;

			// fade to black and release the character images
			case 17:
				// Fades to black over 13 ticks; once opaque, the portraits, their pixel copies,
				// the fonts and frames[1] are dropped, since no later state draws them.
				alpha += 20;
				if (alpha > 255) {
					alpha = 255;
					state++;
					for (int i = 0; i < objs.length; i++) {
						objs[i] = null;
						pixelDatas[i] = null;
					}
					for (int j = 0; j < fonts.length; j++) {
						fonts[j] = null;
					}
					objs = null;
					pixelDatas = null;
					fonts = null;
					frames[1] = null;
					// offsetX restarts at 0 so frames[2] is drawn from the left edge in states 18
					// to 21.
					offsetX = 0;
				}
				for (int i = 0; i < pixels.length; i++) {
					pixels[i] = alpha << 24 | 0;
				}
				break;

			case 18: 
				// The black overlay fades out to reveal frames[2]; counter is zeroed for the hold
				// in state 20.
				alpha -= 20;
				if (alpha < 0) {
					alpha = 0;
					state++;
					counter = 0;
				}
				for (int i = 0; i < pixels.length; i++) {
					pixels[i] = alpha << 24 | 0;
				}
				break;

			case 19: 
				// Scrolls frames[2] left 10 pixels per tick until its right edge meets x = 240.
				offsetX -= 10;
				if (offsetX < 240 - frames[2].getWidth()) {
					offsetX = 240 - frames[2].getWidth();
					state++;
				}
				break;

			case 20: 
				counter++;
				// counter starts at 0 from state 18, so this holds 20 ticks.
				if (counter == 20) {
					state++;
				}
				break;

			case 21: 
				// Fades to black over frames[2], then frees it.
				alpha += 20;
				if (alpha > 255) {
					alpha = 255;
					state++;
					counter = 0;
					frames[2] = null;
					offsetX = 0;
				}
				for (int i = 0; i < pixels.length; i++) {
					pixels[i] = alpha << 24 | 0;
				}
				break;

			case 22: 
				// frames[3] shows on black with no overlay for 20 ticks; then the overlay is reset
				// to transparent for the next fade.
				counter++;
				if (counter == 20) {
					state++;
					counter = 0;
					for (int i = 0; i < pixels.length; i++) {
						pixels[i] = 0;
					}
					alpha = 0;
				} 
				break;

			case 23: 
				// Fades to black over frames[3], then frees it; state 24 draws frames[4] under the
				// still-opaque overlay.
				alpha += 20;
				if (alpha > 255) {
					alpha = 255;
					counter = 0;
					frames[3] = null;
					state++;
				}
				for (int i = 0; i < pixels.length; i++) {
					pixels[i] = alpha << 24 | 0;
				}
				break;

			case 24: 
				// The black overlay fades out over frames[4] in 13 ticks.
				alpha -= 20;
				if (alpha < 0) {
					alpha = 0;
					state++;
					counter = 0;
				}
				for (int i = 0; i < pixels.length; i++) {
					pixels[i] = alpha << 24 | 0;
				}
				break;

			case 25: 
				// Holds frames[4] for 25 ticks.
				counter++;
				if (counter == 25) {
					state++;
				}
				break;

			case 26: 
				// Final fade to black before leaving.
				alpha += 20;
				if (alpha > 255) {
					alpha = 255;
					state++;
					counter = 0;
				}
				for (int i = 0; i < pixels.length; i++) {
					pixels[i] = alpha << 24 | 0;
				}
				break;

			case 27: 
				// Hands control to screen 3 of GameCanvas with the overlay left opaque black.
				game.switchScreen(3);
		}	
	}

	// Screen's draw method
	public final void render(Graphics g) {		
		// Each case draws only images still loaded in that state, so the release points in update
		// must stay after the last state that draws each image.
		switch (state) {
			case 0: 
			case 1: 
			case 2: 
			case 3: 
			case 4: 
			case 5: 
			case 100:
				g.drawImage(frames[0], offsetX, offsetY, 0);
				for (int i = 0; i < 16; i++) {
					// processAlpha is true so the overlay blends; scan length 240 with 16 bands of
					// 20 rows reuses the same 4800 ints for every band.
					g.drawRGB(pixels, 0, 240, 0, i * 20, 240, 20, true);
				}
				break;

			case 6:
				g.drawImage(frames[1], 0, 60, 0);
				for (int i = 0; i < 16; i++) {
					g.drawRGB(pixels, 0, 240, 0, i * 20, 240, 20, true);
				}
				break;

			case 7:
				g.drawImage(frames[1], 0, 60, 0);
				for (int i = 0; i < 16; i++) {
					g.drawRGB(pixels, 0, 240, 0, i * 20, 240, 20, true);
				}
				// Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the portrait's bottom sits on y
				// = 220, matching the 220 - height that drawRGB uses in later states.
				g.drawImage(objs[0], offsetX, 220, 36);
				break;

			case 8:
				g.drawImage(frames[1], 0, 60, 0);
				// Old portrait first, new one on top, both bottom-aligned at y = 220; the caption
				// from fonts[0] is drawn last.
				g.drawRGB(pixelDatas[0], 0, objs[0].getWidth(), 0, 220 - objs[0].getHeight(), objs[0].getWidth(), objs[0].getHeight(), true);
				g.drawRGB(pixelDatas[1], 0, objs[1].getWidth(), 0, 220 - objs[1].getHeight(), objs[1].getWidth(), objs[1].getHeight(), true);
				g.drawImage(fonts[0], 0, 60, 0);	 
				break;

			case 9:
			case 10:
				g.drawImage(frames[1], 0, 60, 0);
				// Once the fade has ended only the incoming portrait is drawn.
				g.drawRGB(pixelDatas[1], 0, objs[1].getWidth(), 0, 220 - objs[1].getHeight(), objs[1].getWidth(), objs[1].getHeight(), true);
				g.drawImage(fonts[0], 0, 60, 0);
				break;

			case 11:
				g.drawImage(frames[1], 0, 60, 0);
				g.drawRGB(pixelDatas[1], 0, objs[1].getWidth(), 0, 220 - objs[1].getHeight(), objs[1].getWidth(), objs[1].getHeight(), true);
				g.drawRGB(pixelDatas[2], 0, objs[2].getWidth(), 0, 220 - objs[2].getHeight(), objs[2].getWidth(), objs[2].getHeight(), true);
				g.drawImage(fonts[1], 0, 60, 0);
				break;

			case 12:
			case 13:
				g.drawImage(frames[1], 0, 60, 0);
				g.drawRGB(pixelDatas[2], 0, objs[2].getWidth(), 0, 220 - objs[2].getHeight(), objs[2].getWidth(), objs[2].getHeight(), true);
				g.drawImage(fonts[1], 0, 60, 0);
				break;

			case 14:
				g.drawImage(frames[1], 0, 60, 0);
				g.drawRGB(pixelDatas[2], 0, objs[2].getWidth(), 0, 220 - objs[2].getHeight(), objs[2].getWidth(), objs[2].getHeight(), true);
				g.drawRGB(pixelDatas[3], 0, objs[3].getWidth(), 0, 220 - objs[3].getHeight(), objs[3].getWidth(), objs[3].getHeight(), true);
				g.drawImage(fonts[2], 0, 60, 0);
				break;

			case 15:
			case 16:
				g.drawImage(frames[1], 0, 60, 0);
				g.drawRGB(pixelDatas[3], 0, objs[3].getWidth(), 0, 220 - objs[3].getHeight(), objs[3].getWidth(), objs[3].getHeight(), true);
				g.drawImage(fonts[2], 0, 60, 0);
				break;

			case 17:
				g.drawImage(frames[1], 0, 60, 0);
				g.drawRGB(pixelDatas[3], 0, objs[3].getWidth(), 0, 220 - objs[3].getHeight(), objs[3].getWidth(), objs[3].getHeight(), true);
				g.drawImage(fonts[2], 0, 60, 0);
				for (int i = 0; i < 16; i++) {
					g.drawRGB(pixels, 0, 240, 0, i * 20, 240, 20, true);
				}
				break;

			case 18:
			case 19:
			case 20:
			case 21:
				// offsetX carries the scroll from state 19.
				g.drawImage(frames[2], offsetX, 0, 0);
				for (int i = 0; i < 16; i++) {
					g.drawRGB(pixels, 0, 240, 0, i * 20, 240, 20, true);
				}
				break;

			case 22:
				g.setColor(0);
				g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.drawImage(frames[3], 0, 0, 0);
				break;

			case 23:
				g.setColor(0);
				g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.drawImage(frames[3], 0, 0, 0);
				for (int i = 0; i < 16; i++) {
					g.drawRGB(pixels, 0, 240, 0, i * 20, 240, 20, true);
				}
				break;

			case 24:
			case 25:
			case 26:
			case 27:
				g.drawImage(frames[4], 0, 0, 0);
				for (int i = 0; i < 16; i++) {
					g.drawRGB(pixels, 0, 240, 0, i * 20, 240, 20, true);
				}
				break;
		}	
	}

	// Screen's key event handler
	public final void onKey(int key) {
	
	}

	// Screen's touch pressed event handler
	public final void onKeyReleased(int event) {
		
	}

	// Moves the camera to target point
	private boolean moveCamera(int targetX, int targetY) {
		// Turns the target point into the top-left of a 240×320 view centered on it, clamped
		// inside frames[0]. Example: (280, 80) gives (160, -80), then y clamps to 0.
		targetX -= 120;
		targetY -= 160;
		if (targetX < 0) {
			targetX = 0;
		}
		if (targetY < 0) {
			targetY = 0;
		}
		if (targetX + 240 > frames[0].getWidth()) {
			targetX = frames[0].getWidth() - 240;
		}
		if (targetY + 320 > frames[0].getHeight()) {
			targetY = frames[0].getHeight() - 320;
		}
		// Offsets are the negated view origin, because frames[0] is drawn at (offsetX, offsetY);
		// each axis steps by speed toward it and snaps if it would overshoot.
		if (offsetX > -targetX) {
			offsetX -= speed;
			if (offsetX < -targetX) {
				offsetX = -targetX;
			}
		} else if (offsetX < -targetX) {
			offsetX += speed;
			if (offsetX > -targetX) {
				offsetX = -targetX;
			}
		}
		if (offsetY > -targetY) {
			offsetY -= speed;
			if (offsetY < -targetY) {
				offsetY = -targetY;
			}
		} else if (offsetY < -targetY) {
			offsetY += speed;
			if (offsetY > -targetY) {
				offsetY = -targetY;
			}
		}
		// A pan starting at speed 8 moves 8, 11, 14, ... pixels per tick.
		speed += 3;
		// True only once both axes have arrived.
		return (offsetX == -targetX && offsetY == -targetY);
	}

	// Pauses the music
	public final void release() {
		// Stops the music started in onEnter.
		GameConfig.music.stop();
	}
}
