/*
 * Counts ticks in its canvas's screenData. Once idleTicks reaches 10, it sets keyHeld and
 * repaints, stepping the count back to 9, so each later tick repeats this until something else
 * lowers it.
 */
package unnamed;

import java.util.TimerTask;

final class TickTask3 extends TimerTask {
   private MainCanvas2 canvas;

   public TickTask3(MainCanvas2 canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      MainCanvas2 owner;
      ++(owner = this.canvas).screenData.idleTicks;
      if(owner.screenData.idleTicks == 10) {
         owner.screenData.keyHeld = true;
         --owner.screenData.idleTicks;
         owner.repaint();
      }
   }
}
