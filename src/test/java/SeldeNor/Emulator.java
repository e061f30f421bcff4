package SeldeNor;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once per test run in MicroEmulator's headless host (240x320,
 * records in memory, the MIDlet's classes from the test class path) and drives it with keys and
 * taps as a user would. Key codes are the phone's: -1 up, -2 down, -3 left, -4 right, -5 fire,
 * -6 left soft key, -7 right soft key.
 */
public final class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static boolean started;

    private Emulator() {
    }

    /** Starts the MIDlet and answers the first-run configuration menu with "without touchscreen". */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // A phone always reports its locale; the headless host does not.
        System.setProperty("microedition.locale", "en-US");
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                "SeldeNor.TextInputMIDlet"});
        waitFor(new Condition() {
            public boolean holds() {
                return MathsCanvas.instance != null && current() == MathsCanvas.instance;
            }
        });
        settle();
        if (MathsCanvas.keypadMenu) {
            press(DOWN);
            press(FIRE);
        }
    }

    /**
     * From the start menu, moves the selection to the tool with that index (0..11) with Left and
     * Right, presses Fire and waits until the tool's screen is shown.
     */
    public static Displayable openTool(int item) {
        while (MenuState2.selection < item) {
            press(RIGHT);
        }
        while (MenuState2.selection > item) {
            press(LEFT);
        }
        press(FIRE);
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
        display().keyReleased(keyCode);
        settle();
    }

    /** Types the characters of a text with the keys that produce them. */
    public static void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            press(text.charAt(i));
        }
    }

    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        settle();
        display().pointerReleased(x, y);
        settle();
    }

    /** Repaints until the screen has handled its pending flags (one per paint). */
    public static void settle() {
        for (int i = 0; i < 8; i++) {
            display().repaint();
            display().serviceRepaints();
            sleep(25);
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits up to ten seconds, repainting, until the condition holds; false if it never does. */
    public static boolean waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            if (MIDletBridge.getMIDletAccess() != null && display() != null) {
                display().repaint();
                display().serviceRepaints();
            }
            sleep(50);
        }
        return condition.holds();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
