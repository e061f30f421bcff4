package unnamed;

import SeldeNor.MathsCanvas;
import SeldeNor.Resources;
import SeldeNor.TextInputMIDlet;
import SeldeNor.TextPageCanvas;
import SeldeNor.TextRenderer;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Distillation: a McCabe-Thiele construction for a binary mixture of constant relative volatility.
 * The seven input lines are alpha, xF, q, xD, R = L/D, xB and the plate efficiency E; the result
 * is the y-x diagram with the stages stepped off from xD down to xB, the number of theoretical
 * plates, the actual plates N/E and the minimum reflux ratio.
 */
public final class Display2 extends Canvas
{
    /**
     * The stepping stops after this many stages; only a reflux ratio very close to the minimum
     * needs more.
     */
    private static final int MAX_STAGES = 200;

    /**
     * Inputs in editor-line order 1 to 7; readInputs overwrites all seven before the range checks.
     */
    private double alpha, feed, quality, distillate, reflux, bottoms, efficiency;
    /**
     * Results: the minimum reflux ratio, the theoretical stages (the last one counted as a
     * fraction), and the point where the q-line meets the rectifying and stripping lines.
     */
    double minReflux, stages;
    private double xCross, yCross;
    /**
     * Corners of the staircase, from (xD, xD) to the diagonal below the last stage.
     */
    private double[] stepX = new double[2*MAX_STAGES + 2];
    private double[] stepY = new double[2*MAX_STAGES + 2];
    private int stepPoints;

    private boolean firstRun = true;

    private DeviceProfile keyCodes;
    private Timer keyTimer;
    private Timer repaintTimer;
    private MathsCanvas controller;
    private TextInputMIDlet midlet;
    EditorScreen editor = new EditorScreen();

    public Display2(MathsCanvas menu, TextInputMIDlet app)
    {
        keyCodes = MathsCanvas.keys;
        controller = menu;
        midlet = app;
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);

