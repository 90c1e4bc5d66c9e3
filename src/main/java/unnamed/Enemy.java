/*
 * Keeps one enemy tied to a home map tile and recomputes its screen point each frame from Camera
 * (24-pixel tiles, offset 12 to the tile centre) plus a wander or chase offset. placeAt sets the
 * home tile and resets state; updateVisibility is the per-frame step, driving, in order of
 * precedence, a hit animation, a 400-step respawn wait while inactive, a chase toward
 * GameScreen.heroes[0] or a timed wander. stepCounter is shared by all three phases. loadAnimation
 * must run before render or before animating is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends AnimationSprite {
	public int kind = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	public int nextMove = 0;
	public int stepCounter = 0;
	public int targetX = 0;
	public int targetY = 0;
	public boolean chasing = false;
	public int chaseCounter = 0;
	public int tileX = 0;
	public int tileY = 0;
	public boolean animating = false;
	public boolean alerted = false;

	public AnimationSprite animation = null;
	public boolean ready = false;
	public boolean placed = false;

	public Enemy(String name, int index, int kind) {
		super(name, index);
		this.kind = kind;
		this.offsetX = 0;
		this.offsetY = 0;
		this.nextMove = -1;
		this.stepCounter = 0;
	}



	public final boolean advance() {
		return super.advance();
	}

	/**
	 * Frames 8 through 23 pick animation state 1; any other frame picks state 0.
	 */
	public final void loadAnimation(int frame) {
		animation = new AnimationSprite("/animationFile/zhuangji", 0);
		animation.setState(frame > 7 && frame < 24 ? 1 : 0);
	}

	public final void render(Graphics g) {
		// Drawn 20 pixels above the enemy's screen point.
		animation.draw(g, screenX, screenY - 20);
	}

	/**
	 * Returns whether the enemy should be drawn this frame, and updates screenX, screenY and
	 * visible to match.
	 */
	public final boolean updateVisibility() {
		if (animating) {
			nextMove = -1;
			targetX = (tileX - Camera.cameraTileX) * 24 + Camera.cameraOffsetX + 12;
			targetY = (tileY - Camera.cameraTileY) * 24 + Camera.cameraOffsetY + 12;
			screenX = targetX + offsetX;
			screenY = targetY + offsetY;
			if (animation.advance()) {
				animating = false;
			}

			// Only the first two steps after the animation starts return early; later steps fall
			// through to the normal logic.
			stepCounter++;
			if (stepCounter < 2) {
				visible = true;
				return true;
			}
		}
		// While inactive, stepCounter counts up to 400, then the enemy is restored at its home
		// tile, but it still reports hidden until the next call.
		if (!active) {
			stepCounter++;
			if (stepCounter >= 400) {
				targetX = (tileX - Camera.cameraTileX) * 24 + Camera.cameraOffsetX + 12;
				targetY = (tileY - Camera.cameraTileY) * 24 + Camera.cameraOffsetY + 12;
				screenX = targetX;
				screenY = targetY;
				offsetX = 0;
				offsetY = 0;
				nextMove = -1;
				stepCounter = 0;
				visible = true;
				chasing = false;
				active = true;
				animating = false;
				alerted = false;
			}
			visible = false;
			return false;
		}
		if (chasing) {
			chaseCounter++;
			// Each step closes half the gap to the hero plus 2 pixels: hero at 100 and enemy at 80
			// adds 12 to offsetX.
			offsetX += (GameScreen.heroes[0].screenX - screenX >> 1) + 2;
			offsetY += (GameScreen.heroes[0].screenY - screenY >> 1) + 2;
			// Coming within 9 pixels of the hero on both axes restarts the chase count.
			if (screenX >= GameScreen.heroes[0].screenX - 9 && screenX <= GameScreen.heroes[0].screenX + 9
					&& screenY >= GameScreen.heroes[0].screenY - 9 && screenY <= GameScreen.heroes[0].screenY + 9) {
				chaseCounter = 0;
			}

			// After 5 steps without reaching the hero, the offset is set so that the next position
			// update lands exactly on the hero.
			if (chaseCounter >= 5) {
				offsetX = GameScreen.heroes[0].screenX - targetX;
				offsetY = GameScreen.heroes[0].screenY - targetY;
			}
		} else {
			switch (kind) {
			// Each case decides whether this enemy starts chasing the player.
				case 0:
				case 4:
					// Both groups of kinds start chasing when alerted or when the hero is inside a
					// 40-pixel box around the home point.
					if (!alerted
							&& (GameScreen.heroes[0].screenX < targetX - 40 || GameScreen.heroes[0].screenX > targetX + 40
									|| GameScreen.heroes[0].screenY < targetY - 40 || GameScreen.heroes[0].screenY > targetY + 40)) {
						break;
					}

					chasing = true;
					break;
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
				case 7:
					if (alerted
							|| GameScreen.heroes[0].screenX >= targetX - 40 && GameScreen.heroes[0].screenX <= targetX + 40
									&& GameScreen.heroes[0].screenY >= targetY - 40 && GameScreen.heroes[0].screenY <= targetY + 40) {
						chasing = true;
					}
			}

			stepCounter++;
			// A new direction is chosen every fourth step; kinds outside 0 to 7 keep their last
			// direction.
			if (stepCounter == 4) {
				stepCounter = 0;
				switch (kind) {
			// Idle monsters choose a direction every few frames instead of constantly moving.
					case 0:
					case 4:
						nextMove = GameUtil.randomBelow(4);
						break;
					case 1:
					case 5:
						nextMove = GameUtil.randomBelow(2);
						break;
					case 2:
					case 6:
						nextMove = GameUtil.randomBelow(2) + 2;
						break;
					case 3:
					case 7:
						nextMove = -1;
				}
			}

			switch (nextMove) {
			// Idle wandering, kept within 32 pixels of the home tile.
				case -1:
					if (state != 1) {
						setState(1);
					}
					break;
				case 0:
					if (state != 2) {
						setState(2);
					}

					// Moves 4 pixels per step but never past 32 from home: at offsetX -30 the step
					// would reach -34, so it is skipped.
					offsetX -= offsetX - 4 < -32 ? 0 : 4;
					break;
				case 1:
					offsetX += offsetX + 4 > 32 ? 0 : 4;
					if (state != 3) {
						setState(3);
					}
					break;
				case 2:
					if (state != 0) {
						setState(0);
					}

					offsetY -= offsetY - 4 < -32 ? 0 : 4;
					break;
				case 3:
					if (state != 1) {
						setState(1);
					}

					offsetY += offsetY + 4 > 32 ? 0 : 4;
			}
		}
		// Alerted enemies stay visible wherever the camera is.
		if (alerted) {
			targetX = (tileX - Camera.cameraTileX) * 24 + Camera.cameraOffsetX + 12;
			targetY = (tileY - Camera.cameraTileY) * 24 + Camera.cameraOffsetY + 12;
			screenX = targetX + offsetX;
			screenY = targetY + offsetY;
			visible = true;
			return true;
		}
		// Allows a one-tile margin around the view so enemies just off screen are still
		// positioned.
		if (tileX >= Camera.cameraTileX - 1 && tileY >= Camera.cameraTileY - 1 && tileX <= Camera.cameraTileX + Camera.viewWidth + 1
				&& tileY <= Camera.cameraTileY + Camera.viewHeight + 1) {
			targetX = (tileX - Camera.cameraTileX) * 24 + Camera.cameraOffsetX + 12;
			targetY = (tileY - Camera.cameraTileY) * 24 + Camera.cameraOffsetY + 12;
			screenX = targetX + offsetX;
			screenY = targetY + offsetY;
			visible = true;
			return true;
		}
		// Off-screen enemies are drawn nowhere, but their screen point is parked on the home tile;
		// the offsets are kept.
		this.snapToTile();
		visible = false;
		return false;
	}

	private void snapToTile() {
		targetX = (tileX - Camera.cameraTileX) * 24 + Camera.cameraOffsetX + 12;
		targetY = (tileY - Camera.cameraTileY) * 24 + Camera.cameraOffsetY + 12;
		screenX = targetX;
		screenY = targetY;
	}

	/**
	 * Must run before updateVisibility, since tileX and tileY define the home point all positions
	 * are measured from.
	 */
	public final void placeAt(int mapTileX, int mapTileY) {
		tileX = mapTileX;
		tileY = mapTileY;
		targetX = (tileX - Camera.cameraTileX) * 24 + Camera.cameraOffsetX + 12;
		targetY = (tileY - Camera.cameraTileY) * 24 + Camera.cameraOffsetY + 12;
		screenX = targetX;
		screenY = targetY;
		offsetX = 0;
		offsetY = 0;
		nextMove = -1;
		stepCounter = 0;
		visible = true;
		chasing = false;
		active = true;
		placed = true;
		animating = false;
		alerted = false;
	}
}
