/*
 * Shows one message on the full screen: a two-line header and a paged, link-aware body drawn by
 * MailRenderer. setMessage stores the message fields, appends markup for attachment links and an
 * ad line to the body bytes, and activates the row. loadItems then builds the renderer over those
 * bytes, so setMessage must come first. Keys scroll the body and move between links and open them.
 * Back and the left soft key drop the renderer and remove the message id from the stored unread
 * list before moving on to the inbox or the action menu.
 */
package src;

import javax.microedition.io.ConnectionNotFoundException;

final class MessageViewForm extends ItemRow {

  /**
   * Bytes handed to the renderer; a non-null value is what isReady reports. Cleared when a
   * different message id arrives or when the view is left.
   */
  private byte[] loadedContent;
  /**
   * Id of the shown message. setMessage compares it to keep loadedContent for the same message,
   * and removeUnread strikes it from the unread list.
   */
  private int currentId;
  private String fromName;
  private String topic;
  private byte[] body;
  private String replyTo;
  public String[] attachments;
  public int attachmentCount;
  private String adText;
  private String adUrl;
  private byte[] adIcon;
  private String date;
  private String time;
  private MailRenderer viewer;
  /**
   * Height of the header band in pixels; the body text starts this far below y.
   */
  private int headerHeight;
  private int offset;
  /**
   * Space kept below the body: 20 px by default, 10 on small screens and 15 on large ones.
   */
  private int bottomGap;
  private boolean showAd;
  private final MailScreen controller;

  MessageViewForm(MailScreen controller) {
    super(controller, -1, 25, 2);
    this.controller = controller;
    this.loadedContent = null;
    this.attachments = null;
    this.attachmentCount = 0;
    this.date = "01.01.01";
    this.time = "22:22:22";
    this.headerHeight = 27;
    this.offset = 0;
    this.bottomGap = 20;
    if (AppCanvas.screenSize == AppCanvas.sizeSmall) {
      this.bottomGap = 10;
    }

    if (AppCanvas.screenSize == AppCanvas.sizeLarge) {
      this.bottomGap = 15;
    }

  }

  final int getTextY() {
    return super.y + this.headerHeight;
  }

  /**
   * For a height of 200 on a default screen this gives 200 - 27 - 20 = 153 px.
   */
  final int getAvailableHeight() {
    return super.height - this.headerHeight - this.bottomGap;
  }

