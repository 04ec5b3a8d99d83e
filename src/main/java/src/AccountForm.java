package src;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Screen;

final class AccountForm extends SelectablePanel {

   private int itemCount;
   TextBase[] items;
   public int mode;
   private int titleKeyA;
   private int titleKeyB;
   private int titleKeyC;
   private int focusIndex2;
   private final MailScreen owner2;


   AccountForm(MailScreen activity, int x, int y, int width, int height) {
      super(activity, x, y, width, height);
      this.owner2 = activity;
      this.focusIndex2 = 0;
      this.items = new TextBase[3];
      FontStyle style;
      (style = new FontStyle()).setFontType(1);
   }

   final void clearBackground() {
      try {
         this.focusIndex = this.focusIndex2;
         super.clearBackground();
         ((AppCanvas)this.owner2).textRenderer.setColor(0);
         ((AppCanvas)this.owner2).textRenderer.setShadow(true);
         ((AppCanvas)this.owner2).textRenderer.setFontType(1);
         if(AppCanvas.screenSize <= AppCanvas.sizeMedium) {
            ((AppCanvas)this.owner2).textRenderer.setShadow(false);
            ((AppCanvas)this.owner2).textRenderer.setFontType(0);
         }

         ((AppCanvas)this.owner2).textRenderer.drawText(((AppCanvas)this.owner2).graphics, MailScreen.getStrings()[this.titleKeyA], this.items[0].x, this.items[0].y - ((AppCanvas)this.owner2).textRenderer.glyphHeight(), FontStyle.ALIGN_MIDDLE);
         ((AppCanvas)this.owner2).textRenderer.drawText(((AppCanvas)this.owner2).graphics, MailScreen.getStrings()[this.titleKeyB], this.items[1].x, this.items[1].y - ((AppCanvas)this.owner2).textRenderer.glyphHeight(), FontStyle.ALIGN_MIDDLE);
         if(this.mode == 0) {
            ((AppCanvas)this.owner2).textRenderer.drawText(((AppCanvas)this.owner2).graphics, MailScreen.getStrings()[this.titleKeyC], this.items[2].x, this.items[2].y - ((AppCanvas)this.owner2).textRenderer.glyphHeight(), FontStyle.ALIGN_MIDDLE);
         }
      } catch (Exception e) {
         ;
      }
   }

