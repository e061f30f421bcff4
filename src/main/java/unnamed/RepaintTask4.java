/*
 * Timer callback that repaints its GasCanvas each time the timer fires; it holds no other state.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask4 extends TimerTask {
   private GasCanvas target;

   public RepaintTask4(GasCanvas canvas) { super(); this.target = canvas; }

   public final void run() {
      final GasCanvas canvas = this.target;
      canvas.repaint();
   }

}
