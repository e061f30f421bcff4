/*
 * Reads slot index of the shared frame's coefficients at evaluation time; the Hashtable argument
 * is ignored.
 */
package SeldeNor;

import java.util.Hashtable;

final class VariableNode implements Expression
{
	private int index;
	private FunctionCall frame;

	public final double evaluate(Hashtable fDataxy1)
	{
		return this.frame.coefficients[this.index];
	}
	
	public VariableNode(int paramIndex, FunctionCall frame)
	{
		this.index = paramIndex;
		this.frame = frame;
	}
}
