/*
 * Timer callback that asks its MainCanvas to repaint each time the timer fires.
 */
package unnamed;

import java.util.TimerTask;

final class PanelRepaintTask extends TimerTask {
   private MainCanvas target;

   public PanelRepaintTask(MainCanvas canvas) { super(); this.target = canvas; }

   public final void run() {
      final MainCanvas canvas = this.target;
      canvas.repaint();
   }

}
