package SeldeNor;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing helpers for the keypad: status text, the selected key
 * and the cursor cell.
 */
public final class KeyRenderer {

    /** Draws a status string one font height above Resources.screenHeight. */
    static void drawStatus(Graphics g, String text) {
        // Tail-call into TextRenderer.drawHeaderText.
        int headerY = Resources.screenHeight - MathsCanvas.font.getHeight();
        // The empty second argument is passed as the middle string.
        TextRenderer.drawHeaderText(g, text, "", headerY);
    }

    // Fills the selected key's cell and draws its label.
    static void drawKey(Graphics g, int offsetY, int colWidth, int rowHeight,
                        int keyGap) {
        g.setColor(0x7D9BE3);
        g.setFont(Resources.keypadFont);
        // Top-left of the selected cell in a five-column grid.
        int keyX = offsetY + (Resources.selectedKey % 5)
                * keyGap
                + 1;
        int keyY = colWidth + (Resources.selectedKey / 5)
                * rowHeight
                + 1;
        // One pixel smaller than the pitch so adjacent cells keep a gap.
        int cellW = keyGap - 1;
        int cellH = rowHeight - 1;
        g.fillRect(keyX, keyY, cellW, cellH);

        if (Resources.keyHighlighted) {
            // The highlight lasts for one draw only and is cleared here.
            Resources.keyHighlighted = false;
            // Non-short-circuit OR evaluates every comparison; a null label throws.
            if ((Resources.keyLabel.equals("Up")) | (Resources.keyLabel.equals("Down")) | (Resources.keyLabel.equals("Left")) | (Resources.keyLabel.equals("Right")) | (Resources.keyLabel.equals("Enter")) | (Resources.keyLabel.equals("Del"))) {
                g.setColor(0x666666);
            } else {
                g.setColor(0x000000);
            }
            // gray pen for arrow/enter/del, black pen otherwise
        } else {
            g.setColor(0xFFFFFF);
        }

        // Label without any trailing "(...)" part.
        String label = Resources.keyLabel;
        // A "(" at position 0 is kept, so labels starting with it are not cut.
        if (label.lastIndexOf('(') > 0) {
            label = label.substring(0, label.lastIndexOf('('));
        }

        int textX = offsetY + (Resources.selectedKey % 5) * keyGap
                + keyGap / 2 + 1;
        int textY = colWidth + (Resources.selectedKey / 5) * rowHeight + 1 + 1;
        g.drawString(label, textX, textY, Graphics.HCENTER | Graphics.TOP);
    }

    /** Draws the top and left edges of the cursor cell in white. */
    static void drawCursor(Graphics g,
                           int row, int colWidth, int expandColW, int height) {
        g.setColor(0xFFFFFF);
        // The column uses the last parameter as its pitch, while the row uses Resources.keyRow.
        int baseX = row + Resources.keyColumn * height;
        int y1 = colWidth + expandColW * Resources.keyRow + 1;
        int y2 = y1;
        int x1 = baseX + 1;
        int x2 = baseX + (height - 1);
        // The line runs from x1 to x2 at one height, drawing the top edge.
        g.drawLine(x1, y2, x2, y1);
        // Left edge; its length uses the third parameter minus two.
        g.drawLine(x1, y1, x1, y1 + (expandColW - 2));
    }

    /** Copies the selected key's label and returns the first key flag. */
    static boolean loadCurrentKey() {
        // A fresh string is built from the selected key's characters; a selected key outside the
        // table throws.
        Resources.keyLabel = new String(Resources.keyLabels[Resources.selectedKey]);
        // Always the flag of key 0, whichever key is selected.
        boolean loaded = Resources.keyFlags[0];
        return loaded;
    }
}
