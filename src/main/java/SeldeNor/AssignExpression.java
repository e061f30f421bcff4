/*
 * Stores the value expression object itself, not its result, under the guarded name and yields
 * NaN.
 */
package SeldeNor;

import java.util.Hashtable;

final class AssignExpression implements Expression {

    public final double evaluate(Hashtable variables) {
        variables.put(FunctionTable.guard(name), value);
        return Double.NaN;
    }

    FunctionCall value;

    String name;
}
