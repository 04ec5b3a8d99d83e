package src;

final class SettingsPanel extends FormItem {
   private final MailScreen screen;

   SettingsPanel(MailScreen screen, int x, int y, int width, int height) {
      // The x and y arguments are ignored and the panel sits at 0,0. The scroll bar below relies
      // on this.
      super(screen, 0, 0, width, height);
      this.screen = screen;
      // Five rows, matching the five flags in checked and the five cases in onKey.
      this.wrapLimit = 5;
      this.leftMargin = 4;
      super.textX = 4;
      if (AppCanvas.screenSize < AppCanvas.sizeWide) {
         this.leftMargin = 2;
         super.textX = 1;
      }

      screen.loadFlags();
      Command2[] rowCommands = new Command2[]{MailScreen.getStatusIcon2(), MailScreen.getStatusIcon2(), MailScreen.getStatusIcon2(), MailScreen.getStatusIcon2(), MailScreen.getStatusIcon2()};
      // two string ids per row: caption and description (-1 = computed)
      int[] rowIds = new int[]{168, 191, 169, -1, 170, 192, 171, 171, 172, 172};
      this.valueIcons = rowCommands;
      this.itemIds = rowIds;
   }

   public final void activate() {
      super.activate();
      MailScreen.setSoftKeys(this.screen, 128, 2);
   }

