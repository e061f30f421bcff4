/*
 * Renders one string of inline markup onto an MIDP Graphics from left to right, moving an x cursor
 * and returning it so callers can keep drawing after the text. Widths and offsets are measured
 * with BaseCanvas.smallFont. Baseline changes are kept in a local y that persists until the next
 * control character. '@' codes are drawn as line figures rather than font glyphs, each advancing x
 * by its own width. The scriptShift field is recomputed at the start of every call and is then
 * read both by the baseline switch and by the fraction code.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
   /**
    * A quarter of the small font height, multiplied by -1, 0, 1 or 2 to place superscript, normal,
    * subscript and next-line text.
    */
   private int scriptShift;
   private boolean measured = false;

   /**
    * Draws a line of markup text and returns the x position after it.
    * '^', '_' and '~' switch to superscript, subscript and normal baseline,
    * '\n' moves two shifts down, and '@' makes the next character a symbol code.
    */
   public final int drawMarkup(String text, int x, int baseY, Graphics g) {
      // Null and empty text draw nothing and hand back x unchanged.
      if(text == null) {
         return x;
      } else if(text.equals("")) {
         return x;
      } else {
         new LinePosition(x, baseY);
         Font font = BaseCanvas.smallFont;
         // For example, a font height of 16 gives a shift of 4 pixels.
         this.scriptShift = font.getHeight() / 4;

         int y = baseY;
         // 3 means the next character is plain text; 10 means the next character is a symbol code.
         int mode = 3;

         for(int pos = 0; pos < text.length(); ++pos) {
            // A symbol code consumes its own character, and 'f' and 's' also consume the
            // characters that follow it.
            if(mode == 10) {
               switch(text.charAt(pos)) {
               case '>': {
                  int w = font.stringWidth("") + 2;
                  int h = font.getHeight() - 4;
                  int left = x + 1;
                  int bottom = y - 1;
                  int head = w / 2 - 2;
                  int midY = bottom - h / 2;
                  int tip = left + w;
                  // Horizontal shaft at mid height with two head strokes running back from the
                  // tip.
                  g.drawLine(left, midY, tip, midY);
                  int back = tip - head;
                  g.drawLine(tip, midY, back, midY - head);
                  g.drawLine(tip, midY, back, midY + head);
                  x = left + 1 + w;
                  break;
               }
               case 'A': {
                  int w = font.stringWidth("");
                  int h = font.getHeight();
                  int left = x + 1;
                  int bottom = y - 1;
                  int head = h / 2 - 2;
                  int midX = left + w / 2;
                  int top = bottom - h;
                  g.drawLine(midX, top, midX, bottom);
                  int headY = top + head;
                  g.drawLine(midX, top, midX - head, headY);
                  g.drawLine(midX, top, midX + head, headY);
                  x = left + 1 + w;
                  break;
               }
               // These codes are consumed but draw nothing and leave x where it was.
               case 'B':
               case 'b':
                  break;
               case 'D': {
                  // Outline triangle one pixel narrower than a 'D', standing on the line just
                  // above y.
                  int w = font.charWidth('D') - 1;
                  int h = font.getHeight() - 4;
                  int left = x + 1;
                  int bottom = y - 1;
                  int apexX = left + w / 2;
                  int apexY = bottom - h;
                  g.drawLine(left, bottom, apexX, apexY);
                  int right = left + w;
                  g.drawLine(apexX, apexY, right, bottom);
                  g.drawLine(right, bottom, left, bottom);
                  x = left + 1 + w;
                  break;
               }
               case 'Q': {
                  int w = font.charWidth('0');
                  int h = font.getHeight() - 2;
                  int left = x + 1;
                  // Box with a horizontal bar across its middle.
                  g.drawRect(left, y - h, w - 2, h);
                  int midY = y - (h + 1) / 2;
                  g.drawLine(left, midY, left + w - 2, midY);
                  x = left + 1 + w;
                  break;
               }
               case 'T':
                  // Moves to the next multiple of 90: x=100 becomes 180, and x=180 becomes 270, so
                  // there is always at least some movement.
                  x = x + 90 - x % 90;
                  break;
               case 'X': {
                  int size = font.getHeight() - 4;
                  int left = x + 1;
                  int bottom = y - 1;
                  int right = left + size;
                  int top = bottom - size;
                  g.drawLine(left, bottom, right, top);
                  g.drawLine(left, top, right, bottom);
                  x = left + 1 + size;
                  break;
               }
               case 'Y': {
                  // The width is forced odd so the stem at left+half falls in the centre; a 'Y'
                  // width of 6 gives 8, then 9, half 4, and x ends at x+10.
                  int w = font.charWidth('Y') + 2;
                  if(w % 2 == 0) {
                     ++w;
                  }

                  int left = x + 1;
                  int end = left + w;
                  int h = font.getHeight() - 2;
                  int half = w / 2;
                  int depth = h / 2 + 1;
                  int slant = half - 3;
                  depth -= 3;
                  int top = y - h;
                  int x1 = left + 1;
                  g.drawLine(left, top, x1, top);
                  int y1 = top + 2;
                  g.drawLine(x1, top, x1, y1);
                  int x2 = x1 + slant;
                  int y2 = y1 + depth;
                  g.drawLine(x1, y1, x2, y2);
                  int x3 = x2 + 4;
                  g.drawLine(x2, y2, x3, y2);
                  int x4 = x3 + slant;
                  int y4 = y2 - depth;
                  g.drawLine(x3, y2, x4, y4);
                  int y5 = y4 - 2;
                  g.drawLine(x4, y4, x4, y5);
                  g.drawLine(x4, y5, x4 + 1, y5);
                  int stemX = left + half;
                  g.drawLine(stemX, y, stemX, y - h);
                  x = end;
                  break;
               }
               case 'c': {
                  // The width is rounded up to a multiple of three: 10 becomes 12, third is 4, the
                  // short stroke drops 4 pixels into the valley, the long stroke climbs 9, and x
                  // ends at x+14.
                  int w = font.charWidth('W');
                  int rem = w % 3;
                  if(rem == 1) {
                     w += 2;
                  } else if(rem == 2) {
                     ++w;
                  }

                  int left = x + 1;
                  int bottom = y - 1;
                  int third = w / 3;
                  int valleyX = left + third;
                  g.drawLine(left, bottom - third, valleyX, bottom);
                  g.drawLine(valleyX, bottom, left + w + 1, bottom - w * 2 / 3 - 1);
                  x = left + 1 + w;
                  break;
               }
               case 'f': {
                  // Precondition: two more characters must follow 'f', used as the numerator and
                  // denominator; otherwise charAt throws.
                  ++pos;
                  char numerator = text.charAt(pos);
                  ++pos;
                  char denominator = text.charAt(pos);
                  int w = font.charWidth('Q');
                  int h = font.getHeight() - 4;
                  int left = x + 1;
                  int bottom = y - 1;
                  int midY = bottom - h / 2;
                  g.drawLine(left + 3, midY + 3, left + w - 1, midY - 3);
                  // The previous font is restored after the small digits so later plain characters
                  // keep the caller's font.
                  Font previous = g.getFont();
                  previous.getSize();
                  g.setFont(BaseCanvas.smallFont);
                  g.drawString(String.valueOf(numerator), left, bottom - this.scriptShift + 1, 20);
                  g.drawString(String.valueOf(denominator), left + w / 2 + 2, bottom + 2 * this.scriptShift - 2, 20);
                  g.setFont(previous);
                  x = left + 1 + w;
                  break;
               }
               case 'i': {
                  // point lists are packed two chars per int
                  int[] xs = new int[17];
                  char[] xChars = new char[34];
                  "".getChars(0, 34, xChars, 0);
                  for(int k = 0, c = 0; k < 17; ++k) {
                     xs[k] = xChars[c++] << 16 | xChars[c++];
                  }

                  int[] ys = new int[17];
                  char[] yChars = new char[34];
                  "".getChars(0, 34, yChars, 0);
                  for(int k = 0, c = 0; k < 17; ++k) {
                     ys[k] = yChars[c++] << 16 | yChars[c++];
                  }

                  // Points are offsets from x horizontally and measured upward from three pixels
                  // above y, joined as 16 connected segments; the advance is a fixed 10 pixels.
                  int base = y - 3;
                  xs[0] = x + xs[0];
                  ys[0] = base - ys[0];
                  xs[1] = x + xs[1];
                  ys[1] = base - ys[1];
                  g.drawLine(xs[0], ys[0], xs[1], ys[1]);

                  for(int k = 2; k < 17; ++k) {
                     xs[k] = x + xs[k];
                     ys[k] = base - ys[k];
                     g.drawLine(xs[k - 1], ys[k - 1], xs[k], ys[k]);
                  }

                  x += 10;
                  break;
               }
               case 'l': {
                  int w = font.charWidth('L');
                  int h = font.getHeight() - 4;
                  int left = x + 1;
                  int bottom = y - 1;
                  // Two strokes: a long diagonal from top left to bottom right, and a shorter one
                  // from its midpoint down to the bottom left.
                  g.drawLine(left, bottom - h, left + w, bottom);
                  g.drawLine(left + w / 2, bottom - h / 2, left, bottom);
                  x = left + 1 + w;
                  break;
               }
               case 'm': {
                  int w = font.stringWidth("");
                  int h = font.getHeight() - 4;
                  int bottom = y - 1;
                  int midY = bottom - (h + 1) / 2;
                  // Horizontal line at mid height with no glyph.
                  g.drawLine(x, midY, x + w, midY);
                  x = x + 1 + w;
                  break;
               }
               case 'p': {
                  int w = font.charWidth('0');
                  int h = font.getHeight() - 2;
                  int left = x + 1;
                  int boxLeft = left + 1;
                  int top = y - h;
                  // Box inset by two pixels top and bottom, crossed by a diagonal from bottom left
                  // to top right.
                  g.drawRect(boxLeft, top + 2, w - 2, h - 4);
                  g.drawLine(boxLeft, y - 1, left + w - 1, top + 1);
                  x = boxLeft + w;
                  break;
               }
               case 's': {
                  // filled triangle pointing up, down, right or left
                  ++pos;
                  char direction = text.charAt(pos);
                  int w = font.charWidth('D') - 1;
                  int h = font.getHeight() - 4;
                  int next;
                  if(direction == 'u') {
                     int base;
                     // Shifting right then left by one clears the low bit, so this is true exactly
                     // when w is odd.
                     if(w / 2 << 1 != w) {
                        base = w + 1;
                     } else {
                        base = w;
                     }

                     // Rows shrink by two and step one pixel right and up, forming an upward
                     // point; w=7 gives base 8, five rows of 9, 7, 5, 3 and 1 pixels, and x ends
                     // at x+9.
                     int len = base + 1;
                     int row = 0;
                     while(len >= 0) {
                        int rowX = x + row;
                        int rowY = y - base / 4 - row;
                        g.drawLine(rowX, rowY, rowX + len - 1, rowY);
                        ++row;
                        len -= 2;
                     }

                     next = x + base + 1;
                  } else if(direction == 'd') {
                     // Rows widen by two going upward from a centre pixel, forming a downward
                     // point; w=7 becomes 8, giving five rows and an advance of 9.
                     if(w / 2 << 1 != w) {
                        ++w;
                     }

                     int used = 0;
                     int row = 0;
                     while(used <= w) {
                        int midX = x + w / 2;
                        int rowY = y - w / 4 - row;
                        g.drawLine(midX - row, rowY, midX + row, rowY);
                        ++row;
                        used += 2;
                     }

                     next = x + w + 1;
                  } else if(direction == 'r') {
                     int span;
                     // Columns shrink by two and rise by one going right, forming a right-pointing
                     // tip; h=12 gives span 13, seven columns, and x ends at x+8.
                     if(h / 2 << 1 == h) {
                        span = h + 1;
                     } else {
                        span = h;
                     }

                     int len = span;
                     int col = 0;
                     while(len >= 0) {
                        int colX = x + col;
                        g.drawLine(colX, y - len - col, colX, y - col - 1);
                        ++col;
                        len -= 2;
                     }

                     next = x + col + 1;
                  } else if(direction == 'l') {
                     // Columns grow around a fixed middle going right, so the point is on the
                     // left; h=12 becomes 13, giving seven columns and an advance of 8.
                     if(h / 2 << 1 == h) {
                        ++h;
                     }

                     int col = 0;
                     int used = 0;
                     while(used < h) {
                        int colX = x + col;
                        int midY = y - h / 2;
                        g.drawLine(colX, midY - col - 1, colX, midY + col - 1);
                        ++col;
                        used += 2;
                     }

                     next = x + col + 1;
                  } else {
                     // An unknown direction letter is consumed, and only advances x.
                     next = x + 1 + w;
                  }

                  x = next;
                  break;
               }
               case 't':
                  // Finer tab stop: x=40 becomes 60.
                  x = x + 30 - x % 30;
                  break;
               case 'u': {
                  int w = font.stringWidth("");
                  font.getHeight();
                  int bottom = y - 1;
                  // Line along the bottom with no glyph.
                  g.drawLine(x, bottom, x + w, bottom);
                  x = x + 1 + w;
                  break;
               }
               case 'v': {
                  int w = font.stringWidth("");
                  int h = font.getHeight();
                  int left = x + 1;
                  int bottom = y - 1;
                  int head = h / 2 - 2;
                  int midX = left + w / 2;
                  int top = bottom - h;
                  // Vertical stroke with two strokes meeting at a point beyond the top of that
                  // stroke.
                  g.drawLine(midX, top, midX, bottom);
                  int wingX = midX - head;
                  int wingY = top - head;
                  g.drawLine(midX, bottom, wingX, wingY);
                  g.drawLine(left + head * 2, bottom, wingX, wingY);
                  x = left + 1 + w;
                  break;
               }
               case 'x': {
                  // The size comes from the font height only; a height of 16 gives half 6 and arm
                  // 5, a cross centred at x+8, and x ends at x+16.
                  int half = (font.getHeight() - 4) / 2;
                  int arm = half - 1;
                  int centerX = x + 2 + half;
                  int centerY = y - half;
                  int x0 = centerX - arm;
                  int y0 = centerY - arm;
                  int x1 = centerX + arm;
                  int y1 = centerY + arm;
                  g.drawLine(x0, y0, x1, y1);
                  g.drawLine(x0, y1, x1, y0);
                  x = centerX + 3 + arm;
                  break;
               }
               default:
                  // Any other code is drawn as the literal character, so "@@" prints one '@'.
                  g.drawString(String.valueOf(text.charAt(pos)), x, y, 20);
                  x += font.stringWidth(String.valueOf(text.charAt(pos)));
               }

               // Only one character is read as a symbol code; the text after it is plain again.
               mode = 3;
            } else {
               char ch = text.charAt(pos);
               // Apart from 10, each mode value doubles as the multiplier of scriptShift.
               mode = ch == '~' ? 0 : ch == '^' ? -1 : ch == '_' ? 1 : ch == '@' ? 10 : ch == '\n' ? 2 : 3;
               if(mode != 3) {
                  if(mode != 10) {
                     // y is set from baseY, not added to, and stays until the next control
                     // character; with a shift of 4, "H_2O" draws both 2 and O four pixels lower,
                     // so "H_2~O" is needed to return O to the baseline.
                     y = baseY + mode * this.scriptShift;
                  }
               } else {
                  String single = String.valueOf(ch);
                  g.drawString(single, x, y, 20);
                  x += font.stringWidth(single);
               }
            }
         }

         // This is the x just past the last character or figure drawn, ready for the caller's next
         // drawing call.
         return x;
      }
   }
}