  /**
   * Stores the message and extends body with generated markup. Each attachment string is split by
   * MailScreen.splitFields into a file id, a name and a size, and attachments must hold at least
   * attachmentCount entries. An exception leaves the fields partly set and skips activation.
   */
  final void setMessage(int id, String fromName, String topic, byte[] body, String[] attachments, int attachmentCount, int position, String replyTo, String adText, String adUrl, byte[] adIcon, String date, String time, boolean showAd) {
    this.controller.blinking = true;

    try {
      // Only a new id discards loadedContent; the same id keeps it.
      if (this.currentId != id) {
        this.currentId = id;
        this.loadedContent = null;
      }

      this.fromName = fromName;
      this.topic = topic;
      this.body = body;
      this.attachmentCount = attachmentCount;
      this.attachments = attachments;
      this.replyTo = replyTo;
      this.adText = adText;
      this.adUrl = adUrl;
      this.adIcon = adIcon;
      this.date = date;
      this.time = time;
      this.showAd = showAd;
      String adHtml = "";
      int adLength = 0;

      // Null, empty and the literal text null all count as absent. With a URL the ad text becomes
      // a link, and when ad text is present the line is wrapped in cyan bold with the pic0 image
      // placeholder.
      if (this.adUrl != null && !this.adUrl.equals("") && !this.adUrl.equals("null")) {
        adHtml = new StringBuffer().append("<a href='").append(this.adUrl).append("'>").append(this.adText).append("</a>").toString();
      }

      if (this.adText != null && !this.adText.equals("") && !this.adText.equals("null")) {
        if (adHtml.equals("")) {
          adHtml = new StringBuffer().append("<br><color='#09FBF1'><pic=#pic0></pic><b>").append(this.adText).append("</b></color>").toString();
        } else {
          adHtml = new StringBuffer().append("<br><color='#09FBF1'><pic=#pic0></pic><b>").append(adHtml).append("</b></color>").toString();
        }
      }

      byte[] adBytes = null;
      if (adHtml != null && !adHtml.equals("")) {
        adBytes = StorageUtil.encodeUtf8(adHtml);
        adLength = adBytes.length;
      }

      String attachHtml = "";
      int attachLength = 0;

      // Each attachment's icon tag follows the file extension: report.doc gives ATTDOC, and
      // unknown types get ATTJAV. The size is shown as size/1000+1 in the unit string, so 2500
      // shows as 3.
      for (int n = 0; n < this.attachmentCount; ++n) {
        String[] parts = MailScreen.splitFields(attachments[n]);
        String url = new StringBuffer().append("http://mailhost.example/?action_free=give_image/").append(MailScreen.getCredentials()[1]).append("/").append(MailScreen.getCredentials()[2]).append("/").append(parts[0]).toString();
        String icon = "ATTJAV";
        if (parts[1].indexOf(".jpg") != -1) {
          icon = "ATTJPG";
        } else if (parts[1].indexOf(".png") != -1) {
          icon = "ATTPNG";
        } else if (parts[1].indexOf(".doc") != -1) {
          icon = "ATTDOC";
        } else if (parts[1].indexOf(".txt") != -1) {
          icon = "ATTTXT";
        }

        attachHtml = new StringBuffer().append(attachHtml).append("<br>").append(icon).append("<a href='").append(url).append("'>").append(parts[1].trim()).append(" ").append(StorageUtil.parseNumber(parts[2]) / 1000 + 1).append(MailScreen.getStrings()[136]).append("</a>").toString();
      }

      // The heading and dashed rule are added only when at least one attachment exists.
      if (this.attachmentCount > 0) {
        attachHtml = new StringBuffer().append("<br><b>").append(MailScreen.getStrings()[35]).append(":<b><br>").append(attachHtml).append("<br>-----<br>").toString();
      }

      byte[] attachBytes = null;
      if (attachHtml != null && !attachHtml.equals("")) {
        attachBytes = StorageUtil.encodeUtf8(attachHtml);
        attachLength = attachBytes.length;
      }

      // body is followed by the attachment links and then the ad block
      if (attachLength > 0 || adLength > 0) {
        // A 100-byte body with 40 bytes of attachment markup and 30 of ad markup becomes 170
        // bytes, with the attachments at offset 100 and the ad at 140.
        this.body = new byte[body.length + adLength + attachLength];
        System.arraycopy(body, 0, this.body, 0, body.length);
        if (attachLength > 0) {
          System.arraycopy(attachBytes, 0, this.body, body.length, attachLength);
        }

        if (adLength > 0) {
          System.arraycopy(adBytes, 0, this.body, body.length + attachLength, adBytes.length);
        }
      }

      super.activate();
    } catch (Exception e) {
      ;
    }

  }

  /**
   * True once loadItems has taken the body bytes.
   */
  final boolean isReady() {
    return this.loadedContent != null;
  }

  /**
   * Creates the renderer over the text area and loads the body from offset 0. Returns false only
   * when no body is set, and an exception returns true. On Motorola screens taller than 230 px the
   * height shrinks by the excess: a 240 px screen with 153 available gives 143. Elsewhere
   * bottomGap is added back, giving 173.
   */
  final boolean loadItems() {

    try {
      MailScreen.getProgress(this.controller).start(9);
      int viewHeight;
      if (AppCanvas.screenHeight > 230 && AppCanvas.deviceType == AppCanvas.deviceMotorola) {
        viewHeight = this.getAvailableHeight() - AppCanvas.screenHeight + 230;
      } else {
        viewHeight = this.getAvailableHeight() + this.bottomGap;
      }

      this.viewer = new MailRenderer(MailScreen.getMidlet(this.controller), this.controller.graphics, super.x, this.getTextY(), super.width, viewHeight, 2, this.controller.cellsPerRow, this.controller.rowsPerPage, this.adIcon, true, this.controller.fontSize, this.controller.boldText, this.showAd);
      this.loadedContent = this.body;
      if (this.loadedContent == null) {
        return false;
      } else {
        this.viewer.loadContent(this.loadedContent, 0);
        return true;
      }


    } catch (Exception e) {
      return true;
    }
  }

