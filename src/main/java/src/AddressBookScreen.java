/*
 * Keeps an address book of name and address pairs as TextItem rows, read from and written back to
 * a record store, and lets the user either browse it or pick an address for the compose form.
 * loadItems parses the stored bytes and puts a title entry at index 0, so in browse mode contacts
 * start at index 1; openPicker removes that entry for picking and onKey puts it back when picking
 * ends. Contacts are written back by saveContacts when the screen is left through activateParent
 * or the browse-mode back keys. The picking and sendMode flags, set by openPicker, decide which
 * soft keys are shown and what the compose form receives.
 */
package src;

import java.util.Vector;

final class AddressBookScreen extends ItemListMenu {
    /**
     * True between openPicker and the key that ends picking; while true the title entry is out of
     * items and fire copies an address into the compose form.
     */
    private boolean picking;
    /**
     * Passed to the compose form's setAuthorized when picking ends, and chooses soft key 128 over
     * 27 afterwards; activate resets it to false.
     */
    private boolean sendMode;
    private final MailScreen canvas;

    AddressBookScreen(MailScreen canvas, int x, int y, int width, int height) {
        super(canvas, x, y, width, height);
        this.canvas = canvas;
        picking = false;
        // Each row is 31 pixels high; on screens below the wide size the icon is hidden and the
        // text moves left to x 24.
        rowHeight = 31;
        iconX = 7;
        iconY = 2;
        textX = 40;
        line1Y = -1;
        line2Y = 11;
        if (AppCanvas.screenSize < AppCanvas.sizeWide) {
            iconX = -1;
            textX = 24;
        }
    }

    /**
     * Switches to pick mode: loads contacts if needed, drops the title entry so the cursor lands
     * on contacts only, and chooses left soft key -1 for an empty list, else 0.
     */
    public final void openPicker(boolean isSendMode) {

        sendMode = isSendMode;
        canvas.hasPrevPage = false;
        canvas.hasNextPage = false;
        if (!isReady()) {
            loadItems();
        }

        // Index 0 here is the title entry added by loadItems; an empty vector has nothing to
        // remove.
        if (super.items.size() > 0) {
            super.items.removeElementAt(0);
        }
        picking = true;
        super.activate();
        if (super.items.size() == 0) {
            MailScreen.setSoftKeys(canvas, -1, 2);
        } else {
            MailScreen.setSoftKeys(canvas, 0, 2);
        }
    }

    /**
     * Enters browse mode; the left soft key depends on whether the cursor is on the title entry at
     * index 0, which leads to the contact form, or on a contact.
     */
    public final void activate() {
        sendMode = false;
        super.activate();
        canvas.blinking = false;
        canvas.hasPrevPage = false;
        canvas.hasNextPage = false;
        if (cursor == 0) {
            MailScreen.setSoftKeys(canvas, 0, 2);
        } else {
            MailScreen.setSoftKeys(canvas, 25, 2);
        }
    }

    /**
     * Saves contacts before handing control to the parent, so leaving this way keeps edits.
     */
    final void activateParent() {
        saveContacts();
        super.activateParent();
    }

