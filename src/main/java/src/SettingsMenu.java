package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Device profile picker: rows 0..5 choose a device type, and row 6 exits the application.
 */
final class SettingsMenu extends FormItem {
    private final MailScreen screen;

    SettingsMenu(MailScreen screen, int x, int y, int w, int h) {
        super(screen, x, y, 120, 110);
        this.screen = screen;
        this.leftMargin = 1;
        // Text starts 35 px left of the screen centre.
        this.textX = (screen.getWidth() / 2) - 35;
        this.itemIcons = new Command2[]{MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon4()};
        this.itemIds = new int[]{107, 108, 109, 110, 111, 112, 1};
        // Fixed-height rows, not a scrolled list. The cursor stops at the first and last rows
        // instead of wrapping.
        this.scrolling = false;
    }

    public final void activate() {
        this.screen.busy = true;
        super.activate();
    }

    public final void onKey(int key) {
        try {
            int action = this.screen.getGameAction(key);
            if (action == Canvas.UP && this.selected > 0) {
                --this.selected;
                this.clearBackground();
                this.screen.refresh();
            } else if (action == Canvas.DOWN && this.selected < this.itemIcons.length - 1) {
                ++this.selected;
                this.clearBackground();
                this.screen.refresh();
            }
            if (action == Canvas.FIRE) {
                switch (this.selected) {
                    case 0:
                        AppCanvas.deviceType = AppCanvas.deviceNokia;
                        break;
                    case 1:
                        AppCanvas.deviceType = AppCanvas.deviceSiemens;
                        break;
                    case 2:
                        AppCanvas.deviceType = AppCanvas.deviceSonyEricsson;
                        break;
                    case 3:
                        AppCanvas.deviceType = AppCanvas.deviceMotorola;
                        break;
                    case 4:
                        AppCanvas.deviceType = AppCanvas.deviceSamsung;
                        break;
                    case 5:
                        // Rows 2 and 5 both select deviceSonyEricsson.
                        AppCanvas.deviceType = AppCanvas.deviceSonyEricsson;
                        break;
                    case 6:
                        MailScreen.getMidlet(this.screen).destroyApp(false);
                        MailScreen.getMidlet(this.screen).notifyDestroyed();
                        return;
                    default:
                        break;
                }
                MailScreen.getProgress(this.screen).start(9);
                byte[] saveBuf = new byte[1];
                saveBuf[0] = AppCanvas.deviceType;
                // The chosen type is persisted as a single byte before the screen is rebuilt.
                StorageUtil.saveStore("wmail_profile1", saveBuf);
                MailScreen.getMidlet(this.screen).canvas.stop();
                MailScreen.getMidlet(this.screen).canvas = null;
                this.screen.profileMenu = null;
                System.gc();
                MailScreen.getMidlet(this.screen).alternateCanvas = new MailScreen(MailScreen.getMidlet(this.screen));
                Display.getDisplay(MailScreen.getMidlet(this.screen)).setCurrent(MailScreen.getMidlet(this.screen).alternateCanvas);
            }
        } catch (Exception e) {
        }
    }
}
