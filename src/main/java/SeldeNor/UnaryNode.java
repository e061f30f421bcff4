package SeldeNor;

/**
 * Base for nodes with one child.
 */
abstract class UnaryNode implements Expression {

    /** Single child for unary operations. */
    Expression operand;
}
