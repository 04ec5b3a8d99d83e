/*
 * Edits one address-book entry as a name field and an e-mail field, reading from and writing to
 * the screen's addressBook. A cursor of 0 means a new entry: saving appends a TextItem once both
 * fields are non-empty and the address is not already listed. Any other cursor edits the selected
 * item in place. setValues prefills a new entry for a caller and records action, which picks where
 * back returns to.
 */
package src;

import javax.microedition.lcdui.Display;

final class CredentialForm extends SelectablePanel {

   TextBase nameField;
   TextBase emailField;
   /**
    * Exit target on back: 1 returns to messageView, 2 to inboxRow, anything else to the parent.
    */
   int action;
   /**
    * 0 for the name field, 1 for e-mail; drives the focus highlight and which field the text box
    * edits.
    */
   private int fieldIndex;
   private final MailScreen screen;


   CredentialForm(MailScreen screen, int x, int y, int width, int height) {
      super(screen, x, y, width, height);
      this.screen = screen;
      this.fieldIndex = 0;
      FontStyle style;
      (style = new FontStyle()).setFontType(1);
      // Centers two 20-pixel fields with a 20-pixel space between, 60 pixels in all: height 160
      // gives gap (160 - 60) / 2 = 50, and screens below sizeLarge shift both 15 pixels lower.
      int gap = (height - 40 - 20) / 2;
      if(AppCanvas.screenSize < AppCanvas.sizeLarge) {
         gap += 15;
      }

      this.addChild(this.nameField = new TextBase(screen, x + 10, y + gap, width - 20, 20, 40, style));
      this.addChild(this.emailField = new TextBase(screen, x + 10, y + gap + 20 + 20, width - 20, 20, 40, style));
   }

   public final void refresh(boolean clear) {
      // A new entry is cleared only when clear is true, so refresh(false) after a failed save
      // keeps what was typed; otherwise fields load the selected item's label and value.
      if(this.screen.addressBook.cursor == 0) {
         if(clear) {
            this.nameField.setText("");
            this.emailField.setText("");
         }
      } else {
         this.nameField.setText(((TextItem)this.screen.addressBook.items.elementAt(this.screen.addressBook.cursor)).label);
         this.emailField.setText(((TextItem)this.screen.addressBook.items.elementAt(this.screen.addressBook.cursor)).value);
      }

      super.activate();
      MailScreen.setSoftKeys(this.screen, 0, 2);
   }

   public final void setValues(String name, String email, int action) {
      this.action = action;
      // Forcing cursor 0 makes a later save add the prefilled values as a new entry.
      this.screen.addressBook.cursor = 0;
      this.nameField.setText(name);
      this.emailField.setText(email);
      super.activate();
      MailScreen.setSoftKeys(this.screen, 0, 2);
   }

