package unnamed;

import java.util.TimerTask;

/**
 * TimerTask that counts idle ticks on the owner's input state; on the
 * tenth tick it marks the key as held and repaints the owner.
 */
final class TickTask2 extends TimerTask {
  /**
   * Checks and changes the owner's input fields from the timer thread, with no synchronization on
   * the owner.
   */
  private GasCanvas owner;

  public TickTask2(GasCanvas owner) {
    this.owner = owner;
  }

  public final void run() {
    GasCanvas engine = owner;
    engine.inputs.idleTicks++;
    if (engine.inputs.idleTicks == 10) {
      engine.inputs.keyHeld = true;
      // Decrementing back to 9 makes the next tick reach 10 again, so holding repeats on every
      // tick.
      engine.inputs.idleTicks--;
      engine.repaint();
    }
  }
}
