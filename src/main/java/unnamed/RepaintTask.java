package unnamed;

import java.util.TimerTask;

/**
 * TimerTask that periodically triggers a repaint of the SimCanvas.
 */
final class RepaintTask extends TimerTask {

    /**
     * Set once in the constructor and never replaced.
     */
    private SimCanvas canvas;

    public RepaintTask(SimCanvas canvas)
    {
        this.canvas = canvas;
    }

    /**
     * Requests a repaint of the canvas. Called periodically by the timer.
     */
    public final void run()
    {
        // Runs on the timer thread; repaint only queues a paint request.
        canvas.repaint();
    }
}
