/*
 * Shows a 9-row by 18-column table of coloured, labelled cells above a calculator keypad or a
 * softkey line. The user moves a cell cursor with keys or taps, and can copy a cell's text into
 * the input line. initScreen must run first: it colours the cells, fills each cell's text from
 * GridLabels.labels and sets the geometry that every other method reads. With cellSelected false,
 * keys go to CalculatorCanvas's input line; with it true, the soft keys move the cursor by rows
 * and the up and down keys move it by columns, stepping over the gap cells that isTouchInside2Key
 * reports. cursorRow and cursorCol address the whole grid, while rowNumber, gridCol and
 * scrollOffset place the cursor inside the visible window that drawGrid and drawTable repaint.
 */
package unnamed;

import SeldeNor.Resources;
import SeldeNor.TextRenderer;
import SeldeNor.MathsCanvas;
import SeldeNor.TextInputMIDlet;

import javax.microedition.lcdui.Graphics;

public final class GridEditorScreen extends CalculatorCanvas {
	/**
	 * Background colour per cell, indexed row * 18 + column; initScreen fills indices 0..161,
	 * which is nine rows of 18.
	 */
	private static int[] cellColors = new int[180];
	// each entry is '\t' + cell text + '\f'
	private static String[] cellTexts = new String[500];
	/**
	 * Cells per grid row (18); every cell index in this class is row * rowStride + column.
	 */
	private int rowStride;
	/**
	 * Scroll bar positions: one per possible first visible column, 18 - 6 + 1 = 13.
	 */
	private int segmentCount;
	/**
	 * Absolute grid column shown in the leftmost visible column; drawGrid sets it from cursorCol,
	 * clamped at 0.
	 */
	private int scrollOffset;
	private int columnCount;
	/**
	 * Absolute grid row of the cursor, 0..8.
	 */
	private int cursorRow = 0;
	/**
	 * True while the grid cursor has focus; false sends keys to the input line through
	 * CalculatorCanvas.handleKey.
	 */
	private boolean cellSelected = false;
	private boolean editable = true;
	public String label;
	/**
	 * 1-based position of the cursor row among the visible rows; when it equals visibleRows the
	 * cursor sits on the bottom visible row.
	 */
	private int rowNumber = 1;
	/**
	 * Absolute grid column of the cursor, 0..17.
	 */
	private int cursorCol = 0;
	/**
	 * Visible column, 0..columnCount-1, where the cursor box is drawn; cursorCol - gridCol is the
	 * first visible column.
	 */
	private int gridCol = 0;

	private int titleWidth;
	private int visibleRows = 10;
	private int gridLeft;
	/**
	 * Top y of the cursor's row; the cursor box is drawn at cursorY + 1 and is rowHeight - 3 high.
	 */
	private int cursorY;
	/**
	 * cursorY as it was when the cursor left the grid; rightSoftKey copies it back when the grid
	 * regains focus.
	 */
	private int savedY;
	/** Grid geometry: current cell, cell size, header and grid bounds, edit line top, input row colour. */
	private int cellIndex, columnWidth, rowHeight, headerHeight, gridBottom, gridLimit, gridHeight, lineOffset, editTop, fillColor;

