package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Scrollable list of items with a popup list of labels. */
public class ListCanvas  extends Canvas
{
    /** Displayed list items in draw/layout order. */
    public Vector items = new Vector();

    /** Index of the selected item. */
    public static int selectedIndex = -1;

    /** Horizontal margin of the items. */
    public static int margin = 5;

    /** Offset at which the first item starts; two font lines high. */
    private int headerHeight = 2 * BaseCanvas.smallFont.getHeight();

    private int pendingIndex = 0;

    /** Scroll offset. */
    public int scrollOffset = 0;

    /** First component of each item's preferred size, used as its width when hit-testing. */
    private int[] itemHeights = null;

    /** Beginning coordinate of each item. With an extra item as of the end of last item. */
    public int[] itemOffsets = null;

    /** Whether an item has been added since the list was last laid out. */
    private boolean layoutDirty;

    /** Labels shown in the popup list. */
    public static Vector labels;

    /** Number of labels. */
    public int labelCount;
    
    /** Number of label rows that fit in the popup. */
    public int visibleCount = 0;

    /** Arrow images of the popup's scroll bar. */
    public static Image upArrow = null;
    public static Image downArrow = null;

    /** Height of one label row. */
    public int rowHeight;

    /** Index of the first visible label. */
    public int topIndex = 0;

    /** Subtracted, together with {@link #columnX}, from the screen width to get the popup width. */
    public int columnWidth;

    public int extraWidth;
    
    /** Left edge of the popup. */
    public int columnX;

    /** Index of the highlighted label. */
    public int focusIndex = 0;

    /** Set when the popup is reset by {@link #resetAndDraw(Graphics)}. */
    public boolean resetRequested = false;

