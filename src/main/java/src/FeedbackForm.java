/*
 * Collects a topic and a recipient address for the message body held in app.editView, then either
 * stores the message locally or sends it. Up and down switch between the two stacked text fields
 * through fieldIndex, other keys hand the focused field to the midlet's system text box, and the
 * left soft key commits. When authorized is set, the message is stored as folder 1. Otherwise the
 * address is validated and request throttling is checked, an optional delete request may run, and
 * then a send request posts to/topic/text; unless the reply reports an error, a copy is stored as
 * folder 2.
 */
package src;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Screen;

final class FeedbackForm extends SelectablePanel {

  /**
   * Index of the focused field: 0 for topicField, 1 for emailField; copied into focusIndex on each
   * redraw.
   */
  int fieldIndex;

  /**
   * When true, the left soft key stores the message without any request, and the soft key label
   * and heading use other string indices.
   */
  public boolean authorized;

  final private MailScreen app;

  FeedbackForm(MailScreen screen, int x, int y, int w, int h) {
    super(screen, x, y, w, h);
    app = screen;
    fieldIndex = 0;
    FontStyle style = new FontStyle();
    style.setFontType(1);
    // Centres two 20-pixel fields with 20 pixels between them: for h = 120, gap = 30, so the topic
    // field sits at y + 30 and the email field at y + 70, with their labels drawn 16 pixels above
    // each.
    int gap = (h - 40 - 20) / 2;
    addChild(topicField = new TextBase(screen, x + 10, y + gap, w - 20, 20, 40, style));
    addChild(emailField = new TextBase(screen, x + 10, y + gap + 20 + 20, w - 20, 20, 40, style));
  }

  /**
   * Stores the mode, re-activates the panel and refreshes the soft keys; while app.pageLoading is
   * set, it also prefills the email field with a fixed address and focuses it.
   */
  final public void setAuthorized(boolean auth) {
    authorized = auth;
    super.activate();
    if (app.pageLoading) {
      emailField.setText("mail@sender.example");
      emailField.activate();
    }
    // The left soft key label index depends on authorized; Motorola devices get 0 instead, and on
    // them onKey asks for confirmation before committing.
    int leftKey = authorized ? 128 : 27;
    if (AppCanvas.deviceType == AppCanvas.deviceMotorola) {
      leftKey = 0;
    }
    MailScreen.setSoftKeys(app, leftKey, 2);
  }

  /**
   * Syncs focusIndex with fieldIndex before the base redraw so the focused field is highlighted,
   * then clips to the panel and draws the hint text below the email field and the shadowed labels
   * above both fields.
   */
  final void clearBackground() {
    focusIndex = fieldIndex;
    super.clearBackground();
    app.graphics.setClip(x, y, width, height);
    app.textRenderer.setColor(0);
    app.textRenderer.setFontType(0);
    app.textRenderer.setShadow(false);
    if (AppCanvas.screenSize < AppCanvas.sizeWide) {
      app.textRenderer.drawText(app.graphics, MailScreen.getStrings()[145], emailField.x, emailField.y + 20, FontStyle.ALIGN_LEFT);
    } else {
      app.textRenderer.drawText(app.graphics, MailScreen.getStrings()[authorized ? 134 : 49], topicField.x, y + 5, FontStyle.ALIGN_LEFT);
      app.textRenderer.drawText(app.graphics, MailScreen.getStrings()[50], emailField.x, emailField.y + 20, FontStyle.ALIGN_LEFT);
      app.textRenderer.drawText(app.graphics, MailScreen.getStrings()[51], emailField.x, emailField.y + 35, FontStyle.ALIGN_LEFT);
    }
    app.textRenderer.setFontType(1);
    app.textRenderer.setShadow(true);
    app.textRenderer.drawText(app.graphics, MailScreen.getStrings()[39], topicField.x, topicField.y - 16, FontStyle.ALIGN_LEFT);
    app.textRenderer.drawText(app.graphics, "E-mail:", emailField.x, emailField.y - 16, FontStyle.ALIGN_LEFT);
  }

