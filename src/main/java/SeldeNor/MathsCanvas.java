/*
 * Runs the app's main full-screen canvas, which covers the start menu, the activation screen, a
 * one-line text editor with an on-screen 5x4 keypad, and a stepwise run of the statement
 * interpreter. The input callbacks only store the key code or touch point and set a flag, then
 * request a repaint. paint() checks those flags in a fixed priority order and does the work with
 * the Graphics it is given, so nearly all state changes happen during a paint call. Edited text
 * lives in Resources.source, framed by a leading tab and a closing form feed, with carriage
 * returns between lines. startLoading writes a one-line program, hands it to AppFlags, and starts
 * a thread that keeps repainting so that each paint runs one further statement. When the load
 * finishes, the value assigned to x is parsed and compared.
 */
package SeldeNor;

import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.CompressibleFlowCanvas;
import unnamed.DeviceProfile;
import unnamed.Display2;
import unnamed.EditorScreen;
import unnamed.EquationCanvas;
import unnamed.GasCanvas;
import unnamed.MainCanvas2;
import unnamed.PlayPanel;
import unnamed.ScreenSize;
import unnamed.SimCanvas;
import unnamed.SolubilityScreen;
import unnamed.SteamPropertiesCanvas;
import unnamed.TitrationCanvas;

/**
 * Implements Runnable so the loading thread started in startLoading can drive repeated repaints.
 * Many fields are static and are read or written by other classes, so most of this canvas's state
 * is effectively global.
 */
public final class MathsCanvas extends BaseCanvas implements Runnable {

	/**
	 * Obtained from the MIDlet in the constructor; show, activate and returnToScreen make this
	 * canvas current through it.
	 */
	private Display display;
	/**
	 * Key and touch repeat timer. Every press and release cancels it; startTimer and keyPressed
	 * create a new one that runs UpdateTask every 100 ms.
	 */
	private Timer timer;
	/**
	 * Set by startLoading when statements remain to run. Cleared by run when its loop ends and by
	 * paint when loading ends or is stopped.
	 */
	static Thread thread;
	/**
	 * Statement interpreter. It is created afresh in startLoading and in showResult, and paint
	 * calls runStatement on it once per loading step.
	 */
	private AppFlags loader;
	/**
	 * Points at the most recently constructed canvas.
	 */
	public static MathsCanvas instance;
	/**
	 * Key-code table, created during the first menu paint. processKey and keyPressed compare every
	 * code against its fields.
	 */
	public static DeviceProfile keys;

	/**
	 * Set by keyPressed so the next paint passes the stored keyCode to processKey instead of
	 * drawing anything else.
	 */
	private boolean repaintPending = false;
	static boolean idle;
	/**
	 * Set when a menu scroll arrow is tapped. While the touch is held, paint repeats the scroll;
	 * on release paint redraws the normal arrow and clears the flag.
	 */
	static boolean scrollUpPressed = false;
	static boolean scrollDownPressed = false;
	/**
	 * Set while the fire key or a tap is acting on the highlighted key, so the release paint does
	 * not redraw that key.
	 */
	static boolean skipKeyRedraw = false;
	private boolean viewChanged = false;
	/**
	 * True while the result screen is up. keyPressed then ignores every key except the menu key,
	 * which leaves the result.
	 */
	static boolean resultShown = false;
	/**
	 * Chooses the reload path. It is true when the menu fire key starts a load on the registered
	 * platform, and false after startLevel. At loadDone it forces the answer to be parsed and
	 * compared.
	 */
	static boolean mathsLoaded = false;
	/**
	 * Set when a non-reload load starts. At loadDone, if this and mathsLoaded are both false, the
	 * result screen is shown instead of the answer being parsed.
	 */
	public static boolean evaluating = false;
	static boolean extraMode = false;
	/**
	 * Marks that the language picker is open. While it or keypadMenu is set, navigation keys and
	 * taps go to the picker list instead of the menu or the editor.
	 */
	static boolean languageMenu = false;
	static boolean keypadMenu = false;
	// Written by the hidden checks and read by nothing: MenuView.setReady raises redrawNeeded,
	// EditorScreen.resetPending clears dirtyFlag and the text page clears touchActive.
	static boolean redrawNeeded;
	public static boolean dirtyFlag;
	static boolean touchActive;

	static Font font;
	/**
	 * The value that matched on success. resetState compares the truncated result with it before
	 * writing the name store.
	 */
	private int answer;
	/**
	 * Language index, 0 to 5, used to pick the text from each per-language array. It is chosen
	 * from the device locale on first run and later from the language picker.
	 */
	public static int selectedIndex = 0;

	/**
	 * Makes the first menu paint do one-time setup: locale, stored settings, the answer offset,
	 * and the key table.
	 */
	private boolean firstRun = true;
	/**
	 * Set by the options menu's activation item; the next paint draws the activation screen.
	 */
	private boolean menuRequested = false;
	static boolean solved = false;
	public static boolean loadStarted = false;

	/**
	 * Number of rows the menu grid is split into; cellHeight is the list area divided by this.
	 */
	private int cursorStep = 3;
	static boolean formOpen = false;
	static boolean loadingShown = false;

	/**
	 * Shared scratch index for the drawing and copying loops in this class.
	 */
	public static int cursorIndex;
	/**
	 * Index of the menu cell last tapped, computed as (row - 1) * columns + column - 1.
	 */
	private int holdCounter;
	/**
	 * Set to 0 or 1 by scrollUp and scrollDown to show whether another page exists in that
	 * direction.
	 */
	static int canScrollUp = 0;
	static int canScrollDown = 1;

	private boolean pointerDown = false;
	private boolean pointerUp = false;
	/**
	 * Set by tick after the repeat delay. While it is true, each paint repeats the held key or the
	 * held scroll arrow.
	 */
	private boolean keyHeld = false;

	private boolean armed = false;
	/**
	 * Set after a successful answer is stored. resetState then writes the name store once and
	 * clears this flag.
	 */
	private boolean scoreSaved = false;
	static boolean reloading = false;
	/**
	 * Integer part of the last parsed answer, including answerOffset.
	 */
	static int lastAnswer = 12;

	/**
	 * Enables the fire-key branch that outlines and loads the highlighted on-screen key.
	 */
	private static boolean gridVisible = false;
	/**
	 * Index into Resources.source from which paint looks for the next line break while loading.
	 */
	public static int scanPos;
	/**
	 * Set when the loading scan reaches the closing form feed. It ends both the per-paint loading
	 * steps and the run loop.
	 */
	public static boolean finished = false;
	/**
	 * When set, the next loading paint runs a statement without moving scanPos to the next line.
	 */
	public static boolean resume = false;

	public static int pendingCount;
	private boolean setupDone = false;
	public static int spareValue;
	private boolean menuActive = true;
	private static boolean ready;
	public static boolean helpShown;
	static boolean editing;

	public static char quoteChar;
	public static boolean infoShown;
	public static int marginValue;
	public static String prompt;
	public static short flags;

	/**
	 * Twenty integer slots, reset to zeros at each load.
	 */
	public static int[] resultSlots;
	static int baseY;
	public static String quoteText;
	public static boolean linkedMode;
	public static boolean keyLock;
	private double lastValue;
	public static int tabWidth;
	public static boolean lockedMode;
	private boolean searching;

	public static double valueA;
	public static double valueB;

	public static int columnCount;
	public static int rowCount;
	boolean dirty;
	private boolean evaluationFailed;

	public static double result;
	public static int spanWidth;
	public static boolean noticeShown;
	public static boolean overlayShown;
	public static int spanHeight;
	public static int bufferSize;

	/**
	 * Fixed 500-character work buffers shared with other classes. Text in them is framed by the
	 * code that fills it, not by the array length.
	 */
	public static char[] inputBuf;
	public static char[] inputWork;
	public static char[] rawBuf;
	public static char[] scratchBuf;
	public static char[] outBuf;

	public static boolean parsed;
	static int zoomLevel;
	private static TextInputMIDlet midlet;
	private static boolean keyHighlight;
	public static int textSize;

	public static char[] textBuf2;
	public static boolean quoted;
	public static String expression;
	public static int inputLength;

	public static char[] inputLabelBuf;
	public static char[] rowBuf;
	public static char[] hintBuf;

	public static String hintText;
	public static String errorText;
	public static int errorCount;
	public static char[] screenBuf;
	public static String screenValue;
	public static char[] messageBuf;
	public static String message;
	/**
	 * Answer text, ended by a newline. parseInput, evaluate and copyInput fill it; parseAnswer and
	 * drawAnswer read it.
	 */
	public static char[] resultChars;
	public static String resultText;
	/**
	 * Length of the text copied into messageBuf; the newline terminator is written at this index.
	 */
	private static int messageLength;
	/**
	 * Two colours set in the constructor: red at index 0 and blue at index 1.
	 */
	private int[] keyColours;
	/**
	 * Start of a marked range. The delete key clears both marks before removing a character.
	 */
	private int markStart;

	public static int lineCount;
	public static int lastLine;
	public static int firstLine;
	public static int pageLine;
	public static int currentLine;
	public static int lineSpan;
	/**
	 * Numeric value, 0 to 9, of the last digit key pressed.
	 */
	private int digit;
	static int copyLength;
	static int lineStart;
	static int lineEnd;
	/**
	 * Screen position where the deleted character stood; redrawing of the rest of the line starts
	 * here.
	 */
	private int eraseX;
	private int eraseY;

	public static boolean errorPending;
	public static boolean stale;
	public static boolean loading;
	private int markEnd;
	public static int moveCount;
	/**
	 * Counts 100 ms timer ticks since the last press. tick starts repeating when it reaches 10,
	 * and a release sets it to 20 so it cannot reach 10 again.
	 */
	private int repeatTicks;
	private int typedCount;
	private int keyTicks;
	/**
	 * Last key code received, or a code set by the touch handler before it calls processKey. It
	 * starts at 1014.
	 */
	private int keyCode;
	public static char equalsChar;
	public static char spaceChar;
	public static char separatorChar;
	/**
	 * Holds a one-line statement built during first-run setup, ended by a carriage return and a
	 * form feed.
	 */
	static char[] lineBuf;
	/**
	 * Output buffers of 4000 characters each. The empty form is a tab followed directly by a form
	 * feed, which is where the scanning loops stop.
	 */
	public static char[] resultLines;
	static char[] labelBuf;
	public static char[] workLines;
	public static char[] graphLines;
	public static char[] tableLines;
	public static char[] stepLines;
	public static char[] extraLines;
	private boolean cursorVisible;
	/**
	 * Y coordinate where the menu grid ends, one font line above the bottom of the screen.
	 */
	static int listBottom;
	/**
	 * Variable table passed to Expression.evaluate by evaluate(); it starts empty.
	 */
	private Hashtable variables;
	// ---- interpreter state (AppFlags, FormulaParser)
	// Scanner positions and control flow of the statement interpreter (AppFlags); FormulaParser
	// shares the look-up positions.
	static boolean lineDone;
	static boolean isComplex;
	static boolean pendingAssign;
	static boolean signFlag;
	static boolean inArray;
	static boolean skipElse;
	static boolean hasParen;
	static boolean labelFound;
	static boolean jumpSet;
	static boolean jumping;
	static boolean functionsLoaded;
	static int pos;
	static int eqPos;
	static int nameEnd;
	static int exprStart;
	static int tailEnd;
	static int tailStart;
	static int blockStart;
	static int defPos;
	static int argCount;
	static int jumpTarget;
	static int matchPos;
	static int valuePos;
	static int tokenStart;
	static int tokenLen;
	static int wordEnd;
	static int scanEnd;
	static int degree;
	static int loopIndex;
	static int mode;
	static boolean changed;
	static String word;
	static char[] tailBuf = new char[4000];
	static char[] patternA = new char[500];
	static char[] patternB = new char[500];
	static char[] replacementA = new char[500];
	static char[] defBuf = new char[500];
	static char[] nameBuf = new char[500];
	static char[] tmpChars = new char[500];
	static char[] assignBuf = new char[500];
	// Switches of the hidden integrity checks, which nothing sets; stage counts their busy loop.
	static boolean traceOn;
	static boolean quickMode;
	static boolean suspended;
	static boolean needsUpdate;
	static boolean exactMode;
	static boolean approximate;
	static boolean cacheEnabled;
	static int stage;
	// ---- end of interpreter state