    /** Moves the selection one item up or down and scrolls the list towards it. */
    public final void scroll(boolean down)
    {
        if (itemOffsets == null)
        {
            isScrollable();
        }

        if (items.size() == 0)
        {
            return;
        }
        int i;
        int j;
        int viewableHeight = ScreenSize.height - BaseCanvas.smallFont.getHeight();
        int finalSelectionIndex;
        int finalScrollOffset;
        // scrollGap is the largest valid scrollOffset: total list height minus the visible height.
        // For a 400 px list on a 250 px view it is 150, and it goes negative when the list fits,
        // which is why the clamp below only runs when isScrollable() is true.
        int scrollGap = itemOffsets[itemOffsets.length - 1] - viewableHeight;
        int oldSelectedIndex;
        // listCondition is the list coordinate of the lower edge of the view, counted one font
        // line past viewableHeight.
        int listCondition = scrollOffset + viewableHeight + BaseCanvas.smallFont.getHeight();

        // Largest distance scrolled in one step
        finalSelectionIndex = viewableHeight * 9 / 10;

        oldSelectedIndex = selectedIndex;
        if (down)
        {
            // With no selection yet, moving down searches from the current scroll position;
            // otherwise it searches from one canvas height further on.
            int destinationTop = (oldSelectedIndex < 0) ? scrollOffset : scrollOffset + getHeight();
            int destinationBottom = destinationTop + finalSelectionIndex;
            int size = items.size();
            i = selectedIndex + 1;
            if (i < size)
            {
                // itemOffsets[i + 1] is the bottom of item i. Since itemOffsets has one more entry
                // than there are items, the index stays in range while i < size.
                if (itemOffsets[i + 1] > destinationBottom)
                {
                    j = i - 1;
                    // If the next item ends beyond the reach of one step, j equals the old
                    // selection, so the selection still moves to i. The list then scrolls towards
                    // it before it is fully shown.
                    selectedIndex = (j == selectedIndex) ? i : j;
                }
                else
                {
                    selectedIndex = i;
                }
            }
            else
            {
                selectedIndex = size - 1;
            }
        }
        else if (oldSelectedIndex > 0)
        {
            int destinationTop = scrollOffset - finalSelectionIndex;
            i = oldSelectedIndex - 1;
            if (i >= 0)
            {
                // Moving up works the same way as moving down, mirrored: the top of item i is
                // compared with the highest point one step can reach.
                if (itemOffsets[i] < destinationTop)
                {
                    j = i + 1;
                    selectedIndex = (j == oldSelectedIndex) ? i : j;
                }
                else
                {
                    selectedIndex = i;
                }
            }
            else
            {
                selectedIndex = 0;
            }
        }
        else
        {
            selectedIndex = 0;
        }

        if (isScrollable())
        {
            if (down)
            {
                // Moving down uses the bottom of the item that was selected before. That index is
                // -1 when nothing was selected, in which case this reads itemOffsets[0].
                i = itemOffsets[oldSelectedIndex + 1];
                if (i > listCondition)
                {
                    // When the old item already reaches past the view, the list scrolls a full
                    // step, which is viewableHeight * 9 / 10. For a 250 px view that is 225 px.
                    finalScrollOffset = finalSelectionIndex;
                }
                else
                {
                    j = itemOffsets[selectedIndex + 1];
                    if (j < listCondition)
                    {
                        finalScrollOffset = 0;
                    }
                    else
                    {
                        // Otherwise the list scrolls by the height difference between the old and
                        // new items' bottoms, so the new item comes into view.
                        finalScrollOffset = j - i;
                    }
                }
            }
            else
            {
                // When the old item's top is above the view, scrolling up pages a full step.
                if (oldSelectedIndex >= 0 && itemOffsets[oldSelectedIndex] < scrollOffset)
                {
                    finalScrollOffset = finalSelectionIndex;
                }
                else if (selectedIndex == 0)
                {
                    // Selecting item 0 scrolls up by the whole current offset, which brings the
                    // list back to its top.
                    finalScrollOffset = scrollOffset;
                }
                else
                {
                    i = itemOffsets[selectedIndex];
                    finalScrollOffset = scrollOffset - i;
                    if (i >= scrollOffset)
                    {
                        finalScrollOffset = 0;
                    }
                }
            }
            // A single step never moves more than finalSelectionIndex, whatever the distance
            // computed above.
            if (finalScrollOffset > finalSelectionIndex)
            {
                finalScrollOffset = finalSelectionIndex;
            }
            if (!down)
            {
                // Distances are computed as positive values and negated here for upward moves.
                finalScrollOffset = -finalScrollOffset;
            }
            scrollOffset += finalScrollOffset;
            if (scrollOffset < 0)
            {
                scrollOffset = 0;
                // The return skips the upper clamp, which is not needed once the offset is 0.
                return;
            }
            if (scrollOffset > scrollGap)
            {
                scrollOffset = scrollGap;
            }
        }
    }

