/*
 * Stores a mutable pair of doubles, abscissa and ordinate. Both are 0 by default or set by the
 * two-argument constructor, and are then read and changed through plain getters and setters.
 */
package unnamed;

public final class PointXY
{
    private double abscissa, ordinate;
    
    public PointXY()
    {
        abscissa = 0.0d;
        ordinate = 0.0d;
    }
    
    public PointXY(double a, double o)
    {
        abscissa = a;
        ordinate = o;
    }

    public final void setAbscissa(double a)
    {
        abscissa = a;
    }

    public final void setOrdinate(double ord)
    {
        ordinate = ord;
    }

    public final double getAbscissa()
    {
        return abscissa;
    }

    public final double getOrdinate()
    {
        return ordinate;
    }
}
