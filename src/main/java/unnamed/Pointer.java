/*
 * Holds a LinePosition starting at (0, 0), an index and a running flag; getPosition returns the
 * live position object, not a copy.
 */
package unnamed;

public final class Pointer {
	private LinePosition position = new LinePosition(0, 0);
	private int index = 0;
	private boolean running = true;

	public Pointer() {
		position.x = 0;
		position.y = 0;
	}

	public final LinePosition getPosition() {
		return position;
	}

	public final boolean isRunning() {
		return running;
	}
}
