package src;

/**
 * Settings entry 120, offered also without an account: the external POP3 mailbox and the display
 * settings.
 */
final class MessageListView extends FormItem {
   private final MailScreen screen;

   MessageListView(MailScreen screen, int x, int y, int width, int height) {
      super(screen, x, y, width, height);
      this.screen = screen;
      this.itemIds = new int[]{131, 184};
      this.itemIcons = new Command2[]{MailScreen.getStatusIcon2(), MailScreen.getStatusIcon2()};
   }

   public final void onKey(int key) {
      super.onKey(key);
      if (key == MailScreen.leftSoftKey() || key == MailScreen.fireKey()) {
         if (this.selected == 0) {
            // Mode 1 opens AccountForm for the POP3 box.
            this.screen.accountForm.init(1, false);
         } else {
            // false makes back from the display settings return to the settings row, not the
            // message view.
            this.screen.textViewMenu.setActive(false);
         }
      }

      if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
         this.screen.settingsRow.activate();
      }
   }
}
