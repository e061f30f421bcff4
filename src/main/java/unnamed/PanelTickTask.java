/*
 * Each run counts an idle tick on the PlayPanel's screen. At ten it sets keyHeld, drops back to
 * nine and repaints.
 */
package unnamed;

import java.util.TimerTask;

final class PanelTickTask extends TimerTask {
    private PlayPanel owner;
    
    public PanelTickTask(PlayPanel owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.screen.idleTicks++;
            
        if (owner.screen.idleTicks == 10) {
            owner.screen.keyHeld = true;
            owner.screen.idleTicks--;
            owner.repaint();
        }
    }
}
