/*
 * Private display state set to mode 0, two Colors constants and changed false; nothing here reads
 * it.
 */
package unnamed;

public final class DisplaySettings
  {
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
  }
