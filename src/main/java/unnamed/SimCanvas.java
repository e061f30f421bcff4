/*
 * Full-screen canvas for editing a system of equations. Key and pointer events only set flags and
 * values on the TextEditor model and call repaint; paint then checks those flags in a fixed
 * priority order and calls the matching model method. refreshTimer schedules a RepaintTask every
 * 500 ms from construction onward. repeatTimer schedules an AnimationTickTask every 100 ms after
 * navigation keys or handled touches, and is cancelled on release. The first idle paint seeds the
 * buffer with four sample equations, and paintScreen opens the screen for the menu row held in
 * ListPanel.selectedIndex.
 */
package unnamed;

import SeldeNor.Resources;
import SeldeNor.MathsCanvas;
import SeldeNor.TextInputMIDlet;
import SeldeNor.TextPageCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas for entering a system of differential equations.
 */
public final class SimCanvas extends Canvas {
  /**
   * Stays true until the first idle paint has filled the editor buffer, the key labels and the
   * symbol list, so that setup runs once.
   */
  private boolean firstFrame = true;
  private DeviceProfile keys;
  /**
   * Every handler that replaces this timer cancels the previous one first, so at most one repeat
   * task is scheduled through this field.
   */
  private Timer repeatTimer;
  /**
   * Cancelled only in paintScreen's case 3, when control passes back to the controller.
   */
  private Timer refreshTimer;
  private MathsCanvas controller;
  private TextInputMIDlet midlet;

  /**
   * Editor model: holds the input state and draws the screen.
   */
  public TextEditor model;

  public SimCanvas(MathsCanvas controller, TextInputMIDlet midlet) {
    model = new TextEditor();
    // The key profile is read once here; keyPressed compares every incoming code against it.
    keys = MathsCanvas.keys;
    this.controller = controller;
    this.midlet = midlet;
    setFullScreenMode(true);
    Display.getDisplay(midlet).setCurrent(this);
    refreshTimer = new Timer();
    // The first run comes after 500 ms, then one every 500 ms at a fixed rate.
    refreshTimer.scheduleAtFixedRate(new RepaintTask(this), 500, 500);
    repaint();
  }

  /**
   * Initialize menu labels.
   */
  private static void initLabels() {
    // Rows 0 to 3 follow the case order in paintScreen, and columns 0 to 5 hold one language each.
    // Rows 0 and 2 are copied from the Resources label arrays, which therefore need at least six
    // entries.
    ListPanel.rows = new String[4][6];
    ListPanel.rows[0][0] = Resources.rowZeroLabels[0];
    ListPanel.rows[1][0] = "Insert";
    ListPanel.rows[2][0] = Resources.rowTwoLabels[0];
    ListPanel.rows[3][0] = "Back to menu";
    ListPanel.rows[0][1] = Resources.rowZeroLabels[1];
    ListPanel.rows[1][1] = "Insérer";
    ListPanel.rows[2][1] = Resources.rowTwoLabels[1];
    ListPanel.rows[3][1] = "Menu principal";
    ListPanel.rows[0][2] = Resources.rowZeroLabels[2];
    ListPanel.rows[1][2] = "einfügen";
    ListPanel.rows[2][2] = Resources.rowTwoLabels[2];
    ListPanel.rows[3][2] = "Zurück zum menü";
    ListPanel.rows[0][3] = Resources.rowZeroLabels[3];
    ListPanel.rows[1][3] = "inserire";
    ListPanel.rows[2][3] = Resources.rowTwoLabels[3];
    ListPanel.rows[3][3] = "Di nuovo al menu";
    ListPanel.rows[0][4] = Resources.rowZeroLabels[4];
    ListPanel.rows[1][4] = "insertar";
    ListPanel.rows[2][4] = Resources.rowTwoLabels[4];
    ListPanel.rows[3][4] = "Atrás a menú";
    ListPanel.rows[0][5] = Resources.rowZeroLabels[5];
    ListPanel.rows[1][5] = "inserir";
    ListPanel.rows[2][5] = Resources.rowTwoLabels[5];
    ListPanel.rows[3][5] = "Atrás a cardápio";
  }

  public final void activate() {
    Display.getDisplay(midlet).setCurrent(this);
    // Setting inverted makes the next paint take the full-redraw branch, which also clears the
    // multi-tap, ready and running state.
    model.inverted = true;
    repaint();
  }

