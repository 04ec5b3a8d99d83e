package src;

final class OptionsMenu extends FormItem {
   private boolean robotMode;
   private Command2[] items;
   private int[] itemIds;
   private int[] hiddenIds;
   private final MailScreen screen;

   OptionsMenu(MailScreen screen, int x, int y, int width, int height) {
      // The width argument is ignored and the menu is always 128 wide.
      super(screen, x, y, 128, height);
      this.screen = screen;
      this.items = new Command2[]{MailScreen.newIconCommand(), MailScreen.newIconCommand(), MailScreen.newIconCommand(), MailScreen.newIconCommand(), MailScreen.newIconCommand()};
      this.itemIds = new int[]{31, 81, 120, 167, 178};
      this.hiddenIds = new int[]{31, 120};
      this.leftPad = 1;
      super.spacing = 50;
      if (AppCanvas.screenSize < AppCanvas.sizeWide) {
         this.leftPad = 3;
         super.spacing = 30;
      }

      this.commands = this.items;
      this.commandIds = this.itemIds;
   }

   public final void activate() {
      this.robotMode = false;
      // Only a non-null, non-empty account field 1 unlocks the full list.
      if (MailScreen.accountFields()[1] != null && !MailScreen.accountFields()[1].equals("")) {
         this.commands = this.items;
         this.commandIds = this.itemIds;
      } else {
         // without an account only a reduced set of entries is offered
         this.robotMode = true;
         // commands stays the full array, and only the ids shrink to hiddenIds. That leaves
         // selected positions 0 and 1.
         this.commands = this.items;
         this.commandIds = this.hiddenIds;
      }

      super.activate();
   }

   public final void onKey(int key) {
      super.onKey(key);
      if (key == MailScreen.keyEnter() || key == MailScreen.keyEnterAlt()) {
         this.activateParent();
         this.screen.mainMenu.activate();
         MailScreen.setFlags(this.screen, 0, 1);
      }

      if (key == MailScreen.keySelect() || key == MailScreen.keyOk()) {
         switch(super.selected) {
         case 0:
            this.screen.folderView.open(0, false);
            return;
         case 1:
            // In robot mode, position 1 shows id 120, so it opens the account view, the same as
            // position 2 in the full list.
            if (!this.robotMode) {
               this.screen.fieldView.open(true);
               return;
            }

            this.screen.accountView.activate();
            return;
         case 2:
            if (!this.robotMode) {
               this.screen.accountView.activate();
               return;
            }
            // In robot mode, positions 2 and 3 do nothing. Case 4 falls through to default.
            break;
         case 3:
            if (!this.robotMode) {
               this.screen.scrollView.activate();
               return;
            }
            break;
         case 4:
            if (!this.robotMode) {
               this.screen.menuView.activate();
               return;
            }
         default:
            return;
         }

         return;
      }
   }
}
