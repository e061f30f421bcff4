package SeldeNor;

/**
 * Base for binary nodes.  Holds the two child expressions; subclasses
 * supply the operator-specific evaluation.
 */
abstract class BinaryNode implements Expression {

    /** Left operand. */
    Expression left;

    /** Right operand. */
    Expression right;
}
