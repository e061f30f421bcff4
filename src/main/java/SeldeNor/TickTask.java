package SeldeNor;

import java.util.TimerTask;

/**
 * Timer task that forwards each run to MainCanvas.repaintNow().
 */
final class TickTask extends TimerTask {

    // Target canvas; calls into it on each run.
    private MainCanvas target;

    public TickTask(MainCanvas owner) {
        this.target = owner;
    }

    public final void run() {
        // Runs on the timer thread, not the UI thread.
        target.repaintNow();
    }
}
