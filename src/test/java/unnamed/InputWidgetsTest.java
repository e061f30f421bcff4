package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import SeldeNor.Emulator;
import SeldeNor.MathsCanvas;
import SeldeNor.Resources;
import SeldeNor.TextPageCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The shared input widgets as the tools use them: the form editor (EditorScreen, in Titration and
 * Gas), its popup menu (ListPanel), the free-text editor (TextEditor, in Kinetics) and the one-line
 * editor over the periodic table (GridEditorScreen, in Equilibria).
 */
public class InputWidgetsTest {
    @Before
    public void start() {
        Emulator.start();
    }

    /** Leaves a page or an open menu, picks the tool menu's last row and puts the keypad setting back. */
    @After
    public void backToMenu() {
        if (Emulator.current() instanceof TextPageCanvas || ListPanel.enabled) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        if (Emulator.current() != MathsCanvas.instance) {
            // The last row of the tool menu is always Back.
            Emulator.menu(ListPanel.rows.length - 1);
        }
        assertTrue(Emulator.current() == MathsCanvas.instance);
        // The keypad setting is stored, so it is turned off again for later tests.
        if (Resources.keypadOn) {
            touchscreen(false);
        }
    }

    /** Start menu, Options, Configuration, then "With" or "Without touchscreen". */
    private static void touchscreen(boolean on) {
        Emulator.options(3, on ? 0 : 1);
        assertEquals(on, Resources.keypadOn);
    }

    /** Taps the middle of key i of an editor's 5-column key grid. */
    private static void tapKey(EditorScreen editor, int i) {
        // Key i sits in column i % 5 and row i / 5; the tap goes to the centre of that cell.
        Emulator.tap(editor.marginX + i % 5 * editor.cellWidth + editor.cellWidth / 2,
                editor.gridTop + i / 5 * editor.cellHeight + editor.cellHeight / 2);
    }

    private static int pixel(int x, int y) {
        // Pixels are row-major, 240 to a row. The mask drops the alpha byte.
        return Emulator.pixels()[y * 240 + x] & 0xFFFFFF;
    }

