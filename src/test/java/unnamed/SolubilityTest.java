package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import SeldeNor.Emulator;
import SeldeNor.MathsCanvas;

/** Solubility (start menu item 6): a salt's name, solubility, Ksp and formula, and the demo check. */
public class SolubilityTest {
    private SolubilityScreen screen;

    @Before
    public void open() {
        Emulator.start();
        screen = (SolubilityScreen) Emulator.openTool(6);
    }

    @After
    public void backToStart() {
        Emulator.press(Emulator.LEFT_SOFT);
        assertSame(MathsCanvas.instance, Emulator.current());
    }

    /** The four lines drawCompoundInfo draws for this pair of list entries. */
    private String info(int cation, int anion) throws Exception {
        // setMode picks a list entry by its zero-based index.
        list(0).setMode(cation);
        list(1).setMode(anion);
        return shown();
    }

    /** The four lines drawCompoundInfo draws for the pair the lists hold. */
    private String shown() throws Exception {
        final Vector lines = new Vector();
        Method draw = SolubilityScreen.class.getDeclaredMethod("drawCompoundInfo", Graphics.class);
        draw.setAccessible(true);
        // The stub records each drawString in drawing order and ignores colours.
        draw.invoke(screen, new Graphics() {
            public void setColor(int rgb) {
            }

            public void drawString(String text, int x, int y, int anchor) {
                lines.addElement(text);
            }
        });
        // Vector.toString joins the lines as "[a, b, c, d]".
        return lines.toString();
    }

    /** The screen's two lists: 0 cations, 1 anions. */
    private LabelItem list(int index) {
        return (LabelItem) screen.getItem(index);
    }

    @Test
    public void opensWithAmmoniumNitrate() throws Exception {
        assertEquals("[Compound: Ammonium Nitrate, Solubility: 1180.0 g/L, Ksp: 219.0, Formula:  NH4NO3]", shown());
        assertEquals("NH4+", list(0).getDisplayText());
        assertEquals("NO3", list(1).getDisplayText());
    }

    @Test
    public void demoKeepsTheExample() throws Exception {
        // Fire opens the cation list; silver is its twelfth entry.
        Emulator.press(Emulator.FIRE);
        // Eleven steps down from the first entry reach the twelfth.
        Emulator.press(Emulator.DOWN, 11);
        Emulator.press(Emulator.FIRE);
        // Demo mode refuses the change and keeps ammonium.
        assertEquals("NH4+", list(0).getDisplayText());
        // By touch: the anion box, then chloride, the list's second row.
        Emulator.tap(100, screen.itemOffsets[1] + screen.rowHeight);
        assertEquals(1, ListCanvas.selectedIndex);
        // Subtracts the scroll offset and aims at the middle of the second row, 1.5 rows down.
        Emulator.tap(100, screen.itemOffsets[1] - screen.scrollOffset + screen.rowHeight * 3 / 2);
        assertEquals("NO3", list(1).getDisplayText());
        assertEquals("[Compound: Ammonium Nitrate, Solubility: 1180.0 g/L, Ksp: 219.0, Formula:  NH4NO3]", shown());
    }

    /** Formulas as the code writes them (it brackets every multiplied ion) and the table's markers. */
    @Test
    public void formulaFollowsTheCharges() throws Exception {
        assertEquals("[Compound: Silver Chloride, Solubility: 0.0018 g/L, Ksp: 1.6E-10, Formula:  AgCl]", info(11, 1));
        assertEquals("[Compound: Lead(II) Nitrate, Solubility: 376.0 g/L, Ksp: 5.88, Formula:  Pb(NO3)2]", info(13, 0));
        assertEquals("[Compound: Ammonium Phosphate, Solubility: 261.0 g/L, Ksp: 254.0, Formula:  (NH4)3PO4]", info(0, 10));
        // Aluminium is bracketed too, though it is a single atom.
        assertEquals("[Compound: Aluminum Sulfate, Solubility: 313.0 g/L, Ksp: 69.2, Formula:  (Al)2(SO4)3]", info(10, 7));
        // Text markers replace the numbers where the table has none.
        assertEquals("[Compound: Mercury(I) Nitrate, Solubility: Decomposes, Ksp: Decomposes, Formula:  Hg2(NO3)2]", info(14, 0));
        assertEquals("[Compound: Mercury(II) Nitrate, Solubility: Soluble, no value, Ksp: Soluble, no value, Formula:  Hg(NO3)2]", info(15, 0));
    }
}
