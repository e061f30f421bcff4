/*
 * Canvas whose width and height are static fields shared by every instance. Each constructor call
 * resets both to 0, and equals compares the same shared values, so any two instances are equal.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScreenSize extends Canvas {

	public static int width, height;

	public ScreenSize() {
		
		width = 0;
		height = 0;
	}

	public final int getWidth() {

		return width;
	}

	public final int getHeight() {

		return height;
	}

	public final boolean equals(Object o) {

		if (o instanceof ScreenSize) {
			
			ScreenSize other = (ScreenSize) o;
			
			return width == other.width && height == other.height;
		}
		
		return false;
	}

	public final int hashCode() {

		// Cantor pairing of width and height: width 2 and height 3 give 5*6/2+2 = 17.
		return (width + height) * (width + height + 1) / 2 + width;
	}

	public final void paint(Graphics g) {
		
	}

	public final String toString() {

		return getClass().getName() + "[width=" + width + ",height=" + height + "]";
	}
}
