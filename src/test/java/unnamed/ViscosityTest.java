/*
 * Drives the Viscosity tool through the emulator and checks its text output. Tests open the tool,
 * fill form lines with Emulator.setLine, and run menu row 0 to get the result page as a string.
 * Private fields of the canvas are read and written by reflection to test the standard atmosphere
 * directly. The shared flow field holds the open canvas, and the After method uses it to return to
 * the start menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SeldeNor.DemoMessages;
import SeldeNor.Emulator;
import SeldeNor.TextPageCanvas;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** The Viscosity tool (start menu item 11): standard atmosphere, Mach, viscosity and Reynolds number. */
public class ViscosityTest {
    /** Form lines: 1 altitude, 2 speed, 3 length; menu rows: 0 calculate, 1 back. */
    private CompressibleFlowCanvas flow;

    private void open() {
        Emulator.start();
        // The cast expects start menu item 11 to open a CompressibleFlowCanvas; a different canvas
        // makes open throw ClassCastException.
        flow = (CompressibleFlowCanvas) Emulator.openTool(11);
    }

    private double field(String name) throws Exception {
        Field field = CompressibleFlowCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getDouble(flow);
    }

    @After
    public void backToStartMenu() {
        // Nothing to close when a test stopped before open assigned flow.
        if (flow == null)
            return;
        // The result page is closed first, so the next check finds the form canvas and can pick
        // its back row.
        if (Emulator.current() instanceof TextPageCanvas)
            Emulator.press(Emulator.RIGHT_SOFT);
        if (Emulator.current() instanceof CompressibleFlowCanvas)
            Emulator.menu(1);
    }

    @Test
    public void exampleFromTheMenuShowsTheFlowAtSeaLevel() {
        open();
        String page = Emulator.menu(0);
        assertTrue(Emulator.current() instanceof TextPageCanvas);
        String[] lines = {"Speed of Sound = 340 m/sec", "Velocity = 223 m/sec", "Mach # 0.655", "Static Pressure = 101.309 kPa",
                "Total Pressure = 135.193 kPa", "Static Tempereture = 288 K", "Total Temperature = 312 K",
                "Density = 1.2252835 kg/m^3", "Dynamic Viscosity = 1.7332E-5 N-s/m^2",
                "Kinematic Viscosity = 1.4146E-5 m^2/s", "Reynolds # 4792597\r"};
        // Requiring indexOf above zero means each line must appear after the page's first
        // character; the order of lines is not checked.
        for (int i = 0; i < lines.length; i++)
            assertTrue(lines[i] + " in " + page, page.indexOf(lines[i]) > 0);

        // the length is free: 1.0 m instead of 0.304 m scales Re by 1/0.304
        Emulator.press(Emulator.RIGHT_SOFT);
        // Only the length changes here, so altitude and speed keep the example's values.
        Emulator.setLine(flow.inputModel, 3, "1.0");
        assertTrue(Emulator.menu(0).indexOf("Reynolds # 15765124\r") > 0);
    }

    @Test
    public void ownAltitudeShowsTheDemoPageAndAnEmptySpeedTheErrorPage() {
        open();
        Emulator.setLine(flow.inputModel, 1, "1000");
        // A non-default altitude gives the demo page instead of results, so no values are
        // computed.
        assertEquals("\t" + DemoMessages.getDemoMessage(), Emulator.menu(0) + "\f");
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.setLine(flow.inputModel, 1, "0");
        Emulator.setLine(flow.inputModel, 2, "");
        assertEquals("\tError in input values", Emulator.menu(0));
    }

    @Test
    public void atmosphereInItsThreeLayers() throws Exception {
        open();
        // altitude (ft), temperature (R) and pressure (psf, within 1%) of the standard atmosphere's
        // troposphere, lower and upper stratosphere
        double[][] layers = {{20000, 447.5, 974.8}, {50000, 389.98, 242.2}, {100000, 419.0, 23.0}};
        Field altitude = CompressibleFlowCanvas.class.getDeclaredField("altitude");
        altitude.setAccessible(true);
        for (int i = 0; i < layers.length; i++) {
            // Setting altitude directly skips the form, and standardAtmosphere then recomputes
            // temperature and pressure from it.
            altitude.setDouble(flow, layers[i][0]);
            flow.standardAtmosphere();
            assertEquals(layers[i][1], field("temperature"), 0.5);
            assertEquals(layers[i][2], field("pressure"), layers[i][2] * 0.01);
        }
    }
}
