/*
 * Plays battle animations one tick at a time and applies their effects. updateState steps the
 * active hero through a state machine keyed on the hero's state, its heroIndex and the static
 * skillId. updateTargetState does the same for the targeted monster acting against the heroes, and
 * updateCommand runs one more all-enemy sequence. On chosen frames the code deals damage, heals,
 * marks targets or sets screen flashes. When a sequence ends it prepends a follow-up action code
 * to the scene's action queue and calls completeAction with the caller's index. Progress is kept
 * in static fields and BattleScene statics, so skillId and skillSequence must be set before a tick
 * reaches a branch that reads them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleController {
   /**
    * Owning scene, supplying heroes, activeHero, targetIndex, the action queue, the damage
    * formulas and shake offsets; every update reads the acting unit and its target through it.
    */
   public BattleScene game;
   /**
    * Skill being played, shared statically across calls; -1 makes updateTargetState take the plain
    * monster-attack branches instead of the skill ones, and finishAction overwrites it when a
    * monster counters.
    */
   public static int skillId = -1;
   /**
    * Effect animation whose frame numbers time the hits in most skill branches; it must be
    * non-null whenever a branch advances it, because nothing here creates it.
    */
   public static AnimationSprite skillSequence = null;
   /**
    * Tick counter for the heroIndex 1 dash in state 1, post-incremented so the first tick after a
    * reset sees 0 and nothing moves until the second tick.
    */
   public static int stepCounter = 0;
   /**
    * Set in finishAction to the targetIndex of the monster whose counter skill was started.
    */
   public static int lastTargetIndex = 0;
   /**
    * Becomes true when yuyuAnim reaches frame 3 in the heroIndex 1 skill branches; after that,
    * skillSequence is advanced on every tick.
    */
   public static boolean actionStarted = false;
   /**
    * Strikes completed by skill 14; the sequence ends and the counter returns to 0 once it reaches
    * 5.
    */
   public static int hitCount = 0;
   /**
    * Full-screen flash colour as 0xRRGGBB for Graphics.setColor (16711680 is red, 16777215 white);
    * -1 means no flash is drawn.
    */
   public int overlayColor;

   public BattleController(BattleScene game) {
      // Starts with no flash so the first paint draws nothing over the scene.
      this.overlayColor = -1;
      this.game = game;
   }

   /**
    * Advances the active hero by one tick. State 0 picks the next state from skillId. States 1 and
    * 2 play the basic attack per heroIndex. State 3 winds up skills 16 and 17, and state 5 winds
    * up the skills that state 4 then plays. State 8 plays skills 7 to 9. Most branches return
    * early while an animation is still running. The branch that ends a sequence queues the
    * follow-up, calls completeAction(actionIndex) and usually resetEffects().
    */
   public final void updateState(int actionIndex) {
      Defender hero;
      int nextState;
      int damage;
      switch(this.game.heroes[this.game.activeHero].state) {
      case 0:
         // Writes the current skillId to standard output on every tick spent in state 0.
         System.out.println("\u6280\u80fdID = " + skillId);
         // skillIds not listed here, including 14 and -1, reach default and return, so the hero
         // stays in state 0 and nothing else happens.
         switch(skillId) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 10:
         case 11:
         case 12:
         case 13:
            hero = this.game.heroes[this.game.activeHero];
            nextState = 5;
            break;
         case 4:
         case 5:
         case 6:
         case 15:
            hero = this.game.heroes[this.game.activeHero];
            nextState = 5;
            break;
         case 7:
            // Skill 7 waits until the hero's animation advance() returns true, then marks every
            // hero as a target of the heal played in state 8.
            if(!this.game.heroes[this.game.activeHero].advance()) {
               return;
            }

            for(int i = 0; i < this.game.heroes.length; ++i) {
               this.game.heroes[i].selected = true;
            }

            hero = this.game.heroes[this.game.activeHero];
            nextState = 8;
            break;
         case 8:
            // Skill 8 marks only the chosen monster and moves on at once, without waiting for an
            // animation.
            BattleScene.monsters[this.game.targetIndex].selected = true;
            hero = this.game.heroes[this.game.activeHero];
            nextState = 8;
            break;
         case 9:
            if(!this.game.heroes[this.game.activeHero].advance()) {
               return;
            }

            // Skill 9 marks every monster, since state 8 damages the whole monster array for this
            // skill.
            for(int i = 0; i < BattleScene.monsters.length; ++i) {
               BattleScene.monsters[i].selected = true;
            }

            hero = this.game.heroes[this.game.activeHero];
            nextState = 8;
            break;
         case 16:
         case 17:
            hero = this.game.heroes[this.game.activeHero];
            nextState = 3;
            break;
         default:
            return;
         }

         // Each case picks the active hero itself; only the state it moves to differs.
         hero.setState(nextState);
         return;
      case 1:
         // Basic attack, by heroIndex. Index 0 jumps to state 2 and strikes there. Index 1 reaches
         // this state from state 2 and dashes yuyuAnim onto the target. Index 2 reaches it from
         // state 2 after striking, and returns home here.
         switch(this.game.heroes[this.game.activeHero].heroIndex) {
         case 0:
            System.out.println("\u51c6\u5907\u653b\u51fb");
            this.game.heroes[this.game.activeHero].setState(2);
            break;
         case 1:
            this.game.heroes[this.game.activeHero].advance();
            this.game.yuyuAnim.advance();
            // Tick 1 moves yuyuAnim a quarter of the remaining x gap and half the y gap, tick 2
            // half the x gap and all of the y gap, and tick 3 snaps to the target and starts the
            // strike. Example: x 200 toward target 60+40=100 gives 200-(100>>2)=175, then
            // 175-(75>>1)=138, then 100.
            switch(stepCounter++) {
            case 1:
               // Subtraction binds tighter than >>, so the gap is computed first and then shifted.
               this.game.yuyuAnim.screenX -= this.game.yuyuAnim.screenX - (BattleScene.monsters[this.game.targetIndex].screenX + 40) >> 2;
               this.game.yuyuAnim.screenY -= this.game.yuyuAnim.screenY - BattleScene.monsters[this.game.targetIndex].screenY >> 1;
               break;
            case 2:
               this.game.yuyuAnim.screenX -= this.game.yuyuAnim.screenX - (BattleScene.monsters[this.game.targetIndex].screenX + 40) >> 1;
               this.game.yuyuAnim.screenY -= this.game.yuyuAnim.screenY - BattleScene.monsters[this.game.targetIndex].screenY;
               break;
            case 3:
               this.game.yuyuAnim.screenX = BattleScene.monsters[this.game.targetIndex].screenX + 40;
               this.game.yuyuAnim.screenY = BattleScene.monsters[this.game.targetIndex].screenY;
               this.game.yuyuAnim.setState(1);
            }

            // Skill 14 repeats yuyuAnim's strike; every other value gives one physical hit on
            // frame 3, and the sequence ends on frame 7.
            if(skillId != 14) {
               if(this.game.yuyuAnim.state == 1) {
                  if(this.game.yuyuAnim.frame == 3) {
                     BattleScene.monsters[this.game.targetIndex].setState(2);
                     damage = this.game.calcPhysicalDamage(1, this.game.targetIndex);
                     BattleScene.monsters[this.game.targetIndex].showDamage(damage);
                     // showDamage gets the signed value, while HP (stats[0]) always drops by its
                     // magnitude. The same pattern is used for every hit in this file.
                     BattleScene.monsters[this.game.targetIndex].stats[0] -= Math.abs(damage);
                  } else if(this.game.yuyuAnim.frame == 7) {
                     this.game.yuyuAnim.setState(2);
                     BattleScene.monsters[this.game.targetIndex].setState(0);
                     // Follow-up code 23 is queued before the current entry at actionIndex is
                     // completed; this prepend-then-complete order is repeated at each sequence
                     // end.
                     BattleScene.prependAction(23, this.game.actionQueue);
                     this.game.completeAction(actionIndex);
                     stepCounter = 0;
                     // Undoes the drawOnTop set when the dash began in state 2.
                     BattleScene.drawOnTop = false;
                  }
               }
            } else {
               if(this.game.yuyuAnim.state == 1) {
                  switch(this.game.yuyuAnim.frame) {
                  case 3:
                     BattleScene.monsters[this.game.targetIndex].setState(2);
                     // Base damage is randomRange(0, 300) at skill level 0 and randomRange(0, 500)
                     // otherwise. Each type-0 buff on the target adds the hero's magicPower once,
                     // so two such buffs with magicPower 40 add 80.
                     damage = GameUtil.randomRange(0, this.game.skillLevel == 0?300:500);
                     if(BattleScene.monsters[this.game.targetIndex].buffs != null) {
                        for(int j = 0; j < BattleScene.monsters[this.game.targetIndex].buffs.length; ++j) {
                           if(BattleScene.monsters[this.game.targetIndex].buffs[j].type == 0) {
                              damage += GameScreen.heroes[this.game.heroes[this.game.activeHero].heroIndex].magicPower;
                           }
                        }
                     }

                     BattleScene.monsters[this.game.targetIndex].showDamage(damage);
                     BattleScene.monsters[this.game.targetIndex].stats[0] -= Math.abs(damage);
                     // Each strike flashes red on frame 3, white on frame 4, and clears on frame
                     // 5.
                     this.overlayColor = 16711680;
                     break;
                  case 4:
                     this.overlayColor = 16777215;
                     break;
                  case 5:
                     this.overlayColor = -1;
                     break;
                  case 7:
                     // Frame 7 counts the strike and rewinds yuyuAnim to frame 0, so frame 3 comes
                     // round again for the next hit.
                     ++hitCount;
                     this.game.yuyuAnim.setFrame(0);
                     BattleScene.monsters[this.game.targetIndex].setState(0);
                  }

                  // Checked on every tick of the strike, but hitCount only changes on frame 7, so
                  // the sequence ends right after the fifth rewind and five hits land in total.
                  if(hitCount == 5) {
                     this.overlayColor = -1;
                     this.game.yuyuAnim.setState(2);
                     BattleScene.prependAction(23, this.game.actionQueue);
                     this.game.completeAction(actionIndex);
                     stepCounter = 0;
                     BattleScene.drawOnTop = false;
                     hitCount = 0;
                     this.resetEffects();
                  }
               }
            }
            break;
         case 2:
            // heroIndex 2 waits for its return animation, then moves back to the stored savedX and
            // savedY before completing.
            if(this.game.heroes[this.game.activeHero].advance()) {
               this.game.heroes[this.game.activeHero].setState(1);
               this.game.heroes[this.game.activeHero].screenX = this.game.savedX;
               this.game.heroes[this.game.activeHero].screenY = this.game.savedY;
               BattleScene.prependAction(23, this.game.actionQueue);
               this.game.completeAction(actionIndex);
            }
         }
         break;
      case 2:
         switch(this.game.heroes[this.game.activeHero].heroIndex) {
         case 0:
            this.game.heroes[this.game.activeHero].advance();
            // heroIndex 0 hits on the frame reached by this advance, frame 1, and finishes on
            // frame 3 without changing its own state.
            if(this.game.heroes[this.game.activeHero].frame == 1) {
               BattleScene.monsters[this.game.targetIndex].setState(2);
               damage = this.game.calcPhysicalDamage(1, this.game.targetIndex);
               BattleScene.monsters[this.game.targetIndex].showDamage(damage);
               BattleScene.monsters[this.game.targetIndex].stats[0] -= Math.abs(damage);
            }

            if(this.game.heroes[this.game.activeHero].frame == 3) {
               BattleScene.monsters[this.game.targetIndex].setState(0);
               BattleScene.prependAction(23, this.game.actionQueue);
               this.game.completeAction(actionIndex);
            }
            break;
         case 1:
            // heroIndex 1 plays its wind-up here, then hands over to state 1. It restarts
            // yuyuAnim, clears stepCounter so the dash starts fresh, and draws the attacker above
            // other sprites.
            if(this.game.heroes[this.game.activeHero].advance()) {
               this.game.heroes[this.game.activeHero].setState(1);
               this.game.yuyuAnim.setState(0);
               stepCounter = 0;
               BattleScene.drawOnTop = true;
            }
            break;
         case 2:
            this.game.heroes[this.game.activeHero].advance();
            // heroIndex 2 hits on frame 2 and switches to state 1 on frame 7; completion happens
            // there, not here.
            if(this.game.heroes[this.game.activeHero].frame == 2) {
               BattleScene.monsters[this.game.targetIndex].setState(2);
               damage = this.game.calcPhysicalDamage(1, this.game.targetIndex);
               BattleScene.monsters[this.game.targetIndex].showDamage(damage);
               BattleScene.monsters[this.game.targetIndex].stats[0] -= Math.abs(damage);
            }

            if(this.game.heroes[this.game.activeHero].frame == 7) {
               BattleScene.monsters[this.game.targetIndex].setState(0);
               this.game.heroes[this.game.activeHero].setState(1);
            }
         }
         break;
      case 3:
         // Wind-up for the heroIndex 2 skills. Once the animation ends, skill 16 marks every
         // monster and skill 17 every hero, then both go to state 4.
         switch(skillId) {
         case 16:
            if(this.game.heroes[this.game.activeHero].advance()) {
               for(int i = 0; i < BattleScene.monsters.length; ++i) {
                  BattleScene.monsters[i].selected = true;
               }

               this.game.heroes[this.game.activeHero].setState(4);
            }
            break;
         case 17:
            if(this.game.heroes[this.game.activeHero].advance()) {
               for(int i = 0; i < this.game.heroes.length; ++i) {
                  this.game.heroes[i].selected = true;
               }

               this.game.heroes[this.game.activeHero].setState(4);
            }
         }
         break;
      case 4:
         // Skill playback, by heroIndex then skillId. Skills 0, 2, 3, 10 and 13 break out to the
         // shared finish after the switch. Skills 1, 11 and 12 complete themselves and return. Any
         // other skillId returns without effect.
         switch(this.game.heroes[this.game.activeHero].heroIndex) {
         case 0:
            switch(skillId) {
            case 0:
               skillSequence.advance();
               // Skill 0 takes a share of the target's current HP, capped at ten times magicPower.
               // Integer maths multiplies before dividing. Example: HP 1000 at level 0 gives
               // 1000*20/100=200; with magicPower 15 the cap is 150, so 150 is dealt.
               if(skillSequence.frame == 10) {
                  BattleScene.monsters[this.game.targetIndex].setState(2);
                  damage = BattleScene.monsters[this.game.targetIndex].stats[0] * (this.game.skillLevel == 0?20:40) / 100;
                  int maxDamage = GameScreen.heroes[this.game.heroes[this.game.activeHero].heroIndex].magicPower * 10;
                  if(damage > maxDamage) {
                     damage = maxDamage;
                  }

                  BattleScene.monsters[this.game.targetIndex].showDamage(damage);
                  BattleScene.monsters[this.game.targetIndex].stats[0] -= Math.abs(damage);
               }

               // Until frame 15 the tick just returns; on frame 15 the target is released and the
               // shared finish runs.
               if(skillSequence.frame == 15) {
                  BattleScene.monsters[this.game.targetIndex].selected = false;
                  BattleScene.monsters[this.game.targetIndex].setState(0);
               } else {
                  return;
               }
               break;
            case 1:
               skillSequence.advance();
               if(skillSequence.frame == 3) {
                  BattleScene.monsters[this.game.targetIndex].setState(2);
                  // Power comes from column 6 of the skillParams row chosen by skillEffects[1][0];
                  // column 1 of that row is read below as a percent chance.
                  damage = this.game.calcMagicDamage(Hero.skillParams[Hero.skillEffects[skillId][0]][6], this.game.targetIndex);
                  BattleScene.monsters[this.game.targetIndex].showDamage(damage);
                  BattleScene.monsters[this.game.targetIndex].stats[0] -= Math.abs(damage);
               }

               if(skillSequence.frame == 8) {
                  BattleScene.monsters[this.game.targetIndex].setState(0);
                  this.game.heroes[this.game.activeHero].setState(0);
                  // randomBelow(100) below column 1 of that row succeeds. For example, a value of
                  // 30 succeeds on 0 to 29, about 30 percent. Success queues 33 with effectId set
                  // to the row index; failure queues 23.
                  if(GameUtil.randomBelow(100) < Hero.skillParams[Hero.skillEffects[skillId][0]][1]) {
                     BattleScene.monsters[this.game.targetIndex].selected = false;
                     skillSequence.setState(1);
                     BattleScene.monsters[this.game.targetIndex].visible = true;
                     BattleScene.prependAction(33, this.game.actionQueue);
                     this.game.effectId = Hero.skillEffects[skillId][0];
                  } else {
                     BattleScene.prependAction(23, this.game.actionQueue);
                  }

                  this.game.completeAction(actionIndex);
                  this.resetEffects();
               }
               // Returns here on every tick, so the shared finish after the switch is never
               // reached for skill 1.
               return;
            case 2:
               skillSequence.advance();
               // Frames below 18 with frame%4==1 are 1, 5, 9, 13 and 17, so five hits each land a
               // fifth of the magic damage. Frames 3, 7, 11 and 15 switch the target to state 3
               // between hits.
               if(skillSequence.frame < 18) {
                  if(skillSequence.frame % 4 == 1) {
                     BattleScene.monsters[this.game.targetIndex].setState(2);
                     damage = this.game.calcMagicDamage(Hero.skillData[skillId][this.game.skillLevel], this.game.targetIndex) / 5;
                     BattleScene.monsters[this.game.targetIndex].showDamage(damage);
                     BattleScene.monsters[this.game.targetIndex].stats[0] -= Math.abs(damage);
                  } else if(skillSequence.frame % 4 == 3) {
                     BattleScene.monsters[this.game.targetIndex].setState(3);
                  }
               }

               if(skillSequence.frame == 24) {
                  BattleScene.monsters[this.game.targetIndex].selected = false;
                  BattleScene.monsters[this.game.targetIndex].setState(0);
               } else {
                  return;
               }
               break;
            case 3:
               skillSequence.advance();
               // Four hits on every monster, each a quarter of its calcMagicDamage, on frames 1,
               // 3, 5 and 7; frame 12 ends the skill.
               if(skillSequence.frame == 1 || skillSequence.frame == 3 || skillSequence.frame == 5 || skillSequence.frame == 7) {
                  for(int i = 0; i < BattleScene.monsters.length; ++i) {
                     BattleScene.monsters[i].setState(2);
                     damage = this.game.calcMagicDamage(Hero.skillData[skillId][this.game.skillLevel], i) / 4;
                     BattleScene.monsters[i].showDamage(damage);
                     BattleScene.monsters[i].stats[0] -= Math.abs(damage);
                  }
               }

               if(skillSequence.frame == 12) {
                  for(int i = 0; i < BattleScene.monsters.length; ++i) {
                     BattleScene.monsters[i].selected = false;
                     BattleScene.monsters[i].setState(0);
                  }
                  break;
               }

               return;
            case 10:
               skillSequence.advance();
               if(skillSequence.frame < 18 && skillSequence.frame % 4 == 1) {
                  for(int i = 0; i < BattleScene.monsters.length; ++i) {
                     BattleScene.monsters[i].setState(2);
                     damage = this.game.calcMagicDamage(Hero.skillData[skillId][this.game.skillLevel], i) / 5;
                     // Each of the five ticks (frames 1, 5, 9, 13, 17) adds 5 percent of the
                     // monster's current HP, or 10 percent above level 0. Example: magic damage
                     // 100 and HP 1000 at level 0 gives 20+50=70 on the first tick; later ticks
                     // use the reduced HP.
                     damage += BattleScene.monsters[i].stats[0] * (this.game.skillLevel == 0?5:10) / 100;
                     BattleScene.monsters[i].showDamage(damage);
                     BattleScene.monsters[i].stats[0] -= Math.abs(damage);
                  }
               }

               if(skillSequence.frame == 24) {
                  for(int i = 0; i < BattleScene.monsters.length; ++i) {
                     BattleScene.monsters[i].selected = false;
                     BattleScene.monsters[i].setState(0);
                  }
                  break;
               }

               return;
            case 11:
               skillSequence.advance();
               if(skillSequence.frame == 3) {
                  for(int i = 0; i < BattleScene.monsters.length; ++i) {
                     BattleScene.monsters[i].setState(2);
                     damage = this.game.calcMagicDamage(Hero.skillParams[Hero.skillEffects[skillId][0]][6], i);
                     BattleScene.monsters[i].showDamage(damage);
                     BattleScene.monsters[i].stats[0] -= Math.abs(damage);
                  }
               }

               // Skill 11 always queues 33 on frame 8, with no chance roll, unlike skill 1.
               if(skillSequence.frame == 8) {
                  for(int i = 0; i < BattleScene.monsters.length; ++i) {
                     BattleScene.monsters[i].setState(0);
                     BattleScene.monsters[i].selected = false;
                     BattleScene.monsters[i].visible = true;
                  }

                  this.game.heroes[this.game.activeHero].setState(0);
                  skillSequence.setState(1);
                  BattleScene.prependAction(33, this.game.actionQueue);
                  this.game.effectId = Hero.skillEffects[skillId][0];
                  this.game.completeAction(actionIndex);
                  this.resetEffects();
               }
               return;
            case 12:
               // Skill 12 deals no damage. It waits for the whole animation, then rolls the chance
               // from column 1 of its skillParams row to queue 41 with effectId set, and queues 23
               // either way.
               if(!skillSequence.advance()) {
                  return;
               }

               this.game.heroes[this.game.activeHero].setState(0);
               if(GameUtil.randomBelow(100) < Hero.skillParams[Hero.skillEffects[skillId][0]][1]) {
                  this.game.heroes[this.game.activeHero].selected = false;
                  skillSequence.setState(1);
                  this.game.heroes[this.game.activeHero].visible = true;
                  BattleScene.prependAction(41, this.game.actionQueue);
                  this.game.effectId = Hero.skillEffects[skillId][0];
                  BattleScene.prependAction(23, this.game.actionQueue);
               } else {
                  this.game.heroes[this.game.activeHero].selected = false;
                  BattleScene.prependAction(23, this.game.actionQueue);
               }

               this.game.completeAction(actionIndex);
               this.resetEffects();
               return;
            case 13:
               skillSequence.advance();
               // Skill 13 strikes every monster in stages. Frames 1, 3, 5 and 7 deal
               // randomBelow(200). Frame 10 deals 200 to 1000, and frame 20 deals 1000 to 2000 and
               // starts the shake. Frames 21 to 23 alternate shakeX and the red or white flash.
               // Frame 24 ends.
               switch(skillSequence.frame) {
               case 1:
               case 3:
               case 5:
               case 7:
                  for(int i = 0; i < BattleScene.monsters.length; ++i) {
                     BattleScene.monsters[i].setState(2);
                     damage = GameUtil.randomBelow(200);
                     BattleScene.monsters[i].showDamage(damage);
                     BattleScene.monsters[i].stats[0] -= Math.abs(damage);
                  }
                  return;
               case 10:
                  for(int i = 0; i < BattleScene.monsters.length; ++i) {
                     BattleScene.monsters[i].setState(2);
                     damage = GameUtil.randomRange(200, 1000);
                     BattleScene.monsters[i].showDamage(damage);
                     BattleScene.monsters[i].stats[0] -= Math.abs(damage);
                  }
                  return;
               case 20:
                  for(int i = 0; i < BattleScene.monsters.length; ++i) {
                     BattleScene.monsters[i].setState(2);
                     damage = GameUtil.randomRange(1000, 2000);
                     BattleScene.monsters[i].showDamage(damage);
                     BattleScene.monsters[i].stats[0] -= Math.abs(damage);
                  }

                  this.game.shakeX = -1;
                  return;
               case 21:
                  this.game.shakeX = 1;
                  this.overlayColor = 16711680;
                  return;
               case 22:
                  this.game.shakeX = -1;
                  this.overlayColor = 16777215;
                  return;
               case 23:
                  this.game.shakeX = 1;
                  this.overlayColor = -1;
                  return;
               case 24:
                  this.game.shakeX = 0;

                  for(int i = 0; i < BattleScene.monsters.length; ++i) {
                     BattleScene.monsters[i].selected = false;
                     BattleScene.monsters[i].setState(0);
                  }
                  break;
               default:
                  return;
               }
               break;
            default:
               return;
            }

            // Shared finish for heroIndex 0 skills 0, 2, 3, 10 and 13: back to state 0, queue 23,
            // complete, and clear the screen effects.
            this.game.heroes[this.game.activeHero].setState(0);
            BattleScene.prependAction(23, this.game.actionQueue);
            this.game.completeAction(actionIndex);
            this.resetEffects();
            break;
         case 1:
            // heroIndex 1 skills run two animations. yuyuAnim advances every tick, and in its
            // state 1 frame 3 starts skillSequence and sets actionStarted. From then on
            // skillSequence advances each tick and its frames time the hits. yuyuAnim is reset on
            // its frame 7.
            switch(skillId) {
            case 4:
               this.game.yuyuAnim.advance();
               if(this.game.yuyuAnim.state == 1) {
                  if(this.game.yuyuAnim.frame == 3) {
                     actionStarted = true;
                     BattleScene.monsters[this.game.targetIndex].selected = true;
                     skillSequence.setState(0);
                  }

                  if(this.game.yuyuAnim.frame == 7) {
                     this.game.yuyuAnim.setState(0);
                  }
               }

               if(actionStarted) {
                  skillSequence.advance();
                  switch(skillSequence.frame) {
                  case 4:
                     BattleScene.monsters[this.game.targetIndex].setState(2);
                     damage = this.game.calcMagicDamage(Hero.skillData[skillId][this.game.skillLevel], this.game.targetIndex);
                     // Only the first type-0 buff found counts: it adds magicPower * column 6 of
                     // skill 5's skillParams row / 100 * 6 (10 above level 0), and is then
                     // removed. The break stops the loop, so removing the buff mid-loop cannot
                     // skip entries. Example: 50*40/100*6=120 extra.
                     if(BattleScene.monsters[this.game.targetIndex].buffs != null) {
                        for(int j = 0; j < BattleScene.monsters[this.game.targetIndex].buffs.length; ++j) {
                           if(BattleScene.monsters[this.game.targetIndex].buffs[j].type == 0) {
                              damage += GameScreen.heroes[this.game.heroes[this.game.activeHero].heroIndex].magicPower * Hero.skillParams[Hero.skillEffects[5][0]][6] / 100 * (this.game.skillLevel == 0?6:10);
                              this.game.buffManager.removeMonsterBuff(BattleScene.monsters[this.game.targetIndex], j);
                              this.overlayColor = 16711680;
                              break;
                           }
                        }
                     }

                     BattleScene.monsters[this.game.targetIndex].showDamage(damage);
                     BattleScene.monsters[this.game.targetIndex].stats[0] -= Math.abs(damage);
                     break;
                  case 5:
                     // The white step and the clearing only happen when frame 4 set red, that is,
                     // when a buff was consumed.
                     if(this.overlayColor != -1) {
                        this.overlayColor = 16777215;
                     }
                     break;
                  case 6:
                     if(this.overlayColor != -1) {
                        this.overlayColor = -1;
                     }
                     break;
                  // Frame 8 finishes skill 4 and completes it here; the return below skips the
                  // shared finish after the switch.
                  case 8:
                     BattleScene.monsters[this.game.targetIndex].selected = false;
                     BattleScene.monsters[this.game.targetIndex].setState(0);
                     this.game.heroes[this.game.activeHero].setState(0);
                     this.game.yuyuAnim.setState(2);
                     BattleScene.prependAction(23, this.game.actionQueue);
                     this.game.completeAction(actionIndex);
                     this.resetEffects();
                  }
               }
               return;
            case 5:
               this.game.yuyuAnim.advance();
               if(this.game.yuyuAnim.state == 1) {
                  if(this.game.yuyuAnim.frame == 3) {
                     actionStarted = true;
                     BattleScene.monsters[this.game.targetIndex].selected = true;
                     skillSequence.setState(0);
                  }

                  if(this.game.yuyuAnim.frame == 7) {
                     this.game.yuyuAnim.setState(0);
                  }
               }

               if(actionStarted) {
                  skillSequence.advance();
                  if(skillSequence.frame == 5) {
                     BattleScene.monsters[this.game.targetIndex].setState(2);
                     damage = this.game.calcMagicDamage(Hero.skillData[skillId][this.game.skillLevel], this.game.targetIndex);
                     BattleScene.monsters[this.game.targetIndex].showDamage(damage);
                     BattleScene.monsters[this.game.targetIndex].stats[0] -= Math.abs(damage);
                  }

                  if(skillSequence.frame == 10) {
                     BattleScene.monsters[this.game.targetIndex].setState(0);
                     this.game.heroes[this.game.activeHero].setState(0);
                     // Frame 10 rolls the percent chance from column 1 of skill 5's skillParams
                     // row. Success also ends yuyuAnim and queues 33; failure queues only 23.
                     if(GameUtil.randomBelow(100) < Hero.skillParams[Hero.skillEffects[skillId][0]][1]) {
                        BattleScene.monsters[this.game.targetIndex].selected = false;
                        this.game.yuyuAnim.setState(2);
                        skillSequence.setState(1);
                        BattleScene.monsters[this.game.targetIndex].visible = true;
                        BattleScene.prependAction(33, this.game.actionQueue);
                        this.game.effectId = Hero.skillEffects[skillId][0];
                     } else {
                        BattleScene.prependAction(23, this.game.actionQueue);
                     }
                  } else {
                     return;
                  }
               } else {
                  return;
               }
               break;
            case 6:
               this.game.yuyuAnim.advance();
               if(this.game.yuyuAnim.state == 1) {
                  if(this.game.yuyuAnim.frame == 3) {
                     actionStarted = true;

                     for(int i = 0; i < BattleScene.monsters.length; ++i) {
                        BattleScene.monsters[i].selected = true;
                     }

                     skillSequence.setState(0);
                  }

                  if(this.game.yuyuAnim.frame == 7) {
                     this.game.yuyuAnim.setState(0);
                  }
               }

               if(actionStarted) {
                  skillSequence.advance();
                  if(skillSequence.frame == 2) {
                     for(int i = 0; i < BattleScene.monsters.length; ++i) {
                        BattleScene.monsters[i].setState(2);
                        damage = this.game.calcMagicDamage(Hero.skillData[skillId][this.game.skillLevel], i);
                        BattleScene.monsters[i].showDamage(damage);
                        BattleScene.monsters[i].stats[0] -= Math.abs(damage);
                     }
                  }

                  // Skill 6 hits every monster once, on frame 2, and ends on frame 8 with code 23.
                  if(skillSequence.frame == 8) {
                     for(int i = 0; i < BattleScene.monsters.length; ++i) {
                        BattleScene.monsters[i].selected = false;
                        BattleScene.monsters[i].setState(0);
                     }

                     this.game.heroes[this.game.activeHero].setState(0);
                     this.game.yuyuAnim.setState(2);
                     BattleScene.prependAction(23, this.game.actionQueue);
                  } else {
                     return;
                  }
               } else {
                  return;
               }
               break;
            case 15:
               this.game.yuyuAnim.advance();
               if(this.game.yuyuAnim.state == 1) {
                  if(this.game.yuyuAnim.frame == 3) {
                     actionStarted = true;

                     for(int i = 0; i < BattleScene.monsters.length; ++i) {
                        BattleScene.monsters[i].selected = true;
                     }

                     skillSequence.setState(0);
                  }

                  if(this.game.yuyuAnim.frame == 7) {
                     this.game.yuyuAnim.setState(0);
                  }
               }

               if(actionStarted) {
                  skillSequence.advance();
                  if(skillSequence.frame == 5) {
                     for(int i = 0; i < BattleScene.monsters.length; ++i) {
                        BattleScene.monsters[i].setState(2);
                        damage = this.game.calcMagicDamage(Hero.skillData[skillId][this.game.skillLevel], i);
                        BattleScene.monsters[i].showDamage(damage);
                        BattleScene.monsters[i].stats[0] -= Math.abs(damage);
                     }
                  }

                  // Skill 15 always queues 33 on frame 9, with effectId taken from its
                  // skillEffects row.
                  if(skillSequence.frame == 9) {
                     for(int i = 0; i < BattleScene.monsters.length; ++i) {
                        BattleScene.monsters[i].selected = false;
                        BattleScene.monsters[i].setState(0);
                        BattleScene.monsters[i].visible = true;
                     }

                     this.game.heroes[this.game.activeHero].setState(0);
                     this.game.yuyuAnim.setState(2);
                     skillSequence.setState(1);
                     BattleScene.prependAction(33, this.game.actionQueue);
                     this.game.effectId = Hero.skillEffects[skillId][0];
                  } else {
                     return;
                  }
               } else {
                  return;
               }
               break;
            default:
               return;
            }

            // Shared completion for skills 5, 6 and 15; each of them has already queued its
            // follow-up code.
            this.game.completeAction(actionIndex);
            this.resetEffects();
            break;
         case 2:
            switch(skillId) {
            case 16:
               skillSequence.advance();
               // Skill 16 hits every monster on frame 6; frame 11 puts the hero in state 6 and
               // queues 33.
               if(skillSequence.frame == 6) {
                  for(int i = 0; i < BattleScene.monsters.length; ++i) {
                     BattleScene.monsters[i].setState(2);
                     damage = this.game.calcMagicDamage(Hero.skillData[skillId][this.game.skillLevel], i);
                     BattleScene.monsters[i].showDamage(damage);
                     BattleScene.monsters[i].stats[0] -= Math.abs(damage);
                  }
               }

               if(skillSequence.frame == 11) {
                  for(int i = 0; i < BattleScene.monsters.length; ++i) {
                     BattleScene.monsters[i].setState(0);
                     BattleScene.monsters[i].selected = false;
                     BattleScene.monsters[i].visible = true;
                  }

                  this.game.heroes[this.game.activeHero].setState(6);
                  skillSequence.setState(1);
                  BattleScene.prependAction(33, this.game.actionQueue);
                  this.game.effectId = Hero.skillEffects[skillId][0];
               } else {
                  return;
               }
               break;
            case 17:
               skillSequence.advance();
               if(skillSequence.frame == 5) {
                  for(int i = 0; i < this.game.heroes.length; ++i) {
                     // healStep is magicPower * skillData / 100 and is set on each hero before
                     // heal() is called. Example: 40*150/100 gives 60 per hero.
                     this.game.heroes[i].healStep = GameScreen.heroes[this.game.heroes[this.game.activeHero].heroIndex].magicPower * Hero.skillData[skillId][this.game.skillLevel] / 100;
                     this.game.heroes[i].heal();
                  }

                  this.game.heroes[2].setState(4);
               }

               if(skillSequence.frame == 7) {
                  this.game.heroes[this.game.activeHero].setState(6);
                  // Frame 7 rolls the percent chance from column 1 of skill 17's skillParams row;
                  // either way every hero is deselected and 23 is queued, and success also queues
                  // 41.
                  if(GameUtil.randomBelow(100) < Hero.skillParams[Hero.skillEffects[skillId][0]][1]) {
                     for(int i = 0; i < this.game.heroes.length; ++i) {
                        this.game.heroes[i].selected = false;
                        this.game.heroes[i].visible = true;
                     }

                     skillSequence.setState(1);
                     BattleScene.prependAction(41, this.game.actionQueue);
                     this.game.effectId = Hero.skillEffects[skillId][0];
                     BattleScene.prependAction(23, this.game.actionQueue);
                  } else {
                     for(int i = 0; i < this.game.heroes.length; ++i) {
                        this.game.heroes[i].selected = false;
                     }

                     BattleScene.prependAction(23, this.game.actionQueue);
                  }
               } else {
                  return;
               }
               break;
            default:
               return;
            }

            this.game.completeAction(actionIndex);
            this.resetEffects();
            break;
         default:
            return;
         }
         break;
      case 5:
         // Wind-up before state 4. For heroIndex 0, skills 0 to 2 wait for the animation and mark
         // the target; 3, 10, 11 and 13 wait and mark every monster; 12 marks the hero itself at
         // once. For heroIndex 1 the hero moves to state 4 and yuyuAnim to state 1, which the
         // state-4 skills wait for.
         switch(this.game.heroes[this.game.activeHero].heroIndex) {
         case 0:
            switch(skillId) {
            case 0:
            case 1:
            case 2:
               if(!this.game.heroes[this.game.activeHero].advance()) {
                  return;
               }

               BattleScene.monsters[this.game.targetIndex].selected = true;
               hero = this.game.heroes[this.game.activeHero];
               nextState = 4;
               break;
            case 3:
            case 10:
            case 11:
            case 13:
               if(!this.game.heroes[this.game.activeHero].advance()) {
                  return;
               }

               for(int i = 0; i < BattleScene.monsters.length; ++i) {
                  BattleScene.monsters[i].selected = true;
               }

               hero = this.game.heroes[this.game.activeHero];
               nextState = 4;
               break;
            case 12:
               this.game.heroes[this.game.activeHero].selected = true;
               hero = this.game.heroes[this.game.activeHero];
               nextState = 4;
               break;
            default:
               return;
            }

            hero.setState(nextState);
            return;
         case 1:
            if(this.game.heroes[this.game.activeHero].advance()) {
               this.game.heroes[this.game.activeHero].setState(4);
               this.game.yuyuAnim.setState(1);
            }
         }
         break;
      case 8:
         // Skills 7 to 9, played after state 0 moves the hero to state 8.
         switch(skillId) {
         case 7:
            skillSequence.advance();
            if(skillSequence.frame == 5) {
               for(int i = 0; i < this.game.heroes.length; ++i) {
                  if(this.game.heroes[i].alive) {
                     // Only living heroes are healed, by magicPower * skillData / 100 + 30, using
                     // the magicPower of the hero in slot 2. Example: 40*150/100+30 gives 90.
                     this.game.heroes[i].healStep = GameScreen.heroes[this.game.heroes[2].heroIndex].magicPower * Hero.skillData[skillId][this.game.skillLevel] / 100 + 30;
                     this.game.heroes[i].heal();
                  }
               }

               this.game.heroes[2].setState(8);
            }

            if(skillSequence.frame == 7) {
               for(int i = 0; i < this.game.heroes.length; ++i) {
                  this.game.heroes[i].selected = false;
               }

               this.game.heroes[this.game.activeHero].setState(0);
               BattleScene.prependAction(23, this.game.actionQueue);
            } else {
               return;
            }
            break;
         case 8:
            skillSequence.advance();
            if(skillSequence.frame == 6) {
               BattleScene.monsters[this.game.targetIndex].setState(2);
               damage = this.game.calcMagicDamage(Hero.skillData[skillId][this.game.skillLevel], this.game.targetIndex);
               BattleScene.monsters[this.game.targetIndex].showDamage(damage);
               BattleScene.monsters[this.game.targetIndex].stats[0] -= Math.abs(damage);
            }

            if(skillSequence.frame == 11) {
               BattleScene.monsters[this.game.targetIndex].setState(0);
               this.game.heroes[this.game.activeHero].setState(0);
               // Frame 11 rolls the chance from column 1 of skill 8's skillParams row to queue 33;
               // failure queues 23. Both paths release the target.
               if(GameUtil.randomBelow(100) < Hero.skillParams[Hero.skillEffects[skillId][0]][1]) {
                  BattleScene.monsters[this.game.targetIndex].selected = false;
                  skillSequence.setState(1);
                  BattleScene.monsters[this.game.targetIndex].visible = true;
                  BattleScene.prependAction(33, this.game.actionQueue);
                  this.game.effectId = Hero.skillEffects[skillId][0];
               } else {
                  BattleScene.monsters[this.game.targetIndex].selected = false;
                  BattleScene.prependAction(23, this.game.actionQueue);
               }
            } else {
               return;
            }
            break;
         case 9:
            skillSequence.advance();
            // Skill 9 hits every monster twice, on frames 2 and 8, each for half its
            // calcMagicDamage; it ends on frame 10.
            if(skillSequence.frame == 2 || skillSequence.frame == 8) {
               for(int i = 0; i < BattleScene.monsters.length; ++i) {
                  BattleScene.monsters[i].setState(2);
                  damage = this.game.calcMagicDamage(Hero.skillData[skillId][this.game.skillLevel], i) / 2;
                  BattleScene.monsters[i].showDamage(damage);
                  BattleScene.monsters[i].stats[0] -= Math.abs(damage);
               }
            }

            if(skillSequence.frame == 10) {
               for(int i = 0; i < BattleScene.monsters.length; ++i) {
                  BattleScene.monsters[i].selected = false;
                  BattleScene.monsters[i].setState(0);
               }

               this.game.heroes[this.game.activeHero].setState(0);
               BattleScene.prependAction(23, this.game.actionQueue);
            } else {
               return;
            }
            break;
         default:
            return;
         }

         // Shared completion for skills 7 to 9, each of which has already queued its follow-up
         // code.
         this.game.completeAction(actionIndex);
         this.resetEffects();
      }

   }

   public final void paintOverlay(Graphics graphics) {
      // Resets the clip to the full screen so the fill covers the whole display, whatever clip
      // earlier drawing left behind.
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      if(this.overlayColor != -1) {
         graphics.setColor(this.overlayColor);
         graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      }

   }

   /**
    * Marks every living hero as a target; it is used for the monster skills that hit the whole
    * party.
    */
   private void selectReadyUnits() {
      for(int i = 0; i < this.game.heroes.length; ++i) {
         if(this.game.heroes[i].alive) {
            this.game.heroes[i].selected = true;
         }
      }

   }

   /**
    * Applies performHeroAttack with kind 1 to each selected hero.
    */
   private void applyDefaultToSelected() {
      for(int i = 0; i < this.game.heroes.length; ++i) {
         if(this.game.heroes[i].selected) {
            this.game.performHeroAttack(1, i);
         }
      }

   }

   /**
    * Applies performHeroAttack with the given kind to each selected hero; the skill branches pass
    * 3 or 4.
    */
   private void applyToSelected(int kind) {
      for(int i = 0; i < this.game.heroes.length; ++i) {
         if(this.game.heroes[i].selected) {
            this.game.performHeroAttack(kind, i);
         }
      }

   }

   /**
    * Advances the targeted monster's turn by one tick. In state 0 it places the monster beside the
    * active hero for a melee actionType, or marks heroes for a skill. It then moves the monster to
    * state 1, queues 25 and completes. In state 1 it plays the attack, hitting on a monster frame
    * or on skillSequence frames, and ends through finishAction. Whether skillId is -1 picks
    * between melee and skill for actionTypes 0, 8, 10, 14 and 15.
    */
   public final void updateTargetState(int actionIndex) {
      switch(BattleScene.monsters[this.game.targetIndex].state) {
      case 0:
         switch(BattleScene.monsters[this.game.targetIndex].actionType) {
         case 0:
            if(skillId == -1) {
               // Melee placement: the monster stands 70 px left of the active hero and 1 px lower.
               // Other action types below use 50, 30 or 40 px.
               BattleScene.monsters[this.game.targetIndex].screenX = this.game.heroes[this.game.activeHero].screenX - 70;
               BattleScene.monsters[this.game.targetIndex].screenY = this.game.heroes[this.game.activeHero].screenY + 1;
               break;
            }

            this.selectReadyUnits();
            break;
         case 1:
            this.game.heroes[this.game.activeHero].selected = true;
            break;
         case 2:
         case 3:
         case 4:
         case 17:
         case 18:
         case 19:
            BattleScene.monsters[this.game.targetIndex].screenX = this.game.heroes[this.game.activeHero].screenX - 50;
            BattleScene.monsters[this.game.targetIndex].screenY = this.game.heroes[this.game.activeHero].screenY + 1;
            break;
         case 5:
         case 6:
         case 9:
         case 11:
            BattleScene.monsters[this.game.targetIndex].screenX = this.game.heroes[this.game.activeHero].screenX - 30;
            BattleScene.monsters[this.game.targetIndex].screenY = this.game.heroes[this.game.activeHero].screenY + 1;
            break;
         case 7:
            this.selectReadyUnits();
            break;
         case 8:
         case 14:
         case 15:
            if(skillId == -1) {
               BattleScene.monsters[this.game.targetIndex].screenX = this.game.heroes[this.game.activeHero].screenX - 40;
               BattleScene.monsters[this.game.targetIndex].screenY = this.game.heroes[this.game.activeHero].screenY + 1;
               break;
            }

            this.selectReadyUnits();
            break;
         case 10:
            if(skillId == -1) {
               BattleScene.monsters[this.game.targetIndex].screenX = this.game.heroes[this.game.activeHero].screenX - 30;
               BattleScene.monsters[this.game.targetIndex].screenY = this.game.heroes[this.game.activeHero].screenY + 1;
               break;
            }

            this.game.heroes[this.game.activeHero].selected = true;
            break;
         case 12:
         case 13:
         case 16:
            // Half the time the skill targets every living hero, otherwise only the active hero.
            if(GameUtil.randomBelow(100) < 50) {
               this.selectReadyUnits();
            } else {
               this.game.heroes[this.game.activeHero].selected = true;
            }
            break;
         // An unlisted actionType returns here, so the monster stays in state 0 and nothing is
         // queued or completed.
         default:
            return;
         }

         BattleScene.monsters[this.game.targetIndex].setState(1);
         BattleScene.prependAction(25, this.game.actionQueue);
         this.game.completeAction(actionIndex);
         return;
      case 1:
         switch(BattleScene.monsters[this.game.targetIndex].actionType) {
         case 0:
            if(skillId == -1) {
               // The frame is tested before advance(), so the hit lands on the tick that shows
               // frame 2. The sequence ends on the tick where advance() returns true.
               if(BattleScene.monsters[this.game.targetIndex].frame == 2) {
                  this.game.performHeroMagic(1, this.game.activeHero);
               }

               if(BattleScene.monsters[this.game.targetIndex].advance()) {
                  this.finishAction(actionIndex);
                  return;
               }
               break;
            }

            BattleScene.monsters[this.game.targetIndex].advance();
            skillSequence.advance();
            // Skill branch: the monster sprite and skillSequence advance together. Selected heroes
            // are hit on frame 2, and frame 5 ends the action and clears every hero's selection.
            if(skillSequence.frame == 2) {
               this.applyDefaultToSelected();
            }

            if(skillSequence.frame == 5) {
               this.finishAction(actionIndex);

               for(int i = 0; i < this.game.heroes.length; ++i) {
                  this.game.heroes[i].selected = false;
               }
            }
            break;
         case 1:
            BattleScene.monsters[this.game.targetIndex].advance();
            skillSequence.advance();
            // Single-target skill: the active hero is hit on frame 3, and frame 8 ends the action
            // and deselects that hero.
            if(skillSequence.frame == 3) {
               this.game.performHeroAttack(1, this.game.activeHero);
            }

            if(skillSequence.frame == 8) {
               this.finishAction(actionIndex);
               this.game.heroes[this.game.activeHero].selected = false;
               return;
            }
            break;
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 17:
         case 18:
         case 19:
            if(BattleScene.monsters[this.game.targetIndex].frame == 2) {
               this.game.performHeroMagic(1, this.game.activeHero);
            }

            if(BattleScene.monsters[this.game.targetIndex].advance()) {
               this.finishAction(actionIndex);
               return;
            }
            break;
         case 7:
            BattleScene.monsters[this.game.targetIndex].advance();
            skillSequence.advance();
            if(skillSequence.frame == 2) {
               this.applyDefaultToSelected();
            }

            if(skillSequence.frame == 5) {
               this.finishAction(actionIndex);

               for(int i = 0; i < this.game.heroes.length; ++i) {
                  this.game.heroes[i].selected = false;
               }
            }
            break;
         case 8:
            if(skillId == -1) {
               if(BattleScene.monsters[this.game.targetIndex].frame == 2) {
                  this.game.performHeroMagic(1, this.game.activeHero);
               }

               if(BattleScene.monsters[this.game.targetIndex].advance()) {
                  this.finishAction(actionIndex);
                  return;
               }
               break;
            }

            BattleScene.monsters[this.game.targetIndex].advance();
            skillSequence.advance();
            // Three hits of kind 3 on the selected heroes, on frames 3, 7 and 11; frame 14 ends
            // the action and clears every selection.
            switch(skillSequence.frame) {
            case 3:
            case 7:
            case 11:
               this.applyToSelected(3);
               return;
            case 14:
               this.finishAction(actionIndex);

               for(int i = 0; i < this.game.heroes.length; ++i) {
                  this.game.heroes[i].selected = false;
               }

               return;
            default:
               return;
            }
         case 9:
         case 11:
            // The red flash on frame 2 comes from a 50 percent roll and marks a second hit. Frame
            // 3 lands that hit only when the flash is showing, and frame 4 clears it. Example:
            // rolls of 0 to 49 give two hits, 50 to 99 give one.
            switch(BattleScene.monsters[this.game.targetIndex].frame) {
            case 2:
               this.game.performHeroMagic(1, this.game.activeHero);
               if(GameUtil.randomBelow(100) < 50) {
                  this.overlayColor = 16711680;
               }
               break;
            case 3:
               if(this.overlayColor != -1) {
                  this.overlayColor = 16777215;
                  this.game.performHeroMagic(1, this.game.activeHero);
               }
               break;
            case 4:
               if(this.overlayColor != -1) {
                  this.overlayColor = -1;
               }
            }

            if(BattleScene.monsters[this.game.targetIndex].advance()) {
               // Clears any flash still showing before the turn ends, since the frame-4 step may
               // have been skipped.
               this.overlayColor = -1;
               this.finishAction(actionIndex);
               return;
            }
            break;
         case 10:
            if(skillId == -1) {
               if(BattleScene.monsters[this.game.targetIndex].frame == 2) {
                  this.game.performHeroMagic(1, this.game.activeHero);
               }

               if(BattleScene.monsters[this.game.targetIndex].advance()) {
                  this.finishAction(actionIndex);
                  return;
               }
               break;
            }

            BattleScene.monsters[this.game.targetIndex].advance();
            skillSequence.advance();
            if(skillSequence.frame == 2) {
               // On frame 2, 50 MP is drained from the GameScreen.heroes entry at the activeHero
               // index, clamped at 0. Example: 30 MP becomes 0, not -20.
               GameScreen.heroes[this.game.activeHero].mp -= 50;
               if(GameScreen.heroes[this.game.activeHero].mp < 0) {
                  GameScreen.heroes[this.game.activeHero].mp = 0;
               }
            }

            if(skillSequence.frame == 11) {
               this.finishAction(actionIndex);
               this.game.heroes[this.game.activeHero].selected = false;
               return;
            }
            break;
         case 12:
            BattleScene.monsters[this.game.targetIndex].advance();
            skillSequence.advance();
            // Four hits of kind 3 on frames 1, 3, 5 and 7; frame 12 ends the action and clears
            // every selection.
            switch(skillSequence.frame) {
            case 1:
            case 3:
            case 5:
            case 7:
               this.applyToSelected(3);
               return;
            case 12:
               this.finishAction(actionIndex);

               for(int i = 0; i < this.game.heroes.length; ++i) {
                  this.game.heroes[i].selected = false;
               }

               return;
            default:
               return;
            }
         case 13:
            BattleScene.monsters[this.game.targetIndex].advance();
            skillSequence.advance();
            // Five hits of kind 3 on frames 1, 5, 9, 13 and 17; frame 24 ends the action.
            if(skillSequence.frame < 18 && skillSequence.frame % 4 == 1) {
               this.applyToSelected(3);
            }

            if(skillSequence.frame == 24) {
               this.finishAction(actionIndex);

               for(int i = 0; i < this.game.heroes.length; ++i) {
                  this.game.heroes[i].selected = false;
               }
            }
            break;
         case 14:
            if(skillId == -1) {
               // Same double-hit roll as action types 9 and 11.
               switch(BattleScene.monsters[this.game.targetIndex].frame) {
               case 2:
                  this.game.performHeroMagic(1, this.game.activeHero);
                  if(GameUtil.randomBelow(100) < 50) {
                     this.overlayColor = 16711680;
                  }
                  break;
               case 3:
                  if(this.overlayColor != -1) {
                     this.overlayColor = 16777215;
                     this.game.performHeroMagic(1, this.game.activeHero);
                  }
                  break;
               case 4:
                  if(this.overlayColor != -1) {
                     this.overlayColor = -1;
                  }
               }

               if(BattleScene.monsters[this.game.targetIndex].advance()) {
                  this.overlayColor = -1;
                  this.finishAction(actionIndex);
                  return;
               }
               break;
            }

            BattleScene.monsters[this.game.targetIndex].advance();
            skillSequence.advance();
            // Same five-hit timing as action type 13, but with hit kind 4.
            if(skillSequence.frame < 18 && skillSequence.frame % 4 == 1) {
               this.applyToSelected(4);
            }

            if(skillSequence.frame == 24) {
               this.finishAction(actionIndex);

               for(int i = 0; i < this.game.heroes.length; ++i) {
                  this.game.heroes[i].selected = false;
               }
            }
            break;
         case 15:
            if(skillId == -1) {
               switch(BattleScene.monsters[this.game.targetIndex].frame) {
               case 2:
                  this.game.performHeroMagic(1, this.game.activeHero);
                  if(GameUtil.randomBelow(100) < 50) {
                     this.overlayColor = 16711680;
                     // Action type 15 adds a screen shake to the double-hit roll; frame 4 resets
                     // shakeX together with the flash.
                     this.game.shakeX = -1;
                  }
                  break;
               case 3:
                  if(this.overlayColor != -1) {
                     this.overlayColor = 16777215;
                     this.game.shakeX = 1;
                     this.game.performHeroMagic(1, this.game.activeHero);
                  }
                  break;
               case 4:
                  if(this.overlayColor != -1) {
                     this.overlayColor = -1;
                     this.game.shakeX = 0;
                  }
               }

               if(BattleScene.monsters[this.game.targetIndex].advance()) {
                  this.overlayColor = -1;
                  this.finishAction(actionIndex);
                  return;
               }
               break;
            }

            BattleScene.monsters[this.game.targetIndex].advance();
            skillSequence.advance();
            if(skillSequence.frame < 18 && skillSequence.frame % 4 == 1) {
               this.applyToSelected(3);
            }

            // After the five hits, frames 19 to 22 alternate red and white and frame 23 clears.
            // Frame 24 clears again before finishing, in case frame 23 was not landed on.
            switch(skillSequence.frame) {
            case 19:
               this.overlayColor = 16711680;
               break;
            case 20:
               this.overlayColor = 16777215;
               break;
            case 21:
               this.overlayColor = 16711680;
               break;
            case 22:
               this.overlayColor = 16777215;
               break;
            case 23:
               this.overlayColor = -1;
            }

            if(skillSequence.frame == 24) {
               this.overlayColor = -1;
               this.finishAction(actionIndex);

               for(int i = 0; i < this.game.heroes.length; ++i) {
                  this.game.heroes[i].selected = false;
               }
            }
            break;
         case 16:
            BattleScene.monsters[this.game.targetIndex].advance();
            skillSequence.advance();
            // Three hits of kind 4 on frames 4, 8 and 12; frame 15 ends the action and clears
            // every selection.
            switch(skillSequence.frame) {
            case 4:
            case 8:
            case 12:
               this.applyToSelected(4);
               return;
            case 15:
               this.finishAction(actionIndex);

               for(int i = 0; i < this.game.heroes.length; ++i) {
                  this.game.heroes[i].selected = false;
               }

               return;
            default:
               return;
            }
         default:
            break;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Draws the same full-screen flash as paintOverlay, from the same overlayColor.
    */
   public final void paintTargetOverlay(Graphics graphics) {
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      if(this.overlayColor != -1) {
         graphics.setColor(this.overlayColor);
         graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      }

   }

   /**
    * Ends a monster action. Every hero's visible flag is cleared, stateTimer goes to -1, the
    * monster returns to state 0, and 26 is queued before completeAction. Unless the active hero is
    * shielded, a roll against the monster's stats[8] percent may then start its counter skill.
    */
   private void finishAction(int actionIndex) {
      for(int i = 0; i < this.game.heroes.length; ++i) {
         this.game.heroes[i].visible = false;
      }

      this.game.stateTimer = -1;
      BattleScene.monsters[this.game.targetIndex].setState(0);
      BattleScene.prependAction(26, this.game.actionQueue);
      this.game.completeAction(actionIndex);
      if(!this.game.heroes[this.game.activeHero].isShielded()) {
         // the monster may counter with its own skill
         if(GameUtil.randomBelow(100) < BattleScene.monsters[this.game.targetIndex].stats[8]) {
            // For the counter, the skill comes from stats[7]; it drives effectId, the static
            // skillId and the loaded animation. Because skillId is no longer -1 afterwards, later
            // ticks take the skill branches.
            this.game.heroes[this.game.activeHero].visible = true;
            BattleScene.prependAction(41, this.game.actionQueue);
            this.game.effectId = Hero.skillEffects[BattleScene.monsters[this.game.targetIndex].stats[7]][0];
            skillId = BattleScene.monsters[this.game.targetIndex].stats[7];
            lastTargetIndex = this.game.targetIndex;
            this.game.loadSkillAnim(skillId);
            // The starting state of skillSequence depends on effectId: 0 and 12 give state 2, 1
            // gives state 1, 2 gives state 0, and any other value leaves the state loadSkillAnim
            // produced.
            switch(this.game.effectId) {
            case 0:
               skillSequence.setState(2);
               break;
            case 1:
               skillSequence.setState(1);
               break;
            case 2:
               skillSequence.setState(0);
               break;
            case 12:
               skillSequence.setState(2);
            }

         }
      }
   }

   /**
    * Runs a staged sequence against every monster. State 0 goes to 5. State 5 waits for the hero's
    * animation, then marks every monster and moves to 4. State 4 plays skillSequence to its end.
    * Each case in the state-4 frame switch returns, so control never falls into state 5.
    */
   public final void updateCommand(int actionIndex) {
      int nextState;
      switch(this.game.heroes[this.game.activeHero].state) {
      case 0:
         nextState = 5;
         break;
      case 4:
         skillSequence.advance();
         // Frames 1, 3, 5, 7 and 10 only put the monsters into their hit state; no damage is dealt
         // until frame 20.
         switch(skillSequence.frame) {
         case 1:
         case 3:
         case 5:
         case 7:
            for(int i = 0; i < BattleScene.monsters.length; ++i) {
               BattleScene.monsters[i].setState(2);
            }

            return;
         case 10:
            for(int i = 0; i < BattleScene.monsters.length; ++i) {
               BattleScene.monsters[i].setState(2);
            }

            return;
         case 20:
            for(int i = 0; i < BattleScene.monsters.length; ++i) {
               BattleScene.monsters[i].setState(2);
               // Frame 20 deals 99999 to every monster and starts the shake; frames 21 to 23
               // alternate the shake with the red or white flash.
               int damage = 99999;
               BattleScene.monsters[i].showDamage(damage);
               BattleScene.monsters[i].stats[0] -= Math.abs(damage);
            }

            this.game.shakeX = -1;
            return;
         case 21:
            this.game.shakeX = 1;
            this.overlayColor = 16711680;
            return;
         case 22:
            this.game.shakeX = -1;
            this.overlayColor = 16777215;
            return;
         case 23:
            this.game.shakeX = 1;
            this.overlayColor = -1;
            return;
         case 24:
            this.game.shakeX = 0;

            for(int i = 0; i < BattleScene.monsters.length; ++i) {
               // Frame 24 sets every monster's HP to exactly 0, whatever the earlier hit left,
               // then completes with code 23.
               BattleScene.monsters[i].stats[0] = 0;
               BattleScene.monsters[i].selected = false;
               BattleScene.monsters[i].setState(0);
            }

            this.game.heroes[this.game.activeHero].setState(0);
            BattleScene.prependAction(23, this.game.actionQueue);
            this.game.completeAction(actionIndex);
            this.resetEffects();
            return;
         default:
            return;
         }
      case 5:
         if(!this.game.heroes[this.game.activeHero].advance()) {
            return;
         }

         for(int i = 0; i < BattleScene.monsters.length; ++i) {
            BattleScene.monsters[i].selected = true;
         }

         nextState = 4;
         break;
      default:
         return;
      }

      this.game.heroes[this.game.activeHero].setState(nextState);
   }

   // clears the screen effects left over from a skill
   private void resetEffects() {
      // Clears both shake offsets so the next frame draws unshifted; overlayColor is not touched
      // here and is cleared by the callers' own frame steps.
      BattleScene.flashColor = -1;
      this.game.flashPixels = null;
      BattleScene.showSkillName = false;
      this.game.shakeX = 0;
      this.game.shakeY = 0;
   }
}
