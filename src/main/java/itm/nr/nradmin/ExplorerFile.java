package itm.nr.nradmin;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class ExplorerFile extends Scrollable
{
	protected ExplorerPanel panel;
	protected AdminUI adminui;

	protected Vector drawn = new Vector ();	// visible file nodes
	protected int v_margin	= 5;
	protected int h_margin	= 5;
	protected int maxheight = 0;
	protected int maxwidth = 0;
	
	protected int px = 0, py = 0;

	public ExplorerFile (ExplorerPanel anExplorerPanel)
	{
		setBackground (java.awt.Color.white);

		panel = anExplorerPanel;
		adminui = panel.adminui_;
		addMouseListener (new FileMouseListener (this));
	}

	
    /**
     * This method clears the files when another directory is taken
     */
	public void clear ()
	{
		// The scroll position is reset so a new directory's files start at the top.
		setX (0);
		setY (0);
		drawn.removeAllElements ();
	}
	/**
	 * A new set of files need to be added to be displayed
	 */
	
	public void display (ExplorerObject eo)
	{
		drawn.addElement (eo);
	}
	

	protected ExplorerObject drawnAt (int index)
	{
		ExplorerObject result = null;

		try
		{
			result = (ExplorerObject)drawn.elementAt (index);
		}
		catch (ArrayIndexOutOfBoundsException e) {}

		return result;
	}


	protected int drawnAt (ExplorerObject eo)
	{
		return drawn.indexOf (eo, 0);
	}

	public int getContentHeight ()
	{
		return drawn.size () * ExplorerObject.gridheight;
	}

	public int getContentWidth ()
	{
		// The width is fixed at 200 regardless of name lengths.
		return 200;
	}
	
	/**
	 * the file display function, displays the visible files
	 * one below the other from the starting position using the 
	 * drawFile method
	 */

	public void paint (Graphics g)
	{
		if ( drawn != null)
		{
			g.setColor (java.awt.Color.gray);
			g.drawRect (0, 0, size ().width, size ().height);

			// Rows are a fixed 20 pixels apart; the divisor in the mouse handler must stay equal
			// to this step.
			py = getY() + v_margin;
			px = getX() + h_margin;

			try 
			{
				for (int i = 0; i < drawn.size (); i++)
				{
					ExplorerObject eo = (ExplorerObject)drawn.elementAt (i);

					if (py > size ().height)
						break;

					if (py > -20)
					{
						eo.drawFile(px,py,g);
					}

					py += 20;
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {}
		}
		
		updateScrollbar ();
	}

	static class FileMouseListener extends MouseAdapter
	{
		private final ExplorerFile file;
		FileMouseListener (final ExplorerFile anExplorerFile)
		{
			this.file = anExplorerFile;
		}
		public void mousePressed (MouseEvent e)
		{
			if (file.isEnabled () == false)
				return;

			int x = e.getX ();
			int y = e.getY ();
			
			try
			{
				// The row comes from 20-pixel steps: y=45 with getY()=-20 gives row 3. Rows past
				// the end, or negative ones, throw and are caught below.
				ExplorerObject eo = (ExplorerObject)file.drawn.elementAt ((y - file.getY () - file.v_margin) / 20);

				if (eo != null && e.getClickCount () < 2)
				{
					// Only x in 1..19 hits the flag and 26..149 hits the name. Other columns do
					// nothing.
					if (x > 0 && x < 20)		// a flag
					{
						if (e.isMetaDown () || e.isControlDown ())			// tidier RT technique
						{
							eo.selected ();
							file.panel.draw ();
							file.panel.setModified (true);
						}
						else						// LT technique
						{
							// Types above FIL open as a directory listing. All others show their
							// URL content.
							if (eo.type > ExplorerObject.FIL)
							{
								file.panel.displayFiles (eo);
								file.panel.draw ();
							}
							
							//display the contents of the other nodes
							else if(eo.type <=  ExplorerObject.FIL)
							{
							    file.adminui.debug (this, "Showing " + eo.getURL ());
								//method to be called in AdminUI for the url
								file.adminui.showContent (eo.getURL());
								
							}
						}
					}
					
					
					else if (x > 25 && x < 150)	// click on file
					{
						if (e.isMetaDown () || e.isControlDown ())			// tidier RT technique
						{
							eo.selected ();
							file.panel.draw ();
							file.panel.setModified (true);
						}
						else						// LT technique
						{
							// Clicking a name shows content only for type FIL.
							if (eo.type == ExplorerObject.FIL)
							{
							    file.adminui.debug (this, "Showing " + eo.getURL ());
								file.adminui.showContent (eo.getURL());
								
							}
							
						}
					}
				
				}
			}
			catch (ArrayIndexOutOfBoundsException exa) {}
		}
	}

}
