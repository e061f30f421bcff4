package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import SeldeNor.DemoMessages;
import SeldeNor.Emulator;
import SeldeNor.MathsCanvas;
import SeldeNor.TextPageCanvas;

/** Titration (start menu item 2): the pH curve, its charge balance, the indicator band, the checks. */
public class TitrationTest {
    private TitrationCanvas titration;

    @Before
    public void open() {
        Emulator.start();
        titration = (TitrationCanvas) Emulator.openTool(2);
    }

    /** Leaves plot, page and picker, then takes the menu's "Back to menu" row. */
    @After
    public void backToStart() {
        // At most five layers are closed. The picker closes with LEFT_SOFT; pages and the plot
        // close with RIGHT_SOFT.
        for (int i = 0; i < 5 && Emulator.current() != MathsCanvas.instance; i++) {
            if (Emulator.current() == titration && !titration.state.dialogOpen) {
                Emulator.menu(3);
            } else {
                Emulator.press(Emulator.current() instanceof IonPickerCanvas ? Emulator.LEFT_SOFT : Emulator.RIGHT_SOFT);
            }
        }
        assertSame(MathsCanvas.instance, Emulator.current());
    }

    private double[] curve() throws Exception {
        // Index i of the curve is at i / 10 ml.
        Field field = TitrationCanvas.class.getDeclaredField("curve");
        field.setAccessible(true);
        return (double[]) field.get(titration);
    }

    @Test
    public void defaultsGiveTheAcetateCurveAndVsolMovesTheEquivalencePoint() throws Exception {
        Emulator.menu(0);
        assertTrue(titration.state.dialogOpen);
        double[] pH = curve();
        // 50 ml of 0.01 M acetic acid with 0.1 M ammonia (pKa = pKb = 4.744); one step is 0.1 ml.
        assertEquals(3.38, pH[0], 0.01);
        assertEquals(7.00, pH[50], 0.01);
        assertEquals(9.73, pH[200], 0.01);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.setLine(titration.state, 6, "40");
        Emulator.menu(0);
        pH = curve();
        assertEquals(7.00, pH[40], 0.01);
        assertTrue(pH[50] > 8.5);
        // Vmax 1, the least the check accepts, gets a 0-1 ml grid in 0.2 ml steps.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.setLine(titration.state, 3, "1");
        Emulator.menu(0);
        Field grid = TitrationCanvas.class.getDeclaredField("xScale");
        grid.setAccessible(true);
        assertEquals(1.0, grid.getDouble(titration), 1e-9);
    }

    @Test(timeout = 60000)
    public void phenolphthaleinBandIsDrawnAndAnErrorStillShowsItsPage() throws Exception {
        Emulator.menu(2);
        assertTrue(Emulator.current() instanceof IonPickerCanvas);
        // Eight steps down select the ninth indicator.
        Emulator.press(Emulator.DOWN, 8);
        Emulator.press(Emulator.FIRE);
        assertSame(titration, Emulator.current());
        assertEquals(8, titration.gradientStyle);
        assertEquals(8.3, titration.scaleFactor, 0);
        Emulator.menu(0);
        // The band's rows are (255, 255 - 9 * row, 255): look for them on a column of the plot.
        int[] screen = Emulator.pixels();
        int bandRows = 0;
        for (int y = 0; y < 320; y++) {
            // Pixels are row-major, 240 wide; this reads column 30.
            int rgb = screen[y * 240 + 30] & 0xFFFFFF;
            // Red and blue are full and green is below 255: a band row, not white.
            if ((rgb & 0xFF00FF) == 0xFF00FF && rgb != 0xFFFFFF) {
                bandRows++;
            }
        }
        assertTrue(bandRows > 10);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.setLine(titration.state, 2, "3");
        assertEquals("\tpHmax must be at least 5 pH units higher than pHmin", Emulator.menu(0));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertSame(titration, Emulator.current());
        assertTrue(!titration.state.dialogOpen);
    }

    @Test
    public void rangeChecksShowTheirErrorPage() {
        // line (1-based), its text, the page that Calculate shows; the other lines keep the example
        String[][] cases = {
            {"3", "", "Error in one or more entries"},
            {"1", "-1", "Error in one or more entries"},
            {"2", "15", "Acceptable pH values must be within the 0-14 range"},
            {"3", "0.5", "Vmax must be within the 1-100 (mL) range"},
            {"4", "101", "Volumes must be within the 1-100 (mL) range"},
            {"7", "6", "Molarities cannot exceed 5 (M)"},
            {"6", "0.5", "Volumes must be within the 1-100 (mL) range"},
        };
        for (int i = 0; i < cases.length; i++) {
            // The example's lines each time, so only one line is ever out of range.
            String[] lines = {"1.0", "13", "20", "20", "0.1", "50", "0.01", "4.744", "4.744"};
            lines[Integer.parseInt(cases[i][0]) - 1] = cases[i][1];
            // packLines replaces all nine lines at once.
            titration.state.packLines(9, lines);
            assertEquals("\t" + cases[i][2], Emulator.menu(0));
            Emulator.press(Emulator.RIGHT_SOFT);
            assertSame(titration, Emulator.current());
            // no plot behind the page: the editor is open again
            assertTrue(!titration.state.dialogOpen);
        }
    }

