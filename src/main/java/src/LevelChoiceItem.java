/*
 * Shows a scrolling list of five choices. When one is confirmed, its text goes into the screen's
 * rating and the app's text box before the compose row takes over. Back or the right soft key
 * returns to the extras menu instead.
 */
package src;

final class LevelChoiceItem extends FormItem {

    private final MailScreen screen;

    LevelChoiceItem(final MailScreen screen, final int x, final int y, final int width, final int height) {

        // The size is fixed at 138 by 100; the width and height arguments are not passed on.
        super(screen, x, y, 138, 100);
        this.screen = screen;
        this.scrolling = true;
        this.itemIcons = new Command2[] { MailScreen.getStatusIcon1(),
                MailScreen.getStatusIcon1(),
                MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1() };
        // These are the same numbers, 160 to 164, as the string indices onKey picks for the five
        // choices.
        this.itemIds = new int[] { 160, 161, 162, 163, 164 };

    }

    public final void onKey(final int key) {

        super.onKey(key);
        if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
            screen.extrasMenu.activate();
        }
        if (key == MailScreen.leftSoftKey() || key == MailScreen.fireKey()) {
            // selected 0 to 4 picks strings 160 to 164; any other value leaves ratingText as it
            // was.
            switch (this.selected) {
                case 0: {
                    screen.ratingText = MailScreen.getStrings()[160];
                    break;
                }
                case 1: {
                    screen.ratingText = MailScreen.getStrings()[161];
                    break;
                }
                case 2: {
                    screen.ratingText = MailScreen.getStrings()[162];
                    break;
                }
                case 3: {
                    screen.ratingText = MailScreen.getStrings()[163];
                    break;
                }
                case 4: {
                    screen.ratingText = MailScreen.getStrings()[164];
                    break;
                }
            }
            // Clears the attachment count and list position and flags feedback before composeRow
            // gets key 0.
            MailScreen.getMidlet(screen).attachmentCount = 0;
            screen.listPosition = 0;
            MailScreen.getMidlet(screen).textBox.setString(screen.ratingText);
            screen.feedbackPending = true;
            screen.composeRow.handleKey(0);
        }

    }
}
