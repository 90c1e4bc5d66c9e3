/*
 * Runs a turn-based fight for the shared GameScreen party. init builds the fighters, copies one
 * monster stat row and calls nextTurn. nextTurn walks a counter through living heroes without a
 * defense buff, then monsters, then queues the end-of-round codes. Each step of an action is an
 * Integer code in actionQueue: update dispatches the head code each frame to BattleController or
 * BuffManager, or removes it itself, and an empty queue moves to the next turn. handleKey drives
 * the INPUT menus, act and useItem queue the hero's action, and victory or a fallen party ends the
 * battle.
 */
package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 回合制战斗 (GameScreen 状态 4).
 * 每回合: 英雄依次选择 攻击 / 技能 / 物品, 再由活着的怪物依次出手, 最后结算持续状态.
 * 一个动作由动作队列驱动: 队首的代码每帧交给 BattleController 或 BuffManager, 处理完毕后移出队列
 */
public final class BattleScene {
	// BattleScene 自己的动作代码 (其余见 BattleController 和 BuffManager)
	private static final int HERO_ACTION = 20, MONSTER_ACTION = 21, SEAL_ACTION = 22;
	/**
	 * In INPUT the menus take keys, in ACTING the queue runs, and in RESULT the victory list
	 * shows.
	 */
	private static final int INPUT = 0, ACTING = 1, RESULT = 2;
	private static final String[] COMMANDS = { "攻击", "技能", "物品" };

	public static Monster[] monsters = null;
	public static boolean drawOnTop = false;
	public static int flashColor = -1;
	public static boolean showSkillName = false;
	public static int victoryFlag = 0;
	public static boolean randomEncounter = false;
	public static boolean canRevive = false;
	public static boolean canRetry = false;
	public static boolean pendingRevive = false;
	/**
	 * Only index 0 is read, and only against the value 999 when the party falls.
	 */
	public static int[] cheatKeys = { 0 };
	public static String battleMessage = null;
	public static int encounterGroup = 0;	// 怪物表 (XBugbear.sys) 的行

	public Defender[] heroes = null;
	public int activeHero = 0;
	public int targetIndex = 0;
	public int targetHero = 0;
	public int selectedSlot = 0;
	public int skillLevel = 0;
	public int effectId = 0;
	public int stateTimer = 0;
	public int savedX = 0;
	public int savedY = 0;
	public int shakeX = 0;
	public int shakeY = 0;
	public AnimationSprite yuyuAnim = null;
	/**
	 * The head of the queue is the running step; codes are boxed Integers removed one at a time by
	 * completeAction.
	 */
	public Vector actionQueue = new Vector();
	public BuffManager buffManager = null;
	public BattleController controller = null;
	public boolean bossMode = false;
	public boolean battleOver = false;
	public Image[] images = null;
	public Object flashPixels = null;

	private int phase = INPUT;
	private int menu = 0;	// 0 命令, 1 技能, 2 物品, 3 选择目标
	private int cursor = 0;
	private int[] choices = null;	// 技能或背包格
	private int turn = 0;	// 本回合行动到第几位: 英雄, 怪物, 然后结算
	private int[][] homes = null;	// 怪物的站位
	private String message = "";
	private Vector results = new Vector();

	public static void prependAction(int code, Vector queue) {
		// Prepending makes the code run before anything already queued.
		queue.insertElementAt(new Integer(code), 0);
	}

	public static void appendAction(int code, Vector queue) {
		queue.addElement(new Integer(code));
	}

	/** 移出队列中第一个等于 code 的动作 */
	public void completeAction(int code) {
		// Only the first match is removed, so a code queued twice runs twice.
		for (int i = 0; i < actionQueue.size(); i++) {
			if (((Integer) actionQueue.elementAt(i)).intValue() == code) {
				actionQueue.removeElementAt(i);
				return;
			}
		}
	}

