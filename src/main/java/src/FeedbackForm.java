package src;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Screen;

final class FeedbackForm extends SelectablePanel {

  int focusIndex3;

  public boolean authorized;

  final private MailScreen app;

  FeedbackForm(MailScreen a, int x, int y, int w, int h) {
    super(a, x, y, w, h);
    app = a;
    focusIndex3 = 0;
    FontStyle fs = new FontStyle();
    fs.setFontType(Font.STYLE_BOLD);
    int half = (h - 40 - 20) / 2;
    addChild(messageField = new TextBase(a, x + 10, y + half, w - 20, 20, 40, fs));
    addChild(emailField = new TextBase(a, x + 10, y + half + 20 + 20, w - 20, 20, 40, fs));
  }

  final public void setAuthorized(boolean auth) {
    authorized = auth;
    super.activate();
    if (app.pageLoading) {
      emailField.setText("mail@sender.example");
      emailField.activate();
    }
    int flags = authorized ? 128 : 27;
    if (AppCanvas.deviceType == AppCanvas.modeD) {
      flags = 0;
    }
    MailScreen.setSoftKeys(app, flags, 2);
  }

  final void clearBackground() {
    focusIndex = focusIndex3;
    super.clearBackground();
    app.graphics.setClip(x, y, width, height);
    app.textRenderer.setColor(0);
    app.textRenderer.setFontType(Font.STYLE_PLAIN);
    app.textRenderer.setShadow(false);
    if (AppCanvas.screenSize < AppCanvas.sizeWide) {
      app.textRenderer.drawText(app.graphics, MailScreen.getStrings()[145], emailField.x, emailField.y + 20, FontStyle.ALIGN_MIDDLE);
    } else {
      app.textRenderer.drawText(app.graphics, MailScreen.getStrings()[authorized ? 134 : 49], messageField.x, y + 5, FontStyle.ALIGN_MIDDLE);
      app.textRenderer.drawText(app.graphics, MailScreen.getStrings()[50], emailField.x, emailField.y + 20, FontStyle.ALIGN_MIDDLE);
      app.textRenderer.drawText(app.graphics, MailScreen.getStrings()[51], emailField.x, emailField.y + 35, FontStyle.ALIGN_MIDDLE);
    }
    app.textRenderer.setFontType(Font.STYLE_BOLD);
    app.textRenderer.setShadow(true);
    app.textRenderer.drawText(app.graphics, MailScreen.getStrings()[39], messageField.x, messageField.y - 16, FontStyle.ALIGN_MIDDLE);
    app.textRenderer.drawText(app.graphics, "E-mail:", emailField.x, emailField.y - 16, FontStyle.ALIGN_MIDDLE);
  }

