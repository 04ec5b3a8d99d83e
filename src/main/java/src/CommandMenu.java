package src;

final class CommandMenu extends FormItem {
    private final MailScreen game;

    CommandMenu(MailScreen midlet, int x, int y, int w, int h) {

        // The menu is always 138 x 100, whatever w and h are passed.
        super(midlet, x, y, 138, 100);
        this.game = midlet;
        Command cmds[] = {MailScreen.getMenuCommand(), MailScreen.getMenuCommand(), MailScreen.getMenuCommand()};
        int keys[] = {5, 11, 12};
        this.commands = cmds;
        this.commandKeys = keys;
    }

    public final void keyPressed(int ch) {
        super.keyPressed(ch);
        if (ch == MailScreen.leftSoftKey() || ch == MailScreen.rightSoftKey()) {
            this.game.mainMenu.activate();
        }
        if (ch == MailScreen.selectKey() || ch == MailScreen.fireKey()) {
            // Any pending action is cleared before a choice is acted on.
            this.game.pendingAction = 0;
            switch (this.cursor) {
                case 0:
                    // Entry 0 starts a blank compose: the field count and text box are emptied
                    // first.
                    MailScreen.getMidlet(this.game).fieldCount = 0;
                    this.game.listPosition = 0;
                    MailScreen.getMidlet(this.game).textBox.setString("");
                    this.game.composeMenu.open(0);
                    break;
                case 1:
                    // Entries 1 and 2 open the same list view. listPosition tells it which one,
                    // and listLocked is cleared.
                    this.game.listPosition = 1;
                    this.game.listLocked = false;
                    this.game.inboxMenu.activate();
                    break;
                case 2:
                    this.game.listPosition = 2;
                    this.game.listLocked = false;
                    this.game.inboxMenu.activate();
                    break;
                default:
                    break;
            }
        }
    }
}
