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
    private final MailScreen screen;

    SelectionMenu(MailScreen screen, int x, int y, int w, int h) {

        super(screen, 0, 0, w, h);
        this.screen = screen;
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
        this.itemIcons = new Command2[]{MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon4()};
        this.itemIds = new int[]{116, 117, 118, 119, 95, 96, 81, 1};
    }

    /**
     * Paints the whole menu. Any exception is swallowed, such as groups still being null before
     * the first load, and whatever was drawn so far stays.
     */
    public final void clearBackground() {
        int rowStep;
        int yOffset;
        int xOffset;
        int totalItems;
        try {
            this.screen.graphics.setColor(0xFFFFFF);
            this.screen.graphics.setClip(this.x, this.y, this.width, this.height);
            this.screen.graphics.fillRect(this.x, this.y, this.width, this.height);
            MailScreen.getHeaderIcon().draw(this.x, this.y, 0);
            if (this.width > 176) {
                MailScreen.getHeaderIcon().draw(this.x + 176, this.y, 0);
            }
            this.screen.textRenderer.setColor(0xFFFFFF);
            this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[81], this.x, this.y, FontStyle.ALIGN_LEFT);
            // The text column starts after the icon inset, a 13 px icon slot and the text inset.
            // With the wide insets that is x + 21.
            xOffset = this.x + this.leftMargin + 13 + this.textX;
            yOffset = this.y + 15;
            rowStep = 30;
            // In mode 1 the count includes the title row, so a group of 4 items gives 5 rows.
            totalItems = this.groups.size();
            if (this.mode == 1) {
                MenuGroup parentGroup = (MenuGroup) this.groups.elementAt(this.parentIndex);
                Vector items = parentGroup.items;
                totalItems = items.size() + 1;
            }
            // Rows sit 30 px apart below a 15 px header. With height 200, (185 / 30) - 1 = 5 rows
            // fit before scrolling starts.
            int maxVisible = ((this.height - 15) / rowStep) - 1;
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
                yOffset -= (this.selected - maxVisible) * rowStep;
            }
            switch (this.mode) {
                case 0:
                    // This is the down-key limit for the group list: the last group index.
                    this.lastIndex = this.groups.size() - 1;
                    for (int i = 0; i < this.groups.size(); i++) {
                        // A row is drawn only if it starts at or below the header and its full 30
                        // px slot ends inside the menu.
                        if (yOffset > (this.y + 15) - 1 && yOffset + rowStep < this.y + this.height) {
                            MenuGroup group = (MenuGroup) this.groups.elementAt(i);
                            if (this.selected == i) {
                                // selectedName is captured here while painting. The mode-1 title
                                // row shows it, so entering mode 1 relies on the last mode-0 paint
                                // having had the same cursor.
                                this.selectedName = group.title;
                                this.screen.graphics.setClip(this.x, yOffset, this.width, 25);
                                MailScreen.getTitleBar().drawUnclipped(this.x, yOffset, 0, true);
                                // Highlight and edge images are repeated at x + 176 to cover menus
                                // wider than 176 px.
                                if (this.width > 176) {
                                    MailScreen.getTitleBar().drawUnclipped(this.x + 176, yOffset, 0, true);
                                }
                                this.screen.textRenderer.setColor(0xFFFFFF);
                                this.screen.graphics.setClip(this.x, this.y, this.width, this.height);
                            } else {
                                this.screen.graphics.setColor(0xCCCCCC);
                                this.screen.graphics.fillRect(this.x, yOffset, this.width, 25);
                                this.screen.textRenderer.setColor(0);
                            }
                            if (group.selected == 1) {
                                this.screen.graphics.drawImage(MailScreen.getFolderSelImage(), this.x + this.leftMargin, yOffset + 8, 0);
                            } else {
                                this.screen.graphics.drawImage(MailScreen.getFolderImage(), this.x + this.leftMargin, yOffset + 8, 0);
                            }
                            this.screen.textRenderer.drawText(this.screen.graphics, group.title, xOffset, yOffset + 7, FontStyle.ALIGN_LEFT);
                        }
                        yOffset += rowStep;
                    }
                    return;

                case 1:
                    MenuGroup parentGroup = (MenuGroup) this.groups.elementAt(this.parentIndex);
                    if (yOffset > (this.y + 15) - 1 && yOffset + rowStep < this.y + this.height) {
                        if (this.selected == 0) {
                            this.screen.graphics.setClip(this.x, yOffset, this.width, 25);
                            MailScreen.getTitleBar().drawUnclipped(this.x, yOffset, 0, true);
                            if (this.width > 176) {
                                MailScreen.getTitleBar().drawUnclipped(this.x + 176, yOffset, 0, true);
                            }
                            this.screen.textRenderer.setColor(0xFFFFFF);
                            this.screen.graphics.setClip(this.x, this.y, this.width, this.height);
                        } else {
                            this.screen.graphics.setColor(0xCCCCCC);
                            this.screen.graphics.fillRect(this.x, yOffset, this.width, 25);
                            this.screen.textRenderer.setColor(0);
                        }
                        if (parentGroup.selected == 1) {
                            this.screen.graphics.drawImage(MailScreen.getFolderSelImage(), this.x + this.leftMargin, yOffset + 8, 0);
                        } else {
                            this.screen.graphics.drawImage(MailScreen.getFolderImage(), this.x + this.leftMargin, yOffset + 8, 0);
                        }
                        this.screen.textRenderer.drawText(this.screen.graphics, this.selectedName, xOffset, yOffset + 7, FontStyle.ALIGN_LEFT);
                    }
                    yOffset += rowStep;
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
                        if (yOffset > (this.y + 15) - 1 && yOffset + rowStep < this.y + this.height) {
                            if (this.selected == j + 1) {
                                this.screen.graphics.setClip(this.x, yOffset, this.width, 25);
                                MailScreen.getTitleBar().drawUnclipped(this.x, yOffset, 0, true);
                                if (this.width > 176) {
                                    MailScreen.getTitleBar().drawUnclipped(this.x + 176, yOffset, 0, true);
                                }
                                this.screen.textRenderer.setColor(0xFFFFFF);
                                this.screen.graphics.setClip(this.x, this.y, this.width, this.height);
                            } else {
                                this.screen.graphics.setColor(0xCCCCCC);
                                this.screen.graphics.fillRect(this.x, yOffset, this.width, 25);
                                this.screen.textRenderer.setColor(0);
                            }
                            if (item.selected == 0) {
                                MailScreen.getRadioOff().draw(this.x + this.leftMargin + 4, yOffset + 8, 0);
                            } else {
                                MailScreen.getRadioOn().draw(this.x + this.leftMargin + 4, yOffset + 8, 0);
                            }
                            this.screen.textRenderer.drawText(this.screen.graphics, item.name, xOffset + 4, yOffset + 7, FontStyle.ALIGN_LEFT);
                        }
                        yOffset += rowStep;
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
            MenuItem item = (MenuItem) group.items.elementAt(itemIdx);
            return item.selected;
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
            MenuItem item = (MenuItem) group.items.elementAt(itemIdx);
            item.selected = value;
            group.items.setElementAt(item, itemIdx);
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
                MailScreen.getProgress(this.screen).start(10);
                TextTokenizer reader = null;
                RequestTask request = RequestTask.createGetSubs(MailScreen.getMidlet(this.screen), MailScreen.getServerUrl());
                // A true return means the request was abandoned and no response is read.
                boolean aborted = MailScreen.handleRequest(this.screen, request);
                if (!aborted) {
                    byte[] response = request.getResponse();
                    int action = 0;
                    MailScreen.stopLoading(this.screen);
                    // A null response maps to action 3 (error, then main menu). A midlet mode
                    // above 2 maps to action 2 (straight to main menu). Only action 0 with data is
                    // parsed.
                    if (response == null) {
                        action = 3;
                    } else {
                        if (MailScreen.getMidlet(this.screen).mode > 2) {
                            action = 2;
                        }
                    }
                    if (action == 2) {
                        this.screen.rootRow.activate();
                        return;
                    } else if (action == 3) {
                        this.screen.showConnectionInfo();
                        this.screen.rootRow.activate();
                        return;
                    } else if (response != null) {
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
                            this.screen.showAlert(MailScreen.getStrings()[100], MailScreen.getStrings()[101], "", 4);
                        }
                        // Cursor, mode and title are reset before the list is rebuilt, so they
                        // cannot index into the old groups.
                        this.mode = 0;
                        this.selected = 0;
                        this.selectedName = "";
                        reader = new TextTokenizer(response);
                        TextTokenizer sub = null;
                        this.groups = new Vector();
                        // Unrecognised tags are skipped. An item keeps its constructor defaults
                        // for any of id, name or selected that does not arrive.
                        for (; (sub = reader.nextElement()) != null;) {
                            String tag = sub.getTagName();
                            if (tag.equals("sub")) {
                                MenuGroup group = new MenuGroup(this.screen, null);
                                Vector items = new Vector();
                                TextTokenizer child = null;
                                for (; (child = sub.nextElement()) != null;) {
                                    String childTag = child.getTagName();
                                    if (childTag.equals("main")) {
                                        group.title = child.getText();
                                        continue;
                                    }
                                    if (childTag.equals("item")) {
                                        MenuItem item = new MenuItem(this.screen, null);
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
        MailScreen.setSoftKeys(this.screen, 128, 22);
    }

    public final void onKey(int keyCode) {
        try {
            // The back keys step back: from an open group to the list with the cursor on that group,
            // and from the list to the folder menu.
            if (keyCode == MailScreen.backKey() || keyCode == MailScreen.rightSoftKey()) {
                if (this.mode == 1) {
                    this.mode = 0;
                    this.selected = this.parentIndex;
                    this.selectedName = "";
                    clearBackground();
                    this.screen.refresh();
                    return;
                } else {
                    this.screen.settingsRow.activate();
                    return;
                }
            }
            // The left soft key sends the whole selection across all groups, not only the open one.
            if (keyCode == MailScreen.leftSoftKey() && this.groups != null) {
                this.selectedKey = "";
                this.selectedIds = new Vector();
                for (int i = 0; i < this.groups.size(); i++) {
                    MenuGroup group = (MenuGroup) this.groups.elementAt(i);
                    Vector items = group.items;
                    for (int j = 0; j < items.size(); j++) {
                        MenuItem item = (MenuItem) items.elementAt(j);
                        if (item.selected == 1) {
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

                MailScreen.getProgress(this.screen).start(10);
                RequestTask request = RequestTask.createSetSubs(MailScreen.getMidlet(this.screen), MailScreen.getServerUrl(), this.selectedKey, this.selectedIds);
                MailScreen.handleRequest(this.screen, request);
                // This reactivates without refetching; the local flags already hold the submitted
                // state.
                this.loadGroups(false);
                return;
            }
            if (keyCode == MailScreen.upKey() && this.selected > 0) {
                this.selected--;
            }
            // lastIndex comes from the most recent paint, so the bound matches the list currently
            // shown.
            if (keyCode == MailScreen.downKey() && this.selected < this.lastIndex) {
                this.selected++;
            }
            if (keyCode == MailScreen.fireKey()) {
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
                        int current = this.getSelectedFlag(this.parentIndex, this.selected - 1);
                        if (current == 0) {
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
            this.screen.refresh();
        } catch (Exception e) {
        }
    }
}
