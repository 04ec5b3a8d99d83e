/*
 * Shows the messages waiting on the mail server and fetches them. loadItems takes one of two
 * paths, chosen by controller.previewHeaders. With it, a header list is requested and parsed into
 * MailItem rows, and messages from one sender can be set aside by id and fetched in full straight
 * away. Without it, loadRecords downloads and stores every message at once. In the header view the
 * fire key cycles a mark on the current row, and the left soft key runs deleteMarked: rows marked
 * D are deleted on the server, then rows marked R are downloaded. markedIds carries the
 * dash-joined id list into loadRecords, so it must be filled before that call.
 */
package src;

import java.util.Vector;

final class MailListForm extends ItemListMenu {

  /**
   * Dash-separated ids that loadRecords requests in header mode, such as 12-15-20. It is built by
   * loadItems for filtered senders or by deleteMarked for rows marked R, and is trimmed of its
   * last dash before use.
   */
  private String markedIds;
  /**
   * Dash-separated ids of rows marked D, rebuilt on each deleteMarked call and sent as is with the
   * delete request, trailing dash included.
   */
  private String deletedIds;
  private final MailScreen controller;

  MailListForm(MailScreen controller, int x, int y, int width, int height) {
    super(controller, x, y, width, height);
    this.controller = controller;
    // Row layout in pixels for ItemListMenu: 31 px rows, the icon at (3,2), and two text lines
    // starting at x 22 with y offsets -1 and 12.
    super.rowHeight = 31;
    super.iconX = 3;
    super.iconY = 2;
    super.textX = 22;
    super.line1Y = -1;
    super.line2Y = 12;
  }

  /**
   * Returns false when control has moved to another screen: handleRequest took over, the midlet
   * mode rose above 2, or loadRecords returned false. Returns true otherwise, even when an
   * exception is thrown. pendingCount and items are cleared and rootRow is repainted first, so the
   * empty state shows while the request runs.
   */
  final boolean loadItems() {
    try {
      this.controller.pendingCount = 0;
      this.items = null;
      this.controller.rootRow.paintContent();
      if (this.controller.previewHeaders) {
        // Reset before parsing so that ids filtered on an earlier load are not fetched again.
        this.markedIds = "";
        MailScreen.getProgress(this.controller).start(10);
        RequestTask request = RequestTask.createFetchList(MailScreen.getMidlet(this.controller), MailScreen.getServerUrl());
        // A true result from handleRequest ends the load with false, and nothing is parsed.
        if (MailScreen.handleRequest(this.controller, request)) {
          return false;
        }
        byte[] response = request.getResponse();
        // 0 = parse the response, 2 = back to the main menu, 3 = no response
        int status = 0;
        MailScreen.stopLoading(this.controller);
        if (response == null) {
          status = 3;
        } else if (MailScreen.getMidlet(this.controller).mode > 2) {
          status = 2;
        }
        if (status == 0 && response != null) {
          String head;
          // Only the first 14 bytes are tested for the auth error marker, and shorter responses
          // are tested whole. The alert is shown, but parsing still continues.
          if (response.length < 15) {
            head = new String(response);
          } else {
            head = new String(response, 0, 14);
          }

          if (head.startsWith("error auth!")) {
            this.controller.showAlert(MailScreen.getStrings()[100], MailScreen.getStrings()[101], "", 4);
          }

          // Each top-level element is one message, except ver, which only updates the controller's
          // version string.
          TextTokenizer reader = new TextTokenizer(response);
          this.items = new Vector();
          TextTokenizer element;

          while ((element = reader.nextElement()) != null) {
            if (element.getTagName().equals("ver")) {
              this.controller.currentVersion = element.getText();
            } else {
              MailItem item = new MailItem(this.controller, null);
              boolean hidden = false;
              TextTokenizer field;

              while ((field = element.nextElement()) != null) {
                String name = field.getTagName();
                if (name.equals("id")) {
                  item.id = field.getIntValue();
                } else if (name.equals("fromname")) {
                  item.fromName = field.getText();
                } else if (name.equals("from")) {
                  item.from = field.getText();
                  // With filterRobots set, messages from this sender are left out of the list and
                  // their id is appended to markedIds; ids 7 and 9 give 7-9-. The break skips the
                  // remaining fields, so the recorded id is right only when id precedes from
                  // inside the element.
                  if (this.controller.filterRobots && item.from.startsWith("robot@mailsvc")) {
                    hidden = true;
                    this.markedIds = new StringBuffer().append(this.markedIds).append(item.id).append("-").toString();
                    break;
                  }
                } else if (name.equals("topic")) {
                  item.topic = field.getText();
                } else if (name.equals("size")) {
                  item.size = field.getText();
                }
              }

              if (!hidden) {
                // Header rows hold no body bytes.
                item.msgBytes = null;
                this.items.addElement(item);
              }
            }
          }

          // Filtered messages are fetched in full right away. The trailing dash is trimmed (7-9-
          // becomes 7-9), and loadRecords requests exactly those ids.
          if (this.controller.filterRobots && !this.markedIds.equals("")) {
            Vector records = new Vector();
            this.controller.pendingCount = 0;
            if (this.markedIds.length() > 1) {
              this.markedIds = this.markedIds.substring(0, this.markedIds.length() - 1);
            }

            if (!loadRecords(records)) {
              return false;
            }
          }
        } else if (status == 2) {
          this.controller.rootRow.activate();
          return false;
        } else if (status == 3) {
          this.controller.showConnectionInfo();
        }
      } else {
        // Without header preview, every message is downloaded and stored in one step, and the
        // counters are refreshed afterwards.
        if (!loadRecords(this.items)) {
          return false;
        }

        this.controller.refreshCounts();
      }

      // Reached after either path finishes, including the no-response case, which only shows
      // connection info.
      this.controller.openJadDownload();
      return true;
    } catch (Exception e) {
      return true;
    }
  }

