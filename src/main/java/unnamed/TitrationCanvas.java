/*
 * Draws an acid–base titration curve on a full-screen MIDP canvas, using an embedded line editor
 * that collects pH limits, volumes, molarities and pK lists. Painting is driven by flags: key,
 * pointer and timer events set flags on the shared EditorScreen and request a repaint, and paint
 * acts on the first flag it finds. When the editor reports a finished menu choice, paint calls
 * processState, which validates the entries. drawAxes then fixes the scales, computeCurve solves
 * the charge balance at 201 volumes, and drawGradient and drawCurve draw on top. A RedrawTask
 * timer and, while a navigation key is down, a TickTask timer run in the background; leaving for
 * the owner screen cancels both.
 */
package unnamed;

import SeldeNor.AppFlags;
import SeldeNor.DemoMessages;
import SeldeNor.GameBootstrap;
import SeldeNor.Resources;
import SeldeNor.TextInputMIDlet;
import SeldeNor.TextPageCanvas;
import SeldeNor.TextRenderer;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * All inputs, tables and scales live in fields, because each drawing and calculation step leaves
 * values that the next step reads within the same paint call.
 */
public final class TitrationCanvas extends Canvas {

    
    
    /**
     * Slots 1 to 7 are filled by initTables with the default text of each numeric entry; slot 0
     * stays null.
     */
    private ValidatedField[] parameters = new ValidatedField[8];
    
    /**
     * Pixel y of the top of the plot band, one small-font line below the heading; drawCurve clamps
     * points to it.
     */
    private int topMargin;
    private double pHMax;
    private double vMax;
    /**
     * Sample volume plus the titrant added at the current curve point, recomputed for every point
     * in computeCurve.
     */
    private double totalVolume;
	private String[] acidNames;
    /**
     * Acid constants K (not pK) in slots 1..kaCount; slot 0 is unused and slots past kaCount may
     * keep earlier values.
     */
    private double[] kaValues;
    private double[] kbValues;
    /**
     * Rows 1 to 26 are acids and columns 1 to 3 are dissociation steps; a zero marks a missing
     * step and 100 marks the strong acid.
     */
    private double[][] kaTable;
    /**
     * Number of valid acid constants; it picks the branch of chargeBalance, and a value outside 1
     * to 3 adds no acid term.
     */
    private int kaCount;
    private TextInputMIDlet midlet;
	private String[] baseNames;
	private int kbCount;
    /**
     * Total titrant volume swept by the curve; computeCurve and drawCurve split it into 200 equal
     * steps.
     */
    private double vTitrant;
    /**
     * Constants Kw/Kb of the protonated base in slots 1 and 2, filled by computeCurve in reverse
     * Kb order.
     */
    private double[] kbCoefficients;
    /**
     * Step of the pH grid in pH units (1 or 0.5), set by drawAxes and reused by drawGradient.
     */
    private double xStep;
    private int plotWidth;
    /**
     * True until the first paint that finds no event flag set; that paint builds the editor and
     * the menu.
     */
    private boolean firstRun;
    private double vSolution;
    EditorScreen state;
    private double mTitrant;
    private double mSolution;
    /**
     * Set by any parse or range failure; while it is true, processState draws no plot.
     */
    private boolean inputError;
    private double[][] kbTable;
    /**
     * pH at each of the 201 curve points; index i belongs to i/200 of vTitrant.
     */
    private double[] curve;
    private double pHMin;
    /**
     * Holds the titrant volume in mL added at the point computeCurve is currently solving.
     */
    private double currentPh;
    /**
     * Concentration of the sample after dilution, vSolution times mSolution divided by
     * totalVolume.
     */
    private double correctionFactor;
    /**
     * Concentration of the added titrant after dilution, added volume times mTitrant divided by
     * totalVolume.
     */
    private double alphaFactor;
    private boolean ready;
    /**
     * Table rows shown by drawEquilibrium; both start at 19.
     */
    private int acidIndex;
    private int baseIndex;
    private SeldeNor.MathsCanvas owner;
    /**
     * Device key codes shared through SeldeNor.MathsCanvas.keys.
     */
    private DeviceProfile keys;
    /**
     * Pixel y of the lowest pH gridline and of the volume labels, two small-font lines above the
     * screen bottom.
     */
    private int bottomY;
    /**
     * 0 draws no indicator band; 1 to 9 choose a colour ramp in drawGradient.
     */
    public int gradientStyle;
    /**
     * Must contain a comma when gradientStyle is non-zero; the text before the comma is drawn as
     * the band title.
     */
    public String gradientLabel;
    private int plotHeight;
    /**
     * pH value at which drawGradient places the lower edge of the band.
     */
    public double scaleFactor;
    /**
     * pH values at the bottom and top gridlines; drawCurve maps curve values linearly between
     * them.
     */
    private double yMin;
    private double yMax;
    /**
     * Volume at the right edge of the grid, computed by drawAxes as divisions times step;
     * drawCurve divides by it.
     */
    private double xScale;
    /**
     * Runs a TickTask every 100 ms while a soft key or the up/down key is held; it is replaced on
     * each key press.
     */
    private Timer keyTimer;
    /**
     * Runs a RedrawTask every 500 ms from construction until the back menu item cancels it.
     */
    private Timer repaintTimer;

    /**
     * Sets the geometry from the screen size, shows the canvas at once and starts the redraw timer
     * before filling the tables; the editor and menu are built later, by the first paint. Example:
     * a 240-pixel-wide screen gives a 218-pixel plot width, leaving 22 pixels for pH labels.
     */
    public TitrationCanvas(SeldeNor.MathsCanvas mathscanvas, TextInputMIDlet midlet) {

        plotWidth = ScreenSize.width - 22;
        topMargin = BaseCanvas.smallFont.getHeight();
        plotHeight = (ScreenSize.height - 1) - 3 * BaseCanvas.smallFont.getHeight();
        // Arrays are one slot larger than needed because all indexing starts at 1.
        kaTable = new double[27][4];
        kbTable = new double[27][4];
        kaValues = new double[4];
        kbValues = new double[4];
        kbCoefficients = new double[4];
        curve = new double[201];
        acidNames = new String[27];
        baseNames = new String[23];
        // Row 19 is Phosphoric acid in the acid table and STRONG BASE in the base table.
        acidIndex = 19;
        baseIndex = 19;
        firstRun = true;

	    pHMin = 1.0D;
	    pHMax = 13D;
	    vMax = 20D;
	    vTitrant = 20D;
	    vSolution = 50D;
	    mTitrant = 0.10000000000000001D;
	    mSolution = 0.01D;
	    inputError = false;
	    ready = false;
	    bottomY = ScreenSize.height - 2 * BaseCanvas.smallFont.getHeight();
	    state = new EditorScreen();
	    keys = SeldeNor.MathsCanvas.keys;
	    owner = mathscanvas;
	    this.midlet = midlet;
	    setFullScreenMode(true);
	    // The canvas becomes current immediately, and the timer's first redraw follows 500 ms
	    // later.
	    Display.getDisplay(midlet).setCurrent(this);
	    repaintTimer = new Timer();
	    repaintTimer.scheduleAtFixedRate(new RedrawTask(this), 500L, 500L);
	    initTables();
	    repaint();
	}

