/*
 * Shows a live camera viewfinder on a canvas and captures one still image from it. startCapture
 * opens the camera player, centres its video on the canvas and adds the Capture and Exit commands.
 * Capture grabs a snapshot into snapshotData and decodes it into the image painted under the
 * status line, then stops the camera and removes the Capture command. The state field carries the
 * outcome of these steps to paint, which shows either a taken/not-taken line or a not-supported
 * message. Exit releases the camera and passes control back to the midlet through attachPhoto.
 */
package src;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

final class VideoCaptureCanvas extends Canvas
  implements CommandListener
{
  private final main midlet;
  private Image snapshot = null;
  private Player player = null;

  private Command captureCommand = null;
  private Command stopCommand;
  private Command startCommand;
  private Command exitCommand;
  private VideoControl videoControl = null;

  /**
   * Raw bytes from the last successful getSnapshot call, in the format named by encoding; they are
   * kept even when decoding them into snapshot fails.
   */
  byte[] snapshotData;

  // 9 while a snapshot is taken, 10 on success; 1-4 are failures, 2 means snapshots are unsupported
  private int state = 0;

  private String encoding;

  VideoCaptureCanvas(main midlet)
  {
    this.midlet = midlet;
    this.captureCommand = new Command("Capture", Command.SCREEN, 1);
    this.exitCommand = new Command("Exit", Command.SCREEN, 1);
    this.startCommand = new Command("Start", Command.SCREEN, 1);
    this.stopCommand = new Command("Stop", Command.SCREEN, 1);
  }

  public final void paint(Graphics g)
  {
    // The whole canvas is filled first. The snapshot, if any, starts 15 pixels down so the
    // one-line status text above it stays readable.
    g.setColor(11184810);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (this.snapshot != null) {
      g.drawImage(this.snapshot, 0, 15, 0);
    }
    g.setColor(0);
    String label = this.snapshot == null ? "Не снято " : "Снято ";
    // State 9 replaces the line with a please-wait text. State 2 draws a two-line not-supported
    // message instead and returns before the normal line is drawn.
    if (this.state == 9) {
      label = "Пожалуйста, подождите";
    } else if (this.state == 2) {
      g.setColor(16711680);
      g.drawString("Java не поддерживает", g.getClipWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
      g.drawString("фотосъемку", g.getClipWidth() / 2, 15, Graphics.TOP | Graphics.HCENTER);
      return;
    }

    g.drawString(label, g.getClipWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
  }

  public final void commandAction(Command command, Displayable screen)
  {
    if (command == this.captureCommand) {
      // Setting state 9 and repainting before the blocking snapshot lets the wait text appear, and
      // the 50 ms pause gives that repaint time to run.
      this.state = 9;
      repaint();
      StorageUtil.sleep(50L);
      if (this.player != null)
        try {
          // The platform's snapshot encoding property is passed straight to getSnapshot; under JSR
          // 135 a null value requests the device's default format.
          this.encoding = System.getProperty("video.snapshot.encoding");
          this.snapshotData = this.videoControl.getSnapshot(this.encoding);
          // State 10 is set before decoding, so a decode failure downgrades it to 1 while the
          // bytes stay in snapshotData.
          this.state = 10;
          try {
            this.snapshot = Image.createImage(this.snapshotData, 0, this.snapshotData.length);
          }
          catch (Exception e) {
            this.state = 1;
          }
        }
        catch (MediaException e) {
          this.state = 2;
        }
        catch (SecurityException e) {
          this.state = 3;
        }
        catch (Exception e) {
          this.state = 4;
        }
      // Without a player (no camera) there is no snapshot to wait for.
      if (this.player == null) {
        this.state = 2;
        repaint();
      }
      StorageUtil.sleep(50L);
      // The camera is stopped after every capture attempt, so taking another shot needs
      // startCapture again.
      stopCapture();
      removeCommand(this.captureCommand);
      setCommandListener(this);
    }
    if (command == this.exitCommand) {
      // The camera is released before control returns to the midlet through attachPhoto.
      releasePlayer();
      stopCapture();
      this.midlet.attachPhoto();
    }
    if (command == this.startCommand)
      startCapture();
    if (command == this.stopCommand)
      stopCapture();
  }

  public final void keyPressed(int keyCode)
  {
  }

  /**
   * Resets to state 0 with no snapshot and opens the camera. An IOException releases the player
   * and leaves state 0, a MediaException gives state 2, and a SecurityException gives state 3.
   */
  final synchronized void startCapture()
  {
    this.snapshot = null;

    addCommand(this.captureCommand);

    addCommand(this.exitCommand);
    setCommandListener(this);
    this.state = 0;
    try {
      this.player = Manager.createPlayer("capture://video");
      this.player.realize();
      // Without a VideoControl there is no viewfinder or snapshot, so the player is released and
      // the screen says that photos are not supported (state 2).
      this.videoControl = (VideoControl)this.player.getControl("VideoControl");

      if (this.videoControl == null) {
        releasePlayer();
        this.player = null;
        this.state = 2;
        return;
      }

      // Mode 1 is VideoControl.USE_DIRECT_VIDEO, which draws the video straight onto this canvas.
      this.videoControl.initDisplayMode(1, this);

      // center the viewfinder on the canvas
      int width = getWidth();
      int height = getHeight();
      int videoW = this.videoControl.getDisplayWidth();
      int videoH = this.videoControl.getDisplayHeight();
      // A 240x320 canvas with a 176x144 video places the video at (32, 88).
      int videoX = (width - videoW) / 2;
      int videoY = (height - videoH) / 2;
      this.videoControl.setDisplayLocation(videoX, videoY);

      this.player.start();
      this.videoControl.setVisible(true);
    } catch (IOException e) {
      releasePlayer();
    }
    catch (MediaException e)
    {
      releasePlayer();
      this.state = 2;
    }
    catch (SecurityException e)
    {
      releasePlayer();
      this.state = 3;
    }
  }

  /**
   * Hides the viewfinder before releasing the player, then waits 500 ms before repainting the
   * canvas.
   */
  private synchronized void stopCapture() {
    if (this.player != null) {
      this.videoControl.setVisible(false);

      releasePlayer();
      StorageUtil.sleep(500L);
      repaint();
    }
  }

  /**
   * Stop failures are ignored so that deallocate and close still run; videoControl is cleared even
   * when no player exists.
   */
  private void releasePlayer() {
    if (this.player != null) {
      try {
        this.player.stop();
      }
      catch (MediaException e) {
      }
      this.player.deallocate();
      this.player.close();
      this.player = null;
    }
    this.videoControl = null;
  }
}
