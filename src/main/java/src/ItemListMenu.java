package src;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

class ItemListMenu extends Widget {

   int cursor;
   boolean showAltText;
   int rowHeight;

   final boolean isReady() {
      return this.items != null;
   }

   final void clearBackground() {
      this.drawItems(true);
   }

   final void paintContent() {
      this.drawItems(false);
   }

   private void drawItems(boolean background) {
      try {
         super.clearBackground();
         if(this.items == null) {
            return;
         }

         int i5 = this.items.size();
         // Rows needed to cover the height, rounded up; with height 100 and rowHeight 31 that is
         // 4, and limit is 2.
         int total = (this.height + this.rowHeight - 1) / this.rowHeight;
         int limit = total / 2;
         // A partial last row is dropped when it would stick out more than 5 pixels; in the
         // example 124 exceeds 105, so 3 rows are drawn.
         if(total * this.rowHeight > this.height + 5) {
            --total;
         }

         if(i5 == 0) {
            this.drawEmpty();
            return;
         }
         // Clamps a cursor left past the end after the list shrank, so the highlight and scrollbar
         // stay within range.
         if(this.cursor >= i5) {
            this.cursor = i5 - 1;
         }

         // selIdx is the visible row of the cursor, top the first item shown
         int selIdx;
         int top;
         byte yOff = 0;
         // The list scrolls only when the cursor is past the middle row and the items fill the
         // screen; otherwise the first item is at the top.
         if(this.cursor > limit && i5 >= total) {
            // Near the end the window is pinned to the last items and the highlight moves down
            // instead; yOff nudges the bar 3 pixels.
            if(this.cursor > i5 - limit) {
               // With 10 items, 3 rows and cursor 9, selIdx is 3 + 9 - 10 = 2 and top is 7.
               selIdx = total + this.cursor - i5;
               top = i5 - total;
               yOff = 3;
            } else {
               selIdx = limit;
               top = this.cursor - limit;
            }
         } else {
            selIdx = this.cursor;
            top = 0;
         }

         // selection background
         Command2 sel = new Command2(this.message, MailScreen.getSkinImage(), MailScreen.getTitleBar().frameX,
                 MailScreen.getTitleBar().frameY, this.width, 30);
         // The selection bar is placed with a fixed 30-pixel step, while rows use rowHeight.
         sel.draw(this.x, this.y + selIdx * 30 + yOff, 0);
         // One strip covers at most 176 pixels, so wider lists draw a second one beside it.
         if (this.width > 176)
            sel.draw(this.x + 176, this.y + selIdx * 30 + yOff, 0);
         if (!background)
            MailScreen.fillBlackRect(this.message, this.x, this.y + selIdx * 30 + yOff, sel.frameW, sel.frameH);

         // Clears the alert raised while the cursor sat on the mailing row once the cursor leaves
         // it or the list is shown.
         if (this.alertPending && (this.cursor != 0 || this.message.mailingList)) {
             this.alertPending = false;
         	MailScreen.setSoftKeys(this.message, 25, 2);
         }

         ((AppCanvas) this.message).textRenderer.setFontType(0);

         // Stops at the visible row count or at the end of the items, whichever comes first.
         for(int i14 = 0; i14 < total && top + i14 < i5; ++i14) {
            try {
               Record item = (Record)this.items.elementAt(top + i14);
               int top1 = this.y + i14 * this.rowHeight;
               String text = item.getTitle();

                // The selected row is drawn in white on the bar; in expanded detail view it shows
                // the date, or the body when showAltText is set.
                if (i14 == selIdx) {
                    ((AppCanvas) this.message).textRenderer.setColor(0xffffff);
                    if (((AppCanvas) this.message).blinking && ((AppCanvas) this.message).blinkOn)
                        text = item.getDate();
                    if (((AppCanvas) this.message).blinking && ((AppCanvas) this.message).blinkOn && showAltText)
                        text = item.getBody();
                } else {
                    ((AppCanvas) this.message).textRenderer.setColor(0);
                }
                if (AppCanvas.screenSize > AppCanvas.sizeMedium)
                   ((AppCanvas) this.message).textRenderer.setShadow(true);
                else
                   ((AppCanvas) this.message).textRenderer.setShadow(false);
               // A first row whose subtitle is "rassylka" is drawn as a mailing entry with the
               // unread count instead of icon, title and subtitle.
               if(i14 == 0 && item.getSubtitle() != null && item.getSubtitle().equals("rassylka")) {
                  ((AppCanvas) this.message).graphics.drawImage(MailScreen.getFolderImage(), this.x + this.iconX, top1 + this.iconY, 0);
                  ((AppCanvas) this.message).textRenderer.drawText(((AppCanvas) this.message).graphics, MailScreen.getStrings()[81] + "(" + this.message.unreadCount + ")", this.x + this.textX, top1 + (this.line1Y + this.line2Y) / 2, FontStyle.ALIGN_MIDDLE);
                  // Being on this row with the cursor arms alertPending so that leaving it resets
                  // the flags.
                  if (cursor == 0) {
                     this.alertPending = true;
                  	MailScreen.setSoftKeys(this.message, 0, 2);
                  }
               } else {
                  // Markers "R" and "D" in the address choose the read or deleted icon, and only
                  // when soundOn is set.
                  if(this.message.soundOn && item.getAddress() != null && item.getAddress().equals("R")) {
                     MailScreen.getStatusIcon4().draw(this.x + this.iconX, top1 + this.line1Y, 0);
                  } else if(this.message.soundOn && item.getAddress() != null && item.getAddress().equals("D")) {
                     MailScreen.getStatusIcon5().draw(this.x + this.iconX, top1 + this.line1Y, 0);
                  } else {
                     item.getIcon().draw(this.x + this.iconX, top1 + this.iconY, 0);
                  }

                  if(text != null) {
                     ((AppCanvas) this.message).textRenderer.drawText(((AppCanvas) this.message).graphics, text, this.x + this.textX, top1 + this.line1Y, FontStyle.ALIGN_MIDDLE);
                  }

                  ((AppCanvas) this.message).textRenderer.setShadow(false);
                  if(item.getSubtitle() != null) {
                     ((AppCanvas) this.message).textRenderer.drawText(((AppCanvas) this.message).graphics, item.getSubtitle(), this.x + this.textX, top1 + this.line2Y, FontStyle.ALIGN_MIDDLE);
                  }
               }
            } catch (Exception e) {}

            
         }
         int w = MailScreen.getScrollThumb().frameW;
         int x7 = this.x + this.width - w;
         // The track is what remains after the two end caps and the thumb.
         int i8 = this.height - (MailScreen.getUpArrow().frameH + MailScreen.getDownArrow().frameH + MailScreen.getScrollThumb().frameH);
         int y2;
         // A single item would divide by zero below, so its thumb is centred.
         if(i5 == 1) {
            y2 = this.y + MailScreen.getUpArrow().frameH + (i8 / 2);
         } else {
            // The thumb moves linearly from the top cap (cursor 0) to the bottom of the track
            // (last item).
            y2 = this.y + MailScreen.getUpArrow().frameH + i8 * this.cursor / (i5 - 1);
         }

         ((AppCanvas) this.message).fillRectColor(x7, this.y, w, this.height, 0xe0e0e0); // scrollbar color
         MailScreen.getUpArrow().draw(x7, this.y, 0);
         MailScreen.getDownArrow().draw(x7, this.y + this.height - MailScreen.getDownArrow().frameH, 0);
         MailScreen.getScrollThumb().draw(x7, y2, 0);
      } catch (Exception e) {
      }
   }

