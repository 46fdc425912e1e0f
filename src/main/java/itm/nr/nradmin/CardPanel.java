package itm.nr.nradmin;

import java.applet.Applet;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.util.Observer;
import java.util.Vector;

/**
 * Objects which implement this interface are capable of being added to the <CODE>cardpanel</CODE>
 * of the <CODE>AdminUI</CODE> object, and of communicating with the containing <CODE>AdminUI</CODE>
 * object.
 */

public abstract class CardPanel extends Panel implements  KPanelState{  
  /**
   * Each element of Observers is cast to Observer, so anything else in the vector throws
   * ClassCastException. adminui must not be null because it is dereferenced for the client.
   */
  protected boolean       link = false;
  protected AdminUI       adminui_;                                         // the AdminUI object which created this panel
  protected NRCPClient     net;
  protected ConfigObject  dbase = null;                                     // the ConfigObject of the current database
  protected String        host = null;                                      // host name of current admin server
  protected int           port = 0;                                         // port number of admin server
  protected String        dbname = null;                                    // name of active database
  private boolean      added = false;
  protected Panel buttons = new Panel();
  protected Panel thisPanel = new Panel();
  protected CardPanel toGo = null;
  protected Vector focusComponents = new Vector();
  protected Component focused = null;
  protected GridBagConstraints cs;
  protected GridBagLayout gridbag;
  protected PanelState state_ = new PanelState();  
  /**
   * Every observer passed in is registered on state_ before the panel does anything else, so they
   * all see the first change this panel reports.
   */
  public CardPanel(AdminUI adminui, Vector Observers) {
    adminui_ = adminui;
	for (int i = 0; i < Observers.size(); i++) {
	  state_.addObserver((Observer) Observers.elementAt(i));
	}
    // The client is fetched once here. The panel keeps using this reference even if AdminUI later
    // holds a different one.
    net = adminui_.getNRCPClient();
  }

  abstract public void active();		// do what ever is required when the panel becomes active
  
  /**
   * Raise alert window.
   * @param	msg		message to display
   */
  public void alert (String msg) {
    adminui_.alert(msg, this);
  }
  
  /**
   * Append a <CODE>String</CODE> to the debug window. 
   * @param	msg		message to display
   */  
  public void debug(String msg) {
    adminui_.debug(this, msg);
  }

  /**
   * Raise dialog window.
   * @param	msg		message to display
   */  
  public void dialog (String msg) {
    adminui_.dialog(msg, this);
  }
  
  /**
   * Compares two <CODE>CardPanel</CODE> objects for equality.
   * Same as ... (this.getName().equals(obj.getName())).
   * @param	other		<CODE>CardPanel</CODE> object to compare with <I>this</I>
   * @return		<I>true</I> if the <CODE>CardPanel</CODE> objects are the same.
   */
  public boolean equals (CardPanel other) {
	// This takes a CardPanel, so it overloads rather than overrides Object.equals. A call through
	// an Object reference uses identity instead of names.
	if (other == null) return false;
    return this.getName().equals(other.getName());
  }

  /**
   * Set up constraints object for GridBagLayout.
   * @param   x    horizontal (column) location of grid
   * @param   y    vertical (row) location of grid
   * @return  a new GridBagConstraint object
   */
  public static GridBagConstraints getCS (int x, int y) {
    // The defaults are one cell, no fill, zero weights, a northwest anchor and zero insets, so the
    // component keeps its preferred size.
    return getCS(x, y, 1, 1, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
  }

  /**
   * Set up constraints object for GridBagLayout.
   * @param  grid_x      origin of the component's display area horizontal position
   * @param  grid_y      origin of the component's display area vertical position
   * @param  grid_width  number of horizontal cells occupied by this component
   * @param  grid_height number of vertical cells occupied by this component
   * @param  fill        resize this cell in this direction if area bigger than component
   * @param  wx          weight controls the distribution of extra horizontal space
   * @param  wy          weight controls the distribution of extra vertical space
   * @param  pos         where to put the terminal object
   * @return  a new GridBagConstraint object
   */
  public static GridBagConstraints getCS (int grid_x, int grid_y, int grid_width, int grid_height, int fill, double wx, double wy, int pos, int t, int l, int b, int r) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = grid_x;
    gbc.gridy = grid_y;
    gbc.gridwidth = grid_width;
    gbc.gridheight = grid_height;
    gbc.fill = fill;
    gbc.weightx = wx;
    gbc.weighty = wy;
    gbc.anchor = pos;
    // Insets takes top, left, bottom, right, which is the order of t, l, b, r. Each call builds a
    // new Insets so constraint objects never share one.
    gbc.insets = new Insets(t, l, b, r);
    return gbc;
  }

