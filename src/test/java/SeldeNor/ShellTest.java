/*
 * Drives the start menu through Emulator key presses and taps, then checks the static state those
 * inputs change: the selected item and grid page, the chosen language, the touchscreen setting and
 * the restart after Exit. Language and touchscreen choices are read back from their record stores
 * to show that each choice is kept. Every test shares the same statics, so setUp and
 * backToStartMenu both return to item 0, and backToStartMenu also switches back to English.
 * Because of that, the tests do not depend on the order they run in.
 */
package SeldeNor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import unnamed.EquationCanvas;
import unnamed.TitrationCanvas;

/** The start menu and its Options popup: language, help, configuration; and Exit. */
public class ShellTest {

    @Before
    public void setUp() {
        Emulator.start();
        home();
    }

    /** Back on the start menu, in English. */
    @After
    public void backToStartMenu() {
        // Back is pressed first so that the language reset and home() run on the start menu, not
        // on a text page.
        if (Emulator.current() instanceof TextPageCanvas) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        // Index 0 is English: options(1, 0) brings back the "Calculator" title in the language
        // test.
        if (MathsCanvas.selectedIndex != 0) {
            Emulator.options(1, 0);
        }
        home();
    }

    /** Selects the first item with the keys (a touch scroll leaves the selection where it was). */
    static void home() {
        // The loop stops once page * 2 + selectedSlot reaches 0, or after twelve presses. The cap
        // keeps a selection that never reaches 0 from hanging teardown.
        Emulator.press(Emulator.RIGHT);
        for (int i = 0; i < 12 && MenuState2.page * 2 + Resources.selectedSlot > 0; i++) {
            Emulator.press(Emulator.LEFT);
        }
    }

    /** Waits up to ten seconds without asking for paints: the host may be between two MIDlets. */
    static boolean await(Emulator.Condition condition) {
        // Two hundred waits of 50 ms give the ten seconds; an interrupt is re-flagged rather than
        // swallowed.
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more, so one that becomes true during the last sleep still
        // passes.
        return condition.holds();
    }

