/*
 * A panel of child widgets that repaints all children and then hands activation to the child at
 * focusIndex. refreshFocus repaints the siblings while blanking one chosen child.
 */
package src;

/**
 * Панель, собранная из нескольких айтемов.
 */
class SelectablePanel extends Widget {

    /**
     * Index of the child that activate hands focus to; it must lie within the children list.
     */
    public int focusIndex;

    private int activeIndex = 0;

    SelectablePanel(AppCanvas canvas, int x, int y, int width, int height) {
        super(canvas, x, y, width, height);
    }

    public void activate() {
        activeIndex = 0;
        if (children == null) {
            super.activate();
        } else {
            clearBackground();
            // Small and medium screens activate the focused child once; screens below small
            // activate it twice; larger screens do the same as small ones but swallow any
            // exception from painting or activation.
            if (AppCanvas.screenSize == AppCanvas.sizeSmall || AppCanvas.screenSize == AppCanvas.sizeMedium) {
                int count = children.size();
                for (int i = 0; i < count; i++) {
                    getChild(i).paintContent();
                }
                getChild(focusIndex).activate();
            } else if (AppCanvas.screenSize < AppCanvas.sizeSmall) {
                int count = children.size();
                for (int i = 0; i < count; i++) {
                    getChild(i).paintContent();
                }
                getChild(focusIndex).activate();
                getChild(focusIndex).activate();
            } else {
                try {
                    int count = children.size();
                    for (int i = 0; i < count; i++) {
                        getChild(i).paintContent();
                    }
                    getChild(focusIndex).activate();
                } catch (Exception exception) {
                }
            }
        }
    }

    /**
     * Clears panel's background, then paints each child of this panel except skipIndex, whose area
     * is only cleared; panel may be a different widget from this one.
     */
    public final void refreshFocus(SelectablePanel panel, int skipIndex) {
        panel.clearBackground();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            if (i != skipIndex) {
                getChild(i).paintContent();
            } else {
                getChild(skipIndex).clearBackground();
            }
        }
    }
}
