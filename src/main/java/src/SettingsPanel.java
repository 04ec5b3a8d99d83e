/*
 * Edits the notification, interval, quiet hours, sound and vibration settings held on MailScreen.
 * clearBackground draws a header, a scrolling window of 35-pixel rows and a scroll bar. Fire
 * toggles the selected flag in memory and redraws, except row 1, which opens the interval menu.
 * The left soft key saves with setFlags; back reloads the stored values with loadFlags before
 * leaving, which discards unsaved toggles.
 */
package src;

final class SettingsPanel extends FormItem {
   private final MailScreen screen;

   SettingsPanel(MailScreen screen, int x, int y, int width, int height) {
      // The panel is always placed at 0, 0. The x and y arguments are ignored, and loadFlags runs
      // here so the first display shows the stored values.
      super(screen, 0, 0, width, height);
      this.screen = screen;
      this.selectionLimit = 5;
      this.leftMargin = 4;
      super.textX = 4;
      if (AppCanvas.screenSize < AppCanvas.sizeWide) {
         this.leftMargin = 2;
         super.textX = 1;
      }

      screen.loadFlags();
      this.itemIcons = new Command2[]{MailScreen.getStatusIcon2(), MailScreen.getStatusIcon2(), MailScreen.getStatusIcon2(), MailScreen.getStatusIcon2(), MailScreen.getStatusIcon2()};
      // two string ids per row: caption and description (-1 = computed)
      this.itemIds = new int[]{168, 191, 169, -1, 170, 192, 171, 171, 172, 172};
   }

   public final void activate() {
      super.activate();
      MailScreen.setSoftKeys(this.screen, 128, 2);
   }

