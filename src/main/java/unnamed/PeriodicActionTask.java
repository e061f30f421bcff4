/*
 * Timer callback that calls requestRepaint on its MainCanvas2 each time the timer fires, holding
 * no other state.
 */
package unnamed;

import java.util.TimerTask;

final class PeriodicActionTask extends TimerTask {
   private MainCanvas2 target;

   public PeriodicActionTask(MainCanvas2 canvas) { super(); this.target = canvas; }

   public final void run() {
      final MainCanvas2 canvas = this.target;
      canvas.requestRepaint();
   }

}