  final public void onKey(int key) {
    int leftKey = authorized ? 128 : 27;
    if (AppCanvas.deviceType == AppCanvas.deviceMotorola) {
      leftKey = 0;
    }
    MailScreen.setSoftKeys(app, leftKey, 2);
    if (key == MailScreen.upKey()) {
      // Up always lands on the topic field: 1 becomes 0, and 0 stays 0.
      fieldIndex = fieldIndex > 0 ? 1 - fieldIndex : fieldIndex;
      emailField.paintContent();
      topicField.activate();
    } else if (key == MailScreen.downKey()) {
      // Down on the email field leaves both fields and opens the address book picker with the
      // authorized flag; down on the topic field moves focus to the email field.
      if (fieldIndex > 0) {
        topicField.activateParent();
        emailField.activateParent();
        app.addressBook.openPicker(authorized);
      } else {
        fieldIndex = 1 - fieldIndex;
        topicField.paintContent();
        emailField.activate();
      }
    } else if (key != MailScreen.rightSoftKey() && key != MailScreen.backKey()) {
      // Any key other than the soft keys and back opens the text box on the focused field;
      // currentScreen 3 or 4 records which field the edited text belongs to.
      if (key != MailScreen.leftSoftKey()) {
        if (fieldIndex == 0) {
          app.currentScreen = 3;
          ((Screen) MailScreen.getMidlet(app).textBox).setTitle(MailScreen.getStrings()[39]);
          MailScreen.getMidlet(app).textBox.setString(topicField.getText());
        } else {
          app.currentScreen = 4;
          ((Screen) MailScreen.getMidlet(app).textBox).setTitle("E-mail:");
          MailScreen.getMidlet(app).textBox.setString(emailField.getText());
        }
        Display.getDisplay(MailScreen.getMidlet(app)).setCurrent(MailScreen.getMidlet(app).textBox);
      }
      if (key == MailScreen.leftSoftKey()) {
        // On Motorola, when confirm returns false, the key goes to composeRow as key 0 and nothing
        // is stored or sent.
        if (AppCanvas.deviceType == AppCanvas.deviceMotorola && !app.confirm(MailScreen.getStrings()[authorized ? 128 : 26] + "?", this, 3)) {
          app.composeRow.handleKey(0);
          return;
        }
        if (authorized) {
          queueMessage(1);
          app.refreshCounts();
          app.rootRow.activate();
        } else {
          // Repaints the form with neither field active before starting the progress indicator at
          // 10.
          topicField.activateParent();
          emailField.activateParent();
          app.composeRow.clearBackground();
          clearBackground();
          topicField.paintContent();
          emailField.paintContent();
          MailScreen.getProgress(app).start(10);
          String params[] = { "to", "topic", "text" };
          String content = app.editView.getText();
          String recipientEmail;
          // Example: "a@b" gives atSign 1 and domain "b", which passes; "a@" leaves the domain
          // empty and fails; "a@b@c" gives domain "b@c", whose extra '@' fails.
          int atSign = (recipientEmail = StorageUtil.escapeForm(emailField.getText())).indexOf('@');
          String domain = "";
          if (atSign + 1 < recipientEmail.length()) {
            domain = recipientEmail.substring(atSign + 1);
          }
          int extraAt = domain.indexOf('@');
          // the address needs exactly one '@' followed by a non-empty domain
          if (atSign == -1 || atSign + 1 >= recipientEmail.length() || extraAt != -1) {
            app.showAlert(MailScreen.getStrings()[60], MailScreen.getStrings()[61], "", 4);
            // Restores focus and soft keys after the alert.
            setAuthorized(authorized);
            return;
          }
          // Cleared so a later setAuthorized no longer prefills the email field.
          app.pageLoading = false;
          String title = topicField.getText();
          String values[] = { recipientEmail.trim(), title, content };
          RequestTask req = null;
          // When throttled, the alert shows requestDelays[requestCount], divided by 60 with
          // another unit string once requestCount reaches 4 (180 shows as 3); nothing is sent.
          if (!MailScreen.canRequest(app)) {
            if (app.requestCount < 4) {
              app.showAlert(MailScreen.getStrings()[91], MailScreen.getStrings()[92] + " " + app.requestDelays[app.requestCount] + MailScreen.getStrings()[93], MailScreen.getStrings()[90], 10);
            } else {
              app.showAlert(MailScreen.getStrings()[91], MailScreen.getStrings()[92] + " " + app.requestDelays[app.requestCount] / 60L + MailScreen.getStrings()[94], MailScreen.getStrings()[90], 10);
            }
            app.rootRow.activate();
            return;
          }
          // A midlet mode above 2 runs a delete request first; if handleRequest returns false and
          // the mode is still above 2, the flow ends without sending.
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
            // A reply of "errorSend" shows connection info, and one starting with "error auth!"
            // shows an auth alert; any other reply, a null one, or an exception while reading it
            // is treated as sent.
            byte answer[] = req.getResponse();
            clearBackground();
            topicField.paintContent();
            emailField.paintContent();
            try {
              if (answer != null) {
                String reply = new String(answer);
                if (reply.equals("errorSend")) {
                  app.showConnectionInfo();
                  app.rootRow.activate();
                  return;
                }
                if (reply.startsWith("error auth!")) {
                  app.showAlert(MailScreen.getStrings()[100], MailScreen.getStrings()[101], "", 4);
                  app.rootRow.activate();
                  return;
                }
              }
            } catch (Exception ex) {
            }
            app.showAlert(MailScreen.getStrings()[62], MailScreen.getStrings()[63], "", 3);
            // The sent copy is stored as folder 2 only while listPosition is below 4; otherwise
            // listPosition is reset to 0.
            if (app.listPosition < 4) {
              queueMessage(2);
              app.refreshCounts();
            } else {
              app.listPosition = 0;
            }
            // pendingAction 2 returns to the message view and clears the flag; any other value
            // goes to the root row.
            if (app.pendingAction == 2) {
              app.messageView.activate();
              app.pendingAction = 0;
            } else {
              app.rootRow.activate();
            }
          }
        }
      }
    } else {
      // Reached by the right soft key or back.
      app.attachView.activate();
    }
  }

  /**
   * Wraps the escaped address (as fromName), the topic and the UTF-8 encoded body into one
   * MailItem and stores it in the given folder.
   */
  private void queueMessage(int folder) {
    Vector msgList = new Vector();
    MailItem msg;
    (msg = new MailItem(app, null)).fromName = StorageUtil.escapeForm(emailField.getText());
    msg.topic = topicField.getText();
    msg.msgBytes = StorageUtil.encodeUtf8(app.editView.getText());
    msgList.addElement(msg);
    MailScreen.storeItems(app, msgList, folder);
  }

  TextBase emailField;

  TextBase topicField;
}
