/*
 * Runs a three-reel slot mini game: the player turns gold into bet units, spins and stops the
 * reels, and wins when all three stop at the same offset. state selects the phase (0 price table,
 * 1 betting and spinning, 3 short post-spin pause, 2 result). handleKey moves between phases and
 * reel steps, update animates reel offsets each tick, and paint draws the current phase inside a
 * 176x208 area centered with translate. The shared tick counter drives key timing, acceleration,
 * stop alignment and blinking, and is reset at many phase changes.
 */
package unnamed;

import controller.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotMachineScene extends Scene {

	public int tick = 0;

	public Image bgImage = null;
	public Image tigerImage = null;
	public Image boxImage = null;
	public Image menuImage = null;
	public Image digitImage = null;
	public Image buttonImage = null;
	public int state = 0;
	public String message = "";
	/**
	 * Multipliers indexed by a stopped reel offset divided by 18; cells 0 to 3 all pay 5.
	 */
	public int[] prices = {5, 5, 5, 5, 10, 15, 20, 50};
	public int[] spinSpeed = {0, 0, 0};
	public int[] reelOffset = {0, 0, 0};
	public int[] reelStop = {0, 0, 0};
	/**
	 * Per-reel phase: -1 idle, 0 ready, 1 accelerating, 2 slowing, 3 creeping to a cell boundary.
	 * Betting keys work only while all three are -1.
	 */
	public int[] reelSymbol = {-1, -1, -1};
	public int[] reelStep = {0, 0, 0};
	/**
	 * These two flags count stopped reels: the first stop sets bonusArmed, the second bonusReady,
	 * and the third clears both and evaluates the spin.
	 */
	public boolean bonusArmed = false;
	public boolean bonusReady = false;
	public boolean won = false;
	public int winnings = 0;
	public Image shadowImage = null;
	/**
	 * bet counts units already paid for, each costing betUnit gold; maxBet is the most units the
	 * current gold allows.
	 */
	public int maxBet = 0;
	public int bet = 0;
	public int betUnit = 10;
	public int payoutPerBet = 10;
	public AnimationSprite fxAnimation = null;
	public String toast = "";

	private void releaseResources() {
		clearImages();
	}
	private void clearImages() {
		bgImage = null;
		tigerImage = null;
		shadowImage = null;
		boxImage = null;
		menuImage = null;
		digitImage = null;
		buttonImage = null;
		GameUtil.releaseSprite(fxAnimation);
	}
	public final void loadResources() {
		bgImage = GameUtil.loadImage("/gamemenu/19.png");
		tigerImage = GameUtil.loadImage("/game/tiger.png");
		GameUtil.loadImage("/fightmenu/13.png");
		shadowImage = GameUtil.loadImage("/game/tigersh.png");
		boxImage = GameUtil.loadImage("/game/box3.png");
		menuImage = GameUtil.loadImage("/gamemenu/66.png");
		digitImage = GameUtil.loadImage("/game/boxshuzi.png");
		buttonImage = GameUtil.loadImage("/gamemenu/23.png");
		fxAnimation = new AnimationSprite("/animationFile/bao", 0);
		message = "按任意键开始";
		System.out.println("小游戏初始化完毕");
	}

	/**
	 * Caps units at payoutPerBet once gold covers betUnit * payoutPerBet (100); otherwise it
	 * allows the whole units gold can buy, so 75 gold gives 7. bet is reset to 0.
	 */
	private void computeMaxBet() {
		int capacity = 0;
		if (GameMenu.gold >= betUnit * payoutPerBet) {
			capacity = payoutPerBet;
		} else {
			capacity = GameMenu.gold / betUnit;
		}
		maxBet = capacity;
		bet = 0;
	}

	public final void handleKey(int keyCode) {
		// Any key while a toast shows only dismisses it.
		if (!toast.equals("")) {
			toast = "";
			return;
		}
		switch (state) {
			case 0:
				// Keys are ignored for the first ten ticks so the price table stays on screen
				// briefly.
				if (tick >= 10) {
					state = 1;
					tick = 0;
					message = "请兑换金元";
					computeMaxBet();
				}
				break;

			case 1:
				if (reelSymbol[0] == -1 && reelSymbol[1] == -1 && reelSymbol[2] == -1) {
					switch (keyCode) {
						case -4:
							// Gold is taken as each unit is bought and handed back when -3 removes
							// one, so gold plus bet * betUnit stays constant while betting.
							if (bet < maxBet) {
								bet++;
								GameMenu.gold -= betUnit;
							}
							break;
						case -7:
							// Frees the images and animation and returns control to GameScreen;
							// inside a dream the canvas is first switched to screen 12.
							releaseResources();
							if (GameConfig.inDream) {
								GameMIDlet.canvas.switchScreen(12);
							}
							GameScreen.screenMode = 0;
							GameScreen.screenState = 1;
							break;
						case -3:
							if (bet > 0) {
								bet--;
								if (bet < 0) {
									bet = 0;
								} else {
									GameMenu.gold += betUnit;
								}
							}
							break;
						case -5:
							if (bet == 0) {
								if (GameMenu.gold < 10) {
									toast = "金钱不足";
								} else {
									toast = "先购买金元";
								}
							}
							else {
								// Puts every reel in the ready phase; the next -5 press starts
								// them spinning.
								for (int k = 0; k < 3; k++) {
									reelSymbol[k] = 0;
								}

								tick = 0;
								message = "";
							}
							break;
					}
				} else {
					// Presses count only while all three reels share a phase, so a key during
					// staggered stops is ignored.
					if (reelSymbol[0] == reelSymbol[1] && reelSymbol[1] == reelSymbol[2] && reelSymbol[2] == reelSymbol[0]) {
						switch (keyCode) {
							case -5:
								// One press advances all three reels together: ready reels start
								// accelerating, and accelerating reels start slowing only after
								// tick 50.
								for (int l = 0; l < 3; l++) {
									switch (reelSymbol[l]) {
										case -1:
											reelSymbol[l] = 0;
											tick = 0;
											break;

										case 0:
											reelSymbol[l] = 1;
											tick = 0;
											switch (l) {
												case 0:
													// The steps are drawn in the order 0, 1, 2 within
													// the same press: reel 1 redraws, also overwriting
													// reel 2, until it differs from reel 0, then reel 2
													// redraws until it differs from both, so each reel
													// gets its own step.
													reelStep[0] = reelStep[1] = GameUtil.randomRange(1, 5);
													break;

												case 1:
													for (; reelStep[1] == reelStep[0]; reelStep[1] = reelStep[2] = GameUtil.randomRange(1, 5)) {
														;
													}
													break;

												case 2:
													for (; reelStep[2] == reelStep[0] || reelStep[2] == reelStep[1]; reelStep[2] = GameUtil.randomRange(1, 5)) {
														;
													}
													break;
											}
											break;

										case 1:
											if (tick > 50) {
												reelSymbol[l] = 2;
											}
											break;
									}
								}

								break;
						}
					} else {
						return;
					}
				}
				break;

			case 2:
				switch (keyCode) {
					// -6 goes back to betting with a freshly computed maximum and clears the win;
					// -7 leaves the same way as from the betting screen.
					case -6:
						state = 1;
						tick = 0;
						message = "请先购买金元";
						computeMaxBet();
						won = false;
						break;

					case -7:
						releaseResources();
						if (GameConfig.inDream) {
							GameMIDlet.canvas.switchScreen(12);
						}
						GameScreen.screenMode = 0;
						GameScreen.screenState = 1;
						break;
				}
				break;
		}
	}

	public final void paint(Graphics g) {
		drawHeaderBar(g);
		switch (state) {
			case 0:
				drawMenu(g);
				break;

			case 1:
			case 3:
				drawReels(g);
				drawBettingPanel(g);
				drawPanel(g);
				break;

			case 2:
				drawResult(g);
				break;
		}
		if (!toast.equals("")) {
			// The toast is a 176x26 box centered horizontally just above the screen center, drawn
			// as three nested rectangles that form a border.
			int x1 = (GameConfig.screenWidth - 176) / 2;
			int y1 = GameConfig.centerY - 15;
			g.setClip(x1, y1, 176, 26);
			g.setColor(42);
			g.fillRect(x1, y1, 176, 26);
			g.setColor(0xA5FF);
			g.fillRect(x1 + 1, y1 + 1, 176 - 2, 26 - 2);
			g.setColor(0x1D5D);
			g.fillRect(x1 + 2, y1 + 2, 176 - 4, 26 - 4);
			g.setColor(0xD4B85B);
			g.drawString(toast, GameConfig.centerX, y1 + 2, 1 | 16);
		}
	}

	private void drawPanel(Graphics g) {
		g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2);
		g.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 208) / 2);
	}
	private void drawBettingPanel(Graphics g) {
		g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2);
		g.setClip(0, 0, 176, 208);
		g.setColor(0x00DDEEEE);
		g.drawString("返回", 176 - 10, 199, 32 | 8);
		if (reelSymbol[0] == -1 && reelSymbol[1] == -1 && reelSymbol[2] == -1 && state != 3) {
			g.drawString("按中键兑换", 88, 178, 1 | 32);
		}
		if (won) {
			g.drawString("获得金元" + winnings, 88, 178, 1 | 32);
		}
		GameUtil.drawIcon(g, boxImage, 0, 29, 95, 29, 13);
		GameUtil.drawIcon(g, boxImage, 2, 110, 135, 29, 13);
		GameUtil.drawSlider(g, 35, 115, maxBet + 1, 100, bet, 0, menuImage);
		GameUtil.drawNumber(g, digitImage, 60, 97, 7, 10, GameUtil.numberWidth(GameMenu.gold), GameMenu.gold);
		// Shows bet * payoutPerBet, the stake before any price multiplier.
		GameUtil.drawNumberRight(g, digitImage, 110, 137, 7, 10, GameUtil.numberWidth(bet * payoutPerBet), bet * payoutPerBet);
		g.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 208) / 2);
	}
	private void drawReels(Graphics g) {
		g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2);
		g.setColor(-1);
		for (int i = 0; i < 3; i++) {
			// An offset of 135 or more wraps to -9 before drawing. The strip is drawn twice, 144
			// pixels apart, so the window keeps showing image content as the offset grows.
			if (reelOffset[i] >= 135) {
				reelOffset[i] = -9;
			}
			g.setClip(28 + i * 41, 50, 38, 36);
			g.fillRect(28 + i * 41, 50, 38, 36);
			g.drawImage(tigerImage, 28 + i * 41, 77 - reelOffset[i], 0);
			g.drawImage(tigerImage, 28 + i * 41, -67 - reelOffset[i], 0);
		}
		g.setClip(0, 0, 176, 208);
		g.drawImage(shadowImage, 27, 50, 0);
		// While the win effect plays it is advanced once per paint. When it has finished, paint
		// itself switches to the result state, which update also does after 15 ticks of state 3.
		if (won) {
			if (!fxAnimation.isFinished()) {
				fxAnimation.draw(g, 43, 70);
				fxAnimation.draw(g, 88, 70);
				fxAnimation.draw(g, 128, 70);
				fxAnimation.advance();
			} else {
				state = 2;
				tick = 0;
			}
		}
		// Prompts blink, showing on three of every six ticks; the stop prompt appears only once
		// stopping is allowed at tick 50.
		if (tick % 6 > 2) {
			if (reelSymbol[0] == 0) {
				GameUtil.drawOutlinedText(g, "请按中键开始", 88, 178, 0x342000, 0xFFF5B0, 1 | 32);
			}
			else if (reelSymbol[0] == 1 && tick >= 50) {
				GameUtil.drawOutlinedText(g, "请按中键停止", 88, 178, 0x342000, 0xFFF5B0, 1 | 32);
			}
		}
		g.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 208) / 2);
	}
	private void drawHeaderBar(Graphics g) {
		g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2);
		GameUtil.drawFrame(g, 0, 0, 176, 208, null);
		g.setColor(0x421708);
		g.drawLine(3, 26, 176 - 3, 26);
		g.setColor(0xECD45C);
		g.drawLine(3, 27, 176 - 3, 27);
		g.setColor(0xD4B85B);
		g.drawString(message, 88, 4, 1 | 16);
		GameUtil.fillGradient(g, 4, 30, 168, 173, 0x4086, 0x3377);
		GameUtil.drawBorder(g, 0, 0, 176, 208, bgImage);
		GameUtil.drawBox(g, 8, 40, 160, 160, 42);
		g.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 208) / 2);
	}
	private void drawMenu(Graphics g) {
		g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2);
		g.setClip(0, 0, 176, 208);
		// Button rows hold the reel cells from tigerImage: cells 0 to 3, then 4 and 5, then 6,
		// then 7.
		for (int j = 0; j < 4; j++) {
			g.drawImage(buttonImage, 88, 70 + j * 25, 1 | 16);
		}
		for (int l = 0; l < 4; l++) {
			GameUtil.drawIcon(g, tigerImage, l, 20 + l * 20, 50, 38, 18);
		}
		for (int m = 0; m < 2; m++) {
			GameUtil.drawIcon(g, tigerImage, 4 + m, 20 + m * 20, 75, 38, 18);
		}
		GameUtil.drawIcon(g, tigerImage, 6, 20, 100, 38, 18);
		GameUtil.drawIcon(g, tigerImage, 7, 20, 125, 38, 18);
		g.setClip(0, 0, 176, 208);
		g.setColor(0x00DDEEEE);
		g.drawString("X" + prices[0], 120, 47, 0);
		g.drawString("X" + prices[4], 120, 72, 0);
		g.drawString("X" + prices[6], 120, 97, 0);
		g.drawString("X" + prices[7], 120, 122, 0);
		g.drawString("挑战前先兑换金元", 88, 175, 1 | 32);
		g.drawString("最多兑换100金元", 88, 200, 1 | 32);
		g.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 208) / 2);
	}
	private void drawResult(Graphics g) {
		g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2);
		if (won) {
			g.setClip(0, 0, 176, 208);
			g.setColor(0x00DDEEEE);
			g.drawString("挑战成功", 88, 100, 1 | 32);
			g.drawString("金元凝聚成" + winnings + "金钱", 88, 125, 1 | 32);
			g.drawString("是否继续", 88, 150, 1 | 32);
		} else {
			g.setClip(0, 0, 176, 208);
			g.setColor(0x00DDEEEE);
			g.drawString("挑战失败", 88, 100, 1 | 32);
			g.drawString("是否继续", 88, 125, 1 | 32);
		}
		g.drawString("是", 10, 199, 32 | 4);
		g.drawString("否", 176 - 10, 199, 32 | 8);
		g.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 208) / 2);
	}

	public final void update() {
		switch (state) {
			case 1:
				for (int i = 0; i < 3; i++) {
					switch (reelSymbol[i]) {
						case 1:
							// Accelerating: speed grows by the reel's step every fifth tick until
							// tick 100, then holds.
							reelOffset[i] += spinSpeed[i];
							if (tick % 5 == 0 && tick < 100) {
								spinSpeed[i] += reelStep[i];
							}
							break;

						case 2:
							// Slowing: every fifth tick speed drops by twice the step. At zero the
							// reel sets how far it still creeps to the next multiple of 18: offset
							// 40 gives 40 % 18 = 4, so it creeps 14 more to 54. At 135 or more it
							// creeps 9, landing on 0 once drawReels has wrapped it to -9. tick is
							// shared, so this reset also shifts the other reels' timing.
							reelOffset[i] += spinSpeed[i];
							if (tick % 5 == 0) {
								spinSpeed[i] -= reelStep[i] * 2;
								if (spinSpeed[i] <= 0) {
									spinSpeed[i] = 0;
									if (reelOffset[i] >= 135) {
										reelStop[i] = 9;
									} else {
										reelStop[i] = reelOffset[i] % 18;
										reelStop[i] = 18 - reelStop[i];
									}
									reelSymbol[i] = 3;
									tick = 0;
								}
							}
							break;

						case 3:
							// Creeping moves one pixel per tick while tick is at most reelStop; at
							// tick == reelStop the reel returns to idle and counts as one of the
							// three stops.
							if (tick > reelStop[i]) {
								break;
							}
							reelOffset[i]++;
							if (tick == reelStop[i]) {
								reelStop[i] = 0;
								reelSymbol[i] = -1;
								if (bonusArmed && bonusReady) {
									bonusArmed = false;
									bonusReady = false;
									evaluateSpin();
									state = 3;
									tick = 0;
								}
								else if (bonusArmed) {
									bonusReady = true;
								} else {
									bonusArmed = true;
								}
							}
							break;
					}
				}
				// At tick 200 with all reels still accelerating, all are forced to slow without a
				// key press.
				if (tick == 200 && reelSymbol[0] == 1 && reelSymbol[1] == 1 && reelSymbol[2] == 1) {
					for (int k = 0; k < 3; k++) {
						reelSymbol[k] = 2;
					}
				}
				break;
			case 3:
				if (tick == 15) {
					state = 2;
				}
				break;
		}
		// tick wraps to 0 after passing one million.
		if (++tick > 0xf4240) {
			tick = 0;
		}
	}

	/**
	 * A win needs all three offsets equal; the payout is bet * payoutPerBet * the price of cell
	 * offset / 18, so bet 3 at offset 72 gives cell 4, price 10 and 300 gold. A win also sets the
	 * mission flag at miniGameFlags[1] and restarts the effect animation.
	 */
	private void evaluateSpin() {
		if (reelOffset[0] == reelOffset[1] && reelOffset[1] == reelOffset[2]) {
			won = true;
			GameScreen.missionFlags[GameConfig.miniGameFlags[1]] = 1;
			fxAnimation.setState(0);
			winnings = bet * payoutPerBet * prices[reelOffset[0] / 18];
			GameMenu.gold += winnings;
		}
	}
}
