package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Runs every 100 ms while a key or key cell is held: after ten ticks the editor is marked as held
 * and the screen repainted, so that the held key repeats.
 */
final class KeyRepeatTask extends TimerTask {
    private Canvas screen;
    private BaseCanvas editor;

    public KeyRepeatTask(MainCanvas owner) {
        this.screen = owner;
        this.editor = owner.state;
    }

    public KeyRepeatTask(EquationCanvas owner) {
        this.screen = owner;
        this.editor = owner.editor;
    }

    public final void run() {
        editor.idleTicks++;
        if (editor.idleTicks == 10) {
            editor.keyHeld = true;
            // Back to 9, so the check above holds again on the next tick and the held key repeats
            // every 100 ms.
            editor.idleTicks--;
            screen.repaint();
        }
    }
}
