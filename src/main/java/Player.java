import java.util.Hashtable;
import java.util.Vector;

/**
 * A seat's hand and, for seats 2 to 4, its play: draw, decide, discard, claim. players[0] only
 * mirrors seat 1's hand, which the person plays through MJGame.
 */
public final class Player {
    private static final int ANY = 0;
    private static final int PUNGS = 1;
    private static final int CHOWS = 2;
    private final GameThread thread;
    private final int seat;
    private final TileList hand;
    private TileList candidates = new TileList();
    /**
     * The seat waits on one tile to win.
     */
    public boolean readyHand;
    /**
     * The seat's win is self-drawn; set at the deal when the dealer's hand already wins.
     */
    public boolean selfDrawnWin;
    /**
     * The seat won on a tile another seat added to its pong.
     */
    public boolean robbedKong;

    public Player(GameThread thread, int seat, TileList hand) {
        this.thread = thread;
        this.seat = seat;
        this.hand = hand;
    }

    /**
     * The claim this seat makes on another seat's discard: 6 win, 2 pong, 1 kong, 0 none.
     * claimTiles then gives the hand tiles it uses.
     */
    public int claimKind(Tile tile) {
        candidates = matching(hand, tile.face);
        if (canWin(tile)) {
            return 6;
        }
        if (candidates.size() == 3) {
            return 1;
        }
        if (candidates.size() == 2) {
            return 2;
        }
        candidates = new TileList();
        return 0;
    }

    public TileList claimTiles() {
        return candidates;
    }

    /**
     * Chows the discard of the seat before this one with two single tiles of the hand, never
     * breaking a pair or pong.
     */
    public boolean canChow(Tile tile) {
        candidates = new TileList();
        Tile[][] groups = chows(hand, tile);
        for (int i = 0; i < 3; i++) {
            if (groups[i] != null && matching(hand, groups[i][1].face).size() == 1
                    && matching(hand, groups[i][2].face).size() == 1) {
                candidates.addElement(groups[i][1]);
                candidates.addElement(groups[i][2]);
                return true;
            }
        }
        return false;
    }

    public boolean canWin(Tile tile) {
        return wins(hand, tile);
    }

    /**
     * Whether hand, with tile added when it is not null, is a winning hand.
     */
    static boolean wins(Vector hand, Tile tile) {
        TileList tiles = MJGame.copy(hand);
        if (tile != null) {
            tiles.addElement(tile);
        }
        return isWinning(tiles);
    }

    /**
     * Seat 1 discarded tile: the mirror lets it go.
     */
    public void rememberTile(Tile tile) {
        hand.removeElement(tile);
    }

    public void drawTile(Tile tile) {
        hand.addElement(tile);
    }

    /**
     * A computer seat's turn, with the drawn tile last in the hand: a self-drawn win, a kong, or
     * the discard of the tile that helps the hand least.
     */
    public void startTurn() {
        if (canWin(null)) {
            selfDrawnWin = true;
            thread.postEvent(816, new Object[] {new Integer(seat), hand});
            return;
        }
        for (int i = 0; i < hand.size(); i++) {
            Tile tile = (Tile) hand.elementAt(i);
            TileList same = matching(hand, tile.face);
            if (same.size() == 4) {
                thread.postEvent(820, new Object[] {new Integer(seat), new Integer(2), same});
                return;
            }
            if (pong(seat, tile.face) != null) {
                same.setSize(1);
                thread.postEvent(820, new Object[] {new Integer(seat), new Integer(3), same});
                return;
            }
        }
        Tile discard = null;
        int least = Integer.MAX_VALUE;
        for (int i = 0; i < hand.size(); i++) {
            Tile tile = (Tile) hand.elementAt(i);
            int value = worth(tile);
            if (value <= least) {
                least = value;
                discard = tile;
            }
        }
        hand.removeElement(discard);
        Sorter.sort(hand);
        readyHand = false;
        for (int face = 0; face < 34 && !readyHand; face++) {
            readyHand = canWin(new Tile(face * 4 + 1));
        }
        thread.postEvent(828, new Object[] {new Integer(seat), discard});
    }

    public void pong(Tile tile, TileList tiles) {
        removeAll(tiles);
    }

    public void kong(Tile tile, TileList tiles) {
        removeAll(tiles);
    }

    public void chow(Tile tile, TileList tiles) {
        removeAll(tiles);
    }

    public void declareConcealedKong(TileList meld) {
        removeAll(meld);
    }

    public void declareAddedKong(Tile tile) {
        hand.removeElement(tile);
    }