    /**
     * Fills the default entry texts and the built-in constant tables; only index 1 and up are
     * written, matching the 1-based reads in drawEquilibrium.
     */
    private void initTables() {
        for(int i = 1; i <= 7; i++) {
        	parameters[i] = new ValidatedField("0", 2);
		}
        parameters[1].validate("1.0");
        parameters[2].validate("13.0");
        parameters[3].validate("20.0");
        parameters[4].validate("20.0");
        parameters[5].validate("0.10");
        parameters[6].validate("50.0");
        parameters[7].validate("0.010");
        // Clears columns 1 to 3, so any step not set below reads as zero, which drawEquilibrium
        // treats as absent.
        for(int i = 1; i <= 26; i++)
        {
            for(int j = 1; j <= 3; j++)
            {
                kaTable[i][j] = 0.0D;
                kbTable[i][j] = 0.0D;
            }
		}

        acidNames[1] = "Acetic acid";
        kaTable[1][1] = 1.8000000000000001E-005D;
        acidNames[2] = "Adipic acid";
        kaTable[2][1] = 3.7000000000000002E-005D;
        kaTable[2][2] = 5.2000000000000002E-006D;
        acidNames[3] = "Ammonium chloride";
        kaTable[3][1] = 5.5999999999999999E-010D;
        acidNames[4] = "Bromacetic acid";
        kaTable[4][1] = 0.0015D;
        acidNames[5] = "Boric acid";
        kaTable[5][1] = 6.0000000000000002E-010D;
        acidNames[6] = "Carbonic acid";
        kaTable[6][1] = 4.2000000000000003E-007D;
        kaTable[6][2] = 4.8000000000000001E-011D;
        acidNames[7] = "Chloracetic acid";
        kaTable[7][1] = 0.0015D;
        acidNames[8] = "Citric acid";
        kaTable[8][1] = 0.00087D;
        kaTable[8][2] = 1.8E-005D;
        kaTable[8][3] = 4.0000000000000001E-006D;
        acidNames[9] = "Dichloracetic acid";
        kaTable[9][1] = 0.050000000000000003D;
        acidNames[10] = "Fluoracetic acid";
        kaTable[10][1] = 0.0026000000000000001D;
        acidNames[11] = "Formic acid";
        kaTable[11][1] = 0.00021000000000000001D;
        acidNames[12] = "Glutaric acid";
        kaTable[12][1] = 4.8999999999999998E-005D;
        kaTable[12][2] = 3.8999999999999999E-006D;
        acidNames[13] = "Hydrocyanic acid";
        kaTable[13][1] = 4.0000000000000003E-010D;
        acidNames[14] = "Hydrogen sulfide";
        kaTable[14][1] = 9.9999999999999995E-008D;
        kaTable[14][2] = 9.9999999999999997E-015D;
        acidNames[15] = "Iodoacetic acid";
        kaTable[15][1] = 0.00068000000000000003D;
        acidNames[16] = "Malonic acid";
        kaTable[16][1] = 0.0015D;
        kaTable[16][2] = 1.9999999999999999E-006D;
        acidNames[17] = "Oxalic acid";
        kaTable[17][1] = 0.054000000000000001D;
        kaTable[17][2] = 5.1999999999999997E-005D;
        acidNames[18] = "Phenol";
        kaTable[18][1] = 1.0000000000000001E-010D;
        acidNames[19] = "Phosphoric acid";
        kaTable[19][1] = 0.0074999999999999997D;
        kaTable[19][2] = 6.2000000000000003E-008D;
        kaTable[19][3] = 9.9999999999999999E-013D;
        acidNames[20] = "Phosphorous acid";
        kaTable[20][1] = 0.016D;
        kaTable[20][2] = 6.9999999999999999E-007D;
        acidNames[21] = "Propionic acid";
        kaTable[21][1] = 1.2999999999999999E-005D;
        // 100 stands for a strong acid; drawEquilibrium shows any first constant above 10 as
        // ">10".
        acidNames[22] = "STRONG ACID";
        kaTable[22][1] = 100D;
        acidNames[23] = "Succinic acid";
        kaTable[23][1] = 6.9000000000000003E-005D;
        kaTable[23][2] = 2.4999999999999998E-006D;
        acidNames[24] = "Sulfurous acid";
        kaTable[24][1] = 0.012999999999999999D;
        kaTable[24][2] = 5.5999999999999999E-008D;
        acidNames[25] = "Tartaric acid";
        kaTable[25][1] = 0.0011000000000000001D;
        kaTable[25][2] = 6.8999999999999997E-005D;
        acidNames[26] = "Trichloracetic acid";
        kaTable[26][1] = 0.20000000000000001D;
        // Base rows 1 to 22 are used; row 19 is the strong base and carries the same 100 marker.
        baseNames[1] = "2-Aminopyridine";
        kbTable[1][1] = 5.0000000000000004E-008D;
        baseNames[2] = "Ammonia";
        kbTable[2][1] = 1.8000000000000001E-005D;
        baseNames[3] = "Aniline";
        kbTable[3][1] = 4.2000000000000003E-010D;
        baseNames[4] = "1,4-Butylenediamine";
        kbTable[4][1] = 0.00063D;
        kbTable[4][2] = 2.1999999999999999E-005D;
        baseNames[5] = "Cyclohexylamine";
        kbTable[5][1] = 0.00044D;
        baseNames[6] = "Diethylamine";
        kbTable[6][1] = 0.00084999999999999995D;
        baseNames[7] = "Ethylamine";
        kbTable[7][1] = 0.0004300000000000000D;
        baseNames[8] = "Ethylenediamine";
        kbTable[8][1] = 0.00012D;
        kbTable[8][2] = 1.0000000000000001E-007D;
        baseNames[9] = "Hydrazine";
        kbTable[9][1] = 3.0000000000000001E-006D;
        baseNames[10] = "Hydroxylamine";
        kbTable[10][1] = 1.0000000000000001E-008D;
        baseNames[11] = "Monoethanolamine";
        kbTable[11][1] = 3.2000000000000002E-005D;
        baseNames[12] = "Methylamine";
        kbTable[12][1] = 0.00040000000000000002D;
        baseNames[13] = "Piperidine";
        kbTable[13][1] = 0.0012999999999999999D;
        baseNames[14] = "1,3-Propylenediamine";
        kbTable[14][1] = 0.00042D;
        kbTable[14][2] = 4.4000000000000002E-006D;
        baseNames[15] = "Pyridine";
        kbTable[15][1] = 9.9999999999999995E-010D;
        baseNames[16] = "Sodium acetate";
        kbTable[16][1] = 5.5999999999999999E-010D;
        baseNames[17] = "Sodium carbonate";
        kbTable[17][1] = 0.00021000000000000001D;
        kbTable[17][2] = 2.2999999999999999E-008D;
        baseNames[18] = "Sodium cyanide";
        kbTable[18][1] = 1.4E-005D;
        baseNames[19] = "STRONG BASE";
        kbTable[19][1] = 100D;
        baseNames[20] = "Triethanolamine";
        kbTable[20][1] = 5.8999999999999998E-007D;
        baseNames[21] = "Triethylamine";
        kbTable[21][1] = 0.00052D;
        baseNames[22] = "Trimethylamine";
        kbTable[22][1] = 6.3000000000000003E-005D;
    }

