/*
 * Runs the full-screen drawing surface and the background timer for the application. The
 * constructor reads a stored device profile, classifies the screen into a size class from the
 * device type and canvas dimensions, picks a left-key code, and creates an off-screen buffer whose
 * height follows that class. Other code draws into graphics, and paint only copies the buffer. A
 * worker thread calls tick every 75 ms: in app state 1 it only runs the periodic check that calls
 * app.createAccount, otherwise it hands the key stored by keyPressed to listener and flips blinkOn
 * every 3 seconds while blinking. stop ends that loop.
 */
package src;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AppCanvas extends Canvas implements Runnable {

    private Thread thread;
    /**
     * Receives each key from tick, and its background is cleared whenever the blink state flips.
     */
    Widget listener;
    /**
     * Graphics of the off-screen buffer. All drawing goes here and reaches the display only
     * through paint.
     */
    Graphics graphics;
    private Image buffer;
    FontStyle textRenderer;
    private static int leftKeyCode;
    protected boolean paused;
    protected int lastKey;
    public static byte deviceType;
    /**
     * Holds one of the size constants below. Without a stored profile it stays 0, which is below
     * every named class.
     */
    public static byte screenSize;
    public static byte deviceNokia = 1;
    public static byte deviceSiemens = 2;
    public static byte deviceSonyEricsson = 3;
    public static byte deviceMotorola = 4;
    public static byte deviceSamsung = 5;
    public static byte modeF = 6;

    public static byte sizeSmall = 1;
    public static byte sizeMedium = 2;
    public static byte sizeLarge = 3;
    public static byte sizeHuge = 4;
    public static byte sizeWide = 5;
    public static byte sizeTall = 6;
    private static byte sizeDefault = 7;
    public static int panelHeight = 200;

    protected static boolean hasProfile = false;
    /**
     * The usable height: the canvas height, or the fixed 208, 204 or 116 for the tall, wide and
     * small classes.
     */
    protected static int screenHeight;
    public boolean blinking;
    public boolean blinkOn;
    private long currentTime;
    /**
     * Time at which the periodic check or the blink last fired. Both timers compare against this
     * one field.
     */
    private long lastTick;
    public main app;
    public int intervalMinutes;
    boolean zipEnabled;
    public boolean quietHours;
    public boolean notify;
    private Calendar calendar;
    private int hour;
    private int timeZoneHours;
    /**
     * Holds only the latest key, so a second press before the next tick replaces the first.
     */
    int pendingKey;
    int[] slotX;
    int[] slotY;
    int[] slotWidth;

    AppCanvas(main app)
    {
        paused = false;
        lastKey = 0;
        blinking = false;
        blinkOn = true;
        intervalMinutes = 5;
        zipEnabled = false;
        slotX = new int[4];
        slotY = new int[4];
        slotWidth = new int[4];
        // Switched on first so that getWidth and getHeight below report the full-screen area.
        setFullScreenMode(true);
        this.app = app;
        // Byte 0 of the stored profile is the device type. With no store there is no profile and
        // no size class, and the buffer takes the full canvas height.
        byte profile[] = StorageUtil.loadStore("wmail_profile1");
        if(profile == null)
            hasProfile = false;
        else
        {
            deviceType = profile[0];
            hasProfile = true;
        }
        if(hasProfile)
        {
            int height = getHeight();
            int width = getWidth();
            screenHeight = height;
            // Only screens at most 230 high or 200 wide are classified. For example, a 176×208
            // deviceNokia screen becomes sizeTall, which gives a 208-row buffer.
            if(height <= 230 || width <= 200)
            {
                if(height > 180)
                {
                    if(deviceType == deviceNokia)
                    {
                        screenSize = sizeTall;
                    } else
                    if(deviceType == deviceMotorola)
                        screenSize = sizeWide;
                    else
                        screenSize = sizeDefault;
                } else
                if(height > 140)
                {
                    if(deviceType == deviceSiemens)
                        screenSize = sizeHuge;
                    else
                        screenSize = sizeLarge;
                } else
                if(deviceType == deviceMotorola)
                {
                    // panelHeight drops from its default of 200 only for these two short classes:
                    // 116 for Motorola and 128 otherwise.
                    panelHeight = 116;
                    screenSize = sizeSmall;
                } else
                {
                    panelHeight = 128;
                    screenSize = sizeMedium;
                }
            }
            // This overrides the result above for deviceNokia widths 161–199, even on taller screens.
            if(width > 160 && width < 200 && deviceType == deviceNokia)
                screenSize = sizeTall;
            if(screenSize == sizeTall)
                screenHeight = 208;
            else
            if(screenSize == sizeWide)
                screenHeight = 204;
            else
            if(screenSize == sizeSmall)
                screenHeight = 116;
        }
        leftKeyCode = -3;
        if(deviceType == deviceSiemens)
            leftKeyCode = -61;
        else
        if(deviceType == deviceMotorola)
            leftKeyCode = -2;
        if(screenSize == sizeWide)
            buffer = Image.createImage(getWidth(), 204);
        else
        if(screenSize == sizeSmall)
            buffer = Image.createImage(getWidth(), 116);
        else
        if(screenSize == sizeTall)
            buffer = Image.createImage(getWidth(), 208);
        else
            buffer = Image.createImage(getWidth(), getHeight());
        graphics = buffer.getGraphics();
        textRenderer = new FontStyle();
        calendar = Calendar.getInstance();
        // Gives whole hours, truncated toward zero: a raw offset of 19800000 ms gives 5.
        timeZoneHours = TimeZone.getDefault().getRawOffset() / 1000 / 3600;
        // HOUR_OF_DAY runs from 0 to 23.
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        thread = new Thread(this);
        thread.start();
    }

    public final void stop()
    {
        thread = null;
    }

    public void run()
    {
        // The loop continues while the thread field still points at this thread. stop clears the
        // field, so the loop exits after the current sleep.
        for(Thread current = Thread.currentThread(); thread == current;)
        {
            tick();
            StorageUtil.sleep(75L);
        }

    }

    void tick()
    {
        if(app.state == 1)
        {
            boolean quietTime = false;
            if(quietHours)
            {
                // no checks between 23:00 and 07:59
                hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if(hour > 22 || hour < 8)
                    quietTime = true;
            }
            currentTime = System.currentTimeMillis();
            // With the default intervalMinutes of 5 the limit is 300000 ms. lastTick moves forward
            // even during quiet hours or with notify off, so a skipped check waits a whole
            // interval.
            if(currentTime - lastTick > intervalMinutes * 60 * 1000)
            {
                lastTick = currentTime;
                if(!quietTime && notify)
                    app.createAccount();
            }
            return;
        }
        // paused leaves the keys to a notice that another thread shows
        if(pendingKey != 0 && !paused)
        {
            // pendingKey is cleared before dispatch, so a press that arrives during listener.onKey
            // is kept for the next tick.
            lastKey = pendingKey;
            int key = pendingKey;
            pendingKey = 0;
            if(listener != null && key != 0)
                listener.onKey(key);
            return;
        }
        if(blinking)
        {
            currentTime = System.currentTimeMillis();
            // Flips at most once per 3000 ms, which at 75 ms per tick is about every 40 ticks.
            if(currentTime - lastTick > 3000L)
            {
                blinkOn = !blinkOn;
                lastTick = currentTime;
                listener.clearBackground();
                repaint();
            }
        }
    }

    public void paint(Graphics g)
    {
        g.drawImage(buffer, 0, 0, 0);
    }

    public void keyPressed(int keyCode)
    {
        pendingKey = keyCode;
        // Sony Ericsson devices report -8 for a key that is handled here as -7.
        if(keyCode == -8 && deviceType == deviceSonyEricsson)
            pendingKey = -7;
        // In state 1 a press also asks the app to show its screen. tick delivers the stored key
        // only once the state is no longer 1.
        if(app.state == 1)
            app.showScreen(false);
    }

    public final void refresh()
    {
        repaint();
        // serviceRepaints blocks until the pending paint has run, so the buffer is on screen when
        // this returns.
        serviceRepaints();
    }

    public final void repaintRegion(int x, int y, int w, int h)
    {
        repaint(x, y, w, h);
        serviceRepaints();
    }

    /**
     * Copies a w×h area of the image, starting at source (srcX, srcY), to (x, y). anchor == 0
     * places it top-left, and any other value centres it. With noClip set the clip is skipped and
     * the whole image is drawn shifted.
     */
    static void drawImageAligned(Graphics g, Image image, int srcX, int srcY, int w, int h, int x, int y, int anchor, 
            boolean noClip)
    {
        // The current clip is saved here and restored at the end, so callers keep their own clip.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipHeight = g.getClipHeight();
        int clipWidth = g.getClipWidth();
        if(anchor == 0)
        {
            if(!noClip)
                g.setClip(x, y, w, h);
            g.drawImage(image, x - srcX, y - srcY, 0);
        } else
        {
            // Centring uses half the width and height. With x 64 and w 20, left is 54, and the
            // image is shifted by srcX so that column srcX lands at 54.
            int left = x - w / 2;
            int top = y - h / 2;
            if(!noClip)
                g.setClip(left, top, w, h);
            g.drawImage(image, left - srcX, top - srcY, 0);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    final void fillRectColor(int x, int y, int w, int h, int color)
    {
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    final void fillWhite(int x, int y, int w, int h)
    {
        fillRectColor(x, y, w, h, 0xffffff);
    }


}
