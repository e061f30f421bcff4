package SeldeNor;

import java.util.Hashtable;

/**
 * Chooses between two branches by the condition's value; only the
 * chosen branch is evaluated.
 */
final class ConditionalNode implements Expression {

    /** Condition expression; a zero value selects whenTrue. */
    Expression condition;

    /** Value when the condition evaluates to zero. */
    Expression whenTrue;

    /** Value when the condition is non-zero. */
    Expression whenFalse;

    /** Branches on the condition value. */
    public final double evaluate(Hashtable ctx) {
        // Inverted sense: zero selects whenTrue, any other value, including NaN, selects
        // whenFalse.
        if (condition.evaluate(ctx) == 0.0) {
            return whenTrue.evaluate(ctx);
        }
        return whenFalse.evaluate(ctx);
    }
}
