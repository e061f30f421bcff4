package SeldeNor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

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
        if (Emulator.current() instanceof TextPageCanvas) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        if (MathsCanvas.selectedIndex != 0) {
            options(1, 0);
        }
        home();
    }

    /** Selects the first item with the keys (a touch scroll leaves the selection where it was). */
    static void home() {
        Emulator.press(Emulator.RIGHT);
        for (int i = 0; i < 12 && MenuState2.page * 2 + Resources.selectedSlot > 0; i++) {
            Emulator.press(Emulator.LEFT);
        }
    }

    /** Options, then the popup row (0 Activate, 1 Language, 2 Help, 3 Configuration), then the row of the menu it opens. */
    static void options(int row, int choice) {
        Emulator.press(Emulator.LEFT_SOFT);
        for (int i = 0; i < row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        for (int i = 0; i < choice; i++) {
            Emulator.press(Emulator.DOWN);
        }
        if (choice >= 0) {
            Emulator.press(Emulator.FIRE);
        }
    }

    /** A finger on the screen: pressed, held while the screen handles it, then lifted. */
    static void touch(int x, int y) {
        Emulator.display().pointerPressed(x, y);
        Emulator.settle();
        Emulator.display().pointerReleased(x, y);
        Emulator.settle();
    }

    /** What the screen shows now. */
    static int[] pixels() {
        J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        return ((BufferedImage) image.getImage()).getRGB(0, 0, 240, 320, null, 0, 240);
    }

    /** Waits up to ten seconds without asking for paints: the host may be between two MIDlets. */
    static boolean await(Emulator.Condition condition) {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.holds();
    }

    static void waitForStartMenu() {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == MathsCanvas.instance;
            }
        }));
        Emulator.settle();
    }

    @Test
    public void startMenuOpensAToolAndItsLastMenuRowComesBack() {
        assertEquals("Titration", MenuState2.titles[2]);
        assertTrue(Emulator.openTool(2) instanceof TitrationCanvas);
        Emulator.press(Emulator.LEFT_SOFT);
        for (int i = 0; i < 6; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        waitForStartMenu();
        assertEquals(2, MenuState2.selection);
        assertFalse(Resources.menuOpen);
    }

    @Test
    public void arrowKeysMoveARowOrAnItemAndScrollTheGrid() {
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.LEFT);
        assertEquals(0, MenuState2.selection);
        assertEquals(0, MathsCanvas.canScrollUp);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        assertEquals(3, MenuState2.selection);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        assertEquals(7, MenuState2.selection);
        assertEquals(1, MenuState2.page);
        for (int i = 0; i < 5; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals(11, MenuState2.selection);
        assertEquals(3, MenuState2.page);
        assertEquals(0, MathsCanvas.canScrollDown);
        Emulator.press(Emulator.DOWN);
        assertEquals(11, MenuState2.selection);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.LEFT);
        assertEquals(8, MenuState2.selection);
        // Two steps down from the last row's left item would pass the end: it moves one.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        assertEquals(11, MenuState2.selection);
    }

    @Test
    public void touchOnTheArrowsScrollsAndATapOpensTheToolUnderIt() {
        int x = 240 - TextInputMIDlet.ArrowD.getWidth() / 2;
        touch(x, MathsCanvas.listBottom - 4);
        touch(x, MathsCanvas.listBottom - 4);
        assertEquals(2, MenuState2.page);
        Emulator.tap(20, Resources.gridTop + 20);
        assertTrue(Emulator.current() instanceof EquationCanvas);
        Emulator.press(Emulator.LEFT_SOFT);
        for (int i = 0; i < 6; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        waitForStartMenu();
        assertEquals(4, MenuState2.selection);
        touch(x, Resources.gridTop + 4);
        assertEquals(1, MenuState2.page);
    }

    @Test
    public void languageDeutschIsKeptInItsStoreAndEnglishComesBack() {
        options(1, 2);
        assertEquals(2, MathsCanvas.selectedIndex);
        assertEquals("Rechner", MenuState2.titles[0]);
        assertEquals("Gleichgewichte", MenuState2.titles[4]);
        MathsCanvas.selectedIndex = 0;
        RecordStorage.loadScore();
        RecordStorage.closeStore();
        assertEquals(2, MathsCanvas.selectedIndex);
        options(1, 0);
        assertEquals("Calculator", MenuState2.titles[0]);
        MathsCanvas.selectedIndex = 2;
        RecordStorage.loadScore();
        RecordStorage.closeStore();
        assertEquals(0, MathsCanvas.selectedIndex);
    }

    @Test
    public void configurationIsKeptInItsStoreAndDecidesTheKeypad() {
        options(3, 0);
        assertTrue(Resources.keypadOn);
        Resources.formulaText = "";
        SaveStore.loadState();
        SaveStore.closeStore();
        assertEquals("yes", Resources.formulaText);
        options(0, -1);
        assertTrue(Resources.activationShown && Resources.keypadDrawn);
        Emulator.press(Emulator.LEFT_SOFT);
        // The touch path: Options, its bottom row, then "Without touchscreen".
        touch(5, 315);
        touch(20, MathsCanvas.listBottom - 6);
        assertTrue(MathsCanvas.keypadMenu);
        touch(20, Resources.menuTop + MathsCanvas.font.getHeight() + Resources.padding + 4);
        assertFalse(Resources.keypadOn);
        SaveStore.loadState();
        SaveStore.closeStore();
        assertEquals("no", Resources.formulaText);
        options(0, -1);
        assertTrue(Resources.activationShown);
        assertFalse(Resources.keypadDrawn);
        Emulator.press(Emulator.LEFT_SOFT);
    }

    @Test
    public void helpOpensInTheChosenLanguageScrollsAndGoesBack() {
        options(1, 1);
        options(2, -1);
        assertTrue(Emulator.current() instanceof TextPageCanvas);
        String help = Resources.formulas[1];
        assertEquals(help + '\f', new String(Resources.source, 0, help.length() + 1));
        int[] top = pixels();
        Emulator.press(Emulator.DOWN);
        assertFalse(Arrays.equals(top, pixels()));
        Emulator.press(Emulator.UP);
        assertArrayEquals(top, pixels());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertSame(MathsCanvas.instance, Emulator.current());
        options(1, 0);
    }

    /** Exit ends the MIDlet; started again by the host, it keeps its serial, language and touch setting. */
    @Test
    public void exitEndsTheMidletAndARestartKeepsItsChoices() {
        options(1, 2);
        String serial = Resources.serialCode;
        final MathsCanvas before = MathsCanvas.instance;
        // Pressed only: the MIDlet may be gone before a release could reach it.
        Emulator.display().keyPressed(Emulator.RIGHT_SOFT);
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
        assertFalse(MathsCanvas.keypadMenu);
        assertFalse(Resources.keypadOn);
        assertEquals(serial, Resources.serialCode);
        assertEquals("Rechner", MenuState2.titles[0]);
    }
}