   public final void clearBackground() {
      try {
         this.screen.textRenderer.setFontType(0);
         this.screen.textRenderer.setShadow(false);
         this.screen.graphics.setColor(16777215);
         this.screen.graphics.setClip(this.x, this.y, super.width, super.height);
         this.screen.graphics.fillRect(this.x, this.y, super.width, super.height);
         MailScreen.getHeaderIcon().draw(this.x, this.y, 0);
         // A panel wider than 176 pixels gets the header image drawn a second time, 176 pixels to
         // the right.
         if (super.width > 176) {
            MailScreen.getHeaderIcon().draw(176 + this.x, this.y, 0);
         }

         this.screen.textRenderer.setColor(16777215);
         this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[167], this.x, this.y, FontStyle.ALIGN_LEFT);
         int labelX = this.x + this.leftMargin + 13 + super.textX;
         int rowY = this.y + 20;
         int visibleRows;
         // visibleRows is the index of the last row that fits. Height 200 gives 180 / 35 - 1 = 4,
         // so no shift is needed. Height 130 gives 110 / 35 - 1 = 2, so selecting row 4 moves
         // every row up by 70 pixels.
         if (super.selected > (visibleRows = (super.height - 20) / 35 - 1)) {
            rowY -= 35 * (super.selected - visibleRows);
         }

         // The array follows row order. Its row 1 entry, newMailFlag, is never shown because that
         // row draws no checkbox.
         boolean[] checked = new boolean[]{this.screen.notify, this.screen.newMailFlag, this.screen.quietHours, this.screen.soundEnabled, this.screen.vibrationEnabled};

         for(int row = 0; row < 5; rowY += 35) {
            // Only rows that fit completely are drawn, with the top below the 20-pixel header and
            // the 30-pixel body ending above the panel's bottom.
            if (rowY > this.y + 19 && rowY + 30 < this.y + super.height) {
               if (super.selected == row) {
                  MailScreen.getTitleBar().draw(this.x, rowY, 0);
                  if (super.width > 176) {
                     MailScreen.getTitleBar().draw(176 + this.x, rowY, 0);
                  }

                  this.screen.textRenderer.setColor(16777215);
               } else {
                  this.screen.graphics.setColor(13421772);
                  this.screen.graphics.fillRect(this.x, rowY, super.width, 30);
                  this.screen.textRenderer.setColor(0);
               }

               if (row != 1) {
                  if (checked[row]) {
                     MailScreen.getCheckboxChecked().draw(this.x + this.leftMargin, rowY + 8, 0);
                  } else {
                     MailScreen.getCheckboxEmpty().draw(this.x + this.leftMargin, rowY + 8, 0);
                  }
               }

               // The caption id sits at index 2 * row, so row 2 uses itemIds[4], which is 170.
               this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[this.itemIds[row + row]], labelX, rowY, FontStyle.ALIGN_LEFT);
               // Only the first three rows get a second line. Row 1's id is -1, so it shows the
               // interval: string 208 below 5 minutes, otherwise strings 209 and 210 around the
               // number, for example the number 15 between them.
               if (row < 3) {
                  if (this.itemIds[row + row + 1] > 0) {
                     this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[this.itemIds[row + row + 1]], labelX, rowY + this.screen.textRenderer.glyphHeight(), FontStyle.ALIGN_LEFT);
                  } else if (this.screen.intervalMinutes < 5) {
                     this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[208], labelX, rowY + this.screen.textRenderer.glyphHeight(), FontStyle.ALIGN_LEFT);
                  } else {
                     this.screen.textRenderer.drawText(this.screen.graphics, new StringBuffer().append(MailScreen.getStrings()[209]).append(this.screen.intervalMinutes).append(MailScreen.getStrings()[210]).toString(), labelX, rowY + this.screen.textRenderer.glyphHeight(), FontStyle.ALIGN_LEFT);
                  }
               }
            }

            ++row;
         }

         // scroll bar
         int barTop = this.y + 20;
         int barHeight;
         // barHeight is height - 40, and the thumb moves barHeight * selected / 4, multiplied
         // before dividing. Height 200 with row 2 selected gives 160 * 2 / 4 = 80, so the thumb is
         // at y + 100.
         int thumbY = barTop + (barHeight = super.height - 40) * super.selected / (this.selectionLimit - 1);
         this.screen.graphics.setColor(8581360);
         // The bar is four one-pixel lines at x positions width - 3 to width, measured from 0
         // rather than this.x, which is always 0 here. The thumb is 7 pixels tall.
         this.screen.graphics.drawLine(super.width, barTop, super.width, barTop + barHeight);
         this.screen.graphics.drawLine(super.width - 1, barTop, super.width - 1, barTop + barHeight);
         this.screen.graphics.drawLine(super.width - 2, barTop, super.width - 2, barTop + barHeight);
         this.screen.graphics.drawLine(super.width - 3, barTop, super.width - 3, barTop + barHeight);
         this.screen.graphics.setColor(0);
         this.screen.graphics.drawLine(super.width, thumbY, super.width, thumbY + 6);
         this.screen.graphics.drawLine(super.width - 1, thumbY, super.width - 1, thumbY + 6);
         this.screen.graphics.drawLine(super.width - 2, thumbY, super.width - 2, thumbY + 6);
         this.screen.graphics.drawLine(super.width - 3, thumbY, super.width - 3, thumbY + 6);
      } catch (Exception e) {
      }

   }

   public final void onKey(int key) {
      try {
         super.onKey(key);
         if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
            // Reloading the stored flags before leaving drops toggles that were not saved with the
            // left soft key.
            this.screen.loadFlags();
            this.screen.settingsRow.activate();
         }

         // The left soft key saves the flags. Toggling happens on fire.
         if (key == MailScreen.leftSoftKey()) {
            this.screen.setFlags();
         }

         if (key == MailScreen.fireKey()) {
            switch(super.selected) {
            case 0:
               this.screen.notify = !this.screen.notify;
               break;
            case 1:
               this.screen.intervalMenu.activate();
               return;
            case 2:
               this.screen.quietHours = !this.screen.quietHours;
               break;
            case 3:
               this.screen.soundEnabled = !this.screen.soundEnabled;
               break;
            case 4:
               this.screen.vibrationEnabled = !this.screen.vibrationEnabled;
               break;
            default:
               break;
            }

            // Only toggles repaint here, because row 1 returns before reaching this point.
            this.clearBackground();
            this.screen.refresh();
         }
      } catch (Exception e) {
      }

   }
}
