/*
 * Checks the main menu entries on one running MIDlet: the scores screen, the three paged text
 * screens, the request for the games page and the exit prompt. The tests share the menu cursor and
 * the screen each one leaves, so they run in name order. Every screen is left with the right soft
 * key back to menu screen 13.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * J14 scores, J15 text screens, J16 more games, J17 exit; one MIDlet, in this order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static MahjongCanvas canvas;

    @BeforeClass
    public static void start() {
        Driver.startToMenu(Driver.RIGHT_SOFT);
        canvas = Driver.canvas;
    }

    @Test
    public void t1ScoresShowTheSavedFour() {
        // Entry 5 opens scores screen 18, and each of the four seats holds 10000 points.
        Driver.menuTo(5);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(18);
        for (int i = 0; i < 4; i++) {
            assertEquals(10000, Driver.game.scores[i]);
        }
        Driver.press(Driver.RIGHT_SOFT);
        Driver.waitForScreen(13);
    }

    @Test
    public void t2HelpRulesAndPublisherScreens() {
        // entries and screens are paired by index: entries 7, 8 and 9 open screens 16, 17 and 107.
        int[] entries = {7, 8, 9};
        int[] screens = {16, 17, 107};
        for (int i = 0; i < 3; i++) {
            Driver.menuTo(entries[i]);
            Driver.press(Driver.FIRE);
            Driver.waitForScreen(screens[i]);
            // Only the first two screens are paged: DOWN turns to page 1 and UP back to page 0.
            if (i < 2) {
                Driver.press(Driver.DOWN);
                Driver.pause(200);
                assertEquals(1, canvas.pageIndex);
                Driver.press(Driver.UP);
                assertEquals(0, canvas.pageIndex);
            }
            Driver.press(Driver.RIGHT_SOFT);
            Driver.waitForScreen(13);
            // The cursor stays on the entry it was on when the screen was opened.
            assertEquals(entries[i], canvas.menuIndex);
        }
    }

    @Test
    public void t3MoreGamesAsksTheHostForThePage() {
        // The host reports the page request through its message listeners, so the test collects
        // each message's text and waits until one arrives.
        final Vector urls = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                urls.addElement(text);
            }
        });
        Driver.menuTo(2);
        Driver.press(Driver.FIRE);
        Driver.waitFor("the page request", new Driver.Condition() {
            public boolean holds() {
                return urls.size() > 0;
            }
        });
        assertTrue(urls.elementAt(0).toString().endsWith("http://games.example"));
    }

    @Test
    public void t4ExitCancelsThenEnds() {
        // Entry 10 opens exit screen 300 and sets exitPending. The right soft key first cancels
        // back to the menu; on the second visit the left soft key moves exitPage to 1 and the
        // right soft key then ends the MIDlet.
        Driver.menuTo(10);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(300);
        assertTrue(GameThread.exitPending);
        Driver.press(Driver.RIGHT_SOFT);
        Driver.waitForScreen(13);
        assertEquals(0, MJGame.musicFlag);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen(300);
        Driver.press(Driver.LEFT_SOFT);
        assertEquals(1, GameThread.exitPage);
        Driver.press(Driver.RIGHT_SOFT);
        Driver.waitFor("the MIDlet to end", new Driver.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != Driver.game;
            }
        });
        assertNotSame(Driver.game, MIDletBridge.getCurrentMIDlet());
    }
}
