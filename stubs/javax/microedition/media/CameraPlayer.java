// Camera stand-in (JSR-135 "capture://video"), which the host emulator does not serve: a Player
// whose VideoControl takes "snapshots" of a picture it draws itself (a colour gradient, the time
// and a shot counter), encoded with javax.imageio. Manager hands it out for capture://video.
package javax.microedition.media;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

class CameraPlayer implements Player {

    static final int WIDTH = 160;
    static final int HEIGHT = 120;

    private final String locator;
    private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
    private final Camera camera = new Camera();
    private int state = UNREALIZED;
    private long startedAt;
    private long mediaTime;

    CameraPlayer(String locator) {
        this.locator = locator;
    }

    public void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        if (state != STARTED) {
            state = STARTED;
            startedAt = System.currentTimeMillis();
            tell(PlayerListener.STARTED, Long.valueOf(mediaTime * 1000));
        }
    }

    public void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            mediaTime = getMediaTime() / 1000;
            state = PREFETCHED;
            tell(PlayerListener.STOPPED, Long.valueOf(mediaTime * 1000));
        }
    }

    public void deallocate() {
        checkOpen();
        if (state == STARTED) {
            try {
                stop();
            } catch (MediaException e) {
                // stop() only throws when closed, checked above
            }
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        if (state != CLOSED) {
            camera.visible = false;
            state = CLOSED;
            org.microemu.MIDletBridge.removeMediaPlayer(this);
            tell(PlayerListener.CLOSED, null);
        }
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("a live camera cannot seek");
    }

    /** Microseconds the camera has run. */
    public long getMediaTime() {
        long ms = mediaTime;
        if (state == STARTED) {
            ms += System.currentTimeMillis() - startedAt;
        }
        return ms * 1000;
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
        // a live source does not loop
    }

    public void addPlayerListener(PlayerListener listener) {
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        checkRealized();
        return new Control[] { camera };
    }

    public Control getControl(String type) {
        checkRealized();
        if ("VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type)) {
            return camera;
        }
        return null;
    }

    public String toString() {
        return "camera " + locator;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    private void checkRealized() {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player not realized");
        }
    }

    private void tell(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.elementAt(i).playerUpdate(this, event, data);
        }
    }

    /** The player's VideoControl: a viewfinder position and a snapshot maker. */
    private final class Camera implements VideoControl {
        private boolean initialised;
        private boolean visible;
        private int x;
        private int y;
        private int shots;

        public Object initDisplayMode(int mode, Object arg) {
            if (initialised) {
                throw new IllegalStateException("display mode already set");
            }
            if (mode != USE_GUI_PRIMITIVE && mode != USE_DIRECT_VIDEO) {
                throw new IllegalArgumentException("display mode " + mode);
            }
            initialised = true;
            // direct video draws on the caller's canvas; there is no GUI item to hand back
            return null;
        }

        public int getDisplayWidth() {
            return WIDTH;
        }

        public int getDisplayHeight() {
            return HEIGHT;
        }

        public void setDisplayLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public byte[] getSnapshot(String encoding) throws MediaException {
            checkRealized();
            String format = formatOf(encoding);
            if (!ImageIO.getImageWritersByFormatName(format).hasNext()) {
                throw new MediaException("unsupported snapshot encoding: " + encoding);
            }
            BufferedImage image = draw(++shots);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                if (!ImageIO.write(image, format, out)) {
                    throw new MediaException("cannot encode " + format);
                }
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            return out.toByteArray();
        }
    }

    /** "encoding=jpeg&width=160", "jpeg", "image/jpeg" give "jpeg"; null or "" gives "png". */
    static String formatOf(String encoding) {
        if (encoding == null || encoding.trim().length() == 0) {
            return "png";
        }
        String s = encoding.trim().toLowerCase();
        int at = s.indexOf("encoding=");
        if (at >= 0) {
            s = s.substring(at + 9);
        }
        int end = s.indexOf('&');
        if (end >= 0) {
            s = s.substring(0, end);
        }
        if (s.startsWith("image/")) {
            s = s.substring(6);
        }
        if (s.equals("jpg") || s.equals("pjpeg")) {
            s = "jpeg";
        }
        return s;
    }

    static BufferedImage draw(int shot) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setPaint(new GradientPaint(0, 0, new Color(0x20, 0x60, 0xC0), WIDTH, HEIGHT, new Color(0xF0, 0xB0, 0x40)));
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.setColor(Color.WHITE);
            g.drawRect(0, 0, WIDTH - 1, HEIGHT - 1);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
            g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date()), 10, 30);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
            g.drawString("shot " + shot, 10, HEIGHT - 12);
        } finally {
            g.dispose();
        }
        return image;
    }
}
