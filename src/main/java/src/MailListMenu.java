/*
 * Lists the attachments of the message held by the screen's messageView as FileItem rows, each
 * with its size in Kb as the subtitle. loadItems builds the rows from the attachment strings.
 * activate shows either the list or an empty message and sets the soft keys to match. onKey
 * returns to the message view, moves the cursor through the base list, or opens the attachment
 * whose index equals the cursor.
 */
package src;

import java.util.Vector;

final class MailListMenu extends ItemListMenu {

    /**
     * With no attachments, items is left as it was, possibly null, and the method still returns
     * true.
     */
    final boolean loadItems() {
        if (this.screen.messageView.attachmentCount == 0) {
            return true;
        } else {
            this.items = new Vector();
            for (int i = 0; i < this.screen.messageView.attachmentCount; ++i) {
                FileItem item = new FileItem(this.screen, null);
                String[] fields = MailScreen.splitFields(this.screen.messageView.attachments[i]);
                // Each entry splits into fields; field 1 is the title and field 2 (bytes) in Kb
                // plus a fixed string the subtitle, so an entry needs at least three fields.
                item.path = fields[1];
                // Integer division plus one rounds up, so "2500" gives 2500/1000 + 1 = 3, and even
                // 1000 bytes shows as 2.
                item.title = new StringBuffer().append(StorageUtil.parseNumber(fields[2]) / 1000 + 1).append(MailScreen.getStrings()[136]).toString();
                this.items.addElement(item);
            }
            return true;
        }
    }

    /**
     * Centres string 143 one glyph height above the middle of the list.
     */
    final void drawEmpty() {
        this.screen.textRenderer.setColor(0);
        this.screen.textRenderer.setShadow(false);
        this.screen.textRenderer.setFontType(0);
        this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[143],
        		this.x + this.width / 2, this.y + this.height / 2 - this.screen.textRenderer.glyphHeight(), FontStyle.ALIGN_CENTER);
        this.screen.refresh();
    }

    public final void activate() {
        this.screen.blinking = false;
        super.activate();
        this.screen.blinking = false;
        this.screen.hasNextPage = false;
        this.screen.hasPrevPage = false;
        // Shows the empty text when items is null or has no elements.
        if (this.isReady() && this.items != null && this.items.size() == 0 || this.items == null) {
            this.drawEmpty();
        	MailScreen.setSoftKeys(this.screen, -1, 2);
        } else {
        	MailScreen.setSoftKeys(this.screen, 0, 2);
        }
    }

    public final void onKey(int keyCode) {
    	if (keyCode == MailScreen.backKey() || keyCode == MailScreen.rightSoftKey()) {
            // Dropping items means the next visit must load the list again, and listPosition is
            // reset along with it.
            this.items = null;
            this.screen.listPosition = 0;
            this.screen.messageView.activate();
        } else if (this.items != null && this.items.size() != 0) {
            // Cursor order matches attachment order because loadItems adds one item per attachment
            // in sequence, so the cursor index can go straight to openAttachment.
            super.onKey(keyCode);
            if (keyCode == MailScreen.leftSoftKey() || keyCode == MailScreen.fireKey()) {
                this.screen.messageView.openAttachment(this.cursor);
            }
        }
    }

    private final MailScreen screen;

    MailListMenu(MailScreen screen, int x, int y, int w, int h) {
        super(screen, x, y, w, h);
        this.screen = screen;
        // Rows are 31 pixels tall, and line1Y of -1 draws the title one pixel above the row top.
        this.rowHeight = 31;
        this.iconX = 3;
        this.iconY = 2;
        this.textX = 22;
        this.line1Y = -1;
        this.line2Y = 12;
    }
}
