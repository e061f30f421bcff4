/*
 * Draws a header row through the shared Holder instance: title and waiting label across the full
 * screen width, one font line tall, at y.
 */
package SeldeNor;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

	public static void drawHeaderText(Graphics g, String title, String waitingLabel, int y) {
		unnamed.Holder.getInstance().drawLabels(g, title, false, waitingLabel, false, 0, y,
				Resources.screenWidth, MathsCanvas.font.getHeight());
	}

}