	/**
	 * Sets the keypad labels, colours and texts of every cell, and the grid geometry, then paints
	 * the whole screen; every other method depends on the fields set here.
	 */
	public final void initScreen(final Graphics graphics, final String[] keyLabels,
			final boolean[] keyEnabled, final int rows, final int cols) {
		super.keyEnabled = keyEnabled;
		super.keyLabels = keyLabels;
		super.cellWidth = 4;
		super.cellHeight = 5;
		super.active = false;
		// Colours are painted in passes over row r and column c at index r*18+c, and later passes
		// overwrite earlier ones: cell 1 is made pink by the next loop and then set back.
		for (int i = 0; i < 162; i++) {
			cellColors[i] = 0xFFFFE0;
		}
		for (int i = 0; i <= 6; i++) {
			cellColors[i * 18] = 0xFFCCFF;
			cellColors[i * 18 + 1] = 0xFFCCFF;
		}
		cellColors[1] = 0xFFFFE0;
		for (int i = 1; i <= 5; i++) {
			cellColors[i * 18 + 12] = 0xF0F0F0;
			cellColors[i * 18 + 12 + 1] = 0xF0F0F0;
			cellColors[i * 18 + 12 + 2] = 0xF0F0F0;
			cellColors[i * 18 + 12 + 3] = 0xF0F0F0;
			cellColors[i * 18 + 12 + 4] = 0xF0F0F0;
		}
		for (int i = 0; i <= 5; i++) {
			cellColors[i * 18 + 17] = 0x00FF00;
		}
		for (int i = 3; i <= 6; i++) {
			cellColors[i * 18 + 2] = 0xF0F000;
			cellColors[i * 18 + 2 + 1] = 0xF0F000;
			cellColors[i * 18 + 2 + 2] = 0xF0F000;
			cellColors[i * 18 + 2 + 3] = 0xF0F000;
			cellColors[i * 18 + 2 + 4] = 0xF0F000;
			cellColors[i * 18 + 2 + 5] = 0xF0F000;
			cellColors[i * 18 + 2 + 6] = 0xF0F000;
			cellColors[i * 18 + 2 + 7] = 0xF0F000;
			cellColors[i * 18 + 2 + 8] = 0xF0F000;
			cellColors[i * 18 + 2 + 9] = 0xF0F000;
		}
		for (int i = 7; i <= 8; i++) {
			cellColors[i * 18 + 3] = 0xD3DCFF;
			cellColors[i * 18 + 3 + 1] = 0xD3DCFF;
			cellColors[i * 18 + 3 + 2] = 0xD3DCFF;
			cellColors[i * 18 + 3 + 3] = 0xD3DCFF;
			cellColors[i * 18 + 3 + 4] = 0xD3DCFF;
			cellColors[i * 18 + 3 + 5] = 0xD3DCFF;
			cellColors[i * 18 + 3 + 6] = 0xD3DCFF;
			cellColors[i * 18 + 3 + 7] = 0xD3DCFF;
			cellColors[i * 18 + 3 + 8] = 0xD3DCFF;
			cellColors[i * 18 + 3 + 9] = 0xD3DCFF;
			cellColors[i * 18 + 3 + 10] = 0xD3DCFF;
			cellColors[i * 18 + 3 + 11] = 0xD3DCFF;
			cellColors[i * 18 + 3 + 12] = 0xD3DCFF;
			cellColors[i * 18 + 3 + 13] = 0xD3DCFF;
		}
		new GridLabels();
		this.scrollOffset = 0;
		super.running = true;
		if (this.editable) {
			if (Resources.keypadOff) {
				// selectedColumn is the top y of the keypad area: with the keypad off only the
				// bottom text line is reserved; otherwise five key rows, scale*4 and one line are,
				// e.g. 320 - 5*16 - 4 - 16 = 220 for a 320-pixel screen, 16-pixel font and scale
				// 1.
				super.selectedColumn = ScreenSize.height - CalculatorCanvas.smallFont.getHeight();
			} else {
				super.selectedColumn = ScreenSize.height - 5 * smallFont.getHeight() - (scale << 2)
						- CalculatorCanvas.smallFont.getHeight();
			}
			super.visible = true;
			this.cellSelected = false;
			fillColor = Colors.YELLOW;
			final int background;
			graphics.setColor(background = Colors.WHITE);
			graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
			graphics.setFont(CalculatorCanvas.smallFont);
			this.resetLayout();
			graphics.setColor(background);
			graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
			drawLines(graphics);
			graphics.setColor(fillColor);
			graphics.fillRect(titleWidth, cursorY, ScreenSize.width, CalculatorCanvas.smallFont.getHeight());
			drawText(graphics);
			editTop = CalculatorCanvas.smallFont.getHeight();
			gridBottom = editTop + 2 * CalculatorCanvas.smallFont.getHeight();
			drawFooter(graphics);
			super.running = false;
			savedY = CalculatorCanvas.smallFont.getHeight();

			// grid layout
			fillColor = 0xF0F000;
			headerHeight = CalculatorCanvas.smallFont.getHeight();
			cursorY = 0;
			gridBottom = headerHeight;
			// The input line ends where the grid begins. CalculatorCanvas reads that bottom as tick
			// (caret clip, taps on the line) and as selectedRow (the line's tap band).
			super.tick = super.selectedRow = gridBottom;
			gridLimit = ScreenSize.height;
			gridHeight = gridLimit - gridBottom;
			columnCount = 6;
			columnWidth = ScreenSize.width / 6;
			lineOffset = 0;
			rowStride = 18;
			segmentCount = 18 - columnCount + 1;
			int fittingRows;
			if (Resources.keypadOff) {
				// With the keypad off, rows are counted in whole font heights between the header
				// and the bottom line, e.g. (320 - 16 - 16) / 16 = 18.
				visibleRows = fittingRows = (ScreenSize.height - headerHeight - CalculatorCanvas.smallFont.getHeight())
						/ CalculatorCanvas.smallFont.getHeight();
			} else {
				visibleRows = fittingRows = (short) gridHeight / CalculatorCanvas.smallFont.getHeight();
			}
			// Never more than nine visible rows, the number of rows the grid has.
			if (fittingRows > 9) {
				visibleRows = 9;
			}
			// With the keypad shown, each row is one font height; otherwise the space left above
			// the bottom line and the scroll bar is split evenly among the visible rows.
			if (editable && !Resources.keypadOff) {
				rowHeight = CalculatorCanvas.smallFont.getHeight();
			} else {
				rowHeight = (gridLimit - gridBottom - CalculatorCanvas.smallFont.getHeight()
						- TextInputMIDlet.ArrowL.getHeight()) / visibleRows;
			}
			gridLeft = 2;
			final String[] labels = GridLabels.labels;
			// Builds each cell text as '\t' + label + '\f', the form that readCellText, drawGrid
			// and drawTable scan.
			for (int i = 0; i < 162; i++) {
				cellTexts[i] = "";
				cellTexts[i] = cellTexts[i] + '\t';
				cellTexts[i] = cellTexts[i] + labels[i];
				cellTexts[i] = cellTexts[i] + '\f';
			}
			drawSoftKeys(graphics);
			drawTable(graphics);
			drawFooter(graphics);
			TextRenderer.drawHeaderText(graphics, Resources.optionsLabel[MathsCanvas.selectedIndex], "",
					ScreenSize.height - CalculatorCanvas.smallFont.getHeight());
			return;
		}
	}

