package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SeldeNor.DemoMessages;
import SeldeNor.Emulator;
import SeldeNor.MathsCanvas;
import SeldeNor.TextPageCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Equilibria tool (menu item 4, EquationCanvas): balancing a chemical equation. */
public class EquilibriaTest {
    private EquationCanvas canvas;

    @Before
    public void open() {
        Emulator.start();
        canvas = (EquationCanvas) Emulator.openTool(4);
    }

    /** Leaves an open page with Back, then the tool with its menu's Back row. */
    @After
    public void backToMenu() {
        if (Emulator.current() instanceof TextPageCanvas) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        Emulator.menu(2);
        // Every test must end on the start menu, or the next openTool starts elsewhere.
        assertTrue(Emulator.current() == MathsCanvas.instance);
    }

    @Test
    public void balancesTheExample() {
        // Runs of spaces are collapsed so the page's column padding does not matter.
        String page = Emulator.menu(0).replaceAll(" +", " ");
        // The text must occur but not at index 0, since the page starts with a leading character.
        assertTrue(page, page.indexOf("CH4 + 2 O2 => CO2 + 2 H2O") > 0);
        assertTrue(page, page.indexOf("CH4 (16.042 gram/mole)\rO2 (32.0 gram/mole)\rCO2 (44.01 gram/mole)\r"
                + "H2O (18.016 gram/mole)") > 0);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.menu(1).indexOf("MnO4[-] + 5 Fe[2+] + 8 H[+] => Mn[2+] + 5 Fe[3+] + 4 H2O") > 0);
    }

    @Test
    public void ownEquationShowsTheDemoPage() {
        // "CH4+O2=CO2+H2O" has 14 characters.
        Emulator.press(Emulator.RIGHT, 14); // the caret to the end of the example, then Clear deletes it
        Emulator.press(Emulator.CLEAR, 14);
        Emulator.tap(20, 28); // H
        Emulator.type("2");
        Emulator.tap(60, 28); // +
        Emulator.tap(100, 28); // =
        Emulator.tap(20, 28);
        Emulator.type("2");
        // From H down twice to Na, right to Mg and Al (over the gap), up to B, right to O.
        Emulator.press(Emulator.DOWN, 2);
        Emulator.press(Emulator.RIGHT, 2);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.RIGHT, 3);
        Emulator.press(Emulator.FIRE);
        // The caret back before '=', then O again from the grid.
        Emulator.press(Emulator.LEFT, 4);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.type("2");
        assertEquals("H2+O2=H2O", canvas.editor.getEntry(1));
        // The page lacks the trailing form feed that the demo message text carries.
        assertEquals("\t" + DemoMessages.getDemoMessage(), Emulator.menu(0) + '\f');
    }

    /** Balances as Balance does after its demo check, which a demo install passes only with the example. */
    private String balance(String equation) {
        // A second parser on the same editor, so the tool's own state stays as it was.
        EquationCanvas parser = new EquationCanvas(canvas.editor);
        canvas.editor.setEntry(1, equation);
        parser.normalizeEquation(true);
        if (!parser.isValidSyntax()) {
            return "Syntax Error";
        }
        parser.parseElements();
        parser.countTerms();
        // One row per element plus one for the charge, and one column per term.
        parser.matrix = new FractionMatrixSolver(parser.elementCount + 1, parser.termCount);
        // The flag is set by hand here.
        parser.matrix.initialized = true;
        parser.buildMatrix(parser.matrix);
        parser.computeMolarMasses();
        // This check comes after computeMolarMasses, which sets validElements.
        if (!parser.validElements) {
            return "Illegal Chemical Element";
        }
        parser.matrix.reduceRows();
        parser.matrix.solve(true, true);
        // A degenerate system counts as balanced even when some coefficients are not positive.
        if (!parser.matrix.isPositive() && !parser.matrix.degenerate) {
            return "Can Not Be Balanced";
        }
        String s = "";
        for (int i = 0; i < parser.termCount; i++) {
            // Numerators are joined by single spaces with none after the last.
            s = s + parser.matrix.solution[i].num + (i + 1 < parser.termCount ? " " : "");
        }
        return s;
    }

    @Test
    public void balancingRules() {
        // Charges in brackets make the last row: permanganate oxidises iron(II) in acid.
        assertEquals("1 5 8 1 5 4", balance("MnO4[-]+Fe[2+]+H[+]=Mn[2+]+Fe[3+]+H2O"));
        // Without the charge row this would balance 1 1 1 1; with it, two electrons per copper.
        assertEquals("1 2 1 2", balance("Cu+Ag[+]=Cu[2+]+Ag"));
        // The two sides share no element, so no positive solution exists.
        assertEquals("Can Not Be Balanced", balance("H2O=Na"));
        // Nested groups multiply: Fe(CN)6 inside K4(...), then (SO4)3 with Fe2.
        assertEquals("10 122 299 162 5 122 60 60 188",
                balance("K4(Fe(CN)6)+KMnO4+H2SO4=KHSO4+Fe2(SO4)3+MnSO4+HNO3+CO2+H2O"));
    }

    @Test
    public void syntaxAndElementErrors() {
        assertEquals("Syntax Error", balance("H2+="));
        assertEquals("Syntax Error", balance("Ca((OH)2"));
        assertEquals("Illegal Chemical Element", balance("Xx2+O2=XxO"));
    }
}
