package src;

import javax.microedition.lcdui.Font;

final class MailListForm2 extends ItemListMenu {

  final private MailScreen app;

  MailListForm2(MailScreen a, int x, int y, int w, int h) {
    super(a, x, y, w, h);
    app = a;
    rowHeight = 31;
    iconX = 3;
    iconY = 2;
    textX = 22;
    titleY = -1;
    hintY = 12;
  }

  final boolean loadItems() {
    items = MailScreen.loadMessages(app, app.listPosition, app.mailingList);
    return true;
  }

  final void drawEmpty() {
    app.hasPrevPage = false;
    app.hasNextPage = false;
    app.textRenderer.setFgColor(0);
    app.textRenderer.setShadow(false);
    app.textRenderer.setFontType(Font.STYLE_PLAIN);
    app.textRenderer.drawStringCtx(app.g, app.mailingList ? MailScreen.getStrings()[81] : MailScreen.getStrings()[98], x + width / 2, y + height / 2 - app.textRenderer.glyphHeight(), 0);
    app.textRenderer.drawStringCtx(app.g, app.mailingList ? MailScreen.getStrings()[135] : MailScreen.getStrings()[99], x + width / 2, y + height / 2, 0);
  }

  final public void activate() {
    if (app.listPosition == 0) {
      app.blinking = true;
    }
    useHighlight = false;
    items = null;
    super.activate();
    int flags = !isReady() || items == null || items.size() != 0 ? app.mailboxOpen && !app.mailingList && cursor == 0 ? 0 : 25 : -1;
    MailScreen.setFlags(app, flags, 2);
    drawStatus();
    if (app.pageIndex > 0 && items != null && items.size() == 0) {
      app.pageIndex = 0;
    }
  }

  final public void onKey(int key) {
    try {
      super.onKey(key);
      if (key == MailScreen.switchCommand() || key == MailScreen.editCommand()) {
        drawStatus();
      }
      if (key == MailScreen.selectCommand() && items.size() > 0) {
        if (app.listPosition > 0) {
          app.infoView.activate();
          return;
        }
        // this entry opens the mailing list instead of a message
        if (getBody().equals("rassylka")) {
          items = null;
          app.listPosition = 0;
          app.mailingList = true;
          app.inboxMenu.activate();
          return;
        }
        app.blinking = false;
        app.dialogView.activate();
      }
      if (key == MailScreen.fireCommand() && items.size() > 0) {
        app.blinking = false;
        if (app.listPosition > 0) {
          app.infoView.activate();
          return;
        }
        if (getBody().equals("rassylka")) {
          items = null;
          app.listPosition = 0;
          app.mailingList = true;
          app.inboxMenu.activate();
          return;
        }
        app.listView.showMessage(getId(), getSubject(), getBody(), getAttachment(), getRecipients(), getTimestamp(), getPriority(), getLink(), getNote(), getCategory(), getPayload(), getTitle(), getSummary(), app.mailingList);
        markRead();
      }
      if (key == MailScreen.backCommand() || key == MailScreen.altBackCommand()) {
        app.blinking = false;
        items = null;
        boolean atTop = app.listPosition == 0;
        app.listPosition = 0;
        StorageUtil.gcAndSleep(100L);
        app.resetState();
        if (app.mailingList) {
          app.pageIndex = 0;
          app.mailingList = false;
          app.inboxMenu.activate();
        } else if (atTop) {
          app.mainMenu.activate();
        } else {
          app.progressView.activate();
        }
      }
      if (app.hasNextPage && key == MailScreen.messageCount()) {
        app.pageIndex++;
        items = null;
        StorageUtil.gcAndSleep(100L);
        activate();
      }
      if (app.hasPrevPage && key == MailScreen.senderEmail()) {
        if (app.pageIndex > 0) {
          app.pageIndex--;
        }
        items = null;
        StorageUtil.gcAndSleep(100L);
        activate();
      }
    } catch (Exception ex) {
    }
  }

  public final String getSubject() {
    return ((MailItem) items.elementAt(cursor)).url;
  }

  public final String getSender() {
    return ((MailItem) items.elementAt(cursor)).clientId;
  }

  public final String getBody() {
    try {
      return StorageUtil.normalizeCyrillic(((MailItem) items.elementAt(cursor)).serverName);
    } catch (Exception ex) {
      return "";
    }
  }

  public final int getId() {
    return ((MailItem) items.elementAt(cursor)).retryCount;
  }

  public final byte[] getAttachment() {
    return ((MailItem) items.elementAt(cursor)).payload;
  }

  public final int getPriority() {
    return ((MailItem) items.elementAt(cursor)).selectedIndex;
  }

  public final int getTimestamp() {
    return ((MailItem) items.elementAt(cursor)).historyCount;
  }

  public final String[] getRecipients() {
    return ((MailItem) items.elementAt(cursor)).history;
  }

  public final void markRead() {
    MailItem mail2;
    (mail2 = (MailItem) items.elementAt(cursor)).soundOn = false;
  }

  public final String getLink() {
    return ((MailItem) items.elementAt(cursor)).token;
  }

  public final String getNote() {
    return ((MailItem) items.elementAt(cursor)).password;
  }

  public final String getCategory() {
    return ((MailItem) items.elementAt(cursor)).nickname;
  }

  public final byte[] getPayload() {
    return ((MailItem) items.elementAt(cursor)).sessionKey;
  }

  public final String getExtra() {
    return ((MailItem) items.elementAt(cursor)).hostAddress;
  }

  public final String getTitle() {
    try {
      return ((MailItem) items.elementAt(cursor)).firstName;
    } catch (Exception ex) {
      return "";
    }
  }

  public final String getSummary() {
    try {
      return ((MailItem) items.elementAt(cursor)).lastName;
    } catch (Exception ex) {
      return "";
    }
  }
}
