package unnamed;

import SeldeNor.MathsCanvas;
import SeldeNor.Resources;
import SeldeNor.TextInputMIDlet;
import SeldeNor.TextPageCanvas;
import SeldeNor.TextRenderer;
import SeldeNor.ProfileStorage;

import javax.microedition.lcdui.Graphics;

/**
 * Editor screen: a text area with a caret above a grid of keys,
 * driven by key codes and touches.
 * Text lines in charBuffer end with '\r', the buffer ends with '\f'.
 */
public class EditorScreen extends TextEditor2 {

	public boolean enabled;

	/** Key code being processed. */
	public int keyCode;

	/** Last touch X coordinate. */
	public int touchX;

	/** Last touch Y coordinate. */
	public int touchY;

	public boolean ready3;

	public boolean dirty3;

	/** Set when a key cell is redrawn after a press. */
	public boolean repaintPending;

	/** True while the arrow keys move the selection across the key grid. */
	private boolean scrolled = false;

	/** Number of characters before the caret on the current line. */
	private int lineWidth;

	/** Set when a row of the list panel was chosen. */
	public boolean pendingAction = false;

	/** While true, key input is ignored until the close label is touched. */
	public boolean dialogOpen = false;

	/** Key code table of the device. */
	public DeviceProfile keys = MathsCanvas.keys;

	public boolean inverted = false;

	public int scrollPos;

	/** When true, touching the grid only moves the key cursor. */
	public boolean locked = false;

	/** Top of the key grid, top and bottom of the key area, and the number of grid rows. */
	public int gridTop, keyAreaTop, keyAreaBottom, rowCount;

	/** Line of the caret, counted from 1 (the free-text editor's wrap table is indexed by it). */
	public int lineNumber;

	public EditorScreen() {
		this.penX = Colors.YELLOW;
	}

	/* ========= private drawing (key grid) ========= */

	public final void drawScreen(Graphics g) {
		g.setColor(0x7d9be3);
		if (title.equals("R/D")) {
			if (Resources.degreeMode) {
				title = Resources.degreeLabel;
			} else {
				title = Resources.radianLabel;
			}
		}
		drawKeyCell(g, this.penY, 0, this.gridTop, this.cellHeight, this.cellWidth);
		drawCursorLines(g, 0, this.gridTop, this.cellHeight, this.cellWidth);
		g.setFont(EditorScreen.smallFont);
	}

	/**
	 * Returns the text of a line (counted from 1) without its spaces.
	 */
	public final String getLineText(int lineIndex) {
		/* start at index 1; skip the lines before the requested one */
		int pos = 1;
		if (1 < lineIndex) {
			int skipped = 1;
			do {
				// Lines end with '\r'; this skips lineIndex - 1 of them. A lineIndex beyond the
				// last line runs off the buffer, because the skip loop never checks for '\f'.
				while (charBuffer[pos] != 0x0d) {
					pos++;
				}
				pos++;
			} while (++skipped < lineIndex);
		}

		/* collect the characters up to '\r' or '\f', skipping spaces */
		String line = "";
		// An empty line, where '\r' comes right at pos, returns "". So does an empty buffer ('\f'
		// at pos), because the loop condition fails at once.
		if (charBuffer[pos] != 0x0d) {
			while (charBuffer[pos] != 0x0c) {
				// Spaces are dropped, so "1 + 2" comes back as "1+2".
				if (charBuffer[pos] != 0x20) {
					line = line + charBuffer[pos];
				}
				pos++;
				if (charBuffer[pos] == 0x0d) {
					break;
				}
			}
		}
		return line;
	}

	/**
	 * Draws the border of the key cell idx in the given color.
	 */
	private void drawCell(Graphics g, int idx, int color) {
		int cellX = this.marginX + (idx % 5) * this.cellWidth;
		int cellY = this.gridTop + (idx / 5) * this.cellHeight;

		g.setColor(color);
		g.drawRect(cellX, cellY, this.cellWidth, this.cellHeight);

		if (color == Colors.BLUE) {
			g.drawLine(cellX + 1, cellY, cellX + 1, cellY + this.cellHeight);
			g.drawLine(cellX + 1, cellY + 1, cellX + this.cellWidth - 1, cellY + 1);
		} else {
			g.setColor(Colors.WHITE);
			g.drawLine(cellX + 1, cellY, cellX + 1, cellY + this.cellHeight);
			g.drawLine(cellX + 1, cellY + 1, cellX + this.cellWidth - 1, cellY + 1);
		}
	}

	/**
	 * Leaves grid selection mode, keeping the selected key as cursor.
	 */
	public final void restoreCursor() {
		if (this.scrolled) {
			this.scrolled = false;
			this.penY = this.index;
		}
	}

	/* ========= key handling ========= */

