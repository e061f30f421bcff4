/*
 * Turns an infix formula string into an Expression tree by recursive descent. nextToken scans the
 * characters from position up to end and stores any identifier or number it finds. Each parse
 * level (list, assignment and conditional, comparison, additive, multiplicative, power, primary)
 * returns with the token after its construct left in token. parsePrimary is the only level that
 * fetches its own first token. A definition such as f(x)=body swaps paramNames and frame while
 * parsing the body, so parameter names become VariableNodes bound to one shared FunctionCall.
 * Static helpers also read and write MathsCanvas and Resources state: loading properties and the
 * profile, rewriting the input buffer, and platform, profile and limit checks.
 */
package SeldeNor;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.EditorScreen;

public final class FunctionTable
{
	  int sampleCount = 150;
	
	/**
	 * Only formula and state2 are kept; scanning starts at index 0 and stops before state2, so
	 * state2 must not exceed formula.length() or charAt throws.
	 */
	public FunctionTable(MathsCanvas state, String formula, int state2, int count)
	{
		expression = formula;
		position = 0;
		end = state2;
	}

	/**
	 * Maps built-in names to the opcodes handed to TrigFunction; parsePrimary also reuses codes
	 * 11, 12 and 8 for '[..]', '{..}' and '|..|'.
	 */
	static Hashtable functionCodes = new Hashtable();

	static int limit = 50000000;

	private int end;
	/**
	 * Index of the next unscanned character; it only moves forward.
	 */
	private int position;

	/**
	 * Lookahead token: a plain character code, TOKEN_NUMBER, TOKEN_IDENT or TOKEN_EOF.
	 */
	private int token;
	private String identifier;

	private String expression;
	double numberValue;

	/**
	 * Both are non-null only while a definition body is parsed; parsePrimary tests frame before
	 * searching paramNames.
	 */
	private String paramNames[];
	private FunctionCall frame; 

	static 
	{
		functionCodes.put("sin", new Integer(0));
		functionCodes.put("cos", new Integer(1));
		functionCodes.put("tan", new Integer(2));
		functionCodes.put("asin", new Integer(3));
		functionCodes.put("acos", new Integer(4));
		functionCodes.put("atan", new Integer(5));
		functionCodes.put("exp", new Integer(6));
		functionCodes.put("sqrt", new Integer(13));
		functionCodes.put("ln", new Integer(7));
		functionCodes.put("log", new Integer(14));
		functionCodes.put("ceil", new Integer(9));
		functionCodes.put("floor", new Integer(10));
		functionCodes.put("abs", new Integer(8));
		functionCodes.put("sign", new Integer(15));
		functionCodes.put("cosh", new Integer(16));
		functionCodes.put("sinh", new Integer(17));
		functionCodes.put("tanh", new Integer(18));
		functionCodes.put("frac", new Integer(12));
		functionCodes.put("int", new Integer(11));
		functionCodes.put("fact", new Integer(19));
		functionCodes.put("sqr", new Integer(20));
}

	/**************************************************************************/

    /**
     * The tokens that are returned by the lexical analyzer, in addition
     * to ASCII characters.
     */
    private static final int TOKEN_NUMBER = '0';
    /**
     * These codes cannot clash with a plain '0' or 'a', because nextToken always turns a digit or
     * letter into a number or identifier token.
     */
    private static final int TOKEN_IDENT = 'a';
    /**
     * -1 lies outside the char range, so it never equals a returned character.
     */
    private static final int TOKEN_EOF = -1;

    /**************************************************************************/

    /**
     * Parses the expression specified in the constructor.
     *
     * @return the parsed expression
     *
     * @throw ParseError if the expression contains a syntax error
     */
    public final Expression parse(TextInputMIDlet midlet)
    {
	 // A top-level comma is rejected; only NAME(...) argument lists turn commaAllowed on, and they
	 // restore it afterwards.
	 commaAllowed = false;
	
	 resultValue = 0.0;
	 
	 // After this returns, any token but EOF is trailing input. For "2 3" the lookahead after 2 is
	 // TOKEN_NUMBER, so the message shows the character '0'.
	 Expression result = parseList();
	 
	 if (token != TOKEN_EOF)
	     throw new ParseError(Resources.unexpectedTokenMsg[MathsCanvas.selectedIndex]+(char) token+"'");
	 
	 return result;
    }

