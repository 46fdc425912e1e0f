package itm.nr.nradmin;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Navigator is the panel that resides on the left of the AdminUI
 * It contains activation controls, the panel list and the top links
 *
 * It can be in one of 3 modes:
 *    LOGIN_MODE
 *    LOGOUT_MODE
 *    MAIN_MODE
 *
 */
public class NRNavigator extends Navigator {
   private int reloginY = 274;
    private int panelsTop = 60;
    private int rowHeight = 29;
    private int topMargin = 4;
    private Image loginImage;
    private Image logoutImage;
    private Image generalImage;
    private Image buttonImage;

    /**
     * Constructor loads the navigator images
     *
     * @param adminui parent user interface
     */
    public NRNavigator(AdminUI adminui) {
	super(adminui);

	// read in images
	String codebase = "image/";
	loginImage = getImage(codebase + "menu_login.gif");
	logoutImage = getImage(codebase + "menu_logout.gif");
	generalImage = getImage(codebase + "menu_gen.gif");
	buttonImage = getImage(codebase + "button.gif");
    }

    /**
     * Format host for display in panel
     */
    private String getHostLabel(Graphics g) {
	String hostname = simplifyHost(adminui_.getActiveHost());
	if ((hostname.equals("localhost") && adminui_.getHost() != null)
	    && adminui_.getHost().length() > 0)
	    hostname = simplifyHost(adminui_.getHost());

	// fall back to the configured port for ports up to 1024
	if (adminui_.getActivePort() <= 1024)
	    adminui_.setActivePort(adminui_.getPort());

	// getHostLabel runs on every paint, and the port fallback above writes into adminui_, so later
	// reads of the active port see the configured port too.
	int port = adminui_.getActivePort();
	StringBuffer b = new StringBuffer(hostname).append(":").append(port);
	String label = b.toString();
	FontMetrics fm = g.getFontMetrics();
	boolean fit = false;
	// Trim one character at a time until the label fits in the panel width less 40 pixels. The "~"
	// then marks a cut label, so "longhostname:8080" might show as "longhostna~".
	while (fm.stringWidth(label) > (size().width - 40)) {
	    label = label.substring(0, label.length() - 1);
	    fit = true;
	}
	if (fit)
	    label += "~";

	return label;
    }

    /**
     * Returns the index of the panel row at the given location
     */
    protected int locatePanel(int x, int y) {
	// Rows are rowHeight (29) pixels tall and start below topMargin + panelsTop (64). Division
	// truncates toward zero, so y=100 gives row 1 and any y from 36 to 92 gives row 0. A y above
	// that gives a negative row, which getCardAt turns into null.
	return (y - topMargin - panelsTop) / rowHeight;
    }

    /**
     * Mouse down has been seen, check for cursors that match
     * buttons.  Detect "double click" via event's click count.
     * Go to the card if a valid link is located.
     *
     * @param evt event object
     * @param x x location of the mouse down event
     * @param y y location of the mouse down event
     */
    public boolean mouseDown(Event evt, int x, int y) {
	CardPanel item;
	bar: {
	    if (!isEnabled())
		return true;
	    // allow the user to quickly click a few times
	    if (evt.clickCount > 1)
		return true;

	    getToolkit().sync();
	    selected = -1;
	    // While a help bubble is shown, a click only dismisses it and does nothing else.
	    if (helpBubble_) {
		helpBubble_ = false;
		repaint();
		getToolkit().sync();
	    } else {
		// This band holds the host line drawn at baseline 40. The bubble shows the full host:port,
		// while the line itself may be trimmed.
		if (y >= 25 && y <= 40) {
		    //Status Bar
		    String host = adminui_.getActiveHost();
		    // Use the configured host when the active one is empty or only localhost.
		    if (host == null || host.length() == 0 ||
			(host.equals("localhost") && adminui_.getHost() != null
			 && adminui_.getHost().length() > 0))
			host = adminui_.getHost();
		    if (host == null || host.length() == 0)
			host = "localhost";
		    int port = adminui_.getActivePort();
		    String label = host + ":" + port;
		    Graphics g = getGraphics();
		    if (g != null && label != null && label.length() != 0) {
			g.setColor(Color.yellow);
			g.fillRect(5, y, size().width - 10, 30);
			g.setColor(Color.black);
			g.drawRect(5, y, size().width - 10, 30);
			Balloon b = new Balloon(null, null, null, 2,
						label, new Font("Dialog",0,10), Color.black,
						size().width, 30, this);
			b.draw(5, y);
			getToolkit().sync();
			helpBubble_ = true;
		    }
		} else if (y >= 45 && y <= 60) {
		    //Status Bar
		    getToolkit().sync();
		    // This band holds the database line drawn at baseline 57. No bubble is shown when
		    // there is no valid database.
		    Graphics g = getGraphics();
		    if(g != null && adminui_.isValidDatabase()){
			g.setColor(Color.yellow);
			g.fillRect(5,y,size().width-10,30);
			g.setColor(Color.black);
			g.drawRect(5,y,size().width-10,30);
			Balloon b = new Balloon(null, null, null, 2,
						adminui_.getDatabaseName(), new Font("Dialog",0,10),
						Color.black, size().width-10, 30,
						this);
			b.draw(5,y);
			getToolkit().sync();
			helpBubble_ = true;
		    }
		} else if (x >= 5 && x <= 50 && y >= 330 && y <= 350) { // HELP
		    if (subCurrent_ != null)
			subCurrent_.showHelp();
		    else
			if (current_ != null)
			    current_.showHelp();
		} else if (adminui_.getMode() == LOGIN_MODE) {
		    // don't allow clicking anything when not logged on
		} else if (adminui_.getMode() == LOGOUT_MODE) {
		    adminui_.initialize();
		} // MAIN MODE
		else {
		    // Outside the bands above, the y position picks a row in links_ order, matching the
		    // rows laid out in paint.
		    selected = locatePanel(x,y);
		    item = getCardAt(selected);
		    if (item != null && item.link) {
			//
			// Do not allow reloading of current panel
			//
			if (subCurrent_ != null && subCurrent_ != current_)
			    subCurrent_.go(item);
			else
			    if (current_ != null && item != current_)
				current_.go(item);
		    }
		}
	    }
	}
	return true;
    }