   final void clearBackground() {
      super.focusIndex = this.fieldIndex;
      super.clearBackground();
      // Clips to the panel before drawing the header and labels.
      this.screen.graphics.setClip(this.x, this.y, this.width, this.height);
      this.screen.textRenderer.setColor(0);
      this.screen.textRenderer.setFontType(0);
      this.screen.textRenderer.setShadow(false);
      // The header is string 44 for a new entry and string 45 when editing; below sizeWide it is
      // centered at (x + width) / 2.
      if(this.screen.addressBook.cursor == 0) {
         this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[44], this.nameField.x, this.y + 5, FontStyle.ALIGN_LEFT);
      } else if(AppCanvas.screenSize < AppCanvas.sizeWide) {
         this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[45], (this.x + this.width) / 2, this.y + 5, FontStyle.ALIGN_CENTER);
      } else {
         this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[45], this.nameField.x, this.y + 5, FontStyle.ALIGN_LEFT);
      }

      this.screen.textRenderer.setFontType(1);
      this.screen.textRenderer.setShadow(true);
      // Labels sit 16 pixels above their fields; the name label is string 68 plus a colon.
      this.screen.textRenderer.drawText(this.screen.graphics, (new StringBuffer()).append(MailScreen.getStrings()[68]).append(":").toString(), this.nameField.x, this.nameField.y - 16, FontStyle.ALIGN_LEFT);
      this.screen.textRenderer.drawText(this.screen.graphics, "E-mail:", this.emailField.x, this.emailField.y - 16, FontStyle.ALIGN_LEFT);
   }

   public final void onKey(int keyCode) {
      // With only two fields, up and down select a field directly instead of stepping.
      if(keyCode == MailScreen.upKey()) {
         this.fieldIndex = 0;
         this.emailField.paintContent();
         this.nameField.activate();
      } else if(keyCode == MailScreen.downKey()) {
         this.fieldIndex = 1;
         this.nameField.paintContent();
         this.emailField.activate();
      } else if(keyCode == MailScreen.backKey() || keyCode == MailScreen.rightSoftKey()) {
         // Both fields release focus before the form hands control back.
         this.emailField.activateParent();
         this.nameField.activateParent();
         if(this.action == 1) {
            this.screen.messageView.activate();
         } else if(this.action == 2) {
            this.screen.inboxRow.activate();
         } else {
            this.activateParent();
         }

      } else {
         // Keys other than up, down, back and the soft keys open the text box; currentScreen 5 or
         // 6 marks name or e-mail.
         if(keyCode != MailScreen.leftSoftKey()) {
            if(this.fieldIndex == 0) {
               this.screen.currentScreen = 5;
               MailScreen.getMidlet(this.screen).textBox.setTitle(MailScreen.getStrings()[68]);
               MailScreen.getMidlet(this.screen).textBox.setString(this.nameField.getText());
            } else {
               this.screen.currentScreen = 6;
               MailScreen.getMidlet(this.screen).textBox.setTitle("E-mail:");
               MailScreen.getMidlet(this.screen).textBox.setString(this.emailField.getText());
            }

            Display.getDisplay(MailScreen.getMidlet(this.screen)).setCurrent(MailScreen.getMidlet(this.screen).textBox);
         }

         if(keyCode == MailScreen.leftSoftKey()) {
            // The left soft key saves only after the prompt at string 144 is confirmed.
            if(this.screen.confirm(MailScreen.getStrings()[144], this, 3)) {
               try {
                  TextItem item;
                  if(this.screen.addressBook.cursor == 0) {
                     (item = new TextItem(this.screen, null)).label = this.nameField.getText();
                     item.value = this.emailField.getText();
                     // An empty or missing name or address shows an alert and repaints through
                     // refresh(false), keeping the typed text.
                     if(item.label == null || item.value == null || item.label.equals("") || item.value.equals("")) {
                        this.screen.showAlert(MailScreen.getStrings()[59], "", "", 4);
                        this.refresh(false);
                        return;
                     }

                     // A listed address only raises an alert and adds nothing; the form still
                     // moves on to the address-book row.
                     if(this.screen.addressBook.findNameByAddress(item.value) != null) {
                        this.screen.showAlert("Адрес", "уже есть", "", 4);
                     } else {
                        // Loads the list first when it was never read, so addElement has a list to
                        // append to.
                        if(this.screen.addressBook.items == null) {
                           this.screen.addressBook.loadItems();
                        }

                        this.screen.addressBook.items.addElement(item);
                     }
                  } else {
                     (item = (TextItem)this.screen.addressBook.items.elementAt(this.screen.addressBook.cursor)).label = this.nameField.getText();
                     // An existing entry is changed in place on the item at the cursor, with no
                     // duplicate-address check.
                     item.value = this.emailField.getText();
                  }

                  this.nameField.activateParent();
                  this.emailField.activateParent();
                  this.screen.addressBookRow.activate();
               } catch (Exception e) {
                  ;
               }
            }
         }

      }
   }
}
