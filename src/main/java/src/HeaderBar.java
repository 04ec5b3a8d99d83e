package src;

/**
 * The main menu, first child of rootRow: every other screen comes back here.
 */
final class HeaderBar extends FormItem {
   private final MailScreen screen;

   HeaderBar(MailScreen screen, int x, int y, int width, int height) {
      super(screen, x, y, width, height);
      this.screen = screen;
      // check mail, inbox (with its counts), letters, address book, settings, extras, help, exit
      this.itemIds = new int[]{13, 28, 14, 24, 29, 30, 8, 33};
      // Eight icons match the eight ids. The last entry uses the empty icon.
      this.itemIcons = new Command2[]{MailScreen.getStatusIcon1(), MailScreen.getStatusIcon2(), MailScreen.getStatusIcon3(), MailScreen.getStatusIcon4(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon6(), MailScreen.getStatusIcon6(), MailScreen.getEmptyIcon()};
   }

   public final void onKey(int key) {
      super.onKey(key);
      if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
         // Back on the main menu leaves the program.
         this.leave();
      }

      if (key == MailScreen.leftSoftKey() || key == MailScreen.fireKey()) {
         switch(this.selected) {
         case 0:
            this.screen.serverMailRow.activate();
            return;
         case 1:
            // The inbox always opens at list position 0, with mailingList cleared.
            this.screen.listPosition = 0;
            this.screen.mailingList = false;
            this.screen.inboxRow.activate();
            return;
         case 2:
            this.screen.lettersMenu.activate();
            return;
         case 3:
            this.screen.addressBookRow.activate();
            return;
         case 4:
            this.screen.settingsRow.activate();
            return;
         case 5:
            this.screen.extrasMenu.activate();
            return;
         case 6:
            // with neither flag set the help screen shows /res/help.txt
            this.screen.loggedFlag = false;
            this.screen.refreshFlag = false;
            this.screen.helpRow.activate();
            return;
         // The last item, and any position past case 6, leaves the program the same way back does.
         default:
            this.leave();
         }
      }
   }

   // with the automatic check on, the program goes on checking mail in the background
   private void leave() {
      if (this.screen.notify) {
         MailScreen.getMidlet(this.screen).hideDisplay();
      } else {
         // Without notify the program ends through destroyApp(false).
         MailScreen.getMidlet(this.screen).destroyApp(false);
      }
   }
}
