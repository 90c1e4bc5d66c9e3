/*
 * Holds one playable hero's stats, level and experience, map position, equipment and skill
 * progress, plus static skill and reward tables. A job code (0, 1 or 2) picks base stats, skill
 * ids and the size of the skill counter array in initForJob, and levelUp adds growth for that job.
 * Experience comes in through adjustStat, which calls levelUp until it returns false. Some stat
 * changes write straight to the static GameMenu fields gold, crystals and slots. The hero's data
 * is written by save and read back by load in the same field order, and load needs job set first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Its stat fields are public and hold defaults until initForJob, initSpecialForm, reset or load
 * fills them in.
 */
public final class Hero extends AnimationSprite {

    /**
     * World position in pixels; updateVisibility turns it into screen coordinates.
     */
    public int posX = 0;
    public int posY = 0;
    public int maxHp = 0;
    public int maxRage = 100;

    public int maxMp = 0;

    public int level = 0;


    public int expNext = 0;

    public int attackPower = 0;
    public int magicPower;
    public int defense = 0;
    public int magicDefense;
    public int attackSpeed = 0;
    public int moveSpeed = 0;
    public int hp = 0;
    public int mp = 0;
    /**
     * Starts at 80, but reset sets it to 0 and load reads it from the stream; clampStats caps it
     * at maxRage.
     */
    public int rage = 80;

    /**
     * This starting value is replaced by initForJob, reset, initSpecialForm or load before the
     * hero is used.
     */
    public int exp = 7777777;
    /**
     * Six equipment slots, each starting at -1; reset and initSpecialForm put in fixed ids, and
     * load and save read and write each slot as a short.
     */
    public short[] equipment = {-1, -1, -1, -1, -1, -1};
    public boolean historyFull = false;
    /**
     * moveHistory holds four (dx, dy, kind) triples, which is 12 ints; moveIndex is the next slot
     * to write, and historyFull becomes true after the first wrap.
     */
    public int moveIndex = 0;
    public int[] moveHistory = new int[12];

    /**
     * Eight rows of seven ints each.
     */
    public static int[][] skillParams = new int[][]{

        {4, 100, 3, -1, 0, 0, 140}, {4, 100, 3, -1, 0, 0, 180}, {3, 100, 3, -1, 0, 0, 50},

        {0, 100, 3, -1, 0, 0, 30}, {1, 30, 2, 3, 0, 0, 0}, {1, 100, 1, 3, 0, 0, 0},

        {3, 100, 3, -1, 5, 0, 0}, {0, 100, 3, -1, 0, 0, 50}
    };

    /**
     * Indexed as [skillId][tier][n]; each string is put in place of the nth "v" of that skill's
     * description by buildSkillText. Ids 0 to 17 line up with skillTexts.
     */
    public static String[][][] skillValues = new String[][][]{

        {{"20", "35"}, {"40", "65"}}, {{"40", "30"}, {"60", "35"}, {"80", "45"}},

        {{"220", "45"}, {"280", "55"}, {"320", "65"}}, {{"150", "50"}, {"180", "70"}, {"220", "90"}},

        {{"100", "6", "20"}, {"150", "10", "45"}},

        {{"80", "30"}, {"120", "35"}, {"160", "45"}}, {{"125", "50"}, {"155", "70"}, {"185", "90"}},

        {{"50", "100"}, {"100", "100"}},

        {{"50", "25"}, {"100", "30"}, {"150", "40"}}, {{"160", "40"}, {"190", "60"}, {"230", "80"}},

        {{"200", "5"}, {"260", "10"}},

        {{"80", "200"}, {"100", "100"}},

        {{"2", "300"}, {"3", "200"}},

        {{"400"}, {"200"}},

        {{"300"}, {"500"}},

        {{"150", "300"}, {"220", "200"}},

        {{"160"}, {"240"}},

        {{"400"}, {"200"}}
    };

