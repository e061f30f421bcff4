/*
 * Paints a frame around the full screen in one of five styles using four stored colors. setStyle
 * replaces the style and all four colors together, and paint reads them on each repaint. The frame
 * size comes from ScreenSize.width and ScreenSize.height, not from the canvas's own size.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BorderCanvas extends Canvas {
    /**
     * Style 1, the default, is a single rectangle in borderColor. A style outside 1 to 5 paints
     * nothing.
     */
    private int style = 1;
    private int borderColor = 0, darkColor = 0,
	    		lightColor = 0, midColor = 0;
    /**
     * Creates a new border canvas.
     */
    public BorderCanvas() {
    	this.borderColor = Colors.BLACK;
		this.lightColor = Colors.GRAY;
		this.darkColor = Colors.WHITE;
		this.midColor = Colors.RED;
    }

    /**
     * Sets the border style and colors.
     */
    public final void setStyle(int style, int color,
	    					int gray, int red, int c)
    {
		// Arguments map in order: color to borderColor, gray to lightColor, red to midColor and c
		// to darkColor.
		this.style = style;
        this.borderColor = color;
		this.lightColor = gray;
		this.midColor = red;
		this.darkColor = c;
    }

    public void paint(Graphics g) {
        int width = ScreenSize.width;
        int height = ScreenSize.height;
        switch (this.style) {
            case 1:
        		g.setColor(this.borderColor);
        		// drawRect covers one pixel more than its width and height, so on a 240-wide
        		// screen width - 1 spans x 0 to 239 exactly.
        		g.drawRect(0, 0, width - 1, height - 1);
        		break;
            case 5:
            	// Style 5 draws only the top edge: an inner line at row 1 in darkColor and an
            	// outer line at row 0 in lightColor.
            	g.setColor(this.darkColor);
            	g.drawLine(1,1,width-2,1);
            	g.setColor(this.lightColor);
            	g.drawLine(0,0,width-1,0);
            	break;
            case 2:
            {
        		// w and h are the last inner coordinates. On a 240 by 320 screen they are 238 and
        		// 318, so the outer right and bottom lines at w + 1 and h + 1 fall on 239 and 319.
        		int w = width -2, h = height - 2;
        		int black = this.borderColor;
        		int gray = this.lightColor;
        		int color2 = this.darkColor;
        		int red = this.midColor;
        		
        		g.setColor(color2);
        		g.drawLine(1,1,w,1);
        		g.drawLine(1,1,1,h);
        		
        		g.setColor(red);
        		g.drawLine(0,0,w,0);
        		g.drawLine(0,0,0,h);
        		
        		g.setColor(gray);
        		g.drawLine(1,h,w,h);
        		g.drawLine(w,1,w,h);
        		
        		g.setColor(black);
        		g.drawLine(w+1,0,w+1,h+1);
        		g.drawLine(0,h+1,w+1,h+1);
        		break;
            }
            // Style 3 draws the same eight lines as style 2, with the four colors assigned to
            // different edges.
            case 3:
            {
        		int w = width -2, h = height - 2;
        		int black = this.borderColor;
        		int gray = this.lightColor;
        		int color2 = this.darkColor;
        		int red = this.midColor;
        		
        		g.setColor(black);
        		g.drawLine(1,1,w,1);
        		g.drawLine(1,1,1,h);
        		
        		g.setColor(gray);
        		g.drawLine(0,0,w,0);
        		g.drawLine(0,0,0,h);
        		
        		g.setColor(color2);
        		g.drawLine(1,h,w,h);
        		g.drawLine(w,1,w,h);
        		
        		g.setColor(red);
        		g.drawLine(w+1,0,w+1,h+1);
        		g.drawLine(0,h+1,w+1,h+1);
        		break;
            }
            case 4:
            {
        		int w = width -2, h = height - 2;
        		int gray = this.lightColor;
        		int color2 = this.darkColor;
        		
        		// darkColor draws the inner top and left lines and the outer bottom and right
        		// lines. lightColor then draws the opposite pairs.
        		g.setColor(color2);
        		g.drawLine(1,1,w-1,1);
        		g.drawLine(1,1,1,h-1);
        		g.drawLine(0,h+1,w+1,h+1);
        		g.drawLine(w+1,0,w+1,h+1);
        		
        		g.setColor(gray);
        		g.drawLine(0,0,w,0);
        		g.drawLine(0,0,0,h);
        		g.drawLine(w,0,w,h);
        		g.drawLine(0,h,w,h);
        		break;
            }
        }
    }
}
