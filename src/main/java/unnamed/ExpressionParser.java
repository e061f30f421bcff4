/*
 * Converts an infix arithmetic expression into a space-separated postfix string, and evaluates
 * such postfix strings. simplify wraps the input in parentheses and resolves one innermost group
 * at a time. tokenize splits each group into operands and operators, function names are moved
 * after their argument, and ^, then * and /, then + and - are folded into postfix fragments. The
 * fragments are stored in a local table under bracketed keys, and those keys are expanded until
 * none remain. evaluate walks the resulting tokens with a value stack and looks up names in a
 * caller-supplied symbol table.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ExpressionParser {
	/**
	 * Postfix result of the latest successful simplify call; error returns leave it unchanged.
	 */
	private String lastExpression = "";

	/**
	 * Returns the postfix form, or a message beginning with "? " on error. Example: "2+3*4"
	 * becomes " 2  3 4 *  + ". The doubled spaces come from padding each substitution during
	 * expansion.
	 */
	public final String simplify(String inputExpression) {
		// Non-negative keys name each parenthesis group in the order it is resolved; negative keys
		// name each folded operator fragment, so both kinds share this table without colliding.
		Hashtable substitutionMap = new Hashtable();
		// Wrapping makes the whole input one more group, so the loop below also handles the top
		// level and closeParens is at least 1.
		String expression = "(".concat(inputExpression).concat(")");
		int openParens = countChar(expression, '(');
		int closeParens = countChar(expression, ')');

		// Verify balanced parentheses
		if (openParens != closeParens) {
			return "? unbalanced parentheses";
		}

		// Process innermost parentheses first
		if (closeParens > 0) {
			int tokenNum = 0;
			int index = 0;

			do {
				// The first ')' and the last '(' before it enclose a group with no parentheses
				// inside; that group is replaced by "[index]" so the next pass sees it as a single
				// operand.
				int closeParen = expression.indexOf(')');
				int openParen = expression.lastIndexOf('(', closeParen);
				String expr = expression.substring(openParen + 1, closeParen);
				expression = expression.substring(0, openParen)
					.concat("[" + index + "]")
					.concat(expression.substring(closeParen + 1));

				Vector blocks;
				// tokenize returns null for an empty group such as "()", a leading *, / or ^, or
				// two operators in a row.
				if ((blocks = tokenize(expr)) == null) {
					return "? confusing operator (*,/,^,+,-) sequence; try using parentheses ";
				}

				// Process functions
				for (int i = 0; i < blocks.size(); i++) {
					String block = (String)blocks.elementAt(i);
					char firstChar = block.charAt(0);

					// A block that starts with a letter and holds a bracket is a function applied
					// to a resolved group, e.g. "sin[2]", which is rewritten as "[2]SIN" so the
					// name follows its argument in postfix.
					if (((firstChar >= 'a' && firstChar <= 'z') ||
							(firstChar >= 'A' && firstChar <= 'Z')) &&
							block.indexOf('[') >= 0) {

						// Process argument
						int leftBracket = block.indexOf('[');
						block.indexOf(']');
						String arg = block.substring(leftBracket);

						// Process function
						String function = block.substring(0, leftBracket).toUpperCase();
						// Names are compared after upper-casing, so "sin" and "SIN" both match;
						// any other name ends simplify.
						if (function.equals("ABS") ||
								function.equals("SQR") ||
								function.equals("EXP") ||
								function.equals("LN") ||
								function.equals("LOG10") ||
								function.equals("SQRT") ||
								function.equals("SIN") ||
								function.equals("COS") ||
								function.equals("TAN") ||
								function.equals("ATN") ||
								function.equals("INT")) {
							block = arg.concat(function);
						} else {
							return "? invalid function";
						}

						blocks.setElementAt(block, i);
					}
				}

				// Process ^ operator
				boolean foundSubst = false;

				// Each fold joins left operand, right operand and operator as "a b ^", stores the
				// result under a fresh negative key, and leaves "[key]" in place of the three
				// blocks. Example: ["2","^","3"] becomes ["[-1]"] with -1 mapped to "2 3 ^".
				for (int i = 0; i < blocks.size(); i++) {
					String token = (String)blocks.elementAt(i);

					if (token.equals("^")) {
						if (i == 0 || i == (blocks.size() - 1)) {
							return "? ^ can't be at start or end of expression";
						} else {
							String therefore = (String)blocks.elementAt(i - 1);
							String item = (String)blocks.elementAt(i + 1);
							String expr1 = therefore.concat(" ").concat(item).concat(" ").concat("^");
							// tokenNum keeps decreasing across all groups, so every fragment key
							// is unique for the whole call.
							tokenNum--;
							substitutionMap.put(new Integer(tokenNum), expr1);
							blocks.setElementAt("[".concat(String.valueOf(tokenNum)).concat("]"), i - 1);

							// Remove next two elements of vector
							blocks.removeElementAt(i);
							blocks.removeElementAt(i);

							foundSubst = true;

							// Bounds will have changed - start again from beginning of list
							i = 0;
						}
					}
				}

				// Process * and / operators
				int kappa = 0;
				// Restarting at 0 after each fold keeps evaluation left to right: "8/2*2" folds "8
				// 2 /" first and then "[-1] 2 *".
				while (kappa < blocks.size()) {
					String token = (String)blocks.elementAt(kappa);

					if (token.equals("*") || token.equals("/")) {
						if (kappa == 0 || kappa == (blocks.size() - 1)) {
							return "? ".concat(token).concat(" can't be at start or end of expression");
						} else {
							String expr1 = (String)blocks.elementAt(kappa - 1);
							String item = (String)blocks.elementAt(kappa + 1);
							expr1 = expr1.concat(" ").concat(item).concat(" ").concat(token);
							tokenNum--;
							substitutionMap.put(new Integer(tokenNum), expr1);
							blocks.setElementAt("[".concat(String.valueOf(tokenNum)).concat("]"), kappa - 1);

							// Remove next two elements of vector
							blocks.removeElementAt(kappa);
							blocks.removeElementAt(kappa);

							foundSubst = true;
							kappa = 0;
						}
					} else {
						kappa++;
					}
				}

				// Process + and -
				int cappa = 0;
				// Same left-to-right folding for + and -: "5-2-1" gives "5 2 -" and then "[-1] 1
				// -".
				do {
					String token = (String)blocks.elementAt(cappa);

					if (token.equals("+") || token.equals("-")) {
						if (cappa == 0 || cappa == (blocks.size() - 1)) {
							return "? ".concat(token).concat(" can't be at start or end of expression");
						} else {
							String expr2 = (String)blocks.elementAt(cappa - 1);
							String item = (String)blocks.elementAt(cappa + 1);
							expr2 = expr2.concat(" ").concat(item).concat(" ").concat(token);
							tokenNum--;
							substitutionMap.put(new Integer(tokenNum), expr2);
							blocks.setElementAt("[".concat(String.valueOf(tokenNum)).concat("]"), cappa - 1);

							// Remove next two elements of vector
							blocks.removeElementAt(cappa);
							blocks.removeElementAt(cappa);

							foundSubst = true;
							cappa = 0;
						}
					} else {
						cappa++;
					}
				} while (cappa < blocks.size());

				// Process substitutions
				if (!foundSubst) {
					// With no operator, the group is a single block (a number, a name or a bracket
					// reference) and is stored as is. Otherwise the group's value is the last
					// fragment folded, which spans all remaining blocks.
					String lastToken = (String)blocks.elementAt(0);

					// Update substitution map
					substitutionMap.put(new Integer(index), lastToken);
				} else {

					// Update substitution map
					substitutionMap.put(new Integer(index),
							 substitutionMap.get(new Integer(tokenNum)));
				}

				// The loop runs once per ')', so every group is resolved, and index doubles as the
				// group's key.
				index++;
			} while (index < closeParens);
		}

		// Process substitutions
		int openBracket = expression.indexOf('[');
		String ziggy;
		// Each pass replaces the leftmost "[n]" with its stored text padded by spaces. Stored text
		// can itself contain "[k]", so the loop repeats until no bracket remains, leaving the flat
		// postfix string.
		if (openBracket >= 0) {
			do {
				int closeBracket = expression.indexOf(']');
				// The number between the brackets may be negative, for fragment keys.
				int tokenNum2 = Integer.parseInt(expression.substring(openBracket + 1, closeBracket));

				Object obj = substitutionMap.get(new Integer(tokenNum2));
				String token = (String)obj;
				expression = expression.substring(0, openBracket).
					 concat(" ").
					 concat(token).
					 concat(" ").
					 concat(expression.substring(closeBracket + 1));
			} while ((openBracket = expression.indexOf('[')) >= 0);

			ziggy = expression;
		} else {
			ziggy = expression;
		}

		// Reached only on success, so error messages are never stored.
		this.lastExpression = expression;
		return ziggy;
	}

	/**
	 * Parses expression into its individual components.
	 * 
	 * @param expression Expression to tokenize.
	 * @return Components of the expression list.
	 */
	private static Vector tokenize(String expression) {
		Vector result = new Vector();

		// Remove any spaces from expression
		char delim = ' ';
		// Spaces are dropped first, so "2 + 3" and "2+3" tokenize alike.
		String output = "";

		for (int i = 0; i < expression.length(); i++) {
			if (expression.charAt(i) != delim) {
				output = output.concat(String.valueOf(expression.charAt(i)));
			}
		}

		expression = output;

		if (expression.length() == 0 || expression.charAt(0) == '*' ||
				expression.charAt(0) == '/' ||
				expression.charAt(0) == '^') {
			return null;
		}

		// Count leading + and - signs, tracking whether they make the value negative
		char leadingChar = expression.charAt(0);
		int leadingSigns = 0;
		boolean negative = false;

		// An odd count of '-' makes the value negative: "--+-3" has three, so negative ends true.
		if (leadingChar == '+' || leadingChar == '-') {
			while (true) {
				if (leadingChar == '-') {
					negative = !negative;
				}

				leadingSigns++;
				leadingChar = expression.charAt(leadingSigns);

				if (leadingChar != '+' && leadingChar != '-') {
					break;
				}
			}
		}

		// Remove redundant leading + signs
		if (leadingSigns > 0) {
			if (negative) {
				// A negative sign becomes multiplication by -1, so "-2^2" turns into "-1*2^2" and
				// ^ binds before the sign. leadingChar is reset so splitValue starts with that
				// '-'.
				expression = "-1*".concat(expression.substring(leadingSigns));
				leadingChar = '-';
			} else {
				expression = expression.substring(leadingSigns);
			}
		}

		// Split up into components
		int i = 0;
		// splitValue starts with the first character and the loop reads from the second, so
		// charAt(i + 1) is the character being handled.
		String splitValue = "".concat(String.valueOf(leadingChar));
		// precedingNum and oldB let a + or - that follows a digit and an E stay inside a number
		// such as "1E-5".
		boolean precedingNum = Character.isDigit(expression.charAt(0));
		char oldB = Character.toUpperCase(expression.charAt(0));

		if ((1) < expression.length()) {
			boolean fresh = false;

			for (; (i + 1) < (expression.length()); i++) {
				char chari = expression.charAt(i + 1);

				// fresh means the previous character was an operator. Its token is pushed only
				// now, and the next character must start an operand, so "2*-3" returns null.
				if (fresh) {

					// Start a new token
					result.addElement(splitValue);
					char newChari = Character.toUpperCase(chari);

					if (newChari == '*' || newChari == '/' || 
								newChari == '^' || newChari == '+' ||
								newChari == '-') {
						// Must be invalid
						return null;
					} else {
						splitValue = "".concat(String.valueOf(chari));
						fresh = false;
						precedingNum = Character.isDigit(chari);
					}
				} else if (chari == '*') {
					result.addElement(splitValue);
					splitValue = "".concat(String.valueOf('*'));
					fresh = true;
					precedingNum = false;
				} else if (chari == '/') {
					result.addElement(splitValue);
					splitValue = "".concat(String.valueOf('/'));
					fresh = true;
					precedingNum = false;
				} else if (chari == '^') {
					result.addElement(splitValue);
					splitValue = "".concat(String.valueOf('^'));
					fresh = true;
					precedingNum = false;
				} else if (chari == '+') {
					// For example "1E+5" stays one token, while "X+1" splits because oldB is 'X'.
					if (precedingNum && (oldB == 'E')) {
						splitValue = splitValue.concat(String.valueOf(expression.charAt(i + 1)));

						if (Character.isDigit(expression.charAt(i + 1))) {
							precedingNum = true;
						}

						if (expression.charAt(i + 1) == ']') {
							// Closing parenthesis found
							precedingNum = false;
							fresh = false;
						} else {
							fresh = false;
						}
					} else {
						result.addElement(splitValue);
						splitValue = "".concat(String.valueOf('+'));
						fresh = true;
						precedingNum = false;
					}
				} else if (chari == '-') {
					if (precedingNum && (oldB == 'E')) {
						splitValue = splitValue.concat(String.valueOf(expression.charAt(i + 1)));

						if (Character.isDigit(expression.charAt(i + 1))) {
							precedingNum = true;
						}

						if (expression.charAt(i + 1) == ']') {
							// Closing parenthesis found
							precedingNum = false;
							fresh = false;
						} else {
							fresh = false;
						}
					} else {
						result.addElement(splitValue);
						splitValue = "".concat(String.valueOf('-'));
						fresh = true;
						precedingNum = false;
					}
				} else {
					splitValue = splitValue.concat(String.valueOf(expression.charAt(i + 1)));

					if (Character.isDigit(expression.charAt(i + 1))) {
						precedingNum = true;
					}

					// A ']' clears precedingNum, so the digits inside a reference like "[3]" do
					// not count toward the exponent rule.
					if (expression.charAt(i + 1) == ']') {
						// Closing parenthesis found
						precedingNum = false;
						fresh = false;
					} else {
						fresh = false;
					}
				}

				oldB = Character.toUpperCase(expression.charAt(i + 1));
			}
		}

		// The last token is pushed after the loop; a one-character expression yields a single
		// token.
		result.addElement(splitValue);

		return result;
	}

	/**
	 * Returns how many times ch occurs in search, or 0 if it does not occur.
	 */
	private static int countChar(String search, char ch) {
		int index = search.indexOf(ch, 0);
		if (index < 0) {
			return 0;
		}
		int count = 0;

		do {
			count++;
			index = search.indexOf(ch, index + 1);
		} while (index >= 0);

		return count;
	}

	/**
	 * Evaluates a postfix string with a stack of Double values. When a token is neither a number
	 * nor a key of symbols, it appends that token to unknownSymbol and returns NaN. Example: "8 2
	 * /" pushes 8 and 2, then stores 8/2 = 4 in the lower slot.
	 */
	public static double evaluate(String expression, Hashtable symbols, StringBuffer unknownSymbol) {
		Vector tempStack = new Vector();
		TokenEnumerator tokens = new TokenEnumerator(expression);
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			{
				int top = tempStack.size() - 1;
				{
					if (token.equals("+")) {
						// The left operand is the lower of the top two entries, so "8 2 -" gives
						// 6; the result overwrites that entry and the top is removed.
						int top1 = top - 1;
						double v1 = ((Double) tempStack.elementAt(top1)).doubleValue();
						double v2 = ((Double) tempStack.elementAt(top)).doubleValue();
						Double newValue = new Double(v1 + v2);
						tempStack.removeElementAt(top);
						tempStack.setElementAt(newValue, top1);
					} else if (token.equals("/")) {
						int top1 = top - 1;
						double v1 = ((Double) tempStack.elementAt(top1)).doubleValue();
						double v2 = ((Double) tempStack.elementAt(top)).doubleValue();
						Double newValue = new Double(v1 / v2);
						tempStack.removeElementAt(top);
						tempStack.setElementAt(newValue, top1);
					} else if (token.equals("-")) {
						int top1 = top - 1;
						double v1 = ((Double) tempStack.elementAt(top1)).doubleValue();
						double v2 = ((Double) tempStack.elementAt(top)).doubleValue();
						Double newValue = new Double(v1 - v2);
						tempStack.removeElementAt(top);
						tempStack.setElementAt(newValue, top1);
					} else if (token.equals("*")) {
						int top1 = top - 1;
						double v1 = ((Double) tempStack.elementAt(top1)).doubleValue();
						double v2 = ((Double) tempStack.elementAt(top)).doubleValue();
						Double newValue = new Double(v1 * v2);
						tempStack.removeElementAt(top);
						tempStack.setElementAt(newValue, top1);
					} else if (token.equals("^")) {
						int top1 = top - 1;
						double v1 = ((Double) tempStack.elementAt(top1)).doubleValue();
						double v2 = ((Double) tempStack.elementAt(top)).doubleValue();
						Double newValue = new Double(MathUtil.pow(v1, v2));
						tempStack.removeElementAt(top);
						tempStack.setElementAt(newValue, top1);
					} else if (token.equals("ABS")) {
						// Functions replace the top value in place without changing the stack
						// depth.
						double v = ((Double) tempStack.elementAt(top)).doubleValue();
						tempStack.setElementAt(new Double(Math.abs(v)), top);
					} else if (token.equals("SQR")) {
						double v = ((Double) tempStack.elementAt(top)).doubleValue();
						tempStack.setElementAt(new Double(v * v), top);
					} else if (token.equals("SQRT")) {
						double v = ((Double) tempStack.elementAt(top)).doubleValue();
						tempStack.setElementAt(new Double(Math.sqrt(v)), top);
					} else if (token.equals("LN")) {
						Double oldValue = (Double) tempStack.elementAt(top);
						double newValue = MathUtil.ln(oldValue.doubleValue());
						tempStack.setElementAt(new Double(newValue), top);
					} else if (token.equals("LOG10")) {
						double v = ((Double) tempStack.elementAt(top)).doubleValue();
						tempStack.setElementAt(new Double(MathUtil.ln(v) / MathUtil.ln(10.0)), top);
					} else if (token.equals("EXP")) {
						double v = ((Double) tempStack.elementAt(top)).doubleValue();
						tempStack.setElementAt(new Double(MathUtil.exp(v)), top);
					} else if (token.equals("SIN")) {
						double v = ((Double) tempStack.elementAt(top)).doubleValue();
						tempStack.setElementAt(new Double(Math.sin(v)), top);
					} else if (token.equals("COS")) {
						double v = ((Double) tempStack.elementAt(top)).doubleValue();
						tempStack.setElementAt(new Double(Math.cos(v)), top);
					} else if (token.equals("TAN")) {
						double v = ((Double) tempStack.elementAt(top)).doubleValue();
						tempStack.setElementAt(new Double(Math.tan(v)), top);
					} else if (token.equals("ATN")) {
						Double oldValue = (Double) tempStack.elementAt(top);
						double newValue = MathUtil.atan(oldValue.doubleValue());
						tempStack.setElementAt(new Double(newValue), top);
					} else if (token.equals("INT")) {
						double v = ((Double) tempStack.elementAt(top)).doubleValue();
						tempStack.setElementAt(new Double(MathUtil.toInt(v)), top);
					} else {
						boolean valid = true;
						Double value = null;
						try {
							// Double.valueOf accepts signed and exponent forms such as "-1" and
							// "1E-5", which tokenize can produce.
							value = Double.valueOf(token);
						} catch (NumberFormatException e) {
							valid = false;
						}
						if (valid) {
							tempStack.addElement(value);
						} else if ((value = (Double) symbols.get(token)) != null) {
							tempStack.addElement(value);
						} else {
							unknownSymbol.append(token);
							return Double.NaN;
						}
					}
				}
			}
		}

		// The answer is the bottom stack entry; well-formed postfix leaves exactly one.
		return ((Double) tempStack.elementAt(0)).doubleValue();
	}
}
