package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SeldeNor.Emulator;
import SeldeNor.TextPageCanvas;

import org.junit.After;
import org.junit.Test;

/** The Distillation tool (start menu item 5): McCabe-Thiele stages for constant relative volatility. */
public class DistillationTest {
    /** Form lines: 1 alpha, 2 xF, 3 q, 4 xD, 5 R, 6 xB, 7 E; menu rows: 0 calculate, 1 help, 2 back. */
    private Display2 column;

    private void open() {
        Emulator.start();
        column = (Display2) Emulator.openTool(5);
    }

    @After
    public void backToStartMenu() {
        // Nothing was opened, so there is nothing to close.
        if (column == null)
            return;
        // An open result dialog or help page is closed first, so the menu below reaches the tool's
        // Back row.
        if (Emulator.current() instanceof TextPageCanvas || column.editor.dialogOpen)
            Emulator.press(Emulator.RIGHT_SOFT);
        if (Emulator.current() instanceof Display2)
            Emulator.menu(2);
    }

    @Test
    public void exampleFromTheMenuStepsOffTheStages() {
        open();
        Emulator.menu(0);
        assertTrue(Emulator.current() instanceof Display2);
        assertTrue(column.editor.dialogOpen);
        assertEquals(5.93, column.stages, 0.005);
        // With an efficiency of 0.7 the real stages are 5.93 / 0.7 = 8.47.
        assertEquals(8.47, column.stages/0.7, 0.005);
        assertEquals(0.5, column.minReflux, 1e-9);

        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals("\t" + LocalizedStrings.summaryText, Emulator.menu(1));
        assertTrue(Emulator.current() instanceof TextPageCanvas);
    }

    @Test
    public void steppingWithAFeedOfQualityOneHalf() {
        open();
        // the q-line meets the equilibrium curve at (1/3, 2/3): R_min = (0.95 - 2/3)/(2/3 - 1/3);
        // the stages cross from the rectifying to the stripping line where the q-line meets them,
        // and the last one counts as a fraction
        Emulator.setLine(column.editor, 3, "0*5");
        Emulator.menu(0);
        // (0.95 - 0.6667) / (0.6667 - 0.3333) = 0.2833 / 0.3333 = 0.85.
        assertEquals(0.85, column.minReflux, 1e-9);
        assertEquals(6.72, column.stages, 0.005);
        // a larger reflux ratio needs fewer stages
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.setLine(column.editor, 5, "3");
        Emulator.menu(0);
        assertEquals(5.30, column.stages, 0.005);
    }

    @Test
    public void inputOutsideTheColumnsRangeShowsWhy() {
        open();
        Emulator.setLine(column.editor, 5, "0*4");
        // A reflux ratio of 0.4 is below the minimum of 0.50, and the page names that minimum.
        assertEquals("\t" + LocalizedStrings.minimumRefluxNames[0] + " 0.50", Emulator.menu(0));
        Emulator.press(Emulator.RIGHT_SOFT);
        // xB = 0.6 is above xF, which breaks the order of mole fractions.
        Emulator.setLine(column.editor, 6, "0*6");
        assertEquals("\tThe mole fractions must be 0 < Xb < Xf < Xd < 1", Emulator.menu(0));
    }
}