    /**
     * Eighteen pairs of name and description, indexed by skill id; the literal "v" characters in
     * each description are placeholders that buildSkillText fills in.
     */
    public static String[][] skillTexts = new String[][]{

        {"\u51cc\u5929\u5251\u8bc0", "\u5355\u653b,\u76f4\u63a5\u6263\u9664\u654c\u4eba\u5f53\u524d\u8840\u91cf\u7684v%,\u6700\u5927\u4f24\u5bb3\u4e0d\u8d85\u8fc7\u672f\u768410\u500d,\u8017\u9b54v"},
        {"\u5251\u51b2\u9634\u9633", "\u5355\u653b,\u9020\u6210140%\u672f\u4f24\u5bb3,\u5e76\u6467\u6bc1\u654c\u4eba\u62a4\u7532v%,\u4e0d\u53ef\u53e0\u52a0,\u6301\u7eed3\u56de\u5408,\u8017\u9b54v"},
        {"\u4e94\u96f7\u8f70\u9876", "\u5355\u653b,\u9020\u62105\u6b21\u4f24\u5bb3,\u5171\u9020\u6210v%\u672f\u4f24\u5bb3,\u8017\u9b54v"},

        {"\u707c\u7130\u4e7e\u5764", "\u7fa4\u653b,\u9020\u62104\u6b21\u4f24\u5bb3,\u5171\u9020\u6210v%\u672f\u4f24\u5bb3,\u8017\u9b54v"},
        {"\u4e09\u73af\u5957\u6708", "\u5355\u653b,\u9020\u6210v%\u672f\u4f24\u5bb3,\u5982\u679c\u88ab\u653b\u51fb\u7684\u654c\u4eba\u5904\u5728\u5a9a\u706b\u707c\u70e7\u72b6\u6001,\u5c06\u7acb\u5373\u5f15\u7206\u9020\u6210v\u500d\u7684\u707c\u70e7\u4f24\u5bb3,\u6bcf\u6b21\u5f15\u7206\u53bb\u9664\u4e00\u6b21\u5a9a\u706b\u53e0\u52a0\u72b6\u6001\uff0c\u8017\u9b54v"},
        {"\u661f\u6b92\u6708\u843d", "\u5355\u653b,\u9020\u6210v%\u672f\u4f24\u5bb3,\u5e76\u9644\u52a0\u654c\u4eba30%\u7684\u5a9a\u706b\u707c\u70e7\u72b6\u6001,\u53ef\u53e0\u52a0,\u6301\u7eed3\u56de\u5408,\u8017\u9b54v"},
        {"\u5730\u706b\u711a\u5996", "\u7fa4\u653b,\u9020\u6210v%\u672f\u4f24\u5bb3,\u8017\u9b54v"},

        {"\u8bf8\u5584\u5f52\u5143", "\u7fa4\u4f53,\u56de\u590d\u5168\u4f53\u5df1\u65b9v%\u672f\u7684\u751f\u547d,\u8017\u9b54v"},

        {"\u5c01\u9b42\u51b0\u9b44", "\u5355\u653b,\u9020\u6210v%\u672f\u4f24\u5bb3,\u5e76\u670930%\u7684\u51e0\u7387\u51b0\u51bb\u654c\u4eba,\u6301\u7eed2\u56de\u5408,\u8017\u9b54v"},
        {"\u78a7\u6c34\u6ed4\u5929", "\u7fa4\u653b,\u9020\u6210v%\u672f\u4f24\u5bb3,\u8017\u9b54v"},
        {"\u65cf\u5370.\u5d29\u5929", "\u7fa4\u653b,\u5d29\u5929\u4e4b\u96f7,\u9020\u62105\u6b21\u4f24\u5bb3,\u5171\u9020\u6210v%\u672f\u4f24\u5bb3,\u6bcf\u6b21\u653b\u51fb\u9644\u52a0\u654c\u4eba\u5f53\u524d\u751f\u547d\u503cv%\u7684\u989d\u5916\u4f24\u5bb3,\u9700\u6012100"},

        {"\u65cf\u5370.\u9501\u9b42", "\u7fa4\u4f53,\u9020\u6210180%\u672f\u4f24\u5bb3,\u5e76\u6467\u6bc1\u654c\u4eba\u62a4\u7532v%\uff0c\u4e0d\u53ef\u548c\u4efb\u4f55\u7834\u7532\u6280\u80fd\u53e0\u52a0,\u6301\u7eed3\u56de\u5408,\u9700\u6012v"},
        {"\u65cf\u5370.\u60ca\u795e", "\u65cf\u5370\u5f00\u542f,v\u500d\u653b\u51fb\uff0c\u6301\u7eed3\u56de\u5408,\u9700\u6012v"},
        {"\u65cf\u5370.\u6d2a\u8352", "\u7fa4\u653b,\u5c01\u5929\u65cf\u6700\u7ec8\u5965\u4e49,\u7ed9\u654c\u4eba\u81f4\u547d\u6253\u51fb,\u9700\u6012v"},

        {"\u5996\u672f.\u622e\u4ed9", "\u5355\u653b,\u8fde\u7eed5\u6b21\u653b\u51fb,\u6bcf\u6b21\u9020\u6210v\u70b9\u968f\u673a\u4f24\u5bb3\uff0c\u65e0\u89c6\u9632\u5fa1\uff0c\u5982\u679c\u654c\u4eba\u5904\u5728\u5a9a\u706b\u707c\u70e7\u72b6\u6001\uff0c\u6bcf\u6b21\u653b\u51fb\u989d\u5916\u5c06\u9644\u52a0100%\u672f\u7684\u968f\u673a\u4f24\u5bb3\uff0c\u9700\u6012100"},
        {"\u5996\u672f.\u707c\u7834", "\u7fa4\u653b,\u9020\u6210v%\u672f\u4f24\u5bb3,\u5e76\u9644\u52a0\u654c\u4eba50%\u7684\u5a9a\u706b\u707c\u70e7\u72b6\u6001,\u9700\u6012v"},

        {"\u4ed9\u672f.\u7384\u51b0", "\u7fa4\u653b,\u9020\u6210v%\u672f\u4f24\u5bb3,\u5e76100%\u51e0\u7387\u51b0\u51bb\u654c\u4eba\u4e00\u56de\u5408,\u6301\u7eed3\u56de\u5408,\u9700\u6012200"},
        {"\u4ed9\u672f.\u5782\u9732", "\u7fa4\u4f53,\u5df1\u65b9\u961f\u53cb\u589e\u52a0300%\u7684\u9632\u5fa1,\u6e05\u9664\u6240\u6709\u6709\u5bb3\u72b6\u6001\uff0c\u5e76\u56de\u590d\u5927\u91cfHP,\u9700\u6012v"}
    };

