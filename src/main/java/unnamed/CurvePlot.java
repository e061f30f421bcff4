/*
 * Reads two columns of numbers from an editor through a DataTable, plots them as points on a
 * ChartCanvas and draws a fitted straight line. plotData fills points and sets the axis ranges;
 * drawFit then reads those points and the axes' rounded limits to place the two ends of fitLine,
 * so plotData must run first. In concentration mode, rows are filtered and y may be replaced by
 * its natural log or its reciprocal. In plain mode, rows are sorted by x. Both modes divide y by a
 * power of ten when it is very large or very small, and record that power in the y axis title.
 */
package unnamed;

import SeldeNor.Resources;
import javax.microedition.lcdui.Graphics;

/**
 * Scatter plot of two-column data with a straight fit line.
 */
public final class CurvePlot extends BorderCanvas {
    /**
     * fitLine and points are added to this chart on every plot that returns true.
     */
    ChartCanvas chartView = new ChartCanvas();
    private DataTable dataTable = new DataTable();
    PointSeries fitLine = new PointSeries();
    PointSeries points = new PointSeries();
    private RichTextCanvas messageLog = new RichTextCanvas();
    /**
     * The power of ten, and its value, that y was divided by in the last plot; they are reset to 0
     * and 1 before each rescale.
     */
    private int exponent = 0;
    private double scale = 1;
    private double[] tCriticalValues  = new double[] { 12.7, 4.3, 3.18, 2.78, 2.57, 2.45, 2.36, 2.31, 2.26, 2.23,
            2.2, 2.18, 2.16, 2.14, 1.96 };
    /**
     * Multipliers read by scaleX and scaleY.
     */
    float xFactor;
    float yFactor;
    boolean autoRange = true;
    boolean inverseMode = false;

    /**
     * True selects the concentration mode, where app.plotMode picks how y is transformed before
     * plotting.
     */
    public CurvePlot(boolean inverseMode) {
        this.inverseMode = inverseMode;
    }

    /**
     * The product is truncated toward zero: 100 with factor 0.75 gives 75, and 10 with factor 0.15
     * gives 1.
     */
    public final int scaleX(int value) {
        return (int) ((float) value * this.xFactor);
    }

    public final int scaleY(int value) {
        return (int) ((float) value * this.yFactor);
    }

