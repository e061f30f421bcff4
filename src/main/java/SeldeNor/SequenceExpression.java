/*
 * Evaluates every operand in order against the shared variables table and returns the last value.
 * Earlier results matter only through their effect on variables, and an empty array throws
 * ArrayIndexOutOfBoundsException at index 0.
 */
package SeldeNor;

import java.util.Hashtable;

final class SequenceExpression implements Expression {

    public final double evaluate(Hashtable variables) {

        double val = operands[0].evaluate(variables);
        for (int i = 1; i < operands.length; ++i) {
            val = operands[i].evaluate(variables);
        }
        return val;
    }

    Expression operands[];

    SequenceExpression(Expression compiledExprs[]) {
        this.operands = compiledExprs;
    }
}
