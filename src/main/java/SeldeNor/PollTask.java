package SeldeNor;

import java.util.TimerTask;

/**
 * Timer task that forwards each run to
 * MainCanvas.advanceIdleCounter().
 */
final class PollTask extends TimerTask {

    // Canvas that receives each run.
    private MainCanvas target;

    public PollTask(MainCanvas owner) {
        this.target = owner;
    }

    public final void run() {
        // Runs on the timer thread, not the UI thread.
        target.advanceIdleCounter();
    }
}