	/**
	 * Marks keypad key penY in blue and draws white top and left edges on it; keys sit five to a
	 * row, so key 7 is column 2 of row 1.
	 */
	public final void drawSelection(final Graphics graphics) {
		super.penY = super.pressCount;
		super.title = super.message;
		graphics.setColor(0x7D9BE3);
		drawKey(graphics, super.penY, super.anchor, super.selectedColumn, super.offsetY, super.columns);
		graphics.setColor(Colors.WHITE);
		// Both edges are inset by one pixel; the top edge is columns - 2 long and the left edge
		// offsetY - 2.
		final int left = super.anchor + super.penY % 5 * super.columns + 1;
		final int top = super.selectedColumn + super.penY / 5 * super.offsetY + 1;
		graphics.drawLine(left, top, left + super.columns - 2, top);
		graphics.drawLine(left, top, left, top + super.offsetY - 2);
		graphics.setFont(CalculatorCanvas.smallFont);
	}

	/**
	 * Hands focus back to the input line by repainting the cursor box in the cell's own colour; it
	 * remembers cursorY in savedY so rightSoftKey can put the cursor back.
	 */
	private void clearCellHighlight(final Graphics graphics) {
		if (editable) {
			savedY = cursorY;
			cellSelected = false;
			cellIndex = cursorRow * rowStride + cursorCol;
			graphics.setColor(cellColors[cellIndex]);
			graphics.drawRect(gridCol * columnWidth + gridLeft, cursorY + 1,
					columnWidth - 2, rowHeight - 3);
			super.running = false;
		}
	}

	/**
	 * Moves the cursor box vertically within the same visible column: it erases the box in the old
	 * cell's colour, stores the new row state, then draws a black box.
	 */
	private void moveHighlight(final Graphics graphics, final int newY,
			final int newRowNumber, final int newRow) {
		cellIndex = cursorRow * rowStride + cursorCol;
		final int prevX = (gridCol * columnWidth) + gridLeft;
		graphics.setColor(cellColors[cellIndex]);
		graphics.drawRect(prevX, cursorY + 1,
				columnWidth - 2, rowHeight - 3);
		rowNumber = newRowNumber;
		cursorRow = newRow;
		cursorY = newY;
		final int newX = (gridCol * columnWidth) + gridLeft;
		graphics.setColor(0);
		graphics.drawRect(newX, cursorY + 1,
				columnWidth - 2, rowHeight - 3);
	}

	/**
	 * Handles a tap: first an open ListPanel, then drags, then cells, then the scroll-bar arrows,
	 * then keypad keys, and last the menu. Here pointerX is tested against vertical bounds and
	 * pointerY against horizontal ones.
	 */
	public final void handleNamedKey(final Graphics graphics) {
		boolean popupHandled;
		// While the popup is open it takes every tap: the back-label corner closes it and
		// repaints, a hit row sets quitRequested, and any other tap is ignored.
		if (ListPanel.enabled) {
			if ((super.pointerX >= ScreenSize.height - CalculatorCanvas.smallFont.getHeight())
					& (super.pointerY >= ScreenSize.width
							- CalculatorCanvas.smallFont.stringWidth(Resources.backLabel[MathsCanvas.selectedIndex]))) {
				ListPanel.enabled = false;
				this.clearSelection();
				this.repaintScreen(graphics);
				popupHandled = true;
			} else if (!ListPanel.hitRow(super.pointerX)) {
				popupHandled = true;
			} else {
				super.quitRequested = true;
				popupHandled = true;
			}
		} else {
			popupHandled = false;
		}
		if (popupHandled) {
			return;
		}
		if (handleDrag(graphics)) {
			return;
		}
		// Taps inside the visible rows select a cell; taps in the strip just below them act on the
		// scroll-bar arrows.
		if (super.pointerX >= gridBottom) {
			if (super.pointerX <= gridBottom + this.visibleRows * rowHeight) {
				// find the tapped cell
				for (int col = 0; col < columnCount; col++) {
					int top = headerHeight;
					for (int row = 0; row < visibleRows; row++) {
						// Maps a visible column and row to a grid cell using scrollOffset, so the
						// tap follows the horizontal scroll; the row is counted from row 0.
						cellIndex = row * rowStride + scrollOffset + col;
						if (super.pointerY >= col * columnWidth + gridLeft
								&& super.pointerY <= col * columnWidth + gridLeft + columnWidth - 2
								&& super.pointerX >= top + 1 && super.pointerX <= top + 1 + rowHeight - 2) {
							// A tap on a gap cell is consumed without moving the cursor; a tap on
							// a real cell erases the old box, copies the cell text into the input
							// line and draws the new box.
							if (this.isTouchInside2Key()) {
								if (cellSelected) {
									restoreCell(graphics);
								}
								gridCol = col;
								rowNumber = row + 1;
								cursorCol = scrollOffset + col;
								cursorRow = row;
								readCellText(graphics);
								cellSelected = true;
								cursorY = top;
								graphics.setColor(0);
								graphics.drawRect(gridCol * columnWidth + gridLeft, cursorY + 1,
										columnWidth - 2, rowHeight - 3);
								return;
							}
							return;
						}
						top += rowHeight;
					}
				}
				return;
			}
			// The left arrow sends upKey, which moves one column left, and the right arrow sends
			// downKey, which moves one column right; taps between the arrows do nothing.
			if (super.pointerX <= gridBottom + TextInputMIDlet.ArrowR.getHeight() + this.visibleRows * rowHeight) {
				if (super.pointerY <= TextInputMIDlet.ArrowR.getWidth()) {
					if (Resources.keypadOff && editable) {
						keyCode = keys.upKey;
						handleKey(graphics);
						return;
					}
					keyCode = keys.upKey;
					handleKey(graphics);
					return;
				}
				if (super.pointerY >= ScreenSize.width - TextInputMIDlet.ArrowR.getWidth()) {
					if (Resources.keypadOff && editable) {
						keyCode = keys.downKey;
						handleKey(graphics);
						return;
					}
					keyCode = keys.downKey;
					handleKey(graphics);
					return;
				}
				return;
			}
		}
		// A keypad press takes focus from the grid, erasing the cursor box and saving its position
		// as clearCellHighlight does.
		if (pressKeyAt(graphics)) {
			if (cellSelected) {
				restoreCell(graphics);
				cellSelected = false;
				super.running = false;
				savedY = cursorY;
				cellIndex = cursorRow * rowStride + cursorCol;
			}
			return;
		}
		if (super.pointerX >= ScreenSize.height - CalculatorCanvas.smallFont.getHeight()) {
			CalculatorCanvas.smallFont.stringWidth(Resources.backLabel[MathsCanvas.selectedIndex]);
		}
		tapMenu(graphics);
	}

