/*
 * Pair of double coordinates; y can change through setY, while x is fixed once constructed.
 */
package unnamed;

public final class Point2
{
	private double x, y;
	
	public Point2()
	{
		this.x = 0.0;
		this.y = 0.0;
	}
	
	public Point2(double xx, double yy)
	{
		this.x = xx;
		this.y = yy;
	}
	
	public final void setY(double yy)
	{
		this.y = yy;
	}
	
	public final double getX()
	{
		return this.x;
	}
	
	public final double getY()
	{
		return this.y;
	}
}
