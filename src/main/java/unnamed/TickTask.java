/*
 * Counts ticks in the owner's state. On the tenth tick it sets keyHeld, steps the count back to
 * nine so the next tick fires again, and repaints.
 */
package unnamed;

import java.util.TimerTask;

final class TickTask extends TimerTask {

    private TitrationCanvas owner;

    public TickTask(TitrationCanvas canvas) {
        owner = canvas;
    }

    public final void run() {
        owner.state.idleTicks++;
        if (owner.state.idleTicks == 10) {
            owner.state.keyHeld = true;
            owner.state.idleTicks--;
            owner.repaint();
        }
    }
}