	/**
	 * Processes the key code in keyCode: digits and operators are typed,
	 * the other codes move the caret or the grid selection, delete, confirm
	 * or open and close the list panel.
	 */
	public void handleKeyPress(Graphics g) {
		int code = this.keyCode;

		if (code > 0) {
			if (this.dialogOpen)
				return;

			// On these platforms the letter key codes 'a'..'y' are turned into the device's own
			// codes before anything else checks them. The check happens before the char cast, so
			// mapped codes can then reach the digit and operator branches.
			if ((code >= 'a' && code <= 'y')
					&& (this.keys.platform.equals("motorola") || this.keys.platform.equals("nokia")
							|| this.keys.platform.equals("samsung"))) {
				this.keyCode = this.keys.mapKey(this.keyCode);
				code = this.keyCode;
			}

			char ch = (char) code;
			// The digit branch returns early, so digits never reach the operator check below.
			if (ch >= '0' && ch <= '9') {
				appendDigit(g, ch);
				return;
			}

			if (code == this.keys.hashKey || code == this.keys.starKey) {
				char c = (code == this.keys.hashKey) ? Resources.hashChar : Resources.starChar;
				appendChar(g, c);
				return;
			}

			// 0x2b, 0x2d and 0x2e are '+', '-' and '.'. Any other positive code is ignored.
			if (code == 0x2b || code == 0x2d || code == 0x2e) {
				appendChar(g, ch);
			}
		} else if (code < 0) {
			// The soft keys have a double role. With the list panel shown they scroll it; in grid
			// selection mode they move a whole row (5 cells); otherwise they move the caret one
			// text line.
			if (code == this.keys.rightSoftKey) {
				if (this.dialogOpen)
					return;
				if (ListPanel.enabled) {
					ListPanel.scrollDown(g);
					return;
				}
				if (this.scrolled) {
					// This keeps index + 5 inside keyLabels. Example: with 20 labels and index 16,
					// 21 > 19, so nothing moves.
					if (this.index + 5 > this.options.length - 1)
						return;
					drawCell(g, this.index, Colors.BLACK);
					this.index += 5;
					drawCell(g, this.index, Colors.BLUE);
					return;
				}
				// The caret row is the last text row when the next row would overlap the grid top,
				// so a further "down" enters the grid instead.
				if (this.level + 2 * EditorScreen.smallFont.getHeight() > this.gridTop) {
					/* caret is on the last line: move into the key grid */
					if (!Resources.scrollEnabled)
						return;

					this.scrolled = true;
					if (this.skipRender)
						drawCursor(g);

					// running stays true while the grid holds the selection. The top-row exit and
					// the "Enter" handling set it back to false.
					this.running = true;
					this.index = 0;
					drawCell(g, 0, Colors.BLUE);
					return;
				}

				/* move the caret to the next line */
				this.lineWidth = measureLineLength(this.cursor);
				this.keyCodes[this.frameCount] = this.lineWidth;
				if (this.skipRender)
					drawCursor(g);
				boolean stepped;
				// If the caret sits on a line's '\r', step past it first. If no next line exists,
				// that step is undone below.
				if (this.charBuffer[this.cursor] == 0x0d) {
					this.cursor++;
					stepped = true;
				} else {
					stepped = false;
				}
				int end = this.cursor;
				if (this.charBuffer[end] != 0x0c) {
					while (this.charBuffer[end] != 0x0d) {
						end++;
						if (this.charBuffer[end] == 0x0c)
							break;
					}
				}
				// '\f' was reached before any further '\r', so the caret is already on the last
				// line and stays put.
				if (this.charBuffer[end] == 0x0c) {
					/* there is no next line */
					if (stepped)
						this.cursor--;
					return;
				}
				this.cursor = end;
				this.cursor++;
				this.level += EditorScreen.smallFont.getHeight() + this.maxDepth;
				this.frameCount++;
				// x starts at the line's horizontal scroll origin. Adding the widths of the
				// characters before the caret gives its pixel column.
				int x = this.pixelRow[this.frameCount];
				// The caret goes to the stored column of the target line: its start plus
				// rowOffsets.
				this.cursor = findLineStart(this.frameCount) + this.keyCodes[this.frameCount];
				// The caret went below the text area. penY is pulled back one row, so the caret
				// stays on the last visible row.
				if (this.level > this.tick) {
					drawLinesPlaceholder(g);
					this.level -= EditorScreen.smallFont.getHeight() + this.maxDepth;
				}
				int pos = this.cursor;
				if (this.charBuffer[pos] != 0x0d) {
					// Scanning backward stops at '\t' (buffer start) or '\r' (previous line end).
					// The widths of every character passed are summed.
					while (this.charBuffer[pos] != 0x09) {
						x += EditorScreen.smallFont.charWidth(this.charBuffer[pos]);
						pos--;
						if (this.charBuffer[pos] == 0x0d)
							break;
					}
				}
				this.scrollY = x;
				return;
			}

			// The up key moves left within the text or one cell back in the grid. Lines 269 and
			// 284 swap the roles: up/down move left/right.
			if (code == this.keys.upKey) {
				if (this.dialogOpen || ListPanel.enabled)
					return;
				if (this.scrolled) {
					// Moving left stops at cell 0. There is no wrap.
					if (this.index - 1 >= 0) {
						drawCell(g, this.index, Colors.BLACK);
						this.index--;
						drawCell(g, this.index, Colors.BLUE);
					}
					return;
				}
				moveLeft(g);
				return;
			}

			if (code == this.keys.downKey) {
				if (this.dialogOpen || ListPanel.enabled)
					return;
				if (this.scrolled) {
					if (this.index + 1 > this.options.length - 1)
						return;
					drawCell(g, this.index, Colors.BLACK);
					this.index++;
					drawCell(g, this.index, Colors.BLUE);
					return;
				}
				moveRight(g);
				return;
			}

			if (code == this.keys.leftSoftKey) {
				if (this.dialogOpen)
					return;
				if (ListPanel.enabled) {
					ListPanel.scrollUp(g);
					return;
				}
				if (this.scrolled) {
					// Cells 0..4 form the top row. Moving "up" from there leaves the grid rather
					// than going to a negative index.
					if ((this.index >= 0) & (this.index <= 4)) {
						/* top row: leave the key grid */
						drawCell(g, this.index, Colors.BLACK);
						this.running = false;
						this.scrolled = false;
					} else {
						drawCell(g, this.index, Colors.BLACK);
						this.index -= 5;
						drawCell(g, this.index, Colors.BLUE);
					}
					return;
				}

				/* move the caret to the previous line */
				this.lineWidth = measureLineLength(this.cursor);
				this.keyCodes[this.frameCount] = this.lineWidth;
				if (this.skipRender)
					drawCursor(g);
				int pos = this.cursor;
				// The search goes back to the '\r' that ends the previous line. If '\t' is met
				// first, there is no previous line.
				if (this.charBuffer[pos] != 0x09) {
					while (this.charBuffer[pos] != 0x0d) {
						pos--;
						if (this.charBuffer[pos] == 0x09)
							break;
					}
				}
				this.cursor = pos;
				// This is the first line: the caret goes to its start. The row is repainted only
				// when it was scrolled sideways.
				if (this.charBuffer[this.cursor] == 0x09) {
					/* already on the first line: go to its start */
					this.scrollY = this.width;
					if (this.pixelRow[this.frameCount] != this.width) {
						this.pixelRow[this.frameCount] = this.width;
						g.setColor(this.penX);
						g.fillRect(this.width, this.level, ScreenSize.width, EditorScreen.smallFont.getHeight());
						g.setColor(Colors.BLACK);
						int x = this.pixelRow[this.frameCount];
						g.setClip(this.width, this.level, ScreenSize.width, EditorScreen.smallFont.getHeight());
						if (this.charBuffer[1] != 0x0c) {
							int charPos = 1;
							while (this.charBuffer[charPos] != 0x0d) {
								g.drawChar(this.charBuffer[charPos], x, this.level, 4 | 16);
								x += EditorScreen.smallFont.charWidth(this.charBuffer[charPos]);
								charPos++;
								if (this.charBuffer[charPos] == 0x0c)
									break;
							}
						}
						this.scrollY = this.pixelRow[this.frameCount];
						// textPos 0 is the position just before the first character.
						this.cursor = 0;
					}
					return;
				}
				this.level -= EditorScreen.smallFont.getHeight() + this.maxDepth;
				// The caret went above the text area. It is clamped to the top row.
				if (this.level < this.phase) {
					scrollUpPlaceholder(g);
					this.level = this.phase;
				}
				this.frameCount--;
				int x = this.pixelRow[this.frameCount];
				this.cursor = findLineStart(this.frameCount) + this.keyCodes[this.frameCount];
				int scanPos = this.cursor;
				if (this.charBuffer[scanPos] != 0x0d) {
					while (this.charBuffer[scanPos] != 0x09) {
						x += EditorScreen.smallFont.charWidth(this.charBuffer[scanPos]);
						scanPos--;
						if (this.charBuffer[scanPos] == 0x0d)
							break;
					}
				}
				this.scrollY = x;
				return;
			}

			// clearKey acts as "Enter". It chooses the list row or presses the grid key that is
			// selected.
			if (code == this.keys.clearKey) {
				if (this.dialogOpen)
					return;
				if (ListPanel.enabled) {
					this.pendingAction = true;
					return;
				}
				if (this.scrolled) {
					/* press the key selected in the grid */
					drawCell(g, this.index, Colors.BLACK);
					// This must happen before updateCurrentText, which reads keyText from cursor.
					this.penY = this.index;
					this.active = true;
					updateCurrentText();
					if (this.skipRender)
						drawCursor(g);
					this.scrolled = false;
					this.running = false;
					moveToKeyText(g);
					// "R/D" was just toggled by moveToKeyText, so the cell is repainted to show
					// the new mode.
					if (this.title.equals("R/D")) {
						drawToggleKey(g, this.penY);
					}
				}
				return;
			}

			// selectKey is the delete key. It does nothing while the grid selection is active.
			if (code == this.keys.selectKey) {
				if (this.dialogOpen)
					return;
				if (this.scrolled)
					return;
				backspace(g);
				return;
			}

			// The menu key closes the dialog or the list panel if one is open; otherwise it acts
			// as delete through selectKey. Reentry is bounded because selectKey does not call back
			// into menuKey.
			if (code == this.keys.menuKey) {
				if (this.dialogOpen) {
					restoreCursor();
					this.dialogOpen = false;
					redraw(g);
					return;
				}
				if (ListPanel.enabled) {
					restoreCursor();
					ListPanel.enabled = false;
					redraw(g);
					return;
				}
				this.keyCode = this.keys.selectKey;
				handleKeyPress(g);
				return;
			}

			if (code == this.keys.backKey) {
				if (this.dialogOpen || ListPanel.enabled)
					return;
				// The list panel opens. Its page, scroll and selection state are reset after
				// drawList so the first row is highlighted.
				this.running = true;
				g.setFont(EditorScreen.smallFont);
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
	 * Tests whether the current touch Y lies within the key area.
	 */
	boolean isTouchInside() {
		// The bottom bound includes one font height, which is the label line below keyAreaBottom.
		if (this.touchY >= keyAreaTop && this.touchY <= keyAreaBottom + EditorScreen.smallFont.getHeight()) {
			return true;
		}
		return false;
	}

	/**
	 * Finds the grid cell under the touch point (rows and columns 1..15),
	 * makes it the cursor and presses that key.
	 */
	final void selectCell(Graphics g, int x, int y, int cellH, int cellW) {
		int col = 0;
		int row = 0;
		boolean rowSearching = true;

		// The loops find the first row and column whose far edge is beyond the touch, giving
		// 1-based row and col. With no match, row stays 0 and cursor goes negative.
		for (int r = 1; rowSearching & (r <= 15); r++) {
			if (this.touchY < y + cellH * r) {
				row = r;
				boolean colSearching = true;
				for (col = 1; colSearching & (col <= 15); col++) {
					if (this.touchX <= x + cellW * col) {
						colSearching = false;
					}
				}
				/* step back to the matching column */
				col--;
				rowSearching = false;
			}
		}

		// The leftover pixels below the last grid row count as that row; the symbol grid has 6.
		int rows = this.locked ? 6 : this.rowCount;
		if (row > rows)
			row = rows;

		// This is the 5-column layout. Example: row 2, col 3 gives cursor (1*5)+2 = 7.
		this.penY = (row - 1) * 5 + col - 1;

		// In locked mode the touch only moves the key cursor. No key is pressed.
		if (this.locked)
			return;

		updateCurrentText();

		if (this.active) {
			beginRedraw(g);
			g.setFont(smallFont);
			moveToKeyText(g);
			return;
		}

		beginRedraw(g);
		g.setFont(smallFont);

		// These cells type a key, except cells 2, 6, 7 and 8, which are navigation shortcuts.
		// Cells 4 and 9 are delete and enter; any other cell does nothing.
		if ((this.penY >= 0 && this.penY <= 3) || (this.penY >= 5 && this.penY <= 8)
				|| (this.penY >= 10 && this.penY <= 19)) {
			if (this.penY == 2) {
				this.keyCode = this.keys.leftSoftKey;
				handleKeyPress(g);
				// idleTicks is reset after navigation so that an idle timer does not fire right
				// after the touch.
				this.idleTicks = 0;
				return;
			}
			if (this.penY == 7) {
				this.keyCode = this.keys.rightSoftKey;
				handleKeyPress(g);
				this.idleTicks = 0;
				return;
			}
			if (this.penY == 6) {
				this.keyCode = this.keys.upKey;
				handleKeyPress(g);
				this.idleTicks = 0;
				return;
			}
			if (this.penY == 8) {
				this.keyCode = this.keys.downKey;
				handleKeyPress(g);
				this.idleTicks = 0;
				return;
			}
			// Only the first character of the label is typed.
			this.keyChar = this.title.charAt(0);
			if (this.skipRender)
				drawCursor(g);

			this.ready = true;
			paintText(g);
			drawCursor(g);
			this.running = false;
			return;
		}

		if (this.penY == 4) {
			this.keyCode = this.keys.selectKey;
			handleKeyPress(g);
			this.idleTicks = 0;
			return;
		}
		if (this.penY == 9) {
			this.keyCode = this.keys.clearKey;
			// drawCursor runs before handleKeyPress here, unlike the other shortcut branches.
			drawCursor(g);
			handleKeyPress(g);
		}
	}

	/**
	 * Marks a pending repaint and draws the pressed key cell.
	 */
	private void beginRedraw(Graphics g) {
		this.repaintPending = true;
		drawCursor2(g);
	}

	/**
	 * Redraws the key cell under the cursor in its pressed colors.
	 */
	void drawCursor2(Graphics g) {
		this.paused = false;
		// highlighted is false on return when nothing is visible, so drawKeyCell later draws
		// white.
		if (!this.visible)
			return;

		g.setColor(0x3333cc);

		if (this.active) {
			drawKeyCell(g, this.penY, 0, this.gridTop, this.cellHeight, this.cellWidth);
		} else {
			// The last non-active key and label are remembered for later redraws.
			this.pressCount = this.penY;
			this.message = this.title;
			drawKeyCell(g, this.penY, this.marginX, this.selectedColumn, this.offsetY, this.columns);
		}

		this.paused = true;
	}

	/**
	 * Sets keyText to the label of the key under the cursor.
	 * If active: uses keyLabels[cursor]; else uses Resources.buttonLabels[cursor].
	 */
	private boolean updateCurrentText() {
		if (this.active) {
			// When active, the label comes from keyLabels; otherwise from Resources.buttonLabels. The
			// cursor must be a valid index into the array in use.
			this.title = new String(this.options[this.penY]);
		} else {
			this.title = new String(Resources.buttonLabels[this.penY]);
		}
		return true;
	}

	/**
	 * Handles a touch while the list panel is shown: a touch on the close
	 * label at the bottom right closes it, a touch on a row chooses it.
	 * Returns false when the list panel is not shown.
	 */
	public boolean handleDialogTouch(Graphics g) {
		if (ListPanel.enabled) {
			// The close label sits at the bottom right, as wide as the current left label text.
			if ((this.touchY >= ScreenSize.height - EditorScreen.smallFont.getHeight())
					& (this.touchX >= ScreenSize.width
							- EditorScreen.smallFont.stringWidth(Resources.backLabel[MathsCanvas.selectedIndex]))) {
				ListPanel.enabled = false;
				restoreCursor();
				redraw(g);
				return true;
			}

			// A touch outside the list rows is consumed and does nothing.
			if (!ListPanel.hitRow(this.touchY)) {
				return true;
			}

			this.pendingAction = true;
			return true;
		}

		return false;
	}

	/**
	 * Handles a touch at (touchX, touchY).
	 *
	 * 1. While dialogOpen, only the close label at the bottom right reacts.
	 * 2. Else the list panel gets the touch if it is shown.
	 * 3. Else a touch on the text area moves the caret.
	 * 4. Else a touch on the key grid presses a key; the label at the bottom
	 *    left opens the list panel.
	 */
	public void pointerPressed(Graphics g) {
		// While a dialog is open, every other touch is swallowed.
		if (this.dialogOpen) {
			if ((this.touchY >= ScreenSize.height - EditorScreen.smallFont.getHeight())
					& (this.touchX >= ScreenSize.width
							- EditorScreen.smallFont.stringWidth(Resources.backLabel[MathsCanvas.selectedIndex]))) {
				this.dialogOpen = false;
				restoreCursor();
				redraw(g);
			}
			return;
		}

		if (handleDialogTouch(g))
			return;

		boolean inTextArea = false;
		if (this.touchY > this.phase && this.touchY < this.tick) {
			if (this.touchX >= this.width) {
				if (this.scrolled) {
					this.scrolled = false;
					this.penY = this.index;
					drawCell(g, this.index, Colors.BLACK);
				}

				this.lineWidth = measureLineLength(this.cursor);
				this.keyCodes[this.frameCount] = this.lineWidth;
				if (this.skipRender)
					drawCursor(g);
				// This check always holds after the outer check, which is stricter.
				if (this.touchY >= this.phase && this.touchY < this.tick) {
					/* snap the touch to the top of its text row */
					this.bestScore = this.level;
					// scrollBaseY steps from the caret row toward the touch in row steps (font
					// height + lineSpacing). It ends on the top of the touched row.
					if (this.touchY < this.level) {
						if (this.bestScore > this.touchY) {
							do {
								this.bestScore -= EditorScreen.smallFont.getHeight() + this.maxDepth;
							} while (this.bestScore > this.touchY);
						}
						// After stepping above the touch, this moves one row back down.
						if (this.touchY < this.bestScore) {
							this.bestScore += EditorScreen.smallFont.getHeight() + this.maxDepth;
						}
						scrollToRow(g, this.cursor, this.level);
					} else if (this.touchY > this.level) {
						if (this.bestScore < this.touchY) {
							do {
								this.bestScore += EditorScreen.smallFont.getHeight() + this.maxDepth;
							} while (this.bestScore < this.touchY);
						}
						// After stepping past the touch, this moves back so scrollBaseY is not
						// below it.
						if (this.touchY < this.bestScore) {
							this.bestScore -= EditorScreen.smallFont.getHeight() + this.maxDepth;
						}
						scrollToRow(g, this.cursor, this.level);
					} else if (this.touchY == this.level) {
						scrollToRow(g, this.cursor, this.level);
					}
				}
				// A touch in the label column (touchX < labelWidth) still counts as inTextArea and
				// is dropped.
				this.running = false;
			}
			inTextArea = true;
		}

		if (inTextArea)
			return;

		boolean inGrid = false;
		if (this.visible && isTouchInside()) {
			// The grid is shown inside the margins. The bottom-left label opens the list panel
			// like the back key.
			if (this.touchY >= this.gridTop && this.touchY <= this.keyAreaBottom && this.touchX > this.marginX
					&& this.touchX < ScreenSize.width - this.marginX) {
				selectCell(g, this.marginX, this.gridTop, this.cellHeight, this.cellWidth);
			} else {
				if ((this.touchY >= ScreenSize.height - EditorScreen.smallFont.getHeight())
						& (this.touchX <= EditorScreen.smallFont.stringWidth(Resources.optionsLabel[MathsCanvas.selectedIndex]))) {
					this.keyCode = this.keys.backKey;
					handleKeyPress(g);
				}
			}
			inGrid = true;
		}

		if (inGrid)
			return;

		// A touch below the grid area that missed the cases above is passed to selectCell with no
		// margin.
		if (this.touchY >= this.gridTop) {
			selectCell(g, 0, this.gridTop, this.cellHeight, this.cellWidth);
		}
	}

	/**
	 * Clears MathsCanvas.dirtyFlag.
	 */
	public static void resetPending() {
		MathsCanvas.dirtyFlag = false;
	}

	/**
	 * Moves the caret to the character under the touch on the text row at
	 * scrollBaseY. Walks back from startPos to the first line shown, then
	 * forward row by row.
	 */
	private void scrollToRow(Graphics g, int startPos, int targetY) {
		int lineNum = this.frameCount;
		g.setFont(EditorScreen.smallFont);
		g.setColor(Colors.BLACK);

		/* walk back to the start of the topmost visible line */
		int pos;
		backward: while (true) {
			// When the caret row is above the text area, the walk starts at the caret.
			if (targetY < this.phase) {
				pos = startPos;
				break;
			}
			pos = startPos;
			// Whole lines are walked back one row at a time until '\t' or until targetY passes
			// topEdge. startPos = pos - 1 skips the '\r' so the next pass starts on the previous
			// line.
			while (charBuffer[pos] != 0x09) {
				if (charBuffer[pos] != 0x0d) {
					while (charBuffer[pos] != 0x09) {
						pos--;
						if (charBuffer[pos] == 0x0d)
							break;
					}
				}
				targetY -= EditorScreen.smallFont.getHeight() + this.maxDepth;
				if (charBuffer[pos] != 0x09) {
					startPos = pos - 1;
					continue backward;
				}
				if (targetY < this.phase) {
					break;
				}
			}
			break;
		}

		// At '\t' the first character is at pos + 1. At a '\r', pos + 2 is used.
		if (charBuffer[pos] == 0x09) {
			pos++;
		} else {
			pos++;
			pos++;
		}

		/* line index of the topmost visible row */
		int savedY = this.level;
		// lineNum counts back by one for each row between the caret and topEdge. It is the line
		// index of the first visible row.
		if (savedY > this.phase) {
			do {
				savedY -= EditorScreen.smallFont.getHeight() + this.maxDepth;
				lineNum--;
			} while (savedY > this.phase);
		}
		int row = lineNum;

		/* walk forward row by row until the touched row */
		int y = this.phase;
		forward: while (true) {
			int rowY = y;
			rows: while (rowY <= this.tick) {
				while (charBuffer[pos] != 0x0c) {
					int xPos = this.pixelRow[row];
					touchedRow: {
						// Only the row whose top equals scrollBaseY is searched. This relies on
						// scrollBaseY being aligned to row steps from topEdge.
						if (rowY == this.bestScore) {
							if (charBuffer[pos] == 0x0d) {
								/* empty line */
								setCursorState(pos - 1, this.width, row);
								return;
							}
							if (charBuffer[pos] != 0x0d) {
								int scanPos = pos;
								while (charBuffer[scanPos] != 0x0c) {
									xPos += EditorScreen.smallFont.charWidth(charBuffer[scanPos]);
									pos = scanPos + 1;
									if (charBuffer[pos] != 0x0d && charBuffer[pos] != 0x0c) {
										// The caret goes before a character when the touch is left
										// of that character's midpoint.
										if (xPos + EditorScreen.smallFont.charWidth(charBuffer[pos]) / 2 >= this.touchX) {
											int caretX;
											// A touch left of the first character's midpoint puts
											// the caret at the line start, provided that stays
											// right of labelWidth.
											if (this.width + EditorScreen.smallFont.charWidth(charBuffer[scanPos]) / 2 > this.touchX) {
												if (xPos - EditorScreen.smallFont.charWidth(charBuffer[scanPos]) >= this.width) {
													caretX = xPos - EditorScreen.smallFont.charWidth(charBuffer[scanPos]);
													scanPos--;
												} else {
													caretX = xPos;
												}
											} else {
												caretX = xPos;
											}
											setCursorState(scanPos, caretX, row);
											return;
										}
										if (charBuffer[pos] != 0x0d) {
											scanPos = pos;
											continue;
										}
										break touchedRow;
									}
									/* touch is past the end of the line */
									setCursorState(scanPos, xPos, row);
									return;
								}
								pos = scanPos;
							}
						}
					}

					/* skip the rest of this line */
					if (charBuffer[pos] != 0x0d) {
						while (charBuffer[pos] != 0x0c) {
							pos++;
							if (charBuffer[pos] == 0x0d)
								break;
						}
					}
					if (charBuffer[pos] != 0x0c) {
						pos++;
						y = rowY + (EditorScreen.smallFont.getHeight() + this.maxDepth);
						row++;
						if (charBuffer[pos] == 0x0c) {
							// The buffer ends right after this '\r'. A touch on the empty last row
							// puts the caret there.
							if (y == this.bestScore) {
								setCursorState(pos - 1, this.width, row);
								return;
							}
							continue forward;
						}
						rowY = y;
						continue rows;
					}
					// The touched row is below the area, so the caret stays where it was.
					if (rowY > this.tick) {
						return;
					}
				}
				break;
			}
			return;
		}
	}

	/**
	 * Sets the caret position within the text buffer.
	 */
	private void setCursorState(int pos, int penX, int lineIndex) {
		this.frameCount = lineIndex;
		this.scrollY = penX;
		this.cursor = pos;
		// penY always comes from scrollBaseY, which scrollToRow's callers must set first.
		this.level = this.bestScore;
	}

	/**
	 * Lays out the text area (with the widest line label left of it) and
	 * a 5-column key grid with param2 rows below it, then draws the screen.
	 */
	public void initLayout(Graphics g, int param1, int param2) {
		this.rowCount = param2;
		// 5 columns is hard-coded; drawCell, drawKeyCell and selectCell use % 5 and / 5 too.
		this.columns = 5;
		this.cellWidth = ScreenSize.width / 5;
		this.phase = 0;

		g.setFont(EditorScreen.smallFont);

		/* widest line label */
		g.setFont(EditorScreen.smallFont);
		// lines must not be empty. lines[0] is read before the loop.
		int maxLabelW = EditorScreen.smallFont.stringWidth(this.entries[0]);
		int startRow = 0;

		while (startRow < this.entries.length) {
			if (maxLabelW < EditorScreen.smallFont.stringWidth(this.entries[startRow])) {
				maxLabelW = EditorScreen.smallFont.stringWidth(this.entries[startRow]);
			}
			startRow++;
		}

		this.width = maxLabelW;
		// This is the height of lines.length rows with gaps between them. Example: 4 rows, font
		// 12, spacing 2 gives 4*12 + 3*2 = 54.
		this.tick = this.phase + this.entries.length * EditorScreen.smallFont.getHeight()
				+ (this.entries.length - 1) * this.maxDepth;

		this.scrollY = this.width;
		this.level = this.phase;
		this.height = ScreenSize.width;
		this.cursor = 0;

		int row = 0;

		while (row < this.entries.length) {
			// Every row starts unscrolled, at labelWidth, with the caret column at 0.
			this.pixelRow[row] = this.width;
			this.keyCodes[row] = 0;
			row++;
		}

		this.frameCount = 0;
		this.gridTop = this.tick;
		this.keyAreaBottom = ScreenSize.height - EditorScreen.smallFont.getHeight();
		this.marginY = 1;
		// cursor is overwritten by marginY (1) in redraw.
		this.penY = 1;
		this.visible = true;
		this.marginX = 0;

		redraw(g);
	}

	/**
	 * Draws the whole screen: text rows, text, key grid and the label at
	 * the bottom.
	 */
	public final void redraw(Graphics g) {
		/* Clear screen */
		g.setFont(EditorScreen.smallFont);
		g.setColor(0x7d9be3);
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

		g.setColor(this.penX);
		for (int startRow = 0; startRow < this.entries.length; startRow++) {
			g.fillRect(this.width, this.phase + startRow * EditorScreen.smallFont.getHeight()
					+ startRow * this.maxDepth, ScreenSize.width, EditorScreen.smallFont.getHeight());
		}

		/* text, line by line from index 1 of the buffer */
		g.setColor(Colors.BLACK);
		int xPos = this.pixelRow[0];
		g.setFont(EditorScreen.smallFont);
		boolean inText = true;
		int rowIdx = 0;
		// The text starts at index 1. charBuffer[0] is the start marker that the backward scans
		// stop at.
		int charPos = 1;
		int row = 0;

		while (inText) {
			if (this.charBuffer[charPos] != 0x0d) {
				while (this.charBuffer[charPos] != 0x0c) {
					g.setClip(this.width,
							this.phase + rowIdx * (EditorScreen.smallFont.getHeight() + this.maxDepth),
							this.height - this.width, EditorScreen.smallFont.getHeight() + 1);
					g.drawChar(this.charBuffer[charPos], xPos,
							this.phase + rowIdx * (EditorScreen.smallFont.getHeight() + this.maxDepth), 4 | 16);
					xPos += EditorScreen.smallFont.charWidth(this.charBuffer[charPos]);
					charPos++;
					if (this.charBuffer[charPos] == 0x0d)
						break;
				}
			}
			if (this.charBuffer[charPos] == 0x0c)
				break;

			/* step to next line */
			charPos++;
			rowIdx++;
			// Drawing stops once the next row would start below bottomEdge. Longer text is not
			// drawn.
			if (this.phase + rowIdx * (EditorScreen.smallFont.getHeight() + this.maxDepth) > this.tick) {
				inText = false;
			}
			row++;
			xPos = this.pixelRow[row];
		}

		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		drawLines(g);

		/* key grid */
		g.setFont(EditorScreen.largeFont);
		// rowCount must be positive. Integer division leaves (keyAreaBottom - gridTop) % rowCount
		// pixels unused.
		this.cellHeight = (this.keyAreaBottom - this.gridTop) / this.rowCount;
		this.penY = this.marginY;
		g.setFont(EditorScreen.smallFont);
		drawGrid(g);

		TextRenderer.drawHeaderText(g, Resources.optionsLabel[MathsCanvas.selectedIndex], "",
				ScreenSize.height - EditorScreen.smallFont.getHeight());

		this.running = false;
	}

	/* ---- private drawing helpers ---- */

	/**
	 * Draws the full key grid (grid lines, key labels and cell highlights).
	 */
	private void drawGrid(Graphics g) {
		g.setFont(EditorScreen.largeFont);

		/* vertical lines */
		int black = Colors.BLACK;
		g.setColor(black);
		for (int col = 0; col <= this.columns; col++) {
			int x = this.marginX + col * this.cellWidth;
			g.drawLine(x, this.gridTop, x, this.gridTop + this.rowCount * this.cellHeight);
		}

		/* horizontal lines */
		for (int row = 0; row <= this.rowCount; row++) {
			g.drawLine(this.marginX, this.gridTop + this.cellHeight * row, this.marginX + this.columns * this.cellWidth,
					this.gridTop + row * this.cellHeight);
		}

		/* key labels; keys not enabled stay red */
		int red = Colors.RED;
		g.setColor(red);
		if (0 < this.options.length) {
			int gray = Colors.GRAY;
			int keyIdx = 0;
			do {
				g.setColor(red);
				String keyLabel = new String(this.options[keyIdx]);

				// Settings are reloaded for every key label, in the draw loop.
				SeldeNor.FunctionTable.initSystemProps();
				boolean keyEnabled;
				// A key is black or gray only when keyEnabled. Otherwise it stays red.
				if (!Resources.registeredProfile.equals(Resources.platformInfo)
						&& !Resources.platformName.equals(Resources.platformProp)
						&& (int) Double.parseDouble(Resources.expiryValue) != Integer.parseInt(Resources.expiryCheck)) {
					keyEnabled = this.flags[keyIdx];
				} else {
					keyEnabled = (int) Double.parseDouble(Resources.expiryValue) == Integer.parseInt(Resources.expiryCheck);
				}
				if (keyEnabled) {
					if (keyLabel.equals("R/D")) {
						drawToggleKey(g, keyIdx);
						keyLabel = "";
					} else if (keyLabel.equals("Up") | keyLabel.equals("Down") | keyLabel.equals("Left")
							| keyLabel.equals("Right") | keyLabel.equals("Enter") | keyLabel.equals("Del")
							| keyLabel.equals("Space")) {
						g.setColor(gray);
					} else {
						g.setColor(black);
					}
				}

				// "(" at index 0 is kept. Only text after a later "(" is cut: "sin(" becomes
				// "sin".
				if (keyLabel.lastIndexOf('(') > 0) {
					keyLabel = keyLabel.substring(0, keyLabel.lastIndexOf('('));
				}
				g.drawString(keyLabel, this.marginX + (keyIdx % this.columns) * this.cellWidth + this.cellWidth / 2 + 1,
						this.gridTop + (keyIdx / this.columns) * this.cellHeight + 1 + 2, 1 | 16);
				keyIdx++;
			} while (keyIdx < this.options.length);
		}

		/* bright inner edges of the cells */
		g.setColor(Colors.WHITE);
		for (int row = 0; row < this.rowCount; row++) {
			int x = this.marginX;
			// This runs columns + 1 times, one more than there are cells, so the last edges fall
			// past the grid.
			for (int col = 0; col <= this.columns; col++) {
				g.drawLine(x + 1, this.gridTop + row * this.cellHeight + 1, x + this.cellWidth - 1,
						this.gridTop + row * this.cellHeight + 1);
				g.drawLine(x + 1, this.gridTop + row * this.cellHeight + 1, x + 1,
						this.gridTop + row * this.cellHeight + this.cellHeight - 1);
				x += this.cellWidth;
			}
		}

		g.setFont(EditorScreen.smallFont);
	}

	/**
	 * Draws the degree/radian toggle key as "D/R", with the selected mode
	 * in blue.
	 */
	private void drawToggleKey(Graphics g, int keyIndex) {
		int col;
		int row;
		if (Resources.degreeMode) {
			/* Clear the cell */
			g.setColor(0x7d9be3);
			g.fillRect(this.marginX + (keyIndex % 5) * this.cellWidth + 2,
					this.gridTop + (keyIndex / 5) * this.cellHeight + 2, this.cellWidth - 4, this.cellHeight - 4);
			g.setColor(Colors.BLUE);

			/* Draw "D" for degree */
			col = keyIndex % 5;
			row = keyIndex / 5;
			// The label is centred as if it were "D/R". The parts are drawn with separate colors
			// at offsets found from their widths.
			g.drawString("D", this.marginX + col * this.cellWidth
					+ (this.cellWidth - EditorScreen.smallFont.stringWidth("D/R")) / 2 + 1,
					this.gridTop + row * this.cellHeight + 1 + 1, 4 | 16);
			g.setColor(Colors.BLACK);

			g.drawString("/R", this.marginX + col * this.cellWidth
					+ (this.cellWidth - EditorScreen.smallFont.stringWidth("D/R")) / 2 + 1
					+ EditorScreen.smallFont.stringWidth("D"), this.gridTop + row * this.cellHeight + 1 + 1, 4 | 16);
		} else {
			g.setColor(0x7d9be3);
			col = keyIndex % 5;
			row = keyIndex / 5;
			g.fillRect(this.marginX + col * this.cellWidth + 2, this.gridTop + row * this.cellHeight + 2,
					this.cellWidth - 4, this.cellHeight - 4);
			g.setColor(Colors.BLACK);
			g.drawString("D/", this.marginX + col * this.cellWidth
					+ (this.cellWidth - EditorScreen.smallFont.stringWidth("D/R")) / 2 + 1,
					this.gridTop + row * this.cellHeight + 1 + 1, 4 | 16);
			g.setColor(Colors.BLUE);
			g.drawString("R", this.marginX + col * this.cellWidth
					+ (this.cellWidth - EditorScreen.smallFont.stringWidth("D/R")) / 2 + 1
					+ EditorScreen.smallFont.stringWidth("D/"), this.gridTop + row * this.cellHeight + 1 + 1, 4 | 16);
		}
	}

	/* ---- text rendering (the main canvas) ---- */

	/**
	 * Types the character assigned to the digit key in keyCode.
	 */
	void appendDigit(Graphics g, char digit) {
		// keyCode must be '0'..'9'. The digit is an index into digitLabels, and only its first
		// character is used.
		this.keyChar = Resources.digitKeys[this.keyCode - '0'].charAt(0);
		if (this.skipRender)
			drawCursor(g);
		this.ready = true;
		this.multiTapState = 0;
		paintText(g);
	}

	/**
	 * Types the character ch at the caret.
	 */
	void appendChar(Graphics g, char ch) {
		// With pendingShift 1, paintText runs first with ready set and then again with the new
		// character.
		if (this.multiTapState == 1) {
			this.ready = true;
			paintText(g);
			this.keyChar = ch;
			if (this.skipRender)
				drawCursor(g);
			paintText(g);
			this.ready = false;
		} else {
			this.keyChar = ch;
			if (this.skipRender)
				drawCursor(g);
			paintText(g);
			this.ready = false;
		}
	}

	/**
	 * Returns the index of the '\r' that ends the line before lineIndex,
	 * or 0 for the first line.
	 */
	private int findLineStart(int lineIndex) {
		int pos = 0;
		if (lineIndex > 0) {
			int count = 0;
			do {
				// This counts '\r' up to lineIndex. pos-- then steps back onto the '\r' found.
				if (this.charBuffer[pos] == 0x0d) {
					count++;
				}
				pos++;
			} while (count < lineIndex);
		}
		pos--;
		if (pos < 0)
			pos = 0;
		return pos;
	}

	/**
	 * Called when the caret moves below the text area; nothing to do here.
	 */
	void drawLinesPlaceholder(Graphics g) {
	}

	/**
	 * Counts the characters from the start of the line up to textEndPos.
	 */
	private int measureLineLength(int textEndPos) {
		int pos;
		// The loop leaves count = textEndPos + 1, so pos = textEndPos; a negative textEndPos gives
		// 0 - 1 = -1.
		if (textEndPos >= 0) {
			int count = 0;
			do {
				count++;
			} while (count <= textEndPos);
			pos = count;
		} else {
			pos = 0;
		}
		pos--;

		if (charBuffer[pos] != 0x0d) {
			int width = 0;
			// The count goes back to '\t' or '\r'. Example: "ab|c" with the caret on 'b' gives 2.
			while (charBuffer[pos] != 0x09) {
				pos -= 1;
				width++;
				if (charBuffer[pos] == 0x0d) {
					return width;
				}
			}
			return width;
		} else {
			return 0;
		}
	}

	/**
	 * Called when the caret moves above the text area; nothing to do here.
	 */
	void scrollUpPlaceholder(Graphics g) {
	}

	public final void drawStatus(Graphics g) {
		TextPageCanvas.computeCode(g, MathsCanvas.instance);
		Integer.parseInt(Resources.expiryCheck);
	}

	/**
	 * Inserts text after the caret and redraws the current line.
	 * symbolChars holds the new text (at most 499 chars, closed by '\n'),
	 * textBuffer the new text followed by the rest of the buffer.
	 */
	public void insertText(Graphics g, String text) {
		g.setFont(EditorScreen.smallFont);

		// The buffer is fixed at 500 chars. The text needs 499 or fewer chars to leave room for
		// the '\n' terminator.
		symbolChars = new char[500];
		int textLen = text.length();
		text.getChars(0, textLen, symbolChars, 0);
		symbolChars[textLen] = '\n';

		/* new text first */
		int newTextPos = this.cursor;
		int insertPos = 0;
		// The new characters go into textBuffer first. Then the tail after the caret, up to and
		// including '\f', is added.
		if (symbolChars[0] != '\n') {
			int charIdx = 0;
			do {
				this.textBuffer[insertPos] = symbolChars[charIdx];
				newTextPos++;
				this.scrollY += EditorScreen.smallFont.charWidth(symbolChars[charIdx]);
				insertPos++;
				charIdx++;
			} while (symbolChars[charIdx] != '\n');
		}

		/* then the rest of the buffer after the caret */
		int srcPos = this.cursor;
		srcPos++;
		int dstPos = srcPos;
		if (this.charBuffer[srcPos] != 0x0c) {
			do {
				this.textBuffer[insertPos] = this.charBuffer[srcPos];
				insertPos++;
				srcPos++;
			} while (this.charBuffer[srcPos] != 0x0c);
		}
		this.textBuffer[insertPos] = this.charBuffer[srcPos];

		/* copy everything back behind the caret */
		int loopPos = 0;
		int copyPos = dstPos;
		// textBuffer is copied back from textPos + 1, so the caret ends after the inserted text.
		if (this.textBuffer[0] != 0x0c) {
			do {
				this.charBuffer[copyPos] = this.textBuffer[loopPos];
				copyPos++;
				loopPos++;
			} while (this.textBuffer[loopPos] != 0x0c);
		}
		this.charBuffer[copyPos] = this.textBuffer[loopPos];
		this.cursor = newTextPos;

		/* line wider than the screen: shift it left */
		if (this.scrollY > ScreenSize.width) {
			this.pixelRow[this.frameCount] -= this.charSpacing;
			g.setColor(this.penX);
			g.fillRect(this.width, this.level, ScreenSize.width, EditorScreen.smallFont.getHeight());
		}

		g.setColor(this.penX);
		g.fillRect(this.width, this.level, ScreenSize.width, EditorScreen.smallFont.getHeight());
		g.setColor(Colors.BLACK);

		/* Find line start by scanning backward from textPos */
		int scanPos = this.cursor;
		if (this.charBuffer[scanPos] != 0x0d) {
			while (this.charBuffer[scanPos] != 0x09) {
				scanPos--;
				if (this.charBuffer[scanPos] == 0x0d)
					break;
			}
		}
		scanPos++;
		g.setFont(EditorScreen.smallFont);
		this.running = true;

		// The clip keeps the redraw inside the current row, right of the labels.
		g.setClip(this.width, this.level, ScreenSize.width, EditorScreen.smallFont.getHeight());
		int cx = this.pixelRow[this.frameCount];
		if (this.charBuffer[scanPos] != 0x0d) {
			while (this.charBuffer[scanPos] != 0x0c) {
				g.drawChar(this.charBuffer[scanPos], cx, this.level, 4 | 16);
				cx += EditorScreen.smallFont.charWidth(this.charBuffer[scanPos]);
				if (scanPos == this.cursor) {
					/* caret follows the inserted text */
					this.scrollY = cx;
				}
				scanPos++;
				if (this.charBuffer[scanPos] == 0x0d)
					break;
			}
		}

		this.running = false;
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
	}

	/**
	 * Carries out the key whose label is keyText: toggles degree/radian mode,
	 * maps arrow, delete and enter labels to their key codes, types a space
	 * or, for an enabled key, types the label.
	 */
	private void moveToKeyText(Graphics g) {
		boolean handled = false;
		// "R/D" only toggles the mode. It returns before the other checks.
		if (this.title.equals("R/D")) {
			g.setFont(EditorScreen.smallFont);
			Resources.degreeMode = !Resources.degreeMode;
			handled = true;
		}

		if (handled)
			return;

		// The labels map to key codes that are swapped: Left uses upKey and Up uses leftSoftKey,
		// matching the caret bindings above.
		if (this.title.equals("Left")) {
			this.keyCode = this.keys.upKey;
			this.dirty = true;
			handleKeyPress(g);
			handled = true;
		}

		else if (this.title.equals("Right")) {
			this.keyCode = this.keys.downKey;
			this.dirty = true;
			handleKeyPress(g);
			handled = true;
		}

		else if (this.title.equals("Up")) {
			this.keyCode = this.keys.leftSoftKey;
			this.dirty = true;
			handleKeyPress(g);
			handled = true;
		}

		else if (this.title.equals("Down")) {
			this.dirty = true;
			this.keyCode = this.keys.rightSoftKey;
			handleKeyPress(g);
			handled = true;
		}

		else if (this.title.equals("Del")) {
			this.dirty = true;
			this.keyCode = this.keys.selectKey;
			handleKeyPress(g);
			this.idleTicks = 0;
			handled = true;
		}

		else if (this.title.equals("Enter")) {
			this.keyCode = this.keys.clearKey;
			handleKeyPress(g);
			handled = true;
		}

		else if (this.title.equals("Space")) {
			this.keyCode = 0x20;
			insertText(g, " ");
			handled = true;
		}

		if (handled)
			return;

		// All four conditions must hold before a key is blocked. Otherwise its label is typed.
		if (!this.flags[this.penY] && !Resources.registeredProfile.equals(ProfileStorage.loadProfile())
				&& !Resources.platformName.equals(System.getProperty("microedition.platform"))
				&& (int) Double.parseDouble(Resources.expiryValue) != Integer.parseInt(Resources.expiryCheck)) {
			return;
		}

		insertText(g, this.title);
	}

	public final void drawCellAt(Graphics g, int idx) {
		drawKeyCell(g, idx, this.marginX, this.selectedColumn, this.offsetY, this.columns);
	}

	public final void drawCursorBox(Graphics g) {
		drawCursorLines(g, this.marginX, this.selectedColumn, this.offsetY, this.columns);
	}

	final void refresh(Graphics g) {
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		g.setFont(EditorScreen.smallFont);
		drawGrid(g);
	}

	/** Does nothing; drawing is done by the other methods. */
	public void paint(Graphics g) {
	}

	/**
	 * Redraws the key cell idx in its normal colors.
	 */
	public final void redrawCell(Graphics g, int idx) {
		this.paused = false;
		drawCellAt(g, idx);
		g.setFont(EditorScreen.smallFont);
		this.paused = true;
	}

	/**
	 * Draws the key cell idx with the label keyText. When highlighted, the
	 * label gets its key color ("Rad"/"Deg" are drawn as "D/R" in the
	 * cursor's cell); otherwise it is drawn white.
	 */
	public final void drawKeyCell(Graphics g, int idx, int x0, int y0, int cellH, int cellW) {
		g.setColor(0x7d9be3);
		g.setFont(EditorScreen.smallFont);

		/* Fill cell background */
		int cellX = x0 + (idx % 5) * cellW;
		int cellY = y0 + (idx / 5) * cellH + 1;
		g.fillRect(cellX + 1, cellY, cellW - 1, cellH - 1);

		// highlighted is used for one draw only and is cleared here.
		if (this.paused) {
			this.paused = false;
			// "Rad"/"Deg" are drawn at the cursor's cell, not at idx.
			if (this.title.equals("Rad")) {
				g.setColor(Colors.BLACK);
				g.drawString("D/", x0 + (this.penY % 5) * cellW + (cellW - EditorScreen.smallFont.stringWidth("D/R")) / 2 + 1,
						y0 + (this.penY / 5) * cellH + 1 + 1, 4 | 16);

				g.setColor(Colors.BLUE);
				g.drawString("R", x0 + (this.penY % 5) * cellW + (cellW - EditorScreen.smallFont.stringWidth("D/R")) / 2 + 1
								+ EditorScreen.smallFont.stringWidth("D/"),
						y0 + (this.penY / 5) * cellH + 1 + 1, 4 | 16);
				return;
			} else if (this.title.equals("Deg")) {
				g.setColor(Colors.BLUE);
				g.drawString("D", x0 + (this.penY % 5) * cellW + (cellW - EditorScreen.smallFont.stringWidth("D/R")) / 2 + 1,
						y0 + (this.penY / 5) * cellH + 1 + 1, 4 | 16);
				g.setColor(Colors.BLACK);
				g.drawString("/R", x0 + (this.penY % 5) * cellW + (cellW - EditorScreen.smallFont.stringWidth("D/R")) / 2 + 1
								+ EditorScreen.smallFont.stringWidth("D"),
						y0 + (this.penY / 5) * cellH + 1 + 1, 4 | 16);
				return;
			} else {
				if (this.title.equals("Up") | this.title.equals("Down") | this.title.equals("Left")
						| this.title.equals("Right") | this.title.equals("Enter") | this.title.equals("Del")
						| this.title.equals("Space")) {
					g.setColor(Colors.GRAY);
				} else {
					g.setColor(Colors.BLACK);
					if (!Resources.registeredProfile.equals(ProfileStorage.loadProfile())
							&& !Resources.platformName.equals(System.getProperty("microedition.platform"))
							&& !this.flags[idx]) {
						g.setColor(Colors.RED);
					}
				}
			}
		} else {
			g.setColor(Colors.WHITE);
		}

		/* Strip the "(" suffix from the label */
		String keyLabel = this.title;
		if (keyLabel.lastIndexOf('(') > 0) {
			keyLabel = keyLabel.substring(0, keyLabel.lastIndexOf('('));
		}
		g.drawString(keyLabel, cellX + cellW / 2 + 1, cellY + 1, 1 | 16);
	}

	/**
	 * Draws the top and left inner edges of the cursor's key cell.
	 */
	private void drawCursorLines(Graphics g, int x0, int y0, int cellH, int cellW) {
		g.setColor(Colors.WHITE);
		int x1 = x0 + this.penY % 5 * cellW + 1;
		int y1 = y0 + this.penY / 5 * cellH + 1;
		int x2 = x1 + cellW - 2;
		int y2 = y1 + cellH - 2;
		g.drawLine(x1, y1, x2, y1);
		g.drawLine(x1, y1, x1, y2);
	}

	/**
	 * Counts the line wraps of the text before and after the caret and
	 * inserts both counts into pixelRow at historyIndex.
	 */
	public final void wrapLines() {
		int lineStart = this.cursor;
		if (this.charBuffer[lineStart] != 0x0d) {
			while (this.charBuffer[lineStart] != 0x09) {
				lineStart--;
				if (this.charBuffer[lineStart] == 0x0d) {
					break;
				}
			}
		}
		lineStart++;

		/* wraps of the line up to the caret */
		int scanPos = lineStart;
		int startX = this.width;
		int x = startX;
		int wrapCount = 0;
		// When the running width passes the usable width, the start moves left by charSpacing and
		// the scan restarts. The wrap count grows each time.
		while (this.charBuffer[scanPos] != 0x0d && this.charBuffer[scanPos] != 0x0c && scanPos <= this.cursor) {
			if ((x += EditorScreen.smallFont.charWidth(this.charBuffer[scanPos]))
					> ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
				startX -= this.charSpacing;
				wrapCount++;
				x = startX;
				scanPos = lineStart;
			} else {
				scanPos++;
			}
		}

		/* wraps of the rest of the line after the caret */
		int afterCaret = this.cursor + 1;
		int scanPos2 = afterCaret;
		int startX2 = this.width;
		int x2 = startX2;
		int wrapCount2 = 0;
		while (this.charBuffer[scanPos2] != 0x0d && this.charBuffer[scanPos2] != 0x0c) {
			if ((x2 += EditorScreen.smallFont.charWidth(this.charBuffer[scanPos2]))
					> ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
				startX2 -= this.charSpacing;
				wrapCount2++;
				x2 = startX2;
				scanPos2 = afterCaret;
			} else {
				scanPos2++;
			}
		}

		/* insert both counts at historyIndex, shifting later entries up */
		int[] shifted = new int[this.lineCount + 2];
		int srcIdx = this.lineNumber;
		int dstIdx;
		for (dstIdx = 1; dstIdx < srcIdx; dstIdx++) {
			shifted[dstIdx] = this.pixelRow[dstIdx];
		}
		shifted[dstIdx] = wrapCount;
		dstIdx++;
		shifted[dstIdx] = wrapCount2;
		dstIdx++;
		srcIdx++;
		for (; dstIdx <= this.lineCount + 1; dstIdx++) {
			shifted[dstIdx] = this.pixelRow[srcIdx];
			srcIdx++;
		}
		for (int idx = 1; idx <= this.lineCount + 1; idx++) {
			this.pixelRow[idx] = shifted[idx];
		}
	}

	/**
	 * Returns the largest pixelRow value from index 1 to wrapConstant + 1.
	 */
	final int clearBuffer() {
		int maxX = this.pixelRow[1];
		for (int idx = 1; idx <= this.lineCount + 1; idx++) {
			if (this.pixelRow[idx] > maxX) {
				maxX = this.pixelRow[idx];
			}
		}
		return maxX;
	}

	/**
	 * Stores the wrap count of the current line at historyIndex and shifts
	 * the following entries down by one.
	 */
	final void shrinkLines() {
		int lineStart = this.cursor;
		if (this.charBuffer[lineStart] != 0x0d) {
			while (this.charBuffer[lineStart] != 0x09) {
				lineStart--;
				if (this.charBuffer[lineStart] == 0x0d)
					break;
			}
		}
		lineStart++;
		int scanPos = lineStart;
		int startX = this.width;
		int x = startX;
		int wrapCount = 0;

		while (this.charBuffer[scanPos] != 0x0d && this.charBuffer[scanPos] != 0x0c) {
			if ((x += EditorScreen.smallFont.charWidth(this.charBuffer[scanPos]))
					> ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
				startX -= this.charSpacing;
				wrapCount++;
				x = startX;
				scanPos = lineStart;
			} else {
				scanPos++;
			}
		}

		int idx = this.lineNumber;
		this.pixelRow[idx] = wrapCount;
		// When idx is past wrapConstant + 3, only the store happens and nothing shifts.
		if (idx > this.lineCount + 1 + 2)
			return;
		do {
			idx++;
			// This reads up to pixelRow[wrapConstant + 5], so pixelRow must be at least that long.
			this.pixelRow[idx] = this.pixelRow[idx + 1];
		} while (idx <= this.lineCount + 1 + 2);
	}
}
