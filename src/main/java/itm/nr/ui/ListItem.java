package itm.nr.ui;

import java.awt.Color;

/**
 * A class to represent items in AWT list.
 */

public class ListItem {
    /** 
     * Label of the list item 
     */
    String label;
    
    /**
     * Foreground color
     */
    Color foreground;
    
    /**
     * Background color
     */
    Color background;

    /**
     * Constructor.
     * 
     * @param label label of the list item
     * @param foreground foreground color of the item
     * @param background background color of the item
     */
    public ListItem(String label, Color foreground, Color background) {
        this.label = label;
        this.foreground = foreground;
        this.background = background;
    }

    /**
     * Return the background color of the item.
     */
    public Color getBackground() {
        return background;
    }

    /**
     * Return the foreground color of the item.
     */
    public Color getForeground() {
        return foreground;
    }

    /**
     * Return the label of the item.
     */
    public String getLabel() {
        return label;
    }

}
