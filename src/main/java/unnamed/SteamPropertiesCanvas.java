/*
 * Runs a full-screen steam and water property calculator. The user types pressure and a second
 * property into an EditorScreen, then picks a mode from ListPanel; a Solver computes the state,
 * and the result page is built as text and shown in a TextPageCanvas. Input callbacks only set
 * flags on screenState and call repaint, and paint then does the input work with its Graphics. A
 * 500 ms refreshTimer task runs from construction, and a 100 ms repeat timer runs while a soft or
 * arrow key is held; the back row cancels both. Labels come from six-language arrays indexed by
 * MathsCanvas.selectedIndex.
 */
package unnamed;

import SeldeNor.DemoMessages;
import SeldeNor.FunctionTable;
import SeldeNor.MathsCanvas;
import SeldeNor.Resources;
import SeldeNor.TextInputMIDlet;
import SeldeNor.TextPageCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class SteamPropertiesCanvas extends Canvas {
	private String labelCp;
	private String labelDensity;
	private String labelHfg;
	private String labelHf;
	private String labelHg;
	private String labelEnthalpy;
	private String labelSaturatedPressure;
	private String labelPressure;
	private String labelSfg;
	private String labelSf;
	private String labelSg;
	private String labelEntropy;
	private String labelSaturatedTemperature;
	private String labelTemperature;
	private String labelUfg;
	private String labelUf;
	private String labelUg;
	private String labelInternalEnergy;
	private String labelVfg;
	private String labelVf;
	private String labelVg;
	private String labelSpecificVolume;
	/**
	 * Switched to metric units in the constructor. The three read methods write input into it, and
	 * buildResultText reads its getters back.
	 */
	private Solver steamCalculator = new Solver();
	
	/**
	 * Each label array has six entries, one per language, and is indexed by
	 * MathsCanvas.selectedIndex, so an index outside 0..5 throws ArrayIndexOutOfBoundsException.
	 */
	private String[] subcooledLabels = new String[]{"--Subcooled--", "--Sous refroidie--", "--Unter abgekühlt--", "--Sotto raffreddata--", "--Bajo enfriada--", "--Debaixo de esfriou--"};
	private String[] superheatedLabels = new String[]{"--Superheated--", "--Surchauffé--", "--Superheated--", "--Superheated--", "--Superheated--", "--Superheated--"};
	private String[] pressureLabels = new String[]{"Pressure", "Pression", "Druck", "Pressione", "Presión", "Pressão"};
	private String[] enthalpyLabels = new String[]{"Enthalpy", "Enthalpie", "Enthalpie", "Entalpia", "Entalpía", "Entalpia"};
	private String[] entropyLabels = new String[]{"Entropy", "Entropie", "Entropie", "Entropia", "Entropia", "Entropia"};
	private String[] densityLabels = new String[]{"Density", "Densité", "Dichte", "Densità", "Densidad", "Densidade"};
	private String[] saturatedLabels = new String[]{"--Saturated--", "--Saturée--", "--Gesättigter--", "--Satura--", "--Saturada--", "--Saturada--"};
	private String[] saturatedPressureLabels = new String[]{"Saturated Pressure", "Pression Saturée", "Gesättigter Druck", "Pressione Satura", "Presión Saturada", "Pressão saturada"};
	private String[] temperatureLabels = new String[]{"Temprature", "Température", "Temperatur", "Temperatura", "Temperatura", "Temperatura"};
	private String[] saturatedTemperatureLabels = new String[]{"Saturated Temperature", "Température Saturée", "Gesättigter Temperatur", "Temperatura Satura", "Temperatura Saturada", "Temperatura Saturada"};
	private String[] internalEnergyLabels = new String[]{"Internal Energy", "Energie Interne", "Interne Energie", "Energia Interna", "Energía Interna", "Energia interna"};
	/**
	 * Stays true until the first paint that reaches the setup branch; that paint fills the editor
	 * and the mode menu, then clears it.
	 */
	private boolean needsSetup = true;
	private DeviceProfile keyMap;
	private Timer keyRepeatTimer;
	private Timer refreshTimer;
	private MathsCanvas owner;
	private TextInputMIDlet midlet;
	/**
	 * State shared between the input callbacks and paint. Callbacks set inverted, keyHeld, ready3,
	 * enabled or dirty3, and paint consumes them in a fixed priority order.
	 */
	EditorScreen screenState = new EditorScreen();

	/**
	 * Builds the result-row labels in the current language, then makes this canvas current and
	 * starts the refresh timer. Trailing spaces pad each label so values follow after a gap; for
	 * example, "Pressure" gets ten spaces before the number.
	 */
	public SteamPropertiesCanvas(MathsCanvas owner, TextInputMIDlet main_MIDLet) {
		labelCp = new String((new StringBuffer()).append(Resources.specificHeatLabels[MathsCanvas.selectedIndex]).append(" (Cp)").toString());
		labelDensity = new String((new StringBuffer()).append(densityLabels[MathsCanvas.selectedIndex]).append("           ").toString());
		labelHfg = new String("  hfg             ");
		labelHf = new String("  hf              ");
		labelHg = new String("  hg              ");
		labelEnthalpy = new String((new StringBuffer()).append(enthalpyLabels[MathsCanvas.selectedIndex]).append("          ").toString());
		new String("Moisture          ");
    labelSaturatedPressure = new String((new StringBuffer()).append(saturatedPressureLabels[MathsCanvas.selectedIndex]).append("     ").toString());
		labelPressure = new String((new StringBuffer()).append(pressureLabels[MathsCanvas.selectedIndex]).append("          ").toString());
		labelSfg = new String("  sfg             ");
		labelSf = new String("  sf              ");
		labelSg = new String("  sg              ");
		labelEntropy = new String((new StringBuffer()).append(entropyLabels[MathsCanvas.selectedIndex]).append("           ").toString());
		labelSaturatedTemperature = new String((new StringBuffer()).append(saturatedTemperatureLabels[MathsCanvas.selectedIndex]).append("  ").toString());
		labelTemperature = new String((new StringBuffer()).append(temperatureLabels[MathsCanvas.selectedIndex]).append("       ").toString());
		labelUfg = new String("  ufg             ");
		labelUf = new String("  uf              ");
		labelUg = new String("  ug              ");
		labelInternalEnergy = new String((new StringBuffer()).append(internalEnergyLabels[MathsCanvas.selectedIndex]).append("   ").toString());
		labelVfg = new String("  vfg             ");
		labelVf = new String("  vf              ");
		labelVg = new String("  vg              ");
		labelSpecificVolume = new String((new StringBuffer()).append(Resources.specificVolumeLabels[MathsCanvas.selectedIndex]).append("   ").toString());
		new String("Quality           ");
		keyMap = MathsCanvas.keys;
		this.owner = owner;
		midlet = main_MIDLet;
		setFullScreenMode(true);
		Display.getDisplay(main_MIDLet).setCurrent(this);
		refreshTimer = new Timer();
		// First run after 500 ms, then every 500 ms; it is cancelled only in handleCommand case 3.
		refreshTimer.scheduleAtFixedRate(new RepaintTask9(this), 500L, 500L);
		SteamPropertiesCanvas self = this;
		// Metric units are set before the first paint, matching the kPa, C and kJ/kg captions that
		// paint builds.
		self.steamCalculator.applyMetricUnits();
		self.repaint();
	}
	
	private boolean readPressureEnthalpy()
	{
		try
		{
			// isNumber catches the parse failure so the named-field message appears; the value is
			// then parsed a second time for real.
			if(!isNumber(screenState.getLineText(1)))
			{
				showMessage("Error in Pressure Value", Resources.errorTitles[MathsCanvas.selectedIndex]);
				return false;
			}
			Double double1 = new Double(Double.parseDouble(screenState.getLineText(1)));
			if(!isNumber(screenState.getLineText(3)))
			{
				showMessage("Error in Enthalpy Value", Resources.errorTitles[MathsCanvas.selectedIndex]);
				return false;
			}
			Double double2 = new Double(Double.parseDouble(screenState.getLineText(3)));
			steamCalculator.updateFromEnthalpy(double1.doubleValue(), double2.doubleValue());
		}
		catch(Exception exception)
		{
			showMessage((new StringBuffer(exception.getMessage())).append("\n").toString(), Resources.errorTitles[MathsCanvas.selectedIndex]);
			return false;
		}
		// Reached only after a successful update, so refused input never runs the volume check.
		VolumeChangeHandler.checkVolumeChanged(screenState);
		return true;
	}

	private boolean readPressureEntropy() 
	{
		try
		{
			if(!isNumber(screenState.getLineText(1)))
			{
				showMessage("Error in Pressure Value", Resources.errorTitles[MathsCanvas.selectedIndex]);
				return false;
			}
			Double double1 = new Double(Double.parseDouble(screenState.getLineText(1)));
			if(!isNumber(screenState.getLineText(4)))
			{
				showMessage("Error in Entropy Value", Resources.errorTitles[MathsCanvas.selectedIndex]);
				return false;
			}
			Double double2 = new Double(Double.parseDouble(screenState.getLineText(4)));
			steamCalculator.updateFromEntropy(double1.doubleValue(), double2.doubleValue());
		}
		catch(Exception exception)
		{
			showMessage((new StringBuffer(exception.getMessage())).append("\n").toString(), Resources.errorTitles[MathsCanvas.selectedIndex]);
			return false;
		}
		VolumeChangeHandler.checkVolumeChanged(screenState);
		return true;
	}

	/**
	 * True when Double.parseDouble accepts s. Empty text, null or letters give false, while " 5 "
	 * or "1e3" pass, because parseDouble trims whitespace and accepts exponents.
	 */
	private static boolean isNumber(String s)
	{
		try
		{
			Double.parseDouble(s);
			return true;
		}
		catch(Exception exception)
		{
			return false;
		}
	}

	private boolean readPressureTemperature()
	{
		try
		{
			if(!isNumber(screenState.getLineText(1)))
			{
				showMessage("Error in Pressure Value", Resources.errorTitles[MathsCanvas.selectedIndex]);
				return false;
			}
			Double double1 = new Double(Double.parseDouble(screenState.getLineText(1)));
			if(!isNumber(screenState.getLineText(2)))
			{
				showMessage("Error in Temprature Value", Resources.errorTitles[MathsCanvas.selectedIndex]);
				return false;
			}
			Double double2 = new Double(Double.parseDouble(screenState.getLineText(2)));
			steamCalculator.updateFromTemperature(double1.doubleValue(), double2.doubleValue());
		}
		catch(Exception exception)
		{
			showMessage((new StringBuffer(exception.getMessage())).append("\n").toString(), Resources.errorTitles[MathsCanvas.selectedIndex]);
			return false;
		}
		VolumeChangeHandler.checkVolumeChanged(screenState);
		return true;
	}
	
	/**
	 * A true result from checkFirst means the input is refused and the demo message is shown
	 * instead of running the calculation.
	 */
	private boolean validatePressureEnthalpy()
	{
		// Throwable is caught, so errors as well as exceptions from the check or the read become a
		// message page instead of escaping paint; when the message is null, toString is shown.
		try
		{
			if(FunctionTable.checkFirst(1, screenState))
			{
				showMessage(DemoMessages.getDemoMessage(), Resources.errorTitles[MathsCanvas.selectedIndex]);
				return false;
			}
			if(!readPressureEnthalpy())
				return false;
		}
		catch(Throwable throwable)
		{
			showMessage((new StringBuffer(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString())).toString(), Resources.errorTitles[MathsCanvas.selectedIndex]);
			return false;
		}
		return true;
	}

	/**
	 * Same gate as validatePressureEnthalpy, followed by readPressureEntropy.
	 */
	private boolean validatePressureEntropy()
	{
		try
		{
			if(FunctionTable.checkFirst(1, screenState))
			{
				showMessage(DemoMessages.getDemoMessage(), Resources.errorTitles[MathsCanvas.selectedIndex]);
				return false;
			}
			if(!readPressureEntropy())
				return false;
		}
		catch(Throwable throwable)
		{
			showMessage((new StringBuffer(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString())).toString(), Resources.errorTitles[MathsCanvas.selectedIndex]);
			return false;
		}
		return true;
	}

	private boolean validatePressureTemperature(Graphics graphics)
	{
		try
		{
			// The || short-circuits, so checkSecond runs only when checkFirst returns false.
			if(FunctionTable.checkFirst(1, screenState) || FunctionTable.checkSecond(2, screenState))
			{
				showMessage(DemoMessages.getDemoMessage(), Resources.errorTitles[MathsCanvas.selectedIndex]);
				return false;
			}
			if(!readPressureTemperature())
				return false;
			ScreenRenderer.render(graphics, screenState);
		}
		catch(Throwable throwable)
		{
			showMessage((new StringBuffer(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString())).toString(), Resources.errorTitles[MathsCanvas.selectedIndex]);
			return false;
		}
		return true;
	}
	
	/**
	 * Rounds with roundToDigits(d, 3) before printing; Double.toString still uses exponent form
	 * for magnitudes below 1e-3 or at or above 1e7.
	 */
	private static String formatValue(double d)
	{
		return Double.toString(MathUtil.roundToDigits(d, 3));
	}

	/**
	 * Chooses one of two layouts from the solver flags. When neither isClamped nor isInterior
	 * holds, it builds a ten-row page headed subcooled or superheated according to isPositive.
	 * Otherwise it builds a nineteen-row page headed saturated when clamped, or mixture when not.
	 * Each row ends in a carriage return.
	 */
	private void buildResultText()
	{
		String s = "";
		String s1;
		if(!steamCalculator.isClamped() && !steamCalculator.isInterior())
		{
			if(!steamCalculator.isPositive())
				s1 = (new StringBuffer()).append("\r").append(subcooledLabels[MathsCanvas.selectedIndex]).append("\r").toString();
			else
				s1 = (new StringBuffer()).append("\r").append(superheatedLabels[MathsCanvas.selectedIndex]).append("\r").toString();
			String s2;
			// A limit of exactly zero leaves the saturated temperature row as a bare return, so
			// the page still has ten rows.
			if(steamCalculator.getLimit() != 0.0D)
				s2 = (new StringBuffer(labelSaturatedTemperature)).append(formatValue(steamCalculator.getLimit())).append(" ").append(steamCalculator.getUnitsLabel()).append("\r").toString();
			else
				s2 = "\r";
			String as[] = new String[10];
			as[0] = s1;
			as[1] = (new StringBuffer(labelPressure)).append(formatValue(steamCalculator.getPosition())).append(" ").append(steamCalculator.getLabelV()).append("\r").toString();
			as[2] = (new StringBuffer(labelTemperature)).append(formatValue(steamCalculator.getRatio())).append(" ").append(steamCalculator.getUnitsLabel()).append("\r").toString();
			as[3] = s2;
			as[4] = (new StringBuffer(labelEnthalpy)).append(formatValue(steamCalculator.getTargetY())).append(" ").append(steamCalculator.getLabelY()).append("\r").toString();
			as[5] = (new StringBuffer(labelInternalEnergy)).append(formatValue(steamCalculator.getCorrection())).append(" ").append(steamCalculator.getLabelW()).append("\r").toString();
			as[6] = (new StringBuffer(labelEntropy)).append(formatValue(steamCalculator.getValue())).append(" ").append(steamCalculator.getLabelZ()).append("\r").toString();
			as[7] = (new StringBuffer(labelSpecificVolume)).append(formatValue(steamCalculator.getScale())).append(" ").append(steamCalculator.getLabelT()).append("\r").toString();
			as[8] = (new StringBuffer(labelDensity)).append(formatValue(steamCalculator.getInverse())).append(" ").append(steamCalculator.getLabelX()).append("\r").toString();
			as[9] = (new StringBuffer(labelCp)).append(formatValue(steamCalculator.getDerivative())).append(" ").append(steamCalculator.getLabelU()).append("\r").toString();
			// Concatenates the rows in order. The length test always passes, since the array is
			// built with ten entries.
			int i = as.length;
			if(0 < i)
			{
				s += as[0];
				for(int k = 1; k < i; k++)
					s += as[k];

			}
		} else
		{
			if(steamCalculator.isClamped())
				s1 = (new StringBuffer()).append("\r").append(saturatedLabels[MathsCanvas.selectedIndex]).append("\r").toString();
			else
				s1 = (new StringBuffer()).append("\r--").append(Resources.mixtureLabels[MathsCanvas.selectedIndex]).append("--").append("\r").toString();
			String s4, s5, s6, 
				s3;
			// When isInterior holds, the totals for the four properties are printed. In the
			// clamped case those four rows show only their labels, while the f, fg and g rows are
			// filled in both cases.
			if(steamCalculator.isInterior())
			{
				s3 = (new StringBuffer(labelEnthalpy)).append(formatValue(steamCalculator.getTargetY())).append(" ").append(steamCalculator.getLabelY()).append("\r").toString();
				s4 = (new StringBuffer(labelInternalEnergy)).append(formatValue(steamCalculator.getCorrection())).append(" ").append(steamCalculator.getLabelW()).append("\r").toString();
				s5 = (new StringBuffer(labelEntropy)).append(formatValue(steamCalculator.getValue())).append(" ").append(steamCalculator.getLabelZ()).append("\r").toString();
				s6 = (new StringBuffer(labelSpecificVolume)).append(formatValue(steamCalculator.getScale())).append(" ").append(steamCalculator.getLabelT()).append("\r").toString();
			}else
			{
				s3 = (new StringBuffer(labelEnthalpy)).append("\r").toString();
				s5 = (new StringBuffer(labelEntropy)).append("\r").toString();
				s6 = (new StringBuffer(labelSpecificVolume)).append("\r").toString();
				s4 = (new StringBuffer(labelInternalEnergy)).append("\r").toString();
			}
			// Nineteen rows: the header, saturated pressure and temperature, then four groups of
			// total, f, fg and g rows for enthalpy, internal energy, entropy and specific volume
			// (1 + 2 + 16).
			String as1[] = new String[19];
			as1[0] = s1;
			as1[1] = (new StringBuffer(labelSaturatedPressure)).append(formatValue(steamCalculator.getBoundary())).append(" ").append(steamCalculator.getLabelV()).append("\r").toString();
			as1[2] = (new StringBuffer(labelSaturatedTemperature)).append(formatValue(steamCalculator.getLimit())).append(" ").append(steamCalculator.getUnitsLabel()).append("\r").toString();
			as1[3] = s3;
			as1[4] = (new StringBuffer(labelHf)).append(formatValue(steamCalculator.getAmplitude())).append(" ").append(steamCalculator.getLabelY()).append("\r").toString();
			as1[5] = (new StringBuffer(labelHfg)).append(formatValue(steamCalculator.getLowerTerm())).append(" ").append(steamCalculator.getLabelY()).append("\r").toString();
			as1[6] = (new StringBuffer(labelHg)).append(formatValue(steamCalculator.getSlope())).append(" ").append(steamCalculator.getLabelY()).append("\r").toString();
			as1[7] = s4;
			as1[8] = (new StringBuffer(labelUf)).append(formatValue(steamCalculator.getBaseTerm())).append(" ").append(steamCalculator.getLabelW()).append("\r").toString();
			as1[9] = (new StringBuffer(labelUfg)).append(formatValue(steamCalculator.getCrossTerm())).append(" ").append(steamCalculator.getLabelW()).append("\r").toString();
			as1[10] = (new StringBuffer(labelUg)).append(formatValue(steamCalculator.getSpanTerm())).append(" ").append(steamCalculator.getLabelW()).append("\r").toString();
			as1[11] = s5;
			as1[12] = (new StringBuffer(labelSf)).append(formatValue(steamCalculator.getLogTerm())).append(" ").append(steamCalculator.getLabelZ()).append("\r").toString();
			as1[13] = (new StringBuffer(labelSfg)).append(formatValue(steamCalculator.getLowerSlope())).append(" ").append(steamCalculator.getLabelZ()).append("\r").toString();
			as1[14] = (new StringBuffer(labelSg)).append(formatValue(steamCalculator.getUpperSlope())).append(" ").append(steamCalculator.getLabelZ()).append("\r").toString();
			as1[15] = s6;
			as1[16] = (new StringBuffer(labelVf)).append(formatValue(steamCalculator.getAltitude())).append(" ").append(steamCalculator.getLabelT()).append("\r").toString();
			as1[17] = (new StringBuffer(labelVfg)).append(formatValue(steamCalculator.getRateDelta())).append(" ").append(steamCalculator.getLabelT()).append("\r").toString();
			as1[18] = (new StringBuffer(labelVg)).append(formatValue(steamCalculator.getPartial())).append(" ").append(steamCalculator.getLabelT()).append("\r").toString();
			int j = as1.length;
			if(0 < j)
			{
				s += as1[0];
				for(int l = 1; l < j; l++)
					s += as1[l];

			}
		}
		// Shown under the result title in the selected language; the text overwrites the shared
		// page buffer.
		showMessage(s, Resources.resultTitles[MathsCanvas.selectedIndex]);
	}

	/**
	 * Copies the text into the shared Resources.source, then opens a TextPageCanvas titled s1
	 * that reads from that buffer.
	 */
	private void showMessage(String s, String s1)
	{
		// the shared page buffer holds the text tab-prefixed and form-feed-terminated
		StringBuffer stringbuffer = new StringBuffer("");
		String s2;
		// k is the prefixed length and becomes the terminator index, so Resources.source must hold
		// at least k + 1 chars. For example, "abc" becomes "\tabc" with k = 4, and '\f' is written
		// at index 4.
		int k = (s2 = stringbuffer.append('\t').append(s).toString()).length();
		s2.getChars(0, k, Resources.source, 0);
		char ac[] = Resources.source;
		ac[k] = '\f';
		TextPageCanvas textpagecanvas = new TextPageCanvas(midlet, this, Colors.BLACK, s1);
		textpagecanvas.show();
	}
	
	/**
	 * Makes this canvas current again and sets inverted, so the next paint restores the cursor and
	 * redraws the whole editor instead of only the cursor.
	 */
	public final void showScreen()
	{
		Display.getDisplay(midlet).setCurrent(this);
		screenState.inverted = true;
		repaint();
	}
	/**
	 * Runs the mode chosen in ListPanel. Rows 0 to 2 validate, compute and show results for P & T,
	 * P & H and P & S; row 3 stops both timers and returns to the owner. ListPanel.enabled and
	 * pendingAction are cleared first, so a single trigger runs the command once.
	 */
	private void handleCommand(Graphics g)
	{
		ListPanel.enabled = false;
		screenState.pendingAction = false;
		switch(ListPanel.selectedIndex)
		{
		case 0:
			if(validatePressureTemperature(g))
				buildResultText();
			break;

		case 1:
			if(validatePressureEnthalpy())
				buildResultText();
			break;

		case 2:
			if(validatePressureEntropy())
				buildResultText();
			break;

		case 3:
			SteamPropertiesCanvas self = this;
			// The timers are cancelled before leaving; otherwise they keep running their tasks
			// after this canvas is left.
			if(refreshTimer != null)
				refreshTimer.cancel();
			if(self.keyRepeatTimer != null)
				self.keyRepeatTimer.cancel();
			self.owner.show();
			break;
		}
	}
	/**
	 * Handles one pending state per call, in priority order: inverted full redraw, held key,
	 * pointer release, key press, pointer press, first-time setup, and otherwise a cursor redraw.
	 * Most flags are cleared before their work, but keyHeld is left set, so that branch runs on
	 * every paint until keyReleased or pointerReleased clears it.
	 */
	public final void paint(Graphics g)
	{
		if(screenState.inverted)
		{
			screenState.restoreCursor();
			screenState.inverted = false;
			screenState.redraw(g);
			return;
		}
		if(screenState.keyHeld)
		{
			screenState.handleKeyPress(g);
			if(!EditorScreen.skipRender)
				screenState.drawCursor(g);
			return;
		}
		if(screenState.ready3)
		{
			screenState.ready3 = false;
			// A pointer release redraws the screen only when repaintPending has been set;
			// otherwise it just clears ready3.
			if(screenState.repaintPending)
			{
				screenState.repaintPending = false;
				screenState.drawScreen(g);
			}
			return;
		}
		if(screenState.enabled)
		{
			screenState.enabled = false;
			screenState.handleKeyPress(g);
			// The key handling may set pendingAction, and then the chosen command runs within this
			// same paint, using its Graphics.
			if(screenState.pendingAction)
				handleCommand(g);
			return;
		}
		if(screenState.dirty3)
		{
			screenState.dirty3 = false;
			screenState.pointerPressed(g);
			if(screenState.pendingAction)
				handleCommand(g);
			return;
		}
		if(needsSetup)
		{
			needsSetup = false;
			// scrollPos 4 is used as the line argument to packLines and is set before the call.
			screenState.scrollPos = 4;
			EditorScreen editorscreen = screenState;

			// Starting field values are pressure 100 and temperature 120, with three blank
			// entries; in the captions these are kPa and C.
			String as2[] = new String[5];
			as2[0] = "100";
			as2[1] = "120";
			as2[2] = "";
			as2[3] = "";
			as2[4] = "";
			String as1[] = as2;
			editorscreen.packLines(editorscreen.scrollPos, as1);
			EditorScreen editorscreen1 = screenState;

			// The captions carry fixed metric units, which match applyMetricUnits in the
			// constructor.
			String as4[] = new String[4];
			as4[0] = (new StringBuffer()).append(pressureLabels[MathsCanvas.selectedIndex]).append("(kPa):").toString();
			as4[1] = (new StringBuffer()).append(temperatureLabels[MathsCanvas.selectedIndex]).append("(C):").toString();
			as4[2] = (new StringBuffer()).append(enthalpyLabels[MathsCanvas.selectedIndex]).append("(kJ/kg):").toString();
			as4[3] = (new StringBuffer()).append(entropyLabels[MathsCanvas.selectedIndex]).append("(kJ/kg/C): ").toString();
			String as3[] = as4;
			editorscreen1.setLines(as3);
			EditorScreen editorscreen2 = screenState;

			// Fifteen soft-keyboard options: digits, decimal point, cursor moves, delete and
			// separator. The flags array is built with the same fifteen positions, each set true.
			String as5[] = new String[15];
			as5[0] = "0";
			as5[1] = "1";
			as5[2] = "2";
			as5[3] = "3";
			as5[4] = "4";
			as5[5] = "5";
			as5[6] = "6";
			as5[7] = "7";
			as5[8] = "8";
			as5[9] = "9";
			as5[10] = ".";
			as5[11] = "Left";
			as5[12] = "Right";
			as5[13] = "Del";
			as5[14] = ";";
			String as6[] = as5;
			boolean aflag[] = new boolean[15];

			aflag[0] = true;
			aflag[1] = true;
			aflag[2] = true;
			aflag[3] = true;
			aflag[4] = true;
			aflag[5] = true;
			aflag[6] = true;
			aflag[7] = true;
			aflag[8] = true;
			aflag[9] = true;
			aflag[10] = true;
			aflag[11] = true;
			aflag[12] = true;
			aflag[13] = true;
			aflag[14] = true;
			boolean aflag1[] = aflag;
			editorscreen2.flags = aflag1;
			EditorScreen editorscreen3 = screenState;

			editorscreen3.options = as6;
			screenState.initLayout(g, 5, 3);
			// A 4-by-6 table in which the row is the mode and the column is the language. The row
			// order P & T, P & H, P & S, back matches the cases in handleCommand.
			ListPanel.rows = new String[4][6];
			ListPanel.rows[0][0] = (new StringBuffer()).append(Resources.menuTitlePrefixes[0]).append(" ").append(Resources.menuTitleNames[0]).append(" P & T").toString();
			ListPanel.rows[1][0] = (new StringBuffer()).append(Resources.menuTitlePrefixes[0]).append(" ").append(Resources.menuTitleNames[0]).append(" P & H").toString();
			ListPanel.rows[2][0] = (new StringBuffer()).append(Resources.menuTitlePrefixes[0]).append(" ").append(Resources.menuTitleNames[0]).append(" P & S").toString();
			ListPanel.rows[3][0] = "Back to menu";
			ListPanel.rows[0][1] = (new StringBuffer()).append(Resources.menuTitlePrefixes[1]).append(" ").append(Resources.menuTitleNames[1]).append(" P & T").toString();
			ListPanel.rows[1][1] = (new StringBuffer()).append(Resources.menuTitlePrefixes[1]).append(" ").append(Resources.menuTitleNames[1]).append(" P & H").toString();
			ListPanel.rows[2][1] = (new StringBuffer()).append(Resources.menuTitlePrefixes[1]).append(" ").append(Resources.menuTitleNames[1]).append(" P & S").toString();
			ListPanel.rows[3][1] = "Menu principal";
			ListPanel.rows[0][2] = (new StringBuffer()).append(Resources.menuTitlePrefixes[2]).append(" ").append(Resources.menuTitleNames[2]).append(" P & T").toString();
			ListPanel.rows[1][2] = (new StringBuffer()).append(Resources.menuTitlePrefixes[2]).append(" ").append(Resources.menuTitleNames[2]).append(" P & H").toString();
			ListPanel.rows[2][2] = (new StringBuffer()).append(Resources.menuTitlePrefixes[2]).append(" ").append(Resources.menuTitleNames[2]).append(" P & S").toString();
			ListPanel.rows[3][2] = "Zurück zum menü";
			ListPanel.rows[0][3] = (new StringBuffer()).append(Resources.menuTitlePrefixes[3]).append(" ").append(Resources.menuTitleNames[3]).append(" P & T").toString();
			ListPanel.rows[1][3] = (new StringBuffer()).append(Resources.menuTitlePrefixes[3]).append(" ").append(Resources.menuTitleNames[3]).append(" P & H").toString();
			ListPanel.rows[2][3] = (new StringBuffer()).append(Resources.menuTitlePrefixes[3]).append(" ").append(Resources.menuTitleNames[3]).append(" P & S").toString();
			ListPanel.rows[3][3] = "Di nuovo al menu";
			ListPanel.rows[0][4] = (new StringBuffer()).append(Resources.menuTitlePrefixes[4]).append(" ").append(Resources.menuTitleNames[4]).append(" P & T").toString();
			ListPanel.rows[1][4] = (new StringBuffer()).append(Resources.menuTitlePrefixes[4]).append(" ").append(Resources.menuTitleNames[4]).append(" P & H").toString();
			ListPanel.rows[2][4] = (new StringBuffer()).append(Resources.menuTitlePrefixes[4]).append(" ").append(Resources.menuTitleNames[4]).append(" P & S").toString();
			ListPanel.rows[3][4] = "Atrás a menú";
			ListPanel.rows[0][5] = (new StringBuffer()).append(Resources.menuTitlePrefixes[5]).append(" ").append(Resources.menuTitleNames[5]).append(" P & T").toString();
			ListPanel.rows[1][5] = (new StringBuffer()).append(Resources.menuTitlePrefixes[5]).append(" ").append(Resources.menuTitleNames[5]).append(" P & H").toString();
			ListPanel.rows[2][5] = (new StringBuffer()).append(Resources.menuTitlePrefixes[5]).append(" ").append(Resources.menuTitleNames[5]).append(" P & S").toString();
			ListPanel.rows[3][5] = "Atrás a cardápio";
			return;
		} else
		{
			screenState.drawCursor(g);
			return;
		}
	}
	/**
	 * Resets idleTicks, stops any repeat timer, records the key and sets enabled so the next paint
	 * handles it. Soft and arrow keys start a 100 ms repeat timer; key code 13 is remapped to the
	 * clear key when Resources.keypadOn is set.
	 */
	protected final synchronized  void keyPressed(int keyCode)
	{
		screenState.idleTicks = 0;
		if(keyRepeatTimer != null)
			keyRepeatTimer.cancel();
		screenState.keyCode = keyCode;
		if(keyCode == keyMap.leftSoftKey || keyCode == keyMap.rightSoftKey || keyCode == keyMap.upKey || keyCode == keyMap.downKey)
		{
			SteamPropertiesCanvas self = this;
			// The synchronized method already holds this lock, so this block only re-enters it.
			synchronized(this)
			{
				self.keyRepeatTimer = new Timer();
				self.keyRepeatTimer.scheduleAtFixedRate(new BoardTickTask(self), 100L, 100L);
			}
		} else
		if(keyCode == 13 && Resources.keypadOn)
		{
			screenState.keyCode = keyMap.clearKey;
		}
		screenState.enabled = true;
		repaint();
	}
	/**
	 * Sets idleTicks to 20 rather than 0 and clears keyHeld, ending the held-key branch in paint.
	 * No repaint is requested here.
	 */
	protected final synchronized void keyReleased(int i)
	{
		screenState.keyCode = i;
		screenState.idleTicks = 20;
		if(keyRepeatTimer != null)
		{
			keyRepeatTimer.cancel();
		}
		screenState.keyHeld = false;
	}

	/**
	 * Records the touch point and sets dirty3, so the next paint passes it to
	 * screenState.pointerPressed, which may in turn trigger a command.
	 */
	protected final synchronized void pointerPressed(int x,int y)
	{
		screenState.touchX = x;
		screenState.touchY = y;
		screenState.idleTicks = 0;
		if(keyRepeatTimer != null)
			keyRepeatTimer.cancel();
		screenState.dirty3 = true;
		repaint();
	}
	/**
	 * Sets ready3 and clears keyHeld; paint checks ready3 ahead of the key-press and touch flags.
	 */
	protected final synchronized void pointerReleased(int x, int y)
	{
		screenState.ready3 = true;
		screenState.keyHeld = false;
		screenState.idleTicks = 20;
		if(keyRepeatTimer != null)
			keyRepeatTimer.cancel();
		screenState.touchX = x;
		screenState.touchY = y;
		repaint();
	}
	/**
	 * Drag events are ignored.
	 */
	protected final synchronized void pointerDragged(int x, int y)
	{
	}
}
