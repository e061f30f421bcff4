/*
 * Yields 1.0 when the left operand evaluates strictly below the right, otherwise 0.0.
 */
package SeldeNor;

import java.util.Hashtable;

final class LessThanNode extends BinaryNode
{
	public final double evaluate(Hashtable cData)
	{
		if (this.left.evaluate(cData) < this.right.evaluate(cData))
				return 1.0;
			else
				return 0.0;
}}
