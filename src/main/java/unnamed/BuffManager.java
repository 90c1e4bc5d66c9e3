/*
 * Keeps timed battle effects (buffs) on heroes and monsters. It builds Buff objects from the skill
 * tables, stores them in each fighter's buff array and keeps the stat changes each buff has made
 * in step with the fighter's stats. Every buff records in statDeltas what it added, so each add or
 * remove first subtracts all recorded deltas and then recomputes them from the restored stats.
 * tickBuffs counts turns down and drops expired buffs. advanceMonsterTurn and advanceHeroTurn walk
 * cursor fields stored on the BattleScene to fire buffs one group at a time, queueing actions and
 * returning so each animation can play. The update/draw pairs run each frame against
 * BattleController.skillSequence, applying buffs or damage on set frames and finishing the action
 * when the sequence ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BuffManager
{
    /**
     * Number of type-0 buffs on the monster last passed to updateBuffCount; it is one shared
     * field, so drawMonsterBuffs recounts right before it prints the number.
     */
    public int buffCount = 0;
    public BattleScene battle = null;
    /**
     * One icon sheet per buff type 0..4, indexed by type when drawing; the draw methods cut a
     * 15-pixel-wide column per variant out of each sheet.
     */
    public static Image[] buffIcons = new Image[5];

    /**
     * Keeps the scene for its cursor and queue fields and reloads the shared static icons,
     * buffer0.png through buffer4.png, each time an instance is built.
     */
    public BuffManager(BattleScene battle)
    {
        this.battle = battle;
        for (int i = 0; i < buffIcons.length; i++)
        {
            buffIcons[i] = GameUtil.loadImage("/animationFile/fight/buffer" + i + ".png");
        }
    }

    // Buffs a hero casts; the strength scales with the active hero's magic power
    private Buff createPlayerBuff(int type, int variant, int skillId, int level)
    {
        // Strength is magicPower * skillParams[effect][6] / 100 with integer division, and
        // duration is skillParams[effect][2], where effect is skillEffects[skillId][0]; e.g. magic
        // power 80 and a parameter of 150 give 80*150/100 = 120. The hero is found through
        // battle.activeHero, which advanceHeroTurn also moves.
        Buff buff;
        // The type picks the Buff subclass; any type outside 0..4 returns null.
        switch (type)
        {
            case 0:
                buff = new AttackBuff(type, GameScreen.heroes[battle.heroes[battle.activeHero].heroIndex].magicPower * Hero.skillParams[Hero.skillEffects[skillId][0]][6] / 100, Hero.skillParams[Hero.skillEffects[skillId][0]][2], variant, skillId, level);
                break;
            case 1:
                buff = new DefenseBuff(type, GameScreen.heroes[battle.heroes[battle.activeHero].heroIndex].magicPower * Hero.skillParams[Hero.skillEffects[skillId][0]][6] / 100, Hero.skillParams[Hero.skillEffects[skillId][0]][2], variant, skillId, level);
                break;
            case 2:
                buff = new MagicBuff(type, GameScreen.heroes[battle.heroes[battle.activeHero].heroIndex].magicPower * Hero.skillParams[Hero.skillEffects[skillId][0]][6] / 100, Hero.skillParams[Hero.skillEffects[skillId][0]][2], variant, skillId, level);
                break;
            case 3:
                buff = new HealBuff(type, GameScreen.heroes[battle.heroes[battle.activeHero].heroIndex].magicPower * Hero.skillParams[Hero.skillEffects[skillId][0]][6] / 100, Hero.skillParams[Hero.skillEffects[skillId][0]][2], variant, skillId, level);
                break;
            case 4:
                buff = new ShieldBuff(type, GameScreen.heroes[battle.heroes[battle.activeHero].heroIndex].magicPower * Hero.skillParams[Hero.skillEffects[skillId][0]][6] / 100, Hero.skillParams[Hero.skillEffects[skillId][0]][2], variant, skillId, level);
                break;
            default:
                buff = null;
                break;
        }

        return buff;
    }

    // Buffs a monster casts; the strength scales with the last target monster's stat 5 (heal still uses the hero's magic power)
    private Buff createMonsterBuff(int type, int variant, int skillId, int level)
    {
        // Same tables as createPlayerBuff, but the strength base is stats[5] of
        // monsters[BattleController.lastTargetIndex]; e.g. stat 60 with parameter 50 gives 30.
        Buff buff;
        switch (type)
        {
            case 0:
                buff = new AttackBuff(type, BattleScene.monsters[BattleController.lastTargetIndex].stats[5] * Hero.skillParams[Hero.skillEffects[skillId][0]][6] / 100, Hero.skillParams[Hero.skillEffects[skillId][0]][2], variant, skillId, level);
                break;
            case 1:
                buff = new DefenseBuff(type, BattleScene.monsters[BattleController.lastTargetIndex].stats[5] * Hero.skillParams[Hero.skillEffects[skillId][0]][6] / 100, Hero.skillParams[Hero.skillEffects[skillId][0]][2], variant, skillId, level);
                break;
            case 2:
                buff = new MagicBuff(type, BattleScene.monsters[BattleController.lastTargetIndex].stats[5] * Hero.skillParams[Hero.skillEffects[skillId][0]][6] / 100, Hero.skillParams[Hero.skillEffects[skillId][0]][2], variant, skillId, level);
                break;
            case 3:
                buff = new HealBuff(type, GameScreen.heroes[battle.heroes[battle.activeHero].heroIndex].magicPower * Hero.skillParams[Hero.skillEffects[skillId][0]][6] / 100, Hero.skillParams[Hero.skillEffects[skillId][0]][2], variant, skillId, level);
                break;
            case 4:
                buff = new ShieldBuff(type, BattleScene.monsters[BattleController.lastTargetIndex].stats[5] * Hero.skillParams[Hero.skillEffects[skillId][0]][6] / 100, Hero.skillParams[Hero.skillEffects[skillId][0]][2], variant, skillId, level);
                break;
            default:
                buff = null;
                break;
        }

        return buff;
    }

    /**
     * Hero buffs are built by createMonsterBuff, so their strength comes from the last target
     * monster's stat 5, except type 3, which uses the active hero's magic power.
     */
    private void addHeroBuff(Defender defender, int type, int variant, int skillId, int level)
    {
        Buff buff = createMonsterBuff(type, variant, skillId, level);
        boolean repeatBuff = false;
        // A null array stands for no buffs; removeHeroBuff sets it back to null when the last buff
        // goes, so the first add builds a one-element array.
        if (defender.buffs == null)
        {
            defender.buffs = new Buff[1];
            defender.buffs[0] = buff;
        } else
        {
            // a repeated type-3 buff only refreshes its duration
            if (type == 3)
            {
                for (int j = 0; j < defender.buffs.length; j++)
                {
                    // A match needs both type and variant; the first match gets its turnsLeft
                    // reset to its full duration, and the freshly built buff is dropped.
                    if (defender.buffs[j].type == type && defender.buffs[j].variant == variant)
                    {
                        repeatBuff = true;
                        defender.buffs[j].turnsLeft = defender.buffs[j].duration;
                        break;
                    }
                }
            }

            if (!repeatBuff)
            {
                // Grows the array by one and copies in order, so the new buff goes last and
                // indices follow arrival order.
                Buff[] tempBuffs = new Buff[defender.buffs.length + 1];
                for (int j = 0; j < defender.buffs.length; j++)
                {
                    tempBuffs[j] = defender.buffs[j];
                }

                tempBuffs[tempBuffs.length - 1] = buff;

                defender.buffs = null;
                defender.buffs = tempBuffs;
            }
        }

        //群疗净化
        if (type == 3 && variant == 5)
        {
            // Runs whether the variant-5 buff was appended or only refreshed, and removes every
            // buff of type 0, 1 or 4. Since removeHeroBuff shifts later entries down, j-- rechecks
            // the same slot; e.g. types [0,3,1] lose the 0 at j=0, recheck j=0 (now 3), then
            // remove the 1 at j=1.
            for (int j = 0; j < defender.buffs.length; j++)
            {
                if (defender.buffs[j].type == 0 ||
                        defender.buffs[j].type == 1 ||
                        defender.buffs[j].type == 4)
                {
                    // Each removal also recomputes the remaining buffs' stat deltas.
                    removeHeroBuff(defender, j);
                    j--;
                }
            }
        }

        // Only a newly appended buff triggers recomputation; a refresh leaves the recorded deltas
        // as they were.
        if (!repeatBuff)
        {
            applyHeroBuffStats(defender);
        }
    }

    /**
     * Monster buffs are built by createPlayerBuff, so their strength comes from the active hero's
     * magic power; here the refresh-only rule covers type 4.
     */
    private void addMonsterBuff(Monster monster, int type, int variant, int skillId, int level)
    {
        Buff buff = createPlayerBuff(type, variant, skillId, level);
        boolean repeatBuff = false;
        if (monster.buffs == null)
        {
            monster.buffs = new Buff[1];
            monster.buffs[0] = buff;
        } else
        {
            // a repeated type-4 buff only refreshes its duration
            if (type == 4)
            {
                for (int j = 0; j < monster.buffs.length; j++)
                {
                    if (monster.buffs[j].type == type && monster.buffs[j].variant == variant)
                    {
                        repeatBuff = true;
                        monster.buffs[j].turnsLeft = monster.buffs[j].duration;
                        break;
                    }
                }
            }
            if (!repeatBuff)
            {
                Buff[] tempBuffs = new Buff[monster.buffs.length + 1];
                for (int j = 0; j < monster.buffs.length; j++)
                {
                    tempBuffs[j] = monster.buffs[j];
                }

                tempBuffs[tempBuffs.length - 1] = buff;

                monster.buffs = null;
                monster.buffs = tempBuffs;

            }
        }
        // The shared count is refreshed after every add, refreshes included.
        updateBuffCount(monster);

        // Debug output of the array length after the add.
        System.out.println("这个怪物的buff个数是" + monster.buffs.length + "个");
        if (!repeatBuff)
        {
            applyMonsterBuffStats(monster);
        }
    }

    /**
     * Counts every stored type-0 buff separately, so stacked copies add up; e.g. types [0,4,0]
     * give 2. The result goes to the shared field rather than being returned.
     */
    private void updateBuffCount(Monster monster)
    {
        int count = 0;
        if (monster.buffs != null)
        {
            for (int i = 0; i < monster.buffs.length; i++)
            {
                if (monster.buffs[i].type == 0)
                {
                    count++;
                }
            }
        }
        buffCount = count;
    }

    // Undoes every stored stat change, then reapplies them from the current stats
    private static void applyHeroBuffStats(Defender defender)
    {
        // Two passes. The first subtracts every recorded delta from the GameScreen hero and zeroes
        // it, returning the stats to their unbuffed values; the second recomputes from those
        // values. Doing both in one loop would compute an early buff while later buffs' old deltas
        // were still in the stats.
        if (defender.buffs != null)
        {
            for (int i = 0; i < defender.buffs.length; i++)
            {
                GameScreen.heroes[defender.heroIndex].attackPower -= defender.buffs[i].statDeltas[0];
                GameScreen.heroes[defender.heroIndex].defense -= defender.buffs[i].statDeltas[1];
                GameScreen.heroes[defender.heroIndex].moveSpeed -= defender.buffs[i].statDeltas[2];
                GameScreen.heroes[defender.heroIndex].attackSpeed -= defender.buffs[i].statDeltas[3];
                GameScreen.heroes[defender.heroIndex].magicPower -= defender.buffs[i].statDeltas[4];
                GameScreen.heroes[defender.heroIndex].magicDefense -= defender.buffs[i].statDeltas[5];
                for (int j = 0; j < 6; j++)
                {
                    defender.buffs[i].statDeltas[j] = 0;
                }
            }

            for (int i = 0; i < defender.buffs.length; i++)
            {
                // Only type 3 changes stats here; every other type keeps all-zero deltas, so
                // undoing it changes nothing.
                switch (defender.buffs[i].type)
                {
                    case 3:
                        switch (defender.buffs[i].variant)
                        {
                            case 0:
                                // Attack gains (200 + 100*level)% of its current value, and magic
                                // power gains 200%. Buffs added earlier in this pass are already
                                // in the stats, so a second variant-0 buff builds on the first.
                                // E.g. attack 50 at level 1 gives 50*300/100 = 150 and ends at
                                // 200; magic power 40 gains 80 and ends at 120.
                                defender.buffs[i].statDeltas[0] = (GameScreen.heroes[defender.heroIndex].attackPower * (200 + 100 * defender.buffs[i].level) / 100);
                                defender.buffs[i].statDeltas[4] = (GameScreen.heroes[defender.heroIndex].magicPower * 200 / 100);
                                // Debug output of the multiplier; integer division prints 3 for
                                // level 1.
                                System.out.println((200 + 100 * defender.buffs[i].level) / 100 + "倍");
                                GameScreen.heroes[defender.heroIndex].attackPower += defender.buffs[i].statDeltas[0];
                                System.out.println("攻击 = " + GameScreen.heroes[defender.heroIndex].attackPower);
                                GameScreen.heroes[defender.heroIndex].magicPower += defender.buffs[i].statDeltas[4];
                                System.out.println("魔攻 = " + GameScreen.heroes[defender.heroIndex].magicPower);
                                break;
                            case 5:
                                // Defense and magic defense each gain three times their current
                                // value, so they end at four times; e.g. 20 gains 60 and ends at
                                // 80.
                                defender.buffs[i].statDeltas[1] = (GameScreen.heroes[defender.heroIndex].defense * 3);
                                defender.buffs[i].statDeltas[5] = (GameScreen.heroes[defender.heroIndex].magicDefense * 3);
                                GameScreen.heroes[defender.heroIndex].defense += defender.buffs[i].statDeltas[1];
                                System.out.println("防御 = " + GameScreen.heroes[defender.heroIndex].defense);
                                GameScreen.heroes[defender.heroIndex].magicDefense += defender.buffs[i].statDeltas[5];
                                System.out.println("魔防 = " + GameScreen.heroes[defender.heroIndex].magicDefense);
                                break;
                        }
                        break;
                }
            }
        }
    }

    // Undoes every stored stat change, then reapplies them from the current stats
    private static void applyMonsterBuffStats(Monster monster)
    {
        // Same undo-then-recompute pattern as the hero version; statDeltas[j] pairs with
        // stats[j+1], covering stats 1 through 6.
        if (monster.buffs != null)
        {
            for (int i = 0; i < monster.buffs.length; i++)
            {
                for (int j = 0; j < 6; j++)
                {
                    monster.stats[j + 1] -= monster.buffs[i].statDeltas[j];
                }
                for (int j = 0; j < 6; j++)
                {
                    monster.buffs[i].statDeltas[j] = 0;
                }
            }

            for (int i = 0; i < monster.buffs.length; i++)
            {
                switch (monster.buffs[i].type)
                {
                    case 4:
                        // Lowers stats[2] and stats[6] by skillData[skillId][level] percent. The
                        // delta is stored negative so that subtracting it later adds the amount
                        // back; e.g. stats[2] 90 at 30% gives delta -27 and a value of 63.
                        monster.buffs[i].statDeltas[1] = -monster.stats[2] * Hero.skillData[monster.buffs[i].skillId][monster.buffs[i].level] / 100;
                        monster.buffs[i].statDeltas[5] = -monster.stats[6] * Hero.skillData[monster.buffs[i].skillId][monster.buffs[i].level] / 100;
                        monster.stats[2] += monster.buffs[i].statDeltas[1];
                        monster.stats[6] += monster.buffs[i].statDeltas[5];
                        // Debug output of the two lowered stats.
                        System.out.println("物防" + monster.stats[2]);
                        System.out.println("魔防" + monster.stats[6]);
                        break;
                }
            }
        }
    }

    /**
     * Needs a non-null array and a valid index. Subtracts this buff's six recorded deltas from the
     * hero and removes it, setting the array to null if it was the only one. applyHeroBuffStats
     * then recomputes the remaining buffs from the resulting stats.
     */
    public final void removeHeroBuff(Defender defender, int index)
    {
        GameScreen.heroes[defender.heroIndex].attackPower -= defender.buffs[index].statDeltas[0];
        GameScreen.heroes[defender.heroIndex].defense -= defender.buffs[index].statDeltas[1];
        GameScreen.heroes[defender.heroIndex].moveSpeed -= defender.buffs[index].statDeltas[2];
        GameScreen.heroes[defender.heroIndex].attackSpeed -= defender.buffs[index].statDeltas[3];
        GameScreen.heroes[defender.heroIndex].magicPower -= defender.buffs[index].statDeltas[4];
        GameScreen.heroes[defender.heroIndex].magicDefense -= defender.buffs[index].statDeltas[5];
        if (defender.buffs.length == 1)
        {
            defender.buffs = null;
        } else
        {
            // Copies every other buff in order, so later buffs move down one slot; callers that
            // loop by index must step back.
            Buff[] newBuffs = new Buff[defender.buffs.length - 1];
            int buffIndex = 0;
            for (int i = 0; i < defender.buffs.length; i++)
            {
                if (i != index)
                {
                    newBuffs[buffIndex] = defender.buffs[i];
                    buffIndex++;
                }
            }
            defender.buffs = newBuffs;
        }
        applyHeroBuffStats(defender);
    }

    /**
     * Needs a non-null array and a valid index. Takes this buff's recorded deltas off the
     * monster's stats and removes it, then recomputes the remaining buffs and recounts the type-0
     * buffs into buffCount.
     */
    public final void removeMonsterBuff(Monster monster, int index)
    {
        monster.stats[1] -= monster.buffs[index].statDeltas[0];
        monster.stats[2] -= monster.buffs[index].statDeltas[1];
        monster.stats[4] -= monster.buffs[index].statDeltas[2];
        monster.stats[3] -= monster.buffs[index].statDeltas[3];
        monster.stats[5] -= monster.buffs[index].statDeltas[4];
        monster.stats[6] -= monster.buffs[index].statDeltas[5];
        if (monster.buffs.length == 1)
        {
            monster.buffs = null;
        } else
        {
            Buff[] newBuffs = new Buff[monster.buffs.length - 1];
            int buffIndex = 0;
            for (int i = 0; i < monster.buffs.length; i++)
            {
                if (i != index)
                {
                    newBuffs[buffIndex] = monster.buffs[i];
                    buffIndex++;
                }
            }
            monster.buffs = newBuffs;
        }
        applyMonsterBuffStats(monster);
        updateBuffCount(monster);
    }

    /**
     * True as soon as any stored buff has type 1; a null array means none.
     */
    public static boolean heroHasDefenseBuff(Defender defender)
    {
        if (defender.buffs == null)
        {
            return false;
        }
        for (int i = 0; i < defender.buffs.length; i++)
        {
            if (defender.buffs[i].type == 1)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Monster counterpart of heroHasDefenseBuff with the same rule.
     */
    public static boolean monsterHasDefenseBuff(Monster monster)
    {
        if (monster.buffs == null)
        {
            return false;
        }
        for (int i = 0; i < monster.buffs.length; i++)
        {
            if (monster.buffs[i].type == 1)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * For every living monster and then every living hero, decrements each buff's turnsLeft and
     * clears triggered so the advance passes can fire it again; dead fighters' counters do not
     * move. A buff is removed when turnsLeft reaches exactly zero.
     */
    public final void tickBuffs(Monster[] monsters, Defender[] heroes)
    {
        for (int i = 0; i < monsters.length; i++)
        {
            if (monsters[i].alive)
            {
                // The null test sits in the loop condition because removing a fighter's last buff
                // sets its array to null.
                for (int j = 0; monsters[i].buffs != null && j < monsters[i].buffs.length; j++)
                {
                    monsters[i].buffs[j].turnsLeft--;
                    monsters[i].buffs[j].triggered = false;

                    // After a removal the next buff shifts into slot j, so j-- visits it; e.g.
                    // turnsLeft [1,3] drops the first at 0, then the shifted buff goes from 3 to
                    // 2.
                    if (monsters[i].buffs[j].turnsLeft == 0)
                    {
                        removeMonsterBuff(monsters[i], j);
                        j--;
                    }
                }
            }
        }

        for (int t = 0; t < heroes.length; t++)
        {
            if (heroes[t].alive)
            {
                // Same countdown for heroes; removeHeroBuff also recomputes the hero's remaining
                // stat deltas.
                for (int j = 0; heroes[t].buffs != null && j < heroes[t].buffs.length; j++)
                {
                    heroes[t].buffs[j].turnsLeft--;
                    heroes[t].buffs[j].triggered = false;

                    if (heroes[t].buffs[j].turnsLeft == 0)
                    {
                        removeHeroBuff(heroes[t], j);
                        j--;
                    }
                }
            }
        }
    }

    /**
     * A resumable scan: battle.targetIndex and battle.selectedSlot persist between calls as the
     * cursor. It finds the first buff whose step() is nonzero and not yet triggered, fires it and
     * returns. The next call resumes at the same slot, now triggered, and moves on. Once all
     * monsters are scanned it completes the action and resets targetIndex; selectedSlot is already
     * 0 from the loop.
     */
    public final void advanceMonsterTurn(Monster[] monsters, int action)
    {
        while (battle.targetIndex < monsters.length)
        {
            if (monsters[battle.targetIndex].alive && monsters[battle.targetIndex].buffs != null)
            {
                while (battle.selectedSlot < monsters[battle.targetIndex].buffs.length)
                {
                    if (monsters[battle.targetIndex].buffs[battle.selectedSlot].step() != 0 && !monsters[battle.targetIndex].buffs[battle.selectedSlot].triggered)
                    {
                        int buffType = monsters[battle.targetIndex].buffs[battle.selectedSlot].type;
                        int variant = monsters[battle.targetIndex].buffs[battle.selectedSlot].variant;

                        battle.loadSkillAnim(monsters[battle.targetIndex].buffs[battle.selectedSlot].skillId);
                        // pendingDamage is rebuilt from zero as the sum of step() over every buff
                        // with the same type and variant, and all of them are marked triggered so
                        // the group fires once; e.g. matching steps 10 and 15 give 25.
                        // updateCounter later takes this off stats[0].
                        monsters[battle.targetIndex].pendingDamage = 0;

                        // The first effect entry of the buff's skill chooses the animation
                        // handling; effect 3 switches the sequence to state 1.
                        battle.effectId = Hero.skillEffects[monsters[battle.targetIndex].buffs[battle.selectedSlot].skillId][0];
                        // all buffs of the same kind trigger together and add up
                        for (int j = 0; j < monsters[battle.targetIndex].buffs.length; j++)
                        {
                            if (monsters[battle.targetIndex].buffs[j].type == buffType &&
                                    monsters[battle.targetIndex].buffs[j].variant == variant)
                            {
                                monsters[battle.targetIndex].buffs[j].triggered = true;
                                monsters[battle.targetIndex].pendingDamage += monsters[battle.targetIndex].buffs[j].step();
                            }
                        }
                        switch (battle.effectId)
                        {
                            case 3:
                                BattleController.skillSequence.setState(1);
                                break;
                        }
                        // Action 28 goes to the front of the queue and 34 to the end around
                        // completing the current action; returning leaves the cursors on this buff
                        // for the next call.
                        BattleScene.prependAction(28, battle.actionQueue);
                        battle.completeAction(action);
                        BattleScene.appendAction(34, battle.actionQueue);
                        return;
                    }
                    battle.selectedSlot++;
                }
            }
            battle.selectedSlot = 0;
            battle.targetIndex++;
        }
        // Reached only when no living monster has an untriggered buff with a nonzero step.
        battle.completeAction(action);
        battle.targetIndex = 0;
    }

    /**
     * Hero counterpart of advanceMonsterTurn, using battle.activeHero as the fighter cursor and
     * buffDamage as the total. createPlayerBuff and updateSelect read the same activeHero field,
     * which this resets to 0 at the end.
     */
    public final void advanceHeroTurn(Defender[] defenders, int action)
    {
        while (battle.activeHero < defenders.length)
        {
            if (defenders[battle.activeHero].alive && defenders[battle.activeHero].buffs != null)
            {
                while (battle.selectedSlot < defenders[battle.activeHero].buffs.length)
                {
                    if (defenders[battle.activeHero].buffs[battle.selectedSlot].step() != 0 && !defenders[battle.activeHero].buffs[battle.selectedSlot].triggered)
                    {
                        int buffType = defenders[battle.activeHero].buffs[battle.selectedSlot].type;
                        int variant = defenders[battle.activeHero].buffs[battle.selectedSlot].variant;

                        // Reset before summing so damage from an earlier group is not carried into
                        // this one.
                        defenders[battle.activeHero].buffDamage = 0;

                        battle.loadSkillAnim(defenders[battle.activeHero].buffs[battle.selectedSlot].skillId);

                        battle.effectId = Hero.skillEffects[defenders[battle.activeHero].buffs[battle.selectedSlot].skillId][0];

                        // all buffs of the same kind trigger together and add up
                        for (int j = 0; j < defenders[battle.activeHero].buffs.length; j++)
                        {
                            if (defenders[battle.activeHero].buffs[j].type == buffType &&
                                    defenders[battle.activeHero].buffs[j].variant == variant)
                            {
                                defenders[battle.activeHero].buffs[j].triggered = true;
                                defenders[battle.activeHero].buffDamage += defenders[battle.activeHero].buffs[j].step();
                            }
                        }

                        // Effects 0 and 12 put the sequence in state 2 and effect 2 in state 1;
                        // any other effect leaves the state as it was.
                        switch (battle.effectId)
                        {
                            case 12:
                            case 0:
                                BattleController.skillSequence.setState(2);
                                break;
                            case 2:
                                BattleController.skillSequence.setState(1);
                                break;
                        }
                        // Action 29 goes to the front and 35 to the end, and the return keeps the
                        // cursor on this hero and slot.
                        BattleScene.prependAction(29, battle.actionQueue);
                        battle.completeAction(action);
                        BattleScene.appendAction(35, battle.actionQueue);
                        return;
                    }
                    battle.selectedSlot++;
                }
            }
            battle.selectedSlot = 0;
            battle.activeHero++;
        }
        battle.completeAction(action);
        battle.activeHero = 0;
    }

    /**
     * Merges buffs into a type-by-variant grid, so duplicates show one icon; type must be 0..4 and
     * variant 0..6. Icons are drawn in type-then-variant order, 15 pixels apart, starting 22
     * pixels left of screenX and 75 pixels above screenY + height.
     */
    public static void drawHeroBuffs(Defender sprite, Graphics g)
    {
        if (sprite.buffs == null)
        {
            return;
        }
        //aBuff为排列方式，处理sprite的buff排列在角色上应该是什么样子的

        final boolean[][] aBuff = new boolean[5][7];
        for (int i = 0; i < sprite.buffs.length; i++)
        {
            aBuff[sprite.buffs[i].type][sprite.buffs[i].variant] = true;
        }

        int index = 0;
        for (int i = 0; i < aBuff.length; i++)
        {
            for (int j = 0; j < aBuff[i].length; j++)
            {
                if (aBuff[i][j])
                {
                    // The clip shows one 15x15 cell, and the sheet is shifted left by j*15 so
                    // column j lands in it; e.g. index 1 and variant 2 put the clip at x-7 and the
                    // image at x-37, showing sheet columns 30 to 44.
                    g.setClip(sprite.screenX - 22 + index * 15, sprite.screenY + sprite.height - 75, 15, 15);
                    g.drawImage(buffIcons[i], sprite.screenX - 22 - j * 15 + index * 15, sprite.screenY + sprite.height - 75, 0);
                    index++;
                }
            }
        }
    }

    /**
     * Same grid layout as drawHeroBuffs, placed 22 pixels above screenY - stats[9]. buffCount is
     * recounted first because the field holds the count of whichever monster was counted last.
     */
    public final void drawMonsterBuffs(Monster sprite, Graphics g)
    {
        if (sprite.buffs == null)
        {
            return;
        }
        updateBuffCount(sprite);
        //aBuff为排列方式，处理sprite的buff排列在角色上应该是什么样子的

        final boolean[][] aBuff = new boolean[5][7];

        for (int i = 0; i < sprite.buffs.length; i++)
        {
            aBuff[sprite.buffs[i].type][sprite.buffs[i].variant] = true;
        }

        int index = 0;

        for (int i = 0; i < aBuff.length; i++)
        {
            for (int j = 0; j < aBuff[i].length; j++)
            {
                if (aBuff[i][j])
                {
                    g.setClip(sprite.screenX - 22 + index * 15, sprite.screenY - sprite.stats[9] - 22, 15, 15);
                    g.drawImage(buffIcons[i], sprite.screenX - 22 - j * 15 + index * 15, sprite.screenY - sprite.stats[9] - 22, 0);
                    // The cell for type 0, variant 0 also shows the stacked type-0 count, drawn
                    // with battle.images[23].
                    if (i == 0 && j == 0)
                    {
                        GameUtil.drawNumber(g, battle.images[23], sprite.screenX - 7 + index * 15, sprite.screenY - sprite.stats[9] - 23, 5, 7, GameUtil.numberWidth(buffCount), buffCount, 4);
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Runs each frame of a hero skill aimed at monsters. For skill 16, hero slot 2 returns to
     * state 0 once its animation ends. When the sequence finishes, action 23 is put in front and
     * the action completes. On frame 1, effects 0, 3 and 4 buff the target monster, and effects 1,
     * 5 and 7 buff every living, visible monster. Buff type comes from parameter 0 and variant
     * from parameter 4 of the skill's effect row.
     */
    public final void updateAttack(int action)
    {
        if (BattleController.skillId == 16 && battle.heroes[2].isFinished())
        {
            battle.heroes[2].setState(0);
        }
        if (BattleController.skillSequence.isFinished())
        {
            BattleScene.prependAction(23, battle.actionQueue);
            battle.completeAction(action);
        }
        if (BattleController.skillSequence.frame == 1)
        {
            switch (battle.effectId)
            {
                case 4:
                case 3:
                case 0:
                    battle.buffManager.addMonsterBuff(battle.monsters[battle.targetIndex], Hero.skillParams[Hero.skillEffects[BattleController.skillId][0]][0], Hero.skillParams[Hero.skillEffects[BattleController.skillId][0]][4], BattleController.skillId, battle.skillLevel);
                    break;

                case 7:
                case 5:
                case 1:
                    for (int i = 0; i < battle.monsters.length; i++)
                    {
                        if (battle.monsters[i].alive && battle.monsters[i].visible)
                        {
                            battle.buffManager.addMonsterBuff(battle.monsters[i], Hero.skillParams[Hero.skillEffects[BattleController.skillId][0]][0], Hero.skillParams[Hero.skillEffects[BattleController.skillId][0]][4], BattleController.skillId, battle.skillLevel);
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Single-target effects 0, 3 and 4 draw 20 pixels above the target monster; effects 1, 2 and 5
     * to 8 draw on every living, visible monster; other effects draw nothing.
     */
    public final void drawAttack(Graphics g)
    {
        switch (battle.effectId)
        {
            case 4:
            case 3:
            case 0:
                BattleController.skillSequence.draw(g, battle.monsters[battle.targetIndex].screenX, battle.monsters[battle.targetIndex].screenY - 20);
                break;
            case 2:
            case 1:
            case 6:
            case 5:
            case 8:
            case 7:
                for (int i = 0; i < battle.monsters.length; i++)
                {
                    if (battle.monsters[i].alive && battle.monsters[i].visible)
                    {
                        BattleController.skillSequence.draw(g, battle.monsters[i].screenX, battle.monsters[i].screenY);
                    }
                }
                break;
        }
    }

    /**
     * Like updateAttack, but for buffs on heroes: effect 2 buffs battle.targetHero, and effect 6
     * buffs every living, visible hero unless bossMode is set. When the sequence finishes,
     * bossMode is cleared and the action completes.
     */
    public final void updateDefense(int action)
    {
        if (BattleController.skillId == 16 && battle.heroes[2].isFinished())
        {
            battle.heroes[2].setState(0);
        }
        if (BattleController.skillSequence.isFinished())
        {
            battle.bossMode = false;
            battle.completeAction(action);
        }
        if (BattleController.skillSequence.frame == 1)
        {
            switch (battle.effectId)
            {
                case 2:
                    battle.buffManager.addHeroBuff(battle.heroes[battle.targetHero], Hero.skillParams[Hero.skillEffects[BattleController.skillId][0]][0], Hero.skillParams[Hero.skillEffects[BattleController.skillId][0]][4], BattleController.skillId, battle.skillLevel);
                    break;
                case 6:
                    for (int i = 0; i < battle.heroes.length; i++)
                    {
                        if (battle.heroes[i].alive && battle.heroes[i].visible && !battle.bossMode)
                        {
                            battle.buffManager.addHeroBuff(battle.heroes[i], Hero.skillParams[Hero.skillEffects[BattleController.skillId][0]][0], Hero.skillParams[Hero.skillEffects[BattleController.skillId][0]][4], BattleController.skillId, battle.skillLevel);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Effects 0 to 5 and 7 draw at the target hero. Effects 6 and 8 to 12 draw on every living,
     * visible hero, and on none while bossMode is set.
     */
    public final void drawDefense(Graphics g)
    {
        switch (battle.effectId)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
                BattleController.skillSequence.draw(g, battle.heroes[battle.targetHero].screenX, battle.heroes[battle.targetHero].screenY);
                break;
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                for (int i = 0; i < battle.heroes.length; i++)
                {
                    if (battle.heroes[i].alive && battle.heroes[i].visible && !battle.bossMode)
                    {
                        BattleController.skillSequence.draw(g, battle.heroes[i].screenX, battle.heroes[i].screenY);
                    }
                }
                break;
        }
    }

    /**
     * Applies the pendingDamage summed by advanceMonsterTurn once the sequence finishes. At zero
     * or below the monster is marked dead, set to state 3 and action 31 is put in front; e.g. 40
     * health minus 25 leaves 15, while minus 45 gives -5 and kills it.
     */
    public final void updateCounter(int action)
    {
        if (BattleController.skillSequence.isFinished())
        {
            battle.monsters[battle.targetIndex].stats[0] -= battle.monsters[battle.targetIndex].pendingDamage;
            if (battle.monsters[battle.targetIndex].stats[0] <= 0)
            {
                battle.monsters[battle.targetIndex].alive = false;
                battle.monsters[battle.targetIndex].setState(3);
                BattleScene.prependAction(31, battle.actionQueue);
            }
            battle.completeAction(action);
        }
        switch (battle.effectId)
        {
            case 3:
            case 7:
                // Effects 3 and 7 show the damage number and state 2 on frame 3 and return to
                // state 0 on frame 7; effect 2 does the same on frames 2 and 4.
                if (BattleController.skillSequence.frame == 3)
                {
                    battle.monsters[battle.targetIndex].showDamage(battle.monsters[battle.targetIndex].pendingDamage);
                    battle.monsters[battle.targetIndex].setState(2);
                } else if (BattleController.skillSequence.frame == 7)
                {
                    battle.monsters[battle.targetIndex].setState(0);
                }
                break;
            case 2:
                if (BattleController.skillSequence.frame == 2)
                {
                    battle.monsters[battle.targetIndex].showDamage(battle.monsters[battle.targetIndex].pendingDamage);
                    battle.monsters[battle.targetIndex].setState(2);
                } else if (BattleController.skillSequence.frame == 4)
                {
                    battle.monsters[battle.targetIndex].setState(0);
                }
                break;
        }

    }

    public final void drawCounter(Graphics g)
    {
        // Drawn 20 pixels above the target monster, matching the single-target placement in
        // drawAttack.
        BattleController.skillSequence.draw(g, battle.monsters[battle.targetIndex].screenX, battle.monsters[battle.targetIndex].screenY - 20);
    }

    public final void updateSelect(int action)
    {
        // When the sequence ends and side 1 is still standing, the action just completes;
        // otherwise the defeat branches below run.
        if (BattleController.skillSequence.isFinished())
        {
            if (!battle.isSideDefeated(1))
            {
                battle.completeAction(action);
            } else
            {
                BattleScene.victoryFlag = 1;
                if (BattleScene.randomEncounter || BattleScene.cheatKeys[0] == 999)
                { //战败返回菜单
                    // With a nonzero count in slot 7, purchase 6 starts and the battle is flagged
                    // over instead of ending the game.
                    if (Config.purchaseCounts[7] != 0)
                    {
                        GameCanvas.gameData.startPurchase(6);
                        battle.battleOver = true;
                        battle.completeAction(action);
                        return;
                    } else
                    {
                        battle.gameOver();
                        return;
                    }
                } else
                { //战败回复最后的存档点
                    // Clears status effects, resets the timer, queues action -1 in front and
                    // starts loading step 6 on GameScreen.
                    battle.clearStatusEffects();
                    battle.stateTimer = 0;
                    BattleScene.randomEncounter = true;
                    BattleScene.prependAction(-1, battle.actionQueue);
                    battle.completeAction(action);
                    GameScreen.loadStep = 6;
                    GameScreen.loading = true;
                }
            }
        }
        // Effects 0 and 12 apply buffDamage through recordHit on frame 5 and restore animState on
        // frame 7; effect 2 does the same on frames 2 and 4.
        switch (battle.effectId)
        {
            case 12:
            case 0:
                if (BattleController.skillSequence.frame == 5)
                {
                    battle.heroes[battle.activeHero].recordHit(battle.heroes[battle.activeHero].buffDamage, battle);
                    battle.heroes[battle.activeHero].setState(2);
                } else if (BattleController.skillSequence.frame == 7)
                {
                    battle.heroes[battle.activeHero].setState(battle.heroes[battle.activeHero].animState);
                }
                break;

            case 2:
                if (BattleController.skillSequence.frame == 2)
                {
                    battle.heroes[battle.activeHero].recordHit(battle.heroes[battle.activeHero].buffDamage, battle);
                    battle.heroes[battle.activeHero].setState(2);
                } else if (BattleController.skillSequence.frame == 4)
                {
                    battle.heroes[battle.activeHero].setState(battle.heroes[battle.activeHero].animState);
                }
                break;
        }

    }

    public final void drawSelect(Graphics g)
    {
        // Drawn at the active hero, the same hero whose buffDamage updateSelect applies.
        BattleController.skillSequence.draw(g, battle.heroes[battle.activeHero].screenX, battle.heroes[battle.activeHero].screenY);
    }

}
