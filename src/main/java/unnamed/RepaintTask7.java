/*
 * Timer task that repaints the given PlayPanel each time it runs.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask7 extends TimerTask
{
    private PlayPanel canvas;

    public RepaintTask7(PlayPanel panel)
    {
        canvas = panel;
    }

    public final void run()
    {
        canvas.repaint();
    }
}