    /**
     * One counter per skill slot of the job: 8 for job 0 and 5 for jobs 1 and 2. getSkillCounter
     * maps skill ids onto it, and save and load store each counter as one byte.
     */
    public int[] skillCounters = null;

    /**
     * Eighteen rows of 15 ints, one per skill id. For some skills, such as skill 1, columns 0 to 2
     * and 5 to 7 repeat the first and second values of each tier in skillValues.
     */
    public static int[][] skillData = new int[][]{

        {0, 0, 0, 0, 0, 35, 65, 0, 0, 0, 1, 1, 1, 1, 1},

        {40, 60, 80, 0, 0, 30, 35, 45, 0, 0, 1, 1, 1, 1, 1},

        {220, 280, 320, 0, 0, 45, 55, 65, 0, 0, 1, 1, 1, 1, 1},

        {150, 180, 220, 0, 0, 50, 70, 90, 0, 0, 1, 1, 1, 1, 1},

        {100, 150, 0, 0, 0, 20, 45, 0, 0, 0, 1, 1, 1, 1, 1},

        {80, 120, 160, 0, 0, 30, 35, 45, 0, 0, 1, 1, 1, 1, 1},

        {125, 155, 185, 0, 0, 50, 70, 90, 0, 0, 1, 1, 1, 1, 1},

        {50, 100, 0, 0, 0, 100, 100, 0, 0, 0, 1, 1, 1, 1, 1},

        {50, 100, 150, 0, 0, 25, 35, 40, 0, 0, 1, 1, 1, 1, 1},

        {160, 190, 230, 0, 0, 40, 60, 80, 0, 0, 1, 1, 1, 1, 1},

        {200, 260, 0, 0, 0, 100, 100, 0, 0, 0, 1, 1, 1, 1, 1},

        {80, 100, 0, 0, 0, 200, 100, 0, 0, 0, 1, 1, 1, 1, 1},

        {0, 0, 0, 0, 0, 300, 200, 0, 0, 0, 1, 1, 1, 1, 1},

        {0, 0, 0, 0, 0, 400, 200, 0, 0, 0, 1, 1, 1, 1, 1},

        {0, 0, 0, 0, 0, 100, 100, 0, 0, 0, 1, 1, 1, 1, 1},

        {150, 220, 0, 0, 0, 300, 200, 0, 0, 0, 1, 1, 1, 1, 1},

        {160, 240, 0, 0, 0, 200, 200, 0, 0, 0, 1, 1, 1, 1, 1},

        {0, 0, 0, 0, 0, 400, 200, 0, 0, 0, 1, 1, 1, 1, 1}
    };

