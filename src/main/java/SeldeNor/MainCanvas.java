package SeldeNor;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.DeviceProfile;
import unnamed.EditorScreen;

/**
 * Screen of the expression interpreter, start-menu items 0 and 1. The text typed here lives in the
 * shared buffer Resources.source ('\t' start, '\r' line end, '\f' end). Item 0 evaluates it as one
 * expression (FormulaParser, then MathsCanvas.evaluate); item 1 (advanced) runs it as a program
 * through AppFlags, one statement per repaint on the worker thread. Results and errors are shown
 * on a text page; closing the page brings the typed text back from the backup.
 */
public final class MainCanvas extends Canvas implements Runnable {

	// Calculator sub-modes; MathsCanvas.resetFlags clears them whenever a screen opens.
	static boolean inputMode;
	static boolean plotMode;
	static boolean tableMode;
	// The open screen runs programs (item 1); read by the static drawSoftKeys.
	private static boolean programMode;

	public boolean enabled;
	public boolean advanced;
	/** The typed text is in Resources.backupBuffer while the shared buffer holds another text. */
	public boolean backedUp;

	private TextInputMIDlet midlet;
	private MathsCanvas menu;
	private Display display;
	private DeviceProfile keys;
	private Timer repaintTimer;
	private Timer keyTimer;
	private int idleTicks;
	private boolean keyHeld;
	private boolean keyPending;
	private int keyCode;
	private boolean touched;
	private int touchX;
	private int touchY;
	private boolean cursorOn;
	// Index in Resources.source where the next character is inserted, and the first line shown.
	private int caret;
	private int topLine;
	// A run started here is in progress; the first part of it is GameBootstrap.startGame's.
	private boolean running;
	private boolean hiddenRun;

	public MainCanvas(TextInputMIDlet midlet, MathsCanvas menu) {
		this.midlet = midlet;
		this.menu = menu;
		display = Display.getDisplay(midlet);
		keys = MathsCanvas.keys;
		setFullScreenMode(true);
	}

	/**
	 * Sets the soft-key state that MathsCanvas.drawKeyboard reads, starts with an empty text and
	 * shows the screen with its 500 ms repaint.
	 */
	public final void start(boolean input, boolean result, boolean detail, boolean edit, boolean label) {
		Resources.inputActive = input;
		Resources.resultActive = result;
		Resources.resultDetail = detail;
		Resources.editActive = edit;
		Resources.labelMode = label;
		// This is a copy of advanced because drawSoftKeys is static and has no instance to read.
		programMode = advanced;
		// The empty text is the tab then the form feed. Caret 1 inserts right after the tab.
		Resources.source[0] = '\t';
		Resources.source[1] = '\f';
		caret = 1;
		topLine = 0;
		// This leaves room for 5 keypad-font rows, 4 paddings (<< 2) and the soft-key bar. With a
		// 320 px screen, 14 px keys, padding 3 and a 16 px bar: 320 - 70 - 12 - 16 = 222.
		Resources.keypadTop = getHeight() - 5 * Resources.keypadFont.getHeight() - (Resources.keypadPadding << 2)
				- MathsCanvas.font.getHeight();
		display.setCurrent(this);
		repaintTimer = new Timer();
		// Each Timer runs its own thread; close cancels this one so it stops repainting a hidden
		// screen.
		repaintTimer.scheduleAtFixedRate(new TickTask(this), 500L, 500L);
		repaint();
	}

	/** Back from the text page: the page has already restored the typed text when backedUp. */
	public final void showCanvas() {
		display.setCurrent(this);
		backedUp = false;
		// The caret goes to the form feed, so typing continues at the end of the restored text.
		caret = textEnd();
		repaint();
	}

	/** Key repeat, every 100 ms while a key is held (PollTask). */
	final void advanceIdleCounter() {
		// After 10 ticks (1 s held) keyHeld turns on. The decrement keeps the counter at 9, so
		// every later tick repeats the key.
		if (++idleTicks == 10) {
			keyHeld = true;
			idleTicks--;
			repaint();
		}
	}

	/** The 500 ms refresh (TickTask): blinks the caret. */
	final void repaintNow() {
		cursorOn = !cursorOn;
		repaint();
	}