	/**
	 * Drops grid focus without redrawing, keeping savedY for the next rightSoftKey.
	 */
	public final void clearSelection() {
		if (cellSelected) {
			savedY = cursorY;
			cellIndex = cursorRow * rowStride + cursorCol;
			cellSelected = false;
			super.running = false;
		}
	}

	/**
	 * Copies the current cell's text into title and redraws the input line with it.
	 */
	private void readCellText(final Graphics graphics) {
		savedY = cursorY;
		cellIndex = cursorRow * rowStride + cursorCol;
		title = "";
		// The do-while reads at least one character, so empty cells ("\t\f") are checked first and
		// leave title empty.
		if (cellTexts[cellIndex].charAt(1) != '\f') {
			int pos = 1;
			do {
				title = title + cellTexts[cellIndex].charAt(pos);
				pos++;
			} while (cellTexts[cellIndex].charAt(pos) != '\f');
		}
		drawEditLine(graphics);
	}

	/** The full redraw (input line, keypad and table), in place of CalculatorCanvas's. */
	public final void repaintScreen(final Graphics graphics) {
		super.running = false;
		graphics.setColor(Colors.WHITE);
		graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
		fillRowBackgrounds(graphics);
		drawText(graphics);
		drawLines(graphics);
		drawSoftKeys(graphics);
		drawTable(graphics);
		drawFooter(graphics);
		TextRenderer.drawHeaderText(graphics, Resources.optionsLabel[MathsCanvas.selectedIndex], "",
				ScreenSize.height - CalculatorCanvas.smallFont.getHeight());
	}

