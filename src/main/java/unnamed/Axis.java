/*
 * Holds a named axis range, by default called "axis" and running from 0 to 1, and maps values
 * linearly onto it.
 */
package unnamed;

public final class Axis
{
    private String name;
    private double min, max;
    private int count;

    public Axis()
    {
        name = "axis";
        min = 0.0d;
        max = 1.0d;
        count = 0;
    }

    public final void setName(String n)
    {
        name = n;
    }

    public final String getName()
    {
        return name;
    }

    public final void setMin(double m)
    {
        min = m;
    }

    public final void setMax(double m)
    {
        max = m;
    }

    public final double getMin()
    {
        return min;
    }

    public final double getMax()
    {
        return max;
    }

    /**
     * Gives 0 at min and 1 at max; for example, with min 0 and max 12, a value of 3 becomes 3/12 =
     * 0.25.
     */
    public final double normalize(double value)
    {
        double range = max - min;  
        return (value - min) / range;
    }
}
