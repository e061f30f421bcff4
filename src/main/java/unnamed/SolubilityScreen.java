/*
 * Shows a solubility lookup screen: two selectable lists pick a cation and an anion, and the
 * screen prints the compound's name, its solubility in g/L, its Ksp and a formula built from the
 * two ions' charges. Key and pointer callbacks only record the event in fields and call repaint.
 * Paint then handles at most one pending event per call, checking a release, then a key, then a
 * press, and redraws the parts affected. The first paint after construction builds the lists, the
 * keypad layout and the device key table, so input can only be handled after it. An options popup,
 * tracked by the inherited resetRequested flag, changes how keys and touches are routed, and an
 * on-screen keypad turns touched cells into key presses that come back through keyPressed.
 */
package unnamed;

import SeldeNor.MainCanvas;
import SeldeNor.MathsCanvas;
import SeldeNor.ProfileStorage;
import SeldeNor.Resources;
import SeldeNor.TextInputMIDlet;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Canvas that shows solubility data for a chosen cation/anion pair
public final class SolubilityScreen extends ListCanvas {
    private int anionIndex = 0; // selected anion index
    private int cationIndex = 0; // selected cation index

    /**
     * Parallel to cationFormulas, cationNames and cationCharges: one index selects the same ion in
     * all four, and the same index is the column in both data tables.
     */
    private String[] cationOptions = {"NH4+", "Li+", "Na+", "K+", "Cs+", "Rb+", "Mg2+", "Ca2+", "Sr2+", "Ba2+", "Al3+", "Ag+", "Zn2+", "Pb2+",
            "Hg2 2+", "Hg2+", "Cu+", "Cu2+"}; // options for the cation list
    private String[] cationFormulas = {"NH4", "Li", "Na", "K", "Cs", "Rb", "Mg", "Ca", "Sr", "Ba", "Al", "Ag", "Zn", "Pb", "Hg2",
            "Hg", "Cu", "Cu"}; // formulas for cations (used in the compound formula)
    /**
     * Index is parallel to anionNames and anionCharges and is the row index of both data tables.
     */
    private String[] anionFormulas = {"NO3", "Cl", "Br", "I", "OH", "O", "S", "SO4", "CO3", "CrO4", "PO4"}; // formulas for anions (options of the anion list)

    private String[] cationNames = {"Ammonium", "Lithium", "Sodium", "Potassium", "Cesium", "Rubidium", "Magnesium", "Calcium",
            "Strontium", "Barium", "Aluminum", "Silver", "Zinc", "Lead(II)", "Mercury(I)", "Mercury(II)", "Copper(I)",
            "Copper(II)"}; // full names of cations
    private String[] anionNames = {"Nitrate", "Chloride", "Bromide", "Iodide", "Hydroxide", "Oxide", "Sulfide", "Sulfate",
            "Carbonate", "Chromate", "Phosphate"}; // full names of anions
    private int[] cationCharges; // charges for cations
    private int[] anionCharges; // charges for anions
    /**
     * Indexed [anion][cation]: 11 rows, one per anion, each with 18 entries in cation order. -1.0
     * marks a compound shown as decomposing and -3.0 one shown as soluble with no number; any
     * other value, 0.0 included, is printed as a number.
     */
    private double[][] solubilityValues; // solubility data
    /**
     * Same layout and sentinel values as solubilityValues; a number is printed only when
     * Resources.hideKspNumbers is false.
     */
    private double[][] kspValues; // ksp (solubility product) data
    private EditorScreen menuLayout; // on-screen keypad
    /**
     * Static and rebuilt on every first paint, so all instances read the key table created most
     * recently.
     */
    private static DeviceProfile keyCodes; // device key codes

    private LabelItem cationList; // list UI for cations
    private LabelItem anionList;  // list UI for anions

    private String[] cationLabels; // labels per language for cation list
    private String[] anionLabels;  // labels per language for anion list
    /**
     * Indexed by MathsCanvas.selectedIndex, like cationLabels and anionLabels; the width of the
     * chosen string also sets the touch zone that returns to the controller.
     */
    private static String[] backLabels = {"Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Para tr\u00e1s"}; // labels per language for 'Back' menu


    private int selectedIndex2; // selected keypad cell index

    private boolean itemSelected; // whether a keypad cell has been pressed
    private boolean released; // pointer released
    private int keyCode; // last key code pressed
    private boolean pressed; // pointer pressed
    /**
     * Static, so it is shared by all instances; the constructor sets it back to true so each new
     * screen rebuilds its lists on its first paint.
     */
    private static boolean firstPaint = true; // true until the first paint
    private boolean keyPending; // key pressed waiting to be processed
    private Timer timer; // unused timer
    private Timer repaintTimer; // unused repaint timer
    private MathsCanvas controller; // reference back to main controller