    /**
     * Recounts the constants of the selected table row, copies them into kaValues or kbValues, and
     * draws a labelled box for the acid (which 1) or the base (which 2); any other value draws
     * nothing. Because it rewrites kaCount and kbCount, chargeBalance sees the table values until
     * parseConstants replaces them.
     */
    private void drawEquilibrium(Graphics g, int which) {
        String s2 = "";
        String s3 = "";

        if(which == 1) {
            kaCount = 0;
            // A step counts only when it is above 1e-20. Columns are filled from 1 upward, so
            // copying column kaCount gives the same value as column k.
            for(int k = 1; k <= 3; k++) {
                if(kaTable[acidIndex][k] > 1E-020D) {
                    kaCount = kaCount + 1;
                    kaValues[kaCount] = kaTable[acidIndex][kaCount];
                }
			}

            if(1 <= kaCount) {
                for(int k = 1; k <= kaCount; k++) {
                    // Values are joined with two spaces; Java prints small values in E notation,
                    // such as 1.8E-5.
                    s2 = s2 + kaValues[k] + "  ";
                }
			}

            // Example: the strong acid row holds 100, so the line reads "Ka: >10" instead of
            // 100.0.
            if(kaValues[1] > 10D) {
            	s2 = ">10";
			}

            g.setColor(32896);
            g.fillRect(3, 319, 144, 30);

            String keyName = acidNames[acidIndex];
            g.setFont(BaseCanvas.smallFont);
            g.setColor(13660160);
            // Anchor 20 is Graphics.TOP | LEFT; subtracting half the text width centres the text
            // on x 75.
            g.drawString(keyName, 75 - BaseCanvas.smallFont.stringWidth(keyName) / 2, 331, 20);

            if(kaCount == 1) {
            	s3 = "  Ka: " + s2;
			} else {
				s3 = "  Ka's: " + s2;
			}

            g.drawString(s3, 75 - BaseCanvas.smallFont.stringWidth(s3) / 2, 344, 20);

        } else if(which == 2) {
            kbCount = 0;
            for(int k = 1; k <= 3; k++) {
                if(kbTable[baseIndex][k] > 1E-020D) {
                    kbCount = kbCount + 1;
                    kbValues[kbCount] = kbTable[baseIndex][kbCount];
                }
            }

            if(1 <= kbCount) {
                for(int k = 1; k <= kbCount; k++)
                {
                    s2 = s2 + kbValues[k] + "  ";
                }
            }

            if(kbValues[1] > 10D) {
            	s2 = ">10";
            }
            g.setColor(65535);
            g.fillRect(180, 319, 144, 30);

            String keyName2 = baseNames[baseIndex];
            // The device default font (what MIDP's setFont(null) selects; MicroEmulator throws on
            // null), while the centring is still measured with smallFont, so the text can be
            // slightly off centre.
            g.setFont(Font.getDefaultFont());
            g.setColor(128);
            // Centred on x 252 in the same way as the acid box is centred on x 75.
            g.drawString(keyName2, 252 - BaseCanvas.smallFont.stringWidth(keyName2) / 2, 331, 20);
            g.setFont(Font.getDefaultFont());

            if(kbCount == 1) {
            	s3 = "  Kb: " + s2;
            } else {
            	s3 = "  Kb's: " + s2;
            }

            g.drawString(s3, 252 - BaseCanvas.smallFont.stringWidth(s3) / 2, 344, 20);
        }
    }

