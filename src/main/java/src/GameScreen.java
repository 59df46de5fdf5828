/*
 * The game of GameCanvas state 16, a reaction game. Each round shows "wait" for a random 0.5 to
 * 2 s, then its signal for TIME_LIMITS[level] ms. Fire while the signal shows scores 100 times the
 * level; fire during the wait, or the signal running out, ends the game.
 */
package src;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameScreen implements ScreenLayout {
    /**
     * 0 while playing, 1 in the pause menu, -1 when no game runs.
     */
    public static int stateCurrent = -1;
    private static GameCanvas canvas;
    static int score;
    static int level;
    /**
     * Milliseconds since the round's wait or its signal began.
     */
    static int roundTime;
    static int waitTime;
    static boolean signal;
    private static Random random = new Random();

    public static GameScreen create(GameCanvas gameCanvas) {
        canvas = gameCanvas;
        score = 0;
        level = 1;
        // A key still held from the menu's choice does not count.
        GameCanvas.keyMask = 0;
        newRound();
        setState(0);
        return new GameScreen();
    }

    private static void newRound() {
        signal = false;
        roundTime = 0;
        waitTime = 500 + random.nextInt(1501);
    }

    /**
     * The game's music plays in state 0 and stops in the others.
     */
    public static void setState(int state) {
        stateCurrent = state;
        if (state == 0) {
            GameUtils.playSound(2, true);
        }
        else {
            GameUtils.stopSound();
        }
    }

    /**
     * The running game's round starts over at ms, so an interruption costs no time.
     */
    public static void restore(Graphics g, int ms) {
        if (stateCurrent >= 0) {
            newRound();
            roundTime = ms;
        }
    }

    /**
     * Event 254, the cheat keys, raises the level.
     */
    public static void triggerEvent(int event) {
        if (event == 254 && level < 4) {
            level++;
        }
    }

    public void update(int frameDelta) {
        if (stateCurrent == 1) {
            if (GameCanvas.consumeKey(32 | 64)) {
                setState(0);
            }
            else if (GameCanvas.consumeKey(128)) {
                endGame(1);
            }
            return;
        }
        if (GameCanvas.consumeKey(64 | 128)) {
            setState(1);
            return;
        }
        roundTime += frameDelta;
        boolean fire = GameCanvas.consumeKey(32);
        if (!signal) {
            if (fire) {
                miss();
            }
            else if (roundTime >= waitTime) {
                signal = true;
                roundTime = 0;
            }
        }
        else if (fire) {
            score += 100 * level;
            if (level < 4 && score >= SCORE_STEPS[level]) {
                level++;
            }
            newRound();
        }
        else if (roundTime >= TIME_LIMITS[level]) {
            miss();
        }
    }

    private static void miss() {
        if (GameUtils.cheatsEnabled) {
            newRound();
        }
        else {
            endGame(2);
        }
    }

    private static void endGame(int endState) {
        GameUtils.lastScore = score;
        GameUtils.gameEndState = endState;
        setState(-1);
        canvas.setScreenState(32);
    }

    public void draw(Graphics g) {
        GameUtils.clearScreen(0);
        GameUtils.setTextStyle(GameUtils.normalStyle);
        GameUtils.drawText(GameUtils.getText(10) + " " + score, 4, 4, 0);
        GameUtils.drawText(GameUtils.getText(11) + " " + level, HALF_ITEM_X, 4, 0);
        if (stateCurrent == 1) {
            GameUtils.setTextStyle(GameUtils.highlightStyle);
            GameUtils.drawText(GameUtils.getText(14), CENTER_X, MENU_Y, 1);
            GameUtils.drawText(GameUtils.getText(15), CENTER_X, MENU_Y + 2 * GameUtils.lineHeight, 1);
            GameCanvas.drawSoftKeys(g, 5, 4);
        }
        else if (!signal) {
            GameUtils.drawText(GameUtils.getText(12), CENTER_X, MENU_Y, 1);
            GameCanvas.drawSoftKeys(g, -1, 3);
        }
        else {
            GameUtils.setTextStyle(GameUtils.highlightStyle);
            GameUtils.drawText(GameUtils.getText(13), CENTER_X, MENU_Y, 1);
            // The bar shrinks with the time left.
            g.setColor(0xFFD700);
            g.fillRect(6, FOOTER_Y, MENU_WIDTH * (TIME_LIMITS[level] - roundTime) / TIME_LIMITS[level], 8);
            GameCanvas.drawSoftKeys(g, -1, 3);
        }
    }
}
