package unnamed;

import SeldeNor.MathsCanvas;
import SeldeNor.Resources;
import SeldeNor.TextInputMIDlet;
import SeldeNor.TextPageCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The Formula tool: a chemical formula typed on the periodic-table editor, as in EquationCanvas,
 * gives its molar mass and, for each element, the atom count, the mass and the mass per cent. The
 * formula is read by the balancer's own parsing steps with the ElementTable weights.
 */
public final class PlayPanel extends Canvas {
  GridEditorScreen screen;
  private DeviceProfile keys;
  private boolean firstPaint;
  private MathsCanvas owner;
  private TextInputMIDlet midlet;
  private Timer keyTimer;
  private Timer refreshTimer;

   public PlayPanel(MathsCanvas canvas, TextInputMIDlet midlet) {
      this.owner = canvas;
      this.midlet = midlet;
      this.setFullScreenMode(true);
      // The editor is set up before the screen is shown, since the first paint reads it.
      screen = new GridEditorScreen();
      firstPaint = true;
      Display.getDisplay(midlet).setCurrent(this);
      keys = MathsCanvas.keys;
      refreshTimer = new Timer();
      // Repaints every 500 ms until the screen is left; handleCommand case 2 cancels this timer.
      refreshTimer.scheduleAtFixedRate(new RepaintTask7(this), 500L, 500L);
   }

   /**
    * Reads the entry as one species (no '+' or '=') with the balancer's steps, then lists the molar
    * mass and one line per element: count, mass in the mole and mass per cent. The typed text is
    * put back in the editor, since the parsing steps rewrite it.
    */
   private void calculate() {
      // Index into the six-language Resources arrays.
      int lang = MathsCanvas.selectedIndex;
      String formula = this.screen.getEntry(this.screen.activeIndex);
      // A blank entry shows the message without parsing anything.
      if(formula.trim().equals("")) {
         this.showMessage(Resources.messages[lang], Resources.errorTitles[lang]);
         return;
      }

      // The parser works on this editor's text and normalizeEquation rewrites it. That is why each
      // later path puts the formula back with setEntry(1, formula); activeIndex is 1 after the
      // first paint.
      EquationCanvas parser = new EquationCanvas(this.screen);
      parser.normalizeEquation(true);
      boolean valid = parser.isValidSyntax();
      if(valid) {
         parser.countTerms();
         // One term only: a formula with '+' or '=' gives more terms and is refused.
         valid = parser.termCount == 1;
      }

      if(!valid) {
         this.screen.setEntry(1, formula);
         this.showMessage("Syntax Error", Resources.errorTitles[lang]);
         return;
      }

      parser.parseElements();
      // One column for the single term. Row i holds element i's atom count, read below as
      // matrix[i][0].num.
      parser.matrix = new FractionMatrixSolver(parser.elementCount + 1, 1);
      parser.buildMatrix(parser.matrix);
      SimState masses = parser.computeMolarMasses();
      // Put back before the element check, so the error path also leaves the typed text.
      this.screen.setEntry(1, formula);
      if(!parser.validElements) {
         this.showMessage("Syntax Error - Illegal Chemical Element", Resources.errorTitles[lang]);
         return;
      }

      // The molar mass of the one term; each per cent below divides by it.
      double total = masses.values[0];
      StringBuffer s = new StringBuffer(formula.trim()).append('\r');
      s.append(Resources.molarMassLabels[lang]).append(": ").append(MathUtil.roundToDigits(total, 3)).append(" g/mol").append('\r').append('\r');
      for(int i = 0; i < parser.elementCount; i++) {
         long count = parser.matrix.matrix[i][0].num;
         // For example, a count of 2 and a weight of 1.008 give 2.016.
         double mass = count * masses.weights[i];
         // symbolBuffer has a two-character slot per element, in matrix row order. Slot i is chars
         // 2i and 2i+1, trimmed.
         s.append(parser.symbolBuffer.toString().substring(2 * i, 2 * i + 2).trim()).append(" x ").append(count).append(": ");
         // For example, a mass of 2.016 in a total of 18.015 gives 11.19 %.
         s.append(MathUtil.roundToDigits(mass, 3)).append(" g/mol, ").append(MathUtil.toFixedString(100.0D * mass / total, 2)).append(" %").append('\r');
      }

      this.showMessage(s.toString(), Resources.resultTitles[lang]);
   }

   /**
    * Runs the selected menu entry: 0 calculates, 1 shows the help text, 2 stops both timers and
    * returns to the owner.
    */
   private void handleCommand() {
      // The flags are reset before the command runs, so one request runs one command.
      ListPanel.enabled = false;
      this.screen.quitRequested = false;
      switch(ListPanel.selectedIndex) {
      case 0:
         this.calculate();
         return;
      case 1:
         this.showMessage(Resources.formulaHelp[MathsCanvas.selectedIndex], Resources.menuItems[MathsCanvas.selectedIndex]);
         return;
      case 2:
         // refreshTimer is set in the constructor; keyTimer stays null until a soft or arrow key
         // is pressed.
         if(this.refreshTimer != null) {
            this.refreshTimer.cancel();
         }

         if(this.keyTimer != null) {
            this.keyTimer.cancel();
         }

         // Both timers are stopped first; otherwise they would keep running after this screen is
         // left.
         this.owner.show();
         break;
      default:
         break;
      }
   }

