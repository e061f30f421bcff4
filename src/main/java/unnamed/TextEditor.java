/*
 * Edits multi-line text held in the inherited char array ('\t' at index 0, '\r' between lines,
 * '\f' at the end) and draws it into a Graphics. cursor indexes the character before the caret,
 * and scrollY and level give the caret's pixel x and row y. Keys enter through handleKeyPress and
 * taps through pointerPressed, and digits cycle letters by multi-tap. Each edit copies the text
 * after the caret through scratch and back, then redraws the changed rows or the whole view.
 * initLayout sets the geometry and per-line wrap counts, and showSymbols opens a symbol grid whose
 * saved geometry restoreState puts back.
 */
package unnamed;

import SeldeNor.Resources;
import SeldeNor.MathsCanvas;
import SeldeNor.TextPageCanvas;
import SeldeNor.TextInputMIDlet;
import SeldeNor.TextRenderer;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class TextEditor
    extends EditorScreen {

  /**
   * Cancelled by the clear key and by insertSpecial before a pending multi-tap letter is
   * committed; a null timer is allowed and skipped.
   */
  public Timer repeatTimer;
  /**
   * savedLineStart and the saved cursor and edge fields below hold scrollX, level, scrollY and the
   * text-area bounds that showSymbols overwrites for the full-screen grid; restoreState writes
   * them back.
   */
  private int savedLineStart;
  private int savedCursorY;
  private int savedCursorX;
  private int savedLeft;
  private int savedTop;
  private int savedRight;
  private int savedBottom;
  /**
   * Caret index saved by showSymbols for restoreState and also written by insertText; static, so
   * every TextEditor shares one copy.
   */
  private static int savedCaret;
  /**
   * Set by pointerPressed when a tap on one of the four scroll arrows moved the view; nothing in
   * this class sets it back to false.
   */
  public boolean buttonHandled = false;
  /**
   * Index of the first character of the top text row; 1 is the slot right after the '\t' mark.
   * nextLineStart and previousLineStart move it by whole lines. Static, so shared by all
   * instances.
   */
  private static int firstLineIndex = 1;
  /**
   * How many charSpacing steps scrollX sits left of width; it is the position passed to
   * drawHScrollBar and is reset to 0 whenever a line starts unscrolled.
   */
  private static int scrollOffsetCount;
  /**
   * Number of lines scrolled off the top; scrollDown keeps it at most scrollRange - 1 and scrollUp
   * lowers it.
   */
  private static int currentLineNo;
  /**
   * Key recorded for the last scroll-arrow tap; repeatScroll replays the move that key maps to.
   */
  private int pressedButton;
  private int maxCharsPerLine;
  /**
   * y of the last full text row, phase + (visibleLines - 1) * font height; every row loop draws
   * while y is at most this value.
   */
  private static int visibleBottom;
  /**
   * Start index of the line that scrollUpRedraw paints on the top row or scrollDownRedraw paints
   * on the bottom row.
   */
  private int lineStartIndex;
  /**
   * Digit of the running multi-tap sequence; a press of any other digit commits the pending letter
   * first.
   */
  private char pendingChar;
  /**
   * Digit value selecting the Resources.keyLetters entry being cycled.
   */
  private int keyGroupIndex;
  /**
   * Running x while a line-up or line-down move walks along the target line looking for the old
   * caret column.
   */
  private int cursorPixelX;
  /**
   * lastKeyCode is the latest character code seen without keypadOn; previousKeyCode copies it
   * after each fresh insert, so insertKeyChar sees a second press of the same key as equal values.
   */
  private int lastKeyCode;
  private int previousKeyCode;
  /**
   * Caret x and row y at the start of an insert or delete; the redraw after the text changes
   * starts from this point.
   */
  private int savedPenX;
  private int savedPenY;
  /**
   * In the insert paths, the x the caret would reach after the new character (the overflow test);
   * in newLine, the y of the row being cleared.
   */
  private int nextPenX;
  /**
   * Caret x just before a line break was inserted; newLine starts redrawing the moved text from
   * it.
   */
  private int savedLineX;
  /**
   * cursor when a multi-tap sequence began; every later press of that sequence rewinds cursor to
   * it before rewriting the letter.
   */
  private int savedCaretSnapshot;
  private int tempPos;
  /**
   * Index of the letter now shown within the key's letter group.
   */
  private int repeatCount = 0;
  /**
   * Inserted by insertSpecial for every special key except keyCode 35.
   */
  private char defaultChar = ' ';
  /**
   * Set while a line-down move has stepped cursor off the break it sat on, so that step can be
   * undone when no next line exists.
   */
  private boolean afterNewline = false;
  /**
   * Set when an insert scrolled the view; the next drawLineTail for an uncommitted letter clears
   * it instead of drawing the inverted box.
   */
  private boolean pendingWrap = false;
  private boolean dirty4 = false;
  /**
   * Working indices into text and scratch, overwritten by each method that scans.
   */
  private int bufferPos;
  private int bufferEnd;
  /**
   * tempIndex walks scratch or text during copies and draws; writeIndex is the next text slot
   * written when scratch is copied back.
   */
  private int tempIndex;
  private int writeIndex;
  /**
   * Pen position for drawing text; the rewind loops also use penY2 as the row reached while
   * walking back through the text.
   */
  private int penX2;
  private int penY2;
  /**
   * Text position on the caret's row handed to the rewind-and-draw loops; they walk back from it
   * to find the top row.
   */
  private int scanPos;
  /**
   * Start of the line being drawn while newLine and scrollDownRedraw paint upward.
   */
  private int prevLineStart;
  /**
   * Text index where writeInsertion and writeKeyChar begin copying scratch back: cursor + 1 when
   * the insert started.
   */
  private int insertPos;
  /**
   * Caret x and index before a line-up or line-down move, put back when the target column lies
   * left of the margin.
   */
  private int savedCursorPixelX;
  private int savedCaretPos;
  /**
   * Clip width read in showSymbols, from which the five grid columns are sized.
   */
  private int clipWidth = 0;
  /**
   * Grid and keyboard bounds saved by showSymbols and returned by restoreState.
   */
  private int savedPanelTop;
  private int savedKeyboardTop;
  private int savedGridTop;
  private int savedKeyboardBottom;
  /** The text ('\t' start, '\r' line ends, '\f' end): the inherited charBuffer, which getLineText reads. */
  private final char[] text = charBuffer;
  /** Copy space for inserts and deletes: the inherited textBuffer. */
  private final char[] scratch = textBuffer;
  /** Symbol-grid highlight, scroll-bar range, text rows shown, and the saved text/grid geometry. */
  private int highlightIndex;
  private int scrollRange;
  private int visibleLines;
  private int textOffset;
  private int panelTop;
  private int gridHeight;

  /**
   * The editor draws on its tool's full screen and is never shown itself, so its width is the
   * screen's (a host may report another size for a canvas that is not shown).
   */
  public int getWidth() {
    return ScreenSize.width;
  }

  /**
   * Clears the text area and draws the text from index at the top row, starting each line at
   * scrollX and moving down one font height per '\r'. It does not stop at the bottom row; the clip
   * set first keeps the extra rows inside the text area. An index on '\f' only clears. Anchor 20
   * is Graphics.TOP | Graphics.LEFT.
   */
  private void drawTextFrom(Graphics graphics, int index) {
    graphics.setClip(width, phase, height - width, tick - phase);
    graphics.setFont(smallFont);
    penY2 = phase;
    penX2 = scrollX;
    graphics.setColor(Colors.WHITE);
    graphics.fillRect(width, phase, height - width, tick - phase);
    if (text[index] != '\f') {
      int color = Colors.BLACK;
      do {
        if (text[index] == '\r') {
          penY2 += smallFont.getHeight();
          penX2 = scrollX;
        }
        else {
          graphics.setColor(color);
          graphics.drawChar(text[index], penX2, penY2, 20);
          penX2 += smallFont.charWidth(text[index]);
        }
        index++;
      }
      while (text[index] != '\f');
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
  }

  /**
   * With the keyboard shown (visible), paints the cell whose index is penY in a fixed highlight
   * colour through drawKeyCell and sets paused; otherwise draws title in white on a blue box at
   * penX2, just below keyAreaTop.
   */
  final void drawCursor2(Graphics graphics) {
    if (visible) {
      graphics.setColor(3355596);
      drawKeyCell(graphics, penY, 0, gridTop, cellHeight, cellWidth);
      paused = true;
      return;
    }
    graphics.setFont(largeFont);
    graphics.setColor(Colors.BLUE);
    graphics.fillRect(penX2, keyAreaTop + 1, largeFont.stringWidth(title), largeFont.getHeight() - 2);
    graphics.setColor(Colors.WHITE);
    graphics.drawString(title, penX2, keyAreaTop + 1, 20);
    graphics.setFont(smallFont);
  }

  /**
   * With keypadOff only the bottom label row is drawn. Otherwise the grid geometry is derived from
   * keyAreaTop: rowCount rows of one font height plus scale pixels each, columns equal cells and
   * the leftover width split into two side margins. The background is filled, refresh runs and
   * visible is set.
   */
  private void drawKeyboard(Graphics graphics) {
    if (Resources.keypadOff) {
      graphics.setColor(Colors.WHITE);
      graphics.fillRect(0, ScreenSize.height - smallFont.getHeight(), ScreenSize.width, smallFont.getHeight());
      TextRenderer.drawHeaderText(graphics, Resources.optionsLabel[MathsCanvas.selectedIndex], "",
                                  ScreenSize.height - smallFont.getHeight());
      return;
    }
    gridTop = keyAreaTop;
    keyAreaBottom = gridTop + rowCount * smallFont.getHeight() + scale * rowCount;
    // Example: a 176-pixel screen with 5 columns gives 35-pixel cells and a margin of (176 - 175)
    // / 2 = 0; 4 rows, a 14-pixel font and scale 2 make the grid 64 pixels high, 16 per row.
    cellWidth = ScreenSize.width / columns;
    marginX = (ScreenSize.width - cellWidth * columns) / 2;
    cellHeight = (keyAreaBottom - gridTop) / rowCount;
    graphics.setColor(8231907);
    graphics.fillRect(marginX, gridTop, ScreenSize.width - 2 * marginX, keyAreaBottom - gridTop);
    refresh(graphics);
    visible = true;
  }

  /**
   * Replays the move for pressedButton: rightSoftKey scrolls one line down, leftSoftKey one line
   * up, downKey pans toward the line starts (panLeft) and upKey pans the other way (panRight). The
   * text and the matching scroll bar are redrawn only when the move happened, so a repeat at the
   * end of a range draws nothing.
   */
  public final void repeatScroll(Graphics graphics) {
    int button;
    if ((button = pressedButton) == keys.rightSoftKey) {
      if (scrollDown(graphics)) {
        drawTextFrom(graphics, firstLineIndex);
        TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                                currentLineNo);
      }
      return;
    }
    if (button == keys.leftSoftKey) {
      if (scrollUp(graphics)) {
        drawTextFrom(graphics, firstLineIndex);
        TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                                currentLineNo);
      }
      return;
    }
    if (button == keys.downKey) {
      if (panLeft(graphics)) {
        drawTextFrom(graphics, firstLineIndex);
        TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                  scrollOffsetCount);
      }
      return;
    }
    if (button == keys.upKey) {
      if (panRight(graphics)) {
        drawTextFrom(graphics, firstLineIndex);
        TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                  scrollOffsetCount);
      }
      return;
    }
  }

  /**
   * Lays out the editor for rows keyboard rows and draws it from the top of the text: sets the
   * text-area edges, rows and scroll range, stores each line's horizontal wrap count in pixelRow,
   * then draws the scroll bars, arrows, text, keyboard and bottom label. Caret and view both start
   * at the beginning.
   */
  public final void initLayout(Graphics graphics, int index, int rows) {
    this.rowCount = rows;
    columns = 5;
    scale = 2;
    // keypadOff leaves one label row at the bottom; otherwise the keyboard rows, their scale-pixel
    // gaps and the label row are stacked above the bottom edge. Example: 220-pixel screen, 4 rows,
    // 14-pixel font, scale 2 gives keyAreaTop 220 - 56 - 14 - 8 = 142. tick stops ArrowR's height
    // above keyAreaTop, leaving the strip for the horizontal bar.
    if (Resources.keypadOff) {
      keyAreaTop = ScreenSize.height - smallFont.getHeight();
      tick = ScreenSize.height - smallFont.getHeight() - TextInputMIDlet.ArrowR.getHeight();
    }
    else {
      keyAreaTop = ScreenSize.height - this.rowCount * smallFont.getHeight() - smallFont.getHeight()
          - scale * this.rowCount;
      tick = keyAreaTop - TextInputMIDlet.ArrowR.getHeight();
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    graphics.setColor(Colors.WHITE);
    graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    graphics.setFont(smallFont);
    // cursor 0 is the '\t' mark, so the caret sits before the first character.
    cursor = 0;
    lineNumber = 1;
    // height serves as the right edge of the text area, the screen width less the arrow column;
    // width, one 'L' wide, is the left edge and the x where unscrolled lines begin.
    height = getWidth() - TextInputMIDlet.ArrowD.getWidth();
    textOffset = 0;
    width = smallFont.charWidth('L');
    scrollX = width;
    scrollY = width;
    level = phase;
    currentLineNo = 0;
    scrollOffsetCount = 0;
    lineCount = 0;
    // Example: tick - phase = 100 with a 14-pixel font gives 7 rows, and visibleBottom = phase +
    // 84, the y of the seventh row.
    visibleLines = (tick - phase) / smallFont.getHeight();
    maxCharsPerLine = (getWidth() - width - TextInputMIDlet.ArrowD.getWidth()) / charSpacing;
    visibleBottom = (visibleLines - 1) * smallFont.getHeight() + phase;
    // count the line breaks in the text
    bufferPos = 1;
    int lines;
    // Counts every '\r' from index 1 up to the '\f'; an empty text gives 0.
    if (text[1] != '\f') {
      int pos = 1;
      lines = 0;
      do {
        if (text[pos] == '\r') {
          lines++;
        }
        bufferPos++;
      }
      while (text[pos = bufferPos] != '\f');
    }
    else {
      lines = 0;
    }
    lineCount = lines;
    // lineCount breaks make lineCount + 1 lines, and scrollDown stops at currentLineNo =
    // scrollRange - 1, the number of lines that do not fit, so the last line can reach the bottom
    // row. Example: 10 breaks (11 lines) and 7 rows give scrollRange 5 and at most 4 lines above
    // the top; fewer lines than rows clamp to 0, which disables scrollDown.
    scrollRange = lineCount - visibleLines + 2;
    if (scrollRange < 0) {
      scrollRange = 0;
    }
    bufferPos = 1;
    bufferEnd = 1;
    if (text[1] != '\f') {
      int lineLength = 1;
      int pos = 1;
      int longest = 1;
      while (true) {
        if (text[pos] == '\r') {
          if (lineLength > longest) {
            longest = lineLength;
          }
          bufferEnd = 1;
        }
        bufferPos++;
        bufferEnd++;
        if (text[pos = bufferPos] == '\f') {
          break;
        }
        lineLength = bufferEnd;
      }
    }
    // count how often each line has to scroll horizontally
    int x = width;
    // For each line the widths are summed from origin; when x passes the screen width less
    // ArrowU's width, origin moves left by charSpacing, the count grows and the line is measured
    // again from its start. The count is the number of steps that bring the line end inside.
    // Example: limit 168, width 6, charSpacing 10, a 200-pixel line ending at 206 needs 4 steps
    // (206 - 40 = 166).
    int lineStart = 1;
    int lineIndex = 1;
    int origin = x;
    int pos = 1;
    while (true) {
      int wraps = 0;
      while (true) {
        scan: {
          if (text[pos] != '\f') {
            while ((x += smallFont.charWidth(text[pos]))
                > ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
              origin -= charSpacing;
              wraps++;
              x = origin;
              pos = lineStart;
              if (text[pos] == '\f') {
                break scan;
              }
            }
            pos++;
            // A break ends the line: its count goes to pixelRow (lines numbered from 1), the break
            // is skipped and the next line starts at width with a fresh count.
            if (text[pos] == '\r') {
              pixelRow[lineIndex] = wraps;
              lineIndex++;
              pos++;
              lineStart = pos;
              x = origin = width;
              break;
            }
            continue;
          }
        }
        // Reached at the '\f': the last line's count is stored, then the bars, the four arrows,
        // the text from index 1, the keyboard and the bottom label are drawn.
        pixelRow[lineIndex] = wraps;
        TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                                currentLineNo);
        TextPageCanvas.arrowX = ScreenSize.width - TextInputMIDlet.ArrowD.getWidth();
        TextPageCanvas.arrowY = keyAreaTop - TextInputMIDlet.ArrowR.getHeight() - TextInputMIDlet.ArrowD.getHeight();
        TextPageCanvas.drawImageAt(graphics, TextPageCanvas.arrowX, phase, TextInputMIDlet.ArrowU);
        TextPageCanvas.drawImageAt(graphics, TextPageCanvas.arrowX, TextPageCanvas.arrowY, TextInputMIDlet.ArrowD);
        TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                  scrollOffsetCount);
        TextPageCanvas.arrowX = 0;
        TextPageCanvas.arrowY = keyAreaTop - TextInputMIDlet.ArrowR.getHeight();
        TextPageCanvas.drawImageAt(graphics, 0, TextPageCanvas.arrowY, TextInputMIDlet.ArrowL);
        TextPageCanvas.drawImageAt(graphics, ScreenSize.width - TextInputMIDlet.ArrowR.getWidth(), TextPageCanvas.arrowY,
                             TextInputMIDlet.ArrowR);
        // The view starts with the first line on top and the caret on the '\t' mark.
        firstLineIndex = 1;
        drawTextFrom(graphics, 1);
        running = false;
        cursor = 0;
        drawKeyboard(graphics);
        TextRenderer.drawHeaderText(graphics, Resources.optionsLabel[MathsCanvas.selectedIndex], "",
                                    ScreenSize.height - smallFont.getHeight());
        graphics.setFont(smallFont);
        TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                                currentLineNo);
        TextPageCanvas.arrowX = ScreenSize.width - TextInputMIDlet.ArrowD.getWidth();
        TextPageCanvas.arrowY = keyAreaTop - TextInputMIDlet.ArrowR.getHeight() - TextInputMIDlet.ArrowD.getHeight();
        TextPageCanvas.drawImageAt(graphics, TextPageCanvas.arrowX, phase, TextInputMIDlet.ArrowU);
        TextPageCanvas.drawImageAt(graphics, TextPageCanvas.arrowX, TextPageCanvas.arrowY, TextInputMIDlet.ArrowD);
        TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                  scrollOffsetCount);
        TextPageCanvas.arrowX = 0;
        TextPageCanvas.arrowY = keyAreaTop - TextInputMIDlet.ArrowR.getHeight();
        TextPageCanvas.drawImageAt(graphics, 0, TextPageCanvas.arrowY, TextInputMIDlet.ArrowL);
        TextPageCanvas.drawImageAt(graphics, ScreenSize.width - TextInputMIDlet.ArrowR.getWidth(), TextPageCanvas.arrowY,
                             TextInputMIDlet.ArrowR);
        return;
      }
    }
  }

  /**
   * Draws nothing; in this class the screen is updated by the methods that change editor state,
   * each drawing into the Graphics it is given.
   */
  public final void paint(Graphics graphics) {
  }

  /**
   * Clears and redraws every visible row while keeping the caret's row at penY2. Callers set
   * scanPos to a position on the caret's row and penY2 to that row's y. The first loop walks back
   * one break at a time, raising penY2 a row per break, until the row is above phase or '\t' is
   * met; the second draws from phase to visibleBottom at scrollX, setting scrollY just after the
   * character at cursor.
   */
  private void redrawLines(Graphics graphics) {
    graphics.setClip(width, phase, height - width, tick - phase);
    clearTextArea(graphics);
    graphics.setFont(smallFont);
    // walk back from scanPos to the first visible line
    int back;
    rewind: while (true) {
      if (penY2 < phase) {
        back = scanPos;
        break;
      }
      back = scanPos;
      while (text[back] != '\t') {
        // The inner walk takes scanPos back to the break ending the line above, or to '\t'; a
        // scanPos already on a break is not moved, since cursor on a '\r' means the caret starts
        // the next line.
        if (text[back] != '\r') {
          while (text[back] != '\t') {
            scanPos--;
            if (text[back = scanPos] == '\r') {
              break;
            }
          }
        }
        // Crossing a break moves one row up; scanPos then steps to the index just before that
        // break (the upper line's last character, or the break before it when the line is empty).
        penY2 -= smallFont.getHeight();
        if (text[back = scanPos] != '\t') {
          scanPos--;
          continue rewind;
        }
        if (penY2 < phase) {
          break;
        }
      }
      break;
    }
    // Stopped above the view, scanPos is just before the break ending the line above the top row,
    // so +2 lands on the top row's first character; stopped at '\t', +1 lands on index 1. Example:
    // with the caret row already at phase one break is crossed and drawing starts with the caret's
    // own line.
    if (text[back] == '\t') {
      scanPos++;
    }
    else {
      scanPos++;
      scanPos++;
    }
    int y;
    penY2 = y = phase;
    // Rows are drawn until one would start below visibleBottom or the '\f' is met; when cursor is
    // on a '\r' or on '\t' no character matches it and scrollY keeps the caller's value.
    lines: while (y <= visibleBottom) {
      int pos = scanPos;
      while (text[pos] != '\f') {
        penX2 = scrollX;
        if (text[pos] != '\r') {
          while (text[pos] != '\f') {
            graphics.setColor(0);
            graphics.drawChar(text[scanPos], penX2, penY2, 20);
            penX2 += smallFont.charWidth(text[scanPos]);
            if (scanPos == cursor) {
              scrollY = penX2;
            }
            scanPos++;
            if (text[pos = scanPos] == '\r') {
              break;
            }
          }
        }
        if (text[pos] != '\f') {
          scanPos++;
          penY2 += smallFont.getHeight();
          y = penY2;
          continue lines;
        }
        if (penY2 > visibleBottom) {
          break;
        }
      }
      break;
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
  }

  /**
   * Leaves the symbol grid without inserting: restoreState brings back the geometry saved by
   * showSymbols, multi-tap state is reset and the whole editor is repainted; the callers clear
   * locked afterwards.
   */
  private void closeSymbols(Graphics graphics) {
    restoreState();
    multiTapState = 0;
    ready = false;
    running = false;
    repaintAll(graphics);
  }

  /**
   * Handles one key: positive codes are characters, negative codes are the device keys in keys.
   * With Resources.keypadOn each character is inserted at once; otherwise digits go to multiTap,
   * hashKey and starKey to insertSpecial, and other characters are ignored. With the symbol grid
   * open (locked) the four direction keys move its highlight, and with ListPanel enabled most keys
   * go to the list.
   */
  public final void handleKeyPress(Graphics graphics) {
    if (this.keyCode > 0) {
      char c = (char) this.keyCode;
      // A few codes are rewritten by keys.platform: 97 becomes starKey on "nokia", 106 on
      // "samsung" or "motorola", 107 on "motorola", and 100 always becomes hashKey. Every other
      // code, the listed same-value cases included, keeps its value.
      if (Resources.keypadOn) {
        DeviceProfile keyMap = this.keys;
        int code = this.keyCode;
        int mapped;
        switch (code) {
          case 97:
            if (keyMap.platform.equals("nokia")) {
              mapped = keyMap.starKey;
              break;
            }
            code = 97;
            mapped = code;
            break;
          case 100:
            mapped = keyMap.hashKey;
            break;
          case 101:
            mapped = 101;
            break;
          case 105:
            mapped = 105;
            break;
          case 106: {
            String vendor;
            if (!(vendor = keyMap.platform).equals("samsung") && !vendor.equals("motorola")) {
              code = 106;
              mapped = code;
              break;
            }
            mapped = keyMap.starKey;
            break;
          }
          case 107:
            if (keyMap.platform.equals("motorola")) {
              mapped = keyMap.starKey;
              break;
            }
            code = 107;
            mapped = code;
            break;
          case 111:
            mapped = 111;
            break;
          case 112:
            mapped = 112;
            break;
          case 113:
            mapped = 113;
            break;
          case 114:
            mapped = 114;
            break;
          case 116:
            mapped = 116;
            break;
          case 117:
            mapped = 117;
            break;
          case 119:
            mapped = 119;
            break;
          case 121:
            mapped = 121;
            break;
          default:
            mapped = code;
            break;
        }
        this.keyCode = mapped;
        char typed = (char) this.keyCode;
        // An ordinary character is inserted as committed (ready) through insertChar; drawCursor
        // runs first when skipRender is set, while cursor still holds the old caret.
        if (this.keyCode != this.keys.hashKey && this.keyCode != this.keys.starKey) {
          ready = true;
          keyChar = typed;
          if (skipRender) {
            drawCursor(graphics);
          }
          insertChar(graphics);
          return;
        }
        insertSpecial(graphics, typed);
        return;
      }
      // lastKeyCode feeds the same-key test in insertKeyChar.
      lastKeyCode = this.keyCode;
      if (c >= '0' && c <= '9') {
        multiTap(graphics, c);
        return;
      }
      if (this.keyCode != this.keys.hashKey && this.keyCode != this.keys.starKey) {
        return;
      }
      insertSpecial(graphics, c);
      return;
    }
    if (this.keyCode < 0) {
      // upKey steps the caret one character back; in the grid it moves the highlight one cell left
      // within its row of five.
      if (this.keyCode == this.keys.upKey) {
        if (ListPanel.enabled) {
          return;
        }
        if (locked) {
          running = true;
          // Example: index 6 moves to 5 (6 / 5 and 5 / 5 are both 1) but 5 stays (4 / 5 is 0). For
          // 0, (0 - 1) / 5 is also 0 in Java, so only the > 0 test keeps it from moving to -1.
          if (highlightIndex / 5 == (highlightIndex - 1) / 5 && highlightIndex > 0) {
            penY = highlightIndex - 1;
            moveSymbolHighlight(graphics);
          }
          return;
        }
        moveLeft(graphics);
        return;
      }
      if (this.keyCode == this.keys.downKey) {
        if (ListPanel.enabled) {
          return;
        }
        if (locked) {
          running = true;
          // Moves right within the row: 4 stays because 5 / 5 starts a new row, and 29 stays
          // because 30 / 5 is 6, so no upper bound test is needed.
          if (highlightIndex / 5 == (highlightIndex + 1) / 5) {
            penY = highlightIndex + 1;
            moveSymbolHighlight(graphics);
          }
          return;
        }
        moveRight(graphics);
        return;
      }
      // leftSoftKey moves the caret up one line; in the grid it moves the highlight up a row, in
      // the list it scrolls the list up.
      if (this.keyCode == this.keys.leftSoftKey) {
        if (ListPanel.enabled) {
          ListPanel.scrollUp(graphics);
          return;
        }
        if (locked) {
          running = true;
          if (highlightIndex - 5 >= 0) {
            penY = highlightIndex - 5;
            moveSymbolHighlight(graphics);
          }
          return;
        }
        graphics.setFont(smallFont);
        if (skipRender) {
          drawCursor(graphics);
        }
        // The caret x and index are kept so the move can be undone when the wanted column lies
        // left of the margin.
        savedCursorPixelX = scrollY;
        savedCaretPos = cursor;
        int pos = cursor;
        // Walk back to the break or '\t' just before the caret's line; a cursor already on a break
        // stays.
        if (text[pos] != '\t') {
          while (text[pos] != '\r') {
            pos--;
            if (text[pos] == '\t') {
              break;
            }
          }
        }
        cursor = pos;
        // On the first line the caret goes to the start of the text instead, and a horizontally
        // scrolled view is reset to width and redrawn.
        if (text[cursor] == '\t') {
          scrollY = width;
          if (scrollX != width) {
            scrollX = width;
            scanPos = cursor;
            penY2 = level;
            redrawLines(graphics);
          }
          return;
        }
        // cursor - 1 is the last character of the line above, or the break before it when that
        // line is empty; from there the start of that line is found.
        cursor--;
        int lineStart = cursor;
        if (text[lineStart] != '\t') {
          while (text[lineStart] != '\r') {
            lineStart--;
            if (text[lineStart] == '\t') {
              break;
            }
          }
        }
        lineStart++;
        lineStartIndex = lineStart;
        cursorPixelX = scrollX;
        // Moving above the top row scrolls the view: scrollUpRedraw paints the upper line at phase
        // and the caret row is pinned to phase.
        level -= smallFont.getHeight();
        lineNumber--;
        if (level < phase) {
          clearTextArea(graphics);
          scrollUpRedraw(graphics);
          level = phase;
        }
        cursor = lineStart;
        // Walk along the upper line until x reaches the old caret x or the line's break. Example:
        // scrollX 6, six-pixel characters, old scrollY 30: x is 30 after the 4th character, cursor
        // is one past it and the cursor-- below puts the caret after the 4th character. A shorter
        // line stops at its break, putting the caret at its end.
        int x;
        if ((x = cursorPixelX) < scrollY) {
          while (text[cursor] != '\r') {
            cursorPixelX += smallFont.charWidth(text[cursor]);
            cursor++;
            if ((x = cursorPixelX) >= scrollY) {
              break;
            }
          }
        }
        scrollY = x;
        int endX;
        // An x left of width would put the caret outside the visible text, so row, x and index are
        // put back and the caret does not move.
        if ((endX = cursorPixelX) >= width) {
          scrollY = endX;
          cursor--;
          return;
        }
        level += smallFont.getHeight();
        scrollY = savedCursorPixelX;
        cursor = savedCaretPos;
        return;
      }
      // rightSoftKey moves the caret down one line by the same plan, or moves the grid highlight
      // down a row (while below 30) or scrolls the list down.
      if (this.keyCode == this.keys.rightSoftKey) {
        if (ListPanel.enabled) {
          ListPanel.scrollDown(graphics);
          return;
        }
        if (locked) {
          running = true;
          if (highlightIndex + 5 < 30) {
            penY = highlightIndex + 5;
            moveSymbolHighlight(graphics);
          }
          return;
        }
        graphics.setFont(smallFont);
        if (skipRender) {
          drawCursor(graphics);
        }
        int pos = cursor;
        savedCursorPixelX = scrollY;
        savedCaretPos = pos;
        // A caret at a line start has cursor on the preceding break; stepping past it lets the
        // search find the end of the caret's own line instead of stopping at once. afterNewline
        // records the step so it can be undone.
        if (text[pos] == '\r') {
          cursor++;
          afterNewline = true;
        }
        int end = cursor;
        if (text[end] != '\f') {
          while (text[end] != '\r') {
            end++;
            if (text[end] == '\f') {
              break;
            }
          }
        }
        // No break before the '\f': the caret is on the last line and nothing moves.
        if (text[end] == '\f') {
          if (afterNewline) {
            cursor--;
          }
          return;
        }
        afterNewline = false;
        cursor = end;
        cursor++;
        int lineStart;
        lineStartIndex = lineStart = cursor;
        cursorPixelX = scrollX;
        level += smallFont.getHeight();
        lineNumber++;
        // Below visibleBottom the view scrolls one line down: scrollDownRedraw paints the new line
        // on the bottom row and the caret row is brought back to it.
        if (level > visibleBottom) {
          clearTextArea(graphics);
          scrollDownRedraw(graphics);
          level -= smallFont.getHeight();
        }
        cursor = lineStart;
        int x;
        // An empty next line keeps x at scrollX; otherwise walk as in the line-up move, stopping
        // at the old caret x, the break or the '\f'.
        if (text[cursor] != '\r') {
          while ((x = cursorPixelX) < scrollY && text[cursor] != '\f') {
            cursorPixelX += smallFont.charWidth(text[cursor]);
            cursor++;
            if (text[cursor] == '\r') {
              x = cursorPixelX;
              break;
            }
          }
        }
        else {
          x = cursorPixelX;
        }
        scrollY = x;
        int endX;
        if ((endX = cursorPixelX) >= width) {
          scrollY = endX;
          cursor--;
          return;
        }
        level -= smallFont.getHeight();
        scrollY = savedCursorPixelX;
        cursor = savedCaretPos;
        return;
      }
      // clearKey inserts a line break; in the grid it inserts the highlighted symbol, and with the
      // list open it only sets pendingAction.
      if (this.keyCode == this.keys.clearKey) {
        if (locked) {
          insertSymbol(graphics);
          locked = false;
          return;
        }
        if (!dialogOpen) {
          if (ListPanel.enabled) {
            pendingAction = true;
            return;
          }
          // A letter still being chosen by multi-tap is committed first (ready true, its repeat
          // timer cancelled), then the break is inserted after it.
          if (multiTapState == 1) {
            Timer timer;
            if ((timer = repeatTimer) != null) {
              timer.cancel();
            }
            ready = true;
            if (Resources.keypadOff) {
              insertKeyChar(graphics);
            }
            else {
              insertChar(graphics);
            }
            keyChar = '\r';
            if (skipRender) {
              drawCursor(graphics);
            }
            if (Resources.keypadOff) {
              insertKeyChar(graphics);
            }
            else {
              insertChar(graphics);
            }
            ready = false;
            return;
          }
          keyChar = '\r';
          if (skipRender) {
            drawCursor(graphics);
          }
          if (Resources.keypadOff) {
            insertKeyChar(graphics);
          }
          else {
            insertChar(graphics);
          }
          ready = false;
        }
        return;
      }
      // selectKey deletes the character before the caret.
      if (this.keyCode == this.keys.selectKey) {
        if (ListPanel.enabled) {
          return;
        }
        deleteChar(graphics);
        return;
      }
      // menuKey closes the dialog, the list or the symbol grid, checked in that order; with none
      // open it acts as selectKey and deletes.
      if (this.keyCode == this.keys.menuKey) {
        if (dialogOpen) {
          dialogOpen = false;
          multiTapState = 0;
          ready = false;
          running = false;
          repaintAll(graphics);
          return;
        }
        if (ListPanel.enabled) {
          ListPanel.enabled = false;
          multiTapState = 0;
          ready = false;
          running = false;
          repaintAll(graphics);
          return;
        }
        if (locked) {
          closeSymbols(graphics);
          locked = false;
          return;
        }
        this.keyCode = this.keys.selectKey;
        handleKeyPress(graphics);
        return;
      }
      // backKey opens ListPanel on its first row unless the dialog or the list is already open.
      if (this.keyCode == this.keys.backKey) {
        if (!dialogOpen && !ListPanel.enabled) {
          running = true;
          graphics.setFont(smallFont);
          ListPanel.enabled = true;
          ListPanel.rowCount = ListPanel.rows.length;
          ListPanel.layoutRows();
          ListPanel.savedIndex = 0;
          ListPanel.drawList(graphics);
          ListPanel.scrollY = ListPanel.listTop;
          ListPanel.savedIndex = 0;
          ListPanel.firstVisible = 0;
          ListPanel.selectedIndex = 0;
          ListPanel.drawItem(graphics, Colors.GREEN, Colors.WHITE);
          return;
        }
        return;
      }
    }
  }

  /**
   * Inserts a short string after cursor and moves the caret past it: the Resources.symbols entry
   * at highlightIndex while locked, otherwise only the first character of value. The string goes
   * into scratch, the text after the caret follows it through the '\f', and scratch is copied back
   * from cursor + 1. A caret past the right edge scrolls the view one step and redraws all rows;
   * otherwise only the caret row is redrawn from the old caret x.
   */
  public final void insertText(Graphics graphics, String value) {
    String str;
    if (locked) {
      str = new String(Resources.symbols[highlightIndex]);
    }
    else {
      str = new StringBuffer().append("").append(value.charAt(0)).toString();
    }
    // The '\n' after the string stops the copy loop, so the ten-slot array takes strings of up to
    // nine characters.
    char[] chars = new char[10];
    int length = str.length();
    str.getChars(0, length, chars, 0);
    chars[length] = '\n';
    this.tempIndex = 0;
    this.bufferPos = 0;
    savedCursorX = scrollY;
    savedCaret = this.cursor;
    int pos = this.cursor;
    running = true;
    // When skipRender is set, the bar one pixel left of scrollY is drawn in colour penX and
    // skipRender is flipped before the text moves.
    if (skipRender) {
      graphics.setColor(penX);
      graphics.setClip(width - 1, phase, height - width + 1, tick - phase);
      graphics.drawLine(scrollY - 1, level, scrollY - 1, level + smallFont.getHeight() - 1);
      skipRender = !skipRender;
      graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }
    int index;
    char c;
    // pos and scrollY advance with each inserted character, giving the new caret index and x.
    if ((c = chars[index = this.bufferPos]) != '\n') {
      do {
        scratch[this.tempIndex] = c;
        pos++;
        scrollY += smallFont.charWidth(chars[index]);
        this.tempIndex++;
        this.bufferPos++;
      }
      while ((c = chars[index = this.bufferPos]) != '\n');
    }
    // append the rest of the text after the inserted characters
    this.bufferPos = this.cursor;
    this.bufferPos++;
    // start, the old cursor + 1, is both where the tail is read from and where scratch is written
    // back.
    int start = this.bufferPos;
    int readPos = start;
    int writePos = start;
    bufferEnd = start;
    if (text[readPos] != '\f') {
      do {
        scratch[this.tempIndex] = text[readPos];
        this.tempIndex++;
        this.bufferPos++;
      }
      while (text[readPos = this.bufferPos] != '\f');
    }
    // The '\f' is copied as well; the copy-back loop stops on it and then writes it as the new end
    // mark.
    scratch[this.tempIndex] = text[readPos];
    this.bufferPos = 0;
    int copyPos;
    if (scratch[0] != '\f') {
      copyPos = 0;
      while (true) {
        text[writePos] = scratch[copyPos];
        bufferEnd++;
        this.bufferPos++;
        if (scratch[copyPos = this.bufferPos] == '\f') {
          break;
        }
        writePos = bufferEnd;
      }
      writePos = bufferEnd;
    }
    else {
      copyPos = 0;
    }
    text[writePos] = scratch[copyPos];
    this.cursor = pos;
    running = false;
    // Past the screen width less ArrowD's width, scrollX moves one charSpacing left, the step is
    // counted and every row is redrawn around the caret, which also recomputes scrollY.
    if (scrollY > ScreenSize.width - TextInputMIDlet.ArrowD.getWidth()) {
      scrollX -= charSpacing;
      scrollOffsetCount++;
      scanPos = this.cursor;
      penY2 = level;
      redrawLines(graphics);
      return;
    }
    // Clear the caret row from the old caret x to the arrow column and redraw from old cursor + 1
    // to the end of that row; an insert without a break does not move the rows below.
    graphics.setClip(width, phase, height - width, tick - phase);
    graphics.setColor(Colors.WHITE);
    graphics.fillRect(savedCursorX, level, ScreenSize.width - TextInputMIDlet.ArrowD.getWidth() - savedCursorX,
                      smallFont.getHeight());
    this.tempIndex = savedCaret;
    this.tempIndex++;
    penX2 = savedCursorX;
    int drawPos;
    if (text[drawPos = this.tempIndex] != '\r') {
      int color = Colors.BLACK;
      while (text[drawPos] != '\f') {
        graphics.setColor(color);
        graphics.drawChar(text[this.tempIndex], penX2, level, 20);
        penX2 += smallFont.charWidth(text[this.tempIndex]);
        this.tempIndex++;
        if (text[drawPos = this.tempIndex] == '\r') {
          break;
        }
      }
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
  }

  /**
   * Redraws the whole editor: closes the list, clears the screen, fills the band above phase,
   * redraws the rows around the caret, the scroll bars and arrows, the keyboard and the bottom
   * label, and leaves running false.
   */
  public final void repaintAll(Graphics graphics) {
    ListPanel.enabled = false;
    graphics.setColor(Colors.WHITE);
    graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    graphics.setColor(Colors.RED);
    graphics.setColor(13884671);
    graphics.fillRect(0, 0, ScreenSize.width, phase);
    graphics.setFont(smallFont);
    scanPos = cursor;
    penY2 = level;
    redrawLines(graphics);
    TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                            currentLineNo);
    TextPageCanvas.arrowX = ScreenSize.width - TextInputMIDlet.ArrowD.getWidth();
    TextPageCanvas.arrowY = keyAreaTop - TextInputMIDlet.ArrowR.getHeight() - TextInputMIDlet.ArrowD.getHeight();
    TextPageCanvas.drawImageAt(graphics, TextPageCanvas.arrowX, phase, TextInputMIDlet.ArrowU);
    TextPageCanvas.drawImageAt(graphics, TextPageCanvas.arrowX, TextPageCanvas.arrowY, TextInputMIDlet.ArrowD);
    TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                              scrollOffsetCount);
    TextPageCanvas.arrowX = 0;
    TextPageCanvas.arrowY = keyAreaTop - TextInputMIDlet.ArrowR.getHeight();
    TextPageCanvas.drawImageAt(graphics, 0, TextPageCanvas.arrowY, TextInputMIDlet.ArrowL);
    TextPageCanvas.drawImageAt(graphics, ScreenSize.width - TextInputMIDlet.ArrowR.getWidth(), TextPageCanvas.arrowY,
                         TextInputMIDlet.ArrowR);
    drawKeyboard(graphics);
    TextRenderer.drawHeaderText(graphics, Resources.optionsLabel[MathsCanvas.selectedIndex], "",
                                ScreenSize.height - smallFont.getHeight());
    graphics.setFont(smallFont);
    running = false;
  }

  /**
   * Writes back every value showSymbols saved, cursor included from the static savedCaret;
   * insertSymbol calls it before insertText, which writes savedCaret again.
   */
  private void restoreState() {
    level = savedCursorY;
    scrollY = savedCursorX;
    width = savedLeft;
    phase = savedTop;
    height = savedRight;
    tick = savedBottom;
    cursor = savedCaret;
    scrollX = savedLineStart;
    panelTop = savedPanelTop;
    keyAreaTop = savedKeyboardTop;
    gridTop = savedGridTop;
    keyAreaBottom = savedKeyboardBottom;
  }

  /**
   * Returns the index of the '\f', counting from the '\t' at 0: the characters before the end mark
   * with '\t' included. Example: '\t', 'a', 'b', '\f' gives 3. A '\f' at index 0 gives 0.
   */
  private int textLength() {
    if (text[0] != '\f') {
      int length = 0;
      do {
        length++;
      }
      while (text[length] != '\f');
      return length;
    }
    return 0;
  }

  /**
   * Inserts keyChar as a new character after cursor: scratch becomes keyChar followed by the text
   * from cursor + 1 through the '\f', and writeInsertion copies it back and draws it. ready is
   * set, so drawLineTail treats the character as committed and moves the caret past it.
   */
  public final void insertChar(Graphics graphics) {
    // The insert is refused once the end mark is at 3999, so an accepted insert leaves it at 3999
    // at most; clearScratch fills scratch indices 0 to 3999.
    if (textLength() >= 3999) {
      return;
    }
    multiTapState = 0;
    ready = true;
    savedPenX = scrollY;
    savedPenY = level;
    clearScratch();
    this.bufferPos = cursor;
    this.bufferPos++;
    int pos;
    insertPos = pos = this.bufferPos;
    scratch[0] = keyChar;
    this.tempIndex = 1;
    int end;
    if (text[pos] != '\f') {
      int index = 1;
      while (true) {
        scratch[index] = text[pos];
        this.tempIndex++;
        this.bufferPos++;
        if (text[pos = this.bufferPos] == '\f') {
          break;
        }
        index = this.tempIndex;
      }
      end = this.tempIndex;
    }
    else {
      end = 1;
    }
    // The copied '\f' ends scratch; writeInsertion stops reading there.
    scratch[end] = text[pos];
    writeInsertion(graphics);
    previousKeyCode = lastKeyCode;
  }

  /**
   * Fills scratch[0..3999] with '0'.
   */
  private void clearScratch() {
    tempIndex = 0;
    int index = 0;
    do {
      scratch[index] = '0';
      tempIndex++;
    }
    while ((index = tempIndex) < 4000);
  }

  /**
   * Copies scratch back into text from insertPos, ends the text with '\f' and records in step
   * where the new character landed, then picks the redraw: a break goes to newLine; a character
   * crossing the right edge scrolls one step and redraws every row from firstLineIndex; any other
   * redraws the caret row through drawLineTail. Both non-break paths refresh the caret line's wrap
   * count and the horizontal bar.
   */
  final void writeInsertion(Graphics graphics) {
    penX2 = savedPenX;
    int writePos;
    this.writeIndex = writePos = this.insertPos;
    scratch[0] = keyChar;
    this.tempIndex = 0;
    int readPos;
    // A break is written directly: lineCount grows, the horizontal count resets, wrapLines runs,
    // and copying continues from scratch[1], the old tail.
    if (scratch[0] == '\r') {
      lineCount++;
      scrollOffsetCount = 0;
      wrapLines();
      TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                scrollOffsetCount);
      cursor++;
      penX2 = 0;
      this.tempIndex = 1;
      text[this.writeIndex] = '\r';
      this.writeIndex++;
      step = this.insertPos;
      readPos = this.tempIndex;
      writePos = this.writeIndex;
    }
    else {
      readPos = 0;
    }
    if (scratch[readPos] != '\f') {
      while (true) {
        if (scratch[readPos] == '\r') {
          text[writePos] = '\r';
          penX2 = 0;
        }
        else {
          text[writePos] = scratch[readPos];
        }
        // readPos 0 is the new character, so step records its text index.
        if (readPos == 0) {
          step = writePos;
        }
        this.writeIndex++;
        this.tempIndex++;
        if (scratch[readPos = this.tempIndex] == '\f') {
          writePos = this.writeIndex;
          break;
        }
        writePos = this.writeIndex;
      }
    }
    text[writePos] = '\f';
    penY2 = savedPenY;
    penX2 = savedPenX;
    int start;
    this.tempIndex = start = step;
    scanPos = start;
    bufferEnd = level;
    graphics.setFont(smallFont);
    int pos;
    // The new character is a break when step holds '\r'.
    if (text[pos = this.tempIndex] == '\r') {
      bufferPos = pos - 1;
      newLine(graphics);
      return;
    }
    int nextX;
    // Overflow test: caret x plus the new character's width against the screen width less ArrowD's
    // width.
    nextPenX = nextX = scrollY + smallFont.charWidth(text[pos]);
    if (nextX > getWidth() - TextInputMIDlet.ArrowD.getWidth()) {
      pendingWrap = true;
      // The character is written and passed by redrawFromTop: committed, as in drawLineTail.
      ready = false;
      scrollX -= charSpacing;
      scrollOffsetCount++;
      clearTextArea(graphics);
      redrawFromTop(graphics);
      updateLineWraps();
      TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                scrollOffsetCount);
      return;
    }
    drawLineTail(graphics);
    updateLineWraps();
    TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                              scrollOffsetCount);
  }

  /**
   * Redraws after a break was written at tempIndex. The caret goes to the left edge of the next
   * row. If that row is below visibleBottom the view scrolls one line; if the view was scrolled
   * horizontally it resets to width and every row is redrawn; otherwise the old row is cleared
   * from the old caret x, the rows below are cleared, and the text from the break on is redrawn
   * one row lower. Each path recomputes scrollRange and redraws the vertical bar.
   */
  private void newLine(Graphics graphics) {
    lineNumber++;
    savedLineX = scrollY;
    scrollY = width;
    this.level += smallFont.getHeight();
    ready = false;
    multiTapState = 0;
    repeatCount = 0;
    graphics.setClip(width, phase, height - width, tick - phase);
    if (this.level > visibleBottom) {
      // the new line is below the visible area: scroll everything up by one line
      scrollX = width;
      scrollY = width;
      this.level -= smallFont.getHeight();
      penX2 = scrollY;
      penY2 = this.level;
      clearTextArea(graphics);
      int index;
      this.scanPos = index = this.tempIndex;
      int nextLine;
      // The new line, from the character after the break, is drawn on the bottom row.
      tempPos = nextLine = index + 1;
      penY2 = this.level;
      penX2 = scrollX;
      this.scanPos = nextLine;
      graphics.setClip(width, phase, height - width, tick - phase);
      int pos;
      this.tempIndex = pos = this.scanPos;
      int color;
      if (text[pos] != '\f') {
        color = Colors.BLACK;
        while (text[pos] != '\r') {
          graphics.setColor(color);
          graphics.drawChar(text[this.tempIndex], penX2, penY2, 20);
          penX2 += smallFont.charWidth(text[this.tempIndex]);
          this.tempIndex++;
          if (text[pos = this.tempIndex] == '\f') {
            break;
          }
        }
      }
      else {
        color = Colors.BLACK;
      }
      penY2 -= smallFont.getHeight();
      int lineEnd;
      // scanPos - 2 is the index just before the new break. Each round finds the start of the line
      // ending there, draws it one row higher and moves lineEnd to the index just before that
      // line's own preceding break, so an empty line is drawn as an empty row.
      this.scanPos = lineEnd = this.scanPos - 2;
      if (penY2 >= phase) {
        do {
          penX2 = scrollX;
          int back = lineEnd;
          this.prevLineStart = lineEnd;
          if (text[back] != '\t') {
            while (text[back] != '\r') {
              this.prevLineStart--;
              if (text[back = this.prevLineStart] == '\t') {
                break;
              }
            }
          }
          this.scanPos = back - 1;
          this.prevLineStart++;
          int drawPos;
          this.tempIndex = drawPos = this.prevLineStart;
          if (text[drawPos] != '\f') {
            while (text[drawPos] != '\r') {
              graphics.setColor(color);
              graphics.drawChar(text[this.tempIndex], penX2, penY2, 20);
              penX2 += smallFont.charWidth(text[this.tempIndex]);
              this.tempIndex++;
              if (text[drawPos = this.tempIndex] == '\f') {
                break;
              }
            }
          }
          penY2 -= smallFont.getHeight();
          this.prevLineStart = lineEnd = this.scanPos;
        }
        while (penY2 >= phase);
      }
      graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      if (scrollRange == 0) {
        scrollRange = 1;
      }
      scrollRange = lineCount - visibleLines + 2;
      // The top line moved down by one, so currentLineNo and firstLineIndex follow.
      currentLineNo++;
      nextLineStart();
      graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                              currentLineNo);
      return;
    }
    // nextPenX here takes the old row's y, which the caller set into penY2 from savedPenY.
    this.nextPenX = penY2;
    this.scanPos = this.tempIndex;
    this.scanPos--;
    if (scrollX != width) {
      // the view was scrolled horizontally: reset it and redraw all lines
      scrollX = width;
      clearTextArea(graphics);
      int back;
      this.scanPos = back = this.tempIndex;
      int y;
      penY2 = y = this.level;
      rewind: while (y >= phase) {
        while (text[back] != '\t') {
          if (text[back] != '\r') {
            while (text[back] != '\t') {
              this.scanPos--;
              if (text[back = this.scanPos] == '\r') {
                break;
              }
            }
          }
          penY2 -= smallFont.getHeight();
          if (text[back = this.scanPos] != '\t') {
            this.scanPos--;
            y = penY2;
            back = this.scanPos;
            continue rewind;
          }
          if (penY2 < phase) {
            break;
          }
        }
        break;
      }
      if (text[back] == '\t') {
        this.scanPos++;
      }
      else {
        this.scanPos++;
        this.scanPos++;
      }
      int lineY;
      penY2 = lineY = phase;
      int color = Colors.BLACK;
      lines: while (lineY <= visibleBottom) {
        int pos = this.scanPos;
        while (text[pos] != '\f') {
          penX2 = width;
          if (text[pos] != '\r') {
            while (text[pos] != '\f') {
              graphics.setColor(color);
              graphics.drawChar(text[this.scanPos], penX2, penY2, 20);
              penX2 += smallFont.charWidth(text[this.scanPos]);
              this.scanPos++;
              if (text[pos = this.scanPos] == '\r') {
                break;
              }
            }
          }
          if (text[pos] != '\f') {
            this.scanPos++;
            penY2 += smallFont.getHeight();
            lineY = penY2;
            continue lines;
          }
          if (penY2 > visibleBottom) {
            break;
          }
        }
        break;
      }
      graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      scrollRange = lineCount - visibleLines + 2;
      TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                              currentLineNo);
      return;
    }
    // Unscrolled: clear the old row from the old caret x, then every row below it down to
    // visibleBottom.
    scrollX = width;
    graphics.setColor(Colors.WHITE);
    graphics.fillRect(savedPenX, this.nextPenX, getWidth() - TextInputMIDlet.ArrowD.getWidth() - savedPenX,
                      smallFont.getHeight());
    penX2 = width;
    this.nextPenX += smallFont.getHeight();
    int clearY;
    if ((clearY = this.nextPenX) <= visibleBottom) {
      do {
        graphics.fillRect(penX2, clearY, getWidth() - TextInputMIDlet.ArrowD.getWidth() - penX2,
                          smallFont.getHeight());
        this.nextPenX += smallFont.getHeight();
      }
      while ((clearY = this.nextPenX) <= visibleBottom);
    }
    // Redraw from the break on, starting at the old caret x: the break itself moves the pen to the
    // next row at width, and drawing stops once a row would begin below visibleBottom.
    penX2 = savedLineX;
    int pos;
    if (text[pos = this.tempIndex] != '\f') {
      do {
        if (text[pos] == '\r') {
          penX2 = width;
          penY2 += smallFont.getHeight();
        }
        else {
          graphics.setColor(Colors.BLACK);
          graphics.drawChar(text[this.tempIndex], penX2, penY2, 20);
          penX2 += smallFont.charWidth(text[this.tempIndex]);
        }
        if (penY2 > visibleBottom) {
          graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
          scrollRange = lineCount - visibleLines + 2;
          TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                                  currentLineNo);
          return;
        }
        this.tempIndex++;
      }
      while (text[pos = this.tempIndex] != '\f');
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    scrollRange = lineCount - visibleLines + 2;
    TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                            currentLineNo);
  }

  /**
   * Moves the caret one character back, committing any pending multi-tap letter first and doing
   * nothing at '\t'. Passing a break puts the caret at the end of the line above, which needs the
   * horizontal scroll that shows that end; any other character goes to stepLeft.
   */
  public final void moveLeft(Graphics graphics) {
    if (multiTapState == 1) {
      commitMultiTap(graphics);
    }
    if (text[this.cursor] == '\t') {
      return;
    }
    graphics.setFont(smallFont);
    if (skipRender) {
      drawCursor(graphics);
    }
    this.cursor--;
    // cursor + 1 is the character just passed; a break there means the caret leaves its line.
    if (text[this.cursor + 1] == '\r') {
      if (level == phase) {
        // the previous line is above the visible area
        int pos = this.cursor;
        int lineStart;
        find: {
          if (text[pos] != '\t') {
            while (text[pos] != '\r') {
              pos--;
              if (text[pos] == '\t') {
                lineStart = pos;
                break find;
              }
            }
            lineStart = pos;
          }
          else {
            lineStart = pos;
          }
        }
        // scrollX is searched from width: whenever the upper line's running x passes getWidth(),
        // scrollX moves one charSpacing left, the count grows and the line is measured again, so
        // endX ends as the line's end x under the final scroll.
        lineStart++;
        this.scanPos = lineStart;
        scrollX = width;
        this.penX2 = scrollX;
        int endX;
        measure: while (true) {
          int index;
          if (text[index = this.scanPos] == '\r') {
            endX = this.penX2;
            break;
          }
          while (text[index] != '\f') {
            this.penX2 += smallFont.charWidth(text[index]);
            if (this.penX2 > getWidth()) {
              scrollX -= charSpacing;
              scrollOffsetCount++;
              this.penX2 = endX = scrollX;
              index = lineStart;
              this.scanPos = lineStart;
              if (text[index] != '\r') {
                continue;
              }
              break measure;
            }
            this.scanPos++;
            continue measure;
          }
          endX = this.penX2;
          break;
        }
        // scrollUpRedraw paints from that line at phase, making the caret line the top row.
        lineStartIndex = lineStart;
        scrollY = endX;
        clearTextArea(graphics);
        scrollUpRedraw(graphics);
        level = phase;
      }
      else {
        // Inside the view: find the start of the upper line and measure it to its break with the
        // same stepping, this time against the edge left of the arrow column.
        int pos;
        this.scanPos = pos = this.cursor;
        if (text[pos] != '\t') {
          while (text[pos] != '\r') {
            this.scanPos--;
            if (text[pos = this.scanPos] == '\t') {
              break;
            }
          }
        }
        this.scanPos++;
        this.bufferPos = this.scanPos;
        scrollX = width;
        this.penX2 = scrollX;
        int index = this.scanPos;
        measure: while (text[index] != '\r') {
          while (text[index] != '\f') {
            this.penX2 += smallFont.charWidth(text[index]);
            if (this.penX2 > getWidth() - TextInputMIDlet.ArrowD.getWidth()) {
              scrollX -= charSpacing;
              scrollOffsetCount++;
              this.penX2 = scrollX;
              this.scanPos = index = this.bufferPos;
              continue measure;
            }
            this.scanPos++;
            if (text[index = this.scanPos] == '\r') {
              break;
            }
          }
          break;
        }
        // A scroll was needed: the caret goes to the upper line's end at penX2 and every row is
        // redrawn with the caret one row up. Without a scroll, computeCursorX sums the widths
        // instead.
        if (scrollX != width) {
          this.scanPos--;
          this.cursor = this.scanPos;
          scrollY = this.penX2;
          level -= smallFont.getHeight();
          this.penY2 = level;
          redrawLines(graphics);
        }
        else {
          computeCursorX();
        }
      }
      // Every crossing of a break lowers lineNumber.
      lineNumber--;
      TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                scrollOffsetCount);
      return;
    }
    stepLeft(graphics);
  }

  /**
   * Moves scrollY back over the character just passed (cursor + 1, since cursor was already
   * decremented). In a horizontally scrolled view, when scrollY less the width of text[cursor] is
   * at or left of width, the view steps one charSpacing right and every row is redrawn instead,
   * the redraw setting scrollY anew.
   */
  final void stepLeft(Graphics graphics) {
    graphics.setClip(width, phase, height - width, tick - phase);
    if (scrollX != width) {
      int x;
      penX2 = x = scrollY - smallFont.charWidth(text[cursor]);
      if (x <= width) {
        // scroll the view one step to the left
        this.scanPos = cursor;
        penY2 = level;
        // The count drops with the step, keeping it equal to the steps scrollX sits left of width.
        scrollX += charSpacing;
        scrollOffsetCount--;
        clearTextArea(graphics);
        int back;
        rewind: while (true) {
          if (penY2 < phase) {
            back = this.scanPos;
            break;
          }
          back = this.scanPos;
          while (text[back] != '\t') {
            if (text[back] != '\r') {
              while (text[back] != '\t') {
                this.scanPos--;
                if (text[back = this.scanPos] == '\r') {
                  break;
                }
              }
            }
            penY2 -= smallFont.getHeight();
            if (text[back = this.scanPos] != '\t') {
              this.scanPos--;
              continue rewind;
            }
            if (penY2 < phase) {
              break;
            }
          }
          break;
        }
        if (text[back] == '\t') {
          this.scanPos++;
        }
        else {
          this.scanPos++;
          this.scanPos++;
        }
        int y;
        penY2 = y = phase;
        int color = Colors.BLACK;
        lines: while (y <= visibleBottom) {
          int pos = this.scanPos;
          while (text[pos] != '\f') {
            penX2 = scrollX;
            if (text[pos] != '\r') {
              while (text[pos] != '\f') {
                graphics.setColor(color);
                graphics.drawChar(text[this.scanPos], penX2, penY2, 20);
                penX2 += smallFont.charWidth(text[this.scanPos]);
                if (this.scanPos == cursor) {
                  scrollY = penX2;
                }
                this.scanPos++;
                if (text[pos = this.scanPos] == '\r') {
                  break;
                }
              }
            }
            if (text[pos] != '\f') {
              this.scanPos++;
              penY2 += smallFont.getHeight();
              y = penY2;
              continue lines;
            }
            if (penY2 > visibleBottom) {
              break;
            }
          }
          break;
        }
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                  scrollOffsetCount);
        return;
      }
    }
    scrollY -= smallFont.charWidth(text[cursor + 1]);
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
  }

  /**
   * Whites out the text rows from x 0 up to the arrow column; the arrows and scroll bars outside
   * that rectangle stay.
   */
  private void clearTextArea(Graphics graphics) {
    graphics.setColor(Colors.WHITE);
    graphics.fillRect(0, phase, ScreenSize.width - TextInputMIDlet.ArrowD.getWidth(), tick - phase);
  }

  /**
   * Gives the caret x on an unscrolled line: sums the widths from cursor back to the line's
   * preceding break or '\t', starting at width, and moves level up one row as moveLeft needs after
   * crossing a break. A cursor on a break gives width.
   */
  private void computeCursorX() {
    this.bufferPos = cursor;
    scrollY = width;
    int pos;
    if (text[pos = this.bufferPos] != '\t') {
      while (text[pos] != '\r') {
        scrollY += smallFont.charWidth(text[pos]);
        this.bufferPos--;
        if (text[pos = this.bufferPos] == '\t') {
          break;
        }
      }
    }
    level -= smallFont.getHeight();
  }

  /**
   * Draws the text from lineStartIndex at phase downward at scrollX, until a row would begin below
   * visibleBottom. Unless the '\f' is met inside a row, it then lowers currentLineNo, moves
   * firstLineIndex back one line and redraws the vertical bar. Callers clear the text area first.
   */
  final void scrollUpRedraw(Graphics graphics) {
    graphics.setClip(width, phase, height - width, tick - phase);
    int y;
    penY2 = y = phase;
    penX2 = scrollX;
    int pos;
    tempIndex = pos = this.lineStartIndex;
    if (text[pos] != '\f') {
      for (; y <= visibleBottom; y = penY2) {
        if (text[pos] != '\f') {
          while (text[pos] != '\r') {
            graphics.setColor(Colors.BLACK);
            graphics.drawChar(text[tempIndex], penX2, penY2, 20);
            penX2 += smallFont.charWidth(text[tempIndex]);
            tempIndex++;
            if (text[pos = tempIndex] == '\f') {
              break;
            }
          }
        }
        if (text[pos] == '\f') {
          graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
          return;
        }
        penX2 = scrollX;
        tempIndex++;
        penY2 += smallFont.getHeight();
        if (text[pos = tempIndex] == '\f') {
          break;
        }
      }
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    currentLineNo--;
    previousLineStart();
    TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                            currentLineNo);
  }

  /**
   * Commits the letter being chosen by multi-tap as final. With no sequence active it only clears
   * ready, which an insert may have left set.
   */
  public final void commitMultiTap(Graphics graphics) {
    if (multiTapState == 1) {
      graphics.setFont(smallFont);
      ready = true;
      if (Resources.keypadOff) {
        insertKeyChar(graphics);
      }
      else {
        insertChar(graphics);
      }
      multiTapState = 0;
      repeatCount = 0;
    }
    ready = false;
  }

  /**
   * Moves the caret one character forward, committing any pending multi-tap letter first and
   * stopping before the '\f'. Passing a break moves the caret to the next row: past visibleBottom
   * the view scrolls a line, a horizontally scrolled view is reset and redrawn, otherwise scrollY
   * goes back to scrollX. Any other character adds its width to scrollY or, past height, scrolls
   * one step and redraws.
   */
  public final void moveRight(Graphics graphics) {
    if (multiTapState == 1) {
      commitMultiTap(graphics);
    }
    if (text[cursor + 1] == '\f') {
      return;
    }
    graphics.setFont(smallFont);
    if (skipRender) {
      drawCursor(graphics);
    }
    cursor++;
    if (text[cursor] == '\r') {
      level += smallFont.getHeight();
      if (level > visibleBottom) {
        // The new line starts just after the break; scrollDownRedraw paints it on the bottom row
        // and level is brought back up to that row.
        lineStartIndex = cursor;
        lineStartIndex++;
        scrollX = width;
        cursorPixelX = scrollX;
        clearTextArea(graphics);
        scrollDownRedraw(graphics);
        if (text[cursor] != '\f') {
          scrollY = scrollX;
          if (text[cursor] != '\r') {
            scrollY += smallFont.charWidth(text[lineStartIndex]);
          }
          level -= smallFont.getHeight();
        }
      }
      else if (scrollX != width) {
        scrollX = width;
        scrollY = scrollX;
        scanPos = cursor;
        penY2 = level;
        redrawLines(graphics);
      }
      else if (text[cursor] != '\f') {
        scrollY = scrollX;
        if (text[cursor] != '\r') {
          scrollY += smallFont.charWidth(text[bufferPos]);
        }
      }
      lineNumber++;
      // A new line starts unscrolled, so the horizontal count resets.
      scrollOffsetCount = 0;
      TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                scrollOffsetCount);
      return;
    }
    int x;
    penX2 = x = scrollY + smallFont.charWidth(text[cursor]);
    // Example: caret x 160, height 168: an 8-pixel character makes scrollY 168; a 9-pixel one
    // passes height and scrolls the view.
    if (x > height) {
      scrollX -= charSpacing;
      scrollOffsetCount++;
      redrawAroundCursor(graphics);
      TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                scrollOffsetCount);
      return;
    }
    scrollY += smallFont.charWidth(text[cursor]);
  }

  /**
   * Clears the text area and redraws every row with the caret kept on row level, using the
   * rewind-and-draw walk from cursor; scrollY is recomputed under the new scrollX.
   */
  final void redrawAroundCursor(Graphics graphics) {
    this.scanPos = cursor;
    penY2 = level;
    clearTextArea(graphics);
    graphics.setClip(width, phase, height - width, tick - phase);
    int back;
    rewind: while (true) {
      if (penY2 < phase) {
        back = this.scanPos;
        break;
      }
      back = this.scanPos;
      while (text[back] != '\t') {
        if (text[back] != '\r') {
          while (text[back] != '\t') {
            this.scanPos--;
            if (text[back = this.scanPos] == '\r') {
              break;
            }
          }
        }
        penY2 -= smallFont.getHeight();
        if (text[back = this.scanPos] != '\t') {
          this.scanPos--;
          continue rewind;
        }
        if (penY2 < phase) {
          break;
        }
      }
      break;
    }
    if (text[back] == '\t') {
      this.scanPos++;
    }
    else {
      this.scanPos++;
      this.scanPos++;
    }
    int y;
    penY2 = y = phase;
    int color = Colors.BLACK;
    lines: while (y <= visibleBottom) {
      int pos = this.scanPos;
      while (text[pos] != '\f') {
        penX2 = scrollX;
        if (text[pos] != '\r') {
          while (text[pos] != '\f') {
            graphics.setColor(color);
            graphics.drawChar(text[this.scanPos], penX2, penY2, 20);
            penX2 += smallFont.charWidth(text[this.scanPos]);
            if (this.scanPos == cursor) {
              scrollY = penX2;
            }
            this.scanPos++;
            if (text[pos = this.scanPos] == '\r') {
              break;
            }
          }
        }
        if (text[pos] != '\f') {
          this.scanPos++;
          penY2 += smallFont.getHeight();
          y = penY2;
          continue lines;
        }
        if (penY2 > visibleBottom) {
          break;
        }
      }
      break;
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
  }

  /**
   * Deletes text[cursor], the character before the caret, after committing any multi-tap letter;
   * nothing happens at '\t'. Deleting a break joins two lines: when the view is scrolled down,
   * firstLineIndex moves up a line and rewrapLine removes the break and redraws; otherwise the
   * caret goes up a row to the end of the upper line first. Other characters go to deleteInLine,
   * or to deleteAndScrollBack when the caret would fall left of the margin.
   */
  public final void deleteChar(Graphics graphics) {
    if (multiTapState == 1) {
      commitMultiTap(graphics);
    }
    if (text[cursor] == '\t') {
      return;
    }
    graphics.setFont(smallFont);
    if (skipRender) {
      drawCursor(graphics);
    }
    clearScratch();
    if (text[cursor] == '\r') {
      // deleting a line break joins two lines
      lineNumber--;
      lineCount--;
      // The decrement tests whether the view was scrolled down. If so, moving the top up a line
      // shifts every row down one, so the joined line lands on the caret's current row and level
      // stays; if not, the decrement is undone below.
      if (--currentLineNo >= 0) {
        previousLineStart();
        scrollRange = lineCount - visibleLines + 2;
        TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                                currentLineNo);
        rewrapLine(graphics);
        shrinkLines();
        TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                  scrollOffsetCount);
        return;
      }
      level -= smallFont.getHeight();
      currentLineNo++;
      // Measure the upper line from its last character back to its start; x and scrollY become its
      // width added to width and to scrollX, where the caret lands after the join.
      this.bufferEnd = cursor - 1;
      scrollY = scrollX;
      int x;
      penX2 = x = width;
      measure: {
        int pos;
        if (text[pos = this.bufferEnd] != '\t') {
          while (text[pos] != '\r') {
            scrollY += smallFont.charWidth(text[pos]);
            penX2 += smallFont.charWidth(text[this.bufferEnd]);
            this.bufferEnd--;
            if (text[pos = this.bufferEnd] == '\t') {
              x = penX2;
              break measure;
            }
          }
          x = penX2;
        }
      }
      // Example: width 6 and a 170-pixel upper line give x 176, past a height of 168, so
      // rewrapLine removes the break and finds a new scroll.
      if (x > height) {
        rewrapLine(graphics);
        scrollRange = lineCount - visibleLines + 2;
        TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                                currentLineNo);
        shrinkLines();
        TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                  scrollOffsetCount);
        return;
      }
      deleteInLine(graphics);
      scrollRange = lineCount - visibleLines + 2;
      TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                              currentLineNo);
      shrinkLines();
      TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                scrollOffsetCount);
      return;
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    updateLineWraps();
    TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                              scrollOffsetCount);
    int x;
    // x is the caret x after the delete; left of width the view must step back to the right.
    penX2 = x = scrollY - smallFont.charWidth(text[cursor]);
    if (x < width) {
      deleteAndScrollBack(graphics);
      return;
    }
    deleteInLine(graphics);
  }

  /**
   * Removes text[cursor] by copying the text after it through scratch one place to the left, moves
   * the caret back, steps the view one charSpacing right and redraws every row with the
   * rewind-and-draw walk, which gives scrollY anew.
   */
  final void deleteAndScrollBack(Graphics graphics) {
    cursor--;
    int start;
    insertPos = start = cursor + 1;
    int x;
    savedPenX = x = this.scrollY;
    savedPenY = level;
    // start, the old cursor, is the slot freed and the copy reads from start + 1. Example: '\t',
    // 'a', 'b', 'c', '\f' with cursor 2 becomes '\t', 'a', 'c', '\f' with cursor 1.
    this.bufferEnd = start + 1;
    tempIndex = 0;
    penX2 = x;
    graphics.setClip(width, phase, height - width, tick - phase);
    int from;
    if (text[from = this.bufferEnd] != '\f') {
      do {
        scratch[tempIndex] = text[from];
        tempIndex++;
        this.bufferEnd++;
      }
      while (text[from = this.bufferEnd] != '\f');
    }
    scratch[tempIndex] = text[from];
    penX2 = savedPenX;
    writeIndex = insertPos - 1;
    tempIndex = 0;
    if (scratch[0] != '\f') {
      int index = 0;
      do {
        writeIndex++;
        text[writeIndex] = scratch[index];
        tempIndex++;
      }
      while (scratch[index = tempIndex] != '\f');
    }
    writeIndex++;
    text[writeIndex] = '\f';
    this.scanPos = cursor;
    penY2 = level;
    scrollX += charSpacing;
    scrollOffsetCount--;
    clearTextArea(graphics);
    int back;
    rewind: while (true) {
      if (penY2 < phase) {
        back = this.scanPos;
        break;
      }
      back = this.scanPos;
      while (text[back] != '\t') {
        if (text[back] != '\r') {
          while (text[back] != '\t') {
            this.scanPos--;
            if (text[back = this.scanPos] == '\r') {
              break;
            }
          }
        }
        penY2 -= smallFont.getHeight();
        if (text[back = this.scanPos] != '\t') {
          this.scanPos--;
          continue rewind;
        }
        if (penY2 < phase) {
          break;
        }
      }
      break;
    }
    if (text[back] == '\t') {
      this.scanPos++;
    }
    else {
      this.scanPos++;
      this.scanPos++;
    }
    int y;
    penY2 = y = phase;
    int color = Colors.BLACK;
    lines: while (y <= visibleBottom) {
      int pos = this.scanPos;
      while (text[pos] != '\f') {
        penX2 = scrollX;
        if (text[pos] != '\r') {
          while (text[pos] != '\f') {
            graphics.setColor(color);
            graphics.drawChar(text[this.scanPos], penX2, penY2, 20);
            penX2 += smallFont.charWidth(text[this.scanPos]);
            if (this.scanPos == cursor) {
              this.scrollY = penX2;
            }
            this.scanPos++;
            if (text[pos = this.scanPos] == '\r') {
              break;
            }
          }
        }
        if (text[pos] != '\f') {
          this.scanPos++;
          penY2 += smallFont.getHeight();
          y = penY2;
          continue lines;
        }
        if (penY2 > visibleBottom) {
          break;
        }
      }
      break;
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
  }

  /**
   * Removes text[cursor] without scrolling. scrollY moves back by its width unless it is a break,
   * for which the caller has placed the caret at the end of the upper line. The old pixels from
   * the caret to the end of the visible text are whited out one character box at a time, the text
   * shifts left by one through scratch and drawFrom redraws it from the same point.
   */
  final void deleteInLine(Graphics graphics) {
    if (text[cursor] != '\r') {
      scrollY -= smallFont.charWidth(text[cursor]);
    }
    cursor--;
    this.insertPos = cursor + 1;
    this.savedPenX = scrollY;
    this.savedPenY = level;
    // erase the old text from the cursor on
    graphics.setClip(width, phase, height - width, tick - phase);
    int y;
    penY2 = y = this.savedPenY;
    penX2 = this.savedPenX;
    int pos;
    tempIndex = pos = this.insertPos;
    if (text[pos] != '\f') {
      int background = Colors.WHITE;
      // Rows after the first are erased from scrollX, where each line begins.
      for (; y <= visibleBottom; y = penY2) {
        if (text[pos] != '\f') {
          while (text[pos] != '\r') {
            graphics.setColor(background);
            graphics.fillRect(penX2, penY2, smallFont.charWidth(text[tempIndex]), smallFont.getHeight());
            penX2 += smallFont.charWidth(text[tempIndex]);
            tempIndex++;
            if (text[pos = tempIndex] == '\f') {
              break;
            }
          }
        }
        if (text[pos] == '\f') {
          break;
        }
        penX2 = scrollX;
        tempIndex++;
        penY2 += smallFont.getHeight();
        if (text[pos = tempIndex] == '\f') {
          break;
        }
      }
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    // remove the deleted character from the buffer
    int start;
    int readPos;
    // start is the deleted character's slot; everything from start + 1 through the '\f' moves down
    // by one.
    bufferEnd = readPos = (start = this.insertPos) + 1;
    this.tempIndex = 0;
    int x;
    penX2 = x = this.savedPenX;
    int end;
    if (text[readPos] != '\f') {
      int index = 0;
      while (true) {
        scratch[index] = text[readPos];
        this.tempIndex++;
        bufferEnd++;
        if (text[readPos = bufferEnd] == '\f') {
          break;
        }
        index = this.tempIndex;
      }
      end = this.tempIndex;
    }
    else {
      end = 0;
    }
    scratch[end] = text[readPos];
    penX2 = x;
    writeIndex = start - 1;
    this.tempIndex = 0;
    if (scratch[0] != '\f') {
      int index = 0;
      do {
        writeIndex++;
        text[writeIndex] = scratch[index];
        this.tempIndex++;
      }
      while (scratch[index = this.tempIndex] != '\f');
    }
    writeIndex++;
    text[writeIndex] = '\f';
    drawFrom(graphics, start);
  }

  /**
   * Draws the text from start at (savedPenX, savedPenY) and the following rows from scrollX,
   * stopping at the '\f' or once a row would begin below visibleBottom. It paints glyphs only; the
   * caller clears the old pixels.
   */
  final void drawFrom(Graphics graphics, int start) {
    penY2 = savedPenY;
    penX2 = savedPenX;
    this.tempIndex = start;
    graphics.setClip(width, phase, height - width, tick - phase);
    int pos;
    if (text[pos = this.tempIndex] != '\f') {
      while (penY2 <= visibleBottom) {
        if (text[pos] != '\f') {
          while (text[pos] != '\r') {
            graphics.setColor(Colors.BLACK);
            graphics.drawChar(text[this.tempIndex], penX2, penY2, 20);
            penX2 += smallFont.charWidth(text[this.tempIndex]);
            this.tempIndex++;
            if (text[pos = this.tempIndex] == '\f') {
              break;
            }
          }
        }
        if (text[pos] == '\f') {
          graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
          return;
        }
        penX2 = scrollX;
        this.tempIndex++;
        penY2 += smallFont.getHeight();
        if (text[pos = this.tempIndex] == '\f') {
          break;
        }
      }
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
  }

  /**
   * Removes text[cursor] as deleteAndScrollBack does, then recomputes the horizontal scroll for
   * the caret's line and redraws every row from firstLineIndex. scrollX restarts at width with a
   * count of 0; the line is measured from its start up to the cursor character, and each time x
   * passes height scrollX moves one charSpacing left and the measure starts again.
   */
  private void rewrapLine(Graphics graphics) {
    this.scrollY = scrollX;
    this.cursor--;
    int start;
    insertPos = start = this.cursor + 1;
    int x;
    savedPenX = x = this.scrollY;
    savedPenY = level;
    this.bufferEnd = start + 1;
    tempIndex = 0;
    penX2 = x;
    graphics.setClip(width, phase, height - width, tick - phase);
    int from;
    if (text[from = this.bufferEnd] != '\f') {
      do {
        scratch[tempIndex] = text[from];
        tempIndex++;
        this.bufferEnd++;
      }
      while (text[from = this.bufferEnd] != '\f');
    }
    scratch[tempIndex] = text[from];
    penX2 = savedPenX;
    writeIndex = insertPos - 1;
    tempIndex = 0;
    if (scratch[0] != '\f') {
      int index = 0;
      do {
        writeIndex++;
        text[writeIndex] = scratch[index];
        tempIndex++;
      }
      while (scratch[index = tempIndex] != '\f');
    }
    writeIndex++;
    text[writeIndex] = '\f';
    // find the start of the current line and the scroll position that shows the cursor
    int back;
    this.scanPos = back = this.cursor;
    if (text[back] != '\t') {
      while (text[back] != '\r') {
        this.scanPos--;
        if (text[back = this.scanPos] == '\t') {
          break;
        }
      }
    }
    this.scanPos++;
    bufferPos = this.scanPos;
    scrollX = width;
    penX2 = scrollX;
    // Example: width 6, height 168, charSpacing 10, the caret after 190 pixels of text: x reaches
    // 196, and three steps (196 - 30 = 166) leave scrollX at -24 and the count at 3.
    scrollOffsetCount = 0;
    int pos;
    measure: while (text[pos = this.scanPos] != '\r') {
      while (text[pos] != '\f') {
        penX2 += smallFont.charWidth(text[pos]);
        if (penX2 > height) {
          scrollX -= charSpacing;
          scrollOffsetCount++;
          penX2 = scrollX;
          this.scanPos = pos = bufferPos;
          if (text[pos] != '\r') {
            continue;
          }
          break;
        }
        if (this.scanPos != this.cursor) {
          this.scanPos++;
          continue measure;
        }
        break;
      }
      break;
    }
    clearTextArea(graphics);
    int lineStart;
    // Rows are drawn from firstLineIndex, so the top line stays where it was.
    this.scanPos = lineStart = firstLineIndex;
    int y;
    penY2 = y = phase;
    int color = Colors.BLACK;
    lines: while (y <= visibleBottom) {
      int index = lineStart;
      while (text[index] != '\f') {
        penX2 = scrollX;
        if (text[index] != '\r') {
          while (text[index] != '\f') {
            graphics.setColor(color);
            graphics.drawChar(text[this.scanPos], penX2, penY2, 20);
            penX2 += smallFont.charWidth(text[this.scanPos]);
            if (this.scanPos == this.cursor) {
              this.scrollY = penX2;
            }
            this.scanPos++;
            if (text[index = this.scanPos] == '\r') {
              break;
            }
          }
        }
        if (text[index] != '\f') {
          this.scanPos++;
          penY2 += smallFont.getHeight();
          lineStart = this.scanPos;
          y = penY2;
          continue lines;
        }
        if (penY2 > visibleBottom) {
          break;
        }
      }
      break;
    }
    // A cursor on a break means the caret starts its line, and no drawn character set scrollY for
    // it.
    if (text[this.cursor] == '\r') {
      this.scrollY = width;
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
  }

  /**
   * Moves cursor past the character just written and redraws every row from firstLineIndex at
   * scrollX, taking scrollY from where the cursor character ends; a cursor on a break gives width.
   * Callers clear the text area first.
   */
  private void redrawFromTop(Graphics graphics) {
    graphics.setClip(width, phase, height - width, tick - phase);
    cursor++;
    int lineStart;
    scanPos = lineStart = firstLineIndex;
    int y;
    penY2 = y = phase;
    int color = Colors.BLACK;
    lines: while (y <= visibleBottom) {
      int pos = lineStart;
      while (text[pos] != '\f') {
        penX2 = scrollX;
        if (text[pos] != '\r') {
          while (text[pos] != '\f') {
            graphics.setColor(color);
            graphics.drawChar(text[scanPos], penX2, penY2, 20);
            penX2 += smallFont.charWidth(text[scanPos]);
            if (scanPos == cursor) {
              scrollY = penX2;
            }
            scanPos++;
            if (text[pos = scanPos] == '\r') {
              break;
            }
          }
        }
        if (text[pos] != '\f') {
          scanPos++;
          penY2 += smallFont.getHeight();
          lineStart = scanPos;
          y = penY2;
          continue lines;
        }
        if (penY2 > visibleBottom) {
          break;
        }
      }
      break;
    }
    if (text[cursor] == '\r') {
      scrollY = width;
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
  }

  /**
   * Redraws the caret row from the new character (text[tempIndex], tempIndex being step) to the
   * row's end, after clearing the rest of the row. A committed character (ready) is drawn normally
   * and the caret moves past it; an uncommitted multi-tap letter is drawn white on a black box and
   * the caret stays before it, so the next press can replace it. The following characters are
   * drawn from penX2 plus the new character's width.
   */
  private void drawLineTail(Graphics graphics) {
    int background;
    graphics.setColor(background = Colors.WHITE);
    graphics.fillRect(scrollY, level, getWidth() - TextInputMIDlet.ArrowD.getWidth() - scrollY,
                      smallFont.getHeight());
    graphics.setClip(width, phase, height - width, tick - phase);
    if (skipRender) {
      drawCursor(graphics);
    }
    int color;
    if (ready) {
      graphics.setColor(color = Colors.BLACK);
      graphics.drawChar(text[this.tempIndex], scrollY, level, 20);
      ready = false;
      multiTapState = 0;
      repeatCount = 0;
      cursor++;
      scrollY += smallFont.charWidth(text[this.tempIndex]);
    }
    else if (pendingWrap) {
      // pendingWrap is left by an insert that scrolled the view; this call clears it and draws no
      // box for the character.
      pendingWrap = false;
      color = Colors.BLACK;
    }
    else {
      // the character is still being chosen: draw it inverted
      graphics.setColor(color = Colors.BLACK);
      graphics.fillRect(scrollY, level, smallFont.charWidth(text[this.tempIndex]), smallFont.getHeight());
      graphics.setColor(background);
      graphics.drawChar(text[this.tempIndex], scrollY, level, 20);
      graphics.setColor(color);
    }
    graphics.setClip(width, phase, height - width, tick - phase);
    penX2 += smallFont.charWidth(text[this.tempIndex]);
    this.tempIndex++;
    int pos;
    if (text[pos = this.tempIndex] != '\r') {
      while (text[pos] != '\f') {
        graphics.setColor(color);
        graphics.drawChar(text[this.tempIndex], penX2, level, 20);
        penX2 += smallFont.charWidth(text[this.tempIndex]);
        this.tempIndex++;
        if (text[pos = this.tempIndex] == '\r') {
          break;
        }
      }
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
  }

  /**
   * Paints the view one line further into the text: the line at lineStartIndex goes on the bottom
   * row (y visibleBottom) and the lines above are drawn upward, one row each, until a row would be
   * above phase. Then firstLineIndex moves down a line, currentLineNo rises and the vertical bar
   * is redrawn. The caller has moved level one row past visibleBottom, so penY2 after both
   * subtractions is the row above the bottom.
   */
  final void scrollDownRedraw(Graphics graphics) {
    this.scanPos = lineStartIndex;
    penY2 = level - smallFont.getHeight();
    penX2 = scrollX;
    graphics.setClip(width, phase, height - width, tick - phase);
    int pos;
    tempIndex = pos = this.scanPos;
    int color;
    if (text[pos] != '\f') {
      color = Colors.BLACK;
      while (text[pos] != '\r') {
        graphics.setColor(color);
        graphics.drawChar(text[tempIndex], penX2, visibleBottom, 20);
        penX2 += smallFont.charWidth(text[tempIndex]);
        tempIndex++;
        if (text[pos = tempIndex] == '\f') {
          break;
        }
      }
    }
    else {
      color = Colors.BLACK;
    }
    penY2 -= smallFont.getHeight();
    int lineEnd;
    // lineEnd, lineStartIndex - 2, is the index just before the break ending the line above. Each
    // round walks back from lineEnd to that line's preceding break, draws the line, and moves
    // lineEnd to the index just before that break, so an empty line is drawn as an empty row.
    this.scanPos = lineEnd = this.scanPos - 2;
    if (penY2 >= phase) {
      do {
        penX2 = scrollX;
        int back = lineEnd;
        this.prevLineStart = lineEnd;
        if (text[back] != '\t') {
          while (text[back] != '\r') {
            this.prevLineStart--;
            if (text[back = this.prevLineStart] == '\t') {
              break;
            }
          }
        }
        this.scanPos = back - 1;
        this.prevLineStart++;
        int drawPos;
        tempIndex = drawPos = this.prevLineStart;
        if (text[drawPos] != '\f') {
          while (text[drawPos] != '\r') {
            graphics.setColor(color);
            graphics.drawChar(text[tempIndex], penX2, penY2, 20);
            penX2 += smallFont.charWidth(text[tempIndex]);
            tempIndex++;
            if (text[drawPos = tempIndex] == '\f') {
              break;
            }
          }
        }
        penY2 -= smallFont.getHeight();
        this.prevLineStart = lineEnd = this.scanPos;
      }
      while (penY2 >= phase);
    }
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    currentLineNo++;
    nextLineStart();
    TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                            currentLineNo);
  }

  /**
   * True for a touch on the bottom label row when keypadOff, or anywhere from keyAreaTop down to
   * one font row below keyAreaBottom, the keyboard grid plus the label row under it.
   */
  final boolean inKeyboardArea() {
    if (Resources.keypadOff && touchY > ScreenSize.height - smallFont.getHeight()) {
      return true;
    }
    if (touchY >= keyAreaTop && touchY <= keyAreaBottom + smallFont.getHeight()) {
      return true;
    }
    return false;
  }

  /**
   * Moves firstLineIndex to the first character after the top line's break; returns false and
   * leaves it when the top line ends at the '\f'.
   */
  private boolean nextLineStart() {
    int pos;
    bufferPos = pos = firstLineIndex;
    if (text[pos] != '\f') {
      while (text[pos] != '\r') {
        bufferPos++;
        if (text[pos = bufferPos] == '\f') {
          break;
        }
      }
    }
    if (text[pos] == '\f') {
      return false;
    }
    bufferPos++;
    firstLineIndex = bufferPos;
    return true;
  }

  /**
   * Scrolls one line down when allowed: not with scrollRange 0, not when currentLineNo already is
   * scrollRange - 1, and not when the top line is the last. The caret keeps its character, so
   * level moves up a row. The caller draws the text and the bar.
   */
  private boolean scrollDown(Graphics graphics) {
    int pos;
    bufferPos = pos = firstLineIndex;
    if (scrollRange == 0) {
      return false;
    }
    int line;
    if ((line = currentLineNo) != scrollRange - 1) {
      if (text[pos] != '\f') {
        while (text[pos] != '\r') {
          bufferPos++;
          if (text[pos = bufferPos] == '\f') {
            break;
          }
        }
      }
      if (text[pos] == '\f') {
        return false;
      }
      bufferPos++;
      firstLineIndex = bufferPos;
      currentLineNo = line + 1;
      if (skipRender) {
        drawCursor(graphics);
      }
      level -= smallFont.getHeight();
      return true;
    }
    return false;
  }

  /**
   * Moves firstLineIndex back to the start of the line above the top line; false when '\t'
   * precedes the top line. firstLineIndex - 1 is the break ending the line above, and the walk
   * starts one before it so an empty upper line is found at once.
   */
  private boolean previousLineStart() {
    this.bufferPos = firstLineIndex;
    this.bufferPos--;
    if (text[this.bufferPos] != '\t') {
      this.bufferPos--;
      int pos;
      if (text[pos = this.bufferPos] != '\t') {
        while (text[pos] != '\r') {
          this.bufferPos--;
          if (text[pos = this.bufferPos] == '\t') {
            break;
          }
        }
      }
      this.bufferPos++;
      firstLineIndex = this.bufferPos;
      return true;
    }
    return false;
  }

  /**
   * Same walk as previousLineStart, also lowering currentLineNo and moving the caret row down one,
   * since the caret keeps its character; false at the first line.
   */
  private boolean scrollUp(Graphics graphics) {
    this.bufferPos = firstLineIndex;
    this.bufferPos--;
    if (text[this.bufferPos] != '\t') {
      this.bufferPos--;
      int pos;
      if (text[pos = this.bufferPos] != '\t') {
        while (text[pos] != '\r') {
          this.bufferPos--;
          if (text[pos = this.bufferPos] == '\t') {
            break;
          }
        }
      }
      this.bufferPos++;
      firstLineIndex = this.bufferPos;
      currentLineNo--;
      if (skipRender) {
        drawCursor(graphics);
      }
      level += smallFont.getHeight();
      return true;
    }
    return false;
  }

  public static void checkValues(Graphics graphics, TextEditor editor) {
    if (!editor.getLineText(1).equals("010.0") || !editor.getLineText(2).equals("12.31") || !editor.getLineText(3).equals("21.30")) {
      TextPageCanvas.backupText();
      editor.drawStatus(graphics);
      TextPageCanvas.restoreText();
    }
  }

  /**
   * Shifts the view one charSpacing toward the line starts by raising scrollX, never past width;
   * at width the shift is refused with false. The caret keeps its character, so scrollY moves the
   * same amount. Example: width 6, charSpacing 10: -14 becomes -4, -4 becomes 6, and from 6 the
   * step to 16 is refused.
   */
  private boolean panLeft(Graphics graphics) {
    scrollX += charSpacing;
    if (scrollX > width) {
      scrollX = width;
      return false;
    }
    scrollOffsetCount--;
    if (skipRender) {
      drawCursor(graphics);
    }
    scrollY += charSpacing;
    return true;
  }

  /**
   * Shifts the view one charSpacing the other way by lowering scrollX, down to width -
   * clearBuffer() * charSpacing, clearBuffer() being the count drawHScrollBar gets next to
   * scrollOffsetCount. Example: width 6, charSpacing 10 and a count of 3 allow scrollX down to
   * -24.
   */
  private boolean panRight(Graphics graphics) {
    scrollX -= charSpacing;
    if (scrollX < width - clearBuffer() * charSpacing) {
      scrollX += charSpacing;
      return false;
    }
    scrollOffsetCount++;
    if (skipRender) {
      drawCursor(graphics);
    }
    scrollY -= charSpacing;
    return true;
  }

  /**
   * With ListPanel enabled every tap is consumed: one on the back label at the bottom right closes
   * the list and repaints, one on a row that ListPanel.hitRow accepts sets pendingAction, any
   * other does nothing. With the list closed it returns false.
   */
  public final boolean handleMenuTap(Graphics graphics) {
    if (ListPanel.enabled) {
      if ((touchY >= ScreenSize.height - smallFont.getHeight())
          & (touchX >= ScreenSize.width - smallFont.stringWidth(Resources.backLabel[MathsCanvas.selectedIndex]))) {
        ListPanel.enabled = false;
        multiTapState = 0;
        ready = false;
        running = false;
        repaintAll(graphics);
        return true;
      }
      if (!ListPanel.hitRow(touchY)) {
        return true;
      }
      pendingAction = true;
      return true;
    }
    return false;
  }

  /**
   * Handles a tap at (touchX, touchY), checked in order: an open dialog takes only its back label;
   * the scroll arrows move the view; then the list; then the symbol grid or the keyboard; last, a
   * tap in the text rows places the caret. drawCursor runs before the caret moves when skipRender
   * is set.
   */
  public final void pointerPressed(Graphics graphics) {
    if (dialogOpen) {
      if ((touchY >= ScreenSize.height - smallFont.getHeight())
          & (touchX >= ScreenSize.width - smallFont.stringWidth(Resources.backLabel[MathsCanvas.selectedIndex]))) {
        dialogOpen = false;
        multiTapState = 0;
        ready = false;
        running = false;
        repaintAll(graphics);
      }
      return;
    }
    graphics.setFont(smallFont);
    boolean arrowHandled;
    arrows: {
      // Right-hand arrow column: the up arrow at the top of the text area and the down arrow just
      // above the horizontal bar strip.
      if (touchX >= getWidth() - TextInputMIDlet.ArrowU.getWidth()) {
        if (touchY >= phase && touchY <= phase + TextInputMIDlet.ArrowU.getHeight()) {
          if (scrollUp(graphics)) {
            // pressedButton gets the key that repeatScroll maps to the same move: leftSoftKey for
            // the up arrow, rightSoftKey for down, downKey for the left arrow and upKey for the
            // right.
            pressedButton = keys.leftSoftKey;
            keyCode = keys.leftSoftKey;
            TextPageCanvas.arrowX = ScreenSize.width - TextInputMIDlet.ArrowU.getWidth();
            TextPageCanvas.arrowY = phase;
            TextPageCanvas.pressedArrow = TextInputMIDlet.ArrowU;
            drawTextFrom(graphics, firstLineIndex);
            TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                                    currentLineNo);
            TextPageCanvas.drawImageAt(graphics, TextPageCanvas.arrowX, TextPageCanvas.arrowY, TextInputMIDlet.ArrowU_Active);
            arrowHandled = true;
            break arrows;
          }
          arrowHandled = false;
          break arrows;
        }
        int downTop;
        bufferPos = downTop = keyAreaTop - TextInputMIDlet.ArrowR.getHeight() - TextInputMIDlet.ArrowD.getHeight();
        if (touchY >= downTop && touchY <= downTop + TextInputMIDlet.ArrowD.getHeight()) {
          if (scrollDown(graphics)) {
            pressedButton = keys.rightSoftKey;
            keyCode = keys.rightSoftKey;
            drawTextFrom(graphics, firstLineIndex);
            TextPageCanvas.arrowX = ScreenSize.width - TextInputMIDlet.ArrowD.getWidth();
            TextPageCanvas.arrowY = keyAreaTop - TextInputMIDlet.ArrowR.getHeight() - TextInputMIDlet.ArrowD.getHeight();
            TextPageCanvas.pressedArrow = TextInputMIDlet.ArrowD;
            TextPageCanvas.drawVScrollBar(graphics, phase, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), scrollRange,
                                    currentLineNo);
            TextPageCanvas.drawImageAt(graphics, TextPageCanvas.arrowX, TextPageCanvas.arrowY, TextInputMIDlet.ArrowD_Active);
            arrowHandled = true;
            break arrows;
          }
          arrowHandled = false;
          break arrows;
        }
      }
      int arrowTop;
      bufferPos = arrowTop = keyAreaTop - TextInputMIDlet.ArrowR.getHeight();
      // Strip between the text area and keyAreaTop: the left and right arrows pan the view.
      if (touchY >= arrowTop && touchY <= keyAreaTop) {
        if (touchX <= TextInputMIDlet.ArrowR.getWidth()) {
          if (panLeft(graphics)) {
            pressedButton = keys.downKey;
            keyCode = keys.upKey;
            drawTextFrom(graphics, firstLineIndex);
            TextPageCanvas.arrowX = 0;
            TextPageCanvas.arrowY = keyAreaTop - TextInputMIDlet.ArrowL.getHeight();
            TextPageCanvas.pressedArrow = TextInputMIDlet.ArrowL;
            TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                      scrollOffsetCount);
            TextPageCanvas.drawImageAt(graphics, 0, TextPageCanvas.arrowY, TextInputMIDlet.ArrowL_Active);
            arrowHandled = true;
          }
          else {
            arrowHandled = false;
          }
        }
        else if (touchX >= getWidth() - TextInputMIDlet.ArrowR.getWidth()) {
          if (panRight(graphics)) {
            pressedButton = keys.upKey;
            keyCode = keys.downKey;
            drawTextFrom(graphics, firstLineIndex);
            TextPageCanvas.arrowX = ScreenSize.width - TextInputMIDlet.ArrowR.getWidth();
            TextPageCanvas.arrowY = keyAreaTop - TextInputMIDlet.ArrowR.getHeight();
            TextPageCanvas.pressedArrow = TextInputMIDlet.ArrowR;
            TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                      scrollOffsetCount);
            TextPageCanvas.drawImageAt(graphics, ScreenSize.width - TextInputMIDlet.ArrowR.getWidth(), TextPageCanvas.arrowY,
                                 TextInputMIDlet.ArrowR_Active);
            arrowHandled = true;
          }
          else {
            arrowHandled = false;
          }
        }
        else {
          arrowHandled = false;
        }
      }
      else {
        arrowHandled = false;
      }
    }
    if (arrowHandled) {
      buttonHandled = true;
      return;
    }
    if (handleMenuTap(graphics)) {
      return;
    }
    // Symbol grid open: a tap above the label row picks a cell through selectCell, highlightIndex
    // is read from penY and the symbol is inserted; a tap on the back label closes the grid.
    if (visible) {
      if (locked) {
        if (touchY < ScreenSize.height - smallFont.getHeight()) {
          selectCell(graphics, 0, 0, cellHeight, cellWidth);
          highlightIndex = penY;
          insertSymbol(graphics);
          locked = false;
          return;
        }
        if (touchX > ScreenSize.width - smallFont.stringWidth(Resources.backLabel[MathsCanvas.selectedIndex])) {
          closeSymbols(graphics);
          locked = false;
          return;
        }
        return;
      }
      // Keyboard area: a tap inside the grid selects a key through selectCell; a tap on the
      // options label at the left acts as backKey and opens the list.
      if (inKeyboardArea()) {
        if (!Resources.keypadOff && touchY >= keyAreaTop && touchY <= keyAreaBottom && touchX > marginX
            && touchX < ScreenSize.width - marginX) {
          selectCell(graphics, 0, gridTop, cellHeight, cellWidth);
          return;
        }
        if (touchX <= smallFont.stringWidth(Resources.optionsLabel[MathsCanvas.selectedIndex])) {
          keyCode = keys.backKey;
          handleKeyPress(graphics);
        }
        return;
      }
    }
    if (skipRender) {
      drawCursor(graphics);
    }
    // place the cursor at the tapped position
    if (touchY >= phase && touchY <= tick && touchX >= 0
        && touchX <= ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
      // Find the row whose font-height band holds touchY, counting from phase; below visibleBottom
      // there are no text rows.
      int rowY = phase;
      int bottom;
      boolean found;
      if (rowY <= (bottom = visibleBottom)) {
        while (true) {
          if (touchY >= rowY && touchY < rowY + smallFont.getHeight()) {
            bottom = visibleBottom;
            found = true;
            break;
          }
          rowY += smallFont.getHeight();
          if (rowY > (bottom = visibleBottom)) {
            found = false;
            break;
          }
        }
      }
      else {
        found = false;
      }
      if (found) {
        // Walk the lines from firstLineIndex, one row each, up to the tapped row.
        int lineStart = firstLineIndex;
        int lineY = phase;
        if (lineY <= bottom) {
          int pos = lineStart;
          while (text[pos] != '\f') {
            if (text[pos] != '\r') {
              while (text[pos] != '\f') {
                pos++;
                if (text[pos] == '\r') {
                  break;
                }
              }
            }
            // The tapped line: pos goes back from its end to the break or '\t' before it, so first
            // = pos + 1 is its first character.
            if (lineY == rowY) {
              level = rowY;
              pos--;
              int origin = width;
              if (text[pos] != '\r') {
                while (text[pos] != '\t') {
                  pos--;
                  if (text[pos] == '\r') {
                    break;
                  }
                }
              }
              boolean done;
              locate: {
                int first;
                // A tap on the left half of the first character in an unscrolled view puts the
                // caret at the line start.
                if ((touchX < width + smallFont.charWidth(text[first = pos + 1]) / 2) & (scrollX == width)) {
                  scrollY = width;
                  cursor = pos;
                  updateLineNumber();
                  done = true;
                }
                else {
                  int index = first;
                  int x = scrollX;
                  boolean matched;
                  if (text[index] != '\r') {
                    matched = false;
                    while (text[index] != '\f') {
                      // Characters are checked at their on-screen x: a tap in the left margin puts
                      // the caret at the first boundary inside the text area, and a tap within a
                      // visible character puts the caret after that character.
                      if (touchX <= width && x >= width) {
                        scrollY = x;
                        cursor = index - 1;
                        updateLineNumber();
                        done = true;
                        break locate;
                      }
                      if (touchX > x && ((touchX <= x + smallFont.charWidth(text[index])) & (x >= width))) {
                        scrollY = x + smallFont.charWidth(text[index]);
                        cursor = index;
                        matched = true;
                      }
                      x += smallFont.charWidth(text[index]);
                      index++;
                      if (text[index] == '\r') {
                        break;
                      }
                    }
                  }
                  else {
                    matched = false;
                  }
                  // No character hit and the line's end visible: the caret goes to the line end.
                  if (x >= width && !matched) {
                    scrollY = x;
                    cursor = index - 1;
                    updateLineNumber();
                    done = true;
                  }
                  else if (!matched) {
                    // tapped beyond the visible part: scroll so the line end is shown
                    int endX = origin;
                    // The line ends left of the view; the stepping used in initLayout finds the
                    // scroll that shows its end, moving origin left by charSpacing each time x
                    // passes the screen width less ArrowU's width, with wraps counting the steps.
                    int wrapPos = first;
                    int wraps = 0;
                    wrap: while (text[wrapPos] != '\r') {
                      while (text[wrapPos] != '\f') {
                        if ((endX += smallFont.charWidth(text[wrapPos]))
                            > ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
                          origin -= charSpacing;
                          wraps++;
                          endX = origin;
                          wrapPos = first;
                          continue wrap;
                        }
                        wrapPos++;
                        if (text[wrapPos] == '\r') {
                          break;
                        }
                      }
                      break;
                    }
                    scrollX = origin;
                    scrollOffsetCount = wraps;
                    scrollY = endX;
                    cursor = wrapPos - 1;
                    done = false;
                  }
                  else {
                    updateLineNumber();
                    done = true;
                  }
                }
              }
              if (!done) {
                rewrapLine(graphics);
                updateLineNumber();
                TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                          scrollOffsetCount);
                return;
              }
              return;
            }
            // The text ends before the tapped row, so the caret stays.
            if (text[pos] == '\f') {
              return;
            }
            pos++;
            lineY += smallFont.getHeight();
            if (lineY > visibleBottom) {
              return;
            }
          }
        }
      }
    }
  }

  /**
   * Phone-keypad letter entry for a digit key. A new sequence inserts the first letter of
   * Resources.keyLetters[digit] uncommitted (ready false) and remembers the key; the same key
   * again shows the next letter; a different key commits the pending letter and starts a new
   * sequence. keyCode - 48 turns the codes of '0' to '9' into 0 to 9.
   */
  final void multiTap(Graphics graphics, char key) {
    if (multiTapState == 0) {
      repeatCount = 0;
      int group;
      keyGroupIndex = group = keyCode - 48;
      keyChar = Resources.keyLetters[group].charAt(0);
      if (skipRender) {
        drawCursor(graphics);
      }
      ready = false;
      if (Resources.keypadOff) {
        insertKeyChar(graphics);
      }
      else {
        insertChar(graphics);
      }
      multiTapState = 1;
      this.pendingChar = key;
      return;
    }
    char previous;
    if (key == (previous = this.pendingChar)) {
      key = previous;
      if (multiTapState == 1) {
        // same key again: cycle to the next letter of the key
        repeatCount++;
        int letter;
        // repeatCount wraps to 0 after the last letter. Example: with a three-letter group,
        // presses show letters 0, 1, 2, then 0 again.
        if (repeatCount >= Resources.keyLetters[keyGroupIndex].length()) {
          repeatCount = 0;
          letter = 0;
        }
        else {
          letter = repeatCount;
        }
        int group;
        keyGroupIndex = group = keyCode - 48;
        keyChar = Resources.keyLetters[group].charAt(letter);
        ready = false;
        if (Resources.keypadOff) {
          insertKeyChar(graphics);
          return;
        }
        insertChar(graphics);
        return;
      }
    }
    // A different key while a letter is pending: commit it with ready true, then start over as in
    // the first branch.
    ready = true;
    if (Resources.keypadOff) {
      insertKeyChar(graphics);
    }
    else {
      insertChar(graphics);
    }
    repeatCount = 0;
    int group;
    keyGroupIndex = group = keyCode - 48;
    keyChar = Resources.keyLetters[group].charAt(0);
    if (skipRender) {
      drawCursor(graphics);
    }
    ready = false;
    if (Resources.keypadOff) {
      insertKeyChar(graphics);
    }
    else {
      insertChar(graphics);
    }
    multiTapState = 1;
    this.pendingChar = key;
  }

  /**
   * Inserts the first character of separator for keyCode 35 and defaultChar for any other code,
   * committing a pending multi-tap letter first with its timer cancelled; it always goes through
   * insertKeyChar.
   */
  final void insertSpecial(Graphics graphics, char c) {
    char special;
    if (keyCode == 35) {
      special = separator.charAt(0);
    }
    else {
      special = defaultChar;
    }
    repeatCount = 0;
    if (multiTapState == 1) {
      Timer timer;
      if ((timer = this.repeatTimer) != null) {
        timer.cancel();
      }
      ready = true;
      insertKeyChar(graphics);
      keyChar = special;
      if (skipRender) {
        drawCursor(graphics);
      }
      insertKeyChar(graphics);
      ready = false;
      return;
    }
    keyChar = special;
    if (skipRender) {
      drawCursor(graphics);
    }
    insertKeyChar(graphics);
    ready = false;
  }

  /**
   * Insert path for multi-tap letters and special characters. The first press of a sequence writes
   * the letter after cursor; each later press rewinds cursor, scrollY and level to the snapshot
   * and only replaces scratch[0], because scratch and insertPos still hold that first insert's
   * tail, so the letter is rewritten in place. A committed press writes the final letter and ends
   * the sequence. Nothing happens with the list open or the text full.
   */
  private void insertKeyChar(Graphics graphics) {
    if (ListPanel.enabled) {
      return;
    }
    if (textLength() >= 3999) {
      return;
    }
    // Plain letters in multi-tap: the first press of a sequence snapshots the caret and clears
    // scratch. Separators, defaultChar, breaks and keypadOn characters always start a fresh
    // committed insert.
    if (keyChar != separator.charAt(0) && keyChar != defaultChar && keyChar != '\r' && !Resources.keypadOn) {
      if (multiTapState == 0) {
        savedCaretSnapshot = cursor;
        savedPenX = scrollY;
        savedPenY = level;
        clearScratch();
        ready = false;
      }
    }
    else {
      multiTapState = 0;
      ready = true;
      savedPenX = scrollY;
      savedPenY = level;
      clearScratch();
    }
    // Rewinding the caret makes the pending letter be written over itself rather than next to it.
    if (multiTapState == 1) {
      cursor = savedCaretSnapshot;
      scrollY = savedPenX;
      level = savedPenY;
    }
    if (multiTapState == 1 && ready) {
      writeKeyChar(graphics);
      multiTapState = 0;
      ready = false;
      return;
    }
    // Same key as at the last fresh insert: overwrite the pending letter.
    if (multiTapState == 1 && lastKeyCode == previousKeyCode) {
      writeKeyChar(graphics);
      return;
    }
    // Fresh insert: scratch becomes keyChar followed by the text from cursor + 1 through the '\f'.
    this.bufferPos = cursor;
    this.bufferPos++;
    int pos;
    insertPos = pos = this.bufferPos;
    scratch[0] = keyChar;
    this.tempIndex = 1;
    int end;
    if (text[pos] != '\f') {
      int index = 1;
      while (true) {
        scratch[index] = text[pos];
        this.tempIndex++;
        this.bufferPos++;
        if (text[pos = this.bufferPos] == '\f') {
          break;
        }
        index = this.tempIndex;
      }
      end = this.tempIndex;
    }
    else {
      end = 1;
    }
    scratch[end] = text[pos];
    writeKeyChar(graphics);
    previousKeyCode = lastKeyCode;
  }

  /**
   * Same copy-back and choice of redraw as writeInsertion; on overflow the view scrolls one
   * charSpacing only for a committed character (ready), while an uncommitted letter redraws every
   * row in the current scroll.
   */
  private void writeKeyChar(Graphics graphics) {
    penX2 = savedPenX;
    int writePos;
    this.writeIndex = writePos = this.insertPos;
    scratch[0] = keyChar;
    this.tempIndex = 0;
    int readPos;
    if (scratch[0] == '\r') {
      lineCount++;
      scrollOffsetCount = 0;
      wrapLines();
      TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                scrollOffsetCount);
      cursor++;
      penX2 = 0;
      this.tempIndex = 1;
      text[this.writeIndex] = '\r';
      this.writeIndex++;
      step = this.insertPos;
      readPos = this.tempIndex;
      writePos = this.writeIndex;
    }
    else {
      readPos = 0;
    }
    if (scratch[readPos] != '\f') {
      while (true) {
        if (scratch[readPos] == '\r') {
          text[writePos] = '\r';
          penX2 = 0;
        }
        else {
          text[writePos] = scratch[readPos];
        }
        if (readPos == 0) {
          step = writePos;
        }
        this.writeIndex++;
        this.tempIndex++;
        if (scratch[readPos = this.tempIndex] == '\f') {
          writePos = this.writeIndex;
          break;
        }
        writePos = this.writeIndex;
      }
    }
    text[writePos] = '\f';
    graphics.setFont(smallFont);
    penY2 = savedPenY;
    penX2 = savedPenX;
    int start;
    this.tempIndex = start = step;
    scanPos = start;
    bufferEnd = level;
    if (text[start] == '\r') {
      bufferPos = start - 1;
      newLine(graphics);
      return;
    }
    int nextX;
    nextPenX = nextX = scrollY + smallFont.charWidth(text[start]);
    if (nextX > getWidth() - TextInputMIDlet.ArrowD.getWidth()) {
      pendingWrap = true;
      if (ready) {
        scrollX -= charSpacing;
        scrollOffsetCount++;
      }
      clearTextArea(graphics);
      redrawFromTop(graphics);
      updateLineWraps();
      TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                                scrollOffsetCount);
      return;
    }
    drawLineTail(graphics);
    updateLineWraps();
    TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                              scrollOffsetCount);
  }

  /**
   * Recomputes the wrap count of the caret's line into pixelRow[lineNumber] by the stepping used
   * in initLayout: the line is measured from its first character, and each time x passes the
   * screen width less ArrowU's width origin moves one charSpacing left, the count grows and the
   * measure restarts. A cursor on a break or on '\t' makes the next index the line start.
   */
  private void updateLineWraps() {
    int[] wraps = this.pixelRow;
    int line = lineNumber;
    int start = this.cursor;
    if (text[start] != '\r') {
      while (text[start] != '\t') {
        start--;
        if (text[start] == '\r') {
          break;
        }
      }
    }
    start++;
    int origin = width;
    int x = origin;
    int pos = start;
    int count = 0;
    wrap: while (text[pos] != '\r') {
      while (text[pos] != '\f') {
        if ((x += smallFont.charWidth(text[pos])) > ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
          origin -= charSpacing;
          count++;
          x = origin;
          pos = start;
          if (text[pos] != '\r') {
            continue;
          }
          break;
        }
        pos++;
        continue wrap;
      }
      break;
    }
    wraps[line] = count;
  }

  private void updateLineNumber() {
    lineNumber = 1;
    int pos = 1;
    while (true) {
      if (text[pos] != '\r') {
        while (text[pos] != '\f') {
          if (pos == cursor) {
            return;
          }
          pos++;
          if (text[pos] == '\r') {
            break;
          }
        }
      }
      if (text[pos] != '\r') {
        return;
      }
      lineNumber++;
      if (pos == cursor) {
        return;
      }
      pos++;
    }
  }

  /**
   * Returns the text between '\t' and '\f' with each '\r' turned into '\n'; an empty text gives
   * "".
   */
  public final String getText() {
    if (text[1] != '\f') {
      String s = "";
      int pos = 1;
      do {
        if (text[pos] == '\r') {
          s = new StringBuffer().append(s).append('\n').toString();
        }
        else {
          s = new StringBuffer().append(s).append(text[pos]).toString();
        }
        pos++;
      }
      while (text[pos] != '\f');
      return s;
    }
    return "";
  }

  /**
   * Opens the symbol grid over the whole screen: saves the text-area geometry and caret for
   * restoreState, sets locked, moves the grid to the top and draws 5 columns by 6 rows of
   * Resources.symbols entries with entry 0 highlighted. Cells are the clip width / 5 wide and
   * (screen height less one font row) / 6 high; the row below holds the back label.
   */
  public final void showSymbols(Graphics graphics) {
    locked = true;
    savedCursorY = level;
    savedCursorX = scrollY;
    savedLeft = width;
    savedTop = phase;
    savedRight = height;
    savedBottom = tick;
    savedCaret = cursor;
    savedLineStart = scrollX;
    savedPanelTop = panelTop;
    savedKeyboardTop = keyAreaTop;
    savedGridTop = gridTop;
    savedKeyboardBottom = keyAreaBottom;
    int background;
    graphics.setColor(background = Colors.WHITE);
    graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    width = 1;
    scrollY = width;
    phase = 0;
    level = phase;
    panelTop = 0;
    keyAreaTop = 0;
    graphics.setFont(Resources.symbolFont);
    gridTop = 0;
    keyAreaBottom = ScreenSize.height - smallFont.getHeight();
    graphics.setColor(background);
    graphics.fillRect(0, ScreenSize.height - smallFont.getHeight(), ScreenSize.width, smallFont.getHeight());
    TextRenderer.drawHeaderText(graphics, "", Resources.backLabel[MathsCanvas.selectedIndex],
                                ScreenSize.height - smallFont.getHeight());
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    cellWidth = 0;
    cellHeight = 0;
    clipWidth = 0;
    gridHeight = 0;
    highlightIndex = 0;
    penY = 0;
    graphics.setFont(Resources.symbolFont);
    cellWidth = graphics.getFont().stringWidth("TEMP") + 5;
    gridHeight = keyAreaBottom - gridTop;
    cellHeight = gridHeight / 6;
    int width;
    clipWidth = width = graphics.getClipWidth();
    cellWidth = width / 5;
    marginX = 0;
    penY = highlightIndex;
    graphics.setFont(Resources.symbolFont);
    graphics.setColor(13884671);
    // grid of 5 columns and 6 rows
    int column = 0;
    // Six vertical and seven horizontal lines frame the 5 by 6 cells.
    do {
      graphics.drawLine(marginX + column * cellWidth, gridTop, marginX + column * cellWidth, gridTop + 6 * cellHeight);
    }
    while (++column <= 5);
    int row = 0;
    do {
      graphics.drawLine(marginX, gridTop + cellHeight * row, marginX + 5 * cellWidth, gridTop + row * cellHeight);
    }
    while (++row <= 6);
    graphics.setColor(33835);
    int index = 0;
    do {
      int current;
      if (index == (current = highlightIndex)) {
        index = current;
        graphics.setColor(13660160);
        graphics.fillRect(marginX + index % 2 * cellWidth + 1, gridTop + index / 2 * cellHeight + 1, cellWidth - 1,
                          cellHeight - 1);
      }
      graphics.setColor(0, 0, 0);
      String s;
      // A label is cut before its last character with code 40 when that lies after index 0; anchor
      // 17 is Graphics.TOP | Graphics.HCENTER, so each label is centred in its cell.
      if ((s = new String(Resources.symbols[index])).lastIndexOf(40) > 0) {
        s = s.substring(0, s.lastIndexOf(40));
      }
      graphics.drawString(s, marginX + index % 5 * cellWidth + cellWidth / 2 + 1,
                          gridTop + index / 5 * cellHeight + 1 + 2, 17);
    }
    while (++index < 30);
    running = true;
  }

  /**
   * Inserts the highlighted symbol: restoreState first, then insertText while locked is still
   * true, since insertText reads the symbol table only when locked is set. Afterwards the
   * horizontal scroll is recomputed from width so the caret lies inside the view, and the whole
   * editor is repainted.
   */
  private void insertSymbol(Graphics graphics) {
    restoreState();
    graphics.setFont(smallFont);
    insertText(graphics, title);
    multiTapState = 0;
    ready = false;
    running = false;
    locked = false;
    int start = this.cursor;
    if (text[start] != '\r') {
      while (text[start] != '\t') {
        start--;
        if (text[start] == '\r') {
          break;
        }
      }
    }
    start++;
    int pos = start;
    this.scrollX = width;
    int x = this.scrollX;
    scrollOffsetCount = 0;
    // scroll horizontally until the cursor is visible
    measure: while (text[pos] != '\r') {
      boolean searching = true;
      while (text[pos] != '\f' && searching) {
        x += smallFont.charWidth(text[pos]);
        int current;
        // The measure ends once the cursor character fits; an overflow before that moves scrollX
        // one charSpacing left and restarts from the line start.
        if (pos == (current = this.cursor)) {
          pos = current;
          searching = false;
        }
        if (x > ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
          this.scrollX -= charSpacing;
          scrollOffsetCount++;
          pos = start;
          x = this.scrollX;
          continue measure;
        }
        pos++;
        if (text[pos] == '\r') {
          break;
        }
      }
      break;
    }
    repaintAll(graphics);
    updateLineWraps();
    TextPageCanvas.drawHScrollBar(graphics, keyAreaTop - TextInputMIDlet.ArrowR.getHeight(), clearBuffer(),
                              scrollOffsetCount);
  }

  /**
   * Moves the grid highlight from highlightIndex to penY: the new cell is filled with the
   * highlight colour and its label drawn in white, and the old cell is cleared to white with its
   * label in black. Cell n sits at column n % 5, row n / 5. Nothing happens when penY equals
   * highlightIndex.
   */
  private void moveSymbolHighlight(Graphics graphics) {
    if (penY != highlightIndex) {
      graphics.setFont(Resources.symbolFont);
      graphics.setColor(13660160);
      graphics.fillRect(marginX + penY % 5 * cellWidth + 1, gridTop + penY / 5 * cellHeight + 1,
                        cellWidth - 1, cellHeight - 1);
      int background;
      graphics.setColor(background = Colors.WHITE);
      graphics.fillRect(marginX + highlightIndex % 5 * cellWidth + 1, gridTop + highlightIndex / 5 * cellHeight + 1,
                        cellWidth - 1, cellHeight - 1);
      graphics.setColor(background);
      String s;
      if ((s = new String(Resources.symbols[penY])).lastIndexOf(40) > 0) {
        s = s.substring(0, s.lastIndexOf(40));
      }
      graphics.drawString(s, marginX + penY % 5 * cellWidth + cellWidth / 2 + 1,
                          gridTop + penY / 5 * cellHeight + 1 + 2, 17);
      graphics.setColor(0, 0, 0);
      String previous;
      if ((previous = new String(Resources.symbols[highlightIndex])).lastIndexOf(40) > 0) {
        previous = previous.substring(0, previous.lastIndexOf(40));
      }
      graphics.drawString(previous, marginX + highlightIndex % 5 * cellWidth + cellWidth / 2 + 1,
                          gridTop + highlightIndex / 5 * cellHeight + 1 + 2, 17);
      highlightIndex = penY;
    }
  }
}