    /**
     * Returns true on every path, so activation is never vetoed here. With no store at all the
     * list gets the title entry plus one sample contact; with a store too short to hold a record,
     * such as the one byte saveContacts writes for an empty book, it gets only the title entry.
     */
    public final boolean loadItems() {
        try {
            byte[] data = StorageUtil.loadStore("wmail_addrbook1");
            super.items = parseContacts(data);

            // parseContacts returns null for short or malformed data, so this falls back to an
            // empty vector before the title entry goes in.
            if (data == null || super.items == null || super.items.size() == 0) {
                super.items = new Vector(2);
            }
            TextItem topEntry = new TextItem(canvas, null);
            topEntry.label = MailScreen.getStrings()[40];
            topEntry.value = " ";
            super.items.insertElementAt(topEntry, 0);
            // Only a missing store, not an empty one, gets the sample entry, so once the book is
            // saved without it the sample does not come back.
            if (data == null) {
                TextItem sampleEntry = new TextItem(canvas, null);
                sampleEntry.label = "Support";
                sampleEntry.value = "support@mailbox.example";
                super.items.insertElementAt(sampleEntry, 1);
            }
            return true;
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Reads records laid out by saveContacts, each 162 bytes: an 81-byte zero-padded UTF-8 label,
     * then an 81-byte zero-padded value. The record count is length / 162, but fields are found by
     * scanning for zero bytes rather than by fixed offsets: the label ends at the first zero, the
     * value starts at the next nonzero byte and ends at the following zero, and the next record
     * starts at the next nonzero byte after that. For 324 bytes this reads 2 contacts. Any
     * exception, such as running past the array end, yields null.
     */
    private Vector parseContacts(byte[] data) {
        Vector result = null;
        // 161 bytes is the least that passes; the one-byte marker for an empty book fails here.
        if (data != null && data.length > 160) {
            try {
                int size = 0;
                if (data != null) {
                    size = data.length / 162;
                }
                result = new Vector(size + 1);
                int offset = 0;
                int index = 0;
                for (int i = 0; i < size && index < data.length; i++) {
                    TextItem item = new TextItem(canvas, null);
                    for (; data[index] != 0; index++) {
                    }
                    item.label = StorageUtil.decodeUtf8(data, offset, index - offset);
                    int valueStart;
                    for (valueStart = index + 1; data[valueStart] == 0; valueStart++) {
                    }
                    int end;
                    for (end = valueStart; data[end] != 0; end++) {
                    }
                    // The value is decoded with the platform default charset, matching getBytes in
                    // saveContacts, while the label uses UTF-8.
                    item.value = new String(data, valueStart, end - valueStart);
                    for (offset = end + 1; offset < data.length && data[offset] == 0; offset++) {
                    }
                    index = offset;
                    result.addElement(item);
                }
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns the label of the first contact whose value equals address, or null when none
     * matches, the store is missing or holds no full record, or anything throws, e.g. a null
     * address.
     */
    public final String findNameByAddress(String address) {
        try {
            if (super.items == null) {
                byte[] data = StorageUtil.loadStore("wmail_addrbook1");
                // loaded as the book loads itself, with the title entry at index 0
                loadItems();
                if (data == null || super.items == null || data.length < 161) {
                    return null;
                }
            }
            // Starts at 1 to skip the title entry that loadItems puts at index 0.
            for (int i = 1; i < super.items.size(); i++) {
                TextItem item = (TextItem) super.items.elementAt(i);
                if (address.equals(item.value)) {
                    return item.label;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Writes every item after index 0 as a fixed 162-byte record, 81 bytes for the label and 81
     * for the value; with 3 items the payload is 2 * 162 = 324 bytes. A book with no contacts is
     * stored as one byte so the store still exists and loadItems adds no sample entry. Failures
     * are swallowed.
     */
    final void saveContacts() {
        try {
            int count = super.items.size();
            int pos = 0;
            if (count < 2) {
                StorageUtil.saveStore("wmail_addrbook1", new byte[]{1});
                return;
            }
            byte[] payload = new byte[(count - 1) * 162];
            for (int i = 1; i < count; i++) {
                TextItem item = (TextItem) super.items.elementAt(i);
                byte[] buf = StorageUtil.encodeUtf8(item.label);
                // A label or value longer than 80 bytes once encoded is cut to 80, so that its
                // field keeps a closing zero.
                int length = buf.length > 80 ? 80 : buf.length;
                System.arraycopy(buf, 0, payload, pos, length);
                int start = pos + length;
                int end = pos + 81;
                for (; start < end; start++) {
                    payload[start] = 0;
                }
                pos += 81;
                buf = item.value.getBytes();
                length = buf.length > 80 ? 80 : buf.length;
                System.arraycopy(buf, 0, payload, pos, length);
                start = pos + length;
                end = pos + 81;
                for (; start < end; start++) {
                    payload[start] = 0;
                }
                pos += 81;
            }
            StorageUtil.saveStore("wmail_addrbook1", payload);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Draws two centred lines of text, the first one glyph height above the widget's vertical
     * middle and the second starting at it; errors are ignored.
     */
    final void drawEmpty() {
        try {
            canvas.textRenderer.setColor(0);
            canvas.textRenderer.setShadow(false);
            canvas.textRenderer.setFontType(0);
            canvas.textRenderer.drawText(canvas.graphics, MailScreen.getStrings()[41], super.x + width / 2, y + height / 2 - canvas.textRenderer.glyphHeight(), FontStyle.ALIGN_CENTER);
            canvas.textRenderer.drawText(canvas.graphics, MailScreen.getStrings()[42], super.x + width / 2, y + height / 2, FontStyle.ALIGN_CENTER);
        } catch (Exception e) {
        }
    }

    /**
     * In pick mode, fire or the left soft key copies the selected item's subtitle into the compose
     * form's address field and is then handled as back, which ends picking and returns focus to
     * that field; back alone leaves without copying. In browse mode, back saves and returns to the
     * root row without passing the key on, and fire opens the contact form on the title entry or
     * the contact view on a contact. Other keys go to super.onKey, and the soft keys are then
     * chosen from the cursor and mode.
     */
    public final void onKey(int keyCode) {
        try {
            boolean wasPicking = picking;
            boolean handled = false;
            if (picking) {
                if ((keyCode == MailScreen.fireKey() || keyCode == MailScreen.leftSoftKey()) && super.items.size() > 0) {
                    canvas.composeForm.emailField.setText(((Record) super.items.elementAt(cursor)).getSubtitle());
                    // Rewriting the key lets the back branch below run for this same press.
                    keyCode = MailScreen.backKey();
                }
                if (keyCode == MailScreen.backKey() || keyCode == MailScreen.rightSoftKey()) {
                    picking = false;
                    TextItem titleEntry = new TextItem(canvas, null);
                    titleEntry.label = MailScreen.getStrings()[40];
                    titleEntry.value = "";
                    // Puts back the title entry that openPicker removed.
                    super.items.insertElementAt(titleEntry, 0);
                    if (AppCanvas.deviceType == AppCanvas.deviceMotorola) {
                        MailScreen.setSoftKeys(canvas, 0, 2);
                    } else {
                        MailScreen.setSoftKeys(canvas, 27, 2);
                    }
                    picking = false;
                    canvas.composeForm.setAuthorized(sendMode);
                    canvas.composeForm.topicField.paintContent();
                    canvas.composeForm.fieldIndex = 1;
                    canvas.composeForm.emailField.activate();
                }
            } else {
                if (keyCode == MailScreen.backKey() || keyCode == MailScreen.rightSoftKey()) {
                    saveContacts();
                    canvas.rootRow.activate();
                    return;
                }
                if (keyCode == MailScreen.fireKey() || keyCode == MailScreen.leftSoftKey()) {
                    handled = true;
                    if (cursor == 0) {
                        canvas.contactForm.action = 0;
                        canvas.contactForm.refresh(true);
                    } else {
                        canvas.contactView.activate();
                    }
                }
            }
            // Reached even after a handled select, so the base list also sees that key before the
            // early return.
            super.onKey(keyCode);

            if (handled) {
                return;
            }
            // Worked case: after picking ends with the cursor at 0, the last call sets soft key
            // 128 in send mode or 27 otherwise, replacing what the back branch set; while
            // browsing, a cursor off row 0 gets 25, as in activate.
            int pickKey = sendMode ? 128 : 27;
            if (cursor != 0 || picking) {
                if (!picking && !wasPicking) {
                    MailScreen.setSoftKeys(canvas, 25, 2);
                }
                return;
            }
            MailScreen.setSoftKeys(canvas, wasPicking ? pickKey : 0, 2);
        } catch (Exception e) {
        }
    }
}