    //
    //  The user is allowed to type in anything, ip or domain name concatenated
    //  with a port.  The getHostLabel method takes care of a
    //  reasonable length.  This method selects a short name for hosts
    //  given by name, skipping a leading www or ftp part.
    private static final String simplifyHost(String hostname) {
	String host = "localhost";
	if(hostname != null){
	    StringTokenizer st = new StringTokenizer(hostname, ".");
	    String one = null;
	    try {
		one = st.nextToken();
	    }
	    catch(NoSuchElementException e) { one = null; }
	    if (one == null || one.length() == 0)
		return host;
	    host = one;
	    // typed in ip
	    try {
		// Only the first dotted label is tested, so any host starting with digits is kept whole.
		Integer.parseInt(host);
		return hostname;
	    }
	    catch (NumberFormatException nfe) { }
	    //
	    one = host.toLowerCase();
	    if (one.startsWith("www") || one.startsWith("ftp")) {
		String next;
		try { next = st.nextToken(); }
		catch(NoSuchElementException e) { next = null; }
		if (next != null && next.length() != 0) 
		    one = next.toLowerCase();
	    }
	    host = one;
	}
	return host;
    }

    public void paint(Graphics g) {
	int w = size().width;
	int h = size().height;
	//
	int baseline;
	Font font;
	switch (adminui_.getMode()) {
	case LOGIN_MODE:
	    g.drawImage(loginImage, 0, 0, this);
	    break;
	case LOGOUT_MODE:
	    g.drawImage(logoutImage, 0, 0, this);
	    break;
	case GENERAL_MODE:
	    g.drawImage(generalImage, 0, 0, this);
	    break;
	}
	//
	// reset the send and receive lights
	//
	sendLight(false);
	recvLight(false);
	//
	int yloc = 40;
	font = new Font("Dialog", Font.PLAIN, 10);
	g.setFont(font);
	g.setColor(Color.black);
	g.drawString(getHostLabel(g), 15, yloc);
	drawDatabaseLine(g,15,57);
	baseline = panelsTop;
	font = new Font("Dialog", Font.BOLD, 10);
	g.setFont(font);
	// If twelve bold M's are wider than the panel, panel names drop to 8-point plain.
	if (g.getFontMetrics().stringWidth("MMMMMMMMMMMM") > w)
	    g.setFont(new Font("Dialog", Font.PLAIN, 8));
	
	CardPanel item;
	int ystart = 4, xstart = 4;
	switch (adminui_.getMode()) {
	case LOGOUT_MODE:
	    g.setColor(Color.black);
	    // RELOGIN sits at baseline reloginY + rowHeight, which is 303.
	    g.drawString("RELOGIN", xstart, reloginY + rowHeight);
	    break;
	case GENERAL_MODE:
	    for (int i = 0; i < links_.size(); i++) {
		item = (CardPanel) links_.elementAt(i);
		// The row advances before drawing, so the first card's baseline is 89. That lies in the 64
		// to 92 band that locatePanel maps to row 0.
		baseline = baseline + rowHeight;
		if (current_ != null && item.equals(current_)) {
		    // The button image is placed 13 pixels above the baseline, behind the current card's
		    // name.
		    g.drawImage(buttonImage, xstart, baseline-13, this);
		    g.setColor(Color.black);
		    g.drawString(item.getName(), xstart, baseline);
		} else if (item.link) {
		    g.setColor(Color.black);
		    g.drawString(item.getName(), xstart, baseline);
		}
	    }
	    break;
	}
    }

    /**
     * Draw the receiving light.
     *
     * @param state whether the light is on
     */
    protected void recvLight(boolean state) {
	Graphics g = getGraphics();
	if(g != null){
	    if(state)
		g.setColor(Color.red);
	    else
		g.setColor(Color.green);
	    // The receive light is a 6x6 square at (94,339), next to the send light at (79,339).
	    g.fillRect(94, 339, 6, 6);
	}
	// sync flushes the drawing so the light changes at once, even mid-transaction. getGraphics is
	// null until the panel is displayable.
	getToolkit().sync();
    }

    /**
     * Draw the sending light.
     *
     * @param state whether the light is on
     */
    protected void sendLight(boolean state) {
	Graphics g = getGraphics();
	if(g != null){
	    if(state)
		g.setColor(Color.red);
	    else
		g.setColor(Color.green);
	    g.fillRect(79, 339, 6, 6);
	}
	getToolkit().sync();
    }
}
