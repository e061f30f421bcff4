/*
 * Draws an x–y chart of PointSeries data on a MIDP screen. Each drawItems call repaints
 * everything: background and header, axes and border, then, when series exist, auto-ranged axes,
 * tick marks, labels and series lines and markers, and finally axis titles and inherited label
 * items. updateLayout turns the margins into the plot rectangle and fills the tick arrays through
 * computeTicks, which may widen the axis ranges when rounding is on, so the ranges a caller sets
 * can change on draw. Series segments are clipped to the plot rectangle by clipPoint or
 * clipToScreen before being drawn in one of several line styles.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChartCanvas extends ValueCanvas
{
    private AxisSettings xAxis;
    private AxisSettings yAxis;
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    /**
     * Holds series in the order they were added; drawItems casts each element to PointSeries, and
     * the first element seeds the auto-range minimum and maximum.
     */
    private Vector series;
    private boolean autoRangeX;
    private boolean autoRangeY;
    private boolean roundX;
    private boolean roundY;
    /**
     * Plot rectangle in screen pixels, set by updateLayout. plotTop holds the larger y (the lower
     * edge, height - marginBottom) and plotBottom the smaller y (marginTop), so every inside test
     * checks y between plotBottom and plotTop.
     */
    private int plotLeft;
    private int plotTop;
    /**
     * xScale is the plot width, and yScale is plotBottom - plotTop, which is negative, so y moves
     * up the screen as the fraction grows. Example: height 200, top margin 10 and bottom margin 20
     * give plotTop 180, plotBottom 10 and yScale -170, so fraction 0.5 maps to y 95.
     */
    private int xScale;
    private int plotRight;
    private int plotBottom;
    private int yScale;
    /**
     * Half the side of a marker square, copied from the series' limit field before that series'
     * markers are drawn.
     */
    private int pointSize;
    /**
     * Filled by computeTicks. Eleven slots cover the most it can produce: up to nine ticks between
     * first and last, plus one below and one above when rounding.
     */
    private double[] xTickValues;
    private double[] yTickValues;
    private boolean showXTickMarks;
    private boolean showYTickMarks;
    private boolean showXAxisTitle;
    private boolean showYAxisTitle;
    private boolean showXAxis;
    private boolean showYAxis;
    private boolean showXLabels;
    private boolean showYLabels;
    private RichTextCanvas labelText;
    private TextRenderer textPainter;
    private int xTickCount;
    private int yTickCount;
    private boolean boxed;
    
    public ChartCanvas() {
        series = new Vector();
        autoRangeX = true;
        autoRangeY = true;
        roundX = true;
        roundY = true;
        xTickValues = new double[11];
        yTickValues = new double[11];
        labelText = new RichTextCanvas("");
        textPainter = new TextRenderer();
        new Vector();
        new Vector();
        boxed = false;
        xAxis = new AxisSettings();
        yAxis = new AxisSettings();
        yAxis.setColorIndex(Colors.BLACK);
        showXAxis = true;
        showYAxis = true;
        showXTickMarks = true;
        showYTickMarks = true;
        showXAxisTitle = true;
        showYAxisTitle = true;
        showXLabels = true;
        showYLabels = true;
    }
    
    /**
     * Once called, drawItems stops overwriting the x range from the series, so the min and max set
     * through getXAxis() are used; computeTicks still snaps them to tick values while roundX is
     * true.
     */
    public final void disableAutoRangeX(final boolean flag) {
        autoRangeX = false;
    }
    
    /**
     * Same as the x version, for the y axis range.
     */
    public final void disableAutoRangeY(final boolean flag) {
        autoRangeY = false;
    }
    
    /**
     * When true, computeTicks adds whole tick steps at both ends and writes the widened range back
     * into xAxis on every draw.
     */
    public final void setRoundX(final boolean roundX) {
        this.roundX = roundX;
    }
    
    public final void setRoundY(final boolean roundY) {
        this.roundY = roundY;
    }
    
    /**
     * Makes drawItems outline the plot area with a rectangle; nothing here turns the outline off
     * again.
     */
    public final void enableBorder(final boolean flag) {
        boxed = true;
    }
    
    /**
     * With no series left, drawItems skips ticks, labels and lines and only recomputes the layout.
     */
    public final void clear() {
        series.removeAllElements();
    }
    
    /**
     * Takes effect on the next drawItems; the axis lines and the border read these margins
     * directly rather than the plot fields.
     */
    public final void setMargins(final int marginLeft, final int marginRight, final int marginTop, final int marginBottom) {
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
    }
    
    public final AxisSettings getXAxis() {
        return xAxis;
    }
    
    public final AxisSettings getYAxis() {
        return yAxis;
    }
    
    /**
     * Must run after auto-ranging, because computeTicks reads the axis min and max and may rewrite
     * them when rounding is on.
     */
    private void updateLayout() {
        plotLeft = marginLeft;
        plotRight = ScreenSize.width - marginRight;
        plotTop = ScreenSize.height - marginBottom;
        plotBottom = marginTop;
        xScale = plotRight - plotLeft;
        yScale = plotBottom - plotTop;
        xTickCount = computeTicks(xAxis, xTickValues, roundX);
        yTickCount = computeTicks(yAxis, yTickValues, roundY);
    }
    
    /**
     * Later steps paint over earlier ones: background, header, inherited points, axes and border,
     * then ticks, labels and series, then titles and label items.
     */
    public final void drawItems(final Graphics graphics) {
        graphics.setColor(Colors.WHITE);
        graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        // The header text sits one small-font height above the bottom of the screen.
        SeldeNor.TextRenderer.drawHeaderText(graphics, "", SeldeNor.Resources.backLabel[SeldeNor.MathsCanvas.selectedIndex], ScreenSize.height - BaseCanvas.smallFont.getHeight());
        final Font smallFont = BaseCanvas.smallFont;
        drawPoints(graphics);
        graphics.setColor(Colors.BLACK);
        if (showXAxis) {
            graphics.setColor(xAxis.getColorIndex());
            graphics.drawLine(marginLeft, ScreenSize.height - marginBottom, ScreenSize.width - marginRight, ScreenSize.height - marginBottom);
        }
        if (showYAxis) {
            graphics.setColor(yAxis.getColorIndex());
            graphics.drawLine(marginLeft, ScreenSize.height - marginBottom, marginLeft, marginTop);
        }
        // The border uses whatever color the axis steps left set: the y axis color, else the x
        // axis color, else black.
        if (boxed) {
            graphics.drawRect(marginLeft, marginTop, ScreenSize.width - marginRight - marginLeft, ScreenSize.height - marginBottom - marginTop);
        }
        // The layout is still needed with no series, because the axis titles below read plotLeft,
        // plotRight, plotTop and plotBottom.
        if (series.size() == 0) {
            this.updateLayout();
        }
        if (series.size() > 0) {
            // Takes the smallest minX and largest maxX over all series, hidden ones included,
            // since the visible flag is checked only when drawing.
            if (autoRangeX) {
                final PointSeries firstSeries = (PointSeries) series.elementAt(0);
                double minX = firstSeries.getMinX();
                double maxX = firstSeries.getMaxX();
                for (int i = 1; i < series.size(); ++i) {
                    final PointSeries other = (PointSeries) series.elementAt(i);
                    if (other.getMinX() < minX) {
                        minX = other.getMinX();
                    }
                    if (other.getMaxX() > maxX) {
                        maxX = other.getMaxX();
                    }
                }
                xAxis.setMinValue(minX);
                xAxis.setMaxValue(maxX);
            }
            if (autoRangeY) {
                final PointSeries firstSeries = (PointSeries) series.elementAt(0);
                double minY = firstSeries.getMinY();
                double maxY = firstSeries.getMaxY();
                for (int j = 1; j < series.size(); ++j) {
                    final PointSeries other = (PointSeries) series.elementAt(j);
                    if (other.getMinY() < minY) {
                        minY = other.getMinY();
                    }
                    if (other.getMaxY() > maxY) {
                        maxY = other.getMaxY();
                    }
                }
                yAxis.setMinValue(minY);
                yAxis.setMaxValue(maxY);
            }
            // Fills xTickCount and yTickCount from the just-updated ranges; the loops below depend
            // on both.
            this.updateLayout();
            // Tick marks extend 3 pixels below the x axis line at plotTop, in the last color set,
            // which is the y axis color when that axis is shown.
            if (showXTickMarks) {
                for (int t = 0; t < xTickCount; ++t) {
                    final int tickX = plotLeft + (int)(xAxis.toFraction(xTickValues[t]) * (double)xScale);
                    graphics.drawLine(tickX, plotTop, tickX, plotTop + 3);
                }
            }
            if (showXLabels && xTickCount > 0) {
                for (int t = 0; t < xTickCount; ++t) {
                    final int tickX = plotLeft + (int)(xAxis.toFraction(xTickValues[t]) * (double)xScale);
                    // A trailing ".0" is dropped, so 2.0 shows as "2" and 2.5 stays "2.5"; text
                    // longer than 8 characters goes to NumberFormatter2 instead.
                    String s = String.valueOf((float)xTickValues[t]);
                    // indexOf finds the first ".0", so "10.05" is left alone because that match is
                    // not at the end.
                    if (s.indexOf(".0") == s.length() - 2) {
                        s = s.substring(0, s.length() - 2);
                    }
                    if (s.length() > 8) {
                        s = NumberFormatter2.formatNumber(xTickValues[t], 4, 1);
                    }
                    int labelX = tickX;
                    // A label that would run past the right screen edge is moved left to end about
                    // 3 pixels short of the edge; other labels are centred on their tick. Anchor
                    // 20 is TOP|LEFT.
                    if (tickX + smallFont.stringWidth(s) > ScreenSize.width) {
                        labelX = ScreenSize.width - smallFont.stringWidth(s) / 2 - 3;
                    }
                    graphics.drawString(s, labelX - smallFont.stringWidth(s) / 2, plotTop + 4, 20);
                }
            }
            if (showYTickMarks) {
                for (int t = 0; t < yTickCount; ++t) {
                    final int tickY = plotTop + (int)(yAxis.toFraction(yTickValues[t]) * (double)yScale);
                    graphics.drawLine(plotLeft, tickY, plotLeft - 3, tickY);
                }
            }
            if (showYLabels && yTickCount > 0) {
                for (int t = 0; t < yTickCount; ++t) {
                    final int tickY = plotTop + (int)(yAxis.toFraction(yTickValues[t]) * (double)yScale);
                    String s2 = String.valueOf((float)yTickValues[t]);
                    if (s2.indexOf(".0") == s2.length() - 2) {
                        s2 = s2.substring(0, s2.length() - 2);
                    }
                    if (s2.length() > 8) {
                        s2 = NumberFormatter2.formatNumber(yTickValues[t], 4, 1);
                    }
                    // Y labels end 4 pixels left of the plot edge, and lowering the TOP-anchored
                    // text by a third of the font height sets it roughly level with the tick.
                    graphics.drawString(s2, plotLeft - 4 - smallFont.stringWidth(s2), tickY + smallFont.getHeight() / 3, 20);
                }
            }
            // Series are drawn in list order, so later series cover earlier ones.
            for (int k = 0; k < series.size(); ++k) {
                final PointSeries pointSeries = (PointSeries) series.elementAt(k);
                if (pointSeries.visible) {
                    this.drawPointSeries(graphics, pointSeries);
                }
            }
        }
        if (showXAxisTitle) {
            final String title = xAxis.getTitle();
            // The title is centred under the plot by its plain string width and drawn through
            // drawMarkup 3 pixels above the screen bottom.
            final int titleX = (plotLeft + plotRight) / 2 - smallFont.stringWidth(title) / 2;
            final int titleY = ScreenSize.height - 3;
            graphics.setColor(xAxis.getColorIndex());
            textPainter.drawMarkup(title, titleX, titleY, graphics);
        }
        if (showYAxisTitle) {
            graphics.setColor(yAxis.getColorIndex());
            // getGridEnabled picks the y title layout: 0 stacks the characters vertically, 1
            // splits lines at "@#", and any other value draws no y title.
            if (yAxis.getGridEnabled() == 0) {
                // vertical title, one character per line
                final int lineHeight = smallFont.getHeight() - 1;
                final String title2 = yAxis.getTitle();
                final int length = title2.length();
                // Example: a plot centre of 95, 4 characters and line height 11 give 95 - 22 = 73.
                // A start above lineHeight is lowered to lineHeight so the first character stays
                // on screen.
                final int centeredY = (plotTop + plotBottom) / 2 - length * lineHeight / 2;
                int startY;
                if ((startY = centeredY) < lineHeight) {
                    startY = lineHeight;
                }
                if (length > 0) {
                    final char[] array = new char[1];
                    array[0] = title2.charAt(0);
                    // Each character is centred in a column as wide as 'W', 1 pixel in from the
                    // left edge.
                    graphics.drawString(new String(array), 1 + (smallFont.charWidth('W') - smallFont.charWidth(array[0])) / 2, startY, 20);
                    for (int c = 1; c < length; ++c) {
                        final char[] array2 = new char[1];
                        array2[0] = title2.charAt(c);
                        final String s3 = new String(array2);
                        graphics.drawString(s3, 1 + (smallFont.charWidth('W') - smallFont.charWidth(s3.charAt(0))) / 2, startY + c * lineHeight, 20);
                    }
                }
            }
            else if (yAxis.getGridEnabled() == 1) {
                // title split into lines at "@#"
                final String title3 = yAxis.getTitle();
                // Example: "a@#b" draws "a" at 1.5 font heights and "b" one font height lower.
                // With no "@#" the loop is skipped and the whole title is drawn once.
                final int index = title3.indexOf("@#");
                int height = 3 * smallFont.getHeight() / 2;
                int start = 0;
                int separator = index;
                if (index > -1) {
                    do {
                        textPainter.drawMarkup(title3.substring(start, separator), 3, height, graphics);
                        height += smallFont.getHeight();
                        // Skips past the two-character separator.
                        start = separator + 2;
                        separator = title3.indexOf("@#", start);
                    } while (separator > -1);
                }
                textPainter.drawMarkup(title3.substring(start, title3.length()), 3, height, graphics);
            }
        }
        // Label items from the parent are drawn in the small font, and the previous font is
        // restored after each one.
        for (int k = 0; k < super.items.size(); ++k) {
            final LabelStyle labelStyle = (LabelStyle) super.items.elementAt(k);
            if (labelStyle.isVisible()) {
                graphics.setColor(labelStyle.getColor());
                final Font font = graphics.getFont();
                graphics.setFont(BaseCanvas.smallFont);
                labelText.drawMarkedText(labelStyle.getPosition().x, labelStyle.getPosition().y, labelStyle.getLabel(), 0, graphics);
                graphics.setFont(font);
            }
        }
        for (int k = 0; k < super.marks.size(); ++k) {
            super.marks.elementAt(k);
        }
    }
    
    /**
     * Series are auto-ranged and drawn in the order added.
     */
    public final void addSeries(final PointSeries pointSeries) {
        series.addElement(pointSeries);
    }
    
    /**
     * Draws a dash at the start of each dash+gap period along the segment, then one last piece to
     * the end point. Example: a 20-pixel horizontal line with dash 5 and gap 3 has period 8,
     * giving dashes 0–5 and 8–13; pos 16 is not below 15, so the loop stops and 16–20 is drawn.
     */
    private static void drawDashedLine(final Graphics graphics, final int x1, final int y1, final int x2, final int y2, final double dash, final double gap) {
        // A zero-length segment would divide by zero below, so it is drawn as a single point.
        if (x1 == x2 && y1 == y2) {
            graphics.drawLine(x1, y2, x2, y2);
            return;
        }
        final int dx = x2 - x1;
        final int dy = y2 - y1;
        final double segLen = Math.sqrt(dx * dx + dy * dy);
        final double segs = dash + gap;
        final double periods = segLen / segs;
        // xStep and yStep are the offsets between period starts, and lenX and lenY are the extent
        // of one dash, both scaled from dx and dy.
        final double xStep = dx / periods;
        final double yStep = dy / periods;
        final double dashes = segLen / dash;
        final double lenX = dx / dashes;
        final double lenY = dy / dashes;
        int i = 0;
        double pos = 0.0;
        final double startX = x1;
        final double startY = y1;
        final double seg = segLen - dash;
        while (pos < seg) {
            final double posX = startX + xStep * i;
            final double posY = startY + yStep * i;
            graphics.drawLine((int)posX, (int)posY, (int)(posX + lenX), (int)(posY + lenY));
            ++i;
            pos += segs;
        }
        // Draws the remainder only when the next period starts at or before the end of the
        // segment.
        if (segs * i <= segLen) {
            graphics.drawLine((int)(startX + xStep * i), (int)(startY + yStep * i), x2, y2);
        }
    }
    
    // Moves the outside end of a segment onto the plot border, toward the inside end.
    private LinePosition clipPoint(final int outsideX, final int outsideY, final int insideX, final int insideY) {
        final LinePosition clipPoint = new LinePosition(outsideX, outsideY);
        // Going right and down, the line reaches plotTop first when dy/dx exceeds the slope to
        // that corner; otherwise it leaves through the right edge. Example: plot 10..110 on both
        // axes, inside (60,60), outside (160,80): slope 0.2 is below 50/50, so the point becomes
        // (110,70). Null is returned when the inside point already lies on the right edge.
        if (outsideX > insideX) {
            if (insideX == this.plotRight) {
                return null;
            }
            final double dy = outsideY - (double)insideY;
            final double dx = outsideX - (double)insideX;
            final double toEdgeX = this.plotRight - (double)insideX;
            if (outsideY > insideY) {
                final double toEdgeY = this.plotTop - (double)insideY;
                if (dy / dx > toEdgeY / toEdgeX) {
                    clipPoint.y = this.plotTop;
                    clipPoint.x = insideX + (int)(dx * toEdgeY / dy);
                }
                else {
                    clipPoint.y = insideY + (int)(dy * toEdgeX / dx);
                    clipPoint.x = this.plotRight;
                }
            }
            else {
                final double toEdgeY = this.plotBottom - (double)insideY;
                if (dy / dx < toEdgeY / toEdgeX) {
                    clipPoint.y = this.plotBottom;
                    clipPoint.x = insideX + (int)(dx * toEdgeY / dy);
                }
                else {
                    clipPoint.y = insideY + (int)(dy * toEdgeX / dx);
                    clipPoint.x = this.plotRight;
                }
            }
        }
        else if (outsideX == insideX) {
            // A vertical segment ends on the horizontal edge it moves toward.
            clipPoint.x = insideX;
            if (outsideY > insideY) {
                clipPoint.y = this.plotTop;
            }
            else {
                clipPoint.y = this.plotBottom;
            }
        }
        else {
            // Mirror of the rightward case; because dx is negative, the slope comparisons are
            // reversed.
            if (insideX == this.plotLeft) {
                return null;
            }
            final double dy = outsideY - (double)insideY;
            final double dx = outsideX - (double)insideX;
            final double toEdgeX = this.plotLeft - (double)insideX;
            if (outsideY > insideY) {
                final double toEdgeY = this.plotTop - (double)insideY;
                if (dy / dx < toEdgeY / toEdgeX) {
                    clipPoint.y = this.plotTop;
                    clipPoint.x = insideX + (int)(dx * toEdgeY / dy);
                }
                else {
                    clipPoint.y = insideY + (int)(dy * toEdgeX / dx);
                    clipPoint.x = this.plotLeft;
                }
            }
            else {
                final double toEdgeY = this.plotBottom - (double)insideY;
                if (dy / dx > toEdgeY / toEdgeX) {
                    clipPoint.y = this.plotBottom;
                    clipPoint.x = insideX + (int)(dx * toEdgeY / dy);
                }
                else {
                    clipPoint.y = insideY + (int)(dy * toEdgeX / dx);
                    clipPoint.x = this.plotLeft;
                }
            }
        }
        return clipPoint;
    }
    
    // Clips a segment whose both ends lie outside the plot; null when it misses the plot.
    private Segment clipToScreen(final int x1, final int y1, final int x2, final int y2) {
        // Rejects the segment when both ends lie beyond the same edge; a segment that passes this
        // test can still miss the plot, which the crossing search detects.
        if ((x1 <= plotRight || x2 <= plotRight) && (x1 >= plotLeft || x2 >= plotLeft)
                && (y1 >= plotBottom || y2 >= plotBottom) && (y1 <= plotTop || y2 <= plotTop)) {
            final Segment segment = new Segment(x1, y1, x2, y2);
            // With equal x and both ends outside, passing the test above means the segment crosses
            // the plot from top to bottom, so it becomes the full plot height at that x.
            if (x2 == x1) {
                segment.x1 = x1;
                segment.y1 = plotTop;
                segment.x2 = x1;
                segment.y2 = plotBottom;
                return segment;
            }
            // Uses the line y = slope*x + intercept and tests its crossings with the left edge,
            // the plotBottom edge, the plotTop edge and the right edge, in that order. The first
            // two that fall inside the plot become the ends; fewer than two gives null.
            final double slope = (double)(y2 - y1) / (x2 - x1);
            final double intercept = y2 - slope * x2;
            final double left = plotLeft;
            boolean found = false;
            final int yAtLeft = (int)(slope * left + intercept);
            if (yAtLeft >= plotBottom && yAtLeft <= plotTop) {
                segment.x1 = (int)left;
                segment.y1 = yAtLeft;
                found = true;
            }
            final double top = plotBottom;
            final double xAtTop = (int)((top - intercept) / slope);
            final double right = plotRight;
            if (xAtTop >= left && xAtTop <= right) {
                if (found) {
                    segment.x2 = (int)xAtTop;
                    segment.y2 = (int)top;
                    return segment;
                }
                segment.x1 = (int)xAtTop;
                segment.y1 = (int)top;
                found = true;
            }
            final double bottom = plotTop;
            final double xAtBottom = (int)((bottom - intercept) / slope);
            if (xAtBottom >= left && xAtBottom <= right) {
                if (found) {
                    segment.x2 = (int)xAtBottom;
                    segment.y2 = (int)bottom;
                    return segment;
                }
                segment.x1 = (int)xAtBottom;
                segment.y1 = (int)bottom;
                found = true;
            }
            final double yAtRight = (int)(slope * right + intercept);
            if (yAtRight >= plotBottom && yAtRight <= plotTop && found) {
                segment.x2 = (int)right;
                segment.y2 = (int)yAtRight;
                return segment;
            }
            return null;
        }
        return null;
    }
    
    private void drawClippedLine(final Graphics graphics, final int lineStyle, int x1, int y1, int x2, int y2) {
        // A point is inside when x is within plotLeft..plotRight and y within plotBottom..plotTop,
        // edges included.
        final boolean outside1 = !(x1 >= plotLeft && x1 <= plotRight && y1 >= plotBottom && y1 <= plotTop);
        final boolean outside2 = !(x2 >= plotLeft && x2 <= plotRight && y2 >= plotBottom && y2 <= plotTop);
        // Only the outside end is moved; a segment with both ends inside is drawn as given.
        if (!outside1 && outside2) {
            final LinePosition clipPoint = this.clipPoint(x2, y2, x1, y1);
            if (clipPoint == null) {
                return;
            }
            x2 = clipPoint.x;
            y2 = clipPoint.y;
        }
        else if (outside1 && !outside2) {
            final LinePosition clipPoint = this.clipPoint(x1, y1, x2, y2);
            if (clipPoint == null) {
                return;
            }
            x1 = clipPoint.x;
            y1 = clipPoint.y;
        }
        else if (outside1 && outside2) {
            final Segment clipped = this.clipToScreen(x1, y1, x2, y2);
            if (clipped == null) {
                return;
            }
            x1 = clipped.x1;
            y1 = clipped.y1;
            x2 = clipped.x2;
            y2 = clipped.y2;
        }
        // 1 solid, 2 dashed (5 on, 3 off), 3 dotted (1 on, 5 off), 4 thick, 5 area; any other
        // value draws nothing.
        switch (lineStyle) {
            case 1: {
                graphics.drawLine(x1, y1, x2, y2);
                break;
            }
            case 2: {
                drawDashedLine(graphics, x1, y1, x2, y2, 5.0, 3.0);
                break;
            }
            case 3: {
                drawDashedLine(graphics, x1, y1, x2, y2, 1.0, 5.0);
                break;
            }
            case 4: {
                final Graphics graphics2 = graphics;
                final int endY = y2;
                final int endX = x2;
                final int startY = y1;
                final int startX = x1;
                int upperStartX;
                int lowerStartX;
                int upperStartY;
                int lowerStartY;
                int upperEndX;
                int lowerEndX;
                int upperEndY;
                int lowerEndY;
                // Two extra copies 1 pixel to either side thicken the line: offset vertically for
                // mostly horizontal lines, horizontally otherwise.
                if (Math.abs(endX - startX) > Math.abs(endY - startY)) {
                    upperStartX = startX;
                    lowerStartX = startX;
                    upperStartY = startY + 1;
                    lowerStartY = startY - 1;
                    upperEndX = endX;
                    lowerEndX = endX;
                    upperEndY = endY + 1;
                    lowerEndY = endY - 1;
                }
                else {
                    upperStartX = startX + 1;
                    lowerStartX = startX - 1;
                    upperStartY = startY;
                    lowerStartY = startY;
                    upperEndX = endX + 1;
                    lowerEndX = endX - 1;
                    upperEndY = endY;
                    lowerEndY = endY;
                }
                graphics2.drawLine(startX, startY, endX, endY);
                graphics2.drawLine(upperStartX, upperStartY, upperEndX, upperEndY);
                graphics2.drawLine(lowerStartX, lowerStartY, lowerEndX, lowerEndY);
                break;
            }
            case 5: {
                // area outline down to the x axis; the polygon is built but not drawn
                final int[] ys = new int[4];
                final int[] xs = new int[4];
                xs[0] = x1;
                ys[0] = y1;
                xs[1] = x2;
                ys[1] = y2;
                xs[2] = x2;
                ys[2] = plotTop;
                xs[3] = x1;
                ys[3] = plotTop;
                break;
            }
        }
    }
    
    private void drawPointSeries(final Graphics graphics, final PointSeries pointSeries) {
        final int count = pointSeries.count();
        // origin is passed as the line style (0 means no lines), and height sets the line color.
        if (pointSeries.origin != 0) {
            graphics.setColor(pointSeries.height);
            // Each segment joins two consecutive points, so a single point gets no line.
            if (count > 1) {
                final double firstX = pointSeries.getX(0);
                final double firstY = pointSeries.getY(0);
                final int startX = plotLeft + (int)(xAxis.toFraction(firstX) * (double)xScale);
                final int startY = plotTop + (int)(yAxis.toFraction(firstY) * (double)yScale);
                final double secondX = pointSeries.getX(1);
                final double secondY = pointSeries.getY(1);
                final int endX = plotLeft + (int)(xAxis.toFraction(secondX) * (double)xScale);
                final int endY = plotTop + (int)(yAxis.toFraction(secondY) * (double)yScale);
                this.drawClippedLine(graphics, pointSeries.origin, startX, startY, endX, endY);
                for (int i = 2; i < count; ++i) {
                    final double prevX = pointSeries.getX(i - 1);
                    final double prevY = pointSeries.getY(i - 1);
                    final int fromX = plotLeft + (int)(xAxis.toFraction(prevX) * (double)xScale);
                    final int fromY = plotTop + (int)(yAxis.toFraction(prevY) * (double)yScale);
                    final double curX = pointSeries.getX(i);
                    final double curY = pointSeries.getY(i);
                    final int toX = plotLeft + (int)(xAxis.toFraction(curX) * (double)xScale);
                    final int toY = plotTop + (int)(yAxis.toFraction(curY) * (double)yScale);
                    this.drawClippedLine(graphics, pointSeries.origin, fromX, fromY, toX, toY);
                }
            }
        }
        // scale picks the marker: 1 a single pixel, 2 a hollow square, 3 a hollow square with a
        // filled 2x2 centre, 4 a filled square. width sets the color, and 0 draws no markers.
        if (pointSeries.scale != 0) {
            graphics.setColor(pointSeries.width);
            pointSize = pointSeries.limit;
            if (count > 0) {
                for (int j = 0; j < count; ++j) {
                    final int px = plotLeft + (int)(xAxis.toFraction(pointSeries.getX(j)) * (double)xScale);
                    final int py = plotTop + (int)(yAxis.toFraction(pointSeries.getY(j)) * (double)yScale);
                    // Markers whose centre falls outside the plot are skipped, not clipped.
                    if (px >= plotLeft && px <= plotRight && py >= plotBottom && py <= plotTop) {
                        switch (pointSeries.scale) {
                            case 1: {
                                graphics.drawLine(px, py, px, py);
                                break;
                            }
                            case 2: {
                                graphics.drawRect(px - pointSize, py - pointSize, 2 * pointSize, 2 * pointSize);
                                break;
                            }
                            case 3: {
                                graphics.drawRect(px - pointSize, py - pointSize, 2 * pointSize, 2 * pointSize);
                                graphics.fillRect(px - 1, py - 1, 2, 2);
                                break;
                            }
                            case 4: {
                                graphics.fillRect(px - pointSize, py - pointSize, 2 * pointSize, 2 * pointSize);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Picks round tick values across the axis range and returns how many were stored; with round
     * set, it also resets the axis range to the first and last tick. A zero range returns 0 and
     * leaves the axis unchanged.
     */
    private static int computeTicks(final AxisSettings axisSettings, final double[] ticks, final boolean round) {
        final double min = axisSettings.getMinValue();
        final double max = axisSettings.getMaxValue();
        double range = max - min;
        if (range == 0.0) {
            return 0;
        }
        // power of ten that brings the range above 100 and at most 1000
        int exponent = 0;
        // Example: min 0.3 and max 6.8 give range 6.5, which two multiplications turn into 650, so
        // exponent is 2.
        if (range <= 100.0) {
            do {
                ++exponent;
                range *= 10.0;
            } while (range <= 100.0);
        }
        else if (range > 1000.0) {
            do {
                --exponent;
                range /= 10.0;
            } while (range > 1000.0);
        }
        // In the example, first is 30 and last is 680.
        final double first = Math.ceil(min * MathUtil.pow(10.0, (double)exponent));
        final double last = Math.floor(max * MathUtil.pow(10.0, (double)exponent));
        final double span = last - first;
        int step;
        // The span of 650 in the example selects step 100; larger spans get larger steps so that
        // few ticks fit between first and last.
        if (span <= 160.0) {
            step = 20;
        }
        else if (span <= 400.0) {
            step = 50;
        }
        else if (span > 800.0) {
            step = 200;
        }
        else {
            step = 100;
        }
        // Gives the smallest multiple of step at or above first: 100 in the example.
        double tick = Math.floor(first / step) * step;
        if (tick != first) {
            tick = Math.floor((first + step) / step) * step;
        }
        ticks[0] = tick;
        // One tick below is added when the first multiple lies above min, giving 0 in the example.
        if (round && tick > min * MathUtil.pow(10.0, (double)exponent)) {
            ticks[0] = tick - step;
        }
        int index = 0;
        double next;
        // Adds multiples of step up to last: 0, 100, ..., 600 in the example, since 700 exceeds
        // 680.
        while ((next = ticks[index] + step) <= last) {
            ticks[++index] = next;
        }
        // With rounding, one more tick is added while the last is below max, so the axis ends on a
        // multiple of step that is at or above max.
        if (round && ticks[index] < max * MathUtil.pow(10.0, (double)exponent)) {
            ticks[index + 1] = ticks[index] + step;
            ++index;
        }
        // In the example, the extra tick 700 makes eight ticks in all; the factor scales them back
        // to 0 through 7, and rounding sets the axis to 0..7.
        final int tickCount = index + 1;
        final double factor = MathUtil.pow(10.0, (double)(-exponent));
        for (int i = 0; i < tickCount; ++i) {
            ticks[i] *= factor;
        }
        if (round) {
            axisSettings.setMaxValue(ticks[tickCount - 1]);
            axisSettings.setMinValue(ticks[0]);
        }
        return tickCount;
    }
}
