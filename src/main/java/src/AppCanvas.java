package src;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that paints an off-screen buffer. A background thread polls every 75 ms, and
 * keys and timers are handled on that thread.
 */
public class AppCanvas extends Canvas implements Runnable {

    private Thread thread;
    Widget listener;
    Graphics graphics;
    private Image buffer;
    FontStyle textRenderer;
    private static int fontOffset;
    protected boolean paused;
    protected int lastKey;
    public static byte deviceType;
    public static byte screenSize;
    public static byte modeA = 1;
    public static byte modeB = 2;
    public static byte modeC = 3;
    public static byte modeD = 4;
    public static byte modeE = 5;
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
    protected static int screenHeight;
    public boolean blinking;
    public boolean blinkOn;
    private long currentTime;
    private long lastTick;
    public main app;
    public int intervalMinutes;
    boolean active;
    public boolean quietHours;
    public boolean notify;
    private Calendar calendar;
    private int hour;
    private int timeZoneHours;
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
        active = false;
        slotX = new int[4];
        slotY = new int[4];
        slotWidth = new int[4];
        setFullScreenMode(true);
        this.app = app;
        // The first byte of the stored profile is the device type. Without a profile, screenSize
        // and panelHeight keep whatever values they already had.
        byte abyte0[] = StorageUtil.loadStore("wmail_profile1");
        if(abyte0 == null)
            hasProfile = false;
        else
        {
            deviceType = abyte0[0];
            hasProfile = true;
        }
        if(hasProfile)
        {
            int i = getHeight();
            int j = getWidth();
            screenHeight = i;
            // Only screens at most 230 high or 200 wide are classified. For example, a 176×208
            // modeA screen becomes sizeTall, which gives a 208-row buffer.
            if(i <= 230 || j <= 200)
            {
                if(i > 180)
                {
                    if(deviceType == modeA)
                    {
                        screenSize = sizeTall;
                    } else
                    if(deviceType == modeD)
                        screenSize = sizeWide;
                    else
                        screenSize = sizeDefault;
                } else
                if(i > 140)
                {
                    if(deviceType == modeB)
                        screenSize = sizeHuge;
                    else
                        screenSize = sizeLarge;
                } else
                if(deviceType == modeD)
                {
                    panelHeight = 116;
                    screenSize = sizeSmall;
                } else
                {
                    panelHeight = 128;
                    screenSize = sizeMedium;
                }
            }
            // This overrides the result above for modeA widths 161–199, even on taller screens.
            if(j > 160 && j < 200 && deviceType == modeA)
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
        fontOffset = -3;
        if(deviceType == modeB)
            fontOffset = -61;
        else
        if(deviceType == modeD)
            fontOffset = -2;
        // The buffer height must match screenHeight for the three fixed sizes. Every other size
        // uses the full canvas height.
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
        // Whole hours only, because integer division truncates. A +5:30 zone gives 5.
        timeZoneHours = TimeZone.getDefault().getRawOffset() / 1000 / 3600;
        // Field 11 is Calendar.HOUR_OF_DAY, so the value runs from 0 to 23.
        hour = calendar.get(11);
        thread = new Thread(this);
        thread.start();
    }

    public final void stop()
    {
        // Clearing the field ends run() at its next check. The loop also stops if another thread
        // is stored here.
        thread = null;
    }

    public void run()
    {
        for(Thread thread = Thread.currentThread(); this.thread == thread;)
        {
            tick();
            StorageUtil.sleep(75L);
        }

    }

    void tick()
    {
        // In state 1 only the mail-check timer runs, and pending keys and blinking are skipped.
        if(app.state == 1)
        {
            boolean flag = false;
            if(quietHours)
            {
                // no checks between 23:00 and 07:59
                hour = Calendar.getInstance().get(11);
                if(hour > 22 || hour < 8)
                    flag = true;
            }
            currentTime = System.currentTimeMillis();
            // For example, 5 minutes is 300000 ms. lastTick starts at 0, so the first tick fires
            // at once. lastTick is shared with the blink timer.
            if(currentTime - lastTick > intervalMinutes * 60 * 1000)
            {
                // The timer is reset even in quiet hours, so a skipped check waits a full
                // interval.
                lastTick = currentTime;
                if(!flag && notify)
                    app.refreshScreen();
            }
            return;
        }
        // paused leaves the keys to a notice that another thread shows
        if(pendingKey != 0 && !paused)
        {
            lastKey = pendingKey;
            int i = pendingKey;
            // The key is cleared before dispatch so that one press is delivered only once. With no
            // listener the key is dropped.
            pendingKey = 0;
            if(listener != null && i != 0)
                listener.onKey(i);
            return;
        }
        if(blinking)
        {
            currentTime = System.currentTimeMillis();
            if(currentTime - lastTick > 3000L)
            {
                blinkOn = !blinkOn;
                lastTick = currentTime;
                // The listener must be set while blinking is on.
                listener.clearBackground();
                repaint();
            }
        }
    }

    public void paint(Graphics g)
    {
        g.drawImage(buffer, 0, 0, 0);
    }

    public void keyPressed(int i)
    {
        // Only the latest press is kept, so presses between ticks overwrite each other.
        pendingKey = i;
        if(i == -8 && deviceType == modeC)
            pendingKey = -7;
        if(app.state == 1)
            app.showScreen(false);
    }

    public final void refresh()
    {
        // serviceRepaints blocks until the paint has finished.
        repaint();
        serviceRepaints();
    }

    public final void repaintRegion(int i, int j, int k, int l)
    {
        repaint(i, j, k, l);
        serviceRepaints();
    }

    /**
     * Copies a k×l area of the image, starting at source (i, j), to (i1, j1). k1 == 0 places it
     * top-left, and any other value centres it. With flag set the clip is skipped and the whole
     * image is drawn shifted.
     */
    static void drawImageAligned(Graphics g, Image image, int i, int j, int k, int l, int i1, int j1, int k1, 
            boolean flag)
    {
        int l1 = g.getClipX();
        int i2 = g.getClipY();
        int j2 = g.getClipHeight();
        int k2 = g.getClipWidth();
        if(k1 == 0)
        {
            int j3 = i1;
            int k3 = j1;
            if(!flag)
                g.setClip(j3, k3, k, l);
            g.drawImage(image, j3 - i, k3 - j, 0);
        } else
        {
            // Centred example: a 20×10 area around (50, 40) starts at (40, 35).
            int k4 = i1 - k / 2;
            int l4 = j1 - l / 2;
            if(!flag)
                g.setClip(k4, l4, k, l);
            g.drawImage(image, k4 - i, l4 - j, 0);
        }
        // Restores the caller's clip.
        g.setClip(l1, i2, k2, j2);
    }

    /**
     * Draws into the off-screen buffer only, so a refresh is needed to show it. The colour stays
     * set afterwards.
     */
    final void fillRectColor(int i, int j, int k, int l, int i1)
    {
        graphics.setColor(i1);
        graphics.fillRect(i, j, k, l);
    }

    final void fillWhite(int i, int j, int k, int l)
    {
        fillRectColor(i, j, k, l, 0xffffff);
    }


}
