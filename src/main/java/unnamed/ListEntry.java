package unnamed;

/**
 * A chart label: a text in a colour, anchored at data coordinates (kind 1) or at a screen position
 * (kind 0). GraphPanel draws the visible ones over its series.
 */
public final class ListEntry
{
  private final String text;
  private final double dataX;
  private final double dataY;
  private final int color;
  private final int kind;
  private final LinePosition position = new LinePosition(0, 0);

  /** A label at the data point (dataX, dataY). */
  public ListEntry(String text, double dataX, double dataY, int color)
  {
    this.text = text;
    this.dataX = dataX;
    this.dataY = dataY;
    this.color = color;
    this.kind = 1;
  }

  public final String getText()
  {
    return text;
  }

  public final double getDataX()
  {
    return dataX;
  }

  public final double getDataY()
  {
    return dataY;
  }

  public final int getColor()
  {
    return color;
  }

  public final int getKind()
  {
    return kind;
  }

  /** Screen position of a kind 0 label. */
  public final LinePosition getPosition()
  {
    return position;
  }

  public final boolean isVisible()
  {
    return true;
  }
}
