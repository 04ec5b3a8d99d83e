package src;

import java.util.Vector;

/**
 * Two-level subscription picker. Mode 0 lists groups. Mode 1 lists the items of the group at
 * parentIndex: row 0 repeats the group title as a back entry, and item j is drawn on row j + 1.
 */
final class SelectionMenu extends FormItem {
    private int lastIndex;
    private Vector selectedIds;
    private String selectedKey;
    private int mode;
    private int parentIndex;
    private String selectedName;
    private Vector groups;
    private final MailScreen game;

    SelectionMenu(MailScreen midlet, int x, int y, int w, int h) {

        super(midlet, 0, 0, w, h);
        this.game = midlet;
        this.lastIndex = 1;
        this.selectedKey = "";
        this.mode = 0;
        this.parentIndex = 0;
        this.selectedName = "";
        this.leftMargin = 4;
        this.textX = 4;
        // Smaller screens get tighter icon and text insets, which also move the text column worked
        // out at paint time.
        if (AppCanvas.screenSize < AppCanvas.sizeWide) {
            this.leftMargin = 2;
            this.textX = 1;
        }
        Command2 cmds[] = {MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon4()};
        int keys[] = {116, 117, 118, 119, 95, 96, 81, 1};
        this.valueIcons = cmds;
        this.itemIds = keys;
    }

