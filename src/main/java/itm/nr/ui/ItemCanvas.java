package itm.nr.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.util.Vector;

/**
 * This canvas displays a scrollable list.
 */

public class ItemCanvas extends Canvas {
    /** Items displayed in the canvas */
    Vector items = new Vector();
    
    /** Number of items that can be shown on the page without scrolling */
    int visibleRows = 0;
    
    /** Index of the currently selected item */
    int selectedIndex = -1;
    
    /** Index of the first item displayed in the canvas */
    int topIndex = 0;
    
    /**
	* Rectangle size for next line / previous line buttons
	*/
    private int scrollButtonSize = 20;
    
    /**
     * height of a line in pixel, computed based on current font
     */
    private int rowHeight = 20;

    public ItemCanvas() {
        setBackground(Color.white);
    }

    /**
     * Add an item to the list and repaint the canvas.
     * 
     * @param item
     *            ListItem to add
     */
    public synchronized void addItem(ListItem item) {
        items.addElement(item);
        repaint();
    }

    /**
     * Given the Y coordinate of a point, return the index of the item at that
     * point.
     */
    private int indexAtY(int y) {
        return (y / rowHeight) + getTopIndex();
    }

    /**
     * Remove all items from the list.
     */
    public void clear() {
        items = new Vector();
        selectedIndex = -1;
        topIndex = 0;
        repaint();
    }

    /**
     * Return the number of items in the list.
     */
    public int getItemCount() {
        return items.size();
    }

    /**
     * Return the ListItem at a specific index
     */
    public ListItem itemAt(int index) {
        return (ListItem) items.elementAt(index);
    }

    /**
     * Return the number of visible lines in the collection.
     */
    public int getVisibleRows() {
        return visibleRows;
    }

    /**
     * @return Index of the selected line
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the selected item, or null if no item is selected
     */
    public synchronized ListItem getSelectedItem() {
        int index;

        index = getSelectedIndex();

        return (index < 0 || index >= getItemCount()) ? null : itemAt(index);
    }

    /**
     * Return the index of the top item (first), which may be used, for example
     * to set the ItemCanvas to the same scrolled position as another one by
     * calling scrollTo with the same value.
     */
    public int getTopIndex() {
        return topIndex;
    }

    /**
     * Handle mouse clicks, which may mean previous page, previous line,
     * next line or next page in the scroll area, or select an item.
     */
    public boolean handleEvent(Event evt) {
        Dimension d = size();
        if (evt.id == Event.MOUSE_DOWN) {
            if (((d.width - scrollButtonSize) <= evt.x && 
            		evt.x < d.width)) {
                if (0 <= evt.y && evt.y < scrollButtonSize)
                    scrollTo(getTopIndex() - getVisibleRows());
                else if (scrollButtonSize <= evt.y
                        && evt.y < (scrollButtonSize * 2))
                    scrollTo(getTopIndex() - 1);
                else if ((d.height - (scrollButtonSize * 2)) <= evt.y
                        && evt.y < (d.height - scrollButtonSize))
                    scrollTo(getTopIndex() + 1);
                else if ((d.height - scrollButtonSize) <= evt.y
                        && evt.y < d.height)
                    scrollTo(getTopIndex() + getVisibleRows());
                return true;
            } else {
                setSelectedIndex(indexAtY(evt.y));
                evt.id = Event.LIST_SELECT;
                evt.target = this;
            }
        }

        return super.handleEvent(evt);
    }

    /**
     * Scroll to an arbitrary starting item index.
     * 
     * @param index
     *            Index of the item to place at the top of the canvas
     */
    public void scrollTo(int index) {
        topIndex = index;
        if (topIndex + (getVisibleRows()) >= getItemCount()) {
            topIndex = getItemCount() - (getVisibleRows());
        }

        if (topIndex < 0)
            topIndex = 0;

        repaint();
    }

    /**
     * Compute the number of visible rows in the canvas, based on its height
     * and the line height.
     */
    private void computeVisibleRows(int height, int lineHeight) {
        if (lineHeight > 0 && height >= 0)
            visibleRows = (height) / (lineHeight);
        else
            visibleRows = 0;
    }

    /**
     * Paint the canvas
     */
    public void paint(Graphics g) {
        if (g == null)
            return;

        Dimension d = size();

        int x = 1;
        int y = 1;

        int w = d.width - (scrollButtonSize) - 2;
        int index = 0;
        rowHeight = getFont().getSize() + 2;
        computeVisibleRows(d.height, rowHeight);

        // border
        g.setColor(Color.black);
        g.drawRect(0, 0, d.width - 1, d.height - 1);

        // draw previous page/line
        if (getTopIndex() > 0) {
            g.setColor(Color.white);
            g.fillRect(d.width - (scrollButtonSize), 0, 
                       	scrollButtonSize, scrollButtonSize);
            g.setColor(Color.black);
            g.drawLine(d.width - (scrollButtonSize) - 1, 0, 
                       	d.width - 1, scrollButtonSize);
            g.drawLine(d.width - (scrollButtonSize) - 1, 0, d.width
                    - (scrollButtonSize) - 1, scrollButtonSize);
            g.drawLine(d.width - 1, scrollButtonSize, d.width
                    - (scrollButtonSize) - 1, scrollButtonSize);
        }

        // draw next line/page
        if (getVisibleRows() < getItemCount() - getTopIndex()) {
            g.setColor(Color.white);
            g.fillRect(d.width - scrollButtonSize, d.height
                    - (scrollButtonSize), scrollButtonSize, scrollButtonSize);
            g.setColor(Color.black);
            g.drawLine(d.width - 1, d.height - (scrollButtonSize) - 1, d.width
                    - (scrollButtonSize) - 1, d.height - 1);
            g.drawLine(d.width - (scrollButtonSize) - 1, d.height
                    - (scrollButtonSize) - 1, d.width - (scrollButtonSize) - 1,
                    d.height - 1);
            g.drawLine(d.width - 1, d.height - (scrollButtonSize) - 1, d.width
                    - (scrollButtonSize) - 1, d.height - (scrollButtonSize) - 1);
        }

        // paint all the items
        for (index = getTopIndex(); 
        		index < getTopIndex() + getVisibleRows() &&
               			index < getItemCount(); index++) {
            ListItem item = itemAt(index);
            if (getSelectedIndex() != index)
                g.setColor(item.getBackground());
            else
                g.setColor(item.getForeground());

            g.fillRect(x, y, w, rowHeight);
            if (getSelectedIndex() != index)
                g.setColor(item.getForeground());
            else
                g.setColor(item.getBackground());

            g.drawString(item.getLabel(), x, 
                    	y + rowHeight - 1);
            y += rowHeight;
        }
    }

    /**
     * Set the selected item and repaint the canvas.
     */
    public synchronized void setSelectedIndex(int index) {
        selectedIndex = index;
        repaint();
    }
}
