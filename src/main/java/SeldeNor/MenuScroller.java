/*
 * Moves the highlight around a two-column menu grid that shows six slots (0 to 5, three rows) per
 * page. The item index is always page*2 + slot, so one page step shifts the view by one row. A
 * move inside the page erases the old cell in the background colour and redraws the new one in the
 * highlight colour. A move past the grid edge changes page, repaints the background and scroll
 * bar, and updates the canScrollUp/canScrollDown flags that choose the arrow images.
 */
package SeldeNor;

import javax.microedition.lcdui.Graphics;

public final class MenuScroller {
	
	static void scrollUp(Graphics g, int delta)
	{
		// Limits drawing to the grid area between gridTop and the bottom text row, so cell
		// repaints cannot spill onto the footer.
		g.setClip(0, Resources.gridTop, Resources.screenWidth, Resources.screenHeight - MathsCanvas.font.getHeight() - Resources.gridTop);

		if (Resources.selectedSlot - delta < 0)
		{
			
			if(MenuState2.page == 0)
				return;
			
			// A one-item step off the top lands on slot 1, the right cell of the new top row.
			// Example: page 2, slot 0 becomes page 1, slot 1, selection 3, the item just before 4.
			// A two-item step keeps the slot: page 2, slot 0 gives selection 2.
			if(delta == 1)
				Resources.selectedSlot = 1;
			
			MenuState2.page--;
			MenuState2.selection = (MenuState2.page*2) + Resources.selectedSlot;
			
			MenuState2.drawBackground(g);

			TextPageCanvas.drawVScrollBar(g, Resources.gridTop, Resources.screenHeight - MathsCanvas.font.getHeight() - 5, MenuState2.entries, MenuState2.page);
			// The clip is widened again before the arrows are drawn, because they sit below the
			// clipped grid area.
			g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);

			if(MenuState2.page-1 < 0)
				MathsCanvas.canScrollUp = 0;
			else
				MathsCanvas.canScrollUp = 1;
			
			MathsCanvas.canScrollDown = 1;
			
			drawScrollArrows(g);

			return;
		}	
		
		// The highlight colour and the background colour are set before each drawMenuItem call,
		// because drawMenuItem leaves the colour at black.
		g.setColor(0xD3DCFF);
		
		if(Resources.selectedSlot <= 5)
			drawMenuItem(g,Resources.selectedSlot);
		
		Resources.selectedSlot -= delta;

		MenuState2.selection = (MenuState2.page*2) + Resources.selectedSlot;

		g.setColor(0x842B);
		
		if(Resources.selectedSlot <= 5)
			drawMenuItem(g,Resources.selectedSlot);
	}

	static void scrollDown(Graphics g, int delta) {
		
		int tmpA_2 = MenuState2.page * 2 + Resources.selectedSlot;
		
		g.setClip(0, Resources.gridTop, Resources.screenWidth, Resources.screenHeight - MathsCanvas.font.getHeight() - Resources.gridTop);
	
		// A two-item step from the last row falls back to one item if a next item exists;
		// otherwise the move is ignored, so the selection never passes the image array.
		if(tmpA_2 + delta >= TextInputMIDlet.MainScreenImages.length)
		{
			if(delta == 2)
			{
				if((tmpA_2+1) < TextInputMIDlet.MainScreenImages.length)
					delta = 1;
				else
					return;
			}
			else
				return;
		}
		
		if (Resources.selectedSlot + delta > 5){
			
			// A one-item step off slot 5 lands on slot 4, the left cell of the new bottom row.
			// Example: page 0, slot 5 becomes page 1, slot 4, selection 6.
			if(delta == 1)
			Resources.selectedSlot = 4;
		
			MenuState2.page++;
			MenuState2.selection = (MenuState2.page*2) + Resources.selectedSlot;
			
			MenuState2.drawBackground(g);
			
			TextPageCanvas.drawVScrollBar(g, Resources.gridTop, Resources.screenHeight - MathsCanvas.font.getHeight() - 5, MenuState2.entries, MenuState2.page);
			g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
			
			// Down scrolling is disabled once page + 3 exceeds rowCount, since three rows are
			// shown per page.
			if(MenuState2.page + 3 > MenuState2.rowCount)
				MathsCanvas.canScrollDown = 0;
			else
				MathsCanvas.canScrollDown = 1;
			
			MathsCanvas.canScrollUp = 1;
			
			drawScrollArrows(g);
			
			return;
		
		}	
		
		g.setColor(0xD3DCFF);
	
		drawMenuItem(g,Resources.selectedSlot);
		
		Resources.selectedSlot += delta;
		
		MenuState2.selection = (MenuState2.page*2) + Resources.selectedSlot;
		
		g.setColor(0x842B);
		
		drawMenuItem(g,Resources.selectedSlot);

	}
	
	/**
	 * Fills the cell of slot index in the current colour, then draws its item's image and label.
	 */
	static void drawMenuItem(Graphics g, int index){

		// Even slots are the left column and odd slots the right; row = index/2. The image is
		// placed one font line below the cell top, under the label fitted to cellWidth.
		int selectedCol = index % 2;
		int selectedRow = index / 2;
		int itemIndex = MenuState2.page*2 + index;
		
		g.fillRect(Resources.gridLeft+(selectedCol*Resources.cellWidth), Resources.gridTop + (selectedRow * Resources.cellHeight) + 1, Resources.cellWidth, Resources.cellHeight-1);
		
		g.drawImage(TextInputMIDlet.MainScreenImages[itemIndex],Resources.gridLeft + (selectedCol*Resources.cellWidth) + (Resources.cellWidth/2) + 1,Resources.gridTop + (selectedRow * Resources.cellHeight) + MathsCanvas.font.getHeight() + 3, Graphics.HCENTER|Graphics.TOP);
		g.setColor(0);
		
		g.drawString(MenuState2.fitText(MenuState2.titles[itemIndex], Resources.cellWidth, MathsCanvas.font),Resources.gridLeft + (selectedCol*Resources.cellWidth) + (Resources.cellWidth/2) + 1,Resources.gridTop + (selectedRow * Resources.cellHeight) + 3, Graphics.HCENTER|Graphics.TOP);
	
	}
	
	static void drawScrollArrows(Graphics g){
		// Each flag (0 or 1) picks one image of its arrow pair. Anchor 20 is Graphics.TOP|LEFT.
		g.drawImage(TextInputMIDlet.UpScroll[MathsCanvas.canScrollUp],Resources.screenWidth/2,Resources.screenHeight-14, 20);
		g.drawImage(TextInputMIDlet.DownScroll[MathsCanvas.canScrollDown],Resources.screenWidth/2,Resources.screenHeight-7, 20);
	}
	
	
	
	
}