    /**
     * Paints the whole menu. Any exception is swallowed, such as groups still being null before
     * the first load, and whatever was drawn so far stays.
     */
    public final void clearBackground() {
        int gap;
        int yOffset;
        int xOffset;
        int totalItems;
        try {
            ((AppCanvas) this.game).graphics.setColor(0xFFFFFF);
            ((AppCanvas) this.game).graphics.setClip(this.x, this.y, this.width, this.height);
            ((AppCanvas) this.game).graphics.fillRect(this.x, this.y, this.width, this.height);
            MailScreen.getHeaderIcon().draw(this.x, this.y, 0);
            if (this.width > 176) {
                MailScreen.getHeaderIcon().draw(this.x + 176, this.y, 0);
            }
            ((AppCanvas) this.game).textRenderer.setColor(0xFFFFFF);
            ((AppCanvas) this.game).textRenderer.drawText(((AppCanvas) this.game).graphics, MailScreen.getStrings()[81], this.x, this.y, FontStyle.ALIGN_MIDDLE);
            // The text column starts after the icon inset, a 13 px icon slot and the text inset.
            // With the wide insets that is x + 21.
            xOffset = this.x + this.leftMargin + 13 + this.textX;
            yOffset = this.y + 15;
            gap = 30;
            // In mode 1 the count includes the title row, so a group of 4 items gives 5 rows.
            totalItems = this.groups.size();
            if (this.mode == 1) {
                MenuGroup parentGroup = (MenuGroup) this.groups.elementAt(this.parentIndex);
                Vector items = parentGroup.items;
                totalItems = items.size() + 1;
            }
            // Rows sit 30 px apart below a 15 px header. With height 200, (185 / 30) - 1 = 5 rows
            // fit before scrolling starts.
            int maxVisible = ((this.height - 15) / gap) - 1;
            // Lowering the threshold keeps up to two rows below the cursor in view. Example: with
            // 10 rows and cursor 4, the threshold 5 becomes 3, so the list shifts up by 30 px.
            if (maxVisible > 2) {
                if (this.selected < (totalItems - 2)) {
                    maxVisible -= 2;
                } else if (this.selected < (totalItems - 1)) {
                    maxVisible--;
                }
            }
            if (this.selected > maxVisible) {
                int offset = this.selected - maxVisible;
                int yShift = offset * gap;
                yOffset -= yShift;
            }
            switch (this.mode) {
                case 0:
                    // This is the down-key limit for the group list: the last group index.
                    this.lastIndex = this.groups.size() - 1;
                    for (int i = 0; i < this.groups.size(); i++) {
                        // A row is drawn only if it starts at or below the header and its full 30
                        // px slot ends inside the menu.
                        if (yOffset > (this.y + 15) - 1 && yOffset + gap < this.y + this.height) {
                            MenuGroup group = (MenuGroup) this.groups.elementAt(i);
                            if (this.selected == i) {
                                // selectedName is captured here while painting. The mode-1 title
                                // row shows it, so entering mode 1 relies on the last mode-0 paint
                                // having had the same cursor.
                                this.selectedName = group.title;
                                ((AppCanvas) this.game).graphics.setClip(this.x, yOffset, this.width, 25);
                                MailScreen.getTitleBar().drawMirrored(this.x, yOffset, 0, true);
                                // Highlight and edge images are repeated at x + 176 to cover menus
                                // wider than 176 px.
                                if (this.width > 176) {
                                    MailScreen.getTitleBar().drawMirrored(this.x + 176, yOffset, 0, true);
                                }
                                ((AppCanvas) this.game).textRenderer.setColor(0xFFFFFF);
                                ((AppCanvas) this.game).graphics.setClip(this.x, this.y, this.width, this.height);
                            } else {
                                ((AppCanvas) this.game).graphics.setColor(0xCCCCCC);
                                ((AppCanvas) this.game).graphics.fillRect(this.x, yOffset, this.width, 25);
                                ((AppCanvas) this.game).textRenderer.setColor(0);
                            }
                            if (group.selected == 1) {
                                ((AppCanvas) this.game).graphics.drawImage(MailScreen.getFolderSelImage(), this.x + this.leftMargin, yOffset + 8, 0);
                            } else {
                                ((AppCanvas) this.game).graphics.drawImage(MailScreen.getFolderImage(), this.x + this.leftMargin, yOffset + 8, 0);
                            }
                            ((AppCanvas) this.game).textRenderer.drawText(((AppCanvas) this.game).graphics, group.title, xOffset, yOffset + 7, FontStyle.ALIGN_MIDDLE);
                        }
                        yOffset += gap;
                    }
                    return;

                case 1:
                    MenuGroup parentGroup = (MenuGroup) this.groups.elementAt(this.parentIndex);
                    if (yOffset > (this.y + 15) - 1 && yOffset + gap < this.y + this.height) {
                        if (this.selected == 0) {
                            ((AppCanvas) this.game).graphics.setClip(this.x, yOffset, this.width, 25);
                            MailScreen.getTitleBar().drawMirrored(this.x, yOffset, 0, true);
                            if (this.width > 176) {
                                MailScreen.getTitleBar().drawMirrored(this.x + 176, yOffset, 0, true);
                            }
                            ((AppCanvas) this.game).textRenderer.setColor(0xFFFFFF);
                            ((AppCanvas) this.game).graphics.setClip(this.x, this.y, this.width, this.height);
                        } else {
                            ((AppCanvas) this.game).graphics.setColor(0xCCCCCC);
                            ((AppCanvas) this.game).graphics.fillRect(this.x, yOffset, this.width, 25);
                            ((AppCanvas) this.game).textRenderer.setColor(0);
                        }
                        if (parentGroup.selected == 1) {
                            ((AppCanvas) this.game).graphics.drawImage(MailScreen.getFolderSelImage(), this.x + this.leftMargin, yOffset + 8, 0);
                        } else {
                            ((AppCanvas) this.game).graphics.drawImage(MailScreen.getFolderImage(), this.x + this.leftMargin, yOffset + 8, 0);
                        }
                        ((AppCanvas) this.game).textRenderer.drawText(((AppCanvas) this.game).graphics, this.selectedName, xOffset, yOffset + 7, FontStyle.ALIGN_MIDDLE);
                    }
                    yOffset += gap;
                    Vector items = parentGroup.items;
                    // Items occupy cursor positions 1..size, so the down-key limit equals the item
                    // count.
                    this.lastIndex = items.size();
                    // The group's checkbox state is recomputed from its items on every mode-1
                    // paint: it is 1 if any item is selected.
                    parentGroup.selected = 0;
                    for (int j = 0; j < items.size(); j++) {
                        MenuItem item = (MenuItem) items.elementAt(j);
                        if (item.selected == 1) {
                            parentGroup.selected = 1;
                        }
                        if (yOffset > (this.y + 15) - 1 && yOffset + gap < this.y + this.height) {
                            if (this.selected == j + 1) {
                                ((AppCanvas) this.game).graphics.setClip(this.x, yOffset, this.width, 25);
                                MailScreen.getTitleBar().drawMirrored(this.x, yOffset, 0, true);
                                if (this.width > 176) {
                                    MailScreen.getTitleBar().drawMirrored(this.x + 176, yOffset, 0, true);
                                }
                                ((AppCanvas) this.game).textRenderer.setColor(0xFFFFFF);
                                ((AppCanvas) this.game).graphics.setClip(this.x, this.y, this.width, this.height);
                            } else {
                                ((AppCanvas) this.game).graphics.setColor(0xCCCCCC);
                                ((AppCanvas) this.game).graphics.fillRect(this.x, yOffset, this.width, 25);
                                ((AppCanvas) this.game).textRenderer.setColor(0);
                            }
                            int flag = item.selected;
                            if (flag == 0) {
                                MailScreen.getRadioOff().draw(this.x + this.leftMargin + 4, yOffset + 8, 0);
                            } else {
                                MailScreen.getRadioOn().draw(this.x + this.leftMargin + 4, yOffset + 8, 0);
                            }
                            ((AppCanvas) this.game).textRenderer.drawText(((AppCanvas) this.game).graphics, item.name, xOffset + 4, yOffset + 7, FontStyle.ALIGN_MIDDLE);
                        }
                        yOffset += gap;
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception paintException) {
        }
    }

    /**
     * Out-of-range indices read as 0, so a linked toggle naming an absent group or item treats it
     * as unselected.
     */
    private int getSelectedFlag(int groupIdx, int itemIdx) {
        try {
            MenuGroup group = (MenuGroup) this.groups.elementAt(groupIdx);
            MenuItem MenuItem = (MenuItem) group.items.elementAt(itemIdx);
            return MenuItem.selected;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Out-of-range indices are ignored silently.
     */
    private void setSelectedFlag(int value, int groupIdx, int itemIdx) {
        try {
            MenuGroup group = (MenuGroup) this.groups.elementAt(groupIdx);
            MenuItem MenuItem = (MenuItem) group.items.elementAt(itemIdx);
            MenuItem.selected = value;
            group.items.setElementAt(MenuItem, itemIdx);
        } catch (Exception e) {
        }
    }

    /**
     * With fetchFromServer false only the activation at the end runs, keeping the current groups
     * and selection.
     */
    public final void loadGroups(boolean fetchFromServer) {
        if (fetchFromServer) {
            try {
                MailScreen.getProgress(this.game).start(10);
                Object data = null;
                RequestTask request = RequestTask.createGetSubs(MailScreen.getMidlet(this.game), MailScreen.getServerUrl());
                // A true return means the request was abandoned and no response is read.
                boolean aborted = MailScreen.handleRequest(this.game, request);
                if (!aborted) {
                    byte[] response = request.getResponse();
                    int action = 0;
                    MailScreen.stopLoading(this.game);
                    // A null response maps to action 3 (error, then main menu). A midlet mode
                    // above 2 maps to action 2 (straight to main menu). Only action 0 with data is
                    // parsed.
                    if (response == null) {
                        action = 3;
                    } else {
                        if (MailScreen.getMidlet(this.game).mode > 2) {
                            action = 2;
                        }
                    }
                    if (action == 2) {
                        this.game.rootRow.activate();
                        return;
                    } else if (action == 3) {
                        this.game.showConnectionInfo();
                        this.game.rootRow.activate();
                        return;
                    } else if (response != null) {
                        Object errorText = null;
                        String firstBytes;
                        // Only a 14-byte prefix is decoded for the auth check. A 20-byte response
                        // is checked on bytes 0..13, and a 10-byte one is checked whole.
                        if (response.length < 15) {
                            firstBytes = new String(response);
                        } else {
                            firstBytes = new String(response, 0, 14);
                        }
                        if (firstBytes.startsWith("error auth!")) {
                            // The auth message is shown, but parsing still continues below.
                            this.game.showAlert(MailScreen.getStrings()[100], MailScreen.getStrings()[101], "", 4);
                        }
                        // Cursor, mode and title are reset before the list is rebuilt, so they
                        // cannot index into the old groups.
                        this.mode = 0;
                        this.selected = 0;
                        this.selectedName = "";
                        data = new TextTokenizer(response);
                        TextTokenizer sub = null;
                        this.groups = new Vector();
                        // Unrecognised tags are skipped. An item keeps its constructor defaults
                        // for any of id, name or selected that does not arrive.
                        for (; (sub = ((TextTokenizer) data).nextElement()) != null;) {
                            String tag = sub.getTagName();
                            if (tag.equals("sub")) {
                                MenuGroup group = new MenuGroup(this.game, null);
                                Object subItems = null;
                                Vector items = new Vector();
                                TextTokenizer child = null;
                                for (; (child = sub.nextElement()) != null;) {
                                    String childTag = child.getTagName();
                                    if (childTag.equals("main")) {
                                        group.title = child.getText();
                                        continue;
                                    }
                                    if (childTag.equals("item")) {
                                        MenuItem item = new MenuItem(this.game, null);
                                        Object itemChildren = null;
                                        TextTokenizer itemChild = null;
                                        for (; (itemChild = child.nextElement()) != null;) {
                                            String itemTag = itemChild.getTagName();
                                            if (itemTag.equals("id")) {
                                                item.id = itemChild.getText();
                                                continue;
                                            }
                                            if (itemTag.equals("name")) {
                                                item.name = itemChild.getText();
                                                continue;
                                            }
                                            if (itemTag.equals("selected")) {
                                                item.selected = itemChild.getIntValue();
                                                // A group starts checked if any of its items arrives
                                                // selected.
                                                if (item.selected == 1) {
                                                    group.selected = 1;
                                                }
                                            }
                                        }
                                        items.addElement(item);
                                    }
                                }
                                group.items = items;
                                this.groups.addElement(group);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // This runs on every path except the hand-off to the main menu (error or mode above 2).
        super.activate();
        MailScreen.setSoftKeys(this.game, 128, 22);
    }

    public final void onKey(int ch) {
        try {
            // The back keys step back: from an open group to the list with the cursor on that group,
            // and from the list to the folder menu.
            if (ch == MailScreen.backKey() || ch == MailScreen.rightSoftKey()) {
                if (this.mode == 1) {
                    this.mode = 0;
                    this.selected = this.parentIndex;
                    this.selectedName = "";
                    clearBackground();
                    ((AppCanvas) this.game).refresh();
                    return;
                } else {
                    this.game.folderMenu.activate();
                    return;
                }
            }
            // The left soft key sends the whole selection across all groups, not only the open one.
            if (ch == MailScreen.leftSoftKey() && this.groups != null) {
                this.selectedKey = "";
                this.selectedIds = new Vector();
                for (int i = 0; i < this.groups.size(); i++) {
                    MenuGroup group = (MenuGroup) this.groups.elementAt(i);
                    Vector items = group.items;
                    for (int j = 0; j < items.size(); j++) {
                        MenuItem item = (MenuItem) items.elementAt(j);
                        int flag = item.selected;
                        if (flag == 1) {
                            this.selectedIds.addElement(item.id);
                            if (this.selectedKey.equals("")) {
                                this.selectedKey = item.id;
                            } else {
                                // Ids are joined with '-' in group-then-item order: ids 3, 7 and 9
                                // give "3-7-9". With nothing selected the key stays "" and the
                                // vector stays empty.
                                this.selectedKey = this.selectedKey + "-" + item.id;
                            }
                        }
                    }
                }

                MailScreen.getProgress(this.game).start(10);
                Object result = null;
                RequestTask request = RequestTask.createSetSubs(MailScreen.getMidlet(this.game), MailScreen.getServerUrl(), this.selectedKey, this.selectedIds);
                MailScreen.handleRequest(this.game, request);
                // This reactivates without refetching; the local flags already hold the submitted
                // state.
                this.loadGroups(false);
                return;
            }
            if (ch == MailScreen.upKey() && this.selected > 0) {
                this.selected--;
            }
            // lastIndex comes from the most recent paint, so the bound matches the list currently
            // shown.
            if (ch == MailScreen.downKey() && this.selected < this.lastIndex) {
                this.selected++;
            }
            if (ch == MailScreen.fireKey()) {
                if (this.mode == 0) {
                    this.mode = 1;
                    // The opened group's title row is cursor 0; pressing fire there returns to the
                    // list.
                    this.parentIndex = this.selected;
                    this.selected = 0;
                } else if (this.mode == 1) {
                    if (this.selected == 0) {
                        this.mode = 0;
                        this.selected = this.parentIndex;
                        this.selectedName = "";
                    } else {
                        // some items in groups 5, 6 and 7 are linked and toggle together
                        int selected = this.getSelectedFlag(this.parentIndex, this.selected - 1);
                        if (selected == 0) {
                            this.setSelectedFlag(1, this.parentIndex, this.selected - 1);
                            // Cursor 1 is item 0. Item 0 of groups 5 and 6 move together, as do
                            // item 2 of group 5 and item 3 of group 7. The partner takes the new
                            // value of the pressed item rather than being flipped on its own.
                            if (this.parentIndex == 5 && this.selected == 1 || this.parentIndex == 6 && this.selected == 1) {
                                this.setSelectedFlag(1, 5, 0);
                                this.setSelectedFlag(1, 6, 0);
                            }
                            if (this.parentIndex == 5 && this.selected == 3 || this.parentIndex == 7 && this.selected == 4) {
                                this.setSelectedFlag(1, 5, 2);
                                this.setSelectedFlag(1, 7, 3);
                            }
                        } else {
                            this.setSelectedFlag(0, this.parentIndex, this.selected - 1);
                            if (this.parentIndex == 5 && this.selected == 1 || this.parentIndex == 6 && this.selected == 1) {
                                this.setSelectedFlag(0, 5, 0);
                                this.setSelectedFlag(0, 6, 0);
                            }
                            if (this.parentIndex == 5 && this.selected == 3 || this.parentIndex == 7 && this.selected == 4) {
                                this.setSelectedFlag(0, 5, 2);
                                this.setSelectedFlag(0, 7, 3);
                            }
                        }
                    }
                }
            }
            // Repainting also refreshes the lastIndex and selectedName that the next key press
            // relies on.
            this.clearBackground();
            ((AppCanvas) this.game).refresh();
        } catch (Exception e) {
        }
    }
}
