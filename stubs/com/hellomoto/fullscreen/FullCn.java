/*
 * Stand-in for the outside full-screen canvas that GameCanvas extends. It hands the key codes of
 * keyPressed and keyReleased to KEYPRESSED and KEYRELEASED.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {

    protected void keyPressed(int keyCode) {
        KEYPRESSED(keyCode);
    }

    protected void keyReleased(int keyCode) {
        KEYRELEASED(keyCode);
    }

    protected abstract void KEYPRESSED(int keyCode);

    protected abstract void KEYRELEASED(int keyCode);
}