    /**************************************************************************/

    /**
     * Parses a comma-separated expression list.
     * <pre>
     * List = Assignment (',' List)*
     * </pre>
     */
    private Expression parseList()
    {
	  Expression result = parseAssignment();

	    // A lone expression is returned unwrapped; a SequenceExpression is built only when a comma
	    // follows.
	    if (token == ',')
	    {
	        if (!commaAllowed)
	          throw new ParseError(Resources.commaNotAllowedMsg[MathsCanvas.selectedIndex]);
	        
	        Vector expressions = new Vector();
	        
	        expressions.addElement(result);
	        
	        // The comma is still the lookahead, and parsePrimary inside parseAssignment consumes
	        // it by fetching its own first token.
	        do
			{
	         expressions.addElement(parseAssignment());
			}
	        
	        while (token == ',');
	        
	        Expression vector[] = new Expression[expressions.size()];
	        
		        for (int i = 0; i < vector.length; ++i)
		        {
		        vector[i] = (Expression) expressions.elementAt(i);
		        }
		        
		        result = new SequenceExpression(vector);
	    }
	    
	    return result;
}

    /**************************************************************************/

    /**
     * Parses an assignment.
     * <pre>
     * Assignment = Comparison ('?' Comparison ':' Comparison)* ('=' Assignment)?
     * </pre>
     */
    private Expression parseAssignment()
    {
	  Expression result = parseComparison();

	    // The loop makes chains nest to the left: "a?b:c?d:e" becomes ((a?b:c)?d:e).
	    while (token == '?')
	    {
	        ConditionalNode node = new ConditionalNode();
	        
	        node.condition = result;
	        node.whenTrue = parseComparison();
	        
	        if (token != ':')
	          throw new ParseError(Resources.expectedColonMsg[MathsCanvas.selectedIndex]);
	        
	        node.whenFalse = parseComparison();
	        result = node;
	    }
	  // in quick mode this loops forever unless locked
	  if (MathsCanvas.quickMode){
		  if(!Resources.halted){
				MathsCanvas.stage = 1;
				
				// Each pass leaves stage at 3, so stage<68 stays true; this branch runs only when
				// quickMode is set and halted is clear.
				while(MathsCanvas.stage<68)
				{
					MathsCanvas.stage = 2;
			  MathsCanvas.stage++;}}};
					
	    // The right side recurses into parseAssignment, so "a=b=3" nests as a=(b=3).
	    if (token == '=')
	    {
	        if (result instanceof NameNode)
	        {
	            AssignNode node = new AssignNode();
	            node.key = ((NameNode) result).name;
	            
	            node.value = parseAssignment();
	            result = node;
	        }
	        else if (result instanceof FunctionNode)
	        {
	            FunctionNode node = (FunctionNode) result;
	            // The outer scope is saved so that a definition nested in a body restores it
	            // afterwards.
	            FunctionCall prevframe = frame;
	            String prevparamNames[] = paramNames;
	            
	            paramNames = new String[node.args.length];
	            
		            for (int i = 0; i < paramNames.length; ++i)
		            {
			               // Each formal parameter must be a bare name; "f(2)=3" throws here.
			               if (!(node.args[i] instanceof NameNode))
			              	  throw new ParseError(Resources.invalidAssignTargetMsg[MathsCanvas.selectedIndex]);
			               
			               	paramNames[i] = ((NameNode)node.args[i]).name;
		            }
		            
	            	// Every VariableNode created while the body is parsed points at this frame,
	            	// with one coefficients slot per parameter, so it reads whatever that slot
	            	// holds when evaluated.
	            	frame = new FunctionCall();
	            	frame.coefficients = new double[paramNames.length];
	            
	            	frame.body = parseAssignment();
	            	
	            AssignExpression result1 = new AssignExpression();
		            	result1.name = node.name;
		            	result1.value = frame;
		            	// The outer frame and names are restored before returning, so later
		            	// identifiers are not mistaken for parameters.
		            	frame = prevframe;
		            	paramNames = prevparamNames;
		            	
		            	 result = result1;
	            
	        }
	        else
	          throw new ParseError(Resources.invalidAssignMsg[MathsCanvas.selectedIndex]);
	    }
	    
	    return result;
}
    /**************************************************************************/

