/*
 * Timer task that asks the Display2 given at construction to repaint on each run.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask6 extends TimerTask {
    private Display2 d;

    public RepaintTask6(Display2 parent) {
        this.d = parent;
    }

    public final void run() {
            this.d.repaint();
    }

}