	static {
		ready = false;
		helpShown = false;
		quoteChar = '"';
		infoShown = false;
		resultSlots = new int[20];
		quoteText = "''";
		String[] labels = {"Function's Name: ", "Min X: ", "Max X: "};
		bufferSize = 500;
		inputBuf = new char[500];
		inputWork = new char[bufferSize];
		rawBuf = new char[bufferSize];
		new String(rawBuf);
		scratchBuf = new char[bufferSize];
		new String(scratchBuf);
		outBuf = new char[bufferSize];
		parsed = false;
		keyHighlight = false;
		textSize = 500;
		textBuf2 = new char[500];
		quoted = false;
		expression = new String(textBuf2);
		inputLabelBuf = new char[textSize];
		rowBuf = new char[textSize];
		hintBuf = new char[textSize];
		hintText = new String(hintBuf);
		screenBuf = new char[textSize];
		screenValue = new String(screenBuf);
		messageBuf = new char[textSize];
		message = new String(messageBuf);
		resultChars = new char[textSize];
		resultText = new String(resultChars);
		errorPending = false;
		loading = false;
		equalsChar = '=';
		spaceChar = ' ';
		separatorChar = ';';
		lineBuf = new char[50];
		resultLines = new char[4000];
		labelBuf = new char[50];
		workLines = new char[4000];
		graphLines = new char[4000];
		tableLines = new char[4000];
		stepLines = new char[4000];
		extraLines = new char[4000];
		listBottom = 0;
	}

	/**
	 * Registers this canvas as the instance, takes the Display, switches to full-screen mode, and
	 * sets each line buffer to its empty framed form. It also lays out the editor: a 2-pixel left
	 * margin, the first line one font height down, and a right limit at the screen width.
	 */
	public MathsCanvas(TextInputMIDlet textinputmidlet) {
		editing = false;
		searching = false;
		dirty = false;
		evaluationFailed = false;
		this.keyColours = new int[2];
		repeatTicks = 0;
		typedCount = 0;
		keyTicks = 0;
		keyCode = 1014;
		cursorVisible = false;
		variables = new Hashtable<>();
		midlet = textinputmidlet;
		instance = this;
		display = Display.getDisplay(textinputmidlet);
		setFullScreenMode(true);
		font = Resources.font;
		// Each buffer begins as a tab immediately followed by a form feed, the empty form the
		// later loops expect.
		workLines[0] = '\t';
		workLines[1] = '\f';
		resultLines[0] = '\t';
		resultLines[1] = '\f';
		graphLines[0] = '\t';
		graphLines[1] = '\f';
		tableLines[0] = '\t';
		tableLines[1] = '\f';
		stepLines[0] = '\t';
		stepLines[1] = '\f';
		keyColours[0] = 16711680;
		keyColours[1] = 255;
		markEnd = 0;
		markStart = 0;
		Resources.source[0] = '\t';
		Resources.source[1] = '\f';
		MenuView.initLabels();
		Resources.leftMargin = 2;
		Resources.headerY = font.getHeight();
		Resources.lineRight = getWidth();
		Resources.cursorX = Resources.leftMargin;
		Resources.cursorY = Resources.headerY;
		getWidth();
		font.charWidth('.');
		Resources.gridTop = Resources.footerY + font.getHeight() / 2;
		// Horizontal scroll distance used when the cursor leaves the line. For example, a
		// 240-pixel-wide screen scrolls 120 pixels at a time.
		scrollStep = getWidth() / 2;
		Resources.screenWidth = getWidth();
		Resources.screenHeight = getHeight();
		menuActive = true;
	}

	/**
	 * Hides the cursor if it is showing, then inserts c through handleKey. processKey uses this
	 * for the '+', '-' and '.' keys and for the star and hash keys.
	 */
	private void drawCursor(Graphics g, char c) {
		typedCount = 0;
		typedChar = c;
		if (cursorVisible) {
			toggleCursor(g);
		}
		handleKey(g);
	}

	/**
	 * Builds a one-line program that assigns a derived number to x, and starts running it through
	 * AppFlags. Unless the run reports an error at once, it starts the thread that keeps
	 * repainting so that paint executes the remaining statements one by one. It always returns
	 * false.
	 */
	private boolean startLoading(Graphics g) {
		idx = 1;
		if (!mathsLoaded) {
			Resources.expiryCheck = "";
			// Copies the characters between the opening tab and the closing form feed into
			// expiryCheck. An empty buffer, where index 1 is already the form feed, gives an
			// empty string.
			if (Resources.source[idx] != '\f') {
				do {
					Resources.expiryCheck = new StringBuffer().append(Resources.expiryCheck).append(Resources.source[idx]).toString();
					idx++;
				} while (Resources.source[idx] != '\f');
			}
		}
		new StringCipher();
		loadStarted = true;
		// Copies serialCode into labelBuf and serialChars. It then derives numberText, a decimal
		// string, from the encoded serial's measured width and two checksums.
		Resources.serialCode.getChars(0, Resources.serialCode.length(), labelBuf, 0);
		Resources.serialCode.getChars(0, Resources.serialCode.length(), Resources.serialChars, 0);
		numberText = StringCipher.encodeText(Resources.serialCode);
		numberText = Integer.toString(TextMeasure.measureWidth(numberText) * GameBootstrap.computeChecksum(g, this));
		numberText = Integer.toString(TextMeasure.measureWidth(numberText) + StringCipher.computeChecksum());
		// Rewrites source as tab, 'x', assignChar, the digits of numberText, tokenSuffix, and
		// endChar. For example, numberText "123" gives tab x, assignChar, 1, 2, 3, the suffix, and
		// then endChar.
		Resources.source[0] = '\t';
		Resources.source[1] = 'x';
		Resources.source[2] = Resources.assignChar;
		count = 3;
		idx = 0;
		if (idx < numberText.length()) {
			do {
				Resources.source[count] = numberText.charAt(idx);
				idx++;
				count++;
			} while (idx < numberText.length());
		}
		idx = 0;
		if (idx < Resources.tokenSuffix.length()) {
			do {
				Resources.source[count] = Resources.tokenSuffix.charAt(idx);
				idx++;
				count++;
			} while (idx < Resources.tokenSuffix.length());
		}
		Resources.source[count] = Resources.endChar;
		// Empties every output buffer so the new run starts without text left over from an earlier
		// one.
		errorPending = false;
		resultLines = new char[4000];
		resultLines[0] = '\t';
		resultLines[1] = '\f';
		graphLines = new char[4000];
		graphLines[0] = '\t';
		graphLines[1] = '\f';
		Resources.loadMarker = new StringBuffer().append("").append(Resources.digitKeys[1].charAt(0)).toString();
		tableLines = new char[4000];
		tableLines[0] = '\t';
		tableLines[1] = '\f';
		stepLines = new char[4000];
		stepLines[0] = '\t';
		stepLines[1] = '\f';
		workLines = new char[4000];
		workLines[0] = '\t';
		workLines[1] = '\f';
		// Only on the non-reload path is loadRequested cleared and evaluating set. evaluating
		// later decides whether paint shows the result screen or parses the answer.
		if (!mathsLoaded) {
			loadRequested = false;
			evaluating = true;
		}
		loadDone = false;
		finished = false;
		stopRequested = false;
		loading = true;
		errorPending = false;
		flags = 0;
		resultSlots = new int[20];
		firstLine = 1;
		currentLine = 1;
		loader = new AppFlags(this);
		loader.runFrom(g, font, firstLine);
		// When runFrom() reports an error there is nothing to step through, so the load finishes at
		// once without starting a thread.
		if (errorPending) {
			loadDone = true;
			loading = false;
			repaint();
		} else {
			scanPos = baseY = firstLine;
			thread = new Thread(this);
			thread.start();
		}
		return false;
	}

	/**
	 * Moves the caret one character left. It does nothing at the leading tab and never crosses a
	 * carriage return, because the decrement is undone when the character passed over is '\r'. If
	 * the cursor would go left of the margin, the line is cleared, shifted right by scrollStep,
	 * and redrawn.
	 */
	private void moveLeft(Graphics g) {
		if (Resources.source[Resources.caretIndex] == '\t') {
			return;
		}
		if (cursorVisible) {
			toggleCursor(g);
		}
		// Here source[caretIndex] is the character just left of the cursor, so after the decrement
		// index caretIndex + 1 is the one stepped over.
		Resources.caretIndex--;
		if (Resources.source[Resources.caretIndex + 1] == '\r') {
			Resources.caretIndex++;
			return;
		}
		// Subtracts the width of the stepped-over character from cursorX and compares the new
		// position with leftMargin in the same expression.
		if ((Resources.cursorX -= font.charWidth(Resources.source[Resources.caretIndex + 1])) < Resources.leftMargin) {
			g.setColor(Resources.editBackground);
			g.fillRect(Resources.leftMargin, Resources.cursorY, getWidth(), font.getHeight());
			Resources.lineOffsets[0] += scrollStep;
			drawX = Resources.lineOffsets[0];
			redrawLine(g);
		}
	}

	/**
	 * Moves the caret one character right. It stops before the closing form feed and never steps
	 * onto a carriage return. If the new position would pass lineRight, the line is shifted left
	 * by scrollStep, and redrawLine places the cursor instead of the increment at the end.
	 */
	private void moveRight(Graphics g) {
		if (Resources.source[Resources.caretIndex + 1] == '\f') {
			return;
		}
		if (cursorVisible) {
			toggleCursor(g);
		}
		Resources.caretIndex++;
		if (Resources.source[Resources.caretIndex] == '\r') {
			Resources.caretIndex--;
			return;
		}
		drawX = Resources.cursorX + font.charWidth(Resources.source[Resources.caretIndex]);
		if (drawX > Resources.lineRight) {
			g.setColor(Resources.editBackground);
			g.fillRect(Resources.leftMargin, Resources.cursorY, getWidth(), font.getHeight());
			Resources.lineOffsets[0] -= scrollStep;
			drawX = Resources.lineOffsets[0];
			redrawLine(g);
			return;
		}
		Resources.cursorX += font.charWidth(Resources.source[Resources.caretIndex]);
	}

	// Redraws the current line from its start and moves the cursor to the caret.
	private void redrawLine(Graphics g) {
		// Walks back from the caret to the preceding '\r' or the tab to find where the line
		// starts. Drawing then begins at drawX, which the caller has set to the line's scroll
		// offset. For example, with source tab a b CR c d FF and the caret on d at index 5, the
		// walk stops at index 3 and drawing starts at c.
		int pos = Resources.caretIndex;
		cursorIndex = pos;
		if (Resources.source[pos] != '\r') {
			while (Resources.source[pos] != '\t') {
				cursorIndex = --pos;
				if (Resources.source[pos] == '\r') {
					break;
				}
			}
		}
		cursorIndex = pos + 1;
		// Clips drawing to the current line's row so characters scrolled past the edges do not
		// spill onto other lines.
		g.setClip(Resources.leftMargin, Resources.cursorY, getWidth(), font.getHeight());
		if (Resources.source[cursorIndex] != '\f') {
			while (Resources.source[cursorIndex] != '\r') {
				g.setColor(0);
				g.drawChar(Resources.source[cursorIndex], drawX, Resources.cursorY, 20);
				// When the drawn character is the caret's, cursorX is set to that character's
				// right edge, which is how a scroll repositions the cursor.
				if (cursorIndex == Resources.caretIndex) {
					Resources.cursorX = drawX;
					Resources.cursorX += font.charWidth(Resources.source[cursorIndex]);
				}
				drawX += font.charWidth(Resources.source[cursorIndex]);
				cursorIndex = cursorIndex + 1;
				if (Resources.source[cursorIndex] == '\f') {
					return;
				}
			}
		}
	}

	// Moves the text after the deleted character one place to the left.
	private void shiftTokens() {
		// Copies everything after deletePos, including the form feed, into shiftBuffer, then
		// writes it back starting at deletePos and ends with a form feed. For example, tab a b c
		// FF with deletePos 2 becomes tab a c FF.
		count = deletePos + 1;
		cursorIndex = 0;
		drawX = eraseX;
		if (Resources.source[count] != '\f') {
			do {
				Resources.shiftBuffer[cursorIndex] = Resources.source[count];
				cursorIndex++;
				count++;
			} while (Resources.source[count] != '\f');
		}
		Resources.shiftBuffer[cursorIndex] = Resources.source[count];
		drawX = eraseX;
		writeIndex = deletePos - 1;
		cursorIndex = 0;
		if (Resources.shiftBuffer[0] != '\f') {
			do {
				writeIndex++;
				Resources.source[writeIndex] = Resources.shiftBuffer[cursorIndex];
				cursorIndex++;
			} while (Resources.shiftBuffer[cursorIndex] != '\f');
		}
		writeIndex++;
		Resources.source[writeIndex] = '\f';
	}

