/*
 * Runs the in-map part of the game. Repeated onEnter calls load a stage one step at a time. Each
 * frame, update moves the party and advances actors and timers, and render draws the map, actors,
 * weather, HUD and overlays. Most state is static and shared with Battle, Camera, GameMenu and
 * other screens: screenState picks which subsystem gets keys and updates, and screenMode picks
 * what is painted underneath. Encounters and scripted fights use a loading hand-off in which
 * render paints a loading frame and moves loadStep on, then update does the heavy work. Item,
 * mission-name and monster tables are read from bundled resources when the class loads.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen {
    /**
     * Per-item rows of seven shorts, matched by index with itemInfo. loadExpressions fills both;
     * each item's entry holds a name, one description built from two strings, and these seven
     * values.
     */
    public static short[][] itemStats = null;
    public static String[][] itemInfo = null;
    /**
     * One byte per mission flag, indexed by the flag numbers stored in trigger tables. It is
     * filled by loadMissions or by a save in onEnter, and read by refreshEnemyStates, checkExits,
     * checkTriggerRects, checkActorHit and the NUM9 key. A value of 5 hides a person, and 10 is
     * written when a chest is first touched.
     */
    public static byte[] missionFlags = null;
    public static String[] missionNames = null;
    /**
     * Monster tables from loadBugbears, all indexed by entry. bugbearStats holds twelve values,
     * the first read as an int and the rest as shorts. bugbearMoves is a flat list of pairs,
     * bugbearNames the names, and bugbearPaths lists of two-value points.
     */
    public static int[][] bugbearStats = null;
    public static int[][] bugbearMoves = null;
    /**
     * Trigger rectangles in 24-pixel tile units: x0, y0, x1, y1, then a firing mode in column 4.
     * rectTriggers[i] holds triples of mission flag index, required value and script id for
     * rectangle i. Neither array is assigned in this class.
     */
    public static int[][] triggerRects = null;
    public static int[][] rectTriggers = null;
    /**
     * Exit rectangles in the same tile units, with the target scene in column 4 and the entrance
     * in column 5. exitTriggers[i] holds flag, value and script triples; a matching triple runs
     * its script instead of the scene change.
     */
    public static byte[][] exitRects = null;
    public static byte[][] exitTriggers = null;
    public static String[] heroNames = {"\u695a\u51cc\u5929", "\u60a0\u96e8", "\u767d\u6cfd"};
    /**
     * Three slots each; a save restores levels and then cleared flags in this order in onEnter
     * step 9.
     */
    public static byte[] challengeLevels = {0, 0, 0};
    public static boolean[] challengesCleared = {false, false, false};
    /**
     * Scene that gets keys and updates in state 8 and is painted in mode 8. It is not created in
     * this class.
     */
    public static Scene miniGame = null;
    /**
     * Sub-screens used only while their screenState is current. The shop and game menu are created
     * by keys in state 0, and the upgrade panel is reached through Battle.screen.
     */
    public UpgradePanel upgradePanel = null;
    public GameShop shop = null;
    public GameMenu gameMenu = null;
    public ShopMenu shopMenu = new ShopMenu();
    public BattleScene battleScene = null;
    /**
     * Overlay drawn on the lead hero while flying. Its current frame also decides whether a flight
     * collision restores health or mana in updateActors.
     */
    public static AnimationSprite flightAnim = new AnimationSprite("/animationFile/yujian", 0);
    public static AnimationSprite baizeAnim;
    /**
     * Every hero animation plus all people, enemies and chests, built in onEnter step 15.
     * updateActors keeps it sorted by screen y for drawing. nonHeroActors is the same list without
     * the leading heroes.
     */
    public static AnimationSprite[] stageActors;
    public static AnimationSprite[] nonHeroActors;
    /**
     * The party in follow order. heroes[0] moves by input; each other member replays the recorded
     * steps of the one ahead.
     */
    public static Hero[] heroes;
    public static TriggerAnimation[] people;
    public static TriggerAnimation[] chests;
    public static Enemy[] enemies;
    /**
     * When false, updateActors ignores enemies touching the lead hero, so no encounter, absorb or
     * flight reward happens.
     */
    public static boolean collisionEnabled;
    /**
     * While true, keys are dropped, and update and render run the loadStep hand-off instead of
     * normal frames.
     */
    public static boolean loading;
    public boolean attacking = false;
    /**
     * Step of the loading hand-off. It only matters while loading is true; render and update
     * advance it between them.
     */
    public static int loadStep;
    public int bannerTimer = 0;
    /**
     * Scene-name banner image. render clears it after about 30 frames, which ends the banner.
     */
    public Image bannerImage = null;
    public Image shadowImage = null;
    /**
     * Chooses which subsystem gets keys, updates and overlay drawing: 0 roaming the map, 1 Battle
     * logic after startScript, 3 game menu, 4 battle scene, 7 upgrade panel, 8 mini game, 9 shop,
     * 10 shop menu.
     */
    public static int screenState;
    /**
     * Chooses the base layer painted by render: 0 the map with actors, 4 the battle scene, 8 the
     * mini game.
     */
    public static int screenMode;
    /**
     * Rain flash cycle. At 1 the tint strip is drawn. -2 fills the whole screen for one frame,
     * then -1 and 0 each last one frame before returning to 1.
     */
    public static int lightningPhase;
    public static Image[] rainImages;
    /**
     * Weather data. For rain, row 0 holds packed current and respawn positions and row 1 holds
     * length and speed, one pair per streak. For clouds, one row holds world x, world y and speed.
     */
    public static int[][] particles;
    public static TriggerAnimation cloudSprite;
    /**
     * Size of the spot grid used by rain setup; particlePositions keeps ten random x/y pairs
     * chosen from it.
     */
    public static int particleCount;
    public static short[] particlePositions;
    /**
     * 0 none, 1 rain, 2 clouds. initStage sets it, drawEffects paints by it, and unloadStage frees
     * by it.
     */
    public static int weatherType;
    public static boolean flying;
    /**
     * Per-mission completion flags. loadMissionList sizes it, and step 9 of a save load replaces
     * it.
     */
    public static boolean[] missionDone;
    public static boolean showTaskOne;
    public static boolean showTaskTwo;
    /**
     * Task hint icons, drawn by drawTaskHints and advanced by update while showTaskOne or
     * showTaskTwo is set.
     */
    public static AnimationSprite taskIconOne;
    public static AnimationSprite taskIconTwo;
    /**
     * Floating gain messages. messageAges and messageY run parallel to it and are always replaced
     * together, because update and render index all three with the same i.
     */
    public static String[] messages;
    public static int[] messageAges;
    public static int[] messageY;
    /**
     * When true, Battle.paint runs before the actors are drawn instead of after them.
     */
    public static boolean paused;
    /**
     * -1 means no flood colour. Any other value fills the screen before the actors are drawn and
     * suppresses the per-actor Camera.drawAt call.
     */
    public static int backgroundColor;
    /**
     * When set, enemies stay visible on the map while screenState is 1.
     */
    public static boolean showBugbearPath;
    public static String[] bugbearNames;
    public static int[][][] bugbearPaths;
    /**
     * Two timed abilities. Slot 0 drives absorbing and the HUD gauge; slot 1 lets key 1 toggle
     * flight while it is repeating. They are created on first run or read from a save.
     */
    public static TimedBuff[] skills;
    public static boolean firstRun;
    /**
     * Millisecond stamps that updateSkillTimers uses to count whole seconds.
     */
    public static long lastTick;
    public static long nowTick;
    /**
     * True during the absorb sequence: keys, hero movement and normal encounters are blocked, and
     * absorbCount holds how many enemy contacts remain.
     */
    public static boolean absorbing;
    public static int absorbCount;
    public static AnimationSprite absorbAnim;
    /**
     * Starts a three-frame full-screen flash in render when the last absorb contact lands.
     */
    public static boolean flashing;
    public static int flashPhase;
    public static boolean hasUnlocked;
    /**
     * Scales absorb experience: each full 10 adds 8 to the divisor in updateActors.
     */
    public static int sceneLevel;
    /**
     * Snapshot written by saveStageSnapshot just before leaving for screen 12 with the NUM9 key.
     */
    public static int savedCameraX;
    public static int savedCameraY;
    public static int savedHeroX;
    public static int savedHeroY;
    public static int savedHeroDir;
    public static TriggerAnimation[] savedPeople;
    public static Enemy[] savedEnemies;
    /**
     * HUD images loaded in onEnter step 16 and drawn by drawBottomBar: 0 to 3 and 7 come from the
     * power folder, 4 from the game menu folder, and 5 and 6 from the game folder.
     */
    public static Image[] uiImages;
    /**
     * HUD indicator animations created in onEnter step 16 and advanced on every roaming frame.
     */
    public static AnimationSprite hikariAnim;
    public static AnimationSprite pikaAnim;
    /**
     * When set, drawBottomBar shows an extra indicator at x 149.
     */
    public static boolean shielded;
    /**
     * Save-record reader kept between onEnter steps, so each step continues reading where the
     * previous one stopped.
     */
    private DataInputStream dataReader = null;
    private byte[] byteBuffer = null;
    public static GameScreen instance;
    /**
     * Set with screenState 3 when the game menu opens. While it is true, update and render drive
     * gameMenu on top of the map.
     */
    public static boolean menuOpen;
    /**
     * Notice text drawn in a box by render. While it is not empty, the next key press only clears
     * it.
     */
    public String message = "";
    public AnimationSprite mapAnim = null;
    public Image[] overlayImages = null;
    /**
     * Frame count that picks flight and mount animation frames; update wraps it to 0 after
     * 1,000,000.
     */
    public int frameCounter = 0;
    /**
     * Chooses the sidestep side in moveHero. It flips when a sidestep is also blocked, so the next
     * frame tries the other side.
     */
    private boolean moveToggle = false;
    // x/y offsets of the six probe points around the hero used for hit tests
    private byte[] hitOffsets = {-12, -8, 12, -8, -12, 4, 12, 4, 0, -8, 0, 4};
    
    static {
        // Runs once when the class loads. It sets start values for the shared state, then reads
        // the item, mission-name and monster tables so they exist before any screen is built.
        // Mission flags are not read here; loadMissions does that.
        new AnimationSprite("/animationFile/zhuangji", 0);
        GameScreen.baizeAnim = new AnimationSprite("/animationFile/bugbear-baize", 0);
        GameScreen.stageActors = null;
        GameScreen.nonHeroActors = null;
        GameScreen.heroes = null;
        GameScreen.people = null;
        GameScreen.chests = null;
        GameScreen.enemies = null;
        GameScreen.collisionEnabled = true;
        GameScreen.loading = false;
        GameScreen.loadStep = 0;
        GameScreen.screenState = 0;
        GameScreen.screenMode = 0;
        GameScreen.lightningPhase = 0;
        GameScreen.rainImages = null;
        GameScreen.particles = null;
        GameScreen.cloudSprite = null;
        GameScreen.particleCount = 0;
        GameScreen.particlePositions = null;
        GameScreen.weatherType = 0;
        GameScreen.flying = false;
        GameScreen.missionDone = null;
        GameScreen.showTaskOne = false;
        GameScreen.showTaskTwo = false;
        GameScreen.taskIconOne = new AnimationSprite("/animationFile/newmission", 0);
        GameScreen.taskIconTwo = new AnimationSprite("/animationFile/newstep", 0);
        GameScreen.messages = null;
        GameScreen.messageAges = null;
        GameScreen.messageY = null;
        GameScreen.paused = false;
        GameScreen.backgroundColor = -1;
        GameScreen.showBugbearPath = false;
        GameScreen.bugbearNames = null;
        GameScreen.bugbearPaths = null;
        GameScreen.skills = new TimedBuff[2];
        GameScreen.firstRun = true;
        GameScreen.lastTick = 0L;
        GameScreen.nowTick = 0L;
        GameScreen.absorbing = false;
        GameScreen.absorbCount = 0;
        GameScreen.absorbAnim = new AnimationSprite("/animationFile/xiguai", 0);
        GameScreen.flashing = false;
        GameScreen.flashPhase = 0;
        GameScreen.hasUnlocked = false;
        GameScreen.sceneLevel = 0;
        GameScreen.savedCameraX = 0;
        GameScreen.savedCameraY = 0;
        GameScreen.savedHeroX = 0;
        GameScreen.savedHeroY = 0;
        GameScreen.savedHeroDir = 0;
        GameScreen.savedPeople = null;
        GameScreen.savedEnemies = null;
        GameScreen.uiImages = new Image[8];
        GameScreen.hikariAnim = null;
        GameScreen.pikaAnim = null;
        GameScreen.shielded = false;
        GameScreen.instance = null;
        GameScreen.menuOpen = false;
        loadExpressions();
        loadMissionList();
        loadBugbears();
    }
    
    /**
     * Keeps the canvas for this screen and passes the screen to a new Battle.
     */
    public GameScreen(final GameCanvas app) {
        this.canvas = app;
        new Battle(this);
    }
    
    /**
     * Does one loading step per call, keyed on enterStep. It returns true only at step 16, when
     * the stage is ready; every other call bumps enterStep and returns false, and steps with no
     * case just pass. When loadRecord is 0 the stage is built from the current scene; otherwise
     * steps 0 to 10 read a save record, and its field order must match the order these steps read.
     * Steps 11 to 16 run on both paths.
     */
    public final boolean onEnter() {
        System.out.println("iPercent=" + this.enterStep);
        if (GameConfig.loadRecord == 0) {
            switch (this.enterStep) {
                case 0: {
                    GameScreen.screenState = 0;
                    GameScreen.weatherType = 0;
                    break;
                }
                case 1: {
                    // In a dream, the stage is prepared from the dream table entry for dreamIndex.
                    // sceneId and entrance are then put back, so the real location outlives the
                    // dream.
                    if (GameConfig.inDream) {
                        final int[] saved = { GameConfig.sceneId, GameConfig.entrance };
                        GameConfig.sceneId = GameConfig.dreamScenes[0][GameConfig.dreamIndex];
                        GameConfig.entrance = GameConfig.dreamScenes[1][GameConfig.dreamIndex];
                        Battle.prepare();
                        GameConfig.sceneId = saved[0];
                        GameConfig.entrance = saved[1];
                        break;
                    }
                    // The NUM9 key sets this before leaving for screen 12. On return,
                    // Battle.finish runs instead of a fresh prepare, and clearing the flag makes
                    // it apply only once.
                    if (GameConfig.restoreStage) {
                        Battle.finish();
                        GameConfig.restoreStage = false;
                        break;
                    }
                    Battle.prepare();
                    break;
                }
                case 5: {
                    // Skill timers are built only on the very first entry. A loaded save sets
                    // firstRun false and supplies its own timers.
                    if (GameScreen.firstRun) {
                        GameScreen.skills[0] = new TimedBuff(0, 0, 0, 96, false);
                        GameScreen.skills[1] = new TimedBuff(1, 0, 0, 0, false);
                        GameScreen.firstRun = false;
                        System.out.println("第一次");
                    }
                    // Record 5 stores purchase and sent counts interleaved: bytes 2i and 2i+1
                    // belong to slot i. Purchase slot 2 sets every hero's maxRage: 1 gives 400, 2
                    // gives 700, 3 gives 1000, and any other value leaves it unchanged.
                    this.byteBuffer = SaveStore.readRecord(5);
                    if (this.byteBuffer != null) {
                        for (int i = 0; i < Config.purchaseCounts.length; ++i) {
                            Config.purchaseCounts[i] = this.byteBuffer[i * 2];
                            Config.sentCounts[i] = this.byteBuffer[i * 2 + 1];
                        }
                        switch (Config.purchaseCounts[2]) {
                            case 1: {
                                for (int j = 0; j < MainMenuScreen.heroAnimations.length; ++j) {
                                    MainMenuScreen.heroAnimations[j].maxRage = 400;
                                }
                                break;
                            }
                            case 2: {
                                for (int k = 0; k < MainMenuScreen.heroAnimations.length; ++k) {
                                    MainMenuScreen.heroAnimations[k].maxRage = 700;
                                }
                                break;
                            }
                            case 3: {
                                for (int l = 0; l < MainMenuScreen.heroAnimations.length; ++l) {
                                    MainMenuScreen.heroAnimations[l].maxRage = 1000;
                                }
                                break;
                            }
                        }
                    }
                    GameConfig.loadRecord = 0;
                    break;
                }
            }
        }
        else {
            try {
                switch (this.enterStep) {
                    case 0: {
                        GameScreen.screenState = 0;
                        GameScreen.weatherType = 0;
                        // Opens the chosen save record. The same reader is used by the steps up to
                        // 9.
                        this.byteBuffer = SaveStore.readRecord(GameConfig.loadRecord);
                        this.dataReader = new DataInputStream(new ByteArrayInputStream(this.byteBuffer));
                        break;
                    }
                    case 2: {
                        // Mission flags are a short count followed by that many bytes. They
                        // replace whatever loadMissions set.
                        final short flagCount = this.dataReader.readShort();
                        GameScreen.missionFlags = null;
                        GameScreen.missionFlags = new byte[flagCount];
                        for (int i = 0; i < flagCount; ++i) {
                            GameScreen.missionFlags[i] = this.dataReader.readByte();
                        }
                        break;
                    }
                    case 3: {
                        // Reads scene id, then camera view x and y, weather type and music id.
                        // entrance is set to -1 before prepare, and the view is read after
                        // prepare, so the saved values are the ones left in place.
                        GameConfig.sceneId = this.dataReader.readInt();
                        System.out.println("场景ID = " + GameConfig.sceneId);
                        GameConfig.entrance = -1;
                        Battle.prepare();
                        Battle.viewX = this.dataReader.readInt();
                        Battle.viewY = this.dataReader.readInt();
                        GameScreen.weatherType = this.dataReader.readByte();
                        Battle.musicId = this.dataReader.readByte();
                        // Rebuilds the rain or cloud data for the saved weather type.
                        initStage(GameScreen.weatherType);
                        break;
                    }
                    case 5: {
                        // Reads a party-size byte, then one index into heroAnimations per member.
                        // Every hero animation then reads its own block, and each person reads x,
                        // y, range, speed and state as five ints. people must already be non-null
                        // here.
                        GameScreen.heroes = new Hero[this.dataReader.readByte()];
                        for (int i = 0; i < GameScreen.heroes.length; ++i) {
                            GameScreen.heroes[i] = MainMenuScreen.heroAnimations[this.dataReader.readByte()];
                        }
                        for (int i = 0; i < MainMenuScreen.heroAnimations.length; ++i) {
                            MainMenuScreen.heroAnimations[i].load(this.dataReader);
                            MainMenuScreen.heroAnimations[i].historyFull = false;
                        }
                        for (int i = 0; i < GameScreen.people.length; ++i) {
                            GameScreen.people[i].x = this.dataReader.readInt();
                            GameScreen.people[i].y = this.dataReader.readInt();
                            GameScreen.people[i].range = this.dataReader.readInt();
                            GameScreen.people[i].speed = this.dataReader.readInt();
                            GameScreen.people[i].setState(this.dataReader.readInt());
                        }
                        break;
                    }
                    case 6: {
                        // Inventory: slot count and unlock count as shorts, slotCount pairs of
                        // bytes, then gold and crystals as ints.
                        GameMenu.slotCount = this.dataReader.readShort();
                        GameMenu.unlockCount = this.dataReader.readShort();
                        GameMenu.slots = null;
                        GameMenu.slots = new byte[GameMenu.slotCount][2];
                        for (int i = 0; i < GameMenu.slots.length; ++i) {
                            for (int j = 0; j < 2; ++j) {
                                GameMenu.slots[i][j] = this.dataReader.readByte();
                            }
                        }
                        GameMenu.gold = this.dataReader.readInt();
                        GameMenu.crystals = this.dataReader.readInt();
                        break;
                    }
                    case 9: {
                        // Three task id lists, each a count byte followed by ids. Then come
                        // mission completion flags, both skill timers, the unlock flag, three
                        // challenge levels, three cleared flags, and one byte per achievement
                        // node.
                        GameMenu.taskCount = this.dataReader.readByte();
                        GameMenu.taskIds = null;
                        GameMenu.taskIds = new byte[GameMenu.taskCount];
                        for (int i = 0; i < GameMenu.taskCount; ++i) {
                            GameMenu.taskIds[i] = this.dataReader.readByte();
                        }
                        GameMenu.otherTaskCount = this.dataReader.readByte();
                        GameMenu.otherTaskIds = null;
                        GameMenu.otherTaskIds = new byte[GameMenu.otherTaskCount];
                        for (int i = 0; i < GameMenu.otherTaskCount; ++i) {
                            GameMenu.otherTaskIds[i] = this.dataReader.readByte();
                        }
                        GameMenu.doneTaskCount = this.dataReader.readByte();
                        GameMenu.doneTaskIds = null;
                        GameMenu.doneTaskIds = new byte[GameMenu.doneTaskCount];
                        for (int i = 0; i < GameMenu.doneTaskCount; ++i) {
                            GameMenu.doneTaskIds[i] = this.dataReader.readByte();
                        }
                        GameScreen.missionDone = null;
                        GameScreen.missionDone = new boolean[this.dataReader.readByte()];
                        for (int i = 0; i < GameScreen.missionDone.length; ++i) {
                            GameScreen.missionDone[i] = this.dataReader.readBoolean();
                        }
                        for (int i = 0; i < GameScreen.skills.length; ++i) {
                            (GameScreen.skills[i] = new TimedBuff()).load(this.dataReader);
                        }
                        GameScreen.hasUnlocked = this.dataReader.readBoolean();
                        for (int i = 0; i < GameScreen.challengeLevels.length; ++i) {
                            GameScreen.challengeLevels[i] = this.dataReader.readByte();
                        }
                        for (int i = 0; i < GameScreen.challengesCleared.length; ++i) {
                            GameScreen.challengesCleared[i] = this.dataReader.readBoolean();
                        }
                        for (int i = 0; i < AchievementData.nodes.length; ++i) {
                            for (int j = 0; j < AchievementData.nodes[i].length; ++j) {
                                // A stored 0 marks a node unlocked; any other byte marks it
                                // locked.
                                if (this.dataReader.readByte() == 0) {
                                    AchievementData.nodes[i][j].unlocked = true;
                                }
                                else {
                                    AchievementData.nodes[i][j].unlocked = false;
                                }
                            }
                        }
                        GameScreen.firstRun = false;
                        break;
                    }
                    case 10: {
                        // Applies the purchase record the same way step 5 of the fresh path does,
                        // then clears loadRecord so the next entry takes the fresh path.
                        this.byteBuffer = null;
                        this.byteBuffer = SaveStore.readRecord(5);
                        if (this.byteBuffer != null) {
                            for (int n16 = 0; n16 < Config.purchaseCounts.length; ++n16) {
                                Config.purchaseCounts[n16] = this.byteBuffer[n16 * 2];
                                Config.sentCounts[n16] = this.byteBuffer[n16 * 2 + 1];
                            }
                            switch (Config.purchaseCounts[2]) {
                                case 1: {
                                    for (int n17 = 0; n17 < MainMenuScreen.heroAnimations.length; ++n17) {
                                        MainMenuScreen.heroAnimations[n17].maxRage = 400;
                                    }
                                    break;
                                }
                                case 2: {
                                    for (int n18 = 0; n18 < MainMenuScreen.heroAnimations.length; ++n18) {
                                        MainMenuScreen.heroAnimations[n18].maxRage = 700;
                                    }
                                    break;
                                }
                                case 3: {
                                    for (int n19 = 0; n19 < MainMenuScreen.heroAnimations.length; ++n19) {
                                        MainMenuScreen.heroAnimations[n19].maxRage = 1000;
                                    }
                                    break;
                                }
                            }
                        }
                        GameConfig.loadRecord = 0;
                        break;
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                // Runs after every step, not just the last. Later steps can still read, because
                // closing a stream over a ByteArrayInputStream has no effect on it, and the reader
                // keeps its own reference to the buffer.
                try {
                    if (this.dataReader != null) {
                        this.byteBuffer = null;
                        this.dataReader.close();
                    }
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        switch (this.enterStep) {
            case 11: {
                // From here both paths share the same steps: camera setup, person state, party
                // placement, building the actor list, and final assets.
                Battle.screen = this;
                Camera.init();
                break;
            }
            case 12: {
                // Recomputes each person's active flag and danger from the mission flags now
                // loaded.
                refreshEnemyStates();
                break;
            }
            case 13: {
                // All hero animations are switched off first, and then only party members are
                // switched back on. Each member is placed on the leader with the leader's state
                // and frame and an empty move history, so followers start stacked on the leader.
                for (int i = 0; i < MainMenuScreen.heroAnimations.length; ++i) {
                    MainMenuScreen.heroAnimations[i].active = false;
                }
                for (int i = 0; i < GameScreen.heroes.length; ++i) {
                    GameScreen.heroes[i].historyFull = false;
                    GameScreen.heroes[i].moveIndex = 0;
                    GameScreen.heroes[i].setPosition(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY);
                    GameScreen.heroes[i].setState(GameScreen.heroes[0].state);
                    GameScreen.heroes[i].setFrame(GameScreen.heroes[0].frame);
                    GameScreen.heroes[i].ready = true;
                    GameScreen.heroes[i].active = true;
                    GameScreen.heroes[i].updateVisibility();
                }
                break;
            }
            case 15: {
                // The actor list runs heroes, people, enemies, chests, and null lists count as
                // zero. With 3 hero animations, 4 people, 2 enemies and 1 chest, stageActors has
                // 10 entries and nonHeroActors copies indices 3 to 9. Every hero animation is
                // included, in the party or not; inactive ones are skipped when drawing.
                final int heroTotal = (MainMenuScreen.heroAnimations == null) ? 0 : MainMenuScreen.heroAnimations.length;
                final int enemyTotal = (GameScreen.enemies == null) ? 0 : GameScreen.enemies.length;
                final int peopleTotal = (GameScreen.people == null) ? 0 : GameScreen.people.length;
                final int chestTotal = (GameScreen.chests == null) ? 0 : GameScreen.chests.length;
                GameScreen.stageActors = new AnimationSprite[heroTotal + enemyTotal + peopleTotal + chestTotal];
                GameScreen.nonHeroActors = new AnimationSprite[enemyTotal + peopleTotal + chestTotal];
                int offset = 0;
                if (heroTotal != 0) {
                    for (int i = 0; i < MainMenuScreen.heroAnimations.length; ++i) {
                        GameScreen.stageActors[i] = MainMenuScreen.heroAnimations[i];
                    }
                    offset = heroTotal;
                }
                if (peopleTotal != 0) {
                    System.arraycopy(GameScreen.people, 0, GameScreen.stageActors, offset, GameScreen.people.length);
                    offset += peopleTotal;
                }
                if (enemyTotal != 0) {
                    System.arraycopy(GameScreen.enemies, 0, GameScreen.stageActors, offset, GameScreen.enemies.length);
                    offset += enemyTotal;
                }
                if (chestTotal != 0) {
                    System.arraycopy(GameScreen.chests, 0, GameScreen.stageActors, offset, GameScreen.chests.length);
                }
                System.arraycopy(GameScreen.stageActors, heroTotal, GameScreen.nonHeroActors, 0, GameScreen.nonHeroActors.length);
                for (int i = 0; i < GameScreen.stageActors.length; ++i) {
                    GameScreen.stageActors[i].updateVisibility();
                }
                break;
            }
            case 16: {
                // One actor pass before the first paint sets visibility and sorts the draw order.
                updateActors();
                this.bannerTimer = 0;
                this.bannerImage = GameUtil.loadImage("/sceneNameBack.png");
                this.shadowImage = GameUtil.loadImage("/yingzi.png");
                // The music file name is the scene's music id plus .mid. It is restarted with a
                // loop count of -1 only when music is on.
                GameConfig.music.musicFile = Battle.musicId + ".mid";
                Battle.tick = 0;
                if (GameConfig.musicOn) {
                    GameConfig.music.stop();
                    GameConfig.music.setLoopCount(-1);
                    GameConfig.music.play();
                }
                // Starts the one-second skill clock now, so time spent loading is not counted.
                GameScreen.lastTick = System.currentTimeMillis();
                for (int i = 0; i < 4; ++i) {
                    GameScreen.uiImages[i] = GameUtil.loadImage("/power/" + i + ".png");
                }
                GameScreen.uiImages[4] = GameUtil.loadImage("/gamemenu/6.png");
                GameScreen.uiImages[5] = GameUtil.loadImage("/game/box3.png");
                GameScreen.uiImages[6] = GameUtil.loadImage("/game/boxshuzi.png");
                GameScreen.uiImages[7] = GameUtil.loadImage("/power/4.png");
                GameScreen.hikariAnim = new AnimationSprite("/animationFile/hikari", 0);
                GameScreen.pikaAnim = new AnimationSprite("/animationFile/pika", 0);
                // The hikari icon shows state 0 when skill 0 is active and state 1 otherwise.
                GameScreen.hikariAnim.setState(GameScreen.skills[0].active ? 0 : 1);
                return true;
            }
        }
        ++this.enterStep;
        return false;
    }
    
    /**
     * Works on people, not enemies. Each person's triggerData is read in triples whose first value
     * is a mission flag index. A flag equal to 5 deactivates the person and stops the scan;
     * otherwise danger becomes the highest flag value from 0 to 3. Flags 2 and 1 give danger 2;
     * flags 4 and 6 leave it at 0.
     */
    public static void refreshEnemyStates() {
        for (int i = 0; i < GameScreen.people.length; ++i) {
            final int length = GameScreen.people[i].triggerData.length;
            GameScreen.people[i].active = true;
            GameScreen.people[i].danger = 0;
            for (int m = 0; m < length; m += 3) {
                final byte flag;
                if ((flag = GameScreen.missionFlags[GameScreen.people[i].triggerData[m]]) == 5) {
                    GameScreen.people[i].active = false;
                    break;
                }
                if (flag >= 0 && flag <= 3 && flag > GameScreen.people[i].danger) {
                    GameScreen.people[i].danger = flag;
                }
            }
        }
    }
    
    /**
     * Handles a key press. A notice on screen swallows the key and is cleared. While loading or
     * absorbing the key is dropped. Otherwise state 0 runs the map shortcuts below, and other
     * states pass the mapped key to the subsystem that owns them.
     */
    public final void onKey(final int keyCode) {
        final int mapKey = KeyMapper.mapKey(keyCode);
        if (!this.message.equals("")) {
            this.message = "";
            return;
        }
        if (GameScreen.loading || GameScreen.absorbing) {
            return;
        }
        switch (GameScreen.screenState) {
            case 0: {
                switch (mapKey) {
                    // Key -7 leaves a dream for screen 12. Outside a dream it opens the shop when
                    // purchase slot 7 is nonzero, and otherwise shows a notice.
                    case -7: {
                        if (GameConfig.inDream) {
                            GameMIDlet.canvas.switchScreen(12);
                            return;
                        }
                        if (Config.purchaseCounts[7] == 0) {
                            this.message = "商城暂未开启";
                            return;
                        }
                        this.shop = new GameShop(this);
                        this.shop.loadImages();
                        GameScreen.screenState = 9;
                        return;
                    }
                    // Key -6 opens the game menu in mode 0; menuOpen makes update and render drive
                    // it over the map.
                    case -6: {
                        if (GameConfig.inDream) {
                            return;
                        }
                        this.gameMenu = new GameMenu();
                        this.gameMenu.reset();
                        this.gameMenu.tick = 0;
                        this.gameMenu.mode = 0;
                        GameScreen.screenState = 3;
                        GameScreen.menuOpen = true;
                        return;
                    }
                    case Canvas.KEY_NUM0: {
                        if (GameConfig.inDream) {
                            return;
                        }
                        // Absorbing needs at least one crystal and an active skill 0. Each active
                        // enemy adds one to absorbCount. With none, the absorb is cancelled with a
                        // notice. Otherwise flight ends, skill 0 is spent, the screen shakes for
                        // 100 frames, the absorb animation starts, setInterval gets the target
                        // count, and one crystal is used.
                        if (GameMenu.crystals <= 0) {
                            this.message = "晶魂不足";
                            return;
                        }
                        if (GameScreen.skills[0].active) {
                            GameScreen.absorbing = true;
                        }
                        if (GameScreen.absorbing) {
                            if (GameScreen.enemies != null && GameScreen.screenState == 0) {
                                for (int i = 0; i < GameScreen.enemies.length; ++i) {
                                    if (GameScreen.enemies[i].active) {
                                        ++GameScreen.absorbCount;
                                    }
                                }
                            }
                            if (GameScreen.absorbCount == 0) {
                                GameScreen.absorbing = false;
                                this.message = "附近没有目标";
                            }
                            else {
                                GameScreen.flying = false;
                                GameScreen.skills[0].active = false;
                                // shakeData holds x offset, y offset, frame limit and a running
                                // counter that render reads and advances.
                                Battle.shakeData[0] = 2;
                                Battle.shakeData[1] = -2;
                                Battle.shakeData[2] = 100;
                                Battle.shakeData[3] = 0;
                                Battle.shaking = true;
                                GameScreen.absorbAnim.setState(0);
                                GameScreen.skills[0].setInterval(GameScreen.absorbCount);
                                --GameMenu.crystals;
                            }
                            System.out.println("可以吸的怪有" + GameScreen.absorbCount + "个");
                        }
                        return;
                    }
                    case Canvas.KEY_NUM1: {
                        if (GameConfig.inDream) {
                            return;
                        }
                        // Flight toggles when skill 1 is repeating or purchase slot 5 is set.
                        // Otherwise one notice is shown if the shop is open and a different one if
                        // it is not.
                        if (GameScreen.skills[1].repeating) {
                            GameScreen.flying = !GameScreen.flying;
                            return;
                        }
                        if (Config.purchaseCounts[5] != 0) {
                            GameScreen.flying = !GameScreen.flying;
                            return;
                        }
                        if (Config.purchaseCounts[7] != 0) {
                            this.message = "请在商城中开启";
                            return;
                        }
                        this.message = "暂未开启";
                        return;
                    }
                    case Canvas.KEY_NUM3: {
                        // Opens the shop menu, which then gets keys, updates and painting in state
                        // 10.
                        this.shopMenu.open();
                        GameScreen.screenState = 10;
                        return;
                    }
                    case Canvas.KEY_NUM7: {
                        if (GameConfig.inDream) {
                            return;
                        }
                        // Opens the menu straight on task tab 4 in mode 1 and clears both task
                        // hints. With no tasks, the menu opens on its default tab and a notice is
                        // shown instead.
                        this.gameMenu = new GameMenu();
                        this.gameMenu.reset();
                        this.gameMenu.tick = 0;
                        GameScreen.screenState = 3;
                        GameScreen.menuOpen = true;
                        if (GameMenu.taskCount == 0) {
                            this.message = "暂时无任务";
                            return;
                        }
                        this.gameMenu.tab = 4;
                        this.gameMenu.mode = 1;
                        GameScreen.showTaskOne = false;
                        GameScreen.showTaskTwo = false;
                        this.gameMenu.menuActive = false;
                        return;
                    }
                    case Canvas.KEY_NUM9: {
                        if (GameConfig.inDream) {
                            return;
                        }
                        // Available once the mission flag at index dreamFlags[0] is nonzero. The
                        // stage is snapshotted and restoreStage is set, so the next onEnter calls
                        // Battle.finish instead of rebuilding.
                        if (GameScreen.missionFlags[GameConfig.dreamFlags[0]] == 0) {
                            this.message = "暂未开启";
                            return;
                        }
                        GameMIDlet.canvas.switchScreen(12);
                        saveStageSnapshot();
                        GameConfig.restoreStage = true;
                        return;
                    }
                    default: {}
                }
                break;
            }
            case 1: {
                Battle.handleKey(mapKey);
                break;
            }
            case 3: {
                this.gameMenu.handleKey(mapKey);
                break;
            }
            case 4: {
                this.battleScene.handleKey(mapKey);
                break;
            }
            case 7: {
                Battle.screen.upgradePanel.onKey(mapKey);
                break;
            }
            case 8: {
                GameScreen.miniGame.handleKey(mapKey);
                break;
            }
            case 9: {
                this.shop.onKey(mapKey);
                break;
            }
            case 10: {
                this.shopMenu.handleKey(mapKey);
                break;
            }
        }
    }
    
    /**
     * Only Battle uses key releases: state 1 forwards them, and every other state ignores them.
     */
    public final void onKeyReleased(final int keyCode) {
        if (GameScreen.loading || GameScreen.absorbing) {
            return;
        }
        switch (GameScreen.screenState) {
            case 0: {
                return;
            }
            case 1: {
                Battle.keyReleased(keyCode);
                break;
            }
        }
    }
    
    /**
     * Paints one frame in this order: the base layer chosen by screenMode, weather, the menu, the
     * overlay for screenState, floating messages, the flash, loading text, then the notice box, so
     * later items cover earlier ones. Any exception is printed and the rest of the frame is
     * skipped.
     */
    public final void render(final Graphics graphics) {
        try {
            switch (GameScreen.screenMode) {
                case 0: {
                    // While shaking, the counter rises every frame and the view is offset only on
                    // odd counts, which makes the picture jitter. The offset is undone below,
                    // after the actors are drawn.
                    if (Battle.shaking && ++Battle.shakeData[3] % 2 != 0) {
                        graphics.translate(Battle.shakeData[0], Battle.shakeData[1]);
                    }
                    Camera.apply(graphics);
                    if (GameScreen.paused) {
                        Battle.paint(graphics);
                    }
                    if (GameScreen.backgroundColor != -1 && !GameScreen.paused) {
                        GameUtil.resetClip(graphics);
                        graphics.setColor(GameScreen.backgroundColor);
                        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    }
                    // Layer bits: 0x8 puts an actor in this back pass; with neither 0x8 nor 0x4 it
                    // goes in the middle pass in sorted order; 0x4 draws it last, in front. 0x1
                    // adds the shadow image, anchored bottom-centre one pixel right of the actor's
                    // screen point.
                    for (int i = 0; i < GameScreen.stageActors.length; ++i) {
                        if (GameScreen.stageActors[i].active && GameScreen.stageActors[i].visible && (GameScreen.stageActors[i].layer & 0x8) != 0x0) {
                            GameScreen.stageActors[i].draw(graphics);
                            if (GameScreen.stageActors[i].active && GameScreen.stageActors[i].visible && (GameScreen.stageActors[i].layer & 0x1) != 0x0) {
                                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                graphics.drawImage(this.shadowImage, GameScreen.stageActors[i].screenX + 1, GameScreen.stageActors[i].screenY, 33);
                            }
                        }
                    }
                    for (int j = 0; j < GameScreen.stageActors.length; ++j) {
                        // While screenState is 1, enemies are hidden unless showBugbearPath is
                        // set.
                        if (GameScreen.stageActors[j].active && GameScreen.stageActors[j].visible && (GameScreen.stageActors[j].layer & 0xC) == 0x0 && (!(GameScreen.stageActors[j] instanceof Enemy) || GameScreen.screenState != 1 || GameScreen.showBugbearPath)) {
                            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            if (GameScreen.stageActors[j].active && GameScreen.stageActors[j].visible && (GameScreen.stageActors[j].layer & 0x1) != 0x0) {
                                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                graphics.drawImage(this.shadowImage, GameScreen.stageActors[j].screenX + 1, GameScreen.stageActors[j].screenY, 33);
                            }
                            if (GameScreen.stageActors[j] instanceof Hero) {
                                // While flying or absorbing, only the actor whose name contains
                                // hero01 is drawn, as the flight or absorb overlay. In state 1,
                                // only hero01 is drawn, as its own sprite. Otherwise the actor
                                // named hero03 is drawn as the baize animation with no shadow, and
                                // the rest draw normally.
                                if (GameScreen.flying || GameScreen.absorbing) {
                                    if (GameScreen.stageActors[j].name.indexOf("hero01") != -1) {
                                        if (GameScreen.flying) {
                                            if (GameScreen.stageActors[j].name.indexOf("hero01") != -1) {
                                                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                                graphics.drawImage(this.shadowImage, GameScreen.stageActors[j].screenX + 1, GameScreen.stageActors[j].screenY + 6, 33);
                                                // The flight overlay takes its facing from state % 4
                                                // and cycles frames 0 to 30 from frameCounter.
                                                // Enemies marked animating by a flight collision in
                                                // updateActors are drawn here.
                                                GameScreen.flightAnim.setState(GameScreen.stageActors[j].state % 4);
                                                GameScreen.flightAnim.setFrame(this.frameCounter % 31);
                                                GameScreen.flightAnim.draw(graphics, GameScreen.stageActors[j].screenX, GameScreen.stageActors[j].screenY);
                                                for (int k = 0; k < GameScreen.enemies.length; ++k) {
                                                    if (GameScreen.enemies[k].animating) {
                                                        GameScreen.enemies[k].render(graphics);
                                                    }
                                                }
                                            }
                                        }
                                        else {
                                            GameScreen.absorbAnim.draw(graphics, GameScreen.stageActors[j].screenX, GameScreen.stageActors[j].screenY);
                                        }
                                    }
                                }
                                else if (GameScreen.screenState == 1) {
                                    if (GameScreen.stageActors[j].name.indexOf("hero01") != -1) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        graphics.drawImage(this.shadowImage, GameScreen.stageActors[j].screenX + 1, GameScreen.stageActors[j].screenY, 33);
                                        GameScreen.stageActors[j].draw(graphics);
                                    }
                                }
                                else if (GameScreen.stageActors[j].name.indexOf("hero03") != -1) {
                                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                    GameScreen.baizeAnim.setState(GameScreen.stageActors[j].state % 4);
                                    // Mount frames cycle 0 to 10 from frameCounter, and the facing
                                    // comes from state % 4.
                                    GameScreen.baizeAnim.setFrame(this.frameCounter % 11);
                                    GameScreen.baizeAnim.draw(graphics, GameScreen.stageActors[j].screenX, GameScreen.stageActors[j].screenY);
                                }
                                else {
                                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                    graphics.drawImage(this.shadowImage, GameScreen.stageActors[j].screenX + 1, GameScreen.stageActors[j].screenY, 33);
                                    GameScreen.stageActors[j].draw(graphics);
                                }
                            }
                            else {
                                GameScreen.stageActors[j].draw(graphics);
                            }
                            // With no flood colour, Camera.drawAt runs at each middle-pass actor's
                            // screen point, after that actor is drawn.
                            if (GameScreen.backgroundColor == -1) {
                                Camera.drawAt(graphics, GameScreen.stageActors[j].screenX, GameScreen.stageActors[j].screenY);
                            }
                        }
                    }
                    for (int l = 0; l < GameScreen.stageActors.length; ++l) {
                        if (GameScreen.stageActors[l].active && GameScreen.stageActors[l].visible && (GameScreen.stageActors[l].layer & 0x4) != 0x0) {
                            if (GameScreen.stageActors[l].active && GameScreen.stageActors[l].visible && (GameScreen.stageActors[l].layer & 0x1) != 0x0) {
                                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                graphics.drawImage(this.shadowImage, GameScreen.stageActors[l].screenX + 1, GameScreen.stageActors[l].screenY, 33);
                            }
                            GameScreen.stageActors[l].draw(graphics);
                        }
                    }
                    // The banner is clipped to a 39-pixel strip starting at y 40. bannerTimer goes
                    // past 30 on the 31st frame and the image is dropped.
                    if (this.bannerImage != null) {
                        graphics.setClip(0, 40, GameConfig.screenWidth, 39);
                        graphics.drawImage(this.bannerImage, GameConfig.centerX, 40, 17);
                        graphics.setColor(16638384);
                        graphics.drawString(Battle.sceneName, GameConfig.centerX, 45, 17);
                        if (++this.bannerTimer > 30) {
                            this.bannerImage = null;
                        }
                    }
                    if (GameScreen.screenState != 1) {
                        drawTaskHints(graphics);
                    }
                    // Clears the translation by subtracting the current offset. Shaking ends once
                    // the counter reaches the frame limit in shakeData[2].
                    if (Battle.shaking) {
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                        if (Battle.shakeData[2] <= Battle.shakeData[3]) {
                            Battle.shaking = false;
                        }
                    }
                    // The HUD bar is drawn when Battle.inBattle is set, or while roaming in state
                    // 0.
                    if (Battle.inBattle) {
                        drawBottomBar(graphics);
                        break;
                    }
                    if (GameScreen.screenState == 0) {
                        drawBottomBar(graphics);
                    }
                    break;
                }
                case 4: {
                    this.battleScene.paint(graphics);
                    break;
                }
                case 8: {
                    Camera.apply(graphics);
                    GameScreen.miniGame.paint(graphics);
                    break;
                }
            }
            // Weather is painted only over the map mode.
            if (GameScreen.screenMode == 0) {
                drawEffects(graphics, GameScreen.weatherType);
            }
            if (GameScreen.menuOpen) {
                this.gameMenu.paint(graphics);
            }
            switch (GameScreen.screenState) {
                case 1: {
                    if (!GameScreen.paused) {
                        Battle.paint(graphics);
                    }
                    break;
                }
                case 7: {
                    Battle.screen.upgradePanel.render(graphics);
                    break;
                }
                case 9: {
                    this.shop.render(graphics);
                    break;
                }
                case 10: {
                    this.shopMenu.paint(graphics);
                    break;
                }
            }
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if (GameScreen.messages != null) {
                for (int m = 0; m < GameScreen.messages.length; ++m) {
                    // Each message is drawn at its own y, which update slides toward i*20.
                    GameUtil.drawOutlinedText(graphics, GameScreen.messages[m], GameConfig.screenWidth, GameScreen.messageY[m], 7920365, 2487, 24);
                }
            }
            // Flash trace: phases 0 and 1 each fill the screen with a colour. Phase 2 fills again,
            // clears flashing and sets the phase to -1, which the increment below turns back to 0
            // ready for the next flash. A flash therefore lasts three frames.
            if (GameScreen.flashing) {
                GameUtil.resetClip(graphics);
                switch (GameScreen.flashPhase) {
                    case 0: {
                        graphics.setColor(16711680);
                        break;
                    }
                    case 1: {
                        graphics.setColor(16777215);
                        break;
                    }
                    case 2: {
                        graphics.setColor(16711680);
                        GameScreen.flashing = false;
                        GameScreen.flashPhase = -1;
                        break;
                    }
                }
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                ++GameScreen.flashPhase;
            }
            // Loading hand-off: render paints loading text and moves loadStep on, so the text is
            // on screen before update does the slow work. For an encounter, 0 goes to 4, and from
            // state 0 step 4 goes to 2; update then builds the battle. From a battle scene (state
            // 4) step 4 goes to 3, and from state 1 it goes to 5. Steps 7 and 8 lead to 6, and
            // step 10 leads to 11.
            if (GameScreen.loading) {
                switch (GameScreen.loadStep) {
                    case 0:
                    case 7:
                    case 10: {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(16777215);
                        graphics.drawString("加载中.", 0, GameConfig.screenHeight, 36);
                        if (GameScreen.loadStep == 7) {
                            GameScreen.loadStep = 8;
                            break;
                        }
                        if (GameScreen.loadStep == 0) {
                            GameScreen.loadStep = 4;
                            break;
                        }
                        if (GameScreen.loadStep == 10) {
                            GameScreen.loadStep = 11;
                        }
                        break;
                    }
                    // Step 1 is the shared end: one more loading frame is painted, then loading
                    // stops and normal frames resume.
                    case 1: {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(16777215);
                        graphics.drawString("加载中..", 0, GameConfig.screenHeight, 36);
                        GameScreen.loadStep = 0;
                        GameScreen.loading = false;
                        break;
                    }
                    case 4: {
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(0);
                        graphics.setColor(16777215);
                        graphics.drawString("加载中...", 0, GameConfig.screenHeight, 36);
                        if (GameScreen.screenState == 4) {
                            GameScreen.loadStep = 3;
                            break;
                        }
                        if (GameScreen.screenState == 1) {
                            GameScreen.loadStep = 5;
                            break;
                        }
                        if (GameScreen.screenState == 0) {
                            GameScreen.loadStep = 2;
                            break;
                        }
                        break;
                    }
                    case 8: {
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(16777215);
                        graphics.drawString("加载中.", 0, GameConfig.screenHeight, 36);
                        GameScreen.loadStep = 6;
                        break;
                    }
                    case 11: {
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(16777215);
                        graphics.drawString("加载中..", 0, GameConfig.screenHeight, 36);
                        break;
                    }
                }
            }
            if (!this.message.equals("")) {
                // The notice box is 176 by 26, centred across and placed just above the vertical
                // centre. Three nested fills one pixel apart form its border, and the text is
                // anchored top-centre.
                final int boxX = (GameConfig.screenWidth - 176) / 2;
                final int boxY = GameConfig.centerY - 15;
                graphics.setClip(boxX, boxY, 176, 26);
                graphics.setColor(42);
                graphics.fillRect(boxX, boxY, 176, 26);
                graphics.setColor(42495);
                graphics.fillRect(boxX + 1, boxY + 1, 174, 24);
                graphics.setColor(7517);
                graphics.fillRect(boxX + 2, boxY + 2, 172, 22);
                graphics.setColor(13940827);
                graphics.drawString(this.message, GameConfig.centerX, boxY + 2, 17);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Draws the new-mission and new-step icons at x 120; the second moves down to y 40 when both
     * are shown. Nothing is drawn in a dream or in the upgrade panel.
     */
    private static void drawTaskHints(final Graphics graphics) {
        if (GameConfig.inDream) {
            return;
        }
        if (GameScreen.screenState == 7) {
            return;
        }
        if (GameScreen.showTaskOne) {
            GameScreen.taskIconOne.draw(graphics, 120, 20);
        }
        if (GameScreen.showTaskTwo) {
            GameScreen.taskIconTwo.draw(graphics, 120, GameScreen.showTaskOne ? 40 : 20);
        }
    }
    
    /**
     * Draws the roaming HUD along the bottom 26 pixels: corner icons, the skill 0 gauge, four
     * small slots with their icons, indicators for a ready skill, pending tasks and shield, and
     * the crystal count. In a dream only the exit label is drawn.
     */
    private static void drawBottomBar(final Graphics graphics) {
        if (GameConfig.inDream) {
            GameUtil.resetClip(graphics);
            GameUtil.drawOutlinedText(graphics, "退出", GameConfig.screenWidth, GameConfig.screenHeight, 7920365, 2487, 40);
            return;
        }
        GameUtil.drawIcon(graphics, GameScreen.uiImages[0], 0, 0, GameConfig.screenHeight - 26, 26, 26);
        GameUtil.drawIcon(graphics, GameScreen.uiImages[0], 1, GameConfig.screenWidth - 26, GameConfig.screenHeight - 26, 26, 26);
        GameUtil.drawIcon(graphics, GameScreen.uiImages[7], 0, 25, GameConfig.screenHeight - 26, 10, 10);
        graphics.setClip(GameConfig.screenWidth - 35, GameConfig.screenHeight - 26, 10, 10);
        GameUtil.drawRegion(graphics, GameScreen.uiImages[7], 0, 0, 10, 10, GameConfig.screenWidth - 35, GameConfig.screenHeight - 26, 2);
        GameScreen.hikariAnim.draw(graphics, 48, GameConfig.screenHeight - 3);
        GameUtil.resetClip(graphics);
        graphics.setColor(0);
        // The gauge is 96 pixels wide starting at x 48, and this fill covers everything past
        // progress. With progress 30 the cover starts at 78 and is 66 wide, so 30 pixels show.
        graphics.fillRect(48 + GameScreen.skills[0].progress, GameConfig.screenHeight - 14, 96 - GameScreen.skills[0].progress, 11);
        graphics.drawImage(GameScreen.uiImages[2], 26, GameConfig.screenHeight - 17, 0);
        graphics.drawImage(GameScreen.uiImages[1], 42, GameConfig.screenHeight - 17, 0);
        for (int i = 0; i < 4; ++i) {
            graphics.drawImage(GameScreen.uiImages[2], 149 + i * 16, GameConfig.screenHeight - 17, 0);
        }
        for (int j = 0; j < 4; ++j) {
            // The fourth slot sits at x 200, and its icon frame shows whether skill 1 is
            // repeating. The other three use frames 1 to 3 at x 152, 168 and 184.
            GameUtil.drawIcon(graphics, GameScreen.uiImages[3], (j == 3) ? (GameScreen.skills[1].repeating ? 4 : 6) : (1 + j), (j == 3) ? 200 : (152 + j * 16), GameConfig.screenHeight - 14, 11, 11);
        }
        GameUtil.drawIcon(graphics, GameScreen.uiImages[3], GameScreen.skills[0].repeating ? 0 : 5, 29, GameConfig.screenHeight - 14, 11, 11);
        GameUtil.drawNumberRight(graphics, GameScreen.uiImages[4], 42, GameConfig.screenHeight - 19, 5, 7, 1, 0);
        GameUtil.drawNumberRight(graphics, GameScreen.uiImages[4], 165, GameConfig.screenHeight - 19, 5, 7, 1, 9);
        GameUtil.drawNumberRight(graphics, GameScreen.uiImages[4], 181, GameConfig.screenHeight - 19, 5, 7, 1, 3);
        GameUtil.drawNumberRight(graphics, GameScreen.uiImages[4], 197, GameConfig.screenHeight - 19, 5, 7, 1, 7);
        GameUtil.drawNumberRight(graphics, GameScreen.uiImages[4], 213, GameConfig.screenHeight - 19, 5, 7, 1, 1);
        if (GameScreen.skills[0].active) {
            GameScreen.pikaAnim.draw(graphics, 26, GameConfig.screenHeight);
        }
        if (GameScreen.showTaskOne || GameScreen.showTaskTwo) {
            GameScreen.pikaAnim.draw(graphics, 181, GameConfig.screenHeight);
        }
        if (GameScreen.shielded) {
            GameScreen.pikaAnim.draw(graphics, 149, GameConfig.screenHeight);
        }
        GameUtil.drawIcon(graphics, GameScreen.uiImages[5], 1, 72, GameConfig.screenHeight - 15, 29, 13);
        // The crystal count is drawn with as many digits as numberWidth returns for it.
        GameUtil.drawNumber(graphics, GameScreen.uiImages[6], 102, GameConfig.screenHeight - 13, 7, 10, GameUtil.numberWidth(GameMenu.crystals), GameMenu.crystals);
    }
    
    /**
     * Frees the weather data that initStage built for the given type. Type 0 and unknown types
     * only request garbage collection. For rain, rainImages must be non-null.
     */
    public static void unloadStage(final int type) {
        switch (type) {
            case 1: {
                GameScreen.particleCount = 0;
                GameScreen.particlePositions = null;
                if (GameScreen.cloudSprite != null) {
                    GameScreen.cloudSprite.dispose();
                    GameScreen.cloudSprite = null;
                }
                for (int i = 0; i < GameScreen.rainImages.length; ++i) {
                    GameScreen.rainImages[i] = null;
                }
                GameScreen.rainImages = null;
                GameScreen.particles = null;
                break;
            }
            case 2: {
                GameScreen.cloudSprite.dispose();
                GameScreen.cloudSprite = null;
                break;
            }
        }
        System.gc();
    }
    
    /**
     * Builds weather data for the given type and records it in weatherType; unknown types only set
     * weatherType. Rain positions are derived with a fixed 12 columns, which matches width/20 on a
     * 240-pixel-wide screen.
     */
    public static void initStage(final int type) {
        switch (type) {
            case 1: {
                // particleCount is width/20 * 32, so 384 at 240 wide. Each of the ten random spots
                // maps to x = spot%12*20 and y = spot/12*10, so spot 27 gives (60, 20).
                GameScreen.particleCount = GameConfig.screenWidth / 20 * 32;
                GameScreen.particlePositions = new short[20];
                for (int i = 0; i < 20; i += 2) {
                    final int spot = GameUtil.randomBelow(GameScreen.particleCount);
                    GameScreen.particlePositions[i] = (short)(spot % 12 * 20);
                    GameScreen.particlePositions[i + 1] = (short)(spot / 12 * 10);
                }
                // Two strips, screen width by 16 pixels, whose pixels carry only alpha: 0x66 and
                // 0x33, two strengths of translucent tint. drawEffects tiles the stronger one,
                // rainImages[1], down the screen.
                final int[][] pixels = new int[2][GameConfig.screenWidth << 4];
                for (int j = 0; j < GameConfig.screenWidth << 4; ++j) {
                    pixels[0][j] |= 0x66000000;
                    pixels[1][j] |= 0x33000000;
                }
                GameScreen.rainImages = new Image[2];
                GameScreen.rainImages[1] = Image.createRGBImage(pixels[0], GameConfig.screenWidth, 16, true);
                GameScreen.rainImages[0] = Image.createRGBImage(pixels[1], GameConfig.screenWidth, 16, true);
                // One cell per 20-by-10 block, and a sixth of the cells become streaks of two ints
                // each. At 240 by 320 that is 384 cells and 128 ints, so 64 streaks.
                final int[] cells = new int[GameConfig.screenWidth / 20 * (GameConfig.screenHeight / 10)];
                GameScreen.particles = new int[2][cells.length * 1 / 6 * 2];
                int last = cells.length - 1;
                for (int k = 0; k < cells.length; ++k) {
                    cells[k] = k + 1;
                }
                // Partial shuffle: half as many passes as cells, each swapping a random cell with
                // the shrinking tail. Streaks then read cells from the front. Cell values run from
                // 1 to cells.length.
                for (int k = 0; k < cells.length >> 1; ++k) {
                    final int pick = GameUtil.randomBelow(cells.length);
                    final int swap = cells[pick];
                    cells[pick] = cells[last];
                    cells[last] = swap;
                    --last;
                }
                int l = 0;
                int cell = 0;
                // the low 16 bits hold the current position, the high 16 bits the respawn position
                while (l < GameScreen.particles[0].length) {
                    // Cell value c places a streak at x = (c%12+1)*20, y = (c/12+1)*10. Streaks
                    // move 1 left for every 2 down, so the respawn point is where that path,
                    // traced backwards, meets the top or right edge. At width 240, c = 5 gives
                    // (120, 10); 10 - 240 is negative, so the respawn is (125, 0). For (220, 100),
                    // 100 - 40 = 60, so the respawn is (240, 60).
                    GameScreen.particles[0][l] = (cells[cell] % 12 + 1) * 20;
                    GameScreen.particles[0][l + 1] = (cells[cell] / 12 + 1) * 10;
                    if (GameScreen.particles[0][l + 1] - (GameConfig.screenWidth - GameScreen.particles[0][l] << 1) < 0) {
                        final int startX = GameScreen.particles[0][l];
                        GameScreen.particles[0][l] = GameScreen.particles[0][l] | (startX + (GameScreen.particles[0][l + 1] >> 1)) << 16;
                    }
                    else {
                        final int startY = GameScreen.particles[0][l + 1];
                        GameScreen.particles[0][l + 1] |= startY - (GameConfig.screenWidth - GameScreen.particles[0][l] << 1) << 16;
                        GameScreen.particles[0][l] = GameScreen.particles[0][l] | GameConfig.screenWidth << 16;
                    }
                    // Row 1 holds each streak's drawn length and per-frame speed. Draws of 2 and
                    // 10 give length 13 and speed 15.
                    GameScreen.particles[1][l] = GameUtil.randomBelow(3) * 5 + 3;
                    GameScreen.particles[1][l + 1] = GameUtil.randomBelow(15) + 5;
                    l += 2;
                    ++cell;
                }
                // Starts in the steady phase, where the tint strip is drawn.
                GameScreen.lightningPhase = 1;
                break;
            }
            case 2: {
                // Clouds use one row: world x 30 pixels past the right edge of the view, world y
                // within one screen height below the camera's top tile row, and a leftward speed.
                GameScreen.particles = new int[1][3];
                GameScreen.particles[0][0] = Camera.cameraTileX * 24 + GameConfig.screenWidth + 30;
                GameScreen.particles[0][1] = Camera.cameraTileY * 24 + GameUtil.randomBelow(GameConfig.screenHeight);
                GameScreen.particles[0][2] = GameUtil.randomBelow(4) + 2;
                GameScreen.cloudSprite = new TriggerAnimation("/animationFile/yun", 0);
                GameScreen.cloudSprite.setState(0);
                break;
            }
        }
        GameScreen.weatherType = type;
        System.gc();
    }
    
    /**
     * Moves and paints the weather for the given type in one pass, so every particle moves once
     * per painted frame.
     */
    private static void drawEffects(final Graphics g, final int type) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (type) {
            case 0: {
                return;
            }
            case 1: {
                // In the steady phase, each frame has a 5 in 100 chance of starting a flash.
                if (GameScreen.lightningPhase == 1 && GameUtil.randomBelow(100) < 5) {
                    GameScreen.lightningPhase = -2;
                }
                final int rows = GameConfig.screenHeight >> 4;
                switch (GameScreen.lightningPhase) {
                    case -2: {
                        g.setColor(16777215);
                        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        ++GameScreen.lightningPhase;
                        break;
                    }
                    case -1: {
                        ++GameScreen.lightningPhase;
                        break;
                    }
                    case 0: {
                        ++GameScreen.lightningPhase;
                        break;
                    }
                    case 1: {
                        for (int row = 0; row < rows; ++row) {
                            g.drawImage(GameScreen.rainImages[GameScreen.lightningPhase], 0, row << 4, 20);
                        }
                        break;
                    }
                }
                g.setColor(14345455);
                final int length = GameScreen.particles[0].length;
                for (int j = 0; j < length; j += 2) {
                    // Each streak moves speed pixels left and twice that down. The step is applied
                    // to the whole packed int; the high half keeps the respawn point and is only
                    // read back on reset. The streak is drawn 13 pixels above its current point.
                    GameScreen.particles[0][j] -= GameScreen.particles[1][j + 1];
                    GameScreen.particles[0][j + 1] += GameScreen.particles[1][j + 1] << 1;
                    GameUtil.drawStreak(g, GameScreen.particles[1][j] & 0xFFFF, GameScreen.particles[0][j] & 0xFFFF, (GameScreen.particles[0][j + 1] & 0xFFFF) - 13);
                    // A streak resets when x is below 6, when y passes the screen bottom, or by a
                    // 10 in 100 chance. The reset copies the high 16 bits into the low half and
                    // draws a new length and speed. The edge tests mask with 0xFFF, the low 12
                    // bits.
                    if ((GameScreen.particles[0][j] & 0xFFF) < 6 || (GameScreen.particles[0][j + 1] & 0xFFF) > GameConfig.screenHeight || GameUtil.randomBelow(100) < 10) {
                        final int startX = GameScreen.particles[0][j] >> 16;
                        GameScreen.particles[0][j] = GameScreen.particles[0][j] & ~0xFFFF | startX & 0xFFFF;
                        final int startY = GameScreen.particles[0][j + 1] >> 16;
                        GameScreen.particles[0][j + 1] = GameScreen.particles[0][j + 1] & ~0xFFFF | startY & 0xFFFF;
                        GameScreen.particles[1][j] = GameUtil.randomBelow(3) * 5 + 3;
                        GameScreen.particles[1][j + 1] = GameUtil.randomBelow(15) + 5;
                    }
                }
                break;
            }
            case 2: {
                // Cloud world coordinates become screen coordinates by adding the camera offset
                // and subtracting the camera tile origin in pixels. A cloud 70 pixels past the
                // left edge, or 30 beyond the top or bottom, is put back past the right edge with
                // a new speed.
                for (int i = 0; i < GameScreen.particles.length; ++i) {
                    final int cloudX = GameScreen.particles[i][0] + Camera.cameraOffsetX - Camera.cameraTileX * 24;
                    final int cloudY = GameScreen.particles[i][1] + Camera.cameraOffsetY - Camera.cameraTileY * 24;
                    GameScreen.cloudSprite.draw(g, cloudX, cloudY);
                    GameScreen.particles[i][0] -= GameScreen.particles[i][2];
                    if (cloudX < -70 || cloudY > GameConfig.screenHeight + 30 || cloudY < -30) {
                        GameScreen.particles[0][0] = Camera.cameraTileX * 24 + GameConfig.screenWidth + 30;
                        GameScreen.particles[0][1] = Camera.cameraTileY * 24 + GameUtil.randomBelow(GameConfig.screenHeight);
                        GameScreen.particles[i][2] = GameUtil.randomBelow(4) + 2;
                    }
                }
                break;
            }
            default: {}
        }
    }
    
    /**
     * Clears the overlay images and disposes the map animation; either may be null, and both end
     * up null.
     */
    private void releaseOverlay() {
        for (int i = 0; this.overlayImages != null && i < this.overlayImages.length; ++i) {
            this.overlayImages[i] = null;
        }
        this.overlayImages = null;
        if (this.mapAnim != null) {
            this.mapAnim.dispose();
            this.mapAnim = null;
        }
    }
    
    /**
     * Advances one frame. In normal frames it updates the menu if open and the subsystem for
     * screenState. While loading it does the work for the current loadStep and hands back to
     * render by setting step 1. Floating messages age in both cases, and any exception is printed.
     */
    public final void update() {
        try {
            if (!GameScreen.loading) {
                if (++this.frameCounter > 1000000) {
                    this.frameCounter = 0;
                }
                if (GameScreen.menuOpen) {
                    this.gameMenu.update();
                }
                switch (GameScreen.screenState) {
                    case 0: {
                        // Roaming: tick the skill clock, move from the held keys unless absorbing,
                        // run the actor pass, then switch each shown task icon to state 1 once
                        // advance() returns true while it is in state 0.
                        updateSkillTimers();
                        if (!GameScreen.absorbing) {
                            this.moveHero(KeyMapper.pressedKey, true);
                        }
                        updateActors();
                        if (GameScreen.showTaskOne && GameScreen.taskIconOne.advance() && GameScreen.taskIconOne.state == 0) {
                            GameScreen.taskIconOne.setState(1);
                        }
                        if (GameScreen.showTaskTwo && GameScreen.taskIconTwo.advance() && GameScreen.taskIconTwo.state == 0) {
                            GameScreen.taskIconTwo.setState(1);
                        }
                        GameScreen.hikariAnim.advance();
                        GameScreen.pikaAnim.advance();
                        break;
                    }
                    case 1: {
                        Battle.update();
                        break;
                    }
                    case 4: {
                        this.battleScene.update();
                        break;
                    }
                    case 8: {
                        GameScreen.miniGame.update();
                        break;
                    }
                    case 10: {
                        this.shopMenu.update();
                        break;
                    }
                }
            }
            else {
                switch (GameScreen.loadStep) {
                    case 2: {
                        // Random encounter: builds the battle scene with the random-encounter and
                        // revive flags set, and moves both mode and state to 4.
                        this.battleScene = new BattleScene();
                        this.battleScene.init();
                        BattleScene.randomEncounter = true;
                        BattleScene.canRevive = true;
                        GameScreen.screenMode = 4;
                        GameScreen.screenState = 4;
                        GameScreen.loadStep = 1;
                        break;
                    }
                    case 3: {
                        // Back from a battle scene to roaming: frees the scene, restarts the map
                        // music, resets the camera, and returns mode and state to 0.
                        this.battleScene.release();
                        System.gc();
                        GameConfig.music.musicFile = Battle.musicId + ".mid";
                        if (GameConfig.musicOn) {
                            GameConfig.music.stop();
                            GameConfig.music.setLoopCount(-1);
                            GameConfig.music.play();
                        }
                        Camera.reset();
                        GameScreen.screenMode = 0;
                        GameScreen.screenState = 0;
                        GameScreen.loadStep = 1;
                        break;
                    }
                    case 5: {
                        // Scripted-battle toggle. From the map it builds a battle scene and shows
                        // it while screenState stays as it was; from the battle scene it shows the
                        // map again.
                        if (GameScreen.screenMode == 0) {
                            this.battleScene = new BattleScene();
                            this.battleScene.init();
                            GameScreen.screenMode = 4;
                            GameScreen.loadStep = 1;
                            break;
                        }
                        if (GameScreen.screenMode == 4) {
                            GameScreen.screenMode = 0;
                            GameScreen.loadStep = 1;
                            break;
                        }
                        break;
                    }
                    case 6: {
                        // Like step 3, but it returns to state 1 so Battle logic carries on after
                        // the fight.
                        this.battleScene.release();
                        System.gc();
                        GameConfig.music.musicFile = Battle.musicId + ".mid";
                        if (GameConfig.musicOn) {
                            GameConfig.music.stop();
                            GameConfig.music.setLoopCount(-1);
                            GameConfig.music.play();
                        }
                        Camera.reset();
                        GameScreen.screenMode = 0;
                        GameScreen.screenState = 1;
                        GameScreen.loadStep = 1;
                        break;
                    }
                    case 11: {
                        // Plays the fixed track 5.mid instead of the scene's music, then ends
                        // loading through step 1.
                        GameConfig.music.musicFile = "5.mid";
                        if (GameConfig.musicOn) {
                            GameConfig.music.stop();
                            GameConfig.music.setLoopCount(-1);
                            GameConfig.music.play();
                        }
                        GameScreen.loadStep = 1;
                        break;
                    }
                }
            }
            // Every frame each message ages by one and slides up 4 pixels until it sits at i*20. A
            // message starting 20 above its target arrives in five frames.
            if (GameScreen.messages != null) {
                for (int i = 0; i < GameScreen.messageAges.length; ++i) {
                    ++GameScreen.messageAges[i];
                    if (GameScreen.messageY[i] != i * 20) {
                        GameScreen.messageY[i] -= 4;
                    }
                }
            }
            // The oldest message leaves at age 30. The arrays shrink by one from the front, or all
            // three become null when it was the last one; the loop repeats in case the next
            // message is also at 30.
            while (GameScreen.messages != null && GameScreen.messageAges[0] == 30) {
                if (GameScreen.messageAges.length == 1) {
                    GameScreen.messages = null;
                    GameScreen.messageAges = null;
                    GameScreen.messageY = null;
                }
                else {
                    final String[] newMessages = new String[GameScreen.messages.length - 1];
                    final int[] newAges = new int[GameScreen.messages.length - 1];
                    final int[] newY = new int[GameScreen.messages.length - 1];
                    for (int j = 1; j < GameScreen.messages.length; ++j) {
                        newMessages[j - 1] = GameScreen.messages[j];
                        newAges[j - 1] = GameScreen.messageAges[j];
                        newY[j - 1] = GameScreen.messageY[j];
                    }
                    GameScreen.messages = newMessages;
                    GameScreen.messageAges = newAges;
                    GameScreen.messageY = newY;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Counts whole seconds for both skills. A gap over 2 seconds, such as after a pause, only
     * resets the clock and counts nothing. For each repeating, inactive skill, a second adds to
     * elapsed, every seconds-th second adds to progress, and reaching ticks makes it active and
     * sets the skill 0 icon to state 0. A ticks of 0 makes the skill active at once.
     */
    private static void updateSkillTimers() {
        GameScreen.nowTick = System.currentTimeMillis();
        if (GameScreen.nowTick - GameScreen.lastTick > 1000L) {
            long newLastTick;
            if (GameScreen.nowTick - GameScreen.lastTick > 2000L) {
                newLastTick = GameScreen.nowTick;
            }
            else {
                for (int i = 0; i < GameScreen.skills.length; ++i) {
                    if (GameScreen.skills[i].repeating && !GameScreen.skills[i].active) {
                        if (GameScreen.skills[i].ticks == 0) {
                            GameScreen.skills[i].active = true;
                        }
                        if (GameScreen.skills[i].elapsed < GameScreen.skills[i].ticks) {
                            ++GameScreen.skills[i].elapsed;
                            if (GameScreen.skills[i].elapsed % GameScreen.skills[i].seconds == 0) {
                                ++GameScreen.skills[i].progress;
                            }
                            if (GameScreen.skills[i].elapsed == GameScreen.skills[i].ticks) {
                                GameScreen.skills[i].active = true;
                                if (i == 0) {
                                    GameScreen.hikariAnim.setState(0);
                                }
                            }
                        }
                    }
                }
                // keep the sub-second remainder so the timer does not drift
                newLastTick = GameScreen.nowTick - (GameScreen.nowTick - GameScreen.lastTick) % 1000L;
            }
            // Example: lastTick 10000 and now 11350 counts one second and sets lastTick to 11000,
            // carrying 350 ms into the next check.
            GameScreen.lastTick = newLastTick;
        }
    }
    
    /**
     * Moves the lead hero one Camera.step for the held key bits: 1 up, 2 down, 4 left, 8 right,
     * tested in that order so only one applies. Each direction runs the same chain and stops at
     * the first nonzero result: map blocking, actor contact, exits, then trigger rectangles. Actor
     * contact uses screen coordinates; the other checks use map coordinates. Afterwards followers
     * copy the move, or a triggered script starts.
     */
    private void moveHero(final int keys, final boolean retry) {
        int direction = -1;
        int result = 0;
        if ((keys & 0x1) != 0x0) {
            direction = 0;
            // Blocked means map 1, actor -1 or trigger wall 100. With retry, it tries a sidestep
            // right or left chosen by moveToggle, with retry off so it recurses only once. If the
            // sidestep is blocked as well, moveToggle flips so the next frame tries the other
            // side.
            if ((result = Camera.checkMove(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY - Camera.step)) == 1 || (result == 0 && (result = this.checkActorHit(GameScreen.heroes[0].screenX, GameScreen.heroes[0].screenY - Camera.step, 4)) == -1) || (result == 0 && (result = checkExits(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY - Camera.step)) == 1) || (result == 0 && (result = checkTriggerRects(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY - Camera.step)) == 100)) {
                if (retry) {
                    this.moveHero(this.moveToggle ? 8 : 4, false);
                    return;
                }
                this.moveToggle = !this.moveToggle;
                return;
            }
            if (result == 0) {
                // Movement stops at the top edge instead of going below 0. Crossing the screen
                // centre asks the camera to follow.
                GameScreen.heroes[0].moveBy(0, (GameScreen.heroes[0].posY > 0) ? -Camera.step : 0, 0);
                if (GameScreen.heroes[0].screenY < GameConfig.centerY) {
                    Camera.snapTo(0);
                }
            }
        }
        else if ((keys & 0x2) != 0x0) {
            direction = 1;
            if ((result = Camera.checkMove(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY + Camera.step)) == 1 || (result == 0 && (result = this.checkActorHit(GameScreen.heroes[0].screenX, GameScreen.heroes[0].screenY + Camera.step, 5)) == -1) || (result == 0 && (result = checkExits(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY + Camera.step)) == 1) || (result == 0 && (result = checkTriggerRects(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY + Camera.step)) == 100)) {
                if (retry) {
                    this.moveHero(this.moveToggle ? 8 : 4, false);
                    return;
                }
                this.moveToggle = !this.moveToggle;
                return;
            }
            if (result == 0) {
                // Movement stops at Camera.maxY, and crossing below the centre makes the camera
                // follow.
                GameScreen.heroes[0].moveBy(0, (GameScreen.heroes[0].posY < Camera.maxY) ? Camera.step : 0, 1);
                if (GameScreen.heroes[0].screenY > GameConfig.centerY) {
                    Camera.snapTo(1);
                }
            }
        }
        else if ((keys & 0x4) != 0x0) {
            direction = 2;
            // A blocked horizontal move sidesteps vertically instead, down or up by moveToggle.
            if ((result = Camera.checkMove(GameScreen.heroes[0].posX - Camera.step, GameScreen.heroes[0].posY)) == 1 || (result == 0 && (result = this.checkActorHit(GameScreen.heroes[0].screenX - Camera.step, GameScreen.heroes[0].screenY, 6)) == -1) || (result == 0 && (result = checkExits(GameScreen.heroes[0].posX - Camera.step, GameScreen.heroes[0].posY)) == 1) || (result == 0 && (result = checkTriggerRects(GameScreen.heroes[0].posX - Camera.step, GameScreen.heroes[0].posY)) == 100)) {
                if (retry) {
                    this.moveHero(this.moveToggle ? 1 : 2, false);
                    return;
                }
                this.moveToggle = !this.moveToggle;
                return;
            }
            if (result == 0) {
                // Movement stops at the left edge, and crossing left of centre makes the camera
                // follow.
                GameScreen.heroes[0].moveBy((GameScreen.heroes[0].posX > 0) ? -Camera.step : 0, 0, 2);
                if (GameScreen.heroes[0].screenX < GameConfig.centerX) {
                    Camera.snapTo(2);
                }
            }
        }
        else if ((keys & 0x8) != 0x0) {
            direction = 3;
            if ((result = Camera.checkMove(GameScreen.heroes[0].posX + Camera.step, GameScreen.heroes[0].posY)) == 1 || (result == 0 && (result = this.checkActorHit(GameScreen.heroes[0].screenX + Camera.step, GameScreen.heroes[0].screenY, 7)) == -1) || (result == 0 && (result = checkExits(GameScreen.heroes[0].posX + Camera.step, GameScreen.heroes[0].posY)) == 1) || (result == 0 && (result = checkTriggerRects(GameScreen.heroes[0].posX + Camera.step, GameScreen.heroes[0].posY)) == 100)) {
                if (retry) {
                    this.moveHero(this.moveToggle ? 1 : 2, false);
                    return;
                }
                this.moveToggle = !this.moveToggle;
                return;
            }
            if (result == 0) {
                // Movement stops at Camera.maxX, and crossing right of centre makes the camera
                // follow.
                GameScreen.heroes[0].moveBy((GameScreen.heroes[0].posX < Camera.maxX) ? Camera.step : 0, 0, 3);
                if (GameScreen.heroes[0].screenX > GameConfig.centerX) {
                    Camera.snapTo(3);
                }
            }
        }
        if (direction >= 0 && result == 0) {
            // each follower replays the recorded move of the hero in front of it
            for (int n = 1; n < GameScreen.heroes.length; ++n) {
                // A follower moves only once the hero ahead has a full history. It replays the
                // triple at that hero's moveIndex (x delta, y delta, direction), and its walk
                // state becomes direction + 8.
                if (GameScreen.heroes[n - 1].historyFull) {
                    if (GameScreen.heroes[n].state != GameScreen.heroes[n - 1].moveHistory[GameScreen.heroes[n - 1].moveIndex * 3 + 2] + 8) {
                        GameScreen.heroes[n].setState(GameScreen.heroes[n - 1].moveHistory[GameScreen.heroes[n - 1].moveIndex * 3 + 2] + 8);
                    }
                    GameScreen.heroes[n].moveBy(GameScreen.heroes[n - 1].moveHistory[GameScreen.heroes[n - 1].moveIndex * 3], GameScreen.heroes[n - 1].moveHistory[GameScreen.heroes[n - 1].moveIndex * 3 + 1], GameScreen.heroes[n - 1].moveHistory[GameScreen.heroes[n - 1].moveIndex * 3 + 2]);
                }
            }
            // States 8 to 11 are walking and 4 to 7 standing, one per direction; the state is only
            // set when it differs.
            if (GameScreen.heroes[0].state != direction + 8) {
                GameScreen.heroes[0].setState(direction + 8);
            }
        }
        else if (direction == -1) {
            // With no key held, every hero that is walking, or below state 4, is switched to the
            // standing state for its direction (state % 4 + 4).
            for (int n = 0; n < GameScreen.heroes.length; ++n) {
                if (GameScreen.heroes[n].state >= 8 || GameScreen.heroes[n].state < 4) {
                    GameScreen.heroes[n].setState(GameScreen.heroes[n].state % 4 + 4);
                }
            }
        }
        // A positive result is a trigger code. The party stops, the leader facing the move
        // direction, and Battle takes over in state 1. Flight ends, unless the trigger came from
        // opening a chest, in which case only attacking is cleared.
        if (result >= 1) {
            GameScreen.heroes[0].setState(direction + 4);
            for (int j = 1; j < GameScreen.heroes.length; ++j) {
                GameScreen.heroes[j].setState(GameScreen.heroes[j].state % 4 + 4);
            }
            Battle.startScript(result);
            GameScreen.screenState = 1;
            if (GameScreen.flying) {
                if (this.attacking) {
                    this.attacking = false;
                }
                else {
                    GameScreen.flying = false;
                }
            }
        }
        if (result >= 50) {
            Battle.startScript(result);
            GameScreen.screenState = 1;
            if (GameScreen.flying) {
                if (this.attacking) {
                    this.attacking = false;
                    return;
                }
                GameScreen.flying = false;
            }
        }
    }
    
    /**
     * One actor pass: refresh the visibility and animation of every actor, finish opening chests,
     * run the absorb animation, sort the draw order, then move enemies. It handles at most one
     * enemy touching the lead hero per call and returns right after it.
     */
    public static final void updateActors() {
        for (int i = 0; i < GameScreen.stageActors.length; ++i) {
            GameScreen.stageActors[i].updateVisibility();
            GameScreen.stageActors[i].advance();
        }
        for (int j = 0; j < GameScreen.chests.length; ++j) {
            // A chest opened in checkActorHit (state 1) moves to state 2 once isFinished reports
            // its animation done.
            if (GameScreen.chests[j].state == 1 && GameScreen.chests[j].isFinished()) {
                GameScreen.chests[j].setState(2);
            }
        }
        if (GameScreen.absorbing) {
            GameScreen.absorbAnim.advance();
            // At frame 10 of absorb state 0 the animation switches to state 1 and every active
            // enemy is marked alerted.
            if (GameScreen.absorbAnim.state == 0 && GameScreen.absorbAnim.frame == 10) {
                GameScreen.absorbAnim.setState(1);
                if (GameScreen.enemies != null && GameScreen.screenState == 0) {
                    for (int k = 0; k < GameScreen.enemies.length; ++k) {
                        if (GameScreen.enemies[k].active) {
                            GameScreen.enemies[k].alerted = true;
                        }
                    }
                }
            }
        }
        // sort actors by y (then depth) so nearer ones are drawn last
        for (int l = 1; l < GameScreen.stageActors.length; ++l) {
            int a = l;
            int b = l - 1;
            // Insertion sort: each actor moves toward the front while it is higher on screen, or
            // level with it but deeper. The loop stops when an index would go below 0. A list that
            // is nearly sorted from the previous frame needs few swaps.
            while (GameScreen.stageActors[a].screenY < GameScreen.stageActors[b].screenY || (GameScreen.stageActors[a].screenY == GameScreen.stageActors[b].screenY && GameScreen.stageActors[a].depth > GameScreen.stageActors[b].depth)) {
                final AnimationSprite swap = GameScreen.stageActors[a];
                GameScreen.stageActors[a] = GameScreen.stageActors[b];
                GameScreen.stageActors[b] = swap;
                if (--b < 0 || --a < 0) {
                    break;
                }
            }
        }
        if (GameScreen.enemies != null && GameScreen.screenState == 0) {
            for (int n = 0; n < GameScreen.enemies.length; ++n) {
                if (GameScreen.enemies[n].active) {
                    GameScreen.enemies[n].advance();
                    GameScreen.enemies[n].shift(0, 0);
                    // Contact while walking starts a random battle: the enemy is removed, its kind
                    // becomes the encounter group, and loading starts at step 0 for render and
                    // update to carry out.
                    if (GameScreen.collisionEnabled && GameScreen.enemies[n].hitTest(GameScreen.heroes[0].screenX, GameScreen.heroes[0].screenY)) {
                        if (!GameScreen.flying && !GameScreen.absorbing) {
                            GameScreen.enemies[n].active = false;
                            GameScreen.enemies[n].updateVisibility();
                            BattleScene.encounterGroup = GameScreen.enemies[n].kind;
                            GameScreen.loading = true;
                            GameScreen.loadStep = 0;
                            return;
                        }
                        // Absorbing: each contact except the last takes one interval off skill 0's
                        // elapsed time and recomputes progress, zeroing both if elapsed falls
                        // below 10. The last contact ends the absorb with a flash, empties the
                        // skill, stands the hero, stops shaking and sets the icon to state 1.
                        if (GameScreen.absorbing) {
                            if (GameScreen.absorbCount > 1) {
                                --GameScreen.absorbCount;
                                GameScreen.skills[0].elapsed -= GameScreen.skills[0].interval;
                                GameScreen.skills[0].progress = GameScreen.skills[0].elapsed / GameScreen.skills[0].seconds;
                                if (GameScreen.skills[0].elapsed < 10) {
                                    GameScreen.skills[0].elapsed = 0;
                                    GameScreen.skills[0].progress = 0;
                                }
                            }
                            else {
                                GameScreen.flashing = true;
                                GameScreen.skills[0].elapsed = 0;
                                GameScreen.skills[0].progress = 0;
                                System.out.println("吸完了");
                                GameScreen.absorbing = false;
                                GameScreen.absorbCount = 0;
                                GameScreen.heroes[0].setState(5);
                                Battle.shaking = false;
                                GameScreen.hikariAnim.setState(1);
                            }
                            // Rewards: dropCount item pairs are picked from Battle.absorbDrops,
                            // each adding expNext/divisor experience and 12 gold. With sceneLevel
                            // 25 the divisor is 8 + 2*8 = 24. Gold is multiplied by twice purchase
                            // slot 3 (at least 1) and divided by party size: 3 drops, slot 3 unset
                            // and 3 heroes give 36*1/3 = 12.
                            int dropCount = 0;
                            int roll;
                            if ((roll = GameUtil.randomBelow(100)) >= 500) {
                                if (roll < 10) {
                                    dropCount = 2;
                                }
                                else if (roll < 20) {
                                    dropCount = 3;
                                }
                            }
                            else {
                                dropCount = 3;
                            }
                            final int pairCount = Battle.absorbDrops.length / 2;
                            final int dropSize;
                            final byte[] drops = new byte[dropSize = dropCount * 2];
                            int exp = 0;
                            int money = 0;
                            for (int d = 0; d < dropSize; d += 2) {
                                final int pick = GameUtil.randomBelow(pairCount);
                                drops[d] = Battle.absorbDrops[pick * 2];
                                drops[d + 1] = Battle.absorbDrops[pick * 2 + 1];
                                final int divisor = 8 + GameScreen.sceneLevel / 10 * 8;
                                exp += GameScreen.heroes[0].expNext / divisor;
                                money += 12;
                            }
                            int multiplier;
                            if ((multiplier = Config.purchaseCounts[3] * 2) == 0) {
                                multiplier = 1;
                            }
                            final int share = money * multiplier / GameScreen.heroes.length;
                            GameMenu.gold += share;
                            // Two messages are queued. A new list starts them at y 0 and 20;
                            // otherwise they go 20 and 40 below the last message's current y, and
                            // all three parallel arrays are rebuilt together.
                            if (GameScreen.messages == null) {
                                GameScreen.messages = new String[2];
                                GameScreen.messageAges = new int[2];
                                GameScreen.messageY = new int[2];
                                GameScreen.messages[0] = "获得经验" + exp;
                                GameScreen.messages[1] = "获得金钱" + share;
                                GameScreen.messageAges[0] = 0;
                                GameScreen.messageAges[1] = 0;
                                GameScreen.messageY[0] = 0;
                                GameScreen.messageY[1] = 20;
                            }
                            else {
                                final String[] newMessages = new String[GameScreen.messages.length + 2];
                                final int[] newAges = new int[GameScreen.messages.length + 2];
                                final int[] newY = new int[GameScreen.messages.length + 2];
                                for (int m = 0; m < GameScreen.messages.length; ++m) {
                                    newMessages[m] = GameScreen.messages[m];
                                    newAges[m] = GameScreen.messageAges[m];
                                    newY[m] = GameScreen.messageY[m];
                                }
                                newMessages[newMessages.length - 2] = "获得经验" + exp;
                                newMessages[newMessages.length - 1] = "获得金钱" + share;
                                newAges[newMessages.length - 2] = 0;
                                newAges[newMessages.length - 1] = 0;
                                newY[newMessages.length - 2] = GameScreen.messageY[GameScreen.messageY.length - 1] + 20;
                                newY[newMessages.length - 1] = GameScreen.messageY[GameScreen.messageY.length - 1] + 40;
                                GameScreen.messages = newMessages;
                                GameScreen.messageAges = newAges;
                                GameScreen.messageY = newY;
                            }
                            // Every hero gets the full experience, not a share, and levels up as
                            // many times as levelUp allows.
                            for (int h = 0; h < GameScreen.heroes.length; ++h) {
                                GameScreen.heroes[h].exp += exp;
                                while (GameScreen.heroes[h].levelUp()) {}
                            }
                        }
                        else if (GameScreen.flying) {
                            // Flying contact: flight frames 8 to 23 restore mana and other frames
                            // restore health, 10 points either way. Every hero also gains 10 rage,
                            // and clampStats then keeps the stats within their limits.
                            final int restoreHp = (GameScreen.flightAnim.frame > 7 && GameScreen.flightAnim.frame < 24) ? 0 : 1;
                            final String text = (restoreHp != 0) ? "全队加血" : "全队加蓝";
                            if (GameScreen.messages == null) {
                                GameScreen.messages = new String[2];
                                GameScreen.messageAges = new int[2];
                                GameScreen.messageY = new int[2];
                                GameScreen.messages[0] = text + 10 + "点";
                                GameScreen.messages[1] = "全队加怒" + 10 + "点";
                                GameScreen.messageAges[0] = 0;
                                GameScreen.messageAges[1] = 0;
                                GameScreen.messageY[0] = 0;
                                GameScreen.messageY[1] = 20;
                            }
                            else {
                                final String[] newMessages = new String[GameScreen.messages.length + 2];
                                final int[] newAges = new int[GameScreen.messages.length + 2];
                                final int[] newY = new int[GameScreen.messages.length + 2];
                                for (int m = 0; m < GameScreen.messages.length; ++m) {
                                    newMessages[m] = GameScreen.messages[m];
                                    newAges[m] = GameScreen.messageAges[m];
                                    newY[m] = GameScreen.messageY[m];
                                }
                                newMessages[newMessages.length - 2] = text + 10 + "点";
                                // When messages are already showing and purchase slot 5 is set,
                                // there is a 2 in 100 chance that the second line gives one
                                // crystal instead of reporting rage.
                                if (Config.purchaseCounts[5] != 0) {
                                    if (GameUtil.randomBelow(100) < 2) {
                                        ++GameMenu.crystals;
                                        newMessages[newMessages.length - 1] = "获得晶魂X1";
                                    }
                                    else {
                                        newMessages[newMessages.length - 1] = "全队加怒" + 10 + "点";
                                    }
                                }
                                else {
                                    newMessages[newMessages.length - 1] = "全队加怒" + 10 + "点";
                                }
                                newAges[newMessages.length - 2] = 0;
                                newAges[newMessages.length - 1] = 0;
                                newY[newMessages.length - 2] = GameScreen.messageY[GameScreen.messageY.length - 1] + 20;
                                newY[newMessages.length - 1] = GameScreen.messageY[GameScreen.messageY.length - 1] + 40;
                                GameScreen.messages = newMessages;
                                GameScreen.messageAges = newAges;
                                GameScreen.messageY = newY;
                            }
                            for (int h = 0; h < GameScreen.heroes.length; ++h) {
                                if (restoreHp != 0) {
                                    GameScreen.heroes[h].hp += 10;
                                }
                                else {
                                    GameScreen.heroes[h].mp += 10;
                                }
                                GameScreen.heroes[h].rage += 10;
                                GameScreen.heroes[h].clampStats();
                            }
                        }
                        // Whatever the outcome, the enemy leaves the map. In flight, loadAnimation
                        // gets the current flight frame, and animating keeps the enemy drawn in
                        // render's flight branch.
                        GameScreen.enemies[n].active = false;
                        if (GameScreen.flying) {
                            GameScreen.enemies[n].animating = true;
                            GameScreen.enemies[n].loadAnimation(GameScreen.flightAnim.frame);
                        }
                        GameScreen.enemies[n].alerted = false;
                        GameScreen.enemies[n].updateVisibility();
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Finishes the given skill at once: elapsed and progress are set to ticks, and active and
     * repeating are switched on. For skill 0 the icon shows state 0.
     */
    public static void fillSkill(final int index) {
        GameScreen.skills[index].elapsed = GameScreen.skills[index].ticks;
        GameScreen.skills[index].progress = GameScreen.skills[index].ticks;
        GameScreen.skills[index].active = true;
        GameScreen.skills[index].repeating = true;
        if (index == 0) {
            GameScreen.hikariAnim.setState(0);
        }
    }
    
    /**
     * Tests the hero's box (11 pixels left and right, 10 above, 4 below the point) against each
     * exit rectangle in 24-pixel tiles, including the far tile. Tiles 2 to 3 span pixels 48 to 96,
     * so x 40 overlaps because 40+11 = 51. A matching flag triple sets scriptId and returns 2.
     * Otherwise the scene switch is made, to screen 11 for scene 0 or screen 4 for others, and the
     * scan continues.
     */
    private static int checkExits(final int x, final int y) {
        for (int i = 0; i < GameScreen.exitRects.length; ++i) {
            if (x + 11 >= GameScreen.exitRects[i][0] * 24 && x - 11 <= GameScreen.exitRects[i][2] * 24 + 24 && y + 4 >= GameScreen.exitRects[i][1] * 24 && y - 10 < GameScreen.exitRects[i][3] * 24 + 24) {
                for (int j = 0; j < GameScreen.exitTriggers[i].length; j += 3) {
                    if (GameScreen.missionFlags[GameScreen.exitTriggers[i][j]] == GameScreen.exitTriggers[i][j + 1]) {
                        Battle.scriptId = GameScreen.exitTriggers[i][j + 2];
                        return 2;
                    }
                }
                GameConfig.sceneId = GameScreen.exitRects[i][4];
                GameConfig.entrance = GameScreen.exitRects[i][5];
                if (GameConfig.sceneId == 0) {
                    GameMIDlet.canvas.switchScreen(11);
                    GameConfig.onWorldMap = true;
                }
                else {
                    GameMIDlet.canvas.switchScreen(4);
                }
            }
        }
        return 0;
    }
    
    /**
     * Column 4 decides how a rectangle fires. Mode 0 fires when the hero's box overlaps it and
     * mode 1 when it does not; both fire only on a matching flag triple, setting scriptId and
     * returning 2. Mode 2 makes it a wall that returns 100, which moveHero treats as blocked. The
     * first rectangle that fires wins, and with none the result is 0.
     */
    private static int checkTriggerRects(final int x, final int y) {
        for (int i = 0; i < GameScreen.triggerRects.length; ++i) {
            switch (GameScreen.triggerRects[i][4]) {
                case 0: {
                    if (x + 11 < GameScreen.triggerRects[i][0] * 24 || x - 11 > GameScreen.triggerRects[i][2] * 24 + 24 || y + 4 < GameScreen.triggerRects[i][1] * 24 || y - 10 >= GameScreen.triggerRects[i][3] * 24 + 24) {
                        continue;
                    }
                    for (int j = 0; j < GameScreen.rectTriggers[i].length; j += 3) {
                        if (GameScreen.missionFlags[GameScreen.rectTriggers[i][j]] == GameScreen.rectTriggers[i][j + 1]) {
                            Battle.scriptId = GameScreen.rectTriggers[i][j + 2];
                            return 2;
                        }
                    }
                    continue;
                }
                case 1: {
                    if (x + 11 >= GameScreen.triggerRects[i][0] * 24 && x - 11 <= GameScreen.triggerRects[i][2] * 24 + 24 && y + 4 >= GameScreen.triggerRects[i][1] * 24 && y - 10 < GameScreen.triggerRects[i][3] * 24 + 24) {
                        continue;
                    }
                    for (int k = 0; k < GameScreen.rectTriggers[i].length; k += 3) {
                        if (GameScreen.missionFlags[GameScreen.rectTriggers[i][k]] == GameScreen.rectTriggers[i][k + 1]) {
                            Battle.scriptId = GameScreen.rectTriggers[i][k + 2];
                            return 2;
                        }
                    }
                    continue;
                }
                case 2: {
                    if (x + 11 >= GameScreen.triggerRects[i][0] * 24 && x - 11 <= GameScreen.triggerRects[i][2] * 24 + 24 && y + 4 >= GameScreen.triggerRects[i][1] * 24 && y - 10 < GameScreen.triggerRects[i][3] * 24 + 24) {
                        return 100;
                    }
                    continue;
                }
            }
        }
        return 0;
    }
    
    /**
     * Tests six probe points around (x, y) against people first, then chests, and returns the
     * first trigger result, or 0 when nothing is touched. A person counts only if it is of type 1,
     * has layer bit 0x2, and is targetable and active. facing is the standing state, 4 to 7, the
     * hero turns to.
     */
    private int checkActorHit(final int x, final int y, final int facing) {
        for (int i = 0; i < GameScreen.people.length; ++i) {
            for (int j = 0; j < 12; j += 2) {
                if (GameScreen.people[i].type == 1 && (GameScreen.people[i].layer & 0x2) != 0x0 && GameScreen.people[i].targetable && GameScreen.people[i].active && GameScreen.people[i].hitTest(x + this.hitOffsets[j], y + this.hitOffsets[j + 1])) {
                    GameScreen.heroes[0].setState(facing);
                    final int hit = GameScreen.people[i].checkTrigger();
                    for (int k = 1; k < GameScreen.heroes.length; ++k) {
                        GameScreen.heroes[k].setState(GameScreen.heroes[k].state % 4 + 4);
                    }
                    // A person whose layer is exactly 4 and whose result is -1 keeps its facing.
                    // Others turn toward the hero: 4 becomes 5, 5 becomes 4, 6 becomes 7, and 7
                    // becomes 6.
                    if (GameScreen.people[i].layer == 4 && hit == -1) {
                        return hit;
                    }
                    GameScreen.people[i].setState((facing % 2 == 0) ? (facing + 1) : (facing - 1));
                    return hit;
                }
            }
        }
        for (int l = 0; l < GameScreen.chests.length; ++l) {
            for (int j = 0; j < 12; j += 2) {
                if (GameScreen.chests[l].hitTest(x + this.hitOffsets[j], y + this.hitOffsets[j + 1])) {
                    final int hit = GameScreen.chests[l].checkTrigger();
                    // Touching a chest whose flag is still 0 sets that flag to 10. A result other
                    // than -1 stands the party, opens the chest and sets attacking, which keeps
                    // flight on in moveHero.
                    if (GameScreen.missionFlags[GameScreen.chests[l].triggerData[0]] == 0) {
                        GameScreen.missionFlags[GameScreen.chests[l].triggerData[0]] = 10;
                    }
                    if (hit != -1) {
                        GameScreen.heroes[0].setState(facing);
                        for (int k = 1; k < GameScreen.heroes.length; ++k) {
                            GameScreen.heroes[k].setState(GameScreen.heroes[k].state % 4 + 4);
                        }
                        GameScreen.chests[l].setState(1);
                        this.attacking = true;
                    }
                    return hit;
                }
            }
        }
        return 0;
    }
    
    /**
     * Records the camera and the lead hero's position and state, plus new arrays holding the same
     * person and enemy objects. arraycopy copies references, so later changes to those objects
     * also appear in the snapshot.
     */
    private static void saveStageSnapshot() {
        GameScreen.savedCameraX = Camera.getX();
        GameScreen.savedCameraY = Camera.getY();
        GameScreen.savedHeroX = GameScreen.heroes[0].posX;
        GameScreen.savedHeroY = GameScreen.heroes[0].posY;
        GameScreen.savedHeroDir = GameScreen.heroes[0].state;
        GameScreen.savedPeople = new TriggerAnimation[GameScreen.people.length];
        System.arraycopy(GameScreen.people, 0, GameScreen.savedPeople, 0, GameScreen.people.length);
        GameScreen.savedEnemies = new Enemy[GameScreen.enemies.length];
        System.arraycopy(GameScreen.enemies, 0, GameScreen.savedEnemies, 0, GameScreen.enemies.length);
    }
    
    /**
     * Tears the stage down. It drops UI images and actors, releases Camera and Battle, plus the
     * battle scene when mode is 4 and the menu when one exists, resets any upgrade panel, unloads
     * weather, stops music, and returns the shared flags to their start values for the next stage.
     */
    public final void release() {
        GameScreen.sceneLevel = 0;
        for (int i = 0; i < GameScreen.uiImages.length; ++i) {
            GameScreen.uiImages[i] = null;
        }
        for (int j = 0; GameScreen.people != null && j < GameScreen.people.length; ++j) {
            GameScreen.people[j].dispose();
            GameScreen.people[j] = null;
        }
        GameScreen.people = null;
        for (int k = 0; GameScreen.chests != null && k < GameScreen.chests.length; ++k) {
            GameScreen.chests[k].dispose();
            GameScreen.chests[k] = null;
        }
        GameScreen.chests = null;
        for (int l = 0; GameScreen.enemies != null && l < GameScreen.enemies.length; ++l) {
            GameScreen.enemies[l].dispose();
            GameScreen.enemies[l] = null;
        }
        GameScreen.enemies = null;
        for (int m = 0; GameScreen.stageActors != null && m < GameScreen.stageActors.length; ++m) {
            GameScreen.stageActors[m] = null;
        }
        GameScreen.stageActors = null;
        // Clearing stops at the first null entry; the array is dropped either way.
        for (int n = 0; GameScreen.nonHeroActors != null && n < GameScreen.nonHeroActors.length && GameScreen.nonHeroActors[n] != null; ++n) {
            GameScreen.nonHeroActors[n] = null;
        }
        GameScreen.nonHeroActors = null;
        Camera.release();
        if (GameScreen.screenMode == 4) {
            this.battleScene.release();
        }
        Battle.release();
        if (this.gameMenu != null) {
            this.gameMenu.release();
        }
        if (this.upgradePanel != null) {
            this.upgradePanel.reset();
        }
        // Must run before weatherType is zeroed, so unloadStage frees the data for the current
        // weather.
        unloadStage(GameScreen.weatherType);
        GameScreen.weatherType = 0;
        this.releaseOverlay();
        GameConfig.music.stop();
        GameScreen.collisionEnabled = true;
        GameScreen.screenState = 0;
        GameScreen.screenMode = 0;
        GameScreen.loading = false;
        GameScreen.loadStep = 0;
        GameScreen.weatherType = 0;
        this.bannerTimer = 0;
        this.bannerImage = null;
        GameScreen.menuOpen = false;
        GameScreen.paused = false;
        GameScreen.backgroundColor = -1;
        GameScreen.flashing = false;
        GameScreen.flashPhase = 0;
    }
    
    /**
     * Reads the item table: a short count, then for each item a name, two strings joined into one
     * description, and seven shorts. Any read failure, including a missing resource, is only
     * logged, and later rows stay empty.
     */
    private static void loadExpressions() {
        final DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/scene/XExpre.sys"));
        try {
            final short count = in.readShort();
            System.out.println("物品" + count + "个");
            GameScreen.itemStats = null;
            GameScreen.itemInfo = null;
            GameScreen.itemStats = new short[count][7];
            GameScreen.itemInfo = new String[count][2];
            for (int i = 0; i < GameScreen.itemStats.length; ++i) {
                GameScreen.itemInfo[i][0] = in.readUTF();
                GameScreen.itemInfo[i][1] = in.readUTF() + "。" + in.readUTF();
                GameScreen.itemStats[i][0] = in.readShort();
                GameScreen.itemStats[i][1] = in.readShort();
                GameScreen.itemStats[i][2] = in.readShort();
                GameScreen.itemStats[i][3] = in.readShort();
                GameScreen.itemStats[i][4] = in.readShort();
                GameScreen.itemStats[i][5] = in.readShort();
                GameScreen.itemStats[i][6] = in.readShort();
            }
            System.out.println("-------------------------Expression load over!------------------------->>>OK");
        }
        catch (Exception ex) {
            System.out.println("Expression init Error:at GameScreen static block");
        }
        finally {
            try {
                in.close();
            }
            catch (Exception ex2) {
                System.out.println("Expression init Error:at GameScreen static block");
            }
        }
    }
    
    /**
     * Resets mission flags from the bundled mission file, an unsigned byte count then one byte per
     * flag, and sets the active task list to empty. Failures are only logged.
     */
    public static void loadMissions() {
        final DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/scene/XMission.sys"));
        try {
            final int count = in.readUnsignedByte();
            System.out.println("任务个数 " + count);
            GameScreen.missionFlags = null;
            GameScreen.missionFlags = new byte[count];
            for (int i = 0; i < count; ++i) {
                GameScreen.missionFlags[i] = in.readByte();
            }
            GameMenu.taskIds = null;
            GameMenu.taskIds = new byte[0];
        }
        catch (Exception ex) {
            System.out.println("Mission init Error:at GameScreen static block");
        }
        finally {
            try {
                in.close();
            }
            catch (Exception ex2) {
                System.out.println("Mission init Error:at GameScreen static block");
            }
        }
    }
    
    /**
     * Reads mission names only if they are not loaded yet: a short count, then UTF names, with a
     * matching missionDone array set all false.
     */
    private static void loadMissionList() {
        if (GameScreen.missionNames == null) {
            final DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/scene/XMissionList.sys"));
            try {
                final short count;
                GameScreen.missionNames = new String[count = in.readShort()];
                GameScreen.missionDone = new boolean[count];
                for (int i = 0; i < count; ++i) {
                    GameScreen.missionNames[i] = in.readUTF();
                    GameScreen.missionDone[i] = false;
                }
                System.out.println("-------------------------MissionList load over!-------------------->>>OK");
            }
            catch (Exception ex) {
                System.out.println("MissionList init Error:at GameScreen static block");
            }
            finally {
                try {
                    in.close();
                }
                catch (Exception ex2) {
                    System.out.println("MissionList init Error:at GameScreen static block");
                }
            }
        }
    }
    
    /**
     * Reads monster entries only if they are not loaded yet. For each entry: twelve stats (the
     * first an int, the rest shorts), a count of move pairs followed by those pairs (or two shorts
     * read and ignored when the count is zero), a name, then a point count with two shorts per
     * point. Failures print the exception.
     */
    private static void loadBugbears() {
        if (GameScreen.bugbearStats == null) {
            final DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/scene/XBugbear.sys"));
            try {
                final short count = in.readShort();
                System.out.println("一共" + count + "条");
                GameScreen.bugbearStats = new int[count][12];
                GameScreen.bugbearMoves = new int[count][];
                GameScreen.bugbearNames = new String[count];
                GameScreen.bugbearPaths = new int[count][][];
                for (int n = 0; n < count; ++n) {
                    for (int s = 0; s < 12; ++s) {
                        GameScreen.bugbearStats[n][s] = ((s == 0) ? in.readInt() : in.readShort());
                    }
                    final short moveCount = in.readShort();
                    GameScreen.bugbearMoves[n] = new int[moveCount * 2];
                    if (moveCount == 0) {
                        in.readShort();
                        in.readShort();
                    }
                    else {
                        for (int j = 0; j < GameScreen.bugbearMoves[n].length; ++j) {
                            GameScreen.bugbearMoves[n][j] = in.readShort();
                        }
                    }
                    GameScreen.bugbearNames[n] = in.readUTF();
                    final short pathCount = in.readShort();
                    GameScreen.bugbearPaths[n] = new int[pathCount][2];
                    for (int k = 0; k < pathCount; ++k) {
                        GameScreen.bugbearPaths[n][k][0] = in.readShort();
                        GameScreen.bugbearPaths[n][k][1] = in.readShort();
                    }
                }
                System.out.println("-------------------------Bugbear load over!-------------------->>>OK");
            }
            catch (Exception ex) {
                System.out.println("Bugbear init Error:at GameScreen static block");
                System.out.println(ex);
            }
            finally {
                try {
                    in.close();
                }
                catch (Exception ex2) {
                    System.out.println("Bugbear init Error:at GameScreen static block");
                    System.out.println(ex2);
                }
            }
        }
    }
}
