package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Device profile picker: rows 0..5 choose a device type, and row 6 exits the application.
 */
final class SettingsMenu extends FormItem {
    private final MailScreen game;

    SettingsMenu(MailScreen screen, int x, int y, int w, int h) {
        super(screen, x, y, 120, 110);
        this.game = screen;
        this.leftMargin = 1;
        // Text starts 35 px left of the screen centre.
        this.textX = (((Canvas) screen).getWidth() / 2) - 35;
        Command2[] menuCmds = new Command2[]{MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon5(), MailScreen.getStatusIcon4()};
        int[] menuKeys = new int[]{107, 108, 109, 110, 111, 112, 1};
        this.valueIcons = menuCmds;
        this.itemIds = menuKeys;
        // Fixed-height rows, not a scrolled list. The cursor stops at the first and last rows
        // instead of wrapping.
        this.scrolling = false;
    }

    public final void activate() {
        this.game.busy = true;
        super.activate();
    }

    public final void onKey(int ch) {
        try {
            // Canvas game actions: 1 is UP, 6 is DOWN, 8 is FIRE.
            int action = ((Canvas) this.game).getGameAction(ch);
            if (action == 1 && this.selected > 0) {
                --this.selected;
                this.clearBackground();
                ((AppCanvas) this.game).refresh();
            } else if (action == 6 && this.selected < this.valueIcons.length - 1) {
                ++this.selected;
                this.clearBackground();
                ((AppCanvas) this.game).refresh();
            }
            if (action == 8) {
                switch (this.selected) {
                    case 0:
                        AppCanvas.deviceType = AppCanvas.modeA;
                        break;
                    case 1:
                        AppCanvas.deviceType = AppCanvas.modeB;
                        break;
                    case 2:
                        AppCanvas.deviceType = AppCanvas.modeC;
                        break;
                    case 3:
                        AppCanvas.deviceType = AppCanvas.modeD;
                        break;
                    case 4:
                        AppCanvas.deviceType = AppCanvas.modeE;
                        break;
                    case 5:
                        // Rows 2 and 5 both select modeC.
                        AppCanvas.deviceType = AppCanvas.modeC;
                        break;
                    case 6:
                        MailScreen.getMidlet(this.game).destroyApp(false);
                        MailScreen.getMidlet(this.game).notifyDestroyed();
                        return;
                    default:
                        break;
                }
                MailScreen.getProgress(this.game).start(9);
                byte[] saveBuf = new byte[1];
                saveBuf[0] = AppCanvas.deviceType;
                // The chosen type is persisted as a single byte before the screen is rebuilt.
                StorageUtil.saveStore("wmail_profile1", saveBuf);
                ((AppCanvas) MailScreen.getMidlet(this.game).canvas).stop();
                MailScreen.getMidlet(this.game).canvas = null;
                this.game.spinnerView = null;
                System.gc();
                MailScreen.getMidlet(this.game).alternateCanvas = new MailScreen(MailScreen.getMidlet(this.game));
                Display.getDisplay(MailScreen.getMidlet(this.game)).setCurrent(MailScreen.getMidlet(this.game).alternateCanvas);
            }
        } catch (Exception keyException) {
        }
    }
}