    public SolubilityScreen(MathsCanvas controller, TextInputMIDlet midlet) {
        // One charge per entry of anionFormulas, in the same order; drawCompoundInfo compares
        // these with 1, 2 and 3 to choose the formula pattern.
        this.anionCharges = new int[]{1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3};
        this.solubilityValues = new double[][]{
            {1180.0, 898.0, 921.0, 1330.0, 91.6, 443.0, 1250.0, 1210.0, 709.0, 87.0, 637.0, 1220.0, 3270.0, 376.0, -1.0, -3.0, -3.0, 2440.0},
            {297.0, 637.0, 357.0, 347.0, 1620.0, 770.0, 542.0, 745.0, 538.0, 375.0, 699.0, 0.0018, 4320.0, 9.9, 0.002, 6.9, 0.062, 706.0},
            {970.0, 1450.0, 1160.0, 535.0, 1240.0, 980.0, 1020.0, 1420.0, 1000.0, 1040.0, -3.0, 8.4E-5, 44.7, 4.55, 4.0E-5, 6.1, 0.0293, -3.0},
            {1540.0, 1650.0, 1840.0, 1280.0, 440.0, 1520.0, 1480.0, 2090.0, 1650.0, 1700.0, -3.0, 2.8E-6, 4432.0, 0.44, 0.0, 0.1, 0.08, 0.0},
            {-3.0, 128.0, 420.0, 1070.0, 3960.0, -3.0, 0.009, 1.85, 4.1, 56.0, 0.0, 0.0, 0.0, 0.155, 0.0, 0.0, 0.0, 0.0},
            {0.0, 66.7, -1.0, -3.0, -3.0, -1.0, 0.0062, 1.31, 6.9, 34.8, 0.0, 0.012, 0.0016, 0.023, 0.0, 0.053, 0.0, 0.0},
            {-3.0, -3.0, 154.0, -3.0, -3.0, -3.0, -1.0, 0.21, 0.0, -1.0, -1.0, 8.5E-15, 1.5E-9, 2.0E-12, 0.0, 3.02E-25, 0.0, 8.8E-21},
            {706.0, 261.0, 195.0, 120.0, 1670.0, 424.0, 260.0, 3.0, 0.113, 0.0022, 313.0, 5.7, 965.0, 0.0425, 0.6, -1.0, -1.0, 143.0},
            {1000.0, 15.4, 71.0, 1120.0, 2600.0, 4500.0, 0.106, 0.014, 0.01, 0.02, 0.0, 0.032, 0.01, 0.0011, 4.5E-5, 0.0, 0.0, 0.0},
            {405.0, -3.0, 873.0, 629.0, 714.0, 630.0, -3.0, 163.0, 1.2, 0.0034, 0.0, 0.014, 0.0, 5.8E-5, 0.0, -3.0, -3.0, 0.0},
            {261.0, 0.39, 88.0, 900.0, -3.0, -3.0, 0.0, 0.02, 0.0, 0.0, 0.0, 0.065, 0.0, 0.00014, 0.0, 0.0, 0.0, 0.0},
        };

        this.kspValues = new double[][]{
            {219.0, 170.0, 117.0, 173.0, 0.221, 9.02, 2400.0, 1610.0, 150.0, 0.148, 2160.0, 51.6, 20600.0, 5.88, -1.0, -3.0, -3.0, 8810.0},
            {30.9, 226.0, 37.3, 21.7, 92.8, 40.5, 738.0, 1210.0, 156.0, 23.4, 20400.0, 1.6E-10, 1.27E+5, 1.8E-4, 3.04E-16, 6.57E-5, 3.92E-7, 579.0},
            {98.2, 279.0, 127.0, 20.2, 34.1, 35.1, 670.0, 1430.0, 264.0, 172.0, -3.0, 2.0E-13, 0.0313, 7.62E-6, 1.45E-21, 1.94E-5, 4.0E-8, -3.0},
            {113.0, 152.0, 151.0, 59.0, 2.87, 51.2, 603.0, 1440.0, 454.0, 329.0, -3.0, 1.42E-16, 9920, 3.48E-9, 0.0, 4.26E-11, 1.76E-7, 0.0},
            {-3.0, 28.6, 110.0, 364.0, 696.0, -3.0, 1.47E-11, 6.23E-5, 1.53E-4, 0.14, 0.0, 0.0, 0.0, 1.06E-9, 0.0, 0.0, 0.0, 0.0},
            {0.0, 44.5, -1.0, -3.0, -3.0, -1.0, 2.37E-8, 5.46E-4, 0.00443, 0.0515, 0.0, 7.06E-13, 3.86E-10, 1.06E-8, 0.0, 5.99E-8, 0.0, 0.0},
            {-3.0, -3.0, 30.7, -3.0, -3.0, -3.0, -1.0, 8.47E-6, 0.0, -1.0, -1.0, 1.6E-49, 2.5E-22, 7.0E-29, 0.0, 1.6E-54, 0.0, 8.5E-45},
            {611.0, 53.5, 10.3, 1.31, 393.0, 16.0, 4.67, 4.86E-4, 3.78E-7, 8.89E-11, 69.2, 2.44E-5, 35.7, 1.96E-8, 1.46E-6, -1.0, -1.0, 0.803},
            {4520.0, 0.0362, 1.2, 2130.0, 2040.0, 29600.0, 1.58E-6, 1.96E-8, 4.59E-9, 1.03E-8, 0.0, 6.25E-12, 6.36E-9, 1.69E-11, 9.52E-15, 0.0, 0.0, 0.0},
            {75.7, -3.0, 626.0, 136.0, 26.2, 40.4, -3.0, 1.09, 3.74E-5, 1.8E-10, 0.0, 3.0E-13, 0.0, 3.22E-14, 0.0, -3.0, -3.0, 0.0},
            {254.0, 3.47E-9, 2.24, 8730.0, -3.0, -3.0, 0.0, 1.2E-19, 0.0, 0.0, 0.0, 1.57E-14, 0.0, 1.65E-32, 0.0, 0.0, 0.0, 0.0},
        };

        int[] itemsColors = {Colors.BLACK, Colors.BLUE, Colors.RED, Colors.GREEN, Colors.YELLOW, Colors.CYAN, Colors.ORANGE, Colors.WHITE, Colors.MAGENTA};

        // Indexed by MathsCanvas.selectedIndex, so each array needs an entry for every language
        // index, six here.
        this.cationLabels = new String[]{"Cation:", "Cation:", "Kation:", "Catione:", "Cati\u00f3n:", "C\u00e1tion:"};
        this.anionLabels = new String[]{"Anion:", "Anion:", "Anion:", "Anione:", "Ani\u00f3n:", "\u00c2nion:"};
        // cation charges are packed as two chars per int
        String m = "\0\1\0\1\0\1\0\1\0\1\0\1\0\2\0\2\0\2\0\2\0\3\0\1\0\2\0\2\0\2\0\2\0\1\0\2";
        char[] m2 = new char[36];
        // Copies 36 chars, two per cation, for the loop below; the string must hold at least 36
        // chars or getChars throws.
        m.getChars(0, 36, m2, 0);
        int[] charges = new int[18];
        int counter=0;
        for (int n=0; n < 18; n++) {
            char ch1 = m2[(counter++)];
            // '\020' is octal 16, so the first char of each pair becomes the upper 16 bits and the
            // second the lower 16 bits; for example, a pair (0, 5) would give 5 and a pair (1, 0)
            // would give 65536.
            int high = (ch1 << '\020');
            char ch2;
            int low = (ch2 = m2[(counter++)]);
            int code = high | low;
            charges[n] = code;
          }
        // 18 charges, one per cationOptions entry, compared with 1, 2 and 3 when the formula is
        // built.
        this.cationCharges = charges;

        this.itemSelected = false;
        this.released = false;
        this.pressed = false;
        this.keyPending = false;
        this.timer = null;
        this.repaintTimer = null;
        this.controller = controller;

        // Takes the whole screen and becomes the current displayable; nothing is drawn until paint
        // runs with firstPaint set.
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
        firstPaint = true;
    }

