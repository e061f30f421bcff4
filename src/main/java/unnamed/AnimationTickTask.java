/*
 * Timer callback that counts idle ticks on the canvas model it shares with SimCanvas.
 */
package unnamed;

import java.util.TimerTask;

final class AnimationTickTask extends TimerTask {
   private SimCanvas owner;

   public AnimationTickTask(final SimCanvas owner) { super(); this.owner = owner; }

   public final void run() {
      final SimCanvas owner = this.owner;
      owner.model.idleTicks++;
      // At the tenth tick it sets keyHeld and repaints, then drops the count to 9, so every later
      // tick repeats this.
      if (owner.model.idleTicks == 10) {
         owner.model.keyHeld = true;
         owner.model.idleTicks--;
         owner.repaint();
      }
   }

}
