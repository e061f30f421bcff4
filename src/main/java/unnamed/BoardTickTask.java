/*
 * Timer task that counts idle ticks in the canvas's screen state. At ten it flags a held key,
 * steps back to nine so every later tick repeats this, and repaints.
 */
package unnamed;

import java.util.TimerTask;

final class BoardTickTask extends TimerTask {
    private SteamPropertiesCanvas owner;
    
    public BoardTickTask(SteamPropertiesCanvas owner) {
        this.owner = owner;
    }
    
    public final void run() {
        owner.screenState.idleTicks++;
        if (owner.screenState.idleTicks == 10) {
            owner.screenState.keyHeld = true;
            owner.screenState.idleTicks--;
            owner.repaint();
        }
    }
}
