/*
 * Shows the options menu with five entries when credentials slot 1 is a non-empty string and two
 * entries otherwise. The chosen index is routed to the account form, the subscription groups, the
 * message list, the settings panel or the spam filter. robotMode is recomputed on every activate,
 * records the reduced case and changes what each index means in onKey.
 */
package src;

final class OptionsMenu extends FormItem {
   private boolean robotMode;
   private Command2[] items;
   private int[] allIds;
   private int[] hiddenIds;
   private final MailScreen screen;

   OptionsMenu(MailScreen screen, int x, int y, int width, int height) {
      // The width argument is replaced by 128.
      super(screen, x, y, 128, height);
      this.screen = screen;
      this.items = new Command2[]{MailScreen.getStatusIcon2(), MailScreen.getStatusIcon2(), MailScreen.getStatusIcon2(), MailScreen.getStatusIcon2(), MailScreen.getStatusIcon2()};
      this.allIds = new int[]{31, 81, 120, 167, 178};
      this.hiddenIds = new int[]{31, 120};
      this.leftMargin = 1;
      super.textX = 50;
      if (AppCanvas.screenSize < AppCanvas.sizeWide) {
         this.leftMargin = 3;
         super.textX = 30;
      }

      this.itemIcons = this.items;
      super.itemIds = this.allIds;
   }

   public final void activate() {
      this.robotMode = false;
      // A null or empty credentials slot 1 selects the reduced list.
      if (MailScreen.getCredentials()[1] != null && !MailScreen.getCredentials()[1].equals("")) {
         this.itemIcons = this.items;
         super.itemIds = this.allIds;
      } else {
         // without an account only a reduced set of entries is offered
         this.robotMode = true;
         // itemIcons stays the full array, and only the ids shrink to hiddenIds. That leaves
         // selected positions 0 and 1.
         this.itemIcons = this.items;
         super.itemIds = this.hiddenIds;
      }

      super.activate();
   }

   public final void onKey(int key) {
      super.onKey(key);
      // Back closes this menu, reactivates the root row and resets the soft keys to 0 and 1.
      if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
         this.activateParent();
         this.screen.rootRow.activate();
         MailScreen.setSoftKeys(this.screen, 0, 1);
      }

      if (key == MailScreen.leftSoftKey() || key == MailScreen.fireKey()) {
         // Full list: 0 is the account form, 1 subscriptions, 2 the message list, 3 settings and 4
         // the spam filter. In the reduced list (ids 31 and 120), 0 is the account form and 1 is
         // the message list, because id 120 moves to position 1; positions 2 to 4 do nothing.
         switch(super.selected) {
         case 0:
            this.screen.accountForm.init(0, false);
            return;
         case 1:
            if (!this.robotMode) {
               this.screen.subscriptionMenu.loadGroups(true);
               return;
            }

            this.screen.messageListView.activate();
            return;
         case 2:
            if (!this.robotMode) {
               this.screen.messageListView.activate();
               return;
            }
            break;
         case 3:
            if (!this.robotMode) {
               this.screen.settingsPanel.activate();
               return;
            }
            break;
         case 4:
            if (!this.robotMode) {
               this.screen.spamFilterMenu.activate();
               return;
            }
         default:
            return;
         }

         return;
      }
   }
}