    /** Counts the black pixels of the first text row between x0 and x1. */
    private static int ink(int x0, int x1) {
        int[] screen = Emulator.pixels();
        int ink = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = 0; y < EditorScreen.smallFont.getHeight(); y++) {
                // Only pure black counts as ink.
                ink += (screen[y * 240 + x] & 0xFFFFFF) == 0 ? 1 : 0;
            }
        }
        return ink;
    }

    /** Insert and delete keep to the caret's line; the caret keeps a column per line; Down enters the key grid. */
    @Test
    public void formEditorKeysEditLinesAndTheKeyGrid() {
        EditorScreen editor = ((TitrationCanvas) Emulator.openTool(2)).state;
        Emulator.type("5");
        // The caret starts at the line start, so the 5 goes before "1.0".
        assertEquals("51.0", editor.getLineText(1));
        Emulator.press(Emulator.DOWN);
        Emulator.type("7");
        // Left stops at the line start; it does not cross to the line above.
        Emulator.press(Emulator.LEFT, 2);
        Emulator.type("9");
        assertEquals("9713", editor.getLineText(2));
        // Up returns to line 1 at its own column, after the 5.
        Emulator.press(Emulator.UP);
        Emulator.type("2");
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals("51.0", editor.getLineText(1));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.CLEAR, 2); // the 9, then nothing at the line start
        assertEquals("713", editor.getLineText(2));
        // Down from the last line selects key 0; Right and Down move to key 6; Fire types it.
        Emulator.press(Emulator.DOWN, 8);
        Emulator.press(Emulator.RIGHT);
        // Down moves one key row, five keys on, from key 1 to key 6.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("64.744", editor.getLineText(9));
        assertEquals("20", editor.getLineText(3));
    }

    /** A tap on a line places the caret; the key grid types, deletes and moves the caret by taps. */
    @Test
    public void formEditorTapsOnLinesAndKeys() {
        EditorScreen editor = ((GasCanvas) Emulator.openTool(8)).inputs;
        // A text line takes the font height plus maxDepth.
        int row = EditorScreen.smallFont.getHeight() + editor.maxDepth;
        Emulator.tap(200, editor.phase + 3 * row + 4); // T2, an empty line
        tapKey(editor, 2);
        tapKey(editor, 5);
        tapKey(editor, 1);
        tapKey(editor, 16); // Left
        // Left moves before the 1, and Del removes the 5 before it, leaving 21.
        tapKey(editor, 19); // Del
        assertEquals("21", editor.getLineText(4));
        tapKey(editor, 12); // Up, to the start of T1
        tapKey(editor, 9);
        tapKey(editor, 17); // Down, back after the 2
        tapKey(editor, 10);
        assertEquals("9100", editor.getLineText(3));
        assertEquals("2.1", editor.getLineText(4));
        // The pixel rows below the last key row belong to that row: key 15 types ','.
        Emulator.tap(editor.marginX + editor.cellWidth / 2, editor.keyAreaBottom);
        assertEquals("2.,1", editor.getLineText(4));
    }

    /** The menu opens, moves and closes by keys without touching the text, and by taps on its labels and rows. */
    @Test
    public void menuOpensMovesPicksAndClosesByKeysAndTaps() {
        EditorScreen editor = ((TitrationCanvas) Emulator.openTool(2)).state;
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue(ListPanel.enabled);
        Emulator.press(Emulator.DOWN, 2);
        Emulator.press(Emulator.UP);
        assertEquals(1, ListPanel.selectedIndex);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(ListPanel.enabled);
        assertEquals("1.0", editor.getLineText(1));
        // The soft-key labels sit in the bottom row: a tap on the left one opens the menu, on the
        // right one closes it.
        int bottom = ScreenSize.height - 3;
        Emulator.tap(5, bottom);
        assertTrue(ListPanel.enabled);
        Emulator.tap(ScreenSize.width - 5, bottom);
        assertFalse(ListPanel.enabled);
        Emulator.tap(5, bottom);
        // The rows share the height between listTop and the label row.
        int rowHeight = (ScreenSize.height - EditorScreen.smallFont.getHeight() - ListPanel.listTop) / ListPanel.rowCount;
        Emulator.tap(20, ListPanel.listTop + rowHeight + rowHeight / 2); // Help
        assertTrue(Emulator.current() instanceof TextPageCanvas);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.current() instanceof TitrationCanvas);
        assertFalse(ListPanel.enabled);
        assertEquals("1.0", editor.getLineText(1));
        // A tap on the line between two rows picks the lower one, here "Back to menu".
        Emulator.tap(5, bottom);
        // This point is on the border of rows 2 and 3 and picks row 3.
        Emulator.tap(20, ListPanel.listTop + 3 * rowHeight);
        assertTrue(Emulator.current() == MathsCanvas.instance);
    }

    /**
     * Multi-tap letters (a key cycles through its group, a second key or an arrow commits), '#' and
     * '*', Fire splits a line, Clear at a line start joins it, Left at a line start goes up.
     */
    @Test
    public void freeTextEditorMultiTapAndLines() {
        final TextEditor editor = ((SimCanvas) Emulator.openTool(9)).model;
        Emulator.Condition committed = new Emulator.Condition() {
            public boolean holds() {
                // Zero means no multi-tap character is pending.
                return editor.multiTapState == 0;
            }
        };
        // Three presses of 2 cycle through 2, a and b, leaving b.
        Emulator.type(editor, "222"); // 2, a, b
        Emulator.type("3");
        Emulator.press(Emulator.LEFT); // commits the 3 before the timer does
        Emulator.waitFor(committed);
        try {
            // The timer started by the 3 fires after it was committed, and it must not change the
            // text.
            Thread.sleep(1200); // the timer of the 3 fires after its commit
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        Emulator.type(editor, "44"); // 4, g
        assertEquals("bg3x1=100,x1'=-y1*x1+y2*x2", editor.getLineText(1));
        // Fire splits the line at the caret, after "bg".
        Emulator.press(Emulator.FIRE);
        assertEquals("bg", editor.getLineText(1));
        assertEquals("3x1=100,x1'=-y1*x1+y2*x2", editor.getLineText(2));
        Emulator.press(Emulator.CLEAR);
        assertEquals("bg3x1=100,x1'=-y1*x1+y2*x2", editor.getLineText(1));
        assertEquals("x2=0,x2'=y1*x1-y2*x2", editor.getLineText(2));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.LEFT, 3);
        Emulator.type(editor, "#*1");
        // getText joins the lines with '\n'.
        assertTrue(editor.getText().startsWith("bg3x1=100, x1'=-y1*x1+y2*x2= 1\nx2=0, x2'="));
    }

    /** Line breaks past the bottom row scroll the text up; Up from the top row scrolls it back. */
    @Test
    public void freeTextEditorScrollsALongText() {
        TextEditor editor = ((SimCanvas) Emulator.openTool(9)).model;
        Emulator.press(Emulator.RIGHT, 7);
        Emulator.press(Emulator.FIRE, 24);
        // After 24 breaks the first text row shows no ink at its left: the text has scrolled up.
        assertEquals(0, ink(0, 60));
        Emulator.press(Emulator.UP, 24);
        assertTrue(ink(0, 60) > 0);
        assertEquals("x1=100,", editor.getLineText(1));
        assertEquals("x1'=-y1*x1+y2*x2", editor.getLineText(25));
    }

    /**
     * With the touchscreen configuration the text area spans the screen up to the scroll bar, typing past
     * its edge pans the view without an error in paint, and the Enter key of the key grid splits the line.
     */
    @Test
    public void freeTextEditorWithTheTouchKeypad() {
        touchscreen(true);
        TextEditor editor = ((SimCanvas) Emulator.openTool(9)).model;
        Emulator.press(Emulator.RIGHT, 24);
        Emulator.type("bcef");
        // Ink this close to the right edge shows the text area spans the screen up to the scroll
        // bar.
        assertTrue(ink(165, ScreenSize.width - 16) > 0);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // An exception in paint would be printed to System.err, so it is captured here.
        System.setErr(new PrintStream(log, true));
        try {
            Emulator.type("ghiwxyz");
        } finally {
            System.setErr(err);
        }
        assertEquals("", log.toString());
        // The view has panned, but by less than one width.
        assertTrue(editor.scrollX < editor.width);
        assertEquals("x1=100,x1'=-y1*x1+y2*x2bcefghiwxyz", editor.getLineText(1));
        Emulator.press(Emulator.LEFT, 4);
        // Key 17 is Enter and splits the line at the caret, four characters from the end.
        tapKey(editor, 17); // Enter
        assertEquals("x1=100,x1'=-y1*x1+y2*x2bcefghi", editor.getLineText(1));
        assertEquals("wxyz", editor.getLineText(2));
    }

    /** A tap on the input line places the caret; closing the menu paints the table again. */
    @Test
    public void periodicTableEditorCaretTapAndMenuClose() {
        GridEditorScreen editor = ((EquationCanvas) Emulator.openTool(4)).editor;
        // Half a font height down is inside the one input line.
        int line = CalculatorCanvas.smallFont.getHeight() / 2;
        // A tap near the right edge puts the caret after the last character.
        Emulator.tap(ScreenSize.width - 5, line);
        Emulator.type("2");
        assertEquals("CH4+O2=CO2+H2O2", editor.getEntry(1));
        // This is one pixel past the width of "CH4", measured from editor.width, so the caret
        // lands after "CH4".
        Emulator.tap(editor.width + CalculatorCanvas.smallFont.stringWidth("CH4") + 1, line);
        Emulator.type("3");
        assertEquals("CH43+O2=CO2+H2O2", editor.getEntry(1));
        // The H cell is sampled before the menu opens.
        int h = pixel(30, CalculatorCanvas.smallFont.getHeight() + 8); // the H cell
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(ListPanel.enabled);
        assertEquals(0xFFCCFF, h);
        // The same colour after the menu closes shows that the table was painted again.
        assertEquals(h, pixel(30, CalculatorCanvas.smallFont.getHeight() + 8));
    }
}
