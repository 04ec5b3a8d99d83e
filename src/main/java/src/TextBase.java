package src;

/**
 * Single-line text box backed by a fixed buffer of maxLen chars; only the first length chars are
 * live.
 */
class TextBase extends Widget {
    char[] chars;
    private int scrollOffset;
    int length;
    private int textX;
    private int textY;
    private int textWidth;
    int lineHeight;
    FontStyle font;
    private boolean dirty;
    private final AppCanvas canvas;

    TextBase(AppCanvas canvas, int x, int y, int w, int h, int maxLen, FontStyle font) {
        super(canvas, x, y, w, h);
        this.canvas = canvas;
        this.dirty = false;
        this.font = font;
        this.textX = x + 4;
        this.textWidth = w - 8;
        // Centres one glyph line in the box less 4 px of padding. With h 30 and a glyph height of
        // 14, the text sits at y + 7.
        this.textY = y + ((h - font.glyphHeight()) - 4) / 2 + 1;
        this.lineHeight = font.glyphHeight();
        this.chars = new char[maxLen];
    }

    /**
     * Text longer than maxLen makes arraycopy throw. The scroll offset is reset on every set.
     */
    void setText(String text) {
        this.length = text.length();
        System.arraycopy(text.toCharArray(), 0, this.chars, 0, this.length);
        this.scrollOffset = 0;
    }

    String getText() {
        return new String(this.chars, 0, this.length);
    }

    public void activate() {
        super.activate();
    }

    final void activateParent() {
    }

    void clearBackground() {
        this.drawBox(true);
    }

    void paintContent() {
        this.drawBox(false);
    }

    /**
     * Focused draws a double blue border and unfocused a single black one. Text is clipped to one
     * line inside the 4 px side insets.
     */
    private void drawBox(boolean focused) {
        super.clearBackground();
        if (focused) {
            this.canvas.graphics.setColor(0xFF);
            this.canvas.graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);
            this.canvas.graphics.drawRect(this.x + 1, this.y + 1, this.width - 3, this.height - 3);
        } else {
            this.canvas.graphics.setColor(0);
            this.canvas.graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        }
        this.canvas.graphics.setClip(this.textX, this.textY, this.textWidth, this.lineHeight);
        this.font.drawText(this.canvas.graphics, new String(this.chars, 0, this.length), this.textX, this.textY, FontStyle.ALIGN_LEFT);
    }

    public void onKey(int keyCode) {
        this.parent.onKey(keyCode);
    }
}