  final public void onKey(int cmd) {
    int flags = authorized ? 128 : 27;
    if (AppCanvas.deviceType == AppCanvas.modeD) {
      flags = 0;
    }
    MailScreen.setSoftKeys(app, flags, 2);
    if (cmd == MailScreen.upKey()) {
      focusIndex3 = focusIndex3 > 0 ? 1 - focusIndex3 : focusIndex3;
      emailField.paintContent();
      messageField.activate();
    } else if (cmd == MailScreen.downKey()) {
      if (focusIndex3 > 0) {
        messageField.activateParent();
        emailField.activateParent();
        app.composeView.drawItems(authorized);
      } else {
        focusIndex3 = 1 - focusIndex3;
        messageField.paintContent();
        emailField.activate();
      }
    } else if (cmd != MailScreen.rightSoftKey() && cmd != MailScreen.backKey()) {
      if (cmd != MailScreen.leftSoftKey()) {
        if (focusIndex3 == 0) {
          app.currentScreen = 3;
          ((Screen) MailScreen.getMidlet(app).textBox).setTitle(MailScreen.getStrings()[39]);
          MailScreen.getMidlet(app).textBox.setString(messageField.getText());
        } else {
          app.currentScreen = 4;
          ((Screen) MailScreen.getMidlet(app).textBox).setTitle("E-mail:");
          MailScreen.getMidlet(app).textBox.setString(emailField.getText());
        }
        Display.getDisplay(MailScreen.getMidlet(app)).setCurrent(MailScreen.getMidlet(app).textBox);
      }
      if (cmd == MailScreen.leftSoftKey()) {
        if (AppCanvas.deviceType == AppCanvas.modeD && !app.showProgress(MailScreen.getStrings()[authorized ? 128 : 26] + "?", this, 3)) {
          app.composeMenu.handleKey(0);
          return;
        }
        if (authorized) {
          queueMessage(1);
          app.refreshCounts();
          app.rootRow.activate();
        } else {
          messageField.activateParent();
          emailField.activateParent();
          app.composeMenu.clearBackground();
          clearBackground();
          messageField.paintContent();
          emailField.paintContent();
          MailScreen.getProgress(app).start(10);
          String params[] = { "to", "topic", "text" };
          String content = app.editView.getText();
          String recipientEmail;
          int atSign = (recipientEmail = StorageUtil.escapeForm(emailField.getText())).indexOf('@');
          String domain = "";
          if (atSign + 1 < recipientEmail.length()) {
            domain = recipientEmail.substring(atSign + 1);
          }
          int extraAt = domain.indexOf('@');
          // the address needs exactly one '@' followed by a non-empty domain
          if (atSign == -1 || atSign + 1 >= recipientEmail.length() || extraAt != -1) {
            app.showAlert(MailScreen.getStrings()[60], MailScreen.getStrings()[61], "", 4);
            setAuthorized(authorized);
            return;
          }
          app.pageLoading = false;
          String title = messageField.getText();
          String values[] = { recipientEmail.trim(), title, content };
          RequestTask req = null;
          if (!MailScreen.canRequest(app)) {
            if (app.requestCount < 4) {
              app.showAlert(MailScreen.getStrings()[91], MailScreen.getStrings()[92] + " " + app.requestDelays[app.requestCount] + MailScreen.getStrings()[93], MailScreen.getStrings()[90], 10);
            } else {
              app.showAlert(MailScreen.getStrings()[91], MailScreen.getStrings()[92] + " " + app.requestDelays[app.requestCount] / 60L + MailScreen.getStrings()[94], MailScreen.getStrings()[90], 10);
            }
            app.rootRow.activate();
            return;
          }
          int mode = 0;
          if (MailScreen.getMidlet(app).mode > 2) {
            mode = 2;
          }
          if (mode > 0) {
            req = null;
            try {
              req = RequestTask.createDelete(MailScreen.getMidlet(app), "http://mailserver.example/server/?action=delete&login=" + MailScreen.getCredentials()[1] + "&psw=" + MailScreen.getCredentials()[2], "0");
            } catch (Exception ex) {
            }
            if (MailScreen.handleRequest(app, req)) {
              return;
            }
            if (MailScreen.getMidlet(app).mode > 2) {
              mode = 2;
            } else {
              mode = 0;
            }
          }
          if (mode == 2) {
            MailScreen.stopLoading(app);
            app.rootRow.activate();
            return;
          }
          if (mode == 0) {
            req = null;
            try {
              req = RequestTask.createSend(MailScreen.getMidlet(app), MailScreen.getServerUrl(), params, values);
            } catch (Exception ex) {
            }
            if (MailScreen.handleRequest(app, req)) {
              activate();
              return;
            }
            byte answer[] = req.getResponse();
            clearBackground();
            messageField.paintContent();
            emailField.paintContent();
            try {
              if (answer != null) {
                String response3 = new String(answer);
                if (response3.equals("errorSend")) {
                  app.showConnectionInfo();
                  app.rootRow.activate();
                  return;
                }
                if (response3.startsWith("error auth!")) {
                  app.showAlert(MailScreen.getStrings()[100], MailScreen.getStrings()[101], "", 4);
                  app.rootRow.activate();
                  return;
                }
              }
            } catch (Exception ex) {
            }
            app.showAlert(MailScreen.getStrings()[62], MailScreen.getStrings()[63], "", 3);
            if (app.listPosition < 4) {
              queueMessage(2);
              app.refreshCounts();
            } else {
              app.listPosition = 0;
            }
            if (app.pendingAction == 2) {
              app.listView.activate();
              app.pendingAction = 0;
            } else {
              app.rootRow.activate();
            }
          }
        }
      }
    } else {
      app.attachView.activate();
    }
  }

  private void queueMessage(int msgType) {
    Vector msgList = new Vector();
    MailItem msg;
    (msg = new MailItem(app, (ParentRef) null)).fromName = StorageUtil.escapeForm(emailField.getText());
    msg.topic = messageField.getText();
    msg.msgBytes = StorageUtil.encodeUtf8(app.editView.getText());
    msgList.addElement(msg);
    MailScreen.storeItems(app, msgList, msgType);
  }

  TextBase emailField;

  TextBase messageField;
}
