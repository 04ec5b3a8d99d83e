package src;

import java.util.Vector;

final class MailListForm extends ItemListMenu {

  private String markedIds;
  private String deletedIds;
  private final MailScreen controller;

  MailListForm(MailScreen controller, int x, int y, int width, int height) {
    super(controller, x, y, width, height);
    this.controller = controller;
    super.rowHeight = 31;
    super.iconX = 3;
    super.iconY = 2;
    super.textX = 22;
    super.line1Y = -1;
    super.line2Y = 12;
  }

  final boolean isLocked() {
    try {
      this.controller.newMessageCount = 0;
      this.items = null;
      this.controller.mainMenu.clearItems();
      if (this.controller.soundOn) {
        this.markedIds = "";
        MailScreen.getSpinner(this.controller).show(10);
        RequestTask request = RequestTask.createFetchList(MailScreen.getMidlet(this.controller), MailScreen.getServerUrl());
        if (MailScreen.handleError(this.controller, request)) {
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
          if (response.length < 15) {
            head = new String(response);
          } else {
            head = new String(response, 0, 14);
          }

          if (head.startsWith("error auth!")) {
            this.controller.showAlert(MailScreen.getStrings()[100], MailScreen.getStrings()[101], "", 4);
          }

          XmlReader reader = new XmlReader(response);
          this.items = new Vector();
          XmlReader element;

          while ((element = reader.nextElement()) != null) {
            if (element.getName().equals("ver")) {
              this.controller.currentVersion = element.getValue();
            } else {
              MailItem item = new MailItem(this.controller, null);
              boolean hidden = false;
              XmlReader field;

              while ((field = element.nextElement()) != null) {
                String name = field.getName();
                if (name.equals("id")) {
                  item.id = field.getAttribute();
                } else if (name.equals("fromname")) {
                  item.fromName = field.getValue();
                } else if (name.equals("from")) {
                  item.from = field.getValue();
                  if (this.controller.hideRobots && item.from.startsWith("robot@mailhost")) {
                    hidden = true;
                    this.markedIds = new StringBuffer().append(this.markedIds).append(item.id).append("-").toString();
                    break;
                  }
                } else if (name.equals("topic")) {
                  item.topic = field.getValue();
                } else if (name.equals("size")) {
                  item.size = field.getValue();
                }
              }

              if (!hidden) {
                item.body = null;
                this.items.addElement(item);
              }
            }
          }

          if (this.controller.hideRobots && !this.markedIds.equals("")) {
            Vector records = new Vector();
            this.controller.newMessageCount = 0;
            if (this.markedIds.length() > 1) {
              this.markedIds = this.markedIds.substring(0, this.markedIds.length() - 1);
            }

            if (!loadRecords(records)) {
              return false;
            }
          }
        } else if (status == 2) {
          this.controller.mainMenu.activate();
        } else if (status == 3) {
          this.controller.openSettingsMenu();
        }
      } else {
        if (!loadRecords(this.items)) {
          return false;
        }

        this.controller.reloadList();
      }

      this.controller.showList();
      return true;
    } catch (Exception e) {
      return true;
    }
  }

