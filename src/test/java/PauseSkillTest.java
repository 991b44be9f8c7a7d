/*
 * Exercises the in-game pause menu and the skill panel on one running MIDlet, in name order,
 * because scores, skill flags and hands carry from test to test. choose and buy open the panel
 * with key '7', step to a skill and confirm it. The tests then check each skill's effect and the
 * points it took from game.scores[0]. The pause menu keeps its cursor between openings, so entries
 * are reached by counting key presses from where the last test left it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J11 the pause popup and J12 the five skills; one MIDlet, in this order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseSkillTest {
    static MJGame game;
    static MahjongCanvas canvas;
    static GameThread thread;

    @BeforeClass
    public static void start() {
        Driver.startToMenu(Driver.FIRE);
        game = Driver.game;
        canvas = Driver.canvas;
        thread = game.gameThread;
        Driver.newGame();
    }

    /**
     * Opens the skill panel, moves to skill and chooses it.
     */
    static void choose(int skill) {
        // Key '7' opens the panel. Each RIGHT moves shopItem by one, so skill n takes n presses
        // from 0.
        Driver.press('7');
        assertTrue(thread.skillMode);
        for (int i = 0; i < skill; i++) {
            Driver.press(Driver.RIGHT);
        }
        assertEquals(skill, thread.shopItem);
        Driver.press(Driver.FIRE);
    }

    /**
     * Chooses skill and confirms it with key, fire or the left soft key.
     */
    static void buy(int skill, int key) {
        choose(skill);
        assertTrue(thread.skillActive);
        Driver.press(key);
        assertFalse(thread.skillMode);
    }

    @Test
    public void t1PauseResumeSoundHelpRules() {
        // Going by the DOWN presses below, pause menu entries are 0 resume, 1 screen 200, 2 help
        // (16) and 3 rules (17). After each screen the menu is still open and the cursor is where
        // it was.
        Driver.press(Driver.LEFT_SOFT);
        assertTrue(thread.menuOpen);
        assertEquals(0, MJGame.musicFlag);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(200);
        Driver.press(Driver.RIGHT_SOFT);
        Driver.waitForScreen(1);
        assertTrue(thread.menuOpen);
        assertEquals(0, MahjongCanvas.savedMusic);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(16);
        Driver.press(Driver.RIGHT_SOFT);
        Driver.waitForScreen(1);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(17);
        Driver.press(Driver.RIGHT_SOFT);
        Driver.waitForScreen(1);
        assertTrue(thread.menuOpen);
        for (int i = 0; i < 3; i++) {
            Driver.press(Driver.UP);
        }
        Driver.press(Driver.FIRE);
        assertFalse(thread.menuOpen);
        assertEquals(0, MJGame.musicFlag);
    }

    @Test
    public void t2PriceMustBeExceeded() {
        // At 1000 points skill 0 is refused: noScoreFlag is set, nothing activates and the score
        // stays the same.
        game.scores[0] = 1000;
        choose(0);
        assertTrue(canvas.noScoreFlag);
        assertFalse(thread.skillActive);
        Driver.press(Driver.RIGHT_SOFT);
        assertFalse(thread.skillMode);
        assertEquals(1000, game.scores[0]);
    }

    @Test
    public void t3SkillThreeShowsTheOpponentsHands() {
        game.scores[0] = 10000;
        buy(3, Driver.LEFT_SOFT);
        assertTrue(canvas.rightHandShown && canvas.topHandShown && canvas.leftHandShown);
        // Skill 3 costs 1500, so 10000 becomes 8500, and the new score is saved under "score0".
        assertEquals(8500, game.scores[0]);
        assertEquals("8500", MJGame.loadSetting("score0", "", false));
    }

    @Test
    public void t4SkillOneSwapsATileWithTheChosenOpponent() {
        Tile own = canvas.selectedTile;
        choose(1);
        assertTrue(thread.skillTargeting);
        Driver.press(Driver.RIGHT);
        // swapRow 1 is seat 3's hand (hands[2]), and swapIndex 1 is its second tile. Seat 1's
        // selected tile is swapped for that tile, so seat 3 gets it.
        assertEquals(1, thread.swapRow);
        Driver.press(Driver.FIRE);
        Driver.press(Driver.RIGHT);
        assertEquals(1, thread.swapIndex);
        Tile theirs = (Tile) thread.hands[2].elementAt(1);
        Driver.press(Driver.FIRE);
        assertSame(theirs, canvas.selectedTile);
        assertTrue(game.table.handTiles.contains(theirs) && thread.hands[0].contains(theirs));
        assertTrue(thread.hands[2].contains(own) && !game.table.handTiles.contains(own));
        // 8500 − 6800 shows skill 1 costs 1700.
        assertEquals(6800, game.scores[0]);
    }

    @Test
    public void t5SkillFourKeepsSeatOneFromPayingAComputerWin() throws Exception {
        buy(4, Driver.FIRE);
        assertTrue(canvas.skillShown);
        int before = game.scores[0];
        Driver.clearMelds();
        // Seat 1 throws 8, which completes 6-7-8 for seat 4, and skill 4 keeps seat 1's delta at 0
        // while seat 4 still gains.
        Driver.setHand(1, 0, 0, 0, 9, 9, 9, 18, 18, 18, 3, 3, 12, 12, 8);
        Driver.setHand(4, 0, 1, 2, 9, 10, 11, 18, 19, 20, 6, 7, 27, 27);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(37);
        assertEquals(4, MJGame.actingSeat);
        assertEquals(0, game.deltas[0]);
        assertTrue(game.deltas[3] > 0);
        assertEquals(before, game.scores[0]);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(2);
        Driver.press(Driver.FIRE);
        Driver.ownTurn();
        // After the next round begins the skill is shown no longer, so it covered one win.
        assertFalse(canvas.skillShown);
    }

    @Test
    public void t6SkillZeroDoublesSeatOnesNextWin() throws Exception {
        buy(0, Driver.FIRE);
        assertTrue(thread.bonusActive);
        // This is the same rigged self-drawn win as in ClaimTest, where seat 1 gets 4500 and each
        // loser pays 1500. Here the bonus doubles it to 9000 and −3000, and it is cleared after
        // the win.
        Driver.rig(30, 5, 0, 1, 2, 9, 10, 11, 18, 19, 20, 3, 4, 14, 14, 27);
        Driver.waitForBar(0);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(37);
        assertEquals(9000, game.deltas[0]);
        assertEquals(-3000, game.deltas[1]);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(2);
        Driver.press(Driver.FIRE);
        Driver.ownTurn();
        assertFalse(thread.bonusActive);
    }

    @Test
    public void t7SkillTwoRedeals() {
        int score = game.scores[0];
        buy(2, Driver.FIRE);
        Driver.waitForScreen(44);
        Driver.waitForScreen(1);
        // Skill 2 costs 800 and redeals through screen 44, leaving a full wall of 75 drawable
        // tiles.
        assertEquals(score - 800, game.scores[0]);
        assertEquals(75, game.gameThread.tilesLeft());
        Driver.ownTurn();
    }

    @Test
    public void t8QuitAsksThenReturnsToTheMenu() {
        // Four DOWN presses from the resume entry reach entry 4, which asks on screen 301. The
        // right soft key returns to play with the cursor kept, so fire asks again and the left
        // soft key leaves for the menu.
        Driver.press(Driver.LEFT_SOFT);
        for (int i = 0; i < 4; i++) {
            Driver.press(Driver.DOWN);
        }
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(301);
        Driver.press(Driver.RIGHT_SOFT);
        Driver.waitForScreen(1);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(301);
        Driver.press(Driver.LEFT_SOFT);
        Driver.waitForScreen(13);
        assertTrue(canvas.drawEnabled);
    }
}
