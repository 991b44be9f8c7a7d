/*
 * Checks the win test and the hand scoring of Player directly on tile arrays built by
 * Driver.tiles, without starting the MIDlet. The hand helper scores a hand, then compares both the
 * returned name and the score, which is the fan plus one. Static flags on MahjongCanvas
 * (bonusEnabled, earthlyHand, kongDrawWin, lastTileWin) are read after scoring or set before it,
 * so each test that sets a flag clears it again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * The winning check and the hand names and fan of ruleText, with no host.
 */
public class RulesTest {
    /**
     * Each face array becomes one exposed meld via Driver.tiles, in argument order; with no
     * arguments the Vector is empty.
     */
    static Vector melds(int[]... faces) {
        Vector melds = new Vector();
        for (int[] meld : faces) {
            melds.addElement(Driver.tiles(meld));
        }
        return melds;
    }

    @Test
    public void winningHands() {
        // Four sets of three plus the pair of 33 give 14 tiles, which wins with no melds.
        assertTrue(Player.isWinning(Driver.tiles(0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 27, 33, 33)));
        // with two melds the concealed part is two sets and a pair
        assertTrue(Player.isWinning(Driver.tiles(3, 4, 5, 6, 6, 6, 31, 31)));
        // Thirteen different faces plus a second 33 wins even though it is not sets and a pair.
        assertTrue(Player.isWinning(Driver.tiles(0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 33)));
        // The same faces but with no 33 and 32 three times must not win.
        assertFalse(Player.isWinning(Driver.tiles(0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 32, 32)));
        // 18, 19, 21 is not a run, so the hand fails.
        assertFalse(Player.isWinning(Driver.tiles(0, 1, 2, 9, 10, 11, 18, 19, 21, 27, 27, 27, 33, 33)));
        // Thirteen tiles with no melds is one short of a full hand.
        assertFalse(Player.isWinning(Driver.tiles(0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 27, 33)));
    }

    /**
     * Scoring always uses 27 as the last argument; the score read back must equal fan plus one, so
     * fan 0 expects a score of 1, and the name is passed as the assertion message to identify the
     * failing hand.
     */
    static void hand(String name, int fan, int[] concealed, Vector melds, boolean selfDrawn) {
        Hashtable entry = Player.score(Driver.tiles(concealed), melds, selfDrawn, 27);
        assertEquals(name, entry.get("name"));
        assertEquals(name, fan + 1, ((Integer) entry.get("score")).intValue());
    }

    @Test
    public void handNamesAndFan() {
        // Only one hand here has melds and none is self-drawn, so each expected fan comes from the
        // hand type alone, from 0 up to 6.
        Vector none = new Vector();
        hand("\u9e21\u80e1", 0, new int[] {0, 1, 2, 9, 9, 9, 18, 19, 20, 3, 4, 5, 14, 14}, none, false);
        hand("\u5e73\u80e1", 1, new int[] {0, 1, 2, 9, 10, 11, 18, 19, 20, 3, 4, 5, 14, 14}, none, false);
        // With two exposed melds of three, the concealed part is 8 tiles, still 14 in all.
        hand("\u78b0\u78b0\u80e1", 2, new int[] {0, 0, 0, 10, 10, 10, 14, 14}, melds(new int[] {20, 20, 20}, new int[] {5, 5, 5}), false);
        hand("\u6df7\u4e00\u8272", 2, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 2, 2, 2, 29, 29}, none, false);
        hand("\u6e05\u4e00\u8272", 4, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 2, 2, 2, 5, 5}, none, false);
        hand("\u6df7\u78b0", 4, new int[] {0, 0, 0, 3, 3, 3, 5, 5, 5, 29, 29, 29, 7, 7}, none, false);
        hand("\u6e05\u78b0", 5, new int[] {0, 0, 0, 3, 3, 3, 5, 5, 5, 6, 6, 6, 7, 7}, none, false);
        hand("\u6df7\u5e7a\u4e5d", 5, new int[] {0, 0, 0, 8, 8, 8, 17, 17, 17, 29, 29, 29, 26, 26}, none, false);
        hand("\u5c0f\u4e09\u5143", 5, new int[] {31, 31, 31, 32, 32, 32, 33, 33, 0, 1, 2, 5, 5, 5}, none, false);
        hand("\u5c0f\u56db\u559c", 5, new int[] {27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 0, 1, 2}, none, false);
        hand("\u5b57\u4e00\u8272", 6, new int[] {27, 27, 27, 28, 28, 28, 29, 29, 29, 31, 31, 31, 33, 33}, none, false);
        hand("\u6e05\u5e7a\u4e5d", 6, new int[] {0, 0, 0, 8, 8, 8, 17, 17, 17, 9, 9, 9, 26, 26}, none, false);
        hand("\u5927\u4e09\u5143", 6, new int[] {31, 31, 31, 32, 32, 32, 33, 33, 33, 0, 1, 2, 5, 5}, none, false);
        hand("\u5927\u56db\u559c", 6, new int[] {27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 0, 0}, none, false);
        hand("\u5341\u4e09\u5e7a", 6, new int[] {0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 33}, none, false);
        // Read after scoring only hands with no extras.
        assertFalse(MahjongCanvas.bonusEnabled);
    }

    @Test
    public void ordinaryHandTakesItsExtrasUpToThreeFan() {
        // 混一色 2, self-draw 1, the seat wind's pung (27) 1 and a dragon pung 1: capped at 3
        hand("\u6df7\u4e00\u8272", 3, new int[] {0, 1, 2, 3, 4, 5, 27, 27, 27, 31, 31, 31, 8, 8}, none(), true);
        // Read after a self-drawn hand that earned extras.
        assertTrue(MahjongCanvas.bonusEnabled);
        // 鸡胡 with a dragon pung only
        hand("\u9e21\u80e1", 1, new int[] {0, 1, 2, 9, 10, 11, 18, 19, 20, 32, 32, 32, 14, 14}, none(), false);
        // a wind that is not the seat's adds nothing
        hand("\u9e21\u80e1", 0, new int[] {0, 1, 2, 9, 10, 11, 18, 19, 20, 28, 28, 28, 14, 14}, none(), false);
    }

    @Test
    public void specialWinsCountTheirFan() {
        // 地胡, as 天胡: at least 6 fan, beyond the cap
        MahjongCanvas.earthlyHand = true;
        // These are the same tiles that scored fan 4 at the earlier test; with earthlyHand set and
        // a self-draw the fan rises to 6.
        hand("\u6e05\u4e00\u8272", 6, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 2, 2, 2, 5, 5}, none(), true);
        MahjongCanvas.earthlyHand = false;
        // 杠开 +1 and 海底 +2 among the extras, within the cap
        int[] chickenHand = {0, 1, 2, 9, 9, 9, 18, 19, 20, 3, 4, 5, 14, 14};
        MahjongCanvas.kongDrawWin = true;
        // This hand had fan 0 when not self-drawn; self-draw 1 plus kong draw 1 gives 2 here.
        hand("\u9e21\u80e1", 2, chickenHand, none(), true);
        MahjongCanvas.kongDrawWin = false;
        MahjongCanvas.lastTileWin = true;
        // Self-draw 1 plus last tile 2 gives 3, still within the cap of 3.
        hand("\u9e21\u80e1", 3, chickenHand, none(), true);
        MahjongCanvas.lastTileWin = false;
    }

    /**
     * A new empty Vector on each call, so no meld list is shared between hands.
     */
    static Vector none() {
        return new Vector();
    }
}