   /**
    * The message goes into the shared Resources.source with a leading tab and a form-feed
    * terminator.
    */
   private void showMessage(String s, String title) {
      // Tab at index 0 and '\f' after the text. For example, "\tOK" fills source[0..2] and '\f'
      // goes to source[3]. source needs room for len + 1 chars, or the writes throw.
      String text = "" + '\t' + s;
      int len = text.length();
      text.getChars(0, len, Resources.source, 0);
      Resources.source[len] = '\f';
      new TextPageCanvas(this.midlet, this, Colors.BLACK, title).show();
   }

   /** Brings this screen back from a text page and redraws the editor on the next paint. */
   public final void activate() {
      Display.getDisplay(this.midlet).setCurrent(this);
      // locked makes the next paint clear and redraw the whole editor.
      this.screen.locked = true;
      this.repaint();
   }

   /**
    * Only one pending state is handled per paint, in the order of EquationCanvas: redraw, held
    * key, pointer release, key press, pointer press, first-time setup, plain cursor redraw.
    */
   public final void paint(Graphics g) {
      if(this.screen.locked) {
         this.screen.locked = false;
         this.screen.clearBuffer();
         this.screen.resetLayout();
         this.screen.repaintScreen(g);
      } else if(this.screen.keyHeld) {
         this.screen.handleKey(g);
         if(!GridEditorScreen.skipRender) {
            this.screen.drawCursor(g);
         }
      } else if(this.screen.visible2) {
         this.screen.visible2 = false;
         if(this.screen.drawn) {
            this.screen.drawn = false;
            this.screen.drawSelection(g);
         }
      } else if(this.screen.pendingRedraw) {
         this.screen.pendingRedraw = false;
         this.screen.handleKey(g);
         if(this.screen.quitRequested) {
            this.handleCommand();
         }
      } else if(this.screen.dirty2) {
         this.screen.dirty2 = false;
         this.screen.handleNamedKey(g);
         if(this.screen.quitRequested) {
            this.handleCommand();
         }
      } else if(this.firstPaint) {
         this.firstPaint = false;
         this.screen.activeIndex = 1;
         this.screen.packLines(this.screen.activeIndex, new String[]{""});
         this.screen.setLines(new String[]{Resources.titleLabels[MathsCanvas.selectedIndex]});
         String[] buttons = new String[]{"e", "-", "Up", ".", "Del", "0", "Left", "Down", "Right", "Enter", "1", "2", "3", "4", "5", "6", "7", "8", "9", "()"};
         // 20 buttons for the 5 x 4 grid passed below, all enabled.
         boolean[] allowed = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
         this.screen.initScreen(g, buttons, allowed, 5, 4);
         // Rows are the three commands in handleCommand order; the six columns are the UI languages.
         ListPanel.rows = new String[3][6];
         for(int lang = 0; lang < 6; lang++) {
            ListPanel.rows[0][lang] = Resources.calculateLabel[lang];
            ListPanel.rows[1][lang] = Resources.menuItems[lang];
         }
         // The Back row has no Resources array, so its six texts are set here in the same language
         // order.
         ListPanel.rows[2][0] = "Back to menu";
         ListPanel.rows[2][1] = "Menu principal";
         ListPanel.rows[2][2] = "Zur\u00fcck zum men\u00fc";
         ListPanel.rows[2][3] = "Di nuovo al menu";
         ListPanel.rows[2][4] = "Atr\u00e1s a men\u00fa";
         ListPanel.rows[2][5] = "Atr\u00e1s a card\u00e1pio";
      } else {
         this.screen.drawCursor(g);
      }
   }

   /**
    * Soft and arrow keys start a 100 ms repeat timer; any earlier timer is cancelled first.
    */
   protected final synchronized void keyPressed(int key) {
      // The repeat count restarts for the new key.
      this.screen.idleTicks = 0;
      if(this.keyTimer != null) {
         this.keyTimer.cancel();
      }

      this.screen.keyCode = key;
      // Only these four keys get a repeat timer; other keys are handled once.
      if(key == this.keys.leftSoftKey || key == this.keys.rightSoftKey || key == this.keys.upKey || key == this.keys.downKey) {
         this.keyTimer = new Timer();
         this.keyTimer.scheduleAtFixedRate(new PanelTickTask(this), 100L, 100L);
      } else if(key == 13 && Resources.keypadOn) {
         // With the touch keypad on, key code 13 is handed to the editor as the clear key.
         this.screen.keyCode = this.keys.clearKey;
      }

      // The next paint handles the key once through handleKey.
      this.screen.pendingRedraw = true;
      this.repaint();
   }

   protected final synchronized void keyReleased(int key) {
      this.screen.keyCode = key;
      this.screen.idleTicks = 20;
      if(this.keyTimer != null) {
         this.keyTimer.cancel();
      }

      // The timer is cancelled and keyHeld cleared, so the key stops repeating.
      this.screen.keyHeld = false;
   }

   // The editor keeps the screen x in pointerY and the y in pointerX, as EquationCanvas hands them.
   protected final synchronized void pointerPressed(int x, int y) {
      this.screen.pointerY = x;
      this.screen.pointerX = y;
      this.screen.idleTicks = 0;
      if(this.keyTimer != null) {
         this.keyTimer.cancel();
      }

      // The next paint passes the tap to handleNamedKey.
      this.screen.dirty2 = true;
      this.repaint();
   }

   protected final synchronized void pointerReleased(int x, int y) {
      // The next paint draws the selection, but only if drawn is set.
      this.screen.visible2 = true;
      this.screen.keyHeld = false;
      this.screen.idleTicks = 20;
      if(this.keyTimer != null) {
         this.keyTimer.cancel();
      }

      this.screen.pointerY = x;
      this.screen.pointerX = y;
      this.repaint();
   }
}
