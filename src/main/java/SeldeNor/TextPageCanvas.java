/*
 * Shows the text in Resources.source as a full-screen page with four arrow buttons and two scroll
 * bars, then returns to whichever screen opened it. A constructor stores the caller and a
 * screenType, and setup makes the canvas current. show then makes the next paint lay out the page
 * and work out the scroll limits from the buffer. Touch and key callbacks only set flags and call
 * repaint; paint does the scrolling and drawing, and a Timer that runs CallbackTask every 100 ms
 * drives tickHold so a held arrow keeps scrolling. The static helpers work on the same shared
 * buffers: they back up and restore the text, evaluate a generated expression through MathsCanvas,
 * and read record stores.
 */
package SeldeNor;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BaseCanvas;
import unnamed.CompressibleFlowCanvas;
import unnamed.Display2;
import unnamed.DeviceProfile;
import unnamed.EquationCanvas;
import unnamed.GasCanvas;
import unnamed.MainCanvas2;
import unnamed.PlayPanel;
import unnamed.SimCanvas;
import unnamed.SteamPropertiesCanvas;
import unnamed.TitrationCanvas;

/**
 * Full-screen scrollable text page over the shared Resources.source; screenType records which
 * caller built it and picks the screen handleCommand returns to.
 */
public final class TextPageCanvas extends Canvas
{
	/**
	 * Repeat timer. Each path that schedules a new one cancels the old one first, so only the
	 * latest press drives tickHold.
	 */
	private Timer timer;
	/**
	 * Longest line length in characters plus two, set on each full redraw; scrollRight stops when
	 * hScroll reaches maxLineLength - 1.
	 */
	private static int maxLineLength;
	/**
	 * Number of downward scroll steps the text allows; 0 means it fits on screen and scrollDown
	 * refuses.
	 */
	private static int scrollMax;
	/**
	 * Set when a touch scrolls; on release, paint redraws pressedArrow in its plain image to clear
	 * the highlight.
	 */
	private boolean arrowRepeating = false;
	private int savedX;
	/**
	 * Character widths the text is shifted left, from 0 up to maxLineLength - 1; it is also the
	 * handle offset for drawHScrollBar.
	 */
	private int hScroll;
	/**
	 * Index of the top visible line, from 0 up to scrollMax - 1; it is also the handle offset for
	 * drawVScrollBar.
	 */
	private int vScroll;
	/**
	 * Index in Resources.source of the first character of the top visible line; it starts at 1,
	 * just past the '\t' at index 0.
	 */
	private int textPos;
	
	/**
	 * released and pressed are set by the pointer callbacks and consumed by one paint; repeatPaint
	 * is set by tickHold; keyRepeat asks for a single step after keyPressed.
	 */
	private boolean released = false;
	private boolean pressed = false;
	private boolean repeatPaint = false;
	private boolean keyRepeat = false;
	/**
	 * Key code to act on. Touches store the matching code, so timer repeats run the same
	 * repaintAction branch: up arrow maps to leftSoftKey, down to rightSoftKey, left to upKey,
	 * right to downKey.
	 */
	private int action;
	/**
	 * Ticks of the repeat timer since the press; release paths set it to 20 so a tick already
	 * queued skips past 10 and never starts a repeat.
	 */
	private int holdCounter;
	
	/**
	 * Only the caller field that matches screenType is assigned; the others stay null, and
	 * handleCommand reads only the matching one.
	 */
	private DeviceProfile keys;
	private MathsCanvas homeScreen;
	private MainCanvas pageScreen;
	private TitrationCanvas optionsScreen;
	private PlayPanel helpScreen;
	private EquationCanvas scoreScreen;
	private Display2 quizScreen;
	private SteamPropertiesCanvas settingsScreen;
	private GasCanvas resultScreen;
	private SimCanvas levelScreen;
	private unnamed.MainCanvas gameScreen;
	private MainCanvas2 pauseScreen;
	private CompressibleFlowCanvas exitScreen;
	
