/*
 * Stores a growing list of Point2 coordinate pairs along with display settings for one series. It
 * answers indexed lookups and the smallest and largest x and y over everything added so far.
 * addPoint appends to the shared Vector, and getX, getY and the four bound scans all read that
 * same Vector, so their answers change as points are added; nothing here removes points.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class DataSeries {
   /**
    * Raw Vector whose elements are only ever Point2 instances, which the unchecked casts in every
    * getter rely on.
    */
   Vector points = new Vector();
   int active = 1;
   int xOffset = 0;
   int steps = 3;
   int width;
   int height;
   boolean enabled;
   private int mode;
   boolean xFixed;
   boolean yFixed;
   Random random;

   public DataSeries() {
      int initial;
      this.width = initial = Colors.BLACK;
      this.height = initial;
      this.enabled = true;
      this.mode = 0;
      this.xFixed = false;
      this.yFixed = false;
      this.random = new Random();
   }

   public final void deactivate(int value) {
      this.active = 0;
   }

   public final void setXOffset(int value) {
      this.xOffset = value;
   }

   public final void setYOffset(int value) {
      this.height = value;
   }

   public final void setXFixed(boolean value) {
      this.xFixed = true;
   }

   public final void setYFixed(boolean value) {
      this.yFixed = true;
   }

   public final void addPoint(double x, double y) {
      Point2 point = new Point2(x, y);
      this.points.addElement(point);
   }

   public final double getX(int index) {
      // An index at or past the end yields 0.0 rather than an exception; a negative index still
      // reaches elementAt and throws.
      return index < this.points.size()?((Point2)this.points.elementAt(index)).getX():0.0D;
   }

   public final double getY(int index) {
      return index < this.points.size()?((Point2)this.points.elementAt(index)).getY():0.0D;
   }

   public final double getMaxX() {
      // An empty series gives 0.0. Otherwise the scan is seeded from the first point rather than
      // from 0, so x values of -3 and -1 give -1.
      double result = 0.0D;
      if(this.points.size() > 0) {
         result = ((Point2)this.points.elementAt(0)).getX();

         for(int i = 1; i < this.points.size(); ++i) {
            Point2 point = (Point2)this.points.elementAt(i);
            if(point.getX() > result) {
               result = point.getX();
            }
         }
      }

      return result;
   }

   public final double getMinX() {
      double result = 0.0D;
      if(this.points.size() > 0) {
         result = ((Point2)this.points.elementAt(0)).getX();

         for(int i = 1; i < this.points.size(); ++i) {
            Point2 point = (Point2)this.points.elementAt(i);
            if(point.getX() < result) {
               result = point.getX();
            }
         }
      }

      return result;
   }

   public final double getMaxY() {
      double result = 0.0D;
      if(this.points.size() > 0) {
         result = ((Point2)this.points.elementAt(0)).getY();

         for(int i = 1; i < this.points.size(); ++i) {
            Point2 point = (Point2)this.points.elementAt(i);
            if(point.getY() > result) {
               result = point.getY();
            }
         }
      }

      return result;
   }

   public final double getMinY() {
      // As with the other bounds, seeding from the first point means y values 2 and 5 give 2, not
      // the starting 0.0.
      double result = 0.0D;
      if(this.points.size() > 0) {
         result = ((Point2)this.points.elementAt(0)).getY();

         for(int i = 1; i < this.points.size(); ++i) {
            Point2 point = (Point2)this.points.elementAt(i);
            if(point.getY() < result) {
               result = point.getY();
            }
         }
      }

      return result;
   }
}
