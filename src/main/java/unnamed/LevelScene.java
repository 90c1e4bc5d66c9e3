/*
 * Runs a timed catch mini-game: the hero slides along the bottom and collides with falling units
 * for points, losing a life on kind 3. state goes from 0 (instructions) to 1 (play) on a key, then
 * to 2 (result) when time or lives run out, then to 3 once every challenge is cleared.
 * loadResources must run before update or paint, since it builds the units, sprites and images.
 * update drives timer, movement and collisions only in state 1, handleKey advances the other
 * states, and cleanup releases everything before control returns to GameScreen.
 */
package unnamed;

import controller.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 挑战小游戏场景:左右移动英雄碰撞下落物体得分。
 */
public final class LevelScene extends Scene {

	public LevelUnit[] units;       // 下落物体
	public AnimationSprite heroAnim;      // 英雄动画
	public int aimX, aimY;          // 英雄绘制及碰撞位置
	public int posX, posY;          // 英雄当前位置
	public int frameTick;           // 帧计数器
	public Image shadowImage;       // 脚底阴影
	public Image[] menuImages;      // 数字图标(生命/倒计时)
	public Image panelImage;        // 面板背景
	public Image tigerSheet;        // 说明图标集
	public Image iconSheet;         // 数字图标集(分数)
	public Image frameImage;        // 左上角图标
	public boolean facingLeft;      // 朝向
	public long lastTickTime;       // 上次计时器tick
	public long nowTime;            // 当前时间
	public int countdown;           // 倒计时(秒)
	public int score;               // 本局得分
	public int state;               // 状态: 0准备 1游戏 2结算 3完成
	public String message;          // 顶部提示消息
	public int level;               // 关卡索引
	public int lives;               // 剩余生命
	public int targetScore;         // 及格分数线
	public boolean failed;          // 是否挑战失败
	public int lastLevel;           // 最后一关索引
	public int textColor;           // 文字颜色

	/**
	 * 各关各类型出现概率阈值。{box, guai, maogazi, fire3, speedMin, speedMax}
	 */
	public int[][] unitTable = {
		{ 5, 20, 50, 100, 10, 20 }, { 5, 20, 50, 100, 12, 20 },
		{ 5, 20, 50, 100, 12, 20 }, { 4, 20, 50, 100, 12, 20 },
		{ 4, 20, 50, 100, 12, 20 }, { 3, 20, 50, 100, 14, 20 },
		{ 3, 20, 50, 100, 16, 20 }, { 3, 20, 45, 100, 16, 20 },
		{ 2, 20, 30, 100, 18, 22 }, { 2, 15, 25, 100, 18, 25 }
	};

	/**
	 * 单位得分。{得分值, 命中次数}。
	 */
	public int[][] scoreTable = {
		{ 10, 10, 100, 0 },
		{ 0, 0, 0, 0 }
	};

	/**
	 * Only stores the level; loadResources builds everything later. lastLevel 9 matches the ten
	 * rows of unitTable.
	 */
	public LevelScene(int level) {
		frameTick = 0;
		shadowImage = null;
		menuImages = new Image[2];
		panelImage = null;
		tigerSheet = null;
		iconSheet = null;
		frameImage = null;
		facingLeft = false;
		lastTickTime = 0L;
		nowTime = 0L;
		countdown = 0;
		score = 0;
		state = 0;
		message = "";
		level = 0;
		lives = 0;
		targetScore = 0;
		failed = false;
		lastLevel = 9;
		textColor = 0;

		this.level = level;
	}

	private void pickTextColor() {
		textColor = GameScreen.challengesCleared[0] ? 0x00ccff : 0xddeeee;
	}

	/**
	 * Stops every unit and nulls the images, so it must run only when leaving the scene.
	 */
	private void cleanup() {
		for (int i = 0; i < units.length; i++)
			units[i].stop();
		GameUtil.releaseSprite(heroAnim);
		releaseImages();
	}

