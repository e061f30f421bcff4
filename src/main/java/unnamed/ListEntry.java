package unnamed;

/**
 * A chart label: a text in a colour, anchored at data coordinates (kind 1). GraphPanel draws the
 * visible ones over its series; it also reads kind 0 (at a screen position), which no entry has.
 */
public final class ListEntry
{
  private final String text;
  private final double dataX;
  private final double dataY;
  private final int color;
  private final LinePosition position = new LinePosition(0, 0);

  /** A label at the data point (dataX, dataY). */
  public ListEntry(String text, double dataX, double dataY, int color)
  {
    this.text = text;
    this.dataX = dataX;
    this.dataY = dataY;
    this.color = color;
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

  /**
   * Always 1, so every entry is placed by its data coordinates.
   */
  public final int getKind()
  {
    return 1;
  }

  /** Screen position of a kind 0 label. */
  public final LinePosition getPosition()
  {
    // Returns the entry's own mutable object, which starts at (0, 0).
    return position;
  }

  public final boolean isVisible()
  {
    // Always true, so no entry is skipped as hidden.
    return true;
  }
}
