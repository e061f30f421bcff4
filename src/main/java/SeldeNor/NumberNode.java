package SeldeNor;

import java.util.Hashtable;

/**
 * Numeric constant, such as a literal, pi or e.
 */
final class NumberNode implements Expression {

    private final double value;

    /**
     * owner is not kept; the node holds only the value.
     */
    NumberNode(FunctionTable owner, double value) {
        this.value = value;
    }

    public final double evaluate(Hashtable ctx) {
        return value;
    }
}
