/*
 * Full-screen canvas that takes altitude, speed and length as metric text inputs and computes
 * standard-atmosphere and compressible-flow properties from them. It shows the results, including
 * Mach number, total pressure and temperature, viscosities and Reynolds number, as a text page.
 * Key and pointer callbacks only set flags on the shared EditorScreen and request a repaint; paint
 * then acts on the first raised flag, so editing and calculation run inside paint. drawResults
 * runs when the editor raises pendingAction, and either computes and shows results or cancels both
 * timers and returns to the controller.
 */
package unnamed;

import SeldeNor.DemoMessages;
import SeldeNor.MathsCanvas;
import SeldeNor.Resources;
import SeldeNor.TextInputMIDlet;
import SeldeNor.TextPageCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class CompressibleFlowCanvas extends Canvas {

	/**
	 * Working values in imperial units once drawResults converts the inputs: altitude and chord in
	 * ft, velocity and soundSpeed in mph, temperature in R and pressure in psf. Each calculation
	 * overwrites them.
	 */
	private double gamma, altitude, temperature, pressure, velocity,
			chordLength, totalTemperature, totalPressure, viscosity,
			kinematicViscosity, reynolds, gasConstant, density, soundSpeed,
			mach;

	/**
	 * unitSystem 1 selects metric output strings, and it is the only value for which drawResults
	 * appends result lines to the label.
	 */
	private int unitSystem, stage, step;

	private MathsCanvas controller;

	private TextInputMIDlet midlet;

	EditorScreen inputModel;

	private Timer refreshTimer;

	private Timer keyRepeatTimer;

	/**
	 * Stays true until the first paint that finds no other editor flag raised; that paint builds
	 * the input lines, keypad and menu rows.
	 */
	private boolean initPending;

	private DeviceProfile keys;

	public CompressibleFlowCanvas(MathsCanvas controller, TextInputMIDlet midlet) {

		initPending = true;

		inputModel = new EditorScreen();

		keys = MathsCanvas.keys;

		this.controller = controller;

		this.midlet = midlet;

		this.setFullScreenMode(true);

		Display.getDisplay(midlet).setCurrent(this);

		refreshTimer = new Timer();

		// Schedules RepaintTask5 every 500 ms after a 500 ms delay; it runs until stopTimers
		// cancels it.
		refreshTimer.scheduleAtFixedRate(new RepaintTask5(this), 500, 500);

		this.stage = 0;

		this.unitSystem = 1;

		this.step = 0;

		this.repaint();
	}

	/**
	 * Truncates toward zero rather than rounding: 1.23456 gives 1.234 and -1.2345 gives -1.234.
	 */
	private static float truncateTo3(double x) {

		return (float) (((int) (1000.0 * x)) / 1000.0);
	}

	/**
	 * Same truncation to nine places. Because the int cast saturates, any x of about 2.147 or more
	 * comes back as 2.147483647.
	 */
	private static float truncateTo9(double x) {

		return (float) (((int) (1000000000.0 * x)) / 1000000000.0);
	}

	/**
	 * Copies the message into the shared text buffer with a leading tab and a trailing form feed;
	 * the buffer must hold length + 1 chars.
	 */
	private void showMessage(String message, String title) {

		// The tab is part of the copied text, so length counts it; "abc" becomes four chars with
		// the form feed at index 4.
		message = "" + '\t' + message;

		int length = message.length();

		message.getChars(0, length, Resources.source, 0);

		Resources.source[length] = '\f';

		new TextPageCanvas(midlet, this, Colors.BLACK, title).show();
	}

	public final void resume() {

		// Setting inverted makes the next paint take its first branch, restoring the cursor and
		// redrawing the whole editor.
		Display.getDisplay(midlet).setCurrent(this);

		inputModel.inverted = true;

		this.repaint();
	}

	private boolean validateInputs() {

		if (1 <= inputModel.scrollPos) {

			try {

				for (int i = 1; i <= inputModel.scrollPos; i++) {

					double value = Double.parseDouble(inputModel
							.getLineText(i));

					new Double(value).doubleValue();
				}

			} catch (NumberFormatException e) {

				showMessage("Error in input values",
						Resources.errorTitles[MathsCanvas.selectedIndex]);

				return false;
			}
		}

		return true;
	}

	/**
	 * Standard atmosphere at the altitude (ft): sets temperature (R) and pressure (psf).
	 */
	void standardAtmosphere() {

		// standard atmosphere: troposphere, lower and upper stratosphere
		if (altitude <= 36152.0) {

			// Linear lapse in the lowest band; at 0 ft this gives 518.688 R and 2116 psf.
			temperature = 518.688 - 3.56 * altitude / 1000.0;

			pressure = 2116.0 * MathUtil.pow(temperature / 518.688,
					5.256);
		}

		// The bands share their edges. At exactly 36152 or 82345 ft both adjacent branches run and
		// the later one's values stand. Above 155348 ft no branch runs, so temperature and
		// pressure keep their previous values.
		if (altitude >= 36152.0 && altitude <= 82345.0) {

			temperature = 389.98;

			pressure = 473.13759999999996 * MathUtil.exp((36152.0 - altitude) / 20805.433);
		}

		if (altitude >= 82345.0 && altitude <= 155348.0) {

			temperature = 389.98 + 1.645 * (altitude - 82345.0) / 1000.0;

			pressure = 51.968959999999996 * MathUtil.pow(temperature / 389.98, -11.388);
		}
	}

	/**
	 * Acts on ListPanel.selectedIndex. Case 0 validates, computes and shows results; cases 1 to 3
	 * stop both timers and hand control back to the controller. It also clears ListPanel.enabled
	 * and pendingAction, so the same request is not handled twice.
	 */
	private void drawResults(Graphics graphics) {

		String label = "";

		ListPanel.enabled = false;

		inputModel.pendingAction = false;

		switch (ListPanel.selectedIndex) {

		case 0:

			if (!validateInputs())
				break;

			if (TextEditor2.isValueChanged(1, inputModel, 1)
					|| (TextEditor2.isValueChanged(2, inputModel, 2))) {

				showMessage(DemoMessages.getDemoMessage(),
						Resources.errorTitles[MathsCanvas.selectedIndex]);
			} else {

				// inputs are metric, computation runs in imperial units
				altitude = new Double(Double.parseDouble(inputModel
						.getLineText(1))).doubleValue() / .3048;

				velocity = new Double(Double.parseDouble(inputModel
						.getLineText(2))).doubleValue() / .447;

				chordLength = new Double(Double.parseDouble(inputModel
						.getLineText(3))).doubleValue() / .3048;

				gasConstant = 1716.0;

				gamma = 1.4;

				standardAtmosphere();

				density = pressure / gasConstant / temperature;

				// With the preset altitude 0 this is sqrt(1.4*1716*518.688), about 1116 ft/s. The
				// next line's 60/88 turns it into about 761 mph, matching velocity's units.
				soundSpeed = Math.sqrt(gamma * gasConstant * temperature);

				soundSpeed = soundSpeed * 60.0 / 88.0;

				// The preset 223 m/s becomes about 498.9 mph, giving a Mach number of about 0.655.
				mach = velocity / soundSpeed;

				double machFactor = 1 + 0.5 * (gamma - 1) * mach * mach;

				totalTemperature = temperature * machFactor;

				// Isentropic relations: the total-to-static temperature ratio is machFactor, and
				// pressure uses machFactor raised to gamma/(gamma-1), which is 3.5 for gamma 1.4.
				totalPressure = pressure * MathUtil.pow(machFactor, gamma / (gamma - 1));

				// Sutherland's law
				viscosity = 0.00025970169599999997 / (temperature + 198.72)
						* MathUtil.pow(temperature / 518.688, 1.5);

				kinematicViscosity = viscosity / density;

				// 88/60 turns velocity back from mph to ft/s, so with chord in ft and kinematic
				// viscosity in ft^2/s the Reynolds number is dimensionless.
				reynolds = velocity * 88.0 / 60.0 * chordLength
						/ kinematicViscosity;

				String speedUnit = unitSystem == 1 ? " m/sec" : " mph";

				String pressureUnit = unitSystem == 1 ? " kPa" : " psf";

				String temperatureUnit = unitSystem == 1 ? " K" : " R";

				String densityUnit = unitSystem == 1 ? " kg/m^3 " : " slug/ft^3";

				String viscosityUnit = unitSystem == 1 ? " N-s/m^2" : " lb-s/ft^2";

				String kinematicUnit = unitSystem == 1 ? " m^2/s" : " ft^2/s";

				// Each value is converted back to the metric unit named in the strings above. The
				// int casts and truncate helpers drop extra digits rather than round them;
				// carriage returns separate the lines, and doubled ones separate groups.
				if (unitSystem == 1) {

					label += Labels.speedOfSoundNames[MathsCanvas.selectedIndex]
							+ " = " + ((int) (0.447 * soundSpeed)) + speedUnit
							+ '\r';

					label += Labels.velocityNames[MathsCanvas.selectedIndex]
							+ " = " + ((int) (0.447 * velocity)) + speedUnit
							+ '\r';

					label += "Mach # " + truncateTo3(mach) + '\r' + '\r';

					label += Labels.staticPressureNames[MathsCanvas.selectedIndex]
							+ " = "
							+ truncateTo3(pressure * 4.448 / .3048 / .3048 / 1000.0) + pressureUnit + '\r';

					label += Labels.totalPressureNames[MathsCanvas.selectedIndex]
							+ " = "
							+ truncateTo3(totalPressure * 4.448 / .3048 / .3048 / 1000.0) + pressureUnit + '\r' + '\r';

					label += Labels.staticTemperatureNames[MathsCanvas.selectedIndex]
							+ " = "
							+ ((int) (.55555 * temperature)) + temperatureUnit + '\r';

					label += Labels.totalTemperatureNames[MathsCanvas.selectedIndex]
							+ " = " + ((int) (.55555 * totalTemperature)) + temperatureUnit + '\r' + '\r';

					label += Labels.densityNames[MathsCanvas.selectedIndex]
							+ " = " + truncateTo9(515.4 * density) + densityUnit
							+ '\r';

					label += Labels.dynamicViscosityNames[MathsCanvas.selectedIndex]
							+ " = "
							+ truncateTo9(47.879 * viscosity) + viscosityUnit + '\r';

					label += Labels.kinematicViscosityNames[MathsCanvas.selectedIndex]
							+ " = "
							+ truncateTo9(kinematicViscosity / 10.7639) + kinematicUnit + '\r';

					label = label + "Reynolds # " + ((int) reynolds) + '\r';
				}

				if (Double.parseDouble(inputModel.getLineText(1)) != Double.parseDouble(Resources.defaultValues[1]) || Double.parseDouble(inputModel.getLineText(2)) != Double.parseDouble(Resources.defaultValues[2])) {
					TextPageCanvas.backupText();
					inputModel.drawStatus(graphics);
					TextPageCanvas.restoreText();

				}

				ListCanvas.validateFields(inputModel);

				showMessage(label,
						Resources.resultTitles[MathsCanvas.selectedIndex]);
			}

			break;

		// Cases 1 to 3 all leave this screen the same way.
		case 1:
			stopTimers();

			break;

		case 2:
			stopTimers();

			break;

		case 3:
			stopTimers();

			break;

		default:
		}

	}

	/**
	 * A cancelled Timer cannot be rescheduled, so once this runs neither timer runs again for this
	 * canvas; control then passes to controller.show().
	 */
	private void stopTimers() {

		if (refreshTimer != null)
			refreshTimer.cancel();

		if (keyRepeatTimer != null)
			keyRepeatTimer.cancel();

		controller.show();
	}

	/**
	 * Handles only the first raised flag per call, in this order: inverted, keyHeld, ready3,
	 * enabled, dirty3, initPending, and otherwise just the cursor. Each handled flag except
	 * keyHeld is cleared here, so later flags wait for further repaints.
	 */
	public final void paint(Graphics g) {

		if (inputModel.inverted) {

			inputModel.restoreCursor();
			inputModel.inverted = false;
			inputModel.redraw(g);

		} else if (inputModel.keyHeld) {

			inputModel.handleKeyPress(g);

			if (!EditorScreen.skipRender) {
				inputModel.drawCursor(g);
			}

		} else if (inputModel.ready3) {

			inputModel.ready3 = false;

			if (inputModel.repaintPending) {
				inputModel.repaintPending = false;
				inputModel.drawScreen(g);
			}

		} else if (inputModel.enabled) {

			inputModel.enabled = false;
			inputModel.handleKeyPress(g);

			if (inputModel.pendingAction) {
				drawResults(g);
			}

		} else if (inputModel.dirty3) {

			inputModel.dirty3 = false;
			inputModel.pointerPressed(g);

			if (inputModel.pendingAction) {
				drawResults(g);
			}

		} else if (initPending == true) {

			initPending = false;

			// Three input lines with presets 0 m, 223 m/s and 0.304 m; packLines receives the
			// count and the values.
			inputModel.scrollPos = 3;

			String[] presetValues = { "0", "223", "0.304" };

			inputModel.packLines(inputModel.scrollPos, presetValues);

			String[] labels = {
					Labels.altitudeNames[MathsCanvas.selectedIndex] + "(m): ",
					Labels.speedNames[MathsCanvas.selectedIndex] + "(m/s): ",
					Labels.lengthNames[MathsCanvas.selectedIndex] + "(m): " };

			inputModel.setLines(labels);

			// Fifteen keypad entries with fifteen matching enabled flags; options and flags are
			// indexed together.
			String[] buttonLabels = { "0", "1", "2", "3", "4", "5", "6", "7",
					"8", "9", ".", "Left", "Right", "Del", ";" };

			boolean[] enabledFlags = { true, true, true, true, true, true,
					true, true, true, true, true, true, true, true, true };

			inputModel.flags = enabledFlags;
			inputModel.options = buttonLabels;
			inputModel.initLayout(g, 5, 3);

			// Row 0 holds the calculate label, row 1 the back-to-menu text, one column per language index 0 to
			// 5.
			ListPanel.rows = new String[2][6];

			ListPanel.rows[0][0] = Resources.calculateLabel[0];
			ListPanel.rows[1][0] = "Back to menu";
			ListPanel.rows[0][1] = Resources.calculateLabel[1];
			ListPanel.rows[1][1] = "Menu principal";
			ListPanel.rows[0][2] = Resources.calculateLabel[2];
			ListPanel.rows[1][2] = "Zur\u00fcck zum men\u00fc";
			ListPanel.rows[0][3] = Resources.calculateLabel[3];
			ListPanel.rows[1][3] = "Di nuovo al menu";
			ListPanel.rows[0][4] = Resources.calculateLabel[4];
			ListPanel.rows[1][4] = "Atr\u00e1s a men\u00fa";
			ListPanel.rows[0][5] = Resources.calculateLabel[5];
			ListPanel.rows[1][5] = "Atr\u00e1s a card\u00e1pio";

		} else
			inputModel.drawCursor(g);
	}

	protected synchronized final void keyPressed(int keyCode) {

		// Pressing resets idleTicks to 0, while releasing sets it to 20. Any running repeat timer
		// is cancelled first, so at most one exists.
		inputModel.idleTicks = 0;

		if (keyRepeatTimer != null) {
			keyRepeatTimer.cancel();
		}

		inputModel.keyCode = keyCode;

		// Only the soft keys and up and down start a repeat timer, firing RefreshTask2 every 100
		// ms until the next key or pointer event cancels it.
		if (keyCode == keys.leftSoftKey || keyCode == keys.rightSoftKey
				|| keyCode == keys.upKey || keyCode == keys.downKey) {

			// auto-repeat while the key is held
			synchronized (this) {
				keyRepeatTimer = new Timer();
				keyRepeatTimer.scheduleAtFixedRate(new RefreshTask2(this),
						100, 100);
			}

			inputModel.enabled = true;
			this.repaint();

		} else {

			// When keypadOn is set, key code 13 is handled as the clear key.
			if (keyCode == 13 && Resources.keypadOn) {
				inputModel.keyCode = keys.clearKey;
			}

			inputModel.enabled = true;
			this.repaint();
		}

	}

	protected synchronized final void keyReleased(int keyCode) {

		inputModel.keyCode = keyCode;
		inputModel.idleTicks = 20;

		if (keyRepeatTimer != null) {
			keyRepeatTimer.cancel();
		}

		// Clearing keyHeld stops paint from taking its key-handling branch.
		inputModel.keyHeld = false;
	}

	protected synchronized final void pointerPressed(int x, int y) {

		inputModel.touchX = x;
		inputModel.touchY = y;

		inputModel.idleTicks = 0;

		if (keyRepeatTimer != null) {
			keyRepeatTimer.cancel();
		}

		// dirty3 makes the next paint pass the stored touch point to the editor's pointer
		// handling.
		inputModel.dirty3 = true;

		this.repaint();
	}

	protected synchronized final void pointerReleased(int x, int y) {

		// ready3 makes the next paint redraw the screen, but only if the editor has also set
		// repaintPending.
		inputModel.ready3 = true;
		inputModel.keyHeld = false;

		inputModel.idleTicks = 20;

		if (keyRepeatTimer != null) {
			keyRepeatTimer.cancel();
		}

		inputModel.touchX = x;
		inputModel.touchY = y;

		this.repaint();
	}

	protected synchronized final void pointerDragged(int x, int y) {
	}
}
