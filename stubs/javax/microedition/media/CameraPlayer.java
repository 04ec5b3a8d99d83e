// Camera stand-in (JSR-135 "capture://video"), which the host emulator does not serve: a Player
// whose VideoControl takes "snapshots" of a picture it draws itself (a colour gradient and the
// time), encoded with javax.imageio. Manager hands it out for capture://video.
package javax.microedition.media;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

class CameraPlayer implements Player, VideoControl {

    private static final int WIDTH = 160;
    private static final int HEIGHT = 120;

    private int state = UNREALIZED;

    public void realize() {
        state = REALIZED;
    }

    public void prefetch() {
        state = PREFETCHED;
    }

    public void start() {
        state = STARTED;
    }

    public void stop() {
        state = PREFETCHED;
    }

    public void deallocate() {
        state = REALIZED;
    }

    public void close() {
        state = CLOSED;
        org.microemu.MIDletBridge.removeMediaPlayer(this);
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("a live camera cannot seek");
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/x-camera";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        // Only the short name matches; JSR-135 also accepts the fully qualified control name,
        // which gives null here.
        return "VideoControl".equals(type) ? this : null;
    }

    // VideoControl: the viewfinder is not drawn; a snapshot is a picture drawn here

    public Object initDisplayMode(int mode, Object arg) {
        // Always null, even for USE_GUI_PRIMITIVE, where JSR-135 returns a GUI object.
        return null;
    }

    public int getDisplayWidth() {
        return WIDTH;
    }

    public int getDisplayHeight() {
        return HEIGHT;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setVisible(boolean visible) {
    }

    /** PNG by default (null encoding), JPEG when the encoding names it. */
    public byte[] getSnapshot(String encoding) throws MediaException {
        String format = encoding != null && encoding.toLowerCase().indexOf("jp") >= 0 ? "jpeg" : "png";
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x2060C0), WIDTH, HEIGHT, new Color(0xF0B040)));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(Color.WHITE);
        g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date()), 10, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }
}
