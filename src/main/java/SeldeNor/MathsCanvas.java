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
 * Single canvas that owns the start menu, the activation screen, the on-screen keypad and the text
 * editor. Nearly all of its state is static and shared with the screens it opens, so a flag left
 * set here changes how those screens behave.
 */
public final class MathsCanvas extends BaseCanvas implements Runnable {

	private Display display;
	private Timer timer;
	static Thread thread;
	private AppFlags loader;
	public static MathsCanvas instance;
	public static DeviceProfile keys;

	private boolean repaintPending = false;
	static boolean idle;
	static boolean scrollUpPressed = false;
	static boolean scrollDownPressed = false;
	static boolean skipKeyRedraw = false;
	private boolean viewChanged = false;
	static boolean resultShown = false;
	static boolean mathsLoaded = false;
	public static boolean evaluating = false;
	static boolean extraMode = false;
	static boolean languageMenu = false;
	static boolean keypadMenu = false;

	static Font font;
	private int answer;
	public static int selectedIndex = 0;

	private boolean firstRun = true;
	private boolean menuRequested = false;
	static boolean solved = false;
	public static boolean loadStarted = false;

	private int cursorStep = 3;
	static boolean formOpen = false;
	static boolean loadingShown = false;

	public static int cursorIndex;
	private int holdCounter;
	static int canScrollUp = 0;
	static int canScrollDown = 1;

	private boolean pointerDown = false;
	private boolean pointerUp = false;
	private boolean keyHeld = false;

	private boolean armed = false;
	private boolean scoreSaved = false;
	static boolean reloading = false;
	static int lastAnswer = 12;

	private static boolean gridVisible = false;
	public static int scanPos;
	public static boolean finished = false;
	public static boolean resume = false;

	public static int pendingCount;
	private boolean setupDone = false;
	public static int spareValue;
	private boolean menuActive = true;
	private static boolean ready;
	public static boolean helpShown;
	private boolean editing;

	public static char quoteChar;
	public static boolean infoShown;
	public static int marginValue;
	public static String prompt;
	public static short flags;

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
	public static char[] resultChars;
	public static String resultText;
	private static int messageLength;
	private int[] keyColours;
	private int markStart;

	public static int lineCount;
	public static int lastLine;
	public static int firstLine;
	public static int pageLine;
	public static int currentLine;
	public static int lineSpan;
	private int digit;
	static int copyLength;
	static int lineStart;
	static int lineEnd;
	private int eraseX;
	private int eraseY;

