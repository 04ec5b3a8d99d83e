package src;

import java.util.Vector;

final class MailListMenu extends ItemListMenu {

    /**
     * Rebuilds items from the list view entries every call and returns true either way; with no
     * entries items is left as it was.
     */
    final boolean isLocked() {
        if (this.message.listView.attachmentCount == 0) {
            return true;
        } else {
            this.items = new Vector<FileItem>();
            for (int i = 0; i < this.message.listView.attachmentCount; ++i) {
                FileItem item = new FileItem(this.message, null);
                String[] fields = MailScreen.splitFields(this.message.listView.attachments[i]);
                // Each entry splits into fields; field 1 is the title and field 2 (bytes) in Kb
                // plus a fixed string the subtitle, so an entry needs at least three fields.
                item.path = fields[1];
                item.title = new StringBuffer().append(StorageUtil.parseNumber(fields[2]) / 1000 + 1).append(MailScreen.getStrings()[136]).toString();
                this.items.addElement(item);
            }
            return true;
        }
    }

    final void drawEmpty() {
        ((AppCanvas) this.message).textRenderer.setColor(0);
        ((AppCanvas) this.message).textRenderer.setShadow(false);
        ((AppCanvas) this.message).textRenderer.setFontType(0);
        ((AppCanvas) this.message).textRenderer.drawText(((AppCanvas) this.message).graphics, MailScreen.getStrings()[143],
        		this.x + this.width / 2, this.y + this.height / 2 - ((AppCanvas) this.message).textRenderer.glyphHeight(), 0);
        ((AppCanvas) this.message).refresh();
    }

    public final void activate() {
        ((AppCanvas) this.message).blinking = false;
        super.activate();
        ((AppCanvas) this.message).blinking = false;
        this.message.hasNextPage = false;
        this.message.hasPrevPage = false;
        // Either no list or an empty one shows the empty text; flags -1 versus 0 mark the two
        // cases.
        if (this.isReady() && this.items != null && this.items.size() == 0 || this.items == null) {
            this.drawEmpty();
        	MailScreen.setSoftKeys(this.message, -1, 2);
        } else {
        	MailScreen.setSoftKeys(this.message, 0, 2);
        }
    }

    public final void onKey(int ch) {
    	if (ch == MailScreen.backKey() || ch == MailScreen.rightSoftKey()) {
            // Back drops the items and resets the position so the list view reloads from the
            // start.
            this.items = null;
            this.message.listPosition = 0;
            this.message.listView.activate();
        } else if (this.items != null && this.items.size() != 0) {
            super.onKey(ch);
            if (ch == MailScreen.leftSoftKey() || ch == MailScreen.fireKey()) {
                this.message.listView.openAttachment(this.cursor);
            }
        }
    }

    private final MailScreen message;

    MailListMenu(MailScreen m, int x, int y, int w, int h) {
        super(m, x, y, w, h);
        this.message = m;
        // 31 pixels per row; the selection bar is 30 high.
        this.rowHeight = 31;
        this.iconX = 3;
        this.iconY = 2;
        this.textX = 22;
        this.line1Y = -1;
        this.line2Y = 12;
    }
}
