package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CalculatorCanvas extends TextEditor2 {

  public boolean pendingRedraw;
  public int keyCode;
  public int pointerY;
  public int pointerX;
  public boolean visible2;
  public boolean dirty2;
  public boolean drawn;
  /**
   * True while the selection is in the function grid rather than in the text; the inherited index
   * field then holds the selected cell.
   */
  private boolean scrolling = false;
  /**
   * Column of the caret saved just before a vertical move, also stored in keyCodes for the line
   * being left.
   */
  private int lineWidth;
  /**
   * Set when the clear key is pressed while the option list is open; handleKey itself never reads
   * it.
   */
  public boolean quitRequested = false;
  private boolean ready2 = false;
  /**
   * Taken from SeldeNor.MathsCanvas.keys when the object is built, so that field must already be
   * set by then.
   */
  public DeviceProfile keys = SeldeNor.MathsCanvas.keys;
  public boolean locked = false;
  public int selectedIndex;
  /**
   * Function-grid labels in cell order, five per row; keyEnabled is indexed in parallel with it.
   */
  public static String[] keyLabels;
  public boolean[] keyEnabled;

  /**
   * penX is the fill colour used for the text rows by fillRowBackgrounds, drawEditLine and the
   * first-line redraw in handleKey.
   */
  public CalculatorCanvas() {
    penX = Colors.YELLOW;
  }

  public final void setEntry(int index, String text) {
    int scanIdx = 1;
    if (charBuffer[scanIdx] != '\r') {
      while (charBuffer[scanIdx] != '\f') {
        scanIdx++;
        if (charBuffer[scanIdx] == '\r') {
          break;
        }
      }
    }
    int tailIdx = 0;
    int tailStart = scanIdx;
    if (charBuffer[tailStart] != '\f') {
      do {
        textBuffer[tailIdx] = charBuffer[tailStart];
        tailIdx++;
        tailStart++;
      } while (charBuffer[tailStart] != '\f');
    }
    // Terminates the saved tail so the copy-back loop knows where to stop.
    textBuffer[tailIdx] = '\f';
    int writePtr = 1;
    if (text.length() > 0) {
      int src = 0;
      int dst = writePtr;
      do {
        charBuffer[dst] = text.charAt(src);
        dst++;
        src++;
      } while (src < text.length());
      writePtr = dst;
    }
    if (textBuffer[0] != '\f') {
      int srcIdx = 0;
      do {
        charBuffer[writePtr] = textBuffer[srcIdx];
        writePtr++;
        srcIdx++;
      } while (textBuffer[srcIdx] != '\f');
    }
    charBuffer[writePtr] = '\f';
    pixelRow[0] = width;
    keyCodes[0] = 0;
  }

  /**
   * Returns the text of the 1-based line index, without its separator. It skips index-1 '\r'
   * separators and then collects characters up to the next '\r' or '\f'. Example: "\t12\r3+4\f"
   * with index 2 gives "3+4", and an empty line gives "". Counting past the last line is not
   * guarded, so index must name an existing line.
   */
  public final String getEntry(int index) {
    int scanIdx = 1;
    if (1 < index) {
      int lineNum = 1;
      do {
        if (charBuffer[scanIdx] != '\r') {
          while (charBuffer[scanIdx] != '\r') {
            scanIdx++;
          }
        }
        // Steps over the '\r' that ended the skipped line.
        scanIdx++;
        lineNum++;
      } while (lineNum < index);
    }
    String result = "";
    if (charBuffer[scanIdx] != '\r') {
      while (charBuffer[scanIdx] != '\f') {
        result = result + charBuffer[scanIdx];
        scanIdx++;
        if (charBuffer[scanIdx] == '\r') {
          break;
        }
      }
    }
    return result;
  }

  /**
   * Repaints the border of one function-grid cell in color. Cells run five per row: cell 7 is
   * column 2, row 1, at x = marginX + 2*lineCount and y = delay + score. lineCount is the cell
   * width and score the row height set by repaintScreen. BLUE draws the highlight with a blue
   * inner bevel. Any other colour, in practice BLACK, restores the normal outline with the white
   * bevel that repaintScreen draws.
   */
  private void drawCell(Graphics g,
                        int cellIndex,
                        int color) {
    int col = cellIndex % 5;
    int row = cellIndex / 5;
    int x = marginX + col * lineCount;
    int y = delay + row * score;
    g.setColor(color);
    g.drawRect(x, y, lineCount, score);
    if (color == Colors.BLUE) {
      g.drawLine(x + 1, y, x + 1, y + score);
      g.drawLine(x + 1, y + 1, x + lineCount - 1, y + 1);
    } else {
      g.setColor(Colors.WHITE);
      g.drawLine(x + 1, y, x + 1, y + score);
      g.drawLine(x + 1, y + 1, x + lineCount - 1, y + 1);
    }
  }

  /**
   * Leaves grid mode and makes the grid cell the current key (penY), so later label lookups use
   * that cell. It does nothing when the grid is not active.
   */
  public void clearBuffer() {
    if (scrolling) {
      scrolling = false;
      penY = index;
    }
  }

  /**
   * Acts on the key in keyCode. Positive codes are characters: digits, '+', '-', '.', '#' and '*'
   * are entered into the text. Negative codes are navigation keys whose meaning depends on the
   * mode: option list open, grid mode (scrolling), or text editing. Several branches call
   * handleKey again after changing keyCode, so keyCode holds the last code handled and not the key
   * the user pressed.
   */
  public void handleKey(Graphics g) {
    int key = keyCode;
    if (key > 0) {
      // Codes 97..121 ('a'..'y') are remapped through the device profile only on the three named
      // platforms; the mapped value is also written back to keyCode.
      if (key >= 97 && key <= 121) {
        if (!keys.platform.equals("motorola")
            && !keys.platform.equals("nokia")
            && !keys.platform.equals("samsung")) {
          key = keyCode;
        } else {
          keyCode = key = keys.mapKey(keyCode);
        }
      }
      char ch = (char) key;
      if (ch >= '0' && ch <= '9') {
        // Indexes digitKeys by keyCode - 48, so '0' uses entry 0 and '9' uses entry 9, and takes
        // the first character of that entry.
        keyChar = SeldeNor.Resources.digitKeys[keyCode - 48].charAt(0);
        if (skipRender) {
          drawCursor(g);
        }
        ready = true;
        // Resets the multi-tap state so the digit is not combined with an earlier pending
        // character.
        multiTapState = 0;
        paintText(g);
        return;
      }
      int hashKey = keys.hashKey;
      if (key != hashKey && key != keys.starKey) {
        // 43, 45 and 46 are '+', '-' and '.'; every other character code is ignored.
        if (key == 43 || key == 45 || key == 46) {
          inputChar(g, ch);
        }
        return;
      }
      if (key == hashKey) {
        ch = SeldeNor.Resources.hashChar;
      } else {
        ch = SeldeNor.Resources.starChar;
      }
      inputChar(g, ch);
      return;
    }
    if (key < 0) {
      // The right soft key moves down: down the list, down one text line, or down one grid row.
      if (key == keys.rightSoftKey) {
        if (ListPanel.enabled) {
          ListPanel.scrollDown(g);
          return;
        }
        if (!scrolling) {
          // The next text row would reach the grid top (delay), so the caret cannot move lower.
          // Instead the function grid takes the selection, starting at cell 0, but only when
          // scrollEnabled is set.
          if (level + 2 * smallFont.getHeight() > delay) {
            // no room for another line: move the selection into the key grid
            if (!SeldeNor.Resources.scrollEnabled) {
              return;
            }
            scrolling = true;
            if (skipRender) {
              drawCursor(g);
            }
            running = true;
            index = 0;
            drawCell(g, 0, Colors.BLUE);
            return;
          }
          Font font = smallFont;
          // Saves the caret column of the current line so the caret returns to it when the user
          // comes back to this line.
          lineWidth = charsBeforeLine(cursor);
          keyCodes[frameCount] = lineWidth;
          if (skipRender) {
            drawCursor(g);
          }
          boolean wrappedLine = false;
          // At column 0 the cursor sits on the separator; it is stepped past the separator before
          // searching for the line end and stepped back if the move fails.
          if (charBuffer[cursor] == '\r') {
            cursor++;
            wrappedLine = true;
          }
          int lineEnd = cursor;
          if (charBuffer[lineEnd] != '\f') {
            while (charBuffer[lineEnd] != '\r') {
              lineEnd++;
              if (charBuffer[lineEnd] == '\f') {
                break;
              }
            }
          }
          // The current line is the last one, so there is no line below and the caret stays where
          // it was.
          if (charBuffer[lineEnd] == '\f') {
            if (wrappedLine) {
              cursor--;
            }
            return;
          }
          cursor = lineEnd;
          cursor++;
          // Moves one row down; one row is the font height plus the maxDepth spacing.
          level += font.getHeight() + maxDepth;
          frameCount++;
          int x = pixelRow[frameCount];
          // Restores the column saved for the new line, counted from the separator that starts it.
          cursor = lineStart(frameCount) + keyCodes[frameCount];
          // Past the bottom row (tick), the caret row is held at the last visible row.
          if (level > tick) {
            level -= font.getHeight() + maxDepth;
          }
          // Caret x is the line origin plus the widths of every character from the line start up
          // to and including cursor.
          int scan = cursor;
          if (charBuffer[scan] != '\r') {
            while (charBuffer[scan] != '\t') {
              x += font.charWidth(charBuffer[scan]);
              scan--;
              if (charBuffer[scan] == '\r') {
                break;
              }
            }
          }
          scrollY = x;
          return;
        }
        // Moving down a grid row adds 5. The move is refused when the target cell would be past
        // the last label.
        if (index + 5 > keyLabels.length - 1) {
          return;
        }
        drawCell(g, index, Colors.BLACK);
        index += 5;
        drawCell(g, index, Colors.BLUE);
        return;
      }
      if (key == keys.upKey) {
        if (ListPanel.enabled) {
          return;
        }
        // In the grid, the up key steps to the previous cell and stops at cell 0; in text it moves
        // the caret left.
        if (scrolling) {
          if (index - 1 >= 0) {
            drawCell(g, index, Colors.BLACK);
            index--;
            drawCell(g, index, Colors.BLUE);
          }
          return;
        }
        moveLeft(g);
        return;
      }
      // In the grid, the down key steps to the next cell and stops at the last label; in text it
      // moves the caret right.
      if (key == keys.downKey) {
        if (ListPanel.enabled) {
          return;
        }
        if (scrolling) {
          if (index + 1 > keyLabels.length - 1) {
            return;
          }
          drawCell(g, index, Colors.BLACK);
          index++;
          drawCell(g, index, Colors.BLUE);
          return;
        }
        moveRight(g);
        return;
      }
      // The left soft key moves up: up the list, up one grid row, or up one text line.
      if (key == keys.leftSoftKey) {
        if (ListPanel.enabled) {
          ListPanel.scrollUp(g);
          return;
        }
        if (scrolling) {
          // From the top grid row (cells 0..4), pressing up leaves the grid and gives the
          // selection back to the text.
          if ((index >= 0) & (index <= 4)) {
            drawCell(g, index, Colors.BLACK);
            running = false;
            scrolling = false;
            return;
          }
          drawCell(g, index, Colors.BLACK);
          index -= 5;
          drawCell(g, index, Colors.BLUE);
          return;
        }
        Font font = smallFont;
        lineWidth = charsBeforeLine(cursor);
        keyCodes[frameCount] = lineWidth;
        if (skipRender) {
          drawCursor(g);
        }
        int idx = cursor;
        if (charBuffer[idx] != '\t') {
          while (charBuffer[idx] != '\r') {
            idx--;
            if (charBuffer[idx] == '\t') {
              break;
            }
          }
        }
        cursor = idx;
        if (charBuffer[cursor] == '\t') {
          // already on the first line: scroll it back to the left edge
          scrollY = width;
          // The line is redrawn only when it had been scrolled horizontally. It is drawn from
          // pixel origin width inside a clip of one row, and the caret goes to column 0.
          if (pixelRow[frameCount] != width) {
            pixelRow[frameCount] = width;
            g.setColor(penX);
            g.fillRect(width, level, ScreenSize.width, smallFont.getHeight());
            g.setColor(Colors.BLACK);
            int xPos = pixelRow[frameCount];
            g.setClip(width, level, ScreenSize.width, smallFont.getHeight());
            if (charBuffer[1] != '\f') {
              int charIndex = 1;
              while (charBuffer[charIndex] != '\r') {
                g.drawChar(charBuffer[charIndex], xPos, level, 20);
                xPos += smallFont.charWidth(charBuffer[charIndex]);
                charIndex++;
                if (charBuffer[charIndex] == '\f') {
                  break;
                }
              }
            }
            scrollY = pixelRow[frameCount];
            cursor = 0;
          }
          return;
        }
        // Moves one row up but never above the first visible row (phase).
        level -= font.getHeight() + maxDepth;
        if (level < phase) {
          level = phase;
        }
        frameCount--;
        // Caret x is rebuilt as in the downward move: the line origin plus the widths up to the
        // restored column.
        int bufIndex = pixelRow[frameCount];
        cursor = lineStart(frameCount) + keyCodes[frameCount];
        int scan = cursor;
        if (charBuffer[scan] != '\r') {
          while (charBuffer[scan] != '\t') {
            bufIndex += font.charWidth(charBuffer[scan]);
            scan--;
            if (charBuffer[scan] == '\r') {
              break;
            }
          }
        }
        scrollY = bufIndex;
        return;
      }
      if (key == keys.clearKey) {
        if (ListPanel.enabled) {
          quitRequested = true;
          return;
        }
        // In the grid, the clear key activates the highlighted cell. penY takes the cell, the
        // label comes from keyLabels, and handleNamedKey runs the label as a key or inserts it.
        if (scrolling) {
          drawCell(g, index, Colors.BLACK);
          penY = index;
          active = true;
          updateLabel();
          if (skipRender) {
            drawCursor(g);
          }
          scrolling = false;
          running = false;
          handleNamedKey(g);
          // The angle-mode cell is redrawn so the letter marking the new mode is shown
          // highlighted.
          if (title.equals("R/D")) {
            drawAngleToggle(g, penY);
          }
        }
        return;
      }
      int selectKeyCode = keys.selectKey;
      if (key == selectKeyCode) {
        if (scrolling) {
          return;
        }
        // The select key deletes in text mode; it is ignored while the grid is active.
        backspace(g);
        return;
      }
      if (key == keys.menuKey) {
        if (ListPanel.enabled) {
          clearBuffer();
          ListPanel.enabled = false;
          repaintScreen(g);
          return;
        }
        // With no list open, the menu key behaves exactly as the select key.
        keyCode = selectKeyCode;
        handleKey(g);
        return;
      }
      if (key == keys.backKey) {
        if (ListPanel.enabled) {
          return;
        }
        // Opens the option list with its first row selected; the list state is reset in full each
        // time it opens.
        running = true;
        g.setFont(smallFont);
        ListPanel.enabled = true;
        ListPanel.rowCount = ListPanel.rows.length;
        ListPanel.layoutRows();
        ListPanel.savedIndex = 0;
        ListPanel.drawList(g);
        ListPanel.scrollY = ListPanel.listTop;
        ListPanel.savedIndex = 0;
        ListPanel.firstVisible = 0;
        ListPanel.selectedIndex = 0;
        ListPanel.drawItem(g, Colors.GREEN, Colors.WHITE);
        return;
      }
    }
  }

  /**
   * Redraws the current key penY with its highlight. The active flag picks the geometry: the
   * function-grid geometry when active is set, or the keypad geometry otherwise. paused is cleared
   * first so drawKey draws the label in white. It is set again afterwards so that the next drawKey
   * call draws normal label colours.
   */
  private void drawSelection(Graphics g) {
    drawn = true;
    paused = false;
    if (visible) {
      g.setColor(0x3333CC);
      if (active) {
        drawKey(g, penY, 0, delay, score, lineCount);
      } else {
        pressCount = penY;
        message = title;
        drawKey(g, penY, marginX, selectedColumn, offsetY, columns);
      }
      paused = true;
    }
  }

  /**
   * Loads title from the label of cell penY: from keyLabels in grid mode (active), or from the
   * keypad buttonLabels otherwise. Its result is always true.
   */
  private boolean updateLabel() {
    if (active) {
      title = new String(keyLabels[penY]);
    } else {
      title = new String(SeldeNor.Resources.buttonLabels[penY]);
    }
    return true;
  }

  /**
   * Handles a tap on the keypad drawn by layoutKeypad. It returns false when the keypad is not
   * shown or the tap is outside its band. The code compares pointerX with vertical bounds
   * (selectedRow, selectedColumn, offsetX) and pointerY with horizontal ones (anchor, screen
   * width). A tap in the band but outside the keys is passed to tapMenu.
   */
  public final boolean pressKeyAt(Graphics g) {
    if (visible) {
      if ((pointerX >= selectedRow) && (pointerX <= offsetX + smallFont.getHeight())) {
        if (pointerX >= selectedColumn && pointerX <= offsetX
            && pointerY > anchor && pointerY < ScreenSize.width - anchor) {
          // find the keypad cell under the pointer
          boolean searchRow = true;
          int row = 0;
          int col = 0;
          // Finds the first row r whose bottom edge (top + r*offsetY) is below the tap, and then
          // the first column edge at or right of the tap.
          for (int r = 1; searchRow & (r <= 15); r++) {
            if (pointerX < selectedColumn + offsetY * r) {
              row = r;
              boolean searchCol = true;
              for (col = 1; searchCol & (col <= 15); col++) {
                if (pointerY <= anchor + columns * col) {
                  searchCol = false;
                }
              }
              // The for loop increments col once more after the flag is cleared, so col is stepped
              // back. A tap in the first column then gives col 1.
              col--;
              searchRow = false;
            }
          }
          // Converts to a 0-based cell in rows of five: row 2, column 3 gives 7.
          penY = (row - 1) * 5 + col - 1;
          updateLabel();
          if (active) {
            drawSelection(g);
            g.setFont(smallFont);
            handleNamedKey(g);
          } else {
            drawSelection(g);
            g.setFont(smallFont);
            // Cells 2, 6, 7 and 8 act as navigation keys, 4 acts as delete and 9 acts as clear.
            // The rest of 0..3, 5..8 and 10..19 insert the first character of their label.
            if (penY >= 0 && penY <= 3 || penY >= 5 && penY <= 8 || penY >= 10 && penY <= 19) {
              if (penY == 2) {
                keyCode = keys.leftSoftKey;
                handleKey(g);
                idleTicks = 0;
              } else if (penY == 7) {
                keyCode = keys.rightSoftKey;
                handleKey(g);
                idleTicks = 0;
              } else if (penY == 6) {
                keyCode = keys.upKey;
                handleKey(g);
                idleTicks = 0;
              } else if (penY == 8) {
                keyCode = keys.downKey;
                handleKey(g);
                idleTicks = 0;
              } else {
                keyChar = title.charAt(0);
                if (skipRender) {
                  drawCursor(g);
                }
                ready = true;
                paintText(g);
                drawCursor(g);
                running = false;
              }
            } else if (penY == 4) {
              keyCode = keys.selectKey;
              handleKey(g);
              idleTicks = 0;
            } else if (penY == 9) {
              keyCode = keys.clearKey;
              drawCursor(g);
              handleKey(g);
            }
          }
          return true;
        }
        tapMenu(g);
        return true;
      }
    }
    return false;
  }

  /**
   * Moves the caret to a tap inside the text area; the tap must lie strictly between phase and
   * tick on the pointerX axis. It returns false outside that area. It returns true with no action
   * for taps left of the text origin (pointerY < width). Any grid selection is dropped first.
   */
  public final boolean handleDrag(Graphics g) {
    if ((pointerX <= phase) || (pointerX >= tick)) {
      return false;
    }
    if (pointerY < width) {
      return true;
    }
    if (scrolling) {
      scrolling = false;
      penY = index;
      drawCell(g, index, Colors.BLACK);
    }
    lineWidth = charsBeforeLine(cursor);
    keyCodes[frameCount] = lineWidth;
    if (skipRender) {
      drawCursor(g);
    }
    // Snaps bestScore to the top of the text row containing the tap by stepping from the caret row
    // in line pitches. Example with pitch 15 and level 40: a tap at 20 steps 40, 25, 10 and gives
    // 10. A tap at 60 steps 40, 55, 70, and since 60 < 70 steps back to 55.
    if ((pointerX >= phase) && (pointerX < selectedRow)) {
      // snap the target row to the line grid
      bestScore = level;
      if (pointerX < level) {
        while (bestScore > pointerX) {
          bestScore -= smallFont.getHeight() + maxDepth;
        }
        if (pointerX < bestScore) {
          bestScore += smallFont.getHeight() + maxDepth;
        }
        moveCursor(g, cursor, level);
      } else if (pointerX > level) {
        while (bestScore < pointerX) {
          bestScore += smallFont.getHeight() + maxDepth;
        }
        if (pointerX < bestScore) {
          bestScore -= smallFont.getHeight() + maxDepth;
        }
        moveCursor(g, cursor, level);
      } else if (pointerX == level) {
        moveCursor(g, cursor, level);
      }
    }
    running = false;
    return true;
  }

  /**
   * Opens the option list when the tap is on the bottom text line and within the width of the
   * current options label. It returns whether it did so.
   */
  public final boolean tapMenu(Graphics g) {
    if ((pointerX >= ScreenSize.height - smallFont.getHeight())
        & (pointerY <= smallFont.stringWidth(SeldeNor.Resources.optionsLabel[SeldeNor.MathsCanvas.selectedIndex]))) {
      keyCode = keys.backKey;
      handleKey(g);
      return true;
    }
    return false;
  }

  /**
   * Puts the caret at the character nearest the tap, on the row whose top is bestScore. It first
   * walks back from cursorIndex, one line per pass, lowering targetY by the line pitch until
   * targetY falls below phase or the start sentinel is reached. That gives the buffer position of
   * the first visible line. It then walks forward row by row from phase until the row at
   * bestScore.
   */
  private void moveCursor(Graphics g,
                          int cursorIndex,
                          int targetY) {
    int line = frameCount;
    g.setFont(smallFont);
    g.setColor(Colors.BLACK);
    // walk back to the start of the first visible line
    int scan = cursorIndex;
    while (targetY >= phase && charBuffer[scan] != '\t') {
      if (charBuffer[scan] != '\r') {
        while (charBuffer[scan] != '\t') {
          scan--;
          if (charBuffer[scan] == '\r') {
            break;
          }
        }
      }
      targetY -= smallFont.getHeight() + maxDepth;
      if (charBuffer[scan] == '\t') {
        break;
      }
      scan--;
    }
    if (charBuffer[scan] == '\t') {
      scan++;
    } else {
      scan++;
      scan++;
    }
    int lineY = level;
    // Counts back from the caret line to the index of the top visible line, so that pixelRow gives
    // each row's origin.
    while (lineY > phase) {
      lineY -= smallFont.getHeight() + maxDepth;
      line--;
    }
    int rowY = phase;
    while (rowY <= tick && charBuffer[scan] != '\f') {
      int xPos = pixelRow[line];
      if (rowY == bestScore) {
        // An empty target line puts the caret at column 0: the cursor goes on the preceding
        // separator and the x position on the left edge.
        if (charBuffer[scan] == '\r') {
          frameCount = line;
          scrollY = width;
          cursor = scan - 1;
          level = bestScore;
          return;
        }
        // find the character nearest to the pointer on this line
        int pos = scan;
        while (charBuffer[pos] != '\f') {
          xPos += smallFont.charWidth(charBuffer[pos]);
          scan = pos + 1;
          if (charBuffer[scan] == '\r' || charBuffer[scan] == '\f') {
            setCursor(pos, xPos, line);
            return;
          }
          // The caret goes after pos once the tap is left of the middle of the next character.
          // Example with a left edge of 2 and characters 6 pixels wide: a tap at 10 gives the
          // caret after the first character at x 8.
          if (xPos + smallFont.charWidth(charBuffer[scan]) / 2 >= pointerY) {
            int newX = xPos;
            // A tap within half a character of the left edge moves the caret before the first
            // character. With the same numbers, a tap at 4 gives pos at the separator and x 2.
            if (width + smallFont.charWidth(charBuffer[pos]) / 2 > pointerY
                && xPos - smallFont.charWidth(charBuffer[pos]) >= width) {
              newX = xPos - smallFont.charWidth(charBuffer[pos]);
              pos--;
            }
            setCursor(pos, newX, line);
            return;
          }
          pos = scan;
        }
      }
      if (charBuffer[scan] != '\r') {
        while (charBuffer[scan] != '\f') {
          scan++;
          if (charBuffer[scan] == '\r') {
            break;
          }
        }
      }
      if (charBuffer[scan] != '\f') {
        scan++;
        int nextY = rowY + (smallFont.getHeight() + maxDepth);
        line++;
        // The row below is an empty last line: the caret goes there only if that row is the
        // target; otherwise the tap is past the text and nothing changes.
        if (charBuffer[scan] == '\f') {
          if (nextY == bestScore) {
            frameCount = line;
            scrollY = width;
            cursor = scan - 1;
            level = bestScore;
          }
          return;
        }
        rowY = nextY;
      }
    }
  }

  /**
   * Applies a caret position found by moveCursor. The row y is always taken from bestScore.
   */
  private void setCursor(int nextCursor, int newX, int nextFrame) {
    frameCount = nextFrame;
    scrollY = newX;
    cursor = nextCursor;
    level = bestScore;
  }

  /**
   * Fills one row background per element of entries. Row i starts at phase + i*(font height +
   * maxDepth), the same pitch the text uses.
   */
  public final void fillRowBackgrounds(Graphics g) {
    g.setColor(penX);
    for (int i = 0; i < entries.length; i++) {
      g.fillRect(width, phase + i * smallFont.getHeight() + i * maxDepth, ScreenSize.width, smallFont.getHeight());
    }
  }

  /**
   * Redraws the whole screen: background, text rows, text, lines, then the function grid with
   * labels, bevels and the bottom header.
   */
  public void repaintScreen(Graphics g) {
    g.setFont(smallFont);
    g.setColor(0x7D9BE3);
    g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    fillRowBackgrounds(g);
    drawText(g);
    drawLines(g);
    g.setFont(largeFont);
    // The grid fills the height from delay to timer: score (row height) is that height divided by
    // cellWidth, the row count. The code uses cellHeight as the column count, so there are
    // cellHeight+1 vertical lines and cellWidth+1 horizontal lines.
    rows = timer - delay;
    score = rows / cellWidth;
    penY = marginY;
    g.setFont(smallFont);
    g.setFont(largeFont);
    g.setColor(Colors.BLACK);
    for (int i = 0; i <= cellHeight; i++) {
      g.drawLine(marginX + i * lineCount, delay, marginX + i * lineCount, delay + cellWidth * score);
    }
    for (int j = 0; j <= cellWidth; j++) {
      g.drawLine(marginX, delay + score * j, marginX + cellHeight * lineCount, delay + j * score);
    }
    g.setColor(Colors.RED);
    // The colour is reset to RED for each label, so a key that is not usable keeps its label red.
    for (int n = 0; n < keyLabels.length; n++) {
      g.setColor(Colors.RED);
      String key = new String(keyLabels[n]);
      SeldeNor.FunctionTable.initSystemProps();
      boolean usable;
      // If registeredProfile differs from platformInfo, platformName differs from platformProp and
      // the two expiry values differ as integers, the key's own keyEnabled flag decides. Otherwise
      // usability is the result of the expiry comparison alone.
      if (!SeldeNor.Resources.registeredProfile.equals(SeldeNor.Resources.platformInfo)
          && !SeldeNor.Resources.platformName.equals(SeldeNor.Resources.platformProp)
          && (int) Double.parseDouble(SeldeNor.Resources.expiryValue) != Integer.parseInt(SeldeNor.Resources.expiryCheck)) {
        usable = keyEnabled[n];
      } else {
        usable = (int) Double.parseDouble(SeldeNor.Resources.expiryValue) == Integer.parseInt(SeldeNor.Resources.expiryCheck);
      }
      if (usable) {
        if (key.equals("R/D")) {
          drawAngleToggle(g, n);
          key = "";
        } else if (key.equals("Up") | key.equals("Down") | key.equals("Left") | key.equals("Right") | key.equals("Enter") | key.equals("Del")) {
          g.setColor(Colors.GRAY);
        } else {
          g.setColor(Colors.BLACK);
        }
      }
      // Labels are shown without their last '(' and anything after it, so "sin(" is shown as
      // "sin"; a '(' at position 0 is kept.
      if (key.lastIndexOf('(') > 0) {
        key = key.substring(0, key.lastIndexOf('('));
      }
      // Anchor 17 is Graphics.HCENTER|TOP, which centres the label in the cell horizontally.
      g.drawString(key, marginX + (n % cellHeight) * lineCount + lineCount / 2 + 1, delay + (n / cellHeight) * score + 1 + 2, 17);
    }
    g.setColor(Colors.WHITE);
    for (int n = 0; n < cellWidth; n++) {
      for (int m = 0; m <= cellHeight; m++) {
        g.drawLine(marginX + m * lineCount + 1, delay + score * n + 1, marginX + (m + 1) * lineCount - 1, delay + score * n + 1);
        g.drawLine(marginX + m * lineCount + 1, delay + score * n + 1, marginX + m * lineCount + 1, delay + score * n + score - 1);
      }
    }
    g.setFont(smallFont);
    SeldeNor.TextRenderer.drawHeaderText(g, SeldeNor.Resources.optionsLabel[SeldeNor.MathsCanvas.selectedIndex], "", ScreenSize.height - smallFont.getHeight());
    running = false;
  }

  /**
   * Clears the inside of the angle-mode cell and draws "D/R" centred, with the letter of the
   * current mode in blue: D when degreeMode is set, R otherwise. The second piece starts after the
   * width of the first, so the two pieces line up as one string.
   */
  private void drawAngleToggle(Graphics g,
                               int cell) {
    if (SeldeNor.Resources.degreeMode) {
      g.setColor(0x7D9BE3);
      int col = cell % 5;
      int row = cell / 5;
      int textX = marginX + col * lineCount;
      int textY = delay + row * score;
      g.fillRect(textX + 2, textY + 2, lineCount - 4, score - 4);
      g.setColor(Colors.BLUE);
      String label = "D/R";
      g.drawString("D", textX + (lineCount - smallFont.stringWidth(label)) / 2
          + 1, textY + 1 + 1, 20);
      g.setColor(Colors.BLACK);
      g.drawString("/R", smallFont.stringWidth("D") + textX + (lineCount - smallFont.stringWidth(label)) / 2
          + 1, textY + 1 + 1, 20);
    } else {
      g.setColor(0x7D9BE3);
      int col = cell % 5;
      int row = cell / 5;
      int textX = marginX + col * lineCount;
      int textY = delay + row * score;
      g.fillRect(textX + 2, textY + 2, lineCount - 4, score - 4);
      String label = "D/R";
      g.setColor(Colors.BLACK);
      g.drawString("D/", textX + (lineCount - smallFont.stringWidth(label)) / 2 + 1, textY + 1 + 1, 20);
      g.setColor(Colors.BLUE);
      g.drawString("R", smallFont.stringWidth("D/") + textX + (lineCount - smallFont.stringWidth(label)) / 2 + 1, textY + 1 + 1, 20);
    }
  }

  /**
   * Enters ch through paintText. When multiTapState is 1, paintText first runs with ready set and
   * then runs again for ch. In both paths ready is left false afterwards.
   */
  private void inputChar(Graphics g, char ch) {
    if (multiTapState == 1) {
      ready = true;
      paintText(g);
      keyChar = ch;
      if (skipRender) {
        drawCursor(g);
      }
      paintText(g);
      ready = false;
      return;
    }
    keyChar = ch;
    if (skipRender) {
      drawCursor(g);
    }
    paintText(g);
    ready = false;
  }

  // buffer position just before the given line
  private int lineStart(int line) {
    int pos = 0;
    if (line > 0) {
      int count = 0;
      do {
        if (charBuffer[pos] == '\r') {
          count++;
        }
        pos++;
      } while (count < line);
    }
    pos--;
    if (pos < 0) {
      pos = 0;
    }
    return pos;
  }

  // number of characters between the position and the start of its line
  private int charsBeforeLine(int pos) {
    int idx = pos >= 0 ? pos + 1 : 0;
    idx--;
    int count = 0;
    if (charBuffer[idx] != '\r') {
      while (charBuffer[idx] != '\t') {
        idx--;
        count++;
        if (charBuffer[idx] == '\r') {
          return count;
        }
      }
    }
    return count;
  }

  /**
   * Inserts title at the caret and redraws the current line. The title is copied into textBuffer,
   * followed by the text after the caret through '\f'. The whole block is then written back from
   * cursor+1. The cursor advances by the title length and scrollY by its pixel width. The full
   * title is inserted, including any '(' that the key label hides. Example: "\t1\f" with cursor 1
   * and title "sin(" becomes "\t1sin(\f" with cursor 5.
   */
  public final void drawEditLine(Graphics g) {
    g.setFont(smallFont);
    if (skipRender) {
      drawCursor(g);
    }
    symbolChars = new char[500];
    int titleLength = title.length();
    title.getChars(0, titleLength, symbolChars, 0);
    // '\n' ends the title copy, so a title containing '\n' would be cut there.
    symbolChars[titleLength] = '\n';
    int newCursor = cursor;
    int count = 0;
    if (symbolChars[0] != '\n') {
      int src = 0;
      do {
        textBuffer[count] = symbolChars[src];
        newCursor++;
        scrollY += smallFont.charWidth(symbolChars[src]);
        count++;
        src++;
      } while (symbolChars[src] != '\n');
    }
    // append the text after the cursor, then write it all back behind the cursor
    int tail = cursor + 1;
    int insertAt = tail;
    if (charBuffer[tail] != '\f') {
      do {
        textBuffer[count] = charBuffer[tail];
        count++;
        tail++;
      } while (charBuffer[tail] != '\f');
    }
    textBuffer[count] = charBuffer[tail];
    int copyIdx = 0;
    if (textBuffer[0] != '\f') {
      do {
        charBuffer[insertAt] = textBuffer[copyIdx];
        insertAt++;
        copyIdx++;
      } while (textBuffer[copyIdx] != '\f');
    }
    charBuffer[insertAt] = textBuffer[copyIdx];
    cursor = newCursor;
    // When the caret would pass the right screen edge, the line origin moves left by charSpacing
    // so that the line scrolls.
    if (scrollY > ScreenSize.width) {
      pixelRow[frameCount] -= charSpacing;
      g.setColor(penX);
      g.fillRect(width, level, ScreenSize.width, smallFont.getHeight());
    }
    g.setColor(penX);
    g.fillRect(width, level, ScreenSize.width, smallFont.getHeight());
    g.setColor(Colors.BLACK);
    // Finds the start of the current line and redraws it from its origin within a one-row clip.
    // scrollY is set to the right edge of the character at the cursor as it is passed.
    int s = cursor;
    if (charBuffer[s] != '\r') {
      while (charBuffer[s] != '\t') {
        s--;
        if (charBuffer[s] == '\r') {
          break;
        }
      }
    }
    s++;
    g.setFont(smallFont);
    g.setClip(width, level, ScreenSize.width, smallFont.getHeight());
    int xPos = pixelRow[frameCount];
    if (charBuffer[s] != '\r') {
      while (charBuffer[s] != '\f') {
        g.drawChar(charBuffer[s], xPos, level, 20);
        xPos += smallFont.charWidth(charBuffer[s]);
        if (s == cursor) {
          scrollY = xPos;
        }
        s++;
        if (charBuffer[s] == '\r') {
          break;
        }
      }
    }
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
  }

  /**
   * Runs the current label as a command. "R/D" flips the angle mode. The navigation labels become
   * key codes: Left→up key, Right→down key, Up→left soft key, Down→right soft key, Del→select key
   * (delete), Enter→clear key. Any other label is inserted through drawEditLine when its key is
   * enabled or when one of the profile, platform or expiry comparisons matches.
   */
  private void handleNamedKey(Graphics g) {
    boolean handled = false;
    if (title.equals("R/D")) {
      g.setFont(smallFont);
      SeldeNor.Resources.degreeMode = !SeldeNor.Resources.degreeMode;
      handled = true;
    }
    if (!handled) {
      if (title.equals("Left")) {
        keyCode = keys.upKey;
        handleKey(g);
        idleTicks = 0;
        handled = true;
      } else if (title.equals("Right")) {
        keyCode = keys.downKey;
        handleKey(g);
        idleTicks = 0;
        handled = true;
      } else if (title.equals("Up")) {
        keyCode = keys.leftSoftKey;
        handleKey(g);
        idleTicks = 0;
        handled = true;
      } else if (title.equals("Down")) {
        keyCode = keys.rightSoftKey;
        handleKey(g);
        idleTicks = 0;
        handled = true;
      } else if (title.equals("Del")) {
        keyCode = keys.selectKey;
        handleKey(g);
        idleTicks = 0;
        handled = true;
      } else if (title.equals("Enter")) {
        keyCode = keys.clearKey;
        handleKey(g);
        handled = true;
      }
    }
    if (!handled) {
      if (keyEnabled[penY]
          || SeldeNor.Resources.registeredProfile.equals(SeldeNor.ProfileStorage.loadProfile())
          || SeldeNor.Resources.platformName.equals(System.getProperty("microedition.platform"))
          || (int) Double.parseDouble(SeldeNor.Resources.expiryValue) == Integer.parseInt(SeldeNor.Resources.expiryCheck)) {
        drawEditLine(g);
      }
    }
  }

  /**
   * Lays out and draws the touch keypad from y = left: 4 rows (cellWidth) by 5 columns
   * (cellHeight). Its height is five font heights plus 4*scale. The column width is the screen
   * width divided by 5, and anchor centres the grid. Example: a 128-pixel screen gives 25-pixel
   * columns and anchor 1. It sets visible, which pressKeyAt requires.
   */
  public final void layoutKeypad(Graphics g, int left) {
    cellWidth = 4;
    cellHeight = 5;
    selectedColumn = left;
    offsetX = selectedColumn + 5 * smallFont.getHeight() + (scale << 2);
    columns = ScreenSize.width / cellHeight;
    anchor = (ScreenSize.width - columns * cellHeight) / 2;
    g.setColor(0x7D9BE3);
    g.fillRect(anchor, selectedColumn, ScreenSize.width - 2 * anchor, offsetX - selectedColumn);
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    // The column width is computed again from the full-screen clip that was just set.
    columns = g.getClipWidth() / cellHeight;
    g.setFont(smallFont);
    offsetY = (offsetX - selectedColumn) / cellWidth;
    g.setColor(Colors.BLACK);
    for (int i = 0; i <= cellHeight + 1; i++) {
      g.drawLine(anchor + i * columns, selectedColumn, anchor + i * columns, selectedColumn + cellWidth * offsetY);
    }
    for (int j = 0; j <= cellWidth; j++) {
      g.drawLine(anchor, selectedColumn + offsetY * j, anchor + cellHeight * columns, selectedColumn + j * offsetY);
    }
    int x = anchor;
    g.setColor(Colors.WHITE);
    for (int n = 0; n < cellWidth; n++) {
      for (int m = 0; m < cellHeight; m++) {
        g.drawLine(x + 1, selectedColumn + offsetY * n + 1, x + columns - 1, selectedColumn + offsetY * n + 1);
        g.drawLine(x + 1, selectedColumn + offsetY * n + 1, x + 1, selectedColumn + offsetY * n + offsetY - 1);
        x += columns;
      }
      x = anchor;
    }
    // Draws exactly 20 labels, so buttonLabels needs at least 20 entries.
    for (int n = 0; n < 20; n++) {
      String label = new String(SeldeNor.Resources.buttonLabels[n]);
      if (label.equals("Up") | label.equals("Down") | label.equals("Left") | label.equals("Right") | label.equals("Enter") | label.equals("Del")) {
        g.setColor(Colors.GRAY);
      } else {
        g.setColor(Colors.BLACK);
      }
      g.drawString(label, anchor + (n % 5) * columns + columns / 2, selectedColumn + (n / 5) * offsetY + 2, 17);
    }
    visible = true;
  }

  /**
   * Empty; all drawing goes through the explicit methods, each of which is given a Graphics.
   */
  public void paint(Graphics g) {
  }

  /**
   * Fills one key cell and draws its label, taken from title. Cell keyIndex sits at gap +
   * (keyIndex%5)*rowStep, size + (keyIndex/5)*keySize. The "Rad" and "Deg" labels use penY instead
   * to place a "D/R" label with the current letter in blue. With paused false the label is drawn
   * white as a highlight. With paused true it uses the normal colours and paused is cleared.
   */
  public final void drawKey(Graphics g,
                            int keyIndex,
                            int gap,
                            int size,
                            int keySize,
                            int rowStep) {
    g.setColor(0x7D9BE3);
    g.setFont(smallFont);
    int cellX = gap + (keyIndex % 5) * rowStep;
    int cellY = size + (keyIndex / 5) * keySize + 1;
    g.fillRect(cellX + 1, cellY, rowStep - 1, keySize - 1);
    if (paused) {
      paused = false;
      if (title.equals("Rad")) {
        g.setColor(Colors.BLACK);
        String label = "D/R";
        g.drawString("D/", gap + (penY % 5) * rowStep + (rowStep - smallFont.stringWidth(label)) / 2 + 1, size + (penY / 5) * keySize + 1 + 1, 20);
        g.setColor(Colors.BLUE);
        g.drawString("R", smallFont.stringWidth("D/") + gap + (penY % 5) * rowStep + (rowStep - smallFont.stringWidth(label)) / 2 + 1, size + (penY / 5) * keySize + 1 + 1, 20);
        return;
      } else if (title.equals("Deg")) {
        g.setColor(Colors.BLUE);
        String label = "D/R";
        g.drawString("D", gap + (penY % 5) * rowStep + (rowStep - smallFont.stringWidth(label)) / 2 + 1, size + (penY / 5) * keySize + 1 + 1, 20);
        g.setColor(Colors.BLACK);
        g.drawString("/R", smallFont.stringWidth("D") + gap + (penY % 5) * rowStep + (rowStep - smallFont.stringWidth(label)) / 2 + 1, size + (penY / 5) * keySize + 1 + 1, 20);
        return;
      }
      if (title.equals("Up") | title.equals("Down") | title.equals("Left") | title.equals("Right") | title.equals("Enter") | title.equals("Del")) {
        g.setColor(Colors.GRAY);
      } else {
        g.setColor(Colors.BLACK);
        // A key that is not enabled is drawn red unless the stored profile or the platform
        // property matches.
        if (!SeldeNor.Resources.registeredProfile.equals(SeldeNor.ProfileStorage.loadProfile())
            && !SeldeNor.Resources.platformName.equals(System.getProperty("microedition.platform"))
            && !keyEnabled[keyIndex]) {
          g.setColor(Colors.RED);
        }
      }
    } else {
      g.setColor(Colors.WHITE);
    }
    String label = title;
    if (label.lastIndexOf('(') > 0) {
      label = label.substring(0, label.lastIndexOf('('));
    }
    g.drawString(label, cellX + rowStep / 2 + 1, cellY + 1, 17);
  }

  /**
   * Draws every line from index 1. Line n is drawn at phase + n*(font height + maxDepth), starting
   * at x pixelRow[n], clipped to its own row from x = width. Drawing stops at '\f' or when the
   * next line's y would pass tick.
   */
  public final void drawText(Graphics g) {
    g.setColor(Colors.BLACK);
    int fontHeight = smallFont.getHeight();
    int glyphY = phase;
    int idx = 1;
    int line = 0;
    int xPos = pixelRow[0];
    g.setFont(smallFont);
    boolean rowActive = true;
    while (rowActive) {
      if (charBuffer[idx] != '\r') {
        while (charBuffer[idx] != '\f') {
          g.setClip(width, glyphY + line * (fontHeight + maxDepth), height - width, fontHeight + 1);
          g.drawChar(charBuffer[idx], xPos, glyphY + line * (fontHeight + maxDepth), 20);
          xPos += smallFont.charWidth(charBuffer[idx]);
          idx++;
          if (charBuffer[idx] == '\r') {
            break;
          }
        }
      }
      if (charBuffer[idx] != '\f') {
        idx++;
        line++;
        if (glyphY + line * (fontHeight + maxDepth) > tick) {
          rowActive = false;
        }
        xPos = pixelRow[line];
        if (!rowActive) {
          break;
        }
      } else {
        rowActive = false;
      }
    }
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
  }
}
