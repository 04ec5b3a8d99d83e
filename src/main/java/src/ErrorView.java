package src;

/**
 * Display settings of the message view: large font and bold text (the wmail_uved1 flags that
 * MessageViewForm and HelpScreen hand to MailRenderer).
 */
final class ErrorView extends FormItem {
   private final MailScreen screen;
   // opened from the message view, which it returns to
   private boolean fromMessage;

   ErrorView(MailScreen screen, int x, int y, int width, int height) {
      super(screen, x, y, width, height);
      this.screen = screen;
      // No icons are set here. clearBackground builds them from the two flags before every draw.
      this.itemIds = new int[]{185, 186};
   }

   final void setActive(boolean fromMessage) {
      this.fromMessage = fromMessage;
      // Each opening starts on the first item.
      this.selected = 0;
      this.activate();
   }

   void clearBackground() {
      // Checkbox icons are rebuilt on each redraw so they show the current value of each flag.
      this.itemIcons = new Command2[]{this.screen.largeFont ? MailScreen.getCheckboxChecked() : MailScreen.getCheckboxEmpty(), this.screen.boldText ? MailScreen.getCheckboxChecked() : MailScreen.getCheckboxEmpty()};
      super.clearBackground();
      MailScreen.setSoftKeys(this.screen, 0, 2);
   }

   public final void onKey(int key) {
      super.onKey(key);
      if (key == MailScreen.leftSoftKey() || key == MailScreen.fireKey()) {
         if (this.selected == 0) {
            this.screen.largeFont = !this.screen.largeFont;
         } else {
            this.screen.boldText = !this.screen.boldText;
         }

         // setFlags runs after the toggle, so it sees the new value. Both this popup and the
         // screen are then redrawn.
         this.screen.setFlags();
         this.clearBackground();
         this.screen.refresh();
      }

      if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
         if (this.fromMessage) {
            this.screen.messageView.activate();
         } else {
            this.screen.settingsRow.activate();
         }
      }
   }
}
