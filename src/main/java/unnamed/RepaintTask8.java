/*
 * Counts idle ticks on the display's editor and repaints once ten accumulate.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask8 extends TimerTask {
     
    private Display2 screen;
     
    public RepaintTask8(Display2 res) {
        screen = res;
    }
    public final void run() {
        ++screen.editor.idleTicks;
        if(screen.editor.idleTicks==10) {
            screen.editor.keyHeld = true;
            // Stepping back to 9 makes every later tick repaint again.
            --screen.editor.idleTicks;
            screen.repaint();
        }
    }
}