  /**
   * Fetches full messages and stores them: the ids in markedIds in header mode, otherwise all
   * mail. The controller's ad text, URL and icon are cleared first and then set from any top-level
   * ad elements, so ad data from an earlier fetch is not kept. Returns false only when
   * handleRequest takes over one of the two requests or the mode is above 2; otherwise returns
   * true.
   */
  private boolean loadRecords(Vector records) {
    boolean stored = false;
    MailScreen.getProgress(this.controller).start(10);
    RequestTask request = null;
    // Dash-joined ids of every parsed record. After storing, they are reported to the server as
    // read.
    String receivedIds = "";

    byte[] response;
    try {
      if (this.controller.previewHeaders) {
        request = RequestTask.createFetchById(MailScreen.getMidlet(this.controller), MailScreen.getServerUrl(), this.markedIds);
      } else {
        request = RequestTask.createMailFetch(MailScreen.getMidlet(this.controller), MailScreen.getServerUrl());
      }
    } catch (Exception e) {
      ;
    }

    if (MailScreen.handleRequest(this.controller, request)) {
      return false;
    } else {
      response = request.getResponse();
      // 0 = parse the response, 2 = back to the main menu, 3 = no response
      int status = 0;
      MailScreen.stopLoading(this.controller);
      if (response == null) {
        status = 3;
      } else if (MailScreen.getMidlet(this.controller).mode > 2) {
        status = 2;
      }

      if (status == 0 && response != null) {
        String head;
        if (response.length < 15) {
          head = new String(response);
        } else {
          head = new String(response, 0, 14);
        }

        if (head.startsWith("error auth!")) {
          this.controller.showAlert(MailScreen.getStrings()[100], MailScreen.getStrings()[101], "", 4);
        }

        TextTokenizer reader = new TextTokenizer(response);
        Vector loaded = new Vector();

        try {
          MailScreen.setAdText(this.controller, "");
          MailScreen.setAdUrl(this.controller, "");
          MailScreen.setAdIcon(this.controller, (byte[]) null);
          TextTokenizer element;

          while ((element = reader.nextElement()) != null) {
            if (element.getTagName().equals("ver")) {
              this.controller.currentVersion = element.getText();
            } else if (element.getTagName().equals("adtext")) {
              MailScreen.setAdText(this.controller, element.getText());
            } else if (element.getTagName().equals("adurl")) {
              MailScreen.setAdUrl(this.controller, element.getText());
            } else if (element.getTagName().equals("adicon")) {
              MailScreen.setAdIcon(this.controller, element.getBytes());
            } else {
              MailItem item = new MailItem(this.controller, null);
              // Only elements named record become messages, and other tags are ignored. A record
              // whose field parsing throws is dropped without stopping the other records.
              if (element.getTagName().equals("record")) {
                try {
                  TextTokenizer field;

                  while ((field = element.nextElement()) != null) {
                    String name = field.getTagName();
                    if (name.equals("id")) {
                      item.id = field.getIntValue();
                      receivedIds = new StringBuffer().append(receivedIds).append(item.id).append("-").toString();
                    } else if (name.equals("fromname")) {
                      item.fromName = field.getText();
                    } else if (name.equals("from")) {
                      item.from = field.getText();
                    } else if (name.equals("reply-to")) {
                      item.replyTo = field.getText();
                    } else if (name.equals("topic")) {
                      item.topic = field.getText();
                    } else if (name.equals("msg")) {
                      item.msgBytes = field.getBytes();
                    } else if (name.equals("date")) {
                      item.date = field.getText();
                    } else if (name.equals("time")) {
                      item.time = field.getText();
                    } else if (name.equals("attach")) {
                      // Each attach field fills the next slot of the item's attachments array and
                      // advances attachCount.
                      item.attachments[item.attachCount] = field.getText();
                      ++item.attachCount;
                    } else if (name.equals("adtext")) {
                      item.adText = field.getText();
                    } else if (name.equals("adurl")) {
                      item.adUrl = field.getText();
                    } else if (name.equals("adicon")) {
                      item.iconBytes = field.getBytes();
                    } else if (name.equals("smsnum")) {
                      item.smsNum = field.getText();
                    } else if (name.equals("smstext")) {
                      item.smsText = field.getText();
                    } else if (name.equals("smscost")) {
                      item.smsCost = field.getText();
                    }
                  }

                  loaded.addElement(item);
                } catch (Exception e) {
                  ;
                }
              }
            }
          }

          // pendingCount becomes the number of records received. storeItems writes them starting
          // at index 0, and its result decides whether the set-read request is sent. The inbox
          // cursor returns to the top.
          this.controller.pendingCount = loaded.size();
          stored = MailScreen.storeItems(this.controller, loaded, 0);
          this.controller.inboxList.cursor = 0;
        } catch (Exception e) {
          ;
        }

        // The set-read request goes out only when storing succeeded and at least one record
        // arrived. It carries the trimmed ids (3-4-5- becomes 3-4-5) together with the
        // deleteAfterDownload setting.
        if (stored && loaded.size() > 0) {
          if (receivedIds.length() > 1) {
            receivedIds = receivedIds.substring(0, receivedIds.length() - 1);
          }

          RequestTask confirmRequest = RequestTask.createSetRead(MailScreen.getMidlet(this.controller), MailScreen.getServerUrl(), this.controller.deleteAfterDownload, receivedIds);
          if (MailScreen.handleRequest(this.controller, confirmRequest)) {
            return false;
          }
        }
      } else if (status == 2) {
        this.controller.rootRow.activate();
        return false;
      } else if (status == 3) {
        this.controller.showConnectionInfo();
      }

      return true;
    }
  }

