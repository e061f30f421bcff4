/*
 * Evaluates a binary node in one of two ways. With Resources.divideMode set it divides the right
 * operand's value by the left's. Otherwise it raises left to the power of right and passes the
 * result to FunctionTable.identity.
 */
package SeldeNor;

import java.util.Hashtable;

final class DivideExpression extends BinaryNode {

    public final double evaluate(Hashtable variables) {

		if ( Resources.divideMode == true )
		{
		    double quotient = this.right.evaluate(variables) /
		        this.left.evaluate(variables);
		    return quotient;
		}
		else
		{
			double xxx = MathUtil.pow(this.left.evaluate(variables), this.right.evaluate(variables));
      
			return FunctionTable.identity(xxx);
		}
    }
}