	/**
	 * Set by show; the next paint recomputes all layout values and resets both scroll positions.
	 */
	private boolean needsFullRedraw = false;
	/**
	 * Text area bounds, shared by all instances. textX is the x of column 0: it equals leftMargin
	 * at hScroll 0 and moves left one 'L' width per step.
	 */
	private static int textTop;
	private static int textBottom;
	private static int textRight;
	private static int textX;
	/**
	 * 1 to 12, chosen by the constructor; 0 matches no case, so handleCommand returns false and
	 * the page stays current.
	 */
	private int screenType = 0;
	private int textColor = 0x0000FF;
	private String title = "";
	private TextInputMIDlet midlet;
	/**
	 * Position and plain image of the arrow last activated by touch, used to un-highlight it on
	 * release.
	 */
	public static int arrowX;
	public static int arrowY;
	public static Image pressedArrow;

	/**
	 * Saves Resources.leftMargin in savedX before narrowing it to one 'L' width; every exit path
	 * puts savedX back before handing control to the caller.
	 */
	private void setup(TextInputMIDlet midlet, String title)
	{
		this.midlet = midlet;
		this.title = title;
		Display.getDisplay(midlet).setCurrent(this);
		setFullScreenMode(true);
		keys = MathsCanvas.keys;
		this.savedX = Resources.leftMargin;
		Resources.leftMargin = BaseCanvas.smallFont.charWidth('L');
	}

	// --- Constructors (one per referencing screen type) ---

	TextPageCanvas(TextInputMIDlet midlet, MathsCanvas homeScreen, int unused, String title)
	{
		// Each constructor stores its caller and screenType before setup makes this canvas
		// current.
		this.homeScreen = homeScreen;
		screenType = 1;
		setup(midlet, title);
	}

	TextPageCanvas(TextInputMIDlet midlet, MainCanvas pageScreen, int unused, String title)
	{
		this.pageScreen = pageScreen;
		screenType = 2;
		setup(midlet, title);
	}

	public TextPageCanvas(TextInputMIDlet midlet, TitrationCanvas optionsScreen, int unused, String title)
	{
		this.optionsScreen = optionsScreen;
		screenType = 3;
		setup(midlet, title);
	}

	public TextPageCanvas(TextInputMIDlet midlet, PlayPanel helpScreen, int unused, String title)
	{
		this.helpScreen = helpScreen;
		screenType = 4;
		setup(midlet, title);
	}

	public TextPageCanvas(TextInputMIDlet midlet, EquationCanvas scoreScreen, int unused, String title)
	{
		this.scoreScreen = scoreScreen;
		screenType = 5;
		setup(midlet, title);
	}

	public TextPageCanvas(TextInputMIDlet midlet, Display2 quizScreen, int unused, String title)
	{
		this.quizScreen = quizScreen;
		screenType = 6;
		setup(midlet, title);
	}

	public TextPageCanvas(TextInputMIDlet midlet, SteamPropertiesCanvas settingsScreen, int unused, String title)
	{
		this.settingsScreen = settingsScreen;
		screenType = 7;
		setup(midlet, title);
	}

	public TextPageCanvas(TextInputMIDlet midlet, GasCanvas resultScreen, int unused, String title)
	{
		this.resultScreen = resultScreen;
		screenType = 8;
		setup(midlet, title);
	}

	public TextPageCanvas(TextInputMIDlet midlet, SimCanvas levelScreen, int unused, String title)
	{
		this.levelScreen = levelScreen;
		screenType = 9;
		setup(midlet, title);
	}

	public TextPageCanvas(TextInputMIDlet midlet, unnamed.MainCanvas gameScreen, int unused, String title)
	{
		this.gameScreen = gameScreen;
		screenType = 10;
		setup(midlet, title);
	}

	public TextPageCanvas(TextInputMIDlet midlet, MainCanvas2 pauseScreen, int unused, String title)
	{
		this.pauseScreen = pauseScreen;
		screenType = 11;
		setup(midlet, title);
	}

	public TextPageCanvas(TextInputMIDlet midlet, CompressibleFlowCanvas exitScreen, int unused, String title)
	{
		this.exitScreen = exitScreen;
		screenType = 12;
		setup(midlet, title);
	}

	public final void show()
	{
		// Constructing alone leaves needsFullRedraw false, and paint with no flag set draws
		// nothing, so the page appears only after show.
		Display.getDisplay(this.midlet).setCurrent(this);
		this.needsFullRedraw = true;
		repaint();
	}

