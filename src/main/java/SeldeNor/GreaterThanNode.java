/*
 * Compares the two child values, giving 1.0 when left exceeds right and 0.0 otherwise, including
 * when either is NaN.
 */
package SeldeNor;

import java.util.Hashtable;

final class GreaterThanNode extends BinaryNode {

    public final double evaluate(Hashtable ctx) {
        double l = left.evaluate(ctx);
        double r = right.evaluate(ctx);
        if (l > r) {
            return 1.0;
        }
        return 0.0;
    }
}