    /**
     * Scores this seat's winning hand, with the discard of payer added when payer is another
     * seat. Element 0 of the list is a Hashtable with the hand's "name" and its "score" in
     * units of 500 points: its fan plus one.
     */
    public TileList scoreHand(int payer) {
        MJGame.actingSeat = seat;
        boolean selfDrawn = payer == seat;
        TileList tiles = MJGame.copy(hand);
        if (!selfDrawn) {
            tiles.addElement(MahjongCanvas.discardTile);
        }
        Vector melds = TableState.seatMelds[seat - 1];
        MahjongCanvas.lastTileWin = selfDrawn && thread.tilesLeft() == 0;
        MahjongCanvas.kongDrawWin = selfDrawn && MJGame.instance.replacementDraw;
        MahjongCanvas.earthlyHand = selfDrawn && seat != MJGame.dealerSeat && MJGame.instance.firstGoRound();
        MahjongCanvas.heavenlyHand = selfDrawn && seat == MJGame.dealerSeat && MJGame.instance.firstGoRound();
        Hashtable entry = score(tiles, melds, selfDrawn, 27 + (MJGame.dealerSeat - seat + 4) % 4);
        TileList result = new TileList();
        result.addElement(entry);
        return result;
    }

    public void reset() {
        hand.removeAllElements();
        candidates = new TileList();
    }

    /**
     * Names and scores a winning hand by the rules in MahjongCanvas.ruleText. An ordinary hand
     * (鸡胡, 平胡, 碰碰胡, 混一色) takes its extras, self-draw, the seat wind's pung, each
     * dragon pung, 杠开 (+1) and 海底 (+2), up to 3 fan, and sets bonusEnabled. 天胡 and 地胡
     * make any hand at least 6 fan.
     */
    static Hashtable score(Vector concealed, Vector melds, boolean selfDrawn, int seatWind) {
        int[] counts = counts(concealed);
        int[] all = counts(concealed);
        int[] pungs = new int[34];
        boolean meldPungs = true;
        boolean meldChows = true;
        for (int i = 0; i < melds.size(); i++) {
            Vector meld = (Vector) melds.elementAt(i);
            int face = ((Tile) meld.elementAt(0)).face;
            if (face == ((Tile) meld.elementAt(1)).face) {
                pungs[face]++;
                meldChows = false;
            } else {
                meldPungs = false;
            }
            for (int j = 0; j < meld.size(); j++) {
                all[((Tile) meld.elementAt(j)).face]++;
            }
        }
        String name;
        int fan;
        int winds = 0;
        int dragons = 0;
        boolean windPair = false;
        boolean dragonPair = false;
        for (int face = 27; face < 34; face++) {
            if (counts[face] >= 3) {
                pungs[face]++;
            }
            if (face < 31) {
                winds += pungs[face];
                windPair |= counts[face] == 2;
            } else {
                dragons += pungs[face];
                dragonPair |= counts[face] == 2;
            }
        }
        int suits = 0;
        boolean honours = false;
        boolean terminals = true;
        for (int face = 0; face < 34; face++) {
            if (all[face] > 0) {
                if (face < 27) {
                    suits |= 1 << face / 9;
                    terminals &= face % 9 == 0 || face % 9 == 8;
                } else {
                    honours = true;
                }
            }
        }
        boolean oneSuit = suits == 1 || suits == 2 || suits == 4;
        boolean allPungs = meldPungs && decompose(counts, PUNGS);
        if (melds.size() == 0 && thirteenOrphans(counts)) {
            name = "\u5341\u4e09\u5e7a";
            fan = 6;
        } else if (winds == 4) {
            name = "\u5927\u56db\u559c";
            fan = 6;
        } else if (dragons == 3) {
            name = "\u5927\u4e09\u5143";
            fan = 6;
        } else if (suits == 0) {
            name = "\u5b57\u4e00\u8272";
            fan = 6;
        } else if (terminals && !honours) {
            name = "\u6e05\u5e7a\u4e5d";
            fan = 6;
        } else if (winds == 3 && windPair) {
            name = "\u5c0f\u56db\u559c";
            fan = 5;
        } else if (dragons == 2 && dragonPair) {
            name = "\u5c0f\u4e09\u5143";
            fan = 5;
        } else if (terminals) {
            name = "\u6df7\u5e7a\u4e5d";
            fan = 5;
        } else if (oneSuit && allPungs) {
            name = honours ? "\u6df7\u78b0" : "\u6e05\u78b0";
            fan = honours ? 4 : 5;
        } else if (oneSuit && !honours) {
            name = "\u6e05\u4e00\u8272";
            fan = 4;
        } else if (oneSuit) {
            name = "\u6df7\u4e00\u8272";
            fan = 2;
        } else if (allPungs) {
            name = "\u78b0\u78b0\u80e1";
            fan = 2;
        } else if (meldChows && decompose(counts, CHOWS)) {
            name = "\u5e73\u80e1";
            fan = 1;
        } else {
            name = "\u9e21\u80e1";
            fan = 0;
        }
        MahjongCanvas.bonusEnabled = fan <= 2;
        if (fan <= 2) {
            fan = Math.min(3, fan + (selfDrawn ? 1 : 0) + pungs[seatWind] + dragons
                    + (MahjongCanvas.kongDrawWin ? 1 : 0) + (MahjongCanvas.lastTileWin ? 2 : 0));
        }
        if (MahjongCanvas.heavenlyHand || MahjongCanvas.earthlyHand) {
            fan = Math.max(6, fan);
        }
        Hashtable entry = new Hashtable();
        entry.put("name", name);
        entry.put("score", new Integer(fan + 1));
        return entry;
    }

