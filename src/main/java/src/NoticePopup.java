/*
 * Draws a fixed 120 by 70 notice box with three centred red lines of text. Back, the right soft
 * key, the left soft key or fire each call sendFeedback and then open the extras menu.
 * clearBackground paints the whole box itself and does not call the parent's version.
 */
package src;

final class NoticePopup extends FormItem {
   private final MailScreen screen;

   NoticePopup(MailScreen screen, int x, int y, int width, int height) {
      // The width and height arguments are ignored.
      super(screen, x, y, 120, 70);
      this.screen = screen;
   }

   public final void clearBackground() {
      // The clip is narrowed to the box, then a white fill and a black border are drawn. The three
      // text lines start 10 pixels below the top and are spaced 14 pixels apart.
      this.screen.graphics.setClip(super.x, super.y, super.width, super.height);
      this.screen.graphics.setColor(16777215);
      this.screen.graphics.fillRect(super.x, super.y, super.width, super.height);
      this.screen.graphics.setColor(0);
      this.screen.graphics.drawRect(super.x, super.y, super.width, super.height);
      this.screen.textRenderer.setShadow(true);
      this.screen.textRenderer.setColor(16711680);
      this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[200], super.x + super.width / 2, super.y + 10, FontStyle.ALIGN_CENTER);
      this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[201], super.x + super.width / 2, super.y + 24, FontStyle.ALIGN_CENTER);
      this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[202], super.x + super.width / 2, super.y + 38, FontStyle.ALIGN_CENTER);
   }

   public final void onKey(int key) {
      super.onKey(key);
      // Any of the four keys dismisses the notice. The text is sent to support before help opens.
      if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey() || key == MailScreen.leftSoftKey() || key == MailScreen.fireKey()) {
         this.screen.sendFeedback();
         this.screen.extrasMenu.activate();
      }

   }
}
