/*
 * Rounds halves upward to a long: 2.5 gives 3, -2.5 gives -2.
 */
package unnamed;

public final class Rounding
{
	public static long round(double x)
	{
		return (long)Math.floor(x + 0.5);
	}
}