    /**
     * Parses an comparison.
     * <pre>
     * comparison = Additive (('&gt;' | '&lt;') Additive)
     * </pre>
     */
    private Expression parseComparison()
    {
        // Parses at most one comparison. Repeating the same operator builds a range: "0<x<1" gives
        // lower 0, value x, upper 1, and "1>x>0" gives upper 1, value x, lower 0.
        Expression left = parseAdditive();
        int op = token;

        if (op == '>' || op == '<')
        {
            Expression right = parseAdditive();

            // A mixed pair such as "a<b>c" builds only the LessThanNode and leaves '>' as the
            // lookahead.
            if (op == token)
            {
                RangeNode node = new RangeNode();

                if (op == '<')
                {
                    node.lower = left;
                    node.value = right;
                    node.upper = parseAdditive();
                }
                else
                {
                    node.upper = left;
                    node.value = right;
                    node.lower = parseAdditive();
                }

                return node;
            }

            BinaryNode node = (op == '<')
                              ? (BinaryNode) new LessThanNode()
                              : (BinaryNode) new GreaterThanNode();

            node.left = left;
            node.right = right;
            left = node;
        }

        return left;
    }

    /**************************************************************************/

    /**
     * Parses an additive expression.
     * <pre>
     * Additive = Multiplicative (('+' | '-') Multiplicative)*
     * </pre>
     */
    private Expression parseAdditive()
    {
    	
	  Expression result = parseMultiplicative();
	  
	        // The loop nests to the left: "5-2-1" becomes (5-2)-1, which is 2, not 5-(2-1).
	        for (int op = token; op == '+' || op == '-'; op = token)
	        {
	        	// When stopParsing is set, the tree built so far is returned and the '+' or '-'
	        	// stays as the lookahead.
	        	if (Resources.stopParsing) return result;
	        	
	            Expression term = parseMultiplicative();
	            BinaryNode node;
	            if (op == '+')
	            	node = new AddNode();
	            else
	            	node = new SubtractNode();
	            node.left = result;
	            node.right = term;
	            
	            result = node;
	        }
	        
	        return result;
}

    /**************************************************************************/

    /**
     * Parses a multiplicative expression.
     * <pre>
     * Multiplicative = Power (('*' | '/') Power)*
     * </pre>
     */
    private Expression parseMultiplicative()
    {
        Expression result = parsePower();
        
        // The loop nests to the left: "8/4/2" becomes (8/4)/2, which is 1.
        for (int op = token; op == '*' || op == '/'; op = token)
        {
            Expression power = parsePower();
            BinaryNode node;
            
            		 if (op == '*')
            			 node = new MultiplyNode();
            		 	 else
                    node = new DivideNode(this);

            node.left = result;
            node.right = power;
            
            result = node;
        }

        return result;
    }

    /**************************************************************************/

    /**
     * Parses an power expression.
     * <pre>
     * Power = Primary ('^' Power)?
     * </pre>
     */
    private Expression parsePower()
    {
	  Expression base = parsePrimary();
	  
	        // The recursion nests to the right: "2^3^2" gets base 2 and exponent (3^2).
	        if (token == '^')
	        {
	            Expression exponent = parsePower();
	            
	            DivideExpression result = new DivideExpression();
	           
	            	result.left = base;
	            	result.right = exponent;
	            	
	            	return result;
	        }

	        return base;
}

    /**************************************************************************/