    /**
     * Returns false when parsing yields null, or an error message starting with 'E', which is then
     * shown in messageLog. Otherwise the result is a row count. A count of zero clears the chart
     * and draws it empty, and the method still returns true.
     */
    public final boolean plotData(Graphics g, TextEditor ed, MainCanvas2 app) {
        int i;
        String result = dataTable.parseTable(2, ed, app);
        if (result == null) {
            return false;
        }

        if (result.charAt(0) == 'E') {
            messageLog.setText(result);
            return false;
        }
        // Any other text must be a decimal row count, or Integer.valueOf throws
        // NumberFormatException.
        i = Integer.valueOf(result);
        if (i > 0) {
            if (inverseMode == true) {
                // Ordinate mode: 1 and 2 transform the concentration values
                int state = app.plotMode;
                chartView.clear();
                points.clear();
                // Every row, the first included, passes the sign and zero check before it can
                // set the extremes.
                double x;
                double y;
                double maxX = Double.NEGATIVE_INFINITY;
                double minX = Double.POSITIVE_INFINITY;
                double minY = Double.POSITIVE_INFINITY;
                double maxY = Double.NEGATIVE_INFINITY;
                boolean addComma = false;
                for (int j = 0; j < i; j++) {
                    x = dataTable.getValue(j, 0);
                    y = dataTable.getValue(j, 1);
                    // Negative values are always skipped, zero only where it would be transformed
                    if ((y < 0) || ((y == 0) && ((state == 1) || (state == 2)))) {
                        if (addComma == false) {
                            if (y < 0) {
                                messageLog.setText("Negative concentration data will be ignored (line " + String.valueOf(j
                                        + 1));
                            } else {
                                messageLog.setText("Concentration data of zero will be ignored here (line "
                                        + String.valueOf(j + 1));
                            }
                            addComma = true;
                        } else {
                            messageLog.appendText("," + " " + String.valueOf(j + 1));
                        }
                    } else {
                        // The ln of mode 1 and the reciprocal of mode 2 are why zero was excluded
                        // above; mode 0 keeps y as read.
                        if (state == 1) {
                            y = MathUtil.ln(y);
                        } else if (state == 2) {
                            y = 1 / (y);
                        }
                        if (x > maxX) {
                            maxX = x;
                        }
                        if (x < minX) {
                            minX = x;
                        }
                        if (y < minY) {
                            minY = y;
                        }
                        if (y > maxY) {
                            maxY = y;
                        }
                        points.addPoint(x, y);
                    }
                }
                // With every row skipped the extremes would stay infinite, so they are set to zero
                // and the checks below widen them to 0..1.
                if (points.count() == 0) {
                    minX = maxX = minY = maxY = 0;
                }
                // A single x value would give the axis zero width. A value of 5 becomes 5..10, and
                // -5 becomes -5..10, since the upper end is the absolute value of twice the lower.
                if (maxX == minX) {
                    if (maxX == 0) { 
                        maxX = 1;
                    } else {
                        maxX = Math.abs(2 * minX);
                    }
                }
                if (maxY == minY) {
                    if (maxY == 0) { 
                        maxY = 1;
                    } else {
                        maxY = Math.abs(2 * minY);
                    }
                }
                scale = 1;
                exponent = 0;

                // Exponential scaling of the y axis
                if ((state == 0) || (state == 2)) {
                    // Conc or IC
                    double limit = maxY;
                    final double threshold = 1e6;
                    // for Y axis
                    if (limit > threshold) {
                        // millions and above
                        limit *= 0.1;
                        double factor = 1;
                        int power = 0; // exponent
                        // For maxY 5e7, limit becomes 5e6 and the loop stops at factor 1e7 with
                        // power 7, so y is divided by 1e7 and 5e7 plots as 5.
                        while (factor < limit) {
                            factor *= 10;
                            power++;
                        }
                        scale = factor;
                        exponent = power;
                        // Divide all y values:
                        for (int k = 0; k < points.count(); k++) {
                            points.setY(k, points.getY(k) / scale);
                        }
                        maxY /= scale;
                        minY /= scale;
                        if (state == 0) {
                            chartView.getYAxis().setTitle("C@#(10^" + String.valueOf(exponent) + "~)");
                        } else {
                            chartView.getYAxis().setTitle("C^-1~@#(10^" + String.valueOf(exponent) + "~)");
                        }
                    } else if (limit < 1e-6) {
                        // micro, nano, etc
                        double factor = 1;
                        int power = 0;
                        // For maxY 3e-8, the loop stops at the first factor not above it, 1e-8
                        // with power -8, so 3e-8 plots as about 3.
                        while (factor > limit) {
                            factor /= 10;
                            power--;
                        }
                        scale = factor;
                        exponent = power;
                        // Divide all y values:
                        for (int k = 0; k < points.count(); k++) {
                            points.setY(k, points.getY(k) / scale);
                        }
                        maxY /= scale;
                        minY /= scale;
                        if (state == 0) {
                            chartView.getYAxis().setTitle("C@#(10^" + String.valueOf(exponent) + "~)");
                        } else {
                            chartView.getYAxis().setTitle("C^-1~@#(10^" + String.valueOf(exponent) + "~)");
                        }
                    }
                }

                if (addComma == true) {
                    messageLog.appendText(").");
                }
                chartView.addSeries(fitLine);
                chartView.addSeries(points);
                chartView.getYAxis().setMinValue(minY);
                chartView.getYAxis().setMaxValue(maxY);
                chartView.getXAxis().setMinValue(minX);
                chartView.getXAxis().setMaxValue(maxX);
                return true;
            }
            // Plain mode keeps every row; the extremes and arrays are seeded from row 0, so the
            // loop starts at row 1.
            chartView.clear();
            points.clear();
            double minX = dataTable.getValue(0, 0);
            double maxX = minX;
            double minY = dataTable.getValue(0, 1);
            double maxY = minY;

            double[] x = new double[i];
            double[] y = new double[i];
            x[0] = minX;
            y[0] = minY;
            for (int k = 1; k < i; k++) {
                double valueX = dataTable.getValue(k, 0);
                double valueY = dataTable.getValue(k, 1);
                if (valueX > maxX) {
                    maxX = valueX;
                }
                if (valueX < minX) {
                    minX = valueX;
                }
                if (valueY < minY) {
                    minY = valueY;
                }
                if (valueY > maxY) {
                    maxY = valueY;
                }
                x[k] = valueX;
                y[k] = valueY;
            }
            if (maxX == minX) {
                if (maxX == 0) { 
                    maxX = 1;
                } else {
                    maxX = Math.abs(2 * minX);
                }
            }
            if (maxY == minY) {
                if (maxY == 0) {
                    maxY = 1;
                } else {
                    maxY = Math.abs(2 * minY);
                }
            }
            // Bubble sort of the points by x
            boolean swapped = true;
            // Each outer pass moves the largest remaining x to position j+1, swapping y with x so
            // pairs stay matched, and the loop stops once a pass swaps nothing. For example, x =
            // 3, 1, 2 becomes 1, 2, 3 in the first pass, and the second pass finds nothing to
            // swap.
            for (int j = i - 2; j >= 0 && swapped == true; j--) {
                swapped = false;
                if (j >= 0) {
                    if (x[0] > x[0 + 1]) {
                        double tempX = x[0];
                        double tempY = y[0];
                        x[0] = x[0 + 1];
                        x[1] = tempX;
                        y[0] = y[0 + 1];
                        y[1] = tempY;
                        swapped = true;
                    }
                }
                for (int index = 1; index <= j; index++) {
                    if (x[index] > x[index + 1]) {
                        double tempX = x[index];
                        double tempY = y[index];
                        x[index] = x[index + 1];
                        x[index + 1] = tempX;
                        y[index] = y[index + 1];
                        y[index + 1] = tempY;
                        swapped = true;
                    }
                }
            }
            // Points are added in sorted x order.
            if (i > 0) {
                points.addPoint(x[0], y[0]);
                for (int j = 1; j < i; j++) {
                    points.addPoint(x[j], y[j]);
                }
            }
            scale = 1;
            exponent = 0;

            // Exponential scaling of the y axis
            double limit = Math.abs(maxY);
            double tempNum = Math.abs(minY);
            if (tempNum > limit) {
                limit = tempNum;
            }
            final double threshold = 1e6;
            // for Y axis
            if (limit > threshold) {
                // millions and above
                limit *= 0.1;
                double factor = 1;
                int power = 0; // exponent
                while (factor < limit) {
                    factor *= 10;
                    power++;
                }
                scale = factor;
                exponent = power;
                // Divide all y values:
                for (int k = 0; k < points.count(); k++) {
                    points.setY(k, points.getY(k) / scale);
                }
                maxY /= scale;
                minY /= scale;
                chartView.getYAxis().setTitle("y" + "@#(10^" + String.valueOf(exponent) + "~)");
            } else if (limit < 1e-6) {
                // micro, nano, etc
                double factor = 1;
                int power = 0;
                while (factor > limit) {
                    factor /= 10;
                    power--;
                }
                scale = factor;
                exponent = power;
                // Divide all y values:
                for (int k = 0; k < points.count(); k++) {
                    points.setY(k, points.getY(k) / scale);
                }
                maxY /= scale;
                minY /= scale;
                chartView.getYAxis().setTitle("y" + "@#(10^" + String.valueOf(exponent) + "~)");
            }
            // The axes get the rescaled raw ranges; drawFit later rounds them through niceMin and
            // niceMax.
            chartView.addSeries(fitLine);
            chartView.addSeries(points);
            chartView.getYAxis().setMinValue(minY);
            chartView.getYAxis().setMaxValue(maxY);
            chartView.getXAxis().setMinValue(minX);
            chartView.getXAxis().setMaxValue(maxX);
        } else {
            chartView.clear();
            chartView.drawItems(g);
        }
        return true;
    }

