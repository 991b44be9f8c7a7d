/**
 * One of the 136 tiles, numbered 1 to 136, four of each of the 34 faces. Faces 0..26 are the
 * three suits (1..9 each), 27..30 the winds and 31..33 the dragons; face is also the tile's
 * 13-px cell in cards.png.
 */
public final class Tile {
    public final int face;
    /**
     * 0..2 for the suits, 3 for the honours.
     */
    public final int suit;
    /**
     * 1..9 in a suit; 1..4 for the winds and 5..7 for the dragons.
     */
    public final int number;
    /**
     * 0..2 the suits, 3 a wind, 4 a dragon, 5 a bonus tile, which the canvas does not draw.
     */
    public final int kind;
    public boolean highlighted;
    public boolean faceDown;

    public Tile(int id) {
        face = (id - 1) / 4;
        suit = face / 9;
        number = face % 9 + 1;
        kind = face < 27 ? suit : face < 31 ? 3 : 4;
    }

    public boolean isBonus() {
        return kind == 5;
    }
}
