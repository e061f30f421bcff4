package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Start-menu items 0 and 1: the interpreter's screen, opened and typed into as a user does. */
public class CalculatorTest {

    @Before
    public void setUp() {
        Emulator.start();
    }

    /** Closes a result page, then leaves the screen with its Back key. */
    @After
    public void backToMenu() {
        // At most three Backs, so a screen that never returns fails the assert instead of looping.
        for (int i = 0; i < 3 && Emulator.current() != MathsCanvas.instance; i++) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        assertSame(MathsCanvas.instance, Emulator.current());
    }

    /** The text in the shared buffer, between its '\t' start and '\f' end. */
    static String text() {
        // substring(1) drops the leading tab; page() already stops before the form feed.
        return Emulator.page().substring(1);
    }

    /** Presses the left soft key (Calculate or Run) and waits for the page that shows the outcome. */
    static String submit() {
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof TextPageCanvas;
            }
        }));
        Emulator.settle();
        return text();
    }

    @Test
    public void basicCalculatorShowsTheValueAndBringsTheTextBack() {
        MainCanvas screen = (MainCanvas) Emulator.openTool(0);
        Emulator.type("2*(3+4)/5");
        // 2*(3+4)/5 = 14/5 = 2.8. The page shows the input, '\r', then "= 2.8".
        assertEquals("2*(3+4)/5\r= 2.8", submit());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertSame(screen, Emulator.current());
        // Back puts the typed text back into the shared buffer.
        assertEquals("2*(3+4)/5", text());
    }

    @Test
    public void programRunWritesTheValueAfterDisplayAssignment() {
        MainCanvas screen = (MainCanvas) Emulator.openTool(1);
        Emulator.type("a=3");
        Emulator.press(Emulator.FIRE);
        Emulator.type("b=a*2+1");
        Emulator.press(Emulator.FIRE);
        Emulator.type("b:=");
        // a = 3, b = 3*2+1 = 7. The value after ":=" is written as a double, "7.0".
        assertEquals("a=3\rb=a*2+1\rb:=7.0", submit());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertSame(screen, Emulator.current());
        assertEquals("a=3\rb=a*2+1\rb:=", text());
    }
}
