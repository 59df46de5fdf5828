/*
 * Runs the game's main loop and screen flow on a full-screen canvas. A thread started from
 * showNotify measures frameDelta, updates the gameplay screen in state 16 and requests a repaint.
 * paint draws whatever the current state shows and then clears frameReady, so each update is
 * paired with exactly one paint. State codes select the screen, and each is entered through
 * setScreenState: 65 language choice, 66 sound choice, 64 logo, 32 menu, 128 a one-second message,
 * 16 gameplay. Key, pointer and ZeeBridge button input all become action bits in the static
 * keyMask, which other classes poll through isKeyHeld, consumeKey and releaseKey.
 */
package src;

import com.hellomoto.fullscreen.FullCn;
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCn implements Runnable, CommandListener, ZeeButton {
    /**
     * Created lazily on the first showNotify that is not paused, and never recreated afterwards.
     */
    private Thread thread = null;
    private MainMIDlet midlet;
    private GameScreen currentScreen;
    private MenuScreen menuScreen;
    private long lastFrameTime;
    /**
     * Milliseconds between the last two loop updates; it is static so it can also be handed to
     * menuScreen.draw. It starts at 1 so the first sleep computation has a value.
     */
    private static int frameDelta = 1;
    private boolean paused;
    private boolean stopped;
    /**
     * Handshake between run and paint: run sets it after an update, paint clears it after drawing,
     * and run does not update again until it has been cleared.
     */
    private boolean frameReady;
    /**
     * One of 16, 32, 64, 65, 66 or 128. The 0x40 bit groups the startup screens 64 to 66 in both
     * paint and setScreenState.
     */
    private int state;
    /**
     * Start time for the timers of states 128 and 64. For the logo it is set on the paint that
     * loads the image, not in setScreenState.
     */
    private long stateStartTime;
    private Image logoImage;
    private static Image softKeyImage;
    public static Graphics currentGraphics;
    /**
     * Holds the last key code from 65 to 122 pressed outside gameplay, and 0 for any other key.
     */
    public static int lastKeyChar = 0;
    /**
     * Counts progress through the cheat key sequence in KEYPRESSED; any key that breaks the
     * sequence resets it to 0.
     */
    private static int cheatStep;
    /**
     * Highlighted row on the language screen (0 to 5) and the sound screen (0 or 1). It is reset
     * to 0 between those screens.
     */
    private static int selectedOption;
    /**
     * Set by showNotify for some GameScreen states. The next painted frame then calls
     * GameScreen.restore and forces GameScreen state 1.
     */
    private static boolean resumePending = false;
    private static String logoName = "LOGO";
    public static ZeeBridge zeeBridge;
    /**
     * Set only at the moment the bridge is created in the constructor.
     */
    public static long zeeInitTime;
    /**
     * Bitmask of the action bits currently held. Bits 64 and 128 replace the whole mask when
     * pressed, while all other bits are ORed in.
     */
    public static int keyMask;

    /**
     * The run loop only checks this at the top of each pass, so it exits after the current sleep
     * finishes.
     */
    public final void stop() {
        stopped = true;
    }

    /**
     * Reads the optional version and default-lang properties. If default-lang fails to parse,
     * language falls back to -1.
     */
    public GameCanvas(MainMIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        try {
            if (midlet.getAppProperty("MIDlet-Version") != null) {
                GameUtils.version = midlet.getAppProperty("MIDlet-Version");
            }
        }
        catch (Exception ex) {
        }
        try {
            if (midlet.getAppProperty("default-lang") != null) {
                GameUtils.language = (byte) Integer.parseInt(midlet.getAppProperty("default-lang"));
            }
        }
        catch (Exception ex) {
            GameUtils.language = -1;
        }
        zeeBridge = null;
        try {
            // Class.forName throws rather than returning null when the Bluetooth API is absent,
            // and catching Throwable also covers a missing handler class. Either way the bridge
            // stays null and buttons are never delivered.
            if (Class.forName("javax.bluetooth.LocalDevice") != null) {
                zeeBridge = (ZeeBridge) Class.forName("zeehandler.ZeeHandler").newInstance();
                zeeInitTime = System.currentTimeMillis();
                zeeBridge.addZeeButton(this);
            }
        }
        catch (Throwable throwable) {
            zeeBridge = null;
        }
        try {
            // A failure here is only logged; construction continues with whatever GameUtils
            // managed to set up.
            GameUtils.initialize(this);
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error on Utils.initialize()");
        }
        GameUtils.setTextStyle(0);
        MenuScreen.resources = new ResourceSet("MENU");
        softKeyImage = GameUtils.loadImage("CMND", 0);
        // Called directly so that the GameUtils size fields are filled before any state is drawn
        // or any layout is computed from them.
        sizeChanged(getWidth(), getHeight());
        selectedOption = 0;
        // The language screen appears only on a first launch that has no language from
        // default-lang; every other start goes straight to the sound prompt.
        if (GameUtils.firstLaunch && GameUtils.language < 0) {
            setScreenState(65);
        }
        else {
            setScreenState(66);
        }
    }

    /**
     * Sounds are released and settings saved before the loop is stopped and the MIDlet destroyed,
     * so nothing is lost when the application exits.
     */
    public final void quit() {
        GameUtils.releaseSounds();
        GameUtils.saveSettings();
        GameUtils.cachedData = null;
        stopped = true;
        midlet.destroyApp(false);
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Derives the centre and fraction fields by shifts. For example, 240x320 gives centerX 120,
     * centerY 160, quarterY 80, eighthX 30 and eighthHeight 40.
     */
    protected final void sizeChanged(int w, int h) {
        GameUtils.width = w;
        GameUtils.canvasWidth = w;
        GameUtils.height = h;
        GameUtils.canvasHeight = h;
        GameUtils.centerX = GameUtils.halfWidth = GameUtils.width >> 1;
        GameUtils.centerY = GameUtils.halfHeight = GameUtils.height >> 1;
        GameUtils.quarterY = GameUtils.quarterHeight = GameUtils.height >> 2;
        GameUtils.eighthX = GameUtils.eighthWidth = GameUtils.width >> 3;
        GameUtils.eighthHeight = GameUtils.height >> 3;
    }

    /**
     * The 300 ms sleep runs before anything else. A canvas that is still paused only returns,
     * because a key press is what resumes it, through KEYPRESSED.
     */
    protected final void showNotify() {
        try {
            Thread.sleep(300L);
        }
        catch (Exception ex) {
        }
        if (this.paused) {
            return;
        }
        if (!this.paused) {
            if (this.thread == null) {
                this.thread = new Thread(this);
                this.thread.start();
            }
            else {
                repaint();
            }
        }
        // Resetting the timestamp keeps the first frameDelta after showing from including all the
        // time spent hidden.
        this.lastFrameTime = System.currentTimeMillis();
        // Music tracks 1 to 6 are restarted looping only when settings[1] is nonzero and
        // GameScreen is not in state 1.
        if (GameUtils.settings[1] != 0 && GameScreen.stateCurrent != 1 && GameUtils.currentTrack > 0 && GameUtils.currentTrack < 7) {
            GameUtils.playSound(GameUtils.currentTrack, true);
        }
        // Clearing frameReady lets the loop produce a fresh update straight away rather than
        // waiting for a stale paint.
        this.frameReady = false;
        System.gc();
        // For these four GameScreen states, the next painted frame restores the game and switches
        // it to state 1.
        if (GameScreen.stateCurrent == 0 || GameScreen.stateCurrent == 8 || GameScreen.stateCurrent == 7 || GameScreen.stateCurrent == 1) {
            System.out.println("Game.state_current = " + GameScreen.stateCurrent);
            resumePending = true;
        }
    }

    /**
     * If not already paused, this calls pause(), which sets paused before calling back here, so
     * the second call skips this branch and the recursion ends. The repaint then shows the pause
     * text at once.
     */
    protected final void hideNotify() {
        if (!this.paused) {
            this.pause();
            this.repaint();
            this.serviceRepaints();
        }
        GameUtils.stopSound();
        // Clearing the mask drops keys whose release events may never arrive while the canvas is
        // hidden.
        keyMask = 0;
    }

    public final void pause() {
        // This must be set before hideNotify is called, otherwise the two methods would call each
        // other without end.
        this.paused = true;
        GameUtils.stopSound();
        this.hideNotify();
    }

    public final void run() {
        try {
            while (!stopped) {
                final long currentTimeMillis = System.currentTimeMillis();
                // Updates only after paint has consumed the previous frame; until then the loop
                // just sleeps.
                if (!this.frameReady) {
                    frameDelta = (int) (currentTimeMillis - this.lastFrameTime);
                    this.lastFrameTime = currentTimeMillis;
                    // Only gameplay advances with the frame time. All other states are driven from
                    // paint using wall-clock checks.
                    if (!this.paused && this.state == 16) {
                        this.currentScreen.update(frameDelta);
                    }
                    GameUtils.tick();
                    this.frameReady = true;
                    this.repaint();
                    this.serviceRepaints();
                }
                Thread.yield();
                try {
                    // Aims for about 40 ms per frame. A 25 ms delta sleeps 15 ms; a delta of 37 or
                    // more sleeps only 3 ms so slow frames are not slowed further.
                    if (frameDelta < 37) {
                        Thread.sleep(40 - frameDelta);
                        continue;
                    }
                    Thread.sleep(3L);
                }
                catch (InterruptedException ex) {
                }
            }
        }
        catch (Exception ex2) {}
    }

    /**
     * The Graphics is published in currentGraphics for the length of this call and set back to
     * null on every exit path.
     */
    public final synchronized void paint(final Graphics gfx) {
        GameCanvas.currentGraphics = gfx;
        if (gfx == null) {
            return;
        }
        try {
            // While paused, only the pause text box is drawn and frameReady is left set, so the
            // run loop performs no further updates.
            if (this.paused) {
                GameUtils.clearScreen(0);
                GameUtils.setTextStyle(GameUtils.highlightStyle);
                GameUtils.drawTextBox(GameUtils.getText(85), 0, GameUtils.centerY, GameUtils.canvasWidth, GameUtils.centerY, 0, 1);
                GameUtils.setTextStyle(GameUtils.normalStyle);
                GameCanvas.currentGraphics = null;
                return;
            }
            if (this.frameReady) {
                if (this.state == 128) {
                    GameUtils.setTextStyle(0);
                    GameUtils.drawText(GameUtils.getText(61), GameUtils.centerX, GameUtils.centerY - (GameUtils.lineHeight >> 1), 1);
                    GameUtils.setTextStyle(GameUtils.normalStyle);
                    // After more than one second of this message, gameplay starts; the check
                    // happens only when a frame is painted.
                    if (System.currentTimeMillis() - this.stateStartTime > 1000L) {
                        this.setScreenState(16);
                    }
                }
                else {
                    // Done before drawing the gameplay screen, so the restored state is what is
                    // shown on this frame.
                    if (resumePending) {
                        GameScreen.restore(GameCanvas.currentGraphics, 0);
                        if (GameScreen.stateCurrent != 1) {
                            GameScreen.setState(1);
                        }
                        resumePending = false;
                    }
                    if (this.state == 16) {
                        this.currentScreen.draw(gfx);
                    }
                    else if (this.state == 32) {
                        this.menuScreen.draw(gfx, frameDelta);
                    }
                    else if ((this.state & 0x40) != 0x0) {
                        GameUtils.setTextStyle(GameUtils.highlightStyle);
                        if (this.state == 64) {
                            GameUtils.clearScreen(0);
                            // The image is loaded and the 3.7 s timer started on the first logo
                            // paint, so slow loading does not shorten the display time.
                            if (this.logoImage == null) {
                                this.logoImage = GameUtils.loadImage(logoName, 0);
                                this.stateStartTime = System.currentTimeMillis();
                            }
                            gfx.drawImage(this.logoImage, GameUtils.halfWidth - (this.logoImage.getWidth() >> 1), GameUtils.halfHeight - (this.logoImage.getHeight() >> 1), 0);
                            if (System.currentTimeMillis() - this.stateStartTime > 3700L) {
                                // The image reference is dropped before the menu is built so its
                                // memory can be reclaimed.
                                this.logoImage = null;
                                this.setScreenState(32);
                                if (!GameUtils.isSoundPlaying(1) && GameUtils.settings[1] != 0) {
                                    GameUtils.playSound(1, true);
                                }
                            }
                        }
                        else if (this.state == 65) {
                            if (GameUtils.firstLaunch) {
                                // Either confirm bit works. KEYPRESSED already turns 64 into 32 on
                                // this screen, so 32 is the usual case.
                                if (isKeyHeld(32) || isKeyHeld(64)) {
                                    GameUtils.setLanguage(selectedOption);
                                    GameUtils.saveSettings();
                                    GameCanvas.keyMask = 0;
                                    selectedOption = 0;
                                    this.setScreenState(66);
                                }
                                else {
                                    GameUtils.clearScreen(0);
                                    for (int row = 0; row < 6; ++row) {
                                        // Six rows are centred on centerY. With lineHeight 12 and
                                        // centerY 160, row 0 is drawn at 124 and row 5 at 184; the
                                        // selected row is wrapped in angle brackets.
                                        GameUtils.drawText(((selectedOption == row) ? "<" : "") + GameUtils.getText(row + 44) + ((selectedOption == row) ? ">" : ""), GameUtils.centerX, GameUtils.centerY - 6 * GameUtils.lineHeight / 2 + row * GameUtils.lineHeight, 1);
                                    }
                                    drawSoftKeys(gfx, 5, -1);
                                }
                            }
                        }
                        else if (this.state == 66) {
                            // Confirming either option clears firstLaunch and goes on to the logo.
                            if (isKeyHeld(32) || isKeyHeld(64)) {
                                GameCanvas.keyMask = 0;
                                GameUtils.firstLaunch = false;
                                if (selectedOption == 0) {
                                    // settings[1] is the flag checked elsewhere in this class
                                    // before music is started: option 0 stores 1 and option 1
                                    // stores 0.
                                    GameUtils.settings[1] = 1;
                                    GameUtils.saveSettings();
                                    this.setScreenState(64);
                                }
                                else {
                                    GameUtils.settings[1] = 0;
                                    GameUtils.saveSettings();
                                    this.setScreenState(64);
                                }
                            }
                            else {
                                GameUtils.clearScreen(0);
                                GameUtils.drawText(((selectedOption == 0) ? "<" : "") + GameUtils.getText(108) + ((selectedOption == 0) ? ">" : ""), GameUtils.centerX, GameUtils.centerY - 10, 1);
                                GameUtils.drawText(((selectedOption == 1) ? "<" : "") + GameUtils.getText(107) + ((selectedOption == 1) ? ">" : ""), GameUtils.centerX, GameUtils.centerY + 10, 1);
                                drawSoftKeys(gfx, 5, -1);
                            }
                        }
                        else {
                            GameUtils.setTextStyle(GameUtils.highlightStyle);
                        }
                    }
                }
                // Clearing the flag here hands control back to the run loop for the next update.
                this.frameReady = false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        GameCanvas.currentGraphics = null;
    }

    /**
     * Releases the previous screen's resources for the new state, then stores the state and clears
     * frameReady so the next loop pass produces a new frame.
     */
    public final void setScreenState(final int state) {
        // The menu is disposed and memory collected before the game screen is created, so both are
        // never held together.
        if (state == 16) {
            GameUtils.stopSound();
            if (this.menuScreen != null) {
                this.menuScreen.dispose();
                this.menuScreen = null;
            }
            System.gc();
            this.currentScreen = GameScreen.create(this);
        }
        else if (state == 32) {
            this.currentScreen = null;
            System.gc();
            if (this.menuScreen == null) {
                this.menuScreen = new MenuScreen(this);
            }
            GameUtils.menuLocked = false;
            GameUtils.menuSelection = -1;
            // End state 2 opens page 7 when the last score ranks, otherwise page 8, and in both
            // cases turns off the menu transition. End state 1 opens page 8, and anything else
            // opens page 0.
            if (GameUtils.gameEndState == 2) {
                if (GameUtils.highScoreRank(GameUtils.lastScore) > 0) {
                    this.menuScreen.setPage(7);
                }
                else {
                    this.menuScreen.setPage(8);
                }
                this.menuScreen.transitionEnabled = false;
            }
            else if (GameUtils.gameEndState == 1) {
                this.menuScreen.setPage(8);
            }
            else {
                this.menuScreen.setPage(0);
            }
            // The menu music is started only when it is not already playing and settings[1] is
            // nonzero.
            if (!GameUtils.isSoundPlaying(1) && GameUtils.settings[1] != 0) {
                GameUtils.playSound(1, true);
            }
        }
        else if (state == 128) {
            this.stateStartTime = System.currentTimeMillis();
        }
        else if ((state & 0x40) != 0x0) {
            if (state == 64) {
                if (GameUtils.settings[1] != 0) {
                    // The logo sound plays once, not looping, and only when settings[1] is
                    // nonzero.
                    GameUtils.playSound(0, false);
                }
            }
            else if (state != 65 && state != 66) {
                if (this.menuScreen == null) {
                    this.menuScreen = new MenuScreen(this);
                }
            }
            else {
                // The soft-key image sheet is reloaded for the language and sound screens.
                GameCanvas.softKeyImage = GameUtils.loadImage("CMND", 0);
            }
        }
        this.lastFrameTime = System.currentTimeMillis();
        this.state = state;
        this.frameReady = false;
    }

    /**
     * A negative icon index skips that side. The left icon is drawn at x 2 and the right icon at
     * width minus 18, both 13 pixels above the bottom edge.
     */
    public static final void drawSoftKeys(final Graphics graphics, final int leftIcon, final int rightIcon) {
        if (leftIcon >= 0) {
            drawIcon(graphics, leftIcon, 2, GameUtils.canvasHeight - 13);
        }
        if (rightIcon >= 0) {
            drawIcon(graphics, rightIcon, GameUtils.canvasWidth - 16 - 2, GameUtils.canvasHeight - 13);
        }
    }

    public final void pointerPressed(final int x, final int y) {
        // The expression parses as (height*7)>>3, so on a 320-high screen only taps below y 280
        // count. The left half maps to key -6 and the right half to -7.
        if (y > getHeight() * 7 >> 3) {
            if (x < getWidth() >> 1) {
                this.KEYPRESSED(-6);
            }
            else {
                this.KEYPRESSED(-7);
            }
        }
    }

    public final void pointerReleased(final int x, final int y) {
        if (y > getHeight() * 7 >> 3) {
            if (x < getWidth() >> 1) {
                this.KEYRELEASED(-6);
            }
            else {
                this.KEYRELEASED(-7);
            }
        }
    }

    /**
     * Converts a key code into one action bit in keyMask, updates the selection on the startup
     * screens and tracks the cheat sequence; in the menu the key is also forwarded to menuScreen.
     */
    protected final void KEYPRESSED(int keyCode) {
        if (this.state != 16) {
            if (keyCode >= 65 && keyCode <= 122) {
                GameCanvas.lastKeyChar = keyCode;
            }
            else {
                GameCanvas.lastKeyChar = 0;
            }
        }
        // While paused, any nonzero key code only resumes the canvas through showNotify and is not
        // used as input.
        if ((keyCode == KEY_NUM5 || keyCode != 0) && this.paused) {
            this.paused = false;
            this.showNotify();
            return;
        }
        if (this.paused) {
            return;
        }
        int keyAction = 0;
        // Codes 42 and 35 skip the whole block, so they never change keyMask and are not forwarded
        // to the menu.
        if (keyCode != KEY_STAR && keyCode != KEY_POUND) {
            // Map QWERTY letter keys onto keypad digits
            switch (keyCode) {
                case 66:
                case 98: {
                    keyCode = KEY_NUM8;
                    break;
                }
                case 70:
                case 102: {
                    keyCode = KEY_NUM4;
                    break;
                }
                case 71:
                case 103: {
                    keyCode = KEY_NUM5;
                    break;
                }
                case 72:
                case 104: {
                    keyCode = KEY_NUM6;
                    break;
                }
                case 77:
                case 109: {
                    keyCode = KEY_NUM0;
                    break;
                }
                case 78:
                case 110: {
                    keyCode = KEY_NUM9;
                    break;
                }
                case 82:
                case 114: {
                    keyCode = KEY_NUM1;
                    break;
                }
                case 84:
                case 116: {
                    keyCode = KEY_NUM2;
                    break;
                }
                case 86:
                case 118: {
                    keyCode = KEY_NUM7;
                    break;
                }
                case 89:
                case 121: {
                    keyCode = KEY_NUM3;
                    break;
                }
            }
            // Digit keys map to action bits: 2 gives 2, 8 gives 4, 4 gives 16, 6 gives 8, 5 gives
            // 32, and 0, 1, 3, 7 and 9 give higher bits.
            switch (keyCode) {
                case KEY_POUND: {
                    keyAction = KEY_POUND;
                    break;
                }
                case KEY_STAR: {
                    keyAction = KEY_STAR;
                    break;
                }
                case KEY_NUM0: {
                    keyAction = 256;
                    break;
                }
                case KEY_NUM1: {
                    keyAction = 512;
                    break;
                }
                case KEY_NUM2: {
                    keyAction = 2;
                    break;
                }
                case KEY_NUM3: {
                    keyAction = 2048;
                    break;
                }
                case KEY_NUM4: {
                    keyAction = 16;
                    break;
                }
                case KEY_NUM5: {
                    keyAction = 32;
                    break;
                }
                case KEY_NUM6: {
                    keyAction = 8;
                    break;
                }
                case KEY_NUM7: {
                    keyAction = 32768;
                    break;
                }
                case KEY_NUM8: {
                    keyAction = 4;
                    break;
                }
                case KEY_NUM9: {
                    keyAction = 131072;
                    break;
                }
            }
            // The game-action fallback is inside a try because getGameAction throws
            // IllegalArgumentException for codes the device does not know. UP, LEFT, RIGHT and
            // DOWN reuse the digit bits 2, 16, 8 and 4.
            if (keyAction == 0) {
                try {
                    switch (this.getGameAction(keyCode)) {
                        case UP: {
                            keyAction = 2;
                            break;
                        }
                        case LEFT: {
                            keyAction = 16;
                            break;
                        }
                        case RIGHT: {
                            keyAction = 8;
                            break;
                        }
                        case DOWN: {
                            keyAction = 4;
                            break;
                        }
                    }
                }
                catch (Throwable t) {
                }
            }
            // Codes -7, -11 and 128 give bit 128; codes -6 and 64 give bit 64.
            if (keyAction == 0) {
                switch (keyCode) {
                    default: {
                        break;
                    }
                    case -7:
                    case -11:
                    case 128: {
                        keyAction = 128;
                        break;
                    }
                    case -6:
                    case 64: {
                        keyAction = 64;
                        break;
                    }
                }
            }
            try {
                // FIRE gives bit 32, the same as key 5, but only when nothing else matched.
                if (keyAction == 0 && this.getGameAction(keyCode) == FIRE) {
                    keyAction = 32;
                }
            }
            catch (Throwable t2) {
            }
            // Key sequence 4, 3, 3, 3, 2 during play enables cheats
            if (this.currentScreen != null && this.state == 16 && GameScreen.stateCurrent == 0) {
                if (GameCanvas.cheatStep == 0 && keyCode == KEY_NUM4) {
                    ++GameCanvas.cheatStep;
                }
                else if (GameCanvas.cheatStep > 0 && GameCanvas.cheatStep < 4 && keyCode == KEY_NUM3) {
                    ++GameCanvas.cheatStep;
                }
                else if (GameCanvas.cheatStep != 4 || keyCode != KEY_NUM2) {
                    GameCanvas.cheatStep = 0;
                }
                else {
                    GameUtils.cheatsEnabled = true;
                    GameScreen.triggerEvent(254);
                }
            }
            if (this.state == 65 || this.state == 66) {
                // Up and down move the selection and 64 becomes the confirm bit 32. Wrapping: on
                // the sound screen -1 & 1 gives 1; on the language screen (-1+6)%6 gives 5 and
                // (6+6)%6 gives 0.
                if (keyAction == 2) {
                    --selectedOption;
                }
                else if (keyAction == 4) {
                    ++selectedOption;
                }
                else if (keyAction == 64) {
                    keyAction = 32;
                }
                if (this.state == 66) {
                    selectedOption &= 0x1;
                }
                else {
                    selectedOption = (selectedOption + 6) % 6;
                }
            }
            // A soft-key press replaces every held bit, so no direction stays held alongside it.
            if (keyAction == 64 || keyAction == 128) {
                GameCanvas.keyMask = keyAction;
            }
            else {
                GameCanvas.keyMask |= keyAction;
            }
            if (this.state == 32) {
                this.menuScreen.handleKey(keyAction, keyCode);
            }
        }
    }

    /**
     * Maps the code the same way as KEYPRESSED but falls back to the game action only for codes
     * with no digit match. Codes -6 and -7 give 0 here, so bits 64 and 128 stay set until
     * consumeKey, releaseKey or a later press clears them.
     */
    protected final void KEYRELEASED(int keyCode) {
        if (this.paused) {
            return;
        }
        int keyAction = 0;
        if (keyCode != KEY_STAR && keyCode != KEY_POUND) {
            // Map QWERTY letter keys onto keypad digits
            switch (keyCode) {
                case 66:
                case 98: {
                    keyCode = KEY_NUM8;
                    break;
                }
                case 70:
                case 102: {
                    keyCode = KEY_NUM4;
                    break;
                }
                case 71:
                case 103: {
                    keyCode = KEY_NUM5;
                    break;
                }
                case 72:
                case 104: {
                    keyCode = KEY_NUM6;
                    break;
                }
                case 77:
                case 109: {
                    keyCode = KEY_NUM0;
                    break;
                }
                case 78:
                case 110: {
                    keyCode = KEY_NUM9;
                    break;
                }
                case 82:
                case 114: {
                    keyCode = KEY_NUM1;
                    break;
                }
                case 84:
                case 116: {
                    keyCode = KEY_NUM2;
                    break;
                }
                case 86:
                case 118: {
                    keyCode = KEY_NUM7;
                    break;
                }
                case 89:
                case 121: {
                    keyCode = KEY_NUM3;
                    break;
                }
            }
            switch (keyCode) {
                case KEY_POUND: {
                    keyAction = KEY_POUND;
                    break;
                }
                case KEY_STAR: {
                    keyAction = KEY_STAR;
                    break;
                }
                case KEY_NUM0: {
                    keyAction = 256;
                    break;
                }
                case KEY_NUM1: {
                    keyAction = 512;
                    break;
                }
                case KEY_NUM2: {
                    keyAction = 2;
                    break;
                }
                case KEY_NUM3: {
                    keyAction = 2048;
                    break;
                }
                case KEY_NUM4: {
                    keyAction = 16;
                    break;
                }
                case KEY_NUM5: {
                    keyAction = 32;
                    break;
                }
                case KEY_NUM6: {
                    keyAction = 8;
                    break;
                }
                case KEY_NUM7: {
                    keyAction = 32768;
                    break;
                }
                case KEY_NUM8: {
                    keyAction = 4;
                    break;
                }
                case KEY_NUM9: {
                    keyAction = 131072;
                    break;
                }
                default: {
                    try {
                        switch (this.getGameAction(keyCode)) {
                            case UP: {
                                keyAction = 2;
                                break;
                            }
                            case LEFT: {
                                keyAction = 16;
                                break;
                            }
                            case RIGHT: {
                                keyAction = 8;
                                break;
                            }
                            case DOWN: {
                                keyAction = 4;
                                break;
                            }
                            case FIRE: {
                                keyAction = 32;
                                break;
                            }
                        }
                    }
                    catch (Throwable t) {
                    }
                    break;
                }
            }
            // Only the bit for this key is cleared; other held keys keep their bits.
            releaseKey(keyAction);
        }
    }

    /**
     * softKeyImage is a sheet of 16x13 cells in two columns. The low bit of icon picks the column
     * and the rest picks the row, so icon 5 draws the cell at (16, 26). The clip stays narrowed
     * after return.
     */
    private static void drawIcon(final Graphics graphics, final int icon, int x, final int y) {
        // Icons 6 and 8 are moved 20 pixels right and left from the given position.
        if (icon == 6) {
            x += 20;
        }
        else if (icon == 8) {
            x -= 20;
        }
        graphics.setClip(x, y, 16, 13);
        graphics.drawImage(GameCanvas.softKeyImage, x - 16 * (icon & 0x1), y - 13 * (icon >> 1), 0);
    }

    public static final boolean isKeyHeld(final int bits) {
        if ((GameCanvas.keyMask & bits) != 0x0) {
            return true;
        }
        return false;
    }

    public static final void releaseKey(final int bits) {
        GameCanvas.keyMask &= ~bits;
    }

    /**
     * True if any of the given bits was set. The bits are cleared either way, so one press is
     * acted on only once.
     */
    public static final boolean consumeKey(final int bits) {
        final boolean b = (GameCanvas.keyMask & bits) != 0x0;
        GameCanvas.keyMask &= ~bits;
        return b;
    }

    /**
     * ZeeBridge buttons 1, 2 and 4 set bits 128, 64 and 32 directly and, in the menu, go straight
     * to handleKey. Other codes go through KEYPRESSED.
     */
    public final void buttonPressed(final int button) {
        switch (button) {
            case 1: {
                GameCanvas.keyMask |= 0x80;
                if (this.state == 32) {
                    this.menuScreen.handleKey(128, 128);
                    return;
                }
                break;
            }
            case 2: {
                GameCanvas.keyMask |= 0x40;
                if (this.state == 32) {
                    this.menuScreen.handleKey(64, 64);
                    return;
                }
                break;
            }
            case 4: {
                GameCanvas.keyMask |= 0x20;
                if (this.state == 32) {
                    this.menuScreen.handleKey(32, 32);
                    return;
                }
                break;
            }
            default: {
                switch (button) {
                    case KEY_NUM1: {
                        System.out.println("keypressed 1");
                        break;
                    }
                    case KEY_NUM2: {
                        System.out.println("keypressed 2");
                        break;
                    }
                    case KEY_NUM3: {
                        System.out.println("keypressed 3");
                        break;
                    }
                    case KEY_NUM4: {
                        System.out.println("keypressed 4");
                        break;
                    }
                    case KEY_NUM6: {
                        System.out.println("keypressed 6");
                        break;
                    }
                    case KEY_NUM7: {
                        System.out.println("keypressed 7");
                        break;
                    }
                    case KEY_NUM8: {
                        System.out.println("keypressed 8");
                        break;
                    }
                    case KEY_NUM9: {
                        System.out.println("keypressed 9");
                        break;
                    }
                }
                // During gameplay with GameScreen state 0, other button codes are dropped before
                // the backlight call and KEYPRESSED.
                if (this.state == 16 && GameScreen.stateCurrent == 0) {
                    break;
                }
                DeviceControl.setLights(0, 100);
                this.KEYPRESSED(button);
                break;
            }
        }
    }

    public final void buttonReleased(final int button) {
        switch (button) {
            case 1: {
                // The masks clear exactly bits 128, 64 and 32, matching the bits set for buttons
                // 1, 2 and 4 in buttonPressed.
                GameCanvas.keyMask &= 0xFFFFFF7F;
                return;
            }
            case 2: {
                GameCanvas.keyMask &= 0xFFFFFFBF;
                return;
            }
            case 4: {
                GameCanvas.keyMask &= 0xFFFFFFDF;
                return;
            }
            default: {
                this.KEYRELEASED(button);
                return;
            }
        }
    }

    static {
        selectedOption = 0;
    }
}