    /**
     * Reads the current selection of both lists and draws four text lines at y 100, 120, 140 and
     * 160, each anchored top-left (20 is TOP|LEFT). It needs cationList and anionList, so it can
     * only run after the first paint has created them.
     */
    private void drawCompoundInfo(Graphics graphics) {
        this.cationIndex = this.cationList.getSelectedIndex();
        this.anionIndex = this.anionList.getSelectedIndex();

        // Compound name line
        String text = Resources.compoundLabels[MathsCanvas.selectedIndex];
          // The language prefix is joined to the cation name with no space, then a space and the
          // anion name follow; cation index 2 with anion index 1 gives prefix + "Sodium Chloride".
          String text2 = new StringBuffer().append(text)
            .append(this.cationNames[this.cationIndex])
            .toString();
          String text3 = new StringBuffer().append(text2)
            .append(" ")
            .toString();
          String text4 = new StringBuffer().append(text3)
            .append(this.anionNames[this.anionIndex])
            .toString();

        graphics.setColor(Colors.BLUE);
        graphics.drawString(text4, 2, 100, 20);

        String solubilityString = new StringBuffer().append(Resources.solubilityLabels[MathsCanvas.selectedIndex]).append(": ").toString();

        double solubilityValue;
        String solubilityDisplay;
        // The entry at [anionIndex][cationIndex] is checked for the -1.0 and -3.0 markers before
        // falling back to the number with " g/L"; for example, cation 2 with anion 1 reads 357.0
        // and prints "357.0 g/L".
        if ((solubilityValue = this.solubilityValues[this.anionIndex][this.cationIndex]) == -1.0) {
            solubilityDisplay = new StringBuffer().append(solubilityString)
            .append("Decomposes")
              .toString();
          } else {
            if (solubilityValue == -3.0) {
              solubilityDisplay = new StringBuffer().append(solubilityString)
                .append("Soluble, no value")
                .toString();
            } else {
              // Double.toString switches to E notation for small values, so an entry such as
              // 8.4E-5 is printed in that form.
              String tmp = new StringBuffer().append(solubilityString)
                .append(Double.toString(this.solubilityValues[this.anionIndex][this.cationIndex]))
                .toString();
              tmp = new StringBuffer().append(tmp)
                .append(" g/L")
                .toString();
              solubilityDisplay = tmp;
            }
          }
          graphics.drawString(solubilityDisplay, 2, 120, 20);

          String kspDisplay = "Ksp: ";

        double kspValue;
        if ((kspValue = this.kspValues[this.anionIndex][this.cationIndex]) == -1.0) {
            kspDisplay = new StringBuffer().append(kspDisplay)
                .append("Decomposes")
                .toString();
        } else if (kspValue == -3.0) {
            kspDisplay = new StringBuffer().append(kspDisplay)
                .append("Soluble, no value")
                .toString();
        } else {
            // With hideKspNumbers set, a numeric entry leaves only "Ksp: " on screen, while the
            // sentinel texts are still shown.
            if (!Resources.hideKspNumbers) {
                kspDisplay = new StringBuffer().append(kspDisplay)
                    .append(Double.toString(this.kspValues[this.anionIndex][this.cationIndex]))
                    .toString();
            }
            kspDisplay = new StringBuffer().append(kspDisplay)
                .append("")
                .toString();
        }

        // Either flag empties the line in every case above, and drawString still runs with the
        // empty text.
        if (Resources.hideKsp || Resources.kspDisabled) {
            kspDisplay = "";
        }
        graphics.drawString(kspDisplay, 2, 140, 20);

        String formulaBase = new StringBuffer().append(Resources.formulaLabels[MathsCanvas.selectedIndex])
            .append(":  ")
            .toString();

        String compound;
        // The formula pattern depends only on the two charges. Equal charges join the parts one to
        // one; otherwise the ion needing a count greater than one is wrapped in parentheses and
        // followed by that count, even when it is a single element.
        if ((this.anionCharges[this.anionIndex] == 1)
          && (this.cationCharges[this.cationIndex] == 1)) {
            // Charges 1 and 1 balance, so the parts are joined; for example, a charge-1 cation
            // written "Na" with "Cl" gives "NaCl".
            compound = new StringBuffer().append(formulaBase)
                .append(this.cationFormulas[this.cationIndex])
                .toString();
            compound = new StringBuffer().append(compound)
                .append(this.anionFormulas[this.anionIndex])
                .toString();
          }
          else if ((this.anionCharges[this.anionIndex] == 1)
            && (this.cationCharges[this.cationIndex] == 2)) {
            // Anion 1 and cation 2 need two anions; for example, a charge-2 cation "Mg" with "NO3"
            // gives "Mg(NO3)2".
            compound = new StringBuffer().append(formulaBase)
                .append(this.cationFormulas[this.cationIndex])
                .toString();
            compound = new StringBuffer().append(compound)
                .append("(")
                .toString();
            compound = new StringBuffer().append(compound)
                .append(this.anionFormulas[this.anionIndex])
                .toString();
            compound = new StringBuffer().append(compound)
                .append(")")
                .toString();
            compound = new StringBuffer().append(compound)
                .append("2")
                .toString();
          }
          else if ((this.anionCharges[this.anionIndex] == 1)
            && (this.cationCharges[this.cationIndex] == 3)) {
            // Same pattern with count 3; for example, a charge-3 cation "Al" with "Cl" gives
            // "Al(Cl)3".
            compound = new StringBuffer().append(formulaBase)
                .append(this.cationFormulas[this.cationIndex])
                .toString();
            compound = new StringBuffer().append(compound)
                .append("(")
                .toString();
            compound = new StringBuffer().append(compound)
                .append(this.anionFormulas[this.anionIndex])
                .toString();
            compound = new StringBuffer().append(compound)
                .append(")")
                .toString();
            compound = new StringBuffer().append(compound)
                .append("3")
                .toString();
          }
          else if ((this.anionCharges[this.anionIndex] == 2)
            && (this.cationCharges[this.cationIndex] == 1)) {
            // Anion 2 and cation 1 need two cations; for example, a charge-1 cation "K" with "SO4"
            // gives "(K)2SO4".
            compound = new StringBuffer().append(formulaBase)
                .append("(")
                .toString();
            compound = new StringBuffer().append(compound)
                .append(this.cationFormulas[this.cationIndex])
                .toString();
            compound = new StringBuffer().append(compound)
                .append(")")
                .toString();
            compound = new StringBuffer().append(compound)
                .append("2")
                .toString();
            compound = new StringBuffer().append(compound)
                .append(this.anionFormulas[this.anionIndex])
                .toString();
          }
          else if ((this.anionCharges[this.anionIndex] == 2)
            && (this.cationCharges[this.cationIndex] == 2)) {
            // Equal charges of 2 balance one to one; for example, "Ca" with "CO3" gives "CaCO3".
            compound = new StringBuffer().append(formulaBase)
                .append(this.cationFormulas[this.cationIndex])
                .toString();
            compound = new StringBuffer().append(compound)
                .append(this.anionFormulas[this.anionIndex])
                .toString();
          }
          else if ((this.anionCharges[this.anionIndex] == 2)
            && (this.cationCharges[this.cationIndex] == 3)) {
            // Anion 2 and cation 3 need two cations and three anions, so both parts are wrapped;
            // for example, "Al" with "SO4" gives "(Al)2(SO4)3".
            compound = new StringBuffer().append(formulaBase)
                .append("(")
                .toString();
            compound = new StringBuffer().append(compound)
                .append(this.cationFormulas[this.cationIndex])
                .toString();
            compound = new StringBuffer().append(compound)
                .append(")")
                .toString();
            compound = new StringBuffer().append(compound)
                .append("2(")
                .toString();
            compound = new StringBuffer().append(compound)
                .append(this.anionFormulas[this.anionIndex])
                .toString();
            compound = new StringBuffer().append(compound)
                .append(")")
                .toString();
            compound = new StringBuffer().append(compound)
                .append("3")
                .toString();
          }
          else if ((this.anionCharges[this.anionIndex] == 3)
            && (this.cationCharges[this.cationIndex] == 1)) {
            // Anion 3 and cation 1 need three cations; for example, a charge-1 cation "NH4" with
            // "PO4" gives "(NH4)3PO4".
            compound = new StringBuffer().append(formulaBase)
                .append("(")
                .toString();
            compound = new StringBuffer().append(compound)
                .append(this.cationFormulas[this.cationIndex])
                .toString();
            compound = new StringBuffer().append(compound)
                .append(")")
                .toString();
            compound = new StringBuffer().append(compound)
                .append("3")
                .toString();
            compound = new StringBuffer().append(compound)
                .append(this.anionFormulas[this.anionIndex])
                .toString();
          }
          else if ((this.anionCharges[this.anionIndex] == 3)
            && (this.cationCharges[this.cationIndex] == 2)) {
            // Anion 3 and cation 2 need three cations and two anions; for example, a charge-2
            // cation "Ca" with "PO4" gives "(Ca)3(PO4)2".
            compound = new StringBuffer().append(formulaBase)
                .append("(")
                .toString();
            compound = new StringBuffer().append(compound)
                .append(this.cationFormulas[this.cationIndex])
                .toString();
            compound = new StringBuffer().append(compound)
                .append(")")
                .toString();
            compound = new StringBuffer().append(compound)
                .append("3(")
                .toString();
            compound = new StringBuffer().append(compound)
                .append(this.anionFormulas[this.anionIndex])
                .toString();
            compound = new StringBuffer().append(compound)
                .append(")")
                .toString();
            compound = new StringBuffer().append(compound)
                .append("2")
                .toString();
          }
          else if ((this.anionCharges[this.anionIndex] == 3)
            && (this.cationCharges[this.cationIndex] == 3)) {
            // Equal charges of 3 balance one to one; for example, "Al" with "PO4" gives "AlPO4".
            compound = new StringBuffer().append(formulaBase)
                .append(this.cationFormulas[this.cationIndex])
                .toString();
            compound = new StringBuffer().append(compound)
                .append(this.anionFormulas[this.anionIndex])
                .toString();
          }
          else
          {
            // unknown charge combination: only the label is shown
            compound = formulaBase;
          }
          graphics.drawString(compound, 2, 160, 20);
    }