	/**
	 * The track runs between the up and down arrows, with barLen = bottom - top - 2 arrow heights.
	 * The handle is barLen - max tall, so each scroll step moves it one pixel. Example: a 200 px
	 * span with 16 px arrows gives barLen 168; with max 40 the handle is 128 px and pos runs
	 * 0..39.
	 */
	public static void drawVScrollBar(Graphics g, int top, int bottom, int max, int pos)
	{
		int barLen = bottom - top - TextInputMIDlet.ArrowU.getHeight() * 2;
		int remain = barLen - max;
		g.setClip(Resources.screenWidth - TextInputMIDlet.ArrowU.getWidth(), top, Resources.screenWidth, bottom);
		g.setColor(0xf0f0f0);
		g.fillRect(Resources.screenWidth - TextInputMIDlet.ArrowU.getWidth(), top + TextInputMIDlet.ArrowU.getHeight(), TextInputMIDlet.ArrowU.getWidth(), barLen);
		if (max > 0)
		{
			int x = Resources.screenWidth - TextInputMIDlet.ArrowU.getWidth();
			int handleH = remain;
			int handlePos = pos;
			g.setColor(0xd3dcff);
			// When max leaves under 4 px, a fixed 3 px handle is used, pinned at barLen - 3.
			// Example: barLen 168 and max 200 give remain -32; pos 180 is then drawn at 165.
			if (remain < 4)
			{
				handleH = 3;
				if (pos > barLen - 3)
					handlePos = barLen - 3;
			}
			g.fillRect(x + 1, top + TextInputMIDlet.ArrowU.getHeight() + handlePos + 1,
				TextInputMIDlet.ArrowU.getWidth() - 2, handleH - 1);
			g.setColor(0xffffff);
			g.drawRect(x + 1, top + TextInputMIDlet.ArrowU.getHeight() + handlePos + 1,
				TextInputMIDlet.ArrowU.getWidth() - 2, handleH - 1);
		}
		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
	}

	/**
	 * The track lies between the left and right arrows; with max 0 only the empty track is drawn.
	 * The handle is barLen - (max + 1) wide. Example: a 240 px screen with 16 px arrows gives
	 * barLen 208; maxLineLength 50 gives a 157 px handle moved by hScroll 0..49.
	 */
	public static void drawHScrollBar(Graphics g, int y, int max, int pos)
	{
		g.setColor(0xf0f0f0);
		g.fillRect(TextInputMIDlet.ArrowL.getWidth(), y,
			Resources.screenWidth - TextInputMIDlet.ArrowL.getWidth() - TextInputMIDlet.ArrowR.getWidth(),
			TextInputMIDlet.ArrowL.getHeight());
		if (max == 0)
		{
			return;
		}
		int barLen = Resources.screenWidth - TextInputMIDlet.ArrowR.getWidth() * 2;
		int remain = barLen - (max + 1);
		int handlePos = pos;
		int handleW = remain;
		if (remain < 4)
		{
			handleW = 3;
			if (pos > barLen - 3)
				handlePos = barLen - 3;
		}
		g.setColor(0xd3dcff);
		// The clip stops at the right arrow so a wide handle cannot paint over it.
		g.setClip(0, 0, Resources.screenWidth - TextInputMIDlet.ArrowR.getWidth(), Resources.screenHeight);
		g.fillRect(TextInputMIDlet.ArrowL.getWidth() + handlePos, y + 1, handleW, TextInputMIDlet.ArrowR.getHeight() - 3);
		g.setColor(0xffffff);
		g.drawRect(TextInputMIDlet.ArrowL.getWidth() + handlePos, y + 1, handleW, TextInputMIDlet.ArrowR.getHeight() - 3);
		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
	}

