/*
 * Timer task; each run asks the owning SimCanvas to exit.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
    private SimCanvas owner;
    
    public RefreshTask(SimCanvas owner) {
        this.owner = owner;
    }
    
    public final void run() {
        owner.requestExit();
    }
}
