package itm.nr.nradmin;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Navigator is the panel that resides on the left of the AdminUI
 * It contains activation controls, the panel list and the top links
 *
 * It can be in one of 3 modes:
 *    LOGIN_MODE
 *    LOGOUT_MODE
 *    MAIN_MODE
 */
abstract public class Navigator extends Panel implements KAdminUI,
							 KPanelState,
							 Observer {
    /** holds links that will appear as selectable panels */
    protected Vector links_;
    /** index of last cursor selection */
    protected int selected = -1;
    //
    protected AdminUI adminui_;
  /**
   * setCurrent clears subCurrent_, so a sub card never outlives a change of current card.
   */
  protected CardPanel current_;
    protected CardPanel subCurrent_;
    /** Indicates that user clicked on something that resulted
	in a bubble help */
    protected boolean helpBubble_ = false;
    /** Suggested size in pixels */
    protected int width_ = 120;

    /**
     * Constructor creates links vector
     *
     * @param adminui parent user interface
     */
    public Navigator(AdminUI adminui) {
	super();
	setBackground(adminui.getBackground());
	adminui_ = adminui;
	links_ = new Vector();
	current_ = null;
	subCurrent_ = null;
	helpBubble_ = false;
    }

    /**
     * Add a link
     *
     * @param item the CardPanel
     */
    protected void addLink(CardPanel item) {
	links_.addElement(item);
    }

    /**
     * Clear list of links
     *
     */
    protected void clear() {
	links_.removeAllElements();
    }

    /**
     * Draws the database name when in main mode
     */
    protected void drawDatabaseLine(Graphics g, int x, int y){
	// The database line is drawn only in mode 3.
	if(adminui_.getMode() == GENERAL_MODE){
	    g.setFont(new Font("Dialog", Font.PLAIN, 10));
	    g.setColor(Color.black);
	    g.drawString(getDatabaseLine(g),x,y);
	}
    }

    /**
     * Returns the Card at a specific index
     * return null if the index is invalid
     */
    protected CardPanel getCardAt(int yloc) {
	// An out-of-range index, including a negative one from locatePanel, yields null and never
	// throws.
	CardPanel result = null;
	try {
	    result = (CardPanel) links_.elementAt(yloc);
	}
	catch (ArrayIndexOutOfBoundsException e) { }
	return result;
    }

    /**
     * Returns the database name shortened to fit the panel
     */
    protected String getDatabaseLine(Graphics g){
	if(adminui_.isValidDatabase()){
	    String answer = adminui_.getDatabaseName();
	    FontMetrics fm = g.getFontMetrics();
	    boolean fit = false;
	    // Same rule as the host label: cut to the width less 40 pixels and mark the cut with "~".
	    while (fm.stringWidth(answer) > (size().width - 40)) {
		answer = answer.substring(0, answer.length() - 1);
		fit = true;
	    }
	    if (fit)
		answer += "~";
	    return answer;
	}
	// With no valid database, the empty string draws nothing.
	return "";
    }

    /**
     * Load an image.
     *
     * @param name is the string name of the graphic
     */
    protected Image getImage(String name) {
	// Blocks until the image has loaded. An interrupt returns the image as far as it got.
	MediaTracker tracker = new MediaTracker(adminui_.getObserver());
	Image image;
	// Without a codebase the name is read as a local path. Otherwise the observer must be an
	// Applet, and the name is resolved against the codebase.
	if (adminui_.getCodebase() == null)
	    image = adminui_.getToolkit().getImage(name);
	else
	    image = ((Applet)adminui_.getObserver()).getImage(adminui_.getCodebase(), name);

	tracker.addImage(image, 1);
	try {
	    tracker.waitForAll();
	} catch (InterruptedException e) {
	}
	return image;
    }

    public Dimension minimumSize() {
	return new Dimension(width_, 200);
    }

    /** Subclasses must define the paint method */
    abstract public void paint(Graphics g);

    public Dimension preferredSize() {
	// The preferred height of 2000 lets the layout give the panel all the vertical space it can.
	return new Dimension(width_, 200*10);
    }

    /** Subclasses must turn on/off the receive light. */
    abstract protected void recvLight(boolean state);

    /** Subclasses must turn on/off the send light. */
    abstract protected void sendLight(boolean state);

    /**
     * Set the select card
     *
     * @param item the card
     */
    protected void setCurrent(CardPanel item) {
	current_ = item;
	subCurrent_ = null;
    }

    /**
     * Set the subsequent select card
     *
     * @param item the card
     */
    protected void setSubCurrent(CardPanel item) {
	subCurrent_ = item;
    }

    /**
     * Update the Navigator link list from the Model
     *
     * @param o Model
     * @param arg the argument of the update
     */
    public void update(Observable o, Object arg) {
	PanelState ms = (PanelState) o;
	// Codes 1 to 3 expect a CardPanel as the argument. Codes 7 to 10 switch the lights, and any
	// other code is ignored.
	switch (ms.why()) {
	case CURRENT_CHANGED:
	    setCurrent((CardPanel) arg);
	    break;
	case SUBCURRENT_CHANGED:
	    setSubCurrent((CardPanel) arg);
	    break;
	case LINK_ADDED:
	    addLink((CardPanel) arg);
	    break;
	case SENDING_DATA:
	    sendLight(true);
	    break;
	case RECEIVING_DATA:
	    recvLight(true);
	    break;
	case STOPSENDING_DATA:
	    sendLight(false);
	    break;
	case STOPRECEIVING_DATA:
	    recvLight(false);
	    break;
	}
    }
}
