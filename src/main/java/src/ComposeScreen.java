package src;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Screen;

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
            canvas.closeTextInput(false);
        }
        if (keyCode == MailScreen.leftSoftKey()) {
            activateParent();
            canvas.submitTextInput();
        }
        super.onKey(keyCode);
    }

    public final void clearBackground() {
        // For each extra field, a line is drawn 15 pixels above the previous one, starting 5
        // pixels above the bottom of the compose area.
        super.clearBackground();
        if (MailScreen.getApp(canvas).fieldCount > 0) {
            for (int i = 0; i < MailScreen.getApp(canvas).fieldCount; i++) {
                font.drawString(((AppCanvas) canvas).graphics, (new StringBuffer()).append(MailScreen.getTexts()[212]).append(MailScreen.getApp(canvas).fieldValues[i]).toString(), 3, canvas.composeMenu.getAvailableHeight() - 5 - i * 15, FontStyle.defaultStyle);
            }
        }
    }

    public final void activate() {
        // In list position 1, title and subtitle come from the selected message before the system
        // text box is shown.
        if (canvas.listPosition == 1) {
            title = canvas.messageView.getSelectedTitle();
            subtitle = canvas.messageView.getSelectedSubtitle();
        }
        canvas.currentScreen = 0;
        ((Screen) MailScreen.getApp(canvas).textBox).setTitle(MailScreen.getTexts()[5]);
        Display.getDisplay(MailScreen.getApp(canvas)).setCurrent(MailScreen.getApp(canvas).textBox);
    }
}