	public void init() {
		randomEncounter = false;
		canRevive = false;
		canRetry = false;
		battleOver = false;
		victoryFlag = 0;
		BattleController.skillId = -1;
		BattleController.skillSequence = null;
		// Fighters mirror GameScreen.heroes by index; each one's alive flag and starting state
		// come from that hero's hp.
		heroes = new Defender[GameScreen.heroes.length];
		for (int i = 0; i < heroes.length; i++) {
			heroes[i] = new Defender("/animationFile/fight/hero" + GameScreen.heroes[i].job, i);
			heroes[i].screenX = 190;
			heroes[i].screenY = 130 + i * 50;
			heroes[i].alive = GameScreen.heroes[i].hp > 0;
			// State 13 means dead, 11 means hp below 30% of max, otherwise 0; hp 25 of 100 is
			// below 30, so state 11.
			heroes[i].setState(!heroes[i].alive ? 13 : GameScreen.heroes[i].hp < 30 * GameScreen.heroes[i].maxHp / 100 ? 11 : 0);
		}
		// The group number wraps onto the stat rows; the last row always gives a single monster,
		// others 1 + randomBelow(3).
		int row = encounterGroup % GameScreen.bugbearStats.length;
		monsters = new Monster[row == GameScreen.bugbearStats.length - 1 ? 1 : 1 + GameUtil.randomBelow(3)];
		homes = new int[monsters.length][2];
		for (int i = 0; i < monsters.length; i++) {
			monsters[i] = new Monster("/animationFile/fight/monster", i);
			// The first 12 stats are copied, so each monster's stats, hp included, change
			// independently.
			System.arraycopy(GameScreen.bugbearStats[row], 0, monsters[i].stats, 0, 12);
			monsters[i].alive = true;
			// Monsters alternate between x 60 and 80 and step down 55 px each; homes records these
			// so afterMonsterAction can return a monster to its place.
			homes[i][0] = monsters[i].screenX = 60 + i % 2 * 20;
			homes[i][1] = monsters[i].screenY = 115 + i * 55;
		}
		buffManager = new BuffManager(this);
		controller = new BattleController(this);
		yuyuAnim = new AnimationSprite("/animationFile/fight/yuyu", 0);
		images = new Image[24];
		images[23] = GameUtil.loadImage("/gamemenu/6.png");
		GameConfig.music.musicFile = "5.mid";
		if (GameConfig.musicOn) {
			GameConfig.music.stop();
			GameConfig.music.setLoopCount(-1);
			GameConfig.music.play();
		}
		// Starting at -1 lets the pre-increment in nextTurn begin at hero 0.
		turn = -1;
		nextTurn();
	}

	public void release() {
		clearStatusEffects();
		monsters = null;
		images = null;
		BattleController.skillSequence = null;
		drawOnTop = false;
		showSkillName = false;
		flashColor = -1;
	}

	/** 下一位行动者: 活着且没被冰冻的英雄, 然后是怪物, 最后是持续状态的结算 */
	private void nextTurn() {
		// Turn values below heroes.length are heroes; the rest map to monster turn -
		// heroes.length, and skipped actors take no frame.
		while (++turn < heroes.length + monsters.length) {
			if (turn < heroes.length) {
				if (heroes[turn].alive && !BuffManager.heroHasDefenseBuff(heroes[turn])) {
					activeHero = turn;
					phase = INPUT;
					menu = 0;
					cursor = 0;
					return;
				}
			} else if (monsters[turn - heroes.length].alive && !BuffManager.monsterHasDefenseBuff(monsters[turn - heroes.length])) {
				startMonster(turn - heroes.length);
				return;
			}
		}
		// The first pass beyond the last actor queues codes 34 and 35 and leaves turn equal to the
		// count. The call after they finish goes one further, ticks buffs and restarts from -1.
		if (turn == heroes.length + monsters.length) {
			targetIndex = activeHero = selectedSlot = 0;
			appendAction(34, actionQueue);
			appendAction(35, actionQueue);
			return;
		}
		buffManager.tickBuffs(monsters, heroes);
		turn = -1;
		nextTurn();
	}