   public final void init(int type, boolean keepFocus) {
      int cx;
      if(!keepFocus) {
         cx = 0;
         this.focusIndex2 = cx;
      }

      this.mode = type;
      this.itemCount = this.mode == 0?3:2;
      this.items = new TextBase[this.itemCount];
      cx = this.width - 20;
      int h = 20;
      int IS = 37;
      int vs = (this.height - 111) / 4;
      if(AppCanvas.screenSize <= AppCanvas.sizeMedium) {
         h = 15;
         IS = 21;
         vs = (this.height - 63) / 4;
      }

      this.children = new Vector();

      for(int index = 0; index < this.itemCount; ++index) {
         this.items[index] = new TextBase(this.owner2, this.x + 10, this.y + (index + 1) * vs + (index + 1) * IS - h, cx, h, 40, ((AppCanvas)this.owner2).textRenderer);
         this.addChild(this.items[index]);
      }

      this.titleKeyA = this.mode == 0?102:132;
      this.titleKeyB = this.mode == 0?103:133;
      this.titleKeyC = 47;

      try {
         if(this.mode == 0) {
            if(MailScreen.getCredentials()[1] != null) {
               this.items[0].setText(MailScreen.getCredentials()[1]);
            } else if(MailScreen.getCredentials()[3] != null) {
               MailScreen.getCredentials()[1] = (new StringBuffer()).append("@").append(MailScreen.getCredentials()[3]).toString();
               this.items[0].setText(MailScreen.getCredentials()[1]);
            }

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

         MailScreen.setSoftKeys(this.owner2, 128, 2);
         super.activate();
      } catch (Exception e) {
         ;
      }

   }

   public final void onKey(int keyCode) {
      try {
         if(keyCode == MailScreen.backKey() || keyCode == MailScreen.rightSoftKey()) {
            this.items[this.focusIndex2].activateParent();
            this.owner2.selectView.activate();
            return;
         }

         if(keyCode == MailScreen.upKey() || keyCode == MailScreen.downKey()) {
            int index;
            for(index = 0; index < this.itemCount; ++index) {
               this.items[index].paintContent();
            }

            if(keyCode == MailScreen.upKey() && this.focusIndex2 > 0) {
               --this.focusIndex2;
            }

            if(keyCode == MailScreen.downKey() && this.focusIndex2 < this.itemCount - 1) {
               ++this.focusIndex2;
            }

            this.items[this.focusIndex2].activate();
            return;
         }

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
            if(!this.owner2.showProgress(MailScreen.getStrings()[64], this, 3)) {
               this.items[this.focusIndex2].activateParent();
               this.owner2.selectView.activate();
               return;
            }

            boolean accountMode;
            String[] keys;
            if(accountMode = this.mode == 0) {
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

               String previousParam = MailScreen.getCredentials()[4];
               MailScreen.getCredentials()[4] = this.items[2].getText();
               MailScreen.saveSettings(this.owner2, true);
               // a changed parameter is sent to the server; it is rolled back unless the server answers "ok"
               if(accountMode && !previousParam.equals(MailScreen.getCredentials()[4])) {
                  keys = new String[]{"login", "psw", "par"};
                  String[] values = new String[]{StorageUtil.escapeForm(MailScreen.getCredentials()[1]), StorageUtil.escapeForm(MailScreen.getCredentials()[2]), MailScreen.getCredentials()[4]};
                  boolean success = false;
                  RequestTask request = null;

                  try {
                     request = RequestTask.createSetName(MailScreen.getMidlet(this.owner2), MailScreen.getServerUrl(), keys, values);
                  } catch (Exception e) {
                     ;
                  }

                  if(MailScreen.handleRequest(this.owner2, request)) {
                     this.activate();
                     return;
                  }

                  byte[] response = request.getResponse();
                  this.clearBackground();
                  if(response != null && response.length == 2 && (new String(response)).equals("ok")) {
                     success = true;
                     this.owner2.showAlert(MailScreen.getStrings()[68], MailScreen.getStrings()[69], "", 3);
                  } else {
                     this.owner2.showConnectionInfo();
                  }

                  if(!success) {
                     MailScreen.getCredentials()[4] = previousParam;
                     MailScreen.saveSettings(this.owner2, true);
                  }
               }
            } else {
               MailScreen.getCredentials()[5] = this.items[0].getText();
               MailScreen.getCredentials()[6] = this.items[1].getText();
               MailScreen.saveSettings(this.owner2, true);
            }

            this.owner2.rootRow.activate();
            return;
         }

         if(keyCode == MailScreen.leftSoftKey() && !valid && this.owner2.showProgress(MailScreen.getStrings()[65], this, 3)) {
            this.items[this.focusIndex2].activateParent();
            this.owner2.selectView.activate();
            return;
         }

         if(keyCode == MailScreen.leftSoftKey() || keyCode == MailScreen.upKey() || keyCode == MailScreen.downKey()) {
            MailScreen.setSoftKeys(this.owner2, 128, 2);
            return;
         }

         if(this.focusIndex2 == 0) {
            this.owner2.currentScreen = 1;
            ((Screen)MailScreen.getMidlet(this.owner2).textBox).setTitle(MailScreen.getStrings()[this.titleKeyA]);
            MailScreen.getMidlet(this.owner2).textBox.setString(this.items[0].getText());
         } else if(this.focusIndex2 == 1) {
            this.owner2.currentScreen = 2;
            ((Screen)MailScreen.getMidlet(this.owner2).textBox).setTitle(MailScreen.getStrings()[this.titleKeyB]);
            MailScreen.getMidlet(this.owner2).textBox.setString(this.items[1].getText());
         } else {
            this.owner2.currentScreen = 7;
            ((Screen)MailScreen.getMidlet(this.owner2).textBox).setTitle(MailScreen.getStrings()[47]);
            MailScreen.getMidlet(this.owner2).textBox.setString(this.items[2].getText());
         }

         Display.getDisplay(MailScreen.getMidlet(this.owner2)).setCurrent(MailScreen.getMidlet(this.owner2).textBox);
         MailScreen.setSoftKeys(this.owner2, 128, 2);
         return;
      } catch (Exception e) {
         ;
      }
   }
}
