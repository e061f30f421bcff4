package SeldeNor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base of MathsCanvas: the state of its screens (load and input flags, scan counters) and the
 * one-line editor of its activation screen. The edited text is Resources.source: a
 * tab opens it, a form feed ends it, and Resources.caretIndex is the character left of the caret.
 */
public abstract class BaseCanvas extends Canvas {

	/**
	 * Position counter of the activation screen's scan; it is shared by every instance, as the
	 * fields up to stopRequested are static.
	 */
	static int idx;
	static int count;
	static String numberText = "";
	static boolean emptyAnswer;
	static boolean loadRequested;
	static boolean loadDone;
	static boolean stopRequested;

	int menuIndex;
	int drawX;
	int drawY;
	int scrollStep;
	int deletePos;
	int writeIndex;
	int clipWidth;
	int[] lineStarts = new int[199];
	char typedChar;

	boolean inputLocked;
	boolean cancelled;
	boolean blank;
	boolean waiting;
	boolean paused;
	boolean lineMode;
	boolean overwrite;
	boolean markSet;
	boolean keyRepeat;
	boolean hintShown;
	boolean listMode;
	boolean captured;

	/**
	 * Inserts typedChar after the caret, redraws the rest of the line and moves the caret past
	 * it. When the caret would pass lineRight, the line scrolls left by scrollStep.
	 */
	final void handleKey(Graphics g) {
		if (inputLocked) {
			return;
		}
		// The search starts after the caret: source[caretIndex] is the tab or a typed character,
		// never the form feed.
		int end = Resources.caretIndex + 1;
		while (Resources.source[end] != '\f') {
			end++;
		}
		// Shifts the tail, form feed included, one place right to free the slot after the caret.
		for (int i = end; i > Resources.caretIndex; i--) {
			Resources.source[i + 1] = Resources.source[i];
		}
		Resources.caretIndex++;
		Resources.source[Resources.caretIndex] = typedChar;
		g.setFont(MathsCanvas.font);
		int width = MathsCanvas.font.charWidth(typedChar);
		// The clip keeps the erase and redraw inside the edit row, so the full-width fills below
		// cannot touch other rows.
		g.setClip(Resources.leftMargin, Resources.cursorY, getWidth(), MathsCanvas.font.getHeight());
		g.setColor(Resources.editBackground);
		int from;
		if (Resources.cursorX + width > Resources.lineRight) {
			// The whole line is redrawn from its new start.
			Resources.lineOffsets[0] -= scrollStep;
			g.fillRect(Resources.leftMargin, Resources.cursorY, getWidth(), MathsCanvas.font.getHeight());
			drawX = Resources.lineOffsets[0];
			// Index 1 is the first character after the tab, so the whole line is repainted at its
			// new x.
			from = 1;
		} else {
			g.fillRect(Resources.cursorX, Resources.cursorY, getWidth(), MathsCanvas.font.getHeight());
			drawX = Resources.cursorX;
			// The characters left of the inserted one have not moved, so drawing starts at the
			// inserted one.
			from = Resources.caretIndex;
		}
		g.setColor(0);
		for (int pos = from; Resources.source[pos] != '\f'; pos++) {
			g.drawChar(Resources.source[pos], drawX, Resources.cursorY, 20);
			drawX += MathsCanvas.font.charWidth(Resources.source[pos]);
			if (pos == Resources.caretIndex) {
				// cursorX becomes the right edge of the inserted character, where the next insert
				// will start.
				Resources.cursorX = drawX;
			}
		}
		// The full-screen clip comes back so that later drawing is not confined to the edit row.
		g.setClip(0, 0, getWidth(), getHeight());
	}

	/** The shell keeps no undo copy: nothing restores one. */
	final void saveUndo() {
	}

	/** Clears the screen and draws numberText as its title; content starts at headerY. */
	final void drawTitle(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		// 16777215 is 0xFFFFFF, white.
		g.setColor(16777215);
		g.fillRect(0, 0, getWidth(), getHeight());
		TextRenderer.drawHeaderText(g, numberText, "", 0);
		// The 2 extra pixels keep a gap between the title bar and the first content row.
		Resources.headerY = MathsCanvas.font.getHeight() + 2;
	}

	/** Draws the lines of the text, numbered, from headerY down. */
	final void drawList(Graphics g) {
		g.setColor(0);
		int y = Resources.headerY;
		int line = 1;
		int start = 0;
		for (int pos = 0; Resources.source[pos] != '\f'; pos++) {
			// A line ends at the character before a '\r' or the form feed. start then jumps past
			// the '\r' to the next line, so an empty line is drawn as an empty string.
			if (Resources.source[pos + 1] == '\r' || Resources.source[pos + 1] == '\f') {
				g.drawString(line + ".", 0, y, 20);
				g.drawString(new String(Resources.source, start, pos + 1 - start), Resources.leftMargin, y, 20);
				y += MathsCanvas.font.getHeight() + Resources.padding;
				line++;
				start = pos + 2;
			}
		}
	}

	/** The notice shown after a successful activation. */
	final String successText() {
		// selectedIndex is the language index of every String[6] in Resources.
		return Resources.activatedText[MathsCanvas.selectedIndex];
	}
}