    /**
     * Sets both ends of fitLine from the current points and axes, then draws the chart.
     */
    public final void drawFit(Graphics g, TextEditor ed) {
        double slope, intercept, x1, y1;
        int n = points.count();
        // Above two points, a least-squares line is fitted. The points (0,1), (1,3), (2,5) give
        // sumX 3, sumY 9, sumXX 5 and sumXY 13, so d = 15 - 9 = 6, sxy = 39 - 27 = 12, slope 2 and
        // intercept (9 - 6) / 3 = 1.
        if (n > 2) { // more than two data points
            double sumXX = 0, sumYY = 0, sumXY = 0, sumX = 0, sumY = 0;
            if (n > 0) {
                int k = 0;
                do {
                    x1 = points.getX(k);
                    y1 = points.getY(k);
                    sumX = sumX + x1;
                    sumY = sumY + y1;
                    // With Resources.hasError the sums take other products, so sumXX, sumYY and
                    // sumXY no longer mean their names.
                    if (Resources.hasError == true) {
                        sumXX = sumXX + x1 * y1;
                        sumYY = sumYY + y1 * x1;
                        sumXY = sumXY + y1 * y1;
                    } else {
                        sumXX = sumXX + x1 * x1;
                        sumYY = sumYY + y1 * y1;
                        sumXY = sumXY + x1 * y1;
                    }
                    k++;
                } while (k < n);
            }
            // d is zero only when every x is equal. The slope is computed before the check below,
            // and a double division by zero raises no exception; that branch simply does not use
            // the result.
            double d = n * sumXX - sumX * sumX;
            double syy = n * sumYY - sumY * sumY;
            double sxy = n * sumXY - sumX * sumY;
            slope = sxy / d;
            intercept = (sumY - slope * sumX) / n;
            // Standard errors and deviations; the results are not used
            Math.sqrt((syy - sxy * sxy / d) / ((n - 2) * n));
            Math.sqrt(n / d);
            Math.sqrt(sumXX / d);
            Math.sqrt(sumXX - sumX * sumX / n);
            Math.sqrt(sumYY - sumY * sumY / n);

            if (d != 0) { // the x values are not all equal

                if (Resources.hasError == true) {
                    exponent = 100;
                }

                // The line spans the whole rounded x axis rather than only the points; autoRange
                // chooses between rounded and raw limits.
                x1 = chartView.getXAxis().niceMin(autoRange);
                y1 = chartView.getXAxis().niceMax(autoRange);
                fitLine.setX(0, x1);
                fitLine.setX(1, y1);
                fitLine.setY(0, slope * x1 + intercept);
                fitLine.setY(1, slope * y1 + intercept);

            } else {
                // Vertical line at the shared x value
                x1 = chartView.getYAxis().niceMin(autoRange);
                y1 = chartView.getYAxis().niceMax(autoRange);
                fitLine.setX(0, points.getX(0));
                fitLine.setX(1, points.getX(0));
                fitLine.setY(0, x1);
                fitLine.setY(1, y1);
            }

        } else if (points.count() < 2) { //  only one point is dealt with
            // Collapse the line onto the lower ends of both axes
            x1 = chartView.getYAxis().niceMin(autoRange);
            y1 = chartView.getXAxis().niceMin(autoRange);
            fitLine.setY(0, x1);
            fitLine.setY(1, x1);
            fitLine.setX(0, y1);
            fitLine.setX(1, y1);
        } else if (points.count() == 2) { // Only two points defined
            if (points.getX(1) != points.getX(0)) {
                // Generate variable line using 2 points that do not share x'es
                slope = (points.getY(1) - points.getY(0)) / (points.getX(1) - points.getX(0));
                intercept = (points.getY(0) * points.getX(1) - points.getY(1) * points.getX(0)) / (points.getX(1) - points
                        .getX(0));

                x1 = chartView.getXAxis().niceMin(autoRange);
                y1 = chartView.getXAxis().niceMax(autoRange);

                fitLine.setX(0, x1);
                fitLine.setX(1, y1);
                fitLine.setY(0, slope * x1 + intercept);
                fitLine.setY(1, slope * y1 + intercept);
                // Standard error of the estimate; the result is not used
                int n2 = points.count();
                if (n2 > 2) {
                    double rssSum = 0;
                    if (n2 > 0) {
                        int k = 0;
                        do {
                            double residual = points.getX(k) * slope + intercept - points.getY(k);
                            rssSum = rssSum + residual * residual;
                            k++;
                        } while (k < n2);
                    }
                    Math.sqrt(rssSum / (n2 - 2));
                }
            } else {
                // Vertical line at the shared x value
                x1 = chartView.getYAxis().niceMin(autoRange);
                y1 = chartView.getYAxis().niceMax(autoRange);
                fitLine.setX(0, points.getX(0));
                fitLine.setX(1, points.getX(0));
                fitLine.setY(0, x1);
                fitLine.setY(1, y1);
            }
        }
        fitLine.setHeight(Colors.BLACK);

        TextEditor.checkValues(g, ed);
        // With Resources.hasError the chart is not drawn here.
        if (Resources.hasError == false) {
            chartView.drawItems(g);
        }
    }

    public static void verifyParams(TextEditor ed) {
        if ((ed.getLineText(1).equals("010.0")) && (ed.getLineText(2).equals("12.31")) && (ed.getLineText(3).equals("21.30"))) {
            // all fields match
        } else {
            TextEditor2.checkSetup();
        }
    }
}
