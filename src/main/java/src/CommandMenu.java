package src;

final class CommandMenu extends FormItem {
    private final MailScreen game;

    CommandMenu(MailScreen midlet, int x, int y, int w, int h) {

        // The menu is always 138 x 100, whatever w and h are passed.
        super(midlet, x, y, 138, 100);
        this.game = midlet;
        Command2 cmds[] = {MailScreen.getStatusIcon3(), MailScreen.getStatusIcon3(), MailScreen.getStatusIcon3()};
        int keys[] = {5, 11, 12};
        this.valueIcons = cmds;
        this.itemIds = keys;
    }

    public final void onKey(int ch) {
        super.onKey(ch);
        if (ch == MailScreen.backKey() || ch == MailScreen.rightSoftKey()) {
            this.game.rootRow.activate();
        }
        if (ch == MailScreen.leftSoftKey() || ch == MailScreen.fireKey()) {
            // Any pending action is cleared before a choice is acted on.
            this.game.pendingAction = 0;
            switch (this.selected) {
                case 0:
                    // Entry 0 starts a blank compose: the field count and text box are emptied
                    // first.
                    MailScreen.getMidlet(this.game).fieldCount = 0;
                    this.game.listPosition = 0;
                    MailScreen.getMidlet(this.game).textBox.setString("");
                    this.game.composeMenu.handleKey(0);
                    break;
                case 1:
                    // Entries 1 and 2 open the same list view. listPosition tells it which one,
                    // and the robots-only flag mailingList is cleared.
                    this.game.listPosition = 1;
                    this.game.mailingList = false;
                    this.game.inboxMenu.activate();
                    break;
                case 2:
                    this.game.listPosition = 2;
                    this.game.mailingList = false;
                    this.game.inboxMenu.activate();
                    break;
                default:
                    break;
            }
        }
    }
}
