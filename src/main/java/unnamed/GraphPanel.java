/*
 * Draws an x/y line chart inside a rectangle inset from the screen edges by pixel margins. Callers
 * set margins, axes and Series objects, and drawContent then paints the background, an optional
 * status block, the axis lines, ticks and tick labels, each series as clipped line segments, the
 * axis titles, the inherited text entries and the pointer entries, in that order. Unless fixed,
 * axis ranges come from the union of the series extents. computeLayout then turns the margins into
 * pixel fields and fills the tick arrays through computeTicks, which can also round the axis range
 * out to whole ticks. Every data point goes through Axis.normalize and the pixel scale, then
 * through clipLine or clipSegment, before it is drawn.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Chart screen built on ListScreen; it reads the inherited items vector as text entries and the
 * inherited entries vector as pointers.
 */
public final class GraphPanel extends ListScreen {

    /**
     * Each axis supplies the min, max, normalize and name values that every pixel mapping and
     * title below relies on.
     */
    private Axis xAxis, yAxis;
    /**
     * Pixel distances from the left, right, top and bottom screen edges; all zero means the plot
     * fills the whole screen.
     */
    private int plotLeft = 0, plotRight = 0, plotTop = 0, plotBottom = 0;

    /**
     * Series objects, drawn in insertion order; element 0 seeds the automatic min and max search.
     */
    private Vector dataSets = new Vector();
    /**
     * While true, drawContent overwrites the axis min and max with the data extents on every
     * paint.
     */
    private boolean autoRangeX = true;
    private boolean autoRangeY = true;
    /**
     * Passed to computeTicks as its shift flag; while true, the axis range is widened so that it
     * starts and ends on a tick.
     */
    private boolean autoTicksX = true;
    private boolean autoTicksY = true;

    /**
     * Pixel geometry rebuilt by computeLayout: originX and maxX are the left and right plot edges,
     * originY and minY the bottom and top edges, scaleX the plot width and scaleY the negated plot
     * height.
     */
    private int originX, originY, scaleX, maxX, minY, scaleY;
    /**
     * Tick values in axis units; only the first xTickCount or yTickCount entries are meaningful
     * after computeLayout.
     */
    private double[] xTickValues = new double[11];
    private double[] yTickValues = new double[11];

    private boolean showXTicks, showYTicks;
    private boolean showTitle, showYTitle, showXAxisLine, showYAxisLine, showXLabels, showYLabels;
    private int xTickCount, yTickCount;
    private boolean dirty5;
    private int backgroundColor2;

    /**
     * Starts with every axis line, tick, label and title flag switched on, a white background, and
     * automatic ranges and ticks on both axes.
     */
    public GraphPanel() {
        new Vector();
        new Vector();
        this.dirty5 = false;

        this.backgroundColor2 = Colors.WHITE;

        this.xAxis = new Axis();
        this.yAxis = new Axis();
        this.showXAxisLine = true;
        this.showYAxisLine = true;
        this.showXTicks = true;
        this.showYTicks = true;
        this.showTitle = true;
        this.showYTitle = true;
        this.showXLabels = true;
        this.showYLabels = true;
    }

    /**
     * Turns off automatic X ranging, so drawContent keeps whatever min and max the X axis already
     * holds.
     */
    public final void fixXRange(final boolean b) {
        this.autoRangeX = false;
    }

    /**
     * Turns off automatic Y ranging, so the Y axis keeps its own min and max.
     */
    public final void fixYRange(final boolean b) {
        this.autoRangeY = false;
    }

    /**
     * Turns off the shift in computeTicks for X, so ticks stay inside the axis range and the range
     * is left unchanged.
     */
    public final void fixXTicks(final boolean b) {
        this.autoTicksX = false;
    }

    /**
     * Same as fixXTicks, for the Y axis.
     */
    public final void fixYTicks(final boolean b) {
        this.autoTicksY = false;
    }

    /**
     * Empties both the series and the inherited text entries, then asks for a repaint, so the next
     * paint shows only the axes.
     */
    public final void clearData() {
        this.dataSets.removeAllElements();
        super.items.removeAllElements();
        super.repaint();
    }

    /**
     * The margins take effect only on the next computeLayout call, which each drawContent makes.
     */
    public final void setMargins(int left, int right, int top, int bottom) {
        this.plotLeft = left; this.plotRight = right; this.plotTop = top; this.plotBottom = bottom;
    }

    public final Axis getXAxis() {
        return this.xAxis;
    }

    public final Axis getYAxis() {
        return this.yAxis;
    }

