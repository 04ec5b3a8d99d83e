/*
 * MIDlet that builds the text editor, the camera canvas and the mail canvas on first start and
 * switches the display between them. Most methods forward to the active canvas, which is
 * alternateCanvas when set and canvas otherwise. The state field is 0 while a canvas is on screen
 * and 1 after hideDisplay sends the app to the background.
 */
package src;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 *
 * @comment точка входа и управление дисплеем
 *
 */
public class main extends MIDlet implements CommandListener {

    public MailScreen canvas;

    /**
     * When non-null, takes over from canvas as the target of the forwarding methods.
     */
    public MailScreen alternateCanvas;

    private VideoCaptureCanvas camera;

    public TextBox textBox;
    private Command okCommand = new Command("Ok", Command.OK, 1);
    private Command backCommand = new Command("Назад", Command.EXIT, 1);
    /**
     * Set to 0 by showScreen and attachPhoto, 1 by hideDisplay.
     */
    public int state = 0;
    /**
     * Set on first start and cleared in destroyApp; a non-null value in startApp means the app is
     * resuming.
     */
    public static main instance = null;
    public boolean smileysEnabled;

    /**
     * True when the platform reports a FileConnection API version.
     */
    public boolean fileApiAvailable = false;
    public boolean snapshotEnabled = false;
    public String[] attachmentPaths = {
        "", "", ""
    };
    public String[] attachmentNames = {
        "", "", ""
    };

    /**
     * How many entries of the three-slot attachment arrays are in use.
     */
    public int attachmentCount = 0;
    public byte mode = 0;
    public String distributionChannel;

    private Thread worker;

    /**
     * Recomputes the file API and snapshot flags on every call; on resume it only shows the active
     * canvas again, while the first start creates the 3000-character editor with Ok and Back
     * commands, the camera canvas and the mail canvas.
     */
    public void startApp() {

        fileApiAvailable = System.getProperty("microedition.io.file.FileConnection.version") != null;

        String propValue = getAppProperty("SnapShot");
        snapshotEnabled = propValue != null && propValue.startsWith("yes");

        if (instance != null) {
            showScreen(false);
            return;
        } else {
            instance = this;
            textBox = new TextBox("Написать письмо", "", 3000, TextField.ANY);
            textBox.addCommand(okCommand);
            textBox.addCommand(backCommand);
            textBox.setCommandListener(this);
            camera = new VideoCaptureCanvas(this);
            canvas = new MailScreen(this);
            Display.getDisplay(this).setCurrent(canvas);
            return;
        }
    }

    public void pauseApp() {
    }

    /**
     * Lets the active canvas run its pending offline deletes before the MIDlet reports itself
     * destroyed.
     */
    public void destroyApp(boolean unconditional) {
        instance = null;
        if (alternateCanvas == null) {
            canvas.processOfflineDeletes();
        } else {
            alternateCanvas.processOfflineDeletes();
        }
        notifyDestroyed();
    }

    /**
     * Ok applies the editor text to the active canvas; Back restores its view, passing true.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            if (alternateCanvas == null) {
                canvas.applyTextInput();
            } else {
                alternateCanvas.applyTextInput();
            }
        }
        if (command == backCommand) {
            if (alternateCanvas == null) {
                canvas.restoreView(true);
            } else {
                alternateCanvas.restoreView(true);
            }
        }
    }

    public final boolean isZipEnabled() {
        if (alternateCanvas == null) {
            return canvas.zipEnabled;
        } else {
            return alternateCanvas.zipEnabled;
        }
    }

    public final String getLatestVersion() {
        if (alternateCanvas == null) {
            return canvas.latestVersion;
        } else {
            return alternateCanvas.latestVersion;
        }
    }

    /**
     * Both branches return the same static height.
     */
    public final int getScreenHeight() {
        if (alternateCanvas == null) {
            return AppCanvas.screenHeight;
        } else {
            return AppCanvas.screenHeight;
        }
    }

    /**
     * Passing null to setCurrent asks the device to move the app to the background.
     */
    public final void hideDisplay() {
        state = 1;
        Display.getDisplay(this).setCurrent(null);
    }

    /**
     * Brings the active canvas back on screen and passes showNotice to its onLoginResult.
     */
    public final void showScreen(boolean showNotice) {
        state = 0;
        if (alternateCanvas == null) {
            Display.getDisplay(this).setCurrent(canvas);
            canvas.onLoginResult(showNotice);
        } else {
            Display.getDisplay(this).setCurrent(alternateCanvas);
            alternateCanvas.onLoginResult(showNotice);
        }
    }

    public final void createAccount() {
        if (alternateCanvas == null) {
            canvas.createAccount();
        } else {
            alternateCanvas.createAccount();
        }
    }

    public final boolean isSoundEnabled() {
        if (alternateCanvas == null) {
            return canvas.soundEnabled;
        } else {
            return alternateCanvas.soundEnabled;
        }
    }

    public final boolean isVibrationEnabled() {
        if (alternateCanvas == null) {
            return canvas.vibrationEnabled;
        } else {
            return alternateCanvas.vibrationEnabled;
        }
    }

    public final void vibrate() {
        new SettingsScreen(this);
    }

    /**
     * The camera canvas is made current before capture starts.
     */
    public final void showCamera() {
        Display.getDisplay(this).setCurrent(camera);
        camera.startCapture();
    }

    /**
     * Marks the photo as an attachment on the active canvas, then returns the display to it with
     * state 0.
     */
    public final void attachPhoto() {
        if (alternateCanvas == null) {
            canvas.markPhotoAttachment();
        } else {
            alternateCanvas.markPhotoAttachment();
        }
        state = 0;
        if (alternateCanvas == null) {
            Display.getDisplay(this).setCurrent(canvas);
        } else {
            Display.getDisplay(this).setCurrent(alternateCanvas);
        }
    }

    public final MailScreen getCanvas() {
        if (alternateCanvas == null) {
            return canvas;
        } else {
            return alternateCanvas;
        }
    }

    /**
     * Returns the camera's snapshot buffer as the camera holds it.
     */
    public final byte[] getSnapshotData() {
        return camera.snapshotData;
    }

    /**
     * Returns its argument so the new thread can be used in the same expression.
     */
    static Thread setWorker(main app, Thread thread) {
        app.worker = thread;
        return thread;
    }

    static Thread getWorker(main app) {
        return app.worker;
    }
}
