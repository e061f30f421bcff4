/*
 * Drives the data-entry screen: the key and pointer callbacks only record the event in the shared
 * EditorScreen and request a repaint, and paint then does the work, checking the event flags in a
 * fixed priority order. When handling leaves EditorScreen.pendingAction set, drawScreen runs the
 * list action picked in ListPanel: solve and plot the entered model, show a summary page, or stop
 * both timers and return to the owning SimCanvas. A 500 ms refresh timer runs from construction,
 * and a 100 ms key-repeat timer exists only while a navigation or soft key is down.
 */
package unnamed;

import SeldeNor.TextInputMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Main canvas for the TouchMaths MIDlet. Handles key/pointer input,
 * rendering, and screen transitions for the input entry screen.
 */
public final class MainCanvas extends Canvas
{
    // ---- Equation solver and graph renderer ----
    private ModelSolver session;
    private GraphPlotter renderer;

    // ---- State flags ----
    private boolean loaded = false;
    private String firstField;
    private String secondField;
    private String thirdField;
    private String fourthField;
    public String outputText;
    public String statusText;
    private boolean firstPaint = true;
    private DeviceProfile keyMap;
    private Timer keyTimer;
    private Timer refreshTimer;
    private SimCanvas owner;
    private TextInputMIDlet midlet;

    // ---- Input handler ----
    public EditorScreen state = new EditorScreen();

    /**
     * Constructs the main canvas, sets up timers and full-screen mode.
     * @param owner the parent SimCanvas
     * @param midlet the TextInputMIDlet instance
     */
    public MainCanvas(SimCanvas owner, TextInputMIDlet midlet) {
        keyMap = SeldeNor.MathsCanvas.keys;
        this.owner = owner;
        this.midlet = midlet;
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
        this.refreshTimer = new Timer();
        // The first refresh comes 500 ms after construction and then every 500 ms, until
        // drawScreen case 2 cancels the timer.
        this.refreshTimer.scheduleAtFixedRate(
            new PanelRepaintTask(this), 500L, 500L);
        this.repaint();
    }

    /**
     * Displays a text page with the given message and title.
     * @param message page text
     * @param title page title
     */
    public final void showError(String message, String title)
    {
        // The message sits between the '\t' and '\f' characters before it is copied
        // to the shared buffer.
        String content = "" + '\t'
                          + message + '\f';
        // getChars writes content.length() chars from index 0 of the shared buffer, so it must
        // hold the message length plus 2 or an IndexOutOfBoundsException is thrown; a 10-char
        // message fills slots 0 to 11.
        content.getChars(0, content.length(),
                         SeldeNor.Resources.source, 0);
        new SeldeNor.TextPageCanvas(this.midlet, this, Colors.BLACK, title)
            .show();
    }

    /**
     * Restores the main display and repaints the screen.
     */
    public final void resume()
    {
        Display.getDisplay(this.midlet).setCurrent(this);
        // Setting inverted makes the next paint take its first branch, which restores the cursor
        // and redraws the whole form.
        this.state.inverted = true;
        this.repaint();
    }

