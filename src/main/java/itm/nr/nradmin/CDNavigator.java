package itm.nr.nradmin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * @see Navigator
 * This class overrides methods of Navigator class, including paint() and panel lookup.
 */

public class CDNavigator extends Navigator{
	
	private Image menuImage;
	private Image[] selectedImages; 
	/**
	 * Any click within this rectangle's vertical band, whatever its x, shows the database name.
	 */
	private static final Rectangle databaseRect = new Rectangle(14, 89, 90, 16);
	/**
	 * Y boundaries of six menu entries. Entry i covers (panelEdges[i], panelEdges[i+1]], so y=160
	 * falls in entry 1 (150 < 160 <= 181).
	 */
	private static final int[] panelEdges = { 
	108, 150, 181, 204, 233, 259, 290 };
	
	/**
	* Constructor for CDNavigator.
	*/	

   public CDNavigator(AdminUI adminui_){
   
	super(adminui_);
	String sC="image/";
	menuImage = getImage(sC+"menu_idexM.gif");
	
	selectedImages = new Image[panelEdges.length - 1];
	String tmpStr = " ";
	// The 6 here must equal panelEdges.length - 1, or the highlight images and the entries no
	// longer line up.
	for(int i = 1; i <= 6; i++) {
	
		tmpStr = sC + Integer.toString(i) + ".gif";
		selectedImages[i-1] = getImage(tmpStr);
	}
	
	addMouseListener(new MouseHandler((CDNavigator)this));
}

   /**
    * Find which panel was target of click event
    */
	
   protected int locatePanel(int x, int y){
		
		// Returns -1 for y <= 108 or y > 290.
		if(panelEdges[0] < y && panelEdges[panelEdges.length-1] >= y){
				int i = 0;
				while(i < panelEdges.length - 1 && y > panelEdges[i+1]) { i++; }
				return i;
		}
		else
			return -1;			
	}
	
	  /**
    * Method paints the Components on Navigator panel
    * @param g
    * Graphic area to be paint on
    */ 
	
	public void paint(Graphics g)
	{
        // draw the image
		g.drawImage(menuImage, 0, 0, this);
        // draw the database button
		drawDatabaseLine(g, databaseRect.x + 2, databaseRect.y + databaseRect.height - 2);
		int i=0;
		int x=0;
		CardPanel tmpPanel = null;
		// draw the panel buttons
		for(i=0; i< panelEdges.length  - 1; i++) {
				// Needs at least six entries in links_, or elementAt throws
				// ArrayIndexOutOfBoundsException. Entry i is highlighted when its card is the
				// current one.
				tmpPanel = (CardPanel)links_.elementAt(i);
				if(current_ != null && tmpPanel.equals(current_))
					g.drawImage(selectedImages[i], x, panelEdges[i], this);
		}
		
	}

	/**
	 * Both light indicators do nothing on this navigator.
	 */
	public void recvLight(boolean state)
	{}

	public void sendLight(boolean state)
	{}
	
   /**
    * Handles mouse presses on the Navigator panel.
    */
	
	static class MouseHandler
		extends MouseAdapter
	{
		private final CDNavigator owner;

		MouseHandler(CDNavigator owner)
		{
			this.owner = owner;
		}

		/**
		 * Handle a mouse pressed event on this component.
		 * @param m the mouse event to handle
		 */
		public void mousePressed(MouseEvent m)
		{
		
			// Ignores double clicks and every click while the navigator is disabled.
			if(owner.isEnabled() && m.getClickCount() <= 1) {

			CardPanel p = null;
			owner.getToolkit().sync();
			owner.selected = -1;
			int x = m.getX();
			int y = m.getY();
			// check to see if we were displaying the help bubble
			if(owner.helpBubble_ == true) {
				// hide it
				owner.helpBubble_ = false;
				owner.repaint();
				owner.getToolkit().sync();
			}
			else if(databaseRect.y <= y && y <= databaseRect.y + databaseRect.height) {
				// status line click - get the status line graphics area
				owner.getToolkit().sync();
				Graphics g = owner.getGraphics();
				if(g != null && owner.adminui_.isValidDatabase())
				{
					g.setColor(Color.yellow);
					g.fillRect(5, y, owner.size().width - 10, 30);
					g.setColor(Color.black);
					g.drawRect(5, y, owner.size().width - 10, 30);
					Balloon b = new Balloon(null, null, null, 2, 
						owner.adminui_.getDatabaseName(), new Font("Dialog",Font.PLAIN,10), 
						Color.black, owner.size().width - 10, 30, owner);
					b.draw(5, y);
					owner.getToolkit().sync();
					owner.helpBubble_ = true;
				}
			}
			else if((x>= 37 && x <= (owner.size().width - 39)) && (y >= 314 && y <= 354)) {
				// quit area: exit the program
				System.exit(0);
			} else {
				owner.selected = owner.locatePanel(x, y);
				p = owner.getCardAt(owner.selected);
				if(p != null && p.link == true) {
					// Navigation goes through the sub-card when one is showing, otherwise through
					// the current card. It happens only for linked cards other than the one
					// already current.
					if(owner.subCurrent_ != null && owner.subCurrent_ != owner.current_)
						owner.subCurrent_.go(p);
					else if(owner.current_ != null && p != owner.current_)
						owner.current_.go(p);
				}
			}
			}
		}
	}
}
