/*
 * A four-entry menu, 128 pixels wide whatever width is passed, acting on the message the inbox
 * list points at: entry 0 loads its body into the text editor and opens the compose row, entry 1
 * deletes it, entry 2 deletes the whole inbox or outbox store, and entry 3 returns to the parent.
 * Only the left soft key or fire runs an entry; back and the right soft key return to the parent.
 */
package src;

final class MainMenu extends FormItem {
    private final MailScreen canvas;

    MainMenu(MailScreen canvas, int x, int y, int width, int height) {
        super(canvas, x, y, 128, height);
        this.canvas = canvas;
        leftMargin = 3;
        textX = 48;
        if (AppCanvas.screenSize < AppCanvas.sizeWide) {
            leftMargin = 3;
            textX = 30;
        }

        itemIcons = new Command2[] {
            MailScreen.getOpenIcon(), MailScreen.getDeleteIcon(), MailScreen.getDeleteIcon(), MailScreen.getBackgroundIcon()
        };
        itemIds = new int[] {17, 20, 121, 22};
    }

    public final void onKey(int keyCode) {
        try {
            boolean confirmed;
            byte[] body;
            super.onKey(keyCode);
            if (keyCode == MailScreen.backKey() || keyCode == MailScreen.rightSoftKey()) {
                activateParent();
            }
            if (keyCode != MailScreen.leftSoftKey() && keyCode != MailScreen.fireKey()) {
                return;
            }
            switch (selected) {
                case 0: {
                    MailScreen.getMidlet(canvas).attachmentCount = 0;
                    body = canvas.inboxList.getMessageBytes();
                    // The message bytes are decoded as UTF-8 over their whole length.
                    MailScreen.getMidlet(canvas).textBox.setString(StorageUtil.decodeUtf8(body, 0, body.length));
                    canvas.composeRow.handleKey(0);
                    break;
                }
                case 1: {
                    // When confirm returns false nothing is deleted on this key press.
                    confirmed = canvas.confirm(MailScreen.getStrings()[86], this, 1);
                    if (!confirmed) {
                        return;
                    }
                    canvas.finishDelete(canvas.listPosition, canvas.inboxList.getId(), canvas.inboxList.getStoreId());
                    canvas.inboxList.items = null;
                    // Clearing the items and the robots-only flag makes the inbox reload from storage.
                    canvas.mailingList = false;
                    canvas.inboxRow.activate();
                    break;
                }
                case 2: {
                    confirmed = canvas.confirm((new StringBuffer()).append(MailScreen.getStrings()[121]).append("?").toString(), this, 1);
                    if (!confirmed) {
                        return;
                    }
                    // List position 1 selects the inbox store; any other position the outbox
                    // store.
                    StorageUtil.deleteStore(canvas.listPosition == 1 ? "wmail_4mails1" : "wmail_out1");
                    canvas.showAlert(MailScreen.getStrings()[62], MailScreen.getStrings()[83], "", 1);
                    canvas.refreshCounts();
                    canvas.inboxList.items = null;
                    canvas.inboxRow.activate();
                    break;
                }
                case 3: {
                    activateParent();
                }
            }
        } catch (Exception e) {
        }
    }
}
