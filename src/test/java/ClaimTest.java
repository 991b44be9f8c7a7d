/*
 * Drives one running MIDlet through the claim bar and seat 1's winning hands. Each test starts
 * from the table the one before left, so the methods run in name order. Each test rigs hands and
 * the next wall draws through Driver, presses keys on the canvas, waits for a claim bar or screen,
 * then checks melds, hand size, choice state and scores. Seats are numbered from 1 while
 * TableState.seatMelds is indexed from 0, so seatMelds[0] is seat 1 and seatMelds[3] is seat 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J6 the claim bar and J7 seat 1's win and its result; one MIDlet, in this order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClaimTest {
    static MJGame game;
    static MahjongCanvas canvas;

    @BeforeClass
    public static void start() {
        Driver.startToMenu(Driver.RIGHT_SOFT);
        game = Driver.game;
        canvas = Driver.canvas;
        Driver.newGame();
    }

    /**
     * Seat 1's meld at index, a Vector of Tile.
     */
    static Vector meld(int index) {
        return (Vector) TableState.seatMelds[0].elementAt(index);
    }

    @Test
    public void t1PassLetsPlayGoOnThenPong() throws Exception {
        // Seat 1 keeps two 28s and two 29s, so seat 4's thrown 28 raises a bar whose default is
        // action 2. LEFT moves the default to 4, which passes, and play goes on to seat 3, whose
        // 29 raises the bar again and is taken.
        Driver.rig(30, 2, 0, 0, 0, 9, 9, 9, 18, 20, 22, 28, 28, 29, 29, 27);
        Driver.waitForBar(2);
        assertEquals(2, canvas.defaultChoice);
        Driver.press(Driver.LEFT);
        assertEquals(4, canvas.defaultChoice);
        Driver.press(Driver.FIRE);
        Driver.waitForBar(2);
        assertEquals(29, MahjongCanvas.discardTile.face);
        Driver.press(Driver.FIRE);
        Driver.ownTurn();
        assertEquals(29, ((Tile) meld(0).elementAt(0)).face);
        assertEquals(3, meld(0).size());
        // Fourteen tiles, less the thrown 27 and the two 29s moved into the meld, leave 11, and
        // ownTurn accepts this because 11 % 3 == 2.
        assertEquals(11, game.table.handTiles.size());
        // the fourth 29, drawn later, is added to the pong
        Driver.setHand(1, 0, 0, 0, 9, 9, 9, 18, 20, 22, 14, 27);
        Driver.setHand(4, Driver.strongHand(28));
        Driver.setHand(3, Driver.strongHand(30));
        Driver.setHand(2, Driver.strongHand(31));
        // The first three draws go to seats 4, 3 and 2, and seat 1's next draw is the last 29.
        Driver.nextDraws(1, 1, 1, 29);
        Driver.press(Driver.FIRE);
        Driver.waitForBar(1);
        Driver.press(Driver.FIRE);
        Driver.ownTurn();
        assertEquals(4, meld(0).size());
        // Seat 1 goes from 11 to 10 by throwing, then back to 11 by drawing the 29. The 29 then
        // leaves the hand for the meld, so a count of 11 means a further tile was drawn after the
        // kong.
        assertEquals(11, game.table.handTiles.size());
    }

    @Test
    public void t2SeveralChowsLetSeatOnePickOne() throws Exception {
        // Seat 2 throws 22, and seat 1 holds 20, 21, 23 and 24. That gives three chows: 20-21-22,
        // 21-22-23 and 22-23-24. Choice mode 2 lists them, and one RIGHT picks the second, which
        // the loop checks as faces 21, 22 and 23.
        Driver.rig(22, 1, 20, 21, 23, 24, 0, 0, 0, 9, 9, 9, 12, 12, 14, 27);
        Driver.waitForBar(3);
        Driver.press(Driver.FIRE);
        assertEquals(2, canvas.choiceMode);
        Driver.press(Driver.RIGHT);
        Driver.press(Driver.FIRE);
        Driver.ownTurn();
        for (int i = 0; i < 3; i++) {
            assertEquals(21 + i, ((Tile) meld(0).elementAt(i)).face);
        }
    }

    @Test
    public void t3SeveralOwnKongsLetSeatOnePickOne() throws Exception {
        // Seat 1 holds four 0s and three 9s and draws a 9, so it has two kongs in hand at once.
        // Choice mode 3 offers them, and fire takes the first, the 0s.
        Driver.rig(30, 9, 0, 0, 0, 0, 9, 9, 9, 18, 19, 20, 12, 12, 14, 27);
        Driver.waitForBar(1);
        Driver.press(Driver.FIRE);
        assertEquals(3, canvas.choiceMode);
        Driver.press(Driver.FIRE);
        // The bar is raised again because the four 9s still make a kong.
        Driver.waitForBar(1);
        assertEquals(4, meld(0).size());
        assertEquals(0, ((Tile) meld(0).elementAt(0)).face);
        assertTrue(((Tile) meld(0).elementAt(0)).faceDown);
        // 14 − 1 thrown + 1 drawn − 4 moved into the meld gives 10, so 11 means a replacement tile
        // was drawn for the kong.
        assertEquals(11, game.table.handTiles.size());
        // pass on its own turn only closes the bar
        Driver.press(Driver.LEFT);
        Driver.press(Driver.FIRE);
        assertEquals(0, canvas.choiceMode);
        assertTrue(canvas.tilesReady);
    }

    @Test
    public void t4SelfDrawnWinShowsResultAndSavesScores() throws Exception {
        int[] before = game.scores.clone();
        // The drawn 5 completes 3-4-5, so with the pair of 14s the hand wins on its own draw, and
        // the bar's default is action 0.
        Driver.rig(30, 5, 0, 1, 2, 9, 10, 11, 18, 19, 20, 3, 4, 14, 14, 27);
        Driver.waitForBar(0);
        assertEquals(0, canvas.defaultChoice);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(37);
        assertEquals(1, MJGame.actingSeat);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(2);
        // The first entry of resultData describes the winning hand under string keys.
        Hashtable result = (Hashtable) canvas.resultData.elementAt(0);
        assertEquals("\u5e73\u80e1", result.get("name"));
        assertEquals(2, canvas.displayScore);
        // The winner takes the three payments of 1500, so 4500 = 3 × 1500, and each new total is
        // written to the setting "score" + i.
        int[] deltas = {4500, -1500, -1500, -1500};
        for (int i = 0; i < 4; i++) {
            assertEquals(deltas[i], game.deltas[i]);
            assertEquals(before[i] + deltas[i], game.scores[i]);
            assertEquals(String.valueOf(game.scores[i]), MJGame.loadSetting("score" + i, "", false));
        }
        Driver.press(Driver.FIRE);
        // Fire on the result screen leads through the deal screen 44 to a new round on screen 1.
        Driver.waitForScreen(44);
        Driver.waitForScreen(1);
    }

    @Test
    public void t5WinnerWithFourMeldsPaintsItsResult() throws Exception {
        Driver.ownTurn();
        Driver.clearMelds();
        // Seat 4 keeps only a 13 beside four melds, so seat 1's thrown 13 pairs it and completes a
        // win.
        Driver.setHand(4, 13);
        int[][] melds = {{1, 1, 1}, {10, 10, 10}, {19, 19, 19}, {4, 5, 6}};
        for (int i = 0; i < 4; i++) {
            TableState.seatMelds[3].addElement(Driver.tiles(melds[i]));
        }
        Driver.setHand(1, 0, 0, 0, 9, 9, 9, 18, 18, 18, 3, 3, 12, 12, 13);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(37);
        assertEquals(4, MJGame.actingSeat);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(2);
        // paint would catch and log an exception, so the screen's own drawing is called
        Method draw = MahjongCanvas.class.getDeclaredMethod("drawResultScreen", Graphics.class);
        draw.setAccessible(true);
        draw.invoke(canvas, Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void t6DealerSeatOnesDealtWinIsHeavenly() throws Exception {
        // With the dealer set to seat 1 and kept, the next round deals seat 1 fourteen tiles.
        MJGame.dealerSeat = 1;
        game.dealerStays = true;
        Driver.press(Driver.FIRE);
        Driver.waitFor("the deal", new Driver.Condition() {
            public boolean holds() {
                return canvas.screenMode == 44 && canvas.drawStep > 3;
            }
        });
        // This swaps in a complete fourteen-tile hand once the deal is past step 3, before seat
        // 1's turn checks it.
        Driver.setHand(1, 0, 1, 2, 9, 10, 11, 18, 19, 20, 3, 4, 5, 14, 14);
        Driver.waitForScreen(37);
        // Each loser pays 3500, so the winner gets 10500 = 3 × 3500.
        int[] deltas = {10500, -3500, -3500, -3500};
        for (int i = 0; i < 4; i++) {
            assertEquals(deltas[i], game.deltas[i]);
        }
    }
}
