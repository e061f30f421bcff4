package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SeldeNor.DemoMessages;
import SeldeNor.Emulator;
import SeldeNor.TextPageCanvas;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** The Gas tool (start menu item 8): isotherms of an ideal, van der Waals or "real" gas. */
public class GasTest {
    /** Form lines: 1 Pmax, 2 Vmax, 3..7 T1..T5, 8 a, 9 b; menu rows: 0 ideal, 1 van der Waals, 2 real, 3 back. */
    private GasCanvas gas;

    private void open() {
        Emulator.start();
        gas = (GasCanvas) Emulator.openTool(8);
    }

    /** The isotherms the chart holds, one series per temperature line. */
    private Vector isotherms() throws Exception {
        // The chart field is private, hence reflection.
        Field chart = GasCanvas.class.getDeclaredField("chart");
        chart.setAccessible(true);
        return ((GraphPanel) chart.get(gas)).getDataSets();
    }

    @After
    public void backToStartMenu() {
        if (gas == null)
            return;
        if (Emulator.current() instanceof TextPageCanvas || gas.inputs.dialogOpen)
            Emulator.press(Emulator.RIGHT_SOFT);
        if (Emulator.current() instanceof GasCanvas)
            Emulator.menu(3);
    }

    @Test
    public void exampleIsothermsFromTheMenu() throws Exception {
        open();
        Emulator.menu(0);
        Vector sets = isotherms();
        assertEquals(5, sets.size());
        // Series 0, 2 and 4 are T1, T3 and T5, 100, 300 and 500 K. T2 is empty, so series 1 is
        // off.
        Series t100 = (Series) sets.elementAt(0), t300 = (Series) sets.elementAt(2), t500 = (Series) sets.elementAt(4);
        assertTrue(t100.enabled && t300.enabled && t500.enabled);
        assertFalse(((Series) sets.elementAt(1)).enabled);
        // p = RT/V with R = 0.08314 L bar/(mol K), sampled from 0.12 L to 12 L
        assertEquals(100, t100.points.size());
        assertEquals(0.12, t100.getX(0), 1e-9);
        // 0.08314 x 100 / 0.12 = 69.283.
        assertEquals(69.283, t100.getY(0), 0.001);
        // 100 points from 0.12 to 12 L step by 0.12, so point 16 is 2.04 L: 24.942 / 2.04 =
        // 12.2265.
        assertEquals(12.2265, t300.getY(16), 0.0001);
        // 0.08314 x 500 / 12 = 3.464.
        assertEquals(3.464, t500.getY(99), 0.001);

        // van der Waals: the 300 K curve falls below zero near b, then rises and falls (the loop)
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.menu(1);
        t300 = (Series) isotherms().elementAt(2);
        // 24.942 / (0.12 - 0.055) - 7.0 / 0.0144 = 383.72 - 486.11 = -102.39.
        assertEquals(-102.388, t300.getY(0), 0.001);
        assertTrue(t300.getY(3) > t300.getY(1) && t300.getY(3) > t300.getY(10));

        // "real" gas below Tc = 8a/(27bR) = 453.6 K: the loop becomes a flat tie line
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.menu(2);
        Series t100Real = (Series) isotherms().elementAt(0);
        assertEquals(1.1971, t100Real.getY(0), 0.0001);
        // The tie line has exactly equal pressures, hence a delta of 0.
        assertEquals(t100Real.getY(0), t100Real.getY(40), 0);
        assertEquals(1.1839, t100Real.getY(50), 0.0001);

        // a fourth temperature adds a fourth curve
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.setLine(gas.inputs, 4, "200");
        Emulator.menu(0);
        Series t200 = (Series) isotherms().elementAt(1);
        assertTrue(t200.enabled);
        // 0.08314 x 200 / 0.12 = 138.567.
        assertEquals(138.567, t200.getY(0), 0.001);
    }

    @Test
    public void computePressureForEachGasType() throws Exception {
        open();
        Method computePressure = GasCanvas.class.getDeclaredMethod("computePressure", double.class, double.class);
        computePressure.setAccessible(true);
        // gasType is static and shared with other tests, so it is put back in the finally block.
        String type = GasCanvas.gasType;
        try {
            GasCanvas.gasType = "ideal gas";
            // 0.08314 x 300 / 2 = 12.471; at 0.05 L it is 24.942 / 0.05 = 498.84.
            assertEquals(12.471, ((Double) computePressure.invoke(gas, 2.0, 300.0)).doubleValue(), 0.001);
            assertEquals(498.84, ((Double) computePressure.invoke(gas, 0.05, 300.0)).doubleValue(), 0.01);
            // a = 7.0, b = 0.055: p = RT/(V-b) - a/V^2; at or below b there is no pressure
            String[] vdw = {"van der Waals gas", "'real' gas"};
            for (int i = 0; i < 2; i++) {
                GasCanvas.gasType = vdw[i];
                // 24.942 / 1.945 - 7.0 / 4 = 12.824 - 1.75 = 11.074.
                assertEquals(11.074, ((Double) computePressure.invoke(gas, 2.0, 300.0)).doubleValue(), 0.001);
                assertEquals(Double.POSITIVE_INFINITY, ((Double) computePressure.invoke(gas, 0.055, 300.0)).doubleValue(), 0);
                assertEquals(Double.POSITIVE_INFINITY, ((Double) computePressure.invoke(gas, 0.03, 300.0)).doubleValue(), 0);
            }
        } finally {
            GasCanvas.gasType = type;
        }
    }

    @Test
    public void ownPmaxShowsTheDemoPageAndABadTemperatureTheErrorPage() {
        open();
        // A Pmax other than the example's leads to the demo page instead of a chart.
        Emulator.setLine(gas.inputs, 1, "150");
        Emulator.menu(0);
        assertTrue(Emulator.current() instanceof TextPageCanvas);
        // The page text lacks the form feed that the demo message carries.
        assertEquals("\t" + DemoMessages.getDemoMessage(), Emulator.page() + "\f");
        Emulator.press(Emulator.RIGHT_SOFT);
        // the keypad has no letters: '#' types '-', which is no number either
        Emulator.setLine(gas.inputs, 3, "#");
        Emulator.menu(0);
        assertTrue(Emulator.current() instanceof TextPageCanvas);
        assertEquals("\tError in Temperature value", Emulator.page());
    }
}
