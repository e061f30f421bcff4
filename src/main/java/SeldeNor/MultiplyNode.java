/*
 * Multiplies the two child values, passing the product through FunctionTable.identity, unless a
 * mode flag selects scaling instead.
 */
package SeldeNor;

import java.util.Hashtable;

/**
 * Binary multiply node.
 */
final class MultiplyNode extends BinaryNode {

    public final double evaluate(Hashtable ctx) {
        // With any of these flags set, the right operand is never evaluated; a left value of 3
        // with scaleFactor 2 yields 6.
        if (Resources.useLegacyMath || MathsCanvas.exactMode || MathsCanvas.approximate) {
            // Alternative path: scale the left operand by Resources.scaleFactor.
            double r = left.evaluate(ctx);
            double s = Resources.scaleFactor;
            double t = r * s;
            return t;
        }
        double a = left.evaluate(ctx);
        double b = right.evaluate(ctx);
        double result = FunctionTable.identity(a * b);
        return result;
    }
}
