/*
 * Opens Options, Activate from the start menu and checks it end to end: the serial is shown, a
 * code typed by phone keys or by the touch keypad is edited at the caret, and submitting it runs
 * the licence check and returns to the start menu. The setup reaches the start menu before each
 * test. The teardown leaves Activate if it is still shown, and turns the keypad back off with the
 * "without touchscreen" answer, so the next test starts in key mode.
 */
package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Options, Activate: the serial, the one-line input by keys or keypad, and the check it submits to. */
public class ActivationTest {

    @Before
    public void openActivation() {
        Emulator.start();
        ShellTest.home();
    }

    @After
    public void backToStartMenu() {
        if (Resources.activationShown) {
            Emulator.press(Emulator.LEFT_SOFT);
        }
        if (Resources.keypadOn) {
            Emulator.options(3, 1);
        }
    }

    /** Submits the line with Fire or the keypad's Enter; waits until the check has run and the menu is back. */
    static void submit(boolean keypad) {
        // Cleared first, so the later assertion proves the check ran for this submit and not an
        // earlier one.
        MathsCanvas.finished = false;
        if (keypad) {
            key(9);
        } else {
            Emulator.press(Emulator.FIRE);
        }
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !MathsCanvas.loading && !Resources.activationShown && Emulator.current() == MathsCanvas.instance;
            }
        }));
        Emulator.settle();
        assertTrue(MathsCanvas.finished);
        // A rejected code leaves solved false.
        assertFalse(MathsCanvas.solved);
    }

    /** The licence clauses each tool's demo check starts with, evaluated as the tools do. */
    static boolean demoMode() {
        // All three clauses must hold, so demo mode needs the profile, the platform name and the
        // expiry value all to fail to match.
        return !Resources.registeredProfile.equals(ProfileStorage.loadProfile())
                && !Resources.platformName.equals(System.getProperty("microedition.platform"))
                && (int) Double.parseDouble(Resources.expiryValue) != Integer.parseInt(Resources.expiryCheck);
    }

    @Test
    public void wrongCodeRunsTheCheckAndTheAppStaysInDemoMode() {
        Emulator.options(0, -1);
        assertTrue(Resources.activationShown);
        String serial = Resources.serialCode;
        assertEquals(8, serial.length());
        Emulator.type("12345");
        assertEquals("12345", CalculatorTest.text());
        submit(false);
        // The submitted line is kept as the expiry check, so demo mode now compares against 12345.
        assertEquals("12345", Resources.expiryCheck);
        assertTrue(demoMode());
        assertEquals(serial, Resources.serialCode);
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(4, Resources.menuId);
        Emulator.press(Emulator.RIGHT_SOFT);
    }

    @Test
    public void emptyEntryIsRefused() {
        Emulator.options(0, -1);
        submit(false);
        assertEquals("", Resources.expiryCheck);
        assertTrue(demoMode());
    }

    @Test
    public void keysInsertMoveAndDeleteAtTheCaretAndScrollALongLine() {
        Emulator.options(0, -1);
        Emulator.type("12345");
        // The caret goes from 5 to 3, so the 9 is inserted at index 3, giving 123945.
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.type("9");
        assertEquals("123945", CalculatorTest.text());
        // The right soft key deletes the character before the caret, here the 9 just typed.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals("12345", CalculatorTest.text());
        // Eight Lefts stop at index 0, where the right soft key deletes nothing.
        Emulator.press(Emulator.LEFT, 8);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(0, Resources.caretIndex);
        assertEquals("12345", CalculatorTest.text());
        Emulator.press(Emulator.RIGHT, 8);
        assertEquals(5, Resources.caretIndex);
        // With 5 + 40 = 45 characters the line scrolls, so its start lies left of the margin while
        // the caret stays inside the line.
        Emulator.type("0123456789012345678901234567890123456789");
        assertEquals(45, CalculatorTest.text().length());
        assertTrue(Resources.lineOffsets[0] < Resources.leftMargin);
        assertTrue(Resources.cursorX > Resources.leftMargin && Resources.cursorX <= Resources.lineRight);
        Emulator.press(Emulator.LEFT_SOFT);
        assertFalse(Resources.activationShown);
        assertSame(MathsCanvas.instance, Emulator.current());
    }

    /** A key of the 5x4 keypad: 0..3 type 1, 2, Up, 3; 4 Del; 6 Left; 9 Enter. */
    private static void key(int k) {
        // Index k is column k % 5 and row k / 5, and the tap lands at the key's centre; for
        // example 9 is column 4, row 1.
        Emulator.tap(Resources.keypadLeft + k % 5 * Resources.keyWidth + Resources.keyWidth / 2,
                Resources.keypadY + k / 5 * Resources.keyHeight + Resources.keyHeight / 2);
    }

    @Test
    public void touchKeypadTypesMovesDeletesAndSubmits() {
        Emulator.options(3, 0);
        Emulator.options(0, -1);
        assertTrue(Resources.keypadDrawn);
        key(0);
        key(1);
        key(3);
        assertEquals("123", CalculatorTest.text());
        // Left puts the caret before 3, and Del removes the 2, leaving 13.
        key(6);
        key(4);
        assertEquals("13", CalculatorTest.text());
        submit(true);
        assertTrue(demoMode());
    }
}
