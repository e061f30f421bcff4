package SeldeNor;

import java.util.Hashtable;

/**
 * Reference to a variable by name. AssignNode stores the bound expression, not its value, so the
 * expression is evaluated again on every read.
 */
final class NameNode implements Expression {

    /** Name of the variable. */
    String name;

    NameNode(String name) {
        this.name = name;
    }

    public final double evaluate(Hashtable ctx) {
        Expression bound = (Expression) ctx.get(name);
        // An unbound name fails the evaluation with the name in quotes, for example "Undefined
        // name 'x'".
        if (bound == null) {
            throw new ParseError(Resources.undefinedPrefix + name + Resources.undefinedSuffix);
        }
        // The bound expression is evaluated now, so the result follows the current bindings of the
        // names it uses.
        return bound.evaluate(ctx);
    }
}
