/*
 * The menu of GameCanvas state 32. Page 0 is the main menu, page 7 the name entry of a new high
 * score and page 8 the high-score table. A choice made in handleKey is kept in
 * GameUtils.menuSelection and locks the menu until draw, on the painting thread, carries it out.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements ScreenLayout {
    /**
     * The "MENU" images; image 0 is drawn behind the menu.
     */
    public static ResourceSet resources;
    /**
     * How long a page takes to slide in, in milliseconds.
     */
    private static final int SLIDE_TIME = 300;
    private GameCanvas canvas;
    int page;
    int selection;
    /**
     * Milliseconds that the current page has been sliding in.
     */
    private int slideTime;
    public boolean transitionEnabled = true;
    char[] name = new char[3];
    int cursor;

    public MenuScreen(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void setPage(int page) {
        this.page = page;
        selection = 0;
        slideTime = 0;
        if (page == 7) {
            name[0] = name[1] = name[2] = 'A';
            cursor = 0;
        }
    }

    public void handleKey(int keyAction, int keyCode) {
        if (GameUtils.menuLocked) {
            return;
        }
        if (page == 0) {
            if (keyAction == 2) {
                selection = (selection + 2) % 3;
            }
            else if (keyAction == 4) {
                selection = (selection + 1) % 3;
            }
            else if (keyAction == 32 || keyAction == 64) {
                choose(selection);
            }
        }
        else if (page == 7) {
            // A letter typed on a QWERTY keyboard, in upper case, takes the cursor's place.
            int letter = GameCanvas.lastKeyChar & ~0x20;
            GameCanvas.lastKeyChar = 0;
            if (letter >= 'A' && letter <= 'Z') {
                name[cursor] = (char) letter;
            }
            else if (keyAction == 2) {
                name[cursor] = name[cursor] == 'Z' ? 'A' : (char) (name[cursor] + 1);
            }
            else if (keyAction == 4) {
                name[cursor] = name[cursor] == 'A' ? 'Z' : (char) (name[cursor] - 1);
            }
            else if (keyAction == 16 && cursor > 0) {
                cursor--;
            }
            else if (keyAction == 8 && cursor < 2) {
                cursor++;
            }
            else if (keyAction == 32 || keyAction == 64) {
                choose(0);
            }
        }
        else if (keyAction == 32 || keyAction == 64 || keyAction == 128) {
            choose(0);
        }
    }

    private void choose(int choice) {
        GameUtils.menuSelection = choice;
        GameUtils.menuLocked = true;
    }

    /**
     * False when the choice quit the MIDlet, and nothing is left to draw.
     */
    private boolean carryOut(int choice) {
        if (page == 0) {
            if (choice == 0) {
                canvas.setScreenState(128);
            }
            else if (choice == 1) {
                setPage(8);
            }
            else {
                canvas.quit();
                return false;
            }
        }
        else if (page == 7) {
            GameUtils.storeHighScore(new String(name), GameUtils.lastScore);
            GameUtils.saveSettings();
            setPage(8);
        }
        else {
            setPage(0);
        }
        return true;
    }

    public void draw(Graphics g, int frameDelta) {
        if (GameUtils.menuLocked) {
            int choice = GameUtils.menuSelection;
            GameUtils.menuSelection = -1;
            GameUtils.menuLocked = false;
            if (!carryOut(choice)) {
                return;
            }
        }
        GameUtils.clearScreen(0);
        Image background = resources.get(0);
        if (background != null) {
            g.drawImage(background, 0, 0, 0);
        }
        // While sliding in, the page stands off to the right by the part of the slide left.
        int x = 0;
        if (transitionEnabled && slideTime < SLIDE_TIME) {
            x = GameUtils.width * (SLIDE_TIME - slideTime) / SLIDE_TIME;
            slideTime += frameDelta;
        }
        int lineHeight = GameUtils.lineHeight;
        if (page == 0) {
            for (int i = 0; i < 3; i++) {
                GameUtils.setTextStyle(i == selection ? GameUtils.highlightStyle : GameUtils.normalStyle);
                GameUtils.drawText(GameUtils.getText(i), CENTER_X + x, ITEM_Y + i * (lineHeight + 6), 1);
            }
            GameCanvas.drawSoftKeys(g, 5, -1);
        }
        else if (page == 7) {
            GameUtils.setTextStyle(GameUtils.normalStyle);
            GameUtils.drawTextBox(GameUtils.getText(3), x, TITLE_TOP - lineHeight, GameUtils.width, 2 * lineHeight, 0, 1);
            GameUtils.drawText(GameUtils.getText(10) + " " + GameUtils.lastScore, CENTER_X + x, FOOTER_TEXT_Y, 1);
            GameUtils.setTextStyle(GameUtils.highlightStyle);
            for (int i = 0; i < 3; i++) {
                // The letter at the cursor blinks with the frame count.
                if (i != cursor || (GameUtils.frameCount & 4) == 0) {
                    GameUtils.drawText(String.valueOf(name[i]), CENTER_X + x + (i - 1) * 20, ITEM_Y, 1);
                }
            }
            GameCanvas.drawSoftKeys(g, 5, -1);
        }
        else {
            GameUtils.setTextStyle(GameUtils.highlightStyle);
            GameUtils.drawText(GameUtils.getText(1), CENTER_X + x, TITLE_TOP - 3 * lineHeight, 1);
            GameUtils.setTextStyle(GameUtils.normalStyle);
            for (int i = 0; i < GameUtils.highScoreCount; i++) {
                int y = TITLE_TOP + (i - 2) * lineHeight;
                GameUtils.drawText((i + 1) + ". " + GameUtils.highScoreNames[i], GameUtils.eighthX + x, y, 0);
                GameUtils.drawText(String.valueOf(GameUtils.highScores[i]), RIGHT_COL_X + x, y, 0);
            }
            GameCanvas.drawSoftKeys(g, 4, -1);
        }
    }

    /**
     * Drops the images before the game starts.
     */
    public void dispose() {
        resources.release();
    }
}