	/**
	 * Grid navigation. rightSoftKey moves down and leftSoftKey moves up, with upKey going left and
	 * downKey going right; each jump over gap cells is keyed by the fixed cell index it starts
	 * from.
	 */
	public final void handleKey(final Graphics graphics) {
		if (ListPanel.enabled) {
			super.handleKey(graphics);
			return;
		}
		if (keyCode == keys.rightSoftKey) {
			// The first press gives the grid focus and redraws the cursor at the saved cell
			// instead of moving.
			if (!cellSelected && editable) {
				if (skipRender) {
					drawCursor(graphics);
				}
				this.running = true;
				cursorY = smallFont.getHeight();
				cellSelected = true;
				headerHeight = smallFont.getHeight();
				cursorY = savedY;
				cellIndex = cursorRow * rowStride
						+ cursorCol;
				graphics.setColor(0);
				final int x = (gridCol * columnWidth)
						+ gridLeft;
				final int bottom = cursorY + 1;
				final int width = columnWidth - 2;
				final int height = rowHeight - 3;
				graphics.drawRect(x, bottom, width, height);
				return;
			}
			final int cellIndex = cursorRow * rowStride
					+ cursorCol;
			this.cellIndex = cellIndex;
			// Cell 107 (row 5, column 17) has gap 125 below it, so the cursor stays.
			if (cellIndex == 107) {
				return;
			}
			// Row 5, columns 9..16: row 6 below is a gap, so the cursor jumps two rows to
			// 135..142.
			if (cellIndex >= 99 && cellIndex <= 106) {
				graphics.setColor(cellColors[this.cellIndex]);
				graphics.drawRect(this.gridCol * columnWidth + gridLeft, this.cursorY
						+ 1, columnWidth - 2, rowHeight - 3);
				this.rowNumber += 2;
				this.cursorRow += 2;
				this.cursorY += 2 * rowHeight;
				graphics.setColor(0);
				graphics.drawRect(this.gridCol * columnWidth + gridLeft, this.cursorY
						+ 1, columnWidth - 2, rowHeight - 3);
				return;
			}
			// Row 1, columns 2..11: row 2 below is a gap (38..47), so the cursor jumps two rows to
			// 56..65.
			if (cellIndex >= 20 && cellIndex <= 29) {
				graphics.setColor(cellColors[this.cellIndex]);
				graphics.drawRect(this.gridCol * columnWidth + gridLeft, this.cursorY
						+ 1, columnWidth - 2, rowHeight - 3);
				this.rowNumber += 2;
				this.cursorRow += 2;
				this.cursorY += 2 * rowHeight;
				graphics.setColor(0);
				graphics.drawRect(this.gridCol * columnWidth + gridLeft, this.cursorY
						+ 1, columnWidth - 2, rowHeight - 3);
				return;
			}
			// Row 6, columns 0..2 have gaps 126..128 below them, so the cursor stays.
			if (cellIndex >= 108 && cellIndex <= 110) {
				return;
			}
			// If this step passes the last visible row, the table scrolls. cursorCol is briefly
			// set to the view start for the redraw and then restored.
			if (cellIndex >= 111 && cellIndex <= 116) {
				++this.rowNumber;
				if (this.rowNumber > this.visibleRows) {
					++this.cursorRow;
					--this.rowNumber;
					this.redrawRows(graphics);
					return;
				}
				++this.cursorRow;
				graphics.setColor(cellColors[this.cellIndex]);
				graphics.drawRect(this.gridCol * columnWidth + gridLeft, this.cursorY
						+ 1, columnWidth - 2, rowHeight - 3);
				this.cursorY += rowHeight;
				graphics.setColor(0);
				graphics.drawRect(this.gridCol * columnWidth + gridLeft, this.cursorY
						+ 1, columnWidth - 2, rowHeight - 3);
				return;
			} else {
				// Row 8 is the last grid row.
				if (this.cursorRow >= 8) {
					return;
				}
				++this.rowNumber;
				// Scrolling keeps rowNumber at visibleRows and advances cursorRow: with 7 visible
				// rows, going down from row 6 (rowNumber 7) gives cursorRow 7, and drawGrid then
				// shows rows 1..7 with the cursor at the bottom.
				if (this.rowNumber > this.visibleRows) {
					++this.cursorRow;
					--this.rowNumber;
					this.redrawRows(graphics);
					return;
				}
				++this.cursorRow;
				graphics.setColor(cellColors[this.cellIndex]);
				graphics.drawRect(this.gridCol * columnWidth + gridLeft, this.cursorY
						+ 1, columnWidth - 2, rowHeight - 3);
				this.cursorY += rowHeight;
				graphics.setColor(0);
				graphics.drawRect(this.gridCol * columnWidth + gridLeft, this.cursorY
						+ 1, columnWidth - 2, rowHeight - 3);
				this.cellIndex = this.cursorRow * this.rowStride
						+ this.cursorCol;
				return;
			}
		} else {
			// Moves up; it runs only while the grid has focus, or when the screen is not editable.
			if (keyCode == keys.leftSoftKey) {
				if (!editable | cellSelected) {
					this.cellIndex = this.cursorRow * this.rowStride
							+ this.cursorCol;
					// Row 3, columns 2..11 have gap row 2 above them, so the cursor jumps two rows
					// up to row 1.
					if (this.cellIndex >= 56 && this.cellIndex <= 65) {
						this.moveHighlight(graphics, this.cursorY - 2 * this.rowHeight,
								this.rowNumber - 2, this.cursorRow - 2);
						return;
					}
					// Going up from row 0 (columns 1..17) or from cell 19 leaves the grid and
					// hands focus to the input line.
					if (this.cellIndex >= 1 && this.cellIndex <= 17) {
						clearCellHighlight(graphics);
						return;
					}
					if (this.cellIndex == 19) {
						clearCellHighlight(graphics);
						return;
					}
					// Row 7, columns 3..8 move up one row; columns 9..16 have gap row 6 above them
					// and jump to row 5.
					if (this.cellIndex >= 129 && this.cellIndex <= 142) {
						graphics.setColor(cellColors[this.cellIndex]);
						graphics.drawRect(this.gridCol * columnWidth + gridLeft, this.cursorY
								+ 1, columnWidth - 2, rowHeight - 3);
						if (this.cellIndex >= 129 && this.cellIndex <= 134) {
							--this.cursorRow;
							--this.rowNumber;
							this.cursorY -= rowHeight;
						} else {
							this.cellIndex = 108;
							this.cursorRow -= 2;
							this.rowNumber -= 2;
							this.cursorY -= 2 * rowHeight;
						}
						graphics.setColor(0);
						graphics.drawRect(this.gridCol * columnWidth + gridLeft, this.cursorY
								+ 1, columnWidth - 2, rowHeight - 3);
						return;
					}
					final int n3;
					// At the top visible row, the view scrolls up one row with rowNumber left at
					// 1; if there is no row above, focus goes to the input line instead.
					if ((n3 = this.rowNumber - 1) < 1) {
						--this.rowNumber;
						--this.cursorRow;
						if (this.cursorRow < 0) {
							++this.cursorRow;
							++this.rowNumber;
							clearCellHighlight(graphics);
							return;
						}
						++this.rowNumber;
						this.redrawRows(graphics);
						return;
					} else {
						moveHighlight(graphics, this.cursorY - rowHeight, n3,
								this.cursorRow - 1);
					}
				}
				return;
			} else {
				// Moves right; without grid focus the key goes to the input line.
				if (keyCode == keys.downKey) {
					if ((editable & (cellSelected ^ true))) {
						super.handleKey(graphics);
						return;
					}
					this.cellIndex = this.cursorRow * this.rowStride
							+ this.cursorCol;
					// Cell 37 (row 2, column 1) jumps over gap 38..47 to cell 48; the view starts
					// at column 12, with the cursor in its first column.
					if (this.cellIndex == 37) {
						this.cellIndex = 48;
						this.cursorCol = 12;
						this.gridCol = 0;
						this.drawGrid(graphics);
						this.drawCellCursor(graphics);
						return;
					} else if (this.cellIndex == 116) {
						if (this.gridCol == this.columnCount - 1) {
							--this.gridCol;
							this.cursorCol -= this.columnCount - 2;
							this.drawGrid(graphics);
							this.drawCellCursor(graphics);
							this.cursorCol += this.columnCount - 2;
							return;
						}
						return;
					} else if (this.cellIndex == 142 || this.cellIndex == 160) {
						if (this.gridCol == this.columnCount - 1) {
							--this.gridCol;
							this.cursorCol -= this.columnCount - 2;
							this.drawGrid(graphics);
							this.drawCellCursor(graphics);
							this.cursorCol += this.columnCount - 2;
						}
						return;
					} else {
						++this.cursorCol;
						++this.gridCol;
						// Past the last visible column, the view scrolls unless column 17 was
						// already reached; the redraw starts at cursorCol - 5, e.g. cursorCol 9
						// gives a view of columns 4..9.
						if (this.gridCol >= this.columnCount) {
							if (this.cursorCol >= this.rowStride) {
								--this.cursorCol;
								--this.gridCol;
								return;
							}
							this.cursorCol -= this.columnCount - 1;
							this.gridCol = this.columnCount - 1;
							this.drawGrid(graphics);
							this.drawCellCursor(graphics);
							this.cursorCol += this.columnCount - 1;
							this.cellIndex = this.cursorRow
									* this.rowStride + this.cursorCol;
							// If the scroll lands on gap 143 or 161, the cursor state steps back
							// one column.
							if (this.cellIndex == 143
									|| this.cellIndex == 161) {
								--this.gridCol;
								--this.cursorCol;
							}
						} else {
							// cellIndex still refers to the cell being left, so its colour erases
							// the box in the previous visible column.
							graphics.setColor(cellColors[this.cellIndex]);
							graphics.drawRect(
									(this.gridCol - 1) * columnWidth
											+ gridLeft,
									this.cursorY + 1, columnWidth - 2,
									rowHeight - 3);
							graphics.setColor(0);
							graphics.drawRect(
									this.gridCol * columnWidth + gridLeft,
									this.cursorY + 1, columnWidth - 2,
									rowHeight - 3);
						}
					}
				} else if (keyCode == keys.upKey) {
					// Moves left; without grid focus the key goes to the input line.
					if ((editable & (cellSelected ^ true))) {
						super.handleKey(graphics);
						return;
					}
					this.cellIndex = this.cursorRow * this.rowStride
							+ this.cursorCol;
					// Cell 48 jumps back over the gap to cell 37; the view starts at column 0,
					// with the cursor in visible column 1.
					if (this.cellIndex == 48) {
						this.cellIndex = 37;
						this.cursorCol = 0;
						this.gridCol = 1;
						this.drawGrid(graphics);
						this.drawCellCursor(graphics);
						this.cursorCol = 1;
						return;
					} else {
						// Cells 129 and 147 have gaps to their left, so the cursor stays; from
						// visible column 0 the view goes back to column 0 with the cursor at
						// column 3.
						if (this.cellIndex == 129 || this.cellIndex == 147) {
							if (this.gridCol == 0) {
								this.cursorCol = 0;
								this.gridCol = 3;
								this.drawGrid(graphics);
								this.drawCellCursor(graphics);
								this.cursorCol = 3;
							}
							return;
						}
						--this.cursorCol;
						--this.gridCol;
						// Before the first visible column, the view scrolls left so it starts at
						// the new cursorCol, unless column 0 was already reached.
						if (this.gridCol < 0) {
							if (this.cursorCol < 0) {
								++this.cursorCol;
								++this.gridCol;
								return;
							}
							this.gridCol = 0;
							this.drawGrid(graphics);
							this.drawCellCursor(graphics);
							return;
						} else {
							graphics.setColor(cellColors[this.cellIndex]);
							graphics.drawRect((this.gridCol + 1)
									* columnWidth + gridLeft,
									this.cursorY + 1, columnWidth - 2,
									rowHeight - 3);
							graphics.setColor(0);
							graphics.drawRect(this.gridCol
									* columnWidth + gridLeft,
									this.cursorY + 1, columnWidth - 2,
									rowHeight - 3);
						}
					}
				} else if (keyCode == keys.clearKey) {
					// With grid focus, clear hands focus to the input line and copies the current
					// cell's text into it.
					if (this.editable) {
						if (cellSelected) {
							this.restoreCell(graphics);
							this.cellSelected = false;
							this.running = false;
							this.readCellText(graphics);
						}
					} else {
						this.cellSelected = false;
					}
				} else {
					super.handleKey(graphics);
				}
			}
		}
	}

