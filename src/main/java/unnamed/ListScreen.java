/*
 * A screen with its own title that gathers ListEntry objects into items through addEntry.
 * drawContent is empty, so this class draws nothing itself, and entries is only created here.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ListScreen extends EditorScreen {
	Vector items;
	Vector entries;
	private String title2;

	public ListScreen() {
		new Vector();
		new Vector();
		new Vector();
		items = new Vector();
		entries = new Vector();
	}

	public void setTitle(String s1)
	{
		title2 = s1;
	}

	public String getTitle()
	{
		return title2;
	}


	public void drawContent(Graphics g, EditorScreen editorscreen)
	{
	}

	public final void addEntry(String s1, double d1, double d2, int i1)
	{
		items.addElement(new ListEntry(s1, d1, d2, i1));
	}

}
