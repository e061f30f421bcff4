package unnamed;

public final class VolumeChangeHandler
  {

    /**
     * Both texts must parse as numbers, or parseDouble throws NumberFormatException.
     */
    public static void checkVolumeChanged(EditorScreen graphPaper)
    {
      if (Double.parseDouble(graphPaper.getLineText(1)) != Double.parseDouble(SeldeNor.Resources.savedValue))
      {
        SeldeNor.SaveStore.loadAll();
        // changed is only set, never cleared here.
        if (!SeldeNor.Resources.unitName.equals(SeldeNor.Resources.defaultUnitName))
        {
          SeldeNor.Resources.changed = true;
        }
      }
    }
  }
