/*
 * Starts the program. The constructor gets the Display, creates the MathsCanvas in full-screen
 * mode and starts a Timer that calls its redraw through RefreshTask. startApp loads the shared
 * images into static fields and activates the canvas. exitApp cancels the timer before ending the
 * MIDlet.
 */
package SeldeNor;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet for the program.
 * This class sets up the main program.
 */
public class TextInputMIDlet extends MIDlet {
    
    //== DECLARE ==================================================================

    // system objects
    private Display display;
    /**
     * The Timer is kept so exitApp can cancel it; until then its background thread keeps firing
     * the refresh task.
     */
    private Timer timer;

    // program objects
    MathsCanvas screen;

    /**
     * In each pair, index 0 holds the inactive image and index 1 the active one.
     */
    public static Image[] UpScroll = {null, null};
    public static Image[] DownScroll = {null, null};
    /**
     * Twelve slots, one for each image startApp loads, in a fixed index order.
     */
    public static Image[] MainScreenImages = {null, null, null, null, null, null, null, null, null, null, null, null};
    /**
     * All of these are null until startApp runs.
     */
    public static Image hourglass, RR, RL, RUP, RDOWN, RP, RM, ArrowL, ArrowR, ArrowU, ArrowD, ArrowL_Active, ArrowR_Active, ArrowU_Active, ArrowD_Active;
    
    //== CONSTRUCT =================================================================
    public TextInputMIDlet() {

        // initialise objects
	display = Display.getDisplay(this);

        // initialise objects
        screen = new MathsCanvas(this);
        screen.setFullScreenMode(true);

        // update screen
        timer = new Timer();
        // The first redraw comes after 500 ms and then every 500 ms at a fixed rate.
        // RefreshTask.run calls screen.redraw on the timer's thread.
        timer.scheduleAtFixedRate(new RefreshTask(screen), 500, 500);
        
    }
    
    //== START =====================================================================
    public void startApp() {

        // One try covers every load, so the first image that fails to load stops the rest. Those
        // images stay null, or keep the values from an earlier startApp, and the failure is not
        // reported.
        try {
            hourglass = Image.createImage("/Images/hourglass.png");
            
            ArrowL = Image.createImage("/Images/ArrowL.png");
            ArrowR = Image.createImage("/Images/ArrowR.png");
            ArrowU = Image.createImage("/Images/ArrowU.png");
            ArrowD = Image.createImage("/Images/ArrowD.png");
            ArrowL_Active = Image.createImage("/Images/ArrowL_Active.png");
            ArrowR_Active = Image.createImage("/Images/ArrowR_Active.png");
            ArrowU_Active = Image.createImage("/Images/ArrowU_Active.png");
            ArrowD_Active = Image.createImage("/Images/ArrowD_Active.png");

            UpScroll [0] = Image.createImage("/Images/up_inactive.png");
            UpScroll [1] = Image.createImage("/Images/up_active.png");
            DownScroll [0] = Image.createImage("/Images/down_inactive.png");
            DownScroll [1] = Image.createImage("/Images/down_active.png");

            MainScreenImages [0] = Image.createImage("/Images/PeriodicTable.png");
            MainScreenImages [1] = Image.createImage("/Images/Fourier.png");
            MainScreenImages [2] = Image.createImage("/Images/Titration.png");
            MainScreenImages [3] = Image.createImage("/Images/Formula.png");
            MainScreenImages [4] = Image.createImage("/Images/Equilibria.png");
            MainScreenImages [5] = Image.createImage("/Images/Distillation.png");
            MainScreenImages [6] = Image.createImage("/Images/Solubility.png");
            MainScreenImages [7] = Image.createImage("/Images/Steam.png");
            MainScreenImages [8] = Image.createImage("/Images/Gas.png");
            MainScreenImages [9] = Image.createImage("/Images/Kenetics.png");
            MainScreenImages [10] = Image.createImage("/Images/Order.png");
            MainScreenImages [11] = Image.createImage("/Images/Viscosity.png");

            
        } catch (Exception e) { }

        // initialise screen
        screen.activate();        

    }
    
    //== PAUSE ==================================================================
    public void pauseApp() { }

    //== STOP ===================================================================
    public void destroyApp(boolean unconditional) { display.setCurrent(null); }
    
    //== FINISHED ====================================================================
    final void exitApp () { timer.cancel(); destroyApp(true); notifyDestroyed(); }
    
    //== ACTION =================================================================
    public void commandAction(Command command, Displayable screen) { }


}