	/**
	 * Acts on this.keyCode. Positive codes are character keys: digits, '+', '-', '.', and the star
	 * and hash keys. Negative codes are the device's soft, navigation and fire keys, which are
	 * matched against keys. Each branch chooses by the current mode: main menu, options menu,
	 * language or keypad picker, activation screen, or editor.
	 */
	private void processKey(Graphics g) {
		int code;
		if ((code = this.keyCode) > 0) {
			// Lower-case codes 97 to 121 are translated through keys.mapKey only on the three
			// platform names listed; on other platforms the code is used as it is.
			if (code >= 97 && code <= 121) {
				if (!keys.platform.equals("motorola") && !keys.platform.equals("nokia") && !keys.platform.equals("samsung")) {
					code = this.keyCode;
				} else {
					this.keyCode = code = keys.mapKey(this.keyCode);
				}
			}
			char c;
			if ((c = (char) code) >= '0' && c <= '9') {
				int value;
				// Turns a digit code into its value; for example, code 53 gives 5. The character
				// inserted is the first one of digitKeys at that value.
				digit = value = this.keyCode - 48;
				typedCount = 0;
				typedChar = Resources.digitKeys[value].charAt(0);
				if (cursorVisible) {
					toggleCursor(g);
				}
				keyTicks = 0;
				handleKey(g);
				return;
			}
			// Other positive codes are inserted only if they are '+', '-' or '.'. The hash key
			// inserts '-' and the star key inserts '.'.
			if (code != keys.hashKey && code != keys.starKey) {
				if (code == 43 || code == 45 || code == 46) {
					drawCursor(g, c);
				}
				return;
			}
			int ch;
			if (code == keys.hashKey) {
				ch = 45;
			} else {
				ch = 46;
			}
			drawCursor(g, (char) ch);
			return;
		}
		if (code < 0) {
			if (code == keys.rightSoftKey) {
				boolean language;
				boolean keypad;
				// The single & evaluates every operand, so language and keypad are always
				// assigned, and they are read further down. On the plain main menu this soft key
				// scrolls the menu grid; otherwise it moves within an open menu or picker.
				if (!Resources.menuOpen & this.menuActive & !(language = languageMenu) & !(keypad = keypadMenu)) {
					MenuScroller.scrollDown(g, 2);
					g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
					return;
				}
				if (Resources.activationShown) {
					return;
				}
				if (!Resources.menuOpen && !language && !keypad) {
					return;
				}
				MenuView.scrollDown(g);
				return;
			}
			// Up and down move the menu grid on the main menu, do nothing while a picker is open,
			// and otherwise move the editor caret left or right.
			if (code == keys.upKey) {
				if (!languageMenu && !keypadMenu) {
					if (!Resources.menuOpen & this.menuActive) {
						MenuScroller.scrollUp(g, 1);
						g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
						return;
					}
					if (Resources.activationShown) {
						moveLeft(g);
						return;
					}
					moveLeft(g);
					return;
				}
				return;
			}
			if (code == keys.downKey) {
				boolean language;
				boolean keypad;
				if (!(language = languageMenu) && !(keypad = keypadMenu)) {
					if (!Resources.menuOpen & this.menuActive) {
						MenuScroller.scrollDown(g, 1);
						g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
						return;
					}
					if (!language && !keypad) {
						if (Resources.activationShown) {
							moveRight(g);
							return;
						}
						moveRight(g);
						return;
					}
					return;
				}
				return;
			}
			if (code == keys.leftSoftKey) {
				boolean language;
				boolean keypad;
				if (!Resources.menuOpen & this.menuActive & !(language = languageMenu) & !(keypad = keypadMenu)) {
					MenuScroller.scrollUp(g, 2);
					g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
					return;
				}
				if (Resources.activationShown) {
					return;
				}
				if (!Resources.menuOpen && !language && !keypad) {
					return;
				}
				MenuView.scrollUp(g);
				return;
			}
			// The fire key. It is handled in order: the highlighted on-screen key, a redraw of the
			// activation busy line, saving the keypad or language choice, the selected
			// options-menu item, submitting the activation code, and finally launching the
			// selected menu screen.
			if (code == keys.clearKey) {
				Resources.screenWidth = getWidth();
				Resources.screenHeight = getHeight();
				font.getHeight();
				if (gridVisible) {
					int key = Resources.highlightedKey;
					// Converts a key index into its cell in the 5-column grid. For example, key 7
					// is in column 2 and row 1, so it is drawn at gridLeft + 2 * cellWidth and
					// gridTop + cellHeight.
					int keyX = Resources.gridLeft + key % 5 * Resources.cellWidth;
					int keyY = Resources.gridTop + key / 5 * Resources.cellHeight;
					g.setColor(0);
					g.drawRect(keyX, keyY, Resources.cellWidth, Resources.cellHeight);
					g.setColor(16777215);
					int innerX;
					g.drawLine(innerX = keyX + 1, keyY, innerX, keyY + Resources.cellHeight);
					int innerY;
					g.drawLine(innerX, innerY = keyY + 1, keyX + Resources.cellWidth - 1, innerY);
					Resources.selectedKey = Resources.highlightedKey;
					skipKeyRedraw = true;
					// If the key cannot be loaded, the highlight state is cleared and nothing else
					// happens.
					if (!KeyRenderer.loadCurrentKey()) {
						skipKeyRedraw = false;
						gridVisible = false;
						inputLocked = false;
						return;
					}
					if (cursorVisible) {
						toggleCursor(g);
					}
					gridVisible = false;
					inputLocked = false;
					// The Enter key gets a filled highlight with its label centred, and the fire
					// press ends there.
					if (Resources.keyLabel.equals(Resources.enterLabel)) {
						g.setColor(8231907);
						g.fillRect(Resources.gridLeft + Resources.selectedKey % 5 * Resources.cellWidth + 2,
								Resources.gridTop + Resources.selectedKey / 5 * Resources.cellHeight + 2,
								Resources.cellWidth - 4, Resources.cellHeight - 4);
						g.setColor(33835);
						g.drawString(Resources.keyLabel,
								Resources.gridLeft + Resources.selectedKey % 5 * Resources.cellWidth + Resources.cellWidth / 2 + 1,
								Resources.gridTop + Resources.selectedKey / 5 * Resources.cellHeight + 1 + 1, 17);
						return;
					}
				}
				if (Resources.activationShown) {
					g.setColor(16777215);
					g.fillRect(0, Resources.screenHeight / 2 - font.getHeight(), Resources.screenWidth, font.getHeight());
					g.setColor(255);
					g.drawRect(0, Resources.screenHeight / 2 - font.getHeight(), Resources.screenWidth, font.getHeight());
					g.drawString(new StringBuffer().append("   ").append(Resources.busyText[selectedIndex]).toString(), 0,
							Resources.screenHeight / 2 - font.getHeight(), 20);
				}
				if (keypadMenu) {
					keypadMenu = false;
					// Item 0 turns the on-screen keypad on and item 1 turns it off. The choice is
					// stored as "yes" or "no" in formulaText and saved before returning to the
					// menu.
					if (Resources.selectedItem == 0) {
						Resources.formulaText = "yes";
						Resources.keypadOff = false;
						Resources.keypadOn = true;
					} else {
						Resources.formulaText = "no";
						Resources.keypadOff = true;
						Resources.keypadOn = false;
					}
					SaveStore.saveState();
					resetState();
					return;
				}
				if (languageMenu) {
					languageMenu = false;
					// The chosen list row becomes the language index and is stored through
					// RecordStorage.saveScore.
					Integer.toString(selectedIndex = Resources.selectedItem);
					RecordStorage.saveScore();
					resetState();
					return;
				}
				boolean active;
				if ((active = this.menuActive) && Resources.menuOpen) {
					Resources.menuOpen = false;
					// When both platform checks match, the options menu has three items and no
					// activation entry. Otherwise item 0 opens the activation screen and the
					// others move down by one. These match the three-item and four-item layouts
					// used by handlePointer.
					if (Resources.platformName.equals(AppFlags.systemProperty()) && Resources.registeredProfile.equals(AppFlags.platformName())) {
						switch (Resources.selectedItem) {
						case 0:
							languageMenu = true;
							openMenu(g);
							return;
						case 1:
							formOpen = true;
							inputLocked = false;
							Resources.menuOpen = false;
							this.menuActive = false;
							StringCipher.launchTest(midlet, this, 0, Resources.rowTwoLabels[selectedIndex]);
							return;
						case 2:
							keypadMenu = true;
							openMenu(g);
							return;
						default:
							return;
						}
					}
					switch (Resources.selectedItem) {
					case 0:
						menuRequested = true;
						Resources.menuOpen = false;
						repaint();
						return;
					case 1:
						languageMenu = true;
						openMenu(g);
						return;
					case 2:
						formOpen = true;
						inputLocked = false;
						Resources.menuOpen = false;
						this.menuActive = false;
						StringCipher.launchTest(midlet, this, 0, Resources.rowTwoLabels[selectedIndex]);
						return;
					case 3:
						keypadMenu = true;
						openMenu(g);
						break;
					default:
						break;
					}
					return;
				}
				// On the activation screen, fire submits the entered code: the next paint sees
				// loadRequested and calls startLoading.
				if (Resources.activationShown) {
					Resources.keypadDrawn = false;
					loadRequested = true;
					Resources.activationShown = false;
					repaint();
					return;
				}
				// On the main menu, fire starts the selected entry. If the platform checks match,
				// it first runs the reload path through startLoading, and paint later calls
				// startLevel if FunctionTable.matchesTarget accepts the answer. Otherwise it calls
				// startLevel directly.
				if (active) {
					FunctionTable.initSystemProps();
					if (Resources.platformName.equals(Resources.platformProp) && Resources.registeredProfile.equals(Resources.platformInfo)) {
						Resources.savedAnswer = Resources.expiryValue;
						// A tap sets menuIndex directly and is remembered in selectedSlot. A key
						// press restores the remembered item instead.
						if (Resources.itemTapped) {
							Resources.itemTapped = false;
							Resources.selectedSlot = menuIndex;
						} else {
							menuIndex = Resources.selectedSlot;
						}
						reloading = true;
						mathsLoaded = true;
						startLoading(g);
						return;
					}
					if (Resources.itemTapped) {
						Resources.itemTapped = false;
						Resources.selectedSlot = menuIndex;
					} else {
						menuIndex = Resources.selectedSlot;
					}
					startLevel();
					return;
				}
				return;
			}
			// The select key deletes the character left of the cursor. It does nothing in list
			// mode, while input is locked, at the leading tab, or right after a line break. Either
			// the whole line is rescrolled and redrawn, or only the part from the cursor to the
			// end of the line is erased and drawn again.
			if (code == keys.selectKey) {
				if (listMode) {
					return;
				}
				if (inputLocked) {
					return;
				}
				if (markStart != 0) {
					markEnd = 0;
					markStart = 0;
				}
				g.setFont(font);
				if (Resources.source[Resources.caretIndex] != '\t' && Resources.source[Resources.caretIndex] != '\r') {
					if (cursorVisible) {
						toggleCursor(g);
					}
					saveUndo();
					drawX = Resources.cursorX - font.charWidth(Resources.source[Resources.caretIndex]);
					// If removing the character would put the cursor left of the margin, the line
					// is shifted right by scrollStep and redrawn in full instead.
					if (drawX < Resources.leftMargin) {
						Resources.caretIndex--;
						deletePos = Resources.caretIndex + 1;
						eraseX = Resources.cursorX;
						eraseY = Resources.cursorY;
						shiftTokens();
						drawY = Resources.cursorY;
						Resources.lineOffsets[0] += scrollStep;
						g.setColor(Resources.editBackground);
						g.fillRect(Resources.leftMargin, Resources.cursorY, getWidth(), font.getHeight());
						drawX = Resources.lineOffsets[0];
						redrawLine(g);
						return;
					}
					if (Resources.source[Resources.caretIndex] != '\r') {
						Resources.cursorX -= font.charWidth(Resources.source[Resources.caretIndex]);
					}
					Resources.caretIndex--;
					deletePos = Resources.caretIndex + 1;
					eraseX = Resources.cursorX;
					eraseY = Resources.cursorY;
					drawX = eraseX;
					cursorIndex = deletePos;
					g.setColor(Resources.editBackground);
					g.fillRect(drawX, Resources.cursorY, getWidth(), font.getHeight());
					shiftTokens();
					// Redraws the characters that shifted left, from the cursor to the next line
					// break or the form feed.
					int start = deletePos;
					g.setColor(0, 0, 0);
					drawY = eraseY;
					drawX = eraseX;
					cursorIndex = start;
					drawX = Resources.cursorX;
					drawY = Resources.cursorY;
					if (Resources.source[cursorIndex] != '\f') {
						while (Resources.source[cursorIndex] != '\r') {
							g.setColor(0);
							g.drawChar(Resources.source[cursorIndex], drawX, drawY, 20);
							drawX += font.charWidth(Resources.source[cursorIndex]);
							cursorIndex = cursorIndex + 1;
							if (Resources.source[cursorIndex] == '\f') {
								return;
							}
						}
					}
				}
				return;
			}
			// The menu key stands in for delete on the activation screen, in table or list mode,
			// and when a graph is shown. On the main menu it closes an open options menu or exits
			// the app. With a picker open it returns to the menu.
			if (code == keys.menuKey) {
				if (!languageMenu && !keypadMenu) {
					if (Resources.activationShown) {
						this.keyCode = keys.selectKey;
						processKey(g);
						return;
					}
					if (!Resources.tableShown && !listMode) {
						if (this.menuActive) {
							if (Resources.menuOpen) {
								resetState();
								return;
							}
							// There is no return after exitApp, so the checks below still run.
							midlet.exitApp();
						}
						// An empty source, a tab followed directly by a form feed, leaves nothing
						// to act on.
						if (Resources.source[1] == '\f') {
							return;
						}
						if (Resources.graphShown) {
							this.keyCode = keys.selectKey;
							processKey(g);
							return;
						}
						return;
					}
					this.keyCode = keys.selectKey;
					processKey(g);
					return;
				}
				resetState();
				return;
			}
			// The back key leaves the activation screen, leaves list mode, leaves a table or graph
			// view with exitRequested set, or opens the options menu on the main menu with item 0
			// selected.
			if (code == keys.backKey) {
				if (!languageMenu && !keypadMenu) {
					if (Resources.activationShown) {
						resetState();
						return;
					}
					if (listMode) {
						resetFlags();
						repaint();
						return;
					}
					if (!Resources.tableShown && !Resources.graphShown) {
						if (this.menuActive) {
							Resources.menuOpen = true;
							Resources.padding = 10;
							Resources.menuX = 0;
							MenuView.drawMenu(g, 1);
							Resources.menuY = Resources.menuTop;
							Resources.menuX = 0;
							Resources.firstVisible = 0;
							Resources.selectedItem = 0;
							MenuView.drawItem(g, 33835, 16777215);
							return;
						}
						return;
					}
					Resources.exitRequested = true;
					resetState();
					return;
				}
				return;
			}
		}
	}

