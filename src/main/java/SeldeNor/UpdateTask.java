package SeldeNor;

import java.util.TimerTask;

/**
 * Timer task that forwards each run to MathsCanvas.tick().
 */
final class UpdateTask extends TimerTask {

    // Back-reference to the canvas to call tick on.
    private MathsCanvas target;

    public UpdateTask(MathsCanvas c) {
        this.target = c;
    }

    public final void run() {
        // Runs on the timer thread, not the UI thread.
        target.tick();
    }
}