	private void releaseImages() {
		shadowImage = null;
		for (int i = 0; i < menuImages.length; i++)
			menuImages[i] = null;
		menuImages = null;
		panelImage = null;
		tigerSheet = null;
		iconSheet = null;
		frameImage = null;
	}

	@Override
	public final void loadResources() {
		// units must exist before the loop fills it; a level outside 0–9 leaves it null.
		createUnits();

		System.out.println("长度" + units.length);

		for (int i = 0; i < units.length; i++) {
			units[i] = new LevelUnit(this, level);
		}
		heroAnim = new AnimationSprite("/animationFile/hero01", 0);
		heroAnim.setState(4);
		GameScreen.flightAnim.setState(0);
		setupLevelParams();
		shadowImage = GameUtil.loadImage("/yingzi.png");
		menuImages[0] = GameUtil.loadImage("/fightmenu/11.png");
		menuImages[1] = GameUtil.loadImage("/fightmenu/9.png");
		panelImage = GameUtil.loadImage("/gamemenu/19.png");
		tigerSheet = GameUtil.loadImage("/game/tiger.png");
		iconSheet = GameUtil.loadImage("/fightmenu/13.png");
		frameImage = GameUtil.loadImage("/gamemenu/62.png");
		posX = GameConfig.centerX;
		posY = GameConfig.screenHeight - 20;
		message = "按任意键开始";
		pickTextColor();

		System.out.println("小游戏初始化完毕");
	}

	private void createUnits() {
		// The unit count grows with level, from 5 at level 0 to 12 at levels 8 and 9.
		switch (level) {
		case 0:
			units = new LevelUnit[5];
			break;
		case 1:
			units = new LevelUnit[6];
			break;
		case 2:
			units = new LevelUnit[7];
			break;
		case 3:
			units = new LevelUnit[8];
			break;
		case 4:
			units = new LevelUnit[9];
			break;
		case 5:
			units = new LevelUnit[10];
			break;
		case 6:
			units = new LevelUnit[10];
			break;
		case 7:
			units = new LevelUnit[10];
			break;
		case 8:
			units = new LevelUnit[12];
			break;
		case 9:
			units = new LevelUnit[12];
			break;
		}
	}

	private void startTimer() {
		lastTickTime = System.currentTimeMillis();
		// A round lasts 45 one-second ticks, plus the tick that finds the count already at zero.
		countdown = 45;
	}

	private void setupLevelParams() {
		// Levels 0–4 get 5 lives and levels 5–9 get 4. The pass mark rises from 200 at level 0 to
		// 2000 at level 9.
		lives = 5 - level / 5;
		targetScore = 200 + 200 * level;
	}

	private void updateTimer() {
		nowTime = System.currentTimeMillis();
		// Ticks once more than a second has passed. A gap above two seconds, as after a pause,
		// only resynchronises the clock, so the stalled time is not counted.
		if (nowTime - lastTickTime > 1000L) {
			if (nowTime - lastTickTime > 2000L) {
				lastTickTime = nowTime;
				return;
			}
			if (countdown != 0)
				countdown--;
			else {
				state = 2;
				message = "第" + (level + 1) + "关挑战" + (score >= targetScore ? "成功" : "失败");
				frameTick = 0;
				// On success the mission flag is set, and clearing lastLevel marks challenge 0
				// done. If challenge 0 was already done, state 3 replaces the result screen.
				if (score >= targetScore) {
					if (GameScreen.challengesCleared[0]) {
						state = 3;
						message = "已完成所有挑战";
					} else {
						GameScreen.missionFlags[GameConfig.miniGameFlags[0]] = 1;
						if (level == lastLevel)
							GameScreen.challengesCleared[0] = true;
					}
				}
			}
			// Keeps the sub-second remainder: an elapsed 1300 ms moves lastTickTime to now minus
			// 300, so the next tick comes just over 700 ms later.
			lastTickTime = nowTime - ((nowTime - lastTickTime) % 1000L);
		}
	}