  /**
   * Opens the screen chosen in the menu.
   */
  private void paintScreen(Graphics g) {
    // Clearing pendingAction before dispatch means one menu choice is acted on only once.
    ListPanel.enabled = false;
    model.pendingAction = false;
    switch (ListPanel.selectedIndex) {
      case 0:
        new MainCanvas(this, midlet);
        break;
      case 1:
        model.showSymbols(g);
        break;
      case 2: {
        // The title uses MathsCanvas.selectedIndex as the language column, the same index range
        // used in initLabels.
        String title = Resources.rowTwoLabels[MathsCanvas.selectedIndex];
        // The text is copied into the shared buffer with a leading tab and a trailing form feed.
        // The help text must fit into Resources.source with one slot to spare.
        String text = "" + '\t' + DiffEquationText.helpText;
        // Example: a 99-character help text gives length 100, so the form feed goes to index 100
        // and Resources.source needs at least 101 slots.
        int length = text.length();
        text.getChars(0, length, Resources.source, 0);
        Resources.source[length] = '\f';
        (new TextPageCanvas(midlet, this, Colors.BLACK, title)).show();
        break;
      }
      case 3:
        // Both timers stop here so that neither keeps running once control passes to
        // controller.show().
        if (refreshTimer != null) {
          refreshTimer.cancel();
        }
        if (repeatTimer != null) {
          repeatTimer.cancel();
        }
        controller.show();
    }
  }

  /**
   * Does the same as activate, but rebuilds ListPanel.rows before the repaint.
   */
  public final void activateWithLabels() {
    Display.getDisplay(midlet).setCurrent(this);
    model.inverted = true;
    initLabels();
    repaint();
  }

  /**
   * Only the first matching flag is handled on each paint, in priority order: full redraw, ready,
   * key held, release, redraw request, pointer down, then idle.
   */
  public final void paint(Graphics g) {
    if (model.inverted) {
      // A full redraw drops any multi-tap input left over from before activation.
      model.inverted = false;
      model.multiTapState = 0;
      model.ready = false;
      model.running = false;
      model.repaintAll(g);
    } else if (model.ready) {
      // ready is set by requestExit. This branch commits the pending multi-tap input and cancels
      // the model's one-shot timer, which keyPressed creates for ordinary keys.
      model.commitMultiTap(g);
      model.repeatTimer.cancel();
    } else if (model.keyHeld) {
      // keyHeld is cleared on key or pointer release. While it stays set, buttonHandled chooses
      // scroll repetition instead of repeating the key press.
      if (model.buttonHandled) {
        model.repeatScroll(g);
      } else {
        model.handleKeyPress(g);
        // skipRender is a static TextEditor flag; when it is set, the cursor is not redrawn after
        // the key is handled.
        if (!TextEditor.skipRender) {
          model.drawCursor(g);
        }
      }
    } else if (model.ready3) {
      // ready3 comes from pointerReleased. A handled button is redrawn with the pressed-arrow
      // image; otherwise a pending repaint redraws the whole screen and clears dirty.
      model.ready3 = false;
      if (model.buttonHandled) {
        model.buttonHandled = false;
        TextPageCanvas.drawImageAt(g, TextPageCanvas.arrowX, TextPageCanvas.arrowY, TextPageCanvas.pressedArrow);
      } else if (model.repaintPending) {
        model.dirty = false;
        model.repaintPending = false;
        model.drawScreen(g);
      }
    } else if (model.enabled) {
      // enabled comes from keyPressed. If handling the key leaves pendingAction set, the chosen
      // menu screen opens in this same paint.
      model.enabled = false;
      model.handleKeyPress(g);
      if (model.pendingAction) {
        this.paintScreen(g);
      }
    } else if (model.dirty3) {
      // dirty3 comes from pointerPressed. When the touch hit a button or changed the text,
      // idleTicks goes back to 0 and a fresh 100 ms repeat timer starts.
      model.dirty3 = false;
      model.pointerPressed(g);
      if (model.buttonHandled || model.dirty) {
        model.idleTicks = 0;
        if (repeatTimer != null) {
          repeatTimer.cancel();
        }
        // Locks on this, as the synchronized key and pointer handlers do, so the timer field is
        // not replaced at the same moment by keyPressed.
        synchronized(this) {
          repeatTimer = new Timer();
          repeatTimer.scheduleAtFixedRate(new AnimationTickTask(this), 100, 100);
        }
      } else if (model.pendingAction) {
        this.paintScreen(g);
      }
    } else {
      if (firstFrame) {
        firstFrame = false;
        // Thirty labels and thirty flags, one per cell of the 5 by 6 grid passed to initLayout
        // below.
        String[] labels = new String[] {
            "0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9",
            ".", "e", "Up", "=", "x",
            "y", "Left", "Enter", "Right", "Del",
            "z", "t", "Down", "'", ",",
            "-", "+", "*", "/", "Space"};
        boolean[] enabled = new boolean[] {
            true, true, true, true, true,
            true, true, true, true, true,
            true, true, true, true, true,
            true, true, true, true, true,
            true, true, true, true, true,
            true, true, true, true, true};
        model.flags = enabled;
        model.options = labels;
        // Each equation line ends with '\r' and the whole text ends with '\f'. charBuffer has to
        // hold every character written here.
        int pos = 0;
        // Worked count: the tab plus lines of 25, 22, 14 and 14 characters (each including its
        // '\r') puts the form feed at index 76, so charBuffer needs at least 77 slots.
        model.charBuffer[pos++] = '\t';
        String eq1 = "x1=100, x1'=-y1*x1+y2*x2" + '\r';
        for (int i = 0; i < eq1.length(); i++) {
          model.charBuffer[pos++] = eq1.charAt(i);
        }
        String eq2 = "x2=0, x2'=y1*x1-y2*x2" + '\r';
        for (int i = 0; i < eq2.length(); i++) {
          model.charBuffer[pos++] = eq2.charAt(i);
        }
        String eq3 = "y1=0.2, y1'=0" + '\r';
        for (int i = 0; i < eq3.length(); i++) {
          model.charBuffer[pos++] = eq3.charAt(i);
        }
        String eq4 = "y2=0.1, y2'=0" + '\r';
        for (int i = 0; i < eq4.length(); i++) {
          model.charBuffer[pos++] = eq4.charAt(i);
        }
        model.charBuffer[pos] = '\f';
        // Replaces the shared symbol list with thirty entries, only on the first frame.
        Resources.symbols = new String[] {
            "+", "-", "*", "/", "^",
            ".", "()", "(", ")", "sqrt()",
            "exp()", "ln()", "log()", "sin()", "cos()",
            "tan()", "sinh()", "cosh()", "tanh()", "asin()",
            "acos()", "atan()", "'", "fact()", "pi",
            "=", ",", ";", "{}", "abs()"};
        model.penX = Colors.WHITE;
        // Called after flags, options, charBuffer and penX are filled; 5 times 6 gives the thirty
        // entries of each array.
        model.initLayout(g, 5, 6);
        initLabels();
      } else {
        // Each later idle paint only redraws the cursor.
        model.drawCursor(g);
      }
    }
  }