    /**
     * Dispatches on the flags set by the input callbacks. The first-paint branch builds the
     * screen; later calls handle a pending release, then a pending key, then a pending press, and
     * return after the first one found. If no flag is set, the call draws nothing.
     */
    public final void paint(Graphics graphics) {
        if (firstPaint) {
            graphics.setFont(EditorScreen.smallFont);
            firstPaint = false;
            // Created here rather than in the constructor; keyPressed and handleSelection read
            // keyCodes, so the first paint must run before any key event is handled.
            keyCodes = new DeviceProfile();
            graphics.setColor(Colors.WHITE);
            graphics.fillRect(0, 0, ScreenSize.width,
                    ScreenSize.height);
            // Exceptions from image loading are swallowed, so the sizes below come from whatever
            // upArrow holds afterwards.
            try {
                ListCanvas.upArrow = Image
                        .createImage("/Images/up_inactive.png");
                Image.createImage("/Images/up_active.png");
                ListCanvas.downArrow = Image
                        .createImage("/Images/down_inactive.png");
                Image.createImage("/Images/down_active.png");
            } catch (Exception e) {
            }

            // The arrow width becomes the touch column on the right of the popup and its height
            // the size of the up and down hit zones in handlePointerInput; rowHeight is one
            // small-font line per option row.
            this.columnWidth = upArrow.getWidth();
          this.extraWidth = upArrow.getHeight();
          this.rowHeight = EditorScreen.smallFont.getHeight();
          this.menuLayout = new EditorScreen();
          graphics.setColor(0, 0, 0);
          // Starts an empty item list with selection 0; addItem then appends the cation list as
          // item 0 and the anion list as item 1.
          this.items = new Vector();
          selectedIndex = 0;
          this.cationList = new LabelItem();
          this.cationList.setSuffix(this.cationLabels[MathsCanvas.selectedIndex]);
          this.cationList.setCaption(this.cationOptions[0]);
          this.cationList.resetSelectedIndex(0);
          this.cationList.setOptions(this.cationOptions);
          addItem(this.cationList);
          this.anionList = new LabelItem();
          this.anionList.setSuffix(this.anionLabels[MathsCanvas.selectedIndex]);
          this.anionList.setCaption(this.anionFormulas[0]);
          this.anionList.resetSelectedIndex(0);
          this.anionList.setOptions(this.anionFormulas);
          addItem(this.anionList);
          BaseCanvas.sequence = 0;
          // Items are laid out for the full screen and drawn first, then the compound info is
          // drawn below them at its fixed y positions.
          layoutItems(Holder.getInstance(), ScreenSize.width,
                ScreenSize.height);
          drawItems(graphics);
          drawCompoundInfo(graphics);
          this.columnX = (margin + 2);
          // A bottom strip one font line high holds the Back label; the press handler tests this
          // same strip and the label's width.
          Holder.getInstance().drawLabels(graphics, backLabels[MathsCanvas.selectedIndex],
                    false, "", false, 0, ScreenSize.height - EditorScreen.smallFont.getHeight(), ScreenSize.width,
                    EditorScreen.smallFont.getHeight());
          Holder.getInstance().drawLabels(graphics, Resources.solubilityLabels[MathsCanvas.selectedIndex], false, "", false, 0, 0, ScreenSize.width, EditorScreen.smallFont.getHeight());
          graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
          return;
        }
        // A release only completes a keypad press: the cell chosen in handlePointerInput is
        // redrawn with drawCellAt, together with the cursor box.
        if (this.released) {
          this.released = false;
          if (this.itemSelected) {
              this.itemSelected = false;
              graphics.setColor(8231907);
        this.menuLayout.drawCellAt(graphics, this.selectedIndex2);

        this.menuLayout.drawCursorBox(graphics);
        graphics.setFont(EditorScreen.smallFont);
      }
      return;
    }if (this.keyPending) {
              // While no popup is open, left soft scrolls back unless item 0 is selected, right
              // soft scrolls forward, and clear or code 13 opens the selected item's options. Any
              // other key, and every key while the popup is open, goes to handleSelection.
              this.keyPending = false;
              if (!resetRequested) {
                  if (keyCode == this.keyCodes.leftSoftKey) {
                      if (selectedIndex != 0) {
                          scroll(false);
                          drawItems(graphics);
                          drawCompoundInfo(graphics);
                      }
                      return;
                  }
                  if (keyCode == this.keyCodes.rightSoftKey) {
                      scroll(true);
                      drawItems(graphics);
                      drawCompoundInfo(graphics);
                      return;
                  }
                  if (keyCode == this.keyCodes.clearKey || keyCode == 13) {
                      ScreenComponent comp;
                      if ((comp = getItem(selectedIndex)) != null) {
                          showOptions(graphics, comp);
                      }
                      return;
                  }
              }
              handleSelection(graphics);
              return;
          }
          if (this.pressed) {
              this.pressed = false;
              // the 'Back' label in the bottom-left corner
              if (Resources.touchY >= ScreenSize.height - EditorScreen.smallFont.getHeight()
                      && Resources.touchX <= EditorScreen.smallFont.stringWidth(backLabels[MathsCanvas.selectedIndex])) {
                  controller.show();
                  return;
              }
              // A touch in the list area with no popup open moves the list when it lands in the
              // rightmost 6 pixels of a scrollable screen; elsewhere it selects the item under the
              // touch and opens its options.
              if (!this.resetRequested && Resources.touchY <= ScreenSize.height - EditorScreen.smallFont.getHeight()) {
                  int pos;
                  if (isScrollable()) {
                      int width = getWidth() - 6;
                      if ((pos = Resources.touchX) >= width) {
                          // pointer on the scroll bar: scroll towards the touched side of the thumb
                          int top = ScreenSize.height - 2 * EditorScreen.smallFont.getHeight();
                          // Content height beyond the visible height, i.e. the largest useful
                          // scroll offset.
                          int length = this.itemOffsets[(this.itemOffsets.length - 1)] - top;
                          // The thumb scales the visible height by the visible/content ratio, with
                          // a floor of 12 before halving. For example, top 280 and last offset 560
                          // give length 280 and thumb 140, halved to 70; scrollOffset 140 then
                          // gives position 70 + 140/280*(280-140) = 140. Touches above that
                          // position scroll back, others scroll forward.
                          int thumb = (int) Rounding.round(top
                                  * ((double) top / this.itemOffsets[(this.itemOffsets.length - 1)]));
                          if (thumb < 12) {
                              thumb = 12;
                          }
                          thumb /= 2;
                          int position = thumb
                                  + (int) Rounding.round((double) this.scrollOffset
                                  / length * (top - thumb * 2));

                          if (Resources.touchY < position) {
                              scroll(false);
                          } else {
                              scroll(true);
                          }
                          drawItems(graphics);
                          drawCompoundInfo(graphics);
                          return;
                      }
                  } else {
                      pos = Resources.touchX;
                  }

                  // itemAt maps the touch to an item index; when getItem yields null for it, the
                  // touch does nothing.
                  pos = itemAt(pos, Resources.touchY);

                  ScreenComponent comp;
                  if ((comp = getItem(pos)) != null) {
                      selectedIndex = pos;
                      showOptions(graphics, comp);
                  }
                  return;
              }
              // Reached when the popup is open or the touch lies below the list area.
              handlePointerInput(graphics);
              return;
          }
  }