    /**
     * Twenty-one rows of six ints each.
     */
    public static int[][] skillEffects = new int[][]{

        {-1, 1, 25, 100, 0, 1}, {0, 1, 30, 100, 0, 1},

        {-1, 1, 45, 200, 0, 1}, {-1, 0, 50, 150, 0, 1},

        {-1, 1, 20, 150, 0, 1}, {3, 1, 30, 220, 0, 1},

        {-1, 0, 50, 0, 0, 1}, {-1, 0, 35, 200, 1, 1},

        {4, 1, 25, 30, 0, 1}, {-1, 0, 40, 20, 0, 1},

        {-1, 0, 100, 200, 0, 1}, {1, 0, 200, 40, 0, 1},

        {2, 1, 300, 333, 2, 1}, {-1, 0, 400, 333, 0, 1},

        {-1, 1, 100, 300, 0, 1}, {7, 0, 300, 220, 0, 1},

        {5, 0, 200, 30, 0, 1}, {6, 0, 300, 80, 1, 1},

        {-1, 0, 100, 333, 0, 1}, {-1, 0, 100, 333, 0, 1},

        {-1, 0, 100, 333, 0, 1}
    };

    /**
     * Eighteen rows, each with one or two values.
     */
    public static int[][] levelRewards = new int[][]{

        {0}, {800, 1600}, {2100, 6800}, {2500, 8000},

        {5000}, {3000}, {5000}, {5000},

        {0}, {900, 3000}, {2000, 9000}, {4000},

        {4500}, {0}, {1200, 8000}, {2200, 6500},

        {6500}, {5500}
    };

    /**
     * Job code 0, 1 or 2; initForJob, levelUp and load switch on it, and other values match no
     * case.
     */
    public int job;
    /**
     * Active skill ids (job 0: 0 to 3, job 1: 4 to 6, job 2: 7 to 9) and passive ids (10 to 13, 14
     * and 15, 16 and 17), all indexes into skillTexts.
     */
    public int[] skillIds;
    public int[] passiveIds;

    /**
     * Stores only the job code; stats and skill arrays stay empty until initForJob,
     * initSpecialForm or load runs.
     */
    public Hero(String name, int index, int job) {

        super(name, index);
        this.job = job;
        this.ready = true;
        this.stage = 0;
    }

    /**
     * Starts a fresh level-1 hero: expNext becomes expForLevel(1) = 30. Job 0's base values equal
     * statForLevel at level 1. For a job outside 0 to 2, no case runs, so only level, exp, hp and
     * mp change.
     */
    public final void initForJob() {

        this.level = 1;
        this.exp = 0;
        this.expNext = expForLevel(this.level);

        switch (this.job) {

            case 0:

                this.maxHp = 150;
                this.maxMp = 500;
                this.maxRage = 200;
                this.attackPower = 70;
                this.defense = 60;
                this.moveSpeed = 0;
                this.attackSpeed = 0;
                this.magicPower = 70;
                this.magicDefense = 60;
                this.skillIds = new int[4];
                this.skillIds[0] = 0;
                this.skillIds[1] = 1;
                this.skillIds[2] = 2;
                this.skillIds[3] = 3;
                this.passiveIds = new int[4];
                this.passiveIds[0] = 10;
                this.passiveIds[1] = 11;
                this.passiveIds[2] = 12;
                this.passiveIds[3] = 13;
                this.skillCounters = new int[8];

                for (int i = 0; i < this.skillCounters.length; i++) {

                    this.skillCounters[i] = 0;
                }
                break;

            case 1:

                this.skillIds = new int[3];
                this.skillIds[0] = 4;
                this.skillIds[1] = 5;
                this.skillIds[2] = 6;
                this.passiveIds = new int[2];
                this.passiveIds[0] = 14;
                this.passiveIds[1] = 15;
                this.maxHp = 140;
                this.maxMp = 400;
                this.maxRage = 200;
                this.attackPower = 75;
                this.defense = 50;
                this.moveSpeed = 0;
                this.attackSpeed = 0;
                this.magicPower = 50;
                this.magicDefense = 50;
                this.skillCounters = new int[5];

                for (int i = 0; i < this.skillCounters.length; i++) {

                    this.skillCounters[i] = 0;
                }
                break;

            case 2:

                this.skillIds = new int[3];
                this.skillIds[0] = 7;
                this.skillIds[1] = 8;
                this.skillIds[2] = 9;
                this.passiveIds = new int[2];
                this.passiveIds[0] = 16;
                this.passiveIds[1] = 17;
                this.maxHp = 150;
                this.maxMp = 500;
                this.maxRage = 200;
                this.attackPower = 50;
                this.defense = 60;
                this.moveSpeed = 0;
                this.attackSpeed = 0;
                this.magicPower = 70;
                this.magicDefense = 60;
                this.skillCounters = new int[5];

                for (int i = 0; i < this.skillCounters.length; i++) {

                    this.skillCounters[i] = 0;
                }
                break;
        }

        // Filled only after the switch, so hp and mp take the job's new maximums.
        this.hp = this.maxHp;
        this.mp = this.maxMp;
    }

