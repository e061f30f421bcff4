package unnamed;

import java.util.TimerTask;

/**
 * The Steam screen's 500 ms timer task: each run repaints the canvas, which blinks the caret.
 */
final class RepaintTask9 extends TimerTask {
    private SteamPropertiesCanvas owner;

    public RepaintTask9(SteamPropertiesCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        // Runs on the Timer thread; repaint only asks for a paint and returns.
        owner.repaint();
    }
}
