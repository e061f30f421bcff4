package SeldeNor;

import java.util.Hashtable;

/**
 * A defined function: its parameter slots and its body expression.
 */
final class FunctionCall implements Expression {

    /** Parameter slots; the length is the number of parameters. */
    double[] coefficients;

    /** Body of the function. */
    Expression body;

    /** Evaluates the function body against the supplied scope. */
    public final double evaluate(Hashtable scope) {
        // The coefficients array is not touched here; the body reads any parameter values itself.
        double result = body.evaluate(scope);
        return result;
    }
}
