/*
 * Draws a shaded title band with a left and a right label, and a vertical scroll bar, onto an MIDP
 * Graphics. Both use drawGradient, which fills a rectangle one line at a time while blending two
 * packed RGB colours. The fonts are chosen once, in the constructor, at the device's default size.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollPainter {
    private final Font plainFont;
    private final Font boldFont;

    public final Font getBoldFont() {
        return this.boldFont;
    }

    public final void drawLabels(final Graphics g, final String s, final boolean b, final String s2, final boolean b2, final int n, final int n2, final int n3, final int n4) {
        // The band starts at x 0, covers width n3 and height n4 from y n2, and shades row by row
        // with its highlight at 0.6.
        drawGradient(g, 0, n2, n3, n4, true, 128, 33023, 0.6d);
        g.setFont(this.plainFont);
        final int halfSpace = this.plainFont.charWidth(' ') / 2;
        g.setColor(16777215);
        // Anchor 20 is TOP | LEFT, so each label hangs from y n2. The right label is shifted left
        // by its own width so that it ends half a space short of n3.
        g.drawString(s, halfSpace, n2, 20);
        g.setColor(16777215);
        g.drawString(s2, n3 - halfSpace - this.plainFont.stringWidth(s2), n2, 20);
    }

    public final void drawScrollBar(final Graphics graphics, final int n, final int value, final int n2, final int n3, final int n4, final int n5) {
        // The track is a 6-pixel strip at the right edge of the area that starts at x n and is n2
        // wide, with a line drawn down its left side.
        drawGradient(graphics, n + n2 - 6, value, 6, n3, false, 128, 12632256, 0.8d);
        graphics.setColor(128);
        final int n6 = n + n2 - 6;
        graphics.drawLine(n6, value, n6, value + n3);
        // The thumb length follows the visible share n3 / n5 of the total n5, but is never less
        // than 12 pixels.
        final double n7 = (double)n3 / n5;
        final double n8 = n5 - n3;
        final int max;
        // The +max/2 and -max/2 cancel, so the offset is the scroll fraction n4 / (n5 - n3) times
        // the free track n3 - 2 * (max / 2). For n3 = 100, n5 = 400 and n4 = 150, the thumb is
        // about 25 pixels and sits about 0.5 * 76 = 38 pixels down.
        final int n9 = (max = Math.max((int)Rounding.round(n3 * n7), 12)) / 2 + (int)Rounding.round(n4 / n8 * (n3 - 2 * (max / 2))) - max / 2;
        final int n11 = n + n2;
        drawGradient(graphics, n11 - 6, value + n9, 6, max, false, 33023, 128, 0.8d);
    }

    private static void drawGradient(final Graphics graphics, int n, int n2, final int n3, final int n4, boolean b, final int rgb, final int rgb2, final double n5) {
        final int n6 = rgb >> 16 & 0xFF;
        final int n7 = rgb >> 8 & 0xFF;
        final int n8 = rgb & 0xFF;
        final int n9 = rgb2 >> 16 & 0xFF;
        final int n10 = rgb2 >> 8 & 0xFF;
        final int n11 = rgb2 & 0xFF;
        int n12;
        // When b is true, the gradient runs top to bottom with one horizontal line per row over
        // height n4. Otherwise it runs left to right with one vertical line per column over width
        // n3.
        if (b) {
            n12 = n4;
        }
        else {
            n12 = n3;
            b = false;
        }
        final int n13 = n12;
        // A zero or negative length draws nothing.
        if (n13 <= 0) {
            return;
        }
        final double n14 = (double)n13;
        final double n15 = n6;
        final double n16 = n9;
        final double n17 = n7;
        final double n18 = n10;
        final double n19 = n8;
        final double n20 = n11;
        // drawLine includes both end points, so each line spans n3 + 1 pixels across, or n4 + 1
        // down.
        final int n21 = n + n3;
        final int n22 = n2 + n4;
        int i = 0;
        do {
            // weight of the first colour falls off with the distance from the highlight position
            final double n23 = Math.abs(n5 - i / n14);
            final double n24 = 1.0 - n23;
            graphics.setColor((int)(n15 * n23 + n16 * n24), (int)(n17 * n23 + n18 * n24), (int)(n19 * n23 + n20 * n24));
            if (b) {
                final int y = n2 + i;
                graphics.drawLine(n, y, n21, y);
            }
            else {
                final int x = n + i;
                graphics.drawLine(x, n2, x, n22);
                b = false;
            }
        } while (++i < n13);
    }

    public ScrollPainter() {
        super();
        final Font defaultFont;
        final int face = (defaultFont = Font.getDefaultFont()).getFace();
        final int size = defaultFont.getSize();
        // Face 64 is FACE_PROPORTIONAL and style 1 is STYLE_BOLD. The plain font keeps the default
        // face with style 0, and both fonts use the default size.
        this.boldFont = Font.getFont(64, 1, size);
        this.plainFont = Font.getFont(face, 0, size);
        Font.getFont(face, 1, size);
    }
}
