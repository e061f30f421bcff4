/*
 * Shows a full-screen picker with one drop-down item built from the static options and title, and
 * writes the chosen entry back into a TitrationCanvas. Key and pointer-release events only record
 * what happened and call repaint, and paint then acts on the queued key, so key handling and
 * drawing both run inside paint. The first paint lays out the screen and opens the list at once.
 * Confirming an entry copies its index, its values entry and its option label into the parent and
 * reactivates it, while the back key or back label reactivates the parent unchanged.
 */
package unnamed;

import SeldeNor.MathsCanvas;
import SeldeNor.Resources;
import SeldeNor.TextInputMIDlet;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IonPickerCanvas extends ListCanvas
{
  /**
   * Selects what a confirmed choice updates; only 1 has an effect, and the constructor sets it.
   */
  private int state;

  public static String[] options;

  public static String title;

  /**
   * Indexed by the focused list row on confirmation, so the list may hold at most nine entries
   * before values[focusIndex] goes out of range.
   */
  private double[] values;

  /**
   * Graphics kept from the first paint so pointer handlers, which run outside paint, can draw
   * directly.
   */
  private static Graphics g;

  private static DeviceProfile keys;

  private LabelItem menu;

  private EditorScreen menuLayout;

  /**
   * Keypad cell hit by the last press, redrawn in its released colour on the following pointer
   * release.
   */
  private int cellIndex;

  private boolean pendingDraw;

  private boolean nonKeyActionPending;

  private int keyCode;

  private boolean autoRepeat;

  /**
   * Static, so the constructor resets it to make each new picker run the first-paint setup again.
   */
  private static boolean firstPaint = true;

  private boolean keyActionPending;

  private Timer timer;

  private Timer repaintTimer;

  public IonPickerCanvas(
    TitrationCanvas parent,
    TextInputMIDlet midlet)
  {
    double[] values =
    {
      1.3D, 1.6D, 1.6D, 1.8D, 1.6D, 1.6D, 1.6D, 1.7D
    };
    this.values = new double[]
    {
      0.0D, 3.1D, 3.0D, 3.8D, 4.4D, 6.0D, 6.8D, 8.0D, 8.3D
    };
    int[] colour =
    {
      Colors.BLACK, Colors.BLUE, Colors.RED, Colors.GREEN, Colors.YELLOW, Colors.CYAN, Colors.ORANGE, Colors.WHITE, Colors.MAGENTA
    };
    String[] cationLabels =
    {
      "Cation:", "Cation:", "Kation:", "Catione:", "Cati\u00f3n:", "C\u00e1tion:"
    };
    String[] anionLabels =
    {
      "Anion:", "Anion:", "Anion:", "Anione:", "Ani\u00f3n:", "\u00c2nion:"
    };
    pendingDraw = false;
    nonKeyActionPending = false;
    autoRepeat = false;
    keyActionPending = false;
    timer = null;
    repaintTimer = null;
    setFullScreenMode(true);
    Display.getDisplay(midlet).setCurrent(this);
    firstPaint = true;
    this.parent = parent;
    // State 1 makes a confirmed choice update the parent's gradient fields.
    state = 1;
  }

  public final void paint(Graphics graphics)
  {
    // Setup runs here, not in the constructor, because it needs a Graphics for fonts and drawing;
    // options and title must already be set.
    if(firstPaint)
    {
      graphics.setFont(EditorScreen.smallFont);
      g = graphics;
      keys = new DeviceProfile();
      menuLayout = new EditorScreen();
      graphics.setColor(Colors.WHITE);
      graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
      try
      {
        upArrow = Image.createImage("/Images/up_inactive.png");
        Image.createImage("/Images/up_active.png");
        downArrow = Image.createImage("/Images/down_inactive.png");
        Image.createImage("/Images/down_active.png");
      }
      catch(Exception exception) { }
      // The arrow image's width is the width of the list's arrow column and its height is the
      // height of the tap bands at that column's top and bottom.
      columnWidth = upArrow.getWidth();
      extraWidth = upArrow.getHeight();
      rowHeight = EditorScreen.smallFont.getHeight();
      graphics.setColor(0, 0, 0);
      items = new Vector();
      selectedIndex = 0;
      menu = new LabelItem();
      menu.setSuffix("");
      // The single item starts with the first option as caption and offers every option.
      menu.setCaption(options[0]);
      menu.resetSelectedIndex(0);
      menu.setOptions(options);
      addItem(menu);
      BaseCanvas.sequence = 0;
      layoutItems(Holder.getInstance(), ScreenSize.width, ScreenSize.height);
      drawItems(graphics);
      columnX = 0;
      // Back label goes in the bottom font-height strip and the title in the top one; backLabels
      // is indexed by the shared language choice.
      Holder.getInstance().drawLabels(graphics, backLabels[MathsCanvas.selectedIndex], false, "", false, 0, ScreenSize.height - EditorScreen.smallFont.getHeight(), ScreenSize.width, EditorScreen.smallFont.getHeight());
      Holder.getInstance().drawLabels(graphics, title, false, "", false, 0, 0, ScreenSize.width, EditorScreen.smallFont.getHeight());
      firstPaint = false;
      ScreenComponent item = getItem(selectedIndex);
      if(item != null)
        loadItems(item);
      // The selected item's list is opened right away with focus on the first row, so the user
      // starts by choosing.
      resetRequested = true;
      focusIndex = 0;
      graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      return;
    }
    // Pointer releases are handled before queued key actions in the same repaint.
    if(nonKeyActionPending)
    {
      nonKeyActionPending = false;
      if(pendingDraw)
      {
        // redraw the pressed keypad cell in its released colour
        pendingDraw = false;
        graphics.setColor(8231907);
        menuLayout.drawCellAt(graphics, cellIndex);
        menuLayout.drawCursorBox(graphics);
        graphics.setFont(EditorScreen.smallFont);
      }
    }
    if(keyActionPending)
    {
      keyActionPending = false;
      boolean handled = false;
      // With the list closed, soft keys step between items (left stops at the first) and clear or
      // code 13 reopens the list; any other key, and every key while the list is open, goes to
      // handleKeyAction.
      if(!resetRequested)
      {
        if(keyCode == keys.leftSoftKey)
        {
          if(selectedIndex != 0)
          {
            scroll(false);
            drawItems(g);
          }
          handled = true;
        } else
        if(keyCode == keys.rightSoftKey)
        {
          scroll(true);
          drawItems(g);
          handled = true;
        } else
        if(keyCode == keys.clearKey || keyCode == 13)
        {
          ScreenComponent item = getItem(selectedIndex);
          if(item != null)
            loadItems(item);
          handled = true;
        }
      }
      if(!handled)
        handleKeyAction(graphics);
    }
    // A plain repaint (the timer or a show) leaves the screen as drawn.
  }

  private void handleKeyAction(Graphics graphics)
  {
    // Left and right do nothing: the picker has no caret.
    if(keyCode == keys.upKey || keyCode == keys.downKey)
      return;
    if(keyCode == keys.selectKey || keyCode == keys.menuKey)
      return;
    // Confirming writes the focused label into the item, closes the list and, in state 1, hands
    // the choice to the parent before reactivating it.
    if(keyCode == keys.clearKey || keyCode == 13)
    {
      if(resetRequested)
      {
        // take the focused entry of the open list
        ScreenComponent item = getItem(selectedIndex);
        item.setText(labels.elementAt(focusIndex).toString());
        item.setMode(focusIndex);
        resetRequested = false;
        switch (state)
        {
          case 1:
            parent.gradientStyle = focusIndex;
            parent.scaleFactor = values[focusIndex];
            parent.gradientLabel = options[focusIndex];
            parent.reactivate();
            break;

          default:
            break;
        }
      }
      return;
    }
    if(keyCode == keys.rightSoftKey)
    {
      if(resetRequested)
      {
        // Focus stops at the last label; with topIndex 0 and visibleCount 4, moving focus from 3
        // to 4 gives 4 - 0 >= 4, so the window scrolls to topIndex 1.
        if(focusIndex + 1 > labelCount - 1)
          return;
        focusIndex++;
        if(focusIndex - topIndex >= visibleCount)
          topIndex++;
        drawLabels(graphics);
      }
      return;
    }
    if(keyCode == keys.leftSoftKey)
    {
      if(resetRequested)
      {
        if(focusIndex - 1 < 0)
          return;
        // Moving above the first visible row scrolls the window up one before the focus moves.
        if(focusIndex == topIndex)
          topIndex--;
        focusIndex--;
        drawLabels(graphics);
      }
    }
  }

  protected final synchronized void pointerReleased(int x, int y)
  {
    nonKeyActionPending = true;
    Resources.touchX = x;
    Resources.touchY = y;
    repaint();
  }

  protected final void pointerPressed(int x, int y)
  {
    Resources.touchY = y;
    Resources.touchX = x;

    if(y >= ScreenSize.height - EditorScreen.smallFont.getHeight())//back button code
    {
      // Only a tap within the back label's drawn width goes back; elsewhere in the bottom strip it
      // is ignored.
      if(Resources.touchX <= EditorScreen.smallFont.stringWidth(backLabels[MathsCanvas.selectedIndex]))
      {
        goBack();
      }
      return;
    }
    if(!resetRequested && y <= ScreenSize.height - EditorScreen.smallFont.getHeight())//elements code
    {
      if(isScrollable())
      {
        int width = getWidth();
        width -= 6;
        // scroll bar on the right edge
        if(x >= width)
        {
          // The thumb is at least 12 pixels tall; e.g. view 200, total 400, offset 100 gives thumb
          // 100, half 50, range 200, threshold 50 + 100/200 * 100 = 100, so taps above y 100
          // scroll back and others forward.
          int viewHeight = ScreenSize.height - 2 * EditorScreen.smallFont.getHeight();
          int totalHeight = itemOffsets[itemOffsets.length - 1];
          int scrollRange = totalHeight - viewHeight;
          double ratio = (double)viewHeight / totalHeight;
          int halfThumb = Math.max((int)Rounding.round((double)viewHeight * ratio), 12) / 2;
          if(y < halfThumb + (int)Rounding.round((double)scrollOffset / scrollRange * (viewHeight - halfThumb * 2)))
          {
            scroll(false);
          } else
          {
            scroll(true);
          }
          drawItems(g);
          return;
        }
      }
      // A tap on an item selects it and opens its list.
      int index = itemAt(x, y);
      ScreenComponent item = getItem(index);
      if(item != null)
      {
        selectedIndex = index;
        loadItems(item);
      }
      return;
    }
    Graphics graphics = g;
    if(resetRequested)
    {
      // tap while the drop-down list is open
      int right = ScreenSize.width;
      // The list's arrow column is the rightmost columnWidth pixels and the list starts at the
      // selected item's on-screen top.
      int arrowX = right - columnWidth;
      int listTop = clampY(itemOffsets[selectedIndex] - scrollOffset);
      int bottom = ScreenSize.height - EditorScreen.smallFont.getHeight();
      int py = Resources.touchY;
      if(py > listTop && py < bottom)
      {
        int px = Resources.touchX;
        if(px > arrowX && px < right)
        {
          // When the list can scroll, the top and bottom bands of the arrow column scroll it and a
          // tap between them closes it.
          if(canScrollDown())
          {
            int arrowY = Resources.touchY;
            if(arrowY > listTop && arrowY < listTop + extraWidth)
            {
              if(scrollUp())
                drawLabels(graphics);
              return;
            }
            if(arrowY > bottom - extraWidth && arrowY < bottom)
            {
              if(scrollDown())
                drawLabels(graphics);
              return;
            }
            resetRequested = false;
            drawItems(g);
            return;
          }
          py = Resources.touchY;
          px = Resources.touchX;
        }
        // Rows are rowHeight apart from the list top, starting at topIndex; a hit focuses that row
        // and confirms it as if clear were pressed.
        if(px > columnX && px < arrowX)
        {
          int rowY = itemOffsets[selectedIndex] - scrollOffset;
          int row = topIndex;
          if(row < labelCount)
          {
            while(rowY < bottom)
            {
              if(py >= rowY && py < rowY + rowHeight)
              {
                focusIndex = row;
                keyCode = keys.clearKey;
                handleKeyAction(graphics);
                return;
              }
              rowY += rowHeight;
              if(++row >= labelCount)
                break;
            }
          }
        }
      }
      // Any tap not handled above closes the list without choosing.
      resetRequested = false;
      drawItems(g);
      return;
    }
    int py;
    int px;
    // on-screen keypad
    if(Resources.keypadOn && (py = Resources.touchY) > menuLayout.selectedColumn && py < menuLayout.offsetX - 2 && (px = Resources.touchX) > menuLayout.anchor
        && px < getWidth() - menuLayout.anchor)
    {
      int row = 0;
      boolean searching = true;
      int column = 0;
      // Row is the first band whose bottom edge lies below the tap; column is found the same way,
      // and the decrement undoes the loop's final increment, e.g. a hit at column 3 leaves column
      // 4 before it.
      for(int r = 1; searching && r <= 15; r++)
      {
        if(Resources.touchY < menuLayout.selectedColumn + menuLayout.offsetY * r)
        {
          row = r;
          boolean scanning = true;
          for(column = 1; scanning && column <= 15; column++)
          {
            if(Resources.touchX <= menuLayout.anchor + menuLayout.columns * column)
              scanning = false;
          }
          column--;
          searching = false;
        }
      }
      // Five cells per row, so row 2, column 3 gives cell 7.
      cellIndex = (row - 1) * 5 + column - 1;
      menuLayout.title = new String(Resources.buttonLabels[cellIndex]);
      // Marks the cell for redrawing in its released colour when the pointer is released.
      pendingDraw = true;
      menuLayout.redrawCell(graphics, cellIndex);
      graphics.setFont(EditorScreen.smallFont);
      char c = menuLayout.title.charAt(0);
      if((c < '0' || c > '9') && c != '-' && c != '.')
      {
        // non-character keys are mapped to key codes
        int cell = cellIndex;
        // Cells 2, 7, 6 and 8 act as left soft, right soft, up and down, 4 as select and 9 as
        // clear; other non-character cells in these ranges do nothing.
        if(cell >= 0 && cell <= 3 || cell >= 5 && cell <= 8 || cell >= 10 && cell <= 19)
        {
          if(cell == 2)
            keyPressed(keys.leftSoftKey);
          else
          if(cell == 7)
            keyPressed(keys.rightSoftKey);
          else
          if(cell == 6)
            keyPressed(keys.upKey);
          else
          if(cell == 8)
            keyPressed(keys.downKey);
          return;
        }
        if(cell == 4)
        {
          keyPressed(keys.selectKey);
          return;
        }
        if(cell == 9)
          keyPressed(keys.clearKey);
        return;
      }
      // Digits, minus and point are stored as the keypad character rather than as a key press.
      menuLayout.keyChar = c;
    }
  }

  /**
   * Copies the item's options into the list labels and redraws the list open.
   */
  private void loadItems(ScreenComponent item)
  {
    labels = new Vector();
    for(int i = 0; i < item.getOptions().length; i++)
      labels.addElement(item.getOptions()[i]);

    resetAndDraw(g);
  }

  private synchronized void clearInput()
  {
  }

  protected final synchronized void keyReleased(int i)
  {
    clearInput();
  }

  /**
   * Returns to the parent without changing its fields.
   */
  private void goBack()
  {
    switch (state)
    {
      case 1:
        parent.reactivate();
      break;

      default:
      break;
    }
  }

  /**
   * The back key acts at once; every other key is stored and handled on the next paint.
   */
  protected final synchronized void keyPressed(int i)
  {
    keyCode = i;
    if(i == keys.backKey)
    {
      goBack();
      return;
    }
    keyActionPending = true;
    repaint();
  }

  /**
   * Reuses the key code from the last press, so a held key repeats that action.
   */
  protected final void keyRepeated(int i)
  {
    keyActionPending = true;
    repaint();
  }

  private TitrationCanvas parent;
  /**
   * Indexed by MathsCanvas.selectedIndex, one entry per supported language.
   */
  private static String backLabels[] = {
    "Back", "Retour", "Zur\374ck", "Indietro", "Atr\341s", "Para tr\341s"
  };

}