	/**
	 * Picks one entry of codeAlphabet at a random index from 0 to 31. nextInt(32) already stays in
	 * that range, so the loop exits on its first test, and codeAlphabet needs at least 32 entries.
	 */
	private static char randomChar(int size, Random random) {
		int k;
		while ((k = Math.abs(random.nextInt(32))) < 0 || k > 32) {}
		return Resources.codeAlphabet[k];
	}

	/**
	 * Clears every mode and view flag without repainting and leaves input unlocked. startLevel
	 * calls it before opening a screen, and the back key calls it in list mode.
	 */
	private void resetFlags() {
		extraMode = false;
		blank = false;
		Resources.labelMode = false;
		errorPending = false;
		emptyAnswer = false;
		waiting = false;
		resultShown = false;
		menuRequested = false;
		Resources.activationShown = false;
		loadRequested = false;
		Resources.menuOpen = false;
		keypadMenu = false;
		languageMenu = false;
		inputLocked = false;
		paused = false;
		setupDone = false;
		MainCanvas.inputMode = false;
		MainCanvas.plotMode = false;
		MainCanvas.tableMode = false;
		Resources.traceMode = false;
		lineMode = false;
		overwrite = false;
		Resources.graphShown = false;
		Resources.solveMode = false;
		markSet = false;
		keyRepeat = false;
		Resources.tableShown = false;
		Resources.stepMode = false;
		Resources.rootMode = false;
		hintShown = false;
		editing = false;
		dirty = false;
		Resources.tableShown = false;
		listMode = false;
		captured = false;
	}

	/**
	 * Returns to the main menu. It clears the same mode flags as resetFlags, and also the picker,
	 * activation and scroll state, locks input, sets menuActive, and requests a repaint so the
	 * menu is redrawn.
	 */
	private void resetState() {
		blank = false;
		Resources.labelMode = false;
		errorPending = false;
		emptyAnswer = false;
		armed = false;
		captured = false;
		waiting = false;
		resultShown = false;
		extraMode = false;
		menuRequested = false;
		Resources.activationShown = false;
		loadRequested = false;
		Resources.menuOpen = false;
		Resources.editPending = false;
		formOpen = false;
		languageMenu = false;
		keypadMenu = false;
		// After a success, the name store is written once, and only if the truncated result still
		// equals the stored answer. For example, a result of 500.7 counts as 500.
		if (scoreSaved && (int) result == answer) {
			scoreSaved = false;
			NameStore.readName();
			NameStore.writeName();
			NameStore.closeStore();
		}
		inputLocked = true;
		paused = false;
		setupDone = false;
		Resources.traceMode = false;
		lineMode = false;
		overwrite = false;
		Resources.graphShown = false;
		Resources.solveMode = false;
		markSet = false;
		keyRepeat = false;
		Resources.tableShown = false;
		Resources.stepMode = false;
		Resources.rootMode = false;
		hintShown = false;
		editing = false;
		dirty = false;
		menuActive = false;
		scrollUpPressed = false;
		scrollDownPressed = false;
		Resources.keypadDrawn = false;
		viewChanged = false;
		listMode = false;
		skipKeyRedraw = false;
		gridVisible = false;
		menuActive = true;
		repaint();
	}

	/**
	 * Makes this canvas current and resets it to the main menu.
	 */
	public final void show() {
		display.setCurrent(this);
		resetState();
	}

	/**
	 * Draws the bottom bar and, unless the keypad is turned off, the 5x4 on-screen keypad. The
	 * keypad layout values it stores in Resources are the ones handlePointer later uses to map
	 * touches to keys. With the keypad off, only the soft-key line at the bottom is drawn.
	 */
	static void drawKeyboard(Graphics g) {
		if (Resources.keypadOff) {
			g.setColor(16777215);
			g.fillRect(0, Resources.screenHeight - font.getHeight(), Resources.screenWidth, font.getHeight());
			if (!Resources.activationShown && !Resources.tableShown && !Resources.graphShown) {
				MainCanvas.drawSoftKeys(g);
				return;
			}
			KeyRenderer.drawStatus(g, Resources.backLabel[selectedIndex]);
			return;
		}
		int top = Resources.keypadTop;
		Font keyFont = Resources.keypadFont;
		g.setFont(keyFont);
		Resources.keypadY = top;
		// The keypad area is five font lines plus four times the padding tall; << 2 multiplies by
		// 4. For example, a 12-pixel font with padding 3 gives 72 pixels.
		Resources.keypadBottom = top + 5 * keyFont.getHeight() + (Resources.keypadPadding << 2);
		Resources.keyRows = 4;
		Resources.keyColumns = 5;
		g.setColor(9953766);
		g.fillRect(0, Resources.keypadBottom, Resources.screenWidth,
				5 * keyFont.getHeight() + (Resources.keypadPadding << 2) + font.getHeight());
		// Divides the width into five key columns and centres the leftover pixels. For example,
		// width 176 gives keyWidth 35 and keypadLeft 0.
		Resources.keyWidth = Resources.screenWidth / Resources.keyColumns;
		Resources.keypadLeft = (Resources.screenWidth - Resources.keyWidth * Resources.keyColumns) / 2;
		g.setColor(16777215);
		g.fillRect(Resources.keypadLeft, Resources.keypadBottom, Resources.screenWidth - 2 * Resources.keypadLeft, font.getHeight());
		g.setColor(8231907);
		g.fillRect(Resources.keypadLeft, Resources.keypadY, Resources.screenWidth - 2 * Resources.keypadLeft,
				Resources.keypadBottom - Resources.keypadY);
		// Chooses the soft-key labels. Screens with a table, a graph or the activation form show
		// only the back label; the editing and result modes show the normal soft keys.
		if (!Resources.activationShown && !Resources.tableShown && !Resources.graphShown) {
			if (Resources.inputActive) {
				MainCanvas.drawSoftKeys(g);
			} else if (Resources.editActive) {
				MainCanvas.drawSoftKeys(g);
			} else if (Resources.resultActive) {
				if (Resources.resultDetail) {
					if (Resources.graphShown) {
						KeyRenderer.drawStatus(g, Resources.backLabel[selectedIndex]);
					} else {
						MainCanvas.drawSoftKeys(g);
					}
				} else if (Resources.graphShown) {
					KeyRenderer.drawStatus(g, Resources.backLabel[selectedIndex]);
				} else {
					MainCanvas.drawSoftKeys(g);
				}
			} else if (Resources.labelMode) {
				KeyRenderer.drawStatus(g, Resources.backLabel[selectedIndex]);
			}
		} else {
			KeyRenderer.drawStatus(g, Resources.backLabel[selectedIndex]);
		}
		// draw the 5x4 key grid
		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
		Resources.keyWidth = g.getClipWidth() / Resources.keyColumns;
		g.setFont(Resources.keypadFont);
		// Row height is the keypad area divided by the four rows.
		Resources.keyHeight = (Resources.areaHeight = Resources.keypadBottom - Resources.keypadY) / Resources.keyRows;
		g.setFont(Resources.keypadFont);
		g.setColor(0);
		for (int column = 0; column <= Resources.keyColumns + 1; column++) {
			g.drawLine(Resources.keypadLeft + column * Resources.keyWidth, Resources.keypadY,
					Resources.keypadLeft + column * Resources.keyWidth, Resources.keypadY + Resources.keyRows * Resources.keyHeight);
		}
		for (int row = 1; row <= Resources.keyRows; row++) {
			g.drawLine(Resources.keypadLeft, Resources.keypadY + Resources.keyHeight * row,
					Resources.keypadLeft + Resources.keyColumns * Resources.keyWidth, Resources.keypadY + row * Resources.keyHeight);
		}
		// Draws a white line along the top and left edge of each key so the keys look raised.
		int x = Resources.keypadLeft;
		g.setColor(16777215);
		for (int row = 0; row < Resources.keyRows; row++) {
			for (int column = 0; column < Resources.keyColumns; column++) {
				int left;
				g.drawLine(left = x + 1, Resources.keypadY + Resources.keyHeight * row + 1, x + Resources.keyWidth - 1,
						Resources.keypadY + Resources.keyHeight * row + 1);
				g.drawLine(left, Resources.keypadY + Resources.keyHeight * row + 1, left,
						Resources.keypadY + Resources.keyHeight * row + Resources.keyHeight - 1);
				x += Resources.keyWidth;
			}
			x = Resources.keypadLeft;
		}
		// Draws all 20 labels, indices 0 to 19, centred in their cells. The navigation and editing
		// labels are grey and the others are black.
		int key = 0;
		do {
			String label;
			if ((label = new String(Resources.keyLabels[key])).equals("Up") | label.equals("Down") | label.equals("Left")
					| label.equals("Right") | label.equals("Enter") | label.equals("Del")) {
				g.setColor(6710886);
			} else {
				g.setColor(0);
			}
			g.drawString(label, Resources.keypadLeft + key % 5 * Resources.keyWidth + Resources.keyWidth / 2,
					Resources.keypadY + key / 5 * Resources.keyHeight + 2, 17);
		} while (++key <= 19);
		Resources.keypadDrawn = true;
	}

	/**
	 * Sets Resources.halted and then never returns, so the calling thread is held for good.
	 */
	static void halt() {
		Resources.halted = true;
		while (true) {}
	}

	/**
	 * Draws or erases the vertical caret bar one pixel left of cursorX, in black or the editor
	 * background, and flips cursorVisible. It does nothing while input is locked, so cursorVisible
	 * still matches the screen.
	 */
	private void toggleCursor(Graphics g) {
		if (inputLocked) {
			return;
		}
		if (cursorVisible) {
			g.setColor(Resources.editBackground);
			g.drawLine(Resources.cursorX - 1, Resources.cursorY + 1, Resources.cursorX - 1,
					Resources.cursorY + font.getHeight() - 2);
			cursorVisible = !cursorVisible;
			return;
		}
		g.setColor(0);
		g.drawLine(Resources.cursorX - 1, Resources.cursorY + 1, Resources.cursorX - 1,
				Resources.cursorY + font.getHeight() - 2);
		cursorVisible = !cursorVisible;
	}

