/*
 * Holds one chart axis (color, title, the lowest and highest data values and a grid flag) and
 * turns the data range into rounded limits for gridlines. niceMin and niceMax both scale the range
 * by a power of ten until it lies in (100, 1000]. They then pick a grid step of 20, 50, 100 or 200
 * scaled units and round the lower end down and the upper end up to multiples of that step. Both
 * read only minValue and maxValue, so the setters must run before them; toFraction maps a value
 * linearly onto minValue..maxValue.
 */
package unnamed;

/**
 * Axis mapping and grid configuration.
 */
public final class AxisSettings {
    private int colorIndex;
    private String title;
    /**
     * The defaults give a 0..1 range, so toFraction and the nice methods work before any setter
     * has run.
     */
    private double minValue = 0;
    private double maxValue = 1;
    private int gridEnabled;

    /**
     * Constructor to create a new, empty axis
     */
    public AxisSettings() {
        this.colorIndex = Colors.BLACK;
        this.title = "axis";
        this.gridEnabled = 0;
    }

    public final void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public final int getColorIndex() {
        return this.colorIndex;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setGridEnabled(int gridEnabled) {
        this.gridEnabled = 1;
    }

    public final int getGridEnabled() {
        return this.gridEnabled;
    }

    public final void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public final double getMinValue() {
        return this.minValue;
    }

    public final void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public final double getMaxValue() {
        return this.maxValue;
    }

    /**
     * Linear position of d within the range: with min 0 and max 50, d = 10 gives 0.2. Values
     * outside the range give results below 0 or above 1, and equal ends divide by zero, which for
     * doubles yields infinity or NaN rather than an exception.
     */
    public final double toFraction(double d) {
        return (d - this.minValue) / (this.maxValue - this.minValue);
    }

    public final double niceMin(boolean auto) {
        if (!auto) {
            return this.minValue;
        }
        double range = this.maxValue - this.minValue;
        // Equal ends would keep the scaling loop below from ever ending, since multiplying zero
        // never passes 100, so the raw lower end is returned.
        if (range == 0) {
            return this.minValue;
        }
        // Bring the range into (100, 1000]
        double factor = range;
        int orderOfMagnitude = 0;
        // A range of 44 takes one pass (orderOfMagnitude 1, factor 440); a range of 5000 takes one
        // division, to 500 with orderOfMagnitude -1.
        if (factor <= 100) {
            do {
                orderOfMagnitude++;
                factor *= 10.0;
            } while (factor <= 100); 
        } else if (factor > 1000) {
            do {
                factor /= 10.0;
                orderOfMagnitude--;
            } while (factor > 1000);
        }
        double magnitude = orderOfMagnitude;
        // Work in scaled whole units: min 3 and max 47 scaled by 10 give result 30 and delta
        // floor(470) - 30 = 440.
        double result = Math.ceil(this.minValue * MathUtil.pow(10.0, magnitude));
        double delta = Math.floor(this.maxValue * MathUtil.pow(10.0, magnitude)) - result;

        // Grid step in scaled units
        int step;
        // A delta of 440 lies in (400, 800] and gets step 100; the bounds are tested as 160, 400,
        // then above 800, which leaves 100 for the rest.
        if (delta <= 160) {
            step = 20;
        } else if (delta <= 400) {
            step = 50;
        } else if (delta > 800) {
            step = 200;
        } else {
            step = 100;
        }
        double niceResult = Math.floor(result / (double) step) * (double) step;
        // These two steps end at the largest multiple of step not above minValue, so the lower end
        // never moves up.
        if (niceResult != result) {
            niceResult = Math.floor((result + (double) step) / (double) step) * (double) step;
        }
        // For result 30 and step 100, the floor gives 0, the branch above gives 100, and this
        // check takes it back to 0, which scaled back is a lower end of 0.
        if (niceResult > this.minValue * MathUtil.pow(10.0, magnitude)) {
            niceResult -= (double) step;
        }

        return niceResult * MathUtil.pow(10.0, (double) -orderOfMagnitude);
    }

    public final double niceMax(boolean auto) {
        if (!auto) {
            return this.maxValue;
        }
        double range = this.maxValue - this.minValue;
        if (range == 0) {
            return this.maxValue;
        }
        // Bring the range into (100, 1000]
        double factor = range;
        int orderOfMagnitude = 0;
        if (factor <= 100) {
            do {
                orderOfMagnitude++;
                factor *= 10.0;
            } while (factor <= 100); 
        } else if (factor > 1000) {
            do {
                factor /= 10.0;
                orderOfMagnitude--;
            } while (factor > 1000);
        }
        double orderHelper = orderOfMagnitude;
        // The lower end is rounded exactly as in niceMin, so both methods start the grid at the
        // same value.
        double result = Math.ceil(this.minValue * MathUtil.pow(10.0, orderHelper));
        double upper = Math.floor(this.maxValue * MathUtil.pow(10.0, orderHelper));
        double delta = upper - result;
        // Grid step in scaled units
        int step;
        if (delta <= 160) {
            step = 20;
        } else if (delta <= 400) {
            step = 50;
        } else if (delta > 800) {
            step = 200;
        } else {
            step = 100;
        }
        double niceResult = Math.floor(result / (double) step) * (double) step; // Round off to the next lower value
        double stepSize = step;
        if (niceResult != result) {
            niceResult = Math.floor((result + stepSize) / stepSize) * stepSize;
        }
        if (niceResult > this.minValue * MathUtil.pow(10.0, orderHelper)) {
            niceResult -= stepSize;
        }
        // Step up to the first grid value not below the upper end
        result = niceResult;
        niceResult = result + stepSize;
        // With the niceMin example (start 0, step 100, upper 470), the loop stops with result 400
        // and niceResult 500.
        while (niceResult <= upper) {
            result = niceResult;
            niceResult = result + stepSize;
        }
        // The last grid value, 400, is below the scaled max of 470, so the next one, 500, is
        // taken; scaled back it gives an upper end of 50.
        if (result < this.maxValue * MathUtil.pow(10.0, orderHelper)) {
            result = niceResult;
        }
        return result * MathUtil.pow(10.0, (double) -orderOfMagnitude);
    }
}