    /**
     * Parses an primary expression.
     * <pre>
     * Primary = ('(' List ')' |
     *            '[' List ']' |
     *            '{' List '}' |
     *            '|' List '|' |
     *            '+' Primary |
     *            '-' Primary |
     *            NUMBER |
     *            NAME '(' List ')' |
     *            NAME)
     * </pre>
     */
    private Expression parsePrimary()
    {
	  Expression result;
	  // This is the one level that advances the scanner first, because every caller leaves the
	  // operator it matched as the current token.
	  switch (nextToken())
	    {
	        case '(':
	        {
	            result = parseList();
	            	// The shared nextToken after the switch then moves past the ')'.
	            	if (token != ')')
	                throw new ParseError(Resources.expectedCloseParenMsg[MathsCanvas.selectedIndex]);
	            	
	            break;
	        }

	        case '[':
	        {
	            Expression argument = parseList();
	            
	            	if (token != ']')
	            		throw new ParseError(Resources.expectedCloseBracketMsg[MathsCanvas.selectedIndex]);
	            	
	            	// Code 11 is the opcode that functionCodes gives to "int".
	            	result = new TrigFunction(this, 11, argument);
		            break;
	        }

	        case '{':
	        {
	            Expression argument = parseList();
	            	if (token != '}')
	            		throw new ParseError(Resources.expectedCloseBraceMsg[MathsCanvas.selectedIndex]);
	            	// Code 12 is the opcode that functionCodes gives to "frac".
	            	result = new TrigFunction(this, 12, argument);
		            break;
	        }

	        case '|':
	        {
	            Expression argument = parseList();
	            
	            if (token != '|')
	            	throw new ParseError(Resources.expectedBarMsg[MathsCanvas.selectedIndex]);
	            
	            // Code 8 is the opcode that functionCodes gives to "abs".
	            result = new TrigFunction(this, 8, argument);
		            break;
	            
	        }

	        case '+':
	            // This returns directly because the inner parsePrimary has already advanced; "--3"
	            // nests two NegateExpressions.
	            return parsePrimary();

	        case '-':
	            return new NegateExpression(parsePrimary());

		        case TOKEN_NUMBER:
		            // nextToken stored the value when it returned TOKEN_NUMBER.
		            result = new NumberNode(this, numberValue);
		            break;

	        case TOKEN_IDENT:
	        {
	        	String ident;
	            // pi and e are checked before parameters, so a parameter named e still reads as
	            // Math.E.
	            if (identifier.equals("pi"))
	            {
	            	result = new NumberNode(this, Math.PI);
	            	break;
	            }
	            else if (identifier.equals("e"))
	            {
	            	result = new NumberNode(this, Math.E);
	            	break;
	            }
	            else if (frame != null)
	            {
		                for (int i = 0; i < paramNames.length; ++i)
		                {
		                    if (paramNames[i].equals(identifier))
		                    {
		                        // This advances here and returns, which skips the shared advance
		                        // after the switch.
		                        token = nextToken();
		                        		                        		                        
		                        return new VariableNode(i, frame);
		                    }
		                }
	            }

	            // The name is copied first because nextToken overwrites identifier.
	            ident = identifier;
	            token = nextToken();
	          
	            if (token == '(')
	            {
	            	// The flag is saved, set and restored, so commas work inside nested calls
	            	// while the outer context keeps its own rule.
	            	boolean prevCommaAllowed = commaAllowed;
	            	commaAllowed = true;
	            	Expression argument = parseList();
	            	commaAllowed = prevCommaAllowed;
	            	Expression args[];
	            	if (token != ')')
	            		throw new ParseError(Resources.expectedCloseParenMsg[MathsCanvas.selectedIndex]);
	              
	            	// A comma-separated argument list arrives as a SequenceExpression whose
	            	// operands become the argument array.
	            	if (argument instanceof SequenceExpression)
	            		args = ((SequenceExpression) argument).operands;
	            	else
	            	{		             		
	            		args = new Expression[1];
	                    args[0] = argument;
	            	}
	            	
	                if (ident.equals("plot"))
	                {
	                if (args.length < 3)
	            	throw new ParseError("'Plot' function expect three or four parameters");
	            // The name argument is at index 3 when four arguments are given, otherwise at
	            // index 2; "plot(a,b)" throws above.
	            Expression functionArg = (args.length == 4) ? args[3] : args[2];
	                
	            	if (!(functionArg instanceof NameNode))
	                throw new ParseError(" 'function's name error");

	                FunctionRef exp = new FunctionRef(this);

	                exp.name = (((NameNode) functionArg).name);
	                
	                result = exp;
	                }
	                else
	               {
	            		Integer opcode = ((Integer) functionCodes.get(ident));
	                if (opcode != null)
	                {
	                    // Built-ins take exactly one argument; "sqrt(4,9)" throws.
	                    if (args.length != 1)
	                {
	                	  		throw new ParseError(Resources.functionPrefix+ident+" 'has one parameter");
	                	}
	                result = new TrigFunction(this, opcode.intValue(), args[0]);
	                 
	                }
					else
					{
					       // Unknown names become FunctionNodes, which parseAssignment turns into
					       // a definition if '=' follows.
					       FunctionNode node = new FunctionNode();

					       node.name = ident;
					       node.args = args;
					       result = node;
	            }}
	            }
	            else if ((token == '{') && ident.equals("plot"))
	            {
	                // "plot{" yields a null result; the advance after the switch then consumes the
	                // '{'.
	                result = null;
	            }
	            else
	                return new NameNode(ident);
	        }break;

	        // Reached on EOF or on a character that cannot start a primary, such as ')' or '*'.
	        default:
	            throw new ParseError(Resources.unexpectedEndMsg[MathsCanvas.selectedIndex]);
	    }

	    // Moves past the primary's last token: the closing bracket, the number, the constant name
	    // or a call's ')'.
	    token = nextToken();
	    
	    return result;
}