  /**
   * Paints the empty-list text centered in the form. The first line sits two glyph heights above
   * the center. In header mode a second line follows one glyph height above the center, and when
   * pendingCount is positive there are two more lines, such as the label with (3) at the center
   * and one below it. Otherwise a single line is drawn at the center.
   */
  final void drawEmpty() {
    this.controller.textRenderer.setColor(0);
    this.controller.textRenderer.setShadow(false);
    this.controller.textRenderer.setFontType(0);
    this.controller.textRenderer.drawText(this.controller.graphics, MailScreen.getStrings()[98], this.x + this.width / 2, this.y + this.height / 2 - this.controller.textRenderer.glyphHeight() - this.controller.textRenderer.glyphHeight(), FontStyle.ALIGN_CENTER);
    if (this.controller.previewHeaders) {
      this.controller.textRenderer.drawText(this.controller.graphics, MailScreen.getStrings()[137], this.x + this.width / 2, this.y + this.height / 2 - this.controller.textRenderer.glyphHeight(), FontStyle.ALIGN_CENTER);
      if (this.controller.pendingCount > 0) {
        this.controller.textRenderer.drawText(this.controller.graphics, new StringBuffer().append(MailScreen.getStrings()[138]).append(" (").append(this.controller.pendingCount).append(")").toString(), this.x + this.width / 2, this.y + this.height / 2, FontStyle.ALIGN_CENTER);
        this.controller.textRenderer.drawText(this.controller.graphics, MailScreen.getStrings()[139], this.x + this.width / 2, this.y + this.height / 2 + this.controller.textRenderer.glyphHeight(), FontStyle.ALIGN_CENTER);
      }
    } else {
      this.controller.textRenderer.drawText(this.controller.graphics, MailScreen.getStrings()[99], this.x + this.width / 2, this.y + this.height / 2, FontStyle.ALIGN_CENTER);
    }

  }

  /**
   * In header mode the list shows with blinking on, and -1 is passed for the left soft key only
   * when a loaded list is empty and nothing is pending. Without header mode the form is never
   * shown: it clears the list and paging state and moves straight to inboxRow while the mode is
   * below 3.
   */
  public final void activate() {
    this.controller.pageLoading = false;
    this.controller.updateFlag = false;
    if (this.controller.previewHeaders) {
      super.activate();
      this.controller.blinking = true;
      super.showAltText = true;
      if (this.isReady() && this.items != null && this.items.size() == 0) {
        if (this.controller.pendingCount > 0) {
          MailScreen.setSoftKeys(this.controller, 0, 2);
        } else {
          MailScreen.setSoftKeys(this.controller, -1, 2);
        }
      } else {
        MailScreen.setSoftKeys(this.controller, 0, 2);
      }


    } else {
      this.controller.pageIndex = 0;
      this.items = null;
      this.controller.listPosition = 0;
      this.controller.mailingList = false;
      if (MailScreen.getMidlet(this.controller).mode < 3) {
        this.controller.inboxRow.activate();
      }
    }

  }

