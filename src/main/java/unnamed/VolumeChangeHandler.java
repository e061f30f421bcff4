/*
 * When getLineText(1) differs numerically from Resources.firstLimit, reloads SaveStore and sets
 * skipUpdate if secondaryText differs from answerText; non-numeric text throws
 * NumberFormatException.
 */
package unnamed;

public final class VolumeChangeHandler
  {

    public static void checkVolumeChanged(EditorScreen graphPaper)
    {
      if (Double.parseDouble(graphPaper.getLineText(1)) != Double.parseDouble(SeldeNor.Resources.firstLimit))
      {
        SeldeNor.SaveStore.loadAll();
        // skipUpdate is only set, never cleared here.
        if (!SeldeNor.Resources.secondaryText.equals(SeldeNor.Resources.answerText))
        {
          SeldeNor.Resources.skipUpdate = true;
        }
      }
    }
  }