    /**
     * Reads a pK list from an editor line into kaValues (which 1) or kbValues (which 2) and sets
     * kaCount or kbCount. A comma, semicolon or space separates tokens, and the count is the
     * number of separators plus one. So "2.12;7.21" gives 2, an empty line gives 1 with an empty
     * token, and a trailing separator adds an empty token; empty tokens fail to parse.
     */
    private void parseConstants(String inputText, int which) {
    	// Holds at most three values in slots 1..3; input with more values is reported as an error.
    	String[] tokens = {"", "", "", ""};
        int count = 1;

        boolean shouldTransmit = 0 < inputText.length();
        int i = 0;
        int tokenIndex = 1;

        if(shouldTransmit) {
            do {
                if(inputText.charAt(i) == ',' || inputText.charAt(i) == ';' || inputText.charAt(i) == ' ') {
                	count++;
                	tokenIndex++;
                } else if(tokenIndex < tokens.length) {
                	tokens[tokenIndex] = tokens[tokenIndex] + inputText.charAt(i);
                }
            } while(++i < inputText.length());
        }

        // Example: "1 2 3 4" has three separators and a count of 4, so it is rejected before any
        // value changes.
        if(count > 3) {
        	inputError = true;
        	showMessage("Error in one or more entries", Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
        	return;
        }

        if(which == 1) {
        	// The count is stored first, so a token that fails to parse leaves its slot with the
        	// earlier value while inputError blocks the plot. Each failing token shows the error
        	// page again.
        	kaCount = count;
            for(int k = 1; k <= kaCount; k++) {
                try {
                	// exp(-pK times ln 10) equals 10^-pK; example: pK 4.744 gives about 1.80e-5.
                	kaValues[k] = MathUtil.exp(-Double.parseDouble(tokens[k]) * 2.302585092994D);
                } catch(NumberFormatException numberformatexception) {
                	inputError = true;
                	showMessage("Error in one or more entries", Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
                }
            }
            // A first constant of exactly 1 becomes 100, the value the tables use for strong acids
            // and bases.
            if(kaValues[1] == 1.0D) {
            	kaValues[1] = 100D;
            }
        } else if(which == 2) {
        	kbCount = count;
            for(int k = 1; k <= kbCount; k++) {
                try {
                	kbValues[k] = MathUtil.exp(-Double.parseDouble(tokens[k]) * 2.302585092994D);
                } catch(NumberFormatException numberformatexception) {
                	inputError = true;
                	showMessage("Error in one or more entries", Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
                }
            }
            if(kbValues[1] == 1.0D) {
            	kbValues[1] = 100D;
            }
        }
    }

    /**
     * Clears the screen and draws the heading, the plot frame and a labelled grid. It leaves
     * xStep, xScale, yMin and yMax for drawGradient and drawCurve. Grid lines start 22 pixels from
     * the left, the width kept for pH labels.
     */
    private void drawAxes(Graphics g) {
    	xStep = 0.0D;
    	double vRange = pHMax - pHMin;
        g.setColor(13884671);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(32896);
        g.setFont(BaseCanvas.smallFont);

        String heading = TitrationStrings.pHVsVolumeLabels[SeldeNor.MathsCanvas.selectedIndex];
        // Centres the heading, or left-aligns it when it is wider than the screen.
        int headingX = ScreenSize.width - EditorScreen.smallFont.stringWidth(heading);

        if(headingX < 0) {
        	headingX = 0;
        } else {
        	headingX /= 2;
        }
        g.drawString(heading, headingX, 0, 20);

        double vScale = 0.0D;

        // Picks the volume grid spacing from Vmax. Example: Vmax 20 gives 2 mL steps and 10
        // divisions. Vmax 1 gets the 0.2 mL steps of the 2 mL range.
        if(vMax >= 1.0D) {
        	if(vMax <= 2D) {
        		vScale = 0.20000000000000001D;
        	} else {
        		vScale = 0.0D;
        	}
        }
        if(vMax > 2D && vMax <= 5D) {
        	vScale = 0.5D;
        }
        if(vMax > 5D && vMax <= 10D) {
        	vScale = 1.0D;
        }
        if(vMax > 10D && vMax <= 20D) {
        	vScale = 2D;
        }
        if(vMax > 20D) {
        	if(vMax <= 50D) {
        		vScale = 5D;
        	}
        }
        if(vMax > 50D) {
        	vScale = 10D;
        }
        // Example: pHmin 1 and pHmax 13 give a range of 12 and whole pH units; a range of 5 or 6
        // gets half units.
        if(vRange >= 7D) {
        	xStep = 1.0D;
        } else {
        	xStep = 0.5D;
        }

        g.setColor(15794175);
        g.drawRect(0, BaseCanvas.smallFont.getHeight(), ScreenSize.width, bottomY - BaseCanvas.smallFont.getHeight());
        g.setColor(3194912);
        g.fillRect(1, 1 + BaseCanvas.smallFont.getHeight(), ScreenSize.width - 1, bottomY - 1 - BaseCanvas.smallFont.getHeight());

        // Example: Vmax 20 with a step of 2 gives 10 divisions, each plotWidth/10 pixels wide.
        int xDivisions = MathUtil.toInt(vMax / vScale);
        double xSpacing = plotWidth / (double) xDivisions;

        if(xDivisions >= 0) {
            for(int k = 0; k <= xDivisions; k++) {
                int xPos = MathUtil.toInt(k * xSpacing);
                g.setColor(13884671);
                g.drawLine(xPos + 22, topMargin, xPos + 22, bottomY);
                double volumeLabel = k * vScale;

                // Labels are cut to two decimals for Vmax up to 0.5 and to one decimal otherwise;
                // they are drawn without decimals when the step is whole.
                if(vMax <= 0.5D) {
                	volumeLabel = MathUtil.toInt(volumeLabel * 100D) / 100.0D;
                } else {
                	volumeLabel = MathUtil.toInt(volumeLabel * 10D) / 10D;
                }

                String volumeText = "";

                if(vScale >= 1.0D) {
                	volumeText = volumeText + (int)volumeLabel;
                } else {
                	volumeText = volumeText + volumeLabel;
                }

                int labelOffset = BaseCanvas.smallFont.stringWidth(volumeText) / 2;
                g.setColor(Colors.BLACK);
                g.drawString(volumeText, xPos + 22 - labelOffset, bottomY, 20);
            }
        }

        // Volume of the last gridline, equal to vMax when vMax is a multiple of the step, such as
        // 20 with a step of 2.
        xScale = xDivisions * vScale;

        // Example: a range of 12 with a step of 1 gives 12 rows, each plotHeight/12 pixels high.
        int yDivisions = MathUtil.toInt(vRange / xStep);
        double ySpacing = plotHeight / (double) yDivisions;

        if(yDivisions >= 0) {
            for(int l = 0; l <= yDivisions; l++) {
                int yPos = MathUtil.toInt(l * ySpacing);
                g.setColor(13884671);
                g.drawLine(22, bottomY - yPos, ScreenSize.width, bottomY - yPos);
                double pHLabel = pHMin + l * xStep;

                String pHText = "";

                if(xStep >= 1.0D) {
                	pHText = pHText + (int)pHLabel;
                } else {
                	pHText = pHText + pHLabel;
                }

                int textWidth = BaseCanvas.smallFont.stringWidth(pHText);
                g.setColor(Colors.BLACK);
                // pH labels end at x 21 and are centred vertically on their gridline.
                g.drawString(pHText, 21 - textWidth, (bottomY - yPos) - BaseCanvas.smallFont.getHeight() / 2, 20);
            }
        }

        yMin = pHMin;
        // pH of the top gridline; it equals pHMax when the range is a multiple of the step.
        yMax = pHMin + yDivisions * xStep;
    }

    /**
     * Returns the charge-balance residual at a given [H+]. The positive terms are [H+] and the
     * protonated titrant base; the negative terms are [OH-] and the deprotonated sample acid.
     * computeCurve seeks the [H+] at which the residual is zero, and [OH-] is taken as 1e-14/[H+].
     */
    private double chargeBalance(double hydrogenActivity) {
        double hydroxideActivity = 1E-014D / hydrogenActivity;
        double saltFraction;
        switch(kbCount) {
            case 1:
            	// Fraction of the base carrying one proton, where kbCoefficients[1] is the
            	// constant of its protonated form; example: [H+] equal to that constant gives 0.5.
            	saltFraction = hydrogenActivity / (hydrogenActivity + kbCoefficients[1]);
            	break;
            case 2:
            	double kbDenominator = hydrogenActivity * hydrogenActivity + kbCoefficients[1] * hydrogenActivity + kbCoefficients[1] * kbCoefficients[2];
            	// Mean number of protons held per diprotic base: 2 times the doubly protonated
            	// fraction plus the singly protonated fraction.
            	saltFraction = hydrogenActivity * 2D * hydrogenActivity / kbDenominator + (kbCoefficients[1] * hydrogenActivity) / kbDenominator;
            	break;
            default:
                saltFraction = 0.0D;
                break;
        }

        // alphaFactor scales the base fraction into a concentration; a kbCount of 0 or 3 adds
        // nothing.
        double balance = hydrogenActivity + alphaFactor * saltFraction - hydroxideActivity;
        double acidFraction;
        switch(kaCount) {
            case 1:
                // Mean charge removed per acid molecule; example: [H+] equal to Ka gives 0.5.
                acidFraction = kaValues[1] / (hydrogenActivity + kaValues[1]);
                break;
            case 2:
            	double kaDenominator = hydrogenActivity * hydrogenActivity + kaValues[1] * hydrogenActivity + kaValues[1] * kaValues[2];
            	acidFraction = (kaValues[1] * hydrogenActivity + 2D * kaValues[1] * kaValues[2]) / kaDenominator;
            	break;
            case 3:
            	double kaDenominator3 = hydrogenActivity * hydrogenActivity * hydrogenActivity + kaValues[1] * hydrogenActivity * hydrogenActivity + kaValues[1] * kaValues[2] * hydrogenActivity + kaValues[1] * kaValues[2] * kaValues[3];
            	// Each species is weighted by the number of protons lost (1, 2 or 3) over the full
            	// distribution of the triprotic acid.
            	acidFraction = (kaValues[1] * hydrogenActivity * hydrogenActivity + 2D * kaValues[1] * kaValues[2] * hydrogenActivity + 3D * kaValues[1] * kaValues[2] * kaValues[3]) / kaDenominator3;
            	break;
            default:
                acidFraction = 0.0D;
                break;
        }

        return balance - correctionFactor * acidFraction;
    }

    /**
     * Fills curve with the pH after each of 201 evenly spaced titrant volumes, from 0 to vTitrant,
     * by solving chargeBalance for [H+] with Newton steps. When Resources.cancelled is set it
     * returns early and leaves the rest of curve as it was.
     */
    private void computeCurve() {
        double volumeStep = vTitrant / 200D;

        // Turns each Kb into the constant of the protonated form, Kw/Kb; with two values the order
        // flips. Example: Kb 1.8e-5 gives about 5.56e-10.
        if(kbCount == 1) {
        	kbCoefficients[1] = 1E-014D / kbValues[1];
        }
        if(kbCount == 2) {
        	kbCoefficients[1] = 1E-014D / kbValues[2];
        	kbCoefficients[2] = 1E-014D / kbValues[1];
        }

        for(int i = 0; i <= 200; i++) {
            if(Resources.cancelled) {
            	return ;
            }
            // Example with the defaults: i 100 gives 10 mL added and 60 mL in total, a sample
            // concentration of 0.5/60 ≈ 0.00833 M and a titrant concentration of 1/60 ≈ 0.0167 M.
            currentPh = volumeStep * i;
            totalVolume = vSolution + currentPh;
            correctionFactor = (vSolution * mSolution) / totalVolume;
            alphaFactor = (currentPh * mTitrant) / totalVolume;

            // Newton iteration on the charge balance for [H+]; pH 7 when no step size is usable
            double hydrogenActivity = 1E-015D;
            // The first slope is a central difference over 1e-15 ± 0.1%, followed by one Newton
            // step from 1e-15. If that step already moves less than 0.05% relatively, its result
            // is taken as the root.
            double balanceDerivative = (chargeBalance(1.0009999999999999E-015D) - chargeBalance(9.99E-016D)) / 2E-018D;
            double xNew = hydrogenActivity - chargeBalance(hydrogenActivity) / balanceDerivative;
            double relativeError = Math.abs((xNew - hydrogenActivity) / hydrogenActivity);
            boolean noRoot = false;

            if(!(relativeError < 0.00050000000000000001D)) {
            	while(true) {
            		// The loop has no step limit and ends once the relative change drops below
            		// 0.05%. This test succeeds only when the error is NaN, which fails every
            		// comparison, or exactly equals the tolerance.
            		if(!(relativeError > 0.00050000000000000001D)) {
            			noRoot = true;
            			break;
            		}
                    hydrogenActivity = xNew;
                    // Later slopes use ±0.1% of the current guess, so the finite-difference step
                    // scales with [H+].
                    balanceDerivative = (chargeBalance(hydrogenActivity * 1.001D) - chargeBalance(hydrogenActivity * 0.999D)) / (hydrogenActivity * 0.002D);
                    xNew = hydrogenActivity - chargeBalance(hydrogenActivity) / balanceDerivative;
                    relativeError = Math.abs((xNew - hydrogenActivity) / hydrogenActivity);
                    if(relativeError < 0.00050000000000000001D) {
                    	break;
                    }
                }
            }

            if(noRoot) {
            	curve[i] = 7.0D;
            } else {
            	// pH is -ln[H+]/ln 10; example: [H+] 1e-7 gives 7.
            	curve[i] = -MathUtil.ln(xNew) / 2.3025850900000001D;
            }
        }

        // Calls TextEditor2.checkSetup unless both pK lines hold the example value.
        if(!isExample(8) || !isExample(9)) {
        	TextEditor2.checkSetup();
    	}
    }

    /**
     * Whether pK line 8 or 9 holds the example value; a list such as "2.12;7.21" is not a single
     * number and so is not the example.
     */
    private boolean isExample(int line) {
        // Both texts are parsed as numbers, so "4.744" and "4.7440" count as equal; a side that
        // does not parse gives false.
        try {
            return Double.parseDouble(state.getLineText(line)) == Double.parseDouble(Resources.unlockValue);
        } catch(NumberFormatException numberformatexception) {
            return false;
        }
    }

    /**
     * Joins the 201 curve points with red lines, mapping volume to x and pH to y with the scales
     * drawAxes left. Points are clamped into the plot band, so off-scale pH values run along its
     * edge. Example: pH 7 with yMin 1 and yMax 13 lands halfway down the band.
     */
    private void drawCurve(Graphics g) {
        double volumeStep = vTitrant / 200D;
        g.setColor(Colors.RED);
        int lastX = 0;
        int lastY = 0;

        for(int i = 0; i <= 200; i++) {
            int xPos = 22 + MathUtil.toInt((plotWidth * i * volumeStep) / xScale);

            if(Resources.xIntegerMode) {
            	// In xIntegerMode the 22-pixel margin and the volume scale are skipped; the
            	// right-edge clamp below still applies.
            	xPos = MathUtil.toInt(plotWidth * i * volumeStep);
            }

            if(xPos > plotWidth + 22) {
            	xPos = plotWidth + 22;
            }

            int yPos = (topMargin + plotHeight) - MathUtil.toInt((plotHeight * (curve[i] - yMin)) / (yMax - yMin));

            if(Resources.yIntegerMode) {
            	// yIntegerMode drops the pH range scaling and the offset from the bottom; the two
            	// clamps below still bound the result.
            	yPos = MathUtil.toInt(plotHeight * (curve[i] - yMin));
            }

            if(yPos < topMargin) {
            	yPos = topMargin;
            }

            if(yPos > topMargin + plotHeight) {
            	yPos = topMargin + plotHeight;
            }

            // The first point only sets the start of the polyline.
            if(i != 0) {
                g.drawLine(lastX, lastY, xPos, yPos);
            }

            lastX = xPos;
            lastY = yPos;
        }

    }

    // colour band at pH scaleFactor, styled by gradientStyle
    private void drawGradient(Graphics g) {
        // pHCount and pHStep repeat drawAxes' row count and row height, so the band lines up with
        // the pH grid.
        double pHCount = MathUtil.toInt((pHMax - pHMin) / xStep);
        double pHStep = plotHeight / pHCount;
        int gradientStartY = bottomY - MathUtil.toInt(pHCount * pHStep);
        // Maps scaleFactor linearly so that pHMin lands on bottomY and pHMax on the top gridline.
        // Example: bottomY 300, top 60, pH 1 to 13 and scaleFactor 7 give y 180, halfway.
        gradientStartY = MathUtil.toInt(((bottomY * pHMax - gradientStartY * pHMin) / (pHMax - pHMin) + ((gradientStartY - bottomY) / (pHMax - pHMin)) * scaleFactor));
        // The band is one and a half grid rows tall and is drawn upward from that line, one pixel
        // row at a time.
        int gradientHeight = MathUtil.toInt(pHStep * 1.5D);
        int r;
        int inverse;

        switch(gradientStyle) {
        case 1: // '\001'
            if(gradientHeight > 0)
            {
                for(int row = 0; row < gradientHeight; row++) {
                    // Each style raises its colour ramp by a fixed amount per row and stops at
                    // 255; example: style 1 reaches full green from row 20 on.
                    r = row * 13;
                    if(r > 255) {
                    	r = 255;
                    }

                    g.setColor(255, r, 0);
                    g.drawLine(20, gradientStartY - row, ScreenSize.width, gradientStartY - row);

                }

	            break;
            }
            break;
        case 2: // '\002'
            if(gradientHeight > 0) {
                for(int row = 0; row < gradientHeight; row++){
                    r = row * 12;

                    if(r > 255) {
                    	r = 255;
                    }

                    inverse = 255 - r;
                    g.setColor(inverse, inverse, r);
                    g.drawLine(20, gradientStartY - row, ScreenSize.width, gradientStartY - row);
                }

                break;
            }
            break;
        case 3: // '\003'
            if(gradientHeight > 0)
            {
                for(int row = 0; row < gradientHeight; row++){
                    r = row * 10;

                    if(r > 255) {
                    	r = 255;
                    }

                    inverse = 255 - r;
                    g.setColor(inverse, inverse, r);
                    g.drawLine(20, gradientStartY - row, ScreenSize.width, gradientStartY - row);
                }

                break;
            }
            break;
        case 4: // '\004'
            if(gradientHeight <= 0)
            {
                break;
            }
            for(int row = 0; row < gradientHeight; row++)
            {
                r = row << 3;

                if(r > 255) {
                	r = 255;
                }

                g.setColor(255, r, 0);
                g.drawLine(20, gradientStartY - row, ScreenSize.width, gradientStartY - row);
            }

            break;
        case 5: // '\005'
            if(gradientHeight > 0)
            {
                for(int row = 0; row < gradientHeight; row++)
                {
                    r = row * 12;

                    if(r > 255) {
                    	r = 255;
                    }

                    inverse = 255 - r;
                    g.setColor(inverse, inverse, r);
                    g.drawLine(20, gradientStartY - row, ScreenSize.width, gradientStartY - row);
                }

            }
            break;
        case 6: // '\006'
            if(gradientHeight > 0)
            {
                for(int row = 0; row < gradientHeight; row++)
                {
                    r = row * 11;

                    if(r > 255) {
                    	r = 255;
                	}

                    g.setColor(255, 255 - r, 0);
                    g.drawLine(20, gradientStartY - row, ScreenSize.width, gradientStartY - row);
                }

            }
            break;
        case 7: // '\007'
            if(gradientHeight > 0)
            {
                for(int row = 0; row < gradientHeight; row++)
                {
                    r = row * 10;

                    if(r > 255) {
                    	r = 255;
                	}

                    inverse = 255 - r;
                    g.setColor(inverse, inverse, r);
                    g.drawLine(20, gradientStartY - row, ScreenSize.width, gradientStartY - row);
                }

            }
            break;
        case 8: // '\b'
            if(gradientHeight > 0)
            {
                for(int row = 0; row < gradientHeight; row++)
                {
                    r = row * 9;

                    if(r > 255) {
                    	r = 255;
                	}

                    g.setColor(255, 255 - r, 255);
                    g.drawLine(20, gradientStartY - row, ScreenSize.width, gradientStartY - row);
                }

            }
            break;
        case 9: // '\t'
            if(gradientHeight <= 0)
            {
                break;
            }
            for(int row = 0; row < gradientHeight; row++)
            {
                r = row << 3;

                if(r > 255) {
                	r = 255;
                }
                g.setColor(255, 255 - r, 0);
                g.drawLine(20, gradientStartY - row, ScreenSize.width, gradientStartY - row);
            }

            break;
        }

        // Style 0 draws nothing; a style outside 1 to 9 gets no band but still gets its title.
        if(gradientStyle != 0)
        {
            g.setColor(Colors.WHITE);
            String gradientTitle = gradientLabel;
            String titleText = "";
            int charIndex = 0;
            // the title is the text before the first comma
            if(gradientTitle.charAt(charIndex) != ',') {
                // The scan runs until it finds a comma, so gradientLabel must contain one; a
                // leading comma leaves the title empty.
                do
                {
                    titleText = titleText + gradientTitle.charAt(charIndex);
                } while(gradientTitle.charAt(++charIndex) != ',');
            }

            // The title sits on the top edge of the band, at x 20.
            g.drawString(titleText, 20, gradientStartY - gradientHeight, 20);
        }
        ListCanvas.checkSettings(state);
    }

    private void showMessage(String message, String title) {
        // Prefixes a tab, copies the text into the shared Resources.source and ends it with a
        // form-feed character (12) as terminator. The buffer must be longer than the message plus
        // two characters.
        int length = (message = "" + (char)9 + message).length();
        message.getChars(0, length, Resources.source, 0);
        char[] charBuffer = Resources.source;
        charBuffer[length] = (char)12;
        (new TextPageCanvas(midlet, this, Colors.BLACK, title)).show();
    }

    /**
     * Brings this canvas back to the screen and sets inverted, so the next paint redraws the whole
     * editor before handling anything else.
     */
    public final void activate() {
        Display.getDisplay(midlet).setCurrent(this);
        state.inverted = true;
        repaint();
    }

    /**
     * Runs the menu row chosen in ListPanel: 0 validates the entries and plots, 1 shows the
     * summary text, 2 opens the indicator picker, and 3 stops both timers and returns to the
     * owner. ListPanel.enabled and the editor's pendingAction are cleared first, so the choice is
     * not acted on again by a later paint.
     */
    private void processState(Graphics g) {
        ListPanel.enabled = false;
        state.pendingAction = false;

        switch(ListPanel.selectedIndex) {
            case 0:
            	// Every setting is first set to -1, so after a rejected entry the fields hold -1
            	// rather than their old values.
            	pHMin = -1D;
	            pHMax = -1D;
	            vMax = -1D;
	            vTitrant = -1D;
	            mTitrant = -1D;
	            vSolution = -1D;
	            mSolution = -1D;
	            double[] variables = new double[state.scrollPos + 1];

                if(1 <= state.scrollPos) {
	            	variables[1] = -1D;
	                for(int i = 2; i <= state.scrollPos; i++) {
	                	variables[i] = -1D;
	                }
             	}

                inputError = false;

                if(1 <= state.scrollPos - 2) {
	                try {
	                    // Parsing stops at the first unreadable line; later slots keep -1, and the
	                    // error is shown once.
	                    for(int i = 1; i <= state.scrollPos - 2; i++) {
	                    	variables[i] = (new Double(Double.parseDouble(state.getLineText(i)))).doubleValue();
	                    }
	                } catch(NumberFormatException numberformatexception) {
	                	inputError = true;
	                }
                }

                if(1 <= state.scrollPos - 2) {
	                if(variables[1] < 0.0D) {
	                	inputError = true;
	                }

	                // Negative values are rejected here, so the later pH check only needs an upper
	                // bound.
	                for(int i = 2; i <= state.scrollPos - 2; i++) {
	                    if(variables[i] < 0.0D) {
	                    	inputError = true;
	                    }
	                }
                }

                if(inputError) {
                	showMessage("Error in one or more entries", Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
                } else {
                	// inputError stays true unless every range check below passes.
                	inputError = true;
	                double minPh = variables[1];
	                double maxPh = variables[2];

	                if(!(minPh > 14D) && !(maxPh > 14D)) {
	                    // Example: pHmin 4 and pHmax 8 differ by 4 and are rejected; the defaults
	                    // 1 and 13 pass.
	                    if(!(maxPh - minPh < 5D)) {
			                double maxVolume = variables[3];

			                if(!(maxVolume > 100D) && !(maxVolume < 1.0D)) {
			                    double titrantVolume = variables[4];

			                    if(!(titrantVolume > 100D) && !(titrantVolume < 1.0D)) {
				                    double mTit = variables[5];
				                    double mSol = variables[7];

			                        // Molarities have only an upper bound, so zero passes.
			                        if(!(mTit > 5D) && !(mSol > 5D)) {
			                            double vSol = variables[6];

			                            if(!(vSol > 100D) && !(vSol < 1.0D)) {
			                            	inputError = false;
					                        pHMin = minPh;
					                        pHMax = maxPh;
					                        vMax = maxVolume;
					                        vTitrant = titrantVolume;
					                        mTitrant = mTit;
					                        vSolution = vSol;
					                        mSolution = mSol;
						              		// After the range checks pass, the pK lines are parsed
						              		// last; their errors also set inputError and stop the
						              		// plot.
						              		parseConstants(state.getLineText(8), 1);
						            		parseConstants(state.getLineText(9), 2);
			                            } else {
			                            	showMessage("Volumes must be within the 1-100 (mL) range", Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
			                            }
		                        	} else {
		                        		showMessage("Molarities cannot exceed 5 (M)", Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
			                        }
		                        } else {
		                        	showMessage("Volumes must be within the 1-100 (mL) range", Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
			                    }
			                } else {
			                	showMessage("Vmax must be within the 1-100 (mL) range", Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
			                }
		                } else {
		                	showMessage("pHmax must be at least 5 pH units higher than pHmin", Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
	                	}
	                } else {
	                	showMessage("Acceptable pH values must be within the 0-14 range", Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
	                }
              	}

                // No plot after an error page: the -1 markers would divide by zero (an indicator
                // band then draws for ever) and the plot would keep the editor closed behind it.
                // A pK list does not parse as the example's single value, so it counts as not the
                // example.
                boolean demo;
                try {
                    demo = GameBootstrap.isLicenseInvalid(8, state) || GameBootstrap.isLicenseInvalid(9, state);
                } catch(NumberFormatException numberformatexception) {
                    demo = true;
                }
                // A demo page replaces the plot even when the entries are valid.
                if(demo) {
                    showMessage(DemoMessages.getDemoMessage(), Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
                }
                else if(!inputError) {
                    // The order matters. drawAxes clears the screen and sets the scales that
                    // drawGradient and drawCurve read, and computeCurve fills curve before
                    // drawCurve uses it. The band is drawn before the curve so the curve stays on
                    // top.
                    drawAxes(g);
                    computeCurve();
		            TextRenderer.drawHeaderText(g, "", SeldeNor.Resources.backLabel[SeldeNor.MathsCanvas.selectedIndex], ScreenSize.height - BaseCanvas.smallFont.getHeight());
                    drawGradient(g);
                    drawCurve(g);
		            state.dialogOpen = true;
                    AppFlags.drawIfSized(g, state);
		        }
		        break;

		    case 1:
		        showMessage(TitrationStrings.titrationSummary, Resources.menuItems[SeldeNor.MathsCanvas.selectedIndex]);
		        break;

		    case 2:
		    	// The picker's static options and title are set before it is constructed.
		    	IonPickerCanvas.options = TitrationStrings.indicatorDescriptions;
		    	IonPickerCanvas.title = TitrationStrings.pHIndicator[SeldeNor.MathsCanvas.selectedIndex];
			    new IonPickerCanvas(this, midlet);
    			break;

		    case 3:
		        // Both timers are cancelled so they stop scheduling work for this canvas once the
		        // owner screen is shown.
		        if(repaintTimer != null) {
		        	repaintTimer.cancel();
		        }

		        if(keyTimer != null) {
		        	keyTimer.cancel();
		        }

		        owner.show();
		        break;
		    }
    }

    /**
     * Takes the same steps as activate; both force a full redraw on the next paint.
     */
    public final void reactivate() {
        Display.getDisplay(midlet).setCurrent(this);
        state.inverted = true;
        repaint();
    }

    /**
     * Handles one pending event per call, checked in a fixed priority: full redraw, held key,
     * pointer release, key press, pointer press, first-run setup, and otherwise only the cursor,
     * which is what the 500 ms timer's repaints reach. Each flag is cleared by its branch here,
     * except keyHeld, which the release handlers clear.
     */
    public final void paint(Graphics g) {
        if(state.inverted) {
        	state.restoreCursor();
        	state.inverted = false;
        	state.redraw(g);
        } else if(state.keyHeld) {
        	// While a key is held, handleKeyPress runs on every repaint; EditorScreen.skipRender
        	// can suppress the cursor drawing.
        	state.handleKeyPress(g);
            if(!EditorScreen.skipRender) {
            	state.drawCursor(g);
            }
        } else if(state.ready3) {
        	state.ready3 = false;
            // After a pointer release the screen is redrawn only when the editor has asked for it.
            if(state.repaintPending) {
            	state.repaintPending = false;
            	state.drawScreen(g);
            }
        } else if(state.enabled) {
            state.enabled = false;
            state.handleKeyPress(g);
            // A key or tap that completes a menu choice sets pendingAction, which is turned into a
            // processState call here.
            if(state.pendingAction) {
            	processState(g);
            }
        } else if(state.dirty3) {
        	state.dirty3 = false;
            state.pointerPressed(g);
            if(state.pendingAction) {
            	processState(g);
            }
        } else if(firstRun) {
	        // Draws the boxes for the starting rows, which also sets kaCount and kbCount from the
	        // tables.
	        drawEquilibrium(g, 1);
	        drawEquilibrium(g, 2);
	        firstRun = false;
		    // Nine editor lines, seven numbers and two pK lists; values and labels are given in
		    // the order processState reads them.
		    state.scrollPos = 9;
			String charSet[] = {
				"1.0", "13", "20", "20", 
				"0.10000000000000001", "50", "0.01", "4.744", "4.744"
		    };

		    // The two pK lines start at 4.744, which parseConstants later reads as a single value
		    // each.
		    state.packLines(state.scrollPos, charSet);
			String s1[] = {
				"pHmin: ", "pHmax: ", "Vmax(ml): ", "Vtit(ml): ", "Mtit(mol/l): ", "Vsol(ml): ", "Msol(mol/l): ", "pKa's: ", "pKb's: "
		    };

		    state.setLines(s1);
			// Fifteen keypad entries, all enabled: digits, the decimal point, cursor moves, delete
			// and the ';' separator that parseConstants accepts.
			String s2[] = {
				"0", "1", "2", "3", "4", "5", "6", "7", "8", 
				"9", ".", "Left", "Right", "Del", ";"
		    };

			boolean flag[] = {
				true, true, true, true, true, true, true, true, true, true, 
				true, true, true, true, true
		    };

		    state.flags = flag;
		    state.options = s2;
			state.initLayout(g, 5, 3);

			// Four menu rows, in the order of processState's cases, times six columns, one per
			// interface language selected by SeldeNor.MathsCanvas.selectedIndex.
			ListPanel.rows = new String[4][6];
	        ListPanel.rows[0][0] = Resources.calculateLabel[0];
	        ListPanel.rows[1][0] = Resources.menuItems[0];
	        ListPanel.rows[2][0] = TitrationStrings.pHIndicator[0];
	        ListPanel.rows[3][0] = "Back to menu";
	        ListPanel.rows[0][1] = Resources.calculateLabel[1];
	        ListPanel.rows[1][1] = Resources.menuItems[1];
	        ListPanel.rows[2][1] = TitrationStrings.pHIndicator[1];
	        ListPanel.rows[3][1] = "Menu principal";
	        ListPanel.rows[0][2] = Resources.calculateLabel[2];
	        ListPanel.rows[1][2] = Resources.menuItems[2];
	        ListPanel.rows[2][2] = TitrationStrings.pHIndicator[2];
	        ListPanel.rows[3][2] = "Zur\u00fcck zum men\u00fc";
	        ListPanel.rows[0][3] = Resources.calculateLabel[3];
	        ListPanel.rows[1][3] = Resources.menuItems[3];
	        ListPanel.rows[2][3] = TitrationStrings.pHIndicator[3];
	        ListPanel.rows[3][3] = "Di nuovo al menu";
	        ListPanel.rows[0][4] = Resources.calculateLabel[4];
	        ListPanel.rows[1][4] = Resources.menuItems[4];
	        ListPanel.rows[2][4] = TitrationStrings.pHIndicator[4];
	        ListPanel.rows[3][4] = "Atr\u00e1s a men\u00fa";
	        ListPanel.rows[0][5] = Resources.calculateLabel[5];
	        ListPanel.rows[1][5] = Resources.menuItems[5];
	        ListPanel.rows[2][5] = TitrationStrings.pHIndicator[5];
	        ListPanel.rows[3][5] = "Atr\u00e1s a card\u00e1pio";
	    } else {
        	state.drawCursor(g);
	    }
	}

    /**
     * Records the key, resets the idle count and hands the key to paint through state.enabled. Any
     * running repeat timer is cancelled first, so at most one TickTask runs; soft keys and up/down
     * start a new one at a 100 ms period.
     */
    protected final synchronized void keyPressed(int i) {
        state.idleTicks = 0;
        if(keyTimer != null)
        	keyTimer.cancel();
        state.keyCode = i;

        if(i == keys.leftSoftKey || i == keys.rightSoftKey || i == keys.upKey || i == keys.downKey) {
        	keyTimer = new Timer();
            keyTimer.scheduleAtFixedRate(new TickTask(this), 100L, 100L);
        } else {
        // When Enter acts as fire (Resources.keypadOn), key code 13 is remapped to the fire key.
        if(i == 13 && Resources.keypadOn) {
        	state.keyCode = keys.clearKey;
        	}
		}
        state.enabled = true;
        repaint();
	}

    /**
     * Stops key repeat, clears keyHeld and sets idleTicks to 20; no repaint is requested here.
     */
    protected final synchronized void keyReleased(int i) {
        state.keyCode = i;
        state.idleTicks = 20;
        if(keyTimer != null)
        keyTimer.cancel();
        state.keyHeld = false;
	}

    /**
     * Stores the touch point and sets dirty3, which paint passes on to state.pointerPressed.
     */
    protected final synchronized void pointerPressed(int touchX, int touchY) {
    	state.touchX = touchX;
    	state.touchY = touchY;
    	state.idleTicks = 0;
        if(keyTimer != null)
        	keyTimer.cancel();
        state.dirty3 = true;
        repaint();
    }

    /**
     * Sets ready3 so the next paint calls drawScreen if the editor has a repaint pending; the
     * release point replaces the press point.
     */
    protected final synchronized void pointerReleased(int touchX, int touchY) {
       	state.ready3 = true;
        state.keyHeld = false;
        state.idleTicks = 20;
        if(keyTimer != null)
        	keyTimer.cancel();
        state.touchX = touchX;
        state.touchY = touchY;
        repaint();
    }

	/**
	 * Drags are ignored.
	 */
	protected final synchronized void pointerDragged(int i, int j) {}
}
