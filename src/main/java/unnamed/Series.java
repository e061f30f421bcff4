/*
 * Holds an ordered list of Point2 (x, y) values, together with enabled and modified flags and a
 * step value. It answers indexed lookups and the smallest and largest x and y over the list. A
 * read past the end, or a bound taken over an empty list, yields 0.0.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class Series {
    /**
     * Points stay in insertion order; getPoints returns this same Vector, so callers see and
     * change the live list.
     */
    Vector points;
    int modified;
    int step;
    boolean enabled;
    private int counter;
    Random random;

    public final void markDirty(final int dirty) {
        modified = 1;
    }

    public final void setStep(final int step) {
        this.step = step;
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public final void addPoint(final double n, final double n2) {
        final Point2 point2 = new Point2(n, n2);
        points.addElement(point2);
    }

    public final Vector getPoints() {
        return this.points;
    }

    /**
     * An index at or past the size gives 0.0, while a negative index reaches Vector.elementAt,
     * which throws.
     */
    public final double getX(final int n) {
        if (n < this.points.size()) {
            return ((Point2)this.points.elementAt(n)).getX();
        }
        return 0.0;
    }

    public final double getY(final int n) {
        if (n < this.points.size()) {
            return ((Point2)this.points.elementAt(n)).getY();
        }
        return 0.0;
    }

    public final void clear() {
        this.points.removeAllElements();
    }

    /**
     * A linear scan that starts from the first point, e.g. x values 3, 7 and 5 give 7. An empty
     * list gives 0.0, so it reads as a range of 0 to 0.
     */
    public final double getMaxX() {
        if (this.points.size() <= 0) {
            return 0.0;
        }
        double x = ((Point2)this.points.elementAt(0)).getX();
        if (1 >= this.points.size()) {
            return x;
        }
        int n = 1;
        do {
            final Point2 point2;
            if ((point2 = (Point2)this.points.elementAt(n)).getX() > x) {
                x = point2.getX();
            }
        } while (++n < this.points.size());
        return x;
    }

    /**
     * Same scan as getMaxX but keeps the smaller x; an empty list gives 0.0.
     */
    public final double getMinX() {
        if (this.points.size() <= 0) {
            return 0.0;
        }
        double x = ((Point2)this.points.elementAt(0)).getX();
        if (1 >= this.points.size()) {
            return x;
        }
        int n = 1;
        do {
            final Point2 point2;
            if ((point2 = (Point2)this.points.elementAt(n)).getX() < x) {
                x = point2.getX();
            }
        } while (++n < this.points.size());
        return x;
    }

    /**
     * Largest y by the same scan; an empty list gives 0.0.
     */
    public final double getMaxY() {
        if (this.points.size() <= 0) {
            return 0.0;
        }
        double y = ((Point2)this.points.elementAt(0)).getY();
        if (1 >= this.points.size()) {
            return y;
        }
        int n = 1;
        do {
            final Point2 point2;
            if ((point2 = (Point2)this.points.elementAt(n)).getY() > y) {
                y = point2.getY();
            }
        } while (++n < this.points.size());
        return y;
    }

    /**
     * Smallest y by the same scan; an empty list gives 0.0.
     */
    public final double getMinY() {
        if (this.points.size() <= 0) {
            return 0.0;
        }
        double y = ((Point2)this.points.elementAt(0)).getY();
        if (1 >= this.points.size()) {
            return y;
        }
        int n = 1;
        do {
            final Point2 point2;
            if ((point2 = (Point2)this.points.elementAt(n)).getY() < y) {
                y = point2.getY();
            }
        } while (++n < this.points.size());
        return y;
    }

    /**
     * A new series starts empty and enabled, with the step (its colour) black.
     */
    public Series() {
        super();
        this.points = new Vector();
        this.modified = 0;
        this.step = Colors.BLACK;
        this.enabled = true;
        this.counter = 0;
        this.random = new Random();
    }
}
