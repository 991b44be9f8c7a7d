/*
 * Runs one MIDlet started once through Driver, in name order t1, t2, t3, each test starting from
 * the screen the previous one left. The shared canvas is read for menuIndex and loadPhase, while
 * MJGame.musicFlag and screen numbers awaited through Driver show the result of each key press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J1 start, J2 main menu, J18 hidden by the host; one MIDlet, in this order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    static MahjongCanvas canvas;

    @BeforeClass
    public static void start() {
        Driver.start();
        canvas = Driver.canvas;
    }

    @Test
    public void t1StartFadeSoundPromptLoadingMenu() {
        // Already past 40 right after start, before any key.
        assertTrue(MahjongCanvas.fadeCounter > 40);
        Driver.press(Driver.FIRE);
        // During screen 104 the load phase must lie in 0 to 5; the menu, screen 13, then follows
        // with music on.
        Driver.waitForScreen(104);
        assertTrue(canvas.loadPhase >= 0 && canvas.loadPhase < 6);
        Driver.waitForScreen(13);
        assertEquals(1, MJGame.musicFlag);
    }

    @Test
    public void t2MenuMovesOverEntriesAndTurnsMusicOff() {
        // Traced from the asserts: DOWN skips 3 and 6 and wraps from 10 to 0.
        int[] down = {1, 2, 4, 5, 7, 8, 9, 10, 0};
        for (int entry : down) {
            Driver.press(Driver.DOWN);
            assertEquals(entry, canvas.menuIndex);
        }
        Driver.menuTo(4);
        Driver.press(Driver.FIRE);
        assertEquals(0, MJGame.musicFlag);
        // After the press on entry 4, menuIndex reads 3.
        assertEquals(3, canvas.menuIndex);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.UP);
        assertEquals(3, canvas.menuIndex);
        // A second FIRE on the same entry turns music back on.
        Driver.press(Driver.FIRE);
        assertEquals(1, MJGame.musicFlag);
    }

    @Test
    public void t3HiddenByTheHostThenStarResumes() {
        Display display = Display.getDisplay(Driver.game);
        // Showing another screen hides the canvas; screen 0 follows with music off.
        display.setCurrent(new Form("call"));
        Driver.waitForScreen(0);
        assertEquals(0, MJGame.musicFlag);
        display.setCurrent(canvas);
        // Once the canvas is shown again, '*' returns to the menu with music on.
        Driver.press('*');
        Driver.waitForScreen(13);
        assertEquals(1, MJGame.musicFlag);
    }
}
