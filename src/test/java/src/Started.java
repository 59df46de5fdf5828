package src;

import static midlettest.Emulator.*;

import org.microemu.MIDletBridge;

/**
 * A MainMIDlet started under the emulator, and what the tests read of its canvas.
 */
final class Started {
    static GameCanvas canvas;
    static MainMIDlet midlet;

    /** Starts MainMIDlet with further emulator arguments; the statics stay as a run left them. */
    static void start(String... args) throws Exception {
        canvas = (GameCanvas) midlettest.Emulator.start(MainMIDlet.class.getName(), args);
        midlet = (MainMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** A first launch: English and sound on, then the menu. */
    static void toMenu() throws Exception {
        wipe();
        start();
        press(53);
        await(() -> state() == 66, 2000);
        press(53);
        await(() -> state() == 32, 6000);
    }

    /** A first launch whose frame loop is stopped, for tests that drive the canvas alone. */
    static void startWithoutLoop() throws Exception {
        wipe();
        start();
        canvas.stop();
        Thread.sleep(200);
    }

    static int state() throws Exception {
        return ((Integer) field(canvas, "state")).intValue();
    }

    static MenuScreen menu() throws Exception {
        return (MenuScreen) field(canvas, "menuScreen");
    }

    /** Whether a pixel of the colour stands in the band of rows from y, h high. */
    static boolean drawn(int colour, int y, int h) {
        for (int row = y; row < y + h; row++) {
            for (int x = 0; x < 240; x++) {
                if (pixel(x, row) == colour) {
                    return true;
                }
            }
        }
        return false;
    }
}