	public static void drawImageAt(Graphics g, int x, int y, Image img)
	{
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void saveState()
	{
		// Does nothing unless storeEnabled. After reading and closing NameStore, it calls
		// MenuView.setReady only when the stored name differs from the entered one.
		if (Resources.storeEnabled)
		{
			NameStore.readName();
			NameStore.closeStore();
			if (!Resources.storedName.equals(Resources.enteredName))
				MenuView.setReady();
		}
	}

	// Text buffer: '\t' starts the text, '\r' breaks a line, '\f' ends it
	private void drawText(Graphics g, int pos)
	{
		if (Resources.suppressDraw)
			return;
		// Clip and background fill cover only the text area, so the arrows, bars, header and
		// footer around it survive each redraw.
		g.setClip(Resources.leftMargin, textTop, textRight - Resources.leftMargin, textBottom - textTop);
		int y = textTop;
		int x = textX;
		g.setColor(0xffffff);
		g.fillRect(Resources.leftMargin, textTop, textRight - Resources.leftMargin, textBottom - textTop);
		g.setColor(textColor);
		g.setFont(BaseCanvas.smallFont);
		// Drawing starts at pos, so lines scrolled above are never read. It ends at '\f' or once y
		// passes textBottom; characters past textRight are still walked but clipped.
		for (; Resources.source[pos] != 12 & y <= textBottom; pos++)
		{
			if (Resources.source[pos] == 13)
			{
				y += BaseCanvas.smallFont.getHeight();
				x = textX;
			}
			else
			{
				g.drawChar(Resources.source[pos], x, y, Graphics.TOP | Graphics.LEFT);
				x += BaseCanvas.smallFont.charWidth(Resources.source[pos]);
			}
		}
		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
	}

	public static boolean isPlatformValid()
	{
		GameStore.readState();
		GameStore.closeStore();
		// A mismatch in either the stored platform property or the record tag sets platformError
		// and returns false.
		if (!Resources.storedSystemProperty.equals(System.getProperty("microedition.platform")) || !Resources.storedRecordTag.equals(Resources.currentRecordTag))
		{
			Resources.platformError = true;
			return false;
		}
		return true;
	}

	private boolean scrollUp()
	{
		// textPos is a line start, so the character before it is either the opening '\t' (top
		// line, refuse) or the '\r' ending the previous line. Example: in "\tab\rcd\f" with
		// textPos 4, p reaches '\r' at 3, walks back to '\t' at 0, and textPos becomes 1.
		int p = textPos;
		p--;
		if (Resources.source[p] == 9)
			return false;
		do
		{
			p--;
		} while (Resources.source[p] != 9 & Resources.source[p] != 13);
		p++;
		textPos = p;
		vScroll--;
		return true;
	}

	private boolean scrollLeft()
	{
		// textX equals leftMargin exactly when hScroll is 0, so this is the left limit.
		if (textX == Resources.leftMargin)
			return false;
		textX += BaseCanvas.smallFont.charWidth('L');
		hScroll--;
		return true;
	}

	static void checkIntegrity(Graphics g, MathsCanvas mc)
	{
		// && skips computeCode entirely unless checksumEnabled. A non-numeric expectedChecksum
		// makes parseInt throw NumberFormatException.
		if (Resources.checksumEnabled && computeCode(g, mc) != Integer.parseInt(Resources.expectedChecksum))
		{
			Resources.integrityError = true;
			Resources.halted = true;
		}
	}

	/**
	 * Overwrites Resources.source with one generated line: '\t', 'x', assignChar, the digits of a
	 * number derived from serialCode, tokenSuffix, endChar. It runs that line through AppFlags and
	 * MathsCanvas.parseInput and returns the parsed result plus answerOffset as an int. Page text
	 * held in source is lost.
	 */
	public static int computeCode(Graphics g, MathsCanvas mc)
	{
		new StringCipher();
		StringCipher.initCounter();
		// The input text is copied into MathsCanvas.labelBuf and the scratch buffer; both must be
		// at least as long as it.
		Resources.serialCode.getChars(0, Resources.serialCode.length(), MathsCanvas.labelBuf, 0);
		Resources.serialCode.getChars(0, Resources.serialCode.length(), Resources.serialChars, 0);
		String encoded = StringCipher.encodeText(Resources.serialCode);
		FunctionTable.resetMode();
		// Two rounds: the width of the encoded text times GameBootstrap's checksum, then the width
		// of that number's string plus StringCipher's checksum.
		String s = Integer.toString(TextMeasure.measureWidth(encoded) * GameBootstrap.computeChecksum(g, mc));
		s = Integer.toString(TextMeasure.measureWidth(s) + StringCipher.computeChecksum());
		Resources.source[0] = 9;
		Resources.source[1] = 'x';
		Resources.source[2] = Resources.assignChar;
		// Digits start at index 3, after the three fixed characters; nothing checks that source is
		// long enough for the digits and suffix.
		int p = 3;
		for (int i = 0; i < s.length(); i++)
			Resources.source[p++] = s.charAt(i);
		for (int i = 0; i < Resources.tokenSuffix.length(); i++)
			Resources.source[p++] = Resources.tokenSuffix.charAt(i);
		Resources.source[p] = Resources.endChar;
		MathsCanvas.errorPending = false;
		// Result and graph buffers are reset to an empty text, a '\t' followed by '\f', so only
		// this evaluation's output is read.
		MathsCanvas.resultLines = new char[200];
		MathsCanvas.resultLines[0] = 9;
		MathsCanvas.resultLines[1] = 12;
		MathsCanvas.graphLines = new char[200];
		MathsCanvas.graphLines[0] = 9;
		MathsCanvas.graphLines[1] = 12;
		MathsCanvas.firstLine = 1;
		MathsCanvas.currentLine = 1;
		new AppFlags(mc).runFrom(g, BaseCanvas.smallFont, MathsCanvas.firstLine);
		MathsCanvas.parseInput();
		String numStr = "";
		// Reads from index 2 up to the first '\n', which must exist; Double.parseDouble throws on
		// non-numeric text. The cast truncates toward zero, so 41.7 becomes 41 and -2.5 becomes
		// -2.
		for (int i = 2; MathsCanvas.resultChars[i] != '\n'; i++)
			numStr = numStr + MathsCanvas.resultChars[i];
		int x = (int)(Double.parseDouble(numStr) + Resources.answerOffset);
		// A second reset after the read leaves the result and graph buffers empty again.
		FunctionTable.resetMode();
		MathsCanvas.resultLines = new char[200];
		MathsCanvas.resultLines[0] = 9;
		MathsCanvas.resultLines[1] = 12;
		MathsCanvas.graphLines = new char[200];
		MathsCanvas.graphLines[0] = 9;
		MathsCanvas.graphLines[1] = 12;
		return x;
	}

	private boolean scrollRight()
	{
		// hScroll stops at maxLineLength - 1; since maxLineLength adds 2 to the longest line, the
		// last step shows that line's tail.
		if (hScroll == maxLineLength - 1)
			return false;
		textX -= BaseCanvas.smallFont.charWidth('L');
		hScroll++;
		return true;
	}

	private boolean scrollDown()
	{
		// Refuses when scrollMax is 0 or vScroll reached scrollMax - 1. Otherwise it scans to the
		// end of the top line: '\f' means it is the last line, and '\r' moves textPos past it.
		// Example: in "\tab\rcd\f" with textPos 1, p stops at 3 and textPos becomes 4.
		int p = textPos;
		if (scrollMax == 0)
			return false;
		if (vScroll == scrollMax - 1)
			return false;
		for (; Resources.source[p] != 12 & Resources.source[p] != 13; p++)
		{
		}
		if (Resources.source[p] == 12)
			return false;
		p++;
		textPos = p;
		vScroll++;
		return true;
	}

	private boolean handleCommand(int commandType)
	{
		// Returns to the screen recorded by screenType. Case 1 while MathsCanvas.editing clears
		// that flag and restores the backed-up text first; case 2 restores it only when
		// pageScreen.backedUp.
		switch (commandType)
		{
		case 1:
			if (MathsCanvas.editing)
			{
				MathsCanvas.editing = false;
				restoreText();
				homeScreen.returnToScreen();
			}
			else
				homeScreen.show();
			return true;
		case 2:
			if (pageScreen.backedUp)
				restoreText();
			pageScreen.showCanvas();
			return true;
		case 3:
			optionsScreen.activate();
			return true;
		case 4:
			helpScreen.activate();
			return true;
		case 5:
			scoreScreen.requestRedraw();
			return true;
		case 6:
			quizScreen.activate();
			return true;
		case 7:
			settingsScreen.showScreen();
			return true;
		case 8:
			resultScreen.resume();
			return true;
		case 9:
			levelScreen.activate();
			return true;
		case 10:
			gameScreen.resume();
			return true;
		case 11:
			pauseScreen.resume();
			return true;
		case 12:
			exitScreen.resume();
			return true;
		}
		return false;
	}

	public final void paint(Graphics g)
	{
		// The flags are tested in a fixed order and each branch returns, so one paint serves only
		// one kind of event.
		if (repeatPaint)
		{
			repaintAction(g);
			return;
		}
		if (needsFullRedraw)
		{
			needsFullRedraw = false;
			g.setColor(0xffffff);
			g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
			TextRenderer.drawHeaderText(g, title, "", 0);
			g.setColor(0xffffff);
			// The text starts one font height down, below the header row drawn by drawHeaderText.
			textTop = BaseCanvas.smallFont.getHeight();
			g.setFont(BaseCanvas.smallFont);
			// The text ends above the footer row, a 5 px gap and the horizontal arrow row.
			textBottom = Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight();
			textRight = Resources.screenWidth - TextInputMIDlet.ArrowU.getHeight();
			textX = Resources.leftMargin;
			vScroll = 0;
			hScroll = 0;
			int lines = 0;
			// Counts '\r' breaks from index 1. Example: 30 breaks in a 150 px area with a 15 px
			// font leaves 10 visible rows, so scrollMax = 30 - 10 + 4 = 24; with 5 breaks the
			// result is -1 and is raised to 0.
			for (int i = 1; Resources.source[i] != 12; i++)
			{
				if (Resources.source[i] == 13)
					lines++;
			}
			scrollMax = lines - (textBottom - textTop) / BaseCanvas.smallFont.getHeight() + 4;
			if (scrollMax < 0)
				scrollMax = 0;
			// Longest line in characters. Example: "\tab\rcd\f" gives lineLen 3 at the '\r' and 4
			// at '\f', so maxLen 4 and maxLineLength 6.
			int maxLen = 1;
			int p = 1;
			int lineLen = 1;
			while (Resources.source[p] != 12)
			{
				if (Resources.source[p] == 13)
				{
					if (lineLen > maxLen)
						maxLen = lineLen;
					lineLen = 1;
				}
				p++;
				lineLen++;
			}
			if (lineLen > maxLen)
				maxLen = lineLen;
			maxLineLength = maxLen + 2;
			// arrowX and arrowY are reused here only as drawing positions; the touch branches set
			// them again.
			arrowX = 0;
			arrowY = Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight();
			drawHScrollBar(g, arrowY, maxLineLength, hScroll);
			drawImageAt(g, 0, arrowY, TextInputMIDlet.ArrowL);
			drawImageAt(g, Resources.screenWidth - TextInputMIDlet.ArrowR.getWidth(), arrowY, TextInputMIDlet.ArrowR);
			arrowX = Resources.screenWidth - TextInputMIDlet.ArrowD.getWidth();
			drawVScrollBar(g, textTop, Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), scrollMax, vScroll);
			drawImageAt(g, arrowX, textTop, TextInputMIDlet.ArrowU);
			drawImageAt(g, arrowX, Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight() - TextInputMIDlet.ArrowD.getHeight(),
				TextInputMIDlet.ArrowD);
			// Scrolling restarts at the first line, just after the '\t' at index 0.
			textPos = 1;
			if (!Resources.suppressDraw)
				drawText(g, 1);
			// The back label sits right-aligned on the bottom row, and the pressed branch
			// hit-tests against its width.
			TextRenderer.drawHeaderText(g, "", Resources.backLabel[MathsCanvas.selectedIndex], Resources.screenHeight - BaseCanvas.smallFont.getHeight());
			return;
		}
		if (released)
		{
			released = false;
			pressed = false;
			// A touch that scrolled left the arrow highlighted; the release puts back its plain
			// image.
			if (arrowRepeating)
			{
				arrowRepeating = false;
				drawImageAt(g, arrowX, arrowY, pressedArrow);
				return;
			}
			return;
		}
		if (pressed)
		{
			pressed = false;
			// The back label is hit when the touch lies in the bottom row within the label's width
			// from the right edge. It cancels the timer, restores leftMargin and leaves; if
			// handleCommand returns false, the arrow tests still run.
			if (Resources.touchY >= getHeight() - BaseCanvas.smallFont.getHeight())
			{
				if (Resources.touchX >= getWidth() - BaseCanvas.smallFont.stringWidth(Resources.backLabel[MathsCanvas.selectedIndex]))
				{
					if (timer != null)
						timer.cancel();
					resetState();
					Resources.leftMargin = savedX;
					if (handleCommand(screenType))
						return;
				}
			}
			boolean active = false;
			// a touch on the up or down arrow never reaches the horizontal arrows
			boolean onVerticalArrow = false;
			// The right-hand column is one arrow wide: the up arrow zone starts at textTop, and
			// the down arrow zone ends at the horizontal arrow row.
			if (Resources.touchX >= Resources.screenWidth - TextInputMIDlet.ArrowU.getWidth())
			{
				if (Resources.touchY >= textTop && Resources.touchY <= textTop + TextInputMIDlet.ArrowU.getHeight())
				{
					onVerticalArrow = true;
					if (scrollUp())
					{
						action = keys.leftSoftKey;
						if (!Resources.suppressDraw)
							drawText(g, textPos);
						arrowX = Resources.screenWidth - TextInputMIDlet.ArrowU.getWidth();
						arrowY = textTop;
						pressedArrow = TextInputMIDlet.ArrowU;
						drawVScrollBar(g, textTop, Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), scrollMax, vScroll);
						drawImageAt(g, arrowX, arrowY, TextInputMIDlet.ArrowU_Active);
						drawImageAt(g, arrowX, Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight() - TextInputMIDlet.ArrowD.getHeight(),
							TextInputMIDlet.ArrowD);
						active = true;
					}
				}
				else
				{
					int downTop = Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight() - TextInputMIDlet.ArrowD.getHeight();
					if (Resources.touchY >= downTop && Resources.touchY <= downTop + TextInputMIDlet.ArrowD.getHeight())
					{
						onVerticalArrow = true;
						if (scrollDown())
						{
							action = keys.rightSoftKey;
							if (!Resources.suppressDraw)
								drawText(g, textPos);
							arrowX = Resources.screenWidth - TextInputMIDlet.ArrowD.getWidth();
							arrowY = Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight() - TextInputMIDlet.ArrowD.getHeight();
							pressedArrow = TextInputMIDlet.ArrowD;
							drawVScrollBar(g, textTop, Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), scrollMax, vScroll);
							drawImageAt(g, arrowX, arrowY, TextInputMIDlet.ArrowD_Active);
							drawImageAt(g, arrowX, textTop, TextInputMIDlet.ArrowU);
							active = true;
						}
					}
				}
			}
			int hTop = Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight();
			// Horizontal arrows share one row: the left arrow is within one arrow width of the
			// left edge, the right arrow within one arrow width of the right edge.
			if (!onVerticalArrow && Resources.touchY >= hTop && Resources.touchY <= Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5)
			{
				if (Resources.touchX <= TextInputMIDlet.ArrowR.getWidth())
				{
					if (scrollLeft())
					{
						action = keys.upKey;
						if (!Resources.suppressDraw)
							drawText(g, textPos);
						arrowX = 0;
						arrowY = Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight();
						pressedArrow = TextInputMIDlet.ArrowL;
						drawHScrollBar(g, arrowY, maxLineLength, hScroll);
						drawImageAt(g, 0, arrowY, TextInputMIDlet.ArrowL_Active);
						drawImageAt(g, Resources.screenWidth - TextInputMIDlet.ArrowR.getWidth(), arrowY, TextInputMIDlet.ArrowR);
						g.drawImage(TextInputMIDlet.ArrowL_Active, 0, Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), Graphics.TOP | Graphics.LEFT);
						active = true;
					}
				}
				else if (Resources.touchX >= Resources.screenWidth - TextInputMIDlet.ArrowR.getWidth())
				{
					if (scrollRight())
					{
						action = keys.downKey;
						if (!Resources.suppressDraw)
							drawText(g, textPos);
						arrowX = Resources.screenWidth - TextInputMIDlet.ArrowR.getWidth();
						arrowY = Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight();
						pressedArrow = TextInputMIDlet.ArrowR;
						drawHScrollBar(g, arrowY, maxLineLength, hScroll);
						drawImageAt(g, 0, arrowY, TextInputMIDlet.ArrowL);
						drawImageAt(g, Resources.screenWidth - TextInputMIDlet.ArrowR.getWidth(), arrowY, TextInputMIDlet.ArrowR_Active);
						g.drawImage(TextInputMIDlet.ArrowR_Active, Resources.screenWidth - TextInputMIDlet.ArrowR.getWidth(), Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), Graphics.TOP | Graphics.LEFT);
						active = true;
					}
				}
			}
			// Only a touch that actually scrolled starts the repeat timer; a touch at a scroll
			// limit or elsewhere does nothing more.
			if (active)
			{
				arrowRepeating = true;
				holdCounter = 0;
				if (timer != null)
					timer.cancel();
				synchronized (this)
				{
					timer = new Timer();
					timer.scheduleAtFixedRate(new CallbackTask(this), 100L, 100L);
				}
			}
			return;
		}
		if (keyRepeat)
		{
			// One scroll step per keyPressed; later steps come from tickHold setting repeatPaint.
			repaintAction(g);
			keyRepeat = false;
			return;
		}
	}

	private void repaintAction(Graphics g)
	{
		// Runs for both key presses and timer repeats. Soft keys scroll vertically and the up/down
		// keys scroll horizontally; the menu key leaves the page the same way as the back label.
		if (action == keys.upKey)
		{
			if (scrollLeft())
			{
				if (!Resources.suppressDraw)
					drawText(g, textPos);
				drawHScrollBar(g, Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), maxLineLength, hScroll);
			}
			return;
		}
		if (action == keys.downKey)
		{
			if (scrollRight())
			{
				if (!Resources.suppressDraw)
					drawText(g, textPos);
				drawHScrollBar(g, Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), maxLineLength, hScroll);
			}
			return;
		}
		if (action == keys.leftSoftKey)
		{
			if (scrollUp())
			{
				if (!Resources.suppressDraw)
					drawText(g, textPos);
				drawVScrollBar(g, textTop, Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), scrollMax, vScroll);
			}
			return;
		}
		if (action == keys.rightSoftKey)
		{
			if (scrollDown())
			{
				if (!Resources.suppressDraw)
					drawText(g, textPos);
				drawVScrollBar(g, textTop, Resources.screenHeight - BaseCanvas.smallFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), scrollMax, vScroll);
			}
			return;
		}
		if (action == keys.menuKey)
		{
			if (timer != null)
				timer.cancel();
			resetState();
			Resources.leftMargin = savedX;
			if (handleCommand(screenType))
				return;
		}
	}

	// Called by the repeat timer; after ten ticks of holding, scrolling repeats
	final void tickHold()
	{
		// At 100 ms per tick, the first repeat comes after about one second. Dropping holdCounter
		// back to 9 makes each later tick reach 10 again, so scrolling then repeats every 100 ms
		// until a release clears repeatPaint.
		holdCounter++;
		if (holdCounter == 10)
		{
			repeatPaint = true;
			holdCounter--;
			repaint();
		}
	}

	private void resetState()
	{
		// Clears every pending event flag so a queued repaint cannot act on the page after it is
		// left.
		MathsCanvas.touchActive = false;
		released = false;
		pressed = false;
		repeatPaint = false;
		keyRepeat = false;
		needsFullRedraw = false;
	}

	public static void backupText()
	{
		int i;
		// Copies through the terminating '\f'; backupBuffer must be at least as long as the text,
		// and source must contain a '\f'.
		for (i = 0; Resources.source[i] != 12; i++)
			Resources.backupBuffer[i] = Resources.source[i];
		Resources.backupBuffer[i] = 12;
	}

	public static void restoreText()
	{
		int i;
		// Copies back through the '\f' in backupBuffer, which must already hold a backup.
		for (i = 0; Resources.backupBuffer[i] != 12; i++)
			Resources.source[i] = Resources.backupBuffer[i];
		Resources.source[i] = 12;
	}

	protected final synchronized void pointerReleased(int x, int y)
	{
		released = true;
		// Cancelling the timer and clearing repeatPaint stops scrolling; the repaint lets paint
		// un-highlight the arrow.
		holdCounter = 20;
		if (timer != null)
			timer.cancel();
		repeatPaint = false;
		Resources.touchX = x;
		Resources.touchY = y;
		repaint();
	}

	protected final synchronized void pointerPressed(int x, int y)
	{
		// Only the touch point is recorded here; paint decides whether it hit an arrow or the back
		// label.
		holdCounter = 0;
		if (timer != null)
			timer.cancel();
		Resources.touchX = x;
		Resources.touchY = y;
		pressed = true;
		repaint();
	}

	protected final synchronized void keyReleased(int k)
	{
		// No repaint here: releasing only stops the repeat.
		action = k;
		holdCounter = 20;
		if (timer != null)
			timer.cancel();
		repeatPaint = false;
	}

	protected final synchronized void keyPressed(int k)
	{
		holdCounter = 0;
		if (timer != null)
			timer.cancel();
		action = k;
		// Only the five navigation keys start the repeat timer and a first step; other keys are
		// stored in action and otherwise ignored.
		if (action == keys.leftSoftKey || action == keys.rightSoftKey || action == keys.upKey || action == keys.downKey || action == keys.menuKey)
		{
			synchronized (this)
			{
				timer = new Timer();
				timer.scheduleAtFixedRate(new CallbackTask(this), 100L, 100L);
			}
			keyRepeat = true;
			repaint();
		}
	}
}
