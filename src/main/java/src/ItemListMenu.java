/*
 * Draws a vertical list of Record rows from the items vector, with one highlighted cursor row, an
 * icon and one or two text lines per row, and a scrollbar on the right edge. Subclasses fill
 * items, set the layout fields (rowHeight, iconX, iconY, textX, line1Y, line2Y) and may override
 * drawEmpty. Both drawing entry points and the up/down keys go through drawItems, which reads
 * cursor and items and clamps cursor when the list has shrunk. Per-row text also depends on the
 * screen's blinking, blinkOn and previewHeaders flags, and the special mailing row switches the
 * screen's soft keys.
 */
package src;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class ItemListMenu extends Widget {

   int cursor;
   boolean showAltText;
   int rowHeight;

   /**
    * Stays false until a subclass assigns items, because the constructor sets it to null.
    */
   final boolean isReady() {
      return this.items != null;
   }

   final void clearBackground() {
      this.drawItems(true);
   }

   final void paintContent() {
      this.drawItems(false);
   }

   /**
    * Every exception inside is swallowed, so a failed draw leaves a partly painted list rather
    * than stopping the caller.
    */
   private void drawItems(boolean background) {
      try {
         super.clearBackground();
         if(this.items == null) {
            return;
         }

         int count = this.items.size();
         // Rows needed to cover the height, rounded up; with height 100 and rowHeight 31 that is
         // 4, and middle is 2.
         int rows = (this.height + this.rowHeight - 1) / this.rowHeight;
         int middle = rows / 2;
         // With height 100 and rowHeight 31, four rows take 124 pixels, more than 105, so rows
         // drops to 3 while middle stays 2 because it was taken first.
         if(rows * this.rowHeight > this.height + 5) {
            --rows;
         }

         if(count == 0) {
            this.drawEmpty();
            return;
         }
         // Clamps a cursor left past the end after the list shrank; this runs after the empty
         // check, so an empty list keeps its old cursor value.
         if(this.cursor >= count) {
            this.cursor = count - 1;
         }

         // selIdx is the visible row of the cursor, top the first item shown
         int selIdx;
         int top;
         byte yOff = 0;
         // The list scrolls only when the cursor passes middle and there are enough items to fill
         // the rows. With count 10, rows 3 and middle 2, cursor 5 gives top 3 and selIdx 2, while
         // cursor 9 takes the end branch, giving top 7, selIdx 2 and a 3-pixel shift.
         if(this.cursor > middle && count >= rows) {
            if(this.cursor > count - middle) {
               selIdx = rows + this.cursor - count;
               top = count - rows;
               yOff = 3;
            } else {
               selIdx = middle;
               top = this.cursor - middle;
            }
         } else {
            selIdx = this.cursor;
            top = 0;
         }

         // selection background
         Command2 bar = new Command2(this.screen, MailScreen.getSkinImage(), MailScreen.getTitleBar().frameX,
                 MailScreen.getTitleBar().frameY, this.width, 30);
         // The bar's y uses a fixed 30-pixel step rather than rowHeight, and a second copy at x +
         // 176 covers lists wider than 176.
         bar.draw(this.x, this.y + selIdx * 30 + yOff, 0);
         if (this.width > 176)
            bar.draw(this.x + 176, this.y + selIdx * 30 + yOff, 0);
         if (!background)
            MailScreen.fillBlackRect(this.screen, this.x, this.y + selIdx * 30 + yOff, bar.frameW, bar.frameH);

         // Puts back the usual soft keys set while the cursor sat on the mailing row once the
         // cursor leaves it or the mailing list is shown.
         if (this.onMailingRow && (this.cursor != 0 || this.screen.mailingList)) {
             this.onMailingRow = false;
         	MailScreen.setSoftKeys(this.screen, 25, 2);
         }

         this.screen.textRenderer.setFontType(0);

         // Stops at the last visible row or the last item, whichever comes first; an exception
         // skips only the rest of that row.
         for(int row = 0; row < rows && top + row < count; ++row) {
            try {
               Record item = (Record)this.items.elementAt(top + row);
               int rowY = this.y + row * this.rowHeight;
               String text = item.getTitle();

                // On the selected row, while blinking and blinkOn are both set, the title is
                // replaced by the date, or by the body when showAltText is also set, since that
                // check runs second.
                if (row == selIdx) {
                    this.screen.textRenderer.setColor(0xffffff);
                    if (this.screen.blinking && this.screen.blinkOn)
                        text = item.getDate();
                    if (this.screen.blinking && this.screen.blinkOn && showAltText)
                        text = item.getBody();
                } else {
                    this.screen.textRenderer.setColor(0);
                }
                // Shadow is set again for every row because it is turned off before each subtitle
                // is drawn.
                if (AppCanvas.screenSize > AppCanvas.sizeMedium)
                   this.screen.textRenderer.setShadow(true);
                else
                   this.screen.textRenderer.setShadow(false);
               // Checks the visible first row, not item 0, so after scrolling whatever item sits
               // at the top can take this branch; its single line is centred between line1Y and
               // line2Y.
               if(row == 0 && item.getSubtitle() != null && item.getSubtitle().equals("rassylka")) {
                  this.screen.graphics.drawImage(MailScreen.getFolderImage(), this.x + this.iconX, rowY + this.iconY, 0);
                  this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[81] + "(" + this.screen.newRobotCount + ")", this.x + this.textX, rowY + (this.line1Y + this.line2Y) / 2, FontStyle.ALIGN_LEFT);
                  // Being on this row with the cursor sets onMailingRow so that leaving it puts
                  // the soft keys back.
                  if (cursor == 0) {
                     this.onMailingRow = true;
                  	MailScreen.setSoftKeys(this.screen, 0, 2);
                  }
               } else {
                  // Markers "R" and "D" in the address choose the read or deleted icon, and only
                  // when previewHeaders is set.
                  if(this.screen.previewHeaders && item.getAddress() != null && item.getAddress().equals("R")) {
                     // These status icons are drawn at line1Y, while the item's own icon uses
                     // iconY.
                     MailScreen.getStatusIcon4().draw(this.x + this.iconX, rowY + this.line1Y, 0);
                  } else if(this.screen.previewHeaders && item.getAddress() != null && item.getAddress().equals("D")) {
                     MailScreen.getStatusIcon5().draw(this.x + this.iconX, rowY + this.line1Y, 0);
                  } else {
                     item.getIcon().draw(this.x + this.iconX, rowY + this.iconY, 0);
                  }

                  if(text != null) {
                     this.screen.textRenderer.drawText(this.screen.graphics, text, this.x + this.textX, rowY + this.line1Y, FontStyle.ALIGN_LEFT);
                  }

                  this.screen.textRenderer.setShadow(false);
                  if(item.getSubtitle() != null) {
                     this.screen.textRenderer.drawText(this.screen.graphics, item.getSubtitle(), this.x + this.textX, rowY + this.line2Y, FontStyle.ALIGN_LEFT);
                  }
               }
            } catch (Exception e) {}

            
         }
         // The track is the height left after both arrows and the thumb. For two or more items the
         // thumb moves in proportion, for example track 60, cursor 3 and count 7 give 60*3/6 = 30
         // pixels below the up arrow; multiplying before dividing keeps the step exact.
         int w = MailScreen.getScrollThumb().frameW;
         int scrollX = this.x + this.width - w;
         int track = this.height - (MailScreen.getUpArrow().frameH + MailScreen.getDownArrow().frameH + MailScreen.getScrollThumb().frameH);
         int thumbY;
         // A single item has no range to divide by, so its thumb is centred in the track.
         if(count == 1) {
            thumbY = this.y + MailScreen.getUpArrow().frameH + (track / 2);
         } else {
            thumbY = this.y + MailScreen.getUpArrow().frameH + track * this.cursor / (count - 1);
         }

         this.screen.fillRectColor(scrollX, this.y, w, this.height, 0xe0e0e0); // scrollbar color
         MailScreen.getUpArrow().draw(scrollX, this.y, 0);
         MailScreen.getDownArrow().draw(scrollX, this.y + this.height - MailScreen.getDownArrow().frameH, 0);
         MailScreen.getScrollThumb().draw(scrollX, thumbY, 0);
      } catch (Exception e) {
      }
   }

   void drawEmpty() {
   }

   /**
    * Draws "<<" and ">>" centred 16 pixels above the bottom of the screen; when neither page flag
    * is set, only the space between them is drawn.
    */
   final void drawStatus() {
      this.screen.graphics.setClip(0, 0, this.width, this.screen.getHeight());
      this.screen.graphics.setColor(0);
      String nextArrow = this.screen.hasNextPage ? ">>" : "";
      String prevArrow = this.screen.hasPrevPage ? "<<" : "";
      this.screen.graphics.drawString(new StringBuffer("").append(prevArrow).append(" ").append(nextArrow).toString(), this.width >> 1, this.screen.getHeight() - 16, Graphics.TOP | Graphics.HCENTER);
      this.screen.refresh();
   }

    /**
     * Each key moves the cursor by one within 0 to size - 1; at either end the key does nothing
     * and nothing is redrawn.
     */
    public void onKey(int keyCode) {
        if(keyCode == MailScreen.upKey() && this.cursor > 0) {
            --this.cursor;
            this.drawItems(true);
            this.screen.refresh();
        }
        if(keyCode == MailScreen.downKey() && this.cursor < this.items.size() - 1) {
            ++this.cursor;
            this.drawItems(true);
            this.screen.refresh();
        }
    }

   /**
    * Its elements are read as Record; null means not loaded.
    */
   Vector items;
   /**
    * The icon and text offsets are in pixels from the left of the list and the top of each row.
    */
   int iconY;
   int iconX;
   int textX;
   int line1Y;
   int line2Y;
   private final MailScreen screen;
   /**
    * Records that the mailing row changed the soft keys, so drawItems restores them exactly once
    * after the cursor leaves that row.
    */
   private boolean onMailingRow;
   ItemListMenu(MailScreen screen, int x, int y, int w, int h) {
      super(screen, x, y, w, h);
      this.screen = screen;
      this.items = null;
      this.showAltText = false;
   }
}
