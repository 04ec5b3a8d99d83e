/*
 * Edits account settings on a panel of two or three text fields, picked by mode. Mode 0 builds
 * three fields backed by credential slots 1, 2 and 4; any other mode builds two backed by slots 5
 * and 6. init builds and fills the fields from MailScreen's shared credentials array, and
 * clearBackground paints a label above each field. onKey moves focus, opens the midlet's text box
 * on the focused field, or on the left soft key writes the fields back into the credentials and
 * saves them. In mode 0 a changed slot 4 value is also sent to the server.
 */
package src;

import java.util.Vector;

import javax.microedition.lcdui.Display;

final class AccountForm extends SelectablePanel {

   /**
    * Number of fields built by init: 3 in mode 0, otherwise 2; it bounds focus moves and the field
    * loops in onKey.
    */
   private int itemCount;
   /**
    * Fields in top-to-bottom order; init replaces the constructor's three-slot array, so init must
    * run before painting or key handling reads it.
    */
   TextBase[] items;
   public int mode;
   /**
    * String-table indexes of the labels drawn above each field, set by init from mode.
    */
   private int firstLabel;
   private int secondLabel;
   private int thirdLabel;
   /**
    * Index of the focused field, copied into focusIndex on each repaint and kept across init when
    * keepFocus is true.
    */
   private int fieldIndex;
   private final MailScreen screen;


   AccountForm(MailScreen screen, int x, int y, int width, int height) {
      super(screen, x, y, width, height);
      this.screen = screen;
      this.fieldIndex = 0;
      this.items = new TextBase[3];
   }