    /** Paints the items inside this list. */
    public final void drawItems(Graphics h)
    {
        h.setClip(0, BaseCanvas.smallFont.getHeight(), ScreenSize.width, ScreenSize.height - (2 * BaseCanvas.smallFont.getHeight()));
        h.setColor(Colors.WHITE);
        h.fillRect(0, BaseCanvas.smallFont.getHeight(), ScreenSize.width, ScreenSize.height - (2 * BaseCanvas.smallFont.getHeight()));
        // Items added through addItem only mark the layout dirty. It is redone here, before any
        // offsets are read.
        if (layoutDirty)
        {
            relayout();
            layoutDirty = false;
        }

        ScrollPainter feNone = Holder.getInstance();
        int listCondition;
        boolean j;
        int overAll;
        int listHeight = ScreenSize.height - BaseCanvas.smallFont.getHeight();

        if (isScrollable())
        {
            Holder.getInstance().drawScrollBar(h, 0, BaseCanvas.smallFont.getHeight(), super.getWidth(), listHeight, scrollOffset, itemOffsets[itemOffsets.length - 1]);
        }
        overAll = super.getWidth() - (2 * margin);
        if (isScrollable())
        {
            // The 6 px matches the width held back for the scroll bar in isScrollable().
            overAll -= 6;
        }
        // Items starting below this coordinate are not visible.
        listCondition = scrollOffset + listHeight;
        Enumeration ad = items.elements();
        int highlight = Colors.BLACK;
        ScreenComponent n;
        // The loop walks the enumeration and itemOffsets together. It runs once per item because
        // itemOffsets has one trailing end entry.
        for (int st1 = 0; st1 < itemOffsets.length - 1; st1++)
        {
            n = (ScreenComponent) ad.nextElement();
            int top = itemOffsets[st1];
            int bottom = itemOffsets[st1 + 1];

            if (top >= listCondition)
            {
                n.setActive(false);
            }
            else if (bottom <= scrollOffset)
            {
                n.setActive(false);
            }
            else
            {
                n.setActive(true);
                // Every item is drawn at x = margin, the same left edge used by itemAt.
                int x = margin;
                int y = top - scrollOffset;
                int height = bottom - top;
                int clipX = h.getClipX();
                int clipY = h.getClipY();
                int clipWidth = h.getClipWidth();
                int clipHeight = h.getClipHeight();
                int clipRight = clipWidth + clipX;
                int clipBottom = clipHeight + clipY;
                int itemRight = overAll + x;
                int itemBottom = height + y;

                // Skip items lying outside the current clip
                j = itemRight >= x && itemRight <= clipX
                        || itemBottom >= y && itemBottom <= clipY
                        || clipRight >= clipX && clipRight <= x
                        || clipBottom >= clipY && clipBottom <= y;

                if (!j)
                {
                    n.paint(h, feNone, x, y, overAll, height, top, st1 == selectedIndex, highlight, st1);
                }
            }
        }
        h.setClip(0, 0, super.getWidth(), super.getHeight());
    }

    /** Updates the cached heights and offsets of all items. */
    private synchronized void relayout()
    {
        int keepScroll;
        int keepSelection;
        if (itemOffsets != null)
        {
            keepSelection = selectedIndex;
            if (keepSelection < 0)
            {
                keepSelection = 0;
            }
            // keepScroll records how far the selected item sat from the top of the view, so the
            // same on-screen position can be restored after layout.
            keepScroll = itemOffsets[keepSelection] - scrollOffset;
        }
        else
        {
            keepScroll = 0;
            keepSelection = 0;
        }
        itemHeights = null;
        itemOffsets = null;
        scrollOffset = 0;
        isScrollable();
        // A selection of 0, or no selection at all, leaves the list scrolled to the top.
        if (keepSelection != 0)
        {
            selectedIndex = keepSelection;
            scrollOffset = itemOffsets[keepSelection] - keepScroll;
        }
    }

    /** Lays out all items within the given width and height. */
    public final void layoutItems(ScrollPainter st, int maxWidth, int maxHeight)
    {
        int i;
        // The arrays hold one slot per item plus one. The last slot of itemOffsets holds the total
        // list height, including headerHeight.
        itemHeights = new int[items.size() + 1];
        itemOffsets = new int[itemHeights.length];
        i = headerHeight;
        Enumeration items = this.items.elements();

        int[] size;//Preferred size of an item.
        ScreenComponent n;

        int index;
        if (items.hasMoreElements())
        {
            index = 0;
            itemOffsets[index] = i;
            n= (ScreenComponent) items.nextElement();
            size = n.getPreferredSize(st, maxWidth, maxHeight);
            // size[0] is stored as the item's hit-test width, and size[1] advances the running
            // offset.
            itemHeights[index] = size[0];
            i += size[1];
            for (index = 1; items.hasMoreElements(); index++)
            {
                itemOffsets[index] = i;
                n =  (ScreenComponent) items.nextElement();
                size = n.getPreferredSize(st, maxWidth, maxHeight);
                itemHeights[index] = size[0];
                i += size[1];
            }
        }

        // Any layout forces a selection of at least 0, even when the list is empty.
        if (selectedIndex < 0)
        {
            selectedIndex = 0;
        }
        itemOffsets[itemOffsets.length - 1] = i;
    }

