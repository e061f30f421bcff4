/*
 * A text label with a position, an int kind and a visibility flag. Both constructors create a
 * fresh LinePosition, putting the row in x and the column in y. The getters return the fields
 * directly, so a caller of getPoint shares and can move the label's LinePosition.
 */
package unnamed;

public final class LabelItem2
  {
    private String text;
    private LinePosition point;
    private int kind;
    private int offset;
    private boolean visible;

    /**
     * The default label shows the literal "text" at the origin, with Colors.BLACK as its kind.
     */
    public LabelItem2()
    {
      point = new LinePosition(0, 0);
      offset = 0;
      visible = true;

      text = "text";
      kind = Colors.BLACK;
      point.x = 0;
      point.y = 0;
    }

    /**
     * The row goes to point.x and the column to point.y; every new label starts visible with
     * offset 0.
     */
    public LabelItem2(String text, int row, int column, int kind)
    {
      point = new LinePosition(0, 0);
      offset = 0;
      visible = true;

      this.text = text;
      this.kind = kind;
      this.point.x = row;
      this.point.y = column;
      this.offset = 0;
    }

    public final String getText()
    {
      return text;
    }

    public final LinePosition getPoint()
    {
      return point;
    }

    public final int getKind()
    {
      return kind;
    }

    public final boolean isVisible()
    {
      return visible;
    }
  }