	/**
	 * Loading thread body. It requests repaints continuously until a stop or the end of the
	 * program, so that each paint runs one more statement. Clearing thread on exit lets the canvas
	 * tell that no run is in progress.
	 */
	public final void run() {
		if (!finished) {
			while (!stopRequested) {
				repaint();
				if (finished) {
					break;
				}
			}
		}
		thread = null;
	}

	/**
	 * Opens the tool screen for the selected menu entry. The entry index is page * 2 + menuIndex,
	 * because the menu grid has two columns; for example, page 3 with menuIndex 1 gives entry 7.
	 * An index at or past the number of menu images leaves the menu unchanged. The loading notice
	 * is requested before the screen is created.
	 */
	private void startLevel() {
		Resources.editBackground = 15790080;
		idx = (MenuState2.page << 1) + menuIndex;
		mathsLoaded = false;
		if (idx >= TextInputMIDlet.MainScreenImages.length) {
			return;
		}
		loadingShown = true;
		repaint();
		menuActive = false;
		MenuState2.selection = idx;
		resetFlags();
		switch (idx) {
		// Entries 0 and 1 both open MainCanvas; entry 1 also sets advanced.
		case 0: {
			MainCanvas screen = new MainCanvas(midlet, this);
			screen.enabled = true;
			Resources.keypadDrawn = false;
			screen.start(false, false, false, true, false);
			break;
		}
		case 1: {
			MainCanvas screen = new MainCanvas(midlet, this);
			screen.advanced = true;
			screen.enabled = true;
			Resources.keypadDrawn = false;
			screen.start(false, false, false, true, false);
			break;
		}
		case 2:
			new TitrationCanvas(this, midlet);
			break;
		case 3:
			new PlayPanel(this, midlet);
			break;
		case 4:
			new EquationCanvas(this, midlet);
			break;
		case 5:
			new Display2(this, midlet);
			break;
		case 6:
			new SolubilityScreen(this, midlet);
			break;
		case 7:
			new SteamPropertiesCanvas(this, midlet);
			break;
		case 8:
			new GasCanvas(this, midlet);
			break;
		case 9:
			new SimCanvas(this, midlet);
			break;
		case 10:
			new MainCanvas2(this, midlet);
			break;
		case 11:
			new CompressibleFlowCanvas(this, midlet);
			break;
		default:
			break;
		}
		repaint();
	}

	/**
	 * Reads the value text from index 2 of resultChars, skipping 'x' and the character after the
	 * colon that parseInput stored. It adds answerOffset and stores both the number and its
	 * string. For example, "x=5" with an offset of 40 gives result 45.0 and expiryValue "45.0".
	 * Text that is not a number makes Double.parseDouble throw NumberFormatException.
	 */
	private static void parseAnswer() {
		idx = 2;
		numberText = "";
		if (resultChars[idx] != '\n') {
			do {
				numberText += resultChars[idx];
				idx++;
			} while (resultChars[idx] != '\n');
		}
		Resources.expiryValue = numberText;
		Resources.expiryValue = Double.toString(result = Double.parseDouble(numberText) + Resources.answerOffset);
		EditorScreen.resetPending();
		lastAnswer = (int) result;
	}

	/**
	 * Does the work requested by the input callbacks and by the loading thread. The branches are
	 * checked in priority order and each returns after its work: a pending key, the busy notice, a
	 * held key, a pointer release, the activation screen, a load request, a loading step, a
	 * cancel, a pointer press, the end of a load, and the main menu. Only when none applies is the
	 * editor cursor toggled.
	 */
	public final void paint(Graphics g) {
		g.setFont(font);
		if (repaintPending) {
			repaintPending = false;
			processKey(g);
			return;
		}
		// The busy notice is drawn on a single paint only, before startLevel opens the tool
		// screen.
		if (loadingShown) {
			drawNotice(g, Resources.busyText[selectedIndex]);
			try {
				g.drawImage(TextInputMIDlet.hourglass, (Resources.screenWidth - TextInputMIDlet.hourglass.getWidth()) / 2,
						Resources.screenHeight / 2, 20);
			} catch (Exception e) {
			}
			loadingShown = false;
			return;
		}
		// Once tick has set keyHeld, each paint repeats the held scroll or key, and the cursor is
		// shown again afterwards.
		if (keyHeld) {
			if (scrollUpPressed) {
				scrollUp(g);
				return;
			}
			if (scrollDownPressed) {
				scrollDown(g);
				return;
			}
			processKey(g);
			if (!cursorVisible) {
				toggleCursor(g);
			}
			return;
		}
		if (pointerUp) {
			pointerUp = false;
			if (scrollUpPressed) {
				g.drawImage(TextInputMIDlet.ArrowU, drawX, drawY, 20);
				scrollUpPressed = false;
				return;
			}
			if (scrollDownPressed) {
				g.drawImage(TextInputMIDlet.ArrowD, drawX, drawY, 20);
				scrollDownPressed = false;
				return;
			}
			// Because && binds more tightly than ||, this means "fire with the result showing" or
			// "keypad not drawn"; in either case there is no key highlight to restore.
			if (keyCode == keys.clearKey && resultShown || !Resources.keypadDrawn) {
				keyHighlight = false;
				skipKeyRedraw = false;
				return;
			}
			if (keyHighlight) {
				keyHighlight = false;
				g.setColor(8231907);
				if (skipKeyRedraw) {
					skipKeyRedraw = false;
					return;
				}
				KeyRenderer.drawKey(g, Resources.gridLeft, Resources.keypadY, Resources.keyHeight, Resources.keyWidth);
				KeyRenderer.drawCursor(g, Resources.gridLeft, Resources.keypadY, Resources.keyHeight, Resources.keyWidth);
				return;
			}
			return;
		}
		// Lays out the activation screen: title bar, prompt, the serial code in a box, a label,
		// and an empty one-line entry box, with the keypad below. The source is then set to its
		// empty framed form and lineOffsets and lineStarts are reset for 199 lines, so typing
		// starts at the box's left edge.
		if (menuRequested) {
			// activation screen
			inputLocked = false;
			Resources.menuOpen = false;
			g.setColor(16777215);
			g.fillRect(0, 0, getWidth(), getHeight());
			Resources.leftMargin = 2;
			g.setColor(13884671);
			g.fillRect(0, 0, getWidth(), Resources.headerY - 2);
			g.setFont(font);
			g.setColor(0);
			g.drawString(Resources.activationTitle[selectedIndex], 0, 0, 20);
			menuRequested = false;
			Resources.activationShown = true;
			g.setColor(0);
			g.drawString(Resources.activationPrompt[selectedIndex], Resources.leftMargin, Resources.headerY + font.getHeight(), 20);
			g.setColor(13884671);
			g.drawRect(Resources.leftMargin, Resources.headerY + 2 * font.getHeight() - 1, getWidth(), font.getHeight() + 1);
			g.setColor(0);
			g.drawString(Resources.serialCode, Resources.leftMargin + 1, Resources.headerY + 2 * font.getHeight() - 1, 20);
			g.drawString(Resources.activationCodeLabel[selectedIndex], Resources.leftMargin,
					Resources.headerY + 4 * font.getHeight(), 20);
			g.setColor(13884671);
			g.drawRect(Resources.leftMargin, Resources.headerY + 5 * font.getHeight() - 1, getWidth(), font.getHeight() + 1);
			Resources.keypadTop = getHeight() - 5 * Resources.keypadFont.getHeight() - (Resources.keypadPadding << 2)
					- font.getHeight();
			drawKeyboard(g);
			g.setColor(Resources.editBackground);
			Resources.cursorX = Resources.leftMargin + 2;
			Resources.cursorY = Resources.headerY + 5 * font.getHeight();
			g.fillRect(Resources.leftMargin + 1, Resources.cursorY, getWidth(), font.getHeight());
			Resources.caretIndex = 0;
			Resources.source[0] = '\t';
			Resources.source[1] = '\f';
			int line = 0;
			do {
				Resources.lineOffsets[line] = Resources.leftMargin;
				lineStarts[line] = 0;
			} while (++line < 199);
			Resources.scrollLine = 0;
			menuActive = false;
			return;
		}
		// Set by the fire key on the activation screen; the entered text is then run as the load.
		if (loadRequested) {
			loadRequested = false;
			Resources.startMarker = new StringBuffer().append("").append(Resources.digitKeys[1].charAt(0)).toString();
			startLoading(g);
			return;
		}
		// One loading step per paint. It moves scanPos past the next carriage return and runs the
		// statement that follows. Reaching the form feed ends the load. For example, with tab A CR
		// B FF and scanPos 1, it runs B from index 3; the next step finds the form feed and sets
		// finished.
		if (loading) {
			if (!finished && !stopRequested) {
				if (!resume) {
					int pos;
					if (Resources.source[pos = scanPos] != '\f') {
						while (Resources.source[pos] != '\r') {
							scanPos = ++pos;
							if (Resources.source[pos] == '\f') {
								break;
							}
						}
					}
					if (Resources.source[pos] == '\r') {
						scanPos = pos + 1;
						loader.runStatement(g, font);
					} else {
						finished = true;
						loading = false;
						loadDone = true;
					}
				} else {
					resume = false;
					loader.runStatement(g, font);
				}
			} else {
				loading = false;
				if (stopRequested) {
					loadDone = false;
					thread = null;
				} else {
					loadDone = true;
				}
			}
			// A stop requested during this step, from a tap or the menu key, ends the load without
			// marking it done.
			if (stopRequested) {
				loading = false;
				thread = null;
				loadDone = false;
			}
			return;
		}
		// Set by returnToScreen or a cancel during loading; it clears the run flags and unlocks
		// input.
		if (cancelled) {
			loading = false;
			dirty = false;
			cancelled = false;
			stopRequested = false;
			inputLocked = false;
			return;
		}
		if (pointerDown) {
			pointerDown = false;
			handlePointer(g);
			return;
		}
		// Runs once after a load completes. With neither evaluating nor mathsLoaded set, it shows
		// the result screen. Otherwise it extracts and parses x's value, may open the reloaded
		// level, and compares the truncated result against the expected number. A match stores the
		// score and settings, shows the success notice and pauses. In every case the canvas then
		// returns to the menu.
		if (loadDone) {
			thread = null;
			loading = false;
			loadDone = false;
			if (!evaluating && !mathsLoaded) {
				resultShown = true;
				g.setColor(16777215);
				g.fillRect(0, 0, getWidth(), getHeight());
				drawY = g.getFont().getHeight() + 2 + 4;
				Resources.headerY = drawY;
				TextRenderer.drawHeaderText(g, Resources.resultTitles[selectedIndex], "", 0);
				TextRenderer.drawHeaderText(g, "", Resources.backLabel[selectedIndex], Resources.screenHeight - font.getHeight());
				showResult(g);
				return;
			}
			parseInput();
			Resources.resultMarker = new StringBuffer().append("").append(Resources.digitKeys[1].charAt(0)).toString();
			// An assignment to x with nothing after it ends the load without a comparison.
			if (emptyAnswer) {
				evaluating = false;
				resetState();
				return;
			}
			parseAnswer();
			if (mathsLoaded) {
				if (FunctionTable.matchesTarget()) {
					startLevel();
					reloading = false;
					return;
				}
			}
			// A non-numeric expiryCheck falls back to the hash key code as the expected number.
			try {
				idx = Integer.parseInt(Resources.expiryCheck);
			} catch (NumberFormatException e) {
				idx = keys.hashKey;
			}
			if (mathsLoaded) {
				// The loop calls StringCipher.initCounter 499 times and leaves idx at 500, so on
				// the reload path the result is compared with 500.
				idx = 1;
				if (idx < 500) {
					do {
						StringCipher.initCounter();
						idx++;
					} while (idx < 500);
				}
			}
			if ((int) result == idx) {
				answer = idx;
				MathUtil.initProperties();
				solved = true;
				RecordStorage.saveScoreAndName();
				scoreSaved = true;
				SaveStore.saveExtended();
				drawNotice(g, successText());
				Resources.successMarker = new StringBuffer().append("").append(Resources.digitKeys[1].charAt(0)).toString();
				if (TextPageCanvas.isPlatformValid()) {
					GameStore.saveSettings();
				}
				pause();
			}
			SettingsStore.loadSettings();
			SettingsStore.saveSettings();
			SettingsStore.closeStore();
			evaluating = false;
			resetState();
			// Integer.parseInt on expiryCheck throws here if the answer was not an integer.
			if (solved && (int) Double.parseDouble(Resources.expiryValue) != Integer.parseInt(Resources.expiryCheck)) {
				idx = Integer.parseInt(Resources.expiryValue);
			}
			return;
		}
		if (Resources.busy) {
			return;
		}
		// Main-menu paint. The first run also does one-time setup. Each later paint, until
		// setupDone is set by a reset, lays out the header, the menu grid of two columns and three
		// rows, the scroll bar and the soft-key labels.
		if (menuActive) {
			inputLocked = true;
			if (!setupDone) {
				if (firstRun) {
					String locale = System.getProperty(Resources.localeProperty);
					// Uses the first two letters of the device locale to choose one of six
					// languages; a missing property or an unmatched language gives index 0.
					String language = locale == null ? "" : locale.substring(0, 2);
					selectedIndex = 0;
					if (language.equalsIgnoreCase(Resources.secondLanguage)) {
						selectedIndex = 1;
					} else if (language.equalsIgnoreCase(Resources.thirdLanguage)) {
						selectedIndex = 2;
					} else if (language.equalsIgnoreCase(Resources.fourthLanguage)) {
						selectedIndex = 3;
					} else if (language.equalsIgnoreCase(Resources.fifthLanguage)) {
						selectedIndex = 4;
					} else if (language.equalsIgnoreCase(Resources.sixthLanguage)) {
						selectedIndex = 5;
					}
					MenuState2.page = 0;
					MenuState2.selection = 0;
					firstRun = false;
					FunctionTable.initSystemProps();
					RecordStorage.loadScore();
					RecordStorage.closeStore();
					Integer.toString(selectedIndex);
					Resources.serialCode.getChars(0, Resources.serialCode.length(), labelBuf, 0);
					numberText = FormulaParser.encodeText(Resources.serialCode);
					numberText = Integer.toString(TextMeasure.measureWidth(numberText) * 80);
					// Builds in lineBuf a statement: tab, answerPrefix, a number derived from the
					// serial, a carriage return and a form feed. It then loads initialTokens into
					// source and evaluates it with FormulaParser to start answerOffset.
					String line = new StringBuffer().append('\t').append(Resources.answerPrefix).append(numberText).toString();
					int length;
					copyLength = length = line.length();
					line.getChars(0, length, lineBuf, 0);
					lineBuf[copyLength] = '\r';
					lineBuf[copyLength + 1] = '\f';
					copyLength = Resources.initialTokens.length();
					Resources.initialTokens.getChars(0, copyLength, Resources.source, 0);
					Resources.source[copyLength] = '\f';
					new FormulaParser(this).evaluate();
					Resources.answerOffset = Double.parseDouble(resultText);
					numberText = FormulaParser.encodeText(Resources.serialCode);
					// answerOffset also gains 45 times the measured width, plus 40, plus 60 times
					// the platform code. For example, platform code 3 adds 180.
					Resources.answerOffset += (double) (TextMeasure.measureWidth(numberText) * 45);
					keys = new DeviceProfile();
					ScreenSize.width = getWidth();
					ScreenSize.height = getHeight();
					Resources.answerOffset += 40.0;
					Resources.answerOffset += detectPlatform() * 60;
					SaveStore.loadState();
					SaveStore.closeStore();
					// A saved keypad preference that is neither "yes" nor "no" opens the keypad
					// picker before the menu is drawn.
					if (!Resources.formulaText.equals("yes") && !Resources.formulaText.equals("no")) {
						keypadMenu = true;
						openMenu(g);
						return;
					}
					if (Resources.formulaText.equals("yes")) {
						Resources.keypadOff = false;
						Resources.keypadOn = true;
					} else {
						Resources.keypadOff = true;
						Resources.keypadOn = false;
					}
				}
				// Fills the twelve menu titles in the chosen language, in the same order as the
				// entries in startLevel.
				int language = selectedIndex;
				MenuState2.titles[0] = Resources.basicTitles[language][1];
				MenuState2.titles[1] = Resources.scientificTitles[language][0];
				MenuState2.titles[2] = Resources.titrationTitle[language];
				MenuState2.titles[3] = Resources.panelTitle[language];
				MenuState2.titles[4] = Resources.equationTitle[language];
				MenuState2.titles[5] = Resources.displayTitle[language];
				MenuState2.titles[6] = Resources.solubilityLabels[language];
				MenuState2.titles[7] = Resources.steamTitle[language];
				MenuState2.titles[8] = Resources.gasTitle[language];
				MenuState2.titles[9] = Resources.simTitle[language];
				MenuState2.titles[10] = Resources.computingTitle[language];
				MenuState2.titles[11] = Resources.flowTitle[language];
				g.setClip(0, 0, getWidth(), getHeight());
				Resources.footerY = Resources.screenHeight - font.getHeight();
				int top = g.getFont().getHeight() + 2;
				TextRenderer.drawHeaderText(g, "MobileChem V3", "", 0);
				Resources.headerY = top;
				Resources.gridTop = top;
				listBottom = getHeight() - font.getHeight();
				TextPageCanvas.saveState();
				DemoMessages.fillBanner(g, getHeight() - Resources.headerY, 0, Resources.headerY);
				TextRenderer.drawHeaderText(g, Resources.optionsLabel[selectedIndex], Resources.exitLabel[selectedIndex],
						Resources.screenHeight - font.getHeight());
				TextPageCanvas.checkIntegrity(g, this);
				g.setClip(0, 0, getWidth(), getHeight());
				Resources.cellWidth = 0;
				Resources.cellHeight = 0;
				clipWidth = 0;
				Resources.areaHeight = 0;
				Resources.selectedKey = menuIndex;
				g.setFont(Resources.keypadFont);
				clipWidth = g.getClipWidth();
				// Splits the list area into cursorStep rows and into two columns beside the scroll
				// arrows. For example, a clip width of 240 and an arrow 16 pixels wide give
				// cellWidth 112.
				Resources.cellHeight = (Resources.areaHeight = listBottom - Resources.gridTop) / cursorStep;
				Resources.cellWidth = (clipWidth - TextInputMIDlet.ArrowD.getWidth()) / 2;
				Resources.gridLeft = (clipWidth - TextInputMIDlet.ArrowD.getWidth()) / 2 - (Resources.cellWidth << 1) / 2;
				Resources.selectedKey = menuIndex;
				g.setFont(font);
				Resources.serialChecksum = TextMeasure.measureWidth(FormulaParser.encodeText(Resources.serialCode));
				MenuState2.load();
				MenuState2.drawBackground(g);
				TextPageCanvas.drawVScrollBar(g, Resources.headerY, getHeight() - font.getHeight() - 5, MenuState2.entries,
						MenuState2.page);
				MenuScroller.drawScrollArrows(g);
				g.setFont(font);
				setupDone = true;
			}
			return;
		}
		if (!Resources.activationShown || Resources.activationShown) {
			// With no other state pending, a paint toggles the editor cursor.
			toggleCursor(g);
		}
	}

