package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SeldeNor.Emulator;
import SeldeNor.MathsCanvas;
import SeldeNor.TextPageCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Formula tool (menu item 3, PlayPanel): composition of a typed formula. */
public class FormulaTest {
    private PlayPanel panel;

    @Before
    public void open() {
        Emulator.start();
        panel = (PlayPanel) Emulator.openTool(3);
    }

    /** Leaves an open page with Back, then the tool with its menu's Back row. */
    @After
    public void backToMenu() {
        if (Emulator.current() instanceof TextPageCanvas) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        Emulator.menu(2);
        assertTrue(Emulator.current() == MathsCanvas.instance);
    }

    @Test
    public void calculatesH2SO4FromTappedCells() {
        Emulator.tap(20, 28); // H, top left cell
        Emulator.type("2");
        // Down twice to Na, right to Mg, Al (over the gap), Si, P, S; Fire types the cell.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT, 5);
        Emulator.press(Emulator.FIRE);
        // Down goes back into the grid at S, up to O.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.type("4");
        assertEquals("H2SO4", panel.screen.getEntry(1));
        String page = Emulator.menu(0);
        assertTrue(page, page.indexOf("Molar mass: 98.086 g/mol") > 0);
        assertTrue(page, page.indexOf("H x 2: 2.016 g/mol, 2.06 %") > 0);
        assertTrue(page, page.indexOf("S x 1: 32.07 g/mol, 32.70 %") > 0);
        assertTrue(page, page.indexOf("O x 4: 64.0 g/mol, 65.25 %") > 0);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.menu(1).indexOf("Ca(OH)2") > 0);
    }

    /** The multiplier after ')' scales every element in the group. */
    @Test
    public void parenthesesMultiplyTheirGroup() {
        panel.screen.setEntry(1, "Ca(OH)2");
        String page = Emulator.menu(0);
        assertTrue(page, page.indexOf("Molar mass: 74.096 g/mol") > 0);
        assertTrue(page, page.indexOf("O x 2: 32.0 g/mol") > 0);
        assertTrue(page, page.indexOf("H x 2: 2.016 g/mol") > 0);
        Emulator.press(Emulator.RIGHT_SOFT);
        // Ten million or more keeps its integer digits.
        panel.screen.setEntry(1, "H12345678");
        page = Emulator.menu(0);
        assertTrue(page, page.indexOf("Molar mass: 1.2444443424E7 g/mol") > 0);
    }

    @Test
    public void unknownElementAndTwoSpeciesShowErrors() {
        // The grid offers only elements that the table holds.
        ElementTable table = new ElementTable();
        for (int i = 0; i < GridLabels.labels.length; i++) {
            String label = GridLabels.labels[i];
            assertTrue(label, label.length() == 0 || !Character.isUpperCase(label.charAt(0)) || table.atomicWeight(label + " ") > 0);
        }
        panel.screen.setEntry(1, "Xx2");
        assertEquals("\tSyntax Error - Illegal Chemical Element", Emulator.menu(0));
        Emulator.press(Emulator.RIGHT_SOFT);
        panel.screen.setEntry(1, "H2+O2");
        assertEquals("\tSyntax Error", Emulator.menu(0));
    }
}