  protected final synchronized void keyPressed(int keyCode) {
    // Every key press first resets idleTicks and stops any running repeat before the key is
    // classified.
    model.idleTicks = 0;
    if (repeatTimer != null) {
      repeatTimer.cancel();
    }
    model.keyCode = keyCode;
    if (keyCode == keys.clearKey) {
      model.enabled = true;
      repaint();
    } else if (keyCode == keys.rightSoftKey || keyCode == keys.leftSoftKey
        || keyCode == keys.upKey || keyCode == keys.downKey
        || keyCode == keys.selectKey) {
      synchronized(this) {
        repeatTimer = new Timer();
        repeatTimer.scheduleAtFixedRate(new AnimationTickTask(this), 100, 100);
      }
      model.enabled = true;
      repaint();
    } else {
      // With the on-screen keypad on, code 13 is rewritten to the clear key, so paint handles it
      // as clear.
      if (keyCode == 13 && Resources.keypadOn) {
        model.keyCode = keys.clearKey;
      } else if (keyCode > 0 && !Resources.keypadOn) {
        if ((char) keyCode == keys.hashKey || (char) keyCode == keys.starKey) {
          // No-op
        } else {
          if (model.repeatTimer != null) {
            model.repeatTimer.cancel();
          }
          model.repeatTimer = new Timer();
          model.repeatTimer.schedule(new RefreshTask(this), 1000);
        }
      }
      model.enabled = true;
      repaint();
    }
  }

  protected final synchronized void keyReleased(int keyCode) {
    model.keyCode = keyCode;
    // Setting idleTicks to 20 and clearing keyHeld ends repetition; the model's one-shot timer is
    // not cancelled here.
    model.idleTicks = 20;
    if (repeatTimer != null) {
      repeatTimer.cancel();
    }
    model.keyHeld = false;
  }

  protected final synchronized void pointerPressed(int x, int y) {
    // Only records the touch point and sets dirty3; the hit test runs later in paint through
    // model.pointerPressed.
    model.touchX = x;
    model.touchY = y;
    model.idleTicks = 0;
    if (repeatTimer != null) {
      repeatTimer.cancel();
    }
    model.dirty3 = true;
    repaint();
  }

  protected final synchronized void pointerReleased(int x, int y) {
    // Ends repetition as keyReleased does, and stores the release point for paint's ready3 branch.
    model.ready3 = true;
    model.keyHeld = false;
    model.idleTicks = 20;
    if (repeatTimer != null) {
      repeatTimer.cancel();
    }
    model.touchX = x;
    model.touchY = y;
    repaint();
  }

  protected final synchronized void pointerDragged(int x, int y) {
  }

  public final synchronized void requestExit() {
    // The next paint takes the commit branch, which is outranked only by a pending full redraw.
    model.ready = true;
    repaint();
  }
}