    /**
     * Applies a reward or change coded as a negative stat id. -1 adds gold and -16 adds crystals
     * in GameMenu; -2 adds exp; -3, -4, -5, -7, -8 and -9 add to magic power, attack speed, magic
     * defense, level, max HP and max MP. -6, -10 to -15 and any other code do nothing. No value is
     * clamped here; hp and mp do not follow a higher max.
     */
    public final void adjustStat(int stat, int amount) {

        switch (stat) {

            case -16:
                GameMenu.crystals += amount;
                return;

            case -15:
                return;

            case -14:
                return;

            case -13:
                return;

            case -12:
                return;

            case -11:
                return;

            case -10:
                return;

            case -9:
                this.maxMp += amount;
                return;

            case -8:
                this.maxHp += amount;
                return;

            case -7:
                this.level += amount;
                return;

            // -6 falls through to default together with every unlisted code, and both leave the
            // switch with no change.
            case -6:
            default:
                break;

            case -5:
                this.magicDefense += amount;
                return;

            case -4:
                this.attackSpeed += amount;
                return;

            case -3:
                this.magicPower += amount;
                return;

            case -2:

                // Loops so that one large gain can cross several levels. Example: level 1 with exp
                // 0 and expNext 30, gaining 100, gives exp 70 at level 2 (expNext 40), then exp 30
                // at level 3 (expNext 50), where the loop stops.
                for (this.exp += amount; this.levelUp(); ) {
                    ;
                }

                return;

            case -1:
                GameMenu.gold += amount;
                return;
        }
    }

    /**
     * Linear growth by stat index: 0 is HP, 1 attack, 2 defense, 5 magic power and 6 magic
     * defense, each matching job 0's levelUp steps. Example: level 10 and stat 0 give 150 + 9 * 30
     * = 420.
     */
    public static int statForLevel(int level, int stat) {

        switch (stat) {

            case 0:
                return 150 + (level - 1) * 30;

            case 1:
                return 70 + (level - 1) * 10;

            case 2:
                return 60 + (level - 1) * 9;

            case 3:

            case 4:

            default:
                break;

            case 5:
                return 70 + (level - 1) * 9;

            case 6:
                return 60 + (level - 1) * 8;
        }

        // Stats 3, 4 and unknown indexes reach here and return the stat index itself, not a value
        // for the level.
        return stat;
    }

    /**
     * Returns the hero to job 0's level-1 stats, whatever the job is, and clears shared GameMenu
     * state (slots, unlock count, gold). skillIds and skillCounters keep their values.
     */
    public final void reset() {

        this.level = 1;
        this.exp = 0;
        this.expNext = expForLevel(this.level);
        this.maxHp = 150;
        this.maxMp = 500;
        this.maxRage = 200;
        this.attackPower = 70;
        this.defense = 60;
        this.moveSpeed = 0;
        this.attackSpeed = 0;
        this.magicPower = 70;
        this.magicDefense = 60;
        this.equipment = new short[]{0, 30, 40, 50, 60, 70};
        // Replaces the slot table with a new 10 by 2 byte array, so earlier references to the old
        // array no longer see changes.
        GameMenu.slotCount = 0;
        GameMenu.slots = null;
        GameMenu.slots = new byte[10][2];
        GameMenu.unlockCount = 0;
        GameMenu.gold = 0;
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        this.rage = 0;
    }

