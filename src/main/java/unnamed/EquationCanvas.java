/*
 * Runs a full-screen chemical equation balancer. The text in the editor's active entry is cleaned
 * up and checked. It is then turned into a matrix of signed atom counts, with one row per element
 * plus a charge row and one column per species, and solved with FractionMatrixSolver; the result
 * is written back with coefficients. Key and pointer handlers only set flags on the shared
 * GridEditorScreen and repaint, and paint picks one action per call, calling handleCommand when
 * the editor asks for a menu command. The parsing steps pass state through fields and the entry
 * text, so they must run in handleCommand's order: normalizeEquation, isValidSyntax,
 * parseElements, countTerms, buildMatrix, computeMolarMasses, splitSpecies.
 */
package unnamed;

import SeldeNor.DemoMessages;
import SeldeNor.MathsCanvas;
import SeldeNor.ProfileStorage;
import SeldeNor.Resources;
import SeldeNor.SaveStore;
import SeldeNor.TextInputMIDlet;
import SeldeNor.TextPageCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class EquationCanvas extends Canvas {
  /**
   * Coefficient matrix of the current balance run: one row per element plus a final charge row at
   * index elementCount, one column per species. Its solution holds the coefficients that
   * formatEquation and appendElectrons read.
   */
  FractionMatrixSolver matrix;
  /**
   * Second matrix built either from the formatted result text, where appendElectrons reads only
   * its charge row, or from the typed text, where parseSubscripts fills its solution with the
   * written coefficients.
   */
  private FractionMatrixSolver electronMatrix;
  /**
   * The same system with the charge row zeroed. It is solved when the full system has no positive
   * solution and the input contained electrons.
   */
  private FractionMatrixSolver tempMatrix;
  /**
   * Molar masses shown on the result page, indexed by species column.
   */
  private SimState molarMasses;
  /**
   * Twenty-five further results of computeMolarMasses, filled after a Sampler is built on the
   * matrix.
   */
  private SimState[] sampleMolarMasses;
  /**
   * Element symbols found by parseElements, two characters each, with a single-letter symbol
   * padded by a space ("O ", "Na"), followed by "q+". A symbol's character offset divided by two
   * is its matrix row.
   */
  StringBuffer symbolBuffer;
  /**
   * Balanced equation text built by formatEquation or appendElectrons, trimmed into the editor and
   * shown by showBalancedEquation.
   */
  private StringBuffer resultBuffer;
  /**
   * The typed equation after normalizeEquation(false), or a sample reaction chosen with '#'. It is
   * used to rebuild the text when coefficients are left unknown.
   */
  private StringBuffer reactionBuffer;
  /**
   * Species names without coefficients or charges, one per column, filled by splitSpecies.
   */
  private StringBuffer[] speciesNames;
  /**
   * Number of species: the '+' and '=' separators outside charge brackets, plus one.
   */
  int termCount;
  /**
   * Number of distinct element symbols. The charge row of each matrix sits at this index.
   */
  int elementCount;
  /**
   * Column of the first species right of '=', or 10000 when there is none. buildMatrix sets it,
   * and computeMolarMasses and the Sampler receive it.
   */
  private int splitIndex;
  private boolean needsRecalc;
  /**
   * Set true by computeMolarMasses and cleared when any symbol has no positive atomic weight.
   */
  boolean validElements;
  private boolean ready;
  /**
   * Set by a '<' in the input, which makes formatEquation write "<=>" instead of "=>".
   */
  private boolean reversible;
  /**
   * Set when a '?' appears in the input. A solved equation is then not shown on the result page;
   * the typed text comes back with a '?' instead.
   */
  private boolean hasUnknown;
  /**
   * '*' and '%' markers from the input (see also hasPercent), echoed after the formatted equation.
   * A '<' clears both flags when it is read.
   */
  private boolean hasAsterisk;
  /**
   * Set when the input contained "e-". handleCommand strips that term before balancing and later
   * balances again without the charge row if needed.
   */
  private boolean hasElectrons;
  /**
   * Makes appendElectrons add a bare "+ e-" instead of computing an electron count.
   */
  private boolean showElectronBalance;
  private boolean hasPercent;
  /**
   * Net charge of the left side minus the right side, weighted by the coefficients, as computed by
   * appendElectrons.
   */
  private long electronDelta;
  private int attemptCount;
  /**
   * Shared editor that holds the equation text and the input flags paint dispatches on.
   */
  GridEditorScreen editor;
  private DeviceProfile keys;
  /**
   * True until the first idle paint loads the default text and sets up the keypad and command
   * menu.
   */
  private boolean firstPaint;
  private MathsCanvas owner;
  private TextInputMIDlet midlet;
  /**
   * Runs KeyRepeatTask while a soft key or up/down is held. It is cancelled on every key press,
   * key release and pointer press or release.
   */
  private Timer keyTimer;
  /**
   * Fires RepaintTask3 every 500 ms from construction until the back command cancels it.
   */
  private Timer refreshTimer;

   public EquationCanvas(MathsCanvas canvas, TextInputMIDlet midlet) {
      this.owner = canvas;
      this.midlet = midlet;
      this.setFullScreenMode(true);
      // The editor is set up before the screen is shown, since the first paint reads it.
      editor = new GridEditorScreen();
      firstPaint = true;
      Display.getDisplay(midlet).setCurrent(this);
      keys = MathsCanvas.keys;
      refreshTimer = new Timer();
      refreshTimer.scheduleAtFixedRate(new RepaintTask3(this), 500L, 500L);
      // The parse state starts empty here. handleCommand clears the per-run flags again itself
      // before each balance.
      attemptCount = 0;
      electronDelta = 0L;
      showElectronBalance = false;
      hasElectrons = false;
      ready = false;
      validElements = false;
      reversible = false;
      hasUnknown = false;
      hasAsterisk = false;
      needsRecalc = false;
      hasPercent = false;
      splitIndex = 0;
      elementCount = 0;
      termCount = 0;
   }

   /**
    * The parser alone, for the Formula tool (PlayPanel): its steps work on that screen's editor,
    * with no display and no timers of its own.
    */
   EquationCanvas(GridEditorScreen editor) {
      this.editor = editor;
   }

   /**
    * Lists the trimmed balanced text, then each species with its molar mass, joining lines with
    * '\r'. It reads speciesNames and molarMasses for the first termCount species, so splitSpecies
    * and computeMolarMasses must have run first. The graphics argument is not used.
    */
   private void showBalancedEquation(Graphics g) {
      String s = "Balanced Equation:\r" + resultBuffer.toString().trim() + '\r' + '\r';
      s = s + "Chemicals:\r";
      if(termCount > 0) {
         int i = 0;
         do {
            s = s + speciesNames[i].toString() + "  " + "(" + molarMasses.values[i] + " gram/mole" + ")" + '\r';
            i++;
         } while(i < termCount);
      }

      showMessage(s, Resources.resultTitles[MathsCanvas.selectedIndex]);
   }

   /**
    * Builds a SimState on the matrix and gives it one atomic weight per element row. The loop
    * covers rows - 1 symbols because the last row is the charge row, so "q+" is never looked up. A
    * single-letter symbol is looked up with its trailing space. validElements is reset to true on
    * each call, so it reflects only the latest call.
    */
   SimState computeMolarMasses() {
      validElements = true;
      SimState state = new SimState(matrix);

      for(int i = 0; i < 2 * (matrix.rows - 1); i += 2) {
         StringBuffer symbol = new StringBuffer(0);
         char ch = symbolBuffer.toString().charAt(i);
         char ch2 = symbolBuffer.toString().charAt(i + 1);
         symbol.append(ch);
         symbol.append(ch2);
         int idx = i / 2;
         String s = symbol.toString();
         double weight = state.engine.atomicWeight(s);
         if(idx >= 0) {
            state.weights[idx] = weight;
         }

         if(weight <= 0.0D) {
            validElements = false;
         }
      }

      // splitIndex from buildMatrix must already be set when the values are computed.
      state.computeValues(splitIndex);
      return state;
   }

   /**
    * Scans symbolBuffer two characters at a time and returns the pair index of c, c2, or -1. Both
    * callers turn a non-lowercase second character into ' ' first, so c2 is never '+' and the
    * trailing "q+" entry cannot match.
    */
   private int findElementIndex(char c, char c2) {
      if(0 < symbolBuffer.toString().length()) {
         int i = 0;
         do {
            if(c == symbolBuffer.toString().charAt(i) && c2 == symbolBuffer.toString().charAt(i + 1)) {
               return i / 2;
            }

            i += 2;
         } while(i < symbolBuffer.toString().length());
      }

      return -1;
   }

   /**
    * Collects the distinct element symbols of the active entry into symbolBuffer and counts them
    * in elementCount. Each letter starts a symbol; a lowercase letter right after it joins the
    * symbol and is skipped, otherwise a space pads it. Reading charAt(i + 1) up to the second-last
    * character relies on the end padding from normalizeEquation. Example: "  H2O + Na  " gives "H
    * ", "O ", "Na", then "q+", with elementCount 3.
    */
   void parseElements() {
      symbolBuffer = new StringBuffer(0);
      elementCount = 0;
      int len = editor.getEntry(editor.activeIndex).length() - 1;
      int i = 0;

      if(len > 0) {
         do {
            char ch = editor.getEntry(editor.activeIndex).charAt(i);
            char ch2 = editor.getEntry(editor.activeIndex).charAt(i + 1);
            if(ch2 < 'a' || ch2 > 'z') {
               ch2 = ' ';
            }

            // every letter starts a symbol, a following lower case letter belongs to it
            if(ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z') {
               if(ch2 >= 'a' && ch2 <= 'z') {
                  i++;
               }

               // A symbol already listed is not added again, so repeated elements share one row.
               boolean match = false;
               for(int idx = 0; idx < symbolBuffer.toString().length(); idx += 2) {
                  if(ch == symbolBuffer.toString().charAt(idx) && ch2 == symbolBuffer.toString().charAt(idx + 1)) {
                     match = true;
                  }
               }

               if(!match) {
                  symbolBuffer.append(ch);
                  symbolBuffer.append(ch2);
                  ++elementCount;
               }
            }

            ++i;
         } while(i < len);
      }

      // "q+" ends the list and is not counted in elementCount.
      symbolBuffer.append("q+");
   }

   /**
    * Counts species as one more than the '+' and '=' signs outside charge brackets. "H2 + O2 =
    * H2O" gives 3, and the '+' inside "Fe[3+]" is not counted.
    */
   void countTerms() {
      int count = 1;
      boolean inBrackets = false;

      for(int i = 0; i < editor.getEntry(editor.activeIndex).length(); ++i) {
         char ch = editor.getEntry(editor.activeIndex).charAt(i);
         if(ch == '[' || ch == ']') {
            inBrackets = !inBrackets;
         }

         if(!inBrackets && (ch == '+' || ch == '=')) {
            ++count;
         }
      }

      termCount = count;
   }

   /**
    * Fills speciesNames from a coefficient-free copy of the equation, then puts the saved text
    * back into entry 1. Compact text has no spaces inside a species, so once brackets and
    * separators are removed, each run of non-space characters is one name, taken in column order.
    * Example: "  2H2 + O2 = 2H2O  " yields H2, O2 and H2O. normalizeEquation may also set the
    * marker flags again here.
    */
   private void splitSpecies() {
      StringBuffer scratch = new StringBuffer(editor.getEntry(editor.activeIndex));
      normalizeEquation(true);
      StringBuffer buffer = new StringBuffer("");
      int len = editor.getEntry(editor.activeIndex).length();
      boolean inBrackets = false;

      for(int i = 0; i < len; ++i) {
         char ch = editor.getEntry(editor.activeIndex).charAt(i);
         if(ch == '[' || ch == ']') {
            inBrackets = !inBrackets;
         }

         if(!inBrackets && ch != ']' && ch != '+' && ch != '=') {
            buffer.append(ch);
         }
      }

      // The array length is termCount, so countTerms must have run on the same text.
      speciesNames = new StringBuffer[termCount];
      for(int k = 0; k < termCount; ++k) {
         speciesNames[k] = new StringBuffer(0);
      }

      if(0 < buffer.length()) {
         boolean inWord = false;
         int j = -1;

         for(int i = 0; i < buffer.length(); ++i) {
            char ch = buffer.charAt(i);
            if(ch != ' ' && !inWord) {
               ++j;
               inWord = true;
            }

            if(ch == ' ') {
               inWord = false;
            } else {
               speciesNames[j].append(ch);
            }
         }
      }

      editor.setEntry(1, scratch.toString());
   }

   /**
    * Reads the coefficients written in front of each species into m.solution. Every numerator
    * starts at 1; digits at the start of a species set the numerator, and digits after a '/' set
    * the denominator. '?' and bracketed charges are dropped first. After the first uppercase
    * letter, digits count as subscripts and are ignored until the next '+' or '='. Example: "3/2
    * O2 + H2" gives 3/2 for column 0 and 1 for column 1.
    */
   private void parseSubscripts(FractionMatrixSolver m) {
      StringBuffer scratch = new StringBuffer(editor.getEntry(editor.activeIndex));
      StringBuffer body = new StringBuffer("");
      boolean inBrackets = false;

      for(int i = 0; i < scratch.length(); ++i) {
         char ch = scratch.charAt(i);
         if(ch != '?') {
            if(ch == '[' || ch == ']') {
               inBrackets = !inBrackets;
            }

            if(!inBrackets && ch != ']') {
               body.append(ch);
            }
         }
      }

      for(int i = 0; i < m.cols; ++i) {
         ((Fraction)m.solution[i]).num = 1L;
      }

      int len = body.toString().length();
      if(len > 0) {
         int idx = 0;
         boolean atStart = true;
         int species = 0;
         boolean inDenom = false;

         do {
            char ch = body.toString().charAt(idx);
            if(ch >= '0' && ch <= '9' && atStart && !inDenom) {
               int value = ch - 48;
               ++idx;

               // The loop leaves ch on the first non-digit, so a '/' right after the numerator is
               // still seen below and switches to the denominator.
               for(ch = body.toString().charAt(idx); ch >= '0' && ch <= '9'; ch = body.toString().charAt(idx)) {
                  value = value * 10 + (ch - 48);
                  ++idx;
               }

               ((Fraction)m.solution[species]).num = value;
               atStart = true;
               inDenom = false;
            }

            if(ch >= '0' && ch <= '9' && atStart && inDenom) {
               int value = ch - 48;
               ++idx;

               for(ch = body.toString().charAt(idx); ch >= '0' && ch <= '9'; ch = body.toString().charAt(idx)) {
                  value = value * 10 + (ch - 48);
                  ++idx;
               }

               ((Fraction)m.solution[species]).den = value;
               atStart = true;
               inDenom = false;
            }

            if(ch >= 'A' && ch <= 'Z' && atStart) {
               atStart = false;
            }

            if(ch == '/') {
               inDenom = true;
            }

            // A separator moves to the next species column and allows a new coefficient.
            if(ch == '+' || ch == '=') {
               ++species;
               atStart = true;
            }

            ++idx;
         } while(idx < len);
      }
   }

   /**
    * Reports whether the active entry contains '='. handleCommand treats input with neither '='
    * nor '?' as a single compound and skips balancing.
    */
   private boolean hasEquals() {
      for(int i = 0; i < editor.getEntry(editor.activeIndex).length(); ++i) {
         if(editor.getEntry(editor.activeIndex).charAt(i) == '=') {
            return true;
         }
      }

      return false;
   }

   /**
    * Rewrites the active entry in four passes. First it strips spaces. Next it keeps only letters,
    * digits, brackets, parentheses, '/', '+', '=' and '-', noting the '?', '*', '%' and '<' flags.
    * Then it drops each species' leading coefficient (compact) or puts a space between coefficient
    * and species. Last it puts spaces around '+' and '=' outside brackets and pads both ends with
    * two spaces. Example: "2H2+O2=>2H2O" becomes "  H2 + O2 = H2O  " when compact and "  2 H2 +
    * O2 = 2 H2O  " otherwise. The flags are only ever set here, apart from the clearing done by
    * '<'.
    */
   void normalizeEquation(boolean compact) {
      StringBuffer out = new StringBuffer(0);

      for(int i = 0; i < this.editor.getEntry(this.editor.activeIndex).length(); ++i) {
         char ch = this.editor.getEntry(this.editor.activeIndex).charAt(i);
         if(ch != ' ') {
            out.append(ch);
         }
      }

      // The space-free text is written back first because the later passes read the entry again.
      this.editor.setEntry(1, out.toString());
      StringBuffer norm = new StringBuffer(0);

      for(int i = 0; i < this.editor.getEntry(this.editor.activeIndex).length(); ++i) {
         char ch = this.editor.getEntry(this.editor.activeIndex).charAt(i);
         char next = ' ';
         if(i < this.editor.getEntry(this.editor.activeIndex).length() - 1) {
            next = this.editor.getEntry(this.editor.activeIndex).charAt(i + 1);
         }

         char next2 = ' ';
         if(i < this.editor.getEntry(this.editor.activeIndex).length() - 2) {
            next2 = this.editor.getEntry(this.editor.activeIndex).charAt(i + 2);
         }

         // A '?' is noticed here two characters ahead and again below when the scan reaches it;
         // either way sets the same flag.
         if(next2 == '?') {
            this.hasUnknown = true;
         }

         // Only the look-ahead copy is uppercased, so "#f" and "#F" pick the same sample.
         if(next >= 'a' && next <= 'z') {
            next -= 32;
         }

         // '#' followed by a letter loads one of the sample reactions
         if(ch == '#' && next >= 'A' && next <= 'Z') {
            this.reactionBuffer = new StringBuffer(0);
            if(next == 'A') {
               this.reactionBuffer.append("CH3COOH + NaOH => Na + CH3COO + H2O");
            }

            if(next == 'B') {
               this.reactionBuffer.append("HgO => Hg + O2");
            }

            if(next == 'C') {
               this.reactionBuffer.append("Si + Cl2 => SiCl4");
            }

            if(next == 'D') {
               this.reactionBuffer.append("Fe + HCl => FeCl2 + H2");
            }

            if(next == 'E') {
               this.reactionBuffer.append("H2S2O7 + H2O => H2SO4");
            }

            if(next == 'F') {
               this.reactionBuffer.append("CH4 + O2 => CO2 + H2O");
            }

            if(next == 'G') {
               this.reactionBuffer.append("Pb(NO3)2 + Na2SO4 => NaNO3 + PbSO4");
            }

            if(next == 'H') {
               this.reactionBuffer.append("Fe2O3 + C => Fe + CO");
            }

            if(next == 'I') {
               this.reactionBuffer.append("O3 => O2");
            }

            if(next == 'J') {
               this.reactionBuffer.append("C6H12O6 + O2 => CO2 + H2O");
            }

            if(next == 'K') {
               this.reactionBuffer.append("KClO3 => KCl + O2");
            }

            if(next == 'L') {
               this.reactionBuffer.append("Fe + O2 => Fe2O3");
            }

            if(next == 'M') {
               this.reactionBuffer.append("MnO2 + HCl => MnCl2 + Cl2 + H2O");
            }

            if(next == 'N') {
               this.reactionBuffer.append("Li + H2O => LiOH + H2");
            }

            if(next == 'O') {
               this.reactionBuffer.append("CH4 + Br2 => CBr4 + HBr");
            }

            if(next == 'P') {
               this.reactionBuffer.append("CuO + NH3 => Cu + H2O + N2");
            }

            if(next == 'Q') {
               this.reactionBuffer.append("Al + H2SO4 => Al2(SO4)3 +H2");
            }

            if(next == 'R') {
               this.reactionBuffer.append("C2H6 + O2 => CO2 + H2O");
            }

            if(next == 'S') {
               this.reactionBuffer.append("Ni(NO3)2 + NaOH => Ni(OH)2 + NaNO3");
            }

            if(next == 'T') {
               this.reactionBuffer.append("H2SO4 + NaOH => Na2SO4 + H2O");
            }

            if(next == 'U') {
               this.reactionBuffer.append("NH3 + O2 => NO + H2O");
            }

            if(next == 'V') {
               this.reactionBuffer.append("P4O10 + H2O => H3PO4");
            }

            if(next == 'W') {
               this.reactionBuffer.append("Au + KCN + O2 + H2O => KAu(CN)2 + KOH");
            }

            if(next == 'X') {
               this.reactionBuffer.append("C3H5N3O9 => N2 + CO2 + H2O + O2");
            }

            if(next == 'Y') {
               this.reactionBuffer.append("Ca5(PO4)3F + H2SO4 => Ca(H2PO4)2 + CaSO4 + HF");
            }

            if(next == 'Z') {
               this.reactionBuffer.append("Mg(OH)2 + HNO3 => Mg(NO3)2 + H2O");
            }

            // The sample replaces everything scanned so far. '>' is dropped so "=>" becomes "=",
            // and the break ignores the rest of the input.
            norm = new StringBuffer(0);

            for(int j = 0; j < this.reactionBuffer.length(); ++j) {
               char token = this.reactionBuffer.charAt(j);
               if(token != '>') {
                  norm.append(token);
               }
            }
            break;
         }

         char token = ch;
         if(token == '?') {
            this.hasUnknown = true;
         }

         if(token == '*') {
            this.hasAsterisk = true;
         }

         if(token == '%') {
            this.hasPercent = true;
         }

         // '<' marks a reversible reaction and clears any '*' or '%' flag seen before it; a later
         // '*' or '%' sets its flag again.
         if(token == '<') {
            this.reversible = true;
            this.hasAsterisk = false;
            this.hasPercent = false;
         }

         // Any other character, including '?', '*', '%', '<' and '>', is dropped here.
         if(token == '(' || token == ')' || token == '[' || token == ']' || token == '/'
               || token >= '0' && token <= '9' || token >= 'a' && token <= 'z' || token >= 'A' && token <= 'Z'
               || token == '+' || token == '=' || token == '-') {
            norm.append(token);
         }
      }

      StringBuffer result = new StringBuffer(0);
      if(compact) {
         int len = norm.toString().length();
         boolean inBrackets = false;
         boolean atWordStart = true;

         for(int i = 0; i < len; ++i) {
            char token = norm.toString().charAt(i);
            if(token == ']' || token == '[') {
               inBrackets = !inBrackets;
            }

            if(!inBrackets) {
               // leading coefficients are dropped
               if((token >= '0' && token <= '9' || token == '/') && atWordStart) {
                  continue;
               }

               // The first uppercase letter ends the coefficient, so later digits stay as
               // subscripts. A '(' before it is kept as well.
               if(token >= 'A' && token <= 'Z') {
                  atWordStart = false;
               }

               if(token == '+' || token == '=') {
                  atWordStart = true;
               }
            }

            result.append(token);
         }
      }

      // The non-compact form keeps coefficients and puts a space before the first capital of each
      // species, e.g. "2H2+O2" gives "2 H2+ O2".
      if(!compact) {
         int len = norm.toString().length();
         boolean inBrackets = false;
         boolean atWordStart = true;

         for(int i = 0; i < len; ++i) {
            char token = norm.toString().charAt(i);
            if(token == ']' || token == '[') {
               inBrackets = !inBrackets;
            }

            if(!inBrackets) {
               if(token >= 'A' && token <= 'Z') {
                  if(atWordStart) {
                     result.append(' ');
                  }

                  atWordStart = false;
               }

               if(token == '+' || token == '=') {
                  atWordStart = true;
               }
            }

            result.append(token);
         }
      }

      // Inside brackets a '+' is part of a charge and is copied without spacing. Later scans read
      // one or two characters ahead near the end and rely on the two-space padding added at both
      // ends.
      out = new StringBuffer(0);
      int len = result.toString().length();
      out.append("  ");
      boolean inBrackets = false;

      for(int i = 0; i < len; ++i) {
         char token = result.toString().charAt(i);
         if(token == ']' || token == '[') {
            inBrackets = !inBrackets;
         }

         if(!inBrackets) {
            if(token == '+' || token == '=') {
               out.append(' ');
            }

            out.append(token);
            if(token == '+' || token == '=') {
               out.append(' ');
            }
         } else {
            out.append(token);
         }
      }

      out.append("  ");
      this.editor.setEntry(1, out.toString());
   }

   /**
    * Builds resultBuffer from the compact entry, putting each species' numerator from m.solution
    * in front of it and leaving out coefficients of 1. '=' becomes "=>", or "<=>" when reversible,
    * and '*' or '%' markers follow at the end. Solution entries are used in species order, so the
    * text must hold the species buildMatrix counted. Example: "  H2 + O2 = H2O  " with solution 2,
    * 1, 2 reads "2 H2 + O2 => 2 H2O" once trimmed, apart from extra spaces.
    */
   private void formatEquation(FractionMatrixSolver m) {
      resultBuffer = new StringBuffer(0);
      resultBuffer.append("   ");
      int i2 = editor.getEntry(editor.activeIndex).length() - 1;
      if(i2 > 0) {
         int i = 0;
         int coeffIdx = 0;
         boolean skip = false;
         boolean afterCoeff = false;

         do {
            char ch = editor.getEntry(editor.activeIndex).charAt(i);
            // i is advanced here, so the loop stops one character before the last and ch2 always
            // stays in range.
            char ch2 = editor.getEntry(editor.activeIndex).charAt(++i);
            if(ch == '=' && !reversible && !hasAsterisk) {
               resultBuffer.append("=>");
               continue;
            }

            if(ch == '=' && !reversible && hasAsterisk) {
               resultBuffer.append("=>");
               continue;
            }

            if(ch == '=' && reversible) {
               resultBuffer.append("<=>");
               continue;
            }

            // a space before a species takes its coefficient, which is left out when it is 1
            if(!afterCoeff && ch == ' ' && (ch2 == '(' || ch2 >= 'A' && ch2 <= 'Z')) {
               skip = ((Fraction)m.solution[coeffIdx]).num == 1L;
               resultBuffer.append(' ');
               if(!skip) {
                  resultBuffer.append(((Fraction)m.solution[coeffIdx]).num);
                  resultBuffer.append(" ");
               }

               ++coeffIdx;
               afterCoeff = true;
               continue;
            }

            // The space after a species ends it. One extra space is added when a coefficient was
            // written.
            if(afterCoeff && ch == ' ') {
               if(!skip) {
                  resultBuffer.append(" ");
               }

               resultBuffer.append(' ');
               afterCoeff = false;
               continue;
            }

            resultBuffer.append(ch);
         } while(i < i2);
      }

      resultBuffer.append("" + " ");
      if(hasAsterisk) {
         resultBuffer.append("*");
      }

      resultBuffer.append("" + " ");
      if(hasPercent) {
         resultBuffer.append("%");
      }

      resultBuffer.append("" + " ");
   }

   /**
    * Checks the compact text before any matrix is built and returns false at the first rule
    * broken. There may be at most one '='. Charge brackets must be balanced, not nested, and hold
    * only digits, '+', '-' and spaces. Outside them only letters, digits, '+', '=', parentheses
    * and spaces may appear. Each side of an '=' needs a species, parentheses may nest at most two
    * deep, and no '+' or '=' may appear inside parentheses.
    */
   boolean isValidSyntax() {
      int len = editor.getEntry(editor.activeIndex).length();
      int count = 0;

      for(int i = 0; i < len; ++i) {
         if(editor.getEntry(editor.activeIndex).charAt(i) == '=') {
            ++count;
         }
      }

      if(count > 1) {
         return false;
      }

      // brackets may not nest and hold only digits, signs and spaces
      boolean inBrackets = false;
      for(int i = 0; i < len; ++i) {
         char ch = editor.getEntry(editor.activeIndex).charAt(i);
         if(ch == '[' && inBrackets) {
            return false;
         }

         if(ch == ']' && !inBrackets) {
            return false;
         }

         if(ch == ']' || ch == '[') {
            inBrackets = !inBrackets;
         }

         if(inBrackets && ch != ']' && ch != '[' && ch != '+' && ch != '-' && ch != ' ' && (ch < '0' || ch > '9')) {
            return false;
         }
      }

      // The remaining rules apply to the text with charge brackets removed.
      StringBuffer pureEq = new StringBuffer(0);
      inBrackets = false;
      for(int i = 0; i < len; ++i) {
         char ch = editor.getEntry(editor.activeIndex).charAt(i);
         if(ch == ']' || ch == '[') {
            inBrackets = !inBrackets;
         }

         if(!inBrackets && ch != ']') {
            pureEq.append(ch);
         }
      }

      int pureLen = pureEq.length();
      int eqCount = 0;
      boolean leftSeen = false;
      boolean rightSeen = false;
      for(int i = 0; i < pureLen; ++i) {
         char ch = pureEq.charAt(i);
         boolean allowed = ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z'
               || ch == '+' || ch == '=' || ch == '(' || ch == ')' || ch == ' ';
         if(!allowed) {
            return false;
         }

         if(ch == '=') {
            ++eqCount;
         }

         if(ch >= 'A' && ch <= 'Z' && eqCount == 0) {
            leftSeen = true;
         }

         if(ch >= 'A' && ch <= 'Z' && eqCount == 1) {
            rightSeen = true;
         }
      }

      // With one '=', each side needs at least one uppercase letter, so "H2 =" fails. Input
      // without '=' skips this rule.
      if(eqCount == 1 && (!leftSeen || !rightSeen)) {
         return false;
      }

      // A lowercase letter needs an uppercase letter after the previous lowercase one, so "Na"
      // passes while "Nab" or a leading "a" fails.
      int depth = 0;
      boolean upperSeen = false;
      for(int i = 0; i < pureLen; ++i) {
         char ch = pureEq.charAt(i);
         if(ch >= 'A' && ch <= 'Z') {
            upperSeen = true;
         }

         if(ch >= 'a' && ch <= 'z' && !upperSeen) {
            return false;
         }

         if(ch >= 'a' && ch <= 'z' && upperSeen) {
            upperSeen = false;
         }

         if(ch == '(') {
            ++depth;
         }

         if(ch == ')') {
            --depth;
         }

         if(depth < 0 || depth > 2) {
            return false;
         }
      }

      if(depth != 0) {
         return false;
      }

      // plusRun counts '+' signs since the last capital and starts at 1. A '+' before the first
      // species, two '+' signs in a row, a trailing '+', or input with no capital at all each
      // fail.
      int plusRun = 1;
      for(int i = 0; i < pureLen; ++i) {
         char ch = pureEq.charAt(i);
         if(ch >= 'A' && ch <= 'Z') {
            plusRun = 0;
         }

         if(ch == '+') {
            ++plusRun;
         }

         if(plusRun > 1) {
            return false;
         }
      }

      if(plusRun != 0) {
         return false;
      }

      depth = 0;
      for(int i = 0; i < pureLen; ++i) {
         char ch = pureEq.charAt(i);
         if(ch == '(') {
            ++depth;
         }

         if(ch == ')') {
            --depth;
         }

         if((ch == '+' || ch == '=' || ch == '[' || ch == ']') && depth >= 1) {
            return false;
         }
      }

      boolean afterSpace = false;
      for(int i = 0; i < pureLen; ++i) {
         char ch = pureEq.charAt(i);
         if(ch >= '0' && ch <= '9' && afterSpace) {
            return false;
         }

         afterSpace = ch == ' ';
      }

      return true;
   }

   /**
    * Fills m.matrix with signed atom counts. Each element's subscript (1 when absent), times the
    * multipliers of its enclosing parentheses, is added at [element row][species column], positive
    * left of '=' and negative right of it. The charge row gets each species' bracketed charge with
    * the same sign rule. Needs parseElements and countTerms on the same text and m sized at least
    * (elementCount + 1) by termCount. Example: "  H2 + O2 = H2O  " gives an H row of 2, 0, -2 and
    * an O row of 0, 2, -1.
    */
   void buildMatrix(FractionMatrixSolver m) {
      this.splitIndex = 10000;
      StringBuffer originalEq = new StringBuffer(this.editor.getEntry(this.editor.activeIndex));
      StringBuffer noDecor = new StringBuffer("");
      int bracketState = 0;

      for(int i = 0; i < originalEq.length(); ++i) {
         char ch = originalEq.charAt(i);
         if(ch == '[' || ch == ']') {
            bracketState = 1 - bracketState;
         }

         if(bracketState == 0 && ch != ']') {
            noDecor.append(ch);
         }
      }

      // The entry is swapped for its bracket-free form while counting atoms and restored
      // afterwards.
      this.editor.setEntry(1, noDecor.toString());
      // Room for 100 multipliers per list. The second pass uses them in the same order as the
      // groups close.
      long[] innerFactor = new long[100];
      long[] outerFactor = new long[100];
      outerFactor[0] = 0L;
      innerFactor[0] = 0L;

      for(int i = 1; i < 100; ++i) {
         outerFactor[i] = 0L;
         innerFactor[i] = 0L;
      }

      int last = this.editor.getEntry(this.editor.activeIndex).length() - 1;

      // collect the multipliers written after each closing parenthesis
      int depth = 0;
      int innerCount = 0;
      int outerCount = 0;
      boolean inInner = false;
      for(int i = 0; i < last; ++i) {
         char ch = this.editor.getEntry(this.editor.activeIndex).charAt(i);
         if(ch == ')') {
            --depth;
         }

         if(ch == '(') {
            ++depth;
         }

         if(ch == '(' && depth == 2) {
            inInner = true;
         }

         // The number after ')' is read, or 1 when there is none, and i steps back so the loop
         // resumes on its last digit. A ')' closing a depth-2 group stores into innerFactor, any
         // other into outerFactor; "Al2(SO4)3" stores 3 in outerFactor[0].
         if(ch == ')') {
            ++i;
            char ch2 = this.editor.getEntry(this.editor.activeIndex).charAt(i);
            long num = 0L;
            while(ch2 >= '0' && ch2 <= '9') {
               num = num * 10L + (ch2 - 48);
               ++i;
               ch2 = this.editor.getEntry(this.editor.activeIndex).charAt(i);
            }

            --i;
            if(num == 0L) {
               num = 1L;
            }

            if(inInner) {
               innerFactor[innerCount++] = num;
            } else {
               outerFactor[outerCount++] = num;
            }

            if(depth == 1) {
               inInner = false;
            }
         }
      }

      depth = 0;
      int innerIdx = 0;
      int outerIdx = 0;
      int term = 0;
      long sign = 1L;
      boolean inGroup = false;
      inInner = false;
      for(int i = 0; i < last; ++i) {
         char ch = this.editor.getEntry(this.editor.activeIndex).charAt(i);
         if(ch == '(') {
            ++depth;
         }

         if(ch == ')') {
            --depth;
         }

         if(ch == '(' && depth == 1) {
            inGroup = true;
         }

         if(ch == '(' && depth == 2) {
            inInner = true;
         }

         if(ch != ' ') {
            char nextCh = this.editor.getEntry(this.editor.activeIndex).charAt(i + 1);
            if(ch == '+' || ch == '=') {
               ++term;
            }

            if(ch == '=') {
               sign = -sign;
               this.splitIndex = term;
            }

            if(nextCh < 'a' || nextCh > 'z') {
               nextCh = ' ';
            }

            int elemIdx;
            // After skipping the one- or two-letter symbol, the digits that follow are its count.
            // Repeated elements in one species add up, so CH3COOH gives C 2, H 4, O 2.
            if((elemIdx = this.findElementIndex(ch, nextCh)) > -1) {
               long num = 1L;
               boolean started = false;
               ++i;
               if(nextCh != ' ') {
                  ++i;
               }

               char digit;
               for(; (digit = this.editor.getEntry(this.editor.activeIndex).charAt(i)) >= '0' && digit <= '9'; ++i) {
                  long digitVal = digit - 48;
                  if(!started) {
                     num = digitVal;
                  } else {
                     num = num * 10L + digitVal;
                  }

                  started = true;
               }

               // Stepping back lets the loop's ++i land on the first character after the digits.
               --i;
               if(!inGroup) {
                  ((Fraction)m.matrix[elemIdx][term]).num += sign * num;
               }

               // Inside a group the count is multiplied by the group's factor. In "Al2(SO4)3", S
               // adds 1 × 3 and O adds 4 × 3 = 12 to that column.
               if(inGroup && !inInner) {
                  ((Fraction)m.matrix[elemIdx][term]).num += outerFactor[outerIdx] * sign * num;
               }

               if(inGroup && inInner) {
                  ((Fraction)m.matrix[elemIdx][term]).num += outerFactor[outerIdx] * innerFactor[innerIdx] * sign * num;
               }
            }

            // Closing a group advances its index, so the next group uses the next stored
            // multiplier.
            if(ch == ')' && depth == 0) {
               ++outerIdx;
               inGroup = false;
            }

            if(ch == ')' && depth == 1) {
               ++innerIdx;
               inInner = false;
            }
         }
      }

      this.editor.setEntry(1, originalEq.toString());

      // the charge written in brackets goes into the last row
      int coeffIdx = 0;
      int side = 1;
      // charge starts from bracketState, which is 0 after balanced brackets.
      int charge = bracketState;
      for(int i = 0; i < originalEq.length(); ++i) {
         char ch = originalEq.charAt(i);
         if(ch == '[') {
            StringBuffer inside = new StringBuffer(0);
            ++i;
            while(originalEq.charAt(i) != ']') {
               inside.append(originalEq.charAt(i));
               ++i;
            }

            // The charge is the digits inside the brackets, or 1 when there are none, negated once
            // per '-'. "[2-]" gives -2 and "[+]" gives 1.
            int val = 0;
            for(int idx = 0; idx < inside.length(); ++idx) {
               if(inside.charAt(idx) >= '0' && inside.charAt(idx) <= '9') {
                  val = val * 10 + (inside.charAt(idx) - 48);
               }
            }

            boolean digits = false;
            for(int idx = 0; idx < inside.length(); ++idx) {
               if(inside.charAt(idx) >= '0' && inside.charAt(idx) <= '9') {
                  digits = true;
               }
            }

            if(!digits) {
               charge = 1;
            } else {
               charge = val;
            }

            for(int idx = 0; idx < inside.length(); ++idx) {
               if(inside.charAt(idx) == '-') {
                  charge = -charge;
               }
            }
         }

         // A charge is stored at each separator and at the last character, then reset. After '='
         // the side becomes -1, so product charges are stored negated.
         if(ch == '+' || ch == '=' || i == originalEq.length() - 1) {
            ((Fraction)m.matrix[this.elementCount][coeffIdx]).num = side * charge;
            charge = 0;
            ++coeffIdx;
         }

         if(ch == '=') {
            side = -1;
         }
      }
   }

   /**
    * Same construction as buildMatrix, but always on entry 1 rather than the active entry. Near
    * the end, the look-ahead falls back to the current character. appendElectrons uses only the
    * charge row it produces. Here groupMul holds the multipliers of depth-2 groups and subMul
    * those of outer groups; prevSub is the side sign, and valid marks being inside an inner group.
    */
   private void buildSimpleMatrix(FractionMatrixSolver m) {
      this.splitIndex = 10000;
      StringBuffer equationCopy = new StringBuffer(this.editor.getEntry(1));
      StringBuffer baseCopy = new StringBuffer("");
      int len = equationCopy.length();
      int charge = 0;

      for(int i = 0; i < len; ++i) {
         char ch = equationCopy.charAt(i);
         if(ch == '[' || ch == ']') {
            charge = 1 - charge;
         }

         if(charge == 0 && ch != ']') {
            baseCopy.append(ch);
         }
      }

      this.editor.setEntry(1, baseCopy.toString());
      long[] groupMul = new long[100];
      long[] subMul = new long[100];

      for(int i = 0; i < 100; ++i) {
         subMul[i] = 0L;
         groupMul[i] = 0L;
      }

      boolean inInner = false;
      int depth = 0;
      int groupCount = 0;
      int subCount = 0;
      int last = this.editor.getEntry(1).length() - 1;

      for(int i = 0; i < last; ++i) {
         char ch = this.editor.getEntry(1).charAt(i);
         if(ch == ')') {
            --depth;
         }

         if(ch == '(') {
            ++depth;
         }

         if(ch == '(' && depth == 2) {
            inInner = true;
         }

         if(ch == ')') {
            long value = 0L;
            ++i;
            for(char digit = this.editor.getEntry(1).charAt(i); digit >= '0' && digit <= '9'; digit = this.editor.getEntry(1).charAt(i)) {
               value = value * 10L + (digit - 48);
               ++i;
            }

            --i;
            if(value == 0L) {
               value = 1L;
            }

            if(inInner) {
               groupMul[groupCount++] = value;
            } else {
               subMul[subCount++] = value;
            }

            if(depth == 1) {
               inInner = false;
            }
         }
      }

      int subIdx = 0;
      int groupIdx = 0;
      depth = 0;
      boolean scanningGroup = false;
      boolean valid = false;
      int term = 0;
      long prevSub = 1L;

      for(int j = 0; j < last; ++j) {
         char ch = this.editor.getEntry(1).charAt(j);
         if(ch == '(') {
            ++depth;
         }

         if(ch == ')') {
            --depth;
         }

         if(ch == '(' && depth == 1) {
            scanningGroup = true;
         }

         if(ch == '(' && depth == 2) {
            valid = true;
         }

         if(ch != ' ') {
            int nextIdx = j + 1;
            // When j + 1 reaches the last index, the current character is used as the look-ahead
            // instead.
            if(nextIdx >= this.editor.getEntry(1).length() - 1) {
               nextIdx = j;
            }

            char nextCh = this.editor.getEntry(1).charAt(nextIdx);
            if(ch == '+' || ch == '=') {
               ++term;
            }

            if(ch == '=') {
               prevSub = -prevSub;
               this.splitIndex = term;
            }

            if(nextCh < 'a' || nextCh > 'z') {
               nextCh = ' ';
            }

            int elementIdx;
            if((elementIdx = this.findElementIndex(ch, nextCh)) > -1) {
               long value = 1L;
               long sub = 0L;
               ++j;
               if(nextCh != ' ') {
                  ++j;
               }

               char digit;
               for(; (digit = this.editor.getEntry(1).charAt(j)) >= '0' && digit <= '9'; ++j) {
                  long digitVal = digit - 48;
                  if(sub == 0L) {
                     value = digitVal;
                  } else {
                     value = value * 10L + digitVal;
                  }

                  sub = 1L;
               }

               --j;
               if(!scanningGroup) {
                  ((Fraction)m.matrix[elementIdx][term]).num += prevSub * value;
               }

               if(scanningGroup && !valid) {
                  ((Fraction)m.matrix[elementIdx][term]).num += subMul[subIdx] * prevSub * value;
               }

               if(scanningGroup && valid) {
                  ((Fraction)m.matrix[elementIdx][term]).num += subMul[subIdx] * groupMul[groupIdx] * prevSub * value;
               }
            }

            if(ch == ')' && depth == 0) {
               scanningGroup = false;
               ++subIdx;
            }

            if(ch == ')' && depth == 1) {
               valid = false;
               ++groupIdx;
            }
         }
      }

      this.editor.setEntry(1, equationCopy.toString());
      int coeffIdx = 0;
      int side = 1;

      for(int i = 0; i < equationCopy.length(); ++i) {
         char ch = equationCopy.charAt(i);
         if(ch == '[') {
            StringBuffer body = new StringBuffer(0);
            ++i;
            for(; equationCopy.charAt(i) != ']'; ++i) {
               body.append(equationCopy.charAt(i));
            }

            // charge is reset at each '[' so the bracket's digits are read fresh. Without digits
            // it is 1, and each '-' negates it.
            charge = 0;
            for(int j = 0; j < body.length(); ++j) {
               if(body.charAt(j) >= '0' && body.charAt(j) <= '9') {
                  charge = charge * 10 + (body.charAt(j) - 48);
               }
            }

            boolean digits = false;
            for(int j = 0; j < body.length(); ++j) {
               if(body.charAt(j) >= '0' && body.charAt(j) <= '9') {
                  digits = true;
               }
            }

            if(!digits) {
               charge = 1;
            }

            for(int j = 0; j < body.length(); ++j) {
               if(body.charAt(j) == '-') {
                  charge = -charge;
               }
            }
         }

         if(ch == '+' || ch == '=' || i == equationCopy.length() - 1) {
            ((Fraction)m.matrix[this.elementCount][coeffIdx]).num = side * charge;
            charge = 0;
            ++coeffIdx;
         }

         if(ch == '=') {
            side = -1;
         }
      }
   }

   /**
    * Adds an electron term to the balanced text and stores it in both resultBuffer and entry 1.
    * With showElectronBalance set it just appends "+ e-". Otherwise it rebuilds the charge row
    * from the current text and sums coefficient times charge over all species, products counting
    * negative, into electronDelta. Electrons then go on the side that needs them. The graphics
    * argument is not used.
    */
   private void appendElectrons(Graphics g) {
      StringBuffer buf = new StringBuffer(this.editor.getEntry(this.editor.activeIndex));
      if(this.showElectronBalance) {
         buf.append("+ e-  ");
         this.resultBuffer = buf;
         this.editor.setEntry(1, buf.toString());
      } else {
         this.electronMatrix = new FractionMatrixSolver(this.elementCount + 1, this.termCount);
         this.buildSimpleMatrix(this.electronMatrix);
         this.electronDelta = 0L;

         // matrix.solution must list coefficients in the same species order as the rebuilt charge
         // row.
         for(int k = 0; k < this.matrix.cols; ++k) {
            this.electronDelta += ((Fraction)this.matrix.solution[k]).num * ((Fraction)this.electronMatrix.matrix[this.matrix.rows - 1][k]).num;
         }

         boolean isUnit = false;
         if(this.electronDelta == 1L || this.electronDelta == -1L) {
            isUnit = true;
         }

         // A delta of 1 or -1 writes no count. Example: left charges summing to 3 and right to 1
         // give delta 2, so "+ 2 e-" is inserted before the arrow. A delta of -1 appends "+ e-"
         // after the products.
         if(this.electronDelta <= 0L) {
            buf.append("+ ");
            if(!isUnit) {
               buf.append(-this.electronDelta);
            }

            buf.append(" e-  ");
            this.resultBuffer = buf;
            this.editor.setEntry(1, buf.toString());
         } else {
            StringBuffer lost = new StringBuffer(0);
            int i = 0;

            char ch;
            // The left side is copied up to the first '=' or '<', which the text must contain.
            for(ch = buf.charAt(0); ch != '=' && ch != '<'; ch = buf.charAt(i)) {
               lost.append(ch);
               ++i;
            }

            lost.append("+ ");
            if(!isUnit) {
               lost.append(this.electronDelta);
            }

            lost.append(" e- ");

            for(int j = i; j < buf.length(); ++j) {
               lost.append(buf.charAt(j));
            }

            this.resultBuffer = lost;
            this.editor.setEntry(1, lost.toString());
         }
      }

   }

   /**
    * Stores the key for the editor and repaints; paint then runs handleKey through pendingRedraw.
    * Any running repeat timer is cancelled first. For the two soft keys and up/down, a new timer
    * runs KeyRepeatTask every 100 ms until a release or the next press cancels it.
    */
   protected final synchronized void keyPressed(int key) {
      this.editor.idleTicks = 0;
      if(this.keyTimer != null) {
         this.keyTimer.cancel();
      }

      this.editor.keyCode = key;
      if(key == this.keys.leftSoftKey || key == this.keys.rightSoftKey || key == this.keys.upKey || key == this.keys.downKey) {
         synchronized(this) {
            this.keyTimer = new Timer();
            this.keyTimer.scheduleAtFixedRate(new KeyRepeatTask(this), 100L, 100L);
         }

         this.editor.pendingRedraw = true;
         this.repaint();
      } else {
         // With the touch keypad on, key code 13 is handed to the editor as the clear key.
         if(key == 13 && Resources.keypadOn) {
            this.editor.keyCode = this.keys.clearKey;
         }

         this.editor.pendingRedraw = true;
         this.repaint();
      }

   }

   /**
    * Stops the repeat and clears keyHeld, so paint no longer takes the held-key branch. idleTicks
    * is set to 20, where a press sets it to 0.
    */
   protected final synchronized void keyReleased(int key) {
      this.editor.keyCode = key;
      this.editor.idleTicks = 20;
      if(this.keyTimer != null) {
         this.keyTimer.cancel();
      }

      this.editor.keyHeld = false;
   }

   /**
    * Records the pointer position, stops key repeat and sets dirty2. The next paint then calls
    * handleNamedKey, which may lead to handleCommand.
    */
   protected final synchronized void pointerPressed(int y, int x) {
      this.editor.pointerY = y;
      this.editor.pointerX = x;
      this.editor.idleTicks = 0;
      if(this.keyTimer != null) {
         this.keyTimer.cancel();
      }

      this.editor.dirty2 = true;
      this.repaint();
   }

   /**
    * Sets visible2 so the next paint redraws the selection if the editor reports one drawn, and
    * records the release position.
    */
   protected final synchronized void pointerReleased(int y, int x) {
      this.editor.visible2 = true;
      this.editor.keyHeld = false;
      this.editor.idleTicks = 20;
      if(this.keyTimer != null) {
         this.keyTimer.cancel();
      }

      this.editor.pointerY = y;
      this.editor.pointerX = x;
      this.repaint();
   }

   protected final synchronized void pointerDragged(int x, int y) {
   }

   /**
    * Runs the entry chosen in ListPanel: 0 balances the entry, 1 shows LocalStrings.printText, and
    * 2 stops both timers and returns to the owning MathsCanvas. quitRequested is cleared first so
    * paint does not run the same command again.
    */
   private void handleCommand(Graphics g) {
      ListPanel.enabled = false;
      this.editor.quitRequested = false;
      switch(ListPanel.selectedIndex) {
      case 0:
         if(this.editor.getEntry(this.editor.activeIndex).equals("")) {
            this.showMessage(Resources.messages[MathsCanvas.selectedIndex], Resources.errorTitles[MathsCanvas.selectedIndex]);
            return;
         }

         // without a matching profile or platform only the default text is accepted
         if(!Resources.registeredProfile.equals(ProfileStorage.loadProfile())
               && !Resources.platformName.equals(System.getProperty("microedition.platform"))
               && (int)Double.parseDouble(Resources.expiryValue) != Integer.parseInt(Resources.expiryCheck)
               && !this.editor.getEntry(this.editor.activeIndex).equals(Resources.defaultText)) {
            // Reached only when all four tests above hold.
            this.showMessage(DemoMessages.getDemoMessage(), Resources.errorTitles[MathsCanvas.selectedIndex]);
            return;
         }

         // label keeps the raw input. It is compared later with the default text to decide whether
         // TextEditor2.checkSetup runs.
         this.editor.label = this.editor.getEntry(this.editor.activeIndex);
         ++this.attemptCount;
         // The per-run flags are cleared here because normalizeEquation only ever sets them.
         this.hasUnknown = false;
         this.reversible = false;
         this.hasAsterisk = false;
         this.hasPercent = false;
         this.electronDelta = 0L;
         this.showElectronBalance = false;
         if(!this.editor.getEntry(this.editor.activeIndex).equals(Resources.defaultText)) {
            SaveStore.loadAll();
            if(!Resources.secondaryText.equals(Resources.answerText)) {
               Resources.skipStore = true;
            }
         }

         if(!this.editor.getEntry(this.editor.activeIndex).equals(Resources.defaultText)) {
            // computeCode runs between backupText and restoreText.
            TextPageCanvas.backupText();
            TextPageCanvas.computeCode(g, MathsCanvas.instance);
            Integer.parseInt(Resources.expiryCheck);
            TextPageCanvas.restoreText();
         }

         this.hasElectrons = false;
         StringBuffer scratch = new StringBuffer(0);

         int k;
         char ch;
         for(k = 0; k < this.editor.getEntry(this.editor.activeIndex).length(); ++k) {
            ch = this.editor.getEntry(this.editor.activeIndex).charAt(k);
            if(ch != ' ') {
               scratch.append(ch);
            }
         }

         // Spaces are removed so "e-" and its count sit next to each other.
         this.editor.setEntry(1, scratch.toString());
         scratch = new StringBuffer(this.editor.getEntry(this.editor.activeIndex));
         int electronPos;
         if((electronPos = scratch.toString().indexOf("e-")) != -1) {
            // remove the written electrons together with their count and plus sign
            this.hasElectrons = true;
            scratch.setCharAt(electronPos, ' ');
            scratch.setCharAt(electronPos + 1, ' ');
            ch = ' ';
            k = electronPos - 1;
            if(k >= 0) {
               ch = scratch.toString().charAt(k);
            }

            // Digits before "e-" are blanked, then a '+' in front of them; if there is none, a '+'
            // right after "e-" is blanked instead. "Cu[2+]+2e-=Cu" becomes "Cu[2+]    =Cu".
            while(k >= 0 && ch >= '0' && ch <= '9') {
               scratch.setCharAt(k, ' ');
               --k;
               if(k >= 0) {
                  ch = scratch.toString().charAt(k);
               }
            }

            if(ch == '+') {
               scratch.setCharAt(k, ' ');
            } else if(electronPos + 2 < scratch.length()) {
               ch = scratch.charAt(electronPos + 2);
               if(ch == '+') {
                  scratch.setCharAt(electronPos + 2, ' ');
               }
            }

            this.editor.setEntry(1, scratch.toString());
         }

         // The spaced form with coefficients is kept in reactionBuffer for the unknown-coefficient
         // case. The entry is then made compact for parsing.
         this.normalizeEquation(false);
         this.reactionBuffer = new StringBuffer(this.editor.getEntry(this.editor.activeIndex));
         this.normalizeEquation(true);
         if(!this.isValidSyntax()) {
            this.showMessage("Syntax Error", Resources.errorTitles[MathsCanvas.selectedIndex]);
            return;
         }

         this.parseElements();
         this.countTerms();
         this.matrix = new FractionMatrixSolver(this.elementCount + 1, this.termCount);
         if(Resources.skipStore) {
            this.matrix = new FractionMatrixSolver(1, 1);
         }

         if(this.hasEquals()) {
            this.matrix.initialized = true;
         } else {
            this.matrix.initialized = false;
         }

         if(Resources.skipStore) {
            this.matrix = null;
         }

         // buildMatrix also sets splitIndex, which computeMolarMasses needs.
         this.buildMatrix(this.matrix);
         this.molarMasses = this.computeMolarMasses();
         this.computeMolarMasses();
         if(!Resources.skipBalance) {
            // The Sampler is built on the matrix before it is reduced or solved, and 25 more
            // SimStates are then computed from the same matrix.
            new Sampler(this.matrix, this.splitIndex);
            this.sampleMolarMasses = new SimState[25];
            k = 0;

            do {
               this.sampleMolarMasses[k] = this.computeMolarMasses();
               ++k;
            } while(k < 25);

            // validElements comes from the latest computeMolarMasses call; every call checks the
            // same symbols.
            if(!this.validElements) {
               this.showMessage("Syntax Error - Illegal Chemical Element", Resources.errorTitles[MathsCanvas.selectedIndex]);
               return;
            }

            this.splitSpecies();
            // Without '=' and '?', the input is one formula. It is shown with its molar masses and
            // is not balanced.
            if(!this.hasUnknown && !this.hasEquals()) {
               this.resultBuffer = new StringBuffer(this.editor.getEntry(this.editor.activeIndex));
               if(this.hasAsterisk) {
                  this.resultBuffer.append(" *  ");
               }

               this.editor.setEntry(1, this.resultBuffer.toString().trim());
               this.matrix.initialized = false;
               this.showBalancedEquation(g);
               return;
            }

            if(!this.editor.label.equals(Resources.defaultText)) {
               TextEditor2.checkSetup();
            }

            this.matrix.initialized = true;
            // reduceRows then solve(true, true) put the coefficients in matrix.solution.
            // isPositive and degenerate choose among the outcomes below.
            this.matrix.reduceRows();
            this.matrix.solve(true, true);
            if(!this.matrix.isPositive() && !this.matrix.degenerate) {
               // Without written electrons, a solution that is neither positive nor degenerate is
               // reported as unbalanceable.
               if(!this.hasElectrons) {
                  this.showMessage("Equation Can Not Be Balanced", Resources.resultTitles[MathsCanvas.selectedIndex]);
                  return;
               }

               // balance again without the charge row
               this.tempMatrix = new FractionMatrixSolver(this.elementCount + 1, this.termCount);
               this.tempMatrix.initialized = true;
               this.buildMatrix(this.tempMatrix);

               for(k = 0; k < this.tempMatrix.cols; ++k) {
                  ((Fraction)this.tempMatrix.matrix[this.tempMatrix.rows - 1][k]).num = 0L;
               }

               this.tempMatrix.reduceRows();
               this.tempMatrix.solve(true, true);

               // The charge-free solution and numerators are copied into matrix, where formatting
               // and appendElectrons read them.
               for(k = 0; k < this.tempMatrix.cols; ++k) {
                  ((Fraction)this.matrix.solution[k]).num = ((Fraction)this.tempMatrix.solution[k]).num;
               }

               this.matrix.initialized = this.tempMatrix.initialized;

               for(k = 0; k < this.matrix.rows; ++k) {
                  for(int m = 0; m < this.matrix.cols; ++m) {
                     ((Fraction)this.matrix.matrix[k][m]).num = ((Fraction)this.tempMatrix.matrix[k][m]).num;
                  }
               }

               // These cases mirror those below for matrix, each adding an electron term. An
               // unbalanceable result gets a bare "+ e-"; ten or more species get the formatted
               // text and a warning; fewer than ten without '?' get the result page.
               if(!this.tempMatrix.isPositive() && !this.tempMatrix.degenerate) {
                  this.showMessage("Equation Can Not Be Balanced", Resources.resultTitles[MathsCanvas.selectedIndex]);
                  this.showElectronBalance = true;
                  this.appendElectrons(g);
                  return;
               } else if(this.tempMatrix.isPositive() && !this.tempMatrix.degenerate && this.termCount >= 10) {
                  this.formatEquation(this.tempMatrix);
                  this.editor.setEntry(1, this.resultBuffer.toString().trim());
                  this.showMessage("Equation Balances - Has Too Many Terms To Analyze", Resources.resultTitles[MathsCanvas.selectedIndex]);
                  this.appendElectrons(g);
                  return;
               } else if(!this.hasUnknown && this.tempMatrix.isPositive() && !this.tempMatrix.degenerate && this.termCount < 10) {
                  this.formatEquation(this.tempMatrix);
                  this.editor.setEntry(1, this.resultBuffer.toString().trim());
                  this.appendElectrons(g);
                  this.showBalancedEquation(g);
                  return;
               } else {
                  if(this.tempMatrix.degenerate) {
                     this.showElectronBalance = true;
                     this.appendElectrons(g);
                  }

                  return;
               }
            }

            // With ten or more species, only the formatted text goes back into the editor; no
            // result page is shown.
            if(this.matrix.isPositive() && !this.matrix.degenerate && this.termCount >= 10) {
               this.formatEquation(this.matrix);
               this.editor.setEntry(1, this.resultBuffer.toString().trim());
               return;
            }

            if(!this.hasUnknown && this.matrix.isPositive() && !this.matrix.degenerate && this.termCount < 10) {
               this.formatEquation(this.matrix);
               this.editor.setEntry(1, this.resultBuffer.toString().trim());
               this.showBalancedEquation(g);
               return;
            }

            // When the system is not degenerate, the typed text comes back with '?' and '&'
            // removed and one '?' appended. For a plain '=' equation, its written coefficients are
            // then parsed into electronMatrix.solution.
            if(!this.matrix.degenerate) {
               this.resultBuffer = new StringBuffer(0);

               for(k = 0; k < this.reactionBuffer.length(); ++k) {
                  ch = this.reactionBuffer.charAt(k);
                  if(ch != '?' && ch != '&') {
                     this.resultBuffer.append(ch);
                  }
               }

               this.resultBuffer.append("?");
               this.editor.setEntry(1, this.resultBuffer.toString().trim());
               if(!this.hasEquals() || this.hasAsterisk || this.reversible || this.hasPercent) {
                  return;
               }

               this.matrix.initialized = true;
               this.electronMatrix = new FractionMatrixSolver(this.elementCount + 1, this.termCount);
               this.buildMatrix(this.electronMatrix);
               this.parseSubscripts(this.electronMatrix);
            }
         }
         return;
      case 1:
         this.showMessage(LocalStrings.printText, Resources.menuItems[MathsCanvas.selectedIndex]);
         return;
      case 2:
         if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
         }

         if (this.keyTimer != null) {
            this.keyTimer.cancel();
         }

         this.owner.show();
         break;
      default:
         break;
      }

   }

   /**
    * The message goes into the shared Resources.source with a leading tab and a form-feed
    * (char 12) terminator. The buffer must hold at least length + 1 characters.
    */
   private void showMessage(String s, String ident) {
      StringBuffer buf = new StringBuffer("");
      String cmd = buf.append('\t').append(s).toString();
      int len = cmd.length();
      // Resources.source is shared, so each message overwrites the previous one from index 0.
      cmd.getChars(0, len, Resources.source, 0);
      char c = 12;
      Resources.source[len] = c;
      TextPageCanvas canvas2 = new TextPageCanvas(this.midlet, this, Colors.BLACK, ident);
      canvas2.show();
   }

   /**
    * Handles exactly one case per call, in this order: rebuild the text, key held, pointer
    * released, key pressed, pointer pressed, first setup, otherwise just the cursor. Each flag is
    * cleared before its work, so a later repaint moves on to the next pending case.
    */
   public final void paint(Graphics g) {
      // locked is the editor's reload flag (EditorScreen's inverted), set by requestRedraw.
      if(this.editor.locked) {
         this.editor.locked = false;
         StringBuffer prev = new StringBuffer(0);

         for(int idx = 0; idx < this.editor.getEntry(this.editor.activeIndex).length(); ++idx) {
            char ch = this.editor.getEntry(this.editor.activeIndex).charAt(idx);
            if(ch != ' ') {
               prev.append(ch);
            }
         }

         // Spaces are stripped from the text before the editor clears and lays out again.
         this.editor.setEntry(1, prev.toString());
         this.editor.clearBuffer();
         this.editor.resetLayout();
         this.editor.repaintScreen(g);
      } else if(this.editor.keyHeld) {
         this.editor.handleKey(g);
         if(!GridEditorScreen.skipRender) {
            this.editor.drawCursor(g);
         }
      } else if(this.editor.visible2) {
         this.editor.visible2 = false;
         if(this.editor.drawn) {
            this.editor.drawn = false;
            this.editor.drawSelection(g);
         }
      } else if(this.editor.pendingRedraw) {
         this.editor.pendingRedraw = false;
         this.editor.handleKey(g);
         // If handleKey raised quitRequested, the chosen menu command runs in this same paint.
         if(this.editor.quitRequested) {
            this.handleCommand(g);
         }
      } else if(this.editor.dirty2) {
         this.editor.dirty2 = false;
         this.editor.handleNamedKey(g);
         if(this.editor.quitRequested) {
            this.handleCommand(g);
         }
      } else {
         // The first idle paint makes entry 1 active with the default text, sets the title and a
         // 20-button keypad, and fills the command menu.
         if(this.firstPaint) {
            this.editor.activeIndex = 1;
            String[] boxes = new String[]{Resources.defaultText};
            this.editor.packLines(this.editor.activeIndex, boxes);
            String[] titles = new String[]{Resources.titleLabels[MathsCanvas.selectedIndex]};
            this.editor.setLines(titles);
            this.firstPaint = false;
            String[] buttons = new String[]{"e", "-", "Up", ".", "Del", "0", "Left", "Down", "Right", "Enter", "1", "2", "3", "4", "5", "6", "7", "8", "9", "()"};
            boolean[] allowed = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
            this.editor.initScreen(g, buttons, allowed, 5, 4);
            // The three rows follow handleCommand's order (0 balance, 1 print text, 2 back). The
            // six columns line up with the indices of Resources.menuItems.
            ListPanel.rows = new String[3][6];
            ListPanel.rows[0][0] = "Balance";
            ListPanel.rows[1][0] = Resources.menuItems[0];
            ListPanel.rows[2][0] = "Back to menu";
            ListPanel.rows[0][1] = "Equilibrer";
            ListPanel.rows[1][1] = Resources.menuItems[1];
            ListPanel.rows[2][1] = "Menu principal";
            ListPanel.rows[0][2] = "Gleichgewicht";
            ListPanel.rows[1][2] = Resources.menuItems[2];
            ListPanel.rows[2][2] = "Zurück zum menü";
            ListPanel.rows[0][3] = "Equilibrar";
            ListPanel.rows[1][3] = Resources.menuItems[3];
            ListPanel.rows[2][3] = "Di nuovo al menu";
            ListPanel.rows[0][4] = "Equilibrar";
            ListPanel.rows[1][4] = Resources.menuItems[4];
            ListPanel.rows[2][4] = "Atrás a menú";
            ListPanel.rows[0][5] = "Equilibrar";
            ListPanel.rows[1][5] = Resources.menuItems[5];
            ListPanel.rows[2][5] = "Atrás a cardápio";
            // Returning here skips drawCursor on the setup paint.
            return;
         }

         this.editor.drawCursor(g);
      }

   }

   /**
    * Shows this canvas again and sets locked, so the next paint strips spaces from the text and
    * redraws the editor from scratch.
    */
   public final void requestRedraw() {
      Display.getDisplay(this.midlet).setCurrent(this);
      this.editor.locked = true;
      this.repaint();
   }

}
