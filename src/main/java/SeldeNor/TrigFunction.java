/*
 * Evaluates the one-argument math function chosen by functionType on its operand's value, reading
 * the global angle and alternate flags on each call. Forward trig functions take degrees when
 * Resources.degreeMode is set and AppFlags.altMode is clear. Inverse trig results turn into
 * degrees whenever degreeMode is set. NaN results, negative square-root or factorial input and
 * unknown types raise ParseError with the message for MathsCanvas.selectedIndex.
 */
package SeldeNor;

import java.util.Hashtable;

final class TrigFunction implements Expression {
    
    /**
     * Selects the case in evaluate; 0 to 20 are handled and any other value throws.
     */
    private int functionType;

    private Expression operand;

    public final double evaluate(Hashtable variables) {

        double arg = operand.evaluate(variables);
        switch (functionType) {

            // Example in degree mode with altMode clear: 30 becomes about 0.5236 radians and the
            // sine is 0.5. With altMode set, the argument is taken as radians even in degree mode.
            case 0:

                if ( Resources.degreeMode == true )
                {
                    if ( AppFlags.altMode == false )
                        arg = Math.toRadians(arg);
                }

                double xxx = Math.sin(arg);

                // Math.sin gives NaN only for a NaN or infinite argument, so this check turns such
                // input into an error.
                if ( Double.isNaN(xxx) )
                	throw new ParseError(Resources.mathErrors[MathsCanvas.selectedIndex]);

                return xxx;


            case 1:

                double zzz;
                if ( Resources.degreeMode == true )
                {
                    if ( AppFlags.altMode == false )
                        zzz = Math.toRadians(arg);
                    else
                        zzz = arg;
                }
                else
                    zzz = arg;

                double yyy = Math.cos(zzz);
	                
		        if ( Double.isNaN(yyy) )
					throw new ParseError(Resources.mathErrors[MathsCanvas.selectedIndex]);
	           
	            return yyy;
                
            // In degree mode, 90 converts to a value slightly off pi/2, so tan returns a very
            // large finite number instead of NaN and no error is raised.
            case 2:

                double aaa;
                if ( Resources.degreeMode == true )
                {
                    if ( AppFlags.altMode == false )
                        aaa = Math.toRadians(arg);
                    else
                        aaa = arg;
                }
                else
                    aaa = arg;

                double bbb = Math.tan(aaa);
                
		        if ( Double.isNaN(bbb) )
					throw new ParseError(Resources.mathErrors[MathsCanvas.selectedIndex]);
	           
            	return bbb;
            	
            // The radian result is converted after the NaN check, and altMode plays no part:
            // asin(0.5) gives about 0.5236, or 30 in degree mode.
            case 3:

                double ddd = MathUtil.asin(arg);

                if ( Double.isNaN(ddd) )
                	throw new ParseError(Resources.mathErrors[MathsCanvas.selectedIndex]);
                
                if ( Resources.degreeMode == true )
                	ddd = Math.toDegrees(ddd);
                
                return ddd;

            case 4:
            	
                double eee = MathUtil.acos(arg);

                if ( Double.isNaN(eee) )
                	throw new ParseError(Resources.mathErrors[MathsCanvas.selectedIndex]);
                
                if ( Resources.degreeMode == true )
                	eee = Math.toDegrees(eee);
                
                return eee;


            case 5:
            	
                double fff = MathUtil.atan(arg); 

                if ( Double.isNaN(fff) )
                	throw new ParseError(Resources.mathErrors[MathsCanvas.selectedIndex]);
                
                if ( Resources.degreeMode == true )
                	fff = Math.toDegrees(fff);
                
                return fff;
            	
            case 6:
            	
                double ggg = MathUtil.expSum(arg);
                return ggg;

            // altMode picks the base: set gives base 10, clear gives the natural log; case 14 uses
            // the opposite pairing.
            case 7:

                double hhh;
                
                if ( AppFlags.altMode == true )
                	hhh = MathUtil.log10(arg);
                else
                	hhh = MathUtil.ln(arg);
                
                if ( Double.isNaN(hhh) )
                	throw new ParseError(Resources.mathErrors[MathsCanvas.selectedIndex]);
                
                return hhh;

            case 8:
            	
                double iii = Math.abs(arg);
                return iii;
                
            case 9:
                double jjj = Math.ceil(arg);
                return jjj;

            case 10:
                double kkk = Math.floor(arg);
                return kkk;
                
            // The int cast truncates toward zero, so -2.7 gives -2; values beyond the int range
            // saturate at Integer.MAX_VALUE or MIN_VALUE.
            case 11:
                int lll = (int)arg;
                return lll;
                
            // Fractional part, the rest that int leaves: -2.5 gives -0.5.
            case 12:
                return arg - (int)arg;

            // Square root; rejects negative input.
            case 13:

                if (arg < 0.) {
        			throw new ParseError(Resources.mathErrors[MathsCanvas.selectedIndex]);
                }
				double mmm = Math.sqrt(arg);
                return mmm;
                	            	
            case 14:

                double nnn;

                if ( AppFlags.altMode == true )
                	nnn = MathUtil.ln(arg);
                else
                	nnn = MathUtil.log10(arg);

                if ( Double.isNaN(nnn) )
                	throw new ParseError(Resources.mathErrors[MathsCanvas.selectedIndex]);
                
                return nnn;
            	
            case 15:
                double ooo = MathUtil.signum(arg);
                return ooo;
           
            // Hyperbolic cosine, (e^x + e^-x)/2, so 0 gives 1; case 17 is sinh, (e^x - e^-x)/2.
            case 16:
                double ppp = 0.5 * (MathUtil.exp(arg) + (1.0 / MathUtil.exp(arg)));
                return ppp;
                
            case 17:
                double qqq = 0.5 * (MathUtil.exp(arg) - (1.0 / MathUtil.exp(arg)));
                return qqq;
            
            // Hyperbolic tangent as (e^2x - 1)/(e^2x + 1); 0 gives 0.
            case 18:    
                double rrr = ((MathUtil.exp((2.0 * arg))) - 1.0) / ((MathUtil.exp((2.0 * arg))) + 1.0);
                return rrr;
            
            case 19:
                if ( AppFlags.altMode == true)
            		return 4.0;
            	// Negative arguments are rejected before MathUtil.factorial is called.
            	if (arg < 0.) {
            		throw new ParseError(Resources.mathErrors[MathsCanvas.selectedIndex]);
            	}
                double sum = MathUtil.factorial(arg);
                return sum;
    
           
            case 20:
                return MathUtil.square(arg);
                
            // Unknown types use the functionErrors message table rather than mathErrors.
            default:
        		throw new ParseError(Resources.functionErrors[MathsCanvas.selectedIndex]);
    
    
        }

    }

    /**
     * Stores the case selector and argument expression; nothing is evaluated until evaluate runs.
     */
    TrigFunction(FunctionTable paramCalculator, int paramInt, Expression paramExpression)
    {
        
        this.functionType = paramInt;
        this.operand = paramExpression;
    }


}