    static void waitForStartMenu() {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Identity with MathsCanvas.instance, not just its type, proves that the start
                // menu itself is shown again.
                return Emulator.current() == MathsCanvas.instance;
            }
        }));
        Emulator.settle();
    }

    @Test
    public void startMenuOpensAToolAndItsLastMenuRowComesBack() {
        assertEquals("Titration", MenuState2.titles[2]);
        assertTrue(Emulator.openTool(2) instanceof TitrationCanvas);
        Emulator.menu(6);
        waitForStartMenu();
        // Row 6 of Titration's menu returns, and the start menu still selects Titration's item
        // with its menu closed.
        assertEquals(2, MenuState2.selection);
        assertFalse(Resources.menuOpen);
    }

    @Test
    public void arrowKeysMoveARowOrAnItemAndScrollTheGrid() {
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.LEFT);
        // Up and Left at item 0 leave it there, and nothing lies above to scroll to.
        assertEquals(0, MenuState2.selection);
        assertEquals(0, MathsCanvas.canScrollUp);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        // Down adds two and Right adds one: 0 + 2 + 1 = 3.
        assertEquals(3, MenuState2.selection);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        assertEquals(7, MenuState2.selection);
        // Two Downs give 3 + 4 = 7, which scrolls the grid to page 1.
        assertEquals(1, MenuState2.page);
        Emulator.press(Emulator.RIGHT, 5);
        assertEquals(11, MenuState2.selection);
        assertEquals(3, MenuState2.page);
        assertEquals(0, MathsCanvas.canScrollDown);
        Emulator.press(Emulator.DOWN);
        // Down from 11, the last item, has nowhere to go.
        assertEquals(11, MenuState2.selection);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.LEFT);
        // Up then Left from 11: 11 - 2 - 1 = 8.
        assertEquals(8, MenuState2.selection);
        // Two steps down from the last row's left item would pass the end: it moves one.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        assertEquals(11, MenuState2.selection);
    }

    @Test
    public void touchOnTheArrowsScrollsAndATapOpensTheToolUnderIt() {
        // This x is the centre of the arrow image at the right edge of the 240-pixel screen.
        int x = 240 - TextInputMIDlet.ArrowD.getWidth() / 2;
        Emulator.tap(x, MathsCanvas.listBottom - 4);
        Emulator.tap(x, MathsCanvas.listBottom - 4);
        assertEquals(2, MenuState2.page);
        // On page 2 the top-left cell is item 2 * 2 = 4, Equilibria.
        Emulator.tap(20, Resources.gridTop + 20);
        assertTrue(Emulator.current() instanceof EquationCanvas);
        Emulator.menu(6);
        waitForStartMenu();
        assertEquals(4, MenuState2.selection);
        // A tap on the upper arrow scrolls back one page.
        Emulator.tap(x, Resources.gridTop + 4);
        assertEquals(1, MenuState2.page);
    }

    @Test
    public void languageDeutschIsKeptInItsStoreAndEnglishComesBack() {
        Emulator.options(1, 2);
        assertEquals(2, MathsCanvas.selectedIndex);
        assertEquals("Rechner", MenuState2.titles[0]);
        assertEquals("Gleichgewichte", MenuState2.titles[4]);
        // Each value is overwritten before loadScore, so the assert can only pass if the store
        // holds the choice.
        MathsCanvas.selectedIndex = 0;
        RecordStorage.loadScore();
        RecordStorage.closeStore();
        assertEquals(2, MathsCanvas.selectedIndex);
        Emulator.options(1, 0);
        assertEquals("Calculator", MenuState2.titles[0]);
        MathsCanvas.selectedIndex = 2;
        RecordStorage.loadScore();
        RecordStorage.closeStore();
        assertEquals(0, MathsCanvas.selectedIndex);
    }

    @Test
    public void configurationIsKeptInItsStoreAndDecidesTheKeypad() {
        Emulator.options(3, 0);
        assertTrue(Resources.keypadOn);
        // The touchscreen choice is stored as the text "yes" or "no", which loadState reads back
        // into formulaText.
        Resources.formulaText = "";
        SaveStore.loadState();
        SaveStore.closeStore();
        assertEquals("yes", Resources.formulaText);
        Emulator.options(0, -1);
        // Menu row 0 shows the activation screen, which draws the keypad only with the touchscreen
        // setting on.
        assertTrue(Resources.activationShown && Resources.keypadDrawn);
        Emulator.press(Emulator.LEFT_SOFT);
        // The touch path: Options, its bottom row, then "Without touchscreen".
        Emulator.tap(5, 315);
        Emulator.tap(20, MathsCanvas.listBottom - 6);
        assertTrue(MathsCanvas.keypadMenu);
        // One font height plus padding below menuTop lands on the second row, "Without
        // touchscreen".
        Emulator.tap(20, Resources.menuTop + MathsCanvas.font.getHeight() + Resources.padding + 4);
        assertFalse(Resources.keypadOn);
        SaveStore.loadState();
        SaveStore.closeStore();
        assertEquals("no", Resources.formulaText);
        Emulator.options(0, -1);
        assertTrue(Resources.activationShown);
        assertFalse(Resources.keypadDrawn);
        Emulator.press(Emulator.LEFT_SOFT);
    }

    @Test
    public void helpOpensInTheChosenLanguageScrollsAndGoesBack() {
        Emulator.options(1, 1);
        Emulator.options(2, -1);
        assertTrue(Emulator.current() instanceof TextPageCanvas);
        String help = Resources.formulas[1];
        // The help page reads its text from Resources.source, which ends with '\f'.
        assertEquals(help + '\f', new String(Resources.source, 0, help.length() + 1));
        int[] top = Emulator.pixels();
        Emulator.press(Emulator.DOWN);
        assertFalse(Arrays.equals(top, Emulator.pixels()));
        Emulator.press(Emulator.UP);
        // Up after Down restores the exact pixels, so scrolling moves back to the same top.
        assertArrayEquals(top, Emulator.pixels());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertSame(MathsCanvas.instance, Emulator.current());
        Emulator.options(1, 0);
    }

    /** Exit ends the MIDlet; started again by the host, it keeps its serial, language and touch setting. */
    @Test
    public void exitEndsTheMidletAndARestartKeepsItsChoices() {
        // German is chosen before exit, so the restart can show that the language was kept.
        Emulator.options(1, 2);
        String serial = Resources.serialCode;
        final MathsCanvas before = MathsCanvas.instance;
        // Pressed only: the MIDlet may be gone before a release could reach it.
        Emulator.display().keyPressed(Emulator.RIGHT_SOFT);
        // The first wait only needs some other MIDlet to be running and displaying, proving that
        // this one has ended.
        assertTrue(await(new Emulator.Condition() {
            public boolean holds() {
                MIDlet running = MIDletBridge.getCurrentMIDlet();
                return running != null && !(running instanceof TextInputMIDlet) && MIDletBridge.getMIDletAccess() != null
                        && Emulator.display() != null && Emulator.current() != null;
            }
        }));
        assertNotSame(before, Emulator.current());
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        assertTrue(await(new Emulator.Condition() {
            public boolean holds() {
                return MathsCanvas.instance != before && MIDletBridge.getMIDletAccess() != null && Emulator.display() != null
                        && Emulator.current() == MathsCanvas.instance;
            }
        }));
        Emulator.settle();
        // The restart reads back the touchscreen setting left by the stores, so no keypad menu is
        // shown.
        assertFalse(MathsCanvas.keypadMenu);
        assertFalse(Resources.keypadOn);
        assertEquals(serial, Resources.serialCode);
        assertEquals("Rechner", MenuState2.titles[0]);
    }
}
