/*
 * Holds an index, foreground and background colors and a selected flag, all set to fixed defaults.
 */
package unnamed;

public final class StyleSettings {

    private int index = 0;

	private int foreground = Colors.BLACK;
    private int background = Colors.WHITE;
    private boolean selected = false;

    public StyleSettings() {
    }
    
}
