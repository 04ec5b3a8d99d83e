/*
 * Base node of the widget tree: a rectangle with an optional list of children, a parent link set
 * by addChild, and activation that makes the widget the owner canvas's listener and redraws it.
 * Subclasses override isReady, loadItems, onKey, clearBackground and paintContent.
 */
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

    Widget(AppCanvas canvas, int x, int y, int width, int height) {
        owner = canvas;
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
     * The vector is created on first add and grows by one; the child must be a Widget, since
     * getChild casts it at once to set its parent.
     */
    public final void addChild(Object child) {
        if (children == null) {
            children = new Vector(0, 1);
        }
        children.addElement(child);
        selectedIndex = children.size() - 1;
        getChild(selectedIndex).parent = this;
    }

    public void activate() {
        // The base isReady and loadItems always return true, so the base activate always redraws;
        // subclasses override them to veto activation.
        if (isReady() || loadItems()) {
            owner.listener = this;
            clearBackground();
            owner.refresh();
        }
    }

    /**
     * Needs parent to be set, which addChild does; a root widget has none.
     */
    void activateParent() {
        parent.activate();
    }

    boolean isReady() {
        return true;
    }

    boolean loadItems() {
        return true;
    }

    public void onKey(int keyCode) {
    }

    /**
     * Clips drawing to this widget's rectangle and fills it white; the clip stays set afterwards.
     */
    void clearBackground() {
        owner.graphics.setClip(x, y, width, height);
        owner.graphics.setColor(0xffffff);
        owner.graphics.fillRect(x, y, width, height);
    }

    void paintContent() {
    }
}
