import java.util.Vector;

/**
 * A list of tiles: a hand, a meld, the wall or a claim's candidates.
 */
public class TileList extends Vector {
}