	@Override
	public final void handleKey(int keys) {
		switch (state) {
		// In states 0 and 2, keys are ignored for 10 frames after frameTick was reset, so a held
		// key does not skip the screen.
		case 0:
			if (frameTick < 10)
				return;
			state = 1;
			startTimer();
			return;
		case 1:
			// During play, movement comes from KeyMapper.pressedKey in update, not from key
			// events.
			return;
		case 2:
			if (frameTick < 10)
				return;
			// The reward is score/5 gold, paid only while challengesCleared[2] is false. In dream
			// mode the stored challenge level advances and wraps from lastLevel back to 0.
			if (!failed && score >= targetScore) {
				if (!GameScreen.challengesCleared[2])
					GameMenu.gold += score / 5;
				if (GameConfig.inDream)
					GameScreen.challengeLevels[0] = (byte) (GameScreen.challengeLevels[0] < lastLevel ? GameScreen.challengeLevels[0] + 1
							: 0);
			}
			// If this win cleared the last level, the all-cleared screen shows first, and the next
			// key leaves through state 3.
			if (GameScreen.challengesCleared[0]) {
				state = 3;
				pickTextColor();
				message = "全部挑战成功";
				return;
			}
			cleanup();
			if (GameConfig.inDream)
				GameMIDlet.canvas.switchScreen(12);
			GameScreen.screenMode = 0;
			GameScreen.screenState = 1;
			return;
		case 3:
			cleanup();
			if (GameConfig.inDream)
				GameMIDlet.canvas.switchScreen(12);
			GameScreen.screenMode = 0;
			GameScreen.screenState = 1;
			return;
		}
	}

	private void moveHero(int keys, boolean chain) {
		// While any kind-3 unit plays its hit animation, the hero neither moves nor animates.
		for (int i = 0; i < units.length; i++)
			if (units[i].finished && units[i].kind == 3)
				return;

		int facing = -1;

		// Bit 0x4 moves left and bit 0x8 moves right, 15 px per frame. The edge test uses a 4 px
		// margin, so from posX 20 the hero still steps to 5, then stops.
		if ((keys & 0x4) != 0) {
			facing = 2;
			if (posX - 4 < 15) {
				// At the edge, the recursive call passes keys with neither direction bit, so it
				// only saves the aim and switches to the standing animation.
				if (chain)
					moveHero(facingLeft ? 1 : 2, false);
				else
					facingLeft = !facingLeft;
				return;
			}
			posX -= 15;
		} else if ((keys & 0x8) != 0) {
			facing = 3;
			if (posX + 4 > GameConfig.screenWidth - 15) {
				if (chain)
					moveHero(facingLeft ? 1 : 2, false);
				else
					facingLeft = !facingLeft;
				return;
			}
			posX += 15;
		}
		saveAim();

		// Moving uses animation state 10 (left) or 11 (right). Standing maps any state outside 4–7
		// back into that range; for example, 10 becomes 6.
		if (facing >= 0) {
			if (heroAnim.state != facing + 8)
				heroAnim.setState(facing + 8);
		} else if (heroAnim.state >= 8 || heroAnim.state < 4) {
			heroAnim.setState(heroAnim.state % 4 + 4);
		}
		heroAnim.advance();
	}

	private void saveAim() {
		aimX = posX;
		aimY = posY;
	}

	private void updateUnits() {
		for (int i = 0; i < units.length; i++) {
			units[i].walkAnim.advance();
			units[i].update();
			// Only falling units can be hit. scoreTable row 0 gives points by kind (10, 10, 100, 0
			// for kinds 0–3), and row 1 counts hits per kind for the result screen.
			if (!units[i].finished && units[i].hitTest(aimX, aimY)) {
				units[i].startDeath();
				score += scoreTable[0][units[i].kind];
				scoreTable[1][units[i].kind]++;
				// Kind 3 costs a life. At zero lives the round fails even with time left, and the
				// remaining units are still processed this frame.
				if (units[i].kind == 3) {
					lives--;
					if (lives <= 0) {
						message = "游戏结束";
						state = 2;
						failed = true;
						frameTick = 0;
					}
				}
			}
		}
	}