	// Busy wait after a correct answer.
	private void pause() {
		// Runs 5000 outer passes of 500 increments each, 2,500,000 steps in all, while the success
		// notice stays on screen.
		idx = 0;
		if (idx < 5000) {
			do {
				count = 0;
				if (count < 500) {
					do {
						count++;
					} while (count < 500);
				}
				idx++;
			} while (idx < 5000);
			return;
		}
	}

	/**
	 * Lets other screens request a repaint of this canvas.
	 */
	final void redraw() {
		repaint();
	}

	/**
	 * Brings this canvas back from another screen or from the result view. It asks a running load
	 * to stop and sets cancelled so the next paint clears the run flags; the keypad counts as
	 * already drawn.
	 */
	final void returnToScreen() {
		display.setCurrent(this);
		stopRequested = true;
		resultShown = false;
		waiting = false;
		cancelled = true;
		inputLocked = false;
		Resources.keypadDrawn = true;
		repaint();
	}

	/**
	 * Finds the first ':' that directly follows 'x' and copies the text after it into resultChars
	 * as 'x' plus that text, ended by a newline. Copying stops at a carriage return, a form feed
	 * or ';'. The source must contain "x:", because the search has no other stop. For example, tab
	 * x : = 7 ; gives "x=7".
	 */
	static void parseInput() {
		emptyAnswer = false;
		int pos = 0;
		while (true) {
			if (Resources.source[pos] != ':') {
				do {
					pos++;
				} while (Resources.source[pos] != ':');
			}
			if (Resources.source[pos - 1] != 'x') {
				pos++;
				continue;
			}
			// Two places after the colon is a carriage return, so the assignment has no value.
			if (Resources.source[pos + 2] == '\r') {
				emptyAnswer = true;
			}
			break;
		}
		pos++;
		resultChars[0] = 'x';
		int out = 1;
		while (Resources.source[pos] != '\r' & Resources.source[pos] != '\f' & Resources.source[pos] != ';') {
			resultChars[out] = Resources.source[pos];
			pos++;
			out++;
		}
		resultChars[out] = '\n';
	}

	/**
	 * Copies the newline-ended message in messageBuf into resultChars, so an error is shown where
	 * an answer would be.
	 */
	private void copyInput() {
		idx = 0;
		count = 0;
		if (messageBuf[idx] != '\n') {
			do {
				resultChars[count] = messageBuf[idx];
				idx++;
				count++;
			} while (messageBuf[idx] != '\n');
		}
		resultChars[count] = '\n';
	}

	/**
	 * Fills the result screen. On an error the message replaces the answer. With a table showing,
	 * AppFlags draws the graph and nothing else happens. Otherwise the answer is drawn and source
	 * is restored from backupBuffer up to its form feed.
	 */
	private void showResult(Graphics g) {
		Resources.leftMargin = 2;
		g.setFont(font);
		if (errorPending) {
			copyInput();
		} else if (Resources.tableShown) {
			loader = new AppFlags(this);
			loader.drawGraph(g, font);
			return;
		}
		drawAnswer(g);
		idx = 0;
		if (Resources.backupBuffer[idx] != '\f') {
			do {
				Resources.source[idx] = Resources.backupBuffer[idx];
				idx++;
			} while (Resources.backupBuffer[idx] != '\f');
		}
		Resources.source[idx] = '\f';
	}

	/**
	 * Draws resultChars up to its newline, in red for an error and blue otherwise, and clears the
	 * error flag. When a character carries drawX to the screen width or beyond, the next one
	 * starts at the left of a new line.
	 */
	private void drawAnswer(Graphics g) {
		if (errorPending) {
			errorPending = false;
			g.setColor(16711680);
		} else {
			g.setColor(255);
		}
		idx = 0;
		drawX = 1;
		drawY = Resources.headerY;
		while (resultChars[idx] != '\n') {
			while (true) {
				g.drawChar(resultChars[idx], drawX, drawY, 20);
				drawX += font.charWidth(resultChars[idx]);
				idx++;
				if (drawX >= getWidth()) {
					drawX = 1;
					drawY += font.getHeight();
					break;
				}
				if (resultChars[idx] == '\n') {
					return;
				}
			}
		}
	}

	/**
	 * Copies errorText plus a newline into messageBuf, writes a second newline after it, and sets
	 * errorPending. The load then ends and showResult displays the message in red.
	 */
	public static void showError() {
		int length;
		messageLength = length = (message = new StringBuffer().append(errorText).append('\n').toString()).length();
		message.getChars(0, length, messageBuf, 0);
		messageBuf[messageLength] = '\n';
		errorPending = true;
	}

	/**
	 * Like showError, but copies message as it is; evaluate uses this for parse errors.
	 */
	private static void showMessage() {
		int length;
		messageLength = length = message.length();
		message.getChars(0, length, messageBuf, 0);
		messageBuf[messageLength] = '\n';
		errorPending = true;
	}

	/**
	 * Makes this canvas current and redraws it.
	 */
	final void activate() {
		display.setCurrent(this);
		repaint();
	}

