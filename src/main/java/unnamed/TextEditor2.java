/*
 * A single-line-at-a-time text editor built on BaseCanvas state, plus two static setting checks.
 * charBuffer holds the text, cursor indexes the character left of the caret, scrollY is the
 * caret's x, and pixelRow[frameCount] is the x where the current line starts, so changing it by
 * charSpacing scrolls the line. Insertions and deletions copy the tail after the caret into
 * textBuffer and write it back one slot further or nearer. Drawing is clipped to the field between
 * x = width and x = height at y = level, and while running is true caret moves and caret drawing
 * do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextEditor2 extends BaseCanvas{
	/**
	 * Example: lines {"ab","c"} with lineCount 2 give 9,'a','b',13,'c',13,12, while lineCount 1
	 * with {"ab"} writes no 13 and gives 9,'a','b',12. Only the first lineCount entries are read.
	 */
	public final void packLines(int lineCount, String[] lines){
      // tab marks the start, CR separates lines and form feed ends the text
      this.cursor = 0;
      this.charBuffer[0] = 9;
      int line = 1;

      int pos;
      int charIndex;
      for(pos = line; line <= lineCount; ++line){
         if(0 < lines[line - 1].length()){
            charIndex = 0;

            do{
               this.charBuffer[pos] = lines[line - 1].charAt(charIndex);
               ++charIndex;
               ++pos;
            }while(charIndex < lines[line - 1].length());
         }

         if(lineCount != 1){
            this.charBuffer[pos] = 13;
            ++pos;
         }
      }

      this.charBuffer[pos] = 12;
   }

   /**
    * Copies the references into a fresh entries array, so later reassigning slots of the caller's
    * array does not change what drawLines shows.
    */
   public final void setLines(String[] lines){
      int count = lines.length;
      this.entries = new String[count];
      if(count > 0){
         this.entries[0] = lines[0];

         for(int index = 1; index < count; ++index){
            this.entries[index] = lines[index];
         }
      }

   }

   public final void drawLines(Graphics g){
      g.setColor(Colors.BLACK);
      int index;
      if(0 < this.entries.length){
         index = 0;

         do{
            // Each entry sits one font height plus maxDepth below the previous one, starting at y
            // = phase; for example, phase 10, font 16 and maxDepth 4 put entry 2 at y = 50. Anchor
            // 20 is Graphics.TOP|LEFT.
            g.drawString(this.entries[index], 0, this.phase + index*smallFont.getHeight() + index*this.maxDepth, 20);
            ++index;
         }while(index < this.entries.length);

      }
   }

	/**
	 * Inserts keyChar at the caret: the tail after the caret is copied behind the key into
	 * textBuffer, then drawRow writes it all back from cursor+1 and paints. ready is set true so
	 * that drawRow draws the character normally and moves the caret past it.
	 */
	public void paintText(Graphics g){
	      g.setFont(smallFont);
	      int src = this.cursor + 1;
	      this.ready = true;
	      this.clearBuffer();
	      // the typed key goes first, followed by the text after the cursor
	      this.textBuffer[0] = this.keyChar;
	      int dst;
	      if(this.charBuffer[src] != 12){
	         dst = 1;

	         do{
	            this.textBuffer[dst] = this.charBuffer[src];
	            ++dst;
	            ++src;
	         }while(this.charBuffer[src] != 12);
	      }else{
	         dst = 1;
	      }

	      // The 12 terminator is copied as well; drawRow's copy loop stops on it.
	      this.textBuffer[dst] = this.charBuffer[src];
	      this.drawRow(g);
	      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
	   }


	   /**
	    * Writes textBuffer back into charBuffer from cursor+1, records in step where the typed
	    * character landed, and repaints. If that character would cross the right edge at x =
	    * height, the line is scrolled left and redrawn from its start; otherwise only the part
	    * from the caret onward is repainted.
	    */
	   void drawRow(Graphics g){
	      int startX = this.scrollY;
	      int pos = this.cursor + 1;
	      this.textBuffer[0] = this.keyChar;
	      int src;
	      // a typed line break starts the rest at the left edge
	      if(this.textBuffer[0] == 13){
	         // For a typed 13 the break is stored and passed over at once, step points just after
	         // it, and src 1 skips the key in textBuffer.
	         ++this.cursor;
	         this.charBuffer[pos] = 13;
	         ++pos;
	         this.step = this.cursor + 1;
	         src = 1;
	         startX = 0;
	      }else{
	         src = 0;
	      }

	      if(this.textBuffer[src] != 12){
	         while(true){
	            if(this.textBuffer[src] == 13){
	               this.charBuffer[pos] = 13;
	            }else{
	               this.charBuffer[pos] = this.textBuffer[src];
	            }

	            // src 0 is the typed key, so step becomes its index in charBuffer.
	            if(src == 0){
	               this.step = pos;
	            }

	            ++pos;
	            ++src;
	            if(this.textBuffer[src] == 12){
	               break;
	            }
	         }
	      }

	      this.charBuffer[pos] = 12;
	      // skipRender true means the caret line is currently drawn; drawCursor erases it and
	      // flips the flag.
	      if(this.skipRender){
	         this.drawCursor(g);
	      }
	      this.running = true;
	      int index = this.step;
	      g.setClip(this.width, this.level, this.height - this.width, smallFont.getHeight());
	      if(this.scrollY + smallFont.charWidth(this.charBuffer[index]) > this.height){
	         // the new character does not fit: scroll the line left and redraw it
	         this.pixelRow[this.frameCount] -= charSpacing;
	         g.setColor(this.penX);
	         g.fillRect(this.width, this.level, this.height - this.width, smallFont.getHeight());
	         g.setFont(smallFont);
	         if(this.charBuffer[index] != 13){
	            // Walks back from step to the 9 or 13 before the current line; the increment below
	            // then points at the line's first character.
	            while(this.charBuffer[index] != 9){
	               --index;
	               if(this.charBuffer[index] == 13){
	                  break;
	               }
	            }
	         }

	         ++index;
	         int x = this.pixelRow[this.frameCount];
	         this.scrollY = x;
	         g.setClip(this.width, this.level, this.height, smallFont.getHeight());
	         g.setColor(this.backgroundColor);
	         if(this.charBuffer[index] != 12){
	            while(this.charBuffer[index] != 13){
	               g.drawChar(this.charBuffer[index], x, this.level, 20);
	               // When the redraw reaches the inserted character, the caret is placed just
	               // right of it and cursor advances.
	               if(index == this.step){
	                  this.ready = true;
	                  ++this.cursor;
	                  this.scrollY = x + smallFont.charWidth(this.charBuffer[index]);
	               }
	               x += smallFont.charWidth(this.charBuffer[index]);
	               ++index;
	               if(this.charBuffer[index] == 12){
	                  break;
	               }
	            }
	         }

	         this.running = false;
	         return;
	      }

	      g.setFont(smallFont);
	      g.setColor(this.penX);
	      g.fillRect(this.scrollY, this.level, this.height - this.scrollY, smallFont.getHeight());
	      // ready false draws the character in white on a black box and leaves the caret and
	      // cursor unchanged.
	      if(this.ready){
	         g.setColor(this.backgroundColor);
	         g.drawChar(this.charBuffer[index], this.scrollY, this.level, 20);
	         ++this.cursor;
	         this.scrollY += smallFont.charWidth(this.charBuffer[index]);
	      } else{
	         g.setColor(Colors.BLACK);
	         g.fillRect(this.scrollY, this.level, smallFont.charWidth(this.charBuffer[index]), smallFont.getHeight());
	         g.setColor(Colors.WHITE);
	         g.drawChar(this.charBuffer[index], this.scrollY, this.level, 20);
	      }

	      g.setColor(this.backgroundColor);
	      // The rest of the line starts at the caret's x on entry plus the new character's width
	      // and stops at the next 13 or the terminator.
	      int x = startX + smallFont.charWidth(this.charBuffer[index]);
	      ++index;
	      if(this.charBuffer[index] != 13){
	         while(this.charBuffer[index] != 12){
	            g.drawChar(this.charBuffer[index], x, this.level, 20);
	            x += smallFont.charWidth(this.charBuffer[index]);
	            ++index;
	            if(this.charBuffer[index] == 13){
	               break;
	            }
	         }
	      }

	      this.running = false;
	   }

	/**
	 * Returns true only when all four differ: registeredProfile from ProfileStorage.loadProfile(),
	 * platformName from the microedition.platform property, the integer part of expiryValue from
	 * expiryCheck, and the number on line row of subActions from defaultValues[index]. Because &&
	 * short-circuits, the numbers are parsed only after the first two tests pass, and a
	 * non-numeric string then throws NumberFormatException.
	 */
	public static boolean isValueChanged(int row, EditorScreen subActions, int index){
		     if(!SeldeNor.Resources.registeredProfile.equals(SeldeNor.ProfileStorage.loadProfile()) && 
		    	        !SeldeNor.Resources.platformName.equals(System.getProperty("microedition.platform"))){
		    		 
		    	        if((int)Double.parseDouble(SeldeNor.Resources.expiryValue) != Integer.parseInt(SeldeNor.Resources.expiryCheck) && 
		    	        Double.parseDouble(subActions.getLineText(row)) != Double.parseDouble(SeldeNor.Resources.defaultValues[index])){
		    	        return true;
		    	        }
		    	     }
		    	        
		    	        return false;
		    	   }
	

	/**
	 * Fills the first 4000 slots with the digit '0', not 12, so terminators left by an earlier
	 * edit cannot stop a later copy loop; textBuffer must hold at least 4000 characters.
	 */
	private void clearBuffer() {
		int count = 0;

		do {
			textBuffer[count] = '0';
			++count;
		} while (count < 4000);

	}
	
	/**
	 * Deletes the character left of the caret. Nothing happens at the start marker 9 or just after
	 * a 13, so line breaks are never removed here. If removing the character's width would put the
	 * caret left of x = width, shiftRight deletes and scrolls the line back; otherwise shiftLeft
	 * deletes in place.
	 */
	public void backspace(Graphics g){
	      g.setFont(smallFont);
	      if(this.charBuffer[this.cursor] == 9){
	      }else if(this.charBuffer[this.cursor] == 13){
	      }else{
	         if(this.skipRender){
	            this.drawCursor(g);
	         }

	         this.clearBuffer();
	         if(this.scrollY - smallFont.charWidth(this.charBuffer[this.cursor]) < this.width){
	            this.shiftRight(g);
	         }else {
	           this.shiftLeft(g);
	        }
	      }

	   }
	/**
	 * After GameStore.load, sets hasError when any of the four stored settings differs from the
	 * one-character string made from settingOptions[1]; hasError is never cleared here.
	 */
	public static void checkSetup(){
		SeldeNor.GameStore.load();
				 if(!SeldeNor.Resources.storedFirstSetting.equals(SeldeNor.Resources.settingOptions[1].charAt(0)+"") ||
						 !SeldeNor.Resources.storedSecondSetting.equals(SeldeNor.Resources.settingOptions[1].charAt(0)+"") ||	 
						 !SeldeNor.Resources.storedThirdSetting.equals(SeldeNor.Resources.settingOptions[1].charAt(0)+"") ||	 
						 !SeldeNor.Resources.storedFourthSetting.equals(SeldeNor.Resources.settingOptions[1].charAt(0)+"")) { 
							SeldeNor.Resources.hasError = true;
				 }
		}
	
	 /**
	  * Example: with 9,'a','b','c',12 and cursor 2, cursor becomes 1, textBuffer gets 'c',12 from
	  * index 3, and writing it back from index 2 gives 9,'a','c',12, removing 'b'. The line origin
	  * then moves right by charSpacing and the line is redrawn from its start.
	  */
	 void shiftRight(Graphics g){
		   --this.cursor;
		   int src = this.cursor + 1;
		   ++src;
		   int dst;
		   if(this.charBuffer[src] != 12){
		      dst = 0;

		      do{
		         this.textBuffer[dst] = this.charBuffer[src];
		         ++dst;
		         ++src;
		      }while(this.charBuffer[src] != 12);
		   }else{
		      dst = 0;
		   }

		   this.textBuffer[dst] = this.charBuffer[src];
		   // pos starts one below cursor+1 because the loop increments first; with an empty tail
		   // only the terminator is written, at cursor+1.
		   int pos = this.cursor + 1;
		   --pos;
		   if(this.textBuffer[0] != 12){
		      int copied = 0;

		      do{
		         ++pos;
		         this.charBuffer[pos] = this.textBuffer[copied];
		         ++copied;
		      }while(this.textBuffer[copied] != 12);
		   }

		   ++pos;
		   this.charBuffer[pos] = 12;
		   this.pixelRow[this.frameCount] += charSpacing;
		   g.setColor(this.penX);
		   g.setClip(this.width, this.level, this.height - this.width, smallFont.getHeight() + 1);
		   g.fillRect(this.width, this.level, this.height - this.width, smallFont.getHeight());
		  
		   int x = this.pixelRow[this.frameCount];
		   int index = this.cursor;
	
			   
		   if(this.charBuffer[index] != 13){
		      while(this.charBuffer[index] != 9){
		         index = index - 1;
		         if(this.charBuffer[index] == 13){
		            break;
		         }
		      }
		   }

		   index = index + 1;
		   g.setColor(this.backgroundColor);
		   if(this.charBuffer[index] != 12){
		      while(this.charBuffer[index] != 13){
		         g.drawChar(this.charBuffer[index], x, this.level, 20);
		         // The caret is placed just right of the character at the new cursor.
		         if(index == this.cursor){
		            this.scrollY = x;
		            this.scrollY += smallFont.charWidth(this.charBuffer[index]);
		         }

		         x += smallFont.charWidth(this.charBuffer[index]);
		         ++index;
		         if(this.charBuffer[index] == 12){
		            break;
		         }
		      }
		   }

		   g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		}

		/**
		 * Deletes the character at cursor without scrolling: the caret moves back by its width,
		 * the field is cleared from the caret to the right edge, the tail is pulled one slot left
		 * as in shiftRight, and drawFrom repaints the rest of the line.
		 */
		void shiftLeft(Graphics g) {
		   if(this.charBuffer[this.cursor] != 13){
		      this.scrollY -= smallFont.charWidth(this.charBuffer[this.cursor]);
		   }

		   --this.cursor;
		   g.setColor(this.penX);
		   g.fillRect(this.scrollY, this.level, this.height - this.scrollY, smallFont.getHeight());
		   int src = this.cursor + 1;
		   ++src;
		   int dst;
		   if(this.charBuffer[src] != 12){
		      dst = 0;

		      do{
		         this.textBuffer[dst] = this.charBuffer[src];
		         ++dst;
		         ++src;
		      }while(this.charBuffer[src] != 12);
		   }else{
		      dst = 0;
		   }

		   this.textBuffer[dst] = this.charBuffer[src];
		   int pos = this.cursor + 1;
		   --pos;
		   if(this.textBuffer[0] != 12){
		      int copied = 0;

		      do{
		         ++pos;
		         this.charBuffer[pos] = this.textBuffer[copied];
		         ++copied;
		      }while(this.textBuffer[copied] != 12);
		   }

		   ++pos;
		   this.charBuffer[pos] = 12;
		   this.drawFrom(g, this.cursor + 1);
		}

		/**
		 * Draws from start at the caret's x until the next 13 or the terminator; scrollY itself is
		 * left unchanged.
		 */
		void drawFrom(Graphics g, int start){
		   g.setColor(this.backgroundColor);
		   g.setClip(this.width, this.level, this.height - this.width, smallFont.getHeight() + 1);
		   int x = this.scrollY;
		   if(this.charBuffer[start] != 12){
		      while(this.charBuffer[start] != 13){
		         g.drawChar(this.charBuffer[start], x, this.level, 20);
		         x += smallFont.charWidth(this.charBuffer[start]);
		         ++start;
		         if(this.charBuffer[start] == 12){
		            break;
		         }
		      }
		   }

		   g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		}
		
		/**
		 * Does nothing during a repaint or at the start marker. If the character the caret would
		 * pass is a 13, cursor is put back, so the caret never leaves its line.
		 */
		public void moveLeft(Graphics g){
		      if(this.running){
		      }else if(this.charBuffer[this.cursor] == 9){
		      }else{
		         if(this.skipRender){
		            this.drawCursor(g);
		         }

		         --this.cursor;
		         if(this.charBuffer[this.cursor + 1] == 13){
		            ++this.cursor;
		         }else{
		            this.moveLeftScroll(g);
		         }
		      }

		   }

		/**
		 * scrollY drops by the width of the character just passed. Going left of x = width moves
		 * the line origin right by charSpacing and redraws the line with the caret just right of
		 * the character at cursor; otherwise drawCursor draws the caret at its new x.
		 */
		void moveLeftScroll(Graphics g){
		      g.setFont(smallFont);
		      if(this.skipRender){
		         this.drawCursor(g);
		      }

		      this.scrollY -= smallFont.charWidth(this.charBuffer[this.cursor + 1]);
		      int x;
		      if(this.scrollY < this.width){
		         g.setColor(this.penX);
		         g.setClip(this.width, this.level, this.height - this.width, smallFont.getHeight() + 1);
		         g.fillRect(this.width, this.level, this.height - this.width, smallFont.getHeight());
		         this.pixelRow[this.frameCount] += charSpacing;
		         x = this.pixelRow[this.frameCount];
		         int index = this.cursor;
		         if(this.charBuffer[index] != 13){
		            while(this.charBuffer[index] != 9){
		               index = index - 1;
		               if(this.charBuffer[index] == 13){
		                  break;
		               }
		            }
		         }

		         index = index + 1;
		         g.setColor(this.backgroundColor);
		         if(this.charBuffer[index] != 12){
		            while(this.charBuffer[index] != 13){
		               g.drawChar(this.charBuffer[index], x, this.level, 20);
		               if(index == this.cursor){
		                  this.scrollY = x;
		                  this.scrollY += smallFont.charWidth(this.charBuffer[index]);
		               }

		               x += smallFont.charWidth(this.charBuffer[index]);
		               ++index;
		               if(this.charBuffer[index] == 12){
		                  break;
		               }
		            }
		         }

		         g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		      }else{
		         this.drawCursor(g);
		      }

		   }
		
		/**
		 * Does nothing during a repaint or when the next character is the terminator 12; stepping
		 * onto a 13 is undone, so the caret stays on its line. A character that would end beyond x
		 * = height triggers scrollLeft instead of advancing scrollY.
		 */
		public void moveRight(Graphics g){
		      if(this.running){
		      } else if(this.charBuffer[this.cursor + 1] == 12){
		    } else{
		         if(this.skipRender){
		            this.drawCursor(g);
		         }

		         ++this.cursor;
		         if(this.charBuffer[this.cursor] == 13){
		            --this.cursor;
		         }else{
		            if(this.scrollY + smallFont.charWidth(this.charBuffer[this.cursor]) > this.height){
		               this.scrollLeft(g);
		            }else{
		               this.scrollY += smallFont.charWidth(this.charBuffer[this.cursor]);
		            }

		            this.drawCursor(g);
		         }
		      }

		   }
	  /**
	   * Moves the line origin left by charSpacing, clears the field and redraws the current line
	   * from its first character, with scrollY placed just right of the character at cursor, which
	   * moveRight has already advanced.
	   */
	  void scrollLeft(Graphics g){
	      g.setFont(smallFont);
	      g.setColor(this.penX);
	      g.setClip(this.width, this.level, this.height - this.width, smallFont.getHeight() + 1);
	      g.fillRect(this.width, this.level, this.height - this.width, smallFont.getHeight());
	      this.pixelRow[this.frameCount] -= charSpacing;
	      int x = this.pixelRow[this.frameCount];
	      g.setColor(this.backgroundColor);
	      int index = this.cursor;
	      if(this.charBuffer[index] != 13){
	         while(this.charBuffer[index] != 9){
	            index = index - 1;
	            if(this.charBuffer[index] == 13){
	               break;
	            }
	         }
	      }

	      index = index + 1;
	      if(this.charBuffer[index] != 12){
	         while(this.charBuffer[index] != 13){
	            g.drawChar(this.charBuffer[index], x, this.level, 20);
	            if(index == this.cursor){
	               this.scrollY = x;
	               this.scrollY += smallFont.charWidth(this.charBuffer[index]);
	            }

	            x += smallFont.charWidth(this.charBuffer[index]);
	            ++index;
	            if(this.charBuffer[index] == 12){
	               break;
	            }
	         }
	      }

	      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
	   }

	 /**
	  * Toggles a one-pixel vertical caret at x = scrollY - 1. When skipRender is true it is drawn
	  * in penX, the field's clearing colour, which erases it; otherwise it is drawn in black, and
	  * skipRender flips on every call. Callers erase the old caret by calling this while
	  * skipRender is true, before moving scrollY.
	  */
	 public final void drawCursor(Graphics g) {
		   if(running){
		   } else{
		      g.setClip(this.width - 1, this.phase, this.height - this.width + 1, this.tick - this.phase);
		      if(this.skipRender){
		        g.setColor(this.penX);
		      }else{  
		        g.setColor(Colors.BLACK);
		      } 
		      g.drawLine(this.scrollY - 1, this.level, this.scrollY - 1, this.level + smallFont.getHeight() - 1);
		      this.skipRender = !this.skipRender;
		      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		    }
		}
}
