package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font with two sizes. A character's index in charset selects its width and row data.
 */
public final class FontStyle {
    
    /**
     * Each row must stay aligned with charset positions. Widths exclude the 1-pixel gap between
     * characters.
     */
    private static int[][] glyphWidths = {
        {
            4, 3, 5, 5, 5, 5, 5, 5, 5, 5, 
            5, 2, 6, 1, 11, 7, 5, 9, 5, 7, 
            5, 3, 3, 3, 6, 7, 5, 3, 1, 3, 
            3, 3, 1, 1, 1, 5, 3, 1, 1, 5, 
            5, 2, 2, 7, 6, 7, 7, 6, 5, 7, 
            7, 1, 5, 7, 6, 7, 7, 7, 6, 7, 
            7, 6, 7, 7, 7, 11, 7, 7, 7, 5, 
            5, 4, 5, 5, 4, 5, 5, 1, 2, 5, 
            1, 9, 5, 5, 5, 5, 3, 5, 3, 5, 
            5, 9, 5, 5, 5, 7, 6, 6, 6, 8, 
            6, 6, 11, 6, 7, 7, 6, 7, 7, 7, 
            7, 7, 6, 7, 7, 7, 9, 7, 8, 6, 
            9, 10, 9, 8, 6, 7, 10, 7, 6, 5, 
            4, 3, 7, 5, 5, 9, 5, 5, 5, 4, 
            6, 7, 5, 5, 5, 5, 4, 5, 5, 7, 
            5, 6, 5, 7, 8, 6, 7, 5, 4, 7, 
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 
            5, 4, 3, 5, 3, 5, 7, 7, 7, 7, 
            7, 7, 7, 7, 7
        }, {
            6, 3, 6, 6, 7, 6, 6, 6, 6, 6, 
            6, 2, 7, 1, 13, 8, 7, 10, 5, 8, 
            5, 3, 3, 4, 6, 7, 7, 4, 1, 3, 
            3, 3, 1, 1, 1, 6, 4, 1, 1, 6, 
            6, 2, 2, 9, 7, 8, 8, 7, 7, 9, 
            7, 1, 5, 8, 7, 9, 7, 9, 7, 9, 
            8, 7, 7, 7, 9, 13, 8, 9, 8, 6, 
            6, 5, 6, 6, 4, 6, 6, 1, 3, 6, 
            1, 9, 6, 6, 6, 6, 4, 5, 4, 6, 
            7, 9, 6, 7, 6, 9, 7, 7, 7, 9, 
            7, 7, 13, 6, 8, 8, 7, 8, 9, 7, 
            9, 7, 7, 8, 7, 7, 9, 8, 9, 6, 
            11, 12, 10, 9, 7, 8, 12, 8, 6, 6, 
            5, 4, 7, 6, 6, 9, 5, 6, 6, 5, 
            7, 8, 6, 6, 6, 6, 5, 7, 7, 9, 
            6, 7, 6, 9, 10, 7, 8, 6, 5, 9, 
            6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 
            6, 4, 3, 5, 4, 9, 9, 9, 9, 9, 
            9, 9, 9, 9, 9}
    };
    /**
     * Characters missing from charset are drawn as index 0.
     */
    private static String charset = " 1234567890`~!@#$%^&*()-_=+\\|}{\"':;?/.,><[]ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041A\u041B\u041C\u041D\u041E\u041F\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042A\u042B\u042C\u042D\u042E\u042F\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043A\u043B\u043C\u043D\u043E\u043F\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044A\u044B\u044C\u044D\u044E\u044F";
    public static int ALIGN_CENTER = 0;
    public static int ALIGN_MIDDLE = 1;
    private static int ALIGN_RIGHT = 2;
    private int fontType = 0;
    private int color = 0;
    private boolean shadow = false;


    public final void setFontType(int i)
    {
        fontType = i;
    }

    public final void setShadow(boolean flag)
    {
        shadow = flag;
    }

    public final void setColor(int i)
    {
        color = i;
    }