	/**
	 * Erases the cursor box by redrawing it in the cell's background colour, on editable screens
	 * only.
	 */
	private void restoreCell(final Graphics graphics) {
		cellIndex = cursorRow * rowStride + cursorCol;
		if (editable) {
			graphics.setColor(cellColors[cellIndex]);
			graphics.drawRect((gridCol * columnWidth)
					+ gridLeft, cursorY + 1, columnWidth - 2,
					rowHeight - 3);
		}
	}

	/** Redraws the rows around the cursor's line from the current view column, then the cursor. */
	private void redrawRows(final Graphics graphics) {
		final int col = cursorCol;
		// drawGrid uses cursorCol as the first visible column and copies it into scrollOffset, so
		// the view start is swapped in for the redraw.
		cursorCol = scrollOffset;
		drawGrid(graphics);
		cursorCol = col;
		drawCellCursor(graphics);
	}

	private void drawCellCursor(final Graphics graphics) {
		cellIndex = cursorRow * rowStride + cursorCol;
		graphics.setColor(0);
		graphics.drawRect((gridCol * columnWidth)
				+ gridLeft, cursorY + 1, columnWidth - 2,
				rowHeight - 3);
	}

	/**
	 * Repaints the visible window, starting at column cursorCol and going up from the bottom
	 * visible row, then redraws the scroll bar and, on editable screens, the footer.
	 */
	private void drawGrid(final Graphics graphics) {
		graphics.setClip(0, headerHeight, ScreenSize.width, ScreenSize.height);
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, headerHeight, ScreenSize.width, ScreenSize.height);
		graphics.setColor(0xD3DCFF);
		int column = cursorCol;
		graphics.setFont(CalculatorCanvas.smallFont);
		graphics.setColor(0xFF0000);
		int bottomY = headerHeight;
		// Start at the bottom visible row and draw upwards.
		for (int r = 1; r < visibleRows; ++r) {
			bottomY += rowHeight;
		}
		// The cursor row sits visibleRows - rowNumber rows above the bottom, e.g. cursorRow 4,
		// rowNumber 3 and 7 visible rows give rows 8 down to 2.
		final int firstRow = cursorRow + Math.abs(this.rowNumber - visibleRows);
		for (int i = 0; i < columnCount; i++, column++) {
			int currentRow = firstRow;
			int currentY = bottomY;
			for (int j = 0; j < visibleRows; j++, currentRow--) {
				cellIndex = currentRow * rowStride + column;
				// A non-editable screen has no other source for cursorY, so it is taken from the
				// row being drawn.
				if (editable == false) {
					if (currentRow == cursorRow) {
						currentRow = cursorRow;
						cursorY = currentY;
					}
				}
				// Gap cells are not painted and stay white.
				if (this.isTouchInside2Key()) {
					final int x = (i * columnWidth) + gridLeft;
					graphics.setColor(cellColors[cellIndex]);
					graphics.fillRect(x, currentY + 1, columnWidth - 2, rowHeight - 2);
					graphics.setColor(0);
					int textX = x + 1;
					if (cellTexts[cellIndex].charAt(1) != '\f') {
						for (int pos = 1; cellTexts[cellIndex].charAt(pos) != '\f'; pos++) {
							graphics.drawChar(
									cellTexts[cellIndex].charAt(pos),
									textX, currentY + 1,
									Graphics.TOP | Graphics.LEFT);
							textX = textX
									+ CalculatorCanvas.smallFont
											.charWidth(cellTexts[cellIndex]
													.charAt(pos));
						}
					}
				}
				currentY -= rowHeight;
			}
		}

