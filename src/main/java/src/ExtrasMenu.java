/*
 * Builds a fixed 138 by 100 popup whose four entries are string ids 158, 159, 194 and 195, each
 * drawn with the same status icon. The left soft key or fire acts on the selected index, and back
 * or the right soft key returns to the root row.
 */
package src;

/**
 * Four-entry menu. The order of itemIds is the order of the selected cases below.
 */
final class ExtrasMenu extends FormItem {
   private final MailScreen screen;

   ExtrasMenu(MailScreen screen, int x, int y, int width, int height) {
      // The width and height arguments are ignored, so the popup is always 138 by 100.
      super(screen, x, y, 138, 100);
      this.screen = screen;
      this.itemIcons = new Command2[]{MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1()};
      this.itemIds = new int[]{158, 159, 194, 195};
   }

   public final void onKey(int key) {
      super.onKey(key);
      if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
         this.screen.rootRow.activate();
      }

      if (key == MailScreen.leftSoftKey() || key == MailScreen.fireKey()) {
         switch(this.selected) {
         case 0:
            // Case 0 shows an alert built from strings 197, 198 and 196 with the value 10, then
            // opens the rating menu.
            this.screen.showAlert(MailScreen.getStrings()[197], MailScreen.getStrings()[198], MailScreen.getStrings()[196], 10);
            this.screen.ratingMenu.activate();
            return;
         case 1:
            // Clears the attachment list before the promo text is placed in the input.
            MailScreen.getMidlet(this.screen).attachmentCount = 0;
            this.screen.listPosition = 4;
            MailScreen.getMidlet(this.screen).textBox.setString(StorageUtil.getPromoText());
            this.screen.composeForm.topicField.setText(MailScreen.getStrings()[199]);
            this.screen.composeRow.handleKey(0);
            return;
         case 2:
            // Cases 2 and 3 open the same help row and differ only in which of loggedFlag and
            // refreshFlag is true; each case sets the two to opposite values.
            this.screen.loggedFlag = true;
            this.screen.refreshFlag = false;
            this.screen.helpRow.activate();
            return;
         case 3:
            this.screen.refreshFlag = true;
            this.screen.loggedFlag = false;
            this.screen.helpRow.activate();
            return;
         default:
         }
      }
   }
}
