/*
 * Models one falling object of the mini-game, driven by its owner's unitTable. reset picks a
 * random start above the screen, a kind and a speed. update moves the object down each frame and
 * recycles it when it passes the bottom, or, once hit, when its hit animation finishes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 挑战小游戏的一个下落对象。
 */
public final class LevelUnit {

	public int x, y;             // 位置
	public int kind;              // 类型: 0 guai 1 maogazi 2 box0 3 fire3
	public int speed;             // 下落速度
	public int age;               // 帧计数
	public boolean finished;      // 是否已被碰到(碰撞动画播放中)
	public AnimationSprite walkAnim;    // 下落动画
	public AnimationSprite deathAnim;   // 碰撞动画
	public int level;             // 所属关卡索引
	private final LevelScene owner;

	public LevelUnit(LevelScene owner, int level) {
		this.owner = owner;
		x = 0;
		y = 0;
		kind = 0;
		speed = 0;
		age = 0;
		finished = false;
		walkAnim = null;
		deathAnim = null;
		this.level = 0;
		this.level = level;
		reset(level);
	}

	private void setAnim(int kindParam) {
		switch (kindParam) {
		case 0:
			walkAnim = new AnimationSprite("/animationFile/guai", 0);
			walkAnim.setState(0);
			break;
		case 1:
			walkAnim = new AnimationSprite("/animationFile/maogazi", 0);
			walkAnim.setState(1);
			break;
		case 2:
			walkAnim = new AnimationSprite("/animationFile/box0", 0);
			walkAnim.setState(0);
			break;
		case 3:
			walkAnim = new AnimationSprite("/animationFile/fire3", 0);
			walkAnim.setState(0);
			break;
		default:
			break;
		}
	}

	public final void update() {
		if (finished) {
			// After a hit the unit stays in place until deathAnim.advance() returns true, then
			// respawns.
			if (deathAnim.advance())
				reset(level);
		} else {
			y += speed;
			if (isOutOfBounds())
				reset(level);
			age++;
		}
	}

	private boolean isOutOfBounds() {
		if (y > GameConfig.screenHeight)
			return true;
		return false;
	}

	private void reset(int level) {
		// Starts up to 220 px above the top, so units arrive staggered.
		x = GameUtil.randomRange(20, 220);
		y = GameUtil.randomRange(-220, 0);
		int chance = GameUtil.randomBelow(100);
		// The 0–99 roll is checked against cumulative thresholds. At level 0 (5, 20, 50, 100) a
		// roll of 37 gives kind 1. A roll that passes every threshold keeps the previous kind.
		if (chance < owner.unitTable[level][0])
			kind = 2;
		else if (chance < owner.unitTable[level][1])
			kind = 0;
		else if (chance < owner.unitTable[level][2])
			kind = 1;
		else if (chance < owner.unitTable[level][3])
			kind = 3;
		setAnim(kind);
		speed = GameUtil.randomRange(owner.unitTable[level][4],
				owner.unitTable[level][5]);
		age = 0;
		finished = false;
	}

	public final void draw(Graphics g) {
		// Hit animations of kinds 0–2 are drawn 20 px above the unit position.
		if (finished) {
			if (kind != 3)
				deathAnim.draw(g, x, y - 20);
			else
				deathAnim.draw(g, x, y);
		} else
			walkAnim.draw(g, x, y);
	}

	public final void startDeath() {
		switch (kind) {
		case 0:
		case 1:
			deathAnim = new AnimationSprite("/animationFile/zhuangji", 0);
			deathAnim.setState(0);
			break;
		case 2:
			deathAnim = new AnimationSprite("/animationFile/box0", 0);
			deathAnim.setState(1);
			break;
		case 3:
			deathAnim = new AnimationSprite("/animationFile/zhuangji", 0);
			deathAnim.setState(1);
			break;
		}
		finished = true;
	}

	public final boolean hitTest(int aimX, int aimY) {
		// The hit box extends 28 px to each side, from 28 px above to 40 px below. A unit at (100,
		// 50) is hit by an aim of (120, 80).
		if (aimX >= x - 28 && aimX <= x + 28 && aimY >= y - 28
				&& aimY <= y + 40)
			return true;
		return false;
	}

	public final void stop() {
		finished = false;
		GameUtil.releaseSprite(walkAnim);
		GameUtil.releaseSprite(deathAnim);
	}
}