    /**
     * k == 0 centres the text on x and ALIGN_RIGHT ends it at x. Any other value, including
     * ALIGN_MIDDLE, uses x as the left edge.
     */
    public final void drawText(Graphics g, String s, int i, int j, int k)
    {
        int i1 = 0;
        // At most 10 "&lt;" and 10 "&gt;" are decoded. Further ones are drawn literally.
        for(; i1 < 10; i1++)
        {
            int k1 = s.indexOf("&lt;");
            if(k1 == -1)
                break;
            s = (new StringBuffer()).append(s.substring(0, k1)).append("<").append(s.substring(k1 + 4)).toString();
        }

        i1 = 0;
        for(; i1 < 10; i1++)
        {
            int l1 = s.indexOf("&gt;");
            if(l1 == -1)
                break;
            s = (new StringBuffer()).append(s.substring(0, l1)).append(">").append(s.substring(l1 + 4)).toString();
        }

        int j1 = s.length();
        int l = 0;
        int ai[] = new int[j1];
        for(int k1 = 0; k1 < j1; k1++)
        {
            int i2 = s.charAt(k1);
            int j2 = charset.indexOf(i2);
            ai[k1] = j2;
            if(j2 == -1)
            {
                j2 = 0;
                ai[k1] = 0;
            }
            // Each glyph advances by its width plus one, so a width of 5 takes 6 columns.
            l += glyphWidths[fontType][j2] + 1;
        }

        if(shadow)
            l += j1;
        if(k == 0)
            i -= l / 2;
        if(k == ALIGN_RIGHT)
            i -= l;
        int l1 = glyphHeight();
        // ARGB buffer with row stride l. Zero pixels stay transparent because the image is drawn
        // with its alpha.
        int ai1[] = new int[l * l1];
        for(int l2 = 0; l2 < ai1.length; l2++)
            ai1[l2] = 0;

        int i3 = 0;
        for(int k2 = 0; k2 < j1; k2++)
        {
            int ai2[] = glyphBits(ai[k2], color);
            int k3 = ai2.length / l1;
            for(int i4 = 0; i4 < k3; i4++)
            {
                for(int l4 = 0; l4 < l1; l4++)
                    ai1[i3 + i4 + l4 * l] = ai2[i4 + l4 * k3];

            }

            if(shadow)
            {
                // A copy shifted one column right fills only pixels that are still empty, which
                // widens the strokes.
                for(int i4 = 0; i4 < k3; i4++)
                {
                    for(int l4 = 0; l4 < l1; l4++)
                        if(ai1[(i3 + i4 + 1) + l4 * l] == 0)
                            ai1[(i3 + i4 + 1) + l4 * l] = ai2[i4 + l4 * k3];

                }

            }
            i3 += glyphWidths[fontType][ai[k2]] + 1;
            if(shadow)
                i3++;
        }

        // Any drawing exception is swallowed, and the text is simply not drawn.
        try
        {
            // drawn as an image, not with drawRGB, which the host copies onto the buffer without
            // blending the transparent pixels
            g.drawImage(Image.createRGBImage(ai1, l, l1, true), i, j, 0);
        }
        catch(Throwable t) { }
    }

    private int[] glyphBits(int i, int j)
    {
        // Turns an 0xRRGGBB colour into opaque 0xFFRRGGBB. For example, 0x000000 becomes
        // 0xFF000000.
        j -= 0x1000000;
        if(i == -1)
            i = 0;
        int k = glyphWidths[fontType][i];
        int l = glyphHeight();
        int ai[] = new int[k * l];
        for(int i1 = 0; i1 < l; i1++)
        {
            int j1;
            if(fontType == 0)
                j1 = GlyphsSmall.rows[i][i1];
            else
                j1 = GlyphsLarge.rows[i][i1];
            // Bits are read from lowest to highest, and the lowest bit is the rightmost pixel.
            int k1 = j1 / 2;
            for(int l1 = 0; l1 < k; l1++)
            {
                ai[(i1 + 1) * k - l1 - 1] = j1 - (k1 << 1) != 0 ? j : 0;
                j1 = k1;
                k1 /= 2;
            }

        }

        return ai;
    }

    public final int charWidth(char c)
    {
        int i = charset.indexOf(c);
        if(i == -1)
            i = 0;
        // Must match the per-character advance that drawText uses.
        return glyphWidths[fontType][i] + 1 + (shadow ? 1 : 0);
    }

    public final int textWidth(String s)
    {
        int i = 0;
        int j = s.length();
        for(int k = 0; k < j; k++)
            i += charWidth(s.charAt(k));

        return i;
    }

    public final int glyphHeight()
    {
        if(fontType == 0)
            return 15;
        else
            return 18;
    }

    public static boolean isSupported(char c)
    {
        int i = charset.indexOf(c);
        if(i == -1)
            return false;
        else
            return true;
    }

}
