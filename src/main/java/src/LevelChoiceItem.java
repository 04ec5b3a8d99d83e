package src;

final class LevelChoiceItem extends FormItem {

    private final MailScreen screen;

    LevelChoiceItem(final MailScreen screen, final int x, final int y, final int width, final int height) {

        super(screen, x, y, 138, 100);
        this.screen = screen;
        this.scrolling = true;
        this.valueIcons = new Command2[] { MailScreen.getStatusIcon1(),
                MailScreen.getStatusIcon1(),
                MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1() };
        this.itemIds = new int[] { 160, 161, 162, 163, 164 };

    }

    public final void onKey(final int pFlags) {

        super.onKey(pFlags);
        if (pFlags == MailScreen.backKey() || pFlags == MailScreen.rightSoftKey()) {
            screen.helpView.activate();
        }
        if (pFlags == MailScreen.leftSoftKey() || pFlags == MailScreen.fireKey()) {
            switch (this.selected) {
                case 0: {
                    screen.lastSubject = MailScreen.getStrings()[160];
                    break;
                }
                case 1: {
                    screen.lastSubject = MailScreen.getStrings()[161];
                    break;
                }
                case 2: {
                    screen.lastSubject = MailScreen.getStrings()[162];
                    break;
                }
                case 3: {
                    screen.lastSubject = MailScreen.getStrings()[163];
                    break;
                }
                case 4: {
                    screen.lastSubject = MailScreen.getStrings()[164];
                    break;
                }
            }
            MailScreen.getMidlet(screen).fieldCount = 0;
            screen.listPosition = 0;
            MailScreen.getMidlet(screen).textBox.setString(screen.lastSubject);
            screen.pendingDialog = true;
            screen.composeMenu.handleKey(0);
        }

    }
}
