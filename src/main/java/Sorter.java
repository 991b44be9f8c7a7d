import java.util.Vector;

/**
 * Orders tiles by face (suit, then number), as hands are shown.
 */
public final class Sorter {
    public static void sort(Vector tiles) {
        for (int i = 1; i < tiles.size(); i++) {
            Tile tile = (Tile) tiles.elementAt(i);
            int j = i - 1;
            while (j >= 0 && ((Tile) tiles.elementAt(j)).face > tile.face) {
                tiles.setElementAt(tiles.elementAt(j), j + 1);
                j--;
            }
            tiles.setElementAt(tile, j + 1);
        }
    }
}
