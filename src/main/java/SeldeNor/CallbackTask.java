package SeldeNor;

import java.util.TimerTask;

/**
 * The interrupt task for the system.
 */
final class CallbackTask extends TimerTask {
    
    //== DECLARE ==================================================================
    // system objects for running
    private TextPageCanvas task;

    //== CONSTRUCT =================================================================
    public CallbackTask(TextPageCanvas task) { this.task = task; }
    /**
     * Runs on the Timer thread once per scheduled tick.
     */
    public final void run() { task.tickHold(); }
    
} // end CallbackTask.java