    /**
     * Must run after the axis ranges are final, because computeTicks reads them and, with
     * automatic ticks, rewrites them. Example: screen width 128 with left 20 and right 8 gives
     * originX 20, maxX 120 and scaleX 100.
     */
    private void computeLayout() {
        this.originX = this.plotLeft;
        this.maxX = ScreenSize.width - this.plotRight;
        this.originY = ScreenSize.height - this.plotBottom;
        this.minY = this.plotTop;
        this.scaleX = this.maxX - this.originX;
        // Negative because screen y grows downward, so larger values map higher: with height 160,
        // bottom 20 and top 10, originY is 140, minY 10 and scaleY -130.
        this.scaleY = this.minY - this.originY;
        this.xTickCount = computeTicks(this.xAxis, this.xTickValues, this.autoTicksX);
        this.yTickCount = computeTicks(this.yAxis, this.yTickValues, this.autoTicksY);
    }

    /**
     * Paints the whole chart; later steps draw over earlier ones. The editor lines are parsed with
     * Double.parseDouble, so a line that is not a number throws NumberFormatException and ends the
     * paint.
     */
    public final void drawContent(final Graphics g, final EditorScreen editorScreen) {
        g.setColor(this.backgroundColor2);
        g.fillRect(this.plotLeft, this.plotTop, ScreenSize.width - this.plotRight - this.plotLeft, ScreenSize.height - this.plotBottom - this.plotTop);

        // The status block is drawn only when one of the compared editor lines differs from its
        // entry in defaultValues; the non-"ideal gas" case compares one more line.
        if (!GasCanvas.gasType.equals("ideal gas")) {
            if (
                    (Double.parseDouble(editorScreen.getLineText(1)) != Double.parseDouble(SeldeNor.Resources.defaultValues[3]))
                            ||(Double.parseDouble(editorScreen.getLineText(2)) != Double.parseDouble(SeldeNor.Resources.defaultValues[4]))
                            ||(Double.parseDouble(editorScreen.getLineText(8)) != Double.parseDouble(SeldeNor.Resources.defaultValues[5]))
            ) {
                SeldeNor.TextPageCanvas.backupText();
                editorScreen.drawStatus(g);
                SeldeNor.TextPageCanvas.restoreText();
            }
        } else {
            if (
                    (Double.parseDouble(editorScreen.getLineText(1)) != Double.parseDouble(SeldeNor.Resources.defaultValues[3]))
                            ||(Double.parseDouble(editorScreen.getLineText(2)) != Double.parseDouble(SeldeNor.Resources.defaultValues[4]))
            ) {
                SeldeNor.TextPageCanvas.backupText();
                editorScreen.drawStatus(g);
                SeldeNor.TextPageCanvas.restoreText();
            }
        }

        // The axis lines are drawn from the margins directly, so they appear even before
        // computeLayout has run.
        g.setColor(Colors.BLACK);
        if (this.showXAxisLine) { g.setColor(Colors.BLACK); g.drawLine(this.plotLeft, ScreenSize.height - this.plotBottom, ScreenSize.width - this.plotRight, ScreenSize.height - this.plotBottom); }
        if (this.showYAxisLine) { g.setColor(Colors.BLACK); g.drawLine(this.plotLeft, ScreenSize.height - this.plotBottom, this.plotLeft, this.plotTop); }

        // With no series, the pixel fields are still computed so that the titles and text entries
        // below have valid coordinates.
        if (this.dataSets.size() == 0) this.computeLayout();

        // While the error flag is set, only the layout is computed; no ticks or series are drawn,
        // and the method returns before the titles.
        if (SeldeNor.Resources.hasError)
            this.computeLayout();
        else {
            if (this.dataSets.size() > 0) {
                if (autoRangeX) {
                    // Starts from the first series' extents and widens them with each later
                    // series, so the axis covers every point of every series.
                    double minx = ((Series) this.dataSets.elementAt(0)).getMinX(), maxx = ((Series) this.dataSets.elementAt(0)).getMaxX();
                    for (int i = 1; i < this.dataSets.size(); ++i) {
                        final Series set = (Series) this.dataSets.elementAt(i);
                        if (set.getMinX() < minx) minx = set.getMinX();
                        if (set.getMaxX() > maxx) maxx = set.getMaxX();
                    }
                    this.xAxis.setMin(minx);
                    this.xAxis.setMax(maxx);
                }
                if (autoRangeY) {
                    double miny = ((Series) this.dataSets.elementAt(0)).getMinY(), maxy = ((Series) this.dataSets.elementAt(0)).getMaxY();
                    for (int i = 1; i < this.dataSets.size(); ++i) {
                        final Series set = (Series) this.dataSets.elementAt(i);
                        if (set.getMinY() < miny) miny = set.getMinY();
                        if (set.getMaxY() > maxy) maxy = set.getMaxY();
                    }
                    this.yAxis.setMin(miny);
                    this.yAxis.setMax(maxy);
                }

                // Recomputed after the ranges are set; with automatic ticks this can widen the
                // axis again, and every mapping below uses the widened range.
                this.computeLayout();

                if (this.showXTicks && (0 < this.xTickCount)) {
                    for (int tick = 0; tick < this.xTickCount; tick++) {
                        // A tick's pixel position is originX plus the normalized value times
                        // scaleX; a normalized 0.5 with scaleX 100 lands at originX + 50.
                        final int xTick = this.originX + (int) (this.xAxis.normalize(this.xTickValues[tick]) * this.scaleX);
                        // Tick marks extend 3 pixels below the X axis line.
                        g.drawLine(xTick, this.originY, xTick, this.originY + 3);
                    }
                }

                if (this.showXLabels) {
                    // X axis tick labels
                    g.setColor(Colors.BLACK);

                    if (0 < this.xTickCount) {
                        for (int tick = 0; tick < this.xTickCount; tick++) {
                            final int xTick = this.originX + (int) (this.xAxis.normalize(this.xTickValues[tick]) * this.scaleX);
                            // Formatted as a float, and a trailing ".0" is cut, so 20.0 prints as
                            // "20" while 2.5 stays "2.5".
                            String stick = String.valueOf((float) this.xTickValues[tick]);
                            if (stick.indexOf(".0") == (stick.length() - 2)) stick = stick.substring(0, stick.length() - 2);
                            int xPos = xTick;
                            // A label that would run past the right screen edge is pulled left.
                            // With width 128, a label 20 wide and a tick at 120, 140 exceeds 128,
                            // so xPos becomes 128 - 10 - 3 = 115 and the text spans 105 to 125.
                            if (xPos + smallFont.stringWidth(stick) > ScreenSize.width) xPos = ScreenSize.width - smallFont.stringWidth(stick) / 2 - 3;
                            g.drawString(stick, xPos - smallFont.stringWidth(stick) / 2, this.originY + 4, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }

                if (this.showYTicks && (0 < this.yTickCount)) {
                    for (int tick = 0; tick < this.yTickCount; tick++) {
                        // Because scaleY is negative, a larger tick value gets a smaller y, which
                        // places it higher on the screen.
                        final int yTick = this.originY + (int) (this.yAxis.normalize(this.yTickValues[tick]) * this.scaleY);
                        // Tick marks extend 3 pixels to the left of the Y axis line.
                        g.drawLine(this.originX, yTick, this.originX - 3, yTick);
                    }
                }

                if (this.showYLabels) {
                    // Y axis tick labels
                    g.setColor(Colors.BLACK);

                    if (0 < this.yTickCount) {
                        for (int tick = 0; tick < this.yTickCount; tick++) {
                            final int yTick = this.originY + (int) (this.yAxis.normalize(this.yTickValues[tick]) * this.scaleY);
                            String stick = String.valueOf((float) this.yTickValues[tick]);
                            if (stick.indexOf(".0") == (stick.length() - 2)) stick = stick.substring(0, stick.length() - 2);
                            // Each label ends 4 pixels left of the axis, and its top sits at the
                            // tick's y, so the text hangs just below its tick.
                            g.drawString(stick, this.originX - 4 - smallFont.stringWidth(stick), yTick, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }

                if (0 < this.dataSets.size()) {
                    for (int i = 0; i < this.dataSets.size(); i++) {
                        final Series set = (Series) this.dataSets.elementAt(i);
                        if (set.enabled) {
                            // A series needs at least two points before any segment is drawn.
                            int size = (SeldeNor.Resources.hasError) ? set.random.nextInt() : set.points.size();
                            // The series' step field supplies the drawing colour for all of its
                            // segments.
                            g.setColor(set.step);

                            // Segment 0 to 1 is handled here and the loop below draws j-1 to j for
                            // j from 2, so each consecutive pair of points is drawn once.
                            if (1 < size) {
                                // Draw the first segment
                                double x0 = set.getX(0), y0 = set.getY(0);
                                int xs0 = this.originX + (int) (this.xAxis.normalize(x0) * this.scaleX), ys0 = this.originY + (int) (this.yAxis.normalize(y0) * this.scaleY);
                                final double x1 = set.getX(1), y1 = set.getY(1);
                                int xs1 = this.originX + (int) (this.xAxis.normalize(x1) * this.scaleX), ys1 = this.originY + (int) (this.yAxis.normalize(y1) * this.scaleY);
                                boolean skip = false;

                                {
                                    // An end is inside when it lies within the plot box, borders
                                    // included; y is tested between minY (top) and originY
                                    // (bottom).
                                    final boolean inside0 = (xs0 >= this.originX) && (xs0 <= this.maxX) && (ys0 >= this.minY) && (ys0 <= this.originY);
                                    final boolean inside1 = (xs1 >= this.originX) && (xs1 <= this.maxX) && (ys1 >= this.minY) && (ys1 <= this.originY);

                                    // Three cases: both ends inside (drawn as is), one end inside
                                    // (that end anchors clipLine, which returns the border
                                    // crossing or null), or both outside (clipSegment keeps the
                                    // part that crosses the box, or null).
                                    if (inside0) {
                                        if (!inside1) {
                                            // clip the second end to the plot area
                                            LinePosition pt = this.clipLine(xs1, ys1, xs0, ys0);

                                            if (null == pt)
                                                skip = true;
                                            else {
                                                xs1 = pt.x;
                                                ys1 = pt.y;
                                            }
                                        }
                                    } else if (inside1) {
                                        // clip the first end to the plot area
                                        LinePosition pt = this.clipLine(xs0, ys0, xs1, ys1);

                                        if (null == pt)
                                            skip = true;
                                        else {
                                            xs0 = pt.x;
                                            ys0 = pt.y;
                                        }
                                    } else {
                                        // both ends outside: clip against all edges
                                        Segment seg = this.clipSegment(xs0, ys0, xs1, ys1);

                                        if (null == seg)
                                            skip = true;
                                        else {
                                            xs0 = seg.x1;
                                            ys0 = seg.y1;
                                            xs1 = seg.x2;
                                            ys1 = seg.y2;
                                        }
                                    }
                                }

                                if (!skip) {
                                    // Style codes: 1 draws a solid line, 2 dashes of 5 pixels with
                                    // gaps of 3, 3 dots of 1 pixel with gaps of 5, and 4 three
                                    // parallel lines; any other value strokes no line.
                                    if (set.modified == 1)
                                        g.drawLine(xs0, ys0, xs1, ys1);
                                    else if (set.modified == 2)
                                        dashed(g, xs0, ys0, xs1, ys1, 5d, 3d);
                                    else if (set.modified == 3)
                                        dashed(g, xs0, ys0, xs1, ys1, 1d, 5d);
                                    else if (set.modified == 4) {
                                        // Thickens across the main direction: a mostly horizontal
                                        // segment, such as dx 10 with dy 2, gets copies one pixel
                                        // above and one below, and a steeper one gets copies to
                                        // the left and right.
                                        if (Math.abs(xs1 - xs0) > Math.abs(ys1 - ys0)) {
                                            g.drawLine(xs0, ys0, xs1, ys1);
                                            g.drawLine(xs0, ys0 + 1, xs1, ys1 + 1);
                                            g.drawLine(xs0, ys0 - 1, xs1, ys1 - 1);
                                        } else {
                                            g.drawLine(xs0, ys0, xs1, ys1);
                                            g.drawLine(xs0 + 1, ys0, xs1 + 1, ys1);
                                            g.drawLine(xs0 - 1, ys0, xs1 - 1, ys1);
                                        }
                                    } else if (set.modified == 5) {
                                        final int[] xP = new int[4], yP = new int[4];
                                        xP[0] = xs0; yP[0] = ys0;
                                        xP[1] = xs1; yP[1] = ys1;
                                        xP[2] = xs1; yP[2] = this.originY;
                                        xP[3] = xs0; yP[3] = this.originY;
                                    }
                                }

                                // Draw the remaining segments
                                for (int j = 2; j < size; j++) {
                                    // Both ends are mapped again from the data rather than reused
                                    // from the previous pass, so a clipped end from the previous
                                    // segment does not carry over.
                                    final double x = set.getX(j - 1), y = set.getY(j - 1);
                                    xs0 = this.originX + (int) (this.xAxis.normalize(x) * this.scaleX);
                                    ys0 = this.originY + (int) (this.yAxis.normalize(y) * this.scaleY);
                                    final double x_1 = set.getX(j), y_1 = set.getY(j);
                                    xs1 = this.originX + (int) (this.xAxis.normalize(x_1) * this.scaleX);
                                    ys1 = this.originY + (int) (this.yAxis.normalize(y_1) * this.scaleY);
                                    // Reset on each segment, since a segment rejected earlier must
                                    // not hide this one.
                                    skip = false;

                                    {
                                        final boolean inside0 = (xs0 >= this.originX) && (xs0 <= this.maxX) && (ys0 >= this.minY) && (ys0 <= this.originY);
                                        final boolean inside1 = (xs1 >= this.originX) && (xs1 <= this.maxX) && (ys1 >= this.minY) && (ys1 <= this.originY);

                                        if (inside0) {
                                            if (!inside1) {
                                                // clip the second end to the plot area
                                                LinePosition pt = this.clipLine(xs1, ys1, xs0, ys0);

                                                if (null == pt)
                                                    skip = true;
                                                else {
                                                    xs1 = pt.x;
                                                    ys1 = pt.y;
                                                }
                                            }
                                        } else if (inside1) {
                                            // clip the first end to the plot area
                                            LinePosition pt = this.clipLine(xs0, ys0, xs1, ys1);

                                            if (null == pt)
                                                skip = true;
                                            else {
                                                xs0 = pt.x;
                                                ys0 = pt.y;
                                            }
                                        } else {
                                            // both ends outside: clip against all edges
                                            Segment seg = this.clipSegment(xs0, ys0, xs1, ys1);

                                            if (null == seg)
                                                skip = true;
                                            else {
                                                xs0 = seg.x1;
                                                ys0 = seg.y1;
                                                xs1 = seg.x2;
                                                ys1 = seg.y2;
                                            }
                                        }
                                    }

                                    if (!skip) {
                                        if (set.modified == 1)
                                            g.drawLine(xs0, ys0, xs1, ys1);
                                        else if (set.modified == 2)
                                            dashed(g, xs0, ys0, xs1, ys1, 5d, 3d);
                                        else if (set.modified == 3)
                                            dashed(g, xs0, ys0, xs1, ys1, 1d, 5d);
                                        else if (set.modified == 4) {
                                            if (Math.abs(xs1 - xs0) > Math.abs(ys1 - ys0)) {
                                                g.drawLine(xs0, ys0, xs1, ys1);
                                                g.drawLine(xs0, ys0 + 1, xs1, ys1 + 1);
                                                g.drawLine(xs0, ys0 - 1, xs1, ys1 - 1);
                                            } else {
                                                g.drawLine(xs0, ys0, xs1, ys1);
                                                g.drawLine(xs0 + 1, ys0, xs1 + 1, ys1);
                                                g.drawLine(xs0 - 1, ys0, xs1 - 1, ys1);
                                            }
                                        } else if (set.modified == 5) {
                                            final int[] xP = new int[4], yP = new int[4];
                                            xP[0] = xs0; yP[0] = ys0;
                                            xP[1] = xs1; yP[1] = ys1;
                                            xP[2] = xs1; yP[2] = this.originY;
                                            xP[3] = xs0; yP[3] = this.originY;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // While the error flag is set, the axis titles, text entries and pointers are not drawn.
        if (SeldeNor.Resources.hasError) return;

        // X axis title
        if (this.showTitle) {
            final String title = this.xAxis.getName();
            // Centred under the plot's horizontal midpoint, with its bottom 3 pixels above the
            // screen's bottom edge.
            final int sx = (this.originX + this.maxX) / 2 - smallFont.stringWidth(title) / 2, sy = ScreenSize.height - 3;
            g.setColor(Colors.YELLOW); g.drawString(title, sx, sy, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (this.showYTitle) {
            // Y axis title, one character per line
            g.setColor(Colors.BLACK);
            // The Y title is drawn down the left screen edge, one character per row.
            int width = 1, sx = 1, sy;
            final int lineHeight = smallFont.getHeight() - 1;
            final String title = this.yAxis.getName();
            // Centres the column vertically on the plot: with originY 140, minY 10, 5 characters
            // and a lineHeight of 11, sy = 75 - 27 = 48; the column never starts above one
            // lineHeight.
            sy = (this.originY + this.minY) / 2 - (title.length()) * lineHeight / 2;
            if (sy < lineHeight) sy = lineHeight;

            if (0 < title.length()) {
                char tmp0[] = new char[1];
                tmp0[0] = title.charAt(0);
                // Each character is centred in a cell as wide as 'W': if 'W' is 7 wide and 'i' is
                // 3, width is 4 and sx becomes 1 + 2 = 3.
                width = smallFont.charWidth('W') - smallFont.charWidth(tmp0[0]); sx += (width / 2);
                g.drawString(new String(tmp0), sx, sy, Graphics.TOP | Graphics.LEFT);

                for (int offs = 1; offs < title.length(); offs++) {
                    char tmp[] = new char[1];
                    tmp[0] = title.charAt(offs);
                    width = smallFont.charWidth('W') - smallFont.charWidth(tmp[0]); sx = 1 + (width / 2);
                    // Each later character restarts from x = 1 and drops one lineHeight per
                    // position.
                    g.drawString(new String(tmp), sx, sy + (offs * lineHeight), Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // Labels
        if (0 < super.items.size()) {
            // Kind 0 entries are placed at a fixed screen pixel; kind 1 entries hold data
            // coordinates mapped through the axes like series points; any other kind is not drawn.
            for (int i = 0; i < super.items.size(); i++) {
                final ListEntry label = (ListEntry) super.items.elementAt(i);
                if (label.isVisible()) {
                    g.setColor(label.getColor());
                    if (label.getKind() == 0) {
                        g.drawString(label.getText(), label.getPosition().x, label.getPosition().y, Graphics.TOP | Graphics.LEFT);
                    } else if (label.getKind() == 1) {
                        final int x = this.originX + (int) (this.xAxis.normalize(label.getDataX()) * this.scaleX);
                        final int y = this.originY + (int) (this.yAxis.normalize(label.getDataY()) * this.scaleY);
                        g.drawString(label.getText(), x, y, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        // Pointers
        if (0 < super.entries.size()) {
            // Only pointers whose isRunning returns true are drawn, each at its own position.
            for (int i = 0; i < super.entries.size(); i++) {
                final Pointer pointer = (Pointer) super.entries.elementAt(i);
                if (pointer.isRunning()) {
                    g.drawImage(null, pointer.getPosition().x, pointer.getPosition().y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Stores the series by reference; its extents are read again on each paint.
     */
    public final void addDataSet(Series set) { this.dataSets.addElement(set); }

    /**
     * Returns the live vector, so changes a caller makes to it show up on the next paint.
     */
    public final Vector getDataSets() { return this.dataSets; }

    /**
     * Takes the outside end first and the inside anchor second, and returns where the segment
     * crosses the box border. It picks the bottom or top edge rather than the side by comparing
     * the segment's slope with the slope from the anchor to the matching corner. Returns null when
     * the anchor already sits on the side edge the segment would cross, which also keeps the
     * corner slope from dividing by zero.
     */
    private LinePosition clipLine(int xa, int ya, int x1, int y1) {
        LinePosition pt = new LinePosition(xa, ya);

        // The outside end is to the right, so the crossing is on the right edge or, when ya > y1
        // (heading down the screen), possibly the bottom edge.
        if (xa > x1) {
            if (x1 == this.maxX)
                return null;
            else {
                if (ya > y1) {
                    // Example: anchor (50,50), outside end (150,150), maxX 120, originY 100. The
                    // segment slope 1 is steeper than the corner slope 50/70, so the bottom edge
                    // is hit at y 100 and x = 50 + 100 * 50 / 100 = 100.
                    if (((double) (ya - y1)) / ((double) (xa - x1)) > ((double) (this.originY - y1)) / ((double) (this.maxX - x1))) {
                        pt.y = this.originY;
                        pt.x = x1 + (int) ((double) (xa - x1) * ((double) (this.originY - y1)) / (double) (ya - y1));
                    } else {
                        pt.y = y1 + (int) (((double) (ya - y1)) * ((double) (this.maxX - x1)) / (double) (xa - x1));
                        pt.x = this.maxX;
                    }
                } else {
                    if (((double) (ya - y1)) / ((double) (xa - x1)) < ((double) (this.minY - y1)) / ((double) (this.maxX - x1))) {
                        pt.y = this.minY;
                        pt.x = x1 + (int) ((double) (xa - x1) * ((double) (this.minY - y1)) / (double) (ya - y1));
                    } else {
                        pt.y = y1 + (int) (((double) (ya - y1)) * ((double) (this.maxX - x1)) / (double) (xa - x1));
                        pt.x = this.maxX;
                    }
                }
            }
        } else {
            // For a vertical segment the crossing is straight down to originY or straight up to
            // minY.
            if (xa == x1) {
                pt.x = x1;
                if (ya > y1)
                    pt.y = this.originY;
                else
                    pt.y = this.minY;
            } else {
                // The outside end is to the left; the same corner tests apply with originX, and
                // the inequalities flip because both x differences are negative.
                if (x1 == this.originX)
                    return null;
                {
                    if (ya > y1) {
                        if (((double) (ya - y1)) / ((double) (xa - x1)) < ((double) (this.originY - y1)) / ((double) (this.originX - x1))) {
                            pt.y = this.originY;
                            pt.x = x1 + (int) ((double) (xa - x1) * ((double) (this.originY - y1)) / (double) (ya - y1));
                        } else {
                            pt.y = y1 + (int) (((double) (ya - y1)) * ((double) (this.originX - x1)) / (double) (xa - x1));
                            pt.x = this.originX;
                        }
                    } else {
                        if (((double) (ya - y1)) / ((double) (xa - x1)) > ((double) (this.minY - y1)) / ((double) (this.originX - x1))) {
                            pt.y = this.minY;
                            pt.x = x1 + (int) ((double) (xa - x1) * ((double) (this.minY - y1)) / (double) (ya - y1));
                        } else {
                            pt.y = y1 + (int) (((double) (ya - y1)) * ((double) (this.originX - x1)) / (double) (xa - x1));
                            pt.x = this.originX;
                        }
                    }
                }
            }
        }

        return pt;
    }

    /**
     * Used when both ends are outside. A segment lying wholly beyond one edge is rejected at once.
     * Otherwise the line y = slope * x + intercept is intersected with the left, top, bottom and
     * right edges in that order; the first crossing found becomes the start and the second the
     * end. Returns null when fewer than two crossings lie on the border.
     */
    private Segment clipSegment(int xa, int ya, int xb, int yb) {
        // the segment can only cross the plot area if it is not entirely beyond one edge
        if ((xa <= this.maxX || xb <= this.maxX) && (xa >= this.originX || xb >= this.originX)
                && (ya >= this.minY || yb >= this.minY) && (ya <= this.originY || yb <= this.originY)) {
            final Segment seg = new Segment(xa, ya, xb, yb);
            // The rejection test already puts this x between originX and maxX, so a vertical
            // segment is kept as a line across the full plot height.
            if (xb == xa) {
                seg.x1 = xa;
                seg.y1 = this.originY;
                seg.x2 = xa;
                seg.y2 = this.minY;
                return seg;
            }

            final double slope = (double) (yb - ya) / (xb - xa);
            final double intercept = yb - slope * xb;
            boolean found = false;

            // left edge
            final int yLeft = (int) (slope * this.originX + intercept);
            if (yLeft >= this.minY && yLeft <= this.originY) {
                seg.x1 = this.originX;
                seg.y1 = yLeft;
                found = true;
            }

            // top edge
            final double xTop = (int) ((this.minY - intercept) / slope);
            if (xTop >= this.originX && xTop <= this.maxX) {
                if (found) {
                    seg.x2 = (int) xTop;
                    seg.y2 = this.minY;
                    return seg;
                }
                seg.x1 = (int) xTop;
                seg.y1 = this.minY;
                found = true;
            }

            // bottom edge
            final double xBottom = (int) ((this.originY - intercept) / slope);
            if (xBottom >= this.originX && xBottom <= this.maxX) {
                if (found) {
                    seg.x2 = (int) xBottom;
                    seg.y2 = this.originY;
                    return seg;
                }
                seg.x1 = (int) xBottom;
                seg.y1 = this.originY;
                found = true;
            }

            // right edge
            final double yRight = (int) (slope * this.maxX + intercept);
            // The right edge is checked last and is accepted only as a second crossing, since a
            // lone crossing cannot form a segment.
            if (yRight >= this.minY && yRight <= this.originY && found) {
                seg.x2 = this.maxX;
                seg.y2 = (int) yRight;
                return seg;
            }
        }
        return null;
    }

    /**
     * Scales the axis range by a power of ten into (100, 1000], picks a round step of 20, 50, 100
     * or 200 in those units, lays ticks on multiples of the step, and scales them back. Returns
     * the tick count, or 0 when min equals max. When shift is true, an extra tick is added at
     * either end as needed so the ticks enclose the range, and the axis min and max are reset to
     * the first and last tick.
     */
    private static int computeTicks(final Axis axis, double[] ticks, final boolean shift) {
        final double min = axis.getMin();
        double upperBound = axis.getMax();

        double delta = upperBound - min;

        // little or no range? then no ticks
        if (delta == 0) return 0;

        int trap = 0, trma = 0;

        // trap holds only the comparison result here; it is reused below as the index of the last
        // tick and then as the count.
        if (delta < 100) {
            trap = -1;
        } else if (delta == 100) {
            trap = 0;
        } else {
            trap = 1; // delta > 100
        }

        // scale the range by powers of ten into (100, 1000]
        if (trap <= 0) {
            // Example: range 0 to 5 gives delta 5, then 50 (trma 1), then 500 (trma 2), so values
            // are scaled by 100.
            do {
                trma = trma + 1; delta = delta * 10;
            } while (delta <= 100);
        } else if (delta > 1000) {
            do {
                trma = trma - 1; delta = delta / 10;
            } while (delta > 1000);
        }

        // The bounds are rounded inward to whole scaled units: for 0 to 5, lowerBound is 0,
        // upperBound 500 and range 500.
        final double lowerBound = Math.ceil(min * MathUtil.pow(10.0, trma));
        upperBound = Math.floor(upperBound * MathUtil.pow(10.0, trma));
        final double range = upperBound - lowerBound;

        int step = 20;

        // The step grows with the scaled range: up to 160 uses 20, up to 400 uses 50, up to 800
        // uses 100, and above that 200; a range of 500 uses 100.
        if (range <= 160) {
            step = 20;
        } else if (range <= 400) {
            step = 50;
        } else if (range > 800) {
            step = 200;
        } else {
            step = 100;
        }

        // begin in "even" increment
        final double even = Math.floor(lowerBound / step) * step;
        // begin in a "convenient" increment if start isn't even
        if (even == lowerBound)
            ticks[0] = even;
        else
            ticks[0] = Math.floor((lowerBound + step) / step) * step;

        // when shifting, move the first tick down so the axis starts on a tick
        if (shift && (ticks[0] != lowerBound)) {
            ticks[0] = ticks[0] - step;
        }

        // determine if/where the last tick goes
        if ((ticks[0] + step) <= upperBound) {
            ticks[1] = ticks[0] + step;
            trap = 1;
            while ((ticks[trap] + step) <= upperBound) {
                ticks[trap + 1] = ticks[trap] + step;
                trap = trap + 1;
            }
        } else {
            trap = 0;
        }

        // when shifting, add a tick so the axis ends on a tick
        if (shift && (ticks[trap] != upperBound)) {
            ticks[trap + 1] = ticks[trap] + step;
            trap = trap + 1;
        }

        // Turns the last index into a count.
        trap++;

        // scale the ticks back to the original range
        final double scale = MathUtil.pow(10.0, -trma);

        if (trap > 0) {
            ticks[0] = ticks[0] * scale;
            for (int i = 1; i < trap; i++) {
                ticks[i] = ticks[i] * scale;
            }
        }

        // The axis now runs exactly from the first tick to the last, so normalize places those
        // ticks on the plot edges.
        if (shift) {
            axis.setMax(ticks[trap - 1]);
            axis.setMin(ticks[0]);
        }

        return trap;
    }

    /**
     * Draws a segment as dashes of solid pixels separated by gaps of blank pixels, starting at
     * (xa, ya); whatever is left after the last whole period is drawn as a final piece.
     */
    private static void dashed(final Graphics g, int xa, int ya, int xb, int yb, final double solid, final double blank) {
        // A zero-length segment is drawn as a single point.
        if (xb == xa) {
            if (yb == ya) {
                // both ends are the same point
                xa = xb;
                g.drawLine(xa, yb, xb, yb);
                return;
            }
        }

        final int dx = (xb - xa), dy = (yb - ya);

        final double length = Math.sqrt(dx * dx + dy * dy);
        // Number of dash periods along the segment: a length of 40 with solid 5 and blank 3 gives
        // 5 periods, so each period advances by dx/5 and dy/5.
        final double dashes = length / (solid + blank);

        // rx/ry: offset per dash period; sx/sy: length of one solid part
        final double rx = dx / dashes, ry = dy / dashes, sx = dx / (length / solid), sy = dy / (length / solid);

        int cycle = 0; double cd = 0d;

        // Whole dashes are drawn while one still fits before the end. With length 20, solid 5 and
        // blank 3, dashes start at 0 and 8; cd reaches 16, which is not below 15, so two dashes
        // are drawn.
        final double lim = (length - solid);

        if (cd < lim) {
            do {
                g.drawLine((int) (xa + rx * cycle), (int) (ya + ry * cycle), (int) (xa + rx * cycle + sx), (int) (ya + ry * cycle + sy));
                cycle++;
                cd += (solid + blank);
            } while (cd < lim);
        }

        // Continuing that example, 8 * 2 = 16 is at most 20, so a final piece runs from offset 16
        // to (xb, yb).
        if (((solid + blank) * cycle) <= length) {
            g.drawLine((int) (xa + rx * cycle), (int) (ya + ry * cycle), xb, yb);
        }
    }
}
