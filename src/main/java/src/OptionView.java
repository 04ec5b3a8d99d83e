package src;

import javax.microedition.lcdui.Display;

/**
 * Registration of a new mailbox (help page txt2): e-mail, password and name go to the server with
 * RequestTask.createLogin, and on success they become the account.
 */
final class OptionView extends SelectablePanel {
   /**
    * Field index i matches labels[i] and inputScreens[i].
    */
   TextBase[] items = new TextBase[3];
   // field labels and the text box screens MailScreen.applyTextInput fills them from
   private final int[] labels = new int[]{102, 103, 47};
   private final byte[] inputScreens = new byte[]{11, 12, 17};
   private final MailScreen screen;

   OptionView(MailScreen screen, int x, int y, int width, int height) {
      super(screen, x, y, width, height);
      this.screen = screen;
      FontStyle style = new FontStyle();
      style.setFontType(1);
      // Fields sit in thirds of the height. For height 150, step is 50 and the fields start at
      // y+21, y+71 and y+121.
      int step = height / 3;

      for(int i = 0; i < 3; ++i) {
         this.addChild(this.items[i] = new TextBase(screen, x + 10, y + step * i + step / 2 - 4, width - 20, 20, 40, style));
      }
   }

   public final void activate() {
      super.activate();
      MailScreen.setSoftKeys(this.screen, 0, 2);
   }

   final void clearBackground() {
      super.clearBackground();
      this.screen.textRenderer.setColor(0);
      this.screen.textRenderer.setFontType(0);
      this.screen.textRenderer.setShadow(false);

      for(int i = 0; i < 3; ++i) {
         // Each label is drawn one glyph height above its field.
         this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[this.labels[i]], this.items[i].x, this.items[i].y - this.screen.textRenderer.glyphHeight(), FontStyle.ALIGN_LEFT);
      }
   }

   public final void onKey(int key) {
      if (key == MailScreen.upKey() || key == MailScreen.downKey()) {
         // The field losing focus is repainted before focusIndex changes.
         this.items[this.focusIndex].paintContent();
         if (key == MailScreen.upKey() && this.focusIndex > 0) {
            --this.focusIndex;
         }

         // Focus stays within 0–2 and does not wrap.
         if (key == MailScreen.downKey() && this.focusIndex < 2) {
            ++this.focusIndex;
         }

         this.items[this.focusIndex].activate();
      } else if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
         this.screen.extrasMenu.activate();
      } else if (key == MailScreen.leftSoftKey()) {
         this.register();
      } else {
         // Fire and any other unhandled key open the system text box for the focused field.
         // currentScreen records which field gets the text.
         main midlet = MailScreen.getMidlet(this.screen);
         this.screen.currentScreen = this.inputScreens[this.focusIndex];
         midlet.textBox.setTitle(MailScreen.getStrings()[this.labels[this.focusIndex]]);
         midlet.textBox.setString(this.items[this.focusIndex].getText());
         Display.getDisplay(midlet).setCurrent(midlet.textBox);
      }
   }

   private void register() {
      String[] values = new String[]{this.items[0].getText(), this.items[1].getText(), this.items[2].getText()};
      // The progress indicator starts before the blocking request.
      MailScreen.getProgress(this.screen).start(10);
      RequestTask request = RequestTask.createLogin(MailScreen.getMidlet(this.screen), MailScreen.getServerUrl() + "?action=register", new String[]{"login", "psw", "name"}, values, 1);
      // When handleRequest returns true, the form is reactivated without reading the response.
      if (MailScreen.handleRequest(this.screen, request)) {
         this.activate();
         return;
      }

      byte[] response = request.getResponse();
      // A null response is treated as no connection.
      if (response == null) {
         this.screen.showConnectionInfo();
         this.activate();
      } else if (!(new String(response)).equals("ok")) {
         this.screen.showAlert(MailScreen.getStrings()[218], MailScreen.getStrings()[219], "", 2);
         this.activate();
      } else {
         String[] account = MailScreen.getCredentials();
         // Indexes 0 and 1 both take the e-mail, 2 the password and 4 the name. Index 3 is left as
         // it was. Settings are saved before onLoginResult.
         account[0] = account[1] = values[0];
         account[2] = values[1];
         account[4] = values[2];
         MailScreen.saveSettings(this.screen, true);
         this.screen.showAlert(MailScreen.getStrings()[195], MailScreen.getStrings()[217], "", 1);
         this.screen.onLoginResult(false);
      }
   }
}
