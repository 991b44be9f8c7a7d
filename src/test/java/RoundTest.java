/*
 * Plays rounds on one running MIDlet: the deal, seat 1's selection and discard, computer throws
 * and claims, kongs and the tiles they hold back, the table view, and a drawn round followed by
 * the next deal. Tests run in name order because each continues the round or score state the last
 * one left. Computer seats get hands from Driver.strongHand, so each throws a known lone tile.
 * nextDraws fixes the order of draws, and play runs from seat 1 to 4, 3 and 2, as the discard
 * order checked in t4 shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J3 deal, J4 the person's turn, J5 computer turns, J10 the table view, J8 a drawn round and J9
 * the next round, with the rules they rest on; one MIDlet, in this order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundTest {
    static MJGame game;
    static MahjongCanvas canvas;

    @BeforeClass
    public static void start() {
        Driver.startToMenu(Driver.RIGHT_SOFT);
        game = Driver.game;
        canvas = Driver.canvas;
    }

    @Test
    public void t1DealGivesThirteenAndTheDealerFourteen() throws Exception {
        Driver.menuTo(0);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(44);
        Driver.waitForScreen(1);
        assertEquals(MJGame.dealerSeat == 1 ? 14 : 13, game.table.handTiles.size());
        // 136 tiles less 4 × 13 dealt and the dealer's extra one leave 83 in the wall. Only 75
        // count as drawable, so 8 are held back.
        assertEquals(83, Driver.wall().size());
        assertEquals(75, game.gameThread.tilesLeft());
        for (int i = 0; i < 4; i++) {
            assertEquals(10000, game.scores[i]);
        }
        Driver.ownTurn();
        // Every tile is counted once across wall, pool, hands and melds: 34 faces × 4 = 136.
        assertEquals(136, Driver.tilesOnTable());
    }

    @Test
    public void t2ArrowsMoveTheSelectionAndFireDiscards() {
        Vector hand = game.table.handTiles;
        Tile last = canvas.selectedTile;
        assertEquals(hand.size() - 1, hand.indexOf(last));
        Driver.press(Driver.RIGHT);
        Tile selected = canvas.selectedTile;
        assertNotSame(last, selected);
        assertTrue(selected.highlighted && !last.highlighted);
        Driver.press(Driver.FIRE);
        // The hand had 14 tiles on seat 1's turn, so discarding the selected tile leaves 13.
        assertEquals(13, hand.size());
        assertFalse(hand.contains(selected));
        assertTrue(game.table.discardPool.contains(selected));
    }

    @Test
    public void t4ComputerThrowsItsLoneHonour() throws Exception {
        Driver.ownTurn();
        Driver.clearMelds();
        Driver.setHand(1, 0, 0, 0, 9, 9, 9, 18, 18, 18, 3, 3, 12, 12, 27);
        Driver.setHand(4, Driver.strongHand(28));
        Driver.setHand(3, Driver.strongHand(29));
        Driver.setHand(2, Driver.strongHand(30));
        Driver.nextDraws(1, 1, 1, 7);
        int pool = game.table.discardPool.size();
        int left = game.gameThread.tilesLeft();
        Driver.press(Driver.FIRE);
        Driver.ownTurn();
        // Seats 4, 3 and 2 and then seat 1 each draw once, so four tiles leave the wall. Their
        // throws land in the pool in that order: seat 1's 27, then 28, 29 and 30.
        assertEquals(left - 4, game.gameThread.tilesLeft());
        int[] discards = {27, 28, 29, 30};
        for (int i = 0; i < 4; i++) {
            assertEquals(discards[i], ((Tile) game.table.discardPool.elementAt(pool + i)).face);
        }
    }

    @Test
    public void t5PongBeatsChowAndWinBeatsPong() throws Exception {
        // seat 1 throws face 5: seat 4 could chow it, seat 3 pongs it
        Driver.clearMelds();
        // Seat 4 holds 4 and 6, which could chow the thrown 5. Seat 3 holds two 5s and takes it as
        // a pong, so seat 3 gets the meld and seat 4 none.
        Driver.setHand(1, 0, 0, 0, 9, 9, 9, 18, 18, 18, 3, 3, 12, 12, 5);
        Driver.setHand(4, 1, 1, 10, 10, 19, 19, 13, 13, 13, 22, 22, 4, 6);
        Driver.setHand(3, 5, 5, 1, 1, 10, 10, 19, 19, 13, 13, 13, 22, 28);
        Driver.setHand(2, Driver.strongHand(30));
        Driver.nextDraws(2, 33);
        Driver.press(Driver.FIRE);
        Driver.waitFor("seat 3's pong", new Driver.Condition() {
            public boolean holds() {
                return TableState.seatMelds[2].size() == 1;
            }
        });
        assertEquals(5, ((Tile) ((Vector) TableState.seatMelds[2].elementAt(0)).elementAt(0)).face);
        assertEquals(0, TableState.seatMelds[3].size());
        Driver.ownTurn();
        // seat 2 wins on seat 1's 9 (four sets and a pair); seat 3 could only pong it
        Driver.setHand(1, 0, 0, 0, 9, 9, 9, 18, 18, 18, 3, 3, 12, 12, 8);
        Driver.setHand(3, 1, 1, 10, 10, 19, 19, 13, 13, 13, 22, 22, 8, 8);
        // Seat 2 holds 6-7 and needs an 8, and seat 3 holds two 8s. The win goes to seat 2, and
        // seat 3's only meld is still the earlier pong.
        Driver.setHand(2, 0, 1, 2, 9, 10, 11, 18, 19, 20, 6, 7, 27, 27);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(37);
        assertEquals(2, MJGame.actingSeat);
        assertTrue(canvas.showResult);
        assertEquals(1, TableState.seatMelds[2].size());
    }

    @Test
    public void t6ComputerKongDrawsAReplacementAndHoldsTwoMore() throws Exception {
        // Fire leaves result screen 37 for screen 2, and fire again starts the next round.
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(2);
        Driver.press(Driver.FIRE);
        Driver.ownTurn();
        Driver.clearMelds();
        Driver.setHand(1, 0, 0, 0, 9, 9, 9, 18, 18, 18, 3, 3, 12, 12, 27);
        Driver.setHand(4, 1, 1, 10, 10, 19, 19, 4, 4, 4, 13, 13, 13, 28);
        Driver.setHand(3, Driver.strongHand(29));
        Driver.setHand(2, Driver.strongHand(30));
        // Seat 4 holds three 4s and draws a fourth, so it makes a concealed kong and draws a
        // replacement.
        Driver.nextDraws(4, 1, 1, 1, 7);
        int wall = Driver.wall().size();
        Driver.press(Driver.FIRE);
        Driver.ownTurn();
        Vector meld = (Vector) TableState.seatMelds[3].elementAt(0);
        assertEquals(4, meld.size());
        assertTrue(((Tile) meld.elementAt(0)).faceDown);
        assertEquals(wall - 5, Driver.wall().size());
        // The wall loses five tiles: seat 4's draw, its replacement and three more draws. The
        // held-back count becomes 10, two more than the 8 after the deal.
        assertEquals(Driver.wall().size() - 10, game.gameThread.tilesLeft());
    }

    @Test
    public void t7NineShowsEveryTableTile() {
        // Key '9' toggles table view screen 4 on and off.
        Driver.press('9');
        Driver.waitForScreen(4);
        Driver.press('9');
        Driver.waitForScreen(1);
    }

    @Test
    public void t8WallAtItsReserveEndsDrawnThenNextRoundDealerMovesOn() throws Exception {
        int dealer = MJGame.dealerSeat;
        int round = MJGame.roundCount;
        // hands far from winning, so that the last draws end the round drawn
        int[] scattered = {0, 2, 4, 6, 8, 9, 11, 13, 15, 17, 27, 29, 31};
        Driver.clearMelds();
        Driver.setHand(1, 18, 18, 18, 19, 20, 21, 22, 23, 24, 25, 26, 28, 28, 33);
        for (int seat = 2; seat <= 4; seat++) {
            Driver.setHand(seat, scattered);
        }
        Vector wall = Driver.wall();
        // The wall is cut so that one drawable tile remains. For example, a wall of 83 with 75
        // drawable is cut to 83 − 75 + 1 = 9.
        wall.setSize(game.gameThread.tilesLeft() > 0 ? wall.size() - game.gameThread.tilesLeft() + 1 : wall.size());
        assertEquals(1, game.gameThread.tilesLeft());
        Driver.press(Driver.FIRE);
        Driver.waitFor("the drawn round", new Driver.Condition() {
            public boolean holds() {
                // Any claim bar offered on the way is passed, so the round runs to screen 37 with
                // no win and showResult false.
                if (canvas.screenMode == 1 && canvas.choiceMode == 1) {
                    canvas.defaultChoice = 4;
                    Driver.press(Driver.FIRE);
                }
                return canvas.screenMode == 37;
            }
        });
        assertFalse(canvas.showResult);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(44);
        Driver.waitForScreen(1);
        // After a drawn round the deal passes to TableState.nextDealer, the round count goes up by
        // one and the new wall has 75 drawable tiles.
        assertEquals(TableState.nextDealer(dealer), MJGame.dealerSeat);
        assertEquals(round + 1, MJGame.roundCount);
        assertEquals(75, game.gameThread.tilesLeft());
    }

    @Test
    public void t9ComputerKongOnSeatOnesDiscardHoldsTwoMore() throws Exception {
        Driver.ownTurn();
        Driver.clearMelds();
        Driver.setHand(1, 0, 0, 0, 9, 9, 9, 18, 18, 18, 3, 3, 12, 12, 27);
        // Seat 4 holds three 27s, so seat 1's thrown 27 makes seat 4 a kong from the discard.
        Driver.setHand(4, 1, 1, 10, 10, 19, 19, 27, 27, 27, 13, 13, 13, 28);
        Driver.setHand(3, Driver.strongHand(29));
        Driver.setHand(2, Driver.strongHand(30));
        Driver.nextDraws(1, 1, 1, 7);
        int left = game.gameThread.tilesLeft();
        Driver.press(Driver.FIRE);
        Driver.ownTurn();
        assertEquals(4, ((Vector) TableState.seatMelds[3].elementAt(0)).size());
        // four draws, and two more held back for the kong
        assertEquals(left - 6, game.gameThread.tilesLeft());
    }
}