    /**
     * Sets up a fixed level-70 profile with job 0's skill layout and fixed equipment ids.
     */
    public final void initSpecialForm() {

        this.level = 70;
        // exp and expNext are both expForLevel(70) = 71 * 500 = 35500, so exp is not below expNext
        // and the next levelUp call passes its check at once.
        this.exp = expForLevel(this.level);
        this.expNext = expForLevel(this.level);
        this.maxHp = 2220;
        this.maxMp = 500;
        this.maxRage = 400;
        this.attackPower = 760;
        this.defense = 612;
        this.moveSpeed = 550;
        this.attackSpeed = 550;
        this.magicPower = 691;
        this.magicDefense = 612;
        this.skillIds = new int[4];
        this.skillIds[0] = 0;
        this.skillIds[1] = 1;
        this.skillIds[2] = 2;
        this.skillIds[3] = 3;
        this.passiveIds = new int[4];
        this.passiveIds[0] = 10;
        this.passiveIds[1] = 11;
        this.passiveIds[2] = 12;
        this.passiveIds[3] = 13;
        this.skillCounters = new int[8];

        for (int i = 0; i < this.skillCounters.length; i++) {

            this.skillCounters[i] = 0;
        }

        this.equipment = new short[]{5, 35, 45, 55, 65, 75};
        this.hp = this.maxHp;
        this.mp = this.maxMp;
    }

    /**
     * Levels up once if exp has reached expNext and returns whether it did; adjustStat's loop
     * depends on that return value to stop. The job picks fixed per-level gains, and hp and mp are
     * refilled.
     */
    public final boolean levelUp() {

        if (this.exp < this.expNext) {

            return false;
        }

        // A job outside 0 to 2 matches no case, so it levels with no stat gain.
        switch (this.job) {

            case 0:
                this.maxHp += 30;
                this.maxMp += 0;
                this.attackPower += 10;
                this.defense += 9;
                this.moveSpeed += 10;
                this.attackSpeed += 10;
                this.magicPower += 9;
                this.magicDefense += 8;
                break;

            case 1:
                this.maxHp += 28;
                this.maxMp += 0;
                this.attackPower += 12;
                this.defense += 7;
                this.moveSpeed += 10;
                this.attackSpeed += 10;
                this.magicPower += 10;
                this.magicDefense += 8;
                break;

            case 2:
                this.maxHp += 35;
                this.maxMp += 0;
                this.attackPower += 15;
                this.defense += 12;
                this.moveSpeed += 10;
                this.attackSpeed += 10;
                this.magicPower += 8;
                this.magicDefense += 9;
                break;
        }

        ++this.level;
        this.hp = this.maxHp;
        this.mp = this.maxMp;

        // Level is capped at 99. Once there, any further call still subtracts expNext and adds the
        // stat gains.
        if (this.level > 99) {

            this.level = 99;
        }

        // Experience beyond the threshold carries over into the next level.
        this.exp -= this.expNext;
        this.expNext = expForLevel(this.level);
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        return true;
    }

    /**
     * Works on level + 1 in bands; each band has its own formula. Examples: level 1 gives 2 * 10 +
     * 10 = 30; level 10 gives 11 * 15 + 200 = 365; level 79 gives 80 * 600 = 48000; level 80 and
     * above give 59400.
     */
    public static int expForLevel(int level) {

        int exp = level + 1;

        if (exp <= 10) {

            return exp * 10 + 10;
        } else if (exp <= 20) {

            return exp * 15 + 200;
        } else if (exp <= 30) {

            return exp * 25 + 300;
        } else if (exp <= 40) {

            return exp * 50 + 500;
        } else if (exp <= 50) {

            return exp * 100 + 1000;
        } else if (exp <= 60) {

            // The bands for 51 to 60 and 61 to 70 use the same multiplier, so values from level 50
            // to level 69 grow by 500 per level.
            return exp * 500;
        } else if (exp <= 70) {

            return exp * 500;
        } else {

            return exp <= 80 ? exp * 600 : 59400;
        }
    }

    public final void setPosition(int x, int y) {

        this.posX = x;
        this.posY = y;
    }

    /**
     * Works out the screen position from the camera and sets visible when the hero lies within the
     * screen plus a 2-pixel margin. An inactive hero is always not visible. Example: posX 100,
     * camera offset 0 and tile column 2 give screenX 52.
     */
    public final boolean updateVisibility() {

        if (this.active) {

            // map tiles are 24 pixels wide
            this.screenX = this.posX + Camera.cameraOffsetX - Camera.cameraTileX * 24;
            this.screenY = this.posY + Camera.cameraOffsetY - Camera.cameraTileY * 24;

            if (this.screenX > -2 && this.screenX < GameConfig.screenWidth + 2 && this.screenY > -2 && this.screenY < GameConfig.screenHeight + 2) {

                this.visible = true;
                return true;
            }
        }

        this.visible = false;
        return false;
    }