	/** Worker thread of a run: each repaint runs one statement until the run ends. */
	public final void run() {
		// serviceRepaints makes each paint finish before the next repaint, so statements run one
		// per paint, in order, until loading clears.
		while (MathsCanvas.loading) {
			repaint();
			serviceRepaints();
		}
		repaint();
	}

	protected final void paint(Graphics g) {
		g.setFont(MathsCanvas.font);
		// While loading, each paint advances the interpreter and draws nothing else.
		if (MathsCanvas.loading) {
			GameBootstrap.advanceScreen(g, menu);
			return;
		}
		// running with loading cleared means the worker loop has ended; this paint handles the end
		// of the run.
		if (running) {
			endRun(g);
			return;
		}
		if (touched) {
			touched = false;
			handleTouch(g);
		} else if (keyPending || keyHeld) {
			keyPending = false;
			handleKey(g, keyCode);
		}
		// The key may have opened a page, closed the screen or started a run; then nothing is
		// drawn here.
		if (!running && display.getCurrent() == this) {
			drawScreen(g);
		}
	}

	/**
	 * Draws the soft-key bar of the calculator states: the action on the left, Back on the right,
	 * or Stop while a run is in progress.
	 */
	static void drawSoftKeys(Graphics g) {
		int language = MathsCanvas.selectedIndex;
		g.setFont(MathsCanvas.font);
		int y = Resources.screenHeight - MathsCanvas.font.getHeight();
		// resultActive is true only while a run is in progress, so the bar then offers Stop alone.
		if (Resources.resultActive) {
			TextRenderer.drawHeaderText(g, "", Resources.stopLabel[language], y);
		} else {
			TextRenderer.drawHeaderText(g, programMode ? Resources.runLabel[language] : Resources.calculateLabel[language],
					Resources.backLabel[language], y);
		}
	}

	/** Shows text in a framed box above the bottom bar, at the left edge of the keypad layout. */
	public static void drawLabelBox(Graphics g, String text, EditorScreen layout) {
		Font font = EditorScreen.smallFont;
		g.setFont(font);
		// The box sits one row above the bottom bar, with a 2 px gap.
		int y = Resources.screenHeight - 2 * font.getHeight() - 2;
		g.setColor(0xFFFFFF);
		g.fillRect(layout.marginX, y, font.stringWidth(text) + 4, font.getHeight() + 1);
		g.setColor(0);
		g.drawRect(layout.marginX, y, font.stringWidth(text) + 4, font.getHeight() + 1);
		g.drawString(text, layout.marginX + 2, y + 1, Graphics.TOP | Graphics.LEFT);
	}

	private void handleKey(Graphics g, int key) {
		if (!enabled) {
			return;
		}
		// These match the bar: the action sits on the left and Back on the right, as handleTouch
		// maps the two halves of the bar to backKey and menuKey.
		if (key == keys.menuKey) {
			close();
		} else if (key == keys.backKey) {
			execute(g);
		} else if (key == keys.upKey) {
			// The caret never goes left of index 1, the slot after the tab.
			if (caret > 1) {
				caret--;
			}
		} else if (key == keys.downKey) {
			// The caret can rest on the form feed, the end of the text, but not past it.
			if (Resources.source[caret] != '\f') {
				caret++;
			}
		} else if (key == keys.leftSoftKey) {
			moveLine(-1);
		} else if (key == keys.rightSoftKey) {
			moveLine(1);
		} else if (key == keys.selectKey || key == 8) {
			delete();
		} else if (key == keys.clearKey || key == 13 || key == 10) {
			// In program mode Enter adds a line break; for a single expression it calculates
			// instead.
			if (advanced) {
				insert('\r');
			} else {
				execute(g);
			}
		} else if (key >= 32 && key < 127) {
			insert((char) key);
		}
	}

