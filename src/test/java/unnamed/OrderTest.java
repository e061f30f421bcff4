package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import SeldeNor.DemoMessages;
import SeldeNor.Emulator;
import SeldeNor.MathsCanvas;
import SeldeNor.TextPageCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Order tool (menu item 10, MainCanvas2): C, ln C and 1/C against time with a fitted line. */
public class OrderTest {
    private MainCanvas2 screen;
    private CurvePlot plot;

    @Before
    public void open() throws Exception {
        Emulator.start();
        screen = (MainCanvas2) Emulator.openTool(10);
        // Reads the private field "plot" so the tests can inspect the points and the fitted line
        // after drawing.
        Field field = MainCanvas2.class.getDeclaredField("plot");
        field.setAccessible(true);
        plot = (CurvePlot) field.get(screen);
    }

    /** Back from a page or a plot, then the menu's "Back to menu" row. */
    @After
    public void backToMenu() {
        // One RIGHT_SOFT closes either a page or a plot.
        if (Emulator.current() instanceof TextPageCanvas || screen.screenData.dialogOpen) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        Emulator.menu(3);
        assertTrue(Emulator.current() == MathsCanvas.instance);
    }

    /** Plots a menu row, closes the plot and returns the fitted slope. */
    private double plotSlope(int row) {
        Emulator.menu(row);
        assertTrue(screen.screenData.dialogOpen);
        Emulator.press(Emulator.RIGHT_SOFT);
        PointSeries line = plot.fitLine;
        // The slope comes from the fitted line's two end points, which must differ in x.
        return (line.getY(1) - line.getY(0)) / (line.getX(1) - line.getX(0));
    }

    /** The largest distance of a point from the fitted line. */
    private double scatter() {
        double slope = (plot.fitLine.getY(1) - plot.fitLine.getY(0)) / (plot.fitLine.getX(1) - plot.fitLine.getX(0));
        double most = 0;
        for (int i = 0; i < plot.points.count(); i++) {
            // The line's value at each point's time.
            double y = plot.fitLine.getY(0) + slope * (plot.points.getX(i) - plot.fitLine.getX(0));
            most = Math.max(most, Math.abs(plot.points.getY(i) - y));
        }
        return most;
    }

    /** The example is second order: only 1/C against time is straight, with slope k = 1/3. */
    @Test
    public void oneOverCOfTheExampleIsStraight() {
        // Rows 0, 1 and 2 plot C, ln C and 1/C.
        plotSlope(0);
        assertTrue(scatter() > 1);
        plotSlope(1);
        assertTrue(scatter() > 0.1);
        assertEquals(1 / 3.0, plotSlope(2), 1e-3);
        // The example has four rows.
        assertEquals(4, plot.points.count());
        assertTrue(scatter() < 0.01);
    }

    /** Added rows join the fit; a row with C = 0 is kept only for C, one with C < 0 for none. */
    @Test
    public void addedRowsAreFittedAndRowsWithoutPositiveCAreSkipped() {
        Emulator.press(Emulator.DOWN, 4);
        // Row 4 is the first row after the four example rows.
        Emulator.type(screen.screenData, "4*01171"); // 4 0.71
        Emulator.press(Emulator.FIRE);
        Emulator.type(screen.screenData, "5*0");
        Emulator.press(Emulator.FIRE);
        Emulator.type(screen.screenData, "6*1111112"); // 6 -2
        // Typed rows keep the single space they were entered with.
        assertEquals("0  10.0\n1  2.31\n2  1.30\n3  0.91\n4 0.71\n5 0\n6 -2", screen.screenData.getText());
        plotSlope(0);
        // For C: the four example rows plus 0.71 and 0. The row with -2 is dropped.
        assertEquals(6, plot.points.count());
        plotSlope(1);
        assertEquals(Math.log(0.71), plot.points.getY(4), 1e-12);
        // ln C also drops the row with C = 0.
        assertEquals(5, plot.points.count());
        assertEquals(0.3283, plotSlope(2), 1e-4);
        assertEquals(5, plot.points.count());
        // The rounded axis reaches past the last point (1/0.71), so that point is drawn.
        assertTrue(plot.chartView.getYAxis().getMaxValue() > 1 / 0.71);
    }

    /** The first row passes the same check as the others, so a C of 0 there leaves 1/C finite. */
    @Test(timeout = 60000)
    public void firstRowWithoutPositiveCIsSkippedToo() {
        String rows = "\t0  0\r1  2.31\r2  1.30\f";
        // Writes rows straight into the buffer: tab first, rows split by \r, \f at the end. This
        // skips the editor and the demo check.
        rows.getChars(0, rows.length(), screen.screenData.charBuffer, 0);
        // Mode 2 is 1/C, the same as menu row 2.
        screen.plotMode = 2;
        assertTrue(plot.plotData(Image.createImage(240, 320).getGraphics(), screen.screenData, screen));
        // The first row, with C = 0, is dropped, and the remaining two are plotted.
        assertEquals(2, plot.points.count());
        assertEquals(1 / 2.31, plot.points.getY(0), 1e-12);
    }

    @Test
    public void rowWithoutTwoNumbersShowsTheErrorPage() {
        Emulator.press(Emulator.DOWN, 4);
        Emulator.type(screen.screenData, "5");
        assertEquals("\tIncorrect number of entries.", Emulator.menu(2));
    }

    @Test
    public void changedExampleRowShowsTheDemoPage() {
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT, 7);
        Emulator.press(Emulator.CLEAR);
        Emulator.type(screen.screenData, "9"); // 1  2.39
        assertEquals("\t" + DemoMessages.getDemoMessage(), Emulator.menu(2) + "\f");
    }

    /** Two points give the line through them; points at one time give a vertical line there. */
    @Test
    public void fitOfTwoPointsAndOfOneTime() {
        CurvePlot fit = new CurvePlot(true);
        fit.chartView.getXAxis().setMinValue(0);
        fit.chartView.getXAxis().setMaxValue(4);
        // fitLine needs two points for drawFit to overwrite.
        fit.fitLine.addPoint(0, 0);
        fit.fitLine.addPoint(0, 0);
        fit.points.addPoint(1, 3);
        fit.points.addPoint(3, 7);
        fit.drawFit(Image.createImage(240, 320).getGraphics(), screen.screenData);
        // The line through (1, 3) and (3, 7) is y = 2x + 1, taken to the axis ends 0 and 4: y = 1
        // and 9.
        assertEquals(1, fit.fitLine.getY(0), 1e-12);
        assertEquals(9, fit.fitLine.getY(1), 1e-12);
        fit.points.clear();
        fit.points.addPoint(2, 1);
        fit.points.addPoint(2, 5);
        fit.points.addPoint(2, 3);
        fit.drawFit(Image.createImage(240, 320).getGraphics(), screen.screenData);
        // With every point at one time, both ends sit at that x.
        assertEquals(2, fit.fitLine.getX(0), 0);
        assertEquals(2, fit.fitLine.getX(1), 0);
    }
}
