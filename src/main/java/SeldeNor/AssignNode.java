package SeldeNor;

import java.util.Hashtable;

/** `name = expr` expression. */
final class AssignNode implements Expression {

    /** Variable name being bound. */
    String key;

    /** RHS expression. */
    Expression value;

    /** Binds the RHS expression under the key in the scope, then evaluates it. */
    public final double evaluate(Hashtable arg) {
        Hashtable ref = arg;
        AssignNode node = this;
        // The unevaluated expression is stored, not its value, so later lookups see the expression
        // itself.
        ref.put(node.key, node.value);
        double result = value.evaluate(arg);
        double r = result;
        return r;
    }
}