    /**
     * Four sets and a pair, melds counted, or 十三幺.
     */
    static boolean isWinning(Vector tiles) {
        int[] counts = counts(tiles);
        return tiles.size() % 3 == 2 && (tiles.size() == 14 && thirteenOrphans(counts) || decompose(counts, ANY));
    }

    /**
     * The up to three runs a discard makes with the hand: {discard, tile, tile} for the discard
     * as the highest, the middle and the lowest of the run, or null where the hand lacks tiles.
     */
    static Tile[][] chows(Vector hand, Tile tile) {
        Tile[][] groups = new Tile[3][];
        for (int i = 0; i < 3; i++) {
            int low = tile.number - 2 + i;
            if (tile.suit < 3 && low >= 1 && low + 2 <= 9) {
                Tile[] group = {tile, null, null};
                for (int n = low, k = 1; n < low + 3; n++) {
                    if (n != tile.number) {
                        group[k++] = TileFinder.find(hand, tile.suit, n);
                    }
                }
                if (group[1] != null && group[2] != null) {
                    groups[i] = group;
                }
            }
        }
        return groups;
    }

    static TileList matching(Vector tiles, int face) {
        TileList same = new TileList();
        for (int i = 0; i < tiles.size(); i++) {
            if (((Tile) tiles.elementAt(i)).face == face) {
                same.addElement(tiles.elementAt(i));
            }
        }
        return same;
    }

    /**
     * The pong of this face among the seat's melds, or null.
     */
    static Vector pong(int seat, int face) {
        Vector melds = TableState.seatMelds[seat - 1];
        for (int i = 0; i < melds.size(); i++) {
            Vector meld = (Vector) melds.elementAt(i);
            if (meld.size() == 3 && ((Tile) meld.elementAt(0)).face == face
                    && ((Tile) meld.elementAt(1)).face == face) {
                return meld;
            }
        }
        return null;
    }

    private void removeAll(Vector tiles) {
        for (int i = 0; i < tiles.size(); i++) {
            hand.removeElement(tiles.elementAt(i));
        }
    }

    /**
     * How much a tile holds the hand together: pairs and pongs most, then close neighbours in
     * its suit; an isolated honour or terminal is worth least.
     */
    private int worth(Tile tile) {
        int value = (matching(hand, tile.face).size() - 1) * 4;
        if (tile.suit < 3) {
            for (int d = -2; d <= 2; d++) {
                if (d != 0 && TileFinder.find(hand, tile.suit, tile.number + d) != null) {
                    value += d == 1 || d == -1 ? 3 : 2;
                }
            }
            if (tile.number > 1 && tile.number < 9) {
                value++;
            }
        }
        return value;
    }

    private static int[] counts(Vector tiles) {
        int[] counts = new int[34];
        for (int i = 0; i < tiles.size(); i++) {
            counts[((Tile) tiles.elementAt(i)).face]++;
        }
        return counts;
    }

    private static boolean thirteenOrphans(int[] counts) {
        int pairs = 0;
        for (int face = 0; face < 34; face++) {
            boolean orphan = face >= 27 || face % 9 == 0 || face % 9 == 8;
            if (orphan ? counts[face] == 0 || counts[face] > 2 : counts[face] > 0) {
                return false;
            }
            if (counts[face] == 2) {
                pairs++;
            }
        }
        return pairs == 1;
    }

    /**
     * A pair and sets of the given kind use up every count.
     */
    private static boolean decompose(int[] counts, int kind) {
        for (int face = 0; face < 34; face++) {
            if (counts[face] >= 2) {
                counts[face] -= 2;
                boolean sets = sets(counts, kind);
                counts[face] += 2;
                if (sets) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean sets(int[] counts, int kind) {
        int face = 0;
        while (face < 34 && counts[face] == 0) {
            face++;
        }
        if (face == 34) {
            return true;
        }
        boolean found = false;
        if (kind != CHOWS && counts[face] >= 3) {
            counts[face] -= 3;
            found = sets(counts, kind);
            counts[face] += 3;
        }
        if (!found && kind != PUNGS && face < 27 && face % 9 < 7 && counts[face + 1] > 0 && counts[face + 2] > 0) {
            counts[face]--;
            counts[face + 1]--;
            counts[face + 2]--;
            found = sets(counts, kind);
            counts[face]++;
            counts[face + 1]++;
            counts[face + 2]++;
        }
        return found;
    }
}
