package SeldeNor;

import java.util.TimerTask;

/**
 * The interrupt task for the system.
 */
final class RefreshTask extends TimerTask {
    
    //== DECLARE ==================================================================
    // system objects for running
    private MathsCanvas screen;

    //== CONSTRUCT =================================================================
    public RefreshTask(MathsCanvas screen) { this.screen = screen; }
    /**
     * Runs on the Timer thread; it only requests a repaint and draws nothing itself.
     */
    public final void run() { screen.redraw(); }
    
} // end RefreshTask.java
