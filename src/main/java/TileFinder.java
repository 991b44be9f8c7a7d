import java.util.Vector;

/**
 * Look-ups over a list of tiles.
 */
public final class TileFinder {
    /**
     * Returns the first tile of the given suit and number in list, or null.
     */
    public static Tile find(Vector list, int suit, int number) {
        for (int i = 0; i < list.size(); i++) {
            Tile tile = (Tile) list.elementAt(i);
            if (tile.suit == suit && tile.number == number) {
                return tile;
            }
        }
        return null;
    }
}
