/*
 * Starts the game: the GameCanvas is created once and shown.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {

    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        canvas.pause();
    }

    /**
     * GameCanvas.quit calls this after saving.
     */
    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
