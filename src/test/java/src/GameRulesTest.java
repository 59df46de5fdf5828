/*
 * Unit tests of GameScreen's rules, run by calling update with elapsed milliseconds while the game
 * loop is stopped, so time passes only as the test says. newGame holds fire (bit 32), as when the
 * game is chosen from the menu. toSignal advances 2000 ms to the signal, and fire sets the fire
 * bit before an update.
 */
package src;

import static midlettest.Emulator.*;
import static org.junit.Assert.*;
import static src.Started.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameRulesTest {

    GameScreen game;

    @BeforeClass
    public static void startAndStopTheLoop() throws Exception {
        startWithoutLoop();
    }

    @After
    public void noCheats() {
        // cheatsEnabled is static; if left on, it would change the next test.
        GameUtils.cheatsEnabled = false;
    }

    void newGame() {
        GameCanvas.keyMask = 32;
        game = GameScreen.create(canvas);
    }

    void toSignal() {
        game.update(2000);
        assertTrue(GameScreen.signal);
    }

    void fire(int ms) {
        GameCanvas.keyMask |= 32;
        game.update(ms);
    }

    @Test
    public void aHitAtTheLastMomentCountsThenTheSignalRunsOut() throws Exception {
        newGame();
        toSignal();
        // A fire update that reaches exactly TIME_LIMITS[1] ms after the signal (limit−1, then 1)
        // still counts as a hit.
        game.update(ScreenLayout.TIME_LIMITS[1] - 1);
        fire(1);
        assertEquals(100, GameScreen.score);
        assertFalse(GameScreen.signal);
        assertEquals(0, GameScreen.stateCurrent);
        toSignal();
        // A full limit without fire ends the game: state −1, gameEndState 2, and the menu's state
        // 32.
        game.update(ScreenLayout.TIME_LIMITS[1]);
        assertEquals(-1, GameScreen.stateCurrent);
        assertEquals(2, GameUtils.gameEndState);
        assertEquals(100, GameUtils.lastScore);
        assertEquals(32, state());
    }

    @Test
    public void fireDuringTheWaitEndsTheGameUnlessCheating() throws Exception {
        newGame();
        // The fire held from the menu's choice did not count.
        game.update(10);
        assertEquals(0, GameScreen.stateCurrent);
        GameUtils.cheatsEnabled = true;
        fire(10);
        assertEquals(0, GameScreen.stateCurrent);
        // With cheats on, early fire restarts the wait at 0 instead of ending the game.
        assertEquals(0, GameScreen.roundTime);
        GameUtils.cheatsEnabled = false;
        fire(10);
        assertEquals(-1, GameScreen.stateCurrent);
        assertEquals(2, GameUtils.gameEndState);
        assertEquals(0, GameUtils.lastScore);
    }

    @Test
    public void theLevelRisesAtEachStepAndStopsAtFour() {
        newGame();
        for (int level = 1; level < 4; level++) {
            // Starts one hit short of the step. At level 1 the score is step−101: one hit gives
            // step−1, leaving the level unchanged, and the next gives step+99, raising it.
            GameScreen.score = ScreenLayout.SCORE_STEPS[level] - 100 * level - 1;
            toSignal();
            fire(1);
            assertEquals(level, GameScreen.level);
            toSignal();
            fire(1);
            assertEquals(level + 1, GameScreen.level);
        }
        toSignal();
        fire(1);
        // At level 4 a further hit leaves the level at 4.
        GameScreen.triggerEvent(254);
        assertEquals(4, GameScreen.level);
    }
}
