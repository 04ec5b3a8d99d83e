package src;

final class ModeMenu extends FormItem {

    /**
     * The w and h arguments are ignored; the menu is always 138 by 100.
     */
    ModeMenu(MailScreen screen, int x, int y, int w, int h) {
        super(screen, x, y, 138, 100);
        this.screen = screen;
        this.scrolling = true;
        this.itemIcons = new Command2[]{MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1()};
        this.itemIds = new int[]{179, 180, 181, 182};
    }

    public final void onKey(int key) {
        // The base class moves selected first, so the choice read below is already updated.
        super.onKey(key);
        if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
            this.screen.optionsMenu.activate();
        }
        if (key == MailScreen.fireKey() || key == MailScreen.leftSoftKey()) {
            // The chosen index is stored as spamFilterLevel before the request is built, and stays
            // stored even when sending fails.
            this.screen.spamFilterLevel = this.selected;

            MailScreen.getProgress(this.screen).start(10);
            RequestTask request = null;
            try {
                request = RequestTask.createSpamSettings(MailScreen.getMidlet(this.screen), MailScreen.getServerUrl(), this.screen.spamFilterLevel);
            } catch (Exception e) {
            }
            if (MailScreen.handleRequest(this.screen, request)) {
                this.screen.optionsMenu.activate();
            } else {
                this.screen.showAlert("", MailScreen.getStrings()[211], MailScreen.getStrings()[7], 10);
                // After a failed request the flags are saved again before going back.
                this.screen.setFlags();
                this.screen.optionsMenu.activate();
            }
        }
    }

    public final void activate() {
        this.screen.loadFlags();
        // Only values 0 to 4 are copied; any other value leaves the previous selection.
        switch (this.screen.spamFilterLevel) {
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
    private final MailScreen screen;
}
