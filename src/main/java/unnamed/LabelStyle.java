/*
 * Holds a text label with its position, color and visibility; the constructor sets the text to
 * "text" and the color to black, and the class offers only getters.
 */
package unnamed;

/**
 * Text label settings.
 */
public final class LabelStyle {
    private String label;
    private LinePosition position = new LinePosition(0, 0);
    private int color;
    private int gap = 0;
    private boolean visible = true;

    public LabelStyle() {
        this.label = "text";
        this.color = Colors.BLACK;
        this.position.x = 0;
        this.position.y = 0;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * Returns the held position object itself, so changes to its x and y reach this label.
     */
    public final LinePosition getPosition() {
        return this.position;
    }

    public final int getColor() {
        return this.color;
    }

    public final boolean isVisible() {
        return this.visible;
    }
}
