/*
 * Renders text with a small inline markup on a javax.microedition.lcdui Canvas, using the small
 * font held by BaseCanvas. Text comes in through the constructor, which rewrites formula-like runs
 * into script markup, or through setText and appendText, which only turn "\r\n" into '\n'; each
 * change asks for a repaint. paint passes the stored text to drawMarkedText, which walks it one
 * character at a time. retCharType sorts plain characters, which are buffered, from '^', '_', '~',
 * '\n' and '@', which flush the buffer through drawAndWrap and then change the vertical shift,
 * start a new line or select a symbol drawn with lines. drawAndWrap draws word-wrapped text and
 * returns the pen position where drawing continues.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RichTextCanvas extends Canvas {
   private Graphics graphics;
   private String text;
   private int textOffsetY = 0;
   private int colorTop = Colors.rgb(223, 223, 223);
   private int colorMid = Colors.WHITE;
   private int colorBottom = Colors.GRAY;
   private int colorBaseline = Colors.BLACK;
   private int lowerPosIndex = 0;
   private int lowerRandomIndex = 0;
   /**
    * When false, drawAndWrap moves the right edge to 9999 so text runs on instead of wrapping;
    * only this initializer assigns it.
    */
   private boolean allowLineBreaks = true;
   private int lineSpacing;
   private int vSpacing;

   public RichTextCanvas() {
      this("");
   }

   /**
    * Only this path runs the formula conversion, and it does not unify line breaks; setText and
    * appendText do the opposite.
    */
   public RichTextCanvas(String input) {
      this.text = linkRestTextPrefetch(input);
      this.vSpacing = 0;
   }

   /**
    * Replaces the whole text; the repaint request leads to paint, which redraws from the top-left
    * corner.
    */
   public final void setText(String input) {
      this.text = unifyLf(input);
      this.repaint();
   }

   /**
    * Only the appended part is unified, so a "\r" ending the old text followed by a "\n" starting
    * the input stays as two characters.
    */
   public final void appendText(String input) {
      this.text = this.text.concat(unifyLf(input));
      this.repaint();
   }

   // Turns formula-like text (after an upper-case letter or 'e') into script markup for digits and signs.
   private static String linkRestTextPrefetch(String input) {
      // Works as a state machine over the input. Outside formula mode characters are copied
      // unchanged. Inside it, digits open subscript or superscript runs, a sign in front of a
      // digit is moved behind that digit run, and the first other character closes an open run
      // with '~'. Example "Ca+2 x": 'C' enters the mode, 'a' is copied, '+' is held, '2' is copied
      // and then followed by the held '+', and the space closes the run with '~' and leaves the
      // mode, giving "Ca2+~ x".
      String result;
      if (0 < input.length()) {
         boolean superscriptOpen = false;
         boolean afterDecimalPoint = false;
         boolean subscriptOpen = false;
         // The character '0' means no sign is held; a held sign is only ever '+' or '-', so the
         // two cannot be confused.
         char pendingSign = '0';
         int index = 0;
         boolean inFormula = false;
         boolean afterParen = false;
         result = "";

         do {
            char ch = input.charAt(index);
            if (inFormula) {
               if (ch == '+' || ch == '-') {
                  // A sign at the very end, or one not followed by a digit, is written at once. A
                  // sign followed by a digit is kept in pendingSign until its digits are written.
                  // Either way superscript state opens and subscript state closes.
                  if (index + 1 == input.length()) {
                     result = result.concat("").concat(String.valueOf(ch));
                  } else if (Character.isDigit(input.charAt(index + 1))) {
                     pendingSign = ch;
                     result = result.concat("");
                  } else {
                     result = result.concat("").concat(String.valueOf(ch));
                  }

                  superscriptOpen = true;
                  subscriptOpen = false;
               } else if (Character.isDigit(ch)) {
                  // The first digit with no script run open and no preceding '.' opens a subscript
                  // run. Right after '(' the digit is copied plain instead.
                  if (!superscriptOpen && !subscriptOpen && !afterDecimalPoint) {
                     if (afterParen) {
                        result = result.concat(String.valueOf(ch));
                        // keeps the next digit in the same plain run
                        ch = '(';
                     } else {
                        result = result.concat("").concat(String.valueOf(ch));
                        subscriptOpen = true;
                     }
                  } else {
                     result = result.concat(String.valueOf(ch));
                     // The held sign is written only once the digit run ends, that is when the
                     // input ends or the next character is not a digit.
                     if (pendingSign != '0') {
                        if (index + 1 >= input.length() || !Character.isDigit(input.charAt(index + 1))) {
                           result = result.concat(String.valueOf(pendingSign));
                           pendingSign = '0';
                        }
                     }
                  }
               } else if (ch == '.') {
                  // A decimal point closes any script run, and the digits after it are copied
                  // plain until some other character resets afterDecimalPoint.
                  result = result.concat("");
                  superscriptOpen = false;
                  afterDecimalPoint = true;
                  subscriptOpen = false;
               } else {
                  // '~' is type 0 in retCharType, which returns the drawing shift to the baseline;
                  // it is written only when a run is actually open.
                  if (superscriptOpen || subscriptOpen) {
                     result = result.concat(String.valueOf('~'));
                  }

                  result = result.concat(String.valueOf(ch));
                  superscriptOpen = false;
                  afterDecimalPoint = false;
                  subscriptOpen = false;
                  // A space ends formula mode; the next upper-case letter or 'e' starts it again.
                  if (ch == ' ') {
                     inFormula = false;
                  }
               }
            } else {
               result = result.concat(String.valueOf(ch));
               // Formula mode begins right after an upper-case letter or 'e', so "H2" and "e2" are
               // converted while "x2" stays plain.
               inFormula = Character.isUpperCase(ch) || ch == 'e';
            }

            // Uses ch after the '(' override in the digit branch, so a run of digits after '('
            // keeps afterParen true and stays plain.
            afterParen = ch == '(';
         } while (++index < input.length());

         return result;
      } else {
         result = "";
         return result;
      }
   }

   // Keeps only the characters that are printed as text.
   private String hybridizeRichText(String input) {
      // Drops every character that retCharType does not rate as 3, i.e. '@', '^', '_', '~' and
      // '\n'; the code letter after '@' stays. Example "x^2~" gives "x2". Used to measure drawn
      // widths.
      String result = new String("");
      if (0 < input.length()) {
         int index = 0;

         do {
            if (retCharType(input.charAt(index)) == 3) {
               result = result.concat(String.valueOf(input.charAt(index)));
            }

            index++;
         } while (index < input.length());

         return result;
      } else {
         return result;
      }
   }

   // Replaces each two-character line break marker with '\n'.
   private static String unifyLf(String input) {
      String result = input;
      // Each pass searches again from the start of the rewritten string until no pair is left. A
      // lone '\r' or '\n' is left unchanged; "a\r\nb\r\n" becomes "a\nb\n".
      int markerIndex = input.indexOf("\r\n");
      if (markerIndex >= 0) {
         do {
            int length = result.length();
            result = result.substring(0, markerIndex)
               .concat(String.valueOf('\n'))
               .concat(result.substring(markerIndex + 2, length));
            markerIndex = result.indexOf("\r\n");
         } while (markerIndex >= 0);

         return result;
      } else {
         return result;
      }
   }

   public final void paint(Graphics g) {
      // Draws the stored text at (0, 0), left-aligned (align 0).
      g.setFont(BaseCanvas.smallFont);
      this.drawMarkedText(0, 0, this.text, 0, g);
      g.setFont(BaseCanvas.smallFont);
   }

   /**
    * Draws marked-up text with x as the left edge for align 0, the right edge for 1 and the centre
    * for 2; any other value is treated as 0. Because drawString is given anchor 20 (TOP|LEFT) at y
    * plus one font height, the first line's top lies one line below y.
    */
   public final void drawMarkedText(int x, int y, String text, int align, Graphics g) {
      this.graphics = g;
      new LinePosition(x, y);
      // A null text is drawn as a single space.
      if (text == null) {
         text = " ";
      }

      int fontHeight = BaseCanvas.smallFont.getHeight();
      int lineHeight = BaseCanvas.smallFont.getHeight();
      int baseline = y + lineHeight;
      int maxWidth;
      // A screen width of 0 is replaced by 10000, so wrapping then practically never happens.
      if ((maxWidth = ScreenSize.width) == 0) {
         maxWidth = 10000;
      }

      int penX;
      if (align == 0) {
         penX = x;
      } else if (align == 1) {
         // The alignment offset uses measureWidth, which measures the text with its markup
         // removed.
         penX = x - this.measureWidth(text, BaseCanvas.smallFont);
      } else {
         penX = x;
         if (align == 2) {
            penX = x - this.measureWidth(text, BaseCanvas.smallFont) / 2;
         }
      }

      // Example: a font height of 18 gives lineSpacing 4, so '_' moves text 4 pixels down and '^'
      // moves it 4 pixels up.
      this.lineSpacing = fontHeight / 4;
      int nextY;
      String next;
      // buffer collects plain characters until markup arrives. lineBase is the unshifted top of
      // the current line, shift is the current script offset, and currentY is the y used for
      // symbols. charType keeps the previous character's type, so a value of 10 means the current
      // character follows '@'.
      if (0 < text.length()) {
         int currentY = baseline;
         int index = 0;
         int shift = 0;
         int charType = 3;
         int lineBase = baseline;
         String buffer = "";

         while (true) {
            int nextIndex;
            // The character after '@' picks a symbol. Each drawing case moves penX past what it
            // drew, so the following text starts to its right.
            if (charType == 10) {
               Font font = BaseCanvas.smallFont;
               nextY = currentY;
               next = buffer;
               switch (text.charAt(index)) {
                  // Draws a right-pointing arrow: a horizontal shaft at mid height with two head
                  // strokes at its right end.
                  case '>': {
                     int width = font.stringWidth("") + 2;
                     int height = font.getHeight() - 4;
                     int left = penX + 1;
                     int bottom = currentY - 1;
                     int head = width / 2 - 2;
                     int midY = bottom - height / 2;
                     int right = left + width;
                     g.drawLine(left, midY, right, midY);
                     g.drawLine(right, midY, right - head, midY - head);
                     g.drawLine(right, midY, right - head, midY + head);
                     penX = left + 1 + width;
                     break;
                  }
                  // Draws an up-pointing arrow: a vertical shaft with two head strokes at its top;
                  // each stroke is half the font height minus 2.
                  case 'A': {
                     int width = font.stringWidth("");
                     int height = font.getHeight();
                     int left = penX + 1;
                     int bottom = currentY - 1;
                     int head = height / 2 - 2;
                     int centerX = left + width / 2;
                     int top = bottom - height;
                     g.drawLine(centerX, top, centerX, bottom);
                     g.drawLine(centerX, top, centerX - head, top + head);
                     g.drawLine(centerX, top, centerX + head, top + head);
                     penX = left + 1 + width;
                     break;
                  }
                  // Both 'B' and 'b' only reset the font to the small one and draw nothing.
                  case 'B':
                     this.graphics.setFont(BaseCanvas.smallFont);
                     break;
                  // Draws an outlined triangle, apex centred above a base on the line bottom, as
                  // wide as 'D' minus 1.
                  case 'D': {
                     int width = font.charWidth('D') - 1;
                     int height = font.getHeight() - 4;
                     int left = penX + 1;
                     int bottom = currentY - 1;
                     int apexX = left + width / 2;
                     int apexY = bottom - height;
                     g.drawLine(left, bottom, apexX, apexY);
                     int right = left + width;
                     g.drawLine(apexX, apexY, right, bottom);
                     g.drawLine(right, bottom, left, bottom);
                     penX = left + 1 + width;
                     break;
                  }
                  // Draws a box one digit wide and two pixels shorter than the font, divided by a
                  // horizontal line through its middle.
                  case 'Q': {
                     int width = font.charWidth('0');
                     int height = font.getHeight() - 2;
                     int left = penX + 1;
                     g.drawRect(left, currentY - height, width - 2, height);
                     int midY = currentY - (height + 1) / 2;
                     g.drawLine(left, midY, left + width - 2, midY);
                     penX = left + 1 + width;
                     break;
                  }
                  case 'T':
                     // Tab stop every 90 pixels: penX 100 becomes 180. A pen exactly on a stop
                     // still moves on, so 90 becomes 180.
                     penX = penX + 90 - penX % 90;
                     break;
                  // Draws a square cross whose side is the font height minus 4.
                  case 'X': {
                     int size = font.getHeight() - 4;
                     int left = penX + 1;
                     int bottom = currentY - 1;
                     int right = left + size;
                     int top = bottom - size;
                     g.drawLine(left, bottom, right, top);
                     g.drawLine(left, top, right, bottom);
                     penX = left + 1 + size;
                     break;
                  }
                  case 'b':
                     this.graphics.setFont(BaseCanvas.smallFont);
                     break;
                  // Draws a check mark. The width is rounded up to a multiple of 3: a 'W' width of
                  // 7 becomes 9, third is 3, the short stroke falls 3 pixels to the corner and the
                  // long stroke rises 7 pixels.
                  case 'c': {
                     int width = font.charWidth('W');
                     int remainder = width % 3;
                     if (remainder == 1) {
                        width += 2;
                     } else if (remainder == 2) {
                        width++;
                     }

                     int left = penX + 1;
                     int bottom = currentY - 1;
                     int third = width / 3;
                     int cornerX = left + third;
                     g.drawLine(left, bottom - third, cornerX, bottom);
                     g.drawLine(cornerX, bottom, left + width + 1, bottom - width * 2 / 3 - 1);
                     penX = left + 1 + width;
                     break;
                  }
                  case 'f': {
                     // Reads the next two characters as numerator and denominator, so '@f' must be
                     // followed by two more characters or charAt throws; the shared index then
                     // skips them.
                     index++;
                     char numerator = text.charAt(index);
                     index++;
                     char denominator = text.charAt(index);
                     int width = font.charWidth('Q');
                     int height = font.getHeight() - 4;
                     int left = penX + 1;
                     int bottom = currentY - 1;
                     int midY = bottom - height / 2;
                     g.drawLine(left + 3, midY + 3, left + width - 1, midY - 3);
                     g.getFont().getSize();
                     g.setFont(BaseCanvas.smallFont);
                     // The numerator is raised by lineSpacing minus 1 and the denominator lowered
                     // by twice lineSpacing minus 2, on either side of the slash.
                     g.drawString("".concat(String.valueOf(numerator)), left, bottom - this.lineSpacing + 1, 20);
                     g.drawString("".concat(String.valueOf(denominator)), left + width / 2 + 2,
                        bottom + 2 * this.lineSpacing - 2, 20);
                     penX = left + 1 + width;
                     break;
                  }
                  case 'i': {
                     // point offsets are packed as two chars per int
                     int[] xs = new int[17];
                     char[] xChars = new char[34];
                     "".getChars(0, 34, xChars, 0);
                     int charIndex = 0;
                     int point = 0;

                     do {
                        xs[point++] = xChars[charIndex++] << 16 | xChars[charIndex++];
                     } while (point < 17);

                     int[] ys = new int[17];
                     char[] yChars = new char[34];
                     "".getChars(0, 34, yChars, 0);
                     point = 0;
                     charIndex = 0;

                     do {
                        ys[point++] = yChars[charIndex++] << 16 | yChars[charIndex++];
                     } while (point < 17);

                     // Offsets are taken to the right of penX and upward from 3 pixels above
                     // currentY, and 16 segments join the 17 points. The pen then moves a fixed 10
                     // pixels, whatever was drawn.
                     int baseY = currentY - 3;
                     xs[0] = penX + xs[0];
                     ys[0] = baseY - ys[0];
                     xs[1] = penX + xs[1];
                     ys[1] = baseY - ys[1];
                     g.drawLine(xs[0], ys[0], xs[1], ys[1]);

                     for (int p = 2; p < 17; p++) {
                        xs[p] = penX + xs[p];
                        ys[p] = baseY - ys[p];
                        g.drawLine(xs[p - 1], ys[p - 1], xs[p], ys[p]);
                     }

                     penX = penX + 10;
                     break;
                  }
                  // Draws a long diagonal from top-left to bottom-right and a stroke from its
                  // midpoint down to the bottom-left.
                  case 'l': {
                     int width = font.charWidth('L');
                     int height = font.getHeight() - 4;
                     int left = penX + 1;
                     int bottom = currentY - 1;
                     g.drawLine(left, bottom - height, left + width, bottom);
                     g.drawLine(left + width / 2, bottom - height / 2, left, bottom);
                     penX = left + 1 + width;
                     break;
                  }
                  // Draws a horizontal stroke at mid height, starting right at penX without the
                  // 1-pixel gap the other symbols use.
                  case 'm': {
                     int width = font.stringWidth("");
                     int height = font.getHeight() - 4;
                     int bottom = currentY - 1;
                     int midY = bottom - (height + 1) / 2;
                     g.drawLine(penX, midY, penX + width, midY);
                     penX = penX + 1 + width;
                     break;
                  }
                  // Draws a box one digit wide and a diagonal rising from its bottom-left to its
                  // top-right.
                  case 'p': {
                     int width = font.charWidth('0');
                     int height = font.getHeight() - 2;
                     int left = penX + 1;
                     int boxLeft = left + 1;
                     int top = currentY - height;
                     g.drawRect(boxLeft, top + 2, width - 2, height - 4);
                     g.drawLine(boxLeft, currentY - 1, left + width - 1, top + 1);
                     penX = boxLeft + width;
                     break;
                  }
                  case 's': {
                     // Reads one direction character, 'u', 'd', 'r' or 'l', and draws a filled
                     // triangle pointing that way, line by line. Any other character only moves
                     // the pen by the width.
                     index++;
                     char direction = text.charAt(index);
                     int width = font.charWidth('D') - 1;
                     int height = font.getHeight() - 4;
                     int endX;
                     if (direction == 'u') {
                        int size;
                        // An odd width is made even. Rows then shorten by 2 while moving 1 pixel
                        // right and 1 up: width 7 gives size 8, rows of 9, 7, 5, 3 and 1 pixels,
                        // and an end at penX + 9.
                        if (width / 2 << 1 != width) {
                           size = width + 1;
                        } else {
                           size = width;
                        }

                        int rowLength = size + 1;
                        if (rowLength >= 0) {
                           int row = 0;

                           do {
                              int rowX = penX + row;
                              int rowY = currentY - size / 4 - row;
                              g.drawLine(rowX, rowY, rowX + rowLength - 1, rowY);
                              row++;
                              rowLength -= 2;
                           } while (rowLength >= 0);
                        }

                        endX = penX + size + 1;
                     } else if (direction == 'd') {
                        // Rows widen by one pixel per side as they go up from a single-pixel
                        // point: width 8 gives half 0 to 4, five rows.
                        if (width / 2 << 1 != width) {
                           width++;
                        }

                        if (width >= 0) {
                           int half = 0;
                           int covered = 0;

                           do {
                              int centerX = penX + width / 2;
                              int rowY = currentY - width / 4 - half;
                              g.drawLine(centerX - half, rowY, centerX + half, rowY);
                              half++;
                              covered += 2;
                           } while (covered <= width);
                        }

                        endX = penX + width + 1;
                     } else if (direction == 'r') {
                        int size;
                        // An even height is made odd. Columns shrink by 2 and close in from both
                        // ends, forming a right-pointing triangle: height 12 becomes 13, giving
                        // columns of 13, 11, ..., 1, seven in all, and an end at penX + 8.
                        if (height / 2 << 1 == height) {
                           size = height + 1;
                        } else {
                           size = height;
                        }

                        int remaining = size;
                        int column;
                        if (remaining >= 0) {
                           column = 0;

                           do {
                              int columnX = penX + column;
                              g.drawLine(columnX, currentY - remaining - column, columnX, currentY - column - 1);
                              column++;
                              remaining -= 2;
                           } while (remaining >= 0);
                        } else {
                           column = 0;
                        }

                        endX = penX + column + 1;
                     } else if (direction == 'l') {
                        // Columns centred on the middle grow by 2 pixels each, forming a
                        // left-pointing triangle: height 11 runs six columns and ends at penX + 7.
                        if (height / 2 << 1 == height) {
                           height++;
                        }

                        int column;
                        if (height > 0) {
                           column = 0;
                           int covered = 0;

                           do {
                              int columnX = penX + column;
                              int midY = currentY - height / 2;
                              g.drawLine(columnX, midY - column - 1, columnX, midY + column - 1);
                              column++;
                              covered += 2;
                           } while (covered < height);
                        } else {
                           column = 0;
                        }

                        endX = penX + column + 1;
                     } else {
                        endX = penX + 1 + width;
                     }

                     penX = endX;
                     break;
                  }
                  case 't':
                     // Tab stop every 30 pixels, e.g. penX 45 becomes 60.
                     penX = penX + 30 - penX % 30;
                     break;
                  // Draws a horizontal stroke one pixel above currentY, starting at penX without a
                  // gap.
                  case 'u': {
                     int width = font.stringWidth("");
                     font.getHeight();
                     int bottom = currentY - 1;
                     g.drawLine(penX, bottom, penX + width, bottom);
                     penX = penX + 1 + width;
                     break;
                  }
                  // Draws a vertical stroke with two lines from the bottom that meet at a point to
                  // the left of and above its top.
                  case 'v': {
                     int width = font.stringWidth("");
                     int height = font.getHeight();
                     int left = penX + 1;
                     int bottom = currentY - 1;
                     int head = height / 2 - 2;
                     int centerX = left + width / 2;
                     int top = bottom - height;
                     g.drawLine(centerX, top, centerX, bottom);
                     int headX = centerX - head;
                     int headY = top - head;
                     g.drawLine(centerX, bottom, headX, headY);
                     g.drawLine(left + head * 2, bottom, headX, headY);
                     penX = left + 1 + width;
                     break;
                  }
                  case 'x': {
                     // Draws an X centred after a 2-pixel gap. A font height of 16 gives half 6
                     // and arm 5, a 10-pixel square, and the pen ends at penX + 16.
                     int half = (font.getHeight() - 4) / 2;
                     int arm = half - 1;
                     int centerX = penX + 2 + half;
                     int centerY = currentY - half;
                     int left = centerX - arm;
                     int top = centerY - arm;
                     int right = centerX + arm;
                     int bottom = centerY + arm;
                     g.drawLine(left, top, right, bottom);
                     g.drawLine(left, bottom, right, top);
                     penX = centerX + 3 + arm;
                     break;
                  }
                  default: {
                     // Any other code character is drawn as text through drawAndWrap at the
                     // current script offset.
                     next = buffer.concat(String.valueOf(text.charAt(index)));
                     // lineBase + shift keeps the text at its script offset; taking shift back off
                     // end.y gives the unshifted line after any wrapping.
                     LinePosition end = this.drawAndWrap(next, penX, maxWidth, lineBase + shift, lineHeight, g);
                     int newBase = end.y - shift;
                     penX = end.x;
                     nextY = newBase + shift;
                     lineBase = newBase;
                     break;
                  }
               }

               nextIndex = index;
               // Resets the type so the next character is classified normally again.
               charType = 3;
            } else if ((charType = retCharType(text.charAt(index))) != 3) {
               LinePosition end = this.drawAndWrap(buffer, penX, maxWidth, lineBase + shift, lineHeight, g);
               lineBase = end.y - shift;
               penX = end.x;
               // A newline moves one line down and sets the pen to 0, not to x. The current shift
               // stays in force.
               if (retCharType(text.charAt(index)) == 2) {
                  lineBase += lineHeight;
                  nextY = lineBase + shift;
                  penX = 0;
                  nextIndex = index;
                  next = "";
               } else {
                  // '@' keeps the current shift, so a symbol is drawn at the current script
                  // offset. Otherwise '^' gives minus lineSpacing (up, since y grows downward),
                  // '_' gives plus lineSpacing and '~' gives 0.
                  if (charType != 10) {
                     shift = charType * this.lineSpacing;
                  }

                  if (shift == 0) {
                     this.graphics.setFont(BaseCanvas.smallFont);
                     nextY = lineBase;
                     nextIndex = index;
                     next = "";
                  } else {
                     nextY = lineBase + shift;
                     nextIndex = index;
                     next = "";
                  }
               }
            } else {
               // A plain character goes into the buffer and is drawn later with the rest of its
               // run.
               next = buffer.concat(String.valueOf(text.charAt(index)));
               nextY = currentY;
               nextIndex = index;
            }

            // The loop ends after the last character; any text still buffered is in next and is
            // drawn by the final call below.
            if (++nextIndex >= text.length()) {
               break;
            }

            currentY = nextY;
            index = nextIndex;
            buffer = next;
         }
      } else {
         nextY = baseline;
         next = "";
      }

      // Flushes the remaining text at nextY, which already includes the script shift.
      this.drawAndWrap(next, penX, maxWidth, nextY, lineHeight, g);
      this.graphics.setFont(BaseCanvas.smallFont);
   }

   /**
    * Strips the markup and measures the rest. It also collects the runs after '_' and after '^' up
    * to the next '~' (or the end), but their width is subtracted and added back with the same
    * font, so the result equals the stripped width. Code letters after '@' are counted as text.
    */
   private int measureWidth(String input, Font font) {
      int fullWidth = font.stringWidth(this.hybridizeRichText(input));
      int searchFrom;
      String scripted;
      if (input.indexOf(95, 0) > 0) {
         searchFrom = 0;
         String collected = "";

         do {
            int start = input.indexOf(95, searchFrom);
            if ((searchFrom = input.indexOf(126, start)) < 0) {
               searchFrom = input.length();
            }

            collected = collected.concat(input.substring(start + 1, searchFrom));
         } while (input.indexOf(95, ++searchFrom) > 0);

         scripted = collected;
      } else {
         searchFrom = 0;
         scripted = "";
      }

      if (input.indexOf(94, searchFrom) > 0) {
         while (true) {
            int start = input.indexOf(94, searchFrom);
            if ((searchFrom = input.indexOf(126, start)) < 0) {
               searchFrom = input.length();
            }

            scripted = scripted.concat(input.substring(start + 1, searchFrom));
            if (input.indexOf(94, ++searchFrom) <= 0) {
               break;
            }
         }
      }

      int width = fullWidth - font.stringWidth(scripted);
      font.getSize();
      return width + font.stringWidth(scripted);
   }

   /**
    * Draws input from (x, y) with anchor TOP|LEFT and breaks lines at spaces so they fit up to
    * right; continuation lines start at x 0. Returns a LinePosition holding the top of the last
    * line drawn and the x where drawing continues.
    */
   private LinePosition drawAndWrap(String input, int x, int right, int y, int lineHeight, Graphics g) {
      LinePosition cursor = new LinePosition(x, y);
      int available;
      // A start already past the right edge moves to the next line, at x 0, with the full width
      // available.
      if ((available = right - x) < 0) {
         y += lineHeight;
         available = right;
         x = 0;
      }

      if (!this.allowLineBreaks) {
         available = 9999 - x;
         right = 9999;
      }

      int lineY = y;
      int lineX = x;
      String rest = input;
      int endX;

      lines:
      while (true) {
         if (rest.length() <= 0) {
            endX = lineX;
            break;
         }

         while (true) {
            String candidate = rest;
            int cut = rest.length();
            // When too wide, spaces are searched from the end backward, and each space found after
            // index 0 shortens fitted until it fits.
            if (BaseCanvas.smallFont.stringWidth(candidate) > available) {
               String fitted = candidate;
               cut = candidate.length();

               search:
               while (BaseCanvas.smallFont.stringWidth(fitted) > available) {
                  while (cut > -1) {
                     if ((cut = candidate.lastIndexOf(32, cut - 1)) > 0) {
                        fitted = candidate.substring(0, cut);
                        continue search;
                     }

                     if (BaseCanvas.smallFont.stringWidth(fitted) <= available) {
                        break;
                     }
                  }

                  break;
               }

               // If no space gives a fit, the line breaks at the first space, or takes the whole
               // text if there is none, so one long word overruns the edge instead of being split.
               // Example: "one two three" too wide but "one two" fits draws "one two".
               if (cut < 0 && (cut = candidate.indexOf(32)) < 0) {
                  cut = candidate.length();
               }
            }

            String line = rest.substring(0, cut);
            if (cut < rest.length()) {
               // The space at the break is dropped, so the next line does not begin with it; in
               // the example above "three" goes to the next line.
               rest = rest.substring(cut + 1, rest.length());
            } else {
               rest = "";
            }

            g.drawString(line, lineX, lineY, 20);
            // When text remains, the next line starts one lineHeight lower at x 0 with the full
            // width available.
            if (rest.length() > 0) {
               lineY += lineHeight;
               if (rest.length() > 0) {
                  available = right;
                  lineX = 0;
                  continue;
               }

               endX = 0;
               break;
            }

            // The end x is measured on the line with markup removed, matching what measureWidth
            // counts.
            int afterX = lineX + BaseCanvas.smallFont.stringWidth(this.hybridizeRichText(line));
            available = right - afterX;
            lineX = afterX;
            continue lines;
         }

         break;
      }

      // For empty input the loop draws nothing and the start position comes back, moved to the
      // next line if x was already past the right edge.
      cursor.x = endX;
      cursor.y = lineY;
      return cursor;
   }

   // Classifies markup characters; 3 means plain text.
   private static int retCharType(char c) {
      // Markup codes: '@' 10 (symbol prefix), '^' -1 and '_' 1 (multiplied by lineSpacing to shift
      // up or down), '~' 0 (back to the baseline), '\n' 2 (new line); everything else is 3, plain
      // text.
      switch(c) {
         case 64:
            return 10;
         case 94:
            return -1;
         case 95:
            return 1;
         case 126:
            return 0;
         case 10:
            return 2;
         default:
            return 3;
      }
   }
}
