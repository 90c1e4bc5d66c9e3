/*
 * Runs the game's main loop on its own thread and serves as the full-screen canvas that every
 * screen draws into. Key and pointer events are stored in the static lastKey/keyPending pair, and
 * run delivers them at most once per frame. After that, run updates the current screen and paints
 * synchronously through flushFrame. The static currentScreen is the one screen that receives keys,
 * updates and paint calls; switchScreen puts the loading screen in its place and keeps the
 * outgoing and requested screens in previousScreen and nextScreen. Hiding the canvas pauses the
 * game and its music, and on a paused canvas only the up key restarts them.
 */
package unnamed;

import controller.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Shared by every screen; run, paint and the key handlers all go through this reference, so it
     * must be non-null before the game thread starts.
     */
    public static Screen currentScreen = null;
    public static Screen nextScreen = null;
    public static Screen previousScreen = null;
    public Screen loadingScreen = null;
    private Thread gameThread = null;
    /**
     * Target frame length in milliseconds; run sleeps off whatever part of it the frame did not
     * use.
     */
    private int frameDelayMs = 80;
    private boolean running = false;
    private GameMIDlet midlet = null;
    /**
     * Cleared by paint while it draws and set again when it finishes; run only handles input,
     * updates and repaints while it is true.
     */
    private boolean rendering = true;
    /**
     * Starts true, so the first frame delivers lastKey 0. After that, true means a key is waiting
     * for run, and further presses are dropped until that frame consumes it.
     */
    public static boolean keyPending = true;
    public long frameTimeMs = 0;
    public static int lastKey = 0;
    private boolean hidden = false;
    /**
     * False means paused: the screen stops updating and paint draws the resume prompt over it.
     */
    private boolean active = true;
    /**
     * Receives keys and draws its menu in place of the current screen while GameConfig.debugLog is
     * set.
     */
    public static Config gameData = new Config();

    public GameCanvas(GameMIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        // The loading screen is built first so that switchScreen can always fall back on it.
        this.loadingScreen = new LoadingScene(this);
        currentScreen = new MusicPromptScreen(this);
        currentScreen.init();
        // The thread starts only after currentScreen is initialised, so the first frame never sees
        // a null screen.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    private static void drawCurrent(Graphics g) {
        g.setFont(GameUtil.font);
        currentScreen.render(g);
    }

    private static void updateCurrent() {
        currentScreen.update();
    }

    /**
     * Records at most one key per frame. On a paused canvas a key is recorded only when debug
     * logging is on and no key is waiting; otherwise the press can only resume the game.
     */
    public final void keyPressed(int keyCode) {
        if (!this.active) {
            // While paused only "up" resumes the game
            if (keyCode == -1) {
                this.active = true;
                if (GameConfig.musicOn) {
                    // A loop count of -1 makes the player repeat until it is stopped.
                    GameConfig.music.setLoopCount(-1);
                    GameConfig.music.play();
                }
            }
            if (!GameConfig.debugLog || keyPending) {
                return;
            }
        } else if (keyPending) {
            return;
        }
        KeyMapper.onKeyPressed(keyCode);
        lastKey = keyCode;
        keyPending = true;
    }

    /**
     * Releases are forwarded at once rather than once per frame, and are ignored while the canvas
     * is hidden.
     */
    public final void keyReleased(int keyCode) {
        if (!this.hidden) {
            KeyMapper.onKeyReleased(keyCode);
            currentScreen.onKeyReleased(keyCode);
        }
    }

    /**
     * The loading screen takes over immediately; the requested screen is only created here and
     * left in nextScreen.
     */
    public final void switchScreen(int screenId) {
        this.loadingScreen.init();
        previousScreen = currentScreen;
        currentScreen = this.loadingScreen;
        nextScreen = createScreen(screenId);
    }

    /**
     * Ids 3 and 9 both give the main menu. An id with no case, such as 2, returns the loading
     * screen itself, so nextScreen then equals currentScreen.
     */
    private Screen createScreen(int screenId) {
        switch (screenId) {
            case 1:
                return new MusicPromptScreen(this);
            case 3:
            case 9:
                return new MainMenuScreen(this);
            case 4:
                return new GameScreen(this);
            case 7:
                return new OptionsScreen(this);
            case 10:
                return new CutsceneScreen(this);
            case 11:
                return new WorldMapScene(this);
            case 12:
                return new HelpScreen(this);
            default:
                return this.loadingScreen;
        }
    }

    /**
     * Only clears hidden; the game stays paused until the up key resumes it.
     */
    public final void showNotify() {
        this.hidden = false;
    }

    public final void hideNotify() {
        // The guard keeps repeated hide notifications from stopping the music again.
        if (this.hidden) {
            return;
        }
        this.hidden = true;
        this.active = false;
        // Clearing the held key keeps a key that was down when the canvas was hidden from staying
        // pressed.
        KeyMapper.pressedKey = 0;
        if (GameConfig.musicOn) {
            GameConfig.music.stop();
        }
    }

    public final void run() {
        this.running = true;
        while (this.running) {
            long frameStart = System.currentTimeMillis();
            if (!this.hidden) {
                // Skipped while paint is still running, so input and updates never overlap a frame
                // being drawn.
                if (this.rendering) {
                    if (keyPending) {
                        if (GameConfig.debugLog) {
                            gameData.handleKey(KeyMapper.mapKey(lastKey));
                        } else {
                            currentScreen.onKey(KeyMapper.mapKey(lastKey));
                        }
                        keyPending = false;
                    }
                    // A paused canvas still repaints each frame, so the resume prompt stays on
                    // screen.
                    if (this.active && !GameConfig.debugLog) {
                        updateCurrent();
                    }
                    flushFrame();
                }
                // Measured only while visible; when the canvas is hidden, the last measured time
                // still shortens the sleep.
                this.frameTimeMs = System.currentTimeMillis() - frameStart;
            }
            // With the 80 ms target, a frame that took 30 ms sleeps 50 ms, while one that took 90
            // ms does not sleep at all.
            if (this.frameDelayMs - this.frameTimeMs > 0) {
                try {
                    Thread.sleep(this.frameDelayMs - this.frameTimeMs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after stop clears running; the loop finishes its current frame first.
        this.midlet.notifyDestroyed();
    }

    public final void stop() {
        this.running = false;
    }

    /**
     * serviceRepaints blocks until paint has run, so each frame is fully drawn before run measures
     * its time.
     */
    private void flushFrame() {
        repaint(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        serviceRepaints();
    }

    public final void paint(Graphics g) {
        this.rendering = false;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Debug mode replaces the screen with the config menu and returns early, restoring the
        // rendering flag itself.
        if (GameConfig.debugLog) {
            gameData.drawMenu(g);
            this.rendering = true;
            return;
        }
        drawCurrent(g);
        // When paused, the screen just drawn is blanked again and replaced by a centred box asking
        // the player to press up to continue. Anchor 17 is TOP|HCENTER, so the text is centred on
        // centerX.
        if (!this.active) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtil.drawBox(g, 7517, 42, 42495, 5132453, GameConfig.centerX - 80, GameConfig.centerY - 15, 160, 30);
            g.setFont(GameUtil.font);
            g.setColor(14531413);
            g.drawString("按方向键上继续", GameConfig.centerX, GameConfig.centerY - 10, 17);
        }
        this.rendering = true;
    }

    private void launchUrl(String url) {
        try {
            this.midlet.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one of three fixed links chosen by index, each ending with the term from
     * GameMIDlet.sms, and hands it to the platform.
     */
    public final void openAdUrl(int adIndex) {
        String url = "";
        switch (adIndex) {
            case 0:
                url = "http://portal.example/g/s?aid=g_cp_adver&series=" + GameMIDlet.sms.getTerm();
                break;
            case 1:
                url = "http://portal.example/g/s?cid=gamejx&aid=g_downApp&resId=RES_ID_PLACEHOLDER_1&chargeMethod=S&feeType=F&series=" + GameMIDlet.sms.getTerm();
                break;
            case 2:
                url = "http://portal.example/g/s?cid=gamejx&aid=g_downApp&resId=RES_ID_PLACEHOLDER_2&chargeMethod=S&feeType=F&series=" + GameMIDlet.sms.getTerm();
                break;
        }
        launchUrl(url);
    }

    /**
     * Taps in three corner areas act as keys: bottom-left 50 by 60 gives -6, bottom-right gives -7
     * and top-right 50 by 50 gives KEY_NUM1; other taps do nothing. For example, on a 240 by 320
     * screen a tap at (20, 300) has x under 50 and y over 260, so it presses -6.
     */
    public final void pointerPressed(int x, int y) {
        if (x < 50 && y > GameConfig.screenHeight - 60) {
            keyPressed(-6);
        } else if (x > GameConfig.screenWidth - 50 && y > GameConfig.screenHeight - 60) {
            keyPressed(-7);
        } else if (x > GameConfig.screenWidth - 50 && y < 50) {
            keyPressed(KEY_NUM1);
        }
    }

    /**
     * Uses the same corner areas as pointerPressed, so each press is paired with its release.
     */
    public final void pointerReleased(int x, int y) {
        if (x < 50 && y > GameConfig.screenHeight - 60) {
            keyReleased(-6);
        } else if (x > GameConfig.screenWidth - 50 && y > GameConfig.screenHeight - 60) {
            keyReleased(-7);
        } else if (x > GameConfig.screenWidth - 50 && y < 50) {
            keyReleased(KEY_NUM1);
        }
    }
}
