/*
 * Evaluates to the arithmetic negation of its single operand's value, computed with the same
 * variables table.
 */
package SeldeNor;

import java.util.Hashtable;

final class NegateExpression extends UnaryNode {

    public final double evaluate(Hashtable variables) {
        return -this.operand.evaluate(variables);
    }

    NegateExpression(Expression compiledExpr) {
        this.operand = compiledExpr;
    }
}