    /** Returns the index of the item at the given point, or -1 if there is none. */
    public final int itemAt(int x, int y)
    {

        int r;
        int i;
        // Touch y is in view coordinates. Adding scrollOffset converts it to list coordinates, the
        // same space as itemOffsets.
        int listY = scrollOffset + y;
        for (r =  -1, i = 0; i < itemOffsets.length - 1; i++)
        {
            int min = margin;
            int max = min + itemHeights[i];
            int l = itemOffsets[i];
            int g = itemOffsets[i + 1];
            if (listY >= l && listY < g && x >= min && x < max)
            {
                r = i;
            }
            // Items are ordered by offset, so the search stops at the first item whose bottom is
            // below the point.
            if (listY < g)
            {
                break;
            }
            if (i + 1 >= itemOffsets.length - 1)
            {
                break;
            }
        }

        return r;
    }

    /** Paints a blank screen. */
    public void paint(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 100, 100);
    }

    /** Walks the items, then hides the canvas. */
    public void hideNotify()
    {
        for (Enumeration items = this.items.elements(); items.hasMoreElements();)
        {
            items.nextElement();
        }
        super.hideNotify();
    }

    /** Adds the given item to this list. */
    public final void addItem(ScreenComponent n)
    {
        layoutDirty = true;
        items.addElement(n);
    }

    /** Returns the item at the given index, or null if the index is out of range. */
    public final ScreenComponent getItem(int l)
    {
        ScreenComponent itemp = null;
        if (l >= 0 && l < items.size())
        {
            itemp = (ScreenComponent) items.elementAt(l);
        }
        return itemp;
    }

    /** Lays out the items if needed and returns whether they are taller than the visible area. */
    public final synchronized boolean isScrollable()
    {
        boolean h = false;
        boolean opening = false;
        ScrollPainter feNone = Holder.getInstance();
        int maxDimension;
        int dbMax = ScreenSize.height - (2 * BaseCanvas.smallFont.getHeight());
        maxDimension = super.getWidth() - (2 * margin);

        // The first layout uses the full width. When that turns out taller than the view, the
        // items are laid out again 6 px narrower so the scroll bar fits. A wrapped item can grow
        // taller in that second pass.
        if (layoutDirty || itemOffsets == null)
        {
            layoutItems(feNone, maxDimension, dbMax);
            opening = true;
        }
        // dbMax is the screen height minus two font lines, and the total height is compared
        // against it.
        if (itemOffsets[itemOffsets.length - 1] > dbMax)
        {
            if (opening)
            {
                // Leave room for the scroll bar
                maxDimension -= 6;
                layoutItems(feNone, maxDimension, dbMax);
            }
            h = true;
        }

        return h;
    }

    /** Looks up the selected item, then forwards the event. */
    protected void keyRepeated(int n)
    {
        getItem(selectedIndex);
        super.keyRepeated(n);
    }

    /** Looks up the selected item, then forwards the event. */
    protected void keyReleased(int n)
    {
        getItem(selectedIndex);
        super.keyReleased(n);
    }

    /** Pages the list when the scroll bar is tapped, otherwise selects the tapped item. */
    protected void pointerPressed(int x, int y)
    {
        boolean g = false;
        ScreenComponent itemp = null;
        if (isScrollable())
        {
            // Taps on the rightmost 6 px hit the scroll bar: above the thumb pages up, else down.
            if (x >= getWidth() - 6)
            {
                int height = getHeight();
                int l = itemOffsets[itemOffsets.length - 1];
                // These values mirror the scroll bar thumb: its size is height * height / total,
                // at least 12, and its position is proportional to scrollOffset / range.
                int range = l - height;
                double min = height;
                double ratio = min / l;
                int half = Math.max((int) Rounding.round(min * ratio), 12) / 2;
                // A tap above the thumb's center pages up, and any other tap pages down.
                if (y < half + (int) Rounding.round((double) scrollOffset / range * (height - half * 2)))
                {
                    scroll(false);
                    g = true;
                }
                else
                {
                    scroll(true);
                    g = true;
                }
            }
        }
        if (!g)
        {
            // A tap that hits no item sets selectedIndex to -1. getItem then returns null, and no
            // item is selected.
            selectedIndex = itemAt(x, y);
            itemp = getItem(selectedIndex);
            if (itemp != null)
            {
                itemp.select();
            }
        }
        super.pointerPressed(x, y);
    }

    /** Looks up the selected item, then forwards the event. */
    protected void pointerDragged(int x, int y)
    {
        getItem(selectedIndex);
        super.pointerDragged(x, y);
    }

    /** Looks up the selected item, then forwards the event. */
    protected void pointerReleased(int x, int y)
    {
        getItem(selectedIndex);
        super.pointerReleased(x, y);
    }

    /** Draws the popup list of labels next to the selected item. */
    public final void drawLabels(Graphics l)
    {
        try
        {
            l.setFont(BaseCanvas.smallFont);

            labelCount = ListCanvas.labels.size(); // n. of elements of the list
            // The popup starts at the selected item's top on screen. clampY lifts it when that
            // would be too low.
            int boxTop = clampY(itemOffsets[selectedIndex] - scrollOffset);

            int boxWidth = ScreenSize.width - columnWidth - this.columnX;
            int currentY = boxTop;

            int limit = ScreenSize.height - BaseCanvas.smallFont.getHeight();
            if (labelCount > 0)
            {
                // The loop grows the box one font line per label, but never past limit, which is
                // one font line above the screen bottom.
                for (int index = 0; index < labelCount; index++)
                {
                    if (currentY > limit)
                    {
                        currentY = limit;
                        break;
                    }
                    currentY += BaseCanvas.smallFont.getHeight();
                }
            }
            if (currentY <= limit)
            {
                limit = currentY;
            }
            int boxBottom = limit;
            int totalHeight = boxBottom - boxTop;
            int currentX = this.columnX;
            // rowHeight must be non-zero here. Otherwise the division throws an
            // ArithmeticException, which neither catch block handles.
            visibleCount = totalHeight / rowHeight;

            int background = Colors.WHITE;
            l.setColor(background);
            // The fill and border are one pixel shorter than the computed height.
            int boxHeight = totalHeight - 1;
            l.fillRect(currentX, boxTop, boxWidth, boxHeight);

            if (canScrollDown())
            {
                int hidden = labelCount - visibleCount;
                int thumbTop = topIndex;
                // space for the bar minus the two arrow icons
                int barHeight = boxBottom - boxTop - (upArrow.getHeight() << 1);
                // The thumb shrinks by one pixel per hidden label. For a 60 px track and 10 hidden
                // labels it is 50 px, and its top sits topIndex px down.
                int scrollBtnHeight = barHeight - hidden;

                if (hidden > 0)
                {
                    l.setColor(15790320);
                    // Background
                    l.fillRect(ScreenSize.width - upArrow.getWidth(), boxTop, upArrow.getWidth(), boxBottom - boxTop);
                    int arrowX = ScreenSize.width - upArrow.getWidth();
                    // Draw the arrows
                    l.drawImage(upArrow, arrowX, boxTop, 20);
                    l.drawImage(downArrow, arrowX, boxBottom - downArrow.getHeight(), 20);
                    // When the thumb would be under 4 px, it is drawn 3 px high and kept inside
                    // the track.
                    if (scrollBtnHeight < 4)   // there is no space for the bar
                    {
                        if (thumbTop > barHeight - 3)
                        {
                            thumbTop = barHeight - 3;
                        }
                        scrollBtnHeight = 3;
                    }
                    l.setColor(12632256);
                    l.fillRect(arrowX + 1, boxTop + upArrow.getHeight() + thumbTop + 1,
                                upArrow.getWidth() - 2, scrollBtnHeight);
                    l.setColor(background);
                    l.drawRect(arrowX + 1, boxTop + upArrow.getHeight() + thumbTop + 1,
                                upArrow.getWidth() - 2, scrollBtnHeight);
                }
            }

            l.setColor(13884671);
            l.drawRect(currentX, boxTop, boxWidth, boxHeight);
            // The clip keeps long labels inside the box. It is reset to the full screen after the
            // labels are drawn.
            l.setClip(currentX, boxTop, boxWidth, boxHeight);
            currentY = boxTop;
            for (int i = topIndex; i < (topIndex + visibleCount); i++)
            {
                if (i >= labelCount)   // there are empty slots
                {
                    break;
                }
                if (focusIndex == i)   // you highlight that slot
                {
                    l.setColor(12632256);
                    l.fillRect(currentX, currentY, boxWidth, rowHeight);
                    l.setColor(-1);
                    l.drawString(labels.elementAt(i).toString(),
                                  currentX, currentY, 20);
                }
                else
                {
                    l.setColor(0);
                    l.drawString(labels.elementAt(i).toString(),
                                  currentX, currentY, 20);
                }
                currentY += rowHeight;
            }
            l.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        }
        catch (ArrayIndexOutOfBoundsException eAAOB)
        {
            // drawing stops when the selection or a label index is out of range
        }
        catch (NullPointerException eNP)
        {
            // drawing stops when the labels or arrow images are missing
        }
    }

    /** Reloads the store when line 8 of the editor differs from the saved value. */
    public static void checkSettings(EditorScreen editor)
    {
        boolean r;
        double logBase, base;
        // Both values are compared as parsed numbers, so text like "2" and "2.0" counts as equal.
        // Text that does not parse, such as a pK list "4.74;5.28", is not the example either.
        try
        {
            base = Double.parseDouble(editor.getLineText(8));
        }
        catch (NumberFormatException e)
        {
            base = Double.NaN;
        }
        logBase = Double.parseDouble(SeldeNor.Resources.unlockValue);
        if (base != logBase)
        {
            SeldeNor.SaveStore.loadAll();
            r = !SeldeNor.Resources.secondaryText.equals(SeldeNor.Resources.answerText);
            if (r)
            {
                SeldeNor.Resources.modified = true;
            }
        }
    }

    /** Checks the setup again when line 1 or 2 of the editor differs from the saved values. */
    public static void validateFields(EditorScreen editor)
    {
        // Any difference in either line triggers the check. Unparsable text throws
        // NumberFormatException.
        if (Double.parseDouble(editor.getLineText(1)) != Double.parseDouble(SeldeNor.Resources.defaultValues[1])
                || Double.parseDouble(editor.getLineText(2)) != Double.parseDouble(SeldeNor.Resources.defaultValues[2]))
        {
            TextEditor2.checkSetup();
        }
    }

    /** Checks the Y-coordinate for an input label, decreasing as necessary (the bottom). */
    public static int clampY(int currentY)
    {
        // Labels may start no lower than four font lines above the bottom. When they would, they
        // move two further lines up, to six lines above the bottom.
        int v = ScreenSize.height-(4 * BaseCanvas.smallFont.getHeight());
        if (currentY > v)
        {
            currentY = v - (2 * BaseCanvas.smallFont.getHeight());
        }
        return currentY;
    }

    /** Returns whether there are more labels than visible rows. */
    public final boolean canScrollDown()
    {
        return ((labelCount - (visibleCount)) > 0);
    }

    /** Scrolls the labels up by one and returns whether that was possible. */
    public final boolean scrollUp()
    {
        // The decrement is undone when it passes the first label, so topIndex never goes below 0.
        topIndex -- ;
        if (topIndex < 0)
        {
            topIndex ++;
            return false;
        }
        return true;
    }

    /** Scrolls the labels down by one and returns whether that was possible. */
    public final boolean scrollDown()
    {
        topIndex ++;
        // The increment is undone when the last visible row would pass the end of the labels.
        if ((topIndex + visibleCount ) > labelCount)
        {
            topIndex --;
            return false;
        }
        return true;
    }

    /** Resets the fields used to track scroll and selection and displays top slot. */
    public final void resetAndDraw(Graphics graphics)
    {
        focusIndex = 0;
        topIndex = 0;
        resetRequested = true;
        drawLabels(graphics);
    }
}
