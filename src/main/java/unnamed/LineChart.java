/*
 * Draws a line chart of one or more data series onto a canvas, with axis lines, tick marks,
 * numeric tick labels, an x-axis title and free-standing labels. Each paint first measures the y
 * tick labels to size the left margin and fills the background. It then auto-scales the axis
 * ranges from the series extents and calls layoutPlot, which fixes the plot rectangle and fills
 * the tick arrays through computeTicks; all later drawing maps data to pixels through those
 * fields. Line segments are cut to the plot rectangle with clipSegment or by edge intersection,
 * and dashed styles go through drawDashedLine, whose pattern state lives in fields so a dash
 * carries on from one segment into the next.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import SeldeNor.Resources;

/**
 * The layout and tick fields are recomputed on every paint, so only the series list, the axes, the
 * colour and the show/auto flags carry over from one paint to the next.
 */
public final class LineChart extends ValueCanvas {
    private AxisScale xAxis;
    private AxisScale yAxis;
    private int labelWidth;
    private int rightMargin;
    private int topMargin;
    private int bottomMargin;
    /**
     * Holds the DataSeries objects in the order they were added; paint draws them in that order,
     * so later series cover earlier ones, and the first one always seeds auto-scaling.
     */
    private Vector series;
    /**
     * When set, paint overwrites the axis minimum and maximum with the extents of the series
     * before laying out the plot.
     */
    private boolean autoScaleX;
    private boolean autoScaleY;
    /**
     * Passed to computeTicks as its autoScale flag, which widens the axis range outward to whole
     * tick steps.
     */
    private boolean roundX;
    private boolean roundY;
    /**
     * Pixel column of the plot's left edge; it equals labelWidth, so it moves with the widest y
     * tick label.
     */
    private int plotLeft;
    /**
     * Holds the larger screen y of the plot (the row of the x-axis line, ScreenSize.height -
     * bottomMargin), while plotBottom holds the smaller one (topMargin); bounds checks therefore
     * test plotBottom <= y <= plotTop.
     */
    private int plotTop;
    /**
     * Width of the plot in pixels; a normalized x of 0 lands on plotLeft and 1 on plotRight.
     */
    private int scaleX;
    private int plotRight;
    private int plotBottom;
    /**
     * Negative, since it is plotBottom - plotTop, so larger normalized y values map higher up the
     * screen.
     */
    private int scaleY;
    /**
     * Half the side of a square marker, taken from the series' steps value before its markers are
     * drawn.
     */
    private int markerSize;
    /**
     * Eleven slots filled by computeTicks; only the first xTickCount entries are valid after
     * layoutPlot.
     */
    private double[] xTicks;
    private double[] yTicks;
    private boolean showXTickMarks;
    private boolean showYTickMarks;
    private boolean showXTitle;
    private boolean showYTitle;
    private boolean showXAxis;
    private boolean showYAxis;
    private boolean showXLabels;
    private boolean showYLabels;
    /**
     * Number of valid entries in xTicks; 0 when the axis range is empty, infinite or NaN, in which
     * case no x ticks or labels are drawn.
     */
    private int xTickCount;
    private int yTickCount;
    private boolean backgroundSet;
    private int backgroundColor;
    /**
     * Length already drawn in the current dash, shared across calls to drawDashedLine so the
     * pattern carries over segment joins.
     */
    private double dashDrawn;
    private double gapDrawn;
    /**
     * True while drawDashedLine is inside a dash, false while inside a gap.
     */
    private boolean dashOn;
    /**
     * Point where the current dash or gap began; drawDashedLine measures from here to decide when
     * a carried-over phase has run its full length.
     */
    private int lastX;
    private int lastY;

    /**
     * Sets every show flag and both auto-scale and rounding flags on, with a white background and
     * no series; nothing is laid out until the first paint.
     */
    public LineChart() {
        // Default auto-scale settings
        autoScaleX = true;
        autoScaleY = true;
        roundX = true;
        roundY = true;

        // Collections
        series = new Vector();
        xTicks = new double[11];
        yTicks = new double[11];

        new MarkupCanvas("");
        new TextRenderer();
        new Vector();
        new Vector();

        backgroundSet = false;
        backgroundColor = Colors.WHITE;

        dashDrawn = 0.0;
        gapDrawn = 0.0;
        dashOn = true;

        // Create axes
        xAxis = new AxisScale();
        yAxis = new AxisScale();
        // The value stored with setKind is what paint passes to setColor for the y-axis line and
        // its title.
        yAxis.setKind(Colors.BLACK);

        // Chart settings
        showXAxis = true;
        showYAxis = true;
        showXTickMarks = true;
        showYTickMarks = true;
        showXTitle = true;
        showYTitle = true;
        showXLabels = true;
        showYLabels = true;
    }

    /**
     * Only the series go; axis ranges, flags and colour stay, so the next paint draws axes and
     * titles over the last range.
     */
    public final void clear() {
        series.removeAllElements();
    }

    public final AxisScale getXAxis() {
        return xAxis;
    }

    public final AxisScale getYAxis() {
        return yAxis;
    }

    /**
     * Must run after paint has set the four margins, since the plot rectangle is derived from
     * them; the computeTicks calls also rewrite each axis's min and max when its rounding flag is
     * set.
     */
    private void layoutPlot() {
        // Compute plot boundaries from the margins
        plotLeft = labelWidth;
        plotRight = ScreenSize.width - rightMargin;
        plotTop = ScreenSize.height - bottomMargin;
        plotBottom = topMargin;
        scaleX = plotRight - plotLeft;
        // Example: height 160, bottomMargin 38, topMargin 2 gives plotTop 122, plotBottom 2 and
        // scaleY -120, so a normalized 0.5 lands at y 122 - 60 = 62.
        scaleY = plotBottom - plotTop;

        // Compute tick counts
        xTickCount = computeTicks(xAxis, xTicks, roundX);
        yTickCount = computeTicks(yAxis, yTicks, roundY);
    }

