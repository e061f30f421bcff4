/*
 * Holds a text, rewrites it once into an inline markup and paints it on a canvas using the small
 * font. In the markup, '^' and '_' shift the following text up or down by a quarter of the font
 * height, '~' returns it to the baseline, a newline starts a new row, and '@' plus one selector
 * character draws a line-art symbol or moves to a tab stop. drawFormattedText walks the string one
 * character at a time, collecting plain characters into a pending word and passing that word to
 * drawWrappedLine whenever a markup character arrives. drawWrappedLine breaks words at spaces to
 * fit the screen width and returns the pen position as a LinePosition, which the caller uses to
 * continue. visibleText and measureWidth count only printable characters, for alignment and pen
 * advance.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MarkupCanvas extends Canvas {

    private Graphics m;
    /**
     * Markup form of the constructor's text, computed once and drawn again by every paint call.
     */
    private String normalizedText;
    private int spacingX = 0;
    private int spacingY = 0;
    private int baseYOffset = 0;
    private boolean enableWrap = true;
    private int baseY;
    private int backgroundColor;
    private int linkColor;
    private int hoverColor;
    private int pressedColor;
    /**
     * A quarter of the small font's height, recomputed on every drawFormattedText call; it sets
     * the size of the script shift and where fraction digits are placed.
     */
    private int indentStep;


    public MarkupCanvas() {
        this("");
    }

    /**
     * Normalizes the text once here, so paint never rewrites the input again; a null text fails
     * inside normalizeMarkup, which calls length() on it.
     */
    public MarkupCanvas(String text) {
        new Colors();
        this.backgroundColor = Colors.rgb(223, 223, 223);
        this.linkColor = Colors.WHITE;
        this.hoverColor = Colors.GRAY;
        this.pressedColor = Colors.BLACK;
        this.normalizedText = normalizeMarkup(text);
        this.baseY = 0;
    }

    // Rewrites plain formula text into the markup understood by drawFormattedText.
    private static String normalizeMarkup(String s) {
        String result;
        // A formula run starts when, outside a run, an uppercase letter or 'e' is copied, and it
        // lasts until a space, which is copied and ends the run. Only inside a run are signs,
        // digits and dots treated specially; all other characters are copied as they are.
        if (0 < s.length()) {
            // afterSign, afterDot and inNumber record what the previous formula character was;
            // escapeChar holds a sign whose output is put off until after the digits that follow
            // it, with '0' meaning no sign is pending.
            boolean afterSign = false;
            boolean afterDot = false;
            boolean inNumber = false;
            char escapeChar = '0';
            int index = 0;
            boolean inFormula = false;
            // afterParen is recomputed from curChar at the end of each pass, which is why some
            // branches reassign curChar before leaving the block.
            boolean afterParen = false;
            result = "";
            do {
                char curChar = s.charAt(index);
                // Every branch leaves this block with break, so the afterParen update below runs
                // exactly once per character.
                processChar:
                {
                    if (inFormula) {
                        if (curChar != '+') {
                            if (curChar != '-') {
                                if (Character.isDigit(curChar)) {
                                    // A digit after a sign goes straight to the plain append
                                    // further down; only a digit with none of the three flags set
                                    // takes the nested branches that start a number.
                                    if (!afterSign) {
                                        if (!inNumber) {
                                            if (!afterDot) {
                                                // A digit right after '(' sets curChar to '(' so
                                                // afterParen stays true for the whole digit run: for
                                                // "(12" both digits are copied with inNumber left
                                                // false, so no '~' follows them.
                                                if (afterParen) {
                                                    result = result.concat(String.valueOf(curChar));
                                                    afterSign = false;
                                                    afterDot = false;
                                                    inNumber = false;
                                                    curChar = '(';
                                                    break processChar;
                                                }
                                                // A digit that starts a number sets inNumber, so the
                                                // next formula character that is neither a digit nor
                                                // a dot gets a '~' written before it.
                                                result = result.concat("").concat(String.valueOf(curChar));
                                                afterSign = false;
                                                afterDot = false;
                                                inNumber = true;
                                                break processChar;
                                            }
                                            // afterDot is left set here, so every digit after the
                                            // dot takes this path and inNumber stays false.
                                            afterSign = false;
                                            inNumber = false;
                                        } else {
                                            // Later digits of a number keep inNumber set and are
                                            // copied by the plain append.
                                            afterSign = false;
                                        }
                                    }
                                    result = result.concat(String.valueOf(curChar));
                                    // A pending sign is written after the last digit of its run:
                                    // inside a formula "X+23" becomes "X23+". At the end of the
                                    // string the sign is written without resetting escapeChar, and
                                    // the loop then ends.
                                    if (escapeChar != '0') {
                                        if (index + 1 >= s.length()) {
                                            result = result.concat(String.valueOf(escapeChar));
                                            break processChar;
                                        }
                                        if (!Character.isDigit(s.charAt(index + 1))) {
                                            result = result.concat(String.valueOf(escapeChar));
                                            escapeChar = '0';
                                        }
                                        break processChar;
                                    }
                                    break processChar;
                                }
                                // A dot only sets afterDot; the digits after it are then copied
                                // without starting a number.
                                if (curChar == '.') {
                                    result = result.concat("");
                                    afterSign = false;
                                    afterDot = true;
                                    inNumber = false;
                                    curChar = '.';
                                    break processChar;
                                }
                                // A character after a sign or a number digit gets '~' first;
                                // charKind maps '~' to a zero shift, so drawing returns to the
                                // baseline there, e.g. "H2O" becomes "H2~O".
                                if (afterSign || inNumber) {
                                    result = result.concat(String.valueOf('~'));
                                }
                                result = result.concat(String.valueOf(curChar));
                                // A space is copied and ends the formula run; the next uppercase
                                // letter or 'e' starts a new one.
                                if (curChar == ' ') {
                                    afterSign = false;
                                    afterDot = false;
                                    inNumber = false;
                                    inFormula = false;
                                    curChar = ' ';
                                    break processChar;
                                }
                                afterSign = false;
                                afterDot = false;
                                inNumber = false;
                                break processChar;
                            }
                            // curChar keeps the sign itself, so afterParen becomes false after a
                            // sign.
                            curChar = '-';
                        } else {
                            curChar = '+';
                        }

                        // A sign at the end of the string or before a non-digit is written at
                        // once; before a digit it is held in escapeChar and written after the
                        // digit run. In all three cases afterSign is set, so the next non-digit
                        // gets a '~'.
                        if (index + 1 == s.length()) {
                            result = result.concat("").concat(String.valueOf(curChar));
                            afterSign = true;
                            inNumber = false;
                        } else if (Character.isDigit(s.charAt(index + 1))) {
                            escapeChar = curChar;
                            result = result.concat("");
                            afterSign = true;
                            inNumber = false;
                        } else {
                            result = result.concat("").concat(String.valueOf(curChar));
                            afterSign = true;
                            inNumber = false;
                        }
                    } else {
                        // Outside a run characters are copied unchanged; an uppercase letter or
                        // 'e' turns formula handling on for the characters after it, and any other
                        // character leaves it off.
                        result = result.concat(String.valueOf(curChar));
                        if (!Character.isUpperCase(curChar)) {
                            if (curChar != 'e') {
                                inFormula = false;
                            } else {
                                curChar = 'e';
                                inFormula = true;
                            }
                        } else {
                            inFormula = true;
                        }
                    }
                }

                // The next character sees this value; a digit after '(' forces curChar back to '('
                // to keep it true.
                afterParen = curChar == '(';
            } while (++index < s.length());

            return result;
        }
        // A zero-length input skips the loop entirely.
        result = "";
        return result;
    }

    /**
     * Keeps only characters whose charKind is 3, dropping '~', '^', '_', '@' and newlines. The
     * selector character after '@' is kept, so it counts toward any width measured from the
     * result.
     */
    private String visibleText(String s) {
        String result = new String("");

        if (0 < s.length()) {
            int index = 0;

            do {
                int kind = charKind(s.charAt(index));
                if (kind == 3) {
                    result = result.concat(String.valueOf(s.charAt(index)));
                }
            } while (++index < s.length());

            return result;
        }
        return result;
    }

    /**
     * Sets the color to Colors.YELLOW and the small font, then lays out the normalized text from
     * the top-left corner with align 0.
     */
    public final void paint(Graphics g) {
        int g0 = Colors.YELLOW;
        g.setColor(g0);
        g.setFont(BaseCanvas.smallFont);
        this.drawFormattedText(0, 0, this.normalizedText, 0, g);
    }

    /**
     * Draws text in the markup produced by normalizeMarkup, with the first row's top at y plus one
     * font height. The Graphics is stored in m first because the alignment step reads its current
     * font. The small font is selected again when drawing ends.
     */
    public final void drawFormattedText(int x, int y, String text, int align, Graphics g) {
        this.m = g;

        new LinePosition(x, y);
        if (text == null) {
            // A null text is drawn as a single space, so the main loop runs once.
            text = " ";
        }

        Font f = BaseCanvas.smallFont;
        // The line height and the indent unit both come from the small font; the script shift is a
        // quarter of it, e.g. 3 pixels for a 12-pixel font.
        int indentSize = f.getHeight();
        int lineHeight = f.getHeight();
        int lineBottom = y + lineHeight;
        // The wrap limit is the screen width; a zero width becomes 10000, so only text wider than
        // that wraps.
        int wrap = ScreenSize.width;
        if (wrap == 0) {
            wrap = 10000;
        }

        int x0 = x;
        // align 1 ends the text at x and align 2 centres it on x: for a text measured at 40 pixels
        // and x = 100, drawing starts at 60 or 80. Any other value keeps x.
        if (align != 0) {
            if (align == 1) {
                x -= measureWidth(text, this.m.getFont());
            } else if (align == 2) {
                x -= measureWidth(text, this.m.getFont()) / 2;
            } else {
                x = x0;
            }
        }

        this.indentStep = indentSize / 4;
        int nextY;
        String nextWord;

        if (0 < text.length()) {
            // curY is the row that symbols and words are drawn against, lineBottom is the same row
            // without a shift, and yOffset is the current script shift. kind holds the previous
            // character's kind, so the character after '@' is read as a selector.
            int curY = lineBottom;
            int currentIndex = 0;
            int yOffset = 0;
            int kind = 3;
            // Collects plain characters until a markup character or the end of the text forces
            // them to be drawn.
            String pendingWord = "";

            while (true) {
                // Entered only for the character right after '@'; pendingWord is empty here
                // because the '@' already flushed it. Each symbol is drawn relative to (x, curY),
                // extends upward from curY, and moves x past what it drew.
                if (kind == 10) {
                    // the character after '@' selects a symbol drawn with lines
                    int tx = x;
                    int ty = curY;
                    switch (text.charAt(currentIndex)) {
                        // A horizontal shaft at half the symbol height, with two short strokes
                        // meeting at its right end.
                        case '>': {
                            int arrowWidth = f.stringWidth("") + 2;
                            int arrowHeight = f.getHeight() - 4;
                            tx++;
                            ty--;
                            int headSize = arrowWidth / 2 - 2;
                            int midY = ty - arrowHeight / 2;
                            int endX = tx + arrowWidth;
                            g.drawLine(tx, midY, endX, midY);
                            int headX = endX - headSize;
                            g.drawLine(endX, midY, headX, midY - headSize);
                            g.drawLine(endX, midY, headX, midY + headSize);
                            x = tx + 1 + arrowWidth;
                            nextWord = pendingWord;
                            break;
                        }
                        // A vertical shaft with two strokes running down from its top end.
                        case 'A': {
                            int symbolWidth = f.stringWidth("");
                            int symbolHeight = f.getHeight();
                            tx++;
                            ty--;
                            int headSize = symbolHeight / 2 - 2;
                            int midX = tx + symbolWidth / 2;
                            int topY = ty - symbolHeight;
                            g.drawLine(midX, topY, midX, ty);
                            int leftX = midX - headSize;
                            int headY = topY + headSize;
                            g.drawLine(midX, topY, leftX, headY);
                            g.drawLine(midX, topY, midX + headSize, headY);
                            x = tx + 1 + symbolWidth;
                            nextWord = pendingWord;
                            break;
                        }
                        // 'B' and 'b' draw nothing and leave x unchanged; only the selector is
                        // used up.
                        case 'B':
                            nextWord = pendingWord;
                            break;
                        // An outline triangle whose apex is centred above a base on curY - 1, one
                        // pixel narrower than 'D'.
                        case 'D': {
                            int symbolWidth = f.charWidth('D') - 1;
                            int symbolHeight = f.getHeight() - 4;
                            ty--;
                            int apexX = tx + symbolWidth / 2;
                            int apexY = ty - symbolHeight;
                            g.drawLine(tx, ty, apexX, apexY);
                            int rightX = tx + symbolWidth;
                            g.drawLine(apexX, apexY, rightX, ty);
                            g.drawLine(rightX, ty, tx, ty);
                            x = tx + 1 + symbolWidth;
                            nextWord = pendingWord;
                            break;
                        }
                        // A rectangle one digit wide with a horizontal line through its middle.
                        case 'Q': {
                            int symbolWidth = f.charWidth('0');
                            int symbolHeight = f.getHeight() - 2;
                            tx++;
                            g.drawRect(tx, ty - symbolHeight, symbolWidth - 2, symbolHeight);
                            int midY = ty - (symbolHeight + 1) / 2;
                            g.drawLine(tx, midY, tx + symbolWidth - 2, midY);
                            x = tx + 1 + symbolWidth;
                            nextWord = pendingWord;
                            break;
                        }
                        // Moves x to the next multiple of 90 and always moves it: x = 100 becomes
                        // 180, and x = 90 also becomes 180.
                        case 'T':
                            x = x + 90 - x % 90;
                            nextWord = pendingWord;
                            break;
                        // Two crossing diagonals inside a square whose side is the font height
                        // minus 4.
                        case 'X': {
                            int symbolSize = f.getHeight() - 4;
                            tx++;
                            ty--;
                            int rightX = tx + symbolSize;
                            int topY = ty - symbolSize;
                            g.drawLine(tx, ty, rightX, topY);
                            g.drawLine(tx, topY, rightX, ty);
                            x = tx + 1 + symbolSize;
                            nextWord = pendingWord;
                            break;
                        }
                        case 'b':
                            nextWord = pendingWord;
                            break;
                        // The width of 'W' is rounded up to a multiple of 3, e.g. 10 or 11 becomes
                        // 12, so the thirds below are whole pixels. A short stroke falls to a
                        // point one third across, and a longer one rises from there to the right
                        // edge.
                        case 'c': {
                            int symbolWidth = f.charWidth('W');
                            int remainder = symbolWidth % 3;
                            if (remainder == 1) {
                                symbolWidth += 2;
                            } else if (remainder == 2) {
                                symbolWidth++;
                            }
                            tx++;
                            ty--;
                            int third = symbolWidth / 3;
                            int midX = tx + third;
                            g.drawLine(tx, ty - third, midX, ty);
                            g.drawLine(midX, ty, tx + symbolWidth + 1, ty - symbolWidth * 2 / 3 - 1);
                            x = tx + 1 + symbolWidth;
                            nextWord = pendingWord;
                            break;
                        }
                        case 'f': {
                            // fraction: the next two characters are numerator and denominator
                            currentIndex++;
                            char numerator = text.charAt(currentIndex);
                            currentIndex++;
                            char denominator = text.charAt(currentIndex);
                            int symbolWidth = f.charWidth('Q');
                            int symbolHeight = f.getHeight() - 4;
                            tx++;
                            ty--;
                            int midY = ty - symbolHeight / 2;
                            g.drawLine(tx + 3, midY + 3, tx + symbolWidth - 1, midY - 3);
                            Font previousFont = g.getFont();
                            previousFont.getSize();
                            g.setFont(BaseCanvas.smallFont);
                            g.drawString("".concat(String.valueOf(numerator)), tx, ty - this.indentStep + 1, 20);
                            g.drawString("".concat(String.valueOf(denominator)), tx + symbolWidth / 2 + 2,
                                    ty + 2 * this.indentStep - 2, 20);
                            g.setFont(previousFont);
                            x = tx + 1 + symbolWidth;
                            nextWord = pendingWord;
                            break;
                        }
                        case 'i': {
                            // polyline points are packed two chars per coordinate
                            int[] pointsX = new int[17];
                            char[] packedX = new char[34];
                            ""
                                    .getChars(0, 34, packedX, 0);
                            int pointIndex = 0;
                            int charIndex = 0;
                            do {
                                pointsX[pointIndex++] = packedX[charIndex++] << 16 | packedX[charIndex++];
                            } while (pointIndex < 17);
                            int[] pointsY = new int[17];
                            char[] packedY = new char[34];
                            ""
                                    .getChars(0, 34, packedY, 0);
                            charIndex = 0;
                            pointIndex = 0;
                            do {
                                pointsY[pointIndex++] = packedY[charIndex++] << 16 | packedY[charIndex++];
                            } while (pointIndex < 17);
                            // Points are offsets from (tx, curY - 3), with x growing right and y
                            // growing upward, joined in order into one open line of 16 segments. x
                            // then moves a fixed 10 pixels whatever the points are.
                            ty -= 3;
                            pointsX[0] = tx + pointsX[0];
                            pointsY[0] = ty - pointsY[0];
                            pointsX[1] = tx + pointsX[1];
                            pointsY[1] = ty - pointsY[1];
                            g.drawLine(pointsX[0], pointsY[0], pointsX[1], pointsY[1]);
                            for (int p = 2; p < 17; p++) {
                                pointsX[p] = tx + pointsX[p];
                                pointsY[p] = ty - pointsY[p];
                                g.drawLine(pointsX[p - 1], pointsY[p - 1], pointsX[p], pointsY[p]);
                            }
                            x = tx + 10;
                            nextWord = pendingWord;
                            break;
                        }
                        // Two strokes: one from top left to bottom right of a box as wide as 'L',
                        // and one from its centre back to the bottom left.
                        case 'l': {
                            int symbolWidth = f.charWidth('L');
                            int symbolHeight = f.getHeight() - 4;
                            tx++;
                            ty--;
                            g.drawLine(tx, ty - symbolHeight, tx + symbolWidth, ty);
                            g.drawLine(tx + symbolWidth / 2, ty - symbolHeight / 2, tx, ty);
                            x = tx + 1 + symbolWidth;
                            nextWord = pendingWord;
                            break;
                        }
                        // A single horizontal line at half the symbol height.
                        case 'm': {
                            int symbolWidth = f.stringWidth("");
                            int symbolHeight = f.getHeight() - 4;
                            ty--;
                            int midY = ty - (symbolHeight + 1) / 2;
                            g.drawLine(tx, midY, tx + symbolWidth, midY);
                            x = tx + 1 + symbolWidth;
                            nextWord = pendingWord;
                            break;
                        }
                        // A rectangle one digit wide, inset 2 pixels at top and bottom, crossed by
                        // a diagonal from lower left to upper right.
                        case 'p': {
                            int symbolWidth = f.charWidth('0');
                            int symbolHeight = f.getHeight() - 2;
                            tx++;
                            int left = tx + 1;
                            int top = ty - symbolHeight;
                            g.drawRect(left, top + 2, symbolWidth - 2, symbolHeight - 4);
                            g.drawLine(left, ty - 1, tx + symbolWidth - 1, top + 1);
                            x = left + symbolWidth;
                            nextWord = pendingWord;
                            break;
                        }
                        case 's': {
                            // filled triangle; the next character gives the direction
                            currentIndex++;
                            char direction = text.charAt(currentIndex);
                            int symbolWidth = f.charWidth('D') - 1;
                            int symbolHeight = f.getHeight() - 4;
                            int endX;
                            // Rows shrink by two and move one pixel right and up at each step, so
                            // the apex points up; an odd width is first made even. For width 7 the
                            // size is 8 and the rows are 9, 7, 5, 3 and 1 pixels long.
                            if (direction == 'u') {
                                int size;
                                if (symbolWidth / 2 << 1 != symbolWidth) {
                                    size = symbolWidth + 1;
                                } else {
                                    size = symbolWidth;
                                }
                                int length = size + 1;
                                if (length >= 0) {
                                    int step = 0;
                                    do {
                                        int lineX = tx + step;
                                        int lineY = ty - size / 4 - step;
                                        g.drawLine(lineX, lineY, lineX + length - 1, lineY);
                                        step++;
                                        length -= 2;
                                    } while (length >= 0);
                                }
                                endX = tx + size + 1;
                            } else if (direction == 'd') {
                                if (symbolWidth / 2 << 1 != symbolWidth) {
                                    symbolWidth++;
                                }
                                if (symbolWidth >= 0) {
                                    int step = 0;
                                    int covered = 0;
                                    do {
                                        int centerX = tx + symbolWidth / 2;
                                        int lineY = ty - symbolWidth / 4 - step;
                                        g.drawLine(centerX - step, lineY, centerX + step, lineY);
                                        step++;
                                        covered += 2;
                                    } while (covered <= symbolWidth);
                                }
                                endX = tx + symbolWidth + 1;
                            } else if (direction == 'r') {
                                int size;
                                if (symbolHeight / 2 << 1 == symbolHeight) {
                                    size = symbolHeight + 1;
                                } else {
                                    size = symbolHeight;
                                }
                                int length = size;
                                int step;
                                if (length >= 0) {
                                    step = 0;
                                    do {
                                        int lineX = tx + step;
                                        g.drawLine(lineX, ty - length - step, lineX, ty - step - 1);
                                        step++;
                                        length -= 2;
                                    } while (length >= 0);
                                } else {
                                    step = 0;
                                }
                                endX = tx + step + 1;
                            } else if (direction == 'l') {
                                if (symbolHeight / 2 << 1 == symbolHeight) {
                                    symbolHeight++;
                                }
                                int step;
                                if (symbolHeight > 0) {
                                    step = 0;
                                    int covered = 0;
                                    do {
                                        int lineX = tx + step;
                                        int midY = ty - symbolHeight / 2;
                                        g.drawLine(lineX, midY - step - 1, lineX, midY + step - 1);
                                        step++;
                                        covered += 2;
                                    } while (covered < symbolHeight);
                                } else {
                                    step = 0;
                                }
                                endX = tx + step + 1;
                            } else {
                                endX = tx + 1 + symbolWidth;
                            }
                            x = endX;
                            nextWord = pendingWord;
                            break;
                        }
                        // Same as 'T' with a 30-pixel step: x = 45 becomes 60.
                        case 't':
                            x = x + 30 - x % 30;
                            nextWord = pendingWord;
                            break;
                        // A horizontal line along curY - 1.
                        case 'u': {
                            int symbolWidth = f.stringWidth("");
                            f.getHeight();
                            ty--;
                            g.drawLine(tx, ty, tx + symbolWidth, ty);
                            x = tx + 1 + symbolWidth;
                            nextWord = pendingWord;
                            break;
                        }
                        // A vertical shaft rising from curY - 1, with two more strokes that meet
                        // at a point above and to the left of its top.
                        case 'v': {
                            int symbolWidth = f.stringWidth("");
                            int symbolHeight = f.getHeight();
                            tx++;
                            int bottomY = ty - 1;
                            int headSize = symbolHeight / 2 - 2;
                            int midX = tx + symbolWidth / 2;
                            int topY = bottomY - symbolHeight;
                            g.drawLine(midX, topY, midX, bottomY);
                            int leftX = midX - headSize;
                            int headY = topY - headSize;
                            g.drawLine(midX, bottomY, leftX, headY);
                            g.drawLine(tx + headSize * 2, bottomY, leftX, headY);
                            x = tx + 1 + symbolWidth;
                            nextWord = pendingWord;
                            break;
                        }
                        // A smaller cross: two diagonals with arms of half minus one around a
                        // centre set 2 pixels right of x; x ends 3 pixels past the right arm.
                        case 'x': {
                            int half = (f.getHeight() - 4) / 2;
                            int arm = half - 1;
                            int centerX = tx + 2 + half;
                            int centerY = ty - half;
                            int left = centerX - arm;
                            int top = centerY - arm;
                            int right = centerX + arm;
                            int bottom = centerY + arm;
                            g.drawLine(left, top, right, bottom);
                            g.drawLine(left, bottom, right, top);
                            x = centerX + 3 + arm;
                            nextWord = pendingWord;
                            break;
                        }
                        // Any other selector is not a symbol. It is appended to the empty pending
                        // word and drawn as text at once, and lineBottom keeps the returned row
                        // with yOffset removed, so later shifts apply to the row without a shift.
                        default: {
                            nextWord = pendingWord.concat(String.valueOf(text.charAt(currentIndex)));
                            LinePosition linePos = this.drawWrappedLine(nextWord, x, wrap, lineBottom + yOffset, lineHeight, g);
                            int newBottom = linePos.y - yOffset;
                            x = linePos.x;
                            curY = newBottom + yOffset;
                            lineBottom = newBottom;
                            break;
                        }
                    }
                    // After a selector the next character is read normally again, so '@' affects
                    // only its selector, plus one more character for 's' or two more for 'f'.
                    nextY = curY;
                    kind = 3;
                } else if ((kind = charKind(text.charAt(currentIndex))) != 3) {
                    LinePosition linePos = this.drawWrappedLine(pendingWord, x, wrap, lineBottom + yOffset, lineHeight, g);
                    lineBottom = linePos.y - yOffset;
                    x = linePos.x;
                    // A newline moves down one font height and back to x = 0, keeping the current
                    // script shift.
                    if (charKind(text.charAt(currentIndex)) == 2) {
                        lineBottom += lineHeight;
                        nextY = lineBottom + yOffset;
                        x = 0;
                        nextWord = "";
                    } else {
                        // For '~', '^' and '_' the shift becomes kind times indentStep: '^' moves
                        // the following text up one step, '_' down one step, and '~' back to zero.
                        // '@' leaves the shift as it is and keeps kind at 10, so the next pass
                        // reads a selector.
                        if (kind != 10) {
                            yOffset = kind * this.indentStep;
                        } else {
                            kind = 10;
                        }

                        // At zero shift the small font is selected again and the row is the row
                        // without a shift.
                        if (yOffset == 0) {
                            g.setFont(BaseCanvas.smallFont);
                            nextY = lineBottom;
                            yOffset = 0;
                            nextWord = "";
                        } else {
                            nextY = lineBottom + yOffset;
                            nextWord = "";
                        }
                    }
                } else {
                    // A plain character is only collected; it is drawn when the next markup
                    // character arrives or the text ends.
                    nextWord = pendingWord.concat(String.valueOf(text.charAt(currentIndex)));
                    nextY = curY;
                }

                // The loop exits before pendingWord takes nextWord, so the last word is drawn
                // below from nextWord; a trailing '@' ends the loop before any selector is read.
                if (++currentIndex >= text.length()) {
                    break;
                }
                curY = nextY;
                pendingWord = nextWord;
            }
        } else {
            nextY = lineBottom;
            nextWord = "";
        }

        // Draws whatever is left and selects the small font again for the caller.
        this.drawWrappedLine(nextWord, x, wrap, nextY, lineHeight, g);
        g.setFont(BaseCanvas.smallFont);
    }

    /**
     * Starts from the small-font width of the visible characters, then collects the text after
     * each '_' (code 95) and each '^' (code 94), up to the next '~' (code 126) or the end.
     */
    private int measureWidth(String text, Font f2) {
        Font smallFont = BaseCanvas.smallFont;
        int widthWithoutMarkup = smallFont.stringWidth(visibleText(text));
        int start;
        String markupText;

        // Each segment runs from just after its marker to the next '~', or to the end when there
        // is none, and start then moves past that '~'. Because the test is > 0, a marker at index
        // 0 does not start the scan.
        if (text.indexOf(95, 0) > 0) {
            start = 0;
            markupText = "";
            do {
                int markupStart = text.indexOf(95, start);
                if ((start = text.indexOf(126, markupStart)) < 0) {
                    start = text.length();
                }

                markupText = markupText.concat(text.substring(markupStart + 1, start));
            } while (text.indexOf(95, ++start) > 0);
        } else {
            start = 0;
            markupText = "";
        }

        // The '^' scan begins where the '_' scan stopped, or at 0 when there was no '_'.
        if (text.indexOf(94, start) > 0) {
            do {
                int markupStart = text.indexOf(94, start);
                if ((start = text.indexOf(126, markupStart)) < 0) {
                    start = text.length();
                }

                markupText = markupText.concat(text.substring(markupStart + 1, start));
            } while (text.indexOf(94, ++start) > 0);
        }

        // Both adjustments use smallFont, so they cancel and the method returns the visible-text
        // width; f2 is only asked for its size.
        widthWithoutMarkup -= smallFont.stringWidth(markupText);
        f2.getSize();
        widthWithoutMarkup += smallFont.stringWidth(markupText);
        return widthWithoutMarkup;
    }

    /**
     * Draws s from (x, y) with anchor 20, which is TOP | LEFT, breaking at spaces so that rows end
     * before the limit c; continuation rows start at x = 0, one fontHeight lower. Returns where
     * the pen stops: the x after the last row's visible width, and that row's y.
     */
    private LinePosition drawWrappedLine(String s, int x, int c, int y, int fontHeight, Graphics g) {
        LinePosition mlKey0 = new LinePosition(x, y);
        int testX;
        int lineY;

        // testX is the width left on the current row; when x is already past the limit, drawing
        // starts on the next row with the full width.
        if ((testX = c - x) < 0) {
            testX = c;
            lineY = y + fontHeight;
            x = 0;
        } else {
            lineY = y;
        }

        Font smallFont = BaseCanvas.smallFont;
        int drawX;
        String remainingText;

        // When enableWrap is false the limit becomes 9999, so rows break only past that width.
        if (!enableWrap) {
            testX = 9999 - x;
            c = 9999;
            drawX = x;
            remainingText = s;
        } else {
            drawX = x;
            remainingText = s;
        }

        int endX;
        nextLine:
        while (true) {
            // With no characters left nothing more is drawn, and the current position is returned.
            if (remainingText.length() <= 0) {
                endX = drawX;
                break;
            }

            while (true) {
                String candidate = remainingText;
                Font font = BaseCanvas.smallFont;
                int chunkEndIdx = candidate.length();

                // Text that fits is drawn whole; text that does not is cut back at spaces.
                if (font.stringWidth(candidate) > testX) {
                    String chunk = candidate;
                    chunkEndIdx = candidate.length();
                    // cut at the last space that makes the chunk fit
                    shrink:
                    while (font.stringWidth(chunk) > testX) {
                        // Each pass cuts at the last space before the current cut, and the loop
                        // ends at a space at index 0 or when no space is left. Example: with 50
                        // pixels free and "aa bb cc" at 80 wide, the cut falls at index 5 if "aa
                        // bb" fits, and "cc" goes on the next row.
                        while (chunkEndIdx > -1) {
                            if ((chunkEndIdx = candidate.lastIndexOf(32, chunkEndIdx - 1)) > 0) {
                                chunk = candidate.substring(0, chunkEndIdx);
                                continue shrink;
                            }
                            if (font.stringWidth(chunk) <= testX) {
                                break;
                            }
                        }
                        break;
                    }

                    // When no cut makes the text fit, the break falls at the first space, or the
                    // whole text is drawn when it has no space, so a long word runs past the
                    // limit.
                    if (chunkEndIdx < 0 && (chunkEndIdx = candidate.indexOf(32)) < 0) {
                        chunkEndIdx = candidate.length();
                    }
                }

                String line = remainingText.substring(0, chunkEndIdx);
                // The space at the cut is dropped: the rest starts one character after it.
                if (chunkEndIdx < remainingText.length()) {
                    remainingText = remainingText.substring(chunkEndIdx + 1, remainingText.length());
                } else {
                    remainingText = "";
                }

                g.drawString(line, drawX, lineY, 20);

                // Any remaining text goes to the next row at x = 0 with the full width.
                if (remainingText.length() > 0) {
                    lineY += fontHeight;
                    testX = c;
                    drawX = 0;
                    continue nextLine;
                }

                // On the last row x moves by the width of the visible characters only.
                drawX += smallFont.stringWidth(visibleText(line));
                if (remainingText.length() <= 0) {
                    endX = drawX;
                    break;
                }
                testX = c - drawX;
            }
            break;
        }

        // The returned y is the row of the last drawn line, which differs from y whenever the text
        // wrapped.
        mlKey0.x = endX;
        mlKey0.y = lineY;
        return mlKey0;
    }

    /**
     * Maps markup characters to kinds: '~' is 0, '^' is -1 and '_' is 1, and these values also
     * multiply indentStep for the vertical shift. '\n' is 2 for a line break, '@' is 10 for a
     * symbol selector, and every other character is 3.
     */
    private static int charKind(char c) {
        if (c == '~') {
            return 0;
        } else if (c == '^') {
            return -1;
        } else if (c == '_') {
            return 1;
        } else if (c == '@') {
            return 10;
        } else if (c == '\n') {
            return 2;
        } else {
            return 3;
        }
    }
}
