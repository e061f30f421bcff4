/*
 * Timer task that calls repaint on its MainCanvas2 each time it runs.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask2 extends TimerTask
{
    private MainCanvas2 canvas;
    
    public RepaintTask2(MainCanvas2 c)
    {
        canvas = c;
    }
    public final void run()
    {
        canvas.repaint();
    }
}