  /**
   * Deletes rows marked D once the user confirms, then downloads rows marked R through
   * loadRecords. If the user declines, the deletion is skipped but R rows are still fetched.
   * Returns true when a request moved control elsewhere or some mark was handled. Returns false
   * when no row is marked, so onKey falls back to serverMailMenu.
   */
  private boolean deleteMarked() {
    this.deletedIds = "";

    for (int n = 0; n < this.items.size(); ++n) {
      MailItem item = (MailItem) this.items.elementAt(n);
      if (item.mark.equals("D")) {
        this.deletedIds = new StringBuffer().append(this.deletedIds).append(item.id).append("-").toString();
      }
    }

    if (!this.deletedIds.equals("") && this.controller.confirm(MailScreen.getStrings()[86], this, 1)) {
      RequestTask request = null;

      try {
        request = RequestTask.createDelete(MailScreen.getMidlet(this.controller), new StringBuffer().append(MailScreen.getServerUrl()).append("?action=delete&login=").append(StorageUtil.escapeForm(MailScreen.getCredentials()[1])).append("&psw=").append(StorageUtil.escapeForm(MailScreen.getCredentials()[2])).toString(), this.deletedIds);
      } catch (Exception e) {
        ;
      }

      if (MailScreen.handleRequest(this.controller, request)) {
        return true;
      }
    }

    // Rebuilt here because loadRecords reads markedIds, not its argument, to pick the ids to
    // fetch.
    this.markedIds = "";

    for (int n = 0; n < this.items.size(); ++n) {
      MailItem item = (MailItem) this.items.elementAt(n);
      if (item.mark.equals("R")) {
        this.markedIds = new StringBuffer().append(this.markedIds).append(item.id).append("-").toString();
      }
    }

    if (this.markedIds.length() > 1) {
      this.markedIds = this.markedIds.substring(0, this.markedIds.length() - 1);
    }

    // With only D rows marked, loadRecords still runs, with an empty id list.
    if (this.markedIds.equals("") && this.deletedIds.equals("")) {
      return false;
    } else {
      loadRecords(this.items);
      // The list is dropped so that it is loaded again the next time the form opens.
      this.items = null;
      this.controller.listPosition = 0;
      this.controller.mailingList = false;
      this.controller.refreshCounts();
      if (MailScreen.getMidlet(this.controller).mode < 3) {
        this.controller.inboxRow.activate();
      }

      return true;
    }
  }

  /**
   * The superclass handles cursor movement first. Every branch below applies only in header mode,
   * and any exception is swallowed.
   */
  public final void onKey(int key) {
    try {
      super.onKey(key);
      if (this.controller.previewHeaders) {
        if (key == MailScreen.fireKey() && this.items.size() > 0) {
          // Fire cycles the mark from none to R, from R to D, and from D back to none, then
          // redraws the row.
          if (this.getMark().equals("R")) {
            this.setMark("D");
          } else if (this.getMark().equals("D")) {
            this.setMark("");
          } else {
            this.setMark("R");
          }

          super.clearBackground();
          this.controller.refresh();
        }

        // The left soft key with rows present processes the marks; when nothing was marked it
        // opens the server mail menu.
        if (key == MailScreen.leftSoftKey() && this.items.size() > 0) {
          this.controller.blinking = false;
          if (!this.deleteMarked()) {
            this.controller.serverMailMenu.activate();
          }
        }

        // The left soft key on an empty list returns to the inbox with fresh counts.
        if (key == MailScreen.leftSoftKey() && this.items.size() == 0) {
          this.controller.blinking = false;
          this.items = null;
          this.controller.refreshCounts();
          this.controller.inboxRow.activate();
        }

        // Back and the right soft key drop the list and return to the root screen.
        if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
          this.controller.blinking = false;
          this.items = null;
          this.controller.refreshCounts();
          this.controller.rootRow.activate();
        }
      }
    } catch (Exception e) {
      ;
    }

  }

  /**
   * Mark of the row under the cursor, where an empty string means unmarked.
   */
  private String getMark() {
    return ((MailItem) this.items.elementAt(super.cursor)).mark;
  }

  /**
   * Writes the new mark on the item and puts the item back in the same slot.
   */
  private void setMark(String mark) {
    MailItem item;
    (item = (MailItem) this.items.elementAt(super.cursor)).mark = mark;
    this.items.setElementAt(item, super.cursor);
  }
}
