/*
 * Draws text with a built-in bitmap font instead of device fonts. Each character is looked up in
 * charset, and its index selects a width from glyphWidths for the current fontType and a set of
 * bit rows from GlyphsSmall or GlyphsLarge; a character not found uses index 0. drawText decodes
 * angle-bracket entities, sums the widths, renders every glyph into one ARGB array and draws it as
 * a single image. charWidth and textWidth repeat the same spacing so layout code can measure
 * without drawing. fontType, color and shadow are per-instance state to set before drawing.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontStyle {
    
    /**
     * One row per fontType, with entries in charset order. drawText and charWidth add one column
     * of spacing to each width.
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
     * A character's position in this string is its glyph index for both the width tables and the
     * row tables.
     */
    private static String charset = " 1234567890`~!@#$%^&*()-_=+\\|}{\"':;?/.,><[]ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041A\u041B\u041C\u041D\u041E\u041F\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042A\u042B\u042C\u042D\u042E\u042F\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043A\u043B\u043C\u043D\u043E\u043F\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044A\u044B\u044C\u044D\u044E\u044F";
    public static int ALIGN_CENTER = 0;
    public static int ALIGN_LEFT = 1;
    private static int ALIGN_RIGHT = 2;
    /**
     * 0 selects the 15-row font, and any other value the 18-row font.
     */
    private int fontType = 0;
    private int color = 0;
    private boolean shadow = false;


    public final void setFontType(int type)
    {
        fontType = type;
    }

    public final void setShadow(boolean enabled)
    {
        shadow = enabled;
    }

    public final void setColor(int rgb)
    {
        color = rgb;
    }

    /**
     * align == ALIGN_CENTER centres the text on x and ALIGN_RIGHT ends it at x. Any other value,
     * including ALIGN_LEFT, uses x as the left edge.
     */
    public final void drawText(Graphics g, String text, int x, int y, int align)
    {
        int count = 0;
        // At most 10 "&lt;" and 10 "&gt;" are decoded. Further ones are drawn literally.
        for(; count < 10; count++)
        {
            int pos = text.indexOf("&lt;");
            if(pos == -1)
                break;
            text = (new StringBuffer()).append(text.substring(0, pos)).append("<").append(text.substring(pos + 4)).toString();
        }

        count = 0;
        for(; count < 10; count++)
        {
            int pos = text.indexOf("&gt;");
            if(pos == -1)
                break;
            text = (new StringBuffer()).append(text.substring(0, pos)).append(">").append(text.substring(pos + 4)).toString();
        }

        int len = text.length();
        int totalWidth = 0;
        int glyphIndexes[] = new int[len];
        for(int c = 0; c < len; c++)
        {
            int ch = text.charAt(c);
            int index = charset.indexOf(ch);
            glyphIndexes[c] = index;
            if(index == -1)
            {
                index = 0;
                glyphIndexes[c] = 0;
            }
            // Each character takes its glyph width plus one blank column, so two glyphs of widths
            // 5 and 3 give 10.
            totalWidth += glyphWidths[fontType][index] + 1;
        }

        // Shadow adds one more column per character, matching the extra penX step below.
        if(shadow)
            totalWidth += len;
        if(align == ALIGN_CENTER)
            x -= totalWidth / 2;
        if(align == ALIGN_RIGHT)
            x -= totalWidth;
        int height = glyphHeight();
        // ARGB buffer with row stride totalWidth. Zero pixels stay transparent because the image
        // is drawn with its alpha.
        int pixels[] = new int[totalWidth * height];
        for(int p = 0; p < pixels.length; p++)
            pixels[p] = 0;

        int penX = 0;
        for(int c = 0; c < len; c++)
        {
            int glyph[] = glyphBits(glyphIndexes[c], color);
            // glyphBits returns width × height pixels, so dividing by height recovers the glyph
            // width.
            int glyphWidth = glyph.length / height;
            for(int col = 0; col < glyphWidth; col++)
            {
                for(int row = 0; row < height; row++)
                    pixels[penX + col + row * totalWidth] = glyph[col + row * glyphWidth];

            }

            // The shadow is the same glyph shifted one column right in the same colour. It is
            // written only where the pixel is still transparent, so it never overwrites the glyph.
            if(shadow)
            {
                for(int col = 0; col < glyphWidth; col++)
                {
                    for(int row = 0; row < height; row++)
                        if(pixels[(penX + col + 1) + row * totalWidth] == 0)
                            pixels[(penX + col + 1) + row * totalWidth] = glyph[col + row * glyphWidth];

                }

            }
            // The pen advances by the table width plus the spacing column.
            penX += glyphWidths[fontType][glyphIndexes[c]] + 1;
            if(shadow)
                penX++;
        }

        // An empty string gives a zero-width image, which createRGBImage rejects, and the catch
        // then draws nothing.
        try
        {
            // drawn as an image, not with drawRGB, which the host copies onto the buffer without
            // blending the transparent pixels
            g.drawImage(Image.createRGBImage(pixels, totalWidth, height, true), x, y, 0);
        }
        catch(Throwable t) { }
    }

    private int[] glyphBits(int index, int rgb)
    {
        // Subtracting 0x1000000 from a 24-bit colour sets the alpha byte to 0xFF, so 0x00FF00
        // becomes 0xFF00FF00. Black becomes 0xFF000000, which stays distinct from the transparent
        // 0 that the shadow test looks for.
        rgb -= 0x1000000;
        if(index == -1)
            index = 0;
        int width = glyphWidths[fontType][index];
        int height = glyphHeight();
        int pixels[] = new int[width * height];
        for(int row = 0; row < height; row++)
        {
            int bits;
            if(fontType == 0)
                bits = GlyphsSmall.rows[index][row];
            else
                bits = GlyphsLarge.rows[index][row];
            // bits - (rest << 1) is the lowest bit of bits. The lowest bit fills the rightmost
            // column, and each halving moves one column left, so width 3 with bits 6 reads on, on,
            // off from left to right.
            int rest = bits / 2;
            for(int col = 0; col < width; col++)
            {
                pixels[(row + 1) * width - col - 1] = bits - (rest << 1) != 0 ? rgb : 0;
                bits = rest;
                rest /= 2;
            }

        }

        return pixels;
    }

    public final int charWidth(char c)
    {
        int index = charset.indexOf(c);
        if(index == -1)
            index = 0;
        // Same spacing as drawText: the glyph width, one blank column, and one more column with
        // shadow.
        return glyphWidths[fontType][index] + 1 + (shadow ? 1 : 0);
    }

    public final int textWidth(String s)
    {
        int width = 0;
        int len = s.length();
        for(int i = 0; i < len; i++)
            width += charWidth(s.charAt(i));

        return width;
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
        // Characters outside charset are still drawn by drawText, but with the glyph at index 0.
        int index = charset.indexOf(c);
        if(index == -1)
            return false;
        else
            return true;
    }

}
