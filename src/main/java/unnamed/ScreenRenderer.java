package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Second check of the Steam screen after a P & T read: when line 1 or 2 differs from the built-in
 * example (Resources.firstLimit, Resources.secondLimit), the status is drawn as the other tools do.
 */
final class ScreenRenderer {
	/**
	 * Values are compared as numbers; lines that are not numbers cause a NumberFormatException.
	 */
	public static void render(Graphics g, EditorScreen editorScreen) {
		// An exact numeric compare: "1" and "1.0" count as equal. Any other difference on either
		// line draws the status.
		if (Double.parseDouble(editorScreen.getLineText(1)) != Double.parseDouble(SeldeNor.Resources.firstLimit) ||
				Double.parseDouble(editorScreen.getLineText(2)) != Double.parseDouble(SeldeNor.Resources.secondLimit)) {
			SeldeNor.TextPageCanvas.backupText();
			editorScreen.drawStatus(g);
			SeldeNor.TextPageCanvas.restoreText();
		}
	}
}
