/*
 * Abstract screen element whose subclasses supply the title, count, text, mode, options, content
 * painting and preferred size, while the final methods here wrap those hooks. Components start
 * inactive, and paint draws nothing until setActive(true). Once active, it sets the color, the
 * ScrollPainter's bold font and a solid stroke before delegating to paintContent. getPreferredSize
 * guards the shape of the subclass size result.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ScreenComponent {
    private boolean active;

    private int offset;

    /**
     * Display text is the title unless a subclass overrides this.
     */
    public String getDisplayText() {
        return getTitle();
    }

    protected abstract String getTitle();

    protected abstract int computeCount();

    public final int getCount() {
        return computeCount();
    }

    public abstract void setText(final String text);

    public abstract void setMode(int mode);

    public abstract String[] getOptions();

    /** Called when the component is tapped; no component acts on a tap. */
    public void select() {
    }

    /**
     * Paints the component only while it is active.
     */
    public final void paint(Graphics g,
                            ScrollPainter graphx,
                            int offset,
                            int y,
                            int x,
                            int width,
                            int height,
                            boolean first,
                            int row,
                            int rows) {
        // Inactive components are skipped entirely, so offset is recorded only for frames that are
        // actually painted.
        if (active) {
            g.setColor(128);
            g.setFont(graphx.getBoldFont());
            g.setStrokeStyle(Graphics.SOLID);
            this.offset = offset;
            // The first flag arrives as paintContent's highlight argument; height and offset are
            // not passed on.
            paintContent(g, y, graphx, x, width, first, row, rows);
        }
    }

    protected abstract void paintContent(final Graphics g,
                                         final int y,
                                         final ScrollPainter graphx,
                                         final int x,
                                         final int width,
                                         final boolean highlight,
                                         final int row,
                                         final int rows);

    /**
     * Returns the preferred size as a two-element array.
     */
    public final int[] getPreferredSize(final ScrollPainter graphx,
                                        final int y,
                                        final int height) {
        final int[] arr;

        // The result must hold exactly two values; any other length throws a RuntimeException
        // naming the subclass, and a null result fails on length with a NullPointerException.
        if ((arr = computePreferredSize(graphx, y, height)).length != 2) {
            throw new RuntimeException(getClass().getName() +
                    ".getPreferredComponentSize must return an array of length 2");
        }

        return arr;
    }

    protected abstract int[] computePreferredSize(final ScrollPainter graphx,
                                                  final int y,
                                                  final int height);

    public final void setActive(final boolean value) {
        // Setting the same value again changes nothing.
        if (active != value) {
            active = value;
        }
    }

}
