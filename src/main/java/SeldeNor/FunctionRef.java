package SeldeNor;

import java.util.Hashtable;

/**
 * Reference by name to a function of one variable.  evaluate()
 * resolves the name against the scope or the built-in function
 * table and stores the definition; it always returns NaN.
 */
final class FunctionRef implements Expression {

    /** Name of the function being referenced. */
    String name;

    // FunctionTable handed to built-in function bodies.
    private final FunctionTable context;

    /** Function definition resolved by the last evaluate() call. */
    private FunctionCall resolved;

    FunctionRef(FunctionTable ctx) {
        this.context = ctx;
    }

    /** Resolves the function by name; the returned value is NaN. */
    public final double evaluate(Hashtable ctx) {
        Expression lookedUp;
        // Names bound in the scope take priority over the built-in table.
        lookedUp = (Expression) ctx.get(name);

        if (lookedUp == null) {
            Integer trigIdx = null;

            trigIdx = (Integer) FunctionTable.functionCodes.get(name);
            if (trigIdx == null) {
                // The message ends with the entry for the currently selected index.
                throw new ParseError(Resources.unknownPrefix + name + Resources.functionNames[MathsCanvas.selectedIndex]);
            }

            resolved = new FunctionCall();
            // One parameter slot, matching the single-variable rule enforced below.
            resolved.coefficients = new double[1];
            // The built-in body refers back to the new definition through the point.
            resolved.body = new TrigFunction(context, trigIdx, new VariableNode(0, resolved));
        } else if ((lookedUp instanceof FunctionCall)) {
            resolved = (FunctionCall) lookedUp;

            // Only functions of one parameter may be referenced.
            if (resolved.coefficients.length != 1) {
                throw new ParseError(" 'function's name error");
            }
        } else {
            throw new ParseError(" 'function's name error");
        }

        // The result is never meaningful; callers use the resolved definition.
        double literal = 0.0/0.0;
        return literal;
    }
}
