package SeldeNor;

import java.util.Hashtable;

/**
 * A single evaluable node in the parsed expression tree.
 */
interface Expression {

    /**
     * Evaluates the node.
     *
     * @param ctx  current variable bindings
     * @return the numeric result
     */
    double evaluate(Hashtable ctx);
}