  private boolean loadRecords(Vector records) {
    boolean shown = false;
    MailScreen.getSpinner(this.controller).show(10);
    RequestTask request = null;
    String receivedIds = "";

    byte[] response;
    try {
      if (this.controller.soundOn) {
        request = RequestTask.createFetchById(MailScreen.getMidlet(this.controller), MailScreen.getServerUrl(), this.markedIds);
      } else {
        request = RequestTask.createMailFetch(MailScreen.getMidlet(this.controller), MailScreen.getServerUrl());
      }
    } catch (Exception e) {
      ;
    }

    if (MailScreen.handleError(this.controller, request)) {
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

        XmlReader reader = new XmlReader(response);
        Vector loaded = new Vector();

        try {
          MailScreen.setAdText(this.controller, "");
          MailScreen.setAdUrl(this.controller, "");
          MailScreen.setAdIcon(this.controller, (byte[]) null);
          XmlReader element;

          while ((element = reader.nextElement()) != null) {
            if (element.getName().equals("ver")) {
              this.controller.currentVersion = element.getValue();
            } else if (element.getName().equals("adtext")) {
              MailScreen.setAdText(this.controller, element.getValue());
            } else if (element.getName().equals("adurl")) {
              MailScreen.setAdUrl(this.controller, element.getValue());
            } else if (element.getName().equals("adicon")) {
              MailScreen.setAdIcon(this.controller, element.getBytes());
            } else {
              MailItem item = new MailItem(this.controller, null);
              if (element.getName().equals("record")) {
                try {
                  XmlReader field;

                  while ((field = element.nextElement()) != null) {
                    String name = field.getName();
                    if (name.equals("id")) {
                      item.id = field.getAttribute();
                      receivedIds = new StringBuffer().append(receivedIds).append(item.id).append("-").toString();
                    } else if (name.equals("fromname")) {
                      item.fromName = field.getValue();
                    } else if (name.equals("from")) {
                      item.from = field.getValue();
                    } else if (name.equals("reply-to")) {
                      item.replyTo = field.getValue();
                    } else if (name.equals("topic")) {
                      item.topic = field.getValue();
                    } else if (name.equals("msg")) {
                      item.body = field.getBytes();
                    } else if (name.equals("date")) {
                      item.date = field.getValue();
                    } else if (name.equals("time")) {
                      item.time = field.getValue();
                    } else if (name.equals("attach")) {
                      item.attachments[item.attachmentCount] = field.getValue();
                      ++item.attachmentCount;
                    } else if (name.equals("adtext")) {
                      item.adText = field.getValue();
                    } else if (name.equals("adurl")) {
                      item.adUrl = field.getValue();
                    } else if (name.equals("adicon")) {
                      item.adIcon = field.getBytes();
                    } else if (name.equals("smsnum")) {
                      item.smsNumber = field.getValue();
                    } else if (name.equals("smstext")) {
                      item.smsText = field.getValue();
                    } else if (name.equals("smscost")) {
                      item.smsCost = field.getValue();
                    }
                  }

                  loaded.addElement(item);
                } catch (Exception e) {
                  ;
                }
              }
            }
          }

          this.controller.newMessageCount = loaded.size();
          shown = MailScreen.showRecords(this.controller, loaded, 0);
          this.controller.messageView.cursor = 0;
        } catch (Exception e) {
          ;
        }

        if (shown && loaded.size() > 0) {
          if (receivedIds.length() > 1) {
            receivedIds = receivedIds.substring(0, receivedIds.length() - 1);
          }

          RequestTask confirmRequest = RequestTask.createSetSubs(MailScreen.getMidlet(this.controller), MailScreen.getServerUrl(), this.controller.vibrateOn, receivedIds);
          if (MailScreen.handleError(this.controller, confirmRequest)) {
            return false;
          }
        }
      } else if (status == 2) {
        this.controller.mainMenu.activate();
      } else if (status == 3) {
        this.controller.openSettingsMenu();
      }

      return true;
    }
  }

  final void drawEmpty() {
    ((AppCanvas) this.controller).fontRenderer.setColor(0);
    ((AppCanvas) this.controller).fontRenderer.setBold(false);
    ((AppCanvas) this.controller).fontRenderer.setFontSize(0);
    ((AppCanvas) this.controller).fontRenderer.drawText(((AppCanvas) this.controller).g3D, MailScreen.getStrings()[98], this.x + this.width / 2, this.y + this.height / 2 - ((AppCanvas) this.controller).fontRenderer.getLineHeight() - ((AppCanvas) this.controller).fontRenderer.getLineHeight(), 0);
    if (this.controller.soundOn) {
      ((AppCanvas) this.controller).fontRenderer.drawText(((AppCanvas) this.controller).g3D, MailScreen.getStrings()[137], this.x + this.width / 2, this.y + this.height / 2 - ((AppCanvas) this.controller).fontRenderer.getLineHeight(), 0);
      if (this.controller.newMessageCount > 0) {
        ((AppCanvas) this.controller).fontRenderer.drawText(((AppCanvas) this.controller).g3D, new StringBuffer().append(MailScreen.getStrings()[138]).append(" (").append(this.controller.newMessageCount).append(")").toString(), this.x + this.width / 2, this.y + this.height / 2, 0);
        ((AppCanvas) this.controller).fontRenderer.drawText(((AppCanvas) this.controller).g3D, MailScreen.getStrings()[139], this.x + this.width / 2, this.y + this.height / 2 + ((AppCanvas) this.controller).fontRenderer.getLineHeight(), 0);
      }
    } else {
      ((AppCanvas) this.controller).fontRenderer.drawText(((AppCanvas) this.controller).g3D, MailScreen.getStrings()[99], this.x + this.width / 2, this.y + this.height / 2, 0);
    }

  }

  public final void activate() {
    this.controller.loadingFlag = false;
    this.controller.updateFlag = false;
    if (this.controller.soundOn) {
      super.activate();
      ((AppCanvas) this.controller).busy = true;
      super.focused = true;
      if (this.isReady() && this.items != null && this.items.size() == 0) {
        if (this.controller.newMessageCount > 0) {
          MailScreen.setCommands(this.controller, 0, 2);
        } else {
          MailScreen.setCommands(this.controller, -1, 2);
        }
      } else {
        MailScreen.setCommands(this.controller, 0, 2);
      }


    } else {
      this.controller.pageIndex = 0;
      this.items = null;
      this.controller.listPosition = 0;
      this.controller.needsRefresh = false;
      if (MailScreen.getMidlet(this.controller).mode < 3) {
        this.controller.inboxMenu.activate();
      }
    }

  }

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
        request = RequestTask.createDelete(MailScreen.getMidlet(this.controller), new StringBuffer().append(MailScreen.getServerUrl()).append("?action=delete&login=").append(MailScreen.getCredentials()[1]).append("&psw=").append(MailScreen.getCredentials()[2]).toString(), this.deletedIds);
      } catch (Exception e) {
        ;
      }

      if (MailScreen.handleError(this.controller, request)) {
        return true;
      }
    }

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

    if (this.markedIds.equals("") && this.deletedIds.equals("")) {
      return false;
    } else {
      loadRecords(this.items);
      this.items = null;
      this.controller.listPosition = 0;
      this.controller.needsRefresh = false;
      this.controller.reloadList();
      if (MailScreen.getMidlet(this.controller).mode < 3) {
        this.controller.inboxMenu.activate();
      }

      return true;
    }
  }

  public final void onKey(int key) {
    try {
      super.onKey(key);
      if (this.controller.soundOn) {
        if (key == MailScreen.getSelectKey() && this.items.size() > 0) {
          if (this.getType().equals("R")) {
            this.setType("D");
          } else if (this.getType().equals("D")) {
            this.setType("");
          } else {
            this.setType("R");
          }

          super.clearBackground();
          ((AppCanvas) this.controller).refresh();
        }

        if (key == MailScreen.getBackKey() && this.items.size() > 0) {
          ((AppCanvas) this.controller).busy = false;
          if (!this.deleteMarked()) {
            this.controller.notifyView.activate();
          }
        }

        if (key == MailScreen.getBackKey() && this.items.size() == 0) {
          ((AppCanvas) this.controller).busy = false;
          this.items = null;
          this.controller.reloadList();
          this.controller.inboxMenu.activate();
        }

        if (key == MailScreen.getMenuKey() || key == MailScreen.getHomeKey()) {
          ((AppCanvas) this.controller).busy = false;
          this.items = null;
          this.controller.reloadList();
          this.controller.mainMenu.activate();
        }
      }
    } catch (Exception e) {
      ;
    }

  }

  private String getType() {
    return ((MailItem) this.items.elementAt(super.cursor)).mark;
  }

  private void setType(String mark) {
    MailItem item;
    (item = (MailItem) this.items.elementAt(super.cursor)).mark = mark;
    this.items.setElementAt(item, super.cursor);
  }
}
