/*
 * Evaluates a call to a user-defined function. The callee is looked up by name in the variables
 * table and must be a FunctionCall. Each argument is evaluated, and the values become the callee's
 * coefficients only while the callee is evaluated.
 */
package SeldeNor;

import java.util.Hashtable;

/**
 * Function call node of an expression tree.
 */
final class FunctionNode implements Expression {
    String name;
    Expression[] args;
    
    public final double evaluate(Hashtable variablesTable_) {
        Expression function = (Expression) variablesTable_.get(name);

        if(function==null)
        {
            throw new ParseError(Resources.undefinedPrefix + name + Resources.undefinedSuffix);
        }
        
        if(!(function instanceof FunctionCall)) {
            throw new ParseError("Name '" + name + Resources.notFunctionSuffix);
        }

        FunctionCall fc = (FunctionCall)function;
        
        //save previous coefficients
        double[] oldCoefficients = fc.coefficients;
        
        // All arguments are evaluated before coefficients is replaced, so in f(f(2)) the inner
        // call runs first. Restoring the old array afterwards keeps the caller's coefficients
        // intact when calls to one FunctionCall are nested.
        double[] evaluatedArguments = new double[args.length];
        if(0 < args.length)
        {
                evaluatedArguments[0] = args[0].evaluate(variablesTable_);
                for (int i = 1; i < args.length; i++)
                        evaluatedArguments[i] = args[i].evaluate(variablesTable_);
        }
        
        fc.coefficients = evaluatedArguments;
        
        double result = fc.evaluate(variablesTable_);
        
        //restore previous coefficients
        fc.coefficients = oldCoefficients;
        
        return result;
    }
}
