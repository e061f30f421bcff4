/*
 * Drives the Kinetics tool through the Emulator: before each test the emulator starts and opens
 * tool 9 as a SimCanvas editor, whose first menu row opens a MainCanvas form whose first row
 * solves the model. The ModelSolver behind that solve is then read from the form's private session
 * field by reflection. Other tests build a ModelSolver directly with parseSettings and solve,
 * passing the form so errors reach a page, or call ExpressionParser's simplify and evaluate with a
 * symbol table. After each test, backToMenu closes the page, plot, form and editor in turn, so
 * every test begins from MathsCanvas.instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;

import SeldeNor.DemoMessages;
import SeldeNor.Emulator;
import SeldeNor.MathsCanvas;
import SeldeNor.TextPageCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Kinetics tool (menu item 9): the model editor (SimCanvas), its form (MainCanvas), the solver. */
public class KineticsTest {
    /**
     * The editor opened before each test; tests type into its model and read back its text.
     */
    private SimCanvas editor;

    @Before
    public void open() {
        Emulator.start();
        editor = (SimCanvas) Emulator.openTool(9);
    }

    /** Back from a page or the plot, the form's Back row, then the editor's "Back to menu" row. */
    @After
    public void backToMenu() {
        // Layers close from the top down: a page lies over the form, the plot is the form's open
        // dialog, and the form lies over the editor, so each must go before the next menu row
        // means what is expected.
        if (Emulator.current() instanceof TextPageCanvas) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        if (Emulator.current() instanceof MainCanvas) {
            if (((MainCanvas) Emulator.current()).state.dialogOpen) {
                Emulator.press(Emulator.RIGHT_SOFT);
            }
            // Form row 2 returns to the editor; editor row 3 then returns to the start menu.
            Emulator.menu(2);
        }
        Emulator.menu(3);
        assertTrue(Emulator.current() == MathsCanvas.instance);
    }

    /** Opens the form from the editor's first menu row. */
    private static MainCanvas form() {
        Emulator.menu(0);
        return (MainCanvas) Emulator.current();
    }

    /** The form's Solve row; returns the solver that the plot was drawn from. */
    private static ModelSolver solve(MainCanvas form) throws Exception {
        Emulator.menu(0);
        // The solver is not exposed, so reflection reads the private field named "session";
        // renaming that field breaks every caller.
        Field session = MainCanvas.class.getDeclaredField("session");
        session.setAccessible(true);
        return (ModelSolver) session.get(form);
    }

    private static double last(ModelSolver solver, String name) {
        // Expects a non-null, non-empty array; a variable without stored results makes this throw.
        double[] values = solver.getResults(name);
        return values[values.length - 1];
    }

    @Test
    public void solvesTheExampleFromTheMenu() throws Exception {
        MainCanvas form = form();
        ModelSolver solver = solve(form);
        assertTrue(form.state.dialogOpen);
        assertEquals(71, solver.getResults("t").length);
        assertEquals(100, last(solver, "t"), 1e-9);
        // A <=> B with k1 = 0.2, k2 = 0.1 ends at x1 = 100 k2 / (k1 + k2).
        assertEquals(100 / 3.0, last(solver, "x1"), 1e-6);
        // The same balance gives x2 = 100 k1 / (k1 + k2) = 100 * 0.2 / 0.3 = 200/3.
        assertEquals(200 / 3.0, last(solver, "x2"), 1e-6);
    }

    /** Only line 1 of the editor is checked against the example: line 3 may change, line 1 may not. */
    @Test
    public void demoCheckReadsLineOne() throws Exception {
        Emulator.press(Emulator.DOWN, 2);
        Emulator.press(Emulator.RIGHT, 6);
        Emulator.press(Emulator.CLEAR);
        Emulator.type(editor.model, "5"); // y1=0.5
        ModelSolver solver = solve(form());
        assertEquals(100 * 0.1 / 0.6, last(solver, "x1"), 1e-6);
        // Closes the plot, then form row 2 goes back to the editor.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.menu(2);
        Emulator.press(Emulator.UP, 2);
        Emulator.press(Emulator.CLEAR);
        Emulator.type(editor.model, "9");
        assertTrue(editor.model.getText().startsWith("x1=109, x1'="));
        form();
        // A tab plus the demo message; a form feed is appended to the returned text so both ends
        // match.
        assertEquals("\t" + DemoMessages.getDemoMessage(), Emulator.menu(0) + "\f");
    }

