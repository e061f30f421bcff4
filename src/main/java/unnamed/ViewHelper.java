package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ViewHelper {
	// Boxed integers created at class load; the values are not kept
	static {
		new Integer(0);
		new Integer(1);
		new Integer(2);
		new Integer(3);
		new Integer(4);
		new Integer(10);
		new Integer(11);
		new Integer(12);
		new Integer(13);
		new Integer(14);
		new Integer(15);
		new Integer(16);
		new Integer(17);
		new Integer(18);
		new Integer(19);
		new Integer(20);
		new Integer(21);
		new Integer(22);
		new Integer(23);
		new Integer(24);
		new Integer(25);
		new Integer(26);
		new Integer(27);
	}

	/**
	 * Values are compared as numbers, so "4.0" counts the same as "4". Lines that are not numbers
	 * cause a NumberFormatException.
	 */
	public static void drawIfChanged(Graphics g, EditorScreen editorScreen) {
		// Draw status unless line 1 holds 4 and line 2 holds 0.5
		if (Double.parseDouble(editorScreen.getLineText(1)) != Double.parseDouble("4") ||
				Double.parseDouble(editorScreen.getLineText(2)) != Double.parseDouble("0.5")) {
			// The saved text is restored after drawing the status, so drawStatus is free to change
			// it.
			SeldeNor.TextPageCanvas.backupText();

			editorScreen.drawStatus(g);

			SeldeNor.TextPageCanvas.restoreText();
		}
	}

	public static void refreshIfChanged(EditorScreen editorScreen) {
		// Unlike drawIfChanged, this test compares text exactly, so "4.0" does not match "4".
		if (!editorScreen.getLineText(1).equals("4")) {
			SeldeNor.SaveStore.loadAll();

			// Mark as modified when the reloaded second text differs from the one the app wrote
			if (!SeldeNor.Resources.secondaryText.equals(SeldeNor.Resources.answerText)) {
				SeldeNor.Resources.modified = true;
			}
		}
	}
}
