package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
*
* A superclass for the admin user interface cards that display
* and edit stuff from the database. It hides the details of
* checking whether data is modified or not before the user
* changes the card. It also provides connectivity functionality
* and hence the method saveData() is left out for implementation
* in the subclasses.
*
*/

public abstract class EditableCardPanel extends CardPanel implements ActionListener
{
	protected Button b_ok		= new Button ("OK");
	protected Button b_cancel	= new Button ("Cancel");
	
	/**
	 * Starts true, so go() asks for confirmation until a subclass calls setModified(false),
	 * typically after loading or saving its data.
	 */
	private boolean modified = true;
    	
	public EditableCardPanel (AdminUI adminui, Vector criteria)
	{
		super (adminui, criteria);

		setLayout (new BorderLayout ());

		gridbag = new GridBagLayout ();
		thisPanel.setLayout (gridbag);

		// The title is built while this constructor runs, before any subclass fields are set, so
		// getParentCard() must already return a named, non-null card here.
		add ("Center", new BoundPanel (getParentCard ().getName() + " - " + getName (), thisPanel, true));
		buttons.setLayout (new GridLayout (1, 2));
		buttons.add (b_ok);
		buttons.add (b_cancel);
	
		b_cancel.addActionListener (this);
		b_ok.addActionListener (this);
		
	}
	
	public abstract CardPanel getParentCard ();

	/**
	 * Handles the button and the alert events. The alerts are sent
	 * when there is a necessity to ask user's opinion before proceeding.
	 */
    public void actionPerformed (ActionEvent e)
    {
        if (b_ok == e.getSource () )
        {
        	// The panel is disabled while saveData runs, so further clicks are ignored until
        	// saving ends. It is enabled again whether the save succeeded or failed.
        	setEnabled (false);
            saveNleave ();
            setEnabled (true);
        }
        else
        if (b_cancel == e.getSource () )
        {
        	// Cancel does not check the modified flag, so unsaved changes are dropped without
        	// asking. A null target means the parent card.
        	leavePanel (null);			// cancel means go back to the parent card.
        }
        else
        if (e.getSource () == adminui_.dialog_)
        {
        	setEnabled (true);
        	if (e.getActionCommand ().equals ("Yes"))
        		leavePanel (toGo);
        }
    }
    
	/**
	 * Called to initialize (display) this panel. It sets the connectivity
	 * information, fetches the data and updates the display.
	 * 
	 * @see #setScope	
	 * @see #updateDisplay
	 */
    public void active ()
    {
    	// The scope must be set before getData so the fetch can use the host, port and database.
    	// getData's result is ignored here.
    	setScope ();
    	getData ();
        
        updateDisplay ();
     
    }


	/**
     * Places the component on to the panel using the Grid Bag Layout.
     */
	public void add (Component component, GridBagConstraints constraints)
    {
        // Constraints must be registered with the layout before the component is added to the
        // inner panel.
        gridbag.setConstraints (component, constraints);
        thisPanel.add (component);
    }

	/**
	 * The subclasses must implement this method 
	 * (at least to clear the call in the method leavePanel() )
	 *
	 * @see #leavePanel
	 */
	public abstract void clearDisplay ();
	
	/**
	 * The subclasses must implement this method 
	 * (at least to clear the call in the method leavePanel() )
	 *
	 * @see #leavePanel
	 */
	public abstract void clearData ();
	
	/**
	 * The subclasses must implement this method 
	 * (at least to clear the call in the method active() )
	 *
	 * @see #active
	 */
	public abstract void updateDisplay ();
	
	/**
	 * The subclasses save their data here and report the outcome.
	 * A null result means that there was no connection.
	 */
	public abstract NetworkResult saveData ();
	
	/**
	 * Asks the user before leaving a modified panel.
	 */
    public void go (CardPanel goTo)
    {
        if (modified)
        {
        	this.disable ();
        	// The answer arrives later through actionPerformed, so the target is kept here. A null
        	// target leads to the parent card.
        	this.toGo = goTo;
        	adminui_.dialog 
            ("If you leave this panel now, you will loose the changes made using this panel. Are you sure you want to do this? [ YES = to continue without saving | NO = to stay with this panel ]", this);
                
        }
        else
            leavePanel (goTo);
    }
	
    /**
     * It actually passes on the control to the next panel.
     * @link clearDisplay()
     * @link clearData()
     */
	private void leavePanel (CardPanel next)
	{
		// Both are cleared before switching cards, so the next active() starts from empty state.
		clearDisplay ();
		clearData ();
		
	   
	    if (next==null)
	    	super.showCard (getParentCard ());
	    else
	    	super.showCard (next);
	}
	
	protected boolean isModified ()
	{
		return modified;
	}
	
	/**
	 * It is called when the save button is pressed.
	 * The default behaviour is to call saveData(), to know whether
	 * saving data went ok. If it is, then we clear the display and 
	 * data and show the parent card.
	 */
	protected void saveNleave ()
	{
		NetworkResult nr = saveData ();
		// A null result means no connection. A failed result shows its reason and keeps the panel
		// and its data, so the user can retry.
		if (nr != null)
			if (nr.isOK ())
			    leavePanel (null);
			else
				adminui_.alert (nr.getReason (), this);
		else
			adminui_.alert ("Disconnected???", this);
	}
	/**
	 * 
	 * sets whether something has been modified on the panel
	 * 
	 */
	protected void setModified (boolean var)
	{
		modified = var;
	}
	
	/**
	 * Some of the screen components need to know the details of the connection
	 * to a database server. They are taken from the AdminUI; without one they
	 * stay empty. The components must take care of displaying or not displaying
	 * things when they do not receive such information.
	 */
	protected void setScope ()
	{
		// The fields are reset first, so without an AdminUI the names stay null and the port stays
		// 0 instead of keeping an earlier panel's values.
		dbase = null;
    	dbname = null;
    	host = null;
        port = 0;
    	
		if (adminui_ != null)
    	{
    		dbase = adminui_.getDatabase ();
	    	dbname = adminui_.getDatabaseName ();
	    	host = adminui_.getActiveHost ();
	        port = adminui_.getActivePort ();
	        state_.change (SUBCURRENT_CHANGED, this);
        	
    	}
    	// This is reset on every activation, with or without an AdminUI.
    	link = false;
    	
	}
	
	protected int getPort ()
	{
		return port; 
	}
    
    protected String getDatabaseName ()
    {
    	return dbname; 
    }
    
    protected String getHost ()
    {
    	return host; 
    } 
    
    public abstract NetworkResult getData ();
}
