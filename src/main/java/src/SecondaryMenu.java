/*
 * A two-entry menu, fixed at 128 by 80 pixels, that sets the mark of every message in the server
 * mail list to "R" for entry 0 or "D" for entry 1 and then returns to the parent. Back and the
 * right soft key also return to the parent.
 */
package src;

final class SecondaryMenu extends FormItem {
    private final MailScreen canvas;

    SecondaryMenu(MailScreen canvas, int x, int y, int width, int height) {
        super(canvas, x, y, 128, 80);
        this.canvas = canvas;
        leftMargin = 3;
        textX = 30;
        // This branch sets the same values as the defaults above, so the layout does not change
        // with screen size.
        if (AppCanvas.screenSize < AppCanvas.sizeWide) {
            leftMargin = 3;
            textX = 30;
        }
        itemIcons = new Command2[] {
            MailScreen.getOpenIcon(), MailScreen.getDeleteIcon()
        };
        itemIds = new int[] {151, 121};
    }

    public final void onKey(int keyCode) {
        try {
            // Every key resets the list position and clears the robots-only flag, even keys that
            // trigger no action.
            canvas.listPosition = 0;
            canvas.mailingList = false;
            super.onKey(keyCode);
            if (keyCode == MailScreen.backKey() || keyCode == MailScreen.rightSoftKey()) {
                activateParent();
            }
            if (keyCode == MailScreen.leftSoftKey() || keyCode == MailScreen.fireKey()) {
                switch (selected) {
                    case 0: {
                        // An empty server list leaves nothing marked; each element is written back
                        // in place after its mark changes.
                        for (int i = 0; i < canvas.serverMailList.items.size(); i++) {
                            MailItem item = (MailItem) canvas.serverMailList.items.elementAt(i);
                            item.mark = "R";
                            canvas.serverMailList.items.setElementAt(item, i);
                        }
                        break;
                    }
                    case 1: {
                        for (int i = 0; i < canvas.serverMailList.items.size(); i++) {
                            MailItem item = (MailItem) canvas.serverMailList.items.elementAt(i);
                            item.mark = "D";
                            canvas.serverMailList.items.setElementAt(item, i);
                        }
                        break;
                    }
                }
                // Reached for any selection value, including one outside 0 and 1.
                activateParent();
            }
        } catch (Exception e) {
        }
    }
}
