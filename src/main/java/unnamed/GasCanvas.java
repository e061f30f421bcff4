/*
 * Plots up to five pressure–volume isotherms for an ideal, van der Waals or 'real' gas on a
 * GraphPanel, using a nine-field EditorScreen form and a four-entry menu. Key and pointer
 * callbacks store the event in fields of inputs, and most then call repaint. paint handles one
 * pending event per call. When the editor reports a pending action, processMenu sets the static
 * gasType, validateInputs reads the fields into temperatures, vdwA and vdwB, and drawGraph
 * rebuilds the series through addIsotherm and fillIsotherm, which get their points from
 * computePressure. A 500 ms timer task starts at construction, and a 100 ms one starts on soft and
 * up/down keys.
 */
package unnamed;

import SeldeNor.DemoMessages;
import SeldeNor.MathsCanvas;
import SeldeNor.Resources;
import SeldeNor.TextInputMIDlet;
import SeldeNor.TextPageCanvas;
import SeldeNor.TextRenderer;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GasCanvas extends Canvas
{
    private GraphPanel chart;
    /**
     * fillIsotherm leaves out any point whose computed pressure equals this value.
     */
    private double sentinel = MathUtil.ln(0.0d);
    /**
     * R is the gas constant in litre·bar per kelvin per mole, which matches the litre and bar
     * axes. vdwA and vdwB start at the form's default a and b, and for non-ideal gases they are
     * overwritten from fields 8 and 9.
     */
    private double posInfinity = Double.POSITIVE_INFINITY,
                   negInfinity = Double.NEGATIVE_INFINITY,
                   R = 0.08314d,
                    vdwA = 7.0d,
                    vdwB = 0.055d;
    /**
     * Isotherm volumes are i*volumeRange/100 for i from 1 to 100, so they run from 0.12 L to 12 L
     * in 0.12 L steps, whatever the Vmax field says.
     */
    private double volumeRange = 12.0d;
    /**
     * validateInputs fills these five temperatures in kelvin: -1 for an empty field and 0 for a
     * field that was never read. drawGraph plots only the positive ones.
     */
    private double[] temperatures;
    // current gas model
    public static String gasType;

    /**
     * Makes the first paint fill in the form's default values, labels, key options and menu texts,
     * and do so only once.
     */
    private boolean firstRun = true;

    private DeviceProfile keyCodes;
    /**
     * keyPressed cancels the old timer before making a new one, and every key or pointer event
     * cancels it, so at most one tick task from this class runs at a time.
     */
    private Timer keyTimer;
    private Timer repaintTimer;
    private MathsCanvas controller;
    private TextInputMIDlet midlet;
    /**
     * Holds the form fields and the event flags that keyPressed, pointerPressed and
     * pointerReleased set and paint consumes.
     */
    EditorScreen inputs = new EditorScreen();


    public GasCanvas(MathsCanvas menu, TextInputMIDlet app)
    {
        keyCodes = MathsCanvas.keys;
        controller = menu;
        midlet = app;
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);

        repaintTimer = new Timer();
        // The task first runs 500 ms after construction and then every 500 ms, until the back
        // entry in processMenu cancels it.
        repaintTimer.scheduleAtFixedRate(new RepaintTask4(this), 500L, 500L);
        // Creates chart, which validateInputs and drawGraph dereference later.
        initModel();
        repaint();
    }

    /**
     * Creates the chart with fixed axis names and margins and leaves both ranges unfixed. It sets
     * gasType to ideal gas so computePressure has a model before any menu choice. Any exception is
     * printed and otherwise ignored.
     */
    private void initModel()
    {
        try
        {
            // set up the chart
            chart = new GraphPanel();
            gasType = "ideal gas";
            chart.getXAxis().setName("volume (L)");
            chart.getYAxis().setName("pressure-bar");
            chart.setMargins(45, 6, 6, 35);
            chart.fixYRange(false);
            chart.fixXRange(false);  
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one new series for temperature t in the given colour. For positive t it also adds a
     * label at x = Vmax*labelPos; for example, Vmax 2, labelPos 0.5 and t 300 put "300 K" at
     * volume 1.0 and ideal pressure 300*0.08314/1.0, about 24.9 bar.
     */
    private void addIsotherm(double t, int colour, double labelPos)
    {
        Series pts = new Series();
        pts.markDirty(1);
        pts.setStep(colour);
        fillIsotherm(pts, t);
        chart.addDataSet(pts);
        
        // Reads the X axis maximum, which is why drawGraph sets it from the Vmax field before
        // adding any isotherm.
        double x = chart.getXAxis().getMax()*labelPos;
        if (t > 0)
            chart.addEntry(String.valueOf((int)t)+" K", x, computePressure(x, t), colour);
    }

    /**
     * Clears data and samples 100 volumes. For a 'real' gas below the van der Waals critical
     * temperature, it then flattens part of the curve to one constant pressure.
     */
    private void fillIsotherm(Series data, double t)
    {
        data.clear();
        int i = 1;
        do
        {
            double volume = i*volumeRange/100;
            double pressure = computePressure(volume, t);
            // computePressure returns +infinity for volumes at or below b, and those points are
            // skipped. With b 0.2 the first volume, 0.12 L, is dropped; with the default 0.055
            // none are.
            boolean isIncluded = ((pressure == sentinel) ? false : 
                                  (pressure == posInfinity) ? false :
                                  (pressure == negInfinity) ? false : true);
            if (isIncluded)
            {
                data.addPoint(volume, pressure);
            }
            i++;
        }while(i < 101);

        // part of an isotherm of real gas traversing the instability region of the phase diagram 
        // has to be replaced by a segment of the bisecting line ("tie line")
        if (!(gasType.equals("'real' gas") &&
            t < 8.0d*vdwA/(27.0d*vdwB*R)))
            return;

        // Reaching this point means a 'real' gas below 8a/(27bR), the van der Waals critical
        // temperature. With a 7.0 and b 0.055 that is about 453.6 K, so the default T1 100 and T3
        // 300 get flattened and T5 500 does not.
        double Vmin1, Vmax1, pBoundary;
        // With fewer than two points there is no segment to scan, so Vmin1, Vmax1 and pBoundary
        // all fall back to 0.
        if (data.getPoints().size() > 1)
        {
            double midpoint = 0.0d;
            // isAscending turns true at the first segment with a positive slope and never turns
            // back. Until then Vmin1 follows each segment's midpoint, so it ends at the midpoint
            // of that first rising segment.
            boolean isAscending = false;
            Vmin1 = 0.0d;
            double previousPressure = 0.0d;
            boolean isDescending = false;
            int j = 1;

            // scan isotherm for a rising part followed by a falling part
            while (true)
            {
                Point2 p1 = (Point2)data.getPoints().elementAt(j - 1);
                Point2 p2 = (Point2)data.getPoints().elementAt(j);
                double slope = (p2.getY() - p1.getY())/(p2.getX() - p1.getX());
                if (!isAscending)
                {
                    isAscending = slope > 0.0d;
                    // midpoint of the current segment
                    Vmin1 = (p2.getX() + p1.getX())/2.0d;
                }
                if (isAscending)
                {
                    if (slope < 0.0d)
                        isDescending = true;
                    // Once the curve is rising, midpoint tracks the current segment, and the
                    // tie-line pressure is taken halfway between Vmin1 and it; for example, Vmin1
                    // 0.3 and midpoint 0.9 give vMiddle 0.6.
                    midpoint = (p2.getX() + p1.getX())/2.0d;
                    double vMiddle = (midpoint + Vmin1)/2.0d;
                    double pMiddle = computePressure(vMiddle, t);
                    // a negative pressure is replaced by the one further right
                    if (pMiddle < 0.0d)
                        pBoundary = computePressure((vMiddle + midpoint)/2.0d, t);
                    else
                        pBoundary = pMiddle;
                }
                else
                    pBoundary = previousPressure;

                // The scan stops at the first falling segment after the rise, with Vmax1 at that
                // segment's midpoint. Before any rise, pBoundary only copies previousPressure,
                // which stays 0.
                if (isAscending && isDescending)
                {
                    Vmax1 = midpoint;
                    break;
                }
                // If the curve never falls after rising, the scan ends at the last point. Vmax1 is
                // then the last midpoint computed, or 0 if no segment ever rose.
                if (++j >= data.getPoints().size())
                {
                    Vmax1 = midpoint;
                    break;
                }
                previousPressure = pBoundary;
            }
        }
        else
        {
            Vmax1 = 0.0d;
            Vmin1 = 0.0d;
            pBoundary = 0.0d;
        }

        // flatten the points to the tie line pressure
        for (int n = 0; n < data.getPoints().size(); n++)
        {
            Point2 pt = (Point2)data.getPoints().elementAt(n);
            // Walking left to right, flattening stops at the first point beyond Vmax1 that lies
            // below pBoundary. Points right of Vmin1 up to there are set to pBoundary, and any
            // earlier point below it is raised to it.
            if (pt.getX() > Vmax1 && pt.getY() < pBoundary)
                return;
            if (pt.getX() > Vmin1)
                pt.setY(pBoundary);
            if (pt.getY() < pBoundary)
                pt.setY(pBoundary);
        }
    }

    /**
     * The ideal gas gives RT/V, and both van der Waals models give RT/(V-b) - a/V^2. For example,
     * T 300 and V 2 give about 12.47 bar for the ideal gas, and 24.942/1.945 - 7/4, about 11.07
     * bar, with the default a and b. Any other gasType yields 0.
     */
    private double computePressure(double volume, double temp)
    {
        if (gasType.equals("ideal gas"))
            return (temp*R)/volume;
            
        if (gasType.equals("van der Waals gas") || gasType.equals("'real' gas"))
        {
            // A volume not above b would divide by zero or make V-b negative, so it returns
            // +infinity, which fillIsotherm leaves out.
            if (volume <= vdwB)
                return posInfinity;
            return (temp*R)/(volume-vdwB) - vdwA/(volume*volume);
        }
        else
            return 0.0d;
    }
    
    private void showMessage(String msg, String title)
    {
        // The text is copied into the shared Resources.source, prefixed with a tab and ended
        // with '\f'. Its length plus one must fit that buffer.
        msg = "" + '\t' + msg;
        int msgLen = msg.length();
        msg.getChars(0, msgLen, Resources.source, 0);
        char[] charBuf = Resources.source;
        // For "Error in Pmax value", the tabbed text is 20 chars in slots 0 to 19, and '\f' goes
        // into slot 20.
        charBuf[msgLen] = '\f';
        new TextPageCanvas(midlet, this, Colors.BLACK, title).show();
    }
    /**
     * Makes this canvas current again and sets inverted, so the next paint restores the cursor and
     * redraws the whole form.
     */
    public final void resume()
    {
        Display.getDisplay(midlet).setCurrent(this);
        inputs.inverted = true;
        repaint();
    }
    /**
     * Parses fields 1 and 2, and for non-ideal gases fields 8 and 9, again without catching
     * errors, so it relies on validateInputs having passed. Both axes start at 0 and end at the
     * Pmax and Vmax values.
     */
    private void drawGraph(Graphics g)
    {
        g.setColor(Colors.WHITE);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        if (!gasType.equals("ideal gas"))
        {
            vdwA = Double.parseDouble(inputs.getLineText(8));
            vdwB = Double.parseDouble(inputs.getLineText(9));
        }
        
        chart.getYAxis().setMin(0);
        chart.getYAxis().setMax(Double.parseDouble(inputs.getLineText(1)));
        chart.getXAxis().setMin(0);
        chart.getXAxis().setMax(Double.parseDouble(inputs.getLineText(2)));

        // Temperatures are truncated to whole kelvins, so 300.7 plots as 300. Label positions step
        // from 0.5 to 0.9 of Vmax, so no two labels share a volume.
        addIsotherm((int)temperatures[0], Colors.BLUE, 0.5d);
        addIsotherm((int)temperatures[1], Colors.CYAN, 0.6d);
        addIsotherm((int)temperatures[2], Colors.GREEN, 0.7d);
        addIsotherm((int)temperatures[3], Colors.ORANGE, 0.8d);
        addIsotherm((int)temperatures[4], Colors.RED, 0.9d);
        GasCanvas gCvs = this;
        int t1 = (int)gCvs.temperatures[0];
        // Data sets 0 to 4 are expected to be the five series just added. Each is refilled by
        // fillIsotherm, which clears it first, or disabled when its temperature is not positive,
        // such as -1 from an empty field.
        Series pts = (Series)gCvs.chart.getDataSets().elementAt(0);
        if (t1 > 0)
        {
            pts.setEnabled(true);
            gCvs.fillIsotherm(pts, t1);
        }
        else
            pts.setEnabled(false);

        t1 = (int)gCvs.temperatures[1];
        pts = (Series)gCvs.chart.getDataSets().elementAt(1);
        if (t1 > 0)
        {
            pts.setEnabled(true);
            gCvs.fillIsotherm(pts, t1);
        }
        else
            pts.setEnabled(false);
            
        t1 = (int)gCvs.temperatures[2];
        pts = (Series)gCvs.chart.getDataSets().elementAt(2);
        if (t1 > 0)
        {
            pts.setEnabled(true);
            gCvs.fillIsotherm(pts, t1);
        }
        else
            pts.setEnabled(false);
            
        t1 = (int)gCvs.temperatures[3];
        pts = (Series)gCvs.chart.getDataSets().elementAt(3);
        if (t1 > 0)
        {
            pts.setEnabled(true);
            gCvs.fillIsotherm(pts, t1);
        }
        else
            pts.setEnabled(false);
            
        t1 = (int)gCvs.temperatures[4];
        pts = (Series)gCvs.chart.getDataSets().elementAt(4);
        if (t1 > 0)
        {
            pts.setEnabled(true);
            gCvs.fillIsotherm(pts, t1);
        }
        else
            pts.setEnabled(false);
        EditorScreen tc = gCvs.inputs;
        if (!gasType.equals("ideal gas"))
        {
            // When Pmax differs from Resources.defaultValues[3], or for the van der Waals models a
            // differs from Resources.defaultValues[5], TextEditor2.checkSetup() is called before
            // drawing.
            if (Double.parseDouble(tc.getLineText(1)) != Double.parseDouble(Resources.defaultValues[3])
                || Double.parseDouble(tc.getLineText(8)) != Double.parseDouble(Resources.defaultValues[5]))
                TextEditor2.checkSetup();
        }
        else if (Double.parseDouble(tc.getLineText(1)) != Double.parseDouble(Resources.defaultValues[3]))
            TextEditor2.checkSetup();
        // Draws the back label one small-font height above the bottom of the screen, before the
        // chart draws its content.
        TextRenderer.drawHeaderText(g, "", Resources.backLabel[MathsCanvas.selectedIndex], ScreenSize.height - BaseCanvas.smallFont.getHeight());
        chart.drawContent(g, inputs);
    }

    // inputs validation
    private boolean validateInputs()
    {
        // Resets tick fixing and calls chart.clearData() before reading anything. It returns false
        // after showing an error at the first field that fails to parse.
        chart.fixXTicks(false);
        chart.fixYTicks(false);
        chart.clearData();
        int i = 0;
        double[] buf;
        temperatures = new double[5];
        double[] temp = new double[5];

        // It is mandatory to input Pmax and Vmax
        try
        {
            // An empty Pmax field also fails here, because Double.parseDouble rejects an empty
            // string.
            Double.parseDouble(inputs.getLineText(1));
        }
        catch (NumberFormatException e)
        {
            showMessage("Error in Pmax value", Resources.errorTitles[MathsCanvas.selectedIndex]);
            return false;
        }

        try
        {
            Double.parseDouble(inputs.getLineText(2));
        }
        catch (NumberFormatException e)
        {
            showMessage("Error in Vmax value", Resources.errorTitles[MathsCanvas.selectedIndex]);
            return false;
        }
        // temperatures T1..T5; an empty field gives -1
        int k = inputs.scrollPos-2;
        int m = 1;
        buf = temp;
        // The first paint sets scrollPos to 9, so k is 7 and fields 3 to 7 fill buf[0] to buf[4].
        // If k were below 3, no field would be read and all five temperatures would stay 0.
        if (3 <= k) {
            {
                try {
                    if (inputs.getLineText(3).equals("")) {
                        buf[0] = -1.0d;
                    } else {
                        buf[0] = new Double(Double.parseDouble(this.inputs.getLineText(3))).doubleValue();
                    }
                    i = 4;

                    while (i <= this.inputs.scrollPos - 2) {
                        try {
                            if (this.inputs.getLineText(i).equals("")) {
                                buf[m] = -1.0d;
                            } else {
                                buf[m] = new Double(Double.parseDouble(this.inputs.getLineText(i))).doubleValue();
                            }
                            m++;
                            i++;
                        } catch (NumberFormatException e) {
                            showMessage("Error in Temperature value", Resources.errorTitles[MathsCanvas.selectedIndex]);
                            return false;
                        }
                    }
                }
                catch (NumberFormatException e) {
                    showMessage("Error in Temperature value", Resources.errorTitles[MathsCanvas.selectedIndex]);

                    return false;
                }
            }

        }

        // Values are copied only after every temperature field has parsed, so a failure leaves the
        // fresh temperatures array all 0.
        temperatures[0] = buf[0];
        for (i = 1; i < 5; i++) {
            this.temperatures[i] = buf[i];
        }

        // a is stored in vdwA before b is parsed, so a bad b leaves the new a in place.
        if (!gasType.equals("ideal gas")) {
            try
            {
                vdwA = Double.parseDouble(inputs.getLineText(8));
            }
            catch (NumberFormatException e)
            {
                showMessage("Error in a value", Resources.errorTitles[MathsCanvas.selectedIndex]);

                return false;
            }

            try
            {
                vdwB = Double.parseDouble(inputs.getLineText(9));
            }
            catch (NumberFormatException e)
            {
                showMessage("Error in b value", Resources.errorTitles[MathsCanvas.selectedIndex]);
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the entry at ListPanel.selectedIndex. Entries 0 to 2 set gasType first, because
     * validateInputs and drawGraph branch on it. They then validate, show the demo message if
     * TextEditor2.isValueChanged reports a change, and otherwise draw. Entry 3 cancels both timers
     * and shows controller; other indices do nothing.
     */
    private void processMenu(Graphics g)
    {
        // pendingAction is cleared here, so it must be set again before paint calls processMenu
        // another time.
        ListPanel.enabled = false;
        inputs.pendingAction = false;

        switch (ListPanel.selectedIndex)
        {
            case 0:
                gasType = "ideal gas";

                if (!validateInputs())
                    return;

                if (TextEditor2.isValueChanged(1, inputs, 3) || 
                    TextEditor2.isValueChanged(2, inputs, 4))
                {
                    showMessage(DemoMessages.getDemoMessage(), Resources.errorTitles[MathsCanvas.selectedIndex]);
                    return;
                }
                inputs.dialogOpen = true;
                drawGraph(g);
            break;

            case 1:
                gasType = "van der Waals gas";

                if(!validateInputs())
                    return;

                // The van der Waals models also check field 8, a, against index 5, alongside Pmax
                // and Vmax.
                if (TextEditor2.isValueChanged(1, inputs, 3) || 
                    TextEditor2.isValueChanged(2, inputs, 4) ||
                    TextEditor2.isValueChanged(8, inputs, 5))
                {
                    showMessage(DemoMessages.getDemoMessage(), Resources.errorTitles[MathsCanvas.selectedIndex]);
                    return;
                }
                inputs.dialogOpen = true;

                drawGraph(g);
            break;

            case 2:
                gasType = "'real' gas";

                if(!validateInputs())
                    return;

                if (TextEditor2.isValueChanged(1, inputs, 3) || 
                    TextEditor2.isValueChanged(2, inputs, 4) ||
                    TextEditor2.isValueChanged(8, inputs, 5))
                {
                    showMessage(DemoMessages.getDemoMessage(), Resources.errorTitles[MathsCanvas.selectedIndex]);
                    return;
                }
                inputs.dialogOpen = true;

                drawGraph(g);
            break;
            case 3:
                GasCanvas self = this;
                if (repaintTimer != null)
                   repaintTimer.cancel();
                if (self.keyTimer != null)
                   self.keyTimer.cancel();
                self.controller.show();
            break;
        }
    }

    /**
     * Handles one pending event per call, checked in this order: resume redraw, held key, pointer
     * release, key press, pointer press, first-time setup, and otherwise a cursor redraw. Each
     * flag except keyHeld is cleared before its handler runs; keyReleased and pointerReleased
     * clear keyHeld.
     */
    public final void paint(Graphics g)
    {
        if (inputs.inverted)
        {
            inputs.restoreCursor();
            inputs.inverted = false;
            inputs.redraw(g);
            return ;
        }
        if (inputs.keyHeld)
        {
            inputs.handleKeyPress(g);

            if (!EditorScreen.skipRender)
                inputs.drawCursor(g);
            return;
        }
        if (inputs.ready3)
        {
            inputs.ready3 = false;
            if (inputs.repaintPending)
            {
                inputs.repaintPending = false;
                inputs.drawScreen(g);
            }
            return;
        }
        // keyPressed sets this flag. handleKeyPress may set pendingAction, which passes the menu
        // choice to processMenu with this Graphics.
        if (inputs.enabled)
        {
            inputs.enabled = false;
            inputs.handleKeyPress(g);
            if (inputs.pendingAction)
                processMenu(g);
            return ;
        }
        // pointerPressed sets this flag, and a tap then goes through the editor the same way a key
        // does.
        if(inputs.dirty3)
        {
            inputs.dirty3 = false;
            inputs.pointerPressed(g);
            if (inputs.pendingAction)
                processMenu(g);
            return ;
        }
        if(firstRun)
        {
            firstRun = false;
            // Nine form lines: Pmax, Vmax, T1 to T5, a and b, in the field order that
            // validateInputs and drawGraph read. The empty T2 and T4 become -1 and are not
            // plotted, and a and b match the starting vdwA and vdwB.
            inputs.scrollPos = 9;
            String[] values = {"120", "2", "100", "", "300", "", "500", "7.0", "0.055"};
            inputs.packLines(inputs.scrollPos, values);
            String[] labels = {"Pmax(bar): ", "Vmax(L): ", "T1(K): ", "T2(K): ", "T3(K): ", "T4(K): ", "T5(K): ",
                    "a(L^2 bar/mol^2): ", "b(L/mol): "};
            inputs.setLines(labels);
            String[] localArray = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "e", "Up", "+", "-", ",", "Left",
                    "Down", "Right", "Del"};
            // key enable flags, packed as the low bit of each byte of the string
            boolean[] flags = new boolean[20];
            char[] buf = new char[10];
            "\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101".getChars(0, 10, buf, 0);
            // Each char yields its high byte first and then its low byte, so the ten chars give
            // the twenty flags in the order of localArray's twenty options.
            char value = buf[0];
            flags[0] = ((byte)(value >>> 8) & 1) != 0;
            int i = 1;
            int n = 1;
            do
            {
                flags[i++] = ((byte)(value & 0xff) & 1) != 0;
                if (i >= 20)
                    break;
                value = buf[n++];
                flags[i++] = ((byte)(value >>> 8) & 1) != 0;
            }while(i < 20);
            inputs.flags = flags;
            inputs.options = localArray;
            inputs.initLayout(g, 5, 4);

            // Rows are menu entries and columns are languages, in the same language order as
            // MathsCanvas.selectedIndex.
            ListPanel.rows = new String[4][6];
            // Row order must match the cases in processMenu: 0 ideal, 1 van der Waals, 2 real, 3
            // back to the menu.
            ListPanel.rows[0][0] = "Ideal gas";
            ListPanel.rows[1][0] = "Van der waals gas";
            ListPanel.rows[2][0] = "Real gas";
            ListPanel.rows[3][0] = "Back to menu";

            ListPanel.rows[0][1] = "Gaz idéal";
            ListPanel.rows[1][1] = "Gaz Van der waals";
            ListPanel.rows[2][1] = "Gaz réel";
            ListPanel.rows[3][1] = "Menu principal";

            ListPanel.rows[0][2] = "Ideales gas";
            ListPanel.rows[1][2] = "Van der waals gas";
            ListPanel.rows[2][2] = "Echtes gas";
            ListPanel.rows[3][2] = "Zurück zum menü";

            ListPanel.rows[0][3] = "Gas ideale";
            ListPanel.rows[1][3] = "Gas Van der waals";
            ListPanel.rows[2][3] = "Gas vero";
            ListPanel.rows[3][3] = "Di nuovo al menu";

            ListPanel.rows[0][4] = "Gas ideal";
            ListPanel.rows[1][4] = "Gas Van der waals";
            ListPanel.rows[2][4] = "Verdadero gas";
            ListPanel.rows[3][4] = "Atrás a menú";

            ListPanel.rows[0][5] = "Gás ideal";
            ListPanel.rows[1][5] = "Gás Van der waals";
            ListPanel.rows[2][5] = "Verdadeiro gás";
            ListPanel.rows[3][5] = "Atrás a cardápio";
            
        }
        else
            inputs.drawCursor(g);
    }

    /**
     * Records the key and cancels any running tick timer. For the soft keys and up/down, it starts
     * a new TickTask2 that runs every 100 ms after a 100 ms delay. Setting enabled makes the next
     * paint pass the key to the editor.
     */
    protected final synchronized void keyPressed(int key)
    {
        GasCanvas app = this;
        app.inputs.idleTicks = 0;
        if (app.keyTimer != null)
            app.keyTimer.cancel();

        app.inputs.keyCode = key;
        if (key == app.keyCodes.leftSoftKey || key == app.keyCodes.rightSoftKey || key == app.keyCodes.upKey || key == app.keyCodes.downKey)
        {
            app = this;
            synchronized (app)
            {
                app.keyTimer = new Timer();
                app.keyTimer.scheduleAtFixedRate(new TickTask2(app), 100L, 100L);
            }
        }
        else
        {
            // Key code 13 is turned into the clear key when Resources.keypadOn is set.
            if (key == 13)
                if (Resources.keypadOn)
                    app.inputs.keyCode = app.keyCodes.clearKey;
        }
        app.inputs.enabled = true;
        app.repaint();
    }

    /**
     * Cancels the tick timer and clears keyHeld without repainting. idleTicks is set to 20 here,
     * whereas presses reset it to 0.
     */
    protected final synchronized void keyReleased(int key)
    {
        inputs.keyCode = key;
        inputs.idleTicks = 20;
        if (keyTimer != null)
           keyTimer.cancel();
        inputs.keyHeld = false;
    }

    /**
     * Stores the touch point and sets dirty3, so the next paint routes the tap through
     * inputs.pointerPressed and, if an action is pending, processMenu.
     */
    protected final synchronized void pointerPressed(int posX, int posY)
    {
        inputs.touchX = posX;
        inputs.touchY = posY;
        inputs.idleTicks = 0;
        if (keyTimer != null)
            keyTimer.cancel();
        inputs.dirty3 = true;
        repaint();
    }

    /**
     * Drags are ignored.
     */
    protected final synchronized void pointerDragged(int posX, int posY)
    {
    }
    /**
     * Sets ready3, so the next paint redraws the form only if repaintPending is set. It also
     * cancels the tick timer, as keyReleased does.
     */
    protected final synchronized void pointerReleased(int posX, int posY)
    {
        inputs.ready3 = true;
        inputs.keyHeld = false;
        inputs.idleTicks = 20;
        if(keyTimer != null)
           keyTimer.cancel();
        inputs.touchX = posX;
        inputs.touchY = posY;
        repaint();
    }
}