  /**
   * Set up constraints object for GridBagLayout, as above, with an internal padding.
   * @param  pad         pixels added to the component's width and height
   */
  public static GridBagConstraints getCS (int grid_x, int grid_y, int grid_width, int grid_height, int fill, double wx, double wy, int pos, int pad, int t, int l, int b, int r) {
    GridBagConstraints gbc = getCS(grid_x, grid_y, grid_width, grid_height, fill, wx, wy, pos, t, l, b, r);
    gbc.ipadx = pad;
    gbc.ipady = pad;
    return gbc;
  }

  /**
   * Returns the name of the current database.
   * @return  <CODE>String</CODE> representation of the name of the current database.
   */
  protected String getDatabaseName() {
    return dbname;
  }

  /**
   * Set up constraints for a hard-left component. 
   * The constraints apply to a cell spanning the remaining columns of its row, grid height 1, and a vertical weight of <I>h</I>.
   * @param x the column location
   * @param y the row location
   * @param h the vertical weight; 1.0 should be used if there are no other non-greedy constraints for this container
   * @return a <CODE>GridBagConstraints</CODE> object
   */
  public static GridBagConstraints getHLCS (int x, int y, double h) {
    // This fills both ways and takes all extra horizontal space (weightx 1.0). It has a 5-pixel
    // right inset and vertical weight h. For example, 0.3 and 0.7 on two rows split the spare
    // height 30/70.
    return getCS(x, y, GridBagConstraints.REMAINDER, 1, GridBagConstraints.BOTH, 1.0, h, GridBagConstraints.NORTHWEST, 0, 0, 0, 5);
  }

  /** 
   * Returns a unique string that identifies the HTML help page for this card.
   * @return	the help key for this card's HTML help page
   */
  abstract public String getHelpKey();		
  
  /**
   * Returns the name of current server.
   * @return  <CODE>String</CODE> representation of the name of current server host.
   */
  protected String getHost() {
    return host;
  }
  
  /**
   * Retrieve an image.
   * @return the image reference.
   */
  public Image getImage(String pic) {
	Image image;
	// Without a codebase the image is read through the toolkit as a local path. With one, the
	// observer must be an Applet and pic is resolved against the codebase.
	MediaTracker mt = new MediaTracker(adminui_.getObserver());
	if (adminui_.getCodebase() == null) {
	  image = adminui_.getToolkit().getImage(pic);
	} else {
	  image = ((Applet) adminui_.getObserver()).getImage(adminui_.getCodebase(), pic);
	}
	mt.addImage(image, 1);
	// This blocks until the image is loaded. An interrupt is swallowed, so the image may come back
	// not fully loaded.
	try { mt.waitForAll(); } catch (InterruptedException ie) {}
	return image;
  }
  
  /**
   * Get information about card.
   * @return  <CODE>String</CODE> containing information related to the purpose of this card.
   */
  public abstract String getInfo();
  
  /**
   * Set up constraints for a left-side input component.
   * The constraints apply to a cell of grid width 1 and grid height 1.
   * @param x the column location
   * @param y the row location
   * @return a <CODE>GridBagConstraints</CODE> object
   */
  public static GridBagConstraints getLBCS (int x, int y) {
    return getLBCS(x, y, 0);
  }
  
  /**
   * Set up constraints for a left-side input component.
   * The constraints apply to a cell of grid width 1 and grid height 1.
   * @param x the column location
   * @param y the row location
   * @param top the number of pixels at the top of the grid to reserve as blank space for labels
   * @return a <CODE>GridBagConstraints</CODE> object
   */
  public static GridBagConstraints getLBCS (int x, int y, int top) {
    // Zero weights and no fill keep a label at its preferred size. top only shifts it down to line
    // up with the field beside it.
    return getCS(x, y, 1, 1, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.NORTHWEST, top, 0, 0, 0);
  }

