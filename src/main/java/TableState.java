import java.util.Vector;

/**
 * The table of one round as seat 1 sees it: its hand, the discard pool and every seat's melds.
 */
public final class TableState {
    /**
     * Each seat's melds (seat - 1), each meld a TileList of 3 or 4 tiles.
     */
    public static Vector[] seatMelds;
    /**
     * Seat 1's concealed hand; a drawn tile stays last until the discard.
     */
    public TileList handTiles = new TileList();
    /**
     * The discard pool in play order.
     */
    public TileList discardPool = new TileList();
    /**
     * Seat 1's win is self-drawn.
     */
    public boolean selfDrawnWin;
    /**
     * Seat 1 has the claim bar open on another seat's discard.
     */
    public boolean active;
    /**
     * Seat 1's own concealed or added kongs, one tile each.
     */
    public TileList claimables = new TileList();

    public TableState() {
        seatMelds = new Vector[4];
        for (int i = 0; i < 4; i++) {
            seatMelds[i] = new Vector();
        }
    }

    /**
     * Whether seat 1's hand, with tile added when it is not null, is a winning hand.
     */
    public boolean canWin(Tile tile) {
        return Player.wins(handTiles, tile);
    }

    /**
     * The seat that deals next: the one after the dealer in play order 1, 4, 3, 2.
     */
    public static int nextDealer(int seat) {
        return seat == 1 ? 4 : seat - 1;
    }
}
