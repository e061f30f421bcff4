package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SeldeNor.DemoMessages;
import SeldeNor.Emulator;
import SeldeNor.TextPageCanvas;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** The Steam tool (start menu item 7): properties from P & T, P & H or P & S. */
public class SteamTest {
    /** The solver loops have no iteration limit: a regression hangs, and this ends the test. */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /** Form lines: 1 pressure, 2 temperature, 3 enthalpy, 4 entropy; menu rows: 0 P & T, 1 P & H, 2 P & S, 3 back. */
    private SteamPropertiesCanvas steam;

    private void open() {
        Emulator.start();
        steam = (SteamPropertiesCanvas) Emulator.openTool(7);
    }

    /** The number after a line's label on the result page. */
    private static double value(String page, String label) {
        // Labels start a line after "\r", and +1 skips that character. A missing label gives
        // indexOf -1, so at equals label.length and the assert fails.
        int at = page.indexOf("\r" + label) + 1 + label.length();
        assertTrue(label, at > label.length());
        // Values are padded with spaces. The number ends at the next space, so one must follow it.
        while (page.charAt(at) == ' ')
            at++;
        return Double.parseDouble(page.substring(at, page.indexOf(' ', at)));
    }

    @After
    public void backToStartMenu() {
        // The solver-only test never calls open(), so there is no screen to leave.
        if (steam == null)
            return;
        if (Emulator.current() instanceof TextPageCanvas)
            Emulator.press(Emulator.RIGHT_SOFT);
        if (Emulator.current() instanceof SteamPropertiesCanvas)
            Emulator.menu(3);
    }

    @Test
    public void exampleFromTheMenuShowsTheSuperheatedState() {
        open();
        String page = Emulator.menu(0);
        assertTrue(Emulator.current() instanceof TextPageCanvas);
        assertTrue(page, page.contains("--Superheated--"));
        assertEquals(100, value(page, "Pressure"), 0);
        // The label is spelled as the page prints it.
        assertEquals(120, value(page, "Temprature"), 0);
        assertEquals(99.63, value(page, "Saturated Temperature"), 0.01);
        assertEquals(2716.48, value(page, "Enthalpy"), 0.01);
        assertEquals(2537.22, value(page, "Internal Energy"), 0.01);
        assertEquals(7.467, value(page, "Entropy"), 0.001);
        assertEquals(1.793, value(page, "Specific Volume"), 0.001);
        assertEquals(0.558, value(page, "Density"), 0.001);
        assertEquals(2.005, value(page, "Specific Heat (Cp)"), 0.001);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.current() == steam);
    }

    /** 100 kPa, s = 5 is wet steam of quality 0.61, not saturated vapour. */
    @Test
    public void wetSteamFromEntropyShowsTheMixtureAndItsQuality() {
        open();
        Emulator.setLine(steam.screenState, 4, "5");
        String page = Emulator.menu(2);
        assertTrue(page, page.contains("--Mixture--"));
        assertEquals(99.63, value(page, "Saturated Temperature"), 0.01);
        assertEquals(5, value(page, "Entropy"), 0);
        // Quality x = (h - hf) / hfg.
        double quality = (value(page, "Enthalpy") - value(page, "  hf")) / value(page, "  hfg");
        assertEquals(0.61, quality, 0.005);
        // The same quality must reproduce the entered entropy: s = sf + x * sfg.
        assertEquals(5, value(page, "  sf") + quality * value(page, "  sfg"), 0.002);
        assertEquals(value(page, "  hg"), value(page, "  hf") + value(page, "  hfg"), 0.002);
    }

    /** Each state from P & T comes back from its h (P & H) and its s (P & S), as the screen calls them. */
    @Test
    public void enthalpyAndEntropyInputsAgreeWithTemperatureInput() {
        Solver solver = new Solver();
        // Metric units first, so p and t read as on the form, for example 100 and 120 in the menu
        // example.
        solver.applyMetricUnits();
        // subcooled (subregion 1, and region 3 near saturation), superheated, supercritical
        double[][] states = {{1000, 150}, {20000, 360}, {100, 120}, {25000, 400}};
        for (int i = 0; i < states.length; i++) {
            double p = states[i][0], t = states[i][1];
            solver.updateFromTemperature(p, t);
            // As used here: getTargetY is h, getValue s, getScale v, getRatio t, and isPositive
            // marks superheated.
            double h = solver.getTargetY(), s = solver.getValue(), v = solver.getScale();
            boolean superheated = solver.isPositive();
            solver.updateFromEnthalpy(p, h);
            assertEquals("P & H " + p + "/" + t, t, solver.getRatio(), 0.02);
            assertEquals(s, solver.getValue(), 1e-4);
            // Volume is compared with a relative tolerance of 1e-4.
            assertEquals(v, solver.getScale(), v * 1e-4);
            assertEquals(superheated, solver.isPositive());
            // A single-phase state is neither wet (interior) nor clamped.
            assertFalse(solver.isInterior() || solver.isClamped());
            solver.updateFromEntropy(p, s);
            assertEquals("P & S " + p + "/" + t, t, solver.getRatio(), 0.02);
            assertEquals(h, solver.getTargetY(), 0.02);
            assertEquals(v, solver.getScale(), v * 1e-4);
        }
        // wet steam: P & H interpolates between the saturation values, P & S solves for them
        solver.updateFromTemperature(10000, 200);
        // At 10000 and 200 the state is subcooled, and getLimit gives the saturation temperature.
        double tsat = solver.getLimit();
        // h = 2000 lies between hf and hg at this pressure, so the state is wet.
        solver.updateFromEnthalpy(10000, 2000);
        assertTrue(solver.isInterior());
        double s = solver.getValue(), v = solver.getScale();
        solver.updateFromEntropy(10000, s);
        assertTrue(solver.isInterior());
        // Wet steam sits at the saturation temperature.
        assertEquals(tsat, solver.getRatio(), 1e-6);
        assertEquals(2000, solver.getTargetY(), 0.05);
        assertEquals(v, solver.getScale(), v * 1e-4);
    }

    /** Input outside the formulation's range, the demo check and an empty pressure all end on a page. */
    @Test
    public void badInputEndsOnTheErrorOrDemoPage() {
        open();
        // Enthalpy 4400 is out of range at 100. The loop checks that the page comes back after it
        // is closed.
        Emulator.setLine(steam.screenState, 3, "4400");
        for (int i = 0; i < 2; i++) {
            assertTrue(Emulator.menu(1).contains("Out of Range"));
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        // A pressure other than the example's triggers the demo check.
        Emulator.setLine(steam.screenState, 1, "200");
        assertEquals("\t" + DemoMessages.getDemoMessage(), Emulator.menu(0) + "\f");
        Emulator.press(Emulator.RIGHT_SOFT);
        // An empty pressure gives a page without a state heading or the demo message.
        Emulator.setLine(steam.screenState, 1, "");
        String page = Emulator.menu(0);
        assertTrue(Emulator.current() instanceof TextPageCanvas);
        assertFalse(page, page.contains("--") || page.contains(DemoMessages.getDemoMessage()));
    }
}
