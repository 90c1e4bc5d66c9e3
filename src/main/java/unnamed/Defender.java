package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 玩家角色面板。
 */
public final class Defender extends Panel {

	public boolean upgraded;
	public boolean visible2;
	public int cooldown;
	public int pendingEarn;      // 最近一次获得的数值
	public int healStep;         // 回血增量
	public int energyStep;       // 回能增量
	public int animState;        // 当前状态码
	public int upgradeLevel;
	public int maxCoins;
	public int[][] damageLog;    // 伤害记录 [数量][0=伤害值 1=方向 2=标记]
	public int logIndex;         // 记录索引(循环)
	public boolean[] logValid;   // 记录是否有效
	public int side;             // 方向 0或1

	public Defender(String name, int index) {
		super(name, index);
		upgraded = false;
		visible2 = false;
		cooldown = 0;
		pendingEarn = 0;
		healStep = 0;
		energyStep = 0;
		animState = 0;
		upgradeLevel = 0;
		maxCoins = 0;
		damageLog = new int[10][3];
		logIndex = 0;
		logValid = new boolean[10];
		side = 0;
	}

	public final boolean tryUpgrade() {
		boolean leveled = GameScreen.heroes[index].levelUp();
		if (leveled)
			setAnimState(0);
		BattleScene.battleMessage = GameScreen.playerNames[index] + "升到"
				+ GameScreen.heroes[index].level + "级";
		return leveled;
	}

	public final void takeDamage(int damage, BattleScene scene) {
		if (damage != 0) {
			GameScreen.heroes[index].rage += 10;
			if (GameScreen.heroes[index].rage >= GameScreen.heroes[index].maxRage)
				GameScreen.heroes[index].rage = GameScreen.heroes[index].maxRage;
		}
		GameScreen.heroes[index].hp -= damage;
		if (GameScreen.heroes[index].hp <= 0) {
			if (children != null) {
				int len = children.length;
				for (int i = 0; i < len; i++)
					scene.targeting.applyTo(this, 0);
			}
			GameScreen.heroes[index].hp = 0;
			switch (index) {
			case 0:
			case 1:
			case 2:
				animState = 13;
				break;
			}
			alive = false;
		} else
			animState = GameScreen.heroes[index].hp < 30
					* GameScreen.heroes[index].maxHp / 100 ? 11 : 0;
	}

	public final void heal() {
		GameScreen.heroes[index].hp += healStep;
		if (GameScreen.heroes[index].hp > GameScreen.heroes[index].maxHp)
			GameScreen.heroes[index].hp = GameScreen.heroes[index].maxHp;
		if (GameScreen.heroes[index].hp >= 30 * GameScreen.heroes[index].maxHp / 100) {
			alive = true;
			animState = 0;
		} else {
			alive = true;
			animState = 11;
		}
		setAnimState(animState);
	}

	public final void recharge() {
		GameScreen.heroes[index].mp += energyStep;
		if (GameScreen.heroes[index].mp > GameScreen.heroes[index].maxMp)
			GameScreen.heroes[index].mp = GameScreen.heroes[index].maxMp;
	}

	public final void earnCoins(int amount) {
		pendingEarn = amount;
		int difficulty = PurchaseMenu.purchaseCounts[1] * 2;
		if (difficulty == 0)
			difficulty = 1;
		if (GameScreen.heroes[index].expNext + pendingEarn * difficulty > Hero
				.expForLevel(99))
			GameScreen.heroes[index].exp = 0;
		else
			GameScreen.heroes[index].exp += pendingEarn * difficulty;
	}

	public final void recordHit(int damage, BattleScene scene) {
		if (isShielded())
			damage = -100000;
		damageLog[logIndex][0] = damage;
		damageLog[logIndex][1] = side;
		damageLog[logIndex][2] = 0;
		logValid[logIndex] = true;
		logIndex = ++logIndex % 10;
		side = ++side % 2;
		if (damage > 0)
			takeDamage(damage, scene);
	}

	public final boolean isShielded() {
		if (children != null)
			for (int i = 0; i < children.length; i++)
				if (children[i].isActive())
					return true;
		return false;
	}

	public final void draw(BuffManager buffMgr, Graphics g) {
		BuffManager.drawHeroBuffs(this, g);
	}
}