    @Test
    public void insertAndHelpFromTheEditorMenu() {
        Emulator.menu(1);
        Emulator.press(Emulator.DOWN, 5); // '=' in the symbol grid
        Emulator.press(Emulator.FIRE);
        assertTrue(editor.model.getText().startsWith("=x1=100, x1'="));
        assertEquals("\t" + DiffEquationText.helpText, Emulator.menu(2));
    }

    /** An unknown name, a function that does not exist, a line without a comma, an unknown plot variable. */
    @Test
    public void errorsShowTheErrorPage() {
        MainCanvas form = form();
        ModelSolver solver = new ModelSolver();
        // Parsing succeeds because names are only looked up when solving, so the unknown q
        // surfaces from solve.
        assertTrue(solver.parseSettings("0", "10", "10", "x=0, x'=q*x", form));
        assertFalse(solver.solve(form));
        assertEquals("\t\nDon't know how to calculate the variable: q\n", Emulator.page());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(new ModelSolver().parseSettings("0", "10", "10", "x=0, x'=t\ny=0, y'=log(x)", form));
        assertEquals("\tError in line 2: ", Emulator.page());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(new ModelSolver().parseSettings("0", "10", "10", "x3'=q*x1", form));
        assertEquals("\tComma problem with x3'=q*x1", Emulator.page());
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.DOWN, 3);
        Emulator.press(Emulator.RIGHT, 5);
        Emulator.press(Emulator.CLEAR); // x1,x
        assertEquals("\tx does not appear to be a valid variable.", Emulator.menu(0));
    }

    /** RK4 against exp(-k t) and sin(t); the constant k is put into the equations, not integrated. */
    @Test
    public void rungeKuttaFollowsTheExactSolutions() {
        MainCanvas form = form();
        ModelSolver solver = new ModelSolver();
        assertTrue(solver.parseSettings("0", "4", "40", "x=1, x'=-k*x\ns=0, s'=cos(t)\nk=0.5, k'=0", form));
        assertTrue(solver.solve(form));
        // x = exp(-0.5 * 4) = exp(-2) at t = 4.
        assertEquals(Math.exp(-2), last(solver, "x"), 1e-6);
        assertEquals(Math.sin(4), last(solver, "s"), 1e-6);
        // A constant with a zero derivative is substituted into the other equations, so it keeps
        // no result series.
        assertNull(solver.getResults("k"));
    }

    private static double value(String infix) {
        Hashtable symbols = new Hashtable();
        symbols.put("x", new Double(3));
        StringBuffer unknown = new StringBuffer();
        double value = ExpressionParser.evaluate(new ExpressionParser().simplify(infix), symbols, unknown);
        // The unknown buffer stays empty only when every name is found in the table.
        assertEquals("", unknown.toString());
        return value;
    }

    @Test
    public void expressionsFollowPrecedenceAndFunctions() {
        assertEquals(14, value("2+3*4"), 0);
        // Division groups from the left: (8/2)/2 = 2, not 8/(2/2) = 8.
        assertEquals(2, value("8/2/2"), 0);
        assertEquals(-7, value("-x*x+2"), 0);
        assertEquals(8, value("(x+1)*(x-1)"), 0);
        assertEquals(1024, value("2^10"), 0);
        // 1E+2 is read as one number, 100, so the result is 100 * 3.
        assertEquals(300, value("1E+2*x"), 0);
        assertEquals(0.6, value("x*2E-1"), 1e-12);
        assertEquals(Math.E, value("exp(1)"), 1e-12);
        assertEquals(Math.log(3), value("ln(x)"), 1e-12);
        assertEquals(2, value("log10(100)"), 1e-12);
        assertEquals(7, value("sqrt(16)+abs(-x)"), 0);
        // int truncates toward zero, giving -2 where floor would give -3.
        assertEquals(-2, value("int(-2.7)"), 0);
        assertEquals(9, value("sqr(x)"), 0);
    }

    @Test
    public void badExpressionsAreReported() {
        ExpressionParser parser = new ExpressionParser();
        assertEquals("? unbalanced parentheses", parser.simplify("(x+1"));
        assertEquals("? invalid function", parser.simplify("log(x)"));
        assertTrue(parser.simplify("2**3").startsWith("? confusing operator"));
        assertEquals("? * can't be at start or end of expression", parser.simplify("2*"));
        StringBuffer unknown = new StringBuffer();
        // An unknown name yields NaN and is written to the buffer.
        assertTrue(Double.isNaN(ExpressionParser.evaluate(parser.simplify("q*x"), new Hashtable(), unknown)));
        assertEquals("q", unknown.toString());
    }
}
