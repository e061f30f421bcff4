package unnamed;

/**
 * The one-line caption drawn above a LabelItem's box, in the small font.
 */
public final class Suffix
{
  private String text = "";

  public final void setText(String text)
  {
    this.text = text;
  }

  public final String getText()
  {
    return this.text;
  }

  public final int getHeight()
  {
    // Height of one small-font line, matching the single line getCount reports.
    return BaseCanvas.smallFont.getHeight();
  }

  /** Number of caption lines. */
  public final int getCount()
  {
    return 1;
  }

  /** Returns {width, height} of the caption within the given width. */
  public final int[] computeSize(ScrollPainter sp, int width)
  {
    // The caption takes the whole width offered and one line's height.
    return new int[]{ width, getHeight() };
  }
}
