package src;

final class LevelChoiceItem extends FormItem {

    private final MailScreen screen;

    LevelChoiceItem(final MailScreen screen, final int x, final int y, final int width, final int height) {

        super(screen, x, y, 138, 100);
        this.screen = screen;
        this.listMode = true;
        this.commands = new Command2[] { MailScreen.newCommand(),
                MailScreen.newCommand(),
                MailScreen.newCommand(), MailScreen.newCommand(), MailScreen.newCommand() };
        this.labelIds = new int[] { 160, 161, 162, 163, 164 };

    }

    public final void handleEvent(final int pFlags) {

        super.handleEvent(pFlags);
        if (pFlags == MailScreen.keyBack() || pFlags == MailScreen.keyCancel()) {
            screen.helpView.close();
        }
        if (pFlags == MailScreen.keySelect() || pFlags == MailScreen.keyFire()) {
            switch (this.selectedIndex) {
                case 0: {
                    screen.lastSubject = MailScreen.getTexts()[160];
                    break;
                }
                case 1: {
                    screen.lastSubject = MailScreen.getTexts()[161];
                    break;
                }
                case 2: {
                    screen.lastSubject = MailScreen.getTexts()[162];
                    break;
                }
                case 3: {
                    screen.lastSubject = MailScreen.getTexts()[163];
                    break;
                }
                case 4: {
                    screen.lastSubject = MailScreen.getTexts()[164];
                    break;
                }
            }
            MailScreen.editorOf(screen).scrollOffset = 0;
            screen.listPosition = 0;
            MailScreen.editorOf(screen).textField.setString(screen.lastSubject);
            screen.pendingDialog = true;
            screen.composeMenu.setSelectedIndex(0);
        }

    }
}
