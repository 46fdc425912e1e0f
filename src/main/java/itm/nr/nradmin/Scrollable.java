/*
 * A canvas that reports its content size as its preferred size and stores x and y offsets for its
 * content. enable, disable and updateScrollbar forward to the attached Scroller, so setScroller
 * must be called before any of them.
 */
package itm.nr.nradmin;

import java.awt.Canvas;
import java.awt.Dimension;

/**
 * A canvas which a Scroller is attached to
 */

abstract public class Scrollable extends Canvas {
    private Scroller scroller = null;
    private int x = 0;
    private int y = 0;

    public Scrollable() {
        super();
    }

    /**
     * Forwards to the scroller instead of disabling the canvas itself.
     */
    public void disable() {
        scroller.disable();
    }

    public void enable() {
        scroller.enable();
    }

    abstract public int getContentHeight();

    abstract public int getContentWidth();

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Keeps a 100 by 100 floor when the layout shrinks the canvas.
     */
    public Dimension minimumSize() {
        return new Dimension(100, 100);
    }

    public Dimension preferredSize() {
        return new Dimension(getContentWidth(), getContentHeight());
    }

    public void setScroller(Scroller scroller) {
        this.scroller = scroller;
    }

    public void setX(int _x) {
        x = _x;
    }

    public void setY(int _y) {
        y = _y;
    }

    public void updateScrollbar() {
        scroller.updateScrollbar();
    }

}