    /**
     * Acts only while the options popup is open: clear or 13 commits the focused option, and right
     * and left soft move the focus by one. Up, down, select and menu are ignored, as is every key
     * when no popup is open.
     */
    private void handleSelection(Graphics graphics) {
        if ((this.keyCode == this.keyCodes.upKey) || (this.keyCode == this.keyCodes.downKey)) {
            // no action: the lists have no caret to move
        } else if ((this.keyCode == this.keyCodes.selectKey)
                || (this.keyCode == this.keyCodes.menuKey)) {
            // no action
        } else if ((this.keyCode == this.keyCodes.clearKey) || (this.keyCode == 13)) {
            if (resetRequested) {
                ScreenComponent comp = this.getItem(selectedIndex);
                // locked is true only when the stored profile and the platform property both
                // differ from the Resources values, the two expiry values differ as ints, and the
                // focused option is not "NH4+". Because && stops early, parseDouble and parseInt
                // run, and can throw NumberFormatException, only when both earlier checks hold.
                boolean locked = !Resources.registeredProfile.equals(ProfileStorage
                        .loadProfile())
                        && !Resources.platformName.equals(System
                        .getProperty("microedition.platform"))
                        && (int) Double
                        .parseDouble(Resources.expiryValue) != Integer
                        .parseInt(Resources.expiryCheck)
                        && !labels.elementAt(focusIndex).toString().equals("NH4+");
                if (!locked) {
                    comp.setText(this.labels.elementAt(focusIndex).toString());
                    comp.setMode(focusIndex);
                }

                // The popup closes and the screen is redrawn whether or not the choice was
                // applied.
                resetRequested = false;
                drawItems(graphics);
                drawCompoundInfo(graphics);
                MainCanvas.drawLabelBox(graphics, comp.getDisplayText(),
                        this.menuLayout);
            }
        } else if (this.keyCode == this.keyCodes.rightSoftKey) {
            if (resetRequested) {
                // Focus stops at the last option. When it passes the visible window, the window
                // moves down one row; for example, topIndex 0 and visibleCount 5 with focus going
                // from 4 to 5 give 5 - 0 >= 5, so topIndex becomes 1.
                int newFocusIndex = this.focusIndex + 1;
                if (newFocusIndex > labelCount - 1) {
                    return;
                }
                focusIndex = newFocusIndex;

                if (focusIndex - topIndex >= visibleCount) {
                    topIndex += 1;
                }
                drawLabels(graphics);
            }
            return;
        } else if (this.keyCode == this.keyCodes.leftSoftKey) {
            if (resetRequested) {
                // Focus stops at 0; if the focus was on the first visible row, the window moves up
                // one row before the focus does.
                int newFocusIndex = focusIndex - 1;
                if (newFocusIndex < 0) {
                    return;
                }
                if (this.focusIndex == topIndex) {
                    this.topIndex--;
                }
                focusIndex = newFocusIndex;
                drawLabels(graphics);
            }
            return;
        }

    }

