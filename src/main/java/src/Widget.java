package src;

import java.util.Vector;

/**
 * Базовый класс для виджетов.
 */
class Widget {

    int x;

    int y;

    int width;

    int height;

    Widget parent;

    Vector children;
    private Widget focused;
    private final AppCanvas owner;
    private int selectedIndex;

    /**
     * Starts with no children and no parent; parent is set only by addChild.
     */
    Widget(AppCanvas app, int x, int y, int width, int height) {
        owner = app;
        focused = null;
        children = null;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    final Widget getChild(int index) {
        return (Widget) children.elementAt(index);
    }

    /**
     * Every added child becomes the selected one, and its parent is set to this widget.
     */
    public final void addChild(Object child) {
        if (children == null) {
            // Initial capacity 0 with growth step 1, so the vector grows by one slot per add.
            children = new Vector(0, 1);
        }
        children.addElement(child);
        selectedIndex = children.size() - 1;
        getChild(selectedIndex).parent = this;
    }

    public void activate() {
        // The base isReady and isLocked always return true, so the base activate always redraws;
        // subclasses override them to veto activation.
        if (isReady() || isLocked()) {
            owner.listener = this;
            clearBackground();
            owner.refresh();
        }
    }

    void activateParent() {
        // Throws NullPointerException on a widget that was never added as a child.
        parent.activate();
    }

    boolean isReady() {
        return true;
    }

    boolean isLocked() {
        return true;
    }

    public void onKey(int keyCode) {
    }

    void clearBackground() {
        owner.graphics.setClip(x, y, width, height);
        owner.graphics.setColor(0xffffff);
        owner.graphics.fillRect(x, y, width, height);
    }

    void paintContent() {
    }
}