	@Override
	public final void paint(Graphics g) {
		switch (state) {
		case 0:
			paintBackground(g);
			paintStats(g);
			break;
		case 1:
			// Lives are drawn at top left and the target score right-aligned at the right edge,
			// then a separator icon, then the score to its left. With a 3-digit target and 14 px
			// digits, the separator sits at screenWidth - 61.
			GameUtil.drawIcon(g, frameImage, 0, 3, 3, 25, 25);
			GameUtil.drawNumber(g, menuImages[1], 32, 3, 14, 18, 1, lives);
			int fwSize = GameUtil.numberWidth(targetScore);
			GameUtil.drawNumberRight(g, iconSheet, GameConfig.screenWidth - 3, 3,
					14, 18, fwSize, targetScore);
			GameUtil.drawIcon(g, iconSheet, 10, GameConfig.screenWidth - 3
					- (fwSize + 1) * 14 - 2, 3, 14, 18);
			GameUtil.drawNumberRight(g, iconSheet, GameConfig.screenWidth - 3
					- (fwSize + 1) * 14 - 4, 3, 14, 18,
					GameUtil.numberWidth(score), score);
			// Falling units are drawn under the hero, and hit animations are drawn over it.
			for (int i = 0; i < units.length; i++)
				if (!units[i].finished)
					units[i].draw(g);
			paintPlayfield(g);
			for (int i = 0; i < units.length; i++)
				if (units[i].finished)
					units[i].draw(g);
			paintCountdown(g);
			break;
		case 2:
			paintBackground(g);
			paintResult(g);
			break;
		case 3:
			paintBackground(g);
			paintWinScreen(g);
			break;
		}
	}

	private void paintCountdown(Graphics g) {
		// In the last 15 seconds the count switches image and blinks, visible 3 frames out of
		// every 6.
		if (countdown <= 15) {
			if (frameTick % 6 > 2)
				GameUtil.drawNumber(g, menuImages[1], 74, 3, 14, 18, 2,
						countdown);
		} else
			GameUtil.drawNumber(g, menuImages[0], 74, 3, 14, 18, 2, countdown);
	}

	private void paintWinScreen(Graphics g) {
		// Menu screens draw on a 176x208 panel centred on screen, and each helper undoes its
		// translate before returning. Anchor 33 centres text horizontally on its bottom edge.
		g.translate((GameConfig.screenWidth - 176) / 2,
				(GameConfig.screenHeight - 208) / 2);
		g.setClip(0, 0, 176, 208);
		g.setColor(textColor);
		g.drawString("已完成所有挑战", 88, 100, 33);
		g.drawString("再次挑战将不获得金钱", 88, 125, 33);
		g.drawString("按任意键返回", 88, 150, 33);
		g.translate(-(GameConfig.screenWidth - 176) / 2,
				-(GameConfig.screenHeight - 208) / 2);
	}

	private void paintPlayfield(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawImage(shadowImage, aimX + 1, aimY + 6, 33);
		// The hero is drawn with the shared flight animation, cycling through 31 frames.
		GameScreen.flightAnim.setFrame(frameTick % 31);
		GameScreen.flightAnim.draw(g, aimX, aimY);
		GameUtil.resetClip(g);
		g.setColor(0xff00);
	}

	private void paintBackground(Graphics g) {
		g.translate((GameConfig.screenWidth - 176) / 2,
				(GameConfig.screenHeight - 208) / 2);

		GameUtil.drawFrame(g, 0, 0, 176, 208, null);
		g.setColor(0x421708);
		g.drawLine(3, 26, 173, 26);
		g.setColor(0xecd45c);
		g.drawLine(3, 27, 173, 27);
		g.setColor(0xd4b85b);
		g.drawString(message, 88, 4, 17);
		GameUtil.fillGradient(g, 4, 30, 168, 173, 0x4086, 0x3377);
		GameUtil.drawBorder(g, 0, 0, 176, 208, panelImage);
		GameUtil.drawBox(g, 8, 40, 160, 160, 42);
		g.translate(-(GameConfig.screenWidth - 176) / 2,
				-(GameConfig.screenHeight - 208) / 2);
	}

