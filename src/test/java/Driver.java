import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet in this JVM under MicroEmulator's Headless host and gives it keys through the
 * canvas, as a phone would.
 */
final class Driver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static MJGame game;
    static MahjongCanvas canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Starts the MIDlet and waits for the sound prompt.
     */
    static void start() {
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--appclassloader", "system", "MJGame"});
            }
        }).start();
        waitFor("the MIDlet", new Condition() {
            public boolean holds() {
                return MJGame.instance != null && MJGame.instance.canvas != null;
            }
        });
        game = MJGame.instance;
        canvas = game.canvas;
        waitForScreen(103);
    }

    /**
     * Starts the MIDlet and answers the sound prompt with key, up to the main menu.
     */
    static void startToMenu(int key) {
        start();
        toMenu(key);
    }

    /**
     * From the sound prompt to the main menu.
     */
    static void toMenu(int key) {
        press(key);
        waitForScreen(13);
    }

    static void press(int key) {
        canvas.keyPressed(key);
        pause(350);
        canvas.keyReleased(key);
        pause(100);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                pause(50);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitForScreen(final int screen) {
        waitFor("screen " + screen + " (now " + canvas.screenMode + ")", new Condition() {
            public boolean holds() {
                return canvas.screenMode == screen;
            }
        });
    }

    /**
     * Moves the menu cursor down to entry.
     */
    static void menuTo(int entry) {
        for (int i = 0; i < 12 && canvas.menuIndex != entry; i++) {
            press(DOWN);
        }
        if (canvas.menuIndex != entry) {
            throw new AssertionError("menu entry " + entry + " not reached");
        }
    }

    /**
     * Menu entry 0 to seat 1's first turn, with its claim bar passed.
     */
    static void newGame() {
        menuTo(0);
        press(FIRE);
        waitForScreen(1);
        ownTurn();
    }

    /**
     * Waits for seat 1's turn, passing any claim bar offered on the way.
     */
    static void ownTurn() {
        waitFor("seat 1's turn", new Condition() {
            public boolean holds() {
                if (canvas.screenMode == 1 && canvas.choiceMode == 1 && game.table.active) {
                    canvas.defaultChoice = 4;
                    press(FIRE);
                }
                return canvas.screenMode == 1 && canvas.tilesReady && canvas.choiceMode == 0
                        && game.table.handTiles.size() % 3 == 2;
            }
        });
    }

    /**
     * Tiles of the given faces, with ids counted down from the face's last tile.
     */
    static TileList tiles(int... faces) {
        TileList list = new TileList();
        int[] used = new int[34];
        for (int face : faces) {
            list.addElement(new Tile(face * 4 + 4 - used[face]++));
        }
        return list;
    }

    /**
     * Replaces seat's hand with these faces, on seat 1's turn while no event is under way.
     */
    static void setHand(int seat, int... faces) {
        TileList hand = game.gameThread.hands[seat - 1];
        hand.removeAllElements();
        TileList tiles = tiles(faces);
        for (int i = 0; i < tiles.size(); i++) {
            hand.addElement(tiles.elementAt(i));
        }
        if (seat == 1) {
            game.table.handTiles = MJGame.copy(hand);
            canvas.selectedTile = (Tile) hand.lastElement();
            canvas.selectedTile.highlighted = true;
        }
    }

    /**
     * A computer seat's hand that keeps every tile but lone: pairs and pongs in the three
     * suits. Drawing face 1 into it still leaves lone the tile it throws.
     */
    static int[] strongHand(int lone) {
        return new int[] {1, 1, 10, 10, 19, 19, 4, 4, 4, 13, 13, 13, lone};
    }

    /**
     * Every tile of the round is somewhere: wall, hands, pool or melds.
     */
    static int tilesOnTable() throws Exception {
        int count = wall().size() + game.table.discardPool.size() + game.table.handTiles.size();
        for (int seat = 0; seat < 4; seat++) {
            if (seat > 0) {
                count += game.gameThread.hands[seat].size();
            }
            for (int i = 0; i < TableState.seatMelds[seat].size(); i++) {
                count += ((Vector) TableState.seatMelds[seat].elementAt(i)).size();
            }
        }
        return count;
    }

    /**
     * Seat 1 throws face 27; seats 4, 3 and 2 draw face 1 and throw 28, 29 and 30.
     */
    static void rig(int seat2Lone, int seat1Draw, int... seat1) throws Exception {
        Driver.clearMelds();
        Driver.setHand(1, seat1);
        Driver.setHand(4, Driver.strongHand(28));
        Driver.setHand(3, Driver.strongHand(29));
        Driver.setHand(2, Driver.strongHand(seat2Lone));
        Driver.nextDraws(1, 1, 1, seat1Draw);
        Driver.press(Driver.FIRE);
    }

    static void waitForBar(final int action) {
        Driver.waitFor("the claim bar", new Driver.Condition() {
            public boolean holds() {
                return canvas.screenMode == 1 && canvas.choiceMode == 1 && canvas.actionEnabled[action];
            }
        });
    }

    /**
     * Takes back every meld, so that rigged hands start a round afresh.
     */
    static void clearMelds() {
        for (int seat = 0; seat < 4; seat++) {
            TableState.seatMelds[seat].removeAllElements();
        }
    }

    /**
     * The wall still to be drawn, reserve included.
     */
    static TileList wall() throws Exception {
        Field field = GameThread.class.getDeclaredField("wall");
        field.setAccessible(true);
        return (TileList) field.get(game.gameThread);
    }

    /**
     * Makes the next draws from the wall these faces.
     */
    static void nextDraws(int... faces) throws Exception {
        TileList tiles = tiles(faces);
        Vector wall = wall();
        for (int i = tiles.size() - 1; i >= 0; i--) {
            wall.insertElementAt(tiles.elementAt(i), 0);
            wall.removeElementAt(wall.size() - 1);
        }
    }
}