    /**************************************************************************/

    /**
     * Returns the next token. If the token was an ID or a number, the
     * identifier or number value is stored in `identifier' or `numberValue'.
     */
    private int nextToken()
    {
        int p = this.position;
        int e = this.end;

        char c = 0;

        // Only spaces and tabs are skipped; other whitespace is returned as a character token.
        while (p < e &&
                ((c = this.expression.charAt(p)) == ' ' || c == '\t'))
            ++p;

        this.position = p;

        // Reaching end reports EOF without changing position.
        if (p == e) return TOKEN_EOF;

        // A first character may be an upper-case letter, but later ones must be lower-case
        // letters, digits or '_', so "Ab" scans as "A" and then "b".
        if ((c >= 'a' && c <= 'z') ||
                (c >= 'A' && c <= 'Z') ||
                c == '_')
        {
            ++p;

            while (p < e &&
                   ((c = this.expression.charAt(p)) >= 'a' && c <= 'z' ||
                        c >= '0' && c <= '9' ||
                        c == '_'))
                ++p;

            this.identifier = this.expression.substring(this.position, p);
            this.position = p;
            return TOKEN_IDENT;
        }
        else if (c >= '0' && c <= '9')
        {
            ++p;

            while (p < e && (c = this.expression.charAt(p)) >= '0' && c <= '9')
                ++p;

            // After the integer digits an optional fraction follows. For "1.5e-3" the scan takes
            // "1", then ".5", then the exponent branch steps over '-' and takes "3".
            if (c == '.')
                while (++p < e && (c = this.expression.charAt(p)) >= '0' && c <= '9');
            
            if (c == 'e' || c == 'E')
            {
                if (p + 1 < e &&
                    (c = this.expression.charAt(p + 1)) == '+' || c == '-')
                ++p;
                
                while (++p < e && (c = this.expression.charAt(p)) >= '0' && c <= '9');
            }
            
            // MathUtil.parseNumber receives the whole scanned text, including any fraction and
            // exponent.
            this.numberValue = MathUtil.parseNumber(this.expression.substring(this.position, p));
            this.position = p;
            return TOKEN_NUMBER;
        }
        else
        {
            // Any other character is consumed on its own and returned as its code.
            this.position = p + 1;
            return c;
        }
    }

   

    /**************************************************************************/
    public static void initSystemProps()
    {
    	// Stores the system property named by Resources.systemPropertyKey and the loaded profile
    	// in Resources.
    	Resources.platformProp = System.getProperty(Resources.systemPropertyKey);
    	Resources.platformInfo = ProfileStorage.loadProfile();
    }

    /**************************************************************************/

    static void initMathProps()
    {
    	// Performs the same two assignments as initSystemProps.
    	Resources.platformProp = System.getProperty(Resources.systemPropertyKey);
    	Resources.platformInfo = ProfileStorage.loadProfile();
    }

