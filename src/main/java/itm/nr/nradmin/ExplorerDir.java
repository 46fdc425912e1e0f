package itm.nr.nradmin;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Displays the file system directories in a tree structure.
 * 
 * @see Scrollable
 */

public class ExplorerDir extends Scrollable
{

	protected ExplorerPanel panel;
	protected AdminUI adminui;
	protected ExplorerObject viewed = null;			// currently selected node

	protected Vector drawn = new Vector ();			// visible nodes
	protected int v_margin	= 5;
	protected int h_margin	= 5;
	protected int maxheight = 0;
	protected int maxwidth = 0;

	public ExplorerDir (ExplorerPanel anExplorerPanel)
	{
		setBackground (java.awt.Color.white);

		panel = anExplorerPanel;
		adminui = panel.adminui_;
		addMouseListener (new DirMouseListener (this));
	}

	/**
	 * Recursively measures the tree to display from top to bottom.
	 *
	 * @see #startY
	 */
	private void markTree (ExplorerObject eo, Graphics g)
	{
		if (eo == null || g == null) return;
		
		/* mark for draw */
		markForDraw (eo, g);
		// A collapsed node takes a row, but its children are never added to drawn.
		if (eo.collapsed ) return;

		/* Mark children for draw: */
		try
		{
	     		int length = eo.dirs.size ();
	     		for (int i = 0; i < length; i++)
	    		{
		    		ExplorerObject child = (ExplorerObject)eo.dirs.elementAt (i);

		    		// While a node is viewed, every other child reached here is forced closed, so
		    		// only the viewed branch stays open.
		    		if (viewed != null && ! child.equals (viewed) )child.closed = true;
		    		markTree (child, g);
	     		}
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		
	}

	/**
	 * The x and y co-ordinates for the next node to be displayed.
	 */

	private int startX, startY;

	protected ExplorerObject drawnAt (int index)
	{
		ExplorerObject result = null;

		try
		{
			if (index >= drawn.size ()) return null;
			result = (ExplorerObject)drawn.elementAt (index);
		}
		catch (ArrayIndexOutOfBoundsException e) {}

		return result;
	}

	protected int drawnAt (ExplorerObject eo)
	{
		return drawn.indexOf (eo, 0);
	}

	/** 
	 * The height of the tree to display in the scrollable component.
	 * 
	 */
	public int getContentHeight ()
	{
		return drawn.size () * ExplorerObject.gridheight;
		
	}

	/**
	 * The width of the tree to display in the scrollable component.
	 * 
	 */
	public int getContentWidth ()
	{
		int current, max = 0;

		for (int i = 0; i < drawn.size (); i++)
		{
			ExplorerObject eo = drawnAt (i);
			if (eo.dimension.width > max)
				max = eo.dimension.width;
		}

		current = max - getX ();

		return current;
	}

	
	/**
	 * Measures the node to display first and then marks it for drawing
	 *
	 * @see ExplorerObject#measure()
	 */
	protected void markForDraw (ExplorerObject eo, Graphics g)
	{
		int x = startX;
		int y = startY;
		int width;

		drawn.addElement (eo);

		eo.measure (x, y, g);
		// Each node moves startY down by its own height, so the next node sits directly below it.
		y += eo.dimension.height;
		startY = y;
		width = eo.dimension.width;


		if (maxheight < y) maxheight = y;
		if (maxwidth < width) maxwidth = width;
	}

	/**
	 * The repaint method for the scrollable component.
	 */
	public void paint (Graphics g)
	{
		if ( drawn != null)
		{
			// drawn is rebuilt from panel.root on every paint, so mouse hits always use the
			// positions from the last paint.
			startX = h_margin + getX ();
			startY = v_margin + getY ();

			maxheight = 0;
			maxwidth = 0;
			drawn.removeAllElements ();
			markTree (panel.root, g);

			g.setColor (java.awt.Color.gray);
			g.drawRect (0, 0, size ().width, size ().height);


			for (int i = 0; i < drawn.size (); i++)
			{
				ExplorerObject node = drawnAt (i);
				// Drawing stops at the first node below the visible area. Nodes more than 20
				// pixels above the top are skipped.
				if (node.point.y > size ().height)
					break;
				if (node.point.y > -20)
				{
					node.draw (g);
				}
			}
		}

		updateScrollbar ();
	}

	static class DirMouseListener extends MouseAdapter
	{
		private final ExplorerDir dir;
		DirMouseListener (final ExplorerDir anExplorerDir)
		{
			this.dir = anExplorerDir;
		}
		
		public void mousePressed (MouseEvent e)
		{
			// A disabled tree ignores clicks, as does the second press of a double click.
			if (dir.isEnabled () == false || e.getClickCount () >= 2)
			{
				return;
			}
	
			int x = e.getX ();
			int y = e.getY ();
	
			for (int i = 0; i < dir.drawn.size (); i++)
			{
				ExplorerObject eo = (ExplorerObject) dir.drawn.elementAt (i);
				int Px = eo.point.x + dir.getX ();
				int Py = eo.point.y ;
				int lh = ExplorerObject.gridheight;
	
				// These checks keep the first node whose row contains y and whose left edge is at
				// or left of x.
				if (Px > x) continue;
				if (Py > y) continue;
				if (y >= Py + lh) continue;
			
				int lw = ExplorerObject.gridwidth;
				// Columns relative to px: [px-lw, px) toggles collapse, [px, px+lw) is the flag,
				// and from px+lw on is the selector. E.g. with gridwidth 20 and level 2, the flag
				// spans 40..59 plus getX().
				int px = lw * eo.level + dir.getX ();
	
				if (px<= x && x < px + lw)			// flags right
				{
					// Flags are ignored above criticLevel and for types below DIR.
					if (eo.level < dir.panel.criticLevel || eo.type < ExplorerObject.DIR)
					    return;
					
					if (e.isMetaDown () || e.isControlDown ())				// tidier RT technique
					{
						eo.selected ();
						dir.panel.setModified (true);
					}
					else							// LT technique
					{
						// A plain click toggles closed and sets collapsed to match. Opening a node
						// also lists its files.
						eo.closed = ! eo.closed;	
						/** the object will be collapsed only if closed tag on */	
						eo.collapsed = eo.closed;	
					    if (eo.closed == false)
   					        dir.panel.displayFiles (eo);

					}
					dir.panel.draw ();
					return;
				}
	
				if (px - lw <= x && x < px)				// collapse and expand
				{
					// Level 0 nodes and nodes without subdirectories cannot collapse. Collapsing
					// also closes an open node.
					if (eo.level <= 0) 
							return;
					if (eo.hasDirs() == false)
							return;
					
	
					eo.collapsed = ! eo.collapsed;
					if (eo.collapsed && ! eo.closed)
					    eo.closed = true;
					dir.repaint ();
					dir.getToolkit ().sync ();

					return;
				}
	
				if (px + lw <= x)					// selector
				{
					if (e.isMetaDown () || e.isControlDown ())
						if (eo.level >= dir.panel.criticLevel)
						{
							eo.selected ();
							dir.panel.setModified (true);
							dir.panel.draw ();
						}
					return;	
				
				}
	
				/* Bad coded click */
			
				return;
			}
		}
	}

	

}