    /**
     * With the options popup open, it handles arrow and row touches inside the popup and closes
     * the popup on any other touch. With no popup and Resources.keypadOn set, it maps a touch on
     * the on-screen keypad to a character or a simulated key press.
     */
    private void handlePointerInput(Graphics graphics) {
        if (resetRequested) {
            int row;
            // pos is the left edge of the arrow column (screen width minus arrow width) and row is
            // its right edge; both variables are reused below for other values.
            int pos = (row = ScreenSize.width)
                    - this.columnWidth;
            // The popup spans from the selected item's on-screen top, passed through clampY, down
            // to the Back strip.
            int top = this.clampY(this.itemOffsets[selectedIndex] - scrollOffset);
            int bottom = ScreenSize.height - EditorScreen.smallFont.getHeight();
            if ((Resources.touchY > top) && (Resources.touchY < bottom)) {
                // In the arrow column, the top extraWidth pixels scroll up and the bottom ones
                // scroll down, redrawing only when the scroll call returns true. A touch between
                // them, or any touch there while canScrollDown is false, falls through and closes
                // the popup.
                if ((Resources.touchX > pos) && (Resources.touchX < row) && canScrollDown()) {
                    if ((Resources.touchY > top)
                            && (Resources.touchY < top + this.extraWidth)) {
                        if (scrollUp()) {
                            drawLabels(graphics);
                        }
                        return;
                    }

                    if ((Resources.touchY > bottom - this.extraWidth)
                            && (Resources.touchY < bottom)) {
                        if (scrollDown()) {
                            drawLabels(graphics);
                        }
                        return;
                    }
                } else if ((Resources.touchX > this.columnX) && (Resources.touchX < pos)) {
                    // Option rows start at the item's unclamped top, one rowHeight each from
                    // topIndex. For example, top 60, rowHeight 15, topIndex 2 and touchY 80 fall
                    // in the second row, so focus becomes 3 and the option is committed as if
                    // clear had been pressed.
                    row = this.itemOffsets[selectedIndex] - scrollOffset;
                    pos = this.topIndex;

                    if (pos < this.labelCount) {
                        while (row < bottom) {
                            if ((Resources.touchY >= row) && (Resources.touchY < row + this.rowHeight)) {
                                this.focusIndex = pos;
                                this.keyCode = this.keyCodes.clearKey;
                                handleSelection(graphics);

                                return;
                            }
                            row += this.rowHeight;
                            pos++;
                            if (pos >= this.labelCount) {
                                break;
                            }
                        }
                    }
                }
            }

            // Any touch not handled above closes the popup and redraws the lists and the compound
            // info.
            resetRequested = false;
            drawItems(graphics);
            drawCompoundInfo(graphics);
            return;
        }
        if (!Resources.keypadOn) {
            return;
        }

        // Touches outside the keypad rectangle are ignored: the vertical limits are
        // menuLayout.selectedColumn and offsetX - 2, and the side margins are menuLayout.anchor.
        if ((Resources.touchY <= this.menuLayout.selectedColumn) || (Resources.touchY >= this.menuLayout.offsetX - 2)
                || (Resources.touchX <= this.menuLayout.anchor)
                || (Resources.touchX >= getWidth() - this.menuLayout.anchor)) {
            return;
        }

        // find the touched keypad cell
        int col = 0;
        int column = 1;
        int row = 0;

        // The outer loop finds the first grid row (1 to 15) whose bottom, selectedColumn + offsetY
        // * pos, lies below the touch; the inner loop finds the first column whose right edge,
        // anchor + columns * row, reaches touchX. col ends as the 1-based row, and row is
        // decremented because the for loop increments it once more after the match.
        for (int pos = 1; (column > 0) && (pos <= 15); pos++) {
            if (Resources.touchY < this.menuLayout.selectedColumn + this.menuLayout.offsetY
                    * pos) {
                col = pos;
                int searching = 1;
                for (row = 1; (searching > 0) && (row <= 15); row++) {
                    if (Resources.touchX <= this.menuLayout.anchor
                            + this.menuLayout.columns * row) {
                        searching = 0;
                    }
                }
                row--;
                column = 0;
            }
        }

        // Five cells per grid row: for example, grid row 2 and column 3 give (2-1)*5 + 3 - 1 = 7.
        this.selectedIndex2 = ((col - 1) * 5 + row - 1);

        this.menuLayout.title = new String(Resources.buttonLabels[this.selectedIndex2]);

        this.itemSelected = true;

        this.menuLayout.redrawCell(graphics, this.selectedIndex2);

        graphics.setFont(EditorScreen.smallFont);

        int title;
        // Digit labels (chars 48 to 57) and "-" or "." only set menuLayout.keyChar. Other labels
        // act by cell index: 2 left soft, 7 right soft, 6 up, 8 down, 4 select, 9 clear, and the
        // remaining indices up to 19 do nothing. Simulated presses go through keyPressed, so they
        // are handled on the next paint.
        if (((title = this.menuLayout.title.charAt(0)) < 48) || (title > 57)) {
            if ((title != 45) && (title != 46)) {
                int action;
                if ((((action = this.selectedIndex2) >= 0) && (action <= 3))
                        || ((action >= 5) && (action <= 8))
                        || ((action >= 10) && (action <= 19))) {
                    if (action == 2) {
                        keyPressed(keyCodes.leftSoftKey);
                    } else if (action == 7) {
                        keyPressed(keyCodes.rightSoftKey);
                    } else if (action == 6) {
                        keyPressed(keyCodes.upKey);
                    } else if (action == 8) {
                        keyPressed(keyCodes.downKey);
                    }

                } else if (action == 4) {
                    keyPressed(keyCodes.selectKey);
                } else if (action == 9) {
                    keyPressed(keyCodes.clearKey);
                }

            } else if (title == 45) {
                this.menuLayout.keyChar = '-';
            } else {
                this.menuLayout.keyChar = '.';
            }
        } else {
            this.menuLayout.keyChar = (char) title;
        }
    }

