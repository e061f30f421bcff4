/*
 * Timer task that asks its canvas to repaint each time it runs.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask5 extends TimerTask
{
	private CompressibleFlowCanvas owner;

	public RepaintTask5(CompressibleFlowCanvas canvas)
	{
		this.owner = canvas;
	}

	public final void run()
	{
		this.owner.repaint();
	}
}
