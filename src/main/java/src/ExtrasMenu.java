package src;

/**
 * Four-entry menu. The order of commandIds is the order of the selected cases below.
 */
final class ExtrasMenu extends FormItem {
   private final MailScreen screen;

   ExtrasMenu(MailScreen screen, int x, int y, int width, int height) {
      // The width and height arguments are ignored, so the menu is always 138 by 100.
      super(screen, x, y, 138, 100);
      this.screen = screen;
      this.commands = new Command2[]{MailScreen.newCommand(), MailScreen.newCommand(), MailScreen.newCommand(), MailScreen.newCommand()};
      this.commandIds = new int[]{158, 159, 194, 195};
   }

   public final void onKey(int key) {
      super.onKey(key);
      if (key == MailScreen.keyEnter() || key == MailScreen.keyEnterAlt()) {
         this.screen.mainMenu.activate();
      }

      if (key == MailScreen.keySelect() || key == MailScreen.keyOk()) {
         switch(this.selected) {
         case 0:
            this.screen.showAlert(MailScreen.strings()[197], MailScreen.strings()[198], MailScreen.strings()[196], 10);
            this.screen.aboutView.activate();
            return;
         case 1:
            // Clears the path list before the promo text is placed in the input.
            MailScreen.pathState(this.screen).pathCount = 0;
            this.screen.listPosition = 4;
            MailScreen.pathState(this.screen).input.setString(StorageUtil.getPromoText());
            this.screen.replyView.textField.setText(MailScreen.strings()[199]);
            this.screen.composeMenu.select(0);
            return;
         case 2:
            // Cases 2 and 3 open the same send menu and differ only in which of the two flags is
            // set.
            this.screen.loggedFlag = true;
            this.screen.refreshFlag = false;
            this.screen.sendMenu.activate();
            return;
         case 3:
            this.screen.refreshFlag = true;
            this.screen.loggedFlag = false;
            this.screen.sendMenu.activate();
            return;
         default:
         }
      }
   }
}
