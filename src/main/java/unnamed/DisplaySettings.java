package unnamed;

public final class DisplaySettings
  {
    /**
     * All fields start at fixed defaults; changed starts false.
     */
    private int mode;
    private int defaultMode;
    private int defaultUnit;
    private boolean changed;

    public DisplaySettings()
    {
      mode = 0;
      defaultMode = Colors.BLACK;
      defaultUnit = Colors.WHITE;
      changed = false;
    }

    /** Colour of the diagram's text and staircase. */
    public final int getForeground()
    {
      return defaultMode;
    }

    /** Colour the diagram is drawn on. */
    public final int getBackground()
    {
      return defaultUnit;
    }
  }
