package src;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Screen;

final class CredentialForm extends SelectablePanel {

   TextBase loginField;
   TextBase emailField;
   int action;
   private int mode;
   private final MailScreen owner3;


   CredentialForm(MailScreen activity, int x, int y, int width, int height) {
      super(activity, x, y, width, height);
      this.owner3 = activity;
      this.mode = 0;
      FontStyle style;
      (style = new FontStyle()).setFontType(1);
      int vs = (height - 40 - 20) / 2;
      if(AppCanvas.screenSize < AppCanvas.sizeLarge) {
         vs += 15;
      }

      this.addChild(this.loginField = new TextBase(activity, x + 10, y + vs, width - 20, 20, 40, style));
      this.addChild(this.emailField = new TextBase(activity, x + 10, y + vs + 20 + 20, width - 20, 20, 40, style));
   }

   public final void refresh(boolean clear) {
      if(this.owner3.composeView.cursor == 0) {
         if(clear) {
            this.loginField.setText("");
            this.emailField.setText("");
         }
      } else {
         this.loginField.setText(((TextItem)((ItemListMenu)this.owner3.composeView).items.elementAt(this.owner3.composeView.cursor)).label);
         this.emailField.setText(((TextItem)((ItemListMenu)this.owner3.composeView).items.elementAt(this.owner3.composeView.cursor)).value);
      }

      super.activate();
      MailScreen.setSoftKeys(this.owner3, 0, 2);
   }

   public final void setValues(String name, String email, int act) {
      this.action = act;
      this.owner3.composeView.cursor = 0;
      this.loginField.setText(name);
      this.emailField.setText(email);
      super.activate();
      MailScreen.setSoftKeys(this.owner3, 0, 2);
   }

   final void clearBackground() {
      super.focusIndex = this.mode;
      super.clearBackground();
      ((AppCanvas)this.owner3).graphics.setClip(this.x, this.y, this.width, this.height);
      ((AppCanvas)this.owner3).textRenderer.setColor(0);
      ((AppCanvas)this.owner3).textRenderer.setFontType(0);
      ((AppCanvas)this.owner3).textRenderer.setShadow(false);
      if(this.owner3.composeView.cursor == 0) {
         ((AppCanvas)this.owner3).textRenderer.drawText(((AppCanvas)this.owner3).graphics, MailScreen.getStrings()[44], this.loginField.x, this.y + 5, FontStyle.ALIGN_MIDDLE);
      } else if(AppCanvas.screenSize < AppCanvas.sizeWide) {
         ((AppCanvas)this.owner3).textRenderer.drawText(((AppCanvas)this.owner3).graphics, MailScreen.getStrings()[45], (this.x + this.width) / 2, this.y + 5, 0);
      } else {
         ((AppCanvas)this.owner3).textRenderer.drawText(((AppCanvas)this.owner3).graphics, MailScreen.getStrings()[45], this.loginField.x, this.y + 5, FontStyle.ALIGN_MIDDLE);
      }

      ((AppCanvas)this.owner3).textRenderer.setFontType(1);
      ((AppCanvas)this.owner3).textRenderer.setShadow(true);
      ((AppCanvas)this.owner3).textRenderer.drawText(((AppCanvas)this.owner3).graphics, (new StringBuffer()).append(MailScreen.getStrings()[68]).append(":").toString(), this.loginField.x, this.loginField.y - 16, FontStyle.ALIGN_MIDDLE);
      ((AppCanvas)this.owner3).textRenderer.drawText(((AppCanvas)this.owner3).graphics, "E-mail:", this.emailField.x, this.emailField.y - 16, FontStyle.ALIGN_MIDDLE);
   }

   public final void onKey(int keyCode) {
      if(keyCode == MailScreen.upKey()) {
         this.mode = 0;
         this.emailField.paintContent();
         this.loginField.activate();
      } else if(keyCode == MailScreen.downKey()) {
         this.mode = 1;
         this.loginField.paintContent();
         this.emailField.activate();
      } else if(keyCode == MailScreen.backKey() || keyCode == MailScreen.rightSoftKey()) {
         this.emailField.activateParent();
         this.loginField.activateParent();
         if(this.action == 1) {
            this.owner3.listView.activate();
         } else if(this.action == 2) {
            this.owner3.inboxMenu.activate();
         } else {
            this.activateParent();
         }

      } else {
         if(keyCode != MailScreen.leftSoftKey()) {
            if(this.mode == 0) {
               this.owner3.currentScreen = 5;
               ((Screen)MailScreen.getMidlet(this.owner3).textBox).setTitle(MailScreen.getStrings()[68]);
               MailScreen.getMidlet(this.owner3).textBox.setString(this.loginField.getText());
            } else {
               this.owner3.currentScreen = 6;
               ((Screen)MailScreen.getMidlet(this.owner3).textBox).setTitle("E-mail:");
               MailScreen.getMidlet(this.owner3).textBox.setString(this.emailField.getText());
            }

            Display.getDisplay(MailScreen.getMidlet(this.owner3)).setCurrent(MailScreen.getMidlet(this.owner3).textBox);
         }

         if(keyCode == MailScreen.leftSoftKey()) {
            boolean confirmed = false;
            if(confirmed = this.owner3.showProgress(MailScreen.getStrings()[144], this, 3)) {
               try {
                  TextItem item;
                  if(this.owner3.composeView.cursor == 0) {
                     (item = new TextItem(this.owner3, (ParentRef)null)).label = this.loginField.getText();
                     item.value = this.emailField.getText();
                     if(item.label == null || item.value == null || item.label.equals("") || item.value.equals("")) {
                        this.owner3.showAlert(MailScreen.getStrings()[59], "", "", 4);
                        this.refresh(false);
                        return;
                     }

                     if(this.owner3.composeView.findNameByAddress(item.value) != null) {
                        this.owner3.showAlert("Адрес", "уже есть", "", 4);
                     } else {
                        if(((ItemListMenu)this.owner3.composeView).items == null) {
                           this.owner3.composeView.isLocked();
                        }

                        ((ItemListMenu)this.owner3.composeView).items.addElement(item);
                     }
                  } else {
                     (item = (TextItem)((ItemListMenu)this.owner3.composeView).items.elementAt(this.owner3.composeView.cursor)).label = this.loginField.getText();
                     item.value = this.emailField.getText();
                  }

                  this.loginField.activateParent();
                  this.emailField.activateParent();
                  this.owner3.settingsMenu.activate();
               } catch (Exception e) {
                  ;
               }
            }
         }

      }
   }
}
