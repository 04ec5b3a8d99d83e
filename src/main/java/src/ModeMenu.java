package src;

final class ModeMenu extends FormItem {

    /**
     * The x, y, w and h arguments are ignored; the menu is always 138 by 100.
     */
    ModeMenu(MailScreen m, int x, int y, int w, int h) {
        super(m, x, y, 138, 100);
        this.message = m;
        this.scrolling = true;
        this.valueIcons = new Command2[]{MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1()};
        this.itemIds = new int[]{179, 180, 181, 182};
    }

    public final void onKey(int ch) {
        // The base class moves selected first, so the choice read below is already updated.
        super.onKey(ch);
        if (ch == MailScreen.backKey() || ch == MailScreen.rightSoftKey()) {
            this.message.selectView.activate();
        }
        if (ch == MailScreen.fireKey() || ch == MailScreen.leftSoftKey()) {
            // The chosen index is stored as unreadLimit before the request is built, and stays
            // stored even when sending fails.
            this.message.unreadLimit = this.selected;

            MailScreen.getProgress(this.message).start(10);
            RequestTask request = null;
            try {
                request = RequestTask.createSpamSettings(MailScreen.getMidlet(this.message), MailScreen.getServerUrl(), this.message.unreadLimit);
            } catch (Exception e) {
            }
            if (MailScreen.handleRequest(this.message, request)) {
                this.message.selectView.activate();
            } else {
                this.message.showAlert("", MailScreen.getStrings()[211], MailScreen.getStrings()[7], 10);
                // After a failed request the flags are saved again before going back.
                this.message.setFlags();
                this.message.selectView.activate();
            }
        }
    }

    public final void activate() {
        this.message.loadFlags();
        // Only values 0 to 4 are copied; any other value leaves the previous selection.
        switch (this.message.unreadLimit) {
            case 0:
                this.selected = 0;
                break;
            case 1:
                this.selected = 1;
                break;
            case 2:
                this.selected = 2;
                break;
            case 3:
                this.selected = 3;
                break;
            case 4:
                this.selected = 4;
                break;
        }
        super.activate();
    }
    private final MailScreen message;
}
