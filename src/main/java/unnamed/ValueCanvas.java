/*
 * Canvas whose paint delegates to drawItems. drawItems first walks the points list, then draws
 * each visible LabelStyle in items. Each label uses its own colour and the small font, and is
 * placed at its position through a shared RichTextCanvas.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ValueCanvas extends Canvas
{
	private String title;
	private Vector points = new Vector();
	Vector items = new Vector(), marks = new Vector();
	private RichTextCanvas renderer = new RichTextCanvas("");

	public ValueCanvas()
	{
	}

	public void setTitle(String s)
	{
		this.title = s;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void paint(Graphics g)
	{
		drawItems(g);
	}

	public void drawItems(Graphics g)
	{
		drawPoints(g);

		int i;
		g.setColor(Colors.BLACK);
		for (i = 0; i < this.items.size(); i++)
		{
			// Elements of items are cast to LabelStyle, so adding any other type makes painting
			// throw ClassCastException.
			LabelStyle o = (LabelStyle)this.items.elementAt(i);
			if (o.isVisible())
			{
				g.setColor(o.getColor());
				g.setFont(BaseCanvas.smallFont);
				renderer.drawMarkedText(o.getPosition().x, o.getPosition().y, o.getLabel(), 0, g);
			}
		}
		for (i = 0; i < this.marks.size(); i++)
		{
			this.marks.elementAt(i);
		}
	}

	public final void drawPoints(Graphics g)
	{
		int i;
		for (i = 0; i < this.points.size(); i++)
		{
			StyleSettings s = (StyleSettings)this.points.elementAt(i);

		}
	}
}
