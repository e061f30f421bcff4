package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The interpreter's rules, run as the program joins them: a program runs through
 * GameBootstrap.startGame/advanceScreen and AppFlags, one statement per repaint on the worker
 * thread (item 1), and an expression through FormulaParser and MathsCanvas.evaluate (item 0).
 */
public class InterpreterTest {

    @Before
    public void setUp() {
        Emulator.start();
    }

    @After
    public void backToMenu() {
        new CalculatorTest().backToMenu();
    }

    /** Opens the item, puts the text in its buffer, submits it and returns the page shown. */
    private static String run(int item, String text) {
        Emulator.openTool(item);
        // The text goes between a tab and a form feed, the framing the tools' buffer holds; the
        // form feed marks its end.
        String buffer = '\t' + text + '\f';
        // This overwrites only the first buffer.length() chars of Resources.source, so anything
        // left after the form feed is never read. The array must be at least that long.
        buffer.getChars(0, buffer.length(), Resources.source, 0);
        String page = CalculatorTest.submit();
        // Each run ends on the start menu, so the next openTool starts from the same place.
        new CalculatorTest().backToMenu();
        return page;
    }

    @Test
    public void statementsAndVariables() {
        // ';' separates statements, '"' starts a comment, a name takes a new value, name:= shows it.
        assertEquals("x=2;y=x+1;z=y*y\r\"note\ra=1\ra=a+1\rz:=9.0\ra:=2.0",
                run(1, "x=2;y=x+1;z=y*y\r\"note\ra=1\ra=a+1\rz:=\ra:="));
    }

    @Test
    public void ifElseRunsOneBranch() {
        assertEquals("a=3\rif(a>2){c=1}else{c=0}\rif(a!=3){d=1}else{d=0}\rc:=1.0\rd:=0.0",
                run(1, "a=3\rif(a>2){c=1}else{c=0}\rif(a!=3){d=1}else{d=0}\rc:=\rd:="));
    }

    @Test
    public void repeatUntilLoopsUntilTheConditionHolds() {
        // The loop runs five times: 1 + 2 + 3 + 4 + 5 = 15.
        assertTrue(run(1, "s=0\ri=0\rrepeat\ri=i+1\rs=s+i\runtil(i>=5)\rs:=").endsWith("\rs:=15.0"));
    }

    @Test
    public void userAndBuiltInFunctions() {
        // f(3) = 3^2 + 1 = 10, and sqrt(16) = 4, so g is 14.
        assertTrue(run(1, "f(x)=x^2+1\rg=f(3)+sqrt(16)\rg:=").endsWith("\rg:=14.0"));
    }

    @Test
    public void programErrorsShowTheInterpretersMessage() {
        assertEquals("Unexpected end", run(1, "b=2*(3+"));
        assertEquals("'until without repeat", run(1, "until(a>1)").trim());
        assertEquals("undefined name", run(1, "q=zz+1").trim());
    }

    @Test
    public void expressionPrecedenceAndBrackets() {
        // '^' groups to the right, '-' and '/' to the left; [x] is int, {x} is frac, |x| is abs.
        assertEquals("2^3^2-8/4/2+[3.7]*|-2|\r= 517.0", run(0, "2^3^2-8/4/2+[3.7]*|-2|"));
        // frac keeps the sign, so {-2.5} is -0.5 and 0.5 - (-0.5) = 1.0.
        assertEquals("frac(2.5)-{-2.5}\r= 1.0", run(0, "frac(2.5)-{-2.5}"));
    }

    @Test
    public void expressionErrorsShowTheParsersMessage() {
        assertEquals("Unexpected end", run(0, "2*(3+"));
        assertEquals("')' expected", run(0, "2*(3"));
        assertEquals("Math error", run(0, "sqrt(-1)"));
    }

    @Test
    public void stopEndsARunAndBringsTheTextBack() {
        MainCanvas screen = (MainCanvas) Emulator.openTool(1);
        Emulator.type("i=0");
        Emulator.press(Emulator.FIRE);
        Emulator.type("repeat");
        Emulator.press(Emulator.FIRE);
        Emulator.type("i=i+1;i:=");
        Emulator.press(Emulator.FIRE);
        Emulator.type("until(i<0)");
        Emulator.press(Emulator.LEFT_SOFT);
        // The licence code's hidden run comes first; then the typed program runs in the buffer.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Index 0 holds the tab, so index 1 is the first typed character.
                return MathsCanvas.loading && Resources.source[1] == 'i';
            }
        }));
        // Stop is pressed while the loop runs; until(i<0) never holds, so only Stop can end it.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.settle();
        assertFalse(MathsCanvas.loading);
        assertSame(screen, Emulator.current());
        assertEquals("i=0\rrepeat\ri=i+1;i:=\runtil(i<0)", CalculatorTest.text());
    }
}