    /**
     * Moves along one axis: 0 moves up (y falls), 1 down, 2 left, 3 right; any other dir is
     * ignored.
     */
    public final void shift(int dir, int dist) {

        switch (dir) {

            case 0:
                this.posY -= dist;
                break;

            case 1:
                this.posY += dist;
                break;

            case 2:
                this.posX -= dist;
                break;

            case 3:
                this.posX += dist;
        }
    }

    /**
     * Does nothing while inactive. Otherwise it moves the hero and logs the step as a triple in
     * the ring buffer.
     */
    public final void moveBy(int dx, int dy, int kind) {

        if (this.active) {

            this.posX += dx;
            this.posY += dy;
            this.moveHistory[this.moveIndex * 3] = dx;
            this.moveHistory[this.moveIndex * 3 + 1] = dy;
            this.moveHistory[this.moveIndex * 3 + 2] = kind;

            // With four slots, the fourth call writes indexes 9 to 11 and then wraps to 0, so
            // historyFull marks that every slot holds a logged move.
            if (++this.moveIndex >= 4) {

                this.moveIndex = 0;
                this.historyFull = true;
            }
        }
    }

    /**
     * Stored speeds are scaled by 100, so integer division gives whole units; 550 gives 5.
     */
    public final int getAttackSpeed() {

        return this.attackSpeed / 100;
    }

    public final int getMoveSpeed() {

        return this.moveSpeed / 100;
    }

    /**
     * Maps a skill id to its index in skillCounters. Ids 0 to 3 map to themselves. Ids 4 to 9 map
     * to (id - 4) % 3, so 5 gives 1 and 8 gives 1. Ids 10 to 13 map to 4 to 7. Ids 14 and up map
     * to (id - 14) % 2 + 3, so 14 and 16 give 3, and 15 and 17 give 4. This fits the 8-slot array
     * of job 0 and the 5-slot arrays of jobs 1 and 2.
     */
    public final int getSkillCounter(int skillId) {

        if (skillId < 10) {

            return skillId < 4 ? this.skillCounters[skillId] : this.skillCounters[(skillId - 4) % 3];
        } else if (skillId < 14) {

            return this.skillCounters[skillId - 10 + 4];
        } else {

            return this.skillCounters[(skillId - 14) % 2 + 3];
        }
    }

    /**
     * Turns a counter into a tier index of 0, 1 or 2. counter + 1 is compared with 2 for the
     * listed ids and with 3 for the others. Example: skill 1 with stored 0 gives 1 < 3, so tier 0;
     * stored 2 gives 3, so tier 2. Skill 0 with stored 0 gives tier 1.
     */
    public final int getSkillTier(int skillId) {

        int counter = this.getSkillCounter(skillId) + 1;
        int needed = 0;

        switch (skillId) {

            case 0:
            case 4:
            case 7:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                needed = 2;
                break;

            default:
                needed = 3;
        }

        // Below the threshold, only skills 0, 4 and 7 start at tier 1; every other skill starts at
        // tier 0. No case returns 1 for those other skills.
        if (counter < needed) {

            switch (skillId) {

                case 0:
                case 4:
                case 7:
                    return 1;

                default:
                    return 0;
            }
        } else {

            return 2;
        }
    }