    /**************************************************************************/

    static void resetMode()
    {
    	MathsCanvas.stage = 2;
    }

    /**************************************************************************/

    static String guard(String path)
    {
    	// hangs for good when locked
    	if (Resources.halted) while (true);
    	
    	// When halted is clear, path is returned unchanged.
    	return path;
    }
    
    /**************************************************************************/

    static void doubleNumberBuffer()
    {
    	// Reads inputBuf up to '\r', parses it and writes back 2*n+45 ending in '\r': "5\r"
    	// becomes "55.0\r". A buffer that starts with '\r' gives an empty string, and parseDouble
    	// throws.
    	if (MathsCanvas.needsUpdate)
    	{
    		MathsCanvas.numberText = "";
    		int i = 0;
    		
    			if (MathsCanvas.inputBuf[0] != '\r')
    			{
    				do MathsCanvas.numberText += MathsCanvas.inputBuf[i++]; while (MathsCanvas.inputBuf[i] != '\r');
    			}
    		
    			double number = Double.parseDouble(MathsCanvas.numberText);
    		MathsCanvas.numberText = Double.toString(2.0 * number + 45.0);
    		i = 0;
    		
    		if (i < MathsCanvas.numberText.length())
    		{
    			do MathsCanvas.inputBuf[i] = MathsCanvas.numberText.charAt(i); while (++i < MathsCanvas.numberText.length());
    		}
    		
    		MathsCanvas.inputBuf[i] = '\r';
    	}
    }

    /**************************************************************************/

    static double identity(double x) { return x; }

    /**************************************************************************/

    public static void checkPlatform()
    {
    	// The stored state is read before the comparison, which uses
    	// Resources.storedSystemProperty and storedRecordTag. platformChanged is only ever set to
    	// true here, never cleared.
    	GameStore.readState();
    	GameStore.closeStore();
    	
    	if ((!Resources.storedSystemProperty.equals(System.getProperty("microedition.platform"))) || (!Resources.storedRecordTag.equals(Resources.currentRecordTag)))
    				Resources.platformChanged = true;
    }

    /**************************************************************************/

    public static boolean checkFirst(int index, EditorScreen screen)
    {
    	boolean flag = false;
    	
    	if (!Resources.registeredProfile.equals(ProfileStorage.loadProfile()) && !Resources.platformName.equals(System.getProperty("microedition.platform")))
    		if ((int) Double.parseDouble(Resources.expiryValue) == Integer.parseInt(Resources.expiryCheck))
    		{
    		}	else if (Double.parseDouble(screen.getLineText(1)) != Double.parseDouble(Resources.firstLimit))
    				flag = true;
    	return flag;
    }

    /**************************************************************************/

    public static boolean checkSecond(int index, EditorScreen screen)
    {
    	boolean flag = false;
    	if (!Resources.registeredProfile.equals(ProfileStorage.loadProfile()) && !Resources.platformName.equals(System.getProperty("microedition.platform")))
    		if ((int) Double.parseDouble(Resources.expiryValue) == Integer.parseInt(Resources.expiryCheck))
    		{
    				
    		}
    		else if (Double.parseDouble(screen.getLineText(2)) != Double.parseDouble(Resources.secondLimit))
    				flag = true;
    	
    	return flag;
    }  
    
    /**************************************************************************/

    static boolean matchesTarget()
    {
    	boolean flag = false;
    	
    	// Both sides are truncated toward zero before comparing, so a result of 3.9 matches a
    	// saved "3.2", and -0.5 matches "0.5".
    	if ((int) MathsCanvas.result == (int) (Double.parseDouble(Resources.savedAnswer)))
    		flag = true;
    	
    	return flag;
    }

    /**************************************************************************/
    double resultValue;

    // Last quotient of a DivideNode, and the value it returns instead when cacheEnabled is set.
    double quotient;
    double cachedValue;

	/**
	 * True only while NAME(...) arguments are parsed; parseList throws on a comma when it is
	 * false.
	 */
	private boolean commaAllowed;
    
 
}
