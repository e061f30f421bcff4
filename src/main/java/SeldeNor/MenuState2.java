package SeldeNor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The start-menu grid: twelve tools in two columns, three rows visible at a time, with the up and
 * down arrows in a strip at the right. MenuScroller moves the selection inside it.
 */
public final class MenuState2 {

	/** First visible row. */
	static int page;
	/** Selected item, 0 to 11. */
	static int selection;
	/** Item titles in the current language. */
	static String[] titles = new String[12];
	/** Index of the last row; the grid scrolls until page + 3 passes it. */
	static int rowCount;
	/** The last page, the range of the scroll bar. */
	static int entries;

	static void load() {
		// The number of rows is the icon count divided by 2, rounded up, and rowCount is the last
		// row's index. With 12 icons: 6 rows, rowCount 5.
		rowCount = (TextInputMIDlet.MainScreenImages.length + 1) / 2 - 1;
		// Three rows show at a time, so the last page is rowCount - 2. With 12 icons, entries is 3
		// and the pages run 0..3.
		entries = rowCount + 1 - 3;
	}

	/**
	 * Draws the three visible rows: each cell holds its icon under its title, the selected cell
	 * green, the others light blue; then the arrows of the right strip.
	 */
	static void drawBackground(Graphics g) {
		g.setClip(0, Resources.gridTop, Resources.screenWidth, Resources.footerY - Resources.gridTop);
		DemoMessages.fillBanner(g, Resources.footerY - Resources.gridTop, 0, Resources.gridTop);
		g.setFont(MathsCanvas.font);
		// Slots 0..5 are three rows of two. The count check leaves the last slot empty when the
		// icon count is odd.
		for (int slot = 0; slot < 6 && page * 2 + slot < TextInputMIDlet.MainScreenImages.length; slot++) {
			// The colours are 0x00842B for the selected cell and 0xD3DCFF for the others.
			g.setColor(page * 2 + slot == selection ? 0x842B : 0xD3DCFF);
			MenuScroller.drawMenuItem(g, slot);
		}
		g.drawImage(TextInputMIDlet.ArrowU, Resources.screenWidth - TextInputMIDlet.ArrowU.getWidth(), Resources.gridTop, 20);
		g.drawImage(TextInputMIDlet.ArrowD, Resources.screenWidth - TextInputMIDlet.ArrowD.getWidth(),
				Resources.screenHeight - MathsCanvas.font.getHeight() - 5 - TextInputMIDlet.ArrowD.getHeight(), 20);
		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
	}

	/** Cuts text at the end until it fits in width. */
	public static String fitText(String text, int width, Font font) {
		// The text is cut one character at a time; it comes back empty when not even one character
		// fits.
		while (text.length() > 0 && font.stringWidth(text) > width) {
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}
}