	/** Touch: the soft-key bar, or a key of the touch keypad (keys 2, 7, 6, 8 move, 4 deletes, 9 enters). */
	private void handleTouch(Graphics g) {
		// In the bottom bar the left half acts as backKey (the action) and the right half as
		// menuKey (Back).
		if (touchY >= getHeight() - MathsCanvas.font.getHeight()) {
			handleKey(g, touchX < getWidth() / 2 ? keys.backKey : keys.menuKey);
			return;
		}
		// Touches outside the 5 x 4 key grid, or with no keypad drawn, do nothing.
		if (Resources.keypadOff || !Resources.keypadDrawn || touchY < Resources.keypadY
				|| touchY >= Resources.keypadY + 4 * Resources.keyHeight || touchX < Resources.keypadLeft
				|| touchX >= Resources.keypadLeft + 5 * Resources.keyWidth) {
			return;
		}
		// The cell is row * 5 + column: row 1, column 2 gives 7. The bounds check keeps it in
		// 0..19.
		int key = (touchY - Resources.keypadY) / Resources.keyHeight * 5 + (touchX - Resources.keypadLeft) / Resources.keyWidth;
		switch (key) {
		case 2:
			handleKey(g, keys.leftSoftKey);
			break;
		case 7:
			handleKey(g, keys.rightSoftKey);
			break;
		case 6:
			handleKey(g, keys.upKey);
			break;
		case 8:
			handleKey(g, keys.downKey);
			break;
		case 4:
			handleKey(g, keys.selectKey);
			break;
		case 9:
			handleKey(g, keys.clearKey);
			break;
		default:
			// The other cells pass their label's first character as a key code, so "5" types '5'.
			handleKey(g, Resources.keyLabels[key][0]);
		}
	}

	private int textEnd() {
		// The search starts at 1 because index 0 always holds the tab.
		int end = 1;
		while (Resources.source[end] != '\f') {
			end++;
		}
		return end;
	}

	private void insert(char c) {
		int end = textEnd();
		// The shifted form feed must stay inside the buffer with a slot to spare. With 4000 slots
		// the form feed can move up to index 3998 and no further.
		if (end + 2 >= Resources.source.length) {
			return;
		}
		// Copying from the end downwards moves each character before its slot is overwritten.
		for (int i = end; i >= caret; i--) {
			Resources.source[i + 1] = Resources.source[i];
		}
		Resources.source[caret++] = c;
	}

	private void delete() {
		if (caret <= 1) {
			return;
		}
		int i = caret - 1;
		// This removes the character left of the caret by pulling the tail, form feed included,
		// one place left. The loop stops once the form feed has been copied.
		do {
			Resources.source[i] = Resources.source[i + 1];
		} while (Resources.source[i++] != '\f');
		caret--;
	}

	/** Moves the caret one line up (-1) or down (1), keeping its column where the line allows. */
	private void moveLine(int direction) {
		int start = caret;
		// The walk stops at the tab at index 0 or at a '\r', so it cannot run before the buffer.
		while (Resources.source[start - 1] != '\t' && Resources.source[start - 1] != '\r') {
			start--;
		}
		// The column counts characters from the line start; on a line "ab|c" it is 2.
		int column = caret - start;
		int target;
		if (direction < 0) {
			if (Resources.source[start - 1] == '\t') {
				// There is no line above the first one, so the caret stays.
				return;
			}
			// For an empty line above, target stays on its '\r', which is where a caret on that
			// line sits.
			target = start - 1;
			while (Resources.source[target - 1] != '\t' && Resources.source[target - 1] != '\r') {
				target--;
			}
		} else {
			target = caret;
			while (Resources.source[target] != '\r' && Resources.source[target] != '\f') {
				target++;
			}
			// There is no line below the last one, so the caret stays.
			if (Resources.source[target] == '\f') {
				return;
			}
			// This steps past the '\r' onto the first character of the next line.
			target++;
		}
		// The column is kept only as far as the target line allows; on a shorter line the caret
		// stops at its end.
		while (column-- > 0 && Resources.source[target] != '\r' && Resources.source[target] != '\f') {
			target++;
		}
		caret = target;
	}

	/** Calculate (item 0) or Run (item 1). The typed text is kept in the backup meanwhile. */
	private void execute(Graphics g) {
		// An empty text starts nothing.
		if (textEnd() == 1) {
			return;
		}
		// Both the result page and the interpreter overwrite Resources.source, so the typed text
		// is saved first.
		TextPageCanvas.backupText();
		backedUp = true;
		if (!advanced) {
			calculate();
			return;
		}
		running = true;
		hiddenRun = true;
		Resources.editActive = false;
		Resources.resultActive = true;
		// The busy text is drawn before the run takes over the paints.
		drawScreen(g);
		// hiddenRun marks that startGame's own run comes first. endRun then starts the typed
		// program.
		GameBootstrap.startGame(g, menu, this);
	}

