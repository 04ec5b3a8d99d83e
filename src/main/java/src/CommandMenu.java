package src;

final class CommandMenu extends FormItem {
    private final MailScreen screen;

    CommandMenu(MailScreen screen, int x, int y, int w, int h) {

        // The menu is always 138 x 100, whatever w and h are passed.
        super(screen, x, y, 138, 100);
        this.screen = screen;
        this.itemIcons = new Command2[]{MailScreen.getStatusIcon3(), MailScreen.getStatusIcon3(), MailScreen.getStatusIcon3()};
        this.itemIds = new int[]{5, 11, 12};
    }

    public final void onKey(int key) {
        super.onKey(key);
        if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
            this.screen.rootRow.activate();
        }
        if (key == MailScreen.leftSoftKey() || key == MailScreen.fireKey()) {
            // Any pending action is cleared before a choice is acted on.
            this.screen.pendingAction = 0;
            switch (this.selected) {
                case 0:
                    // Entry 0 starts a blank compose: the field count and text box are emptied
                    // first.
                    MailScreen.getMidlet(this.screen).attachmentCount = 0;
                    this.screen.listPosition = 0;
                    MailScreen.getMidlet(this.screen).textBox.setString("");
                    this.screen.composeRow.handleKey(0);
                    break;
                case 1:
                    // Entries 1 and 2 open the same list view. listPosition tells it which one,
                    // and the robots-only flag mailingList is cleared.
                    this.screen.listPosition = 1;
                    this.screen.mailingList = false;
                    this.screen.inboxRow.activate();
                    break;
                case 2:
                    this.screen.listPosition = 2;
                    this.screen.mailingList = false;
                    this.screen.inboxRow.activate();
                    break;
                default:
                    break;
            }
        }
    }
}
