/*
 * Tests the five-place high-score table in GameUtils and the three-letter name entry of
 * MenuScreen. Both work on static state shared between tests, so each test first rebuilds the
 * table it needs.
 */
package src;

import static org.junit.Assert.*;

import org.junit.Test;

public class HighScoreTest {

    /**
     * Empties the table by zeroing the count and then stores each score in the given order, named
     * P0, P1 and so on. The arrays themselves are not cleared, only overwritten.
     */
    static void table(int... scores) {
        GameUtils.highScoreCount = 0;
        for (int i = 0; i < scores.length; i++) {
            GameUtils.storeHighScore("P" + i, scores[i]);
        }
    }

    @Test
    public void ranksInATableOfFive() {
        table();
        assertEquals(1, GameUtils.highScoreRank(100));
        // A score of zero gets no rank, even in an empty table.
        assertEquals(0, GameUtils.highScoreRank(0));
        table(500, 300, 100);
        assertEquals(1, GameUtils.highScoreRank(600));
        assertEquals(2, GameUtils.highScoreRank(400));
        // A tie places after the equal entry: 300 against 500, 300, 100 ranks 3, not 2.
        assertEquals(3, GameUtils.highScoreRank(300));
        assertEquals(4, GameUtils.highScoreRank(50));
        table(500, 400, 300, 200, 100);
        assertEquals(5, GameUtils.highScoreRank(150));
        // In a full table, a score equal to the lowest entry does not get in.
        assertEquals(0, GameUtils.highScoreRank(100));
        assertEquals(0, GameUtils.highScoreRank(50));
    }

    @Test
    public void storingShiftsTheRestDown() {
        table(500, 400, 300, 200, 100);
        // With 350 inserted at place 2, the count stays at five, 100 drops off the end, and the
        // names move with their scores.
        GameUtils.storeHighScore("NEW", 350);
        assertEquals(5, GameUtils.highScoreCount);
        assertArrayEquals(new int[] { 500, 400, 350, 300, 200 }, GameUtils.highScores);
        assertEquals("NEW", GameUtils.highScoreNames[2]);
        assertEquals("P2", GameUtils.highScoreNames[3]);
    }

    @Test
    public void nameLettersWrapAndTypedLettersSetThem() {
        MenuScreen menu = new MenuScreen(null);
        menu.setPage(7);
        // The first press takes the first letter back from A, and it wraps to Z.
        menu.handleKey(4, 56);
        assertEquals("ZAA", new String(menu.name));
        menu.handleKey(2, 50);
        assertEquals("AAA", new String(menu.name));
        menu.handleKey(8, 54);
        GameCanvas.lastKeyChar = 'q';
        // The typed lower-case q is stored as an upper-case Q in the second letter.
        menu.handleKey(0, 'q');
        assertEquals("AQA", new String(menu.name));
        menu.handleKey(8, 54);
        menu.handleKey(8, 54);
        menu.handleKey(2, 50);
        assertEquals("AQB", new String(menu.name));
    }
}
