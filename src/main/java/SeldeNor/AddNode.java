/*
 * Adds the values of the two child expressions, evaluating left before right.
 */
package SeldeNor;

import java.util.Hashtable;

final class AddNode extends BinaryNode {

    public final double evaluate(Hashtable ctx) {
        double l = left.evaluate(ctx);
        double r = right.evaluate(ctx);
        double sum = l + r;
        return sum;
    }
}