    /**
     * Reads data in the order save writes it: 18 ints, one short per equipment slot, then one byte
     * per skill counter. job must be set first, because it decides the counter array's length and
     * so how many bytes are read.
     */
    public final void load(DataInputStream input) throws Exception {

        // Rebuilds the job's skill arrays. For a job outside 0 to 2 they keep their previous
        // contents and length.
        switch (this.job) {

            case 0:
                this.skillCounters = new int[8];
                this.skillIds = new int[4];
                this.skillIds[0] = 0;
                this.skillIds[1] = 1;
                this.skillIds[2] = 2;
                this.skillIds[3] = 3;
                this.passiveIds = new int[4];
                this.passiveIds[0] = 10;
                this.passiveIds[1] = 11;
                this.passiveIds[2] = 12;
                this.passiveIds[3] = 13;
                break;

            case 1:
                this.skillCounters = new int[5];
                this.skillIds = new int[3];
                this.skillIds[0] = 4;
                this.skillIds[1] = 5;
                this.skillIds[2] = 6;
                this.passiveIds = new int[2];
                this.passiveIds[0] = 14;
                this.passiveIds[1] = 15;
                break;

            case 2:
                this.skillCounters = new int[5];
                this.skillIds = new int[3];
                this.skillIds[0] = 7;
                this.skillIds[1] = 8;
                this.skillIds[2] = 9;
                this.passiveIds = new int[2];
                this.passiveIds[0] = 16;
                this.passiveIds[1] = 17;
                break;
        }

        this.posX = input.readInt();
        this.posY = input.readInt();
        // save writes frame and state as plain ints; here they pass through setFrame and setState.
        this.setFrame(input.readInt());
        this.setState(input.readInt());
        this.hp = input.readInt();
        this.mp = input.readInt();
        this.level = input.readInt();
        this.exp = input.readInt();
        // expNext is not stored and is worked out again from the loaded level.
        this.expNext = expForLevel(this.level);
        this.maxHp = input.readInt();
        this.maxMp = input.readInt();
        this.attackPower = input.readInt();
        this.defense = input.readInt();
        this.moveSpeed = input.readInt();
        this.attackSpeed = input.readInt();
        this.magicPower = input.readInt();
        this.magicDefense = input.readInt();
        this.rage = input.readInt();
        this.maxRage = input.readInt();

        // Reads as many shorts as the current equipment array has slots, which is six unless
        // another method has replaced the array.
        for (int i = 0; i < this.equipment.length; i++) {

            this.equipment[i] = input.readShort();
        }

        for (int i = 0; i < this.skillCounters.length; i++) {

            // Read as signed bytes, so a counter written outside -128 to 127 does not come back as
            // the same value.
            this.skillCounters[i] = input.readByte();
        }

        // A loaded hero is active with an empty move history, and visibility is computed at once
        // from the current camera.
        this.ready = true;
        this.active = true;
        this.historyFull = false;
        this.moveIndex = 0;
        this.updateVisibility();
    }

    /**
     * Writes the data in the order load reads it. Job 0 takes 72 + 12 + 8 = 92 bytes; jobs 1 and 2
     * take 89 because they have five counters.
     */
    public final void save(DataOutputStream output) throws Exception {

        output.writeInt(this.posX);
        output.writeInt(this.posY);
        output.writeInt(this.frame);
        output.writeInt(this.state);
        output.writeInt(this.hp);
        output.writeInt(this.mp);
        output.writeInt(this.level);
        output.writeInt(this.exp);
        output.writeInt(this.maxHp);
        output.writeInt(this.maxMp);
        output.writeInt(this.attackPower);
        output.writeInt(this.defense);
        output.writeInt(this.moveSpeed);
        output.writeInt(this.attackSpeed);
        output.writeInt(this.magicPower);
        output.writeInt(this.magicDefense);
        output.writeInt(this.rage);
        output.writeInt(this.maxRage);

        for (int i = 0; i < this.equipment.length; i++) {

            output.writeShort(this.equipment[i]);
        }

        for (int i = 0; i < this.skillCounters.length; i++) {

            // writeByte keeps only the low 8 bits of each counter.
            output.writeByte(this.skillCounters[i]);
        }
    }

    // Replaces each "v" placeholder in the description with the tier's values, in order.
    public static String buildSkillText(int skillId, int tier) {

        // tier must be a valid index into skillValues[skillId], and that row needs at least as
        // many strings as the description has "v" characters.
        String text = skillTexts[skillId][1];

        // Each pass searches again from the start, so this relies on the inserted values holding
        // no "v". Example: skill 0 at tier 0 has two placeholders; the first becomes "20" and the
        // second "35".
        for (int i = 0; text.indexOf("v") != -1; ++i) {

            text = text.substring(0, text.indexOf("v")) + skillValues[skillId][tier][i] + text.substring(text.indexOf("v") + 1, text.length());
        }

        return text;
    }

    /**
     * Caps hp, mp and rage at their maximums, for example after a max drops. No lower bound is
     * applied.
     */
    public final void clampStats() {

        if (this.hp > this.maxHp) {

            this.hp = this.maxHp;
        }

        if (this.mp > this.maxMp) {

            this.mp = this.maxMp;
        }

        if (this.rage > this.maxRage) {

            this.rage = this.maxRage;
        }
    }
}
