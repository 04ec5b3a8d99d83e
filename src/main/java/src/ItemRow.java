/*
 * Draws a full-width page with a header band holding the header icon and a title string, sets the
 * page's soft keys, and passes activation to one of its children, falling back to its parent when
 * that child is not ready and cannot load. getTextY and getAvailableHeight give the area below the
 * header for content.
 */
package src;

/**
 * Страница с заголовком: фон, картинка заголовка и метка.
 */
class ItemRow extends Widget {
    private int titleIndex;
    private final MailScreen screen;
    private int leftKeyIndex;
    private int rightKeyIndex;

    int getTextY() {
        return y + MailScreen.getHeaderHeight(screen);
    }

    int getAvailableHeight() {
        return height - MailScreen.getHeaderHeight(screen);
    }

    ItemRow(MailScreen canvas, int titleIndex, int leftKeyIndex, int rightKeyIndex) {
        // Spans the full canvas width and the screen height minus the bottom bar.
        super(canvas, 0, 0, canvas.getWidth(), AppCanvas.screenHeight - MailScreen.getBottomBarHeight(canvas));
        screen = canvas;
        this.titleIndex = titleIndex;
        this.leftKeyIndex = leftKeyIndex;
        this.rightKeyIndex = rightKeyIndex;
    }

    public final void activate() {
        MailScreen.setSoftKeys(screen, leftKeyIndex, rightKeyIndex);

        if (children == null) {
            super.activate();
        } else {
            Widget widget;
            // A child that is neither ready nor able to load sends control back to the parent
            // instead of showing an empty page.
            if (!(widget = getChild(0)).isReady() && !widget.loadItems()) {
                parent.activate();
            } else {
                clearBackground();
                widget.activate();
            }
        }
    }

    /**
     * Key 0 shows soft keys 0 and 2 and the first child; key 1 restores the row's own soft keys
     * and shows the second child; any other value keeps the current soft keys and shows the first
     * child.
     */
    public final void handleKey(int key) {
        if (key == 0) {
            MailScreen.setSoftKeys(screen, 0, 2);
        } else if (key == 1) {
            MailScreen.setSoftKeys(screen, leftKeyIndex, rightKeyIndex);
        }

        if (children == null) {
            super.activate();
        } else {
            Widget widget;
            if (key == 0 || key != 1) {
                widget = getChild(0);
            } else {
                widget = getChild(1);
            }
            if (!widget.isReady() && !widget.loadItems()) {
                parent.activate();
            } else {
                clearBackground();
                widget.activate();
            }
        }
    }

    void clearBackground() {
        drawItem(true);
    }

    void drawItem(boolean selected) {
        super.clearBackground();
        MailScreen.getHeaderIcon().draw(x, y, 0);
        // On canvases wider than 176 pixels the header icon is drawn a second time at x 176.
        if (width > 176) {
            MailScreen.getHeaderIcon().draw(176, y, 0);
        }

        // Unselected drawing blackens the header band before the title goes on it.
        if (!selected) {
            MailScreen.fillBlackRect(screen, 0, 0, width, MailScreen.getHeaderHeight(screen));
        }
        screen.textRenderer.setColor(0xffffff);
        screen.textRenderer.setFontType(0);
        screen.textRenderer.setShadow(true);
        String label = MailScreen.getStrings()[titleIndex];
        // For title 28 the text shown depends on screen.listPosition: string 11 for 1, string 12
        // for 2.
        if (titleIndex == 28 && screen.listPosition == 1) {
            label = MailScreen.getStrings()[11];
        }
        if (titleIndex == 28 && screen.listPosition == 2) {
            label = MailScreen.getStrings()[12];
        }
        screen.textRenderer.drawText(screen.graphics, label, 3, 2, FontStyle.ALIGN_LEFT);
    }

    /**
     * Paints the unselected header and then only the first child.
     */
    void paintContent() {
        drawItem(false);
        if (children != null) {
            getChild(0).paintContent();
        }
    }
}
