/*
 * A TimerTask that asks its EquationCanvas to repaint each time the timer runs it.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask3 extends TimerTask
{
    private EquationCanvas canvas;
    
    public RepaintTask3(final EquationCanvas canvas) {
        super();
        this.canvas = canvas;
    }
    
    public final void run() {
        this.canvas.repaint();
    }
}
