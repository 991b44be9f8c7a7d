import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. It starts the canvas and the game thread, keeps the scores and settings, and
 * carries seat 1's part of a round between GameThread and MahjongCanvas.
 */
public final class MJGame extends MIDlet {
    static MJGame instance;
    static int dealerSeat;
    /**
     * 1 while the music is on.
     */
    static int musicFlag;
    static MusicPlayer soundPlayer = new MusicPlayer();
    /**
     * The seat that drew, melded or won last.
     */
    static int actingSeat;
    static int roundCount;
    GameThread gameThread;
    TableState table = new TableState();
    int[] scores = new int[4];
    int[] deltas = new int[4];
    /**
     * 1 for each challenge opponent already beaten.
     */
    int[] opponentUnlocked = new int[4];
    boolean dealerStays;
    /**
     * The seat's draw that came last was the replacement for a kong.
     */
    boolean replacementDraw;
    private boolean kongPending;
    /**
     * The seat whose discard is on offer, 0 once a seat has drawn.
     */
    private int discarder;
    MahjongCanvas canvas;

    public MJGame() {
        instance = this;
    }

    protected void startApp() {
        if (canvas != null) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            opponentUnlocked[i] = Integer.parseInt(loadSetting("mm" + (i + 1), "0", false));
            scores[i] = Integer.parseInt(loadSetting("score" + i, "10000", false));
        }
        canvas = new MahjongCanvas(this, Display.getDisplay(this));
        gameThread = new GameThread(this, canvas);
        canvas.screenMode = 106;
        Display.getDisplay(this).setCurrent(canvas);
        gameThread.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        soundPlayer.stop();
    }

    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * The round wind, 1 (east) to 4, moving on every four dealer turns.
     */
    static int windIndex() {
        return roundCount / 4 % 4 + 1;
    }

    /**
     * Reads a setting kept in its own record store, or def when there is none.
     */
    static String loadSetting(String key, String def, boolean flag) {
        try {
            RecordStore store = RecordStore.openRecordStore(key, true);
            try {
                if (store.getNumRecords() > 0) {
                    return new String(store.getRecord(1), "UTF-8");
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    static void saveSetting(String key, String value, boolean flag) {
        try {
            RecordStore store = RecordStore.openRecordStore(key, true);
            byte[] data = value.getBytes("UTF-8");
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TileList[] tableLists() {
        return gameThread.hands;
    }

    /**
     * Starts the table screen with a copy of seat 1's dealt hand.
     */
    void showHand(TileList hand) {
        table.handTiles = copy(hand);
        discarder = 0;
        kongPending = false;
        canvas.startRound(table);
    }

    void drawTile(int seat, Tile tile) {
        actingSeat = seat;
        discarder = 0;
        replacementDraw = kongPending;
        kongPending = false;
        if (seat == 1) {
            table.handTiles.addElement(tile);
        } else {
            canvas.setDialogMode(seat);
        }
    }

    /**
     * Seat 1's turn: its own kongs and a self-drawn win are offered on the claim bar.
     */
    void promptPlayer() {
        actingSeat = 1;
        discarder = 0;
        table.active = false;
        table.claimables = new TileList();
        for (int i = 0; i < table.handTiles.size(); i++) {
            Tile tile = (Tile) table.handTiles.elementAt(i);
            if (TileFinder.find(table.claimables, tile.suit, tile.number) == null
                    && (Player.matching(table.handTiles, tile.face).size() == 4 || Player.pong(1, tile.face) != null)) {
                table.claimables.addElement(tile);
            }
        }
        if (table.claimables.size() > 0) {
            canvas.setPendingTiles(copy(table.claimables));
        }
        canvas.onNextTurn();
        if (table.canWin(null)) {
            canvas.enableAction(0);
        }
    }

    void discardTile(Tile tile) {
        tile.highlighted = false;
        table.handTiles.removeElement(tile);
        Sorter.sort(table.handTiles);
        canvas.tilesReady = false;
        gameThread.postEvent(828, new Object[] {new Integer(1), tile});
    }

    /**
     * Shows a discard and adds it to the pool. On another seat's discard, seat 1 gets the claim
     * bar for what it can do with the tile, and true is returned.
     */
    boolean offerTile(int seat, Tile tile, boolean claimable) {
        discarder = seat;
        canvas.onDiscard(seat, tile);
        table.discardPool.addElement(tile);
        if (seat == 1) {
            return false;
        }
        boolean offered = false;
        if (table.canWin(tile)) {
            canvas.enableAction(0);
            offered = true;
        }
        int same = Player.matching(table.handTiles, tile.face).size();
        if (same == 3) {
            table.claimables = new TileList();
            table.claimables.addElement(tile);
            canvas.setPendingTiles(copy(table.claimables));
        }
        if (same >= 2) {
            canvas.enableAction(2);
            offered = true;
        }
        // only seat 2's discard can be chowed, as seat 1 plays after it
        Tile[][] groups = seat == 2 ? Player.chows(table.handTiles, tile) : new Tile[3][];
        if (groups[0] != null || groups[1] != null || groups[2] != null) {
            canvas.setChows(groups);
            offered = true;
        }
        table.active = offered;
        return offered;
    }

    void claimWin() {
        table.selfDrawnWin = !table.active;
        declareWin(table.active ? discarder : 0);
    }

    /**
     * Seat 1 wins on payer's discard, or self-drawn when payer is 0.
     */
    void declareWin(int payer) {
        table.active = false;
        TileList result = gameThread.players[0].scoreHand(payer == 0 ? 1 : payer);
        gameThread.postEvent(816, new Object[] {new Integer(1), result});
    }

    /**
     * choice is 1-based among table.claimables on seat 1's own turn.
     */
    void claimKong(int choice) {
        if (table.active) {
            table.active = false;
            gameThread.postEvent(820, new Object[] {new Integer(1), new Integer(1),
                    Player.matching(table.handTiles, MahjongCanvas.discardTile.face)});
            return;
        }
        TileList same = Player.matching(table.handTiles, ((Tile) table.claimables.elementAt(choice - 1)).face);
        if (same.size() == 4) {
            gameThread.postEvent(820, new Object[] {new Integer(1), new Integer(2), same});
        } else {
            same.setSize(1);
            gameThread.postEvent(820, new Object[] {new Integer(1), new Integer(3), same});
        }
    }

    void claimPong() {
        table.active = false;
        TileList same = Player.matching(table.handTiles, MahjongCanvas.discardTile.face);
        same.setSize(2);
        gameThread.postEvent(818, new Object[] {new Integer(1), same});
    }

    void claimChow(Tile[] group) {
        table.active = false;
        TileList tiles = new TileList();
        for (int i = 1; i < 3; i++) {
            group[i].highlighted = false;
            tiles.addElement(group[i]);
        }
        gameThread.postEvent(822, new Object[] {new Integer(1), tiles});
    }

    /**
     * On another seat's discard, play goes on; on seat 1's own turn the bar just closes.
     */
    void pass() {
        if (table.active) {
            table.active = false;
            gameThread.postEvent(508, null);
        }
    }

    void showPong(int seat, Tile tile, TileList tiles) {
        meld(seat, tile, tiles, 2);
    }

    void showKong(int seat, Tile tile, TileList tiles) {
        meld(seat, tile, tiles, 1);
        kongPending = true;
    }

    void showChow(int seat, Tile tile, TileList tiles) {
        meld(seat, tile, tiles, 3);
    }

    void showConcealedKong(int seat, TileList tiles) {
        for (int i = 0; i < tiles.size(); i++) {
            ((Tile) tiles.elementAt(i)).faceDown = true;
        }
        meld(seat, null, tiles, 1);
        kongPending = true;
    }

    void showAddedKong(int seat, TileList tiles) {
        Tile tile = (Tile) tiles.elementAt(0);
        Player.pong(seat, tile.face).addElement(tile);
        table.handTiles.removeElement(tile);
        kongPending = true;
        actingSeat = seat;
        canvas.setMarkedTile(seat, 1);
    }

    /**
     * Moves tiles from the hand, and a claimed discard from the pool, into a new meld of seat,
     * and marks the seat: 1 kong, 2 pong, 3 chow.
     */
    private void meld(int seat, Tile tile, TileList tiles, int mark) {
        TileList meld = new TileList();
        for (int i = 0; i < tiles.size(); i++) {
            Tile own = (Tile) tiles.elementAt(i);
            own.highlighted = false;
            meld.addElement(own);
            table.handTiles.removeElement(own);
        }
        if (tile != null) {
            meld.addElement(tile);
            table.discardPool.removeElement(tile);
        }
        Sorter.sort(meld);
        TableState.seatMelds[seat - 1].addElement(meld);
        actingSeat = seat;
        canvas.setMarkedTile(seat, mark);
    }

    /**
     * Applies the round's deltas to the scores, saves them and shows the settlement. Seat 1's
     * own win is scored here, doubled while skill 0 is bought.
     */
    void endRound(int winner, boolean selfDrawn, TileList result) {
        table.active = false;
        if (winner == 0) {
            deltas = new int[4];
        } else if (winner == 1) {
            deltas = scoreDelta(((Integer) ((Hashtable) result.elementAt(0)).get("score")).intValue());
            for (int i = 0; i < 4; i++) {
                deltas[i] *= gameThread.bonusActive ? 1000 : 500;
            }
        }
        for (int i = 0; i < 4; i++) {
            scores[i] += deltas[i];
            saveSetting("score" + i, String.valueOf(scores[i]), false);
        }
        dealerStays = winner == dealerSeat;
        canvas.showSettlement(winner, selfDrawn, result, deltas);
    }

    /**
     * The four seats' changes in units of 500 for a win of score units by actingSeat: the
     * discarder pays it, or all three pay it on a self-drawn win.
     */
    int[] scoreDelta(int score) {
        int[] change = new int[4];
        for (int seat = 1; seat <= 4; seat++) {
            if (seat != actingSeat && (discarder == 0 || seat == discarder)) {
                change[seat - 1] -= score;
                change[actingSeat - 1] += score;
            }
        }
        return change;
    }

    /**
     * No seat has melded and fewer than four tiles have been discarded.
     */
    boolean firstGoRound() {
        for (int i = 0; i < 4; i++) {
            if (TableState.seatMelds[i].size() > 0) {
                return false;
            }
        }
        return canvas.turnCount < 4;
    }

    static TileList copy(Vector tiles) {
        TileList list = new TileList();
        for (int i = 0; i < tiles.size(); i++) {
            list.addElement(tiles.elementAt(i));
        }
        return list;
    }
}
