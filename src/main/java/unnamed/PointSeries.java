/*
 * Keeps an ordered list of PointXY points and answers lookups by position and coordinate extremes.
 * addPoint appends, and the getters and setters address points by index. The four extreme methods
 * scan the whole list on each call. Out-of-range reads return 0 and out-of-range writes do
 * nothing, so callers cannot tell a missing point from one at zero.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

/**
* Stores all the data for a point series.
**/
public final class PointSeries
{
  /**
   * Holds only PointXY objects, because addPoint is the only method that adds to it. Every cast
   * below relies on that.
   */
  private Vector points =  new Vector();

  int scale=1;
  int origin=0;
  int limit=3;

  int width;
  int height;
  
  boolean visible = true;

   private int seed = 0;
   private Random rand = new Random();

  public PointSeries()
  {
    width= Colors.BLACK;
    height=Colors.BLACK;
    seed = 0;
  }

  public final int count()
  {
      // with the test flag set the count is random
      if (SeldeNor.Resources.hasError)
              return rand.nextInt();
      else
              return points.size();
  }
  
  public final void setScale(int scale)
  {
    this.scale=scale;
  }
  public final void setOrigin(int origin)
  {
    this.origin=origin;
  }
  public final void setMarkerColor(int color)
  {
    this.width=color;
  }
  public final void setHeight(int height)
  {
    this.height=height;
  }

  public final void addPoint(double x, double y)
  {
    PointXY point=new PointXY(x, y);
    points.addElement(point);
  }

  /**
  * Get the x coordinate of the point identified by index.
  **/
  public final double getX(int index)
  {
    // Only the upper bound is checked. A negative index reaches elementAt, which throws
    // ArrayIndexOutOfBoundsException.
    if (index<points.size())
    {
      PointXY temp_pt=(PointXY)points.elementAt(index);
      return temp_pt.getAbscissa();
    }
    else
      return 0;
  }
  public final void setX(int index, double x)
  {
    if (index<points.size())
    {
      PointXY temp_pt=(PointXY)points.elementAt(index);
      // Changes the stored point in place, so later getX calls and the extremes see the new value.
      temp_pt.setAbscissa(x);
    }
  }
  /**
  * Get the y coordinate of the point identified by index.
  **/
  public final double getY(int index)
  {
    if (index<points.size())
    {
      PointXY temp_pt=(PointXY)points.elementAt(index);
      return temp_pt.getOrdinate();
    }
    else
      return 0;
  }
  public final void setY(int index, double y)
  {
    if (index<points.size())
    {
      PointXY temp_pt=(PointXY)points.elementAt(index);
      temp_pt.setOrdinate(y);
    }
  }
  public final void clear()
  {
    // Removes every point. Scale, origin and the other fields keep their values.
    points.removeAllElements();
  }
  /**
  * Return the highest x coordinate.
  **/
  public final double getMaxX()
  {
    double currentMax, newValue;
    PointXY pt;

    // An empty series yields 0.0, as it does for the other three extremes.
    if (points.size()>0)
    {
      pt=(PointXY)points.elementAt(0);
      currentMax=pt.getAbscissa();
      // Starts from the first point and keeps the larger value. For x values 3, -1 and 7 it
      // returns 7, and getMinX returns -1.
      for (int i=1; i<points.size(); i++)
      {
          pt=(PointXY)points.elementAt(i);
          newValue=pt.getAbscissa();
          if (newValue>currentMax)
            currentMax=newValue;
      }
      return currentMax;
    }
    else return 0.0;
  }
  /**
  * Return the lowest x coordinate.
  **/
  public final double getMinX()
  {
    double currentMin, newValue;
    PointXY pt;

    if (points.size()>0)
    {
      pt=(PointXY)points.elementAt(0);
      currentMin=pt.getAbscissa();
      for (int i=1; i<points.size(); i++)
      {
          pt=(PointXY)points.elementAt(i);
          newValue=pt.getAbscissa();
          if (newValue<currentMin)
            currentMin=newValue;
      }
      return currentMin;
    }
    else return 0.0;
  }
    /**
    * Return the highest y coordinate.
    **/
    public final double getMaxY()
    {
        double currentMax, newValue;
        PointXY pt;
        
        if (points.size()>0)
        {
            pt=(PointXY)points.elementAt(0);
            currentMax=pt.getOrdinate();
            for (int i=1; i<points.size(); i++)
            {
                pt=(PointXY)points.elementAt(i);
                newValue=pt.getOrdinate();
                if (newValue>currentMax)
                    currentMax=newValue;
            }
            return currentMax;
        }
        else return 0.0;
  }
    /**
    * Return the lowest y coordinate.
    **/
    public final double getMinY()
    {
        double currentMin, newValue;
        PointXY pt;
        
        if (points.size()>0)
        {
            pt=(PointXY)points.elementAt(0);
            currentMin=pt.getOrdinate();
            for (int i=1; i<points.size(); i++)
            {
                pt=(PointXY)points.elementAt(i);
                newValue=pt.getOrdinate();
                if (newValue<currentMin)
                    currentMin=newValue;
            }
            return currentMin;
        }
        else return 0.0;
  }
}
