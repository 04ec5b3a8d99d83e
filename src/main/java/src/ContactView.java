package src;

/**
 * Popup on an address book contact: write to it, edit it, delete it.
 */
final class ContactView extends FormItem {
   private final MailScreen screen;

   ContactView(MailScreen screen, int x, int y, int width, int height) {
      // always 138 x 100, like the other popups
      super(screen, x, y, 138, 100);
      this.screen = screen;
      // Three ids pair with case 0, case 1 and the default branch in onKey. The default branch
      // deletes.
      this.itemIds = new int[]{5, 23, 20};
      this.itemIcons = new Command2[]{MailScreen.getStatusIcon3(), MailScreen.getStatusIcon3(), MailScreen.getStatusIcon3()};
   }

   public final void onKey(int key) {
      super.onKey(key);
      if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
         this.screen.addressBookRow.activate();
      }

      if (key == MailScreen.leftSoftKey() || key == MailScreen.fireKey()) {
         AddressBookScreen book = this.screen.addressBook;
         switch(this.selected) {
         case 0:
            // A new message to the contact starts empty, with no attachments, before composeTo
            // gets the address.
            MailScreen.getMidlet(this.screen).attachmentCount = 0;
            MailScreen.getMidlet(this.screen).textBox.setString("");
            // cursor indexes book.items, and the entry there must be a TextItem.
            this.screen.composeTo(((TextItem)book.items.elementAt(book.cursor)).value);
            return;
         case 1:
            this.screen.contactForm.action = 0;
            this.screen.contactForm.refresh(false);
            return;
         default:
            // The book is saved right after removal. cursor goes back to 0 because the removed
            // index may no longer exist.
            book.items.removeElementAt(book.cursor);
            book.saveContacts();
            book.cursor = 0;
            this.screen.addressBookRow.activate();
         }
      }
   }
}
