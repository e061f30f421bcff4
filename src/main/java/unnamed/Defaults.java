/*
 * Static defaults from Colors; defaultLimit copies defaultPrecision's initial value.
 */
package unnamed;

public final class Defaults
  {

    public static int defaultPrecision = Colors.WHITE;
    public static int defaultScale = Colors.GRAY;
    public static int defaultLimit = defaultPrecision;
  }
