package src;

final class ModeMenu extends FormItem {

    /**
     * The x, y, w and h arguments are ignored; the menu is always 138 by 100.
     */
    ModeMenu(MailScreen m, int x, int y, int w, int h) {
        super(m, x, y, 138, 100);
        this.message = m;
        this.cyclic = true;
        this.buttons = new Command2[]{MailScreen.newCommand(), MailScreen.newCommand(), MailScreen.newCommand(), MailScreen.newCommand()};
        this.labelIds = new int[]{179, 180, 181, 182};
    }

    public final void onKey(int ch) {
        // The base class moves selectedIndex first, so the choice read below is already updated.
        super.onKey(ch);
        if (ch == MailScreen.getKeyBack() || ch == MailScreen.getKeyClear()) {
            this.message.selectView.activate();
        }
        if (ch == MailScreen.getKeySelect() || ch == MailScreen.getKeyFire()) {
            // The chosen index is stored as unreadLimit before the request is built, and stays
            // stored even when sending fails.
            this.message.unreadLimit = this.selectedIndex;

            MailScreen.getWaitScreen(this.message).setProgress(10);
            RequestTask request = null;
            try {
                request = RequestTask.createSpamSettings(MailScreen.getMidlet(this.message), MailScreen.getSmsNumber(), this.message.unreadLimit);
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
                this.selectedIndex = 0;
                break;
            case 1:
                this.selectedIndex = 1;
                break;
            case 2:
                this.selectedIndex = 2;
                break;
            case 3:
                this.selectedIndex = 3;
                break;
            case 4:
                this.selectedIndex = 4;
                break;
        }
        super.activate();
    }
    private final MailScreen message;
}