  final void clearBackground() {
    this.drawItem(true);
  }

  final void paintContent() {
    this.drawItem(false);
  }

  /**
   * Clips to and clears the form, then draws the header strip from the skin image, repeated at x
   * 176 on screens wider than 176. When selected is false, a black rectangle the size of the strip
   * covers it. While blinkOn is set, the header lines show the date and time instead of the sender
   * and topic. The sender line uses reply-to when it is set.
   */
  final void drawItem(boolean selected) {
    try {
      this.controller.graphics.setClip(super.x, super.y, super.width, super.height);
      this.controller.fillWhite(super.x, super.y, super.width, super.height);
      Command2 header;
      (header = new Command2(this.controller, MailScreen.getSkinImage(), 0, MailScreen.getTitleBar().frameY, super.width, this.headerHeight)).draw(0, 0, 0);
      if (super.width > 176) {
        header.draw(176, 0, 0);
      }

      if (!selected) {
        MailScreen.fillBlackRect(this.controller, super.x, super.y, header.frameW, header.frameH);
      }

      this.controller.textRenderer.setColor(16777215);
      String topLine = "";
      String bottomLine = "";
      if (this.replyTo == null || this.replyTo.equals("")) {
        topLine = new StringBuffer().append("От: ").append(this.fromName).toString();
      } else {
        topLine = new StringBuffer().append("Reply: ").append(this.replyTo).toString();
      }

      bottomLine = new StringBuffer().append(MailScreen.getStrings()[39]).append(" ").append(this.topic).toString();
      if (this.controller.blinkOn) {
        topLine = new StringBuffer().append(MailScreen.getStrings()[213]).append(this.date).toString();
        bottomLine = new StringBuffer().append(MailScreen.getStrings()[214]).append(this.time).toString();
      }

      this.controller.textRenderer.drawText(this.controller.graphics, topLine, 3, 1, FontStyle.ALIGN_LEFT);
      this.controller.textRenderer.drawText(this.controller.graphics, bottomLine, 3, 12, FontStyle.ALIGN_LEFT);
      this.controller.textRenderer.setShadow(false);
      this.controller.graphics.setColor(0);
      this.viewer.drawPage(this.viewer.pageIndex);
      // The up arrow shows once any page has been loaded, and the down arrow shows while more
      // content remains.
      this.controller.drawArrows(super.x + super.width - 9, super.y + 30, super.y + super.height - 9, 9, 9, this.viewer.getLoadedPages() > 0, this.viewer.hasMoreContent());
      MailScreen.setSoftKeys(this.controller, 25, 2);
    } catch (Exception e) {
      ;
    }

  }

  /**
   * Page up and page down move the link selection. When the renderer returns true, the key is
   * rewritten to up or down so the scroll branches below also run; otherwise the view is only
   * redrawn.
   */
  public final void onKey(int key) {
    if (key == MailScreen.pageUpKey()) {
      if (this.viewer.selectPreviousLink()) {
        key = MailScreen.upKey();
      } else {
        this.drawItem(true);
        this.controller.refresh();
      }
    }

    if (key == MailScreen.pageDownKey()) {
      if (this.viewer.selectNextLink()) {
        key = MailScreen.downKey();
      } else {
        this.drawItem(true);
        this.controller.refresh();
      }
    }

    if (key == MailScreen.fireKey()) {
      this.viewer.openSelectedLink();
    }

    if (key == MailScreen.upKey()) {
      this.viewer.scrollUp();
      this.controller.drawArrows(super.x + super.width - 9, super.y + 30, super.y + super.height - 9, 9, 9, this.viewer.getLoadedPages() > 0, this.viewer.hasMoreContent());
      this.controller.refresh();
    }

    if (key == MailScreen.downKey()) {
      this.viewer.scrollDown();
      this.controller.drawArrows(super.x + super.width - 9, super.y + 30, super.y + super.height - 9, 9, 9, this.viewer.getLoadedPages() > 0, this.viewer.hasMoreContent());
      this.controller.refresh();
    }

    // Back also releases the body and ad icon, so setMessage must run before the next view. The
    // left soft key keeps them for the action menu. Both paths drop the renderer and pause 200 ms
    // after System.gc.
    if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
      this.controller.blinking = false;
      this.releaseResources();
      this.removeUnread();
      this.loadedContent = null;
      this.viewer = null;
      System.gc();
      StorageUtil.sleep(200L);
      this.controller.inboxRow.activate();
    }

