/*
 * Holds a large set of public, mostly unset fields for screens to share, and in its static
 * initializer picks the two class-wide fonts and a character spacing measured from them; paint
 * draws nothing, so anything visible comes from an overriding subclass.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base canvas holding the state shared by the input screens,
 * and the fonts they draw with.
 */
public class BaseCanvas extends Canvas
{
    public String[] entries;
    /**
     * Both work buffers are fixed at 4000 chars; writers must stay within that length or the array
     * store throws ArrayIndexOutOfBoundsException.
     */
    public char[] textBuffer = new char[4000];
    public char[] charBuffer = new char[4000];
    public String[] options;
    public boolean[] flags;
    public int[] keyCodes = new int[200];
    public int cursor;
    public static char[] symbolChars;
    public int frameCount = 0;
    public int[] pixelRow = new int[2000];
    public int scrollX;
    public int scrollY;
    public int width;
    public int height;
    public int tick;
    public int phase;
    public int level;
    public int index = 0;
    public static boolean skipRender = false;
    public boolean running = false;
    public int backgroundColor = Colors.BLACK;
    public int penX;
    public int penY;
    public int cellWidth;
    public int cellHeight;
    public int marginX;
    public int marginY;
    public int lineCount;
    public boolean visible = true;
    public boolean keyHeld;
    public int selectedRow;
    public int selectedColumn;
    public int offsetX;
    public int offsetY;
    public int anchor;
    public int columns;
    public int rows;
    public boolean dirty = false;
    public int scale = 0;
    public String title;
    public String message;
    int mode;
    boolean paused;
    int depth;
    public int score;
    public int lives;
    public int speed;
    public int timer;
    public int delay;
    int pass;
    public int bestScore;
    public int total;
    public int maxDepth = 3;
    private static int[] shiftTable;
    private static int[] maskTable;
    private static int[] sizeTable;
    public static Font smallFont;
    public static Font largeFont;

    public static int charSpacing;
    public char keyChar;
    int step;
    String separator = "=";
    public boolean ready;
    public int activeIndex;
    public static int sequence;
    public int idleTicks;
    public int pressCount;
    public int multiTapState;
    public boolean active = true;

    static
    {
        // The three tables hold MIDP Font constants: sizeTable the faces system, monospace and
        // proportional (0, 32, 64), shiftTable the styles plain, bold and italic (0, 1, 2), and
        // maskTable the sizes small, medium and large (8, 0, 16).
        int[] a = sizeTable = new int[3];
        a[1] = 32;
        a[2] = 64;
        int[] a2 = shiftTable = new int[3];
        a2[1] = 1;
        a2[2] = 2;
        int[] a3 = maskTable = new int[3];
        a3[0] = 8;
        int[] a4 = maskTable;
        a4[1] = 0;
        a4[2] = 16;

        // Both fonts are built from the same arguments, face 0, style 1 and size 8, so each is the
        // small bold system font.
        smallFont = Font.getFont(sizeTable[0],
                                   shiftTable[1],
                                   maskTable[0]);
        largeFont = Font.getFont(sizeTable[0],
                                   shiftTable[1],
                                   maskTable[0]);
        Font.getDefaultFont();
        // charSpacing is twice the width of 'L' in the small font, e.g. 12 pixels when 'L' is 6
        // pixels wide.
        int charW = (smallFont).charWidth('L');
        charSpacing = 2 * charW;
    }

    /**
     * Paints nothing; subclasses draw their own content.
     */
    public void paint(Graphics graphics)
    {
    }
}
