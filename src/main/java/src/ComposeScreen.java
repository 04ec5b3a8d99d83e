/*
 * Text input row of the compose flow: its soft keys leave to the parent and then either restore
 * the previous view or apply the entered text, and activation hands editing to the midlet's native
 * TextBox instead of drawing on the canvas.
 */
package src;

import javax.microedition.lcdui.Display;

final class ComposeScreen extends InputField {
    public String title;
    public String subtitle;
    private final MailScreen canvas;

    ComposeScreen(MailScreen canvas, int x, int y, int width, int height, FontStyle font) {
        super(canvas, x, y, width, height, font);
        this.canvas = canvas;
        title = "";
        subtitle = "";
    }

    public final void onKey(int keyCode) {
        if (keyCode == MailScreen.rightSoftKey()) {
            activateParent();
            canvas.restoreView(false);
        }
        if (keyCode == MailScreen.leftSoftKey()) {
            activateParent();
            canvas.applyTextInput();
        }
        super.onKey(keyCode);
    }

    public final void clearBackground() {
        super.clearBackground();
        // Lists each attachment name up from the bottom of the compose row's free area, one line
        // per attachment, 15 pixels apart; with 2 attachments the lines sit 5 and 20 pixels above
        // that edge.
        if (MailScreen.getMidlet(canvas).attachmentCount > 0) {
            for (int i = 0; i < MailScreen.getMidlet(canvas).attachmentCount; i++) {
                canvas.textRenderer.drawText(canvas.graphics, (new StringBuffer()).append(MailScreen.getStrings()[212]).append(MailScreen.getMidlet(canvas).attachmentNames[i]).toString(), 3, canvas.composeRow.getAvailableHeight() - 5 - i * 15, FontStyle.ALIGN_LEFT);
            }
        }
    }

    public final void activate() {
        // In list position 1 the current inbox message's sender name and topic are kept in title
        // and subtitle first.
        if (canvas.listPosition == 1) {
            title = canvas.inboxList.getFromName();
            subtitle = canvas.inboxList.getTopic();
        }
        canvas.currentScreen = 0;
        MailScreen.getMidlet(canvas).textBox.setTitle(MailScreen.getStrings()[5]);
        Display.getDisplay(MailScreen.getMidlet(canvas)).setCurrent(MailScreen.getMidlet(canvas).textBox);
    }
}
