/*
 * Unit tests of GameCanvas's key handling, with the game loop stopped so only these calls touch
 * its static state. KEYPRESSED turns a key code into a bit in the static keyMask, and bitOf
 * isolates the bit of one key. The tests cover the key mapping, how soft keys differ from other
 * keys, consuming and releasing bits, wrapping selections in two screen states, and which taps
 * count as soft keys.
 */
package src;

import static midlettest.Emulator.*;
import static org.junit.Assert.*;
import static src.Started.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameCanvasRulesTest {

    @BeforeClass
    public static void startAndStopTheLoop() throws Exception {
        startWithoutLoop();
    }

    @Before
    public void clearMask() {
        // State 128 forwards keys nowhere; without the loop nothing leaves it.
        canvas.setScreenState(128);
        // keyMask is static and would otherwise keep bits from the last test.
        GameCanvas.keyMask = 0;
    }

    static int bitOf(int keyCode) {
        // Clearing first leaves only this key's bit, or 0 for a key with none.
        GameCanvas.keyMask = 0;
        canvas.KEYPRESSED(keyCode);
        return GameCanvas.keyMask;
    }

    @Test
    public void keysMapToBitsWithQwertyLettersAndTheGameActionFallback() {
        // Each digit key has a letter with the same bit (50 and 't', 56 and 'B', and so on), and
        // -1 to -5 match 50, 56, 52, 54 and 53. The keys 42 and 35 set nothing, -6 and 64 give 64,
        // and -7 and -11 give 128.
        int[][] pairs = { { 50, 2 }, { 56, 4 }, { 52, 16 }, { 54, 8 }, { 53, 32 }, { 48, 256 },
            { 49, 512 }, { 51, 2048 }, { 55, 32768 }, { 57, 131072 },
            { 't', 2 }, { 'B', 4 }, { 'f', 16 }, { 'H', 8 }, { 'g', 32 }, { 'M', 256 },
            { 'r', 512 }, { 'Y', 2048 }, { 'v', 32768 }, { 'n', 131072 },
            { -1, 2 }, { -2, 4 }, { -3, 16 }, { -4, 8 }, { -5, 32 },
            { 42, 0 }, { 35, 0 }, { -6, 64 }, { 64, 64 }, { -7, 128 }, { -11, 128 } };
        for (int i = 0; i < pairs.length; i++) {
            assertEquals("key " + pairs[i][0], pairs[i][1], bitOf(pairs[i][0]));
        }
        // A letter press records lastKeyChar, and a later digit press resets it to 0.
        canvas.KEYPRESSED('q');
        assertEquals('q', GameCanvas.lastKeyChar);
        canvas.KEYPRESSED(50);
        assertEquals(0, GameCanvas.lastKeyChar);
    }

    @Test
    public void softKeysReplaceTheMaskOtherKeysAddToIt() {
        // Ordinary keys OR their bit in, but a soft key replaces the whole mask: 2|16 = 18 becomes
        // 64.
        canvas.KEYPRESSED(50);
        canvas.KEYPRESSED(52);
        assertEquals(2 | 16, GameCanvas.keyMask);
        canvas.KEYPRESSED(-6);
        assertEquals(64, GameCanvas.keyMask);
        canvas.KEYPRESSED(53);
        assertEquals(64 | 32, GameCanvas.keyMask);
        canvas.KEYPRESSED(-7);
        assertEquals(128, GameCanvas.keyMask);
    }

    @Test
    public void consumeAndReleaseClearOnlyTheirBits() {
        GameCanvas.keyMask = 2 | 32 | 64;
        // consumeKey is true when any asked bit was set, and it clears those bits; once 32 is
        // gone, a second call returns false.
        assertTrue(GameCanvas.consumeKey(32 | 1024));
        assertEquals(2 | 64, GameCanvas.keyMask);
        assertFalse(GameCanvas.consumeKey(32));
        GameCanvas.releaseKey(2);
        assertEquals(64, GameCanvas.keyMask);
        // Releasing the soft key leaves 64 set. Releasing 56 and 'h' clears 4 and 8, so the
        // lowercase letter releases the bit that 'H' presses.
        canvas.KEYRELEASED(-6);
        assertEquals(64, GameCanvas.keyMask);
        GameCanvas.keyMask |= 4 | 8;
        canvas.KEYRELEASED(56);
        canvas.KEYRELEASED('h');
        assertEquals(64, GameCanvas.keyMask);
        assertTrue(GameCanvas.isKeyHeld(64));
    }

    @Test
    public void languageAndSoundSelectionsWrap() throws Exception {
        // In state 65, up from option 0 wraps to 5, and down wraps back to 0; -6 here also holds
        // the fire bit 32.
        canvas.setScreenState(65);
        canvas.KEYPRESSED(50);
        assertEquals(5, field(GameCanvas.class, "selectedOption"));
        canvas.KEYPRESSED(56);
        assertEquals(0, field(GameCanvas.class, "selectedOption"));
        canvas.KEYPRESSED(-6);
        assertTrue(GameCanvas.isKeyHeld(32));
        // In state 66, up from 0 gives 1 and down gives 0 again.
        canvas.setScreenState(66);
        canvas.KEYPRESSED(50);
        assertEquals(1, field(GameCanvas.class, "selectedOption"));
        canvas.KEYPRESSED(56);
        assertEquals(0, field(GameCanvas.class, "selectedOption"));
    }

    @Test
    public void onlyTapsBelowSevenEighthsAreSoftKeys() {
        // The emulated screen is 240×320. Seven eighths of 320 is 280, so a tap at y 280 sets
        // nothing and one at 281 is a soft key: x below 120 gives 64, and x from 120 gives 128.
        canvas.pointerPressed(10, 280);
        assertEquals(0, GameCanvas.keyMask);
        canvas.pointerPressed(10, 281);
        assertEquals(64, GameCanvas.keyMask);
        canvas.pointerPressed(119, 319);
        assertEquals(64, GameCanvas.keyMask);
        canvas.pointerPressed(120, 300);
        assertEquals(128, GameCanvas.keyMask);
    }
}
