/*
 * Lists the messages of the current folder position or of the mailing list in 31-pixel rows, and
 * routes keys from the list to menus, the message view or other pages. The shared list state
 * (listPosition, mailingList, pageIndex and the page flags) lives on the app; activate and onKey
 * read and change it before activating this or another row. The accessors read fields of the
 * MailItem under the cursor, feeding the fire-key path into the message view.
 */
package src;

final class MailListForm2 extends ItemListMenu {

  final private MailScreen app;

  MailListForm2(MailScreen screen, int x, int y, int w, int h) {
    super(screen, x, y, w, h);
    app = screen;
    // Row layout in pixels: icon at (3, 2), text from x 22, and the two text lines at offsets -1
    // and 12 within the row.
    rowHeight = 31;
    iconX = 3;
    iconY = 2;
    textX = 22;
    line1Y = -1;
    line2Y = 12;
  }

  /**
   * Always returns true; the list comes from MailScreen.loadMessages for the current position and
   * list type.
   */
  final boolean loadItems() {
    items = MailScreen.loadMessages(app, app.listPosition, app.mailingList);
    return true;
  }

  /**
   * Clears both page flags so the page keys do nothing, then centres two lines, the first one
   * glyph height above the middle.
   */
  final void drawEmpty() {
    app.hasPrevPage = false;
    app.hasNextPage = false;
    app.textRenderer.setColor(0);
    app.textRenderer.setShadow(false);
    app.textRenderer.setFontType(0);
    app.textRenderer.drawText(app.graphics, app.mailingList ? MailScreen.getStrings()[81] : MailScreen.getStrings()[98], x + width / 2, y + height / 2 - app.textRenderer.glyphHeight(), FontStyle.ALIGN_CENTER);
    app.textRenderer.drawText(app.graphics, app.mailingList ? MailScreen.getStrings()[135] : MailScreen.getStrings()[99], x + width / 2, y + height / 2, FontStyle.ALIGN_CENTER);
  }

  final public void activate() {
    if (app.listPosition == 0) {
      app.blinking = true;
    }
    showAltText = false;
    items = null;
    super.activate();
    // Left soft key index: -1 when the list is ready and known to be empty; 0 when robot filtering
    // is on outside the mailing list with the cursor at 0; otherwise 25, including before the list
    // is ready.
    int leftKey = !isReady() || items == null || items.size() != 0 ? app.filterRobots && !app.mailingList && cursor == 0 ? 0 : 25 : -1;
    MailScreen.setSoftKeys(app, leftKey, 2);
    drawStatus();
    // An empty page beyond the first resets pageIndex to 0 for the next activation.
    if (app.pageIndex > 0 && items != null && items.size() == 0) {
      app.pageIndex = 0;
    }
  }

  final public void onKey(int key) {
    // Every exception, such as one from items being null, is swallowed, so a key that fails part
    // way keeps only the effects that already ran.
    try {
      super.onKey(key);
      if (key == MailScreen.upKey() || key == MailScreen.downKey()) {
        drawStatus();
      }
      if (key == MailScreen.leftSoftKey() && items.size() > 0) {
        // Outside position 0, the soft and fire keys both open the inbox actions menu; at position
        // 0, an item whose topic is "rassylka" switches to the mailing list instead.
        if (app.listPosition > 0) {
          app.inboxActionsMenu.activate();
          return;
        }
        // this entry opens the mailing list instead of a message
        if (getTopic().equals("rassylka")) {
          items = null;
          app.listPosition = 0;
          app.mailingList = true;
          app.inboxRow.activate();
          return;
        }
        app.blinking = false;
        app.messageActionsMenu.activate();
      }
      if (key == MailScreen.fireKey() && items.size() > 0) {
        app.blinking = false;
        if (app.listPosition > 0) {
          app.inboxActionsMenu.activate();
          return;
        }
        if (getTopic().equals("rassylka")) {
          items = null;
          app.listPosition = 0;
          app.mailingList = true;
          app.inboxRow.activate();
          return;
        }
        // Opens the selected message with all its fields, then clears its unread flag in the
        // cached item.
        app.messageView.setMessage(getId(), getFromName(), getTopic(), getMessageBytes(), getAttachments(), getAttachCount(), getStoreId(), getReplyTo(), getAdText(), getAdUrl(), getAdIcon(), getDate(), getTime(), app.mailingList);
        markRead();
      }
      if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
        app.blinking = false;
        items = null;
        // Mailing list returns to the inbox row, position 0 to the root row, and any other
        // position to the letters menu.
        boolean atTop = app.listPosition == 0;
        app.listPosition = 0;
        StorageUtil.gcAndSleep(100L);
        app.refreshCounts();
        if (app.mailingList) {
          app.pageIndex = 0;
          app.mailingList = false;
          app.inboxRow.activate();
        } else if (atTop) {
          app.rootRow.activate();
        } else {
          app.lettersMenu.activate();
        }
      }
      if (app.hasNextPage && key == MailScreen.pageDownKey()) {
        app.pageIndex++;
        items = null;
        StorageUtil.gcAndSleep(100L);
        activate();
      }
      if (app.hasPrevPage && key == MailScreen.pageUpKey()) {
        // pageIndex never drops below 0.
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

  public final String getFromName() {
    return ((MailItem) items.elementAt(cursor)).fromName;
  }

  public final String getSender() {
    return ((MailItem) items.elementAt(cursor)).from;
  }

  public final String getTopic() {
    // Returns "" when there is no item at the cursor or normalizing fails; getDate and getTime use
    // the same fallback, while the other accessors let the exception propagate.
    try {
      return StorageUtil.normalizeCyrillic(((MailItem) items.elementAt(cursor)).topic);
    } catch (Exception ex) {
      return "";
    }
  }

  public final int getId() {
    return ((MailItem) items.elementAt(cursor)).id;
  }

  public final byte[] getMessageBytes() {
    return ((MailItem) items.elementAt(cursor)).msgBytes;
  }

  public final int getStoreId() {
    return ((MailItem) items.elementAt(cursor)).storeId;
  }

  public final int getAttachCount() {
    return ((MailItem) items.elementAt(cursor)).attachCount;
  }

  public final String[] getAttachments() {
    return ((MailItem) items.elementAt(cursor)).attachments;
  }

  public final void markRead() {
    ((MailItem) items.elementAt(cursor)).unread = false;
  }

  public final String getReplyTo() {
    return ((MailItem) items.elementAt(cursor)).replyTo;
  }

  public final String getAdText() {
    return ((MailItem) items.elementAt(cursor)).adText;
  }

  public final String getAdUrl() {
    return ((MailItem) items.elementAt(cursor)).adUrl;
  }

  public final byte[] getAdIcon() {
    return ((MailItem) items.elementAt(cursor)).iconBytes;
  }

  public final String getSmsNumber() {
    return ((MailItem) items.elementAt(cursor)).smsNum;
  }

  public final String getDate() {
    try {
      return ((MailItem) items.elementAt(cursor)).date;
    } catch (Exception ex) {
      return "";
    }
  }

  public final String getTime() {
    try {
      return ((MailItem) items.elementAt(cursor)).time;
    } catch (Exception ex) {
      return "";
    }
  }
}