    /**
     * Runs the action chosen in the list: solve and plot the model,
     * show the summary page, or hand control back to the owner.
     */
    private void drawScreen(Graphics graphics) {
        // Both flags are cleared before the switch so one pending request runs one action; the
        // paint branches call here only while pendingAction is set.
        ListPanel.enabled = false;
        state.pendingAction = false;
        switch(ListPanel.selectedIndex)
        {
            case 0:
                this.firstField =
                    this.state.getLineText(1);
                this.secondField =
                    this.state.getLineText(2);
                this.thirdField =
                    this.state.getLineText(3);
                this.outputText =
                    this.state.getLineText(4);
                this.statusText =
                    this.state.getLineText(5);
                this.fourthField = owner.model.getText();
                // Shows the demo message page unless one of these checks passes
                if (!SeldeNor.Resources.registeredProfile.equals(
                        SeldeNor.ProfileStorage.loadProfile()))
                {
                    if (!SeldeNor.Resources.platformName.equals(
                            System.getProperty("microedition.platform")))
                    {
                        double v = Double.parseDouble(
                                       SeldeNor.Resources.expiryValue);
                        if ((int)v != Integer.parseInt(
                                SeldeNor.Resources.expiryCheck)
                            && !owner.model.getLineText(1)
                                .equals("x1=100,x1'=-y1*x1+y2*x2"))
                            {
                                this.showError(
                                    SeldeNor.DemoMessages.getDemoMessage(),
                                    SeldeNor.Resources.errorTitles
                                        [SeldeNor.MathsCanvas
                                            .selectedIndex]);
                                return;
                            }
                        }
                    }
                this.session = new ModelSolver();
                this.renderer = new GraphPlotter();
                // Nothing is drawn when parseSettings rejects the input, and loaded then keeps its
                // previous value.
                if (this.session.parseSettings(this.firstField, this.secondField, this.thirdField,
                                            this.fourthField, this))
                {
                    this.loaded = this.session.solve(this);
                    if (!owner.model.getLineText(1)
                            .equals("x1=100,x1'=-y1*x1+y2*x2"))
                        {
                            // checkSetup runs after every solve attempt whose first model line is
                            // not the sample, whether or not solve succeeded.
                            TextEditor2.checkSetup();
                        }
                    if (this.loaded)
                    {
                        this.state.dialogOpen = true;
                        this.renderer.setVariables(this.session);
                        this.renderer.plot(graphics, this);
                        // The back label goes in a footer whose y is the screen height minus one
                        // small-font line, e.g. 320 - 16 = 304 on a 320-pixel screen with a
                        // 16-pixel font.
                        SeldeNor.TextRenderer.drawHeaderText(
                            graphics, "",
                            SeldeNor.Resources.backLabel
                                [SeldeNor.MathsCanvas.selectedIndex],
                            (ScreenSize.height
                                 - BaseCanvas.smallFont.getHeight()));
                    }
                }
                break;
            case 1:
                this.showError(
                    AxisLabels.summaryText,
                    SeldeNor.Resources.rowTwoLabels
                        [SeldeNor.MathsCanvas.selectedIndex]);
                break;
            case 2:
                // Both timers are cancelled before control passes back so neither keeps firing
                // tasks on this canvas; keyTimer is null if no repeating key was ever pressed.
                if (this.refreshTimer != null)
                {
                    this.refreshTimer.cancel();
                }
                if (this.keyTimer != null)
                {
                    this.keyTimer.cancel();
                }
                this.owner.activateWithLabels();
                break;
            default:
                break;
        }
    }