  /**
   * Returns the name of the card. This string is used by the <CODE>AdminUI</CODE> object's
   * <CODE>Choice</CODE> object for the card selection panel. This string also serves as a
   * string that uniquely identifies this card to the <CODE>AdminUI</CODE> object.
   *
   */
  abstract public String getName();
  
  /**
   * Returns the port number of the current adminServer.
   * @return  <CODE>int</CODE> representation of the port number of current adminServer host.
   */
  protected int getPort() {
    return port;
  }
  
  abstract public void go (CardPanel target);			// leave this card and show target card 
  
  /**
   * Set up constraints for a text field.
   * The constraints apply to a cell spanning the remaining columns of its row, with grid height 1.
   * @param x the column location
   * @param y the row location
   * @return a <CODE>GridBagConstraints</CODE> object
   */
  public static GridBagConstraints getTFCS (int x, int y) {
    return getTFCS(x, y, 0);
  }

  /**
   * Set up constraints for a text field.
   * The constraints apply to a cell spanning the remaining columns of its row, with grid height 1.
   * @param x the column location
   * @param y the row location
   * @param top the number of pixels at the top of the grid to reserve as blank space for labels
   * @return a <CODE>GridBagConstraints</CODE> object
   */
  public static GridBagConstraints getTFCS (int x, int y, int top) {
    // This spans the rest of the row and stretches only horizontally (weightx 1.0), with a 5-pixel
    // right inset. top should match the label's top for the row to align.
    return getCS(x, y, GridBagConstraints.REMAINDER, 1, GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.NORTHWEST, top, 0, 0, 5);
  }

  public void help (String msg) {
	adminui_.help(msg);
  }

  
  /**
   * Determines whether the panel has already been added to the 
   * card panel container.
   * @return whether the panel has already been added.
   */
  protected boolean isAdded() {
    return added;
  }
  
  /**
   * Determines whether the current host, port an database are valid.
   * @return true if they are all valid, false otherwise.
   */
  protected boolean isDatabaseValid() {
    // This defers entirely to AdminUI and does not look at this panel's own host, port or dbname.
    if (adminui_.isValidDatabase()) return true;
	return false;
  }
  
  /**
   * Sets whether the panel has been added to the card panel container.
   * @param b whether the panel has been added.
   */
  protected void setAdded(boolean b) {
    added = b;
  }
  
  /**
   * Sets the current data scope.
   */
  protected void setScope() {
	// The scope fields are cleared first, so without an AdminUI the panel is left with null names
	// and port 0, and observers are not told.
	dbase = null;
	dbname = null;
	host = null;
	port = 0;
	if (adminui_ != null) {
	  dbase = adminui_.getDatabase();
      dbname = adminui_.getDatabaseName();
	  host = adminui_.getActiveHost();
	  port = adminui_.getActivePort();
	  // Observers are notified only after all four fields hold the new scope.
	  state_.change(CURRENT_CHANGED, this);
	} 
  } 

  /**
   * Force a card to be shown and activated.
   * @param panel <CODE>CardPanel</CODE> to show
   */
  protected void showCard(CardPanel panel) {
	// This only reports a change to state_'s observers; this panel does not switch cards itself.
	state_.change(DISPLAY_CHANGED, panel);
  } 

  /**
   * Show HTML help file for this card.
   */
  public void showHelp() {
	adminui_.showHelp(getHelpKey());
  }
  
  /**
   * Remove leading and trailing double quotes if present.
   * @param str string to strip of double quotes
   * @return string without leading or trailing double quotes
   */
  public static String stripDoubleQuotes (String str) {
	String value = str;
	if (value != null && value.length() > 0) {
	  // At most one quote is removed from each end, so '"a"' becomes 'a' and '""a""' becomes
	  // '"a"'. null and "" are returned unchanged.
	  if (value.charAt(0) == '\"') value = value.substring(1);
	  // The length is checked again because a lone '"' is already empty after the first strip.
	  if (value.length() > 0 && value.charAt(value.length() - 1) == '\"') {
		value = value.substring(0, value.length() - 1);
	  }
	} 
	return value;
  }

  /**
   * Get a string representation of this card. The string returned should contain
   * information relating to the purpose of this card.
   */
  public String toString() {
    // This returns the same string AdminUI uses to identify the card.
    return getName();
  }
  
}
