/*
 * Keeps one ScrollPainter, made at class load, which every getInstance call returns.
 */
package unnamed;

public final class Holder {
	public static ScrollPainter getInstance() {
		return instance;
	}
	private static ScrollPainter instance = new ScrollPainter();
}
