package src;

final class NoticePopup extends FormItem {
   private final MailScreen screen;

   NoticePopup(MailScreen screen, int x, int y, int width, int height) {
      // Always 120 by 70, whatever size is passed.
      super(screen, x, y, 120, 70);
      this.screen = screen;
   }

   public final void clearBackground() {
      ((AppCanvas)this.screen).graphics.setClip(super.x, super.y, super.width, super.height);
      ((AppCanvas)this.screen).graphics.setColor(16777215);
      ((AppCanvas)this.screen).graphics.fillRect(super.x, super.y, super.width, super.height);
      ((AppCanvas)this.screen).graphics.setColor(0);
      ((AppCanvas)this.screen).graphics.drawRect(super.x, super.y, super.width, super.height);
      ((AppCanvas)this.screen).textRenderer.setShadow(true);
      ((AppCanvas)this.screen).textRenderer.setColor(16711680);
      ((AppCanvas)this.screen).textRenderer.drawText(((AppCanvas)this.screen).graphics, MailScreen.getStrings()[200], super.x + super.width / 2, super.y + 10, 0);
      ((AppCanvas)this.screen).textRenderer.drawText(((AppCanvas)this.screen).graphics, MailScreen.getStrings()[201], super.x + super.width / 2, super.y + 24, 0);
      ((AppCanvas)this.screen).textRenderer.drawText(((AppCanvas)this.screen).graphics, MailScreen.getStrings()[202], super.x + super.width / 2, super.y + 38, 0);
   }

   public final void onKey(int key) {
      super.onKey(key);
      // Any of the four keys dismisses the notice. The text is sent to support before help opens.
      if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey() || key == MailScreen.leftSoftKey() || key == MailScreen.fireKey()) {
         this.screen.sendMessage();
         this.screen.helpView.activate();
      }

   }
}
