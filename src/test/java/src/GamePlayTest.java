/*
 * Plays the game through key presses under the emulator. Tests run in name order and share one
 * MIDlet started by Started.toMenu. play goes from the menu's first entry into the game, hit waits
 * for the signal and fires, and each test ends on the menu page the next one starts from. Scores,
 * levels and the high-score table are read from static fields of GameScreen and GameUtils. The
 * last test restarts the MIDlet to check that the table was saved.
 */
package src;

import static midlettest.Emulator.*;
import static org.junit.Assert.*;
import static src.Started.*;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GamePlayTest {

    @BeforeClass
    public static void startMIDlet() throws Exception {
        toMenu();
    }

    static void play() throws Exception {
        // Needs page 0 with the first entry selected; the game passes through state 128 before
        // reaching 16.
        await(() -> menu().page == 0, 1000);
        assertEquals(0, menu().selection);
        press(53);
        await(() -> state() == 128, 1000);
        await(() -> state() == 16, 2000);
    }

    static void hit() throws Exception {
        // Kept before firing, so the check holds whatever a hit is worth at the current level.
        int score = GameScreen.score;
        await(() -> GameScreen.signal, 3000);
        press(53);
        assertTrue(GameScreen.score > score);
    }

    @Test
    public void a_menuMovesAndWrapsAndPlayShowsGetReadyThenTheGame() throws Exception {
        // Three entries: up from 0 wraps to 2, down wraps to 0, and -2 moves on to 1.
        press(50);
        assertEquals(2, menu().selection);
        press(56);
        press(-2);
        assertEquals(1, menu().selection);
        // Entry 1 opens page 8, and fire there returns to page 0 for play.
        press(53);
        await(() -> menu().page == 8, 1000);
        press(53);
        play();
        assertEquals(0, GameScreen.stateCurrent);
        // Sound 2 starts once the game is running.
        await(() -> GameUtils.isSoundPlaying(2), 1000);
    }

    @Test
    public void b_hitsScoreAndRaiseTheLevelAndTooLateEndsOnTheNameEntry() throws Exception {
        hit();
        assertEquals(100, GameScreen.score);
        // One hit of 100 lifts the score from 2900 to 3000, and the level to 2.
        GameScreen.score = 2900;
        hit();
        assertEquals(2, GameScreen.level);
        // At level 2 the signal lasts 1700 ms.
        await(() -> GameScreen.signal, 3000);
        // Timed from the signal to the game's end with no fire: at level 2 it must fall between
        // 1500 and 2100 ms.
        long signal = System.currentTimeMillis();
        await(() -> state() == 32, 3000);
        long shown = System.currentTimeMillis() - signal;
        assertTrue("" + shown, shown > 1500 && shown < 2100);
        assertEquals(3000, GameUtils.lastScore);
        // 3000 makes the table, so the game ends on name entry, page 7, rather than the table,
        // page 8, with transitions off.
        assertEquals(7, menu().page);
        assertFalse(menu().transitionEnabled);
    }

    @Test
    public void c_theNameEnteredStandsInTheTable() throws Exception {
        // These presses store BZA first in the table; fire leaves name entry for page 8.
        press(50);
        press(54);
        press('Z');
        press(53);
        await(() -> menu().page == 8, 1000);
        assertEquals("BZA", GameUtils.highScoreNames[0]);
        press(53);
    }

    @Test
    public void d_fireTooEarlyEndsTheGameOnTheTable() throws Exception {
        play();
        // Fire before the signal ends the game at once with score 0, so no name entry is shown.
        press(53);
        await(() -> state() == 32, 1000);
        assertEquals(0, GameUtils.lastScore);
        assertEquals(8, menu().page);
        press(53);
    }

    @Test
    public void e_aSoftKeyPausesAndLeavingShowsTheTable() throws Exception {
        play();
        // -7 pauses and freezes roundTime, fire resumes, -6 pauses as well, and -7 from the pause
        // leaves with gameEndState 1.
        press(-7);
        assertEquals(1, GameScreen.stateCurrent);
        int roundTime = GameScreen.roundTime;
        Thread.sleep(500);
        assertEquals(roundTime, GameScreen.roundTime);
        press(53);
        assertEquals(0, GameScreen.stateCurrent);
        press(-6);
        assertEquals(1, GameScreen.stateCurrent);
        press(-7);
        await(() -> state() == 32, 1000);
        assertEquals(1, GameUtils.gameEndState);
        assertEquals(8, menu().page);
        press(53);
    }

    @Test
    public void f_hiddenDuringPlayComesBackInThePauseMenuWithTheRoundStartedOver() throws Exception {
        play();
        Thread.sleep(300);
        // Showing another displayable hides the canvas, which sets its private paused field.
        display().setCurrent(new Form("other"));
        await(() -> field(canvas, "paused"), 2000);
        display().setCurrent(canvas);
        // Back on the canvas, waits for gold at x 160 on the first text line, as read by
        // Started.drawn.
        await(() -> drawn(0xFFD700, 160, GameUtils.lineHeight), 2000);
        // After down in the pause menu, the round starts over: no signal and a roundTime under 100
        // ms.
        press(56);
        await(() -> GameScreen.stateCurrent == 1, 2000);
        assertFalse(GameScreen.signal);
        assertTrue("" + GameScreen.roundTime, GameScreen.roundTime < 100);
        press(53);
        assertEquals(0, GameScreen.stateCurrent);
    }

    @Test
    public void g_cheatKeysRaiseTheLevelAndMissesGoOn() throws Exception {
        assertEquals(1, GameScreen.level);
        // This key sequence raises the level from 1 to 2 and enables cheats.
        int[] keys = { 52, 51, 51, 51, 50 };
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
        assertEquals(2, GameScreen.level);
        assertTrue(GameUtils.cheatsEnabled);
        // With cheats on, fire after a missed signal keeps the game running in state 16.
        await(() -> !GameScreen.signal, 3000);
        press(53);
        assertEquals(0, GameScreen.stateCurrent);
        assertEquals(16, state());
    }

    @Test
    public void h_theTableIsKeptForTheNextStart() throws Exception {
        // Static fields outlive destroyApp in the same JVM, so the count is cleared by hand; the
        // restart must then read the table from the record store.
        midlet.destroyApp(true);
        // As in a new run: an empty table until the saved one is read.
        GameUtils.highScoreCount = 0;
        Started.start();
        assertEquals(1, GameUtils.highScoreCount);
        assertEquals("BZA", GameUtils.highScoreNames[0]);
        assertEquals(3000, GameUtils.highScores[0]);
    }
}
