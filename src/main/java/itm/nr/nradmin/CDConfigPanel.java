package itm.nr.nradmin;

import java.util.Vector;

/**
 * @see ConfigPanel
 * This class overrides the methods updateDisplay() and removes the extra buttons on the screen.
 */

public class CDConfigPanel extends ConfigPanel  {               

   /**
	* Constructor for CDConfigPanel.
	* This method removes the Filter Button.
	*/
	public CDConfigPanel(AdminUI adminui_, Vector observers) {
		super(adminui_, observers);
		// Removes both the filter label and its control, so the rest of the button panel closes
		// up.
		buttonPanel_.remove(l_filter);
		buttonPanel_.remove(c_filter);
    }	 
	
   /**
	* Rebuilds the displayed list from the stored entries that have a state
	*/	
	 public void updateDisplay() {
          // An entry without a name is skipped. Its state is fetched only when missing, and the
          // entry is listed only if it has a state afterwards. An ArrayIndexOutOfBoundsException
          // skips just that entry. The current database is reselected after each entry.
          if( stored_ == null || displayed_ == null )
            return;
          displayed_.removeAll();
		  for(int i=0; i < stored_.size(); i++)
          {
            try
            {
               ConfigObject db = (ConfigObject)find(i);

               if( db.getName() != null)
               {
                  if( db.getState() == null)
                     getStatus(db);
				  if( db.getState() != null)
                      displayed_.addItem(db.toString());
			   }
			   int index = findIndexFromDisplay(adminui_.getDatabase());
               select(index);
            }
            catch(ArrayIndexOutOfBoundsException e){}
		  }
   }   
}
