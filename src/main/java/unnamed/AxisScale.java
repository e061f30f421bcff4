/*
 * Holds a numeric range from min to max, a label, an int kind that starts as Colors.BLACK, and an
 * index. normalize maps values onto that range, which defaults to 0 to 1.
 */
package unnamed;

public final class AxisScale {
    private int kind;
    private String label;
    private double min;
    private double max;
    private int index;

    public AxisScale() {
        min = 0.0;
        max = 1.0;
        kind = Colors.BLACK;
        label = "axis";
        index = 0;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }

    public final int getKind() {
        return kind;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public final void setMin(double min) {
        this.min = min;
    }

    public final void setMax(double max) {
        this.max  = max;
    }

    public final double getMin() {
        return min;
    }

    public final double getMax() {
        return max;
    }

    /**
     * Maps min to 0 and max to 1 linearly. For example, min 10, max 20 and value 15 give 0.5.
     * Values outside the range fall below 0 or above 1, and min equal to max divides by zero.
     */
    public final double normalize(double value) {
        return (value - min) / (max - min);
    }
}