    if (key == MailScreen.leftSoftKey()) {
      this.controller.blinking = false;
      this.removeUnread();
      this.loadedContent = null;
      this.viewer = null;
      System.gc();
      StorageUtil.sleep(200L);
      this.controller.actionMenu.activate();
    }

  }

  /**
   * In mode above 2, sends a delete request with id 0 and then checks the mode again: if it is
   * still above 2, loading stops and the root screen opens. Otherwise the attachment URL is built
   * from the stored credentials and the attachment's first field and handed to platformRequest.
   * index must be below attachmentCount.
   */
  public final void openAttachment(int index) {
    try {
      int status = 0;
      if (MailScreen.getMidlet(this.controller).mode > 2) {
        status = 2;
      }

      if (status > 0) {
        RequestTask request = null;

        try {
          request = RequestTask.createDelete(MailScreen.getMidlet(this.controller), new StringBuffer().append("http://mailhost.example/server/?action=delete&login=").append(StorageUtil.escapeForm(MailScreen.getCredentials()[1])).append("&psw=").append(StorageUtil.escapeForm(MailScreen.getCredentials()[2])).toString(), "0");
        } catch (Exception e) {
          ;
        }

        if (MailScreen.handleRequest(this.controller, request)) {
          return;
        }

        if (MailScreen.getMidlet(this.controller).mode > 2) {
          status = 2;
        } else {
          status = 0;
        }
      }

      if (status == 2) {
        MailScreen.stopLoading(this.controller);
        this.controller.rootRow.activate();
        return;
      }

      String[] parts = MailScreen.splitFields(this.attachments[index]);
      String url = new StringBuffer().append("http://mailhost.example/?action_free=give_image/").append(MailScreen.getCredentials()[1]).append("/").append(MailScreen.getCredentials()[2]).append("/").append(parts[0]).toString();
      MailScreen.getMidlet(this.controller).platformRequest(url);
    } catch (ConnectionNotFoundException e) {
      ;
    }
  }

  // Leaving for the list: drops the message bytes; setMessage supplies them again.
  private void releaseResources() {
    this.body = null;
    this.adIcon = null;
  }

  // Drops the current message id from the stored space-separated list of unread ids.
  private void removeUnread() {
    // Reads the stored ids one space-terminated token at a time, as this method writes them: "4 7
    // 9 " with currentId 7 becomes "4 9 ". A parse or storage error before the save leaves the
    // store unchanged. The counters are refreshed after saving.
    try {
      String stored = "";
      byte[] data;
      if ((data = StorageUtil.loadStore("wmail_new1")) != null) {
        stored = new String(data);
      }

      String remaining = "";
      int space = 0;

      while (space > -1) {
        if ((space = stored.indexOf(32)) == -1) {
          break;
        }
        int id;
        if ((id = Integer.parseInt(stored.substring(0, space))) != this.currentId) {
          remaining = new StringBuffer().append(remaining).append(id).append(" ").toString();
        }

        if (stored.length() <= space + 1) {
          break;
        }

        stored = stored.substring(space + 1);
      }

      StorageUtil.saveStore("wmail_new1", remaining.getBytes());
      this.controller.refreshCounts();
    } catch (Exception e) {
      ;
    }

  }
}