		scrollOffset = cursorCol;
		if (scrollOffset <= 0) {
			scrollOffset = 0;
		}
		drawScrollBar(graphics, 0, gridBottom + (this.visibleRows * rowHeight), this.segmentCount, scrollOffset);
		if (editable) {
			TextRenderer.drawHeaderText(graphics, Resources.optionsLabel[MathsCanvas.selectedIndex], "",
					ScreenSize.height - CalculatorCanvas.smallFont.getHeight());
			drawFooter(graphics);
			return;
		}
	}

	/**
	 * Resets CalculatorCanvas's input-line state; the text begins after the measured title, so
	 * every pixelRow entry starts at that width.
	 */
	public final void resetLayout() {
		phase = 0;
		width = CalculatorCanvas.smallFont.stringWidth(Resources.titleLabels[MathsCanvas.selectedIndex]);
		titleWidth = width;
		scrollY = width;
		level = phase;
		cursorY = 0;
		height = ScreenSize.width;
		cursor = 0;
		for (int j = 0; j < entries.length; ++j) {
			pixelRow[j] = scrollY;
			keyCodes[j] = 0;
		}
		frameCount = 0;
	}

	/**
	 * With the keypad off, only the bottom line is cleared and the options label drawn on it;
	 * otherwise the keypad is laid out from selectedColumn down.
	 */
	private void drawFooter(final Graphics graphics) {
		if (Resources.keypadOff) {
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, ScreenSize.height
					- CalculatorCanvas.smallFont.getHeight(), ScreenSize.width,
					CalculatorCanvas.smallFont.getHeight());
			graphics.setColor(Colors.WHITE);
			graphics.fillRect(0, ScreenSize.height
					- CalculatorCanvas.smallFont.getHeight(), ScreenSize.width,
					CalculatorCanvas.smallFont.getHeight());
			TextRenderer.drawHeaderText(graphics, Resources.optionsLabel[MathsCanvas.selectedIndex], "",
					ScreenSize.height - CalculatorCanvas.smallFont.getHeight());
			return;
		}
		super.layoutKeypad(graphics, super.selectedColumn);
	}

	/**
	 * Paints the table from row 0 starting at column scrollOffset, then the scroll bar and softkey
	 * label; handleNamedKey's hit test counts rows from 0 in the same way.
	 */
	private void drawTable(final Graphics graphics) {
		final int textColor;
		graphics.setColor(textColor = Colors.BLACK);
		graphics.setClip(0, headerHeight, ScreenSize.width, ScreenSize.height);
		graphics.setColor(Colors.WHITE);
		// On editable screens the fill stops at the keypad top, so the keypad is left intact.
		if (editable) {
			graphics.fillRect(0, headerHeight, ScreenSize.width, selectedColumn
					- headerHeight);
		} else {
			graphics.fillRect(0, headerHeight, ScreenSize.width, ScreenSize.height);
		}
		int n2 = scrollOffset;
		graphics.setFont(CalculatorCanvas.smallFont);
		for (int m = 0; m < columnCount; m++, n2++) {
			int currentY = headerHeight;
			for (int l = 0; l < visibleRows; l++) {
				cellIndex = (l * rowStride) + n2;
				if (this.isTouchInside2Key()) {
					final int n10 = (m * columnWidth)
							+ gridLeft;
					graphics.setColor(cellColors[cellIndex]);
					graphics.fillRect(n10, currentY + 1, columnWidth - 2, rowHeight - 2);
					graphics.setColor(textColor);
					int n11 = n10 + 1;
					if (cellTexts[cellIndex].charAt(1) != '\f') {
						for (int pos2 = 1; cellTexts[cellIndex].charAt(pos2) != '\f'; pos2++) {
							graphics.drawChar(
									cellTexts[cellIndex].charAt(pos2),
									n11, currentY + 1,
									Graphics.TOP | Graphics.LEFT);
							n11 = n11
									+ CalculatorCanvas.smallFont
											.charWidth(cellTexts[cellIndex]
													.charAt(pos2));
						}
					}
				}
				currentY += rowHeight;
			}
		}
		drawScrollBar(graphics, 0, this.gridBottom + (this.visibleRows * rowHeight), this.segmentCount, this.scrollOffset);
		drawSoftKeys(graphics);
	}

	private static void drawSoftKeys(final Graphics graphics) {
		TextRenderer.drawHeaderText(graphics, Resources.optionsLabel[MathsCanvas.selectedIndex], "",
				ScreenSize.height - CalculatorCanvas.smallFont.getHeight());
	}

	// false for the gaps in the grid that hold no cell
	private boolean isTouchInside2Key() {

		// The gaps are row 2 columns 2..11, row 6 columns 9..17, row 7 columns 0..2 and 17, and
		// row 8 columns 0..2 and 17.
		boolean b = true;
		if (((cellIndex > 37) && (cellIndex < 48))
				|| ((cellIndex > 116) && (cellIndex <= 125))
				|| ((cellIndex >= 144) && (cellIndex <= 146))
				|| ((cellIndex >= 126) && (cellIndex <= 128))
				|| (cellIndex == 161) || cellIndex == 143) {
			b = false;
		}

		return b;
	}

	/**
	 * Draws the horizontal scroll bar at y rowNumber: arrow images at both ends and a thumb for
	 * position cursorCol out of columnCount positions; n is not read.
	 */
	private static void drawScrollBar(final Graphics graphics, final int n,
			int rowNumber, final int columnCount, final int cursorCol) {
		graphics.setColor(0xF0F0F0);
		graphics.fillRect(0, rowNumber, ScreenSize.width, TextInputMIDlet.ArrowR.getHeight());
		// Each position gets an equal share of the track between the arrows, and leftmost is half
		// the leftover pixels.
		final int cellWidth = (ScreenSize.width - (TextInputMIDlet.ArrowR.getWidth() * 2))
				/ columnCount;
		final int leftmost = (ScreenSize.width - (TextInputMIDlet.ArrowR.getWidth() * 2) - cellWidth
				* columnCount) / 2;
		graphics.setColor(0xD3DCFF);
		graphics.fillRect(0, rowNumber, TextInputMIDlet.ArrowR.getWidth(),
				TextInputMIDlet.ArrowR.getHeight());
		graphics.fillRect(ScreenSize.width - TextInputMIDlet.ArrowR.getWidth(),
				rowNumber,
				TextInputMIDlet.ArrowR.getWidth(),
				TextInputMIDlet.ArrowR.getHeight());
		graphics.drawImage(TextInputMIDlet.ArrowL, 0, rowNumber,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(TextInputMIDlet.ArrowR,
				ScreenSize.width - TextInputMIDlet.ArrowR.getWidth(),
				rowNumber, Graphics.TOP | Graphics.LEFT);
		// offset is the odd leftover pixel, so the thumb spans one share plus all the leftover
		// pixels: width 176, arrows 12 wide and 13 positions give shares of 11 and a thumb 1 + 11
		// + 8 - 2 = 18 wide, which at position 12 ends one pixel before the right arrow.
		final int offset = ScreenSize.width - (TextInputMIDlet.ArrowR.getWidth() * 2)
				- ((cellWidth * columnCount) + (leftmost * 2));
		graphics.fillRect((cellWidth * cursorCol)
				+ TextInputMIDlet.ArrowL.getWidth() + 1, rowNumber + 1,
				offset + cellWidth + leftmost * 2 - 2,
				TextInputMIDlet.ArrowR.getHeight() - 3);
		graphics.setColor(Colors.WHITE);
		graphics.drawRect((cellWidth * cursorCol)
				+ TextInputMIDlet.ArrowL.getWidth() + 1, rowNumber + 1,
				offset + cellWidth + leftmost * 2 - 2,
				TextInputMIDlet.ArrowR.getHeight() - 3);
	}
}
