package unnamed;

import java.util.TimerTask;

/**
 * Key-repeat task of CompressibleFlowCanvas: counts idle ticks on its input model; on the tenth
 * tick it marks the key as held and repaints the canvas.
 */
final class RefreshTask2 extends TimerTask {
	private CompressibleFlowCanvas owner;

	public RefreshTask2(CompressibleFlowCanvas owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.inputModel.idleTicks++;
		// A count that is already past 10 never equals it again, so no repeat fires.
		if (owner.inputModel.idleTicks == 10) {
			owner.inputModel.keyHeld = true;
			// Back to 9, so every later tick repeats the held key.
			owner.inputModel.idleTicks--;
			owner.repaint();
		}
	}
}