	/**
	 * Opens one of three lists. With neither picker flag set, it enters list mode: numberText is
	 * copied into source and drawn under a title. Otherwise it draws the language picker (menu 7,
	 * six items) or the keypad picker (menu 8, two items) with item 0 selected.
	 */
	private void openMenu(Graphics g) {
		boolean keypad;
		if (!languageMenu) {
			if (!(keypad = keypadMenu)) {
				int length;
				copyLength = length = numberText.length();
				numberText.getChars(0, length, Resources.source, 0);
				Resources.source[copyLength] = '\f';
				listMode = true;
				Resources.menuOpen = false;
				Resources.padding = 4;
				Resources.leftMargin = font.stringWidth("99. ");
				drawTitle(g);
				Resources.headerY += font.getHeight() + Resources.padding;
				drawList(g);
				return;
			}
		} else {
			keypad = keypadMenu;
		}
		menuActive = false;
		if (keypad) {
			numberText = MenuView.labels[3][4][selectedIndex];
		} else {
			numberText = MenuView.labels[0][5][selectedIndex];
		}
		drawTitle(g);
		Resources.leftMargin = font.stringWidth(" ");
		Resources.headerY += font.getHeight();
		if (languageMenu) {
			Resources.menuId = 7;
			Resources.visibleCount = 6;
			Resources.itemCounts[Resources.menuId] = 6;
			// Spreads the six language rows over the space between the title and the bottom line.
			// For example, height 320, headerY 40 and a 16-pixel font give padding 28.
			Resources.padding = (getHeight() - Resources.headerY - font.getHeight() - 5 * font.getHeight()
					- font.getHeight()) / 6;
		} else {
			Resources.menuId = 8;
			Resources.visibleCount = 2;
			Resources.itemCounts[Resources.menuId] = 2;
			Resources.padding = 10;
		}
		Resources.menuTop = Resources.headerY;
		Resources.menuX = Resources.leftMargin;
		MenuView.drawMenu(g, 4);
		Resources.menuY = Resources.menuTop;
		Resources.firstVisible = 0;
		Resources.selectedItem = 0;
		MenuView.drawItem(g, 33835, 16777215);
	}

	/**
	 * Builds serialCode as the platform digit followed by seven random characters; i runs from 0
	 * to 6. For example, platform 1 gives an eight-character code starting with "1". GameStore is
	 * then read, saved and closed.
	 */
	static void generateCode() {
		Random random = new Random();
		Resources.serialCode = "";
		int i = 0;
		do {
			Resources.serialCode = new StringBuffer().append(Resources.serialCode).append(randomChar(32, random)).toString();
		} while (++i <= 6);
		String code = new StringBuffer().append("").append(Integer.toString(detectPlatform())).toString();
		if (0 < Resources.serialCode.length()) {
			String built = code;
			int pos = 0;
			do {
				built = new StringBuffer().append(built).append(Resources.serialCode.charAt(pos)).toString();
			} while (++pos < Resources.serialCode.length());
			code = built;
		}
		GameStore.readState();
		GameStore.save();
		GameStore.closeStore();
		Resources.serialCode = code;
	}

	/**
	 * Clears everything below the header and draws s centred horizontally at mid-height inside a
	 * filled, outlined box.
	 */
	private void drawNotice(Graphics g, String s) {
		g.setColor(16777215);
		g.fillRect(0, Resources.headerY, getWidth(), getHeight());
		g.setColor(13884671);
		g.fillRect((getWidth() - font.stringWidth(s)) / 2, getHeight() / 2, font.stringWidth(s), font.getHeight());
		g.setColor(255);
		g.drawRect((getWidth() - font.stringWidth(s)) / 2, getHeight() / 2, font.stringWidth(s), font.getHeight());
		g.setColor(255);
		g.drawString(s, (getWidth() - font.stringWidth(s)) / 2, getHeight() / 2, 20);
	}