    /**
     * Main paint entry point. Dispatches on the pending input events;
     * the first paint sets up the input form.
     */
    public final void paint(Graphics graphics)
    {
        // Each branch returns or ends paint, so one paint handles one event; a flag left set, such
        // as dirty3 when ready3 wins, waits for a later paint such as the next refresh tick.
        if (this.state.inverted)
        {
            this.state.restoreCursor();
            this.state.inverted = false;
            this.state.redraw(graphics);
            return;
        }
        // keyHeld is cleared by keyReleased and pointerReleased; while it stays set, every paint
        // repeats the key handling, and the cursor is skipped when EditorScreen.skipRender is set.
        if (this.state.keyHeld)
        {
            this.state.handleKeyPress(graphics);
            if (!EditorScreen.skipRender)
            {
                this.state.drawCursor(graphics);
            }
            return;
        }
        if (this.state.ready3)
        {
            this.state.ready3 = false;
            if (this.state.repaintPending)
            {
                this.state.repaintPending = false;
                this.state.drawScreen(graphics);
            }
            return;
        }
        // keyPressed sets enabled; if handling leaves pendingAction set, the chosen list action
        // runs in drawScreen.
        if (this.state.enabled)
        {
            this.state.enabled = false;
            this.state.handleKeyPress(graphics);
            if (this.state.pendingAction)
            {
                this.drawScreen(graphics);
            }
        }
        else if (this.state.dirty3)
        {
            this.state.dirty3 = false;
            this.state.pointerPressed(graphics);
            if (this.state.pendingAction)
            {
                this.drawScreen(graphics);
            }
        }
        else if (this.firstPaint) {
            this.firstPaint = false;
            // The form starts with five lines, whose seeded values are listed in the same order as
            // the five axis labels set next.
            this.state.scrollPos = 5;
            String[] seedLines = {"0", "100", "70", "x1,x2", "t"};
            this.state.packLines(this.state.scrollPos, seedLines);
            String[] lines = {
                AxisLabels.absStartLabels
                    [SeldeNor.MathsCanvas.selectedIndex],
                AxisLabels.absEndLabels
                    [SeldeNor.MathsCanvas.selectedIndex],
                AxisLabels.stepLabels
                    [SeldeNor.MathsCanvas.selectedIndex],
                AxisLabels.verticalLabels
                    [SeldeNor.MathsCanvas.selectedIndex],
                AxisLabels.horizontalLabels
                    [SeldeNor.MathsCanvas.selectedIndex]};
            this.state.setLines(lines);
            String[] symbolLabels = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "e", "Up", "=", "'",
                    "x", "Left", "Enter", "Right", "Del", "y", "t", "Down", "()", ",", "-", "+", "*", "/", "Space"};
            int i;
            char[] msg3 = new char[15];
            // Flags are unpacked two per char, from bit 0 of the high byte and then bit 0 of the
            // low byte; the first char is read before the loop, which reads chars 1 to 14 and
            // stops at i = 29, so 15 chars yield 30 flags, matching the 30 symbol labels and the 5
            // by 6 layout.
            String lookup =
                "\u0101\u0101\u0101\u0101\u0101\u0101"
                    + "\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101";
            lookup.getChars(0, msg3.length, msg3, 0);
            // Each char holds two flags: one in its high byte, one in its low byte
            boolean[] arr2 = new boolean[30];
            int j = 0;
            char c;
            int b0 = ((int)(c = msg3[j++]) >>> 8);
            arr2[i = 0] = ((byte)b0 & 0x01) != 0;
            b0 = (int)c & 0xff;
            arr2[++i] = ((byte)b0 & 0x01) != 0;
            while (i < arr2.length - 1)
            {
                b0 = ((int)(c = msg3[j++]) >>> 8);
                arr2[++i] = ((byte)b0 & 0x01) != 0;
                b0 = (int)c & 0xff;
                arr2[++i] = ((byte)b0 & 0x01) != 0;
            }
            this.state.flags = arr2;
            this.state.options = symbolLabels;
            this.state.initLayout(graphics, 5, 6);
            // Three rows of six entries each, copied by matching index from labelNames,
            // rowTwoLabels and backLabel; row 1 holds the same rowTwoLabels that drawScreen case 1
            // uses as a page title, and each source array needs at least six entries.
            ListPanel.rows = new String[3][6];
            int row = 0;
            ListPanel.rows[0][row] =
                SeldeNor.Resources
                    .labelNames[row];
            ListPanel.rows[1][row] =
                SeldeNor.Resources
                    .rowTwoLabels[row];
            ListPanel.rows[2][row] =
                SeldeNor.Resources
                    .backLabel[row];
            ++row;
            ListPanel.rows[0][row] =
                SeldeNor.Resources
                    .labelNames[row];
            ListPanel.rows[1][row] =
                SeldeNor.Resources
                    .rowTwoLabels[row];
            ListPanel.rows[2][row] =
                SeldeNor.Resources
                    .backLabel[row];
            ++row;
            ListPanel.rows[0][row] =
                SeldeNor.Resources
                    .labelNames[row];
            ListPanel.rows[1][row] =
                SeldeNor.Resources
                    .rowTwoLabels[row];
            ListPanel.rows[2][row] =
                SeldeNor.Resources
                    .backLabel[row];
            ++row;
            ListPanel.rows[0][row] =
                SeldeNor.Resources
                    .labelNames[row];
            ListPanel.rows[1][row] =
                SeldeNor.Resources
                    .rowTwoLabels[row];
            ListPanel.rows[2][row] =
                SeldeNor.Resources
                    .backLabel[row];
            ++row;
            ListPanel.rows[0][row] =
                SeldeNor.Resources
                    .labelNames[row];
            ListPanel.rows[1][row] =
                SeldeNor.Resources
                    .rowTwoLabels[row];
            ListPanel.rows[2][row] =
                SeldeNor.Resources
                    .backLabel[row];
            ++row;
            ListPanel.rows[0][row] =
                SeldeNor.Resources
                    .labelNames[row];
            ListPanel.rows[1][row] =
                SeldeNor.Resources
                    .rowTwoLabels[row];
            ListPanel.rows[2][row] =
                SeldeNor.Resources
                    .backLabel[row];
        }
        else
        {
            this.state.drawCursor(graphics);
        }
    }

    /**
     * Handles key-pressed events. Starts a repeat timer for
     * navigation keys; forwards all keys to the input handler.
     */
    protected final synchronized void keyPressed(int keyCode)
    {
        // idleTicks drops to 0 on a press or touch and is set to 20 on a release.
        this.state.idleTicks = 0;
        // Any earlier repeat timer is cancelled first, so at most one KeyRepeatTask runs; it fires
        // every 100 ms, starting 100 ms after the press, until a release cancels it.
        if (this.keyTimer != null)
            this.keyTimer.cancel();
        this.state.keyCode = keyCode;
        if (keyCode == this.keyMap.leftSoftKey
            || keyCode == this.keyMap.rightSoftKey
            || keyCode == this.keyMap.upKey
            || keyCode == this.keyMap.downKey)
        {
            this.keyTimer = new Timer();
            this.keyTimer.scheduleAtFixedRate(new KeyRepeatTask(this),
                                           100, 100);
        }
        else if (keyCode == 13)
        {
            // Code 13 is replaced by the clear key only when keypadOn is set.
            if (SeldeNor.Resources.keypadOn)
            {
                this.state.keyCode = this.keyMap.clearKey;
            }
        }
        // The key itself is handled on the next paint, in its enabled branch.
        this.state.enabled = true;
        this.repaint();
    }

    /**
     * Handles key-released events. Cancels any active repeat timer.
     */
    protected final synchronized void keyReleased(int keyCode)
    {
        this.state.keyCode = keyCode;
        this.state.idleTicks = 20;
        if (this.keyTimer != null)
        {
            this.keyTimer.cancel();
        }
        this.state.keyHeld = false;
    }

    /**
     * Handles pointer (touch/click) press events on the screen.
     */
    protected final synchronized void pointerPressed(int x, int y)
    {
        this.state.touchX = x;
        this.state.touchY = y;
        this.state.idleTicks = 0;
        if (this.keyTimer != null)
        {
            this.keyTimer.cancel();
        }
        this.state.dirty3 = true;
        this.repaint();
    }

    /**
     * Handles pointer release events. Cancels any active repeat timer.
     */
    protected final synchronized void pointerReleased(int x, int y)
    {
        // ready3 sends the next paint into its release branch, which is checked before the press
        // branches.
        this.state.ready3 = true;
        this.state.keyHeld = false;
        this.state.idleTicks = 20;
        if (this.keyTimer != null)
        {
            this.keyTimer.cancel();
        }
        this.state.touchX = x;
        this.state.touchY = y;
        this.repaint();
    }

    /**
     * Pointer drags are ignored.
     */
    protected final synchronized void pointerDragged(int x, int y)
    {
    }
}