	private void startMonster(int m) {
		phase = ACTING;
		targetIndex = m;
		// Collects the living hero indices and picks one at random as the target; activeHero is
		// reused to hold that target.
		int[] living = new int[heroes.length];
		int count = 0;
		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i].alive) {
				living[count++] = i;
			}
		}
		activeHero = living[GameUtil.randomBelow(count)];
		BattleController.skillId = -1;
		monsters[m].actionType = 0;
		monsters[m].setState(0);
		appendAction(MONSTER_ACTION, actionQueue);
	}

	public void update() {
		for (int i = 0; i < heroes.length; i++) {
			for (int j = 0; j < heroes[i].logValid.length; j++) {
				// Each hero log entry ages by one per frame and stays valid until its age reaches
				// 15; once false, the &= keeps it false.
				heroes[i].logValid[j] &= ++heroes[i].damageLog[j][2] < 15;
			}
		}
		for (int i = 0; i < monsters.length; i++) {
			for (int j = 0; j < monsters[i].damageLog.length; j++) {
				// Monster entries count down, and paint shows them only while the value is
				// positive.
				monsters[i].damageLog[j][1]--;
			}
		}
		if (battleOver) {
			// A retry refills every hero's hp and mp, clears all effects, empties the queue and
			// restarts the round from the first hero.
			if (canRetry) {
				for (int i = 0; i < heroes.length; i++) {
					Hero hero = GameScreen.heroes[i];
					hero.hp = hero.maxHp;
					hero.mp = hero.maxMp;
					heroes[i].alive = true;
					heroes[i].setState(0);
				}
				clearStatusEffects();
				canRetry = battleOver = false;
				victoryFlag = 0;
				actionQueue.removeAllElements();
				turn = -1;
				nextTurn();
			} else if (!canRevive) {
				gameOver();
			}
			return;
		}
		if (phase != ACTING) {
			return;
		}
		if (actionQueue.isEmpty()) {
			// pendingRevive is consumed once the queue empties, queuing SEAL_ACTION before the
			// turn moves on.
			if (pendingRevive) {
				pendingRevive = false;
				heroes[activeHero].setState(0);
				appendAction(SEAL_ACTION, actionQueue);
			} else {
				nextTurn();
			}
			return;
		}
		// Only the head code is handled each frame; 23, 31 and 26 are removed here directly, and
		// every other code is passed to its handler.
		int code = ((Integer) actionQueue.elementAt(0)).intValue();
		switch (code) {
		case HERO_ACTION:
			controller.updateState(code);
			break;
		case MONSTER_ACTION:
		case 25:
			controller.updateTargetState(code);
			break;
		case SEAL_ACTION:
			controller.updateCommand(code);
			break;
		case 23:
		case 31:
			completeAction(code);
			afterHeroAction();
			break;
		case 26:
			completeAction(code);
			afterMonsterAction();
			break;
		case 28:
			// For codes 28, 29, 33 and 41, the skill animation steps once per frame before the
			// buff handler runs.
			BattleController.skillSequence.advance();
			buffManager.updateCounter(code);
			break;
		case 29:
			BattleController.skillSequence.advance();
			buffManager.updateSelect(code);
			break;
		case 33:
			BattleController.skillSequence.advance();
			buffManager.updateAttack(code);
			break;
		case 41:
			BattleController.skillSequence.advance();
			buffManager.updateDefense(code);
			break;
		case 34:
			buffManager.advanceMonsterTurn(monsters, code);
			break;
		case 35:
			buffManager.advanceHeroTurn(heroes, code);
			break;
		}
	}

	/** 英雄的动作结束: 倒下的怪物, 是否获胜 */
	private void afterHeroAction() {
		showSkillName = false;
		for (int i = 0; i < monsters.length; i++) {
			// Monsters are marked dead only here, after a hero's action, with hp clamped at 0.
			if (monsters[i].alive && monsters[i].stats[0] <= 0) {
				monsters[i].stats[0] = 0;
				monsters[i].alive = false;
				monsters[i].setState(3);
			}
		}
		if (isSideDefeated(0)) {
			victory();
		}
	}

	/** 怪物的动作结束: 回到原位, 英雄是否全灭 */
	private void afterMonsterAction() {
		// Returns the acting monster to its home slot and resets every hero's pose, using state 13
		// for fallen heroes.
		monsters[targetIndex].screenX = homes[targetIndex][0];
		monsters[targetIndex].screenY = homes[targetIndex][1];
		for (int i = 0; i < heroes.length; i++) {
			heroes[i].selected = false;
			heroes[i].setState(heroes[i].alive ? heroes[i].animState : 13);
		}
		if (isSideDefeated(1)) {
			victoryFlag = 1;
			// A party wipe in a random encounter, or with the 999 value, leads to purchase 6 when
			// purchase count 7 is nonzero, and otherwise to gameOver. In other fights it clears
			// effects, sets randomEncounter, queues -1 at the front and starts loading at step 6.
			if (randomEncounter || cheatKeys[0] == 999) {
				if (Config.purchaseCounts[7] != 0) {
					GameCanvas.gameData.startPurchase(6);
					battleOver = true;
				} else {
					gameOver();
				}
			} else {
				clearStatusEffects();
				randomEncounter = true;
				prependAction(-1, actionQueue);
				GameScreen.loadStep = 6;
				GameScreen.loading = true;
			}
		}
	}

	/** 胜利: 经验 (含升级), 金钱和掉落 */
	private void victory() {
		phase = RESULT;
		actionQueue.removeAllElements();
		clearStatusEffects();
		int exp = 0;
		int gold = 0;
		int row = encounterGroup % GameScreen.bugbearStats.length;
		for (int i = 0; i < monsters.length; i++) {
			// Experience and gold are summed over every monster in the group.
			exp += monsters[i].stats[10];
			gold += monsters[i].stats[11];
		}
		results.removeAllElements();
		results.addElement("战斗胜利");
		results.addElement("获得经验" + exp);
		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i].alive) {
				heroes[i].earnExp(exp);
				// battleMessage is added after each successful level-up, so one award can report
				// several levels.
				while (heroes[i].tryLevelUp()) {
					results.addElement(battleMessage);
				}
			}
		}
		// Gold is multiplied by twice purchase count 3 when that count is nonzero; a count of 2
		// turns 50 gold into 200.
		gold *= Config.purchaseCounts[3] == 0 ? 1 : Config.purchaseCounts[3] * 2;
		GameMenu.gold += gold;
		results.addElement("获得金钱" + gold);
		int[] drops = GameScreen.bugbearMoves[row];
		// The drop row holds (item id, percent) pairs, each rolled separately; pair (5, 30) adds
		// item 5 when randomBelow(100) is under 30.
		for (int i = 0; i + 1 < drops.length; i += 2) {
			if (GameUtil.randomBelow(100) < drops[i + 1]) {
				GameMenu.addSlot(drops[i], 1);
				results.addElement("获得" + GameScreen.itemInfo[drops[i]][0]);
			}
		}
	}

	public void handleKey(int key) {
		// While a message is showing, any key only dismisses it.
		if (!message.equals("")) {
			message = "";
			return;
		}
		if (phase == RESULT) {
			if (key == -5 || key == -6) {
				GameScreen.loading = true;
				// Confirming the results starts loading at step 0 after a random encounter,
				// otherwise at step 7.
				GameScreen.loadStep = randomEncounter ? 0 : 7;
				phase = ACTING;
			}
			return;
		}
		if (phase != INPUT) {
			return;
		}
		// Menu 3 counts every monster, and the do-while loops below skip dead ones. A count of 0
		// (an empty skill or item list) leaves only key -7 working.
		int count = menu == 0 ? COMMANDS.length : menu == 3 ? monsters.length : choices.length;
		if (count == 0 && key != -7) {
			return;
		}
		switch (key) {
		case -1:
		case -3:
			do {
				cursor = (cursor + count - 1) % count;
			} while (menu == 3 && !monsters[cursor].alive);
			return;
		case -2:
		case -4:
			do {
				cursor = (cursor + 1) % count;
			} while (menu == 3 && !monsters[cursor].alive);
			return;
		case -7:
			menu = 0;
			cursor = 0;
			return;
		case -5:
		case -6:
			choose();
		}
	}

	private void choose() {
		Hero hero = GameScreen.heroes[activeHero];
		switch (menu) {
		case 0:
			// Command 0 goes straight to target selection as menu 3; commands 1 and 2 open the
			// skill and item lists.
			menu = cursor == 0 ? 3 : cursor;
			cursor = 0;
			if (menu == 1) {
				// The skill list holds the active ids followed by the passive ids.
				choices = new int[hero.skillIds.length + hero.passiveIds.length];
				System.arraycopy(hero.skillIds, 0, choices, 0, hero.skillIds.length);
				System.arraycopy(hero.passiveIds, 0, choices, hero.skillIds.length, hero.passiveIds.length);
			} else if (menu == 2) {
				int n = 0;
				choices = new int[GameMenu.slotCount];
				for (int i = 0; i < GameMenu.slotCount; i++) {
					// Only slots whose item's first stat has a low byte of 100 are listed, then
					// copied into an array of exact size.
					if ((GameScreen.itemStats[GameMenu.slots[i][0]][0] & 255) == 100) {
						choices[n++] = i;
					}
				}
				int[] bag = new int[n];
				System.arraycopy(choices, 0, bag, 0, n);
				choices = bag;
			} else {
				BattleController.skillId = -1;
				chooseTarget();
			}
			return;
		case 1:
			int skill = choices[cursor];
			// The cost is column 5 plus the hero's counter for that skill; ids under 10 spend mp
			// and the others rage, checked here before anything is paid.
			int cost = Hero.skillData[skill][5 + hero.getSkillCounter(skill)];
			if (skill < 10 ? hero.mp < cost : hero.rage < cost) {
				message = skill < 10 ? "法力不足" : "怒气不足";
				return;
			}
			BattleController.skillId = skill;
			// An effect flag of 1 asks for a target; any other skill acts at once with target 0.
			if (Hero.skillEffects[skill][1] == 1) {
				chooseTarget();
			} else {
				act(0);
			}
			return;
		case 2:
			useItem(choices[cursor]);
			return;
		case 3:
			act(cursor);
		}
	}

	private void chooseTarget() {
		menu = 3;
		// Moves the cursor to the first living monster, so menu 3 never opens on a dead one.
		for (cursor = 0; !monsters[cursor].alive; cursor++) {
		}
	}

	/** 当前英雄对第 target 个怪物出手 (BattleController.skillId 为 -1 时是普通攻击) */
	private void act(int target) {
		Defender hero = heroes[activeHero];
		Hero stats = GameScreen.heroes[activeHero];
		int skill = BattleController.skillId;
		phase = ACTING;
		targetIndex = target;
		targetHero = activeHero;
		// Records the hero's position before the melee branch below may move it next to the
		// target.
		savedX = hero.screenX;
		savedY = hero.screenY;
		BattleController.actionStarted = false;
		BattleController.stepCounter = 0;
		BattleController.hitCount = 0;
		if (skill == -1) {
			// Normal attacks differ by heroIndex: 0 plays state 1 in place, 1 places yuyuAnim
			// beside itself, and others move to 40 px right of the target.
			switch (hero.heroIndex) {
			case 0:
				hero.setState(1);
				break;
			case 1:
				yuyuAnim.screenX = hero.screenX - 20;
				yuyuAnim.screenY = hero.screenY - 10;
				hero.setState(2);
				break;
			default:
				hero.screenX = monsters[target].screenX + 40;
				hero.screenY = monsters[target].screenY;
				hero.setState(2);
			}
		} else {
			// The cost is paid here at the level read now; choose already checked that it was
			// affordable.
			skillLevel = stats.getSkillCounter(skill);
			if (skill < 10) {
				stats.mp -= Hero.skillData[skill][5 + skillLevel];
			} else {
				stats.rage -= Hero.skillData[skill][5 + skillLevel];
			}
			yuyuAnim.screenX = hero.screenX - 20;
			yuyuAnim.screenY = hero.screenY - 10;
			loadSkillAnim(skill);
			showSkillName = true;
			hero.setState(0);
		}
		appendAction(HERO_ACTION, actionQueue);
	}

	/** 用药: 按物品表回复当前英雄 (或全队) 的气血, 法力 */
	private void useItem(int slot) {
		int id = GameMenu.slots[slot][0];
		int type = GameScreen.itemStats[id][0];
		for (int i = 0; i < heroes.length; i++) {
			// Type bit 14 (type >> 12 & 4) makes the item affect every living hero; otherwise only
			// the active one.
			if (heroes[i].alive && (i == activeHero || (type >> 12 & 4) != 0)) {
				Hero hero = GameScreen.heroes[i];
				// The amount is a percent of max in 10-bit fixed point plus a flat value: maxHp
				// 200, 25% and flat 10 give (204800 / 100 * 25 >> 10) + 10 = 60.
				heroes[i].healStep = ((hero.maxHp << 10) / 100 * GameScreen.itemStats[id][2] >> 10) + GameScreen.itemStats[id][3];
				heroes[i].energyStep = ((hero.maxMp << 10) / 100 * GameScreen.itemStats[id][2] >> 10) + GameScreen.itemStats[id][3];
				// Bits 8 and 9 choose the effect: 0 heals only, 1 recharges only, and any other
				// value does both.
				if ((type >> 8 & 3) != 1) {
					heroes[i].heal();
				}
				if ((type >> 8 & 3) != 0) {
					heroes[i].recharge();
				}
			}
		}
		// The bag slot is removed before code 23 runs, which ends the hero's action on the next
		// update.
		GameMenu.removeSlot(slot);
		phase = ACTING;
		appendAction(23, actionQueue);
	}

	public void paint(Graphics g) {
		GameUtil.resetClip(g);
		g.setColor(0x102030);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0x2A4A3A);
		g.fillRect(0, 90, GameConfig.screenWidth, 150);
		// Shake offsets are tripled and apply to fighters, effects and damage numbers until the
		// translation is undone below.
		g.translate(shakeX * 3, shakeY * 3);
		for (int i = 0; i < monsters.length; i++) {
			if (monsters[i].alive) {
				monsters[i].draw(g);
				GameUtil.resetClip(g);
				monsters[i].draw(buffManager, g);
			}
		}
		// yuyuAnim draws beneath the heroes only when hero index 1 is acting; with drawOnTop it
		// draws after them instead.
		if (!drawOnTop && heroes[activeHero].heroIndex == 1) {
			yuyuAnim.draw(g);
		}
		for (int i = 0; i < heroes.length; i++) {
			heroes[i].draw(g);
			GameUtil.resetClip(g);
			heroes[i].draw(buffManager, g);
		}
		if (drawOnTop) {
			yuyuAnim.draw(g);
		}
		int code = actionQueue.isEmpty() ? 0 : ((Integer) actionQueue.elementAt(0)).intValue();
		// The skill animation is drawn over each selected fighter, and only while code 20, 22 or
		// 25 is at the head of the queue.
		if (BattleController.skillSequence != null && (code == HERO_ACTION || code == SEAL_ACTION || code == 25)) {
			for (int i = 0; i < monsters.length; i++) {
				if (monsters[i].selected) {
					BattleController.skillSequence.draw(g, monsters[i].screenX, monsters[i].screenY);
				}
			}
			for (int i = 0; i < heroes.length; i++) {
				if (heroes[i].selected) {
					BattleController.skillSequence.draw(g, heroes[i].screenX, heroes[i].screenY);
				}
			}
		}
		GameUtil.resetClip(g);
		switch (code) {
		case 33:
			buffManager.drawAttack(g);
			break;
		case 41:
			buffManager.drawDefense(g);
			break;
		case 28:
			buffManager.drawCounter(g);
			break;
		case 29:
			buffManager.drawSelect(g);
		}
		GameUtil.resetClip(g);
		g.setFont(GameUtil.font);
		for (int i = 0; i < monsters.length; i++) {
			for (int j = 0; j < monsters[i].damageLog.length; j++) {
				if (monsters[i].damageLog[j][1] > 0) {
					// Monster numbers rise 2 px per frame as their countdown falls from 12.
					GameUtil.drawOutlinedText(g, "" + Math.abs(monsters[i].damageLog[j][0]), monsters[i].screenX,
							monsters[i].screenY - 40 - (12 - monsters[i].damageLog[j][1]) * 2, 0, 0xFFE040, 17);
				}
			}
		}
		for (int i = 0; i < heroes.length; i++) {
			for (int j = 0; j < heroes[i].logValid.length; j++) {
				if (heroes[i].logValid[j]) {
					// A negative hero entry shows the immune text; column 1 shifts the number 10
					// px sideways per step, and column 2 raises it by its age.
					String text = heroes[i].damageLog[j][0] < 0 ? "免疫" : "" + heroes[i].damageLog[j][0];
					GameUtil.drawOutlinedText(g, text, heroes[i].screenX + heroes[i].damageLog[j][1] * 10,
							heroes[i].screenY - 45 - heroes[i].damageLog[j][2] * 2, 0, 0xFF4040, 17);
				}
			}
		}
		// Removes all translation, so the flash and the panel draw in screen coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		if (flashColor != -1) {
			g.setColor(flashColor);
			g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		}
		controller.paintOverlay(g);
		if (showSkillName && BattleController.skillId >= 0) {
			GameUtil.drawOutlinedText(g, Hero.skillTexts[BattleController.skillId][0], GameConfig.centerX, 30, 0, 0xECD45C, 17);
		}
		paintPanel(g);
	}

	/** 下方的状态栏和菜单 */
	private void paintPanel(Graphics g) {
		int top = GameConfig.screenHeight - 80;
		GameUtil.drawBox(g, 7517, 42, 42495, 5132453, 0, top, GameConfig.screenWidth, 80);
		for (int i = 0; i < heroes.length; i++) {
			Hero hero = GameScreen.heroes[i];
			g.setColor(phase == INPUT && i == activeHero ? 0xECD45C : 14544622);
			g.drawString(GameScreen.heroNames[hero.job] + " 血" + hero.hp + "/" + hero.maxHp + " 法" + hero.mp + " 怒" + hero.rage,
					6, top + 5 + i * 16, 20);
		}
		for (int i = 0; i < monsters.length; i++) {
			if (monsters[i].alive) {
				g.setColor(14544622);
				// Every monster shows the same name, that of the encounter group.
				g.drawString(GameScreen.bugbearNames[encounterGroup % GameScreen.bugbearNames.length], monsters[i].screenX,
						monsters[i].screenY + 2, 17);
			}
		}
		if (phase == INPUT) {
			if (menu == 3) {
				GameUtil.drawOutlinedText(g, "▼", monsters[cursor].screenX, monsters[cursor].screenY - 60, 0, 0xECD45C, 17);
			} else {
				String[] lines = new String[menu == 0 ? COMMANDS.length : choices.length];
				for (int i = 0; i < lines.length; i++) {
					if (menu == 0) {
						lines[i] = COMMANDS[i];
					} else if (menu == 1) {
						lines[i] = Hero.skillTexts[choices[i]][0] + " "
								+ Hero.skillData[choices[i]][5 + GameScreen.heroes[activeHero].getSkillCounter(choices[i])];
					} else {
						lines[i] = GameScreen.itemInfo[GameMenu.slots[choices[i]][0]][0] + "x" + GameMenu.slots[choices[i]][1];
					}
				}
				// Uses at least one row of height, so an empty list still draws a box.
				int height = Math.max(1, lines.length) * 16 + 8;
				GameUtil.drawBox(g, 7517, 42, 42495, 5132453, 150, top - height, 90, height);
				for (int i = 0; i < lines.length; i++) {
					g.setColor(i == cursor ? 0xECD45C : 14544622);
					g.drawString(lines[i], 158, top - height + 5 + i * 16, 20);
				}
			}
		}
		if (phase == RESULT) {
			int height = results.size() * 16 + 10;
			GameUtil.drawBox(g, 7517, 42, 42495, 5132453, 30, 60, 180, height);
			g.setColor(14544622);
			for (int i = 0; i < results.size(); i++) {
				g.drawString((String) results.elementAt(i), GameConfig.centerX, 65 + i * 16, 17);
			}
		}
		if (!message.equals("")) {
			GameUtil.drawMessage(g, message);
		}
	}

	/** 英雄普通攻击第 m 个怪物的伤害 */
	public int calcPhysicalDamage(int kind, int m) {
		Hero hero = GameScreen.heroes[heroes[activeHero].heroIndex];
		// Power times kind times a factor of 90 plus randomBelow(21) percent, minus half of stat
		// 2, at least 1; power 50, kind 1, factor 100 and stat 30 give 35.
		return Math.max(1, hero.attackPower * kind * (90 + GameUtil.randomBelow(21)) / 100 - monsters[m].stats[2] / 2);
	}

	/** 英雄术法对第 m 个怪物造成 percent% 术的伤害 */
	public int calcMagicDamage(int percent, int m) {
		Hero hero = GameScreen.heroes[heroes[activeHero].heroIndex];
		// Takes a percent of magic power, applies the same random factor and subtracts half of
		// stat 6; power 80 at 150% and factor 100 is 120, minus 20/2, giving 110.
		return Math.max(1, hero.magicPower * percent / 100 * (90 + GameUtil.randomBelow(21)) / 100 - monsters[m].stats[6] / 2);
	}

	/** 怪物 targetIndex 的攻击打中英雄 h */
	public void performHeroMagic(int kind, int h) {
		Hero hero = GameScreen.heroes[heroes[h].heroIndex];
		// Monster stat 1 times kind, with the random factor, against half the hero's defense,
		// floored at 1 before recording.
		int damage = monsters[targetIndex].stats[1] * kind * (90 + GameUtil.randomBelow(21)) / 100 - hero.defense / 2;
		heroes[h].recordHit(Math.max(1, damage), this);
	}

	/** 怪物 targetIndex 的术法打中英雄 h */
	public void performHeroAttack(int kind, int h) {
		Hero hero = GameScreen.heroes[heroes[h].heroIndex];
		// Monster stat 5, with the random factor, against half the hero's magicDefense, floored at
		// 1.
		int damage = monsters[targetIndex].stats[5] * (90 + GameUtil.randomBelow(21)) / 100 - hero.magicDefense / 2;
		heroes[h].recordHit(Math.max(1, damage), this);
	}

	public void loadSkillAnim(int skillId) {
		// The skill sprite is loaded once and reused; each call rewinds it to state 0.
		if (BattleController.skillSequence == null) {
			BattleController.skillSequence = new AnimationSprite("/animationFile/fight/skill", 0);
		}
		BattleController.skillSequence.setState(0);
	}

	/** side 0: 怪物全部倒下, side 1: 英雄全部倒下 */
	public boolean isSideDefeated(int side) {
		// Both sides are checked as Panel for the alive flag; an empty side counts as defeated.
		Panel[] units = side == 0 ? (Panel[]) monsters : heroes;
		for (int i = 0; i < units.length; i++) {
			if (units[i].alive) {
				return false;
			}
		}
		return true;
	}

	public void clearStatusEffects() {
		for (int i = 0; i < heroes.length; i++) {
			// Removes index 0 until removeHeroBuff leaves the list null.
			while (heroes[i].buffs != null) {
				buffManager.removeHeroBuff(heroes[i], 0);
			}
		}
		// The null check covers calls made after release has dropped the monsters.
		for (int i = 0; monsters != null && i < monsters.length; i++) {
			while (monsters[i].buffs != null) {
				buffManager.removeMonsterBuff(monsters[i], 0);
			}
		}
	}

	/** 战败: 回到主菜单 */
	public void gameOver() {
		// battleOver is cleared first, so update does not call this again on later frames.
		battleOver = false;
		GameMIDlet.canvas.switchScreen(3);
	}
}
