package SeldeNor;

import java.util.Hashtable;

/**
 * `lo < value < hi` — true iff value falls strictly between the
 * two range bounds.
 */
final class RangeNode implements Expression {

    /** Lower bound expression. */
    Expression lower;

    /** Upper bound expression. */
    Expression upper;

    /** Value being tested against the bounds. */
    Expression value;

    /** Returns 1.0 if the value is strictly between the bounds. */
    public final double evaluate(Hashtable ctx) {
        double v;
        v = value.evaluate(ctx);
        // The upper bound is evaluated only when the lower test passes; NaN gives 0.
        if (v > lower.evaluate(ctx) && v < upper.evaluate(ctx)) {
            return 1.0;
        }
        return 0.0;
    }
}
