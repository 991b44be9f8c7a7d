/*
 * Drives one running MIDlet through challenge mode; NAME_ASCENDING makes t1 run before t2, and
 * both share the static game and canvas set once in start. Each test enters a challenge against
 * opponent 2, rigs hands, then checks scores, resultKind, challengeMode and the saved unlock
 * flags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J13 challenge mode: won at 12000, going on at 0, lost below 0; one MIDlet, in this order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChallengeTest {
    static MJGame game;
    static MahjongCanvas canvas;

    @BeforeClass
    public static void start() {
        Driver.startToMenu(Driver.RIGHT_SOFT);
        game = Driver.game;
        canvas = Driver.canvas;
    }

    /**
     * From the menu through the guide to a game against opponent 2.
     */
    static void challenge() {
        Driver.menuTo(1);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(102);
        assertTrue(game.gameThread.challengeMode);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(100);
        assertEquals(1, canvas.selectedSeat);
        Driver.press(Driver.RIGHT);
        assertEquals(2, canvas.selectedSeat);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(1);
        // t2 comes here after t1 left seat 1 at 12000, so entering a challenge must reset every
        // score to 10000.
        for (int i = 0; i < 4; i++) {
            assertEquals(10000, game.scores[i]);
        }
        Driver.ownTurn();
    }

    /**
     * Seat 4 wins on seat 1's discard, a 平胡 that costs seat 1 1000.
     */
    static void seatFourWins(int score) {
        game.scores[0] = score;
        Driver.clearMelds();
        Driver.setHand(1, 0, 0, 0, 9, 9, 9, 18, 18, 18, 3, 3, 12, 12, 8);
        Driver.setHand(4, 0, 1, 2, 9, 10, 11, 18, 19, 20, 6, 7, 27, 27);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(37);
        // 平胡 is fan 1, so its score is 2 units of 500, and the discarder pays 1000.
        assertEquals(-1000, game.deltas[0]);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(2);
        Driver.press(Driver.FIRE);
    }

    @Test
    public void t1ReachingTwelveThousandWinsAndUnlocksTheOpponent() throws Exception {
        challenge();
        // The rigged win must add exactly 4500 for the check below to land on the 12000 threshold.
        game.scores[0] = 7500;
        Driver.rig(30, 5, 0, 1, 2, 9, 10, 11, 18, 19, 20, 3, 4, 14, 14, 27);
        Driver.waitForBar(0);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(37);
        assertEquals(12000, game.scores[0]);
        assertEquals(1, canvas.resultKind);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(2);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(13);
        assertFalse(game.gameThread.challengeMode);
        assertEquals(1, game.opponentUnlocked[1]);
        // The key is "mm" plus index plus one, so "mm2" holds opponentUnlocked[1].
        assertEquals("1", MJGame.loadSetting("mm2", "0", false));
        assertEquals("0", MJGame.loadSetting("mm1", "0", false));
    }

    @Test
    public void t2ZeroGoesOnAndBelowZeroLoses() {
        challenge();
        // 1000 minus 1000 leaves exactly 0, which keeps the challenge going with resultKind 0.
        seatFourWins(1000);
        assertEquals(0, canvas.resultKind);
        Driver.waitForScreen(44);
        Driver.ownTurn();
        assertTrue(game.gameThread.challengeMode);
        // 999 minus 1000 drops below 0, so the challenge ends as a loss.
        seatFourWins(999);
        Driver.waitForScreen(13);
        assertFalse(game.gameThread.challengeMode);
        assertEquals(0, game.opponentUnlocked[0]);
        // Opponent 2 stays unlocked from t1 because both tests share one MIDlet and the saved
        // flag, and the loss unlocks nothing.
        assertEquals(1, game.opponentUnlocked[1]);
    }
}
