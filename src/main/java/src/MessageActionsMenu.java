/*
 * Offers actions for the message under the inbox cursor and carries out the chosen one. On
 * activation it picks one of three id and icon lists. Senders starting with "robot@" get open plus
 * three deletes, senders already in the address book lose the add-contact entry, and all others
 * get the full seven. onKey maps the visible selection back onto the full list's positions, so one
 * switch serves all three layouts. Each delete asks for confirmation, then clears inboxList.items
 * and reactivates the inbox row.
 */
package src;

final class MessageActionsMenu extends FormItem {
   private boolean contactFound;
   private boolean isRobot;
   private Command2[] fullIcons;
   private int[] fullIds;
   private Command2[] contactIcons;
   private int[] contactIds;
   private Command2[] robotIcons;
   private int[] robotIds;
   private int[] trimmedIds;
   private final MailScreen screen;

   MessageActionsMenu(MailScreen screen, int x, int y, int width, int height) {
      // The width argument is replaced by 128.
      super(screen, x, y, 128, height);
      this.screen = screen;
      this.fullIcons = new Command2[]{MailScreen.getOpenIcon(), MailScreen.getSendIcon(), MailScreen.getSendIcon(), MailScreen.getAddContactIcon(), MailScreen.getDeleteIcon(), MailScreen.getDeleteIcon(), MailScreen.getDeleteIcon()};
      this.fullIds = new int[]{17, 18, 183, 19, 20, 129, 121};
      this.contactIcons = new Command2[]{MailScreen.getOpenIcon(), MailScreen.getSendIcon(), MailScreen.getSendIcon(), MailScreen.getDeleteIcon(), MailScreen.getDeleteIcon(), MailScreen.getDeleteIcon()};
      this.contactIds = new int[]{17, 18, 183, 20, 129, 121};
      this.robotIcons = new Command2[]{MailScreen.getOpenIcon(), MailScreen.getDeleteIcon(), MailScreen.getDeleteIcon(), MailScreen.getDeleteIcon()};
      this.robotIds = new int[]{17, 20, 129, 121};
      super.leftMargin = 3;
      super.textX = 48;
      // Narrow screens move the text closer to the icons, with textX 30 instead of 48; leftMargin
      // is 3 in both cases.
      if (AppCanvas.screenSize < AppCanvas.sizeWide) {
         super.leftMargin = 3;
         super.textX = 30;
      }

      super.itemIcons = this.fullIcons;
      super.itemIds = this.fullIds;
   }

   public final void activate() {
      try {
         // Both flags are recomputed from the current sender on each activation, and onKey's
         // mapping depends on them, so onKey relies on activate having run for the same message.
         this.isRobot = this.screen.inboxList.getSender().startsWith("robot@");
         this.contactFound = this.screen.addressBook.findNameByAddress(this.screen.inboxList.getSender()) != null;
         if (this.isRobot) {
            super.itemIcons = this.robotIcons;
            super.itemIds = this.robotIds;
         } else if (this.contactFound) {
            super.itemIcons = this.contactIcons;
            super.itemIds = this.contactIds;
         } else {
            super.itemIcons = this.fullIcons;
            super.itemIds = this.fullIds;
         }

         // drop the last entry in robot mode
         if (this.screen.mailingList) {
            // itemIcons keeps its length and only the ids lose their last entry. The full list ends
            // at 129 instead of 121.
            this.trimmedIds = new int[super.itemIds.length - 1];
            System.arraycopy(super.itemIds, 0, this.trimmedIds, 0, this.trimmedIds.length);
            super.itemIds = this.trimmedIds;
         }

         // If reading the sender throws, the exception is swallowed and the menu is not activated.
         super.activate();
      } catch (Exception e) {
      }

   }

   public final void onKey(int key) {
      try {
         // listPosition is reset on every key, navigation keys included.
         this.screen.listPosition = 0;
         super.onKey(key);
         if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
            this.activateParent();
         }

         if (key != MailScreen.leftSoftKey() && key != MailScreen.fireKey()) {
            return;
         }

         // Position 0 opens the message in every layout, passing all of the inbox entry's fields,
         // and marks it read even when there is no message view.
         if (super.selected == 0) {
            if (this.screen.messageView != null) {
               this.screen.messageView.setMessage(this.screen.inboxList.getId(), this.screen.inboxList.getFromName(), this.screen.inboxList.getTopic(), this.screen.inboxList.getMessageBytes(), this.screen.inboxList.getAttachments(), this.screen.inboxList.getAttachCount(), this.screen.inboxList.getStoreId(), this.screen.inboxList.getReplyTo(), this.screen.inboxList.getAdText(), this.screen.inboxList.getAdUrl(), this.screen.inboxList.getAdIcon(), this.screen.inboxList.getDate(), this.screen.inboxList.getTime(), this.isRobot);
            }

            this.screen.inboxList.markRead();
         }

         // Reply and forward sit at positions 1 and 2 only outside robot mode; in robot mode those
         // positions are deletes, reached through the mapping below.
         if (super.selected == 1 && !this.isRobot) {
            this.screen.pendingAction = 1;
            MailScreen.replyToMessage(this.screen);
         }

         if (super.selected == 2 && !this.isRobot) {
            this.screen.pendingAction = 1;
            MailScreen.forwardMessage(this.screen);
         }

         // map the visible position onto the full action list
         int action = this.contactFound && super.selected > 2 ? super.selected + 1 : super.selected;
         if (this.isRobot && super.selected > 0) {
            action = super.selected + 3;
         }

         // Actions 0 to 2 were handled above and do nothing here.
         switch(action) {
         case 0:
         case 1:
         case 2:
         default:
            break;
         case 3:
            // Add contact resets the address book cursor and fills the contact form with the
            // sender's name and address, passing mode value 2.
            this.screen.addressBook.cursor = 0;
            this.screen.addressBookRow.clearBackground();
            this.screen.contactForm.setValues(this.screen.inboxList.getFromName(), this.screen.inboxList.getSender(), 2);
            break;
         case 4:
            // Actions 4 and 5 both ask with string 86 and pass the message id and storeId, action
            // 4 to deleteMessage and action 5 to finishDelete with a leading 0. A refused
            // confirmation leaves the list untouched.
            if (this.screen.confirm(MailScreen.getStrings()[86], this, 1)) {
               this.screen.deleteMessage(this.screen.inboxList.getId(), this.screen.inboxList.getStoreId());
               this.screen.inboxList.items = null;
               this.screen.inboxRow.activate();
            }

            return;
         case 5:
            if (this.screen.confirm(MailScreen.getStrings()[86], this, 1)) {
               this.screen.finishDelete(0, this.screen.inboxList.getId(), this.screen.inboxList.getStoreId());
               this.screen.inboxList.items = null;
               this.screen.inboxRow.activate();
            }

            return;
         case 6:
            // Action 6 asks with string 121 followed by "?" and deletes remotely with scope
            // "ROBOT" when mailingList is set, otherwise "ALL".
            if (this.screen.confirm(new StringBuffer().append(MailScreen.getStrings()[121]).append("?").toString(), this, 1)) {
               String scope = "ALL";
               if (this.screen.mailingList) {
                  scope = "ROBOT";
               }

               this.screen.deleteRemote(scope, false);
               this.screen.inboxList.items = null;
               this.screen.inboxRow.activate();
            }

            return;
         }
      } catch (Exception e) {
      }

   }
}
