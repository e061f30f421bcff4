/*
 * Evaluates to the left child's value minus the right child's, both read from the same context
 * table.
 */
package SeldeNor;

import java.util.Hashtable;

final class SubtractNode extends BinaryNode {

    public final double evaluate(Hashtable ctx) {
        double l = left.evaluate(ctx);
        double r = right.evaluate(ctx);
        return l - r;
    }
}