	private void paintStats(Graphics g) {
		g.translate((GameConfig.screenWidth - 176) / 2,
				(GameConfig.screenHeight - 208) / 2);
		GameUtil.drawIcon(g, tigerSheet, 4, 10, 50, 38, 18);
		GameUtil.drawIcon(g, tigerSheet, 0, 10, 75, 38, 18);
		GameUtil.drawIcon(g, tigerSheet, 7, 10, 100, 38, 18);
		GameUtil.drawIcon(g, tigerSheet, 5, 10, 125, 38, 18);

		g.setClip(0, 0, 176, 208);
		g.setColor(textColor);
		for (int i = 0; i < 4; i++) {
			// Rows follow kinds 0–3 and show money as score/5, except row 3, which describes the
			// life loss.
			g.drawString(
					i == 3 ? "生命-1附加冰冻" : ("=" + scoreTable[0][i] + "分="
							+ (scoreTable[0][i] / 5) + "钱"), 50, 45 + i * 25,
					0);
		}
		g.drawString("生命X" + lives, 88, 175, 33);
		g.drawString("过关分数" + targetScore, 88, 200, 33);
		g.translate(-(GameConfig.screenWidth - 176) / 2,
				-(GameConfig.screenHeight - 208) / 2);
	}

	private void paintResult(Graphics g) {
		g.translate((GameConfig.screenWidth - 176) / 2,
				(GameConfig.screenHeight - 208) / 2);
		// Failure text shows when lives ran out or the pass mark was missed. Otherwise each kind
		// shows points times hits, plus the total money score/5.
		if (failed) {
			g.setClip(0, 0, 176, 208);
			g.setColor(textColor);
			g.drawString("挑战失败", 88, 100, 33);
			g.drawString("分数清空", 88, 125, 33);
			g.drawString("按任意键返回", 88, 150, 33);
		} else if (score < targetScore) {
			g.setClip(0, 0, 176, 208);
			g.setColor(textColor);
			g.drawString("分数不够", 88, 75, 33);
			g.drawString("挑战失败", 88, 100, 33);
			g.drawString("分数清空", 88, 125, 33);
			g.drawString("按任意键返回", 88, 150, 33);
		} else {
			GameUtil.drawIcon(g, tigerSheet, 4, 10, 50, 38, 18);
			GameUtil.drawIcon(g, tigerSheet, 0, 10, 75, 38, 18);
			GameUtil.drawIcon(g, tigerSheet, 7, 10, 100, 38, 18);
			GameUtil.drawIcon(g, tigerSheet, 5, 10, 125, 38, 18);
			g.setClip(0, 0, 176, 208);
			g.setColor(textColor);
			for (int i = 0; i < 4; i++) {
				g.drawString("=" + scoreTable[0][i] + "X" + scoreTable[1][i]
						+ "=" + scoreTable[0][i] * scoreTable[1][i], 50,
						45 + i * 25, 0);
			}
			g.drawString("总分" + score, 88, 175, 33);
			g.drawString("总钱数" + (score / 5), 88, 200, 33);
		}
		g.translate(-(GameConfig.screenWidth - 176) / 2,
				-(GameConfig.screenHeight - 208) / 2);
	}

	@Override
	public final void update() {
		// Game logic runs only in play state. frameTick advances in every state and wraps after a
		// million, which keeps the blink and key-delay checks working.
		switch (state) {
		case 1:
			updateTimer();
			moveHero(KeyMapper.pressedKey, true);
			updateUnits();
			break;
		}
		if (++frameTick > 1000000)
			frameTick = 0;
	}
}
