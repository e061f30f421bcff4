/*
 * Draws a bordered text box with an optional caption line above it and reports the height it
 * needs. paintContent shrinks the box by the suffix height, draws a focus ring, an inner rectangle
 * and the clipped text, and records the text margin in the shared static textInset.
 * computePreferredSize adds the same suffix height, so layout and paint agree.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem extends ScreenComponent
{
  private String text;
  private Suffix suffix;
  private String options[];
  private int selectedIndex;
  // inner margin of the text box, updated on every paint
  private static int textInset;
  
  public final void setText(String text)
  {
  	  this.text = text;
  }
  protected final void paintContent(Graphics g, int y,
				    ScrollPainter sp, int w, int h,
                    boolean focused, int fg, int mode)
  {
    g.setFont(BaseCanvas.smallFont);
    if (this.suffix != null)
    {
    	// The suffix is drawn above y, and h shrinks by its height so the box keeps to the
    	// remaining area.
    	g.drawString(this.suffix.getText(), 0, y - this.suffix.getHeight(), 
    				 Graphics.TOP | Graphics.LEFT);
    	h -= this.suffix.getHeight();
    }
    int boxY = y;
    int boxW = w;
    int boxH = h;
    // The corner radius is a quarter of the height, capped at 5: a 40-pixel box gives 5, and a
    // 12-pixel box gives 3.
    int arc = Math.min(boxH / 4, 5);
    if (focused)
    {
    	g.setColor(0x0080FF);
    	g.drawRoundRect(SeldeNor.Resources.leftMargin - 1, boxY, boxW - 1, boxH - 1, arc, arc);
    }
    g.setColor(0);
    boxY++;
    boxW -= 2;
    boxH -= 2;
    g.drawRect(SeldeNor.Resources.leftMargin, boxY, boxW - 1, boxH - 1);
    // An arc of 5 gives an inset of max(2, 2) = 2, so the text margin below becomes 4.
    int inset = Math.max(2, arc / 2);
    textInset = inset;
    if (this.text != null)
    {
    	int margin = inset + 2;
    	textInset = margin;
    	int textY = y + margin;
    	g.clipRect(margin, textY, w - 2 * margin, h - 2 * margin);
    	g.setColor(fg);
    	String shown = this.text;
    	if (mode == 2)
    	{
    		// numeric text is shown with two decimals
    		try {
    			// If parsing fails, the NumberFormatException is ignored and the raw text is
    			// drawn.
    			shown = MathUtil.toFixedString(Double.parseDouble(shown), 2);
    		} catch (NumberFormatException e) {}
    	}
    	g.drawString(shown, SeldeNor.Resources.leftMargin + 2, textY, Graphics.TOP | Graphics.LEFT);
    	// Resets the clip to the whole screen so that drawing after this item is not confined to
    	// the text area.
    	g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }
  }

  public final int computeCount()
  {
  	  return this.suffix.getCount();
  }

  public final void setMode(int newMode) {
  	  this.selectedIndex = newMode;
  }
  
  public final String getTitle()
  {
  	  return this.text != null ? this.text : "";
  }

	public final void setOptions(String[] options) {
		this.options = options;
	}

	public final String[] getOptions() {
		return this.options;
	}

	public final void setSuffix(String suffix)
	{
		// A non-null suffix reuses any existing Suffix object. Null removes the caption line.
		if (suffix != null) {
  		if (this.suffix == null) {
  			this.suffix = new Suffix();
  		}
  		this.suffix.setText(suffix);
		}
		else {
		  this.suffix = null;
		}
	}

  protected final int[] computePreferredSize(ScrollPainter sp, int fw, int fh)
  {
    // With a bold font 16 pixels high and no suffix, the preferred height is 24.
    int size = sp.getBoldFont().getHeight() + 8;
    if (this.suffix != null) {
        size += this.suffix.computeSize(sp, fw)[1];
    }
    return new int[]{ fw, size };
  }

	public final String getDisplayText() {
		return this.text != null ? this.text : "";
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	public final void setCaption(String string) {
		this.text = string;
	}

	public final void resetSelectedIndex(int i) {
		this.selectedIndex = 0;
	}
}