   final void clearBackground() {
      try {
         // Copies the focus before super paints, so the base panel highlights the field this form
         // tracks.
         this.focusIndex = this.fieldIndex;
         super.clearBackground();
         this.screen.textRenderer.setColor(0);
         this.screen.textRenderer.setShadow(true);
         this.screen.textRenderer.setFontType(1);
         // Small and medium screens get the plain unshadowed font to match the compact rows chosen
         // in init.
         if(AppCanvas.screenSize <= AppCanvas.sizeMedium) {
            this.screen.textRenderer.setShadow(false);
            this.screen.textRenderer.setFontType(0);
         }

         // Each label is drawn one glyph height above its field's top edge.
         this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[this.firstLabel], this.items[0].x, this.items[0].y - this.screen.textRenderer.glyphHeight(), FontStyle.ALIGN_LEFT);
         this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[this.secondLabel], this.items[1].x, this.items[1].y - this.screen.textRenderer.glyphHeight(), FontStyle.ALIGN_LEFT);
         // Only mode 0 has a third field to label.
         if(this.mode == 0) {
            this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[this.thirdLabel], this.items[2].x, this.items[2].y - this.screen.textRenderer.glyphHeight(), FontStyle.ALIGN_LEFT);
         }
      } catch (Exception e) {
         ;
      }
   }

   public final void init(int type, boolean keepFocus) {
      if(!keepFocus) {
         this.fieldIndex = 0;
      }

      this.mode = type;
      this.itemCount = this.mode == 0?3:2;
      this.items = new TextBase[this.itemCount];
      int fieldWidth = this.width - 20;
      int fieldHeight = 20;
      int rowHeight = 37;
      // gap splits the height left after three rows into four spaces: with height 191, gap is (191
      // - 111) / 4 = 20, so field 0 sits at y + 20 + 37 - 20 = y + 37 and field 1 at y + 94.
      int gap = (this.height - 111) / 4;
      if(AppCanvas.screenSize <= AppCanvas.sizeMedium) {
         fieldHeight = 15;
         rowHeight = 21;
         gap = (this.height - 63) / 4;
      }

      // A fresh child list stops repeated init calls from stacking fields from earlier modes.
      this.children = new Vector();

      for(int index = 0; index < this.itemCount; ++index) {
         this.items[index] = new TextBase(this.screen, this.x + 10, this.y + (index + 1) * gap + (index + 1) * rowHeight - fieldHeight, fieldWidth, fieldHeight, 40, this.screen.textRenderer);
         this.addChild(this.items[index]);
      }

      this.firstLabel = this.mode == 0?102:132;
      this.secondLabel = this.mode == 0?103:133;
      this.thirdLabel = 47;

      try {
         if(this.mode == 0) {
            // When slot 1 is empty but slot 3 is set, slot 1 is seeded with "@" followed by slot
            // 3, so host h gives "@h".
            if(MailScreen.getCredentials()[1] != null) {
               this.items[0].setText(MailScreen.getCredentials()[1]);
            } else if(MailScreen.getCredentials()[3] != null) {
               MailScreen.getCredentials()[1] = (new StringBuffer()).append("@").append(MailScreen.getCredentials()[3]).toString();
               this.items[0].setText(MailScreen.getCredentials()[1]);
            }

            // The second field always starts empty; onKey keeps the stored slot 2 when it is left
            // empty.
            this.items[1].setText("");
            if(MailScreen.getCredentials()[4] != null) {
               this.items[2].setText(MailScreen.getCredentials()[4]);
            } else {
               this.items[2].setText("");
            }
         } else {
            this.items[0].setText(MailScreen.getCredentials()[5]);
            this.items[1].setText(MailScreen.getCredentials()[6]);
         }

         // Soft keys are set and the panel activated only after every field is filled; an
         // exception earlier skips both.
         MailScreen.setSoftKeys(this.screen, 128, 2);
         super.activate();
      } catch (Exception e) {
         ;
      }

   }

   public final void onKey(int keyCode) {
      try {
         // Back and right soft key leave the form: the focused field hands focus to its parent and
         // the options menu takes over.
         if(keyCode == MailScreen.backKey() || keyCode == MailScreen.rightSoftKey()) {
            this.items[this.fieldIndex].activateParent();
            this.screen.optionsMenu.activate();
            return;
         }

         if(keyCode == MailScreen.upKey() || keyCode == MailScreen.downKey()) {
            int index;
            // Repaints every field unfocused, then moves the index within 0 to itemCount - 1 and
            // activates the new field.
            for(index = 0; index < this.itemCount; ++index) {
               this.items[index].paintContent();
            }

            if(keyCode == MailScreen.upKey() && this.fieldIndex > 0) {
               --this.fieldIndex;
            }

            if(keyCode == MailScreen.downKey() && this.fieldIndex < this.itemCount - 1) {
               ++this.fieldIndex;
            }

            this.items[this.fieldIndex].activate();
            return;
         }

         // Valid means field 0 is filled and either field 1 is filled or slot 2 already holds a
         // value; modes other than 0 always count as valid.
         boolean valid = true;
         if(this.items[0].length == 0) {
            valid = false;
         }

         if(this.items[1].length == 0 && MailScreen.getCredentials()[2].equals("")) {
            valid = false;
         }

         if(this.mode != 0) {
            valid = true;
         }

         if(keyCode == MailScreen.leftSoftKey() && valid) {
            // Declining the save prompt returns to the options menu without storing anything.
            if(!this.screen.confirm(MailScreen.getStrings()[64], this, 3)) {
               this.items[this.fieldIndex].activateParent();
               this.screen.optionsMenu.activate();
               return;
            }

            boolean accountMode;
            String[] keys;
            if(accountMode = this.mode == 0) {
               // Slot 1 takes the first field and is copied into slot 0; slot 2 is overwritten
               // only by a non-empty second field.
               MailScreen.getCredentials()[1] = this.items[0].getText();
               if(this.items[1].length != 0) {
                  MailScreen.getCredentials()[2] = this.items[1].getText();
               }

               MailScreen.getCredentials()[0] = MailScreen.getCredentials()[1];
               MailScreen.getCredentials()[3] = "mailhost.example";
               MailScreen.setServerUrl((new StringBuffer()).append("http://").append(MailScreen.getCredentials()[3]).append("/server/").toString());
               if(MailScreen.getCredentials()[1].indexOf("@mailhost.example") > -1) {
                  MailScreen.getCredentials()[5] = "";
                  MailScreen.getCredentials()[6] = "";
               }

               // The new slot 4 is saved before the request, so previousParam is needed to restore
               // it.
               String previousParam = MailScreen.getCredentials()[4];
               MailScreen.getCredentials()[4] = this.items[2].getText();
               MailScreen.saveSettings(this.screen, true);
               // a changed parameter is sent to the server; it is rolled back unless the server answers "ok"
               if(accountMode && !previousParam.equals(MailScreen.getCredentials()[4])) {
                  // Login and password are form-escaped; the parameter goes out as typed.
                  keys = new String[]{"login", "psw", "par"};
                  String[] values = new String[]{StorageUtil.escapeForm(MailScreen.getCredentials()[1]), StorageUtil.escapeForm(MailScreen.getCredentials()[2]), MailScreen.getCredentials()[4]};
                  boolean success = false;
                  RequestTask request = null;

                  try {
                     request = RequestTask.createSetName(MailScreen.getMidlet(this.screen), MailScreen.getServerUrl(), keys, values);
                  } catch (Exception e) {
                     ;
                  }

                  // When handleRequest returns true the form reactivates and returns at once,
                  // skipping the reply check and rollback below.
                  if(MailScreen.handleRequest(this.screen, request)) {
                     this.activate();
                     return;
                  }

                  byte[] response = request.getResponse();
                  this.clearBackground();
                  // Success needs the exact two-byte body "ok"; a null or any other reply shows
                  // connection info and restores slot 4.
                  if(response != null && response.length == 2 && (new String(response)).equals("ok")) {
                     success = true;
                     this.screen.showAlert(MailScreen.getStrings()[68], MailScreen.getStrings()[69], "", 3);
                  } else {
                     this.screen.showConnectionInfo();
                  }

                  if(!success) {
                     MailScreen.getCredentials()[4] = previousParam;
                     MailScreen.saveSettings(this.screen, true);
                  }
               }
            } else {
               // Other modes store both fields straight into slots 5 and 6 with no server call.
               MailScreen.getCredentials()[5] = this.items[0].getText();
               MailScreen.getCredentials()[6] = this.items[1].getText();
               MailScreen.saveSettings(this.screen, true);
            }

            this.screen.rootRow.activate();
            return;
         }

         // An invalid form asks the prompt at string 65; confirming returns to the options menu.
         if(keyCode == MailScreen.leftSoftKey() && !valid && this.screen.confirm(MailScreen.getStrings()[65], this, 3)) {
            this.items[this.fieldIndex].activateParent();
            this.screen.optionsMenu.activate();
            return;
         }

         // Up and down have already returned, so only the left soft key gets here, after its
         // prompt was declined.
         if(keyCode == MailScreen.leftSoftKey() || keyCode == MailScreen.upKey() || keyCode == MailScreen.downKey()) {
            MailScreen.setSoftKeys(this.screen, 128, 2);
            return;
         }

         // Any other key fills the midlet's text box with the focused field's label and text and
         // sets currentScreen to 1, 2 or 7 for fields 0, 1 and 2.
         if(this.fieldIndex == 0) {
            this.screen.currentScreen = 1;
            MailScreen.getMidlet(this.screen).textBox.setTitle(MailScreen.getStrings()[this.firstLabel]);
            MailScreen.getMidlet(this.screen).textBox.setString(this.items[0].getText());
         } else if(this.fieldIndex == 1) {
            this.screen.currentScreen = 2;
            MailScreen.getMidlet(this.screen).textBox.setTitle(MailScreen.getStrings()[this.secondLabel]);
            MailScreen.getMidlet(this.screen).textBox.setString(this.items[1].getText());
         } else {
            this.screen.currentScreen = 7;
            MailScreen.getMidlet(this.screen).textBox.setTitle(MailScreen.getStrings()[47]);
            MailScreen.getMidlet(this.screen).textBox.setString(this.items[2].getText());
         }

         Display.getDisplay(MailScreen.getMidlet(this.screen)).setCurrent(MailScreen.getMidlet(this.screen).textBox);
         MailScreen.setSoftKeys(this.screen, 128, 2);
         return;
      } catch (Exception e) {
         ;
      }
   }
}