    /**
     * Coordinates go into the shared Resources fields, which paint and handlePointerInput read
     * later; only the flag and a repaint happen here.
     */
    protected final synchronized void pointerReleased(int x, int y) {
        this.released = true;
        Resources.touchX = x;
        Resources.touchY = y;
        repaint();
    }

    /**
     * Same as a release, but paint routes it through the press branch.
     */
    protected final void pointerPressed(int x, int y) {
        Resources.touchY = y;
        Resources.touchX = x;
        this.pressed = true;
        repaint();
    }

    /**
     * Copies the component's option strings into labels, the list the popup draws and commits from
     * by focusIndex, then hands over to resetAndDraw.
     */
    private void showOptions(Graphics graphics, ScreenComponent component) {
        this.labels = new Vector();
        for (int i = 0; i < component.getOptions().length; i++) {
            this.labels.addElement(component.getOptions()[i]);
        }
        resetAndDraw(graphics);
    }

    private synchronized void pause() {
    }

    protected final synchronized void keyReleased(int key) {
        pause();
    }

    /**
     * The back key returns to the controller at once, with no repaint; every other key is stored
     * in keyCode and handled in paint.
     */
    protected final synchronized void keyPressed(int key) {
        this.keyCode = key;
        if (key == keyCodes.backKey) {
            controller.show();
            return;
        }
        this.keyPending = true;
        repaint();
    }

    /**
     * keyCode is left unchanged, so a held key replays the last key pressed.
     */
    protected final void keyRepeated(int key) {
        this.keyPending = true;
        repaint();
    }
}
