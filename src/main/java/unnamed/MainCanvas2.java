/*
 * Shows a full-screen data editor whose rows are plotted and fitted on a chart picked from a list.
 * The constructor makes the canvas current, builds the CurvePlot with its axes and two series, and
 * starts a 500 ms timer. Key and pointer callbacks only record the event in the shared TextEditor
 * flags and call repaint. paint then reads those flags in a fixed order and does the editing and
 * drawing, calling drawState when the editor raises a list action. drawState either plots and fits
 * the data or cancels both timers and shows the host canvas.
 */
package unnamed;

import SeldeNor.DemoMessages;
import SeldeNor.MathsCanvas;
import SeldeNor.ProfileStorage;
import SeldeNor.Resources;
import SeldeNor.TextInputMIDlet;
import SeldeNor.TextPageCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas2 extends Canvas {

    private CurvePlot plot;
    private float xFactor;
    private float yFactor;
    private float zFactor;
    /**
     * Set to 0, 1 or 2 by drawState just before plotData, matching the Y title C, ln C or 1/C.
     */
    public int plotMode;
    /**
     * Stays true until the first paint that finds no event flag set; that pass fills the editor
     * buffer, the key tables and the list rows.
     */
    private boolean firstPaint;

    /**
     * Key codes shared from MathsCanvas.keys; keyPressed compares every incoming code against
     * them.
     */
    private DeviceProfile device;
    /**
     * Runs TickTask3 every 100 ms while a navigation key or a screen button is held. Each new
     * press cancels it before making another, so at most one runs at a time.
     */
    private Timer holdTimer;
    /**
     * Started once in the constructor; only drawState's exit rows cancel it.
     */
    private Timer tickTimer;
    private MathsCanvas host;
    private TextInputMIDlet midlet;
    /**
     * Editor state shared by the input callbacks and paint; the flags set on it decide which
     * branch paint takes.
     */
    TextEditor screenData;

    public MainCanvas2(MathsCanvas host, TextInputMIDlet midletData) {
        screenData = new TextEditor();
        xFactor = 1.0F;
        yFactor = 1.0F;
        zFactor = 1.0F;
        firstPaint = true;
        device = MathsCanvas.keys;
        this.host = host;
        midlet = midletData;
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
        tickTimer = new Timer();
        // First RepaintTask2 run comes 500 ms after construction, then every 500 ms at a fixed
        // rate.
        tickTimer.scheduleAtFixedRate(new RepaintTask2(this), 500L, 500L);
        // the plot always starts in time mode
        String timeSetting = "YES".toUpperCase();
        boolean timeAxis;
        if (timeSetting.equals("YES") || timeSetting.equals("TRUE"))
            timeAxis = true;
        else
            timeAxis = false;
        plot = new CurvePlot(timeAxis);
        plot.xFactor = xFactor;
        plot.yFactor = yFactor;
        plot.setStyle(1, Defaults.defaultScale, Defaults.defaultScale, Defaults.defaultScale, Defaults.defaultPrecision);
        plot.chartView.setRoundX(plot.autoRange);
        plot.chartView.setRoundY(plot.autoRange);
        // Pixel sizes are converted with scaleX and scaleY: four widths of "L" and 5 px
        // horizontally, 6 px and two small-font line heights vertically.
        plot.chartView.setMargins(plot.scaleX(4 * BaseCanvas.smallFont.stringWidth("L")), plot.scaleX(5), plot.scaleY(6), plot.scaleY(2 * BaseCanvas.smallFont.getHeight()));
        plot.chartView.disableAutoRangeY(false);
        plot.chartView.disableAutoRangeX(false);
        // Both axes start at 0 to 10.
        plot.chartView.getYAxis().setMinValue(0.0D);
        plot.chartView.getYAxis().setMaxValue(10.0D);
        plot.chartView.getXAxis().setMinValue(0.0D);
        plot.chartView.getXAxis().setMaxValue(10.0D);
        plot.chartView.getYAxis().setGridEnabled(1);
        plot.chartView.enableBorder(true);
        // The titles depend on the CurvePlot's inverseMode, and drawState later replaces the Y
        // title for each curve.
        if (!plot.inverseMode) {
            plot.chartView.getXAxis().setTitle("x");
            plot.chartView.getYAxis().setTitle("y");
        } else {
            plot.chartView.getXAxis().setTitle("time");
            plot.chartView.getYAxis().setTitle("C");
        }
        // Two identical points give the fit line a start and an end before it is added to the
        // chart; both can be moved later without adding points.
        plot.fitLine.addPoint(0.0D, 0.0D);
        plot.fitLine.addPoint(0.0D, 0.0D);
        plot.chartView.addSeries(plot.fitLine);
        plot.fitLine.setScale(0);
        plot.fitLine.setOrigin(1);
        plot.fitLine.setHeight(Colors.GRAY);
        plot.points.setOrigin(0);
        plot.points.setScale(3);
        plot.points.setMarkerColor(Colors.RED);
        plot.repaint();
        repaint();
    }

    /**
     * For message "OK", the buffer gets the tab, 'O' and 'K' at indices 0 to 2 and the '\f' at 3.
     * TextPageCanvas is then given this canvas along with the title.
     */
    public final void showMessage(String message, String title) {
        // The leading tab and trailing form feed mark the start and end of the text that
        // TextPageCanvas reads from Resources.source. A message longer than that buffer minus
        // two chars overflows it.
        String text = (new StringBuffer()).append('\t').append(message).toString();
        int length = text.length();
        text.getChars(0, length, Resources.source, 0);
        Resources.source[length] = '\f';
        (new TextPageCanvas(midlet, this, Colors.BLACK, title)).show();
    }

    /**
     * Setting inverted sends the next paint into its reset branch, which clears multiTapState,
     * ready and running and redraws the whole editor.
     */
    public final void resume() {
        Display.getDisplay(midlet).setCurrent(this);
        screenData.inverted = true;
        repaint();
    }

    private boolean checkIntegrity() {
        if (!Resources.registeredProfile.equals(ProfileStorage.loadProfile()) && !Resources.platformName.equals(System.getProperty("microedition.platform")) && (int) Double.parseDouble(Resources.expiryValue) != Integer.parseInt(Resources.expiryCheck) && (!screenData.getLineText(1).equals("010.0") || !screenData.getLineText(2).equals("12.31") || !screenData.getLineText(3).equals("21.30"))) {
            showMessage(DemoMessages.getDemoMessage(), Resources.errorTitles[MathsCanvas.selectedIndex]);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the list entry chosen in ListPanel. Rows 0 to 2 plot C, ln C or 1/C against time. Each
     * sets plotMode before plotData so the data is transformed to match the axis title. A false
     * return from plotData stops before the fit, and dialogOpen stays unset.
     */
    private void drawState(Graphics g) {
        ListPanel.enabled = false;
        // Cleared first, so paint calls this again only when the editor sets pendingAction anew.
        screenData.pendingAction = false;
        switch (ListPanel.selectedIndex) {
            default:
                break;

            case 0:
                // A true result means a message screen is already shown, so nothing is plotted.
                if (checkIntegrity())
                    return;
                plotMode = 0;
                plot.chartView.getYAxis().setTitle("C");
                if (!plot.plotData(g, screenData, this))
                    return;
                CurvePlot.verifyParams(screenData);
                plot.drawFit(g, screenData);
                screenData.dialogOpen = true;
                return;

            case 1:
                if (checkIntegrity())
                    return;
                plotMode = 1;
                plot.chartView.getYAxis().setTitle("ln C");
                if (!plot.plotData(g, screenData, this))
                    return;
                CurvePlot.verifyParams(screenData);
                plot.drawFit(g, screenData);
                screenData.dialogOpen = true;
                return;

            case 2:
                if (checkIntegrity())
                    return;
                plotMode = 2;
                plot.chartView.getYAxis().setTitle("C^-1~");
                if (!plot.plotData(g, screenData, this))
                    return;
                CurvePlot.verifyParams(screenData);
                plot.drawFit(g, screenData);
                screenData.dialogOpen = true;
                return;

            case 3:
            // Exit rows cancel both timers before host.show; a Timer that is not canceled keeps
            // running its task.
            case 4:
                if (tickTimer != null)
                    tickTimer.cancel();
                if (holdTimer != null)
                    holdTimer.cancel();
                host.show();
                return;
        }
    }

    /**
     * The flags are checked in a fixed priority: reset, ready, key held, release, pending key,
     * pointer, first paint. Each pass handles only the first flag that is set and returns, so
     * several pending events need several repaints.
     */
    public final void paint(Graphics g) {
        // Reset branch, reached after resume.
        if (screenData.inverted) {
            screenData.inverted = false;
            screenData.multiTapState = 0;
            screenData.ready = false;
            screenData.running = false;
            screenData.repaintAll(g);
            return;
        }
        // ready is set by requestRepaint. The pending multi-tap input is committed and the repeat
        // timer started in keyPressed is canceled.
        if (screenData.ready) {
            screenData.commitMultiTap(g);
            screenData.repeatTimer.cancel();
            return;
        }
        // keyHeld is cleared by keyReleased and pointerReleased. While it is set, a held screen
        // button repeats its scroll; otherwise the key in keyCode is handled again on each pass,
        // with the cursor drawn unless TextEditor.skipRender is set.
        if (screenData.keyHeld) {
            if (screenData.buttonHandled) {
                screenData.repeatScroll(g);
                return;
            } else {
                screenData.handleKeyPress(g);
                if (!TextEditor.skipRender)
                    screenData.drawCursor(g);
                return;
            }
        }
        // ready3 is set by pointerReleased. buttonHandled takes priority over repaintPending; only
        // the flag that is handled is cleared, and the other waits for a later release.
        if (screenData.ready3) {
            screenData.ready3 = false;
            if (screenData.buttonHandled) {
                screenData.buttonHandled = false;
                TextPageCanvas.drawImageAt(g, TextPageCanvas.arrowX, TextPageCanvas.arrowY, TextPageCanvas.pressedArrow);
            } else if (screenData.repaintPending) {
                screenData.repaintPending = false;
                screenData.drawScreen(g);
            }
            return;
        }
        // enabled is set by every keyPressed path. The stored keyCode is handled once, and a list
        // action it raises runs through drawState.
        if (screenData.enabled) {
            screenData.enabled = false;
            screenData.handleKeyPress(g);
            if (screenData.pendingAction)
                drawState(g);
            return;
        }
        // dirty3 is set by pointerPressed. A touch on a button resets idleTicks and starts a fresh
        // 100 ms hold timer, and drawState is not run in that case.
        if (screenData.dirty3) {
            screenData.dirty3 = false;
            screenData.pointerPressed(g);
            if (screenData.buttonHandled) {
                screenData.idleTicks = 0;
                if (holdTimer != null)
                    holdTimer.cancel();
                // paint itself is not synchronized, but the input callbacks are, so the timer swap
                // locks this canvas the same way keyPressed does.
                synchronized (this) {
                    holdTimer = new Timer();
                    holdTimer.scheduleAtFixedRate(new TickTask3(this), 100L, 100L);
                }
                return;
            }
            if (screenData.pendingAction)
                drawState(g);
            return;
        }
        if (firstPaint) {
            firstPaint = false;
            // 25 labels, each with an enabled flag in keyEnabled at the same index.
            String[] keyLabels = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "e", "Up", "+", "-", "*", "Left",
                    "Enter", "Right", "Del", "/", "Space", "Down", "(", ")"};
            boolean[] keyEnabled = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                    true, true, true, true, true, true, true, true, true, true};
            // pre-fill the editor with sample rows
            screenData.charBuffer[0] = '\t';
            String[] sampleRows = {"0  10.0", "1  2.31", "2  1.30", "3  0.91"};
            int pos = 1;
            for (int r = 0; r < sampleRows.length; r++) {
                String row = (new StringBuffer()).append(sampleRows[r]).append('\r').toString();
                for (int k = 0; k < row.length(); k++) {
                    screenData.charBuffer[pos] = row.charAt(k);
                    pos++;
                }
            }
            // Each sample row is seven characters plus '\r', so the four rows fill indices 1 to 32
            // and the closing '\f' lands at 33.
            screenData.charBuffer[pos] = '\f';
            screenData.flags = keyEnabled;
            screenData.options = keyLabels;
            Resources.symbols = new String[]{"+", "-", "*", "/", "^", ".", "()", "(", ")", "sqrt()", "exp()",
                    "ln()", "log()", "sin()", "cos()", "tan()", "sinh()", "cosh()", "tanh()", "asin()", "acos()",
                    "atan()", "'", "fact()", "pi", "=", ",", ";", "{}", "abs()"};
            screenData.penX = Colors.WHITE;
            screenData.initLayout(g, 5, 5);
            String[][] rows = new String[4][6];
            // ListPanel gets the array before it is filled, so it sees every entry set below
            // through the same reference.
            ListPanel.rows = rows;
            // Row r matches drawState's case r: C, ln C, 1/C, then the exit. Column c pairs
            // Resources.curveNames[c] with that column's word for time.
            rows[0][0] = (new StringBuffer()).append(Resources.curveNames[0]).append(" C ").append("vs. ").append("Time").toString();
            rows[1][0] = (new StringBuffer()).append(Resources.curveNames[0]).append(" ln(C) ").append("vs. ").append("Time").toString();
            rows[2][0] = (new StringBuffer()).append(Resources.curveNames[0]).append(" 1/C ").append("vs. ").append("Time").toString();
            rows[3][0] = "Back to menu";
            rows[0][1] = (new StringBuffer()).append(Resources.curveNames[1]).append(" C ").append("vs. ").append("Temps").toString();
            rows[1][1] = (new StringBuffer()).append(Resources.curveNames[1]).append(" ln(C) ").append("vs. ").append("Temps").toString();
            rows[2][1] = (new StringBuffer()).append(Resources.curveNames[1]).append(" 1/C ").append("vs. ").append("Temps").toString();
            rows[3][1] = "Back to menu";
            rows[0][2] = (new StringBuffer()).append(Resources.curveNames[2]).append(" C ").append("vs. ").append("Zeit").toString();
            rows[1][2] = (new StringBuffer()).append(Resources.curveNames[2]).append(" ln(C) ").append("vs. ").append("Zeit").toString();
            rows[2][2] = (new StringBuffer()).append(Resources.curveNames[2]).append(" 1/C ").append("vs. ").append("Zeit").toString();
            rows[3][2] = "Back to menu";
            rows[0][3] = (new StringBuffer()).append(Resources.curveNames[3]).append(" C ").append("vs. ").append("Tempo").toString();
            rows[1][3] = (new StringBuffer()).append(Resources.curveNames[3]).append(" ln(C) ").append("vs. ").append("Tempo").toString();
            rows[2][3] = (new StringBuffer()).append(Resources.curveNames[3]).append(" 1/C ").append("vs. ").append("Tempo").toString();
            rows[3][3] = "Back to menu";
            rows[0][4] = (new StringBuffer()).append(Resources.curveNames[4]).append(" C ").append("vs. ").append("Tiempo").toString();
            rows[1][4] = (new StringBuffer()).append(Resources.curveNames[4]).append(" ln(C) ").append("vs. ").append("Tiempo").toString();
            rows[2][4] = (new StringBuffer()).append(Resources.curveNames[4]).append(" 1/C ").append("vs. ").append("Tiempo").toString();
            rows[3][4] = "Back to menu";
            rows[0][5] = (new StringBuffer()).append(Resources.curveNames[5]).append(" C ").append("vs. ").append("Tempo").toString();
            rows[1][5] = (new StringBuffer()).append(Resources.curveNames[5]).append(" ln(C) ").append("vs. ").append("Tempo").toString();
            rows[2][5] = (new StringBuffer()).append(Resources.curveNames[5]).append(" 1/C ").append("vs. ").append("Tempo").toString();
            rows[3][5] = "Back to menu";
            return;
        } else {
            // No event flag is set, so only the cursor is redrawn.
            screenData.drawCursor(g);
            return;
        }
    }

    protected final synchronized void keyPressed(int key) {
        // Every press resets idleTicks and stops a running hold timer before the key is
        // classified.
        screenData.idleTicks = 0;
        if (holdTimer != null)
            holdTimer.cancel();
        screenData.keyCode = key;
        // The clear key is handled without a hold timer.
        if (key == device.clearKey) {
            screenData.enabled = true;
            repaint();
            return;
        }
        // Soft, up, down and select keys start a 100 ms TickTask3 timer, which keyReleased
        // cancels.
        if (key == device.rightSoftKey || key == device.leftSoftKey || key == device.upKey || key == device.downKey || key == device.selectKey) {
            synchronized (this) {
                holdTimer = new Timer();
                holdTimer.scheduleAtFixedRate(new TickTask3(this), 100L, 100L);
            }
            screenData.enabled = true;
            repaint();
            return;
        }
        // With the on-screen keypad on, code 13 is handled as the clear key.
        if (key == 13 && Resources.keypadOn)
            screenData.keyCode = device.clearKey;
        else if (key > 0 && !Resources.keypadOn && (char) key != device.hashKey && (char) key != device.starKey) {
            if (screenData.repeatTimer != null)
                screenData.repeatTimer.cancel();
            screenData.repeatTimer = new Timer();
            screenData.repeatTimer.schedule(new PeriodicActionTask(this), 1000L);
        }
        // Every path that reaches here sets enabled, so paint's key branch handles the code stored
        // above.
        screenData.enabled = true;
        repaint();
    }

    protected final synchronized void keyReleased(int i) {
        screenData.keyCode = i;
        // Set to 20 after the hold timer is canceled; no repaint is requested on release.
        screenData.idleTicks = 20;
        if (holdTimer != null)
            holdTimer.cancel();
        if (screenData.keyHeld)
            screenData.keyHeld = false;
    }

    protected final synchronized void pointerPressed(int x, int y) {
        // Only the position and the dirty3 flag are recorded; paint's dirty3 branch does the work.
        screenData.touchX = x;
        screenData.touchY = y;
        screenData.idleTicks = 0;
        if (holdTimer != null)
            holdTimer.cancel();
        screenData.dirty3 = true;
        repaint();
    }

    protected final synchronized void pointerReleased(int x, int y) {
        // The release is painted through the ready3 branch, which clears a scroll arrow's
        // highlight.
        screenData.ready3 = true;
        if (screenData.keyHeld)
            screenData.keyHeld = false;
        screenData.idleTicks = 20;
        if (holdTimer != null)
            holdTimer.cancel();
        screenData.touchX = x;
        screenData.touchY = y;
        repaint();
    }

    protected final synchronized void pointerDragged(int x, int y) {
    }

    /**
     * Sets ready, so the next paint commits the pending multi-tap input and cancels the repeat
     * timer. It is synchronized like the input callbacks that write the same flags.
     */
    public final synchronized void requestRepaint() {
        screenData.ready = true;
        repaint();
    }
}