	public static boolean errorPending;
	public static boolean stale;
	public static boolean loading;
	private int markEnd;
	public static int moveCount;
	private int repeatTicks;
	private int typedCount;
	private int keyTicks;
	private int keyCode;
	public static char equalsChar;
	public static char spaceChar;
	public static char separatorChar;
	static char[] lineBuf;
	public static char[] resultLines;
	static char[] labelBuf;
	public static char[] workLines;
	public static char[] graphLines;
	public static char[] tableLines;
	public static char[] stepLines;
	public static char[] extraLines;
	private boolean cursorVisible;
	static int listBottom;
	private Hashtable variables;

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
		font = AppState.font;
		// Each line buffer starts as an empty document: a tab opens it and a form feed ends it.
		// The scanning loops stop on these two markers and walk past the array end if either is
		// missing.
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
		// Two key colours in packed RGB: 16711680 is red and 255 is blue.
		keyColours[0] = 16711680;
		keyColours[1] = 255;
		markEnd = 0;
		markStart = 0;
		AppState.tokens[0] = '\t';
		AppState.tokens[1] = '\f';
		MenuView.init();
		AppState.leftMargin = 2;
		AppState.headerY = font.getHeight();
		AppState.lineRight = getWidth();
		AppState.cursorX = AppState.leftMargin;
		AppState.cursorY = AppState.headerY;
		getWidth();
		font.charWidth('.');
		// gridTop depends on footerY, so footerY must already be set when this constructor runs.
		AppState.gridTop = AppState.footerY + font.getHeight() / 2;
		// Horizontal scroll for the edit line is half the screen width. A 240-pixel screen scrolls
		// 120 pixels whenever the caret leaves the visible area.
		scrollStep = getWidth() / 2;
		AppState.screenWidth = getWidth();
		AppState.screenHeight = getHeight();
		menuActive = true;
	}

	/**
	 * Inserts character c as a typed key. Before handleKey redraws, the cursor is hidden so that
	 * it does not leave a stray caret line.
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
	 * Rebuilds the token buffer as the line 'x', the assignment character, a derived number and a
	 * suffix. It then resets every output buffer and either starts the worker thread or marks the
	 * load done when the loader reports an error. The method always returns false.
	 */
	private boolean startLoading(Graphics g) {
		idx = 1;
		if (!mathsLoaded) {
			AppState.enteredAnswer = "";
			// Copies the characters between the opening tab and the closing form feed into
			// enteredAnswer. An empty buffer, where index 1 is already the form feed, gives an
			// empty string.
			if (AppState.tokens[idx] != '\f') {
				do {
					AppState.enteredAnswer = new StringBuffer().append(AppState.enteredAnswer).append(AppState.tokens[idx]).toString();
					idx++;
				} while (AppState.tokens[idx] != '\f');
			}
		}
		new Exercise();
		loadStarted = true;
		AppState.serialCode.getChars(0, AppState.serialCode.length(), labelBuf, 0);
		AppState.serialCode.getChars(0, AppState.serialCode.length(), AppState.serialChars, 0);
		numberText = Exercise.scramble(AppState.serialCode);
		numberText = Integer.toString(FormulaParser.checksum(numberText) * GameBootstrap.factor(g, this));
		numberText = Integer.toString(FormulaParser.checksum(numberText) + Exercise.offset());
		// The tokens are overwritten from index 0. Index 2 holds the assignment character, so the
		// number starts at index 3.
		AppState.tokens[0] = '\t';
		AppState.tokens[1] = 'x';
		AppState.tokens[2] = AppState.assignChar;
		count = 3;
		idx = 0;
		if (idx < numberText.length()) {
			do {
				AppState.tokens[count] = numberText.charAt(idx);
				idx++;
				count++;
			} while (idx < numberText.length());
		}
		idx = 0;
		if (idx < AppState.tokenSuffix.length()) {
			do {
				AppState.tokens[count] = AppState.tokenSuffix.charAt(idx);
				idx++;
				count++;
			} while (idx < AppState.tokenSuffix.length());
		}
		// endChar ends the rebuilt line. Any later scan relies on this marker being present.
		AppState.tokens[count] = AppState.endChar;
		errorPending = false;
		// The buffers are replaced, not cleared, so any reference to an old array held elsewhere
		// still sees the previous content.
		resultLines = new char[4000];
		resultLines[0] = '\t';
		resultLines[1] = '\f';
		graphLines = new char[4000];
		graphLines[0] = '\t';
		graphLines[1] = '\f';
		AppState.loadMarker = new StringBuffer().append("").append(AppState.digitKeys[1].charAt(0)).toString();
		tableLines = new char[4000];
		tableLines[0] = '\t';
		tableLines[1] = '\f';
		stepLines = new char[4000];
		stepLines[0] = '\t';
		stepLines[1] = '\f';
		workLines = new char[4000];
		workLines[0] = '\t';
		workLines[1] = '\f';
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
		loader.begin(g, font, firstLine);
		// When begin() reports an error there is nothing to step through, so the load finishes at
		// once without starting a thread.
		if (errorPending) {
			loadDone = true;
			loading = false;
			repaint();
		} else {
			// scanPos and baseY both start at line 1, the first line after the opening tab.
			scanPos = baseY = firstLine;
			thread = new Thread(this);
			thread.start();
		}
		return false;
	}

	/**
	 * Moves the caret one character left. It stops at the opening tab and never crosses a carriage
	 * return, so the caret stays on the current line.
	 */
	private void moveLeft(Graphics g) {
		if (AppState.tokens[AppState.caretIndex] == '\t') {
			return;
		}
		if (cursorVisible) {
			toggleCursor(g);
		}
		AppState.caretIndex--;
		// When the caret would land after a line break, the decrement is undone. Line breaks are
		// never passed over by horizontal movement.
		if (AppState.tokens[AppState.caretIndex + 1] == '\r') {
			AppState.caretIndex++;
			return;
		}
		// If the caret leaves the left margin, the line is scrolled right by scrollStep and
		// redrawn from lineOffsets[0] instead of moving the cursor off screen.
		if ((AppState.cursorX -= font.charWidth(AppState.tokens[AppState.caretIndex + 1])) < AppState.leftMargin) {
			g.setColor(AppState.editBackground);
			g.fillRect(AppState.leftMargin, AppState.cursorY, getWidth(), font.getHeight());
			AppState.lineOffsets[0] += scrollStep;
			drawX = AppState.lineOffsets[0];
			redrawLine(g);
		}
	}

	/**
	 * Mirror of moveLeft. It stops before the closing form feed and at a line break, and scrolls
	 * left once the next character would pass lineRight.
	 */
	private void moveRight(Graphics g) {
		if (AppState.tokens[AppState.caretIndex + 1] == '\f') {
			return;
		}
		if (cursorVisible) {
			toggleCursor(g);
		}
		AppState.caretIndex++;
		if (AppState.tokens[AppState.caretIndex] == '\r') {
			AppState.caretIndex--;
			return;
		}
		drawX = AppState.cursorX + font.charWidth(AppState.tokens[AppState.caretIndex]);
		if (drawX > AppState.lineRight) {
			g.setColor(AppState.editBackground);
			g.fillRect(AppState.leftMargin, AppState.cursorY, getWidth(), font.getHeight());
			AppState.lineOffsets[0] -= scrollStep;
			drawX = AppState.lineOffsets[0];
			redrawLine(g);
			return;
		}
		AppState.cursorX += font.charWidth(AppState.tokens[AppState.caretIndex]);
	}

	// Redraws the current line from its start and moves the cursor to the caret.
	private void redrawLine(Graphics g) {
		// Walks back to the character after the previous line break or the opening tab, whichever
		// comes first, so that drawing starts at the line start.
		int pos = AppState.caretIndex;
		cursorIndex = pos;
		if (AppState.tokens[pos] != '\r') {
			while (AppState.tokens[pos] != '\t') {
				cursorIndex = --pos;
				if (AppState.tokens[pos] == '\r') {
					break;
				}
			}
		}
		cursorIndex = pos + 1;
		// The clip is limited to the edit line, so characters scrolled past the margin are not
		// drawn over the gutter or other lines.
		g.setClip(AppState.leftMargin, AppState.cursorY, getWidth(), font.getHeight());
		if (AppState.tokens[cursorIndex] != '\f') {
			while (AppState.tokens[cursorIndex] != '\r') {
				g.setColor(0);
				g.drawChar(AppState.tokens[cursorIndex], drawX, AppState.cursorY, 20);
				// cursorX is recomputed while drawing, as the right edge of the caret character.
				if (cursorIndex == AppState.caretIndex) {
					AppState.cursorX = drawX;
					AppState.cursorX += font.charWidth(AppState.tokens[cursorIndex]);
				}
				drawX += font.charWidth(AppState.tokens[cursorIndex]);
				cursorIndex = cursorIndex + 1;
				if (AppState.tokens[cursorIndex] == '\f') {
					return;
				}
			}
		}
	}

	// Moves the text after the deleted character one place to the left.
	private void shiftTokens() {
		// Copies everything from deletePos + 1 up to and including the form feed into shiftBuffer,
		// then writes it back starting at deletePos. This overwrites the deleted character.
		// shiftBuffer must be as large as the token buffer.
		count = deletePos + 1;
		cursorIndex = 0;
		drawX = eraseX;
		if (AppState.tokens[count] != '\f') {
			do {
				AppState.shiftBuffer[cursorIndex] = AppState.tokens[count];
				cursorIndex++;
				count++;
			} while (AppState.tokens[count] != '\f');
		}
		AppState.shiftBuffer[cursorIndex] = AppState.tokens[count];
		drawX = eraseX;
		writeIndex = deletePos - 1;
		cursorIndex = 0;
		// When the shifted tail is empty, only the form feed is written back, at deletePos.
		if (AppState.shiftBuffer[0] != '\f') {
			do {
				writeIndex++;
				AppState.tokens[writeIndex] = AppState.shiftBuffer[cursorIndex];
				cursorIndex++;
			} while (AppState.shiftBuffer[cursorIndex] != '\f');
		}
		writeIndex++;
		AppState.tokens[writeIndex] = '\f';
	}

	/**
	 * Handles the key stored in keyCode. Positive codes are characters. Negative codes are
	 * device-specific navigation and soft keys looked up in keys. The pointer and timer paths also
	 * store a code here and call this method to act like a key press.
	 */
	private void processKey(Graphics g) {
		int code;
		if ((code = this.keyCode) > 0) {
			// On the listed vendors, lower-case letter codes are translated through the device
			// profile before they are treated as digits.
			if (code >= 97 && code <= 121) {
				if (!keys.vendor.equals("motorola") && !keys.vendor.equals("nokia") && !keys.vendor.equals("samsung")) {
					code = this.keyCode;
				} else {
					this.keyCode = code = keys.mapKey(this.keyCode);
				}
			}
			char c;
			if ((c = (char) code) >= '0' && c <= '9') {
				int value;
				// Digit keys type the character mapped in digitKeys, not the digit itself, and
				// reset the key repeat counter.
				digit = value = this.keyCode - 48;
				typedCount = 0;
				typedChar = AppState.digitKeys[value].charAt(0);
				if (cursorVisible) {
					toggleCursor(g);
				}
				keyTicks = 0;
				handleKey(g);
				return;
			}
			// Apart from digits, only the device minus and dot keys and the ASCII codes for '+',
			// '-' and '.' insert text. All other positive codes are ignored.
			if (code != keys.minusKey && code != keys.dotKey) {
				if (code == 43 || code == 45 || code == 46) {
					drawCursor(g, c);
				}
				return;
			}
			int ch;
			if (code == keys.minusKey) {
				ch = 45;
			} else {
				ch = 46;
			}
			drawCursor(g, (char) ch);
			return;
		}
		if (code < 0) {
			if (code == keys.down) {
				boolean language;
				boolean keypad;
				// The non-short-circuit & is needed here: it always assigns language and keypad,
				// which the later checks read.
				if (!AppState.menuOpen & this.menuActive & !(language = languageMenu) & !(keypad = keypadMenu)) {
					MenuScroller.next(g, 2);
					g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
					return;
				}
				if (AppState.activationShown) {
					return;
				}
				if (!AppState.menuOpen && !language && !keypad) {
					return;
				}
				MenuView.selectDown(g);
				return;
			}
			if (code == keys.left) {
				if (!languageMenu && !keypadMenu) {
					if (!AppState.menuOpen & this.menuActive) {
						MenuScroller.previous(g, 1);
						g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
						return;
					}
					if (AppState.activationShown) {
						moveLeft(g);
						return;
					}
					moveLeft(g);
					return;
				}
				return;
			}
			if (code == keys.right) {
				boolean language;
				boolean keypad;
				// When this is false, keypad is never assigned, but the only path that reads it is
				// the one where the condition held.
				if (!(language = languageMenu) && !(keypad = keypadMenu)) {
					if (!AppState.menuOpen & this.menuActive) {
						MenuScroller.next(g, 1);
						g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
						return;
					}
					if (!language && !keypad) {
						if (AppState.activationShown) {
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
			if (code == keys.up) {
				boolean language;
				boolean keypad;
				if (!AppState.menuOpen & this.menuActive & !(language = languageMenu) & !(keypad = keypadMenu)) {
					MenuScroller.previous(g, 2);
					g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
					return;
				}
				if (AppState.activationShown) {
					return;
				}
				if (!AppState.menuOpen && !language && !keypad) {
					return;
				}
				MenuView.selectUp(g);
				return;
			}
			if (code == keys.fire) {
				AppState.screenWidth = getWidth();
				AppState.screenHeight = getHeight();
				font.getHeight();
				if (gridVisible) {
					int key = AppState.highlightedKey;
					// The highlighted key index is laid out row by row in 5 columns. Key 7 sits at
					// column 2, row 1.
					int keyX = AppState.gridLeft + key % 5 * AppState.cellWidth;
					int keyY = AppState.gridTop + key / 5 * AppState.cellHeight;
					g.setColor(0);
					g.drawRect(keyX, keyY, AppState.cellWidth, AppState.cellHeight);
					g.setColor(16777215);
					int innerX;
					// Redraws the white inner bevel on the top and left edges so that the pressed
					// key looks raised again.
					g.drawLine(innerX = keyX + 1, keyY, innerX, keyY + AppState.cellHeight);
					int innerY;
					g.drawLine(innerX, innerY = keyY + 1, keyX + AppState.cellWidth - 1, innerY);
					AppState.selectedKey = AppState.highlightedKey;
					skipKeyRedraw = true;
					if (!KeyRenderer.isKeyEnabled()) {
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
					if (AppState.pressedLabel.equals(AppState.enterLabel)) {
						g.setColor(8231907);
						g.fillRect(AppState.gridLeft + AppState.selectedKey % 5 * AppState.cellWidth + 2,
								AppState.gridTop + AppState.selectedKey / 5 * AppState.cellHeight + 2,
								AppState.cellWidth - 4, AppState.cellHeight - 4);
						g.setColor(33835);
						g.drawString(AppState.pressedLabel,
								AppState.gridLeft + AppState.selectedKey % 5 * AppState.cellWidth + AppState.cellWidth / 2 + 1,
								AppState.gridTop + AppState.selectedKey / 5 * AppState.cellHeight + 1 + 1, 17);
						return;
					}
				}
				if (AppState.activationShown) {
					g.setColor(16777215);
					g.fillRect(0, AppState.screenHeight / 2 - font.getHeight(), AppState.screenWidth, font.getHeight());
					g.setColor(255);
					g.drawRect(0, AppState.screenHeight / 2 - font.getHeight(), AppState.screenWidth, font.getHeight());
					g.drawString(new StringBuffer().append("   ").append(AppState.busyText[selectedIndex]).toString(), 0,
							AppState.screenHeight / 2 - font.getHeight(), 20);
				}
				if (keypadMenu) {
					keypadMenu = false;
					// Choice 0 turns the touch keypad on and any other choice turns it off. The
					// choice is stored before the screen is reset.
					if (AppState.menuChoice == 0) {
						AppState.touchSetting = "yes";
						AppState.keypadOff = false;
						AppState.keypadOn = true;
					} else {
						AppState.touchSetting = "no";
						AppState.keypadOff = true;
						AppState.keypadOn = false;
					}
					SaveStore.save();
					resetState();
					return;
				}
				if (languageMenu) {
					languageMenu = false;
					// The menu choice becomes the language index used to look up every localised
					// label.
					Integer.toString(selectedIndex = AppState.menuChoice);
					RecordStorage.save();
					resetState();
					return;
				}
				boolean active;
				if ((active = this.menuActive) && AppState.menuOpen) {
					AppState.menuOpen = false;
					// The menu has three entries when the stored licence matches AppFlags and four
					// otherwise. The extra entry at index 0 opens the activation screen, which
					// shifts the other choices down by one.
					if (AppState.licenceId.equals(AppFlags.licenceId()) && AppState.licenceKey.equals(AppFlags.licenceKey())) {
						switch (AppState.menuChoice) {
						case 0:
							languageMenu = true;
							openMenu(g);
							return;
						case 1:
							formOpen = true;
							inputLocked = false;
							AppState.menuOpen = false;
							this.menuActive = false;
							Exercise.show(midlet, this, 0, AppState.formTitle[selectedIndex]);
							return;
						case 2:
							keypadMenu = true;
							openMenu(g);
							return;
						default:
							return;
						}
					}
					switch (AppState.menuChoice) {
					case 0:
						menuRequested = true;
						AppState.menuOpen = false;
						repaint();
						return;
					case 1:
						languageMenu = true;
						openMenu(g);
						return;
					case 2:
						formOpen = true;
						inputLocked = false;
						AppState.menuOpen = false;
						this.menuActive = false;
						Exercise.show(midlet, this, 0, AppState.formTitle[selectedIndex]);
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
				if (AppState.activationShown) {
					AppState.keypadDrawn = false;
					loadRequested = true;
					AppState.activationShown = false;
					repaint();
					return;
				}
				// Selecting a start-menu item: with a matching stored licence, the full load path
				// runs; otherwise the item is opened directly.
				if (active) {
					AppState.refresh();
					if (AppState.licenceId.equals(AppState.storedId) && AppState.licenceKey.equals(AppState.storedKey)) {
						AppState.savedAnswer = AppState.answerValue;
						// A tap sets menuIndex directly and is remembered in savedItem. A key
						// press restores the remembered item instead.
						if (AppState.itemTapped) {
							AppState.itemTapped = false;
							AppState.savedItem = menuIndex;
						} else {
							menuIndex = AppState.savedItem;
						}
						reloading = true;
						mathsLoaded = true;
						startLoading(g);
						return;
					}
					if (AppState.itemTapped) {
						AppState.itemTapped = false;
						AppState.savedItem = menuIndex;
					} else {
						menuIndex = AppState.savedItem;
					}
					startLevel();
					return;
				}
				return;
			}
			if (code == keys.clear) {
				// Delete does nothing while a list is shown or input is locked.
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
				// Deleting at the opening tab or right after a line break does nothing, so lines
				// are never joined.
				if (AppState.tokens[AppState.caretIndex] != '\t' && AppState.tokens[AppState.caretIndex] != '\r') {
					if (cursorVisible) {
						toggleCursor(g);
					}
					saveUndo();
					drawX = AppState.cursorX - font.charWidth(AppState.tokens[AppState.caretIndex]);
					// If removing the character would put the cursor left of the margin, the line
					// is scrolled and fully redrawn instead of being erased in place.
					if (drawX < AppState.leftMargin) {
						AppState.caretIndex--;
						deletePos = AppState.caretIndex + 1;
						eraseX = AppState.cursorX;
						eraseY = AppState.cursorY;
						shiftTokens();
						drawY = AppState.cursorY;
						AppState.lineOffsets[0] += scrollStep;
						g.setColor(AppState.editBackground);
						g.fillRect(AppState.leftMargin, AppState.cursorY, getWidth(), font.getHeight());
						drawX = AppState.lineOffsets[0];
						redrawLine(g);
						return;
					}
					if (AppState.tokens[AppState.caretIndex] != '\r') {
						AppState.cursorX -= font.charWidth(AppState.tokens[AppState.caretIndex]);
					}
					AppState.caretIndex--;
					deletePos = AppState.caretIndex + 1;
					eraseX = AppState.cursorX;
					eraseY = AppState.cursorY;
					drawX = eraseX;
					cursorIndex = deletePos;
					g.setColor(AppState.editBackground);
					// Clears from the erase point to the right edge, then redraws the shifted tail
					// of the line.
					g.fillRect(drawX, AppState.cursorY, getWidth(), font.getHeight());
					shiftTokens();
					int start = deletePos;
					g.setColor(0, 0, 0);
					drawY = eraseY;
					drawX = eraseX;
					cursorIndex = start;
					drawX = AppState.cursorX;
					drawY = AppState.cursorY;
					if (AppState.tokens[cursorIndex] != '\f') {
						while (AppState.tokens[cursorIndex] != '\r') {
							g.setColor(0);
							g.drawChar(AppState.tokens[cursorIndex], drawX, drawY, 20);
							drawX += font.charWidth(AppState.tokens[cursorIndex]);
							cursorIndex = cursorIndex + 1;
							if (AppState.tokens[cursorIndex] == '\f') {
								return;
							}
						}
					}
				}
				return;
			}
			if (code == keys.rightSoft) {
				if (!languageMenu && !keypadMenu) {
					if (AppState.activationShown) {
						// On the activation screen, and in a table or list, the right soft key
						// acts as delete by calling this method again with the clear code.
						this.keyCode = keys.clear;
						processKey(g);
						return;
					}
					if (!AppState.tableShown && !listMode) {
						if (this.menuActive) {
							if (AppState.menuOpen) {
								resetState();
								return;
							}
							// There is no return after quit, so the checks below still run.
							midlet.quit();
						}
						if (AppState.tokens[1] == '\f') {
							return;
						}
						if (AppState.graphShown) {
							this.keyCode = keys.clear;
							processKey(g);
							return;
						}
						return;
					}
					this.keyCode = keys.clear;
					processKey(g);
					return;
				}
				resetState();
				return;
			}
			if (code == keys.leftSoft) {
				if (!languageMenu && !keypadMenu) {
					if (AppState.activationShown) {
						resetState();
						return;
					}
					if (listMode) {
						resetFlags();
						repaint();
						return;
					}
					if (!AppState.tableShown && !AppState.graphShown) {
						if (this.menuActive) {
							AppState.menuOpen = true;
							AppState.menuSpacing = 10;
							AppState.menuX = 0;
							MenuView.drawItems(g, 1);
							AppState.menuY = AppState.menuTop;
							AppState.menuX = 0;
							AppState.menuOffset = 0;
							AppState.menuChoice = 0;
							MenuView.highlight(g, 33835, 16777215);
							return;
						}
						return;
					}
					AppState.exitRequested = true;
					resetState();
					return;
				}
				return;
			}
		}
	}

	/**
	 * Returns a random character from codeAlphabet. random.nextInt(32) is always in 0 to 31, so
	 * the loop runs once and codeAlphabet must hold at least 32 entries. size is not used.
	 */
	private static char randomChar(int size, Random random) {
		int k;
		while ((k = Math.abs(random.nextInt(32))) < 0 || k > 32) {}
		return AppState.codeAlphabet[k];
	}

	/**
	 * Clears the mode flags before a new screen opens. Unlike resetState, it does not lock input,
	 * save a score or repaint.
	 */
	private void resetFlags() {
		extraMode = false;
		blank = false;
		AppState.labelMode = false;
		errorPending = false;
		emptyAnswer = false;
		waiting = false;
		resultShown = false;
		menuRequested = false;
		AppState.activationShown = false;
		loadRequested = false;
		AppState.menuOpen = false;
		keypadMenu = false;
		languageMenu = false;
		inputLocked = false;
		paused = false;
		setupDone = false;
		MainCanvas.inputMode = false;
		MainCanvas.plotMode = false;
		MainCanvas.tableMode = false;
		AppState.traceMode = false;
		lineMode = false;
		overwrite = false;
		AppState.graphShown = false;
		AppState.solveMode = false;
		markSet = false;
		keyRepeat = false;
		AppState.tableShown = false;
		AppState.stepMode = false;
		AppState.rootMode = false;
		hintShown = false;
		editing = false;
		dirty = false;
		AppState.tableShown = false;
		listMode = false;
		captured = false;
	}

	/**
	 * Returns to the start menu. It clears every mode flag, locks input and repaints. A pending
	 * score is written only when the result still equals the stored answer.
	 */
	private void resetState() {
		blank = false;
		AppState.labelMode = false;
		errorPending = false;
		emptyAnswer = false;
		armed = false;
		captured = false;
		waiting = false;
		resultShown = false;
		extraMode = false;
		menuRequested = false;
		AppState.activationShown = false;
		loadRequested = false;
		AppState.menuOpen = false;
		AppState.editPending = false;
		formOpen = false;
		languageMenu = false;
		keypadMenu = false;
		if (scoreSaved && (int) result == answer) {
			scoreSaved = false;
			Store.open();
			Store.write();
			Store.close();
		}
		// Input stays locked on the menu. The cursor toggle and delete both do nothing until a
		// screen unlocks it.
		inputLocked = true;
		paused = false;
		setupDone = false;
		AppState.traceMode = false;
		lineMode = false;
		overwrite = false;
		AppState.graphShown = false;
		AppState.solveMode = false;
		markSet = false;
		keyRepeat = false;
		AppState.tableShown = false;
		AppState.stepMode = false;
		AppState.rootMode = false;
		hintShown = false;
		editing = false;
		dirty = false;
		// menuActive is cleared and then set again further down. It ends as true.
		menuActive = false;
		scrollUpPressed = false;
		scrollDownPressed = false;
		AppState.keypadDrawn = false;
		viewChanged = false;
		listMode = false;
		skipKeyRedraw = false;
		gridVisible = false;
		menuActive = true;
		repaint();
	}

	public final void show() {
		display.setCurrent(this);
		resetState();
	}

	/**
	 * Draws either a one-line soft-key bar, when the keypad is off, or a 5 by 4 touch keypad above
	 * the soft-key bar.
	 */
	static void drawKeyboard(Graphics g) {
		if (AppState.keypadOff) {
			g.setColor(16777215);
			g.fillRect(0, AppState.screenHeight - font.getHeight(), AppState.screenWidth, font.getHeight());
			if (!AppState.activationShown && !AppState.tableShown && !AppState.graphShown) {
				MainCanvas.drawSoftKeys(g);
				return;
			}
			KeyRenderer.drawLabel(g, AppState.backLabel[selectedIndex]);
			return;
		}
		int top = AppState.keypadTop;
		Font keyFont = AppState.keypadFont;
		g.setFont(keyFont);
		AppState.keypadY = top;
		// The keypad height is five font lines plus four paddings. For a 15-pixel font with 3
		// padding, that is 75 + 12 = 87.
		AppState.keypadBottom = top + 5 * keyFont.getHeight() + (AppState.keypadPadding << 2);
		AppState.keyRows = 4;
		AppState.keyColumns = 5;
		g.setColor(9953766);
		g.fillRect(0, AppState.keypadBottom, AppState.screenWidth,
				5 * keyFont.getHeight() + (AppState.keypadPadding << 2) + font.getHeight());
		AppState.keyWidth = AppState.screenWidth / AppState.keyColumns;
		// Centres the keypad. Any remainder from the integer division of the width by 5 is split
		// between the two sides.
		AppState.keypadLeft = (AppState.screenWidth - AppState.keyWidth * AppState.keyColumns) / 2;
		g.setColor(16777215);
		g.fillRect(AppState.keypadLeft, AppState.keypadBottom, AppState.screenWidth - 2 * AppState.keypadLeft, font.getHeight());
		g.setColor(8231907);
		g.fillRect(AppState.keypadLeft, AppState.keypadY, AppState.screenWidth - 2 * AppState.keypadLeft,
				AppState.keypadBottom - AppState.keypadY);
		if (!AppState.activationShown && !AppState.tableShown && !AppState.graphShown) {
			if (AppState.inputActive) {
				MainCanvas.drawSoftKeys(g);
			} else if (AppState.editActive) {
				MainCanvas.drawSoftKeys(g);
			} else if (AppState.resultActive) {
				if (AppState.resultDetail) {
					if (AppState.graphShown) {
						KeyRenderer.drawLabel(g, AppState.altBackLabel[selectedIndex]);
					} else {
						MainCanvas.drawSoftKeys(g);
					}
				} else if (AppState.graphShown) {
					KeyRenderer.drawLabel(g, AppState.altBackLabel[selectedIndex]);
				} else {
					MainCanvas.drawSoftKeys(g);
				}
			} else if (AppState.labelMode) {
				KeyRenderer.drawLabel(g, AppState.backLabel[selectedIndex]);
			}
		} else {
			KeyRenderer.drawLabel(g, AppState.backLabel[selectedIndex]);
		}
		// draw the 5x4 key grid
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		AppState.keyWidth = g.getClipWidth() / AppState.keyColumns;
		g.setFont(AppState.keypadFont);
		AppState.keyHeight = (AppState.areaHeight = AppState.keypadBottom - AppState.keypadY) / AppState.keyRows;
		g.setFont(AppState.keypadFont);
		g.setColor(0);
		// Draws keyColumns + 2 vertical lines, so one line falls beyond the right edge of the
		// grid.
		for (int column = 0; column <= AppState.keyColumns + 1; column++) {
			g.drawLine(AppState.keypadLeft + column * AppState.keyWidth, AppState.keypadY,
					AppState.keypadLeft + column * AppState.keyWidth, AppState.keypadY + AppState.keyRows * AppState.keyHeight);
		}
		for (int row = 1; row <= AppState.keyRows; row++) {
			g.drawLine(AppState.keypadLeft, AppState.keypadY + AppState.keyHeight * row,
					AppState.keypadLeft + AppState.keyColumns * AppState.keyWidth, AppState.keypadY + row * AppState.keyHeight);
		}
		int x = AppState.keypadLeft;
		g.setColor(16777215);
		for (int row = 0; row < AppState.keyRows; row++) {
			for (int column = 0; column < AppState.keyColumns; column++) {
				int left;
				g.drawLine(left = x + 1, AppState.keypadY + AppState.keyHeight * row + 1, x + AppState.keyWidth - 1,
						AppState.keypadY + AppState.keyHeight * row + 1);
				g.drawLine(left, AppState.keypadY + AppState.keyHeight * row + 1, left,
						AppState.keypadY + AppState.keyHeight * row + AppState.keyHeight - 1);
				x += AppState.keyWidth;
			}
			x = AppState.keypadLeft;
		}
		// Labels for the 20 keys, 0 to 19. Navigation and edit keys are drawn in grey.
		int key = 0;
		do {
			String label;
			if ((label = new String(AppState.keyLabels[key])).equals("Up") | label.equals("Down") | label.equals("Left")
					| label.equals("Right") | label.equals("Enter") | label.equals("Del")) {
				g.setColor(6710886);
			} else {
				g.setColor(0);
			}
			g.drawString(label, AppState.keypadLeft + key % 5 * AppState.keyWidth + AppState.keyWidth / 2,
					AppState.keypadY + key / 5 * AppState.keyHeight + 2, 17);
		} while (++key <= 19);
		AppState.keypadDrawn = true;
	}

	/**
	 * Sets the halted flag and then never returns, which blocks the calling thread.
	 */
	static void halt() {
		AppState.halted = true;
		while (true) {}
	}

	/**
	 * Draws or erases the caret as a vertical line one pixel left of cursorX. Because it flips
	 * state on each call, the caller must know the current state to avoid leaving a caret behind.
	 */
	private void toggleCursor(Graphics g) {
		if (inputLocked) {
			return;
		}
		if (cursorVisible) {
			g.setColor(AppState.editBackground);
			g.drawLine(AppState.cursorX - 1, AppState.cursorY + 1, AppState.cursorX - 1,
					AppState.cursorY + font.getHeight() - 2);
			cursorVisible = !cursorVisible;
			return;
		}
		g.setColor(0);
		g.drawLine(AppState.cursorX - 1, AppState.cursorY + 1, AppState.cursorX - 1,
				AppState.cursorY + font.getHeight() - 2);
		cursorVisible = !cursorVisible;
	}

	/**
	 * The worker thread repaints without pausing until paint sets finished or a stop is requested.
	 * Each repaint runs one loader step inside paint.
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
	 * Opens the screen for the selected start-menu item. The index is two items per row, counted
	 * from the top visible row, plus the item within that row. Any index past the image list is
	 * ignored.
	 */
	private void startLevel() {
		AppState.editBackground = 15790080;
		idx = (MenuState2.topRow << 1) + menuIndex;
		mathsLoaded = false;
		if (idx >= TextInputMIDlet.MainScreenImages.length) {
			return;
		}
		loadingShown = true;
		repaint();
		menuActive = false;
		MenuState2.selected = idx;
		resetFlags();
		switch (idx) {
		case 0: {
			MainCanvas screen = new MainCanvas(midlet, this);
			screen.enabled = true;
			AppState.keypadDrawn = false;
			screen.start(false, false, false, true, false);
			break;
		}
		case 1: {
			MainCanvas screen = new MainCanvas(midlet, this);
			screen.advanced = true;
			screen.enabled = true;
			AppState.keypadDrawn = false;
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
	 * Parses the number that follows the 'x' prefix in resultChars, up to the newline.
	 * answerOffset is added to it. A string that is not a number throws NumberFormatException.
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
		AppState.answerValue = numberText;
		AppState.answerValue = Double.toString(result = Double.parseDouble(numberText) + AppState.answerOffset);
		EditorScreen.refresh();
		lastAnswer = (int) result;
	}

	/**
	 * paint works as a state machine. The first matching flag decides the one action taken on this
	 * repaint, so the order of these checks is the order of priority.
	 */
	public final void paint(Graphics g) {
		g.setFont(font);
		if (repaintPending) {
			repaintPending = false;
			processKey(g);
			return;
		}
		// The busy notice is shown once. The next repaint does the real work.
		if (loadingShown) {
			drawNotice(g, AppState.busyText[selectedIndex]);
			try {
				g.drawImage(TextInputMIDlet.hourglass, (AppState.screenWidth - TextInputMIDlet.hourglass.getWidth()) / 2,
						AppState.screenHeight / 2, 20);
			} catch (Exception e) {
			}
			loadingShown = false;
			return;
		}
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
			// Because of precedence this reads (fire and result shown) or keypad not drawn.
			if (keyCode == keys.fire && resultShown || !AppState.keypadDrawn) {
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
				KeyRenderer.drawKey(g, AppState.gridLeft, AppState.keypadY, AppState.keyHeight, AppState.keyWidth);
				KeyRenderer.drawKeyText(g, AppState.gridLeft, AppState.keypadY, AppState.keyHeight, AppState.keyWidth);
				return;
			}
			return;
		}
		if (menuRequested) {
			// activation screen
			inputLocked = false;
			AppState.menuOpen = false;
			g.setColor(16777215);
			g.fillRect(0, 0, getWidth(), getHeight());
			AppState.leftMargin = 2;
			g.setColor(13884671);
			g.fillRect(0, 0, getWidth(), AppState.headerY - 2);
			g.setFont(font);
			g.setColor(0);
			g.drawString(AppState.activationTitle[selectedIndex], 0, 0, 20);
			menuRequested = false;
			AppState.activationShown = true;
			g.setColor(0);
			g.drawString(AppState.activationPrompt[selectedIndex], AppState.leftMargin, AppState.headerY + font.getHeight(), 20);
			g.setColor(13884671);
			g.drawRect(AppState.leftMargin, AppState.headerY + 2 * font.getHeight() - 1, getWidth(), font.getHeight() + 1);
			g.setColor(0);
			g.drawString(AppState.serialCode, AppState.leftMargin + 1, AppState.headerY + 2 * font.getHeight() - 1, 20);
			g.drawString(AppState.activationCodeLabel[selectedIndex], AppState.leftMargin,
					AppState.headerY + 4 * font.getHeight(), 20);
			g.setColor(13884671);
			g.drawRect(AppState.leftMargin, AppState.headerY + 5 * font.getHeight() - 1, getWidth(), font.getHeight() + 1);
			AppState.keypadTop = getHeight() - 5 * AppState.keypadFont.getHeight() - (AppState.keypadPadding << 2)
					- font.getHeight();
			drawKeyboard(g);
			g.setColor(AppState.editBackground);
			AppState.cursorX = AppState.leftMargin + 2;
			AppState.cursorY = AppState.headerY + 5 * font.getHeight();
			g.fillRect(AppState.leftMargin + 1, AppState.cursorY, getWidth(), font.getHeight());
			AppState.caretIndex = 0;
			AppState.tokens[0] = '\t';
			AppState.tokens[1] = '\f';
			int line = 0;
			do {
				// Resets the horizontal offsets and line starts for lines 0 to 198. lineStarts
				// must hold at least 199 entries.
				AppState.lineOffsets[line] = AppState.leftMargin;
				lineStarts[line] = 0;
			} while (++line < 199);
			AppState.scrollLine = 0;
			menuActive = false;
			return;
		}
		if (loadRequested) {
			loadRequested = false;
			AppState.startMarker = new StringBuffer().append("").append(AppState.digitKeys[1].charAt(0)).toString();
			startLoading(g);
			return;
		}
		if (loading) {
			// Each repaint moves to the next carriage return and steps the loader on that line.
			// When the form feed is reached, loading ends.
			if (!finished && !stopRequested) {
				if (!resume) {
					int pos;
					if (AppState.tokens[pos = scanPos] != '\f') {
						while (AppState.tokens[pos] != '\r') {
							scanPos = ++pos;
							if (AppState.tokens[pos] == '\f') {
								break;
							}
						}
					}
					if (AppState.tokens[pos] == '\r') {
						scanPos = pos + 1;
						loader.step(g, font);
					} else {
						finished = true;
						loading = false;
						loadDone = true;
					}
				} else {
					resume = false;
					loader.step(g, font);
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
			// A stop request always wins, even if the load has just finished on this pass.
			if (stopRequested) {
				loading = false;
				thread = null;
				loadDone = false;
			}
			return;
		}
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
		if (loadDone) {
			thread = null;
			loading = false;
			loadDone = false;
			// When no evaluation was requested, only the computed result is shown.
			if (!evaluating && !mathsLoaded) {
				resultShown = true;
				g.setColor(16777215);
				g.fillRect(0, 0, getWidth(), getHeight());
				drawY = g.getFont().getHeight() + 2 + 4;
				AppState.headerY = drawY;
				Layout.drawBar(g, AppState.resultTitle[selectedIndex], "", 0);
				Layout.drawBar(g, "", AppState.backLabel[selectedIndex], AppState.screenHeight - font.getHeight());
				showResult(g);
				return;
			}
			parseInput();
			AppState.resultMarker = new StringBuffer().append("").append(AppState.digitKeys[1].charAt(0)).toString();
			if (emptyAnswer) {
				evaluating = false;
				resetState();
				return;
			}
			parseAnswer();
			if (mathsLoaded) {
				if (StateParser.isReady()) {
					startLevel();
					reloading = false;
					return;
				}
			}
			try {
				idx = Integer.parseInt(AppState.enteredAnswer);
			} catch (NumberFormatException e) {
				idx = keys.minusKey;
			}
			if (mathsLoaded) {
				idx = 1;
				if (idx < 500) {
					do {
						MainCanvas.step();
						idx++;
					} while (idx < 500);
				}
			}
			// The answer is correct when the integer part of result equals the entered number.
			if ((int) result == idx) {
				answer = idx;
				AppFlags.unlock();
				solved = true;
				RecordStorage.recordSuccess();
				scoreSaved = true;
				SaveStore.saveScore();
				drawNotice(g, successText());
				AppState.successMarker = new StringBuffer().append("").append(AppState.digitKeys[1].charAt(0)).toString();
				if (TextPageCanvas.isPending()) {
					GameStore.update();
				}
				pause();
			}
			SettingsStore.open();
			SettingsStore.write();
			SettingsStore.close();
			evaluating = false;
			resetState();
			// Integer.parseInt on enteredAnswer throws here if the answer was not an integer.
			if (solved && (int) Double.parseDouble(AppState.answerValue) != Integer.parseInt(AppState.enteredAnswer)) {
				idx = Integer.parseInt(AppState.answerValue);
			}
			return;
		}
		if (AppState.busy) {
			return;
		}
		if (menuActive) {
			inputLocked = true;
			if (!setupDone) {
				if (firstRun) {
					// The two-letter language prefix from the locale property picks the label
					// index. Any language not listed keeps index 0.
					String language = System.getProperty(AppState.localeProperty).substring(0, 2);
					selectedIndex = 0;
					if (language.equalsIgnoreCase(AppState.secondLanguage)) {
						selectedIndex = 1;
					} else if (language.equalsIgnoreCase(AppState.thirdLanguage)) {
						selectedIndex = 2;
					} else if (language.equalsIgnoreCase(AppState.fourthLanguage)) {
						selectedIndex = 3;
					} else if (language.equalsIgnoreCase(AppState.fifthLanguage)) {
						selectedIndex = 4;
					} else if (language.equalsIgnoreCase(AppState.sixthLanguage)) {
						selectedIndex = 5;
					}
					MenuState2.topRow = 0;
					MenuState2.selected = 0;
					firstRun = false;
					PerfTimer.start();
					RecordStorage.open();
					RecordStorage.load();
					Integer.toString(selectedIndex);
					AppState.serialCode.getChars(0, AppState.serialCode.length(), labelBuf, 0);
					numberText = ExpressionParser.encode(AppState.serialCode);
					numberText = Integer.toString(FormulaParser.checksum(numberText) * 80);
					String line = new StringBuffer().append('\t').append(AppState.answerPrefix).append(numberText).toString();
					int length;
					copyLength = length = line.length();
					line.getChars(0, length, lineBuf, 0);
					// lineBuf ends with a carriage return and a form feed, like the token buffers.
					// It holds 50 chars, so the line must be at most 48 chars long.
					lineBuf[copyLength] = '\r';
					lineBuf[copyLength + 1] = '\f';
					copyLength = AppState.initialTokens.length();
					AppState.initialTokens.getChars(0, copyLength, AppState.tokens, 0);
					AppState.tokens[copyLength] = '\f';
					new ExpressionParser(this).run();
					AppState.answerOffset = Double.parseDouble(resultText);
					numberText = ExpressionParser.encode(AppState.serialCode);
					AppState.answerOffset += (double) (FormulaParser.checksum(numberText) * 45);
					keys = new DeviceProfile();
					ScreenSize.width = getWidth();
					ScreenSize.height = getHeight();
					AppState.answerOffset += 40.0;
					AppState.answerOffset += detectPlatform() * 60;
					SaveStore.open();
					SaveStore.load();
					// A missing or unknown touch setting opens the keypad choice before the menu
					// is drawn.
					if (!AppState.touchSetting.equals("yes") && !AppState.touchSetting.equals("no")) {
						keypadMenu = true;
						openMenu(g);
						return;
					}
					if (AppState.touchSetting.equals("yes")) {
						AppState.keypadOff = false;
						AppState.keypadOn = true;
					} else {
						AppState.keypadOff = true;
						AppState.keypadOn = false;
					}
				}
				int language = selectedIndex;
				MenuState2.titles[0] = AppState.basicTitles[language][1];
				MenuState2.titles[1] = AppState.scientificTitles[language][0];
				MenuState2.titles[2] = AppState.titrationTitle[language];
				MenuState2.titles[3] = AppState.panelTitle[language];
				MenuState2.titles[4] = AppState.equationTitle[language];
				MenuState2.titles[5] = AppState.displayTitle[language];
				MenuState2.titles[6] = AppState.solubilityTitle[language];
				MenuState2.titles[7] = AppState.steamTitle[language];
				MenuState2.titles[8] = AppState.gasTitle[language];
				MenuState2.titles[9] = AppState.simTitle[language];
				MenuState2.titles[10] = AppState.computingTitle[language];
				MenuState2.titles[11] = AppState.flowTitle[language];
				g.setClip(0, 0, getWidth(), getHeight());
				AppState.footerY = AppState.screenHeight - font.getHeight();
				int top = g.getFont().getHeight() + 2;
				Layout.drawBar(g, "MobileChem V3", "", 0);
				AppState.headerY = top;
				AppState.gridTop = top;
				listBottom = getHeight() - font.getHeight();
				TextPageCanvas.reset();
				MenuCanvas.drawPanel(g, getHeight() - AppState.headerY, 0, AppState.headerY);
				Layout.drawBar(g, AppState.optionsLabel[selectedIndex], AppState.exitLabel[selectedIndex],
						AppState.screenHeight - font.getHeight());
				PlayPanel.draw(g, this);
				g.setClip(0, 0, getWidth(), getHeight());
				AppState.cellWidth = 0;
				AppState.cellHeight = 0;
				clipWidth = 0;
				AppState.areaHeight = 0;
				AppState.selectedKey = menuIndex;
				g.setFont(AppState.keypadFont);
				clipWidth = g.getClipWidth();
				// Menu cells: the list height is split into cursorStep (3) rows, and the width,
				// less the arrow column, into two columns.
				AppState.cellHeight = (AppState.areaHeight = listBottom - AppState.gridTop) / cursorStep;
				AppState.cellWidth = (clipWidth - TextInputMIDlet.ArrowD.getWidth()) / 2;
				AppState.gridLeft = (clipWidth - TextInputMIDlet.ArrowD.getWidth()) / 2 - (AppState.cellWidth << 1) / 2;
				AppState.selectedKey = menuIndex;
				g.setFont(font);
				AppState.serialChecksum = FormulaParser.checksum(ExpressionParser.encode(AppState.serialCode));
				MenuState2.load();
				MenuState2.drawBackground(g);
				MenuState2.drawItems(g, AppState.headerY, getHeight() - font.getHeight() - 5, MenuState2.entries,
						MenuState2.topRow);
				MenuScroller.drawArrows(g);
				g.setFont(font);
				setupDone = true;
			}
			return;
		}
		// This condition is always true, so every other repaint toggles the caret.
		if (!AppState.activationShown || AppState.activationShown) {
			toggleCursor(g);
		}
	}

	// Busy wait after a correct answer.
	private void pause() {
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

	final void redraw() {
		repaint();
	}

	final void returnToScreen() {
		display.setCurrent(this);
		stopRequested = true;
		resultShown = false;
		waiting = false;
		cancelled = true;
		inputLocked = false;
		AppState.keypadDrawn = true;
		repaint();
	}

	/**
	 * Finds the first ':' directly after an 'x' and copies what follows, up to a line break, form
	 * feed or ';', into resultChars as 'x' plus that text. There is no bound: if no such ':'
	 * exists, the scan runs past the buffer.
	 */
	static void parseInput() {
		emptyAnswer = false;
		int pos = 0;
		while (true) {
			if (AppState.tokens[pos] != ':') {
				do {
					pos++;
				} while (AppState.tokens[pos] != ':');
			}
			if (AppState.tokens[pos - 1] != 'x') {
				pos++;
				continue;
			}
			// A line break two places after the ':' marks the answer as empty.
			if (AppState.tokens[pos + 2] == '\r') {
				emptyAnswer = true;
			}
			break;
		}
		pos++;
		resultChars[0] = 'x';
		int out = 1;
		while (AppState.tokens[pos] != '\r' & AppState.tokens[pos] != '\f' & AppState.tokens[pos] != ';') {
			resultChars[out] = AppState.tokens[pos];
			pos++;
			out++;
		}
		resultChars[out] = '\n';
	}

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

	private void showResult(Graphics g) {
		AppState.leftMargin = 2;
		g.setFont(font);
		if (errorPending) {
			copyInput();
		} else if (AppState.tableShown) {
			loader = new AppFlags(this);
			loader.showTable(g, font);
			return;
		}
		drawAnswer(g);
		idx = 0;
		if (AppState.savedTokens[idx] != '\f') {
			do {
				AppState.tokens[idx] = AppState.savedTokens[idx];
				idx++;
			} while (AppState.savedTokens[idx] != '\f');
		}
		AppState.tokens[idx] = '\f';
	}

	private void drawAnswer(Graphics g) {
		if (errorPending) {
			errorPending = false;
			g.setColor(16711680);
		} else {
			g.setColor(255);
		}
		idx = 0;
		drawX = 1;
		drawY = AppState.headerY;
		// Draws the result, wrapping to the next line at the screen edge. Red marks an error and
		// blue a normal result.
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

	public static void showError() {
		int length;
		// The message is terminated by a newline twice: once in the string and once as the
		// sentinel written after it.
		messageLength = length = (message = new StringBuffer().append(errorText).append('\n').toString()).length();
		message.getChars(0, length, messageBuf, 0);
		messageBuf[messageLength] = '\n';
		errorPending = true;
	}

	private static void showMessage() {
		int length;
		messageLength = length = message.length();
		message.getChars(0, length, messageBuf, 0);
		messageBuf[messageLength] = '\n';
		errorPending = true;
	}

	final void activate() {
		display.setCurrent(this);
		repaint();
	}

	/**
	 * With neither menu flag set, this shows numberText as a list. Otherwise it draws the language
	 * list (6 entries) or the keypad choice (2 entries).
	 */
	private void openMenu(Graphics g) {
		boolean keypad;
		if (!languageMenu) {
			if (!(keypad = keypadMenu)) {
				int length;
				copyLength = length = numberText.length();
				numberText.getChars(0, length, AppState.tokens, 0);
				AppState.tokens[copyLength] = '\f';
				listMode = true;
				AppState.menuOpen = false;
				AppState.menuSpacing = 4;
				AppState.leftMargin = font.stringWidth("99. ");
				drawTitle(g);
				AppState.headerY += font.getHeight() + AppState.menuSpacing;
				drawList(g);
				return;
			}
		} else {
			keypad = keypadMenu;
		}
		menuActive = false;
		if (keypad) {
			numberText = MenuView.texts[3][4][selectedIndex];
		} else {
			numberText = MenuView.texts[0][5][selectedIndex];
		}
		drawTitle(g);
		AppState.leftMargin = font.stringWidth(" ");
		AppState.headerY += font.getHeight();
		if (languageMenu) {
			AppState.menuId = 7;
			AppState.menuCount = 6;
			AppState.menuSizes[AppState.menuId] = 6;
			AppState.menuSpacing = (getHeight() - AppState.headerY - font.getHeight() - 5 * font.getHeight()
					- font.getHeight()) / 6;
		} else {
			AppState.menuId = 8;
			AppState.menuCount = 2;
			AppState.menuSizes[AppState.menuId] = 2;
			AppState.menuSpacing = 10;
		}
		AppState.menuTop = AppState.headerY;
		AppState.menuX = AppState.leftMargin;
		MenuView.drawItems(g, 4);
		AppState.menuY = AppState.menuTop;
		AppState.menuOffset = 0;
		AppState.menuChoice = 0;
		MenuView.highlight(g, 33835, 16777215);
	}

	/**
	 * Builds the serial code from 7 random characters, with the platform number in front. An
	 * example is 1 followed by seven characters.
	 */
	static void generateCode() {
		Random random = new Random();
		AppState.serialCode = "";
		int i = 0;
		do {
			AppState.serialCode = new StringBuffer().append(AppState.serialCode).append(randomChar(32, random)).toString();
		} while (++i <= 6);
		String code = new StringBuffer().append("").append(Integer.toString(detectPlatform())).toString();
		if (0 < AppState.serialCode.length()) {
			String built = code;
			int pos = 0;
			do {
				built = new StringBuffer().append(built).append(AppState.serialCode.charAt(pos)).toString();
			} while (++pos < AppState.serialCode.length());
			code = built;
		}
		GameStore.open();
		GameStore.write();
		GameStore.close();
		AppState.serialCode = code;
	}

	private void drawNotice(Graphics g, String s) {
		g.setColor(16777215);
		g.fillRect(0, AppState.headerY, getWidth(), getHeight());
		g.setColor(13884671);
		g.fillRect((getWidth() - font.stringWidth(s)) / 2, getHeight() / 2, font.stringWidth(s), font.getHeight());
		g.setColor(255);
		g.drawRect((getWidth() - font.stringWidth(s)) / 2, getHeight() / 2, font.stringWidth(s), font.getHeight());
		g.setColor(255);
		g.drawString(s, (getWidth() - font.stringWidth(s)) / 2, getHeight() / 2, 20);
	}

	/**
	 * Returns 1 for Nokia, 2 for SonyEricsson, or 3 to 6 according to which vendor class loads,
	 * and 7 otherwise. A missing platform property throws and is caught, which moves on to the
	 * class checks.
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
	 * Auto-repeat timer: ticks every 100 ms. tick() reports a held key after 10 ticks, so repeat
	 * starts after about 1 second.
	 */
	private void startTimer() {
		repeatTicks = 0;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.scheduleAtFixedRate(new stateData(this), 100L, 100L);
	}

	private void scrollUp(Graphics g) {
		if (MenuState2.topRow - 1 < 0) {
			return;
		}
		MenuState2.topRow--;
		MenuState2.drawBackground(g);
		MenuState2.drawItems(g, AppState.headerY, getHeight() - font.getHeight() - 5, MenuState2.entries, MenuState2.topRow);
		// Each menu row holds two items, so scrolling one row keeps the selection on the same
		// item.
		menuIndex += 2;
		if (MenuState2.topRow - 1 < 0) {
			canScrollUp = 0;
		} else {
			canScrollUp = 1;
		}
		canScrollDown = 1;
		MenuScroller.drawArrows(g);
	}

	private void scrollDown(Graphics g) {
		// Scrolling stops once three rows past topRow would exceed rowCount.
		if (MenuState2.topRow + 3 > MenuState2.rowCount) {
			return;
		}
		MenuState2.topRow++;
		MenuState2.drawBackground(g);
		MenuState2.drawItems(g, AppState.headerY, getHeight() - font.getHeight() - 5, MenuState2.entries, MenuState2.topRow);
		menuIndex -= 2;
		if (MenuState2.topRow + 3 > MenuState2.rowCount) {
			canScrollDown = 0;
		} else {
			canScrollDown = 1;
		}
		canScrollUp = 1;
		MenuScroller.drawArrows(g);
	}

	private void openOptionsMenu(Graphics g) {
		AppState.menuOpen = true;
		AppState.menuSpacing = 10;
		AppState.menuX = 0;
		MenuView.drawItems(g, 1);
		AppState.menuY = AppState.menuTop;
		AppState.menuX = 0;
		AppState.menuOffset = 0;
		AppState.menuChoice = 0;
		MenuView.highlight(g, 33835, 16777215);
	}

	private void handlePointer(Graphics g) {
		if (!languageMenu && !keypadMenu) {
			if (AppState.touchY >= getHeight() - font.getHeight()
					&& AppState.touchX <= font.stringWidth(AppState.backLabel[selectedIndex])
					&& (AppState.tableShown || AppState.graphShown)) {
				AppState.exitRequested = true;
				resetState();
				return;
			}
			if (AppState.keypadDrawn && AppState.touchY >= AppState.keypadTop
					&& AppState.touchY <= AppState.keypadBottom + font.getHeight()) {
				if (AppState.touchY >= AppState.keypadY && AppState.touchY <= AppState.keypadBottom
						&& AppState.touchX > AppState.keypadLeft && AppState.touchX < getWidth() - AppState.keypadLeft) {
					int left = AppState.keypadLeft;
					int top = AppState.keypadY;
					int rowHeight = AppState.keyHeight;
					int columnWidth = AppState.keyWidth;
					idx = 1;
					int row = 0;
					boolean scanning = true;
					int column = 0;
					// Finds the 1-based row and column under the touch point by stepping one key
					// height or width at a time, with at most 15 steps each way.
					while (scanning & idx <= 15) {
						if (AppState.touchY < top + rowHeight * idx) {
							int foundRow = idx;
							count = 1;
							boolean scanColumns = true;
							while (scanColumns & count <= 15) {
								if (AppState.touchX <= left + columnWidth * count) {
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
					// Keys 2, 7, 6 and 8 map to up, down, left and right. Key 4 is delete and 9 is
					// enter. Every other key types its label.
					AppState.selectedKey = (row - 1) * 5 + column - 1;
					if (!KeyRenderer.isKeyEnabled()) {
						skipKeyRedraw = false;
						return;
					}
					AppState.keyColumn = column;
					AppState.keyRow = row;
					AppState.keyColumn--;
					AppState.keyRow--;
					keyHighlight = true;
					AppState.keyHighlighted = false;
					if (AppState.keypadDrawn) {
						g.setColor(3355596);
						if (!skipKeyRedraw) {
							KeyRenderer.drawKey(g, AppState.gridLeft, AppState.keypadY, AppState.keyHeight, AppState.keyWidth);
						}
						AppState.keyHighlighted = true;
					}
					g.setFont(font);
					if (AppState.selectedKey >= 0 && AppState.selectedKey <= 3
							|| AppState.selectedKey >= 5 && AppState.selectedKey <= 8
							|| AppState.selectedKey >= 10 && AppState.selectedKey <= 19) {
						if (AppState.selectedKey == 2) {
							keyCode = keys.up;
							processKey(g);
							startTimer();
							return;
						}
						if (AppState.selectedKey == 7) {
							keyCode = keys.down;
							processKey(g);
							startTimer();
							return;
						}
						if (AppState.selectedKey == 6) {
							keyCode = keys.left;
							processKey(g);
							startTimer();
							return;
						}
						if (AppState.selectedKey == 8) {
							keyCode = keys.right;
							processKey(g);
							startTimer();
							return;
						}
						typedChar = AppState.pressedLabel.charAt(0);
						if (cursorVisible) {
							toggleCursor(g);
						}
						keyTicks = 0;
						handleKey(g);
						toggleCursor(g);
						inputLocked = false;
						return;
					}
					if (AppState.selectedKey == 4) {
						keyCode = keys.clear;
						processKey(g);
						startTimer();
						return;
					}
					if (AppState.selectedKey == 9) {
						keyCode = keys.fire;
						toggleCursor(g);
						processKey(g);
					}
					return;
				}
				String label = AppState.backLabel[selectedIndex];
				drawX = AppState.keypadLeft;
				if (AppState.touchX >= drawX && AppState.touchX <= drawX + AppState.keypadFont.stringWidth(label)) {
					g.setFont(AppState.keypadFont);
					g.setFont(font);
					keyCode = keys.leftSoft;
					processKey(g);
				}
				return;
			}
			boolean showing;
			if (showing = resultShown) {
				if (AppState.touchY < getHeight() - font.getHeight()) {
					return;
				}
				showing = resultShown;
			}
			if (!AppState.graphShown) {
				if (showing && AppState.touchY >= getHeight() - font.getHeight()) {
					checkBack();
					return;
				}
				boolean active;
				int columns;
				if (active = this.menuActive) {
					columns = 2;
				} else {
					columns = 5;
				}
				if (!AppState.activationShown && !AppState.graphShown && !AppState.tableShown) {
					if (AppState.menuOpen) {
						if (AppState.licenceId.equals(AppFlags.licenceId()) && AppState.licenceKey.equals(AppFlags.licenceKey())) {
							AppState.menuId = 5;
							AppState.menuCount = 3;
							AppState.menuSizes[AppState.menuId] = 3;
						} else {
							AppState.menuId = 4;
							AppState.menuCount = 4;
							AppState.menuSizes[AppState.menuId] = 4;
						}
						// The options menu is hit-tested from the bottom up, one item height plus
						// spacing per entry.
						if (AppState.touchY >= getHeight() - font.getHeight() - 4 * (font.getHeight() + AppState.menuSpacing)
								&& AppState.touchY <= getHeight() - font.getHeight()) {
							if (AppState.touchY >= getHeight() - font.getHeight() - font.getHeight() - AppState.menuSpacing) {
								keypadMenu = true;
								openMenu(g);
								return;
							}
							if (AppState.touchY >= getHeight() - font.getHeight() - 2 * (font.getHeight() + AppState.menuSpacing)) {
								formOpen = true;
								inputLocked = false;
								AppState.menuOpen = false;
								this.menuActive = false;
								Exercise.show(midlet, this, 0, AppState.formTitle[selectedIndex]);
								return;
							}
							if (AppState.touchY >= getHeight() - font.getHeight() - 3 * (font.getHeight() + AppState.menuSpacing)) {
								languageMenu = true;
								openMenu(g);
								return;
							}
							if (AppState.menuId == 4
									&& AppState.touchY >= getHeight() - font.getHeight() - 4 * (font.getHeight() + AppState.menuSpacing)
									&& AppState.touchY <= getHeight() - font.getHeight() - 2 * (font.getHeight() + AppState.menuSpacing)) {
								menuRequested = true;
								AppState.menuOpen = false;
								repaint();
								return;
							}
						}
						if (AppState.touchX >= getWidth() - font.stringWidth(AppState.backLabel[selectedIndex])
								&& AppState.touchY >= getHeight() - font.getHeight()) {
							resetState();
							return;
						}
						return;
					}
					if (AppState.touchY > AppState.gridTop) {
						int bottom;
						if (AppState.touchY > (bottom = listBottom)) {
							if (active) {
								if (AppState.touchX >= getWidth() - font.stringWidth(AppState.backLabel[selectedIndex])) {
									if (AppState.menuOpen || formOpen) {
										resetState();
										return;
									}
									midlet.quit();
								}
								if (AppState.touchX <= font.stringWidth(AppState.optionsLabel[selectedIndex])) {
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
						if (active) {
							if (AppState.touchY >= AppState.gridTop) {
								if (AppState.touchY <= AppState.gridTop + TextInputMIDlet.ArrowU.getHeight()) {
									if (AppState.touchX >= AppState.screenWidth - TextInputMIDlet.ArrowU.getWidth()) {
										scrollUp(g);
										drawX = AppState.screenWidth - TextInputMIDlet.ArrowU.getWidth();
										drawY = AppState.gridTop;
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
							if (AppState.touchY >= bottom - TextInputMIDlet.ArrowD.getHeight()) {
								if (AppState.touchY <= (lower = listBottom)) {
									if (AppState.touchX >= AppState.screenWidth - TextInputMIDlet.ArrowD.getWidth()) {
										scrollDown(g);
										drawX = AppState.screenWidth - TextInputMIDlet.ArrowD.getWidth();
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
							if (AppState.touchY <= lower && AppState.touchX >= AppState.screenWidth - TextInputMIDlet.ArrowD.getWidth()) {
								return;
							}
							searching = true;
							idx = 1;
							int row = 0;
							int column = 0;
							while (searching & idx <= 15) {
								if (AppState.touchY <= AppState.gridTop + AppState.cellHeight * idx) {
									row = idx;
									count = 1;
									boolean scanColumns = true;
									while (scanColumns & count <= 15) {
										if (AppState.touchX <= AppState.cellWidth * count) {
											scanColumns = false;
										}
										count++;
									}
									column = count - 1;
									searching = false;
								}
								idx++;
							}
							// The menu uses 2 columns, so row 2, column 1 gives item 2.
							holdCounter = (row - 1) * columns + column - 1;
							AppState.keyColumn = column;
							AppState.keyRow = row;
							AppState.keyColumn--;
							AppState.keyRow--;
							menuIndex = holdCounter;
							if (this.menuActive) {
								AppState.itemTapped = true;
								keyCode = keys.fire;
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
		if (AppState.touchY >= getHeight() - font.getHeight()
				&& AppState.touchX >= getWidth() - font.stringWidth(AppState.backLabel[selectedIndex])) {
			languageMenu = false;
			keypadMenu = false;
			resetState();
			return;
		}
		// The language or keypad choice is counted by stepping down one entry height until the
		// touch point is above the step.
		if (AppState.touchY >= AppState.headerY
				&& AppState.touchY <= AppState.headerY + 6 * (font.getHeight() + AppState.menuSpacing)) {
			if (AppState.touchX >= AppState.leftMargin) {
				searching = true;
				if (languageMenu) {
					selectedIndex = 0;
				} else {
					AppState.menuChoice = 0;
				}
				drawY = AppState.headerY + font.getHeight() + AppState.menuSpacing;
				while (searching) {
					if (AppState.touchY < drawY) {
						searching = false;
						continue;
					}
					if (languageMenu) {
						selectedIndex++;
					} else {
						AppState.menuChoice++;
					}
					drawY += font.getHeight() + AppState.menuSpacing;
				}
				if (languageMenu) {
					Integer.toString(selectedIndex);
					RecordStorage.save();
				} else if (AppState.menuChoice == 0) {
					AppState.keypadOff = false;
					AppState.keypadOn = true;
				} else {
					AppState.keypadOff = true;
					AppState.keypadOn = false;
				}
				languageMenu = false;
				keypadMenu = false;
				resetState();
				return;
			}
			return;
		}
	}

	private void checkBack() {
		if (AppState.touchX >= getWidth() - font.stringWidth(AppState.backLabel[selectedIndex]) && resultShown) {
			returnToScreen();
			return;
		}
	}

	/**
	 * Parses expression up to the first tab and evaluates it with the stored variables. The result
	 * is written into resultChars with a newline after it. Parse errors are shown as a message.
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
			StateParser parser;
			Expression parsedExpression = (parser = new StateParser(this, expression, end, 0)).parse(midlet);
			try {
				double value;
				result = value = parsedExpression.evaluate(variables);
				if (parsedExpression instanceof FunctionRef) {
					evaluationFailed = false;
					return;
				}
				// A NaN value leaves resultChars unchanged.
				if (!Double.isNaN(value)) {
					double residual;
					lastValue = residual = parser.residual;
					// a NaN residual marks an invalid formula
					if (Double.isNaN(residual)) {
						result = lastValue;
						int length;
						copyLength = length = (resultText = new StringBuffer().append("'").append(AppState.invalidText[selectedIndex]).toString()).length();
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

	final void tick() {
		repeatTicks++;
		// repeatTicks is held at 9, so each later tick raises it to 10 again and repaints once
		// more while the key is held.
		if (repeatTicks == 10) {
			keyHeld = true;
			repeatTicks--;
			repaint();
		}
	}

	protected final synchronized void pointerPressed(int x, int y) {
		AppState.touchX = x;
		AppState.touchY = y;
		if (loading) {
			if (AppState.touchX >= getWidth() - font.stringWidth(AppState.backLabel[selectedIndex])) {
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

	protected final synchronized void pointerReleased(int x, int y) {
		pointerUp = true;
		keyHeld = false;
		// Setting 20 means a tick still queued after cancel never lands exactly on 10.
		repeatTicks = 20;
		if (timer != null) {
			timer.cancel();
		}
		AppState.touchX = x;
		AppState.touchY = y;
		repaint();
	}

	protected final synchronized void keyReleased(int code) {
		keyCode = code;
		repeatTicks = 20;
		if (timer != null) {
			timer.cancel();
		}
		keyHeld = false;
	}

	protected final synchronized void keyPressed(int code) {
		repeatTicks = 0;
		if (timer != null) {
			timer.cancel();
		}
		keyCode = code;
		if (resultShown) {
			if (keyCode == keys.rightSoft) {
				returnToScreen();
				return;
			}
			return;
		}
		if (loading) {
			if (keyCode == keys.rightSoft) {
				stopRequested = true;
				cancelled = true;
				return;
			}
			return;
		}
		// Only the arrow keys start the repeat timer. Other keys are handled once on the next
		// paint.
		if (keyCode != keys.up && keyCode != keys.down && keyCode != keys.left && keyCode != keys.right) {
			if (keyCode == 13 && AppState.keypadOn) {
				keyCode = keys.fire;
			}
			repaintPending = true;
			repaint();
			return;
		}
		synchronized (this) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new stateData(this), 100L, 100L);
		}
		repaintPending = true;
		repaint();
	}
}