	/**
	 * Returns a platform code from 1 to 7. Codes 1 and 2 come from substrings of the platform
	 * property; 3 to 6 come from which vendor-specific class can be loaded; 7 means none was
	 * found. Any Throwable, including the NullPointerException from a missing property, moves on
	 * to the next check.
	 */
	private static int detectPlatform() {
		try {
			String property;
			if ((property = System.getProperty("microedition.platform")).indexOf("Nokia") != -1) {
				return 1;
			}
			if (property.indexOf("SonyEricsson") != -1) {
				return 2;
			}
		} catch (Throwable throwable) {
		}
		try {
			Class.forName("com.samsung.util.Vibration");
			return 3;
		} catch (Throwable throwable1) {
			try {
				Class.forName("com.motorola.multimedia.Vibrator");
				return 4;
			} catch (Throwable throwable2) {
				try {
					Class.forName("com.motorola.graphics.j3d.Effect3D");
					return 4;
				} catch (Throwable throwable3) {
					try {
						Class.forName("com.motorola.multimedia.Lighting");
						return 4;
					} catch (Throwable throwable4) {
						try {
							Class.forName("com.motorola.multimedia.FunLight");
							return 4;
						} catch (Throwable throwable5) {
							try {
								Class.forName("com.siemens.mp.io.File");
								return 5;
							} catch (Throwable throwable6) {
								try {
									Class.forName("mmpp.media.MediaPlayer");
									return 6;
								} catch (Throwable throwable7) {
									try {
										Class.forName("mmpp.phone.Phone");
										return 6;
									} catch (Throwable throwable8) {
										try {
											Class.forName("mmpp.lang.MathFP");
											return 6;
										} catch (Throwable throwable9) {
											try {
												Class.forName("mmpp.media.BackLight");
												return 6;
											} catch (Throwable throwable10) {
												return 7;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Restarts the repeat timer; UpdateTask first runs after 100 ms and then every 100 ms, calling
	 * tick.
	 */
	private void startTimer() {
		repeatTicks = 0;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.scheduleAtFixedRate(new UpdateTask(this), 100L, 100L);
	}

	/**
	 * Moves the menu grid one row up. menuIndex gains 2 so that the absolute entry page * 2 +
	 * menuIndex stays the same; for example, page 2 with menuIndex 0 and page 1 with menuIndex 2
	 * both give entry 4. Then the arrow flags are updated.
	 */
	private void scrollUp(Graphics g) {
		if (MenuState2.page - 1 < 0) {
			return;
		}
		MenuState2.page--;
		MenuState2.drawBackground(g);
		TextPageCanvas.drawVScrollBar(g, Resources.headerY, getHeight() - font.getHeight() - 5, MenuState2.entries, MenuState2.page);
		menuIndex += 2;
		if (MenuState2.page - 1 < 0) {
			canScrollUp = 0;
		} else {
			canScrollUp = 1;
		}
		canScrollDown = 1;
		MenuScroller.drawScrollArrows(g);
	}

	private void scrollDown(Graphics g) {
		// Scrolling stops once three rows past page would exceed rowCount.
		if (MenuState2.page + 3 > MenuState2.rowCount) {
			return;
		}
		// For example, with rowCount 6, going from page 3 to 4 is allowed because 6 is not more
		// than 6, and the down arrow is then turned off because 7 is.
		MenuState2.page++;
		MenuState2.drawBackground(g);
		TextPageCanvas.drawVScrollBar(g, Resources.headerY, getHeight() - font.getHeight() - 5, MenuState2.entries, MenuState2.page);
		menuIndex -= 2;
		if (MenuState2.page + 3 > MenuState2.rowCount) {
			canScrollDown = 0;
		} else {
			canScrollDown = 1;
		}
		canScrollUp = 1;
		MenuScroller.drawScrollArrows(g);
	}

	/**
	 * Opens the options menu with its first item selected, just as the back key does on the main
	 * menu.
	 */
	private void openOptionsMenu(Graphics g) {
		Resources.menuOpen = true;
		Resources.padding = 10;
		Resources.menuX = 0;
		MenuView.drawMenu(g, 1);
		Resources.menuY = Resources.menuTop;
		Resources.menuX = 0;
		Resources.firstVisible = 0;
		Resources.selectedItem = 0;
		MenuView.drawItem(g, 33835, 16777215);
	}

	/**
	 * Handles a tap stored in touchX and touchY. The regions are tried in order: the back label in
	 * table or graph views, the on-screen keypad, the result screen's bottom line, the open
	 * options menu, the bottom soft labels, the menu scroll arrows, and the menu grid. When a
	 * picker is open, the tap goes to the picker rows instead. Most hits set keyCode and call
	 * processKey, so taps and keys share one path.
	 */
	private void handlePointer(Graphics g) {
		if (!languageMenu && !keypadMenu) {
			if (Resources.touchY >= getHeight() - font.getHeight()
					&& Resources.touchX <= font.stringWidth(Resources.backLabel[selectedIndex])
					&& (Resources.tableShown || Resources.graphShown)) {
				Resources.exitRequested = true;
				resetState();
				return;
			}
			if (Resources.keypadDrawn && Resources.touchY >= Resources.keypadTop
					&& Resources.touchY <= Resources.keypadBottom + font.getHeight()) {
				// Finds the keypad row and column by stepping down and across the grid.
				// selectedKey is (row - 1) * 5 + column - 1; for example, a touch in row 2, column
				// 3 gives key 7.
				if (Resources.touchY >= Resources.keypadY && Resources.touchY <= Resources.keypadBottom
						&& Resources.touchX > Resources.keypadLeft && Resources.touchX < getWidth() - Resources.keypadLeft) {
					int left = Resources.keypadLeft;
					int top = Resources.keypadY;
					int rowHeight = Resources.keyHeight;
					int columnWidth = Resources.keyWidth;
					idx = 1;
					int row = 0;
					boolean scanning = true;
					int column = 0;
					while (scanning & idx <= 15) {
						if (Resources.touchY < top + rowHeight * idx) {
							int foundRow = idx;
							count = 1;
							boolean scanColumns = true;
							while (scanColumns & count <= 15) {
								if (Resources.touchX <= left + columnWidth * count) {
									scanColumns = false;
								}
								count++;
							}
							int foundColumn = count - 1;
							row = foundRow;
							scanning = false;
							column = foundColumn;
						}
						idx++;
					}
					Resources.selectedKey = (row - 1) * 5 + column - 1;
					if (!KeyRenderer.loadCurrentKey()) {
						skipKeyRedraw = false;
						return;
					}
					Resources.keyColumn = column;
					Resources.keyRow = row;
					Resources.keyColumn--;
					Resources.keyRow--;
					keyHighlight = true;
					Resources.keyHighlighted = false;
					if (Resources.keypadDrawn) {
						g.setColor(3355596);
						if (!skipKeyRedraw) {
							KeyRenderer.drawKey(g, Resources.gridLeft, Resources.keypadY, Resources.keyHeight, Resources.keyWidth);
						}
						Resources.keyHighlighted = true;
					}
					g.setFont(font);
					// Keys 2, 7, 6 and 8 act as the left soft key, right soft key, up and down,
					// and start the repeat timer. The other keys in these ranges type the first
					// character of their label. Keys 4 and 9, outside the ranges, act as delete
					// and fire.
					if (Resources.selectedKey >= 0 && Resources.selectedKey <= 3
							|| Resources.selectedKey >= 5 && Resources.selectedKey <= 8
							|| Resources.selectedKey >= 10 && Resources.selectedKey <= 19) {
						if (Resources.selectedKey == 2) {
							keyCode = keys.leftSoftKey;
							processKey(g);
							startTimer();
							return;
						}
						if (Resources.selectedKey == 7) {
							keyCode = keys.rightSoftKey;
							processKey(g);
							startTimer();
							return;
						}
						if (Resources.selectedKey == 6) {
							keyCode = keys.upKey;
							processKey(g);
							startTimer();
							return;
						}
						if (Resources.selectedKey == 8) {
							keyCode = keys.downKey;
							processKey(g);
							startTimer();
							return;
						}
						typedChar = Resources.keyLabel.charAt(0);
						if (cursorVisible) {
							toggleCursor(g);
						}
						keyTicks = 0;
						handleKey(g);
						toggleCursor(g);
						inputLocked = false;
						return;
					}
					if (Resources.selectedKey == 4) {
						keyCode = keys.selectKey;
						processKey(g);
						startTimer();
						return;
					}
					if (Resources.selectedKey == 9) {
						keyCode = keys.clearKey;
						toggleCursor(g);
						processKey(g);
					}
					return;
				}
				// Below the keypad, only the back label at the left edge responds.
				String label = Resources.backLabel[selectedIndex];
				drawX = Resources.keypadLeft;
				if (Resources.touchX >= drawX && Resources.touchX <= drawX + Resources.keypadFont.stringWidth(label)) {
					g.setFont(Resources.keypadFont);
					g.setFont(font);
					keyCode = keys.backKey;
					processKey(g);
				}
				return;
			}
			boolean showing;
			// While the result screen is up, only taps on the bottom line count.
			if (showing = resultShown) {
				if (Resources.touchY < getHeight() - font.getHeight()) {
					return;
				}
				showing = resultShown;
			}
			if (!Resources.graphShown) {
				if (showing && Resources.touchY >= getHeight() - font.getHeight()) {
					checkBack();
					return;
				}
				boolean active;
				int columns;
				// The main-menu grid has two columns; any other grid here has five.
				if (active = this.menuActive) {
					columns = 2;
				} else {
					columns = 5;
				}
				if (!Resources.activationShown && !Resources.graphShown && !Resources.tableShown) {
					if (Resources.menuOpen) {
						if (Resources.platformName.equals(AppFlags.systemProperty()) && Resources.registeredProfile.equals(AppFlags.platformName())) {
							Resources.menuId = 5;
							Resources.visibleCount = 3;
							Resources.itemCounts[Resources.menuId] = 3;
						} else {
							Resources.menuId = 4;
							Resources.visibleCount = 4;
							Resources.itemCounts[Resources.menuId] = 4;
						}
						// The options-menu rows stack upward from the bottom line, each one font
						// height plus padding tall. For example, with height 320, font 16 and
						// padding 10, y 278 or more is the keypad picker, 252 or more the form,
						// 226 or more the language picker, and from 200 the activation item, which
						// exists only on the four-item menu.
						if (Resources.touchY >= getHeight() - font.getHeight() - 4 * (font.getHeight() + Resources.padding)
								&& Resources.touchY <= getHeight() - font.getHeight()) {
							if (Resources.touchY >= getHeight() - font.getHeight() - font.getHeight() - Resources.padding) {
								keypadMenu = true;
								openMenu(g);
								return;
							}
							if (Resources.touchY >= getHeight() - font.getHeight() - 2 * (font.getHeight() + Resources.padding)) {
								formOpen = true;
								inputLocked = false;
								Resources.menuOpen = false;
								this.menuActive = false;
								StringCipher.launchTest(midlet, this, 0, Resources.rowTwoLabels[selectedIndex]);
								return;
							}
							if (Resources.touchY >= getHeight() - font.getHeight() - 3 * (font.getHeight() + Resources.padding)) {
								languageMenu = true;
								openMenu(g);
								return;
							}
							if (Resources.menuId == 4
									&& Resources.touchY >= getHeight() - font.getHeight() - 4 * (font.getHeight() + Resources.padding)
									&& Resources.touchY <= getHeight() - font.getHeight() - 2 * (font.getHeight() + Resources.padding)) {
								menuRequested = true;
								Resources.menuOpen = false;
								repaint();
								return;
							}
						}
						if (Resources.touchX >= getWidth() - font.stringWidth(Resources.backLabel[selectedIndex])
								&& Resources.touchY >= getHeight() - font.getHeight()) {
							resetState();
							return;
						}
						return;
					}
					// Below listBottom are the soft labels: on the menu, the right label leaves or
					// exits and the left one opens the options menu.
					if (Resources.touchY > Resources.gridTop) {
						int bottom;
						if (Resources.touchY > (bottom = listBottom)) {
							if (active) {
								if (Resources.touchX >= getWidth() - font.stringWidth(Resources.backLabel[selectedIndex])) {
									if (Resources.menuOpen || formOpen) {
										resetState();
										return;
									}
									midlet.exitApp();
								}
								if (Resources.touchX <= font.stringWidth(Resources.optionsLabel[selectedIndex])) {
									if (formOpen) {
										return;
									}
									openOptionsMenu(g);
									return;
								}
								return;
							}
							checkBack();
							return;
						}
						if (formOpen) {
							return;
						}
						// Taps at the right edge, within an arrow's height of the top or bottom of
						// the grid, scroll the menu and show the pressed arrow until release.
						if (active) {
							if (Resources.touchY >= Resources.gridTop) {
								if (Resources.touchY <= Resources.gridTop + TextInputMIDlet.ArrowU.getHeight()) {
									if (Resources.touchX >= Resources.screenWidth - TextInputMIDlet.ArrowU.getWidth()) {
										scrollUp(g);
										drawX = Resources.screenWidth - TextInputMIDlet.ArrowU.getWidth();
										drawY = Resources.gridTop;
										g.drawImage(TextInputMIDlet.ArrowU_Active, drawX, drawY, 20);
										scrollUpPressed = true;
										startTimer();
										return;
									}
									bottom = listBottom;
								} else {
									bottom = listBottom;
								}
							}
							int lower;
							if (Resources.touchY >= bottom - TextInputMIDlet.ArrowD.getHeight()) {
								if (Resources.touchY <= (lower = listBottom)) {
									if (Resources.touchX >= Resources.screenWidth - TextInputMIDlet.ArrowD.getWidth()) {
										scrollDown(g);
										drawX = Resources.screenWidth - TextInputMIDlet.ArrowD.getWidth();
										drawY = getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowD.getHeight();
										g.drawImage(TextInputMIDlet.ArrowD_Active, drawX, drawY, 20);
										scrollDownPressed = true;
										startTimer();
										return;
									}
									lower = listBottom;
								}
							} else {
								lower = listBottom;
							}
							if (Resources.touchY <= lower && Resources.touchX >= Resources.screenWidth - TextInputMIDlet.ArrowD.getWidth()) {
								return;
							}
							// Finds the tapped cell by comparing touchY with gridTop plus
							// multiples of cellHeight, and touchX with multiples of cellWidth. For
							// example, on the menu, row 2 and column 1 give index 2. On the menu
							// this acts like fire with itemTapped set, so processKey keeps the
							// tapped index.
							searching = true;
							idx = 1;
							int row = 0;
							int column = 0;
							while (searching & idx <= 15) {
								if (Resources.touchY <= Resources.gridTop + Resources.cellHeight * idx) {
									row = idx;
									count = 1;
									boolean scanColumns = true;
									while (scanColumns & count <= 15) {
										if (Resources.touchX <= Resources.cellWidth * count) {
											scanColumns = false;
										}
										count++;
									}
									column = count - 1;
									searching = false;
								}
								idx++;
							}
							holdCounter = (row - 1) * columns + column - 1;
							Resources.keyColumn = column;
							Resources.keyRow = row;
							Resources.keyColumn--;
							Resources.keyRow--;
							menuIndex = holdCounter;
							if (this.menuActive) {
								Resources.itemTapped = true;
								keyCode = keys.clearKey;
								processKey(g);
								return;
							}
							repaint();
						}
					}
					return;
				}
				return;
			}
			return;
		}
		// With a picker open, the right end of the bottom line closes it without a choice.
		if (Resources.touchY >= getHeight() - font.getHeight()
				&& Resources.touchX >= getWidth() - font.stringWidth(Resources.backLabel[selectedIndex])) {
			languageMenu = false;
			keypadMenu = false;
			resetState();
			return;
		}
		// Counts rows of one font height plus padding from the header to find the tapped item. For
		// example, a tap between the first and second row boundary selects item 1.
		if (Resources.touchY >= Resources.headerY
				&& Resources.touchY <= Resources.headerY + 6 * (font.getHeight() + Resources.padding)) {
			if (Resources.touchX >= Resources.leftMargin) {
				searching = true;
				if (languageMenu) {
					selectedIndex = 0;
				} else {
					Resources.selectedItem = 0;
				}
				drawY = Resources.headerY + font.getHeight() + Resources.padding;
				while (searching) {
					if (Resources.touchY < drawY) {
						searching = false;
						continue;
					}
					if (languageMenu) {
						selectedIndex++;
					} else {
						Resources.selectedItem++;
					}
					drawY += font.getHeight() + Resources.padding;
				}
				if (languageMenu) {
					Integer.toString(selectedIndex);
					RecordStorage.saveScore();
				} else {
					// Fire applies and stores the choice, as on the key path.
					keyCode = keys.clearKey;
					processKey(g);
					return;
				}
				languageMenu = false;
				keypadMenu = false;
				resetState();
				return;
			}
			return;
		}
	}

	/**
	 * Leaves the result screen when the tap lies on the back label at the right end of the bottom
	 * line.
	 */
	private void checkBack() {
		if (Resources.touchX >= getWidth() - font.stringWidth(Resources.backLabel[selectedIndex]) && resultShown) {
			returnToScreen();
			return;
		}
	}

	/**
	 * Parses the expression text up to its first tab with FunctionTable and evaluates it against
	 * variables. The answer text goes into resultChars: an "invalid" message when the parser's
	 * resultValue is NaN, otherwise Double.toString of the result. A function reference or a NaN
	 * value writes no text. A ParseError from parsing or evaluating becomes the shown message.
	 * When the first character is not a tab, a tab must follow, or charAt throws.
	 */
	public final void evaluate() {
		try {
			int end;
			if (expression.charAt(0) != '\t') {
				end = 0;
				do {
					end++;
				} while (expression.charAt(end) != '\t');
			} else {
				end = 0;
			}
			FunctionTable parser;
			Expression parsedExpression = (parser = new FunctionTable(this, expression, end, 0)).parse(midlet);
			try {
				double value;
				result = value = parsedExpression.evaluate(variables);
				if (parsedExpression instanceof FunctionRef) {
					evaluationFailed = false;
					return;
				}
				if (!Double.isNaN(value)) {
					double residual;
					lastValue = residual = parser.resultValue;
					// a NaN residual marks an invalid formula
					if (Double.isNaN(residual)) {
						result = lastValue;
						int length;
						copyLength = length = (resultText = new StringBuffer().append("'").append(Resources.invalidText[selectedIndex]).toString()).length();
						resultText.getChars(0, length, resultChars, 0);
						resultChars[copyLength] = '\n';
						return;
					}
					int length;
					copyLength = length = (resultText = Double.toString(result)).length();
					resultText.getChars(0, length, resultChars, 0);
					resultChars[copyLength] = '\n';
				}
				return;
			} catch (ParseError error) {
				message = error.getMessage();
				showMessage();
				return;
			}
		} catch (ParseError error) {
			message = error.getMessage();
			showMessage();
			return;
		}
	}

	/**
	 * Called by UpdateTask every 100 ms. On the tenth tick it sets keyHeld and repaints, then
	 * steps back to 9, so every later tick repeats about every 100 ms until a release sets the
	 * count to 20.
	 */
	final void tick() {
		repeatTicks++;
		if (repeatTicks == 10) {
			keyHeld = true;
			repeatTicks--;
			repaint();
		}
	}

	/**
	 * Stores the touch point. While loading, only a tap within the back label's width from the
	 * right edge asks the run to stop. Otherwise the repeat timer is stopped and the next paint
	 * handles the press.
	 */
	protected final synchronized void pointerPressed(int x, int y) {
		Resources.touchX = x;
		Resources.touchY = y;
		if (loading) {
			if (Resources.touchX >= getWidth() - font.stringWidth(Resources.backLabel[selectedIndex])) {
				stopRequested = true;
				cancelled = true;
			}
			return;
		}
		repeatTicks = 0;
		if (timer != null) {
			timer.cancel();
		}
		pointerDown = true;
		repaint();
	}

	/**
	 * Setting repeatTicks to 20 keeps a tick that is still pending from reaching 10 and starting a
	 * repeat.
	 */
	protected final synchronized void pointerReleased(int x, int y) {
		pointerUp = true;
		keyHeld = false;
		repeatTicks = 20;
		if (timer != null) {
			timer.cancel();
		}
		Resources.touchX = x;
		Resources.touchY = y;
		repaint();
	}

	/**
	 * Stops key repeat; the released code replaces keyCode.
	 */
	protected final synchronized void keyReleased(int code) {
		keyCode = code;
		repeatTicks = 20;
		if (timer != null) {
			timer.cancel();
		}
		keyHeld = false;
	}

	/**
	 * Filters keys by screen. The result screen and a running load accept only the menu key, which
	 * leaves the result or stops the load. The four navigation keys start the repeat timer, while
	 * other keys do not. Enter, code 13, becomes fire when the on-screen keypad is on. In every
	 * accepted case the key runs on the next paint.
	 */
	protected final synchronized void keyPressed(int code) {
		repeatTicks = 0;
		if (timer != null) {
			timer.cancel();
		}
		keyCode = code;
		if (resultShown) {
			if (keyCode == keys.menuKey) {
				returnToScreen();
				return;
			}
			return;
		}
		if (loading) {
			if (keyCode == keys.menuKey) {
				stopRequested = true;
				cancelled = true;
				return;
			}
			return;
		}
		if (keyCode != keys.leftSoftKey && keyCode != keys.rightSoftKey && keyCode != keys.upKey && keyCode != keys.downKey) {
			if (keyCode == 13 && Resources.keypadOn) {
				keyCode = keys.clearKey;
			}
			repaintPending = true;
			repaint();
			return;
		}
		synchronized (this) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new UpdateTask(this), 100L, 100L);
		}
		repaintPending = true;
		repaint();
	}
}
