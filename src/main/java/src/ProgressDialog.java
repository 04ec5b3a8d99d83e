/*
 * Shows a 120 by 80 box centred on the canvas with a message string, a large icon and a six-cell
 * progress bar. start resets the state and activates the box, and each tick advances the bar one
 * step and repaints. The back keys only set cancelled, which the owner must check between ticks.
 */
package src;

final class ProgressDialog extends Widget {
   private int messageId;
   private int progress;
   boolean cancelled;
   private final MailScreen canvas;

   ProgressDialog(MailScreen canvas) {
      // Centring from the canvas size: a 240 by 320 canvas puts the box at (60, 120).
      super(canvas, (canvas.getWidth() - 120) / 2, (canvas.getHeight() - 80) / 2, 120, 80);
      this.canvas = canvas;
   }

   final void clearBackground() {
      MailScreen.fillPanel(this.canvas, super.x, super.y, super.width, super.height);
      super.clearBackground();
      this.canvas.graphics.setColor(0);
      this.canvas.graphics.drawRect(super.x, super.y, super.width - 1, super.height - 1);
      MailScreen.getLargeIcon().draw(super.x + 5, super.y + 6, 0);
      this.canvas.graphics.drawLine(super.x, super.y + 59, super.x + super.width - 1, super.y + 59);
      this.canvas.textRenderer.setColor(0);
      this.canvas.textRenderer.setShadow(false);
      this.canvas.textRenderer.setFontType(0);
      this.canvas.textRenderer.drawText(this.canvas.graphics, MailScreen.getStrings()[this.messageId], super.x + super.width / 2, super.y + 61, FontStyle.ALIGN_CENTER);
      // Centres the two caption lines in the space right of the icon. With an icon frame 40 wide
      // this gives x + 50 + (120 - 40 - 15) / 2 = x + 82.
      int textX = super.x + MailScreen.getLargeIcon().frameW + 10 + (super.width - MailScreen.getLargeIcon().frameW - 15) / 2;
      this.canvas.textRenderer.drawText(this.canvas.graphics, MailScreen.getStrings()[15], textX, super.y + 5, FontStyle.ALIGN_CENTER);
      this.canvas.textRenderer.drawText(this.canvas.graphics, MailScreen.getStrings()[16], textX, super.y + 20, FontStyle.ALIGN_CENTER);
   }

   final void start(int messageId) {
      MailScreen.setSoftKeys(this.canvas, -1, 2);
      this.progress = 0;
      this.messageId = messageId;
      this.cancelled = false;
      super.activate();
   }

   public final void onKey(int key) {
      if (key == MailScreen.rightSoftKey() || key == MailScreen.backKey()) {
         // The back pair only sets cancelled. The caller has to poll it.
         this.cancelled = true;
      }

   }

   final void tick() {
      try {
         // progress steps through 0 to 6 and then wraps back to 0, so the bar fills cell by cell,
         // empties and starts again.
         this.progress = this.progress < 6 ? this.progress + 1 : 0;
         this.canvas.graphics.setColor(10066329);

         // All six cells are first painted grey, then the first progress cells are painted blue.
         // Cells are 11 pixels wide on a 13-pixel pitch from x + 38, so the last one ends at x +
         // 114.
         for(int cell = 0; cell < 6; ++cell) {
            this.canvas.graphics.fillRect(super.x + 38 + cell * 13, super.y + 40, 11, 11);
         }

         this.canvas.graphics.setColor(24005);

         for(int cell = 0; cell < this.progress; ++cell) {
            this.canvas.graphics.fillRect(super.x + 38 + cell * 13, super.y + 40, 11, 11);
         }

         this.canvas.refresh();
      } catch (Exception e) {
      }

   }
}
