package unnamed;

/**
 * Mutable screen position in pixels: a text pen, a chart label or the end of a clipped line.
 */
public final class LinePosition {
    /**
     * The fields are public and changed in place, so every holder sees the new values.
     */
    public int x;
    public int y;

    public LinePosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