    /**
     * Draws in a fixed order: background, drawPoints, axis lines, then (with series present)
     * ticks, labels, segments and markers, then the x title and the labels in items; each later
     * step paints over the earlier ones.
     */
    public final void paint(Graphics graphics) {
        // Recalculate margins from font metrics
        yAxis.getLabel().length();

        // Runs on the y range left by the previous paint, before auto-scaling resets it, so the
        // left margin is sized from those ticks; with roundY set this call already widens yAxis to
        // whole ticks.
        yTickCount = computeTicks(yAxis, yTicks, roundY);

        int maxWidth = 0;
        if (yTickCount > 0) {
            int i = 0;
            while (true) {
                String tickStr = String.valueOf((float) yTicks[i]);
                int strLen = tickStr.length();
                // Example: 2.0f prints as "2.0", length 3, dotPos 1, and indexOf(".0") is 1, so
                // the label becomes "2"; "2.05" has ".0" at 1 but dotPos 2, so it stays.
                int dotPos = strLen - 2;

                // Remove trailing ".0"
                if (tickStr.indexOf(".0") == dotPos) {
                    tickStr = tickStr.substring(0, dotPos);
                }

                // Reformat if > 8 characters
                if (tickStr.length() > 8) {
                    // Long forms such as exponent notation are replaced by NumberFormatter's
                    // shorter text, so the width measured here matches the label drawn later.
                    tickStr = NumberFormatter.formatNumber(yTicks[i], 4, 1);
                }

                int strWidth = BaseCanvas.smallFont.stringWidth(tickStr);
                if (maxWidth < strWidth) {
                    maxWidth = strWidth;
                }

                if (++i >= yTickCount) break;
            }
        }

        // Set margins
        labelWidth = maxWidth + 4;
        rightMargin = 2;
        topMargin = 2;
        // Three small-font rows plus 2 pixels hold the x tick labels drawn at plotTop + 4 and the
        // x title drawn at height minus two font heights.
        bottomMargin = 3 * BaseCanvas.smallFont.getHeight() + 2;

        // Clear background
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

        Font font = BaseCanvas.smallFont;
        // Called after the background fill and before the axes, so its output sits under the axis
        // lines and series.
        drawPoints(graphics);
        graphics.setColor(Colors.BLACK);

        // Draw X-axis
        if (showXAxis) {
            // Same row as plotTop, which layoutPlot computes from the same margins.
            int axisY = ScreenSize.height - bottomMargin;
            graphics.setColor(xAxis.getKind());
            graphics.drawLine(labelWidth, axisY, ScreenSize.width - rightMargin, axisY);
        }

        // Draw Y-axis
        if (showYAxis) {
            int axisX = labelWidth;
            graphics.setColor(yAxis.getKind());
            graphics.drawLine(axisX, ScreenSize.height - bottomMargin, axisX, topMargin);
        }

        // Without series layoutPlot would otherwise never run, leaving plotLeft and plotRight
        // stale for the x title's position.
        if (series.size() == 0) {
            layoutPlot();
        }

        if (series.size() > 0) {
            // Auto-scale X axis
            if (autoScaleX) {
                // The first series seeds the range even when its yFixed is set; later series with
                // yFixed set are left out.
                DataSeries firstSeries = (DataSeries) series.elementAt(0);
                double minX = firstSeries.getMinX();
                double maxX = firstSeries.getMaxX();

                for (int i = 1; i < series.size(); i++) {
                    DataSeries ds = (DataSeries) series.elementAt(i);
                    if (!ds.yFixed) {
                        if (ds.getMinX() < minX) minX = ds.getMinX();
                        if (ds.getMaxX() > maxX) maxX = ds.getMaxX();
                    }
                }
                xAxis.setMin(minX);
                xAxis.setMax(maxX);
            }

            // Auto-scale Y axis
            if (autoScaleY) {
                DataSeries firstSeries = (DataSeries) series.elementAt(0);
                double minY = firstSeries.getMinY();
                double maxY = firstSeries.getMaxY();

                for (int i = 1; i < series.size(); i++) {
                    DataSeries ds = (DataSeries) series.elementAt(i);
                    if (!ds.yFixed) {
                        if (ds.getMinY() < minY) minY = ds.getMinY();
                        if (ds.getMaxY() > maxY) maxY = ds.getMaxY();
                    }
                }
                yAxis.setMin(minY);
                yAxis.setMax(maxY);
            }

            // Lays out after auto-scaling so the ticks are computed from the new ranges; with
            // rounding the ranges are widened once more here.
            layoutPlot();

            // Draw X-axis tick marks
            int tickCount;
            if (showXTickMarks) {
                tickCount = xTickCount;
                for (int i = 0; i < tickCount; i++) {
                    // Tick marks hang 3 pixels below the x-axis row, since plotTop is the larger
                    // screen y.
                    int x = plotLeft + (int) (xAxis.normalize(xTicks[i]) * scaleX);
                    int y = plotTop;
                    graphics.drawLine(x, y, x, y + 3);
                }
                tickCount = xTickCount;
            } else {
                tickCount = xTickCount;
            }

            // Draw X-axis tick labels
            if (showXLabels && tickCount > 0) {
                for (int i = 0; i < tickCount; i++) {
                    int x = plotLeft + (int) (xAxis.normalize(xTicks[i]) * scaleX);
                    String tickStr = String.valueOf((float) xTicks[i]);
                    int strLen = tickStr.length();
                    int dotPos = strLen - 2;

                    // Remove trailing ".0"
                    if (tickStr.indexOf(".0") == dotPos) {
                        tickStr = tickStr.substring(0, dotPos);
                    }

                    // Reformat if > 8 characters
                    if (tickStr.length() > 8) {
                        tickStr = NumberFormatter.formatNumber(xTicks[i], 4, 1);
                    }

                    // Check if label would go off screen
                    if (x + font.stringWidth(tickStr) > ScreenSize.width) {
                        x = ScreenSize.width - font.stringWidth(tickStr) / 2 - 3;
                    }

                    // The label is centred on the tick by shifting left by half its width.
                    graphics.drawString(tickStr, x - font.stringWidth(tickStr) / 2,
                            plotTop + 4, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Draw Y-axis tick marks
            if (showYTickMarks) {
                tickCount = yTickCount;
                for (int i = 0; i < tickCount; i++) {
                    int y = plotTop + (int) (yAxis.normalize(yTicks[i]) * scaleY);
                    int x = plotLeft;
                    // Tick marks stick 3 pixels left of the y axis.
                    graphics.drawLine(x, y, x - 3, y);
                }
                tickCount = yTickCount;
            } else {
                tickCount = yTickCount;
            }

            // Draw Y-axis tick labels
            if (showYLabels && tickCount > 0) {
                for (int i = 0; i < tickCount; i++) {
                    int y = plotTop + (int) (yAxis.normalize(yTicks[i]) * scaleY);
                    String tickStr = String.valueOf((float) yTicks[i]);
                    int strLen = tickStr.length();
                    int dotPos = strLen - 2;

                    // Remove trailing ".0"
                    if (tickStr.indexOf(".0") == dotPos) {
                        tickStr = tickStr.substring(0, dotPos);
                    }

                    // Reformat if > 8 characters
                    if (tickStr.length() > 8) {
                        tickStr = NumberFormatter.formatNumber(yTicks[i], 4, 1);
                    }

                    // Right-aligns the label so it ends 4 pixels left of the axis line; the y
                    // coordinate is the label's top, not its middle.
                    int x = plotLeft - 4 - font.stringWidth(tickStr);
                    graphics.drawString(tickStr, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Draw data series
            for (int seriesIdx = 0; seriesIdx < series.size(); seriesIdx++) {
                DataSeries ds = (DataSeries) series.elementAt(seriesIdx);

                // Disabled series draw neither lines nor markers.
                if (ds.enabled) {
                    // When Resources.hasError is set, the point count comes from nextInt,
                    // which can be negative or larger than the data; with a negative count no
                    // segment or marker is drawn.
                    int pointCount = Resources.hasError ? ds.random.nextInt() : ds.points.size();

                    // The series' xOffset selects the line style: 1 solid, 2 dashed, 3 dotted, 4
                    // thick, 5 area corners; 0 draws no line, only markers. Its height value is
                    // the line colour.
                    if (ds.xOffset != 0) {
                        graphics.setColor(ds.height);

                        int lineType = ds.xOffset;
                        // Resetting here makes each dashed or dotted series start with a fresh
                        // dash at its first point instead of continuing the previous series'
                        // pattern.
                        if (lineType == 2 || lineType == 3) {
                            // Restart the dash pattern at the first point
                            int startX = plotLeft + (int) (xAxis.normalize(ds.getX(0)) * scaleX);
                            int startY = plotTop + (int) (yAxis.normalize(ds.getY(0)) * scaleY);

                            dashDrawn = 0.0;
                            gapDrawn = 0.0;
                            dashOn = true;
                            lastX = startX;
                            lastY = startY;
                        }

                        // A line needs at least two points; the first segment is handled here and
                        // the loop below handles points 2 onward with the same steps.
                        if (pointCount > 1) {
                            // Get first point
                            double px0 = ds.getX(0);
                            double py0 = ds.getY(0);

                            boolean shouldClip;
                            int clippedX0, clippedY0;

                            if (ds.yFixed) {
                                // Placeholder coordinates; the segment is not drawn
                                shouldClip = true;
                                clippedX0 = 50;
                                clippedY0 = 100;
                            } else {
                                clippedX0 = plotLeft + (int) (xAxis.normalize(px0) * scaleX);
                                clippedY0 = plotTop + (int) (yAxis.normalize(py0) * scaleY);
                                shouldClip = false;
                            }

                            // Get second point
                            double px1 = ds.getX(1);
                            double py1 = ds.getY(1);

                            int clippedX1_2, clippedY1_2;

                            if (ds.yFixed) {
                                shouldClip = true;
                                clippedX1_2 = 100;
                                clippedY1_2 = 200;
                            } else {
                                clippedX1_2 = plotLeft + (int) (xAxis.normalize(px1) * scaleX);
                                clippedY1_2 = plotTop + (int) (yAxis.normalize(py1) * scaleY);
                            }

                            // Clip segment to plot area unless xFixed
                            if (!ds.xFixed) {
                                // A point counts as inside when it lies within the plot rectangle,
                                // edges included, using plotBottom as the smaller and plotTop as
                                // the larger y.
                                boolean p0InBounds = clippedX0 >= plotLeft && clippedX0 <= plotRight
                                        && clippedY0 >= plotBottom && clippedY0 <= plotTop;
                                boolean p1InBounds = clippedX1_2 >= plotLeft && clippedX1_2 <= plotRight
                                        && clippedY1_2 >= plotBottom && clippedY1_2 <= plotTop;

                                // One end inside: the outside end is pulled onto the edge where
                                // the segment leaves the plot. Both outside: the edge crossings,
                                // if any, replace both ends. Both inside: the segment is kept as
                                // is.
                                if (p0InBounds) {
                                    if (!p1InBounds) {
                                        // clipSegment takes the outside point first and the inside
                                        // point second, and returns the edge point between them,
                                        // or null when it cannot, which drops the segment.
                                        LinePosition pos = clipSegment(clippedX1_2, clippedY1_2, clippedX0, clippedY0);
                                        if (pos != null) {
                                            clippedX1_2 = pos.x;
                                            clippedY1_2 = pos.y;
                                        } else {
                                            shouldClip = true;
                                        }
                                    }
                                } else if (p1InBounds) {
                                    LinePosition pos = clipSegment(clippedX0, clippedY0, clippedX1_2, clippedY1_2);
                                    if (pos != null) {
                                        clippedX0 = pos.x;
                                        clippedY0 = pos.y;
                                    } else {
                                        shouldClip = true;
                                    }
                                } else {
                                    // Neither point in bounds - check if line crosses plot area
                                    Segment seg = null;
                                    // Cheap reject: a segment whose two ends both lie beyond the
                                    // same edge cannot cross the plot and is dropped without
                                    // further work.
                                    if ((clippedX0 <= plotRight || clippedX1_2 <= plotRight)
                                            && (clippedX0 >= plotLeft || clippedX1_2 >= plotLeft)
                                            && (clippedY0 >= plotBottom || clippedY1_2 >= plotBottom)
                                            && (clippedY0 <= plotTop || clippedY1_2 <= plotTop)) {
                                        seg = new Segment(clippedX0, clippedY0, clippedX1_2, clippedY1_2);

                                        // A vertical segment that passes the test above is
                                        // replaced by the whole column from plotTop to plotBottom
                                        // at its x.
                                        if (clippedX1_2 == clippedX0) {
                                            // Vertical line
                                            seg.x1 = clippedX0;
                                            seg.y1 = plotTop;
                                            seg.x2 = clippedX0;
                                            seg.y2 = plotBottom;
                                        } else {
                                            // Uses the line y = slope * x + yIntercept through
                                            // both ends to find where it meets each edge of the
                                            // plot rectangle.
                                            double slope = (double) (clippedY1_2 - clippedY0) / (clippedX1_2 - clippedX0);
                                            double yIntercept = clippedY1_2 - slope * clippedX1_2;

                                            boolean foundIntersection = false;
                                            boolean complete = false;

                                            // Check left edge
                                            int yAtLeft = (int) (slope * plotLeft + yIntercept);
                                            if (yAtLeft >= plotBottom && yAtLeft <= plotTop) {
                                                seg.x1 = plotLeft;
                                                seg.y1 = yAtLeft;
                                                foundIntersection = true;
                                            }

                                            // Check edge at plotBottom
                                            double xAtBottom = (int) ((plotBottom - yIntercept) / slope);
                                            if (xAtBottom >= plotLeft && xAtBottom <= plotRight) {
                                                if (foundIntersection) {
                                                    seg.x2 = (int) xAtBottom;
                                                    seg.y2 = plotBottom;
                                                    complete = true;
                                                } else {
                                                    seg.x1 = (int) xAtBottom;
                                                    seg.y1 = plotBottom;
                                                    foundIntersection = true;
                                                }
                                            }

                                            // Check edge at plotTop
                                            if (!complete) {
                                                double xAtTop = (int) ((plotTop - yIntercept) / slope);
                                                if (xAtTop >= plotLeft && xAtTop <= plotRight) {
                                                    if (foundIntersection) {
                                                        seg.x2 = (int) xAtTop;
                                                        seg.y2 = plotTop;
                                                        complete = true;
                                                    } else {
                                                        seg.x1 = (int) xAtTop;
                                                        seg.y1 = plotTop;
                                                        foundIntersection = true;
                                                    }
                                                }
                                            }

                                            // Check right edge; two crossings are required
                                            if (!complete) {
                                                // Reached only without a second crossing; if the
                                                // right edge is not hit, or no earlier edge was, the
                                                // segment is dropped.
                                                int yAtRight = (int) (slope * plotRight + yIntercept);
                                                if (yAtRight >= plotBottom && yAtRight <= plotTop && foundIntersection) {
                                                    seg.x2 = plotRight;
                                                    seg.y2 = yAtRight;
                                                } else {
                                                    seg = null;
                                                }
                                            }
                                        }
                                    }

                                    if (seg == null) {
                                        shouldClip = true;
                                    } else {
                                        clippedX0 = seg.x1;
                                        clippedY0 = seg.y1;
                                        clippedX1_2 = seg.x2;
                                        clippedY1_2 = seg.y2;
                                    }
                                }
                            }

                            // Draw first segment
                            if (!shouldClip) {
                                lineType = ds.xOffset;
                                // The thick style draws the line plus two copies offset by one
                                // pixel across its main direction: up and down for mostly
                                // horizontal segments, left and right otherwise.
                                if (lineType == 1) {  // solid
                                    graphics.drawLine(clippedX0, clippedY0, clippedX1_2, clippedY1_2);
                                } else if (lineType == 2) {  // dashed
                                    drawDashedLine(graphics, clippedX0, clippedY0, clippedX1_2, clippedY1_2, 8.0, 4.0);
                                } else if (lineType == 3) {  // dotted
                                    drawDashedLine(graphics, clippedX0, clippedY0, clippedX1_2, clippedY1_2, 4.0, 8.0);
                                } else if (lineType == 4) {  // thick: two extra lines one pixel aside
                                    int startXA, startXB, startYA, startYB;
                                    int endXA, endXB, endYA, endYB;

                                    if (Math.abs(clippedX1_2 - clippedX0) > Math.abs(clippedY1_2 - clippedY0)) {
                                        startXA = clippedX0;
                                        startXB = clippedX0;
                                        startYA = clippedY0 + 1;
                                        startYB = clippedY0 - 1;
                                        endXA = clippedX1_2;
                                        endXB = clippedX1_2;
                                        endYA = clippedY1_2 + 1;
                                        endYB = clippedY1_2 - 1;
                                    } else {
                                        startXA = clippedX0 + 1;
                                        startXB = clippedX0 - 1;
                                        startYA = clippedY0;
                                        startYB = clippedY0;
                                        endXA = clippedX1_2 + 1;
                                        endXB = clippedX1_2 - 1;
                                        endYA = clippedY1_2;
                                        endYB = clippedY1_2;
                                    }
                                    graphics.drawLine(clippedX0, clippedY0, clippedX1_2, clippedY1_2);
                                    graphics.drawLine(startXA, startYA, endXA, endYA);
                                    graphics.drawLine(startXB, startYB, endXB, endYB);
                                } else if (lineType == 5) {
                                    // Corners of the area under the segment; nothing is drawn
                                    int[] xPoints = new int[4];
                                    int[] yPoints = new int[4];
                                    xPoints[0] = clippedX0; yPoints[0] = clippedY0;
                                    xPoints[1] = clippedX1_2; yPoints[1] = clippedY1_2;
                                    xPoints[2] = clippedX1_2; yPoints[2] = plotTop;
                                    xPoints[3] = clippedX0; yPoints[3] = plotTop;
                                }
                            }

                            // Iterate through remaining points
                            for (int pointIdx = 2; pointIdx < pointCount; pointIdx++) {
                                double prevX = ds.getX(pointIdx - 1);
                                double prevY = ds.getY(pointIdx - 1);

                                boolean clip2;
                                int startX, startY, endX, endY;

                                // As for the first segment, a series with yFixed set gets
                                // placeholder coordinates and the segment is not drawn.
                                if (ds.yFixed) {
                                    clip2 = true;
                                    startX = 50;
                                    startY = 100;
                                } else {
                                    startX = plotLeft + (int) (xAxis.normalize(prevX) * scaleX);
                                    startY = plotTop + (int) (yAxis.normalize(prevY) * scaleY);
                                    clip2 = false;
                                }

                                double currX = ds.getX(pointIdx);
                                double currY = ds.getY(pointIdx);

                                if (ds.yFixed) {
                                    clip2 = true;
                                    endX = 100;
                                    endY = 200;
                                } else {
                                    endX = plotLeft + (int) (xAxis.normalize(currX) * scaleX);
                                    endY = plotTop + (int) (yAxis.normalize(currY) * scaleY);
                                }

                                // Clip segment to plot area unless xFixed
                                if (!ds.xFixed) {
                                    boolean startInBounds = startX >= plotLeft && startX <= plotRight
                                            && startY >= plotBottom && startY <= plotTop;
                                    boolean endInBounds = endX >= plotLeft && endX <= plotRight
                                            && endY >= plotBottom && endY <= plotTop;

                                    if (startInBounds) {
                                        if (!endInBounds) {
                                            // Same clipping rules as the first segment, with start
                                            // and end in place of the two first points.
                                            LinePosition pos = clipSegment(endX, endY, startX, startY);
                                            if (pos != null) {
                                                endX = pos.x;
                                                endY = pos.y;
                                            } else {
                                                clip2 = true;
                                            }
                                        }
                                    } else if (endInBounds) {
                                        LinePosition pos = clipSegment(startX, startY, endX, endY);
                                        if (pos != null) {
                                            startX = pos.x;
                                            startY = pos.y;
                                        } else {
                                            clip2 = true;
                                        }
                                    } else {
                                        // Neither point in bounds - check if line crosses plot area
                                        Segment seg = null;
                                        if ((startX <= plotRight || endX <= plotRight)
                                                && (startX >= plotLeft || endX >= plotLeft)
                                                && (startY >= plotBottom || endY >= plotBottom)
                                                && (startY <= plotTop || endY <= plotTop)) {
                                            seg = new Segment(startX, startY, endX, endY);

                                            if (endX == startX) {
                                                // Vertical line
                                                seg.x1 = startX;
                                                seg.y1 = plotTop;
                                                seg.x2 = startX;
                                                seg.y2 = plotBottom;
                                            } else {
                                                double slope = (double) (endY - startY) / (endX - startX);
                                                double yIntercept = endY - slope * endX;
                                                boolean found = false;
                                                boolean complete = false;

                                                // Check left edge
                                                int yAtLeft = (int) (slope * plotLeft + yIntercept);
                                                if (yAtLeft >= plotBottom && yAtLeft <= plotTop) {
                                                    seg.x1 = plotLeft;
                                                    seg.y1 = yAtLeft;
                                                    found = true;
                                                }

                                                // Check edge at plotBottom
                                                double xAtBottom = (int) ((plotBottom - yIntercept) / slope);
                                                if (xAtBottom >= plotLeft && xAtBottom <= plotRight) {
                                                    if (found) {
                                                        seg.x2 = (int) xAtBottom;
                                                        seg.y2 = plotBottom;
                                                        complete = true;
                                                    } else {
                                                        seg.x1 = (int) xAtBottom;
                                                        seg.y1 = plotBottom;
                                                        found = true;
                                                    }
                                                }

                                                // Check edge at plotTop
                                                if (!complete) {
                                                    double xAtTop = (int) ((plotTop - yIntercept) / slope);
                                                    if (xAtTop >= plotLeft && xAtTop <= plotRight) {
                                                        if (found) {
                                                            seg.x2 = (int) xAtTop;
                                                            seg.y2 = plotTop;
                                                            complete = true;
                                                        } else {
                                                            seg.x1 = (int) xAtTop;
                                                            seg.y1 = plotTop;
                                                            found = true;
                                                        }
                                                    }
                                                }

                                                // Check right edge; two crossings are required
                                                if (!complete) {
                                                    int yAtRight = (int) (slope * plotRight + yIntercept);
                                                    if (yAtRight >= plotBottom && yAtRight <= plotTop && found) {
                                                        seg.x2 = plotRight;
                                                        seg.y2 = yAtRight;
                                                    } else {
                                                        seg = null;
                                                    }
                                                }
                                            }
                                        }

                                        if (seg == null) {
                                            clip2 = true;
                                        } else {
                                            startX = seg.x1;
                                            startY = seg.y1;
                                            endX = seg.x2;
                                            endY = seg.y2;
                                        }
                                    }
                                }

                                // Draw segment
                                if (!clip2) {
                                    // Dashed and dotted styles use the same 8 and 4 pixel lengths
                                    // swapped; the shared dash state carries the pattern across
                                    // the joins between segments.
                                    lineType = ds.xOffset;
                                    if (lineType == 1) {  // solid
                                        graphics.drawLine(startX, startY, endX, endY);
                                    } else if (lineType == 2) {  // dashed
                                        drawDashedLine(graphics, startX, startY, endX, endY, 8.0, 4.0);
                                    } else if (lineType == 3) {  // dotted
                                        drawDashedLine(graphics, startX, startY, endX, endY, 4.0, 8.0);
                                    } else if (lineType == 4) {  // thick: two extra lines one pixel aside
                                        int startXA, startXB, startYA, startYB;
                                        int endXA, endXB, endYA, endYB;

                                        if (Math.abs(endX - startX) > Math.abs(endY - startY)) {
                                            startXA = startX;
                                            startXB = startX;
                                            startYA = startY + 1;
                                            startYB = startY - 1;
                                            endXA = endX;
                                            endXB = endX;
                                            endYA = endY + 1;
                                            endYB = endY - 1;
                                        } else {
                                            startXA = startX + 1;
                                            startXB = startX - 1;
                                            startYA = startY;
                                            startYB = startY;
                                            endXA = endX + 1;
                                            endXB = endX - 1;
                                            endYA = endY;
                                            endYB = endY;
                                        }
                                        graphics.drawLine(startX, startY, endX, endY);
                                        graphics.drawLine(startXA, startYA, endXA, endYA);
                                        graphics.drawLine(startXB, startYB, endXB, endYB);
                                    } else if (lineType == 5) {
                                        // Corners of the area under the segment; nothing is drawn
                                        int[] xPoints = new int[4];
                                        int[] yPoints = new int[4];
                                        xPoints[0] = startX; yPoints[0] = startY;
                                        xPoints[1] = endX; yPoints[1] = endY;
                                        xPoints[2] = endX; yPoints[2] = plotTop;
                                        xPoints[3] = startX; yPoints[3] = plotTop;
                                    }
                                }
                            }
                        }
                    }

                    // Draw markers
                    if (ds.active != 0) {
                        graphics.setColor(ds.width);
                        markerSize = ds.steps;

                        // Markers use pointCount, so they follow the same count as the line
                        // segments.
                        for (int pointIdx = 0; pointIdx < pointCount; pointIdx++) {
                            double ptX = ds.getX(pointIdx);
                            double ptY = ds.getY(pointIdx);

                            int screenX = plotLeft + (int) (xAxis.normalize(ptX) * scaleX);
                            int screenY = plotTop + (int) (yAxis.normalize(ptY) * scaleY);

                            // Clip check
                            boolean isClipped = screenX < plotLeft || screenX > plotRight ||
                                    screenY < plotBottom || screenY > plotTop;
                            if (!isClipped || ds.xFixed) {
                                int markerType = ds.active;
                                if (markerType == 1) {  // single pixel
                                    graphics.drawLine(screenX, screenY, screenX, screenY);
                                } else if (markerType == 2) {  // square outline
                                    // Example: steps 3 at (40,60) gives a square with its corner
                                    // at (37,57) and sides of 6 pixels, centred on the point.
                                    graphics.drawRect(screenX - markerSize, screenY - markerSize,
                                            2 * markerSize, 2 * markerSize);
                                } else if (markerType == 3) {  // square outline with center dot
                                    graphics.drawRect(screenX - markerSize, screenY - markerSize,
                                            2 * markerSize, 2 * markerSize);
                                    // A 2 by 2 dot whose top-left is one pixel up and left of the
                                    // point.
                                    graphics.fillRect(screenX - 1, screenY - 1, 2, 2);
                                } else if (markerType == 4) {  // filled square
                                    graphics.fillRect(screenX - markerSize, screenY - markerSize,
                                            2 * markerSize, 2 * markerSize);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Draw X-axis title
        if (showXTitle) {
            String xTitle = xAxis.getLabel();
            // Centred between plotLeft and plotRight and placed two small-font rows above the
            // bottom of the screen, below the tick labels.
            int titleX = (plotLeft + plotRight) / 2 - font.stringWidth(xTitle) / 2;
            int titleY = ScreenSize.height - 2 * BaseCanvas.smallFont.getHeight();
            graphics.setColor(xAxis.getKind());
            graphics.drawString(xTitle, titleX, titleY, Graphics.TOP | Graphics.LEFT);
        }

        // Y-axis title: its characters are only measured, nothing is drawn
        if (showYTitle) {
            graphics.setColor(yAxis.getKind());
            font.getHeight();
            String yTitle = yAxis.getLabel();
            int strLen = yTitle.length();

            if (strLen > 0) {
                char[] charBuf = new char[1];
                charBuf[0] = yTitle.charAt(0);
                font.charWidth('W');
                font.charWidth(charBuf[0]);

                for (int i = 1; i < strLen; i++) {
                    charBuf = new char[1];
                    charBuf[0] = yTitle.charAt(i);
                    font.charWidth('W');
                    font.charWidth(charBuf[0]);
                }
            }
        }

        // Draw labels
        if (0 < items.size()) {
            int i = 0;
            do {
                LabelItem2 label = (LabelItem2) items.elementAt(i);
                if (label.isVisible()) {
                    graphics.setColor(label.getKind());
                    Font oldFont = graphics.getFont();
                    // The label's x is counted leftward from a point 50 pixels inside the right
                    // edge, and a line runs from there to the right edge at the label's y.
                    graphics.drawString(label.getText(),
                            ScreenSize.width - label.getPoint().x - 50,
                            label.getPoint().y,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.drawLine(ScreenSize.width - 50, label.getPoint().y,
                            ScreenSize.width, label.getPoint().y);
                    // Puts back the font read before drawing; the label code does not change it,
                    // so the graphics font is the same afterwards.
                    graphics.setFont(oldFont);
                }
                i++;
            } while (i < items.size());
        }
    }

    /**
     * The series is kept by reference, so later changes to its points show up on the next paint.
     */
    public final void addSeries(DataSeries series) {
        this.series.addElement(series);
    }

    /**
     * Returns the point where the line from the inside point (tx,ty) towards the outside point
     * (x,y) meets the plot's border, or null when the inside point sits on the left or right edge
     * the line heads towards. Which edge is hit is found by comparing the line's slope with the
     * slope from (tx,ty) to the nearest corner.
     */
    private LinePosition clipSegment(int x, int y, int tx, int ty) {
        LinePosition pos = new LinePosition(x, y);

        if (x > tx) {
            // With tx on plotRight the right-edge distance is zero, which would divide by zero
            // below, so the segment is rejected instead.
            if (tx == plotRight) {
                return null;
            }

            if (y > ty) {
                // A line steeper than the one to the (plotRight, plotTop) corner leaves through
                // the plotTop row. Example: inside (50,40), outside (150,60), plotRight 100,
                // plotTop 80: slope 0.2 is below the corner's 0.8, so it exits at x 100 with y 40
                // + 20 * 50 / 100 = 50.
                if ((double) (y - ty) / (double) (x - tx) > (double) (plotTop - ty) / (double) (plotRight - tx)) {
                    pos.y = plotTop;
                    pos.x = tx + (int) ((double) (x - tx) * (double) (plotTop - ty) / (double) (y - ty));
                } else {
                    pos.y = ty + (int) ((double) (y - ty) * (double) (plotRight - tx) / (double) (x - tx));
                    pos.x = plotRight;
                }
            } else if ((double) (y - ty) / (double) (x - tx) < (double) (plotBottom - ty) / (double) (plotRight - tx)) {
                pos.y = plotBottom;
                pos.x = tx + (int) ((double) (x - tx) * (double) (plotBottom - ty) / (double) (y - ty));
            } else {
                pos.y = ty + (int) ((double) (y - ty) * (double) (plotRight - tx) / (double) (x - tx));
                pos.x = plotRight;
            }
        } else if (x == tx) {
            pos.x = tx;
            if (y > ty) {
                pos.y = plotTop;
            } else {
                pos.y = plotBottom;
            }
        } else {
            // Mirror of the branch above for an outside point to the left, measured against the
            // plotLeft corners; a zero distance to plotLeft is rejected the same way.
            if (tx == plotLeft) {
                return null;
            }

            if (y > ty) {
                if ((double) (y - ty) / (double) (x - tx) < (double) (plotTop - ty) / (double) (plotLeft - tx)) {
                    pos.y = plotTop;
                    pos.x = tx + (int) ((double) (x - tx) * (double) (plotTop - ty) / (double) (y - ty));
                } else {
                    pos.y = ty + (int) ((double) (y - ty) * (double) (plotLeft - tx) / (double) (x - tx));
                    pos.x = plotLeft;
                }
            } else if ((double) (y - ty) / (double) (x - tx) > (double) (plotBottom - ty) / (double) (plotLeft - tx)) {
                pos.y = plotBottom;
                pos.x = tx + (int) ((double) (x - tx) * (double) (plotBottom - ty) / (double) (y - ty));
            } else {
                pos.y = ty + (int) ((double) (y - ty) * (double) (plotLeft - tx) / (double) (x - tx));
                pos.x = plotLeft;
            }
        }

        return pos;
    }

    /**
     * Picks round tick values for an axis and writes them into ticks, returning how many are
     * valid. The range is scaled by a power of ten until it lies between 100 and 1000, ticks are
     * chosen in steps of 20, 50, 100 or 200 units in that scale and scaled back, and with
     * autoScale set the axis min and max are widened to the first and last tick.
     */
    private static int computeTicks(AxisScale axis, double[] ticks, boolean autoScale) {
        double min = axis.getMin();
        double max = axis.getMax();

        if (!Double.isInfinite(min) && !Double.isNaN(min)) {
            if (!Double.isInfinite(max) && !Double.isNaN(max)) {
                double range = max - min;
                // An empty range yields no ticks, and the axis is left untouched.
                if (range == 0.0) {
                    return 0;
                }

                int scale = 0;
                double scaledRange = range;

                // Example: min 0, max 7 gives a range of 7, scaled to 70 and then 700, so scale is
                // 2.
                if (scaledRange <= 100.0) {
                    while (scaledRange <= 100.0) {
                        ++scale;
                        scaledRange *= 10.0;
                    }
                } else if (scaledRange > 1000.0) {
                    while (scaledRange > 1000.0) {
                        --scale;
                        scaledRange /= 10.0;
                    }
                }

                // Rounds inward: the scaled min up and the scaled max down to whole units, so the
                // ticks below stay within the range before any widening.
                double minScaled = Math.ceil(min * MathUtil.pow(10.0, (double) scale));
                double maxScaled = Math.floor(max * MathUtil.pow(10.0, (double) scale));
                double scaledRange2 = maxScaled - minScaled;

                int tickSpacing;
                // Continuing the example, a scaled range of 700 falls in the last case and uses a
                // step of 100, giving up to about eight ticks.
                if (scaledRange2 <= 160.0) {
                    tickSpacing = 20;
                } else if (scaledRange2 <= 400.0) {
                    tickSpacing = 50;
                } else if (scaledRange2 > 800.0) {
                    tickSpacing = 200;
                } else {
                    tickSpacing = 100;
                }

                // The largest multiple of the step at or below the scaled min; if the min is not
                // itself a multiple, the next multiple above is used as the first tick.
                double firstTick = Math.floor(minScaled / (double) tickSpacing) * (double) tickSpacing;

                if (firstTick == minScaled) {
                    ticks[0] = firstTick;
                } else {
                    ticks[0] = Math.floor((minScaled + (double) tickSpacing) / (double) tickSpacing) * (double) tickSpacing;
                }

                // When rounding, start one tick below the minimum unless it is a tick itself
                if (autoScale && ticks[0] != minScaled) {
                    ticks[0] -= (double) tickSpacing;
                }

                // tickCount holds the index of the last tick filled, not a count; in the example
                // the ticks are 0, 100, ..., 700 and it ends at 7.
                int tickCount = 0;
                double nextTick = ticks[0] + (double) tickSpacing;
                if (nextTick <= maxScaled) {
                    ticks[1] = nextTick;
                    tickCount = 1;

                    double tickValue;
                    while ((tickValue = ticks[tickCount] + (double) tickSpacing) <= maxScaled) {
                        ticks[++tickCount] = tickValue;
                    }
                }

                // With autoScale, one more step is added past the last tick unless that tick
                // equals the scaled max, so the axis covers the data; in the example 700 equals
                // the max and nothing is added.
                int totalTicks;
                if (autoScale) {
                    double lastTick = ticks[tickCount];
                    if (lastTick != maxScaled) {
                        totalTicks = tickCount + 1;
                        ticks[totalTicks] = lastTick + (double) tickSpacing;
                    } else {
                        totalTicks = tickCount;
                    }
                } else {
                    autoScale = false;
                    totalTicks = tickCount;
                }

                // Turns the last index into a count: 7 becomes 8 ticks in the example.
                totalTicks++;
                // Scales the ticks back by MathUtil.pow(10, -scale), the reverse of the factor
                // applied to min and max above.
                double tickScale = MathUtil.pow(10.0, (double) (-scale));

                if (totalTicks > 0) {
                    ticks[0] *= tickScale;
                    for (int i = 1; i < totalTicks; i++) {
                        ticks[i] *= tickScale;
                    }
                }

                // The axis is widened to the outer ticks, so later normalization places the first
                // and last tick at the plot's edges.
                if (autoScale) {
                    axis.setMax(ticks[totalTicks - 1]);
                    axis.setMin(ticks[0]);
                }

                return totalTicks;
            }
        }

        // An infinite or NaN bound gives no ticks and leaves the axis unchanged.
        return 0;
    }

    /**
     * Draws from (x1,y1) to (x2,y2) alternating dashes of dashSize and gaps of gapSize pixels,
     * starting from the phase and lengths left by the previous call. Example, fresh state, dash 8
     * gap 4, from (0,0) to (20,0): a dash to 8, a gap to 12, then the remaining 8 does not fit
     * strictly inside a fresh dash, so it is stepped and drawn to 20, and the call stops on the
     * end point.
     */
    private void drawDashedLine(Graphics g, int x1, int y1, int x2, int y2, double dashSize, double gapSize) {
        // A zero-length segment would give a zero distance, used as a divisor below; a single
        // pixel is drawn instead.
        if (x1 == x2 && y1 == y2) {
            g.drawLine(x2, y2, x2, y2);
            return;
        }

        int currX = x1;
        int currY = y1;

        while (true) {
            int deltaXToEnd = x2 - currX;
            int deltaYToEnd = y2 - currY;
            double distance = Math.sqrt((double) (deltaXToEnd * deltaXToEnd + deltaYToEnd * deltaYToEnd));

            // The rest of the segment fits inside the current dash: it is drawn to the end and the
            // dash length grows, so the next segment continues the same dash.
            if (dashOn && distance < dashSize - dashDrawn) {
                g.drawLine(currX, currY, x2, y2);
                dashDrawn += distance;

                // Measures from where the dash began; once the dash has run longer than dashSize
                // across joins, the phase flips so the next call starts a gap.
                deltaXToEnd = x2 - lastX;
                deltaYToEnd = y2 - lastY;
                distance = Math.sqrt((double) (deltaXToEnd * deltaXToEnd + deltaYToEnd * deltaYToEnd));

                if (distance > dashSize) {
                    dashOn = !dashOn;
                    lastX = x2;
                    lastY = y2;
                    dashDrawn = 0.0;
                    gapDrawn = 0.0;
                }

                break;
            }

            // Same as above for a gap, with nothing drawn.
            if (!dashOn && distance < gapSize - gapDrawn) {
                gapDrawn += distance;

                deltaXToEnd = x2 - lastX;
                deltaYToEnd = y2 - lastY;
                distance = Math.sqrt((double) (deltaXToEnd * deltaXToEnd + deltaYToEnd * deltaYToEnd));

                if (distance > gapSize) {
                    dashOn = !dashOn;
                    lastX = x2;
                    lastY = y2;
                    dashDrawn = 0.0;
                    gapDrawn = 0.0;
                }

                break;
            }

            int newX;
            int newY;

            // The remainder of the current phase does not fit, so the position advances along the
            // segment by that remainder, truncated to whole pixels, drawing only while in a dash.
            if (dashOn) {
                newX = currX + (int) ((x2 - currX) * (dashSize - dashDrawn) / distance);
                newY = currY + (int) ((y2 - currY) * (dashSize - dashDrawn) / distance);
                g.drawLine(currX, currY, newX, newY);
            } else {
                newX = currX + (int) ((x2 - currX) * (gapSize - gapDrawn) / distance);
                newY = currY + (int) ((y2 - currY) * (gapSize - gapDrawn) / distance);
            }

            currX = newX;
            currY = newY;

            // Each full dash or gap ends here: the phase flips, the lengths restart at zero and
            // the new phase's start point is recorded.
            dashOn = !dashOn;
            dashDrawn = 0.0;
            gapDrawn = 0.0;
            lastX = currX;
            lastY = currY;

            // The loop also stops when a step lands exactly on the end point, as in the final dash
            // of the example.
            if (currX == x2 && currY == y2) {
                break;
            }
        }
    }
}
