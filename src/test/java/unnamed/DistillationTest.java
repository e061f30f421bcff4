package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SeldeNor.Emulator;
import SeldeNor.Resources;
import SeldeNor.TextPageCanvas;

import org.junit.After;
import org.junit.Test;

/** The Distillation tool (start menu item 5): McCabe-Thiele stages for constant relative volatility. */
public class DistillationTest {
    private Display2 column;

    private void open() {
        Emulator.start();
        column = (Display2) Emulator.openTool(5);
    }

    /** Replaces the text of an editor line (1 alpha, 2 xF, 3 q, 4 xD, 5 R, 6 xB, 7 E). */
    private void setLine(int line, String text) {
        for (int i = 0; i < 8; i++)
            Emulator.press(Emulator.UP);
        for (int i = 1; i < line; i++)
            Emulator.press(Emulator.DOWN);
        int length = column.editor.getLineText(line).length();
        for (int i = 0; i < length; i++)
            Emulator.press(Emulator.RIGHT);
        for (int i = 0; i < length; i++)
            Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.type(text);
        assertEquals(text.replace('*', Resources.starChar), column.editor.getLineText(line));
    }

    /** Picks a row of the tool's menu (0 calculate, 1 help, 2 back) and returns the shared page text. */
    private static String pick(int row) {
        Emulator.press(Emulator.LEFT_SOFT);
        for (int i = 0; i < row; i++)
            Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        String text = new String(Resources.source);
        return text.substring(0, text.indexOf('\f') + 1);
    }

    @After
    public void backToStartMenu() {
        if (column == null)
            return;
        if (Emulator.current() instanceof TextPageCanvas || column.editor.dialogOpen)
            Emulator.press(Emulator.RIGHT_SOFT);
        if (Emulator.current() instanceof Display2)
            pick(2);
    }

    @Test
    public void exampleFromTheMenuStepsOffTheStages() {
        open();
        pick(0);
        assertTrue(Emulator.current() instanceof Display2);
        assertTrue(column.editor.dialogOpen);
        assertEquals(5.93, column.stages, 0.005);
        assertEquals(8.47, column.stages/0.7, 0.005);
        assertEquals(0.5, column.minReflux, 1e-9);

        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals("\t" + LocalizedStrings.summaryText + "\f", pick(1));
        assertTrue(Emulator.current() instanceof TextPageCanvas);
    }

    @Test
    public void steppingWithAFeedOfQualityOneHalf() {
        open();
        // the q-line meets the equilibrium curve at (1/3, 2/3): R_min = (0.95 - 2/3)/(2/3 - 1/3);
        // the stages cross from the rectifying to the stripping line where the q-line meets them,
        // and the last one counts as a fraction
        setLine(3, "0*5");
        pick(0);
        assertEquals(0.85, column.minReflux, 1e-9);
        assertEquals(6.72, column.stages, 0.005);
        // a larger reflux ratio needs fewer stages
        Emulator.press(Emulator.RIGHT_SOFT);
        setLine(5, "3");
        pick(0);
        assertEquals(5.30, column.stages, 0.005);
    }

    @Test
    public void inputOutsideTheColumnsRangeShowsWhy() {
        open();
        setLine(5, "0*4");
        assertEquals("\t" + LocalizedStrings.minimumRefluxNames[0] + " 0.50\f", pick(0));
        Emulator.press(Emulator.RIGHT_SOFT);
        setLine(6, "0*6");
        assertEquals("\tThe mole fractions must be 0 < Xb < Xf < Xd < 1\f", pick(0));
    }
}
