package src;

final class MessageActionsMenu extends FormItem {
   private boolean contactFound;
   private boolean isRobot;
   private Command2[] items;
   private int[] itemIds;
   private Command2[] guestItems;
   private int[] guestItemIds;
   private Command2[] robotItems;
   private int[] robotItemIds;
   private int[] trimmedIds;
   private final MailScreen screen;

   /**
    * Three lists: full (7 entries), known contact (6 entries, without id 19) and robot (4
    * entries).
    */
   MessageActionsMenu(MailScreen screen, int x, int y, int width, int height) {
      super(screen, x, y, 128, height);
      this.screen = screen;
      this.items = new Command2[]{MailScreen.getNavIcon1(), MailScreen.getNavIcon2(), MailScreen.getNavIcon2(), MailScreen.getNavIcon3(), MailScreen.getNavIcon4(), MailScreen.getNavIcon4(), MailScreen.getNavIcon4()};
      this.itemIds = new int[]{17, 18, 183, 19, 20, 129, 121};
      this.guestItems = new Command2[]{MailScreen.getNavIcon1(), MailScreen.getNavIcon2(), MailScreen.getNavIcon2(), MailScreen.getNavIcon4(), MailScreen.getNavIcon4(), MailScreen.getNavIcon4()};
      this.guestItemIds = new int[]{17, 18, 183, 20, 129, 121};
      this.robotItems = new Command2[]{MailScreen.getNavIcon1(), MailScreen.getNavIcon4(), MailScreen.getNavIcon4(), MailScreen.getNavIcon4()};
      this.robotItemIds = new int[]{17, 20, 129, 121};
      super.leftMargin = 3;
      super.textX = 48;
      if (AppCanvas.screenSize < AppCanvas.sizeWide) {
         super.leftMargin = 3;
         super.textX = 30;
      }

      super.valueIcons = this.items;
      super.itemIds = this.itemIds;
   }

   public final void activate() {
      try {
         // A sender starting with "robot@" takes precedence over the contact lookup.
         this.isRobot = this.screen.messageView.getSender().startsWith("robot@");
         this.contactFound = this.screen.composeView.findNameByAddress(this.screen.messageView.getSender()) != null;
         if (this.isRobot) {
            super.valueIcons = this.robotItems;
            super.itemIds = this.robotItemIds;
         } else if (this.contactFound) {
            super.valueIcons = this.guestItems;
            super.itemIds = this.guestItemIds;
         } else {
            super.valueIcons = this.items;
            super.itemIds = this.itemIds;
         }

         // drop the last entry in robot mode
         if (this.screen.mailingList) {
            // valueIcons keeps its length and only the ids lose their last entry. The full list ends
            // at 129 instead of 121.
            this.trimmedIds = new int[super.itemIds.length - 1];
            System.arraycopy(super.itemIds, 0, this.trimmedIds, 0, this.trimmedIds.length);
            super.itemIds = this.trimmedIds;
         }

         super.activate();
      } catch (Exception e) {
      }

   }

   public final void onKey(int key) {
      try {
         // listPosition is reset on every key, not just on selection.
         this.screen.listPosition = 0;
         super.onKey(key);
         if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
            this.activateParent();
         }

         if (key != MailScreen.leftSoftKey() && key != MailScreen.fireKey()) {
            return;
         }

         if (super.selected == 0) {
            if (this.screen.listView != null) {
               this.screen.listView.setMessage(this.screen.messageView.getId(), this.screen.messageView.getSubject(), this.screen.messageView.getBody(), this.screen.messageView.getAttachment(), this.screen.messageView.getRecipients(), this.screen.messageView.getTimestamp(), this.screen.messageView.getPriority(), this.screen.messageView.getLink(), this.screen.messageView.getNote(), this.screen.messageView.getCategory(), this.screen.messageView.getPayload(), this.screen.messageView.getTitle(), this.screen.messageView.getSummary(), this.isRobot);
            }

            this.screen.messageView.markRead();
         }

         // Positions 1 and 2 are skipped for robot senders, because there they map to the delete
         // actions.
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
            // Robot positions 1, 2 and 3 map to actions 4, 5 and 6.
            action = super.selected + 3;
         }

         switch(action) {
         // Positions 0 to 2 were already handled by the checks above.
         case 0:
         case 1:
         case 2:
         default:
            break;
         case 3:
            this.screen.composeView.cursor = 0;
            this.screen.settingsMenu.clearBackground();
            this.screen.sendView.setValues(this.screen.messageView.getSubject(), this.screen.messageView.getSender(), 2);
            break;
         case 4:
            if (this.screen.showProgress(MailScreen.getStrings()[86], this, 1)) {
               this.screen.deleteMessage(this.screen.messageView.getId(), this.screen.messageView.getPriority());
               this.screen.messageView.items = null;
               this.screen.inboxMenu.activate();
            }

            return;
         case 5:
            if (this.screen.showProgress(MailScreen.getStrings()[86], this, 1)) {
               this.screen.finishDelete(0, this.screen.messageView.getId(), this.screen.messageView.getPriority());
               this.screen.messageView.items = null;
               this.screen.inboxMenu.activate();
            }

            return;
         case 6:
            if (this.screen.showProgress(new StringBuffer().append(MailScreen.getStrings()[121]).append("?").toString(), this, 1)) {
               String scope = "ALL";
               // Robot mode narrows the bulk delete to robot messages.
               if (this.screen.mailingList) {
                  scope = "ROBOT";
               }

               this.screen.deleteRemote(scope, false);
               this.screen.messageView.items = null;
               this.screen.inboxMenu.activate();
            }

            return;
         }
      } catch (Exception e) {
      }

   }
}
