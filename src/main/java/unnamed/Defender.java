/*
 * Applies battle events for one hero to the shared record at GameScreen.heroes[heroIndex], which
 * holds hp, mp, rage and exp. Hits enter through recordHit, which logs them in a ten-slot ring and
 * passes positive damage to takeDamage. takeDamage, heal and recharge clamp the stats and choose
 * the animation state.
 */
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
	public int buffDamage;
	public int maxCoins;
	public int[][] damageLog;    // 伤害记录 [数量][0=伤害值 1=方向 2=标记]
	public int logIndex;         // 记录索引(循环)
	public boolean[] logValid;   // 记录是否有效
	public int side;             // 方向 0或1
	public int heroIndex;        // 对应 GameScreen.heroes 的下标

	public Defender(String name, int index) {
		super(name, index);
		heroIndex = index;
		upgraded = false;
		visible2 = false;
		cooldown = 0;
		pendingEarn = 0;
		healStep = 0;
		energyStep = 0;
		animState = 0;
		buffDamage = 0;
		maxCoins = 0;
		damageLog = new int[10][3];
		logIndex = 0;
		logValid = new boolean[10];
		side = 0;
	}

	public final boolean tryLevelUp() {
		boolean leveled = GameScreen.heroes[heroIndex].levelUp();
		if (leveled)
			setState(0);
		// The message is set whether or not levelUp succeeded.
		BattleScene.battleMessage = GameScreen.heroNames[heroIndex] + "升到"
				+ GameScreen.heroes[heroIndex].level + "级";
		return leveled;
	}

	public final void takeDamage(int damage, BattleScene scene) {
		if (damage != 0) {
			// Any nonzero hit adds 10 rage, capped at maxRage.
			GameScreen.heroes[heroIndex].rage += 10;
			if (GameScreen.heroes[heroIndex].rage >= GameScreen.heroes[heroIndex].maxRage)
				GameScreen.heroes[heroIndex].rage = GameScreen.heroes[heroIndex].maxRage;
		}
		GameScreen.heroes[heroIndex].hp -= damage;
		// At 0 hp or less the hero dies: hp floors at 0, and heroes 0–2 get state 13. Otherwise
		// state 11 is chosen below 30% of maxHp. For example, maxHp 200 gives a threshold of 60,
		// so hp 59 shows state 11.
		if (GameScreen.heroes[heroIndex].hp <= 0) {
			if (buffs != null) {
				int len = buffs.length;
				// Calls removeHeroBuff with index 0 once for each buff slot counted before the
				// loop.
				for (int i = 0; i < len; i++)
					scene.buffManager.removeHeroBuff(this, 0);
			}
			GameScreen.heroes[heroIndex].hp = 0;
			switch (heroIndex) {
			case 0:
			case 1:
			case 2:
				animState = 13;
				break;
			}
			alive = false;
		} else
			animState = GameScreen.heroes[heroIndex].hp < 30
					* GameScreen.heroes[heroIndex].maxHp / 100 ? 11 : 0;
	}

	public final void heal() {
		GameScreen.heroes[heroIndex].hp += healStep;
		if (GameScreen.heroes[heroIndex].hp > GameScreen.heroes[heroIndex].maxHp)
			GameScreen.heroes[heroIndex].hp = GameScreen.heroes[heroIndex].maxHp;
		// Uses the same 30% threshold as takeDamage. Healing always marks the hero alive, and here
		// setState applies the chosen state.
		if (GameScreen.heroes[heroIndex].hp >= 30 * GameScreen.heroes[heroIndex].maxHp / 100) {
			alive = true;
			animState = 0;
		} else {
			alive = true;
			animState = 11;
		}
		setState(animState);
	}

	public final void recharge() {
		GameScreen.heroes[heroIndex].mp += energyStep;
		if (GameScreen.heroes[heroIndex].mp > GameScreen.heroes[heroIndex].maxMp)
			GameScreen.heroes[heroIndex].mp = GameScreen.heroes[heroIndex].maxMp;
	}

	public final void earnExp(int amount) {
		pendingEarn = amount;
		// The gain multiplier is twice purchaseCounts[1], with a minimum of 1, so a count of 2
		// turns 50 into 200.
		int difficulty = Config.purchaseCounts[1] * 2;
		if (difficulty == 0)
			difficulty = 1;
		// If the gain would push expNext past the level-99 requirement, exp is reset to 0.
		if (GameScreen.heroes[heroIndex].expNext + pendingEarn * difficulty > Hero
				.expForLevel(99))
			GameScreen.heroes[heroIndex].exp = 0;
		else
			GameScreen.heroes[heroIndex].exp += pendingEarn * difficulty;
	}

	public final void recordHit(int damage, BattleScene scene) {
		// A shielded hit is logged as -100000, and the damage > 0 check below keeps it from
		// hurting the hero.
		if (isShielded())
			damage = -100000;
		damageLog[logIndex][0] = damage;
		damageLog[logIndex][1] = side;
		damageLog[logIndex][2] = 0;
		logValid[logIndex] = true;
		// The index wraps from 9 to 0 and overwrites the oldest slot. side alternates between 0
		// and 1 on each hit.
		logIndex = ++logIndex % 10;
		side = ++side % 2;
		if (damage > 0)
			takeDamage(damage, scene);
	}

	public final boolean isShielded() {
		// Returns true as soon as any buff reports isFinished.
		if (buffs != null)
			for (int i = 0; i < buffs.length; i++)
				if (buffs[i].isFinished())
					return true;
		return false;
	}

	public final void draw(BuffManager buffMgr, Graphics g) {
		// Delegates to the static BuffManager routine; the buffMgr argument is not used.
		BuffManager.drawHeroBuffs(this, g);
	}
}