        repaintTimer = new Timer();
        // Repaints every 500 ms so the editor screen is redrawn even without input.
        repaintTimer.scheduleAtFixedRate(new RepaintTask6(this), 500L, 500L);
        repaint();
    }

    private void showMessage(String msg, String title)
    {
        // The text goes into the shared Resources.source between a tab and a form feed.
        msg = "" + '\t' + msg;
        int msgLen = msg.length();
        // The message plus the closing form feed must fit in Resources.source.
        msg.getChars(0, msgLen, Resources.source, 0);
        Resources.source[msgLen] = '\f';
        new TextPageCanvas(midlet, this, Colors.BLACK, title).show();
    }

    public final void activate()
    {
        Display.getDisplay(midlet).setCurrent(this);
        // Setting inverted makes the next paint restore the cursor and redraw the editor.
        editor.inverted = true;
        repaint();
    }

    /**
     * Vapour mole fraction in equilibrium with liquid x: y = alpha x/(1 + (alpha-1) x).
     */
    private double equilibriumY(double x)
    {
        // With alpha above 1 and x in [0, 1] the denominator is at least 1.
        return alpha*x/(1.0d + (alpha - 1.0d)*x);
    }

    /**
     * Reads the seven lines and checks that they describe a column that can work: alpha above 1,
     * 0 < xB < xF < xD < 1, 0 < E <= 1 and R above the minimum reflux ratio. The first failure
     * shows an error page and gives false.
     */
    private boolean readInputs()
    {
        try
        {
            alpha = Double.parseDouble(editor.getLineText(1));
            feed = Double.parseDouble(editor.getLineText(2));
            quality = Double.parseDouble(editor.getLineText(3));
            distillate = Double.parseDouble(editor.getLineText(4));
            reflux = Double.parseDouble(editor.getLineText(5));
            bottoms = Double.parseDouble(editor.getLineText(6));
            efficiency = Double.parseDouble(editor.getLineText(7));
        }
        catch (NumberFormatException e)
        {
            showMessage("Error in input values", Resources.errorTitles[MathsCanvas.selectedIndex]);
            return false;
        }
        if (alpha <= 1.0d)
        {
            showMessage("Alpha must be greater than 1", Resources.errorTitles[MathsCanvas.selectedIndex]);
            return false;
        }
        if (!(0.0d < bottoms && bottoms < feed && feed < distillate && distillate < 1.0d))
        {
            showMessage("The mole fractions must be 0 < Xb < Xf < Xd < 1", Resources.errorTitles[MathsCanvas.selectedIndex]);
            return false;
        }
        if (efficiency <= 0.0d || efficiency > 1.0d)
        {
            showMessage("E must be greater than 0 and at most 1", Resources.errorTitles[MathsCanvas.selectedIndex]);
            return false;
        }

        // The q-line y = (q x - xF)/(q - 1) meets the equilibrium curve where
        // q(alpha-1) x^2 + (q - xF(alpha-1) - alpha(q-1)) x - xF = 0; for q = 1 the root is xF.
        double a = quality*(alpha - 1.0d);
        double b = quality - feed*(alpha - 1.0d) - alpha*(quality - 1.0d);
        double xPinch;
        // Since alpha > 1, a is zero only for q = 0, where the root is the x whose equilibrium y
        // equals xF, e.g. alpha 4, xF 0.5 gives 0.5/2.5 = 0.2.
        if (a == 0.0d)
            xPinch = feed/b;
        else
        {
            double root = Math.sqrt(b*b + 4.0d*a*feed);
            xPinch = (-b + root)/(2.0d*a);
            // The plus root is taken unless it falls outside [0, 1]; the other root is then used
            // unchecked.
            if (xPinch < 0.0d || xPinch > 1.0d)
                xPinch = (-b - root)/(2.0d*a);
        }
        double yPinch = equilibriumY(xPinch);
        // Rmin comes from the line through (xD, xD) and the pinch. The example inputs give a = 3,
        // b = -0.5, pinch (0.5, 0.8) and Rmin = 0.15/0.3 = 0.5.
        minReflux = (distillate - yPinch)/(yPinch - xPinch);
        if (reflux <= minReflux)
        {
            showMessage(LocalizedStrings.minimumRefluxNames[MathsCanvas.selectedIndex] + " "
                        + MathUtil.toFixedString(minReflux, 2), Resources.errorTitles[MathsCanvas.selectedIndex]);
            return false;
        }
        return true;
    }

    /**
     * Steps off the stages from (xD, xD): across to the equilibrium curve, then down to the
     * rectifying line right of the q-line crossing, or to the stripping line left of it. The
     * stage that passes xB counts as the fraction (x - xB)/(x - xn) of a stage.
     */
    private void computeStages()
    {
        // Crossing of the rectifying line y = (R x + xD)/(R + 1) with the q-line; for q = 1 it is
        // xF, and the example gives (0.5, 0.68).
        xCross = (distillate*(quality - 1.0d) + feed*(reflux + 1.0d))/(reflux + quality);
        yCross = (reflux*xCross + distillate)/(reflux + 1.0d);
        // The stripping line runs from (xB, xB) to the crossing; the example slope is 0.63/0.45 =
        // 1.4.
        double strippingSlope = (yCross - bottoms)/(xCross - bottoms);

        double x = distillate, y = distillate;
        stepX[0] = x;
        stepY[0] = y;
        stepPoints = 1;
        stages = 0.0d;
        for (int n = 1; n <= MAX_STAGES; n++)
        {
            // Inverse of equilibriumY, e.g. alpha 4, y 0.95 gives x = 0.95/1.15, about 0.826.
            double xn = y/(alpha - (alpha - 1.0d)*y);
            stepX[stepPoints] = xn;
            stepY[stepPoints++] = y;
            if (xn <= bottoms)
            {
                // Only the part of this stage down to xB counts. When no stage reaches xB within
                // MAX_STAGES, stages stays at 200.
                stages = n - 1 + (x - bottoms)/(x - xn);
                break;
            }
            stages = n;
            x = xn;
            if (x > xCross)
                y = (reflux*x + distillate)/(reflux + 1.0d);
            else
                y = bottoms + strippingSlope*(x - bottoms);
            // The second corner of a stage; the stage that passes xB stops after one corner.
            stepX[stepPoints] = x;
            stepY[stepPoints++] = y;
        }
        // the last stage drops to the diagonal
        stepX[stepPoints] = stepX[stepPoints - 1];
        // The y of the last corner is set to its x, so the final segment ends on the diagonal.
        stepY[stepPoints] = stepX[stepPoints - 1];
        stepPoints++;
    }

    // both axes are mole fractions, 0 to 1
    private int toScreenX(double x, int left, int size)
    {
        return left + (int)(x*size);
    }

    private int toScreenY(double y, int top, int size)
    {
        // Screen y grows downward, so y = 0 maps to the bottom edge of the square.
        return top + size - (int)(y*size);
    }

    private void drawLine(Graphics g, double x1, double y1, double x2, double y2, int left, int top, int size)
    {
        g.drawLine(toScreenX(x1, left, size), toScreenY(y1, top, size), toScreenX(x2, left, size), toScreenY(y2, top, size));
    }

    /**
     * Draws the results above the y-x square: the diagonal, the equilibrium curve, the q-line, the
     * rectifying and stripping lines and the staircase.
     */
    private void drawDiagram(Graphics g)
    {
        int lang = MathsCanvas.selectedIndex;
        int fontHeight = BaseCanvas.smallFont.getHeight();
        g.setColor(Colors.WHITE);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        ViewHelper.refreshIfChanged(editor);
        ViewHelper.drawIfChanged(g, editor);

        g.setFont(BaseCanvas.smallFont);
        g.setColor(Colors.BLACK);
        // efficiency was checked to be above 0, so N/E cannot divide by zero.
        g.drawString(LocalizedStrings.plateCountNames[lang] + " = " + MathUtil.toFixedString(stages, 2), 2, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString("N/E = " + MathUtil.toFixedString(stages/efficiency, 2), 2, fontHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString(LocalizedStrings.minimumRefluxNames[lang] + " " + MathUtil.toFixedString(minReflux, 2), 2, 2*fontHeight, Graphics.TOP | Graphics.LEFT);

        // a square plot between the result lines and the tick labels above the header line
        int left = BaseCanvas.smallFont.stringWidth("0.5") + 6;
        int top = 3*fontHeight + 4;
        // Room is left below the square for the tick labels and the header line; the square then
        // shrinks to the screen width if that is smaller.
        int size = ScreenSize.height - 2*fontHeight - 4 - top;
        if (ScreenSize.width - left - 6 < size)
            size = ScreenSize.width - left - 6;

        g.drawRect(left, top, size, size);
        for (int i = 0; i <= 2; i++)
        {
            double v = i*0.5d;
            // Integer division gives the labels "0" for i = 0 and "1" for i = 2.
            String tick = (i == 1) ? "0.5" : String.valueOf(i/2);
            int sx = toScreenX(v, left, size), sy = toScreenY(v, top, size);
            g.drawLine(sx, top + size, sx, top + size + 3);
            g.drawString(tick, sx - BaseCanvas.smallFont.stringWidth(tick)/2, top + size + 3, Graphics.TOP | Graphics.LEFT);
            g.drawLine(left - 3, sy, left, sy);
            g.drawString(tick, left - 4 - BaseCanvas.smallFont.stringWidth(tick), sy - fontHeight/2, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString("x", left + size/2 + 12, top + size + 3, Graphics.TOP | Graphics.LEFT);
        g.drawString("y", 1, top + size/4, Graphics.TOP | Graphics.LEFT);

        g.setColor(Colors.GRAY);
        drawLine(g, 0.0d, 0.0d, 1.0d, 1.0d, left, top, size);
        g.setColor(Colors.BLUE);
        // The equilibrium curve is drawn as 40 straight segments.
        for (int i = 0; i < 40; i++)
            drawLine(g, i/40.0d, equilibriumY(i/40.0d), (i + 1)/40.0d, equilibriumY((i + 1)/40.0d), left, top, size);
        g.setColor(Colors.MAGENTA);
        // The q-line is drawn from (xF, xF) to the crossing, which is where both operating lines
        // end.
        drawLine(g, feed, feed, xCross, yCross, left, top, size);
        g.setColor(Colors.RED);
        drawLine(g, distillate, distillate, xCross, yCross, left, top, size);
        g.setColor(Colors.GREEN);
        drawLine(g, bottoms, bottoms, xCross, yCross, left, top, size);
        g.setColor(Colors.BLACK);
        for (int i = 1; i < stepPoints; i++)
            drawLine(g, stepX[i - 1], stepY[i - 1], stepX[i], stepY[i], left, top, size);

        TextRenderer.drawHeaderText(g, "", Resources.backLabel[lang], ScreenSize.height - fontHeight);
    }

    private void processMenu(Graphics g)
    {
        ListPanel.enabled = false;
        editor.pendingAction = false;

        // Entry 0 checks the inputs and draws the diagram, entry 1 shows the help page, entry 2
        // leaves the screen.
        switch (ListPanel.selectedIndex)
        {
            case 0:
                // readInputs has already shown the error page, so nothing is computed or drawn.
                if (!readInputs())
                    return;
                computeStages();
                editor.dialogOpen = true;
                drawDiagram(g);
            break;
            case 1:
                showMessage(LocalizedStrings.summaryText, Resources.menuItems[MathsCanvas.selectedIndex]);
            break;
            case 2:
                // Both timers are cancelled before handing control back.
                if (repaintTimer != null)
                   repaintTimer.cancel();
                if (keyTimer != null)
                   keyTimer.cancel();
                controller.show();
            break;
        }
    }

    public final void paint(Graphics g)
    {
        // Only one pending state is handled per paint, checked in this fixed order, and each
        // handler clears its own flag.
        if (editor.inverted)
        {
            editor.restoreCursor();
            editor.inverted = false;
            editor.redraw(g);
            return;
        }
        if (editor.keyHeld)
        {
            editor.handleKeyPress(g);
            // The cursor is drawn only when the key handler leaves skipRender off.
            if (!EditorScreen.skipRender)
                editor.drawCursor(g);
            return;
        }
        if (editor.ready3)
        {
            editor.ready3 = false;
            // A release always clears ready3, but the screen is redrawn only when a redraw was
            // requested.
            if (editor.repaintPending)
            {
                editor.repaintPending = false;
                editor.drawScreen(g);
            }
            return;
        }
        if (editor.enabled)
        {
            editor.enabled = false;
            editor.handleKeyPress(g);
            if (editor.pendingAction)
                processMenu(g);
            return;
        }
        if (editor.dirty3)
        {
            editor.dirty3 = false;
            editor.pointerPressed(g);
            if (editor.pendingAction)
                processMenu(g);
            return;
        }
        // The first paint sets up the seven input lines, the 20 keypad keys and the three menu
        // entries in six languages. Later paints only redraw.
        if (firstRun)
        {
            firstRun = false;
            // The value passed to packLines is the same as the count of the seven values below.
            editor.scrollPos = 7;
            // the example: alpha 4, xF 0.5, saturated liquid feed, xD 0.95, R 1.5, xB 0.05, E 0.7
            String[] values = {"4", "0.5", "1", "0.95", "1.5", "0.05", "0.7"};
            editor.packLines(editor.scrollPos, values);
            String[] labels = {"Alpha: ", "Xf: ", "q: ", "Xd: ", "Rd: ", "Xb: ", "E: "};
            editor.setLines(labels);
            String[] keyLabels = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "e", "Up", "+", "-", ",", "Left",
                    "Down", "Right", "Del"};
            boolean[] flags = new boolean[20];
            // All 20 keypad keys are enabled.
            for (int i = 0; i < 20; i++)
                flags[i] = true;
            editor.flags = flags;
            editor.options = keyLabels;
            // 5 times 4 matches the 20 key labels.
            editor.initLayout(g, 5, 4);

            // ListPanel.rows is indexed as [menu entry][language], for the three entries and six
            // languages.
            ListPanel.rows = new String[3][6];
            for (int i = 0; i < 6; i++)
            {
                ListPanel.rows[0][i] = Resources.calculateLabel[i];
                ListPanel.rows[1][i] = Resources.menuItems[i];
            }
            ListPanel.rows[2][0] = "Back to menu";
            ListPanel.rows[2][1] = "Menu principal";
            ListPanel.rows[2][2] = "Zur\u00fcck zum men\u00fc";
            ListPanel.rows[2][3] = "Di nuovo al menu";
            ListPanel.rows[2][4] = "Atr\u00e1s a men\u00fa";
            ListPanel.rows[2][5] = "Atr\u00e1s a card\u00e1pio";
        }
        else
            editor.drawCursor(g);
    }

    protected final synchronized void keyPressed(int key)
    {
        editor.idleTicks = 0;
        if (keyTimer != null)
            keyTimer.cancel();

        editor.keyCode = key;
        // Soft keys and up/down start a 100 ms repeat timer, which keyReleased or a touch cancels.
        if (key == keyCodes.leftSoftKey || key == keyCodes.rightSoftKey || key == keyCodes.upKey || key == keyCodes.downKey)
        {
            keyTimer = new Timer();
            keyTimer.scheduleAtFixedRate(new RepaintTask8(this), 100L, 100L);
        }
        else if (key == 13 && Resources.keypadOn)
            editor.keyCode = keyCodes.clearKey;
        // The key itself is handled in the next paint through the enabled flag.
        editor.enabled = true;
        repaint();
    }

    protected final synchronized void keyReleased(int key)
    {
        // Release only stops the repeat and clears keyHeld. Nothing is repainted here.
        editor.keyCode = key;
        editor.idleTicks = 20;
        if (keyTimer != null)
           keyTimer.cancel();
        editor.keyHeld = false;
    }

    protected final synchronized void pointerPressed(int posX, int posY)
    {
        editor.touchX = posX;
        editor.touchY = posY;
        editor.idleTicks = 0;
        if (keyTimer != null)
            keyTimer.cancel();
        // The touch is handled in the next paint through the dirty3 flag.
        editor.dirty3 = true;
        repaint();
    }

    protected final synchronized void pointerDragged(int posX, int posY)
    {
    }

    protected final synchronized void pointerReleased(int posX, int posY)
    {
        // The next paint picks this up through ready3 and redraws the screen if a redraw is
        // pending.
        editor.ready3 = true;
        editor.keyHeld = false;
        editor.idleTicks = 20;
        if (keyTimer != null)
           keyTimer.cancel();
        editor.touchX = posX;
        editor.touchY = posY;
        repaint();
    }
}