   void drawEmpty() {
   }

   final void drawStatus() {
      ((AppCanvas) this.message).graphics.setClip(0, 0, this.width, ((Canvas)this.message).getHeight());
      ((AppCanvas) this.message).graphics.setColor(0);
      // Only the arrows for directions currently enabled are shown, centred 16 pixels above the
      // bottom.
      String arrow1 = this.message.hasNextPage ? ">>" : "";
      String arrow2 = this.message.hasPrevPage ? "<<" : "";
      ((AppCanvas) this.message).graphics.drawString(new StringBuffer("").append(arrow2).append(" ").append(arrow1).toString(), this.width >> 1, ((Canvas)this.message).getHeight() - 16, 17);
      ((AppCanvas) this.message).refresh();
   }

    public void onKey(int ch) {
        if(ch == MailScreen.upKey() && this.cursor > 0) {
            --this.cursor;
            this.drawItems(true);
            ((AppCanvas) this.message).refresh();
        }
        // Assumes items is non-null; callers pass keys only when the list has items.
        if(ch == MailScreen.downKey() && this.cursor < this.items.size() - 1) {
            ++this.cursor;
            this.drawItems(true);
            ((AppCanvas) this.message).refresh();
        }
    }

   Vector items;
   int iconY;
   int iconX;
   int textX;
   int line1Y;
   int line2Y;
   private final MailScreen message;
   private boolean alertPending;
   ItemListMenu(MailScreen m, int x, int y, int w, int h) {
      super(m, x, y, w, h);
      this.message = m;
      this.items = null;
      this.showAltText = false;
   }
}