	/** Item 0: FormulaParser substitutes nothing (its record store is emptied) and evaluates. */
	private void calculate() {
		// The text is copied before the buffer is reused for the result page.
		String text = new String(Resources.source, 1, textEnd() - 1);
		// lineBuf is set to an empty text: the tab, then the form feed.
		MathsCanvas.lineBuf[0] = '\t';
		MathsCanvas.lineBuf[1] = '\f';
		MathsCanvas.errorPending = false;
		MathsCanvas.resultText = null;
		MathsCanvas.expression = "";
		new FormulaParser(menu).evaluate();
		int language = MathsCanvas.selectedIndex;
		if (MathsCanvas.errorPending) {
			MathsCanvas.errorPending = false;
			showPage(errorMessage(), Resources.errorTitles[language]);
		} else if (MathsCanvas.expression.length() == 0) {
			showPage(Resources.tokenNames[language], Resources.errorTitles[language]);
		} else {
			// A text result set by the evaluator takes precedence over the numeric one.
			String value = MathsCanvas.resultText != null ? MathsCanvas.resultText : Double.toString(MathsCanvas.result);
			showPage(text + "\r= " + value, Resources.resultTitles[language]);
		}
	}

	/** Item 1: runs the typed program (restored from the backup) as startGame runs its own. */
	private void startRun(Graphics g) {
		TextPageCanvas.restoreText();
		MathsCanvas.resume = false;
		GameBootstrap.runSource(g, menu, this);
		// On a parse error no thread starts; the next paint ends the run.
		repaint();
	}

	/** A run has ended: finished, failed or stopped. */
	private void endRun(Graphics g) {
		// The stop flag is read before the shared state is cleared.
		boolean stopped = MathsCanvas.stopRequested;
		MathsCanvas.loadDone = false;
		MathsCanvas.thread = null;
		// When the first part ends without a stop, the typed program starts as the second part.
		if (hiddenRun && !stopped) {
			hiddenRun = false;
			startRun(g);
			return;
		}
		hiddenRun = false;
		running = false;
		Resources.resultActive = false;
		Resources.editActive = true;
		if (stopped) {
			MathsCanvas.stopRequested = false;
			MathsCanvas.errorPending = false;
			// No page opens after a stop, so the typed text is restored here.
			TextPageCanvas.restoreText();
			backedUp = false;
			drawScreen(g);
			return;
		}
		int language = MathsCanvas.selectedIndex;
		if (MathsCanvas.errorPending) {
			MathsCanvas.errorPending = false;
			showPage(errorMessage(), Resources.errorTitles[language]);
		} else {
			StringCipher.launchScreen(midlet, this, 0, Resources.resultTitles[language]);
		}
	}

	/** The interpreter's error message, without the line end that MathsCanvas puts after it. */
	private static String errorMessage() {
		int end = MathsCanvas.message.indexOf('\n');
		return end < 0 ? MathsCanvas.message : MathsCanvas.message.substring(0, end);
	}

	/** Puts text into the shared buffer (the typed text is in the backup) and opens it as a page. */
	private void showPage(String text, String title) {
		String page = '\t' + text;
		// The text is cut so the form feed fits in the last slot: with 4000 slots, 3999 characters
		// and '\f' at 3999.
		if (page.length() >= Resources.source.length) {
			page = page.substring(0, Resources.source.length - 1);
		}
		page.getChars(0, page.length(), Resources.source, 0);
		Resources.source[page.length()] = '\f';
		StringCipher.launchScreen(midlet, this, 0, title);
	}

	private void close() {
		// Both timers are cancelled so their threads stop repainting this screen.
		repaintTimer.cancel();
		if (keyTimer != null) {
			keyTimer.cancel();
		}
		menu.show();
	}

