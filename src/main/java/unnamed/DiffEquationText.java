/*
 * Builds, once at class initialization, a help text for an example system of two first-order
 * differential equations with two constants. The words used follow the language index that
 * MathsCanvas.selectedIndex holds at that moment.
 */
package unnamed;

import SeldeNor.MathsCanvas;
import SeldeNor.Resources;

public final class DiffEquationText {

    /**
     * Both name arrays hold six entries, one per language index, so selectedIndex must be 0 to 5
     * when the class loads or its initialization fails.
     */
    private static String[] variableNames = { "variable", "variable", "variable", "varibile",
            "variable", "vari\u00e0vel" };

    private static String[] constantNames = { "constant", "constante", "konstante", "costante",
            "constante", "constante" };

    /**
     * Assigned once in the static initializer, so later changes to selectedIndex do not update it.
     * Carriage returns separate its lines.
     */
    public static String helpText =
            "Resolution d'ensemble d'\u00e9quations diff\u00e9rentielles de 1er ordre:"
            + "\r\r" + Resources.names[MathsCanvas.selectedIndex] + ':'
            + '\r' + '\r' + "x1=100, x1'=-y1*x1+y2*x2" + '\r' + "x1: "
            + (variableNames)[(MathsCanvas.selectedIndex)]
                                                    + " x1': " + "dx1/dt" + '\r' + '\r' + "x2=0, x2'=y1*x1-y2*x2"
                                                    + '\r' + "x2: " + (variableNames)[(MathsCanvas.selectedIndex)]
                                                                                      + " x2': " + "dx2/dt" + '\r' + '\r' + "y1=0.2, y1'=0" + '\r'
                                                                                      + "y1: " + (constantNames)[(MathsCanvas.selectedIndex)]
                                                                                                                 + '\r' + '\r' + "y2=0.1, y2'=0" + '\r' + "y2: "
                                                                                                                 + (constantNames)[(MathsCanvas.selectedIndex)];
}
