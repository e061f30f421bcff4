/*
 * Reads a model of first-order differential equations, one line per quantity in the form name =
 * initial, name' = rate, and integrates it over time in fixed steps. parseSettings must run first:
 * it fills the tables values (name to current Double), indices (name to row) and constants (name
 * to initial text), plus the equations array and column 0 of results, with row 0 reserved for time
 * t, whose rate is 1. solve then advances every row step by step, using values as the live state
 * that ExpressionParser.evaluate reads. getResults hands out a finished row. Every problem is
 * shown through MainCanvas.showError and makes the method return false.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import SeldeNor.Resources;
import SeldeNor.MathsCanvas;

public final class ModelSolver {
    /**
     * Current numeric value of t and of each expression variable; evaluate reads it, and the
     * integration writes it.
     */
    private Hashtable values;
    /**
     * Row number of each name in equations, results and solve's slope array; t is row 0.
     */
    private Hashtable indices;
    /**
     * Names whose rate is zero, mapped to their initial value text, which is pasted into the
     * equations instead of being evaluated.
     */
    private Hashtable constants;
    /**
     * Rate expression per row after simplification and constant substitution; row 0 holds "1" for
     * t.
     */
    private String[] equations;
    /**
     * results[row][k] is the value after k steps, so column 0 holds the initial values and column
     * steps holds the final ones.
     */
    private double[][] results;
    int steps;
    /**
     * Rows in use, t included; solve sizes its slope array from this.
     */
    private int varCount;
    private double stepSize;
    private double startTime;
    private double endTime;
    private ExpressionParser evaluator;

    /**
     * Parses start time, end time and step count, then the model text s4, and stops at the first
     * problem. The tables are never cleared, so a second call on the same instance still holds the
     * earlier names and rejects them as already in use.
     */
    public final boolean parseSettings(final String s, final String s2, final String s3, final String s4, final MainCanvas mainCanvas) {
        try {
            this.startTime = Double.valueOf(s);
        }
        catch (Exception ex) {
            mainCanvas.showError("Can't recognize value for Time Start: " + s + "\n", Resources.errorTitles[MathsCanvas.selectedIndex]);
            return false;
        }
        try {
            this.endTime = Double.valueOf(s2);
        }
        catch (Exception ex2) {
            mainCanvas.showError("Can't recognize value for Time End: " + s2 + "\n", Resources.errorTitles[MathsCanvas.selectedIndex]);
            return false;
        }
        try {
            this.steps = Integer.valueOf(s3);
        }
        catch (Exception ex3) {
            mainCanvas.showError("Can't recognize value for Number of Steps: " + s3 + "\n", Resources.errorTitles[MathsCanvas.selectedIndex]);
            return false;
        }
        // Zero is rejected along with negatives, because stepSize divides by steps.
        if (this.steps <= 0) {
            mainCanvas.showError("Number of Steps must be an integer greater than or equal to zero: " + s3 + "\n", Resources.errorTitles[MathsCanvas.selectedIndex]);
            return false;
        }
        // every definition line holds two equals signs
        int n = 0;
        int i = s4.indexOf('=');
        while (i >= 0) {
            ++n;
            i = s4.indexOf('=', i + 1);
        }
        // Halving gives the line count, e.g. "x = 1, x' = -x" has two '=' signs, so n is 1 and
        // results gets two rows, one for t and one for x.
        n /= 2;
        final int n3;
        // steps + 1 columns hold the initial value plus one value per step.
        this.results = new double[n3 = n + 1][this.steps + 1];
        this.equations = new String[n3];
        // Putting t in values lets expressions read it, and it also makes a user variable named t
        // fail the duplicate check.
        this.values.put("t", new Double(this.startTime));
        this.indices.put("t", new Integer(0));
        this.equations[0] = "1";
        this.results[0][0] = this.startTime;
        // The added newline means the last line also ends in '\n', so the loop below, which cuts
        // one line per newline, reaches it.
        final String text = s4 + "\n";
        int index = text.indexOf(10);
        // lineNumber counts blank lines too, so the number in an error message matches the text;
        // n5 is the next free row and n6 is where the current line starts.
        int lineNumber = 0;
        int n5 = 1;
        int n6 = 0;
        try {
            while (index >= 0) {
                ++lineNumber;
                final String substring2 = text.substring(n6, index).trim();
                n6 = index + 1;
                index = text.indexOf('\n', n6);
                if (substring2.length() <= 0) {
                    continue;
                }
                final int index2 = substring2.indexOf(',');
                // The comma must sit at index 3 or later, which leaves room for at least "a=b" in
                // front of it.
                if (index2 < 3) {
                    mainCanvas.showError("Comma problem with " + substring2, Resources.errorTitles[MathsCanvas.selectedIndex]);
                    return false;
                }
                final String substring3 = substring2.substring(0, index2);
                final String substring4 = substring2.substring(index2 + 1);
                final int index3;
                if ((index3 = substring3.indexOf('=')) < 0) {
                    mainCanvas.showError("No equals sign in " + substring3, Resources.errorTitles[MathsCanvas.selectedIndex]);
                    return false;
                }
                final String substring = substring3.substring(0, index3).trim();
                final char char1;
                // An empty name makes charAt throw, which the outer catch reports as an error in
                // this line.
                final boolean isLetter = ((char1 = substring.charAt(0)) >= 'a' && char1 <= 'z') || (char1 >= 'A' && char1 <= 'Z');
                if (!isLetter) {
                    mainCanvas.showError("Variable names must start with a letter. " + substring3, Resources.errorTitles[MathsCanvas.selectedIndex]);
                    return false;
                }
                if (substring.indexOf(' ') >= 0) {
                    mainCanvas.showError("No spaces in variable names, please. " + substring3, Resources.errorTitles[MathsCanvas.selectedIndex]);
                    return false;
                }
                if (this.values.containsKey(substring)) {
                    // The throw lands in the outer catch, which shows only the line number.
                    throw new Exception("Variable name already in use. " + substring);
                }
                final String initial = substring3.substring(index3 + 1).trim();
                // A non-numeric initial value throws NumberFormatException, which is reported the
                // same way.
                final Double value = Double.valueOf(initial);
                // This only checks that name' appears somewhere after the comma, not where it
                // sits.
                if (substring4.indexOf(substring + "'") < 0) {
                    mainCanvas.showError("Can't find " + substring + "'=", Resources.errorTitles[MathsCanvas.selectedIndex]);
                    return false;
                }
                final int index4;
                if ((index4 = substring4.indexOf('=')) < 0) {
                    mainCanvas.showError("No equals sign in " + substring4, Resources.errorTitles[MathsCanvas.selectedIndex]);
                    return false;
                }
                final String trim = substring4.substring(index4 + 1).trim();
                try {
                    // a numeric rate has to be zero, which makes the name a constant
                    if (Double.valueOf(trim) != 0.0) {
                        mainCanvas.showError(substring + "this variable is not a constant", Resources.errorTitles[MathsCanvas.selectedIndex]);
                        return false;
                    }
                    // The raw initial text is kept so it can be spliced into expressions. A
                    // constant gets no row and no entry in values, so getResults returns null for
                    // it.
                    this.constants.put(substring, initial);
                    continue;
                }
                catch (Exception ex4) {
                    // the rate is an expression
                }
                // A name enters values only once its rate is known to be an expression.
                this.values.put(substring, value);
                final String simplified;
                // simplify signals failure with a result that starts with '?'; that text is
                // thrown, but the catch below shows only the line number.
                if ((simplified = this.evaluator.simplify(trim)).charAt(0) == '?') {
                    throw new Exception(simplified);
                }
                this.equations[n5] = simplified;
                this.results[n5][0] = value;
                this.indices.put(substring, new Integer(n5));
                ++n5;
            }
        }
        catch (Exception ex5) {
            mainCanvas.showError("Error in line " + String.valueOf(lineNumber) + ": ", Resources.errorTitles[MathsCanvas.selectedIndex]);
            return false;
        }
        // For example, start 0, end 10 and 100 steps give a step size of 0.1.
        this.stepSize = (this.endTime - this.startTime) / this.steps;
        // varCount is t plus every expression variable, and it fixes how many slope rows solve
        // allocates.
        this.varCount = n5;
        // substitute the constants' values into every equation
        final Enumeration<Object> keys = (Enumeration<Object>)this.indices.keys();
        while (keys.hasMoreElements()) {
            final String name = (String)keys.nextElement();
            final int intValue = (int)this.indices.get(name);
            final Enumeration<Object> keys2 = this.constants.keys();
            while (keys2.hasMoreElements()) {
                final String constant = (String)keys2.nextElement();
                // Only an occurrence with a space on each side matches, so a constant k is not
                // replaced inside a longer name such as kx. With k's initial text 0.5, " k * x "
                // becomes " 0.5 * x ".
                final String string = " " + constant + " ";
                int n7 = this.equations[intValue].indexOf(string);
                if (n7 >= 0) {
                    do {
                        this.equations[intValue] = this.equations[intValue].substring(0, n7) + " " + this.constants.get(constant) + " " + this.equations[intValue].substring(n7 + string.length());
                        // The search starts again from the beginning after each replacement and
                        // stops once no match is left.
                        n7 = this.equations[intValue].indexOf(string);
                    } while (n7 >= 0);
                }
            }
        }
        return true;
    }

    // integrates the model with the classic fourth-order Runge-Kutta method
    public final boolean solve(final MainCanvas mainCanvas) {
        // evaluate appends names it cannot resolve to sb. sb is never reset, but any content ends
        // the run at once.
        final StringBuffer sb = new StringBuffer();
        // array[row][stage] holds the four slopes k1 to k4 of each row for the current step.
        final double[][] array = new double[this.varCount][4];
        try {
            // Step i computes column i from column i - 1. On entry, values holds column i - 1: it
            // comes from parseSettings when i is 1 and from the end of the previous step after
            // that.
            for (int i = 1; i <= this.steps; ++i) {
                final Enumeration<Object> keys = this.indices.keys();
                while (keys.hasMoreElements()) {
                    final String s = (String)keys.nextElement();
                    final int intValue = (int)this.indices.get(s);
                    if (s.equals("t")) {
                        // The slope of t is fixed at 1, so t advances by exactly stepSize per
                        // step.
                        array[intValue][0] = 1.0;
                    }
                    else {
                        array[intValue][0] = ExpressionParser.evaluate(this.equations[intValue], this.values, sb);
                        if (sb.length() > 0) {
                            mainCanvas.showError("\nDon't know how to calculate the variable: " + String.valueOf(sb) + "\n", Resources.errorTitles[MathsCanvas.selectedIndex]);
                            return false;
                        }
                    }
                    // Each stage checks for infinite and NaN slopes, so a blow-up stops the run at
                    // the stage where it appears.
                    if (Double.isInfinite(array[intValue][0])) {
                        mainCanvas.showError("\nStopping because the value of " + s + " has become infinite at time " + String.valueOf(this.values.get("t")) + ".\n" + "Try increasing the number of time steps or adjusting your model.", Resources.errorTitles[MathsCanvas.selectedIndex]);
                        return false;
                    }
                    if (Double.isNaN(array[intValue][0])) {
                        mainCanvas.showError("\nStopping because the value of " + s + " has become undefined.\n" + "Try increasing the number of time steps or adjusting your model.", Resources.errorTitles[MathsCanvas.selectedIndex]);
                        return false;
                    }
                }
                final Enumeration<Object> keys2 = this.indices.keys();
                while (keys2.hasMoreElements()) {
                    final String s2 = (String)keys2.nextElement();
                    final int intValue2 = (int)this.indices.get(s2);
                    // Every name, t included, moves half a step along k1, so t sits at the
                    // midpoint when k2 is evaluated.
                    this.values.put(s2, new Double(this.results[intValue2][i - 1] + array[intValue2][0] * this.stepSize * 0.5));
                }
                final Enumeration<Object> keys3 = this.indices.keys();
                while (keys3.hasMoreElements()) {
                    final String s3 = (String)keys3.nextElement();
                    final int intValue3 = (int)this.indices.get(s3);
                    if (s3.equals("t")) {
                        array[intValue3][1] = 1.0;
                    }
                    else {
                        array[intValue3][1] = ExpressionParser.evaluate(this.equations[intValue3], this.values, sb);
                        if (sb.length() > 0) {
                            mainCanvas.showError("\nDon't know how to calculate the variable: " + String.valueOf(sb) + "\n", Resources.errorTitles[MathsCanvas.selectedIndex]);
                            return false;
                        }
                    }
                    if (Double.isInfinite(array[intValue3][1])) {
                        mainCanvas.showError("\nStopping because the value of " + s3 + " has become infinite at time " + String.valueOf(this.values.get("t")) + ".\n" + "Try increasing the number of time steps\nor adjusting your model.", Resources.errorTitles[MathsCanvas.selectedIndex]);
                        return false;
                    }
                    if (Double.isNaN(array[intValue3][1])) {
                        mainCanvas.showError("\nStopping because the value of " + s3 + " has become undefined.\n" + "Try increasing the number of time steps\nor adjusting your model.", Resources.errorTitles[MathsCanvas.selectedIndex]);
                        return false;
                    }
                }
                final Enumeration<Object> keys4 = this.indices.keys();
                while (keys4.hasMoreElements()) {
                    final String s4 = (String)keys4.nextElement();
                    final int intValue4 = (int)this.indices.get(s4);
                    // The second midpoint state, this time along k2, is used for k3.
                    this.values.put(s4, new Double(this.results[intValue4][i - 1] + array[intValue4][1] * this.stepSize * 0.5));
                }
                final Enumeration<Object> keys5 = this.indices.keys();
                while (keys5.hasMoreElements()) {
                    final String s5 = (String)keys5.nextElement();
                    final int intValue5 = (int)this.indices.get(s5);
                    if (s5.equals("t")) {
                        array[intValue5][2] = 1.0;
                    }
                    else {
                        array[intValue5][2] = ExpressionParser.evaluate(this.equations[intValue5], this.values, sb);
                        if (sb.length() > 0) {
                            mainCanvas.showError("\nDon't know how to calculate the variable: " + String.valueOf(sb) + "\n", Resources.errorTitles[MathsCanvas.selectedIndex]);
                            return false;
                        }
                    }
                    if (Double.isInfinite(array[intValue5][2])) {
                        mainCanvas.showError("\nStopping because the value of " + s5 + " has become infinite at time " + String.valueOf(this.values.get("t")) + ".\n" + "Try increasing the number of time steps\nor adjusting your model.", Resources.errorTitles[MathsCanvas.selectedIndex]);
                        return false;
                    }
                    if (Double.isNaN(array[intValue5][2])) {
                        mainCanvas.showError("\nStopping because the value of " + s5 + " has become undefined.\n" + "Try increasing the number of time steps\nor adjusting your model.", Resources.errorTitles[MathsCanvas.selectedIndex]);
                        return false;
                    }
                }
                final Enumeration<Object> keys6 = this.indices.keys();
                while (keys6.hasMoreElements()) {
                    final String s6 = (String)keys6.nextElement();
                    final int intValue6 = (int)this.indices.get(s6);
                    // A full step along k3 gives the end-of-step state used for k4.
                    this.values.put(s6, new Double(this.results[intValue6][i - 1] + array[intValue6][2] * this.stepSize));
                }
                final Enumeration<Object> keys7 = this.indices.keys();
                while (keys7.hasMoreElements()) {
                    final String s7 = (String)keys7.nextElement();
                    final int intValue7 = (int)this.indices.get(s7);
                    if (s7.equals("t")) {
                        array[intValue7][3] = 1.0;
                    }
                    else {
                        array[intValue7][3] = ExpressionParser.evaluate(this.equations[intValue7], this.values, sb);
                        if (sb.length() > 0) {
                            mainCanvas.showError("\nDon't know how to calculate the variable: " + String.valueOf(sb) + "\n", Resources.errorTitles[MathsCanvas.selectedIndex]);
                            return false;
                        }
                    }
                    if (Double.isInfinite(array[intValue7][3])) {
                        mainCanvas.showError("\nStopping because the value of " + s7 + " has become infinite at time " + String.valueOf(this.values.get("t")) + ".\n" + "Try increasing the number of time steps\nor adjusting your model.", Resources.errorTitles[MathsCanvas.selectedIndex]);
                        return false;
                    }
                    if (Double.isNaN(array[intValue7][3])) {
                        mainCanvas.showError("\nStopping because the value of " + s7 + " has become undefined.\n" + "Try increasing the number of time steps\nor adjusting your model.", Resources.errorTitles[MathsCanvas.selectedIndex]);
                        return false;
                    }
                }
                final Enumeration<Object> keys8 = this.indices.keys();
                while (keys8.hasMoreElements()) {
                    final String s8 = (String)keys8.nextElement();
                    final int intValue8 = (int)this.indices.get(s8);
                    // For x' = -x with x = 1 and h = 0.1: k1 = -1, k2 = -0.95, k3 = -0.9525 and k4
                    // = -0.90475, so x becomes 1 - 5.70975 * 0.1 / 6 = 0.9048375. For t the
                    // weights sum to (1 + 2 + 2 + 1) / 6, so t gains exactly h.
                    this.results[intValue8][i] = this.results[intValue8][i - 1] + (array[intValue8][0] + 2.0 * array[intValue8][1] + 2.0 * array[intValue8][2] + array[intValue8][3]) * this.stepSize / 6.0;
                    // values is left at the new column so that the next step starts from it.
                    this.values.put(s8, new Double(this.results[intValue8][i]));
                }
            }
        }
        catch (Exception ex) {
            // Any exception thrown during a step is shown with its message.
            mainCanvas.showError("\n" + ex.getMessage() + "\n", Resources.errorTitles[MathsCanvas.selectedIndex]);
            return false;
        }
        return true;
    }

    /**
     * Returns the stored row itself, with steps + 1 entries starting at the initial value. It
     * returns null for a name that is not in values, which covers both constants and unknown
     * names.
     */
    public final double[] getResults(final String s) {
        if (!this.values.containsKey(s)) {
            return null;
        }
        final int intValue = (int)this.indices.get(s);
        return this.results[intValue];
    }

    public ModelSolver() {
        super();
        this.evaluator = new ExpressionParser();
        this.values = new Hashtable();
        this.indices = new Hashtable();
        this.constants = new Hashtable();
    }
}