    @Test
    public void otherPkValuesShowTheDemoPage() {
        Emulator.setLine(titration.state, 8, "3");
        assertEquals("\t" + DemoMessages.getDemoMessage(), Emulator.menu(0) + "\f");
        Emulator.press(Emulator.RIGHT_SOFT);
        // A pK list, as the help page invites, is not the example either.
        titration.state.packLines(9, new String[] {"1.0", "13", "20", "20", "0.1", "50", "0.01", "2.12;7.21;12.32", "4.744"});
        assertEquals("\t" + DemoMessages.getDemoMessage(), Emulator.menu(0) + "\f");
        Emulator.press(Emulator.RIGHT_SOFT);
        // Four values, one more than the list holds, reach a page too instead of failing in paint.
        titration.state.packLines(9, new String[] {"1.0", "13", "20", "20", "0.1", "50", "0.01", "1;2;3;4", "4.744"});
        assertEquals("\t" + DemoMessages.getDemoMessage(), Emulator.menu(0) + "\f");
        assertTrue(Emulator.current() instanceof TextPageCanvas);
    }

    @Test
    public void helpShowsTheSummary() {
        assertEquals(TitrationStrings.titrationSummary, Emulator.menu(1).substring(1));
    }

    /**
     * The charge balance for pK lists that the demo keeps from the screen, solved as Calculate does
     * for 50 ml of 0.5 M acid and a 5 M titrant (lines 1-7 may change in demo mode).
     */
    @Test
    public void chargeBalanceRules() throws Exception {
        // 25 mmol of acid against 5 M titrant reaches equivalence at 5 ml, index 50.
        titration.state.packLines(9, new String[] {"1.0", "13", "20", "20", "5", "50", "0.5", "4.744", "4.744"});
        Emulator.menu(0);
        assertTrue(titration.state.dialogOpen);
        Method parse = TitrationCanvas.class.getDeclaredMethod("parseConstants", String.class, int.class);
        Method compute = TitrationCanvas.class.getDeclaredMethod("computeCurve");
        parse.setAccessible(true);
        compute.setAccessible(true);
        // Strong acid with strong base (pK 0 stands for K = 100, not 1): 25 mmol of H+ and 25 mmol
        // of OH- at 5 ml, 75 mmol of OH- left in 70 ml at 20 ml.
        parse.invoke(titration, "0", 1);
        // The second argument picks the acid (1) or the titrant (2).
        parse.invoke(titration, "0", 2);
        compute.invoke(titration);
        double[] pH = curve();
        // The strong acid is fully dissociated, so pH = -log 0.5.
        assertEquals(-Math.log10(0.5), pH[0], 0.01);
        assertEquals(7.00, pH[50], 0.01);
        assertEquals(14 + Math.log10(75 / 70.0), pH[200], 0.01);
        // Weak acid with strong base: pH = pKa at half equivalence; 0.4545 M acetate at equivalence.
        parse.invoke(titration, "4.744", 1);
        compute.invoke(titration);
        // Index 25 is 2.5 ml, half of the 5 ml equivalence.
        assertEquals(4.744, pH[25], 0.01);
        // 25 mmol of acetate in 55 ml, with Kb = 10^(pKa - 14) and [OH-] = sqrt(C * Kb).
        assertEquals(14 + Math.log10(Math.sqrt(25 / 55.0 * Math.pow(10, 4.744 - 14))), pH[50], 0.01);
        // Phosphoric acid as a list: pH = pKa2 half way between the first two equivalence points
        // (5 and 10 ml), and (pKa2 + pKa3) / 2 at the second.
        parse.invoke(titration, "2.12;7.21,12.32", 1);
        compute.invoke(titration);
        // Index 75 is 7.5 ml, halfway between 5 and 10 ml.
        assertEquals(7.21, pH[75], 0.01);
        assertEquals((7.21 + 12.32) / 2, pH[100], 0.05);
        // A dibasic titrant (pKb1 3.29, pKb2 6.44): at 3.3 ml 16.5 mmol of base hold 8.5 mmol BH2++
        // and 8 mmol BH+, so pH = 14 - pKb2 + log(8 / 8.5).
        parse.invoke(titration, "0", 1);
        parse.invoke(titration, "3.29 6.44", 2);
        compute.invoke(titration);
        assertEquals(14 - 6.44 + Math.log10(8 / 8.5), pH[33], 0.01);
    }
}