	private void drawScreen(Graphics g) {
		Font font = MathsCanvas.font;
		int width = getWidth();
		int height = font.getHeight();
		int language = MathsCanvas.selectedIndex;
		g.setClip(0, 0, width, getHeight());
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, getHeight());
		TextRenderer.drawHeaderText(g, advanced ? Resources.scientificTitles[language][0] : Resources.basicTitles[language][1], "", 0);
		int top = height + 2;
		// Without the keypad the text area ends at the soft-key bar; otherwise it ends at the
		// keypad.
		int bottom = Resources.keypadOff ? getHeight() - height : Resources.keypadTop;
		g.setFont(font);
		g.setColor(0);
		if (running) {
			g.drawString(Resources.busyText[language], 2, top, Graphics.TOP | Graphics.LEFT);
		} else {
			// Keep the caret's line and column in view.
			int caretLine = 0;
			int lineStart = 1;
			// caretLine counts the '\r' before the caret, and lineStart ends as the first index of
			// the caret's line.
			for (int i = 1; i < caret; i++) {
				if (Resources.source[i] == '\r') {
					caretLine++;
					lineStart = i + 1;
				}
			}
			// At least one row counts, even when the area is shorter than a line.
			int rows = Math.max(1, (bottom - top) / height);
			if (caretLine < topLine) {
				topLine = caretLine;
			} else if (caretLine >= topLine + rows) {
				// This scrolls so the caret's line is the last visible one: with 5 rows and
				// caretLine 7, topLine becomes 3.
				topLine = caretLine - rows + 1;
			}
			int caretX = font.charsWidth(Resources.source, lineStart, caret - lineStart);
			// Every line shifts left by the amount that keeps the caret within 8 px of the right
			// edge.
			int shift = Math.max(0, caretX - (width - 8));
			g.setClip(0, top, width, bottom - top);
			int line = 0;
			int x = 2 - shift;
			int y = top;
			// Drawing stops at the form feed or once y passes the text area.
			for (int i = 1; Resources.source[i] != '\f' && y < bottom; i++) {
				if (i == caret && cursorOn) {
					g.drawLine(x, y + 1, x, y + height - 2);
				}
				if (Resources.source[i] == '\r') {
					// Lines above topLine take no vertical space.
					if (line >= topLine) {
						y += height;
					}
					line++;
					x = 2 - shift;
				} else {
					if (line >= topLine) {
						g.drawChar(Resources.source[i], x, y, Graphics.TOP | Graphics.LEFT);
					}
					x += font.charWidth(Resources.source[i]);
				}
			}
			// A caret on the form feed is past the loop's last character, so it is drawn here at
			// the end of the text.
			if (Resources.source[caret] == '\f' && cursorOn) {
				g.drawLine(x, y + 1, x, y + height - 2);
			}
			g.setClip(0, 0, width, getHeight());
		}
		MathsCanvas.drawKeyboard(g);
	}

	protected final void keyPressed(int key) {
		// The right soft key stops a run; paint does nothing else until the run has ended.
		if (running) {
			if (key == keys.menuKey) {
				MathsCanvas.stopRequested = true;
			}
			return;
		}
		idleTicks = 0;
		if (keyTimer != null) {
			keyTimer.cancel();
		}
		keyCode = key;
		// Only the navigation keys and delete repeat while held.
		if (key == keys.leftSoftKey || key == keys.rightSoftKey || key == keys.upKey || key == keys.downKey
				|| key == keys.selectKey) {
			keyTimer = new Timer();
			keyTimer.scheduleAtFixedRate(new PollTask(this), 100L, 100L);
		}
		keyPending = true;
		repaint();
	}

	protected final void keyReleased(int key) {
		// 20 keeps the counter past 10, so a late tick cannot start a repeat.
		idleTicks = 20;
		if (keyTimer != null) {
			keyTimer.cancel();
		}
		keyHeld = false;
	}

	protected final void pointerPressed(int x, int y) {
		if (running) {
			// The right half of the bottom bar is where Stop is drawn.
			if (y >= getHeight() - MathsCanvas.font.getHeight() && x >= getWidth() / 2) {
				MathsCanvas.stopRequested = true;
			}
			return;
		}
		touchX = x;
		touchY = y;
		touched = true;
		repaint();
	}
}
