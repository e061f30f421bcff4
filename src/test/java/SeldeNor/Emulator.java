package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

import unnamed.EditorScreen;
import unnamed.TextEditor;

/**
 * Test helper: starts the MIDlet once per test run in MicroEmulator's headless host (240x320,
 * records in memory, the MIDlet's classes from the test class path) and drives it with keys and
 * taps as a user would. Key codes are the phone's: -1 up, -2 down, -3 left, -4 right, -5 fire,
 * -6 left soft key, -7 right soft key, -8 clear.
 */
public final class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    /**
     * Set once: the MIDlet runs for the whole test run, so each test starts where the previous one
     * left it.
     */
    private static boolean started;

    private Emulator() {
    }

    /** Starts the MIDlet, leaves the first-run configuration question with Back, then configures "without touchscreen". */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // A phone always reports its locale; the headless host does not.
        System.setProperty("microedition.locale", "en-US");
        // --usesystemclassloader loads the MIDlet from the test class path, so tests can read its
        // static fields directly.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                "SeldeNor.TextInputMIDlet"});
        waitFor(new Condition() {
            public boolean holds() {
                return MathsCanvas.instance != null && current() == MathsCanvas.instance;
            }
        });
        settle();
        if (MathsCanvas.keypadMenu) {
            // Back stores no answer: the app runs without the touch keypad, then the
            // configuration menu answers "without touchscreen".
            press(RIGHT_SOFT);
            options(0, -1);
            assertFalse(Resources.keypadDrawn);
            press(LEFT_SOFT);
            options(3, 1);
        }
    }

    /**
     * From the start menu, moves the selection to the tool with that index (0..11) with Left and
     * Right, presses Fire and waits until the tool's screen is shown.
     */
    public static Displayable openTool(int item) {
        // One step per press until the selection equals item, so item must be a valid tool index.
        while (MenuState2.selection < item) {
            press(RIGHT);
        }
        while (MenuState2.selection > item) {
            press(LEFT);
        }
        press(FIRE);
        // Done as soon as any other screen is current.
        waitFor(new Condition() {
            public boolean holds() {
                return current() != MathsCanvas.instance;
            }
        });
        settle();
        return current();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, then lets the screen finish the paints that handle it. */
    public static void press(int keyCode) {
        display().keyPressed(keyCode);
        // Released at once, so a repeat timer is cancelled before its tenth tick.
        display().keyReleased(keyCode);
        settle();
    }

    public static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /**
     * Start menu: Options, then its row (0 Activate, 1 Language, 2 Help, 3 Configuration), then the
     * row of the menu it opens (none if negative).
     */
    public static void options(int row, int choice) {
        menu(row);
        if (choice >= 0) {
            press(DOWN, choice);
            press(FIRE);
        }
    }

    /** Opens the screen's menu with the left soft key, picks the row with Down and Fire; returns page(). */
    public static String menu(int row) {
        press(LEFT_SOFT);
        press(DOWN, row);
        press(FIRE);
        return page();
    }

    /** The shared text that the text pages show: Resources.source up to its form feed. */
    public static String page() {
        // Throws if source holds no form feed, because indexOf then gives -1.
        String text = new String(Resources.source);
        return text.substring(0, text.indexOf('\f'));
    }

    /** Replaces a form line's text: Up to the top, Down to the line, Right to its end, the right soft key deletes, then type. */
    public static void setLine(EditorScreen editor, int line, String text) {
        press(UP, 10);
        press(DOWN, line - 1);
        int length = editor.getLineText(line).length();
        // Right to the end, then one right-soft delete per character empties the line.
        press(RIGHT, length);
        press(RIGHT_SOFT, length);
        type(text);
        // The '#' and '*' keys type '-' and '.'.
        assertEquals(text.replace('#', Resources.hashChar).replace('*', Resources.starChar), editor.getLineText(line));
    }

    /** What the screen shows now, row by row. */
    public static int[] pixels() {
        // Row by row with a scanlength of 240, so pixel (x, y) is at index y * 240 + x.
        int[] rgb = new int[240 * 320];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /** Types the characters of a text with the keys that produce them. */
    public static void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Each char is sent as its own code, as MIDP's number keys use it: '5' is 53, '#' 35,
            // '*' 42.
            press(text.charAt(i));
        }
    }

    /** Types on the phone keys of a free-text editor and waits until its timer has committed the last letter. */
    public static void type(final TextEditor editor, String keys) {
        type(keys);
        waitFor(new Condition() {
            public boolean holds() {
                // 0 means no letter is pending any more.
                return editor.multiTapState == 0;
            }
        });
    }

    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        // The press is painted before the release, because each paint handles only one pending
        // flag.
        settle();
        display().pointerReleased(x, y);
        settle();
    }

    /**
     * Repaints until the screen has handled its pending flags (one per paint). The host queues
     * events in order and serviceRepaints returns once the paint is done, so no wait is needed;
     * what other threads do (timers, the interpreter) is waited for with waitFor.
     */
    public static void settle() {
        // Eight paints work off up to eight pending flags, one per paint.
        for (int i = 0; i < 8; i++) {
            display().repaint();
            display().serviceRepaints();
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits up to ten seconds, repainting, until the condition holds; false if it never does. */
    public static boolean waitFor(Condition condition) {
        // Ten-second deadline. One more check after it, so a condition met at the last moment
        // still counts.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            // During start the MIDlet may not be running yet, so paint only once a display exists.
            if (MIDletBridge.getMIDletAccess() != null && display() != null) {
                display().repaint();
                display().serviceRepaints();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and goes on waiting until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        return condition.holds();
    }
}