   public final void clearBackground() {
      // Any exception while drawing is swallowed, which can leave a partly drawn frame.
      try {
         ((AppCanvas)this.screen).textRenderer.setFontType(0);
         ((AppCanvas)this.screen).textRenderer.setShadow(false);
         ((AppCanvas)this.screen).graphics.setColor(16777215);
         ((AppCanvas)this.screen).graphics.setClip(this.x, this.y, super.width, super.height);
         ((AppCanvas)this.screen).graphics.fillRect(this.x, this.y, super.width, super.height);
         MailScreen.getHeaderIcon().draw(this.x, this.y, 0);
         if (super.width > 176) {
            MailScreen.getHeaderIcon().draw(176 + this.x, this.y, 0);
         }

         ((AppCanvas)this.screen).textRenderer.setColor(16777215);
         byte screenSize = AppCanvas.screenSize;
         byte sizeWide = AppCanvas.sizeWide;
         ((AppCanvas)this.screen).textRenderer.drawText(((AppCanvas)this.screen).graphics, MailScreen.getStrings()[167], this.x, this.y, FontStyle.ALIGN_MIDDLE);
         int textX = this.x + this.leftMargin + 13 + super.textX;
         int rowY = this.y + 20;
         int visibleRows;
         // Scrolls once selected passes the last fully visible row. With height 160, visibleRows
         // is 140/35-1 = 3, so selecting row 4 shifts every row up 35 px.
         if (super.selected > (visibleRows = (super.height - 20) / 35 - 1)) {
            rowY -= 35 * (super.selected - visibleRows);
         }

         boolean[] checked = new boolean[]{((AppCanvas)this.screen).notify, this.screen.newMailFlag, ((AppCanvas)this.screen).quietHours, this.screen.mailboxSaved, this.screen.deletedFlag};

         // Rows are 35 px apart with 30 px bands. row is advanced at the bottom of the loop body.
         for(int row = 0; row < 5; rowY += 35) {
            // A row is drawn only if its whole band lies between the 20 px header and the bottom
            // edge.
            if (rowY > this.y + 19 && rowY + 30 < this.y + super.height) {
               if (super.selected == row) {
                  MailScreen.getTitleBar().draw(this.x, rowY, 0);
                  if (super.width > 176) {
                     MailScreen.getTitleBar().draw(176 + this.x, rowY, 0);
                  }

                  ((AppCanvas)this.screen).textRenderer.setColor(16777215);
               } else {
                  ((AppCanvas)this.screen).graphics.setColor(13421772);
                  ((AppCanvas)this.screen).graphics.fillRect(this.x, rowY, super.width, 30);
                  ((AppCanvas)this.screen).textRenderer.setColor(0);
               }

               // Row 1 has no toggle icon because it opens a popup instead of flipping a flag.
               if (row != 1) {
                  if (checked[row]) {
                     MailScreen.getCheckboxChecked().draw(this.x + this.leftMargin, rowY + 8, 0);
                  } else {
                     MailScreen.getCheckboxEmpty().draw(this.x + this.leftMargin, rowY + 8, 0);
                  }
               }

               ((AppCanvas)this.screen).textRenderer.drawText(((AppCanvas)this.screen).graphics, MailScreen.getStrings()[this.itemIds[row + row]], textX, rowY, FontStyle.ALIGN_MIDDLE);
               // Only rows 0 to 2 get a second line. A non-positive id (row 1) is replaced by
               // interval text, and string 208 is used below 5 minutes.
               if (row < 3) {
                  if (this.itemIds[row + row + 1] > 0) {
                     ((AppCanvas)this.screen).textRenderer.drawText(((AppCanvas)this.screen).graphics, MailScreen.getStrings()[this.itemIds[row + row + 1]], textX, rowY + ((AppCanvas)this.screen).textRenderer.glyphHeight(), FontStyle.ALIGN_MIDDLE);
                  } else if (((AppCanvas)this.screen).intervalMinutes < 5) {
                     ((AppCanvas)this.screen).textRenderer.drawText(((AppCanvas)this.screen).graphics, MailScreen.getStrings()[208], textX, rowY + ((AppCanvas)this.screen).textRenderer.glyphHeight(), FontStyle.ALIGN_MIDDLE);
                  } else {
                     ((AppCanvas)this.screen).textRenderer.drawText(((AppCanvas)this.screen).graphics, new StringBuffer().append(MailScreen.getStrings()[209]).append(((AppCanvas)this.screen).intervalMinutes).append(MailScreen.getStrings()[210]).toString(), textX, rowY + ((AppCanvas)this.screen).textRenderer.glyphHeight(), FontStyle.ALIGN_MIDDLE);
                  }
               }
            }

            ++row;
         }

         // scroll bar
         int barTop = this.y + 20;
         int barHeight;
         // The thumb moves in rowCount-1 = 4 steps. With height 200, barHeight is 160, so selected
         // 2 puts the thumb 80 px below barTop.
         int thumbY = barTop + (barHeight = super.height - 40) * super.selected / (this.wrapLimit - 1);
         ((AppCanvas)this.screen).graphics.setColor(8581360);
         ((AppCanvas)this.screen).graphics.drawLine(super.width, barTop, super.width, barTop + barHeight);
         ((AppCanvas)this.screen).graphics.drawLine(super.width - 1, barTop, super.width - 1, barTop + barHeight);
         ((AppCanvas)this.screen).graphics.drawLine(super.width - 2, barTop, super.width - 2, barTop + barHeight);
         ((AppCanvas)this.screen).graphics.drawLine(super.width - 3, barTop, super.width - 3, barTop + barHeight);
         ((AppCanvas)this.screen).graphics.setColor(0);
         ((AppCanvas)this.screen).graphics.drawLine(super.width, thumbY, super.width, thumbY + 6);
         ((AppCanvas)this.screen).graphics.drawLine(super.width - 1, thumbY, super.width - 1, thumbY + 6);
         ((AppCanvas)this.screen).graphics.drawLine(super.width - 2, thumbY, super.width - 2, thumbY + 6);
         ((AppCanvas)this.screen).graphics.drawLine(super.width - 3, thumbY, super.width - 3, thumbY + 6);
      } catch (Exception e) {
      }

   }

   public final void onKey(int key) {
      try {
         super.onKey(key);
         if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
            this.screen.loadFlags();
            this.screen.folderMenu.activate();
         }

         // The left soft key saves the flags. Toggling happens on fire.
         if (key == MailScreen.leftSoftKey()) {
            this.screen.setFlags();
         }

         if (key == MailScreen.fireKey()) {
            switch(super.selected) {
            case 0:
               ((AppCanvas)this.screen).notify = !((AppCanvas)this.screen).notify;
               break;
            case 1:
               this.screen.popupView.activate();
               return;
            case 2:
               ((AppCanvas)this.screen).quietHours = !((AppCanvas)this.screen).quietHours;
               break;
            case 3:
               this.screen.mailboxSaved = !this.screen.mailboxSaved;
               break;
            case 4:
               this.screen.deletedFlag = !this.screen.deletedFlag;
               break;
            default:
               break;
            }

            // Redrawn right after a toggle so the on/off icon reflects the new flag.
            this.clearBackground();
            ((AppCanvas)this.screen).refresh();
         }
      } catch (Exception e) {
      }

   }
}
